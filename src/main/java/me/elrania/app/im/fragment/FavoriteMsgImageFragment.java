/*
 * Shows a favorited image from the file in the "imagePath" argument, scaled to fit, and opens it
 * full screen on a tap. The inflated layout root is itself the ImageView.
 */
package me.elrania.app.im.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.imagecache.BitmapCache;
import app.resources.AnimationResIds;
import app.resources.DrawableRes;
import app.resources.LayoutRes2;
import app.util.CallConfig;
import app.util.KeyboardUtil;

import java.io.File;

import me.elrania.app.im.activity.ImageFullScreenActivity;

public class FavoriteMsgImageFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle extras = getArguments();
        final String imagePath = extras.getString("imagePath");
        View root = inflater.inflate(LayoutRes2.fragment_favorite_message_image, container, false);
        final ImageView imgView = (ImageView) root;
        showImage(imgView, imagePath);
        return root;
    }

    private void showImage(ImageView imgView, final String imagePath) {
        // The bitmap bounds are CallConfig.mode less 40dp and CallConfig.state less 120dp,
        // converted to pixels; at density 2.0, for example, 1080 less 80 gives 1000.
        int w = CallConfig.mode - KeyboardUtil.dipToPixels(getActivity(), 40.0F);
        int h = CallConfig.state - KeyboardUtil.dipToPixels(getActivity(), 120.0F);
        Bitmap bitmap = BitmapCache.getInstance().getZoomedBitmapForPath(imagePath, w, h, false);
        if (bitmap != null) {
            imgView.setImageBitmap(bitmap);
        } else {
            imgView.setImageDrawable(getActivity().getResources().getDrawable(DrawableRes.img_pic));
        }

        imgView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File file = new File(imagePath);
                // A tap does nothing once the file is gone; otherwise the path is passed as
                // "ImagePath" and the screen opens with a scale-in transition.
                if (file.exists()) {
                    Intent intent = new Intent(getActivity(), ImageFullScreenActivity.class);
                    intent.putExtra("ImagePath", imagePath);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(AnimationResIds.scale_in, AnimationResIds.base_slide_remain);
                }
            }
        });
    }
}
