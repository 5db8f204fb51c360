package me.elrania.app.im.datatype;

import java.util.ArrayList;

/**
 * A boss (operator) push parsed from an offline or web message; which fields are set depends on
 * schemaType.
 */
public class BossPushInfo {

    public static class CreditsBonusInfo {
        public String productId;
        public int bonus;
    }

    public String msgTitle;
    public String msgMeta;
    public String pushContent;
    public int schemaType;

    // schema 1
    public String display;
    public int action;
    public int adType;

    // schema 3
    public String bonusProductList;
    public long expire;
    public String shortDescription;
    public int shortDescWidth;
    public int shortDescheight;
    public String longDescription;
    public int longDescWidth;
    public int longDescheight;
    public String detailedDescriptionURL;
    public long couponId;
    public int type;
    public int discount;
    public int priority;
    public long lifeTime;
    public String schema;
    public ArrayList<CreditsBonusInfo> creditsBonus;
    public String actionName;
    public int showStyle;
    public String title;

    // schema 4
    public int showType;

    // schema 5
    public String summary;
    public int channel;
    public String url;

    @Override
    public String toString() {
        return "schemaType=" + schemaType + " action=" + action + " title=" + title + " pushContent=" + pushContent;
    }
}
