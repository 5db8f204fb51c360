/*
 * Shows a Google map in one of three modes taken from the "isDirection" extra: following the
 * device location, showing a fixed destination, or showing a destination with a driving route that
 * can be toggled on and off. Device location comes from the fused location provider through a
 * GoogleApiClient that is connected in onResume and disconnected in onPause. The map's camera-idle
 * listener records the last settled camera position. Choosing a location starts SnapshotTask,
 * which fetches a static map image and an address on a worker thread and then posts to
 * saveAndFinish, which saves the image to a file and returns it as the activity result. The route
 * toggle runs RouteTask, which draws a polyline from the device to the destination.
 */
package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderApi;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.zhy.http.okhttp.OkHttpUtils;

import app.analytics.AnalyticsLogger;
import im.app.core.lib.util.AppUtil;
import app.util.CallConfig;
import app.util.ChatImageSizes;
import im.app.core.lib.util.DirectionsClient;
import app.util.ImageTools;
import app.resources.Dimens;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.w3c.dom.Document;

public class DTGoogleMapActivity extends DTActivity implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks,
        LocationListener, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback{
    private final static String TAG = "DTGoogleMapActivity";
    /**
     * These mode values are compared with the "isDirection" extra; when the activity has no
     * extras, mapMode keeps MODE_MY_LOCATION.
     */
    public static int MODE_MY_LOCATION = 0;
    public static int MODE_VIEW_DESTINATION = 1;
    public static int MODE_CHOOSE_LOCATION = 2;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; SnapshotTask
     * uses it to hand its result back from the worker thread.
     */
    public Handler mHandler = new Handler();

    public GoogleMap mGoogleMap;
    public MapView mapView;
    /**
     * State 1 shows only the destination marker and labels the button "direction"; state 2 shows
     * the route and labels it "position". toggleDirection and initViews both branch on this value.
     */
    public int mDirectionState = 1;
    public LinearLayout mCancelLayout;
    public LinearLayout mChooseLayout;
    public LinearLayout mDirectionLayout;
    public Button mDirectionButton;
    public int mapMode = MODE_MY_LOCATION;
    public Resources mResources;
    /**
     * The default of 15 is replaced by the "ZoomLevel" extra whenever extras exist, even if that
     * key is absent.
     */
    public int mZoomLevel = 15;
    public double mDestinationLong;
    public double mDestinationLat;
    /**
     * Stays null until the camera first settles; while it is null, SnapshotTask returns without
     * posting anything, and the activity stays open.
     */
    public CameraPosition mCameraPosition;
    /**
     * These start from the extras, are overwritten by SnapshotTask from the geocoded address, and
     * are returned in the result bundle.
     */
    public String mLocationName;
    public String mThoroughfare;

    /**
     * A single request object shared by every instance; only the first fix that arrives through
     * onLocationChanged is used.
     */
    public static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
            .setInterval(5000)         // 5 seconds
            .setFastestInterval(16)    // 16ms = 60fps
            .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

    public GoogleApiClient apiClient;
    /**
     * The single reusable marker; it must be reset to null whenever the map is cleared, because
     * clearing removes it from the map.
     */
    public Marker marker = null;
    /**
     * Reassigned from the last known location on every connect, which may be null, and filled by
     * onLocationChanged only while it is still null.
     */
    public Location location;

    public SnapshotTask snapshotTask;

    public RouteTask routeTask;

    /**
     * Used only for getLastLocation; requestLocationUpdates calls
     * LocationServices.FusedLocationApi directly.
     */
    public FusedLocationProviderApi locationApi = LocationServices.FusedLocationApi;

    /**
     * Does nothing until onMapReady has set the map; the first call adds the marker and later
     * calls only move it.
     */
    public final void updateMarker(final LatLng latlng) {
        if (mGoogleMap == null) {
            return;
        }

        if (marker == null) {
            marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(latlng)
                    .icon(BitmapDescriptorFactory.fromResource(DrawableRes.icon_marker)));
        } else {
            marker.setPosition(latlng);
        }
    }

    /**
     * The reference is dropped only when this call cancels the task; a task that was already
     * cancelled stays referenced.
     */
    public final void cancelRouteTask() {
        if (routeTask != null && !routeTask.isCancelled()) {
            routeTask.cancel(true);
            routeTask = null;
        }
    }

    public final void cancelSnapshotTask() {
        if (snapshotTask != null && !snapshotTask.isCancelled()) {
            snapshotTask.cancel(true);
            snapshotTask = null;
        }
    }
    
    /**
     * Makes a blocking lookup, so it runs from SnapshotTask's worker thread. It asks for at most
     * one result; an IOException and an empty result both return null.
     */
    public final Address reverseGeocode(double lat, double lng) {
        Geocoder geo = new Geocoder(getApplicationContext(), Locale.getDefault());
        List<Address> addresses = null;
        try {
            addresses = geo.getFromLocation(lat, lng, 1);
        } catch (IOException e) {

        }
        if (addresses == null || addresses.isEmpty()) {
            return null;
        }
        return addresses.get(0);
    }
    
    /**
     * Makes a blocking Static Maps request centred on the given point at zoom 15, with the size
     * taken from ChatImageSizes (for example, 300 and 200 give "300x200"). It returns null when
     * the request fails or the bytes do not decode.
     */
    public final Bitmap fetchStaticMap(double centerLat, double centerLng) {
        int w = ChatImageSizes.chatLocationImgWidth;
        int h = ChatImageSizes.chatMapHeight;
        String size = String.valueOf(w) + "x" + String.valueOf(h);
        String url = "https://maps.google.com/maps/api/staticmap?" +
                "center=" + centerLat + "," + centerLng + "&zoom=15" +
                "&size=" + size + "&" + "sensor=false" + 
                "&key=" + (TpClient.getBuildType() == 1 ? AppConstants.googleApiKeySecondary : AppConstants.googleApiKeyPrimary);

        Bitmap b = null;

        InputStream in = null;
        try {
            in = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .connTimeOut(CallConfig.readTimeoutMs)
                    .execute()
                    .body()
                    .byteStream();
            b = BitmapFactory.decodeStream(in);
        } catch (IOException e) {

        } finally {
            // Closing in finally releases the stream both after a successful decode and after an
            // IOException.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }

        return b;
    }

    /**
     * Does nothing before the map is ready. The camera animates to the point with north up
     * (bearing 0) and a 30-degree tilt.
     */
    public final void moveCamera(LatLng latlng, float zoom) {
        if (mGoogleMap == null) {
            return;
        }

        double longitude = latlng.longitude;
        double latitude = latlng.latitude;

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .zoom(zoom)
                .bearing(0)
                .tilt(30)
                .build();
        mGoogleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * choose current location as send position start snapshot task
     */
    public final void chooseCurrentLocation() {
        // A device fix is required, although the snapshot is taken at the camera centre, not at
        // the device location.
        if (location != null) {
            startSnapshotTask();
        } else {
            Toast.makeText(this, StringIds.current_location_not_available, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only reached through onClick after the map is ready. Moving to state 2 needs a device fix
     * and routes from the device to the destination; moving back to state 1 removes every overlay
     * and redraws the destination.
     */
    public final void toggleDirection() {
        if (mDirectionState == 1) {
            if (location != null) {
                mDirectionState = 2;
                mDirectionButton.setText(getString(StringIds.messages_chat_location_position));
                startRouteTask(new LatLng(location.getLatitude(), location.getLongitude()),
                        new LatLng(mDestinationLat, mDestinationLong));
            } else {
                Toast.makeText(this, StringIds.current_location_not_available, Toast.LENGTH_LONG).show();
            }
        } else if (mDirectionState == 2) {
            mDirectionState = 1;
            mDirectionButton.setText(getString(StringIds.messages_chat_location_direction));
            // clear() also removes the marker, so marker is nulled to make updateMarker add a new
            // one instead of moving a removed one.
            mGoogleMap.clear();
            marker = null;
            moveCamera(new LatLng(mDestinationLat, mDestinationLong), mZoomLevel);
            updateMarker(new LatLng(mDestinationLat, mDestinationLong));
            // clear map overlay
        }
    }

    /**
     * Returns a new bitmap with the bottom image's size and config, with the top image centred on
     * it. For example, a 300x200 bottom and a 40x60 top place the top at (130, 70). When either
     * input is null, the result is null, so a failed map fetch makes saveAndFinish return early.
     */
    public final Bitmap overlayCentered(Bitmap bottomBitmap, Bitmap topBitmap) {
        if (bottomBitmap == null || topBitmap == null) {
            return null;
        }

        Bitmap output = Bitmap.createBitmap(bottomBitmap.getWidth(), bottomBitmap.getHeight(), bottomBitmap.getConfig());
        Canvas canvas = new Canvas(output);

        Matrix matrix = new Matrix();
        canvas.drawBitmap(bottomBitmap, matrix, null);
        canvas.drawBitmap(topBitmap, (canvas.getWidth() - topBitmap.getWidth()) / 2,
                (canvas.getHeight() - topBitmap.getHeight()) / 2, null);
        return output;
    }

    /**
     * Expects mCameraPosition to hold the snapshotted position; SnapshotTask swaps it in just for
     * this call.
     */
    public final void saveAndFinish(Bitmap fullBitmap) {

        if (fullBitmap == null) {
            // With no bitmap, no result is set and finish is not called, so the activity stays
            // open.
            return;
        }

        final CameraPosition cameraPosition = mCameraPosition;

        double centerLat = cameraPosition.target.latitude;
        double centerLog = cameraPosition.target.longitude;
        // The zoom is truncated, so 15.7 is stored as 15.
        int zoom = (int)cameraPosition.zoom;


        // A dimension resource in pixels, truncated to an int for the width comparison below.
        float imageWidth = mResources.getDimension(Dimens.Chat_Location_Img_Width);

        try {
            int outWidth = (int) imageWidth;
            Bundle bundle = new Bundle();
            bundle.putInt("ZoomLevel", zoom);
            bundle.putDouble("Longitude", centerLog);
            bundle.putDouble("Latitude", centerLat);
            bundle.putString("LocationName", mLocationName);
            bundle.putString("Thoroughfare", mThoroughfare);
            // Only an image wider than outWidth goes through ImageTools.cropCenterSquare; a
            // narrower or equal one is saved unchanged. Either way, the file path is returned
            // under "map_bitmap".
            if (fullBitmap.getWidth() > outWidth) {
                Bitmap outputBitmap = ImageTools.cropCenterSquare(fullBitmap, outWidth);
                String fileName = AppUtil.generateFilePath();
                ImageTools.saveBitmapToFile(outputBitmap, fileName);
                bundle.putString("map_bitmap", fileName);
            } else {
                String fileName = AppUtil.generateFilePath();
                ImageTools.saveBitmapToFile(fullBitmap, fileName);
                bundle.putString("map_bitmap", fileName);
            }
            Intent intent = new Intent();
            intent.putExtras(bundle);
            // The result is set only when every step above succeeds. After an exception or an
            // OutOfMemoryError, finish still runs without a result.
            setResult(Activity.RESULT_OK, intent);
        } catch (Exception e) {

        }catch (OutOfMemoryError e) {
            TZLog.e(TAG, "GetCutBitmap...OutOfMemoryError...");
        }
        finish();
    }

    /**
     * The cancel button is always wired. The choose button is shown only in MODE_MY_LOCATION, and
     * the direction button only in MODE_CHOOSE_LOCATION, labelled by mDirectionState.
     */
    public void initViews() {
        TZLog.d(TAG, "setListener is director for me " + mapMode);
        mCancelLayout.setOnClickListener(this);
        if (mapMode == MODE_CHOOSE_LOCATION) {
            mChooseLayout.setVisibility(View.GONE);
            mChooseLayout.setEnabled(false);
            mDirectionLayout.setVisibility(View.VISIBLE);
            mDirectionLayout.setOnClickListener(this);
            if (mDirectionState == 1 ) {
                mDirectionButton.setText(getString(StringIds.messages_chat_location_direction));
            } else if (mDirectionState == 2) {
                mDirectionButton.setText(getString(StringIds.messages_chat_location_position));
            }
        } else if (mapMode == MODE_VIEW_DESTINATION) {
            mChooseLayout.setVisibility(View.GONE);
            mChooseLayout.setEnabled(false);
        } else {
            mChooseLayout.setVisibility(View.VISIBLE);
            mChooseLayout.setOnClickListener(this);
        }
    }

    /**
     * Builds the client once; it is connected in onResume, not here.
     */
    public final void initApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        }
    }

    /**
     * Cancelling first keeps at most one route request in flight; this task runs on AsyncTask's
     * default executor.
     */
    public final void startRouteTask(LatLng start, LatLng end) {
        cancelRouteTask();
        routeTask = new RouteTask();
        routeTask.execute(start, end);
    }

    public final void startSnapshotTask() {
        cancelSnapshotTask();
        snapshotTask = new SnapshotTask();
        // THREAD_POOL_EXECUTOR lets the snapshot run alongside, rather than queue behind, tasks on
        // the default serial executor.
        snapshotTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Needs either fine or coarse permission and quietly does nothing without both; updates arrive
     * in onLocationChanged. It is called from onConnected, after the client has connected.
     */
    public void requestLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this,
                        android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    apiClient,
                    LOCATION_REQUEST,
                    this
            );
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.location_cancel) {
            finish();
        } else if (id == IdRes.location_choose) {
            // The choose and direction buttons are ignored until onMapReady has supplied the map.
            if (mGoogleMap == null) {
                return;
            }
            chooseCurrentLocation();
        } else if (id == IdRes.location_direction) {
            if (mGoogleMap == null) {
                return;
            }
            toggleDirection();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        TZLog.d(TAG, "Location service onConnected ");
        requestLocationUpdates();
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = locationApi.getLastLocation(apiClient);
            if (location != null) {
                if (mapMode == MODE_MY_LOCATION) {
                    moveCamera(new LatLng(location.getLatitude(), location.getLongitude()), mZoomLevel);
                    updateMarker(new LatLng(location.getLatitude(), location.getLongitude()));
                }
            } else {
                TZLog.e(TAG, "onConnected location is null");
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        TZLog.d(TAG, "Location service onConnectionFailed ");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_google_map);
        AnalyticsLogger.getInstance().logScreenView("DTGoogleMapActivity");

        mResources = getResources();
        mCancelLayout = (LinearLayout)findViewById(IdRes.location_cancel);
        mChooseLayout = (LinearLayout)findViewById(IdRes.location_choose);
        mDirectionLayout = (LinearLayout)findViewById(IdRes.location_direction);
        mDirectionButton = (Button)findViewById(IdRes.location_direction_btn);

        try {
            MapsInitializer.initialize(this);

        } catch (Exception e) {
            TZLog.e(TAG, "Goolge play service not available");
        }

        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            // The extra holds the mode value (0, 1 or 2), not a boolean.
            mapMode = bundle.getInt("isDirection");
            mDestinationLong = bundle.getDouble("dLong");
            mDestinationLat = bundle.getDouble("dLat");
            mZoomLevel = bundle.getInt("ZoomLevel");
            mLocationName = bundle.getString("locationName");
            mThoroughfare = bundle.getString("thoroughfare");
            TZLog.i(TAG,"...isDirection =" +mapMode +",mDestinationLong=" +
                    mDestinationLong +",mDestinationLat="+
                    mDestinationLat + "mZoomLevel="+ mZoomLevel + "mLocationName = " + mLocationName +
                    "mThoroughfare = " + mThoroughfare);
        }

        mapView = (MapView)findViewById(IdRes.map);
        // MapView needs its lifecycle forwarded, so onCreate, onResume, onPause, onDestroy,
        // onLowMemory and onSaveInstanceState each pass their call through.
        mapView.onCreate(savedInstanceState);

        mapView.getMapAsync(this);

        if (mapMode == MODE_MY_LOCATION ||  mapMode == MODE_CHOOSE_LOCATION) {
            // In MODE_VIEW_DESTINATION no client is built, so the device location is never read in
            // that mode.
            initApiClient();
        }

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (location != null) {
            location = null;
        }
        // Nulling the map makes the later map calls in moveCamera, updateMarker and
        // RouteTask.onPostExecute do nothing.
        if (mGoogleMap != null) {
            mGoogleMap.clear();
            mGoogleMap = null;
        }
        mapView.onDestroy();
        cancelSnapshotTask();
        cancelRouteTask();
    }

    @Override
    public void onLocationChanged(Location location) {
        TZLog.d(TAG, "onLocationChanged ");
        if (this.location == null && location != null) {
            this.location = location;
            if (mapMode == MODE_MY_LOCATION) {
                moveCamera(new LatLng(this.location.getLatitude(), this.location.getLongitude()),
                        mZoomLevel);
                updateMarker(new LatLng(this.location.getLatitude(), this.location.getLongitude()));
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Keeps the first map it receives; in destination modes, it centres on the destination, as
        // onResume does once the map exists.
        if (mGoogleMap == null) {
            mGoogleMap = googleMap;
        }
        if (mapMode == MODE_VIEW_DESTINATION || mapMode == MODE_CHOOSE_LOCATION) {
            moveCamera(new LatLng(mDestinationLat, mDestinationLong), mZoomLevel);
            updateMarker(new LatLng(mDestinationLat, mDestinationLong));
        }

        mGoogleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

            }
        });

        mGoogleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // In MODE_MY_LOCATION, the marker follows the camera centre as the user pans,
                // which is the point SnapshotTask will capture.
                if (mapMode == MODE_MY_LOCATION) {
                    updateMarker(mGoogleMap.getCameraPosition().target);
                }
                // Recorded in every mode; SnapshotTask copies this value when it is created.
                mCameraPosition = mGoogleMap.getCameraPosition();
            }
        });

        mGoogleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {

            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        if (apiClient != null) {
            // Paired with connect() in onResume, this limits location updates to the period when
            // the activity is in the foreground.
            apiClient.disconnect();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        if (apiClient != null) {
            apiClient.connect();
        }

        // Before onMapReady, both calls below do nothing, and onMapReady repeats them itself.
        if (mapMode == MODE_VIEW_DESTINATION) {
            moveCamera(new LatLng(mDestinationLat, mDestinationLong), mZoomLevel);
            updateMarker(new LatLng(mDestinationLat, mDestinationLong));
        } else if (mapMode == MODE_CHOOSE_LOCATION) {
            moveCamera(new LatLng(mDestinationLat, mDestinationLong), mZoomLevel);
            updateMarker(new LatLng(mDestinationLat, mDestinationLong));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * The worker thread requests a driving route document, and every parsed point goes into a blue
     * polyline of width 4. A null document yields null, and nothing is drawn.
     */
    public class RouteTask extends AsyncTask<LatLng, Void, PolylineOptions> {

        @Override
        public PolylineOptions doInBackground(LatLng... params) {
            LatLng start = params[0];
            LatLng end = params[1];

            DirectionsClient c = new DirectionsClient();
            Document d = c.requestRoute(start, end, "driving");

            if (d == null) {
                return null;
            }

            ArrayList<LatLng> directionPoitns = c.parseRoute(d);
            PolylineOptions rectLine = new PolylineOptions().width(4).color(Color.BLUE);

            int i = 0;
            int size = directionPoitns.size();
            for ( ; i < size; ++i) {
                rectLine.add(directionPoitns.get(i));
            }
            return rectLine;
        }

        @Override
        public void onPostExecute(PolylineOptions p) {

            if (p == null) {
                return;
            }

            List<LatLng> points = p.getPoints();
            if (points.size() >= 2) {
                // Centres on the middle point, so 9 points centre on index 4; a route with fewer
                // than 2 points leaves the camera where it is.
                moveCamera(points.get(points.size() / 2), mZoomLevel);
            }

            // The map is null after onDestroy, so a route that finishes late is dropped.
            if (mGoogleMap == null) {
                return;
            }
            mGoogleMap.addPolyline(p);

        }

    }

    public class SnapshotTask extends AsyncTask<Void, Void, Void> {
        // Captured on the main thread when the task is created.
        private final CameraPosition cameraPosition = mCameraPosition;

        @Override
        public Void doInBackground(Void... params) {
            final Bitmap composed;

            // The static map and the address are both looked up for the captured camera centre,
            // not for the device location.
            if (cameraPosition != null) {
                Bitmap b = fetchStaticMap(cameraPosition.target.latitude,
                        cameraPosition.target.longitude);
                Address address = reverseGeocode(cameraPosition.target.latitude,
                        cameraPosition.target.longitude);
                if (address != null) {
                    String featureName = address.getFeatureName();
                    String thoroughfare = address.getThoroughfare();
                    // With no thoroughfare, the feature name is used; when the feature name is
                    // empty or the same, the thoroughfare alone is used; otherwise both are
                    // joined, so "Main St" and "12" give "Main St 12".
                    if (TextUtils.isEmpty(thoroughfare)) {
                        // These fields are written on the worker thread and read by saveAndFinish
                        // after the post below; with no address, the names from the extras stay.
                        mLocationName = featureName;
                    } else {
                        if (TextUtils.isEmpty(featureName) || thoroughfare.equals(featureName)) {
                            mLocationName = thoroughfare;
                        } else {
                            mLocationName = thoroughfare + " " + featureName;
                        }
                    }
                    mThoroughfare = address.getAddressLine(0);
                }
                // The marker icon is drawn at the image centre, the same point whose coordinates
                // saveAndFinish returns.
                Bitmap m = BitmapFactory.decodeResource(mResources, DrawableRes.icon_marker);
                composed = overlayCentered(b, m);
            } else {
                return null;
            }
            //send the result on the main thread
            mHandler.post(new Runnable(){
                @Override
                public void run() {
                    CameraPosition current = mCameraPosition;
                    // Swapping in the captured position makes saveAndFinish report the coordinates
                    // that were snapshotted even if the camera has moved since; the previous value
                    // is restored afterwards.
                    mCameraPosition = cameraPosition;
                    saveAndFinish(composed);
                    mCameraPosition = current;
                }
            });
            return null;
        }

        @Override
        public void onPostExecute(Void r) {
            
        }
    }
}
