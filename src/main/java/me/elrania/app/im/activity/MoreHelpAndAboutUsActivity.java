/*
 * Shows the help-and-about menu and sends each row to its target: feedback, a video page, FAQ and
 * tips pages in WebViewActivity, the about screen, or back. onCreate finds the rows and decides
 * whether the learn row shows. setupListeners then points every row at onClick, which switches on
 * the view id. For feedback, learn, help and tips it logs an analytics event before navigating.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.analytics.AnalyticsLogger;
import app.util.NetworkUtil;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.settings.AppConstants;

import me.elrania.app.im.util.DtUtil;

public class MoreHelpAndAboutUsActivity extends DTActivity implements View.OnClickListener {
    
    public LinearLayout backLayout;
    public RelativeLayout learnLayout;
    public RelativeLayout helpLayout;
    public RelativeLayout aboutLayout;
    public RelativeLayout tipsLayout;
    public RelativeLayout feedbackLayout;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.more_help_and_about);
        backLayout = (LinearLayout) findViewById(IdRes.help_about_back);
        feedbackLayout = (RelativeLayout) findViewById(IdRes.more_help_about_feedback);
        learnLayout = (RelativeLayout) findViewById(IdRes.more_help_about_learn);
        helpLayout = (RelativeLayout) findViewById(IdRes.more_help_about_help);
        aboutLayout = (RelativeLayout) findViewById(IdRes.more_about);
        tipsLayout = (RelativeLayout) findViewById(IdRes.more_help_about_tips);
        
        LinearLayout ll = (LinearLayout) findViewById(IdRes.more_help_about_learn_ll);
        // The learn row shows only when AppConstants.enableLogging is set and NetworkUtil reports
        // network type 1; any other combination hides it.
        if (AppConstants.enableLogging) {
            if (NetworkUtil.getNetworkType(MoreHelpAndAboutUsActivity.this) == 1) {
                ll.setVisibility(View.VISIBLE);
            } else {
                ll.setVisibility(View.GONE);
            }
        } else {
            ll.setVisibility(View.GONE);
        }

        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Passes the title as a string resource id under Title, not as text, with the address under
     * URL.
     */
    public final void openWebView(String url, int titleId) {
        Bundle b = new Bundle();
        b.putInt("Title", titleId);
        b.putString("URL", url);
        Intent intent = new Intent(MoreHelpAndAboutUsActivity.this, WebViewActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }
    
    /**
     * All rows share this activity as their listener, so a new row needs both a listener here and
     * a branch in onClick.
     */
    public final void setupListeners() {
        
        learnLayout.setOnClickListener(this);

        helpLayout.setOnClickListener(this);
        
        aboutLayout.setOnClickListener(this);
        tipsLayout.setOnClickListener(this);
        
        feedbackLayout.setOnClickListener(this);
        
        backLayout.setOnClickListener(this);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.help_about_back) {
            this.finish();
        } else if (id == IdRes.more_help_about_feedback) {
            // Each analytics event uses the moreTabView category with a value of 0.
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "feedback", 0L);
            Intent intent = new Intent(MoreHelpAndAboutUsActivity.this, FeedbackForMoreActivity.class);
            startActivity(intent);
        } else if (id == IdRes.more_help_about_learn) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "learnElrania", 0L);
            final Intent view = new Intent(Intent.ACTION_VIEW);
            // The ad country code picks the video page: code 86 gets one page and every other code
            // gets the other. The page opens in whatever app handles ACTION_VIEW for it.
            if (DtUtil.getADCountryCode() == 86) {
                view.setData(Uri.parse("http://v.youku.com/v_show/id_XMTQ1NDM3MTc2MA==.html?qq-pf-to=pcqq.group"));
            } else {
                view.setData(Uri.parse("http://www.youtube.com/watch?v=47myJBgKie0&feature=youtu.be&autoplay=1"));
            }
            startActivity(view);
        } else if (id == IdRes.more_help_about_help) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "help", 0L);
            // The FAQ and tips rows differ only in their address and title resource.
            openWebView(AppConstants.faqUrl, StringIds.faq);
        } else if (id == IdRes.more_help_about_tips) {
            AnalyticsLogger.getInstance().logEventWithValue("moreTabView", "help", 0L);
            openWebView(AppConstants.ttUrl, StringIds.tip_and_tricks);
        } else if (id == IdRes.more_about) {
            // The about row opens the about screen directly and logs no analytics event.
            Intent intent = new Intent(MoreHelpAndAboutUsActivity.this, MoreHelpAndAboutAboutElraniaActivity.class);
            startActivity(intent);
        }
    }
}
