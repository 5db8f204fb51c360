/*
 * Shows a non-cancelable dialog with an optional title, an HTML-rendered message, an
 * always-visible left button, an optional right button, and a close icon that dismisses by
 * default. Text and gravity are held in fields and applied in onCreate, so they must be set before
 * the dialog is first shown. The view getters and listener setters only work after onCreate has
 * bound the views. A dismiss listener is notified once per showing, by whichever of onStop or
 * onDetachedFromWindow runs first, guarded by a flag that is reset on attach.
 */
package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StyleRes;

import me.syvovik.app.im.log.TZLog;

public class TitleTextButtonDialog extends BaseDialog {

    public TextView titleView;
    public TextView messageView;

    public ImageView closeIcon;

    public LinearLayout leftButtonLayout;
    public Button leftButton;

    public LinearLayout rightButtonLayout;
    public Button rightButton;

    public String title;
    public String message;
    public String leftText;
    public String rightText;
    public DismissListener dismissListener;
    /**
     * Read only in onCreate, so it must be set before the dialog is created.
     */
    public int messageGravity = Gravity.LEFT;
    /**
     * True once dismissListener has been called for the current attach; it is reset in
     * onAttachedToWindow.
     */
    private boolean dismissNotified;

    public TitleTextButtonDialog(Context context, String title, String message,
                                 String leftText, String rightText) {
        super(context, StyleRes.dialog_new);

        // Neither outside touches nor the back key close the dialog; closing is left to the close
        // icon or the caller.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        this.title = title;
        this.message = message;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    public Button getRightButton(){
        return rightButton;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.dialog_title_text_btn_new);

        titleView = (TextView) findViewById(IdRes.dialog_title);
        messageView = (TextView) findViewById(IdRes.dialog_text);

        closeIcon = (ImageView) findViewById(IdRes.btn_close);

        leftButtonLayout = (LinearLayout) findViewById(IdRes.btn_left_layout);
        leftButton = (Button) findViewById(IdRes.btn_left);

        rightButtonLayout = (LinearLayout) findViewById(IdRes.btn_right_layout);
        rightButton = (Button) findViewById(IdRes.btn_right);

        // A null or empty title hides the title view instead of leaving blank space.
        if (title != null && !"".equals(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
            titleView.setVisibility(View.GONE);
        }

        messageView.setGravity(messageGravity);

        // message must be non-null here. Newlines become <br> because Html.fromHtml would
        // otherwise collapse them.
        message = message.replaceAll("\n", "<br>");
        messageView.setText(Html.fromHtml(message));

        leftButtonLayout.setVisibility(View.VISIBLE);

        leftButton.setText(leftText);

        // A null or empty right label hides the whole right button layout, leaving a single
        // button.
        if (rightText != null && !rightText.isEmpty()) {
            rightButtonLayout.setVisibility(View.VISIBLE);
            rightButton.setText(rightText);
        } else {
            rightButtonLayout.setVisibility(View.GONE);
        }

        closeIcon.setImageResource(DrawableRes.btn_pop_closed);
        // Default close action; setCloseListener replaces it.
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface DismissListener {
        void onDismiss(Dialog dialog);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        dismissNotified = false;
    }

    /**
     * Both this and onStop may call dismissListener; it receives one onDismiss each time the
     * dialog is shown and dismissed.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (dismissListener != null && !dismissNotified) {
            dismissNotified = true;
            dismissListener.onDismiss(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.d("DialogTitleTextButtonNew", "onStop");
        // Whichever of onStop or onDetachedFromWindow runs first sets the flag, so the other does
        // not notify again.
        if (dismissListener != null && !dismissNotified) {
            dismissNotified = true;
            dismissListener.onDismiss(this);
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * Like the other setters below, this needs onCreate to have run; otherwise the view field is
     * still null.
     */
    public void setCloseIcon(int res) {
        this.closeIcon.setImageResource(res);
    }

    public void setCloseListener(View.OnClickListener listener) {
        closeIcon.setOnClickListener(listener);
    }

    public void setLeftListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setRightListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }


}
