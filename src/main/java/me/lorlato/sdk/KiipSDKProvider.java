/*
 * A content provider that keeps one random UUID in private shared preferences under "kiip_uuid"
 * and returns it through query. insert creates the id the first time it runs. onCreate builds the
 * static authority and URL strings from the "me.lorlato.sdk.AppKey" manifest metadata. delete,
 * update and getType do nothing.
 */
package me.lorlato.sdk;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import java.util.UUID;

import me.lorlato.internal.i.b_2;

public class KiipSDKProvider extends ContentProvider {
  public static String URL;
  public static String authority;
  
  @Override
  public Uri insert(Uri url, ContentValues values) {
    SharedPreferences prefs = getContext().getSharedPreferences("me.lorlato.sdk", Context.MODE_PRIVATE);
    String value = prefs.getString("kiip_uuid", null);
    // An id is generated only when none is stored, so later inserts keep the first one. The values
    // argument is never read.
    if (value == null) {
      String uuid = UUID.randomUUID().toString();
      // commit writes synchronously, so a query made right after this sees the id.
      prefs.edit().putString("kiip_uuid", uuid).commit();
    }
    if (b_2.a) Log.d("KiipSDKProvider", "insert");
    getContext().getContentResolver().notifyChange(url, null);
    return url;
  }
  
  @Override
  public boolean onCreate() {
    try {
      Context context = getContext();
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      // A missing key concatenates as "null". Missing metadata throws a NullPointerException,
      // which lands in the catch below.
      authority = "me.lorlato.sdk.KiipSDKProvider" + ai.metaData.getString("me.lorlato.sdk.AppKey");
      URL = "content://" + authority + "/prefs";
    }
    catch (Exception e) {
      // A failure is only logged when b_2.a is set, and the provider still reports a successful
      // create.
      if (b_2.a) Log.d("KiipSDKProvider", e.getMessage());
    }
    return true;
  }
  
  @Override
  public Cursor query(Uri url, String[] columns, String selectionClause, String[] selectionArgs, String sortClause) {
    SharedPreferences prefs = getContext().getSharedPreferences("me.lorlato.sdk", Context.MODE_PRIVATE);
    String value = prefs.getString("kiip_uuid", null);
    MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
    // The one row echoes selectionClause as the key and the stored id as the value, which is null
    // if insert never ran. The URI, columns, args and sort are ignored.
    cursor.addRow(new String[] { selectionClause, value });
    if (b_2.a) Log.d("KiipSDKProvider", "query");
    return cursor;
  }
  
  @Override public int delete(Uri url, String clause, String[] args) { return 0; }
  @Override public String getType(Uri url) { return ""; }
  @Override public int update(Uri url, ContentValues v, String clause, String[] args) { return 0; }
}
