/*
 * Holds one LinkPreviewInfo in the public feature field, with a plain getter and setter.
 */
package app.data.setting;

import i.a.a.a.linkpreview.LinkPreviewInfo;

public class FeatureHolder {

    public LinkPreviewInfo feature;

    public LinkPreviewInfo getFeature() {
        return feature;
    }

    public void setFeature(LinkPreviewInfo feature) {
        this.feature = feature;
    }
}
