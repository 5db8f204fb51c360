/*
 * Obtains the device position once and turns it into a country code for registered listeners.
 * getCurrentLocation prefers the network provider over GPS and reuses a cached fix under an hour
 * old; otherwise it starts listening with a main-thread timeout, and both a fix and a failure end
 * in deliverLocation. A fix is reverse-geocoded by an HTTP request on a background task, and
 * onPostExecute stores the country list and hands its first entry to each live callback, while
 * failures hand over an empty string. listenStatus stops requests from overlapping and is cleared
 * when geocoding finishes or listening ends without a fix.
 */
package me.elrania.app.im.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.zhy.http.okhttp.OkHttpUtils;

import app.util.CallConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Used as one shared instance from getInstance; its public fields are read and written by the
 * listener, the timeout task and the geocoding task's main-thread result.
 */
public class LocationHelper {
    public Context appContext;
    public LocationManager locationManager;
    public LocationListener locationListener;
    public String providerName;

    /**
     * Listening is set when a listening session starts, and it makes getCurrentLocation return at
     * once until something resets it.
     */
    public enum locationListenStatus {
        Listening, NotListening,
    }

    public locationListenStatus listenStatus = locationListenStatus.NotListening;

    /**
     * Most recent fix that was accepted, whether cached or from the listener; null until the first
     * one.
     */
    public Location lastLocation;

    /**
     * Replaced only by a non-empty lookup result, so a failed lookup still reports the country
     * found earlier.
     */
    public ArrayList<String> countryNames = new ArrayList<>();

    public interface LocationCallback {
        void onCountryName(String countryName);
    }

    /**
     * Held weakly, so registering does not keep a listener alive; cleared references are skipped
     * when notifying, not pruned.
     */
    public List<WeakReference<LocationCallback>> callbacks;

    public Handler handler;

    /**
     * Posted with a delay by startListening and cancelled by deliverLocation; running it ends the
     * session as a failure.
     */
    public Runnable locationTimeoutTask;

    /**
     * Holder idiom: the instance is built when getInstance is first called, and class
     * initialisation builds it once; DTApplication must already exist by then.
     */
    public static final class InstanceHolder {
        public final static LocationHelper instance = new LocationHelper();

        public static LocationHelper getInstance() {
            return instance;
        }
    }

    public static LocationHelper getInstance() {
        return InstanceHolder.getInstance();
    }

