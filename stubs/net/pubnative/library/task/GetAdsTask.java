// Stand-in for the PubNative SDK's GetAdsTask: no ad service is reachable here, so the task reports a "no fill" failure on the main looper.
package net.pubnative.library.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.pubnative.library.model.request.AdRequest;
import net.pubnative.library.model.response.Ad;

import org.droidparts.concurrent.task.AsyncTaskResultListener;

import java.util.ArrayList;

public class GetAdsTask<T extends Ad> {
    private final AsyncTaskResultListener<ArrayList<T>> listener;

    public GetAdsTask(Context context, AdRequest request, AsyncTaskResultListener<ArrayList<T>> listener) {
        this.listener = listener;
    }

    public GetAdsTask<T> execute() {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onAsyncTaskFailure(new Exception("No fill"));
                }
            });
        }
        return this;
    }
}
