/*
 * Invite landing screen whose only wired control is the back button, which logs an
 * inviteFriends/backBtn analytics event with value 0 and then closes the screen. After the base
 * class handles an activity result, the result is also passed to FacebookManager.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.analytics.AnalyticsLogger;
import app.facebook.FacebookManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;

public class InviteFirstActivity extends DTActivity implements View.OnClickListener {

    public LinearLayout backLayout;

    /**
     * Starts the screen from any activity; it takes no extras.
     */
    public static void launch(Activity activity) {
        activity.startActivity(new Intent(activity, InviteFirstActivity.class));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is handed to FacebookManager after the base
        // class sees it.
        FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes2.activity_invite_first);
        onActivityChanged(this);
        initViews();
        bindListeners();
    }

    public void initViews() {
        backLayout = (LinearLayout) this.findViewById(IdRes.invite_back);
    }

    public void bindListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.invite_back) {
            AnalyticsLogger.getInstance().logEventWithValue(
                    "inviteFriends",
                    "backBtn",
                    0L);
            finish();
        }
    }
}
