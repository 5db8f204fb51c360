/*
 * Full-screen image viewer opened either with an image path, which is shown directly, or with a
 * user or group id, whose head image is looked up through HeadImgMgr. For an id, a local size-1
 * image is shown at once if present. Otherwise a local size-2 image is shown in a smaller view,
 * and a download starts with a timed dialog, provided HdImageManager lacks size 1 and the database
 * has image info. HdDownloadListener posts results to mHandler, which swaps in the downloaded
 * image or reports failure. A timeout or the back key marks the listener cancelled so late results
 * are dropped.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import app.callhistory.db.DBContactManager;
import im.app.base.common.event.ClickEvent;
import app.core.HdImageManager;
import app.resources.AnimationResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.imageutil.crop.ClipZoomImageView;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoLookImageActivity extends DTActivity {

    public Uri mImageUri;
    public String mImagePath;
    public ClipZoomImageView mImageView;
    public ImageView backButton;
    public ImageView smallImageView;
    public long userOrGroupId;
    public DTHdImageInfo hdinfo;
    public HdDownloadListener downloader;

    public static void startWithUserId(Activity from, long userId) {
        Intent intent = new Intent(from, PhotoLookImageActivity.class);
        intent.putExtra("userOrGroupId", userId);
        from.startActivity(intent);
    }

    public static void startWithImagePath(Activity from, String imagePath) {
        Intent intent = new Intent(from, PhotoLookImageActivity.class);
        intent.putExtra("imagePath", imagePath);
        from.startActivity(intent);
    }

    public final void readIntentExtras() {
        Intent intent = getIntent();
        // An image path takes precedence: when it is set and non-empty, init shows it and no id
        // lookup runs.
        if (intent != null && intent.getStringExtra("imagePath") != null) {
            mImagePath = intent.getStringExtra("imagePath");
        }
        if (mImagePath != null && !"".equals(mImagePath)) {
            mImageUri = Uri.parse(mImagePath);
        }
        TZLog.d("PhotoLookImageActivity", "mImagePath=" + mImagePath);

        // This is 0 when the activity was started with an image path.
        userOrGroupId = intent.getLongExtra("userOrGroupId", 0);
        TZLog.d("PhotoLookImageActivity", "userOrGroupId=" + userOrGroupId);
    }


    public final void loadHdImage() {
        // The two HeadImgMgr calls take the id and the header type in different argument orders.
        if (HeadImgMgr.getInstance().hasLocalHeadImage(userOrGroupId, HeadImgMgr.HeaderType.Elrania, 1)) {
            Uri hdUri = Uri.parse(HeadImgMgr.getInstance().getLocalHeadImagePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 1));
            mImageView.setImageURI(hdUri);
        } else {
            if (HeadImgMgr.getInstance().hasLocalHeadImage(userOrGroupId, HeadImgMgr.HeaderType.Elrania, 2)) {
                Uri normalUri = Uri.parse(HeadImgMgr.getInstance().getLocalHeadImagePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 2));
                smallImageView.setImageURI(normalUri);
                smallImageView.setVisibility(View.VISIBLE);
            }
            // If hdinfo is null or HdImageManager already holds size 1, no download and no dialog
            // start, so only the small image, if any, is shown.
            hdinfo = DBContactManager.getHdImageInfo(userOrGroupId);
            if (HdImageManager.getInstance().hasImageOfSize(userOrGroupId, 1) == false && hdinfo != null) {
                // The timed dialog starts before the request, so the timeout covers the whole
                // download.
                startDownloadTimeout();
                // The stored info is reused as the request, switched to size 1 and the Elrania
                // header type.
                hdinfo.imageSize = 1;
                hdinfo.headerType = HeadImgMgr.HeaderType.Elrania;
                downloader = new HdDownloadListener();
                HdImageManager.getInstance().downloadHdImage(hdinfo, downloader);
            }
        }

    }

    public final void showHdImage() {
        smallImageView.setVisibility(View.GONE);
        cancelPendingDialog();
        // Reads the local size-1 path again, relying on the finished download having stored the
        // file there.
        Uri hdUri = Uri.parse(HeadImgMgr.getInstance().getLocalHeadImagePath(HeadImgMgr.HeaderType.Elrania, userOrGroupId, 1));
        mImageView.loadImageURI(hdUri);
    }

    public final void showDownloadFailed() {
        // Flags the listener so a result arriving after the failure is not shown over the toast.
        if (downloader != null) {
            downloader.setCancelled(true);
        }
        cancelPendingDialog();
        Toast.makeText(PhotoLookImageActivity.this, getResources().getString(StringIds.download_hdimage_fail), Toast.LENGTH_SHORT).show();
    }

    public final void startDownloadTimeout() {
        // 20000 is passed to showTimedDialogSimple; if it elapses before a result, the download is
        // reported as failed.
        int timeout = 20000;
        this.showTimedDialogSimple(timeout, 0, new TimeoutListener() {
            @Override
            public void onTimeout() {
                showDownloadFailed();
            }
        });
    }

    public final void init() {
        // Registered here and unregistered in onDestroy; init runs once, from onCreate.
        EventBus.getDefault().register(this);
        mImageView = (ClipZoomImageView) findViewById(IdRes.id_zoom_imageview);
        backButton = (ImageView) findViewById(IdRes.id_iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(AnimationResIds.base_slide_remain, AnimationResIds.scale_out);
            }

        });
        smallImageView = (ImageView) findViewById(IdRes.id_hdimage_small);
        if (mImageUri != null) {
            smallImageView.setVisibility(View.GONE);
            mImageView.setImageURI(mImageUri);
        } else {
            // Handler.postDelayed runs loadHdImage on the main thread 10 ms later, after onCreate
            // has returned.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadHdImage();
                }
            }, 10);
        }
    }

    /**
     * The handler is created during construction on the main thread, so whatever thread the
     * download callbacks run on, handleMessage runs on the main thread.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 12: download finished, 13: download failed
            switch (msg.what) {
                case 12:
                    showHdImage();
                    break;
                case 13:
                    showDownloadFailed();
                    break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Marks the listener cancelled and drops the reference before finishing. Returning
                // true consumes the key, so the scale-out transition used by the on-screen back
                // button is not applied.
                if (downloader != null) {
                    downloader.setCancelled(true);
                }
                downloader = null;
                cancelPendingDialog();
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.photo_look_image);
        readIntentExtras();
        init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClickEvent entity) {
        // Any ClickEvent posted on the default bus closes the screen the same way as the on-screen
        // back button, transition included.
        backButton.performClick();
    }

    public class HdDownloadListener implements HdImageManager.DownloadCallback {
        /**
         * Set by showDownloadFailed and by the back key; both callbacks check it before posting to
         * mHandler.
         */
        public boolean cancelled = false;

        @Override
        public void onDownloadComplete2(long userOrGroupId) {
            // The dialog is dismissed even when the listener is already cancelled.
            cancelPendingDialog();
            // Set after a timeout or on back, so the result is ignored once the failure has been
            // reported or the screen has closed.
            if (!isCancelled()) {
                mHandler.sendEmptyMessage(12);
            }
        }

        @Override
        public void onDownloadCanceled(long userOrGroupId) {
            cancelPendingDialog();
            // A cancelled download is reported as a failure through message 13, unless the
            // listener is already flagged.
            if (!isCancelled()) {
                mHandler.sendEmptyMessage(13);
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }
}
