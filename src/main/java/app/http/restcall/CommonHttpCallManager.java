/*
 * Sends REST calls as HTTP GET requests through a proxy and routes the replies to decoders.
 * sendRestCall encodes a call into a command, and buildRequestUrl turns it into a signed URL.
 * makeHttpCall records the command tag in pendingRequests and issues the request, and each reply
 * or error is wrapped by buildResponse and passed to processResponse, which clears the tag and
 * runs the decoder. Tag 104 is refused while one is pending, and after an error it is resent
 * through CommonRestCallManager instead of getting a synthetic failure.
 */
package app.http.restcall;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import app.core.AppInfo;
import app.restcall.CommonRestCallManager;
import app.restcall.RestCallDecoder;
import app.restcall.RestCallDecoderFactory;
import app.restcall.RestCallEncoderFactory;

import java.util.HashMap;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonHttpCallManager {
  /**
   * Maps each command tag string to itself. Tags of every kind are stored, but only tag 104 is
   * ever checked.
   */
  public HashMap<String, String> pendingRequests = new HashMap<>();

  /**
   * The instance is created when getInstance first touches this holder class.
   */
  public static class InstanceHolder {
    public static CommonHttpCallManager instance = new CommonHttpCallManager();
  }

  /**
   * These three static helpers forward to the given manager; the HTTP callbacks call them with
   * CommonHttpCallManager.this.
   */
  public static boolean tryHandleCommand(CommonHttpCallManager manager, DTCommonRestCallCmd cmd) {
    return manager.handleCommand(cmd);
  }

  public static DTCommonRestCallResponse createResponse(CommonHttpCallManager manager, String responseData, DTCommonRestCallCmd cmd) {
    return manager.buildResponse(responseData, cmd);
  }

  public static void deliverResponse(CommonHttpCallManager manager, DTCommonRestCallResponse response) {
    manager.processResponse(response);
  }

  /**
   * Chooses a base address by build type and region, then appends the region code, the API name,
   * the user, device, token, track code and timestamp, followed by the API parameters verbatim
   * with no separator. TpClient signs the whole string.
   */
  public static String buildRequestUrl(DTCommonRestCallCmd cmd) {
    StringBuilder sb = new StringBuilder();
    
    // Build type 1 always uses the release base. Any other build uses the beta base for region 101
    // and the preview base otherwise.
    if (TpClient.getBuildType() == 1) {
      sb.append("https://proxy-release.example/websvr/proxy");
      sb.append("/");
    } else {
      if (getRegionCode() == 101) {
        sb.append("https://proxy-beta.example/websvr/proxy");
        sb.append("/");
      } else {
        sb.append("https://proxy-preview.example/websvr/proxy");
        sb.append("/");
      }
    }

    sb.append(getRegionCode());
    sb.append("/");
    sb.append(cmd.getApiName());
    sb.append("?");
    sb.append("userId=");
    sb.append(AppInfo.getInstance().getUserNumber());
    sb.append("&deviceId=");
    sb.append(TpClient.getInstance().getDeviceId());
    sb.append("&token=");
    sb.append(TpClient.getInstance().getLoginToken());
    sb.append("&TrackCode=");
    // A new track code is allocated for each URL built, keyed by the command tag.
    sb.append(TpClient.getInstance().allocTrackCode(cmd.getCommandTag()));
    sb.append("&t=");
    sb.append(System.currentTimeMillis());

    if (cmd.getApiParams() != null && !cmd.getApiParams().isEmpty()) {
      sb.append(cmd.getApiParams());
    }

    String url = TpClient.getInstance().getSignedUrl(sb.toString());
        
    return url;
  }

  /**
   * The encoder picked by restCallType builds the command, and the URL and the HTTP call follow at
   * once.
   */
  public static void sendRestCall(int restCallType, DTRestCallBase restCallBase) {
    TZLog.i("CommonHttpCallManager", "commonRestCall restCallType = " + restCallType);

    DTCommonRestCallCmd cmd = RestCallEncoderFactory.createEncoder(restCallType, restCallBase).buildCommonCmd();

    getInstance().makeHttpCall(buildRequestUrl(cmd), cmd);
  }

  public static CommonHttpCallManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Example: a user number whose upper bits hold 101 shifts down to 101, which picks the beta base
   * in non-release builds.
   */
  public static int getRegionCode() {
    // the region code is held in the bits above bit 46
    int spwCode = (int) (AppInfo.getInstance().getUserNumberLong() >> 46);

    return spwCode;
  }

  /**
   * Returns false, without recording anything, only when tag 104 is already pending; otherwise it
   * stores the tag, overwriting any earlier entry for the same tag.
   */
  public final boolean markRequesting(DTCommonRestCallCmd cmd) {
    String taskId = String.valueOf(cmd.getCommandTag());

    if (isRequesting((cmd.getCommandTag()))) {
      TZLog.e("CommonHttpCallManager", "the request " + taskId + " is requesting now, do not request again");
      return false;
    }

    pendingRequests.put(taskId, taskId);

    return true;
  }

  // only command tag 104 is kept from being requested twice at once
  public final boolean isRequesting(int commandTag) {
    if (pendingRequests.containsKey(String.valueOf(commandTag))) {
      if (commandTag == 104) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true only for tag 104, after resending it through CommonRestCallManager.
   */
  public final boolean handleCommand(DTCommonRestCallCmd cmd) {
    if (cmd.getCommandTag() == 104) {
      CommonRestCallManager.sendCommonRestCall(104, cmd);
      return true;
    }

    return false;
  }

  public final DTCommonRestCallResponse buildResponse(String responseData, DTCommonRestCallCmd cmd) {
    DTCommonRestCallResponse response = new DTCommonRestCallResponse();
    response.responseData = responseData;
    response.setCommandCookie(cmd.getCommandCookie());
    response.setCommandTag(cmd.getCommandTag());
    return response;
  }

  /**
   * The pending tag is cleared before decoding, so a decoder that issues the same call again is
   * not refused.
   */
  public final void processResponse(DTCommonRestCallResponse response) {
    TZLog.i("CommonHttpCallManager", "onCommonHttpCall " + response.toString() + " responseData " + response.responseData);

    pendingRequests.remove(String.valueOf(response.getCommandTag()));

    RestCallDecoder rd = RestCallDecoderFactory.createDecoder(response);
    rd.decode();
    rd.onRestCallResponse();
  }

  /**
   * Skips decoding; it notifies the decoder only if it implements RestCallCallback, and does
   * nothing otherwise.
   */
  public final void notifyCallback(DTCommonRestCallResponse response) {
    RestCallDecoder rd = RestCallDecoderFactory.createDecoder(response);

    if (rd instanceof RestCallCallback) {
      RestCallCallback callback = (RestCallCallback) rd;
      callback.onResponseReady();
    }
  }

  /**
   * A duplicate tag 104 returns silently. Otherwise the GET runs asynchronously, and both
   * callbacks lead into processResponse, except that a failed tag 104 is resent.
   */
  public final void makeHttpCall(final String url, final DTCommonRestCallCmd cmd) {
    if (!markRequesting(cmd)) {
      return;
    }

    TZLog.d("CommonHttpCallManager", "makeHttPCall url: " + String.valueOf(url).replaceAll("token=[^&]*", "token=***"));

    try {
      OkHttpUtils.get()
              .url(url)
              .build()
              .execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                  TZLog.d("CommonHttpCallManager", "makeHttPCall onFailure exception: " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));

                  if (tryHandleCommand(CommonHttpCallManager.this, cmd)) {
                    return;
                  }

                  // Every other failure, whatever its exception, becomes the same JSON with Result
                  // -987, Reason "Time out" and ErrCode -1, and is decoded like a real reply.
                  JSONObject json = new JSONObject();
                  try {
                    json.put("Result", -987);
                    json.put("Reason", "Time out");
                    json.put("ErrCode", -1);

                    DTCommonRestCallResponse response = createResponse(CommonHttpCallManager.this, json.toString(), cmd);
                    deliverResponse(CommonHttpCallManager.this, response);
                  } catch (JSONException e1) {
                    e1.printStackTrace();
                  }
                }

                @Override
                public void onResponse(String response, int id) {
                  TZLog.d("CommonHttpCallManager", "makeHttPCall onResponse response: " + response);

                  DTCommonRestCallResponse rspMsg = createResponse(CommonHttpCallManager.this, response, cmd);
                  deliverResponse(CommonHttpCallManager.this, rspMsg);
                }
              });
    } catch (Exception e) {
      // This path covers exceptions thrown while building or starting the request. processResponse
      // is not used here, so the tag is cleared directly and the decoder is only notified.
      pendingRequests.remove(String.valueOf(cmd.getCommandTag()));
      JSONObject json = new JSONObject();
      try {
        json.put("Result", -987);
        json.put("Reason", "Exception");
        json.put("ErrCode", -1);

        notifyCallback(buildResponse(json.toString(), cmd));
      } catch (JSONException e1) {
        e1.printStackTrace();
      }
    }
  }
}
