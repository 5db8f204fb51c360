/*
 * Holds the lifecycle hooks for the reward ad singleton; every hook here except onLoginSuccess,
 * which only logs, has an empty body, so calling them has no effect.
 */
package app.ads;

import android.app.Activity;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.log.TZLog;

/**
 * 广点通广告管理
 */
public class GDTRewardManager {

  public static final class SingletonHolder {
    public static GDTRewardManager instance = new GDTRewardManager();
  }

  public static GDTRewardManager getInstance() {
    return GDTRewardManager.SingletonHolder.instance;
  }

  public GDTRewardManager() {
    new ArrayList<>();
  }

  public void onResume(Activity activity) {
  }

  public void onPause(Activity activity) {
  }

  public void onLoginSuccess() {
    TZLog.i("GDTRewardManager", "onLoginSuccess");
  }

  public void onRewardResponse(DTAdRewardResponse response) {

  }

  public void release() {

  }
}