    public LocationHelper() {
        TZLog.d("LocationHelper", "LocationHelper()");
        appContext = DTApplication.getInstance().getApplicationContext();
        locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        locationListener = new PlatformLocationListener();
        callbacks = new LinkedList<WeakReference<LocationCallback>>();

        // Stops listening without a location once the requested duration has elapsed.
        locationTimeoutTask = new Thread() {
            public void run() {
                deliverLocation(null);
            }
        };
        // Bound to the main looper, so the timeout runs on the main thread together with the
        // listener callbacks.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Null is ignored, and a listener already present by equals is not added a second time.
     */
    public void addCallback(LocationCallback callback) {
        if (callback == null) {
            return;
        }
        boolean already = false;
        synchronized (callbacks) {
            for (WeakReference<LocationCallback> ref : callbacks) {
                if (ref.get() != null && ref.get().equals(callback)) {
                    already = true;
                }
            }
            if (!already) {
                callbacks.add(new WeakReference<LocationCallback>(callback));
            }
        }

    }


    /**
     * Ends a listening session: updates and the pending timeout are removed first, so a late fix
     * or an expired timer cannot deliver a second result.
     */
    public final void deliverLocation(Location loc) {

        if (locationManager != null) {

            locationManager.removeUpdates(locationListener);
        }

        handler.removeCallbacks(locationTimeoutTask);

        if (loc != null) {
            TZLog.d("LocationHelper", "endListenForLocation loc = " + loc.toString());
            // Coordinates are scaled to microdegrees, e.g. 51.5074 becomes 51507400; notifyStatus
            // does nothing for status 1, so listeners hear only the country name that follows.
            notifyStatus(1, (int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
            lastLocation = loc;
            // listenStatus stays Listening here; it is cleared only when the geocoding task
            // completes.
            reverseGeocode(loc);
        } else {
            listenStatus = locationListenStatus.NotListening;
            TZLog.d("LocationHelper", "endListenForLocation loc is null");
            notifyStatus(2, 0, 0);
        }
    }

    /**
     * Blocking request; it returns null on IOException, and the configured read timeout is used
     * for both connecting and reading.
     */
    public final String httpGet(String uri) {
        try {
            return OkHttpUtils.get().url(uri).build().
                    connTimeOut(CallConfig.readTimeoutMs).
                    readTimeOut(CallConfig.readTimeoutMs).
                    execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null below API 21, and an empty list when the request fails, the status is not OK,
     * or parsing throws. Otherwise it holds at most one entry, the short_name of the first
     * component whose types include "country".
     */
    public final ArrayList<String> lookupCountryNames(Location loc) {
        if (android.os.Build.VERSION.SDK_INT < 21) {
            TZLog.i("LocationHelper", "android version small 5.0 return");
            return null;
        }
        ArrayList<String> countries = new ArrayList<String>();
        StringBuffer requestUrlBuffer = new StringBuffer("https://maps.googleapis.com/maps/api/geocode/json?latlng=")
                .append(loc.getLatitude()).append(",").append(loc.getLongitude())
                .append("&sensor=false");
        String requestUrl = requestUrlBuffer.toString();
        TZLog.d("LocationHelper", "getCountryNameByGeocodingAPI requestUrl = " + requestUrl);
        String response = httpGet(requestUrl);

        if (response == null) {
            TZLog.e("LocationHelper", "getCountryNameByGeocodingAPI response is null");
            return countries;
        }

        JSONObject jsonObject;
        String countryName = "";

        try {
            jsonObject = new JSONObject(response);
            String statusStr = jsonObject.getString("status");
            if ("OK".equalsIgnoreCase(statusStr)) {
                JSONArray arrayResults = jsonObject.getJSONArray("results");
                // Only the first result is examined; its address components are searched in order.
                JSONArray arrayAddress = arrayResults.getJSONObject(0).getJSONArray("address_components");
                for (int i = 0; i < arrayAddress.length(); i++) {
                    JSONObject address = arrayAddress.getJSONObject(i);
                    JSONArray types = address.getJSONArray("types");
                    boolean isCountry = false;
                    for (int j = 0; j < types.length(); j++) {
                        String type = types.getString(j);
                        if ("country".equals(type)) {
                            isCountry = true;
                            TZLog.d("LocationHelper", "is country component");
                            break;
                        }
                    }
                    if (isCountry) {
                        countryName = address.getString("short_name");
                        TZLog.d("LocationHelper", "found the country name = " + countryName);
                        if (!countries.contains(countryName)) {
                            countries.add(countryName);
                        }
                        // Stops at the first country component, which keeps the list to a single
                        // entry.
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        TZLog.d("LocationHelper", "getCountryNameListByGeocodingAPI = " + Arrays.toString(countries.toArray()));

        return countries;
    }

    /**
     * Starts one lookup; the outcome reaches listeners only through callbacks, never as a return
     * value.
     */
    public void getCurrentLocation(int durationInSeconds) {
        if (listenStatus == locationListenStatus.Listening) {
            TZLog.d("LocationHelper", "it is getting Location data now, please wait for a moment.");
            return;
        }

        TZLog.d("LocationHelper", "begin getCurrentLocaiton durationSeconds = " + durationInSeconds);
        if (locationManager == null) {
            return;
        }

        providerName = null;
        try {
            // Network is tried before GPS; if neither is enabled, providerName stays null.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                providerName = "network";
            } else if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                providerName = "gps";
            }

            TZLog.d("LocationHelper", "getCurrentLocaiton get provider name = " + providerName);

            if (providerName == null) {
                // Status 3 means no enabled provider, and it reports an empty country name.
                notifyStatus(3, 0, 0);
                return;
            }

            if (ContextCompat.checkSelfPermission(DTApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(DTApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Without a location permission nothing can be requested.
                    notifyStatus(2, 0, 0);
                    return;
                }

            Location loc = locationManager.getLastKnownLocation(providerName);

            // A cached fix counts as fresh if it is less than 3,600,000 ms old; a fix 90 minutes
            // old falls through to listening.
            if (loc != null && loc.getTime() > System.currentTimeMillis() - (1000 * 3600)) {
                notifyStatus(1, (int) (loc.getLatitude() * 1E6), (int) (loc.getLongitude() * 1E6));
                TZLog.i("LocationHelper", "get last known location loc = " + loc.toString());
                lastLocation = loc;
                reverseGeocode(loc);
            } else {
                startListening(providerName, durationInSeconds);
            }

        } catch (Exception ex) {
            // Any exception in this path, for instance a SecurityException from the provider,
            // becomes a failure report with an empty name.
            TZLog.e("LocationHelper", "getCurrentLocation failed: " + ex.toString());
            notifyStatus(2, 0, 0);
        }
    }

    /**
     * The lookup runs in doInBackground off the main thread, because lookupCountryNames performs
     * blocking network I/O; onPostExecute runs on the main thread.
     */
    public final void reverseGeocode(final Location loc) {
        new AsyncTask<Location, Void, ArrayList<String>>() {

            @Override
            public ArrayList<String> doInBackground(Location... params) {
                Location loc = params[0];
                return lookupCountryNames(loc);
            }

            @Override
            public void onPostExecute(ArrayList<String> countries) {
                // Clearing the guard here allows the next getCurrentLocation call to proceed.
                listenStatus = locationListenStatus.NotListening;
                if (countries != null && !countries.isEmpty()) {
                    countryNames.clear();
                    countryNames.addAll(countries);
                }

                // If this lookup found nothing, the earlier stored country is reported if there is
                // one, else an empty string.
                if (countryNames != null && countryNames.size() > 0) {
                    notifyCallbacks(countryNames.get(0));
                } else {
                    notifyCallbacks("");
                }
            }
        }.execute(loc);
    }

    public ArrayList<String> getCountryNames() {
        return countryNames;
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Sets Listening before requesting, so repeated calls are rejected while the session is open.
     */
    public final void startListening(String providerName, int durationInSecond) {
        listenStatus = locationListenStatus.Listening;
        TZLog.d("LocationHelper", "listenForLocation providerName = " + providerName + " durationSeconds = " + durationInSecond);

        try {
            if (ContextCompat.checkSelfPermission(DTApplication.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(DTApplication.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Without a location permission nothing can be requested.
                return;
            }
            // Zero minimum time and distance ask for every update; the first non-null one ends the
            // session.
            locationManager.requestLocationUpdates(providerName, 0, 0, locationListener);
        } catch (Exception e) {
            TZLog.e("LocationHelper", "something wrong when invoke requestLocationUpdates function: " + e.toString());
        }

        // Duration is converted to milliseconds, e.g. 30 becomes 30000. The timer is posted even
        // when requestLocationUpdates threw, so that case still ends through the timeout.
        handler.postDelayed(locationTimeoutTask, durationInSecond * 1000);
    }

    /**
     * Removes only the first entry equal to the given listener.
     */
    public void removeCallback(LocationCallback callback) {
        if (callback == null) {
            return;
        }

        synchronized (callbacks) {
            Iterator<WeakReference<LocationCallback>> iter = callbacks.iterator();
            while (iter.hasNext()) {
                LocationCallback componentCallback = iter.next().get();
                if (componentCallback != null && componentCallback.equals(callback)) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Listeners are called while the list is locked and iterated; adding or removing a callback
     * from inside onCountryName would modify the list during iteration.
     */
    public final void notifyCallbacks(String countryName) {
        if (callbacks != null && callbacks.size() > 0) {
            synchronized (callbacks) {
                for (WeakReference<LocationCallback> ref : callbacks) {
                    if (ref.get() != null) {
                        ref.get().onCountryName(countryName);
                    }
                }
            }
        }
    }

    /**
     * As used in this class, 2 means failure, 3 means no provider, and 1 means a fix.
     */
    public final void notifyStatus(int status, int latitude, int longitude) {
        // Only failures are reported here, as an empty country name.
        if (status == 3 || status == 2) {
            notifyCallbacks("");
        }
    }

    /**
     * The first non-null fix ends the session with a result, while a disabled provider or
     * OUT_OF_SERVICE ends it as a failure; enabling is only logged.
     */
    public class PlatformLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(final Location location) {
            TZLog.d("LocationHelper", "onLocationChanged location changed location = " + location);
            if (location == null) return;
            TZLog.d("LocationHelper", "Location changed to:" + location.toString());
            deliverLocation(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            TZLog.d("LocationHelper", "onProviderDisabled provider = " + provider);
            deliverLocation(null);
        }

        @Override
        public void onProviderEnabled(String provider) {
            TZLog.d("LocationHelper", "onProvider enabled provider = " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            TZLog.d("LocationHelper", "onStatusChagned provider = " + provider + " status = " + status);
            if (status == LocationProvider.OUT_OF_SERVICE) {
                deliverLocation(null);
            }
        }
    }

}
