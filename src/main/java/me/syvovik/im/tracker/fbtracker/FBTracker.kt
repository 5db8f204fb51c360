/*
 * Forwards dispatched events to Facebook App Events, dropping any with an empty category and
 * bundling non-empty action and label with value. The logger is built lazily on the first event
 * from the SDK's application context.
 */
package me.syvovik.im.tracker.fbtracker

import android.os.Bundle
import android.text.TextUtils

import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger

import event.dispatch.EventListener

class FBTracker : EventListener {
    private val logger: AppEventsLogger by lazy { AppEventsLogger.newLogger(FacebookSdk.getApplicationContext()) }

    override fun onEvent(category: String?, action: String?, label: String?, value: Long) {
        if (TextUtils.isEmpty(category)) return
        val params = Bundle()
        if (TextUtils.isEmpty(action).not()) {
            params.putString("action", action)
        }
        if (TextUtils.isEmpty(label).not()) {
            params.putString("label", label)
        }
        params.putLong("value", value)
        // Category "login" is logged as "And_login".
        logger.logEvent("And_$category", params)
    }

}
