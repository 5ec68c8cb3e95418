/*
 * Base for the Robolectric tests: before each test it clears state that would leak between tests,
 * starts a VideoSite and points api_url at it, then stops it afterwards. Tests launch
 * RealMainActivity, drive the main looper with idle or idleUntil, since results arrive from other
 * threads, and read the current fragment through screen and texts.
 */
package com.ixriro.go2down

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.preference.PreferenceManager
import com.ixriro.go2down.database.viewmodel.ResultViewModel
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import videosite.VideoSite

/** Starts the video-site stand-in for each test and RealMainActivity as the host would. */
abstract class AppTest {
    val app get() = RuntimeEnvironment.getApplication()
    val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    /**
     * Read through a new view model each time, so it reflects the database as it is now, newest
     * first.
     */
    val history get() = ResultViewModel(app).getSearchHistory().map { it.query }
    lateinit var site: VideoSite
    lateinit var activity: RealMainActivity

    @Before
    fun startSite() {
        // The view-model factory keeps the first Application it sees; each test has a new one.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // Robolectric drops the messages still queued when a test ends; the shared results, whose
        // posted value was dropped, would never post again, so each test starts with none pending.
        val results = ResultViewModel::class.java.getDeclaredField("results").apply { isAccessible = true }.get(null)
        val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
        // With mPendingData back at NOT_SET, the next postValue schedules a delivery again;
        // postValue schedules one only while nothing is pending.
        LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }.set(results, notSet)
        site = VideoSite()
        prefs.edit().putString("api_url", site.url).commit()
    }

    @After
    fun stopSite() = site.stop()

    fun launch(url: String? = null) {
        // A null url stores a null extra, so RealMainActivity passes null on as the argument.
        val intent = Intent(app, RealMainActivity::class.java).putExtra("url", url)
        // setup runs create, start, resume and visible, so the first screen is added.
        activity = Robolectric.buildActivity(RealMainActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Runs the tasks queued on the main looper, such as posted LiveData values and fragment
     * transactions.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Idles the main looper until the condition holds, while work on other threads finishes. */
    fun idleUntil(condition: () -> Boolean) {
        // At most ten seconds; a timeout fails naming the screen and its texts.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out on $screen: ${texts()}" }
            // The sleep lets IO requests and the site's server threads finish and post.
            Thread.sleep(20)
            idle()
        }
    }

    /** Waits until the screen is one of screenClass showing these texts. */
    fun awaitScreen(screenClass: Class<*>, vararg expected: String) =
        idleUntil { screenClass.isInstance(screen) && texts() == expected.toList() }

    /**
     * Throws when frame_layout holds no fragment.
     */
    val screen: Fragment get() = activity.supportFragmentManager.findFragmentById(R.id.frame_layout)!!

    fun <T : View> view(id: Int): T = screen.requireView().findViewById(id)

    /** The texts that the views show, in order. */
    fun texts(view: View = screen.requireView()): List<String> = when (view) {
        is TextView -> if (view.isShown) listOf(view.text.toString()) else emptyList()
        is ViewGroup -> view.children.flatMap { texts(it) }.toList()
        else -> emptyList()
    }
}
