/*
 * Adds no members to LinkSecondPhoneActivity, so it behaves as that class while declaring the
 * click, activation and timer listener interfaces.
 */
package me.elrania.app.im.activity;

import android.view.View;

import app.core.ActivationListener;

import me.elrania.app.im.util.DTTimer;

public class LinkPhoneForPasswordProtectionActivity extends LinkSecondPhoneActivity implements View.OnClickListener, ActivationListener, DTTimer.OnTimerListener {

}
