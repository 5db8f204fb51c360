/*
 * Shows a two-page guide built by GaldeRiaGuideView, configured by the UI type and init type
 * passed through launch. onCreate reads both extras, builds one page view and one dot per page,
 * and wires GaldeRiaGetPageChangeListener with the dots, title, type, pages, activity and next
 * button. The pageViews field is shared between setup and the next button, which forwards a click
 * to whichever page is showing. Both the back layout and the Back key just finish.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.ui.guide.GaldeRiaGuideView;
import app.im.lib.base.indicator.PageIndicator;
import app.resources.IdRes;
import app.resources.LayoutRes2;

import java.util.ArrayList;

import me.elrania.app.im.adapter.MessageEmojiSlideAdapter;
import me.elrania.app.im.messages.GaldeRiaGetPageChangeListener;
import me.syvovik.app.im.log.TZLog;

public class IntroducingGaldeRiaGetActivity extends DTActivity {
    /**
     * Tag used for every TZLog line from this activity.
     */
    public static String logTag = "IntroducingGaldeRiaGetActivity";


    public ViewPager slidePager;
    public MessageEmojiSlideAdapter slideAdapter;
    public GaldeRiaGetPageChangeListener pageChangeListener;
    public ImageView[] circleImages;
    /**
     * Defaults to 1, the same value onCreate falls back to when the "TypeUI" extra is absent.
     */
    public int typeUi = 1;
    public int applyPhoneType;
    public TextView titleView;
    public LinearLayout backLayout;
    public LinearLayout nextButton;
    public ArrayList<View> pageViews = new ArrayList<View>();

    /**
     * Puts typeUi under "TypeUI" and initType under GaldeRiaGetActivity.initTypeKey, the two keys
     * onCreate reads back.
     */
    public static void launch(Activity activity, int typeUi, int initType, int countryIndex) {
        Intent intent = new Intent(activity,IntroducingGaldeRiaGetActivity.class);
        intent.putExtra("TypeUI", typeUi);
        intent.putExtra(GaldeRiaGetActivity.initTypeKey, initType);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the layout fails to inflate, the activity finishes and returns before any
            // findViewById call.
            setContentView(LayoutRes2.ls_activity_introducing_privatephoneget);
        } catch (Throwable t) {
            finish();
            System.gc();
            return;
        }

        Intent intent = getIntent();
        typeUi  = intent.getIntExtra("TypeUI",1);
        // Falls back to GaldeRiaGetActivity.defaultInitType when launched without the extra.
        applyPhoneType = intent.getIntExtra(GaldeRiaGetActivity.initTypeKey, GaldeRiaGetActivity.defaultInitType);

        slidePager = (ViewPager)findViewById(IdRes.image_slide_page);
        titleView = (TextView)findViewById(IdRes.title_intro_localcall);
        nextButton = (LinearLayout)findViewById(IdRes.layout_privatephoneget_next);

        TZLog.d(logTag,"applyPhoneType:"+applyPhoneType);

        // The guide view is built only after typeUi and applyPhoneType are read, because it takes
        // both in its constructor.
        GaldeRiaGuideView mGaldeRiaGetGuideView = new  GaldeRiaGuideView(IntroducingGaldeRiaGetActivity.this, typeUi,applyPhoneType);

        // The array length, setCount and the loop bound are all 2 and must stay equal, so page i
        // lines up with dot i.
        circleImages = new ImageView[2];
        ViewGroup ll_circle_images = (ViewGroup)findViewById(IdRes.ll_circle_images);
        PageIndicator pageIndicator = new PageIndicator(this);
        pageIndicator.setCount(2);

        backLayout = (LinearLayout)findViewById(IdRes.din_ll_back);
        backLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        for (int i = 0; i < 2; i++) { // 页数
            pageViews.add( mGaldeRiaGetGuideView.createPage(i));
            circleImages[i] = pageIndicator.createIndicator(i);
            ll_circle_images.addView(pageIndicator.wrapIndicator(circleImages[i], 10, 10));
        }
        slideAdapter = new MessageEmojiSlideAdapter(pageViews);
        slidePager.setAdapter(slideAdapter);
        // The listener is handed pageViews and nextButton in addition to the dots, so it works
        // with the same page list the adapter shows.
        pageChangeListener = new GaldeRiaGetPageChangeListener(circleImages,titleView,typeUi,pageViews,this,nextButton);
        slidePager.setOnPageChangeListener(pageChangeListener);

        mGaldeRiaGetGuideView.setViewPager(slidePager);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCurrentItem indexes pageViews directly, which holds because the adapter was
                // built from this same list; on the second page it is 1, so pageViews.get(1)
                // receives the click.
                View pageView = pageViews.get(slidePager.getCurrentItem());
                if (pageView != null) {
                    // performClick runs the page view's own click listener, so the next button
                    // triggers the same action as tapping the current page.
                    pageView.performClick();
                }
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the other guides here, Back only finishes and touches no stored state.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
