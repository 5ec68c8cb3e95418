/*
 * Makes the given view visible with no animation, telling the SearchView's listeners SHOWING then
 * SHOWN; SearchView.hide reaches the container through contentContainer.
 */
package com.ixriro.go2down.ui.search

import android.view.View
import com.google.android.material.internal.ClippableRoundedCornerLayout

/** Shows a SearchView by making its content container visible. */
class SearchViewAnimationHelper(
    val searchView: SearchView,
    val contentContainer: ClippableRoundedCornerLayout
) {
    fun show(view: View) {
        searchView.currentTransitionState = SearchView.TransitionState.SHOWING
        view.visibility = View.VISIBLE
        searchView.currentTransitionState = SearchView.TransitionState.SHOWN
    }
}
