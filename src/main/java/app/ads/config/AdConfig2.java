package app.ads.config;

import ads.nativead.listener.AdLoadListener;

/**
 * One native ad source: its key and the listener class AdFactory creates and caches for it.
 */
public class AdConfig2 {
    public int key;
    public Class<? extends AdLoadListener> adClass;

    public AdConfig2(int key, Class<? extends AdLoadListener> adClass) {
        this.key = key;
        this.adClass = adClass;
    }
}
