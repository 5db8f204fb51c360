/*
 * Shows a three-page local-call guide from LocalCallGuide in a ViewPager with three dot indicators
 * and a title kept by EmojiPageChangeListener. The "callType" extra chooses the start page: 1 or 2
 * open the last page, 0 opens the middle one, and anything else stays on the first. The back
 * layout finishes the activity, while the Back key also resets the AppInfo sync flag and clears
 * the stored out-call introduction.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.core.AppInfo;
import app.ui.guide.LocalCallGuide;
import app.im.lib.base.indicator.PageIndicator;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.util.LocalInfoPrefs;

import java.util.ArrayList;

import me.elrania.app.im.adapter.MessageEmojiSlideAdapter;
import me.elrania.app.im.messages.EmojiPageChangeListener;
import me.syvovik.app.im.log.TZLog;

public class IntroducingLocalCallCallActivity extends DTActivity {
    public ViewPager slidePager;
    public MessageEmojiSlideAdapter slideAdapter;
    public EmojiPageChangeListener pageChangeListener;
    public ImageView[] circleImages;
    /**
     * 99 matches none of the values checked in onCreate, so a missing extra or null intent leaves
     * the pager on page 0.
     */
    public int callType = 99;
    public TextView titleView;
    public LinearLayout backLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failing layout inflation finishes the activity and returns before any views are
            // looked up.
            setContentView(LayoutRes2.ls_activity_introducing_localcall);
        } catch (Throwable t) {
            finish();
            System.gc();
            return;
        }

        Intent intent = getIntent();
        // With no intent, callType keeps 99 and nothing is logged.
        if(intent!=null){
            callType  = intent.getIntExtra("callType",99);
            TZLog.i("IntroducingLocalCallCallActivity","onCreate callType = "+callType);
        }

        // The array length, setCount and the loop bound are all 3; page i and dot i share the same
        // index.
        circleImages = new ImageView[3];
        ViewGroup ll_circle_images = (ViewGroup)findViewById(IdRes.ll_circle_images);
        PageIndicator pageIndicator = new PageIndicator(this);
        pageIndicator.setCount(3);
        slidePager = (ViewPager)findViewById(IdRes.image_slide_page);
        titleView = (TextView)findViewById(IdRes.title_intro_localcall);
        backLayout = (LinearLayout)findViewById(IdRes.din_ll_back);
        backLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<View> pageViews = new ArrayList<View>();
        LocalCallGuide mLocalCallGuide = new LocalCallGuide(this);
        for (int i = 0; i < 3; i++) { // 页数
            pageViews.add(mLocalCallGuide.getPageView(i));
            circleImages[i] = pageIndicator.createIndicator(i);
            ll_circle_images.addView(pageIndicator.wrapIndicator(circleImages[i], 10, 10));
        }
        slideAdapter = new MessageEmojiSlideAdapter(pageViews);
        slidePager.setAdapter(slideAdapter);
        // This listener is given titleView as well as the dots.
        pageChangeListener = new EmojiPageChangeListener(circleImages,titleView);
        slidePager.setOnPageChangeListener(pageChangeListener);

        mLocalCallGuide.setViewPager(slidePager);

        // Worked mapping: callType 2 or 1 gives index 2, the last of the three pages; 0 gives
        // index 1; 99 or any other value skips both branches and leaves index 0.
        if(callType==2 || callType == 1){
            // onPageSelected is called directly before moving the pager, so the listener is told
            // of the start page without waiting for a swipe.
            pageChangeListener.onPageSelected(2);
            slidePager.setCurrentItem(2);
            slidePager.getAdapter().notifyDataSetChanged();
        }else if(callType== 0){
            pageChangeListener.onPageSelected(1);
            slidePager.setCurrentItem(1);
            slidePager.getAdapter().notifyDataSetChanged();
        }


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
