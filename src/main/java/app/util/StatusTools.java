/*
 * Encodes and decodes two on/off flags as small JSON objects whose values are the strings "0" and
 * "1". The message-notify flag is sent through TpClient as a type-4100 message addressed to the
 * user's own number. An incoming message carrying that flag is parsed, stored through
 * VariousStatusPrefs and announced with a broadcast. The other flag is only built and parsed here.
 */
package app.util;

import android.content.Intent;

import app.core.AppInfo;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusTools {

    public static final String MSGNOTIFYOFF = "msgNotifyOff";//IP消息通知开关
    public static final String STATE_OFF = "statusOff";//阅读记录功能开关

    //发送消息通知开关状态
    public static void sendNotifyOffMessage(boolean notifyOn) {
        // true stores "0" and false stores "1", matching isNotifyOn, which reads only "1" as off.
        JSONObject jb = new JSONObject();

        try {
            if (notifyOn) {
                jb.put(StatusTools.MSGNOTIFYOFF, String.valueOf(0));
            } else {
                jb.put(StatusTools.MSGNOTIFYOFF, String.valueOf(1));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String jsonString = jb.toString();
        DTMessage msg = new DTMessage();
        msg.setMsgType(4100);
        msg.setContent(jsonString);
        // Conversation and sender are both the user's own number, the chat is one-to-one, and the
        // message id comes from TpClient's allocator.
        msg.setConversationUserId(AppInfo.getInstance().getUserNumber());
        msg.setGroupChat(false);
        msg.setSenderId(AppInfo.getInstance().getUserNumber());
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        TpClient.getInstance().sendMessage(msg);

    }

    /**
     * Returns true only when "statusOff" holds "1"; null, empty, malformed JSON or a missing key
     * all give false, the last two through the caught JSONException.
     */
    public static boolean isStatusOff(String res) {
        if (res == null) {
            return false;
        }
        if (res.isEmpty()) {
            return false;
        }
        JSONObject jb;
        boolean isOff = false;
        try {
            jb = new JSONObject(res);
            String status = jb.getString(StatusTools.STATE_OFF);
            if (status != null) {
                if (status.equals(String.valueOf(1))) {
                    isOff = true;

                } else {
                    isOff = false;
                }
            } else {
                isOff = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isOff;
    }

    /**
     * 构造json串
     *
     * @param closeFlag false表示阅读记录关闭,true表示阅读记录开启
     * @return json串, 构造失败时返回空串
     */
    public static String buildStatusOffJson(boolean closeFlag) {
        // closeFlag true yields {"statusOff":"0"} and false yields {"statusOff":"1"}, so
        // isStatusOff returns true for buildStatusOffJson(false).
        JSONObject jb = new JSONObject();

        String statusValue = String.valueOf(0);
        if (closeFlag) {
            statusValue = String.valueOf(0);
        } else {
            statusValue = String.valueOf(1);
        }

        try {
            jb.put(StatusTools.STATE_OFF, statusValue);

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
        return jb.toString();
    }

    /**
     * 读取消息中的通知开关状态, 保存并广播
     *
     * @param message 收到的状态消息
     */
    public static void handleReadAlertMessageResponse(DTMessage message) {
        if (message == null) {
            return;
        }
        String jsonString = message.getContent();
        TZLog.d("ToolsForVariousStatus", "handleReadAlertMessageResponse jsonString:" + jsonString);
        if (jsonString == null) {
            return;
        }
        if (jsonString.isEmpty()) {
            return;
        }

        //is Alert On?
        boolean alertOn = isNotifyOn(jsonString);
        TZLog.d("ToolsForVariousStatus", "handleReadAlertMessageResponse status:" + alertOn);
        // The stored value is the msgNotifyOff flag as isNotifyOn reads it, so content without
        // that key, or malformed content, stores true.
        VariousStatusPrefs.setSendReadAlert(alertOn);

        //send broadcast about the status change
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.STATUS_UPDATE_ACTION));

    }

    /**
     * Defaults to on: null, empty, malformed JSON or a missing "msgNotifyOff" key return true, and
     * only the string "1" returns false.
     */
    public static boolean isNotifyOn(String result) {
        if (result == null) {//为空
            return true;
        }
        if (result.isEmpty()) {//为空
            return true;
        }
        JSONObject jb;
        boolean isOn = true;
        try {
            jb = new JSONObject(result);
            String status = jb.getString(StatusTools.MSGNOTIFYOFF);
            isOn = !String.valueOf(1).equals(status);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isOn;
    }

}
