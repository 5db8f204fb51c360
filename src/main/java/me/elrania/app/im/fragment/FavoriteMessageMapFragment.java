/*
 * Shows a saved location message as a map thumbnail that opens a full map when tapped.
 * onCreateView copies latitude, longitude, zoom level, sender flag and image path from the
 * arguments into fields, then inflates a layout whose root is the ImageView. loadMapImage fills
 * that view and sets the click handler. A tap runs openMap, which reads those fields to start
 * DTGoogleMapActivity, or calls showGooglePlayServiceDialog when Play services are unavailable.
 */
package me.elrania.app.im.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.core.AppInfo;
import app.dialog2.CustomDialog;
import app.imagecache.BitmapCache;
import app.resources.DrawableRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.ActivityUtil;
import app.util.ImageLimits;

import me.elrania.app.im.activity.DTGoogleMapActivity;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.MapUtil;

public class FavoriteMessageMapFragment extends Fragment {

    /**
     * The click listener's entry point; it only forwards to openMap.
     */
    public static void startMap(FavoriteMessageMapFragment fragment) {
        fragment.openMap();

    }

    public final void showGooglePlayServiceDialog() {
        // Returns when there is no current activity or the app is in the background, so the dialog
        // appears only over a foreground screen.
        if (DTApplication.getInstance().getCurrentActivity() == null) {
            return;
        }
        Activity activity = DTApplication.getInstance().getCurrentActivity();
        if (DTApplication.getInstance().isInBackground() || activity == null) {
            return;
        }

        CustomDialog.createWithNoteAndTwoButtons(activity, activity.getResources().getString(StringIds.info),
                activity.getResources().getString(StringIds.google_play_service_not_installed),
                null, activity.getResources().getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK opens the store page for Play services through the fragment's own
                        // startActivity, so the fragment must still be attached when the button is
                        // pressed.
                        dialogInterface.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.gms"));
                        startActivity(intent);
                    }
                }, activity.getResources().getString(StringIds.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    public final void loadMapImage(ImageView imageView, final String imagePath) {
        // The chat location width bounds both sides, so the bitmap fits within a square; when the
        // cache returns null the placeholder map image is shown.
        Bitmap bitmap = BitmapCache.getInstance().getZoomedBitmapForPath(imagePath, ImageLimits.chatLocationImgWidth, ImageLimits.chatLocationImgWidth, true);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(DrawableRes.img_map);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FavoriteMessageMapFragment.startMap(FavoriteMessageMapFragment.this);
            }
        });
    }

    public final void openMap() {
        // Does nothing while the host activity is unusable.
        if (!ActivityUtil.isActivityUsable(getActivity())) {
            return;
        }

        Intent intent = null;
        // in the China region no map activity is opened
        if (!AppInfo.getInstance().isChinaRegion()) {
            if (!MapUtil.isGooglePlayAvailable()) {
                showGooglePlayServiceDialog();
                return;
            }
            intent = new Intent(getActivity(), DTGoogleMapActivity.class);
        }

        // The intent stays null only in the China region, where a tap therefore has no effect.
        if (intent == null) {
            return;
        }

        Bundle bundle = new Bundle();
        // Own messages open in destination-view mode, received ones in choose-location mode.
        if (sentBySelf) {
            bundle.putInt("isDirection", DTGoogleMapActivity.MODE_VIEW_DESTINATION);
        } else {
            bundle.putInt("isDirection", DTGoogleMapActivity.MODE_CHOOSE_LOCATION);
        }

        // The coordinates are passed under "dLong" and "dLat", not the "Longitude" and "Latitude"
        // keys read in onCreateView.
        bundle.putDouble("dLong", longitude);
        bundle.putDouble("dLat", latitude);
        bundle.putInt("ZoomLevel", zoomLevel);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }


    public double latitude;
    public double longitude;
    public int zoomLevel;
    public boolean sentBySelf;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments must be set before the view is created, since they are read without a null
        // check; missing numeric keys read as 0 and a missing flag as false.
        Bundle bundle = getArguments();
        this.latitude = bundle.getDouble("Latitude");
        this.longitude = bundle.getDouble("Longitude");
        this.zoomLevel = bundle.getInt("ZoomLevel");
        this.sentBySelf = bundle.getBoolean("SentBySelf");
        String imagePath = bundle.getString("ImagePath");

        View mapView = inflater.inflate(LayoutRes2.fragment_favorite_message_map, container, false);
        // The cast requires the layout's root view to be an ImageView.
        loadMapImage((ImageView) mapView, imagePath);
        return mapView;
    }
}
