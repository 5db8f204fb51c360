/*
 * Imports bundled US and Canadian area code data into a local SQLite database and answers lookups
 * against it. On initialize, persisted flags are read from shared preferences, and if the data is
 * missing or older than the current data version a background service is started. That service
 * unzips a bundled asset into a temp directory, loads three tab-separated files into tables and,
 * only if every read succeeded, records the import and deletes the temp files. Lookups then query
 * those tables by city prefix or by area code, expand state abbreviations to full names, and test
 * codes against a fixed Canadian list.
 */
package me.elrania.app.im.areacode;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.log.DTLog;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.TempFileUtil;
import me.elrania.app.im.util.StorageUtil;
import me.elrania.app.im.util.StreamUtil;

import org.apache.commons.lang.StringUtils;

public class AreaCodeManager {

    /**
     * Runs the import off the main thread, because an IntentService handles each intent on its own
     * worker thread; turning off redelivery means an intent is not delivered again if the process
     * is killed mid-import, so the import only runs again on a later initialize.
     */
    public static class LoadingAreaCodeDataService extends IntentService {
        public LoadingAreaCodeDataService() {
            super("LoadingAreaCodeDataService");
            DTLog.d("AreaCodeManager", "LoadingAreaCodeDataService()");
            setIntentRedelivery(false);
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            // A null intent is ignored, and any action other than the US load action only logs, so
            // nothing is imported for it.
            if (intent != null) {
                String action = intent.getAction();
                DTLog.d("AreaCodeManager", "onHandleIntent action = " + action);
                if ("me.elrania.app.im.LOAD_US".equals(action)) {
                    AreaCodeManager.getInstance().importUsAreaCodeData();
                }
                DTLog.d("AreaCodeManager", "onHanldeIntent end");
                return;
            }
        }
    }

    public interface AreaCodeCallback {
        void onAreaCodesLoaded(ArrayList<AreaCodeInfo> areaCodeInfoArrayList);
    }

    /**
     * Persisted by saveConfig and read back by loadConfig; together with the version below it
     * decides whether initialize starts an import.
     */
    private boolean usAreaCodeImported = false;
    /**
     * Set to the data version after a complete import; a stored value below the version in
     * initializeUsAreaCode forces the data to be imported again.
     */
    private int usAreaCodeVersion = 0;
    private boolean usImportFailed = false;    // set when reading an area code file fails

    /**
     * Stays null if creating it throws in initialize; the public query methods check for null and
     * return empty results in that case.
     */
    private AreaCodeDatabaseHelper databaseHelper = null;
    /**
     * Filled on the first call to isCanadianAreaCode rather than in the constructor.
     */
    private Map<String, String> canadianAreaCodes = new HashMap<String, String>();

    /**
     * Holder idiom: the JVM creates the singleton when the holder class is first loaded, on the
     * first getInstance call, and class loading makes that creation happen only once across
     * threads.
     */
    private static final class AreaCodeManagerHolder {
        private static final AreaCodeManager instance = new AreaCodeManager();
    }

    public static AreaCodeManager getInstance() {
        return AreaCodeManagerHolder.instance;
    }

