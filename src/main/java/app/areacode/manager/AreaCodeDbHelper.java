/*
 * Opens the SQLite database that holds area code lookups and makes sure its three tables and their
 * indexes exist. Two tables hold rows of state, numeric code and city, indexed on state and code.
 * The third holds text lists of nearby codes per city, indexed on city and code.
 */
package app.areacode.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import me.syvovik.app.im.log.TZLog;

public class AreaCodeDbHelper extends SQLiteOpenHelper {

    public AreaCodeDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Tables are created here rather than in onCreate, so they exist every time a helper is
        // built; the if-not-exists clauses make the repeated calls harmless.
        createTables();
    }

    public final void createTables() {
        TZLog.d("AreaCodeDB", "createTable begin");
        // getWritableDatabase opens the file, creating it and running onCreate first when it does
        // not exist yet.
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("create table if not exists usAreaCode (_id integer primary key autoincrement not null,state text,code integer,city text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text)");
        db.execSQL("CREATE INDEX if not exists usAreaCodeIndex ON usAreaCode (state, code)");
        db.execSQL("create table if not exists usAreaCodeNearby (_id integer primary key autoincrement not null,state text,city text,code text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text)");
        db.execSQL("CREATE INDEX  if not exists usAreaCodeNearbyIndex ON usAreaCodeNearby (city,code)");
        db.execSQL("create table if not exists caAreaCode (_id integer primary key autoincrement not null,state text,code integer,city text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text)");
        db.execSQL("CREATE INDEX if not exists caAreaCodeIndex ON caAreaCode (state, code)");
        TZLog.d("AreaCodeDB", "createTable end");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        TZLog.d("AreaCodeDB", "onCreate");
    }

    /**
     * The caller always opens version 1, so this is not reached by the shown code.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
