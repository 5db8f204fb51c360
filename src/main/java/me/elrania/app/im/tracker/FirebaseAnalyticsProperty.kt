/*
 * Exposes the firebaseAnalytics property of a given holder as a bound Kotlin property reference
 * that reads and writes it through the stored receiver.
 */
package me.elrania.app.im.tracker

import com.google.firebase.analytics.FirebaseAnalytics
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound mutable reference to the `firebaseAnalytics` property of a [FirebaseAnalyticsHolder].
 */
class FirebaseAnalyticsProperty(holder: FirebaseAnalyticsHolder) : MutablePropertyReference0(holder) {
    override fun get() = (receiver as FirebaseAnalyticsHolder).firebaseAnalytics

    /**
     * A null value or one that is not a FirebaseAnalytics makes the cast throw, leaving the holder
     * unchanged.
     */
    override fun set(value: Any?) {
        (receiver as FirebaseAnalyticsHolder).firebaseAnalytics = value as FirebaseAnalytics
    }

    override val name: String get() = "firebaseAnalytics"

    override fun getSignature() = "getFirebaseAnalytics()Lcom/google/firebase/analytics/FirebaseAnalytics;"

    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(FirebaseAnalyticsHolder::class.java)
}
