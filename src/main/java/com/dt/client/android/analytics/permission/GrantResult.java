/*
 * Maps each permission outcome to an int code: grant 0, denied -1, ignore -2.
 */
package com.dt.client.android.analytics.permission;

public enum GrantResult {
    GRANT(0),DENIED(-1),IGNORE(-2);

    public int type;

    GrantResult(int type) {
        this.type = type;
    }

    public int getValue(){
        return type;
    }
}
