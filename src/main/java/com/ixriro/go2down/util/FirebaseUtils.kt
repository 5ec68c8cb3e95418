/*
 * Holds the shared analytics instance and small helpers for event data.
 */
package com.ixriro.go2down.util

import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object FirebaseUtils {

    /** Set by RealMainActivity when it starts. */
    lateinit var filebaseAnalytics: FirebaseAnalytics

    /**
     * Throws if called before filebaseAnalytics is set.
     */
    fun loginFragmentEvent(name: String) =
        filebaseAnalytics.logEvent("go2down_fragment", Bundle().apply { putString("fragment_name", name) })

    fun getUserDeviceFlag(): String = Build.MANUFACTURER + " " + Build.MODEL

    /**
     * Device local time; Locale.US keeps the digits ASCII whatever the device language.
     */
    fun getCurrentTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
}
