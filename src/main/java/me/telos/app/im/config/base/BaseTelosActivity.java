package me.telos.app.im.config.base;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.R;
import app.util.ToastUtil;

import me.elrania.app.im.activity.DTActivity;

/**
 * Base of the plan, number and credit screens. Each screen sets its content view, then calls
 * initViews and setTitleResource, which fill the title bar: the title text and the back button
 * (public_ab_back). Back finishes the screen unless the screen passes its own click listener.
 */
public class BaseTelosActivity extends DTActivity {
    public View backView;
    public TextView titleView;
    /**
     * 1 once the screen has been destroyed, so late callbacks show no dialog on it.
     */
    public int destroyed;

    public void initViews() {
        initTitleBar();
    }

    /**
     * Looks up the title bar's views in the content view set so far. A screen without them keeps
     * only the window title.
     */
    public void initTitleBar() {
        backView = findViewById(IdRes.public_ab_back);
        titleView = (TextView) findViewById(R.id.title_text);
    }

    /**
     * Shows the title and wires the back button: to backListener when given, else to finish().
     */
    public void setTitleResource(int titleRes, View.OnClickListener backListener) {
        if (titleRes > 0) {
            setTitle(titleRes);
            if (titleView != null) {
                titleView.setText(titleRes);
            }
        }
        if (backView != null) {
            if (backListener != null) {
                backView.setOnClickListener(backListener);
            } else {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Hides the waiting dialog started with showWaitingDialog or showDialogWithCallback.
     */
    public void hideWaitDialog() {
        cancelPendingDialog();
    }

    @Override
    public void onDestroy() {
        destroyed = 1;
        super.onDestroy();
    }

    /**
     * Sends message what to the handler with arg1 set, e.g. a failure with its error code.
     */
    public static void sendHandlerMessage(Handler handler, int what, int arg1) {
        Message message = handler.obtainMessage(what);
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    public void showToast(int resId) {
        ToastUtil.showToast(this, resId);
    }
}
