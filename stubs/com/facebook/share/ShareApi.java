// Stand-in for the Facebook SDK's ShareApi: nobody is signed in here, so sharing ends in the callback's onError on the main looper.
package com.facebook.share;

import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.ShareLinkContent;

public final class ShareApi {
    private ShareApi() {
    }

    public static void share(ShareLinkContent content, final FacebookCallback<Sharer.Result> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onError(new FacebookException("Facebook sharing is not available"));
            }
        });
    }
}
