package me.syvovik.app.im.datatype;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tip shown about an offer (on the offer wall or at check-in): its kind, content, size, how long
 * it lives and the buttons it offers.
 */
public class OfferTip implements Serializable {

    private static final long serialVersionUID = 1L;

    public String tipId;
    public int tipType;
    public int adType;
    public String offerName;
    public String title;
    public String tipContent;
    public int contentType;
    public String level;
    public int lifeTime;
    public int width;
    public int height;
    public boolean isShowInCheckIn;
    public ArrayList<TipAction> actionList;

    /**
     * A button of a tip: its label and what it does.
     */
    public static class TipAction implements Serializable {

        private static final long serialVersionUID = 1L;

        public String btnName;
        public int actionType;

        @Override
        public String toString() {
            return "TipAction{" + "btnName=" + btnName + ", actionType=" + actionType + "}";
        }
    }

    @Override
    public String toString() {
        return "OfferTip{" + "tipId=" + tipId + ", tipType=" + tipType + ", adType=" + adType
                + ", offerName=" + offerName + ", title=" + title + ", tipContent=" + tipContent
                + ", contentType=" + contentType + ", level=" + level + ", lifeTime=" + lifeTime
                + ", width=" + width + ", height=" + height + ", isShowInCheckIn=" + isShowInCheckIn
                + ", actionList=" + actionList + "}";
    }
}
