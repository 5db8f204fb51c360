// Stand-in for the MoPub SDK's NativeRendererHelper: fills a text view; the privacy icon is left empty (the stand-in SDK fetches no images).
package com.mopub.nativeads;

import android.widget.ImageView;
import android.widget.TextView;

public class NativeRendererHelper {
    public static void addTextView(TextView textView, String contents) {
        if (textView == null) {
            return;
        }
        textView.setText(null);
        if (contents != null) {
            textView.setText(contents);
        }
    }

    public static void addPrivacyInformationIcon(ImageView privacyIconView, String imageUrl, String clickThroughUrl) {
        if (privacyIconView != null) {
            privacyIconView.setImageDrawable(null);
        }
    }
}
