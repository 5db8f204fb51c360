/*
 * Adds no members to LinkEmailAddressActivity, so it behaves as that class while declaring the
 * click, timer and activation listener interfaces.
 */
package me.elrania.app.im.activity;

import android.view.View;

import app.core.ActivationListener;

import me.elrania.app.im.util.DTTimer;

public class LinkEmailAddressForPasswordProtectionActivity extends LinkEmailAddressActivity implements View.OnClickListener, DTTimer.OnTimerListener, ActivationListener {
	
}
