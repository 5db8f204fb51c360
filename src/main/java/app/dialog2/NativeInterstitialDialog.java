package app.dialog2;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Shows a native ad view full size as an interstitial. The listener hears onAdShown when the
 * dialog shows and onAdClosed when it is dismissed, both with the ad type set by setAdType.
 */
public class NativeInterstitialDialog extends Dialog {
    public View adView;
    public int adType;
    public NativeInterstitialListener listener;

    public NativeInterstitialDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    public void setListener(NativeInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * The view is taken out of any parent it has and becomes the dialog's content.
     */
    public void setAdView(View adView) {
        this.adView = adView;
        if (adView.getParent() instanceof ViewGroup) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        setContentView(adView);
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.onAdShown(adType);
        }
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && listener != null) {
            listener.onAdClosed(adType);
        }
    }
}
