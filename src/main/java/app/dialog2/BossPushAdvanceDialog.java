/*
 * Shows a promotional push as a dialog with an icon picked by the push's show type, an optional
 * title and an HTML body in a WebView sized from the push data. showDialog shows it only if the
 * push is present and unexpired, a context exists and there is a current activity that is not the
 * chat screen. show() then triggers onCreate, which binds the views, fills them and attaches the
 * close listener, in that order. Every link tapped in the body is intercepted and posted to the
 * main thread. There openUrl either handles an in-app inner link or hands the URL to an external
 * viewer.
 */
package app.dialog2;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.resources.AppResources;
import app.telos.galderia.GaldeRiaHelper;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

public class BossPushAdvanceDialog extends AlertDialog {
    private static final String TAG = "BossPushAdvancePopupDialog";

    /**
     * Push data read by the guards in showDialog and by initViews, setupWebView and openUrl; set
     * once in the constructor.
     */
    public BossPushInfo pushInfo;

    public ImageView iconView;
    public ImageView closeButton;
    public TextView titleView;
    public WebView contentView;
    public WindowManager windowManager;

    /**
     * Kept for starting activities in openUrl and for the window-service lookup in setupWebView.
     */
    public Context context;

    public BossPushAdvanceDialog(Context context, int themeResId, BossPushInfo bossPushInfo) {
        super(context, themeResId);

        this.pushInfo = bossPushInfo;
        this.context = context;
    }

    /**
     * Static hop used by the Runnable posted from the WebViewClient; it just forwards to openUrl
     * on the given dialog.
     */
    public static void openUrlAsync(BossPushAdvanceDialog dialog, String url) {
        dialog.openUrl(url);
    }

    /**
     * Must run after setContentView in onCreate, because the lookups search the inflated layout;
     * initViews, setupWebView and setListeners all dereference these fields.
     */
    public final void findViews() {
        TZLog.d(TAG, "findViews");

        iconView = (ImageView) findViewById(AppResources.IdRes.boss_pop_icon);
        closeButton = (ImageView) findViewById(AppResources.IdRes.boss_pop_close);
        titleView = (TextView) findViewById(AppResources.IdRes.boss_pop_title);
        contentView = (WebView) findViewById(AppResources.IdRes.boss_pop_content);
    }

    /**
     * A null URL does nothing. A URL containing the inner-link prefix is never sent to a browser:
     * it opens the secretary watch screen only when the push action is 19 and is otherwise
     * dropped. Any other URL goes to a VIEW intent with the BROWSABLE category, and if no activity
     * can handle it the failure is logged and swallowed.
     */
    public final void openUrl(String url) {
        boolean isInvokeElrania = false;
        if (url != null) {
            String prefix = "http://app.example/innerLink/";

            // inner links are handled inside the app instead of by a browser
            if (url.contains(prefix)) {
                if (pushInfo.action == 19) {
                    GaldeRiaHelper.openSecretaryWatch(context, -1, null);
                }
                isInvokeElrania = true;
            }

            if (!isInvokeElrania) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    TZLog.e(TAG, "no activity to open url: " + url);
                }
            }
        }
    }

    public final void initViews() {
        TZLog.d(TAG, "initViews");

        switch(pushInfo.showType) {
            case 0:
                iconView.setBackgroundResource(AppResources.DrawableRes.img_xms);
                break;
            case 1:
                iconView.setBackgroundResource(AppResources.DrawableRes.img_xms_cux);
                break;
            case 2:
                iconView.setBackgroundResource(AppResources.DrawableRes.img_xms_hd);
                break;
            case 3:
                //gift
                iconView.setBackgroundResource(AppResources.DrawableRes.img_xms_gift);
                break;
            // Unknown show types fall back to the same icon as type 0.
            default:
                iconView.setBackgroundResource(AppResources.DrawableRes.img_xms);
                break;
        }

        TZLog.d(TAG, "title:" + pushInfo.title);
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if (pushInfo.title == null|| pushInfo.title .isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(pushInfo.title);
        }

        setupWebView();
    }

    public final void setupWebView() {

        contentView.setVisibility(View.VISIBLE);
        WebSettings settings = contentView.getSettings();
        settings.setLoadsImagesAutomatically(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setAllowFileAccess(false);


        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(outMetrics);

        // Despite the name, this holds the display density scale factor, not a DPI value.
        float xdpi = outMetrics.density;
        int webViewWidth = pushInfo.shortDescWidth;

        // Converts the push's height from dp to pixels. For example, 120 at density 2.0 gives 240
        // px, and 101 at density 1.5 gives 151.5, which the cast truncates to 151. The view's
        // width is not taken from the push; the layout params below make it fill its parent.
        int webViewheight = (int) ((pushInfo.shortDescheight) * xdpi);

        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, webViewheight);
        contentView.setLayoutParams(contentViewParams);

        // The body is an inline HTML string decoded as UTF-8, not content fetched from a URL.
        contentView.loadDataWithBaseURL(null, pushInfo.shortDescription, "text/html", "UTF-8",null);

        contentView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {

                DTApplication.getInstance().postOnMain(new Runnable() {
                    @Override
                    public void run() {
                        openUrlAsync(BossPushAdvanceDialog.this, url);
                    }
                });
                return true;
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });
    }

    /**
     * The close button is the only in-layout way to dismiss; showDialog turns off cancelling on
     * outside touches.
     */
    public final void setListeners() {
        TZLog.d(TAG, "setListener");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Each guard returns silently without showing anything: a missing push, an expiry time (epoch
     * milliseconds) already past, a null context, no current activity, or a current activity that
     * is the chat screen. The analytics event is logged only after show() has run.
     */
    public void showDialog() {
        TZLog.d(TAG, "showDialog");

        if (pushInfo == null) {
            return;
        }

        if(pushInfo.expire < System.currentTimeMillis()){
            return;
        }

        TZLog.d(TAG, "showDialog, show");

        if(context == null) {
            return;
        }

        DTActivity activity = DTApplication.getInstance().getDtActivity();
        if (activity == null) {
            return;
        }
        if (activity instanceof MessageChatActivity) {
            return;
        }
        setCanceledOnTouchOutside(false);
        show();

        AnalyticsLogger.getInstance().logEventWithDetails("boss_push_181", "boss_push_181_show_dialog", null, 0);
    }


    /**
     * Runs when show() first creates the dialog. The order matters: findViews needs the layout set
     * first, and initViews and setListeners use the views it assigns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes2.boss_push_advance);

        findViews();
        initViews();
        setListeners();
    }
}
