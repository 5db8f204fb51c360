/*
 * Shows a four-page welcome slideshow with a row of indicator dots. When AppInfo reports the
 * notified state, it shows only a data-transfer dialog whose button exits the app. The slideshow
 * path builds one page view and one dot per index, feeds the pages to a ViewPager adapter and the
 * dots to a page-change listener, and links the pager back to the page builder. It then records
 * that the first launch is over.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.core.AppInfo;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.guide.WelcomeIntroView;
import app.util.LocalInfoPrefs;
import app.dialog2.CustomDialog;
import app.im.lib.base.indicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.adapter.MessageEmojiSlideAdapter;
import me.elrania.app.im.messages.EmojiPageChangeListener;
import me.elrania.app.im.util.DtUtil;

public class WelcomeIntroductionActivity extends DTActivity {
    public ImageView[] dots;
    public ViewPager viewPager;
    public MessageEmojiSlideAdapter adapter;
    public EmojiPageChangeListener pageListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		// In this branch no content view is set, and the dialog's only button calls DtUtil.exit.
		if (AppInfo.getInstance().getNotified()) {

            CustomDialog.createWithNoteAndPrimaryButton(
                    this,
                    this.getResources().getString(StringIds.data_transfer),
                    this.getResources().getString(StringIds.data_transfer_to_new_app),
                    null,
                    this.getResources().getString(StringIds.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            DtUtil.exit();
                        }
                    });
		} else {
            setTopBarBackground(ColorRes.transparent);
            onScreenReady();
            try {
                // If inflating the layout throws, the activity finishes and requests garbage
                // collection without recording the first launch as done.
                this.setContentView(LayoutRes2.welcome_introduction);
            } catch (Throwable t) {
                finish();
                System.gc();
                return;
            }

            boolean isFacebookActiveToMain = this.getIntent().getBooleanExtra("isFacebookActiveToMain", false);

            // The page count of 4 appears in the dots array, the indicator count and the loop
            // bound, so changing one means changing all three.
            dots = new ImageView[4];

            ViewGroup group = (ViewGroup) findViewById(IdRes.ll_circle_images);
            PageIndicator pi = new PageIndicator(this);
            pi.setCount(4);

            viewPager = (ViewPager) findViewById(IdRes.image_slide_page);
            ArrayList<View> viewList = new ArrayList<View>();
            WelcomeIntroView mWelcomeView = new WelcomeIntroView(this, isFacebookActiveToMain);

            // Index i produces page i and dot i together, so the pager's pages and the indicator's
            // dots stay aligned by position.
            for (int i = 0; i < 4; i++) {
                viewList.add(mWelcomeView.createPage(i));
                dots[i] = pi.createDot(i);

                // Each dot is wrapped in a view built with 10 and 10 before being added to the
                // indicator row.
                group.addView(pi.createDotView(dots[i], 10, 10));
            }

            adapter = new MessageEmojiSlideAdapter(viewList);
            viewPager.setAdapter(adapter);
            pageListener = new EmojiPageChangeListener(dots);
            viewPager.setOnPageChangeListener(pageListener);
            mWelcomeView.setViewPager(viewPager);
            // Saved only after the slideshow is fully built.
            LocalInfoPrefs.saveIsFirstIn(false);
		}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View introView = findViewById(IdRes.layout_welcome_introduction);
        releaseViewTree(introView);

        System.gc();
    }

}
