// Stand-in for the AdColony SDK's AdColonyInterstitial. The stand-in SDK never fills a request, so none is ever handed out.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    AdColonyInterstitial() {
    }

    public boolean show() {
        return false;
    }

    public boolean isExpired() {
        return true;
    }

    public boolean cancel() {
        return false;
    }

    public boolean destroy() {
        return true;
    }
}
