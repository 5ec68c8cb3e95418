/*
 * Checks the history on the search screen: its chips, a chip's long-press options, clearing it,
 * and saving the text when the search view is hidden, in incognito too. Each test seeds the
 * database through ResultViewModel before launching, then works the views by id.
 */
package com.ixriro.go2down

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.children
import com.ixriro.go2down.database.viewmodel.ResultViewModel
import com.ixriro.go2down.ui.homeson.HomeFragmentSonResult
import com.ixriro.go2down.ui.homeson.HomeFragmentSonSearch
import com.ixriro.go2down.ui.search.SearchView
import com.nex3z.flowlayout.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest : AppTest() {

    /**
     * Only shown texts count, so hidden chips are left out.
     */
    private val chips get() = texts(view<FlowLayout>(R.id.search_history_flow_layout))
    private val searchView get() = view<SearchView>(R.id.search_view)
    /**
     * The last dialog shown, so read it only after the step that opens it.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun launchWith(vararg queries: String) {
        queries.forEach { ResultViewModel(app).addSearchQueryToHistory(it) }
        launch()
        // One chip per distinct query, since a repeated query replaces its row.
        idleUntil { chips.size == queries.toSet().size }
    }

    private fun chip(query: String) =
        view<FlowLayout>(R.id.search_history_flow_layout).children.first { (it as TextView).text == query }

    private fun pressBackButton() {
        val found = ArrayList<View>()
        searchView.findViewsWithText(found, app.getString(R.string.text_back), View.FIND_VIEWS_WITH_TEXT)
        // single fails unless exactly one view in the search view shows the back text.
        found.single().performClick()
        idle()
    }

    @Test
    fun startShowsSearchViewWithWholeHistory() {
        // cat saved twice is one row, and rows come newest first: cat, dog.
        launchWith("cat", "dog", "cat")
        assertTrue(screen is HomeFragmentSonSearch)
        assertEquals(SearchView.TransitionState.SHOWN, searchView.currentTransitionState)
        assertEquals(listOf("cat", "dog"), chips)
    }

    @Test
    fun tappingChipSearchesIt() {
        launchWith("pasta")
        chip("pasta").performClick()
        awaitScreen(HomeFragmentSonResult::class.java, "Easy Pasta Dinner\nChefAnna", "Quick Pasta Salad\nChefAnna")
    }

    @Test
    fun longPressOptionsAndClearAll() {
        launchWith("cat", "dog", "owl")
        view<View>(R.id.cl_search_history).performClick()
        assertEquals("cat", searchView.editText.text.toString())

        chip("dog").performLongClick()
        // Option 1 drops dog from the chips only; the database still holds all three.
        dialog.listView.performItemClick(null, 1, 0)
        idle()
        assertEquals(listOf("owl", "cat"), chips)
        assertEquals(listOf("owl", "dog", "cat"), history)

        chip("owl").performLongClick()
        // Option 2 closes the menu; option 0 then asks to delete all, and the negative button
        // keeps everything.
        dialog.listView.performItemClick(null, 2, 0)
        chip("owl").performLongClick()
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertEquals(listOf("owl", "cat"), chips)
        assertEquals(3, history.size)

        chip("owl").performLongClick()
        // Option 0 and then the positive button clear both the chips and the database.
        dialog.listView.performItemClick(null, 0, 0)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), chips + history)
    }

    @Test
    fun clearHistoryAsksThenDeletesAll() {
        launchWith("cat", "dog")
        view<View>(R.id.dtv_clear_history).performClick()
        // Confirming clears the chips and the database in one step.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(emptyList<String>(), chips + history)
    }

    @Test
    fun hidingSavesTextAndSearchesIt() {
        launchWith()
        searchView.setText("lakes")
        // Hiding with text searches it and saves it, as a submit would.
        pressBackButton()
        awaitScreen(HomeFragmentSonResult::class.java, "Mountain Lakes at Dawn\nNatureTV")
        assertEquals(listOf("lakes"), history)
    }

    @Test
    fun hidingInIncognitoSavesNothingAndEmptyTextStays() {
        prefs.edit().putBoolean("incognito", true).commit()
        launchWith()
        // In incognito, hiding with empty text stays on the search screen.
        pressBackButton()
        assertTrue(screen is HomeFragmentSonSearch)
        // A fresh launch gives a new search screen for the second step.
        launchWith()
        searchView.setText("birds")
        pressBackButton()
        awaitScreen(HomeFragmentSonResult::class.java, "Wild Forest Birds\nNatureTV")
        // Searching in incognito saves nothing to history.
        assertEquals(emptyList<String>(), history)
    }
}
