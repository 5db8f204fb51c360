/*
 * Opens the URL passed in the extra_url intent extra in a fullscreen WebView with JavaScript and
 * wide-viewport scaling, showing a progress bar while each page loads. A missing URL closes the
 * activity before anything is loaded.
 */
package me.elrania.app.im.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import app.resources.IdRes;
import app.resources.LayoutRes2;

import me.syvovik.app.im.log.TZLog;

public class WebFullscreenActivity extends DTActivity {
    public ProgressBar progressBar;
    public void onClose(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for the whole window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutRes2.activity_web_fullscreen);
        String url = getIntent().getStringExtra("extra_url");
        // Logs and finishes; the return keeps the rest of onCreate from touching views or loading
        // a null URL.
        if (url == null) {
            TZLog.e("WebFullscreenActivity", "can not show offer, because url is null");
            finish();
            return;
        }
        WebView webView = (WebView) findViewById(IdRes.webview);
        progressBar = (ProgressBar) findViewById(IdRes.webview_progressBar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        // With the wide viewport on, this zooms out so the page's full width fits the screen on
        // first load.
        webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                    Bitmap favicon) {
                // The bar stays visible from page start until either onPageFinished or
                // onReceivedError hides it.
                progressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                progressBar.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description,
                        failingUrl);
            }
        });
        TZLog.d("WebFullscreenActivity", url);
        webView.loadUrl(url);
    }
}
