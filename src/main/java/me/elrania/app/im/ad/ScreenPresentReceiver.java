/*
 * Reacts to the user unlocking the device by checking the stored popup offer. When one exists and
 * was pushed at least an hour ago, it refreshes the offer cache and posts a task to
 * LorviLorManager that logs the start.
 */
package me.elrania.app.im.ad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.ads.NewOfferManager;
import app.lorvilor.LorviLorManager;

import me.syvovik.app.im.log.TZLog;

public class ScreenPresentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(null == intent)return;

        if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            TZLog.d("ScreenPresentReceiver", "ScreenPresentReceiver, onReceive");
            NewOfferManager.PushOfferData popupOfferData = NewOfferManager.getInstance().getPopupOffer();
            if(popupOfferData == null) {
                TZLog.d("ScreenPresentReceiver", "ScreenPresentReceiver, popupOfferData == null");
                return;
            }
            // Elapsed time under 3,600,000 ms returns early. An offer pushed 59 minutes ago gives
            // 3,540,000 ms and is skipped, while exactly 60 minutes passes.
            if(System.currentTimeMillis() - popupOfferData.getPushTime() < (60 * 60 * 1000)){
                TZLog.d("ScreenPresentReceiver", "ScreenPresentReceiver, show time less than 60 min");
                return;
            }
            LorviLorManager.getInstance().refreshOfferCache();
            LorviLorManager.getInstance().postTask(new Runnable() {
                @Override
                public void run() {
                    TZLog.d("ScreenPresentReceiver", "ScreenPresentReceiver, handlePopopNewOffer start");
                }
            });
        }
    }
}
