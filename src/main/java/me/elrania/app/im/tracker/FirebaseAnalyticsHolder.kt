package me.elrania.app.im.tracker

import app.analytics.FirebaseEvents

/**
 * The holder whose `firebaseAnalytics` property [FirebaseAnalyticsProperty] refers to: the
 * analytics event sender, which keeps the FirebaseAnalytics instance once it is initialised.
 */
typealias FirebaseAnalyticsHolder = FirebaseEvents