    /**
     * Instance field initializers run before this body wherever they appear in the class, so
     * stateNamesByAbbrev is already an empty map here and the size check only guards against
     * filling it twice.
     */
    private AreaCodeManager() {
        if (stateNamesByAbbrev.size() == 0) {
            stateNamesByAbbrev.put("mp", "Northern Mariana Islands");
            stateNamesByAbbrev.put("fl", "Florida");
            stateNamesByAbbrev.put("ok", "Oklahoma");
            stateNamesByAbbrev.put("id", "Idaho");
            stateNamesByAbbrev.put("ut", "Utah");
            stateNamesByAbbrev.put("ms", "Mississippi");
            stateNamesByAbbrev.put("ky", "Kentucky");
            stateNamesByAbbrev.put("hi", "Hawaii");
            stateNamesByAbbrev.put("tx", "Texas");
            stateNamesByAbbrev.put("mt", "Montana");
            stateNamesByAbbrev.put("sc", "South Carolina");
            stateNamesByAbbrev.put("vt", "Vermont");
            stateNamesByAbbrev.put("ca", "California");
            stateNamesByAbbrev.put("sd", "South Dakota");
            stateNamesByAbbrev.put("la", "Louisiana");
            stateNamesByAbbrev.put("ri", "Rhode Island");
            stateNamesByAbbrev.put("or", "Oregon");
            stateNamesByAbbrev.put("nv", "Nevada");
            stateNamesByAbbrev.put("il", "Illinois");
            stateNamesByAbbrev.put("ak", "Alaska");
            stateNamesByAbbrev.put("ma", "Massachusetts");
            stateNamesByAbbrev.put("wv", "West Virginia");
            stateNamesByAbbrev.put("dc", "Washington, D.c.");
            stateNamesByAbbrev.put("al", "Alabama");
            stateNamesByAbbrev.put("pr", "Puerto Rico");
            stateNamesByAbbrev.put("in", "Indiana");
            stateNamesByAbbrev.put("ny", "New York");
            stateNamesByAbbrev.put("va", "Virginia");
            stateNamesByAbbrev.put("gu", "Guam");
            stateNamesByAbbrev.put("de", "Delaware");
            stateNamesByAbbrev.put("md", "Maryland");
            stateNamesByAbbrev.put("wy", "Wyoming");
            stateNamesByAbbrev.put("me", "Maine");
            stateNamesByAbbrev.put("wa", "Washington");
            stateNamesByAbbrev.put("nc", "North Carolina");
            stateNamesByAbbrev.put("nd", "North Dakota");
            stateNamesByAbbrev.put("ar", "Arkansas");
            stateNamesByAbbrev.put("ne", "Nebraska");
            stateNamesByAbbrev.put("as", "American Samoa");
            stateNamesByAbbrev.put("ga", "Georgia");
            stateNamesByAbbrev.put("mi", "Michigan");
            stateNamesByAbbrev.put("tn", "Tennessee");
            stateNamesByAbbrev.put("pa", "Pennsylvania");
            stateNamesByAbbrev.put("co", "Colorado");
            stateNamesByAbbrev.put("vi", "U.s. Virgin Islands");
            stateNamesByAbbrev.put("nh", "New Hampshire");
            stateNamesByAbbrev.put("ks", "Kansas");
            stateNamesByAbbrev.put("nj", "New Jersey");
            stateNamesByAbbrev.put("wi", "Wisconsin");
            stateNamesByAbbrev.put("mn", "Minnesota");
            stateNamesByAbbrev.put("oh", "Ohio");
            stateNamesByAbbrev.put("ia", "Iowa");
            stateNamesByAbbrev.put("mo", "Missouri");
            stateNamesByAbbrev.put("ct", "Connecticut");
            stateNamesByAbbrev.put("az", "Arizona");
            stateNamesByAbbrev.put("nm", "New Mexico");

            // Canadian provinces and territories share the map with US states, so one lookup
            // serves rows from both tables.
            stateNamesByAbbrev.put("aa", "Canada");
            stateNamesByAbbrev.put("ab", "Alberta");
            stateNamesByAbbrev.put("bc", "British Columbia");
            stateNamesByAbbrev.put("mb", "Manitoba");
            stateNamesByAbbrev.put("nb", "New Brunswick");
            stateNamesByAbbrev.put("nl", "Newfoundland and Labrador");
            stateNamesByAbbrev.put("nt", "Northwest Territories");
            stateNamesByAbbrev.put("ns", "Nova Scotia");
            stateNamesByAbbrev.put("nu", "Nunavut");
            stateNamesByAbbrev.put("on", "Ontario");
            stateNamesByAbbrev.put("pe", "Prince Edward Island");
            stateNamesByAbbrev.put("qc", "Quebec");
            stateNamesByAbbrev.put("sk", "Saskatchewan");
            stateNamesByAbbrev.put("yt", "Yukon");
        }
    }

    /**
     * loadConfig must run first, because initializeUsAreaCode decides from the flags it loads; any
     * exception while creating the database helper or starting the service is swallowed, so the
     * app continues with whatever data the database already holds.
     */
    public void initialize() {
        DTLog.d("AreaCodeManager", "initialzie begin");

        loadConfig();

        try {
            databaseHelper = new AreaCodeDatabaseHelper(DTApplication.getInstance(), "area_code.db", null, 1);
            initializeUsAreaCode();
        } catch (Exception e) {
        }
        DTLog.d("AreaCodeManager", "initialzie area end");
    }

