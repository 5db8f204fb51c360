/*
 * Shows a help page in an embedded WebView and turns taps on a few known links into actions
 * instead of navigation. onCreate reads a title resource id and a URL from the intent, then
 * initViews and setupWebView prepare the views, in that order, before the page loads. Three links
 * close the screen and hand the link back to the caller under OPEN_URL_EXTRA. A check-in link
 * opens CheckinActivity on top of this screen, and every other link loads normally inside the
 * view. onDestroy detaches and destroys the WebView.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;

import me.syvovik.app.im.log.TZLog;

public class WebViewHelpActivity extends DTActivity {
    public int titleResId;
    public String url;
    public TextView titleView;
    public WebView webView;
    public LinearLayout webContainer;
    public ProgressBar progressBar;
    /**
     * Result-intent key under which finishWithUrl returns the intercepted link.
     */
    public static String OPEN_URL_EXTRA = "openUrl";

    public final void initViews() {
        this.titleView = (TextView) this.findViewById(IdRes.webview_title);
        this.webContainer = (LinearLayout) this.findViewById(IdRes.webview_webview);
        // Built from the application context and inserted into an emptied container; onDestroy
        // removes it again before destroying it.
        this.webView = new WebView(this.getApplicationContext());
        webContainer.removeAllViews();
        webContainer.addView(this.webView);

        this.progressBar = (ProgressBar)findViewById(IdRes.webview_progressBar);

        LinearLayout doneLayout = (LinearLayout)this.findViewById(IdRes.webview_top_done);
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void setupWebView() {
        // Only a positive resource id gives a title. A missing "Title" extra reads as 0 and hides
        // the title view.
        if (this.titleResId > 0) {
            this.titleView.setText(this.titleResId);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        this.progressBar.setVisibility(View.GONE);
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A waiting dialog covers the page while it loads and is dismissed on finish or
                // error.
                showWaitingDialog(StringIds.wait);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                cancelPendingDialog();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                cancelPendingDialog();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                TZLog.i("WebViewActivity", "WebViewActivity...openUrl=" + url);

                // Matching uses exact string equality, so a link that differs in any character,
                // such as an added query string, falls through to normal loading.
                if(AppConstants.offerWallUrl.equals(url)) {
                    TZLog.i("WebViewActivity", "WebViewActivity...cn offerwall");
                    finishWithUrl(url);
                    return true;
                } else if(AppConstants.lorviLorUrl.equals(url)) {
                    TZLog.i("WebViewActivity", "WebViewActivity...en offerwall");
                    finishWithUrl(url);
                    return true;
                } else if(AppConstants.missingCreditsUrl.equals(url)) {
                    finishWithUrl(url);
                    return true;
                } else if(AppConstants.checkInUrl.equals(url)) {
                    // Returns true so the WebView does not load the link. Unlike the cases above,
                    // this screen stays open beneath the check-in activity.
                    openCheckin();
                    return true;
                } else {
                    // Other links go to the default handling, which lets the WebView load them
                    // itself.
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Scales page progress from 0 to 100 up to the 0 to 10000 range that
                // Activity.setProgress uses, so 30 becomes 3000.
                WebViewHelpActivity.this.setProgress(progress * 100);
            }
        });
    }

    /**
     * Returns RESULT_OK with the link so the caller can decide how to open it, then closes this
     * screen.
     */
    public final void finishWithUrl(String url) {
        Intent intent = new Intent();
        intent.putExtra(WebViewHelpActivity.OPEN_URL_EXTRA, url);
        this.setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public final void openCheckin() {
        Intent intent = new Intent();
        intent.setClass(this, CheckinActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_webview);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.titleResId = bundle.getInt("Title");
            this.url = bundle.getString("URL");
        }

        TZLog.i("WebViewActivity", "WebViewActivity...URL=" + this.url);
        this.initViews();
        this.setupWebView();
        this.webView.loadUrl(this.url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaching from the container before destroy keeps the destroyed WebView out of the view
        // hierarchy.
        if (this.webContainer != null) {
            this.webContainer.removeAllViews();
        }

        if(this.webView != null) {
            this.webView.removeAllViews();
            this.webView.destroy();
            this.webView = null;
        }
    }
}
