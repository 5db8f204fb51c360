/*
 * Sends two follower requests through TpClient: a profile download for one follower, and a fetch
 * of the whole follow list.
 */
package app.followlist;

import me.elrania.app.im.datatype.DTDownloadProfileCmd;
import me.elrania.app.im.datatype.DTGetFollowListInfoCmd;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.log.TZLog;

public class FollowListUtil {
  public static void downloadProfile2(DTFollowerInfo follower) {
    TZLog.d("FollowListUtil", "Profile download profile of follower userid = " +
        follower.userID + " verison = " + follower.profileVerCode +" name = " + follower.displayName);
    DTDownloadProfileCmd cmd = new DTDownloadProfileCmd();
    // The request version is the follower's locally held profileVerCode, and taskID is set to 0.
    cmd.requestVer = follower.profileVerCode;
    cmd.userID = follower.userID;
    cmd.taskID = 0;
    TpClient.getInstance().downloadProfile(cmd);
  }

  public static void requestFollowList() {
    TZLog.d("FollowListUtil", "Profile getFollower list");
    DTGetFollowListInfoCmd cmd = new DTGetFollowListInfoCmd();
    TpClient.getInstance().getFollowListInfo(cmd);
  }
}
