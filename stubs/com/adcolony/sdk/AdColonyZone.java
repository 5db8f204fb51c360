// Stand-in for the AdColony SDK's AdColonyZone: the zone a request was made for.
package com.adcolony.sdk;

public class AdColonyZone {
    private final String zoneId;

    AdColonyZone(String zoneId) {
        this.zoneId = zoneId;
    }
}
