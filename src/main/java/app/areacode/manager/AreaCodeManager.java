/*
 * Builds and queries a local database of city area codes for two countries, and maps two-letter
 * state codes to names. initialize loads persisted import flags and opens the database helper.
 * When no import has finished or the stored data version is older than the current one, it hands
 * off a job that unzips a bundled asset into a private temp folder and refills three tables from
 * tab-separated files. Only if every file imported does the job save the flags and delete the temp
 * data. Queries return empty results until initialize has set dbHelper.
 */
package app.areacode.manager;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.util.FileUtil;
import app.util.TaskExecutor;
import app.util.ZipUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import android.text.TextUtils;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.syvovik.app.im.log.TZLog;

public class AreaCodeManager {

    /**
     * Pairs of display name and lower-case two-letter code, the same pairs as stateNameByCode;
     * getStateName scans this only when the map lookup yields nothing.
     */
    public static final String[][] stateNames = {{"Northern Mariana Islands", "mp"},
            {"Florida", "fl"}, {"Oklahoma", "ok"}, {"Idaho", "id"}, {"Utah", "ut"},
            {"Mississippi", "ms"}, {"Kentucky", "ky"}, {"Hawaii", "hi"}, {"Texas", "tx"},
            {"Montana", "mt"}, {"South Carolina", "sc"}, {"Vermont", "vt"}, {"California", "ca"},
            {"South Dakota", "sd"}, {"Louisiana", "la"}, {"Rhode Island", "ri"}, {"Oregon", "or"},
            {"Nevada", "nv"}, {"Illinois", "il"}, {"Alaska", "ak"}, {"Massachusetts", "ma"},
            {"West Virginia", "wv"}, {"Washington, D.c.", "dc"}, {"Alabama", "al"},
            {"Puerto Rico", "pr"}, {"Indiana", "in"}, {"New York", "ny"}, {"Virginia", "va"},
            {"Guam", "gu"}, {"Delaware", "de"}, {"Maryland", "md"}, {"Wyoming", "wy"},
            {"Maine", "me"}, {"Washington", "wa"}, {"North Carolina", "nc"},
            {"North Dakota", "nd"}, {"Arkansas", "ar"}, {"Nebraska", "ne"},
            {"American Samoa", "as"}, {"Georgia", "ga"}, {"Michigan", "mi"},
            {"Tennessee", "tn"}, {"Pennsylvania", "pa"}, {"Colorado", "co"},
            {"U.s. Virgin Islands", "vi"}, {"New Hampshire", "nh"}, {"Kansas", "ks"},
            {"New Jersey", "nj"}, {"Wisconsin", "wi"}, {"Minnesota", "mn"}, {"Ohio", "oh"},
            {"Iowa", "ia"}, {"Missouri", "mo"}, {"Connecticut", "ct"}, {"Arizona", "az"},
            {"New Mexico", "nm"},
            {"Canada", "aa"},
            {"Alberta", "ab"}, {"British Columbia", "bc"}, {"Manitoba", "mb"}, {"New Brunswick", "nb"},
            {"Newfoundland and Labrador", "nl"}, {"Northwest Territories", "nt"}, {"Nova Scotia", "ns"},
            {"Nunavut", "nu"}, {"Ontario", "on"}, {"Prince Edward Island", "pe"}, {"Quebec", "qc"},
            {"Saskatchewan", "sk"}, {"Yukon", "yt"}
    };

    /**
     * Stays null until initialize runs; getAreaCodes and getNeighborhoodAreaCode check it and
     * return empty results while it is null.
     */
    public AreaCodeDbHelper dbHelper = null;
    /**
     * usImported and usVersion mirror the values in shared preferences; initializeUsAreaCodes
     * compares usVersion with 7 to decide on a re-import.
     */
    public boolean usImported = false;    // whether US area data has been imported
    public int usVersion = 0;            // version of US area data
    /**
     * Cleared before each import run and set by either importer on any exception; while set, the
     * flags are not saved, so the next initialize schedules the import again.
     */
    private boolean usImportFailed = false;    // set when reading an area code file fails

    /**
     * Filled lazily by the first isCanadianAreaCode call; keys and values are the same three-digit
     * strings.
     */
    public Map<String, String> canadaCodes = new HashMap<String, String>();

