/*
 * Shows a page in an embedded WebView under a title bar, with a waiting dialog covering each page
 * load. Callers pass the title as text or a string resource id, the URL and optionally a contact
 * flag through intent extras; launch builds such an intent. onCreate reads the extras, then
 * initViews creates the WebView and the done button, setupWebView applies the title and settings,
 * and the URL is loaded. The order matters because setupWebView uses the views that initViews
 * finds. onDestroy detaches and destroys the WebView.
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
import android.widget.Toast;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import me.syvovik.app.im.log.TZLog;

public class WebViewActivity extends DTActivity {
    public int titleResId;
    public String titleText;
    public String url;
    public TextView titleView;
    public WebView webView;
    public LinearLayout webContainer;
    public ProgressBar progressBar;
    /**
     * When true, the done button reports RESULT_OK to the caller before finishing; otherwise no
     * result is set.
     */
    public boolean contactMode = false;

    /**
     * Does nothing when activity is null. Only title_text and URL are set, so the started screen
     * has titleResId 0 and contactMode false.
     */
    public static void launch(Activity activity, String titleText, String url) {
        if(activity != null) {
            Intent intent = new Intent(activity, WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title_text", titleText);
            bundle.putString("URL", url);
            intent.putExtras(bundle);

            activity.startActivity(intent);
        }
    }

    public final void initViews() {
        this.titleView = (TextView) this.findViewById(IdRes.webview_title);
        this.webContainer = (LinearLayout) this.findViewById(IdRes.webview_webview);
        // The WebView is built in code from the application context and placed into the emptied
        // container. onDestroy undoes this in reverse order.
        this.webView = new WebView(this.getApplicationContext());
        webContainer.removeAllViews();
        webContainer.addView(this.webView);

        this.progressBar = (ProgressBar)findViewById(IdRes.webview_progressBar);

        LinearLayout doneLayout = (LinearLayout)this.findViewById(IdRes.webview_top_done);
        doneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (WebViewActivity.this.contactMode) {
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    public final void setupWebView() {
        // Text wins over a resource id. With neither, meaning empty or null text and an id of 0,
        // the title view is hidden.
        if (this.titleText != null && !this.titleText.isEmpty()) {
            this.titleView.setText(this.titleText);
        } else if (this.titleResId > 0) {
            this.titleView.setText(this.titleResId);
        } else {
            this.titleView.setVisibility(View.GONE);
        }

        // The progress bar is hidden from the start; load progress is shown through the waiting
        // dialog and the window progress instead.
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
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Page progress runs from 0 to 100, while Activity.setProgress expects 0 to 10000,
                // so a progress of 45 becomes 4500.
                WebViewActivity.this.setProgress(progress * 100);
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutRes2.activity_webview);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            this.titleResId = bundle.getInt("Title");
            this.titleText = bundle.getString("title_text");
            this.url = bundle.getString("URL");
            this.contactMode = bundle.getBoolean("isContact");
        }

        TZLog.i("WebViewActivity", "WebViewActivity...URL=" + this.url);

        // Any failure while building the views or loading the page is logged and shown as a toast,
        // and the activity stays open rather than crashing.
        try {
            this.initViews();
            this.setupWebView();
            webView.loadUrl(this.url);
        } catch (Throwable t) {
            t.printStackTrace();
            TZLog.e("WebViewActivity", t.getMessage());
            Toast.makeText(this, "telos has encountered unknown problem !", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The container drops the WebView before destroy is called, so the WebView is no longer
        // attached when it is torn down.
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
