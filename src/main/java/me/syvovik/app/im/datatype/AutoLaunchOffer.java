package me.syvovik.app.im.datatype;

import java.io.Serializable;

/**
 * An offer listed with an area code group, which the app may open by itself.
 */
public class AutoLaunchOffer implements Serializable {

    private static final long serialVersionUID = 1L;
}