    /**
     * For example, a stored version of 5 is below 7, so the imported flag is cleared and the
     * service is started even if an earlier import finished; this number must match the one saved
     * at the end of importUsAreaCodeData.
     */
    private void initializeUsAreaCode() {
        int currentVersion = 7;
        DTLog.i("AreaCodeManager", "initializeUSAreaCode version = " + usAreaCodeVersion + " currentVersion = " + currentVersion);
        if (usAreaCodeVersion < currentVersion) {
            usAreaCodeImported = false;
        }
        if (!usAreaCodeImported) {
            startLoadingService();
        }
    }

    private void startLoadingService() {
        DTLog.d("AreaCodeManager", "prepareAreaCodeDataInBackground");
        Intent i = new Intent(DTApplication.getInstance(), LoadingAreaCodeDataService.class);
        i.setAction("me.elrania.app.im.LOAD_US");
        DTApplication.getInstance().startService(i);
    }

    /**
     * Runs on the service's worker thread; the order is unzip, check the required files, load the
     * three tables, then persist the result, and the flags and cleanup are skipped unless every
     * read succeeded.
     */
    private void importUsAreaCodeData() {
        copyAssetToTemp("AreaCode/usareacode.zip");
        String areaCodeFilePath = getTempDirectory() + "usareacode/usareacode.txt";
        String caAreaCodeFilePath = getTempDirectory() + "usareacode/caareacode.txt";
        String areaCodeNearbyFilePath = getTempDirectory() + "usareacode/usareacodenearby.txt";
        DTLog.d("AreaCodeManager", "preapareUSAreaCodeData areaCodeFilePath = " + areaCodeFilePath + " areaCodeNearbyFilePath = " + areaCodeNearbyFilePath);
        // Only the US and nearby files are checked here; a missing Canadian file makes
        // FileInputStream throw inside readAreaCodeFile, which sets usImportFailed and so still
        // blocks the save below.
        if (!DTSystemContext.isFileExist(areaCodeFilePath)) {
            DTLog.e("AreaCodeManager", areaCodeFilePath + " is not exist");
            return;
        }
        if (!DTSystemContext.isFileExist(areaCodeNearbyFilePath)) {
            DTLog.e("AreaCodeManager", areaCodeNearbyFilePath + " is not exist");
            return;
        }
        // Cleared before the reads so a failure from an earlier run does not block this one; each
        // read method sets it on any exception.
        usImportFailed = false;
        readAreaCodeFile(areaCodeFilePath, "usAreaCode");
        readAreaCodeFile(caAreaCodeFilePath, "caAreaCode");
        readNearbyAreaCodeFile(areaCodeNearbyFilePath, "usAreaCodeNearby");
        // On failure the imported flag stays false and nothing is saved, so the next initialize
        // starts the service again; the temp files are also left in place.
        if (usImportFailed) {
            DTLog.e("AreaCodeManager", "area code import did not complete");
            return;
        }
        // The flags are saved before the temp directory is deleted, so the data counts as imported
        // even if the delete does not finish.
        usAreaCodeImported = true;
        usAreaCodeVersion = 7;
        saveConfig();
        TempFileUtil.deleteDirectory(getTempDirectory());
    }