    public static AreaCodeManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Context.getDir creates the private directory when needed; the trailing slash lets callers
     * append relative paths such as usareacode/usareacode.txt directly.
     */
    public static String getTempDir() {
        DTApplication app = DTApplication.getInstance();
        String pathname = app.getDir("AreaCodeTmp", Context.MODE_PRIVATE)
                .getAbsolutePath();
        if (!pathname.endsWith("/")) {
            pathname = pathname + "/";
        }
        TZLog.d("AreaCodeManager", "Area Code temp file path = " + pathname);
        return pathname;
    }

    /**
     * Primary lookup from lower-case code to display name, filled by the constructor.
     */
    public HashMap<String, String> stateNameByCode = new HashMap<String, String>();

    /**
     * Fills the code-to-name map once per instance; for the shared holder instance that means once
     * per process.
     */
    public AreaCodeManager() {
        if (stateNameByCode.size() == 0) {
            stateNameByCode.put("mp", "Northern Mariana Islands");
            stateNameByCode.put("fl", "Florida");
            stateNameByCode.put("ok", "Oklahoma");
            stateNameByCode.put("id", "Idaho");
            stateNameByCode.put("ut", "Utah");
            stateNameByCode.put("ms", "Mississippi");
            stateNameByCode.put("ky", "Kentucky");
            stateNameByCode.put("hi", "Hawaii");
            stateNameByCode.put("tx", "Texas");
            stateNameByCode.put("mt", "Montana");
            stateNameByCode.put("sc", "South Carolina");
            stateNameByCode.put("vt", "Vermont");
            stateNameByCode.put("ca", "California");
            stateNameByCode.put("sd", "South Dakota");
            stateNameByCode.put("la", "Louisiana");
            stateNameByCode.put("ri", "Rhode Island");
            stateNameByCode.put("or", "Oregon");
            stateNameByCode.put("nv", "Nevada");
            stateNameByCode.put("il", "Illinois");
            stateNameByCode.put("ak", "Alaska");
            stateNameByCode.put("ma", "Massachusetts");
            stateNameByCode.put("wv", "West Virginia");
            stateNameByCode.put("dc", "Washington, D.c.");
            stateNameByCode.put("al", "Alabama");
            stateNameByCode.put("pr", "Puerto Rico");
            stateNameByCode.put("in", "Indiana");
            stateNameByCode.put("ny", "New York");
            stateNameByCode.put("va", "Virginia");
            stateNameByCode.put("gu", "Guam");
            stateNameByCode.put("de", "Delaware");
            stateNameByCode.put("md", "Maryland");
            stateNameByCode.put("wy", "Wyoming");
            stateNameByCode.put("me", "Maine");
            stateNameByCode.put("wa", "Washington");
            stateNameByCode.put("nc", "North Carolina");
            stateNameByCode.put("nd", "North Dakota");
            stateNameByCode.put("ar", "Arkansas");
            stateNameByCode.put("ne", "Nebraska");
            stateNameByCode.put("as", "American Samoa");
            stateNameByCode.put("ga", "Georgia");
            stateNameByCode.put("mi", "Michigan");
            stateNameByCode.put("tn", "Tennessee");
            stateNameByCode.put("pa", "Pennsylvania");
            stateNameByCode.put("co", "Colorado");
            stateNameByCode.put("vi", "U.s. Virgin Islands");
            stateNameByCode.put("nh", "New Hampshire");
            stateNameByCode.put("ks", "Kansas");
            stateNameByCode.put("nj", "New Jersey");
            stateNameByCode.put("wi", "Wisconsin");
            stateNameByCode.put("mn", "Minnesota");
            stateNameByCode.put("oh", "Ohio");
            stateNameByCode.put("ia", "Iowa");
            stateNameByCode.put("mo", "Missouri");
            stateNameByCode.put("ct", "Connecticut");
            stateNameByCode.put("az", "Arizona");
            stateNameByCode.put("nm", "New Mexico");
            stateNameByCode.put("aa", "Canada");
            stateNameByCode.put("ab", "Alberta");
            stateNameByCode.put("bc", "British Columbia");
            stateNameByCode.put("mb", "Manitoba");
            stateNameByCode.put("nb", "New Brunswick");
            stateNameByCode.put("nl", "Newfoundland and Labrador");
            stateNameByCode.put("nt", "Northwest Territories");
            stateNameByCode.put("ns", "Nova Scotia");
            stateNameByCode.put("nu", "Nunavut");
            stateNameByCode.put("on", "Ontario");
            stateNameByCode.put("pe", "Prince Edward Island");
            stateNameByCode.put("qc", "Quebec");
            stateNameByCode.put("sk", "Saskatchewan");
            stateNameByCode.put("yt", "Yukon");
        }
    }

