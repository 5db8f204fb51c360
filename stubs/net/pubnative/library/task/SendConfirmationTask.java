// Stand-in for the PubNative SDK's SendConfirmationTask: no ad service is reachable here, so the confirmation fails on the main looper.
package net.pubnative.library.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.library.model.response.Ad;

import org.droidparts.concurrent.task.AsyncTaskResultListener;
import org.droidparts.net.http.HTTPResponse;

public class SendConfirmationTask {
    private final AsyncTaskResultListener<HTTPResponse> listener;

    public SendConfirmationTask(Context context, AsyncTaskResultListener<HTTPResponse> listener, Ad ad) {
        this.listener = listener;
    }

    public SendConfirmationTask execute() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAsyncTaskFailure(new Exception("Ad service not available"));
                }
            });
        }
        return this;
    }
}
