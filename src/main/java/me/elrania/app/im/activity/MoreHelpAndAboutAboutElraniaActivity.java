package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.settings.AppConstants;
import app.call.quality.CallQualityStatisticMgr;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;

public class MoreHelpAndAboutAboutElraniaActivity extends DTActivity implements View.OnClickListener {
    
    public LinearLayout backLayout;
    public TextView versionView;
    public TextView copyrightView;
    public Button webButton;
    
    /**
     * Counts the version taps in the current fast run; it resets when a gap reaches 800 ms or when
     * the settings screen opens.
     */
    public int count = 0;
    /**
     * Time of the previous version tap; its start value of 0 makes the first tap always begin a
     * new run.
     */
    public long lastTimestampInMills = 0;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.more_first_about);
        
        backLayout = (LinearLayout) findViewById(IdRes.about_back);
        versionView = (TextView) findViewById(IdRes.more_about_version);
        copyrightView = (TextView) findViewById(IdRes.more_about_copyright);
        webButton = (Button) findViewById(IdRes.about_web);
        webButton.setText(getString(StringIds.more_about_web));
        setupViews();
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
     * Passes the title as a string under title_text and the address under URL.
     */
    public final void openWebView(String url, String title) {
        Bundle b = new Bundle();
        b.putString("title_text", title);
        b.putString("URL", url);
        Intent intent = new Intent(MoreHelpAndAboutAboutElraniaActivity.this, WebViewActivity.class);
        intent.putExtras(b);
        startActivity(intent);
    }
    
    /**
     * Must run after onCreate has found the views, since it sets text and attaches listeners to
     * them.
     */
    public final void setupViews() {
        webButton.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        
        String version = getResources().getString(StringIds.more_about_version);
        String versionCode = DtUtil.getAppVersionCodeWithBuildNumber();
        // The version label, a space, then the version code with build number.
        versionView.setText(version + " " + versionCode);
        versionView.setOnClickListener(this);
        
        String copyright = getResources().getString(StringIds.more_about_copyright);
        String copyrightEnd = getResources().getString(StringIds.more_about_copyright_end);
        // Built from two string resources around a fixed year.
        copyrightView.setText(copyright + " 2016 " + copyrightEnd);
        
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.about_back) {
            this.finish();
        } else if (id == IdRes.about_web) {
            openWebView(AppConstants.homeUrl, DTApplication.getInstance().getString(StringIds.more_webview_title));
        } else if (id == IdRes.more_about_version) {
            // For build type 3 the tap is ignored and the counter is left untouched.
            if (TpClient.getBuildType() == 3) {
                return;
            }
            
            // Tapping the version several times quickly opens the hidden call settings
            long current = System.currentTimeMillis();
            // Each tap is timed against the one before it, so every gap in the run must stay under
            // 800 ms.
            long diff = current - lastTimestampInMills;
            if (diff < 800) {
                // count is checked before the increment, so the screen opens on the eighth quick
                // tap. Taps 1 to 7 raise count to 7; tap 8 sees 7, resets it to 0 and opens the
                // screen, and the increment then leaves count at 1.
                if (count >= 7) {
                    count = 0;
                    Intent intent = new Intent(MoreHelpAndAboutAboutElraniaActivity.this, CallSettingActivity.class);
                    // The current uplinkTcp and p2pMode values go in as extras, and the request
                    // code is 5200.
                    intent.putExtra("call_setting_lossless", CallQualityStatisticMgr.uplinkTcp);
                    intent.putExtra("call_setting_connection", CallQualityStatisticMgr.p2pMode);
                    startActivityForResult(intent, 5200);
                }
            } else {
                count = 0;
            }
            
            count++;
            lastTimestampInMills = System.currentTimeMillis();
        }
    }
}
