package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import me.elrania.app.im.notification.CustomNotificationItem;
import me.syvovik.app.im.log.TZLog;

/**
 * Copies notification settings, so that a default setting handed to a chat can be changed without
 * changing the default.
 */
public class NotificationSettingsCopier {

    /**
     * A deep copy of item, its sound settings included; null for null or when the item cannot be
     * copied.
     */
    public static CustomNotificationItem copy(CustomNotificationItem item) {
        if (item == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(item);
            out.close();
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
            CustomNotificationItem copy = (CustomNotificationItem) in.readObject();
            in.close();
            return copy;
        } catch (Exception e) {
            TZLog.e("NotificationSettingsCopier", "copy failed " + e);
            return null;
        }
    }
}
