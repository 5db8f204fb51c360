/*
 * Persists followers in the followlist_user table. Every method posts its work to DbWriteThread
 * and returns at once. loadFollowersFromDb reads all rows on that thread, hands them to
 * FollowListManager.initialize on the main thread, and then retries head-image downloads that were
 * marked as failed. Each writer touches only some columns, and profileVerCode is written only by
 * updateProfileVersion.
 */
package app.followlist;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.headimg.DownloadHeadImgTask;
import user.profile.BitUtils;
import app.util.PinyinUtil;

import java.util.ArrayList;

import me.elrania.app.im.datatype.BOOL;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.task.DTTask;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.log.TZLog;

public class FollowerDbHelper {
  /**
   * Deletes all rows whose userID is in the list with one statement, by building a quoted IN list.
   * Example: ids 5 and 7 give ('5','7').
   */
  public static void deleteFollowers(final ArrayList<String> userIds) {
    DbWriteThread.getInstance().post(new Runnable() {
      public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        String s = "";
        for (int i = 0; i < userIds.size(); i++) {
          // quotes are doubled so an id cannot break out of the SQL literal
          String userId = String.valueOf(userIds.get(i)).replace("'", "''");
          if (i == userIds.size() - 1)
            s += "'" + userId + "'";
          else
            s += "'" + userId + "',";
        }
        s = "(" + s + ")";
        TZLog.i("Follower", "delete: " + s);
        db.delete("followlist_user", "userID IN  " + s, null);
      }
    });
  }

  public static void loadFollowersFromDb() {
    DbWriteThread.getInstance().post(new Runnable() {
      @Override
      public void run() {
        final ArrayList<DTFollowerInfo> followers = new ArrayList<>();
        final ArrayList<Long> downloadImageFailedIds = new ArrayList<>();
        Cursor c = null;
        long userID;
        long elraNiaID;
        String displayName;
        int presenceStatus;
        long lastLoginedTime;
        int profileVerCode;
        byte[] headimg;
        int isHeadimgDownloadSucess;
        int inviteStatus;
        int reserved1;

        final SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        // Reads every row; sortKey and hdHeadImgVersion are not columns read from this table and
        // are filled in below.
        c = db.rawQuery("select * from followlist_user ", null);

        if (c != null) {
          while (c.moveToNext()) {
            userID = c.getLong(c.getColumnIndex("userID"));
            elraNiaID = c.getLong(c.getColumnIndex("elraniaID"));
            displayName = c.getString(c.getColumnIndex("displayName"));
            lastLoginedTime = c.getLong(c.getColumnIndex("loginedTime"));
            presenceStatus = c.getInt(c.getColumnIndex("presenceStatus"));
            profileVerCode = c.getInt(c.getColumnIndex("profileVerCode"));
            inviteStatus = c.getInt(c.getColumnIndex("inviteStatus"));
            headimg = c.getBlob(c.getColumnIndex("photo"));
            isHeadimgDownloadSucess = c.getInt(c.getColumnIndex("isHeadimgDownloadSucess"));
            reserved1 = c.getInt(c.getColumnIndex("reserved1"));

            // Rows whose download flag equals BOOL.FALSE are remembered so the download can be
            // retried once the list is initialized.
            if (isHeadimgDownloadSucess == BOOL.FALSE) {
              downloadImageFailedIds.add(userID);
            }

            DTFollowerInfo follower = new DTFollowerInfo(userID, elraNiaID, displayName,
                    presenceStatus, lastLoginedTime, profileVerCode, inviteStatus, headimg,
                    isHeadimgDownloadSucess, reserved1);
            // The sort key is recomputed from the name, and the HD image version is taken from
            // DBContactManager when it has an entry.
            follower.sortKey = PinyinUtil.getFirstLetter(displayName).toLowerCase();
            DTHdImageInfo hdImageInfo = DBContactManager.getHdImageInfo(userID);
            if (null != hdImageInfo) {
              follower.hdHeadImgVersion = hdImageInfo.hdVer;
            }

            followers.add(follower);
          }
          if (c != null && !c.isClosed()) {
            c.close();
          }
        }

        TZLog.d("Follower", "yy readtempfollow size from db" + followers.size());

        // initialize runs before the retry loop, so each findFollower call sees the merged
        // in-memory list.
        DTApplication.getInstance().postOnMain(new Runnable() {
          public void run() {
            FollowListManager.getInstance().initialize(followers);

            if (downloadImageFailedIds.size() > 0) {
              TZLog.d("Follower", "yy userid last time failed,should_download_imghead " + downloadImageFailedIds.size());
              for (int i = 0; i < downloadImageFailedIds.size(); i++) {
                long failedUserId = downloadImageFailedIds.get(i);

                // This can be null when initialize kept an existing in-memory list and deleted
                // this row instead; avatarVer then stays 0 and nothing is downloaded.
                DTFollowerInfo follower = FollowListManager.getInstance().findFollower(failedUserId);

                int avatarVer = 0;
                if (follower != null) {
                  // The avatar version is the third byte of profileVerCode; a result of 0 skips
                  // the download task.
                  avatarVer = BitUtils.getThirdByte(follower.profileVerCode);
                }
                if (avatarVer > 0) {
                  DTTask task = new DownloadHeadImgTask(failedUserId, avatarVer);
                  DTApplication.getInstance().getNetworkHelper().addTask(task);
                  task.setExtraData(failedUserId);
                }
              }
            }
          }
        });
      }
    });
  }

  /**
   * Upsert: it counts the rows with this userID, updates them if any exist and inserts a row
   * otherwise. reserved1 is always written as 0, and profileVerCode and photo are not written
   * here.
   */
  public static void saveFollower(final DTFollowerInfo follower) {
    DbWriteThread.getInstance().post(new Runnable() {
      public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        final ContentValues dbvalues = new ContentValues();
        dbvalues.put("userID", follower.userID);
        dbvalues.put("elraniaID", follower.elraniaID);
        dbvalues.put("displayName", follower.displayName);
        dbvalues.put("presenceStatus", follower.presenceStatus);
        dbvalues.put("loginedTime", follower.loginedTime);
        dbvalues.put("inviteStatus", follower.inviteStatus);
        dbvalues.put("isHeadimgDownloadSucess", follower.isHeadimgDownloadSucess);
        dbvalues.put("reserved1", 0);
        int num = 0;
        try {
          Cursor c = db.rawQuery(
                  "select count(*) from followlist_user where userID=? ",
                  new String[]{"" + follower.userID});
          if (c != null) {
            // count(*) yields one row, so the loop reads that single count.
            while (c.moveToNext()) {
              num = c.getInt(0);
            }
            c.close();
          }
          TZLog.i("Follower", "follower num = " + num);
          if (num > 0) {
            db.update("followlist_user", dbvalues,
                    "userID= ? ", new String[]{"" + follower.userID});
          } else {
            db.insert("followlist_user", null, dbvalues);
          }
        } catch (Exception e) {
        }
      }
    });
  }

  /**
   * Updates only an existing row; when no row has this userID, nothing is written and nothing is
   * inserted. Exceptions are logged with their stack trace.
   */
  public static void updateFollowerInfo(final DTFollowerInfo follower) {
    DbWriteThread.getInstance().post(new Runnable() {
      public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        final ContentValues dbvalues = new ContentValues();
        dbvalues.put("elraniaID", follower.elraniaID);
        dbvalues.put("displayName", follower.displayName);
        dbvalues.put("presenceStatus", follower.presenceStatus);
        dbvalues.put("loginedTime", follower.loginedTime);
        dbvalues.put("inviteStatus", follower.inviteStatus);
        dbvalues.put("isHeadimgDownloadSucess", follower.isHeadimgDownloadSucess);
        try {
          db.update("followlist_user", dbvalues,
                  "userID= ? ", new String[]{String.valueOf(follower.userID)});
        } catch (Exception e) {
          TZLog.e("Follower", "updateFollowInfoDB exception e" + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        }
      }
    });
  }

  /**
   * Stores the image through HeadImgMgr under the Elrania header type, on the database thread.
   */
  public static void saveHeadImage(final long userId, final byte[] headImageBytes) {
    DbWriteThread.getInstance().post(new Runnable() {
      public void run() {
        HeadImgMgr.getInstance().saveHeadImage(userId, HeadImgMgr.HeaderType.Elrania,
                headImageBytes);
      }
    });
  }

  /**
   * loadFollowersFromDb later retries the rows where this flag equals BOOL.FALSE.
   */
  public static void updateHeadImgDownloadState(final long userId, final int isSuccess) {
    DbWriteThread.getInstance().post(new Runnable() {
      public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        final ContentValues dbvalues = new ContentValues();
        dbvalues.put("isHeadimgDownloadSucess", isSuccess);
        db.update("followlist_user", dbvalues,
                "userID= ? ", new String[]{String.valueOf(userId)});
      }
    });
  }

  /**
   * Writes only profileVerCode, and only onto a row that already exists.
   */
  public static void updateProfileVersion(final DTFollowerInfo userInfo) {
    DbWriteThread.getInstance().post(new Runnable() {
      public void run() {
        SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase();
        final ContentValues dbvalues = new ContentValues();
        dbvalues.put("profileVerCode", userInfo.profileVerCode);
        db.update("followlist_user", dbvalues, "userID = ? ",
                new String[]{String.valueOf(userInfo.userID)});
      }
    });
  }
}
