package me.elrania.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The user's server-side settings.
 */
public class GetUserSettingResponse extends DTRestCallBase {

    /**
     * Whether one call-rate level is offered to this user.
     */
    public static class MultiRatesEnableItem {
        public int rateLevelId;
        public boolean enable;
        public String content;
    }

    public int userSettingVerId;
    public int banInAppPurchase;
    public ArrayList<MultiRatesEnableItem> multiRatesEnableList = new ArrayList<MultiRatesEnableItem>();
}
