/*
 * Caches link-preview data in url_link_preview_cache, keyed by the URL's MD5 string. One instance
 * is shared through a nested holder class, created when getInstance first touches it. saveInfo
 * always inserts a row, updateInfo rewrites every column of the rows with the same key, and
 * queryByUrlMd5 maps a row back into a LinkPreviewInfo through cursorToInfo.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import i.a.a.a.linkpreview.LinkPreviewInfo;

public class LinkPreviewTable {

    public static LinkPreviewTable getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes INSTANCE the first time this class is used, which is the first
     * getInstance call.
     */
    public static final class SingletonHolder {
        public static LinkPreviewTable INSTANCE = new LinkPreviewTable();
    }

    /**
     * Reads the cursor's current row by column name, so the column order of "select *" does not
     * matter. The cursor must already sit on a row; a null or closed cursor gives null.
     */
    public LinkPreviewInfo cursorToInfo(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        if (cursor.isClosed()) {
            return null;
        }
        LinkPreviewInfo result = new LinkPreviewInfo();
        result.urlMd5 = cursor.getString(cursor.getColumnIndex("urlMD5"));
        result.title = cursor.getString(cursor.getColumnIndex("title"));
        result.description = cursor.getString(cursor.getColumnIndex("description"));
        result.imgPath = cursor.getString(cursor.getColumnIndex("imgPath"));
        result.urlLink = cursor.getString(cursor.getColumnIndex("urlLink"));
        result.imgLinkPath = cursor.getString(cursor.getColumnIndex("imgLinkPath"));
        result.imgDownloadFailedCount = cursor.getInt(cursor.getColumnIndex("imgDownloadFailedCount"));
        result.imgDownloadStatus = cursor.getInt(cursor.getColumnIndex("imgDownloadStatus"));
        return result;
    }

    /**
     * A null or empty key returns null without a query. If several rows share the key, the loop
     * keeps the last one read; no match gives null.
     */
    public LinkPreviewInfo queryByUrlMd5(String md5) {
        LinkPreviewInfo result = null;
        if (md5 == null || md5.isEmpty()) {
            return null;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String[] queryArr = {md5};
        Cursor cursor = db.rawQuery("select * from url_link_preview_cache where urlMD5=?", queryArr);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result = cursorToInfo(cursor);
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return result;
    }

    /**
     * Does not look for an existing row, so saving the same key again can leave several rows;
     * queryByUrlMd5 then returns the last one.
     */
    public void saveInfo(LinkPreviewInfo info) {
        if (info == null) {
            return;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("urlMD5", info.urlMd5);
        contentValues.put("title", info.title);
        contentValues.put("description", info.description);
        contentValues.put("urlLink", info.urlLink);
        contentValues.put("imgPath", info.imgPath);
        contentValues.put("imgLinkPath", info.imgLinkPath);
        contentValues.put("imgDownloadFailedCount", info.imgDownloadFailedCount);
        contentValues.put("imgDownloadStatus", info.imgDownloadStatus);
        db.insert("url_link_preview_cache", null, contentValues);
    }

    /**
     * Overwrites all columns of every row whose urlMD5 equals info.urlMd5, and null fields are
     * written as NULL. If no row matches, nothing is inserted.
     */
    public void updateInfo(LinkPreviewInfo info) {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("urlMD5", info.urlMd5);
        contentValues.put("title", info.title);
        contentValues.put("description", info.description);
        contentValues.put("urlLink", info.urlLink);
        contentValues.put("imgPath", info.imgPath);
        contentValues.put("imgLinkPath", info.imgLinkPath);
        contentValues.put("imgDownloadFailedCount", info.imgDownloadFailedCount);
        contentValues.put("imgDownloadStatus", info.imgDownloadStatus);
        String whereClause = "urlMD5=?";
        String[] whereArgs = {info.urlMd5};
        db.update("url_link_preview_cache", contentValues, whereClause, whereArgs);
    }

}
