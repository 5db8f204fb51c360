package me.elrania.app.im.push.parse;

import java.util.Arrays;

/**
 * One received push as its transport delivered it: which transport (pushType: 1 FCM, 3 Baidu,
 * 4 Pushy), the notification type and its texts, the meta data, the arguments for the local text,
 * whether it comes without sound, and the scheme to open (-1 for none).
 */
public class PushInfo {
    public static final int PUSH_TYPE_FCM = 1;
    public static final int PUSH_TYPE_BAIDU = 3;
    public static final int PUSH_TYPE_PUSHY = 4;

    public int pushType;
    public int notificationType;
    public String title;
    public String displayName;
    public String content;
    public String metaData;
    public String[] localArgs;
    public boolean noSound;
    public int schemeType = -1;

    public int getPushType() {
        return pushType;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }

    public int getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(int notificationType) {
        this.notificationType = notificationType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String[] getLocalArgs() {
        return localArgs;
    }

    public void setLocalArgs(String[] localArgs) {
        this.localArgs = localArgs;
    }

    public boolean getNoSound() {
        return noSound;
    }

    public void setNoSound(boolean noSound) {
        this.noSound = noSound;
    }

    public int getSchemeType() {
        return schemeType;
    }

    public void setSchemeType(int schemeType) {
        this.schemeType = schemeType;
    }

    @Override
    public String toString() {
        return "pushType = " + pushType + " notificationType = " + notificationType + " title = " + title
                + " displayName = " + displayName + " content = " + content + " metaData = " + metaData
                + " localArgs = " + Arrays.toString(localArgs) + " noSound = " + noSound + " schemeType = " + schemeType;
    }
}
