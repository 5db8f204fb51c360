/*
 * Shows one image full-screen from the path in the "ImagePath" extra, with zoom provided by
 * ImageZoomHelper. A tap on the image and the back key both close the screen with the same exit
 * animation pair.
 */
package me.elrania.app.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.imagecache.BitmapCache;
import app.resources.AnimationResIds;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.guide.zoom.ImageZoomHelper;

public class ImageFullScreenActivity extends DTActivity implements
        ImageZoomHelper.OnTapListener {

    public String imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_image_full_screen);
        imagePath = this.getIntent().getStringExtra("ImagePath");

        ImageView ivImage = (ImageView) findViewById(IdRes.iv_image);

        loadImage(ivImage);
    }

    public final void loadImage(ImageView imageView) {
        // With a null or empty path no image and no zoom helper are set up, so taps on the view
        // never close the screen.
        if (imagePath != null && !imagePath.isEmpty()) {
            ImageZoomHelper imageZoomHelper = new ImageZoomHelper(imageView);
            Bitmap bitmap = BitmapCache.getInstance().getZoomedBitmapForPath(this.imagePath, 0, 0, false);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                // A path that yields no bitmap shows the img_pic placeholder while keeping zoom
                // and tap handling.
                imageView.setImageDrawable(this.getResources().getDrawable(DrawableRes.img_pic));
            }

            // Attaching with this activity as the tap listener is what makes onViewTap fire.
            imageZoomHelper.attach(ImageFullScreenActivity.this);
        }
    }

    @Override
    public void onViewTap(View view, float x, float y) { // @ implements ImageZoomHelper.OnTapListener
        ImageFullScreenActivity.this.finish();
        // overridePendingTransition is called right after finish so that this pair replaces the
        // default exit animation.
        ImageFullScreenActivity.this.overridePendingTransition(AnimationResIds.base_slide_remain, AnimationResIds.scale_out);
    }
    
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	overridePendingTransition(AnimationResIds.base_slide_remain, AnimationResIds.scale_out);
    }
}
