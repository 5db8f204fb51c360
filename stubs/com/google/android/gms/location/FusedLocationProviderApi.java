// Stand-in for Google Play services' FusedLocationProviderApi: without Play services there is no fix; no last location, and no updates are ever delivered.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {
    FusedLocationProviderApi() {
    }

    public Location getLastLocation(GoogleApiClient client) {
        return null;
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
