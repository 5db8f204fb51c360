/*
 * Hosts the keypad tab, which holds a dial pad (LayoutKeypad) and a call-history list
 * (HistoryLayout) in one inflated stub and switches between them. currentMode records which child
 * is active, and refresh and onBackPressed are forwarded to that child; refresh also updates the
 * missed-call count. Switches are either instant (showHistoryPanel, showDialPadPanel) or animated
 * over 250 ms, with firstPage sliding by the panel height and fading to 0.2 while the history page
 * fades the other way. The animating flag is true from the start of an animation until its end
 * callback, and clicks on the history button are ignored meanwhile.
 */
package app.history.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import app.resources.R;
import app.core.MultipleDeviceSyncManager;
import app.core.UnreadManager;
import app.util.AppSettings;
import app.util.ToolsForNotification;

import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.util.DtUtil;

public class KeypadPanel implements MainPanel, View.OnClickListener {

    public ViewGroup rootView;
    public MainElrania activity;
    public HistoryLayout historyPanel;
    public LayoutKeypad dialPad;
    public ViewGroup firstPage;
    public ViewGroup historyPage;
    /**
     * Mode values are 1 for the dial pad and 2 for history, and the panel starts in dial mode.
     */
    public int currentMode = MODE_DIAL;
    private static final int MODE_HISTORY = 2;
    private static final int MODE_DIAL = 1;
    /**
     * Cleared only in the animation end callbacks, so a cleared animation that never ends would
     * leave it set.
     */
    public boolean animating = false;

    public KeypadPanel(MainElrania activity) {
        this.activity = activity;

        rootView = (ViewGroup)((ViewStub)activity.findViewById(R.id.main_keypad)).inflate();

        dialPad = new LayoutKeypad(activity, this, rootView);
        historyPanel = new HistoryLayout(activity, this, rootView);
        firstPage = (ViewGroup) rootView.findViewById(R.id.keypad_first);
        historyPage = (ViewGroup) rootView.findViewById(R.id.keypad_histroy_vg);
        // History starts hidden and firstPage is raised, so the dial pad is on top at first.
        historyPanel.setPanelVisibility(View.GONE);
        firstPage.bringToFront();
        activity.getHistoryButtonImage().setOnClickListener(this);
        // consume touches so they do not reach the views below the first page
        firstPage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    @Override
    public void setPanelVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }

    @Override
    public void refresh() {
        if(currentMode == MODE_HISTORY) {
            historyPanel.refresh();
        } else if(currentMode == MODE_DIAL) {
            dialPad.refresh();
        }
        dialPad.updateMissedCallCount();
    }

    public boolean isAnimating() {
        return animating;
    }

    public HistoryLayout getHistoryPanel() {
        return historyPanel;
    }

    public LayoutKeypad getDialPad() {
        return dialPad;
    }

    public boolean isHistoryMode() {
        return currentMode == MODE_HISTORY;
    }

    public boolean isDialMode() {
        return currentMode == MODE_DIAL;
    }

    public void bringButtonToFront() {
        activity.getBottomLayout().bringToFront();
    }

    /**
     * Slides firstPage down by the panel height while fading it to 0.2, and fades the history page
     * in. fillAfter keeps both end states. History becomes visible when the slide starts, and the
     * dial pad is set GONE only when it ends.
     */
    public void hideWithAnimation() {
        firstPage.clearAnimation();
        historyPage.clearAnimation();

        AnimationSet as = new AnimationSet(false);
        TranslateAnimation disapper = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, AppSettings.getPanelHeight(activity));
        disapper.setDuration(250L);
        disapper.setFillAfter(true);

        AlphaAnimation hide = new AlphaAnimation(1.0f, 0.2f);
        hide.setDuration(250l);
        hide.setFillAfter(true);

        as.addAnimation(disapper);
        as.addAnimation(hide);

        AlphaAnimation show = new AlphaAnimation(0.2f, 1.0f);
        show.setDuration(250l);
        show.setFillBefore(true);
        show.setFillAfter(true);

