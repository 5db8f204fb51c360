/*
 * Static helpers that hand an SMS/MMS message to one of two singletons based on its conversation
 * type. Type 3 goes to SmsManager, types accepted by ResultCodes.isTypeFiveToSeven go to
 * GroupServiceManager, and any other type is only logged through DebugLogger. No state is kept,
 * and each method makes exactly one call to one of the two delegates.
 */
package i.a.a.a.sms;

import app.util.DebugLogger;
import app.codes.ResultCodes;
import app.group.GroupServiceManager;

import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;

public class SmsMessageRouter {
    /**
     * For example, a type 3 message goes to SmsManager.sendMms, while a message accepted by
     * isTypeFiveToSeven goes to GroupServiceManager.forwardSmsMms.
     */
    public static void routeStartDownload(DTSmsMmsMessage message) {
        // Type 3 is tested first, so a type 3 message reaches SmsManager even if isTypeFiveToSeven
        // would also accept it; the same order holds in every method here.
        if (message.getConversationType() == 3) {
            SmsManager.getInstance().sendMms(message);
        } else if (ResultCodes.isTypeFiveToSeven(message.getConversationType())) {
            GroupServiceManager.getInstance().forwardSmsMms(message);
        } else {
            DebugLogger.logFlag(" invalid conversaion Type + " + message.getConversationType(), false);
        }
    }

    public static void routeStopDownload(DTSmsMmsMessage message) {
        if (message.getConversationType() == 3) {
            SmsManager.getInstance().receiveMms(message);
        } else if (ResultCodes.isTypeFiveToSeven(message.getConversationType())) {
            GroupServiceManager.getInstance().forwardSmsMmsStatus(message);
        } else {
            DebugLogger.logFlag(" invalid conversaion Type + " + message.getConversationType(), false);
        }
    }

    /**
     * For type 3 this cancels an MMS upload in SmsManager, while group types forward a receipt.
     */
    public static void routeStartUpload(DTSmsMmsMessage messageObj) {
        if (messageObj.getConversationType() == 3) {
            SmsManager.getInstance().cancelMmsUpload(messageObj);
        } else if (ResultCodes.isTypeFiveToSeven(messageObj.getConversationType())) {
            GroupServiceManager.getInstance().forwardSmsMmsReceipt(messageObj);
        } else {
            DebugLogger.logFlag(" invalid conversaion Type + " + messageObj.getConversationType(), false);
        }
    }

    /**
     * Returns the delegate's boolean for the two known types.
     */
    public static boolean routeIsDownloaded(DTSmsMmsMessage message) {
        if (message.getConversationType() == 3) {
            return SmsManager.getInstance().isMmsPending(message);
        } else if (ResultCodes.isTypeFiveToSeven(message.getConversationType())) {
            return GroupServiceManager.getInstance().shouldDropSmsMms(message);
        } else {
            DebugLogger.logFlag(" invalid conversaion Type + " + message.getConversationType(), false);
            // An unroutable type is logged and reported as true by default.
            return true;
        }
    }

    public static void routeSendMessage(DTSmsMmsMessage message) {
        if (message.getConversationType() == 3) {
            SmsManager.getInstance().uploadMms(message);
        } else if (ResultCodes.isTypeFiveToSeven(message.getConversationType())) {
            GroupServiceManager.getInstance().sendSmsMmsMessage(message);
        } else {
            DebugLogger.logFlag(" invalid conversaion Type + " + message.getConversationType(), false);
        }
    }

    /**
     * Same dispatch for text messages, taking a DtSmsTextMessage instead of a DTSmsMmsMessage.
     */
    public static void routeSendTextMessage(DtSmsTextMessage messageObj) {
        if (messageObj.getConversationType() == 3) {
            SmsManager.getInstance().sendTextMessage(messageObj);
        } else if (ResultCodes.isTypeFiveToSeven(messageObj.getConversationType())) {
            GroupServiceManager.getInstance().sendSmsTextMessage(messageObj);
        } else {
            DebugLogger.logFlag(" invalid conversaion Type + " + messageObj.getConversationType(), false);
        }
    }
}
