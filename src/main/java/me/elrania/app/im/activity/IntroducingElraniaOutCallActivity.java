/*
 * Shows a three-page swipeable guide whose pages come from KeypadGuide, hosted in a ViewPager with
 * a matching row of three dot indicators. EmojiPageChangeListener gets the same dot array the
 * layout shows. Pressing Back resets the AppInfo sync flag and clears the stored out-call
 * introduction before closing. If the layout cannot be set up, the activity closes at once.
 */
package me.elrania.app.im.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.core.AppInfo;
import app.ui.guide.KeypadGuide;
import app.im.lib.base.indicator.PageIndicator;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.LocalInfoPrefs;

import java.util.ArrayList;

import me.elrania.app.im.adapter.MessageEmojiSlideAdapter;
import me.elrania.app.im.messages.EmojiPageChangeListener;

public class IntroducingElraniaOutCallActivity extends DTActivity {


    public ViewPager slidePager;
    public MessageEmojiSlideAdapter slideAdapter;
    public EmojiPageChangeListener pageChangeListener;
    public ImageView[] circleImages;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while inflating or styling the screen finishes the activity and returns
        // before the view lookups below run against a missing layout.
        try {
            setContentView(LayoutRes2.activity_introducing_call_out);
            setTopBarBackground(ColorRes.transparent);
            onScreenReady();
        } catch (Throwable t) {
            finish();
            System.gc();
            return;
        }

        // The array size, setCount and the loop bound are all 3 and must change together, because
        // page i and dot i share the same index.
        circleImages = new ImageView[3];
        ViewGroup ll_circle_images = (ViewGroup)findViewById(IdRes.ll_circle_images);
        PageIndicator pageIndicator = new PageIndicator(this);
        pageIndicator.setCount(3);
        slidePager = (ViewPager)findViewById(IdRes.image_slide_page);
        ArrayList<View> pageViews = new ArrayList<View>();
        KeypadGuide mDialoutGuideView = new KeypadGuide(this);
        for (int i = 0; i < 3; i++) { // 页数
            pageViews.add(mDialoutGuideView.getPageView(i));
            circleImages[i] = pageIndicator.createIndicator(i);
            ll_circle_images.addView(pageIndicator.wrapIndicator(circleImages[i], 10, 10));
        }
        slideAdapter = new MessageEmojiSlideAdapter(pageViews);
        slidePager.setAdapter(slideAdapter);
        // The listener receives the same ImageView array that was just added to ll_circle_images.
        pageChangeListener = new EmojiPageChangeListener(circleImages);
        slidePager.setOnPageChangeListener(pageChangeListener);
        mDialoutGuideView.setViewPager(slidePager);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After the base teardown, the view tree under layout_elrania_out_guide is handed to
        // releaseViewTree.
        releaseViewTree(findViewById(IdRes.layout_elrania_out_guide));
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the base handling never runs for it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppInfo.getInstance().setSync(false);
            LocalInfoPrefs.clearOutCallIntroduction();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