        disapper.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
                historyPanel.setPanelVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                dialPad.setPanelVisibility(View.GONE);
                animating = false;
            }
        });

        firstPage.startAnimation(as);
        historyPage.startAnimation(show);
        animating = true;
    }

    /**
     * The reverse of hideWithAnimation: firstPage slides up from the panel height and fades back
     * to full, and history fades down. The dial pad is shown at the start and history is set GONE
     * at the end.
     */
    public void showWithAnimation() {
        firstPage.clearAnimation();
        historyPage.clearAnimation();

        AnimationSet as = new AnimationSet(false);
        TranslateAnimation appear = new TranslateAnimation(TranslateAnimation.ABSOLUTE, 0.0f, TranslateAnimation.ABSOLUTE, 0.0f,
                TranslateAnimation.ABSOLUTE, AppSettings.getPanelHeight(activity),
                TranslateAnimation.ABSOLUTE, 0.0f);
        appear.setDuration(250l);
        appear.setFillBefore(true);
        appear.setFillAfter(true);//keep the last status

        AlphaAnimation show = new AlphaAnimation(0.2f, 1.0f);
        show.setDuration(250l);
        show.setFillBefore(true);
        show.setFillAfter(true);

        as.addAnimation(appear);
        as.addAnimation(show);

        AlphaAnimation hide = new AlphaAnimation(1.0f, 0.2f);
        hide.setDuration(250l);
        hide.setFillBefore(true);
        hide.setFillAfter(true);

        as.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation a) {
                dialPad.setPanelVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {

            }

            @Override
            public void onAnimationEnd(Animation a) {
                historyPanel.setPanelVisibility(View.GONE);
                animating = false;
            }
        });

        firstPage.startAnimation(as);
        historyPage.startAnimation(hide);
        animating = true;
    }

    /**
     * Does nothing when history is already active. The mode is set before refresh so that refresh
     * reaches the history list and not the dial pad.
     */
    public void showHistoryPanel() {
        if(currentMode != MODE_HISTORY) {
            dialPad.setPanelVisibility(View.GONE);
            historyPanel.setPanelVisibility(View.VISIBLE);
            currentMode = MODE_HISTORY;
            refresh();
        }
    }

    /**
     * The mode is set and the history list refreshed before the animation, so its content is
     * current as it fades in.
     */
    public void switchToHistoryAnimated() {
        if(currentMode != MODE_HISTORY) {
            currentMode = MODE_HISTORY;
            refresh();
            hideWithAnimation();
        }
    }

    public void showDialPadPanel() {
        if(currentMode != MODE_DIAL) {
            dialPad.setPanelVisibility(View.VISIBLE);
            historyPanel.setPanelVisibility(View.GONE);
            currentMode = MODE_DIAL;
            refresh();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.keypad_histroy_btn_big_img) {
            // A click during an animation is dropped, so two switches never overlap.
            if (animating) {
                return;
            }
            // Small screens switch at once without animation. Other screens animate and also open
            // the keypad slider.
            if (DtUtil.isSmallScreen()) {
                showDialPadPanel();
                activity.toggleHistorySlider(false);
                bringButtonToFront();
            } else {
                switchToDialPadAnimated();
                activity.toggleHistorySlider(false);
                activity.toggleKeypadSlider(true);
                bringButtonToFront();
            }
            onSwitched();
            ToolsForNotification.cancelBeepNotification();

            // Missed calls are cleared locally and the read state is synced to the user's other
            // devices.
            UnreadManager.getInstance().clearMissedCalls();
            MultipleDeviceSyncManager.getInstance().syncReadAllMissedCall();
        }
    }

    /**
     * Empty hook called after each switch to the dial pad from the history button.
     */
    public void onSwitched() {}

    /**
     * Does nothing when already in dial mode. Otherwise the mode is set and the dial pad refreshed
     * before it slides in.
     */
    public void switchToDialPadAnimated() {
        if(currentMode != MODE_DIAL) {
            currentMode = MODE_DIAL;
            refresh();
            showWithAnimation();
        }
    }

    @Override
    public boolean onBackPressed() {
        if(currentMode == MODE_HISTORY) {
            historyPanel.onBackPressed();
            return true;
        } else if(currentMode == MODE_DIAL) {
            dialPad.onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
