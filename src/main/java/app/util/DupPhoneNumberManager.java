/*
 * Keeps three sets of phone numbers in memory, each mirroring a DatabaseHelper table: an untyped
 * duplicate list, a type 0 list held in mexicoPhoneNumbers, and a type 1 list held in
 * argentinaPhoneNumbers. The constructor starts a background thread that loads all three from the
 * database. Until that thread sets loaded, lookups query the database directly; after that, they
 * use the maps. Adds write to both the map and the database, so both lookup paths agree. The
 * single instance is created when getInstance is first called.
 */
package app.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.DatabaseHelper;
import me.syvovik.app.im.log.TZLog;

public class DupPhoneNumberManager {
    /**
     * Each map stores the number as both key and value, so it acts as a set. The maps are
     * synchronized because the loader thread fills them while callers may read and add.
     */
    public Map<String, String> dupCDPhoneNumbers;
    public Map<String, String> mexicoPhoneNumbers;
    public Map<String, String> argentinaPhoneNumbers;
    /**
     * Volatile, so callers see the loader thread's write. It is set only after all three maps are
     * filled, so a reader that sees true also sees the loaded entries.
     */
    public volatile boolean loaded = false;
    public DupPhoneNumberManager() {
        dupCDPhoneNumbers = Collections.synchronizedMap(new HashMap<String, String>());
        dupCDPhoneNumbers.clear();

        mexicoPhoneNumbers = Collections.synchronizedMap(new HashMap<String, String>());
        mexicoPhoneNumbers.clear();

        argentinaPhoneNumbers = Collections.synchronizedMap(new HashMap<String, String>());

        loadPhoneNumbers();
    }

    public void addArgentinaPhoneNumber(String numberWithPrefix){
        // Null numbers, and numbers that FilePathUtil.isValidNumber rejects, are ignored.
        if(numberWithPrefix == null){
            return;
        }

        if(!FilePathUtil.isValidNumber(numberWithPrefix)){
            return;
        }

        this.argentinaPhoneNumbers.put(numberWithPrefix, numberWithPrefix);
        // Type 1 must match the type used by loadPhoneNumbers and isArgentinaPhoneNumber.
        DatabaseHelper.getInstance().insertDuplicatePhoneNumberByType(numberWithPrefix, 1);
    }

    public void addDupCDPhoneNumber(String numberWithPrefix){
        if(numberWithPrefix == null){
            return;
        }

        if(!FilePathUtil.isValidNumber(numberWithPrefix)){
            return;
        }

        this.dupCDPhoneNumbers.put(numberWithPrefix, numberWithPrefix);
        // This uses the untyped duplicate table, which isDupCDPhoneNumber and the first loader
        // loop read.
        DatabaseHelper.getInstance().insertDuplicatePhoneNumber(numberWithPrefix);
    }

    public void addMexicoPhoneNumber(String numberWithPrefix){
        if(numberWithPrefix == null){
            return;
        }

        if(!FilePathUtil.isValidNumber(numberWithPrefix)){
            return;
        }

        this.mexicoPhoneNumbers.put(numberWithPrefix, numberWithPrefix);
        // Type 0 must match the type used by loadPhoneNumbers and isMexicoPhoneNumber.
        DatabaseHelper.getInstance().insertDuplicatePhoneNumberByType(numberWithPrefix, 0);
    }

    public boolean isArgentinaPhoneNumber(String numberWithPrefix){

        if(numberWithPrefix == null){
            return false;
        }

        if(!FilePathUtil.isValidNumber(numberWithPrefix)){
            return false;
        }

        // Before loading finishes, the map may still be partly filled, so the database is asked
        // instead.
        if(loaded){
            TZLog.i("DupCDPhoneNumberMgr", "ArgentinaPhoneNumber load completed");
            return this.argentinaPhoneNumbers.containsKey(numberWithPrefix);
        } else {
            TZLog.i("DupCDPhoneNumberMgr", "ArgentinaPhoneNumber load not completed");
            return DatabaseHelper.getInstance().isDuplicatePhoneNumberByType(numberWithPrefix, 1);
        }
    }

    public boolean isDupCDPhoneNumber(String numberWithPrefix){

        if(numberWithPrefix == null){
            return false;
        }

        if(!FilePathUtil.isValidNumber(numberWithPrefix)){
            return false;
        }

        if(loaded){
            TZLog.i("DupCDPhoneNumberMgr", "isDupCDPhoneNumberExist load completed");
            return this.dupCDPhoneNumbers.containsKey(numberWithPrefix);
        } else {
            TZLog.i("DupCDPhoneNumberMgr", "isDupCDPhoneNumberExist load not completed");
            return DatabaseHelper.getInstance().isDuplicatePhoneNumber(numberWithPrefix);
        }
    }


    public boolean isMexicoPhoneNumber(String numberWithPrefix){
        if(numberWithPrefix == null){
            return false;
        }

        if(!FilePathUtil.isValidNumber(numberWithPrefix)){
            return false;
        }

        if(loaded){
            TZLog.i("DupCDPhoneNumberMgr", "mexicoPhoneNumber load completed");
            return this.mexicoPhoneNumbers.containsKey(numberWithPrefix);
        } else {
            TZLog.i("DupCDPhoneNumberMgr", "mexicoPhoneNumber load not completed");
            return DatabaseHelper.getInstance().isDuplicatePhoneNumberByType(numberWithPrefix, 0);
        }
    }

    /**
     * final keeps a subclass override from running while the constructor is still executing. The
     * loop order does not matter, because loaded is set only after all three loops.
     */
    public final void loadPhoneNumbers() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (String s : DatabaseHelper.getInstance().getDuplicatePhoneNumbers()) {
                    dupCDPhoneNumbers.put(s, s);
                }

                for (String s : DatabaseHelper.getInstance().getDuplicatePhoneNumbersByType(0)) {
                    mexicoPhoneNumbers.put(s, s);
                }

                for (String s : DatabaseHelper.getInstance().getDuplicatePhoneNumbersByType(1)) {
                    argentinaPhoneNumbers.put(s, s);
                }

                loaded = true;
            }
        }).start();
    }

    /**
     * The JVM initializes this holder class once, on first access, so exactly one manager is built
     * and its loader thread starts once.
     */
    public static final class SingletonHolder {
        public static final DupPhoneNumberManager instance = new DupPhoneNumberManager();
        public static DupPhoneNumberManager getInstance() {
            return instance;
        }
    }

    public static DupPhoneNumberManager getInstance(){
        return SingletonHolder.getInstance();
    }
}
