/*
 * Keeps a row of page-indicator dots, and optionally a title, in step with the page a ViewPager
 * settles on. Only onPageSelected does any work: it highlights the dot at the selected index and
 * sets the title text for pages 0 to 2, leaving the title unchanged on later pages. The scroll
 * callbacks are empty.
 */
package me.elrania.app.im.messages;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.AppInfo;
import app.resources.DrawableRes;
import app.resources.StringIds;

/**
 * The callback of emoji viewPage.
 *
 */
public class EmojiPageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Indexed by page position, so it needs at least as many entries as the pager has pages, or
     * selecting a later page throws.
     */
    public ImageView[] dots;

    /**
     * Null when the no-argument or one-argument constructor is used; then only the dots change.
     */
    public TextView titleView;

    public EmojiPageChangeListener() {
    }

    /**
     * The tab dot for emoji.
     *
     * @param dots the dots for tab
     */
    public EmojiPageChangeListener(ImageView[] dots) {
        this.dots = dots;
    }

    /**
     * The tab dot for keybroad.
     *
     * @param dots  the dots for tab
     * @param title the title of keybroad
     */

    public EmojiPageChangeListener(ImageView[] dots, TextView title) {
        this.dots = dots;
        this.titleView = title;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each pass sets the selected dot blue and resets dot i when it is a different one, so
        // after the loop only the selected dot is blue; an empty array changes nothing.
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
                    titleView.setText(StringIds.keypad_guide_third_title);
                    break;
                case 1:
                    titleView.setText(StringIds.keypad_internet);
                    break;
                case 2:
                    // The title for page 2 depends on whether the app reports dial-in support.
                    if (AppInfo.getInstance().isDialInSupported()) {
                        titleView.setText(StringIds.keypad_guide_third_sub3din);
                    } else {
                        titleView.setText(StringIds.keypad_callback);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
