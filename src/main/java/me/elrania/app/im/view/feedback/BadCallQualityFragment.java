/*
 * Shows a help page in a WebView while a progress bar stays visible, and starts loading it as soon
 * as the view is created.
 */
package me.elrania.app.im.view.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.resources.IdRes;
import app.resources.LayoutRes2;

public class BadCallQualityFragment extends Fragment {

    public WebView webView;

    public ProgressBar progressBar;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(LayoutRes2.fragment_bad_call_quality, container, false);
        // Both views must be assigned before loadHelpPage runs, because it uses them.
        webView = view.findViewById(IdRes.webview);
        progressBar = view.findViewById(IdRes.progress);
        loadHelpPage();
        return view;

    }

    public final void loadHelpPage() {
        String url = "http://app-help.example/networkhelp";
        webView.loadUrl(url);

        WebSettings webSettings = webView.getSettings();
        //设置可以运行JavaScript
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            // Loading the URL into the same view and returning true keeps link navigation inside
            // this WebView instead of passing it to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar hides only when a finished URL contains "networkhelp"; any
                // other finished page leaves it showing.
                if (url.contains("networkhelp")) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }

}
