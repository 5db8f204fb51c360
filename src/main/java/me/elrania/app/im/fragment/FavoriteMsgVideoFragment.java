/*
 * Shows a favorited video's thumbnail, scaled from the "ImagePath" argument, and on a tap hands
 * the file named by "VideoPath" to an external viewer. The tap handler checks again that the file
 * exists, because it can disappear after the fragment is shown.
 */
package me.elrania.app.im.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.imagecache.BitmapCache;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.ChatImageSizes;
import app.util.FileUris;

import java.io.File;

public class FavoriteMsgVideoFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle extras = getArguments();
        final String videoPath = extras.getString("VideoPath");
        String imagePath = extras.getString("ImagePath");
        View root = inflater.inflate(LayoutRes2.fragment_favorite_message_video, container, false);
        ImageView img_view = (ImageView) root.findViewById(IdRes.iv_video);
        showVideoThumbnail(img_view, imagePath, videoPath);
        return root;
    }

    private void showVideoThumbnail(ImageView imageView, String imagePath, final String videoPath) {
        // The thumbnail is bounded by ChatImageSizes' chat video width and minimum height; with no
        // bitmap, the img_pic placeholder is shown instead.
        Bitmap scaledBitmap = BitmapCache.getInstance().getZoomedBitmapForPath(imagePath, ChatImageSizes.chatVideoImgWidth, ChatImageSizes.chatVideoImgMinHeight, false);
        if (scaledBitmap != null) {
            imageView.setImageBitmap(scaledBitmap);
        } else {
            imageView.setImageResource(DrawableRes.img_pic);
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                File videoFile = new File(videoPath);
                // A missing video file shows the file_gone toast and launches nothing.
                if (!videoFile.exists()) {
                    String title = getString(StringIds.file_gone);
                    Toast.makeText(getActivity(), title, Toast.LENGTH_SHORT).show();
                    return;
                }

                Uri uri = Uri.fromFile(videoFile);
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent = FileUris.attachFileToIntent(getActivity(), videoFile, intent, "video/*");
                    getActivity().startActivity(intent);
                }
            }
        });
    }

}
