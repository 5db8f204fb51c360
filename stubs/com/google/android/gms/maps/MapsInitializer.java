// Stand-in for Google Maps' MapsInitializer: Play services are missing, so it answers SERVICE_MISSING.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        return ConnectionResult.SERVICE_MISSING;
    }
}
