/*
 * Hosts the home screens in frame_layout: it hands the analytics instance to FirebaseUtils, then
 * on a fresh start adds the search screen with the intent's "url" extra as its argument.
 */
package com.ixriro.go2down

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.ixriro.base.base.IMainActivity
import com.ixriro.go2down.ui.homeson.HomeFragmentSonSearch
import com.ixriro.go2down.util.FirebaseUtils

class RealMainActivity : AppCompatActivity(), IMainActivity {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Must run before any FirebaseUtils event, since reading the unset lateinit throws.
        FirebaseUtils.filebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // After recreation the fragment manager restores the screen itself; adding it here too
        // would stack a second one.
        if (savedInstanceState == null) {
            val fragment = HomeFragmentSonSearch()
            // A "url" extra is searched once when the search screen resumes.
            fragment.arguments = bundleOf("url" to intent.getStringExtra("url"))
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, fragment).commit()
        }
    }
}
