// Stand-in for Google Play services' Api: names an API a GoogleApiClient is asked to reach.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }
}
