/*
 * Shows an offer tip as a modal dialog. Its title, body, buttons and optional offer block come
 * from an OfferTip and, for some tip types, a DTLorviLorObject. Callers build the dialog and call
 * showTip, which refuses when the tip or its action list is missing or another tip dialog is
 * registered with OfferTipManager. Otherwise show() triggers onCreate, which binds views, fills
 * content and wires buttons through setupActions and bindActionButton. Each button, the close icon
 * and a back-key cancel clear the manager's current dialog so a later tip can appear. What a
 * button does depends on the tip's tipType and the action's actionType.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.ads.AdManager;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.lorvilor.OfferActionHandler;
import app.lorvilor.OfferHelper;
import app.lorvilor.OfferTipManager;
import app.lorvilor.LorviLorManager;
import app.util.CallConfig;
import me.elrania.app.im.headimg.FacebookHeadImageFetcher;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.lorvilor.DTLorviLorObject;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.datatype.OfferTip.TipAction;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class OfferTipDialog extends Dialog {
    /**
     * Used to start link intents, read display metrics and pass to the offer and offer-wall
     * handlers when a button is pressed.
     */
    public Activity activity;
    public OfferTip offerTip;
    /**
     * Read by the offer block for tip type 1 and passed to the button handlers for tip types 1, 3
     * and 4.
     */
    public DTLorviLorObject lorviLorObject;

    //UI
    public ImageView closeButton;
    public TextView titleView;
    public ImageView offerIconView;
    public TextView offerNameView;
    public TextView offerDetailView;
    public TextView awardView;
    public TextView difficultyView;
    public WebView contentWebView;
    public TextView contentTextView;
    public LinearLayout offerDetailLayout;
    public LinearLayout twoButtonLayout;
    public LinearLayout singleButtonLayout;
    public Button leftButton;
    public Button rightButton;
    public Button singleButton;

    /**
     * Only stores references; no view is touched until onCreate runs during show().
     */
    public  OfferTipDialog(Activity activity, int theme , OfferTip  aOfferTip, DTLorviLorObject lorviLorObject) {
        super(activity, StyleRes.mydialog);
        this.activity = activity;
        this.offerTip = aOfferTip;
        this.lorviLorObject = lorviLorObject;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since findViewById can only find views once the
        // content view exists.
        setContentView(LayoutRes2.dialog_offer_tip);
        bindViews();
        // fillContent reads every field bindViews assigned, so this order is required.
        fillContent();

        // Copying the current window attributes keeps everything but the size, which is then set
        // to wrap the content in both directions.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = (int) (CallConfig.mode * 0.8f);
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes((android.view.WindowManager.LayoutParams) lp);
    }

    /**
     * Each field is looked up by id in the dialog_offer_tip layout; an id missing from that layout
     * leaves the field null and fails later in fillContent or setupActions.
     */
    public final void bindViews() {
        closeButton= (ImageView) findViewById(IdRes.offertip_close);
        titleView = (TextView) findViewById(IdRes.offertip_title);
        offerIconView = (ImageView) findViewById(IdRes.offertip_offer_icon);
        offerNameView = (TextView) findViewById(IdRes.offertip_offer_name);
        offerDetailView = (TextView) findViewById(IdRes.offertip_offer_detail);
        awardView = (TextView) findViewById(IdRes.offertip_offer_award);
        difficultyView = (TextView) findViewById(IdRes.offertip_difficult_level);
        contentWebView = (WebView) findViewById(IdRes.offertip_content_layout);
        offerDetailLayout = (LinearLayout) findViewById(IdRes.offertip_offer_detail_layout);
        twoButtonLayout = (LinearLayout) findViewById(IdRes.offertip_two_btn_layout);
        singleButtonLayout = (LinearLayout) findViewById(IdRes.offertip_single_btn_layout);
        leftButton = (Button) findViewById(IdRes.offertip_left_btn);
        rightButton = (Button) findViewById(IdRes.offertip_right_btn);
        singleButton = (Button) findViewById(IdRes.offertip_single_btn);
        contentTextView = (TextView) findViewById(IdRes.offertip_content_text);
    }

    /**
     * Chooses the button layout from the action count. With one action, the close icon is hidden,
     * so the button or the back key is the only way out. With more than two actions, neither
     * branch runs and no action button is bound.
     */
    public final void setupActions() {
        ArrayList<TipAction>  theActionList = this.offerTip.actionList;
        if (theActionList.size() == 1) {
            singleButtonLayout.setVisibility(View.VISIBLE);
            twoButtonLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            TipAction action = theActionList.get(0);
            singleButton.setText(action.btnName);
            bindActionButton(singleButton, action);
        } else if (theActionList.size() == 2) {
            TipAction aLeftAction = theActionList.get(0);
            TipAction aRightAction = theActionList.get(1);
            int aLeftActionType = aLeftAction.actionType;
            int aRightActionType = aRightAction.actionType;
            // action types 3 and 1 collapse the dialog to a single button plus the close icon
            if (aLeftActionType == 3 || aLeftActionType == 1) {
                closeButton.setVisibility(View.VISIBLE);
                singleButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                bindActionButton(singleButton, aRightAction);

            } else if (aRightActionType == 3 || aRightActionType == 1) {
                closeButton.setVisibility(View.VISIBLE);
                singleButtonLayout.setVisibility(View.VISIBLE);
                twoButtonLayout.setVisibility(View.GONE);
                bindActionButton(singleButton, aLeftAction);
            } else {
                // Neither action is type 3 or 1, so both get buttons and the close icon is hidden.
                closeButton.setVisibility(View.GONE);
                singleButtonLayout.setVisibility(View.GONE);
                twoButtonLayout.setVisibility(View.VISIBLE);
                bindActionButton(leftButton, aLeftAction);
                bindActionButton(rightButton, aRightAction);
            }
        }

        // Registered whatever the action count. Clearing the manager after dismiss lets showTip
        // accept the next tip.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                OfferTipManager.getInstance().setCurrentDialog(null);
            }
        });
    }

    public final void fillContent() {
        OfferTip aOfferTip = this.offerTip;
        int tipType = aOfferTip.tipType;
        //title
        this.titleView.setText(aOfferTip.title);
        //Content, text or webview
        if (this.offerTip.contentType == 2 ) {
            setupContentWebView();
            this.contentTextView.setVisibility(View.GONE);
        } else {
            this.contentWebView.setVisibility(View.GONE);
            this.contentTextView.setText(this.offerTip.tipContent);
        }

        //Actions
        setupActions();

        //Offer content
        switch (tipType) {
            // Tip type 1 needs a non-null lorviLorObject to fill the offer block.
            case 1:
                offerDetailLayout.setVisibility(View.VISIBLE);
                FacebookHeadImageFetcher.loadImage(lorviLorObject.getImageUrl(), offerIconView);
                offerNameView.setText(lorviLorObject.getName());
                if (lorviLorObject.getOffertype() == 1) {
                    String theDetail = OfferHelper.getOfferDetail(activity, lorviLorObject);
                    Spanned detailSpan = Html.fromHtml(theDetail);
                    String clickNFill = DTApplication.getInstance().getString(StringIds.lorvilor_dialog_tip);
                    // String concatenation turns the Spanned into its plain text, so the view gets
                    // the detail text followed by the localized tip string.
                    offerDetailView.setText(detailSpan + clickNFill);
                } else {
                    Spanned detailSpan = Html.fromHtml(lorviLorObject.getDetail());
                    offerDetailView.setText(detailSpan);
                }
                // The reward is parsed as a float, so a decimal reward shows its whole part; a
                // reward that is not a number throws NumberFormatException, not caught here.
                int reward = (int) Float.parseFloat(lorviLorObject.getReward());
                awardView.setText(String.valueOf(reward));
                // The level string is shown exactly as the tip supplies it.
                difficultyView.setText(this.offerTip.level);
                break;
            case 2:
            case 3:
            case 4:
                offerDetailLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Sizes and loads the HTML body, and hands any link the user taps to another app instead of
     * the web view.
     */
    public final void setupContentWebView() {
        contentWebView.setVisibility(View.VISIBLE);

        WebSettings settings =contentWebView.getSettings();
        settings.setLoadsImagesAutomatically(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float density = dm.density;

        int width = offerTip.width;
        int height = offerTip.height;

        // The tip height is taken in density-independent units and scaled to pixels: a height of
        // 200 at density 2.0 gives a minimum of 400 px.
        int contentHeight = (int) (height * density);

        this.contentWebView.setMinimumHeight(contentHeight);
        // With a null base URL the HTML is loaded as data, decoded as UTF-8.
        this.contentWebView.loadDataWithBaseURL(null, this.offerTip.tipContent, "text/html", "UTF-8", null);

        this.contentWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                 Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri contentUrl = Uri.parse(url);
                intent.setData(contentUrl);
                activity.startActivity(intent);
                return true;
            }
        });
    }

    /**
     * Dismisses and clears the manager before acting, so the dialog is gone even if the action
     * throws. Tip type 2 with action 2 or 4 opens offer wall 1. Types 1 and 3 with action 2 or 4
     * open the offer. Type 4 sends action 2 to the missing-credit handler and opens the offer on
     * 4. Any other action only closes.
     */
    public final void bindActionButton(Button button, TipAction action) {
        button.setText(action.btnName);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OfferTipDialog.this.dismiss();
                OfferTipManager.getInstance().setCurrentDialog(null);
                if (offerTip.tipType == 2) {
                    int actionType = action.actionType;
                    if (actionType == 2 || actionType == 4) {
                        int offerWallType = 1;
                        AdManager.getInstance().showSpecificOfferWall(offerWallType, activity);
                    }

                } else if (offerTip.tipType == 1 || offerTip.tipType == 3) {
                    int actionType = action.actionType;
                    if (actionType == 2 || actionType == 4) {
                        LorviLorManager.getInstance().openClickedOffer(activity, lorviLorObject);
                    }
                } else if (offerTip.tipType == 4 ) {
                    int actionType = action.actionType;
                    if (actionType == 2 ) {
                        OfferActionHandler.handleMissingCredit(activity, lorviLorObject);
                    } else if (actionType == 4) {
                        LorviLorManager.getInstance().openClickedOffer(activity, lorviLorObject);
                    }
                }
            }
        });
    }

    /**
     * Returns false without showing anything when there is no tip, no action, or another tip
     * dialog is current. Returns true once shown, even if recording the show time fails.
     */
    public boolean showTip() {
        TZLog.d("OfferTipDialog", "showOfferTip");
        if (this.offerTip == null) {
            return false;
        }

        ArrayList<TipAction> theActionList = this.offerTip.actionList;
        if (theActionList == null || theActionList.size() == 0) {
            return false;
        }

        // Allows only one tip dialog at a time across the app, through the manager's single slot.
        if (OfferTipManager.getInstance().getCurrentDialog() != null) {
            return false;
        }

        // show() runs onCreate on first display, which fills the views. The dialog is registered
        // only after it is showing, and cleared again when the back key cancels it.
        this.show();
        // Touches outside do not close the dialog, but the back key still cancels it, and the
        // listener below clears the manager then.
        this.setCanceledOnTouchOutside(false);
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                OfferTipManager.getInstance().setCurrentDialog(null);
            }
        });
        OfferTipManager.getInstance().setCurrentDialog(this);

        //record when this tip was shown, keyed by tip id
        try {
            // The value read from getAppVersion is treated as a JSON object mapping tip ids to
            // show times in milliseconds. A null or empty value starts a new object, and a
            // repeated tip id overwrites its earlier time.
            String json = AppInfo.getInstance().getAppVersion();
            JSONObject theTime = null;
            if (json != null && !json.isEmpty()) {
                theTime = new JSONObject(json);
            } else {
                theTime = new JSONObject();
            }
            theTime.put(this.offerTip.tipId, System.currentTimeMillis());
            AppInfo.getInstance().setAppVersion(theTime.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //Analytics
        switch (this.offerTip.tipType) {
            case 2:
                AnalyticsLogger.getInstance().logEventWithDetails("new_offer_push", "offer_tip_tapjoy_dialog", null, 0L);
                break;
            case 3:
                AnalyticsLogger.getInstance().logEventWithDetails("new_offer_push", "offer_tip_one_offer_dialog", null, 0L);
                break;
            case 4:
                AnalyticsLogger.getInstance().logEventWithDetails("new_offer_push", "offer_tip_missing_credit_dialog", null, 0L);
                break;
            case 1:
                AnalyticsLogger.getInstance().logEventWithDetails("new_offer_push", "offer_tip_after_lorvilor_dialog", null, 0L);
                break;
            default:
                break;
        }
        return true;
    }
}
