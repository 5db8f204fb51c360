// Stand-in for Google Mobile Ads' ResponseInfo: which mediation adapter served an ad. No ad is ever served here.
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mediationAdapterClassName;

    public ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Override
    public String toString() {
        return "{ \"Mediation Adapter Class Name\": \"" + mediationAdapterClassName + "\" }";
    }
}