    /**
     * Replaces the contents of tableName with rows from a tab-separated file whose columns are
     * state, code and city, in that order; for example the line "ca<TAB>415<TAB>San Francisco"
     * inserts state "ca", code "415" and city "San Francisco".
     */
    private void readAreaCodeFile(String filePath, String tableName)
    {
        DTLog.d(tableName, "readAreaCodeDataIntoDBTable filePath = " + filePath + " tableName = " + tableName);
        if (databaseHelper != null) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // All existing rows are removed first, so reloading the same file does not leave
            // duplicate rows; this delete runs outside the transaction below.
            db.execSQL("delete from " + tableName);
            try {
                InputStream csvStream = new FileInputStream(filePath);
                InputStreamReader csvStreamReader = new InputStreamReader(csvStream);//针对这个输入流创建InputStreamReader
                BufferedReader br = new BufferedReader(csvStreamReader);//创建BufferedReader
                try {
                    // Inserts are batched in one transaction; it is marked successful only when
                    // the end of the file is reached, so an exception mid-file makes
                    // endTransaction roll back every insert from this file.
                    db.beginTransaction();
                    while (true) {
                        String line = br.readLine();
                        if (line == null) {
                            db.setTransactionSuccessful();
                            break;
                        } else {
                            String[] tokens = line.split("\t");
                            // Lines without exactly three fields are logged and skipped without
                            // failing the import; split drops trailing empty strings, so
                            // "ca<TAB>415<TAB>" yields two tokens and is skipped.
                            if (tokens.length != 3) {
                                DTLog.e("AreaCodeManager", "the line is not correct " + line);
                                continue;
                            }
                            String state = tokens[0];
                            String code = tokens[1];
                            String city = tokens[2];

                            ContentValues cv = new ContentValues();
                            cv.put("state", state);
                            cv.put("code", code);
                            cv.put("city", city);
                            db.insert(tableName, null, cv);
                        }
                    }
                } catch (Exception e) {
                    usImportFailed = true;
                    e.printStackTrace();
                } finally {
                    br.close();
                    csvStream.close();
                    db.endTransaction();
                }
            } catch (Exception e) {
                usImportFailed = true;
                e.printStackTrace();
            }
            DTLog.d(tableName, "readAreaCodeDataIntoDBTable filePath = " + filePath + " tableName = " + tableName + " end");
        }
    }

    /**
     * Same flow as readAreaCodeFile, but the first line is read and discarded as a header and the
     * columns are in the order state, city, code; the code field may hold several codes separated
     * by '/', which getNeighborhoodAreaCode turns into commas.
     */
    private void readNearbyAreaCodeFile(String filePath, String tableName)
    {
        DTLog.d(tableName, "readAreaCodeNearbyDataIntoDBTable filePath = " + filePath + " tableName = " + tableName);
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        // Rows are cleared before the file is opened, as in readAreaCodeFile.
        db.execSQL("delete from " + tableName);
        try {
            InputStream csvStream = new FileInputStream(filePath);
            InputStreamReader csvStreamReader = new InputStreamReader(csvStream);//针对这个输入流创建InputStreamReader
            BufferedReader br = new BufferedReader(csvStreamReader);//创建BufferedReader
            try {
                db.beginTransaction();
                // Read inside the transaction so that an I/O error on the header also rolls back
                // and sets usImportFailed.
                String firstLine = br.readLine();
                DTLog.d("AreaCodeManager", "ignore frist line " + firstLine);
                while (true) {
                    String line = br.readLine();
                    if (line == null) {
                        db.setTransactionSuccessful();
                        break;
                    } else {
                        String[] tokens = line.split("\t");
                        if (tokens.length != 3) {
                            DTLog.e("AreaCodeManager", "the line is not correct " + line);
                            continue;
                        }
                        String state = tokens[0];
                        String city = tokens[1];
                        String code = tokens[2];

                        ContentValues cv = new ContentValues();
                        cv.put("state", state);
                        cv.put("city", city);
                        cv.put("code", code);
                        db.insert(tableName, null, cv);
                    }
                }
            } catch (Exception e) {
                usImportFailed = true;
                e.printStackTrace();
            } finally {
                br.close();
                csvStream.close();
                db.endTransaction();
            }
        } catch (Exception e) {
            usImportFailed = true;
            e.printStackTrace();
        }
        DTLog.d(tableName, "readAreaCodeNearbyDataIntoDBTable filePath = " + filePath + " tableName = " + tableName + " end");
    }

    /**
     * Defaults of false and 0 on a fresh install make initializeUsAreaCode start the import; the
     * key strings, including the lowercase "v" in the version key, must stay identical to those in
     * saveConfig.
     */
    private void loadConfig() {
        SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("area_code_config", Context.MODE_PRIVATE);
        this.usAreaCodeImported = sp.getBoolean("usAreaCodeImported", false);
        this.usAreaCodeVersion = sp.getInt("usAreaCodeversion", 0);
        DTLog.d("AreaCodeManager", "loadConfig isImported = " + this.usAreaCodeImported + " version = " + this.usAreaCodeVersion);
    }

    private void saveConfig() {
        SharedPreferences sp = DTApplication.getInstance().getSharedPreferences("area_code_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean("usAreaCodeImported", this.usAreaCodeImported);
        edit.putInt("usAreaCodeversion", this.usAreaCodeVersion);
        // commit writes synchronously and blocks, which is acceptable here because this runs on
        // the service's worker thread.
        edit.commit();
        DTLog.d("AreaCodeManager", "saveConfig isImported = " + this.usAreaCodeImported + " versoin = " + this.usAreaCodeVersion);
    }

    /**
     * An IOException while opening or unzipping is only printed, not reported;
     * importUsAreaCodeData detects the result by checking that the expected files exist
     * afterwards.
     */
    private void copyAssetToTemp(String assetFileName) {
        InputStream inputStream = null;

        try {
            inputStream = DTApplication.getInstance().getAssets().open(assetFileName);
            StreamUtil.unzip(inputStream, getTempDirectory());
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses external storage when it is available, otherwise the app's private "AreaCodeTmp"
     * directory, which getDir creates if needed; the private path is given a trailing '/' so
     * callers can append relative names such as "usareacode/usareacode.txt".
     */
    private static String getTempDirectory() {
        String tempDir;
        if(StorageUtil.isExternalStorageAvailable()){
            tempDir = StorageUtil.externalStoragePath + "AreaCodeTmp/";
            File f = new File(tempDir);
            if (!f.exists()) {
                f.mkdirs();
            }

            DTLog.d("AreaCodeManager", "Area Code temp file path = " + tempDir);

        }
        else{
            tempDir = DTApplication.getInstance().getDir("AreaCodeTmp", Context.MODE_PRIVATE).getAbsolutePath();
            if(!tempDir.endsWith("/")) {
                tempDir += "/";
            }
            DTLog.d("AreaCodeManager", "Area Code temp file path = " + tempDir);
        }
        return tempDir;
    }

    /**
     * Lookup is by exact string, so "416" matches but " 416" or "1416" do not; key and value are
     * the same, so the map is used only as a set.
     */
    public boolean isCanadianAreaCode(String areaCode) {
        if (this.canadianAreaCodes.size() == 0) {
            canadianAreaCodes.put("204", "204");
            canadianAreaCodes.put("226", "226");
            canadianAreaCodes.put("236", "236");
            canadianAreaCodes.put("249", "249");
            canadianAreaCodes.put("250", "250");
            canadianAreaCodes.put("289", "289");
            canadianAreaCodes.put("306", "306");
            canadianAreaCodes.put("343", "343");
            canadianAreaCodes.put("365", "365");
            canadianAreaCodes.put("387", "387");
            canadianAreaCodes.put("403", "403");
            canadianAreaCodes.put("416", "416");
            canadianAreaCodes.put("418", "418");
            canadianAreaCodes.put("431", "431");
            canadianAreaCodes.put("437", "437");
            canadianAreaCodes.put("438", "438");
            canadianAreaCodes.put("450", "450");
            canadianAreaCodes.put("506", "506");
            canadianAreaCodes.put("514", "514");
            canadianAreaCodes.put("519", "519");
            canadianAreaCodes.put("548", "548");
            canadianAreaCodes.put("579", "579");
            canadianAreaCodes.put("581", "581");
            canadianAreaCodes.put("587", "587");
            canadianAreaCodes.put("604", "604");
            canadianAreaCodes.put("613", "613");
            canadianAreaCodes.put("639", "639");
            canadianAreaCodes.put("647", "647");
            canadianAreaCodes.put("672", "672");
            canadianAreaCodes.put("705", "705");
            canadianAreaCodes.put("709", "709");
            canadianAreaCodes.put("742", "742");
            canadianAreaCodes.put("778", "778");
            canadianAreaCodes.put("780", "780");
            canadianAreaCodes.put("782", "782");
            canadianAreaCodes.put("807", "807");
            canadianAreaCodes.put("819", "819");
            canadianAreaCodes.put("825", "825");
            canadianAreaCodes.put("867", "867");
            canadianAreaCodes.put("873", "873");
            canadianAreaCodes.put("902", "902");
            canadianAreaCodes.put("905", "905");
        }

        return this.canadianAreaCodes.containsKey(areaCode);
    }

    /**
     * Holds the same name and abbreviation pairs as stateNamesByAbbrev, as name first and
     * abbreviation second; getStateName scans it only when the map lookup finds nothing.
     */
    private static final String[][] stateAbbrevPairs = {
            { "Northern Mariana Islands", "mp" },
            { "Florida", "fl" },
            { "Oklahoma", "ok" },
            { "Idaho", "id" },
            { "Utah", "ut" },
            { "Mississippi", "ms" },
            { "Kentucky", "ky" },
            { "Hawaii", "hi" },
            { "Texas", "tx" },
            { "Montana", "mt" },
            { "South Carolina", "sc" },
            { "Vermont", "vt" },
            { "California", "ca" },
            { "South Dakota", "sd" },
            { "Louisiana", "la" },
            { "Rhode Island", "ri" },
            { "Oregon", "or" },
            { "Nevada", "nv" },
            { "Illinois", "il" },
            { "Alaska", "ak" },
            { "Massachusetts", "ma" },
            { "West Virginia", "wv" },
            { "Washington, D.c.", "dc" },
            { "Alabama", "al" },
            { "Puerto Rico", "pr" },
            { "Indiana", "in" },
            { "New York", "ny" },
            { "Virginia", "va" },
            { "Guam", "gu" },
            { "Delaware", "de" },
            { "Maryland", "md" },
            { "Wyoming", "wy" },
            { "Maine", "me" },
            { "Washington", "wa" },
            { "North Carolina", "nc" },
            { "North Dakota", "nd" },
            { "Arkansas", "ar" },
            { "Nebraska", "ne" },
            { "American Samoa", "as" },
            { "Georgia", "ga" },
            { "Michigan", "mi" },
            { "Tennessee", "tn" },
            { "Pennsylvania", "pa" },
            { "Colorado", "co" },
            { "U.s. Virgin Islands", "vi" },
            { "New Hampshire", "nh" },
            { "Kansas", "ks" },
            { "New Jersey", "nj" },
            { "Wisconsin", "wi" },
            { "Minnesota", "mn" },
            { "Ohio", "oh" },
            { "Iowa", "ia" },
            { "Missouri", "mo" },
            { "Connecticut", "ct" },
            { "Arizona", "az" },
            { "New Mexico", "nm" },
            { "Canada", "aa" },
            { "Alberta", "ab" },
            { "British Columbia", "bc" },
            { "Manitoba", "mb" },
            { "New Brunswick", "nb" },
            { "Newfoundland and Labrador", "nl" },
            { "Northwest Territories", "nt" },
            { "Nova Scotia", "ns" },
            { "Nunavut", "nu" },
            { "Ontario", "on" },
            { "Prince Edward Island", "pe" },
            { "Quebec", "qc" },
            { "Saskatchewan", "sk" },
            { "Yukon", "yt" }
    };

    private HashMap<String, String> stateNamesByAbbrev = new HashMap<>();

    /**
     * shortName must not be null, since it is lowercased before any check; for example "TX"
     * becomes "tx" and maps to "Texas", while an unknown "zz" misses both the map and the array
     * and is returned unchanged as "zz".
     */
    public String getStateName(String shortName) {
        String result = "";

        if(stateNamesByAbbrev != null && stateNamesByAbbrev.size() > 0 ){
            result = stateNamesByAbbrev.get(shortName.toLowerCase());
        }
        
        // Map.get returns null for an unknown key, and StringUtils.isEmpty treats null and ""
        // alike, so both lead to the linear case-insensitive scan.
        if(StringUtils.isEmpty(result)){
            int len = stateAbbrevPairs.length;
            int i=0;
            for(i=0;i<len;i++){
                if(shortName.equalsIgnoreCase(stateAbbrevPairs[i][1])){
                    DTLog.d("AreaCodeManager","Convert shortName "+shortName+" to "+stateAbbrevPairs[i][0]);
                    result = stateAbbrevPairs[i][0];
                    return result;
                }
            }
            DTLog.w("AreaCodeManager", "No matched state name is found!");
            result = shortName;
        }
        return result;

    }

    /**
     * Type 1 falls through to the US-only branch of queryAreaCodes, and a non-inventory query
     * drops rows whose code is not positive.
     */
    public ArrayList<AreaCodeInfo> getUsAreaCodes(String city) {
        return queryAreaCodes(1, city, false);
    }

    // type 2 queries Canada only, 12 queries US and Canada, anything else US only
    public ArrayList<AreaCodeInfo> queryAreaCodes(int type, String city, boolean isInventoryQuery) {
        // Returns an empty list, never null, when the database helper was not created; for type 12
        // the US rows come before the Canadian rows.
        ArrayList<AreaCodeInfo> areaCodes = new ArrayList<>();
        if (databaseHelper != null) {
            if (type == 2) {
                areaCodes.addAll(queryAreaCodeTable("CA", "caAreaCode", city, isInventoryQuery));
            } else if (type == 12) {
                areaCodes.addAll(queryAreaCodeTable("US", "usAreaCode", city, isInventoryQuery));
                areaCodes.addAll(queryAreaCodeTable("CA", "caAreaCode", city, isInventoryQuery));
            } else {
                areaCodes.addAll(queryAreaCodeTable("US", "usAreaCode" , city, isInventoryQuery));
            }
        }

        return areaCodes;
    }

    /**
     * Matches cities starting with cityPrefix through SQL LIKE, which in SQLite ignores case for
     * ASCII letters, so "san" matches "San Jose"; an empty prefix becomes "%" and matches every
     * row with a non-null city.
     */
    private ArrayList<AreaCodeInfo> queryAreaCodeTable(String countryIso, String tableName, String cityPrefix, boolean isInvetoryQuery) {
        ArrayList<AreaCodeInfo> areaCodes = new ArrayList<>();

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String[] columns = {"city", "code", "state"};
        String selection = "city like ?";
        String[] selectionArgs = {cityPrefix + "%"};

        try {
            Cursor cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String city = cursor.getString(0);
                    // The code column is read as an int; SQLite converts text that does not start
                    // with a number to 0, and the check below drops such rows unless this is an
                    // inventory query.
                    int areaCode = cursor.getInt(1);
                    String state = cursor.getString(2);
                    if (isInvetoryQuery || areaCode > 0) {
                        // The full name comes from getStateName and the abbreviation is passed in
                        // upper case, so "ca" gives "California" and "CA".
                        AreaCodeInfo areaCodeInfo = new AreaCodeInfo(countryIso, getStateName(state), areaCode, city, state.toUpperCase());
                        areaCodes.add(areaCodeInfo);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {}

        return areaCodes;
    }

    /**
     * Returns the nearby codes for areaCode as a comma-separated string, or "" when the helper is
     * null or no row matches.
     */
    public String getNeighborhoodAreaCode(int areaCode) {
        String neighborhoodAreaCode = "";

        if (databaseHelper != null) {
            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            String[] columns = {"state", "code", "city"};
            // The LIKE pattern matches any row whose code text contains the digits of areaCode
            // anywhere, for example 205 matches the stored value "205/659".
            String selection = "code like '%" + areaCode + "%'";

            Cursor c = db.query("usAreaCodeNearby", columns, selection, null, null, null, null);
            if (c != null) {
                // Only the first matching row is used, so with several matches the result depends
                // on the order SQLite returns them in; for "205/659" the result is "205,659".
                if (c.moveToNext()) {
                    String state = c.getString(0);
                    String code = c.getString(1);
                    String city = c.getString(2);

                    DTLog.d("AreaCodeManager", " state = " + state + " code = " + code + " city = " + city);
                    // stored codes are separated by '/', callers expect ','
                    neighborhoodAreaCode = code.replaceAll("/", ",");
                }
                c.close();
            }
            DTLog.d("AreaCodeManager", "getNeighborhoodAreaCode neighborhood code = " + neighborhoodAreaCode);
        }

        return neighborhoodAreaCode;
    }
}
