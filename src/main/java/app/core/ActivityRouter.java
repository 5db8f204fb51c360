/*
 * Lazily creates one shared router and passes each URL launch unchanged to InviteUtil.shareToSNS,
 * along with the calling activity and the SNS flag.
 */
package app.core;

import android.app.Activity;

import app.invite.InviteUtil;

public class ActivityRouter {

    public static volatile ActivityRouter instance;

    public static ActivityRouter getInstance() {
        if (instance == null) {
            // The second null check runs under a lock on ChatManager's class object, so only one
            // caller creates the instance.
            synchronized (ChatManager.class) {
                if (instance == null) {
                    instance = new ActivityRouter();
                }
            }
        }
        return instance;
    }

    public void launchUrl(String url, Activity invokeActivity, boolean isSNS){
        InviteUtil.shareToSNS(url,invokeActivity,isSNS);
    }
}
