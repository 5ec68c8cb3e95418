/*
 * Prints each screen after a fixed three-second settle, since no expected texts are known to wait
 * for.
 */
package com.ixriro.go2down

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app under Robolectric, its host here, with the video-site stand-in as "api_url", and
 * prints what the screen shows. The system property "url", when given, goes in as the intent's extra.
 * Run by the README's start command; surefire skips it, as its name does not end in Test.
 */
@RunWith(RobolectricTestRunner::class)
class Start : AppTest() {

    @Test
    fun start() {
        val url = System.getProperty("url")
        launch(url)
        show()
        // Back to the search screen, which now lists the search as history.
        if (url != null) {
            activity.onBackPressedDispatcher.onBackPressed()
            show()
        }
    }

    private fun show() {
        val end = System.currentTimeMillis() + 3_000
        // Sleeps and idles in turns so background requests can post and the main looper delivers
        // them.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50)
            idle()
        }
        println("${screen.javaClass.simpleName}:")
        // Newlines become slashes so each text prints on one line.
        texts().forEach { println("  " + it.replace("\n", " / ")) }
    }
}
