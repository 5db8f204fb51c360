package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * The tips about offers, and the key of this configuration.
 */
public class DTGetOWTipConfigResponse extends DTRestCallBase {

    public String md5Key;
    public ArrayList<OfferTip> offerTipList;

    @Override
    public String toString() {
        return "DTGetOWTipConfigResponse{" + "md5Key=" + md5Key + ", offerTipList=" + offerTipList
                + "}" + " " + super.toString();
    }
}