    /**
     * Reads rows whose city starts with cityName from the table named by databaseName and wraps
     * each in an entry with its full state name and upper-case state code. Example: cityName "San"
     * becomes the pattern "San%", which matches "San Diego"; SQLite LIKE ignores ASCII case by
     * default, so "san" matches too. An exception ends the read, and the entries collected so far
     * are returned.
     */
    public final ArrayList<AreaCodeEntry> queryCities(String nation, String databaseName, String cityName,
                                                      boolean hasAreaCode) {
        ArrayList<AreaCodeEntry> cities = new ArrayList<AreaCodeEntry>();

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String[] columns = {"city", "code", "state"};
        String whereClause = "city like ?";
        String[] whereArgs = {cityName + "%"};
        try {
            Cursor cursor = db.query(databaseName, columns,
                    whereClause, whereArgs, null, null, null);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String city = cursor.getString(0);
                    // Both tables read here declare code as integer, so the text value written by
                    // the importer comes back as a number.
                    int code = cursor.getInt(1);
                    String state = cursor.getString(2);

                    // When hasAreaCode is false, rows whose code is zero or negative are dropped.
                    if (!hasAreaCode && code <= 0)
                        continue;

                    // state must be non-null; getStateName lowercases it and this line uppercases
                    // it, so "fl" gives state name Florida and state code FL.
                    AreaCodeEntry entry = new AreaCodeEntry(nation, getStateName(state), code, city,
                            state.toUpperCase(Locale.US));
                    cities.add(entry);
                }

                cursor.close();
            }
        } catch (Exception e) {

        }

        return cities;
    }

    /**
     * Return list of entries matching the cityName from US/CA database
     *
     * @param areaCodeType  2 for CA, 12 for US and CA, anything else for US
     */
    public ArrayList<AreaCodeEntry> getAreaCodes(int areaCodeType, String cityName, boolean hasAreaCode) {
        // Results keep table order, with all US rows before CA rows when both are queried; nothing
        // is sorted here.
        ArrayList<AreaCodeEntry> cities = new ArrayList<AreaCodeEntry>();

        if (dbHelper == null) {
            return cities;
        }

        if (areaCodeType == 2) {
            cities.addAll(queryCities("CA", "caAreaCode", cityName, hasAreaCode));
        } else if (areaCodeType == 12) {
            cities.addAll(queryCities("US", "usAreaCode", cityName, hasAreaCode));
            cities.addAll(queryCities("CA", "caAreaCode", cityName, hasAreaCode));
        } else {
            cities.addAll(queryCities("US", "usAreaCode", cityName, hasAreaCode));
        }

        return cities;
    }


    // US table only
    public ArrayList<AreaCodeEntry> getUsAreaCodes(String cityName) {
        // Type 1 falls to the default branch, so only the US table is read, and false drops rows
        // without a positive code.
        return getAreaCodes(1, cityName, false);
    }

    /**
     * Tries the map with the lower-cased code, then a case-insensitive scan of stateNames, and
     * finally returns the input unchanged. Example: "TX" maps to Texas through the map; an unknown
     * "zz" comes back as "zz" after a warning log. stateCode must not be null, since it is
     * lower-cased before any check.
     */
    public String getStateName(String stateCode) {
        String stateName = "";

        if (stateNameByCode != null && stateNameByCode.size() > 0) {
            stateName = stateNameByCode.get(stateCode.toLowerCase());
        }

        if (TextUtils.isEmpty(stateName)) {
            for (int i = 0; i < stateNames.length; i++) {
                if (stateCode.equalsIgnoreCase(stateNames[i][1])) {
                    stateName = stateNames[i][0];
                    TZLog.d("AreaCodeManager", "Convert shortName " + stateCode + " to " + stateName);

                    return stateName;
                }
            }
            TZLog.w("AreaCodeManager", "No matched state name is found!");
            return stateCode;
        } else {
            return stateName;
        }
    }

    /**
     * Returns the nearby-code list of the first row whose code text contains the digits of code,
     * with slashes turned into commas. It returns an empty string when no row matches or the
     * database is not open. Example: code 212 against a stored "212/646/917" returns
     * "212,646,917". Only the first matching row is used, in whatever order the query yields rows.
     */
    public String getNeighborhoodAreaCode(int code) {
        if (dbHelper == null) {
            return "";
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String[] columns = {"state", "code", "city"};
        // code is an int, so the pattern holds only digits; the match is on a substring of the
        // stored text.
        String whereClause = "code like " + "'%" + code + "%'";
        Cursor cursor = db.query("usAreaCodeNearby", columns,
                whereClause, null, null, null, null);

        String rCode = "";

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String state = cursor.getString(0);
                String codes = cursor.getString(1);
                String city = cursor.getString(2);

                TZLog.d("AreaCodeManager", " state = " + state + " code = " + codes + " city = " + city);
                // use , replace /
                rCode = codes.replaceAll("/", ",");
                break;
            }
            cursor.close();
        }

        TZLog.d("AreaCodeManager", "getNeighborhoodAreaCode neighborhood code = " + rCode);
        return rCode;
    }

    /**
     * initialize US database
     */
    public void initialize() {
        TZLog.d("AreaCodeManager", "initialzie begin");
        // Flags must be loaded before initializeUsAreaCodes runs, since it decides from usImported
        // and usVersion whether to import.
        loadConfig();

        try {
            // The helper's constructor creates the tables itself; the import that follows is
            // handed to a task, so initialize returns before the data is in place.
            this.dbHelper = new AreaCodeDbHelper(DTApplication.getInstance(), "area_code.db", null, 1);
            //US Database
            initializeUsAreaCodes();
        } catch (Exception e) {

        }
        TZLog.d("AreaCodeManager", "initialzie area end");
    }

    /**
     * Example: a stored version of 6 is below 7, so usImported is cleared and the import is
     * scheduled even though an earlier import finished. This 7 must stay equal to the version
     * prepareUsAreaCodeData saves, or the import repeats on every start.
     */
    public final void initializeUsAreaCodes() {
        int currentVersion = 7;
        TZLog.i("AreaCodeManager", "initializeUSAreaCode version = "
                + this.usVersion
                + " currentVersion = " + currentVersion);

        if (this.usVersion < currentVersion) {
            this.usImported = false;
        }

        if (!this.usImported) {
            schedulePrepare();
        }
    }

    /**
     * Matches the exact three-digit string against a fixed list built on first use: "416" gives
     * true, "212" gives false, and "+1416" or "416 " give false because no trimming or parsing is
     * done.
     */
    public boolean isCanadianAreaCode(String areaCode) {
        if (canadaCodes.size() == 0) {
            canadaCodes.put("204", "204");
            canadaCodes.put("226", "226");
            canadaCodes.put("236", "236");
            canadaCodes.put("249", "249");
            canadaCodes.put("250", "250");
            canadaCodes.put("289", "289");
            canadaCodes.put("306", "306");
            canadaCodes.put("343", "343");
            canadaCodes.put("365", "365");
            canadaCodes.put("387", "387");
            canadaCodes.put("403", "403");
            canadaCodes.put("416", "416");
            canadaCodes.put("418", "418");
            canadaCodes.put("431", "431");
            canadaCodes.put("437", "437");
            canadaCodes.put("438", "438");
            canadaCodes.put("450", "450");
            canadaCodes.put("506", "506");
            canadaCodes.put("514", "514");
            canadaCodes.put("519", "519");
            canadaCodes.put("548", "548");
            canadaCodes.put("579", "579");
            canadaCodes.put("581", "581");
            canadaCodes.put("587", "587");
            canadaCodes.put("604", "604");
            canadaCodes.put("613", "613");
            canadaCodes.put("639", "639");
            canadaCodes.put("647", "647");
            canadaCodes.put("672", "672");
            canadaCodes.put("705", "705");
            canadaCodes.put("709", "709");
            canadaCodes.put("742", "742");
            canadaCodes.put("778", "778");
            canadaCodes.put("780", "780");
            canadaCodes.put("782", "782");
            canadaCodes.put("807", "807");
            canadaCodes.put("819", "819");
            canadaCodes.put("825", "825");
            canadaCodes.put("867", "867");
            canadaCodes.put("873", "873");
            canadaCodes.put("902", "902");
            canadaCodes.put("905", "905");
        }

        if (canadaCodes.containsKey(areaCode)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Defaults of false and 0 on a first run make initializeUsAreaCodes schedule an import.
     */
    public final void loadConfig() {
        DTApplication app = DTApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("area_code_config", Context.MODE_PRIVATE);
        this.usImported = sp.getBoolean("usAreaCodeImported", false);
        this.usVersion = sp.getInt("usAreaCodeversion", 0);
        TZLog.d("AreaCodeManager", "loadConfig isImported = " + this.usImported + " version = " + this.usVersion);
    }

    /**
     * Runs inside the task from schedulePrepare. The zip is expected to unpack into a usareacode
     * folder under the temp dir that holds the three text files. If either checked file is
     * missing, nothing is imported and the flags stay unsaved, so the next initialize tries again.
     */
    public final void prepareUsAreaCodeData() {
        copyAssetZip("AreaCode/usareacode.zip");

        String areaCodeFilePath = getTempDir() + "usareacode/usareacode.txt";
        String caAreacodeFilePath = getTempDir() + "usareacode/caareacode.txt";
        String areaCodeNearbyFilePath = getTempDir() + "usareacode/usareacodenearby.txt";

        TZLog.d("AreaCodeManager", "preapareUSAreaCodeData areaCodeFilePath = " + areaCodeFilePath
                + " areaCodeNearbyFilePath = " + areaCodeNearbyFilePath);

        if (!DTSystemContext.isFileExist(areaCodeFilePath)) {
            TZLog.e("AreaCodeManager", areaCodeFilePath + " is not exist");
            return;
        }

        if (!DTSystemContext.isFileExist(areaCodeNearbyFilePath)) {
            TZLog.e("AreaCodeManager", areaCodeNearbyFilePath + " is not exist");
            return;
        }

        // Cleared before the three imports so a failure from an earlier run does not block saving
        // this time.
        usImportFailed = false;
        importAreaCodeFile(areaCodeFilePath, "usAreaCode");
        importAreaCodeFile(caAreacodeFilePath, "caAreaCode");
        importNearbyFile(areaCodeNearbyFilePath, "usAreaCodeNearby");
        if (usImportFailed) {
            TZLog.e("AreaCodeManager", "area code import did not complete");
            return;
        }

        // Saving only after every import succeeded keeps a partly imported database from being
        // marked current.
        this.usImported = true;
        this.usVersion = 7;
        saveConfig();

        // Deletes the unpacked data under the temp path once the tables are filled.
        FileUtil.deletePath(getTempDir());
    }

    /**
     * Wraps the import in a Runnable and hands it to the shared TaskExecutor instead of running it
     * inline.
     */
    public final void schedulePrepare() {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                prepareUsAreaCodeData();
            }
        };

        TaskExecutor.getInstance().execute(runnable);
    }

    /**
     * Empties tableName, then inserts one row per line of state, code and city separated by tabs,
     * all inside one transaction. setTransactionSuccessful is reached only when every line was
     * read, so endTransaction commits in that case and rolls the inserts back after an exception.
     * Lines that do not split into exactly three fields are logged and skipped. Because split
     * drops trailing empty strings, "fl\t305\t" yields two fields and is skipped.
     */
    public final void importAreaCodeFile(String filePath, String tableName) {
        TZLog.d(tableName, "readAreaCodeDataIntoDBTable filePath = " + filePath
                + " tableName = " + tableName);

        if (dbHelper == null) {
            return;
        }

        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String whereBody = "delete from " + tableName;
        db.execSQL(whereBody);

        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            String state = "";
            String code = "";
            String city = "";
            try {
                db.beginTransaction();
                while ((line = br.readLine()) != null) {
                    // Deal with the line
                    String[] areaCodeData = line.split("\t");
                    if (areaCodeData.length != 3) {
                        TZLog.e("AreaCodeManager", "the line is not correct " + line);
                        continue;
                    }
                    state = areaCodeData[0];
                    code = areaCodeData[1];
                    city = areaCodeData[2];
                    ContentValues values = null;
                    values = new ContentValues();
                    values.put("state", state);
                    values.put("code", code);
                    values.put("city", city);
                    db.insert(tableName, null, values);
                }
                db.setTransactionSuccessful();

            } catch (Exception e) {
                // Either catch marks the whole run as failed, so prepareUsAreaCodeData will not
                // save the imported flag.
                usImportFailed = true;
                e.printStackTrace();
            } finally {
                br.close();
                fis.close();
                db.endTransaction();
            }
        } catch (Exception e) {
            usImportFailed = true;
            e.printStackTrace();
        }

        TZLog.d(tableName, "readAreaCodeDataIntoDBTable filePath = " + filePath
                + " tableName = " + tableName + " end");
    }

    /**
     * Follows the same flow as importAreaCodeFile, but the first line is a header and is skipped,
     * and fields come in state, city, code order. The code field is kept as text, for example
     * "212/646", which getNeighborhoodAreaCode later searches and rewrites with commas.
     */
    public final void importNearbyFile(String filePath, String tableName) {
        TZLog.d(tableName, "readAreaCodeNearbyDataIntoDBTable filePath = " + filePath
                + " tableName = " + tableName);
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        String whereBody = "delete from " + tableName;
        db.execSQL(whereBody);

        try {
            FileInputStream fis = new FileInputStream(filePath);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line = "";
            String state = "";
            String code = "";
            String city = "";
            try {
                db.beginTransaction();
                //read first line
                line = br.readLine();
                TZLog.d("AreaCodeManager", "ignore frist line " + line);
                while ((line = br.readLine()) != null) {
                    // Deal with the line
                    String[] areaCodeData = line.split("\t");
                    if (areaCodeData.length != 3) {
                        TZLog.e("AreaCodeManager", "the line is not correct " + line);
                        continue;
                    }
                    state = areaCodeData[0];
                    city = areaCodeData[1];
                    code = areaCodeData[2];
                    ContentValues values = null;
                    values = new ContentValues();
                    values.put("state", state);
                    values.put("city", city);
                    values.put("code", code);
                    db.insert(tableName, null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
                usImportFailed = true;
                e.printStackTrace();
            } finally {
                br.close();
                fis.close();
                db.endTransaction();
            }
        } catch (Exception e) {
            usImportFailed = true;
            e.printStackTrace();
        }

        TZLog.d(tableName, "readAreaCodeNearbyDataIntoDBTable filePath = " + filePath
                + " tableName = " + tableName + " end");
    }

    /**
     * commit writes synchronously, so the flags are on disk before prepareUsAreaCodeData goes on
     * to delete the temp data.
     */
    public final void saveConfig() {
        DTApplication app = DTApplication.getInstance();
        SharedPreferences sp = app.getSharedPreferences("area_code_config", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("usAreaCodeImported", usImported);
        editor.putInt("usAreaCodeversion", usVersion);
        editor.commit();
        TZLog.d("AreaCodeManager", "saveConfig isImported = " + usImported + " versoin = " + usVersion);
    }

    /**
     * Unpacks the named asset into the temp dir. An IOException is only logged, and
     * prepareUsAreaCodeData then relies on its file checks to decide whether to go on.
     */
    public final void copyAssetZip(String zipPath) {
        DTApplication app = DTApplication.getInstance();
        InputStream input = null;
        try {
            input = app.getAssets().open(zipPath);
            ZipUtils.unzip(input, getTempDir());

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The instance is built when this holder class is first initialized, which the JVM does once,
     * on first use of the class.
     */
    public static final class InstanceHolder {
        public static final AreaCodeManager instance = new AreaCodeManager();

        public static AreaCodeManager getInstance() {
            return instance;
        }
    }
}
