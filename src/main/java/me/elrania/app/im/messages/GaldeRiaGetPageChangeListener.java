/*
 * Keeps indicator dots, a title and a bottom bar in step with the selected page of a ViewPager.
 * onPageSelected highlights the dot at the selected index and then, when a title view is set,
 * shows the bottom layout with mode-dependent text on page 0 and hides it on page 1. Other
 * positions change only the dots, and the scroll callbacks do nothing.
 */
package me.elrania.app.im.messages;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.resources.DrawableRes;
import app.resources.StringIds;

import java.util.ArrayList;

/**
 * The callback of KeyBroad viewPage.
 *
 */
public class GaldeRiaGetPageChangeListener implements ViewPager.OnPageChangeListener {

    public ImageView[] dots;

    public TextView titleView;

    /**
     * Touched only inside the titleView check, so it must be non-null whenever a title is given
     * and page 0 or 1 is selected.
     */
    public LinearLayout bottomLayout;

    public Activity activity;

    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Defaults to 1; only the value 3 changes behaviour, swapping the title text shown on page 0.
     */
    public int mode = 1;

    public GaldeRiaGetPageChangeListener() {
    }

    /**
     * KeyBroad view page.
     *
     * @param dots   the dots for tab
     * @param title  the title of keybroad
     * @param list   view list
     * @param mode   the mode of get private phone
     * @param act    activity
     * @param bottom bottom layout
     */
    public GaldeRiaGetPageChangeListener(ImageView[] dots, TextView title, int mode, ArrayList<View> list, Activity act,
                                             LinearLayout bottom) {
        this.dots = dots;
        this.titleView = title;
        this.mode = mode;
        this.activity = act;
        this.bottomLayout = bottom;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Leaves only the dot at position blue; position must be a valid index into dots, and an
        // empty array changes nothing.
        int length = dots.length;
        for (int i = 0; i < length; i++) {
            dots[position].setBackgroundResource(DrawableRes.icon_chat_dot_blue);
            if (position != i) {
                dots[i].setBackgroundResource(DrawableRes.icon_chat_dot);
            }
        }
        if (titleView != null) {
            switch (position) {
                case 0:
                    if (mode == 3) {
                        titleView.setText(StringIds.send_text_to_any);
                    } else {
                        titleView.setText(StringIds.private_phone_get_a_phone_num);
                    }
                    bottomLayout.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    titleView.setText(StringIds.private_phone_why_title);
                    // INVISIBLE hides the bar but keeps its space in the layout, so the
                    // surrounding views do not reflow when switching between pages 0 and 1.
                    bottomLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        }

    }

}
