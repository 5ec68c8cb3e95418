package com.ixriro.go2down

import com.ixriro.go2down.database.viewmodel.ResultViewModel
import com.ixriro.go2down.ui.homeson.HomeFragmentSonSearch
import com.ixriro.go2down.ui.search.SearchView
import com.nex3z.flowlayout.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchHistoryTest : AppTest() {

    private val chips get() = texts(view<FlowLayout>(R.id.search_history_flow_layout))

    @Test
    fun startShowsSearchViewWithWholeHistory() {
        ResultViewModel(app).run { addSearchQueryToHistory("cat"); addSearchQueryToHistory("dog"); addSearchQueryToHistory("cat") }
        launch()
        idleUntil { chips.isNotEmpty() }
        assert(screen is HomeFragmentSonSearch)
        assertEquals(SearchView.TransitionState.SHOWN, view<SearchView>(R.id.search_view).currentTransitionState)
        assertEquals(listOf("cat", "dog"), chips)
    }
}
