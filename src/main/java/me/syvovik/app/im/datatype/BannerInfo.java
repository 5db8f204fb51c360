package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * A banner of an offer: which banner it is and how it is shown.
 */
public class BannerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int bannerFlag;
    public int showType;

    @Override
    public String toString() {
        return "BannerInfo{" + "bannerFlag=" + bannerFlag + ", showType=" + showType + "}";
    }
}
