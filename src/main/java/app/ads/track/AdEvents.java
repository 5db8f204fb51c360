/*
 * Sends analytics events through DTEvent and reports VPN status to the ad SDK's tracker. Each
 * method reads the shared VpnState singleton to decide whether to attach the VPN country or which
 * status to report. buildAdKey builds the string key that callers pass as adKey.
 */
package app.ads.track;

import com.dt.client.android.analytics.DTEvent;

import java.util.HashMap;
import java.util.Map;

import app.ads.config.AdSdk;
import me.elrania.app.vpn.data.VpnState;

public class AdEvents {

  // send event with vpn country as variable
  public static void sendEvent(String categoryId, String actionId, String labelId) {
    // When disconnected, the three-argument overload is used, with no variables map at all.
    if (VpnState.getInstance().isConnected()) {
      // add ad vpn country column
      Map<String, String> vars = new HashMap<>();
      vars.put("vpnCountry", VpnState.getInstance().getCountry());
      DTEvent.event(categoryId, actionId, labelId, 0, vars);
    } else {
      DTEvent.event(categoryId, actionId, labelId);
    }
  }

  public static void sendEventWithVideoFlag(String categoryId, String actionId, String labelId,
      boolean isVideoOffer) {
    if (isVideoOffer) {
      sendVideoOfferEvent(categoryId, actionId, labelId);
    } else {
      sendEvent(categoryId, actionId, labelId);
    }
  }

  /**
   * Always sends the five-argument form tagged "video_offer", and adds vpnCountry only while
   * connected.
   */
  public static void sendVideoOfferEvent(String categoryId, String actionId, String labelId) {
    Map<String, String> vars = new HashMap<>();
    vars.put("tag", "video_offer");
    if (VpnState.getInstance().isConnected()) {
      vars.put("vpnCountry", VpnState.getInstance().getCountry());
    }
    DTEvent.event(categoryId, actionId, labelId, 0, vars);
  }

  // reports whether the VPN is connected for the given ad key
  public static void reportVpnStatus(String adKey, int vpnState) {
    // Does nothing when no tracker is set. The connect or disconnect choice comes from VpnState,
    // not from vpnState, which is only sent as the value string.
    if (AdSdk.getInstance().getTracker() != null) {
      if (VpnState.getInstance().isConnected()) {
        AdSdk.getInstance().getTracker().report(adKey, "VPNConnect", String.valueOf(vpnState));
      } else {
        AdSdk.getInstance().getTracker().report(adKey, "VPNDisconnect", String.valueOf(vpnState));
      }
    }
  }

  /**
   * There is no separator after "adPos", so adType 3 with position "home" gives
   * "adType3_adPoshome".
   */
  public static String buildAdKey(int adType, String adPositon) {
    return "adType" + adType + "_adPos" + adPositon;
  }
}
