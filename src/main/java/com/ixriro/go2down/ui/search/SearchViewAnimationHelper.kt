package com.ixriro.go2down.ui.search

import android.view.View
import com.google.android.material.internal.ClippableRoundedCornerLayout

/** Shows a SearchView: modelLoaderRegistry is the view, decoderRegistry its content container. */
class SearchViewAnimationHelper(
    val modelLoaderRegistry: SearchView,
    val decoderRegistry: ClippableRoundedCornerLayout
) {
    fun show(view: View) {
        modelLoaderRegistry.currentTransitionState = SearchView.TransitionState.SHOWING
        view.visibility = View.VISIBLE
        modelLoaderRegistry.currentTransitionState = SearchView.TransitionState.SHOWN
    }
}
