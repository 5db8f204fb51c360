/*
 * Shows a countdown progress dialog on its own looper thread. run() prepares a looper, creates and
 * shows the dialog, stores a handler bound to that looper, then loops. dismissDialog and
 * quitThread post their work to that handler, so the dialog is touched only on the thread that
 * created it. dismissDialog does nothing before run() has set the handler. quitThread clears the
 * handler, so it must be the last call.
 */
package app.util;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import app.ui.guide.CountdownProgressDialog;

/**
 * 显示进度对话框的线程
 */
public class ProgressDialogThread extends Thread {

    public Handler handler;
    public Looper looper;
    public CountdownProgressDialog dialog;

    public Activity activity;

    public ProgressDialogThread(Activity mainActivity) {
        activity = mainActivity;
    }

    public void dismissDialog(){

        if(handler == null){
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 退出线程。退出之前先释放dialog，不能让dialog内存泄漏。
     * 当线程退出之前，dialog应该都退出了
     */
    public void quitThread() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                activity = null;
                dialog = null;
                if (looper != null) {
                    looper.quit();
                }
            }
        });
        // The posted quit runnable still runs, because it was queued before the field was cleared.
        handler = null;
    }

    @Override
    public void run() {
        Looper.prepare(); // 为当前线程创建Looper对象
        dialog = new CountdownProgressDialog(activity);
        looper = Looper.myLooper();
        dialog.show();

        // The handler is set only after show() returns, so a dismiss requested before that point
        // is dropped rather than queued.
        handler = new Handler(looper); // 保存Handler

        Looper.loop(); // 进入消息循环
    }
}
