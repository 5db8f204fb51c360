// Stand-in for the AdColony SDK's AdColonyAppOptions: keeps the user id it is given.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    private String userId;

    public AdColonyAppOptions setUserID(String userId) {
        this.userId = userId;
        return this;
    }
}
