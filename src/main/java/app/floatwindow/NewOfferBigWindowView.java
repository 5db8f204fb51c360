/*
 * Floating offer prompt with body text, start-now and remind-me buttons and a close area, whose
 * click behaviour is all supplied by the caller. The constructor records the layout size in static
 * fields for BigWindowManager. It then builds the body from a string resource chosen by offer
 * kind, with the offer code wrapped in a font tag and rendered as HTML.
 */
package app.floatwindow;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.elrania.app.im.manager.DTApplication;

/**
 * 类  名: NewOfferBigWindowView.
 *
 */
public class NewOfferBigWindowView extends LinearLayout {

    public LinearLayout closeView;

    public TextView text;

    public Button startNowButton;
    public Button remindMeButton;

    /**
     * Overwritten by each new instance; read by BigWindowManager.
     */
    public static int windowWidth;

    public static int windowHeight;

    /**
     * @param context
     * @param offerCode
     * @param offerTitle
     * @param offerKind
     * @param clickListener
     * @param clickListener2
     * @param closeClickListener
     */
    public NewOfferBigWindowView(Context context, String offerCode, String offerTitle, int offerKind, View.OnClickListener clickListener
    		, View.OnClickListener clickListener2, View.OnClickListener closeClickListener) {
        super(context);
        LayoutInflater.from(context).inflate(LayoutRes2.float_window_big_new_offer, this);
        View view = findViewById(IdRes.big_window_layout);
        windowWidth = view.getLayoutParams().width;
        windowHeight = view.getLayoutParams().height;
        this.closeView = (LinearLayout) findViewById(IdRes.btn_close);
        this.text = (TextView) findViewById(IdRes.dialog_text);
        startNowButton = (Button)findViewById(IdRes.btn_start_now);
        remindMeButton = (Button)findViewById(IdRes.btn_remind_me);
        String offerTitleString = String.format("<font color=\"#edb904\">%s</font>", offerCode);
        String content = "";
        // Kind 1 and kind 2 choose different resource strings, both formatted with the wrapped
        // code and the title. Any other kind, e.g. 0 or 3, leaves content empty and the text
        // blank.
        if (offerKind == 1) {
            content = DTApplication.getInstance().getString(StringIds.lorvilor_new_download_app_offer_hint_window,
            		offerTitleString, offerTitle);
        } else if (offerKind == 2) {
            content = DTApplication.getInstance().getString(StringIds.lorvilor_new_other_offer_hint_window,
            		offerTitleString, offerTitle);
        }
        // Html.fromHtml turns the font tag into styled text.
        this.text.setText(Html.fromHtml(content));
        // A null listener leaves that control without a click handler; unlike BigWindowView,
        // nothing here removes the window on close.
        if (clickListener != null) {
        	this.startNowButton.setOnClickListener(clickListener);
        }
        if (clickListener2 != null) {
        	this.remindMeButton.setOnClickListener(clickListener2);
        }
        if (closeClickListener != null) {
        	this.closeView.setOnClickListener(closeClickListener);
        }
    }
}
