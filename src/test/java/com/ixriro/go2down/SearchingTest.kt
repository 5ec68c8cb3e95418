/*
 * Checks searches started from the search screen: keywords, playlist, channel and mix links, a
 * copied link, and the url extra. Expected texts are VideoSite catalog titles and authors, and
 * each test waits with awaitScreen for the screen it expects.
 */
package com.ixriro.go2down

import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.ixriro.go2down.ui.downloaddialog.SelectPlaylistItemsDialog
import com.ixriro.go2down.ui.homeson.HomeFragmentSonResult
import com.ixriro.go2down.ui.homeson.HomeFragmentSonSearch
import com.ixriro.go2down.ui.search.SearchView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SearchingTest : AppTest() {

    /**
     * The row text for video nat01: title, newline, author.
     */
    private val lakes = "Mountain Lakes at Dawn\nNatureTV"
    private val mix = "https://www.youtube.com/watch?v=nat01&list=RDnat01"

    /** Types the text and presses the keyboard's search action. */
    private fun search(text: String) {
        view<SearchView>(R.id.search_view).setText(text)
        // Fires the search action on the field, as the keyboard would.
        view<SearchView>(R.id.search_view).editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle()
    }

    /**
     * no_results is expected as a custom toast whose text sits in android.R.id.message.
     */
    private fun showedNoResults() = ShadowToast.showedCustomToast(app.getString(R.string.no_results), android.R.id.message)

    @Test
    fun keywordSearchListsResultsAndSavesIt() {
        launch()
        search("   ")
        search(" pasta ")
        // Neither the blank search nor the first pasta search right after launch leaves the search
        // screen.
        assertTrue(screen is HomeFragmentSonSearch)
        // After just over half a second the same search opens the results.
        Thread.sleep(501)
        search(" pasta ")
        awaitScreen(HomeFragmentSonResult::class.java, "Easy Pasta Dinner\nChefAnna", "Quick Pasta Salad\nChefAnna")
        // The query is saved trimmed and once.
        assertEquals(listOf("pasta"), history)
        // The analytics stub writes each event to Logcat, which ShadowLog keeps, so the search
        // event is read back from there.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { "go2down_search" in it.msg && "pasta" in it.msg })
    }

    @Test
    fun playlistAndChannelLinksOpenTheirItems() {
        launch()
        search("https://www.youtube.com/playlist?list=PLnature")
        // A loading dialog shows while the playlist loads.
        assertEquals(app.getString(R.string.text_loading), ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text)
        awaitScreen(SelectPlaylistItemsDialog::class.java, "Mountain Lakes at Dawn", "Wild Forest Birds")
        // Back on the search screen, the playlist already shown does not open again.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen is HomeFragmentSonSearch)

        launch()
        // A channel link lists that author's catalog videos.
        search("https://www.youtube.com/@ChefAnna")
        awaitScreen(SelectPlaylistItemsDialog::class.java, "Easy Pasta Dinner", "Quick Pasta Salad", "Lemon Cake Basics")
    }

    @Test
    fun playlistWithoutItemsOrSiteGivesNoResults() {
        launch()
        search("https://www.youtube.com/playlist?list=PLnone")
        // PLnone matches no catalog video, so the answer is an empty list.
        idleUntil { showedNoResults() }
        // Cleared so the next wait needs a new toast.
        ShadowToast.reset()
        // With the site stopped the request throws, which also ends in no results.
        site.stop()
        launch()
        search("https://www.youtube.com/playlist?list=PLnature")
        idleUntil { showedNoResults() }
        idle()
        assertTrue(screen is HomeFragmentSonSearch)
        // No loading dialog, tagged Loading, is left after an empty answer.
        assertTrue(screen.childFragmentManager.findFragmentByTag("Loading") == null)
    }

    @Test
    fun mixAsksForCurrentVideoOrEntirePlaylist() {
        launch()
        // The negative button searches only the current video, nat01.
        search(mix)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        awaitScreen(HomeFragmentSonResult::class.java, lakes)

        launch()
        // The positive button opens every video of the RDnat01 list.
        search(mix)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitScreen(SelectPlaylistItemsDialog::class.java, "Mountain Lakes at Dawn", "Wild Forest Birds", "Ocean Waves for Sleep", "Quick Pasta Salad")
    }

    @Test
    fun copiedLinkIsOfferedOnce() {
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        clipboard.setPrimaryClip(ClipData.newPlainText(null, "not a link"))
        launch()
        // Text that is not a link shows no copied-link row.
        assertEquals(View.GONE, view<View>(R.id.link_you_copied).visibility)

        clipboard.setPrimaryClip(ClipData.newPlainText(null, "https://www.youtube.com/watch?v=nat01"))
        launch()
        assertEquals(listOf("https://www.youtube.com/watch?v=nat01"), texts(view(R.id.link_you_copied)))
        // Tapping the offered link searches it.
        view<androidx.constraintlayout.widget.ConstraintLayout>(R.id.link_you_copied).children.single().performClick()
        awaitScreen(HomeFragmentSonResult::class.java, lakes)

        launch()
        // The same clip is not offered again on the next launch.
        assertEquals(View.GONE, view<View>(R.id.link_you_copied).visibility)
    }

    @Test
    fun urlExtraSearchesOnce() {
        launch("lakes")
        awaitScreen(HomeFragmentSonResult::class.java, lakes)
        // Back from the results returns to the search screen without searching the extra again.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen is HomeFragmentSonSearch)
    }
}
