/*
 * Runs an application update download as a started service and reports progress in the status bar.
 * onStartCommand prepares the apk file in the download directory and builds a custom progress
 * notification in initNotification. startUpdate then runs an UpdateDownloadTask on a new thread,
 * with a handler bound to this service. downloadFile streams a URL into a file and, in five
 * percent steps, refreshes both a separate auto-cancel notification and the progress view built by
 * initNotification, so initNotification must have run first. The static accessors let helpers that
 * hold only a service reference read and set its notification state.
 */
package me.elrania.app.im.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import com.zhy.http.okhttp.OkHttpUtils;

import base.app.im.lib.config.LaunchConfig;
import app.resources.DrawableRes;
import app.resources.LayoutRes2;
import app.resources.IdRes;
import base.app.im.lib.ui.UpdateDownloadHandler;
import base.app.im.lib.ui.UpdateDownloadTask;
import base.app.im.lib.util.FileHelper;
import base.app.im.lib.util.NetConfig;
import base.app.im.lib.util.StoragePaths;

import java.io.FileOutputStream;
import java.io.InputStream;

import me.syvovik.app.im.log.TZLog;

import okhttp3.Response;

public class UpdateService extends Service {
    public String apkName = "Exampleapp.apk";
    /**
     * This is the id of the progress notification. showNotification posts under a fixed id of 1
     * instead, so the two appear as separate notifications.
     */
    public int notificationId = 0;
    public Notification notification;
    public RemoteViews remoteViews;
    public NotificationManager notificationManager;
    public PendingIntent pendingIntent;
    public Intent intent;

    public UpdateService() {
    }

    public static PendingIntent getPendingIntent(UpdateService service) {
        return service.pendingIntent;
    }

    public static String getApkName(UpdateService service) {
        return service.apkName;
    }

    public static int getNotificationId(UpdateService service) {
        return service.notificationId;
    }

    public static Notification getNotification(UpdateService service) {
        return service.notification;
    }

    public static NotificationManager getNotificationManager(UpdateService service) {
        return service.notificationManager;
    }

    public static Intent getUpdateIntent(UpdateService service) {
        return service.intent;
    }

    public static PendingIntent setPendingIntent(UpdateService service, PendingIntent pendingIntent) {
        service.pendingIntent = pendingIntent;
        return pendingIntent;
    }

    public static void showNotificationFor(UpdateService service, String title, String message, PendingIntent intent) {
        service.showNotification(title, message, intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system can restart a service with a null intent. In that case nothing is prepared or
        // downloaded, and the service stops without asking to be restarted.
        if(intent == null){
            this.stopSelf();
            return Service.START_NOT_STICKY;
        }

        FileHelper.prepareFile(this.apkName, StoragePaths.downloadDir);
        this.initNotification();
        startUpdate();
        // Returns the base Service default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    public void startUpdate(){
        // A fresh Message and a handler tied to this service are handed to the task. The task runs
        // on its own thread, keeping that work off the main thread.
        final UpdateDownloadHandler serviceListener=new UpdateDownloadHandler(UpdateService.this);
        final Message msg=new Message();
        new Thread(new UpdateDownloadTask(this, msg, serviceListener)).start();
    }



    public final void showNotification(String title, String message, PendingIntent intent){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);
        mBuilder.setContentIntent(intent);
        Notification notification=mBuilder.getNotification();
        // Assigning the field rather than OR-ing into it makes auto-cancel the only flag, so
        // tapping the notification dismisses it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if(mNotificationManager != null) {
            // Every call reuses id 1, so each update replaces the previous text instead of
            // stacking a new notification.
            mNotificationManager.notify(1, notification);
        }
    }

    public void initNotification() {
        notificationManager = (NotificationManager) this.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = DrawableRes.icon; // application icon
        notification.tickerText = "开始下载";
        remoteViews = new RemoteViews(this.getPackageName(), LayoutRes2.update_notification_item);
        remoteViews.setTextViewText(IdRes.notificationTitle, "正在下载...");
        remoteViews.setTextViewText(IdRes.notificationPercent, "0%");
        remoteViews.setProgressBar(IdRes.notificationProgress, 100, 0, false);
        notification.contentView = remoteViews;
        intent = new Intent(this, LaunchConfig.targetActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // Tapping the progress notification opens the configured launch activity, with
        // FLAG_ACTIVITY_NO_USER_ACTION added to the intent.
        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notification.contentIntent = pendingIntent;
        // Posted at zero percent before any bytes arrive. downloadFile later updates remoteViews
        // and reposts this same notification object under the same id.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * 下载文件。未下载完整时返回 0，否则返回文件大小
     */
    public long downloadFile(String url, String fileName) throws Exception {
        // contentLength() is narrowed to int and used as the total. Any unsuccessful status
        // aborts before anything is written to the file.
        int totalSize = 0;
        // Both the connect and the read timeout use the shared download timeout.
        Response response = OkHttpUtils.get().url(url).build().connTimeOut(NetConfig.downloadTimeout).readTimeOut(NetConfig.downloadTimeout).execute();
        try {
        totalSize=(int)(response.body().contentLength());
        TZLog.i("UpdateService","totalSize="+totalSize);
        if (!response.isSuccessful()) {
            throw new Exception("fail!");
        }
        InputStream is = response.body().byteStream();
        // The file is opened with append set to false, so an earlier partial file at the same path
        // is overwritten.
        FileOutputStream fos = new FileOutputStream(fileName, false);
        try {
        byte[] buffer = new byte[1024];
        int count = 0;
        int len;
        int updateCount = 0;
        while ((len = is.read(buffer)) != -1) {
            fos.write(buffer, 0, len);
            count += len;

            TZLog.i("UpdateService","updateCount="+updateCount+"...downloadCount="+count);
            //allow refresh process when refresh 5%
            if((updateCount == 0) || (count * 100L / totalSize - 5>=updateCount)){
                updateCount+=5;
                showNotification("正在下载...",String.valueOf(updateCount)+"%", pendingIntent);
                remoteViews.setTextViewText(IdRes.notificationPercent, String.valueOf(updateCount)+"%");
                remoteViews.setProgressBar(IdRes.notificationProgress, 100, updateCount, false);
                notificationManager.notify(notificationId, notification);
            }
        }
        if (count < totalSize) {
            return 0;
        }
        return totalSize;
        } finally {
            // The file is closed before the response, whether the method returns normally, returns
            // early or throws.
            fos.close();
        }
        } finally {
            response.close();
        }
    }
}
