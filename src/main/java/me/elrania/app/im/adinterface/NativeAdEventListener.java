package me.elrania.app.im.adinterface;

/**
 * Events of a shown native ad.
 */
public interface NativeAdEventListener {

    void onClicked();

    void onCollapsed();

    void onExpanded();

    void onShowFullscreen();

    void onCloseFullscreen();

    void onCancelled();

    void onUnavailable();
}
