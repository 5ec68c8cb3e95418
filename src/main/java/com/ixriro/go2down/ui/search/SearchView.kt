/*
 * Builds a search bar in code: a rounded container, hidden at first, with a back button and a
 * single-line field. SearchViewAnimationHelper.show and hide move currentTransitionState through
 * SHOWING or HIDING to SHOWN or HIDDEN, and each change reaches the listeners in the order they
 * were added. The back button calls hide.
 */
package com.ixriro.go2down.ui.search

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.internal.ClippableRoundedCornerLayout
import com.ixriro.go2down.R

/** A search box that opens over the screen: a back button that hides it and the text field. */
class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class TransitionState { HIDING, HIDDEN, SHOWING, SHOWN }

    fun interface TransitionListener {
        fun onStateChanged(searchView: SearchView?, previousState: TransitionState?, newState: TransitionState?)
    }

    /**
     * A set, so a listener added twice is told once; LinkedHashSet keeps insertion order.
     */
    val transitionListeners: MutableSet<TransitionListener> = LinkedHashSet()

    /** Every change is told to the transition listeners. */
    var currentTransitionState = TransitionState.HIDDEN
        set(value) {
            val previousState = field
            field = value
            // Walks a copy, so a listener may add or remove listeners while being told.
            transitionListeners.toList().forEach { it.onStateChanged(this, previousState, value) }
        }

    val editText = EditText(context).apply { setSingleLine() }
    val text: Editable? get() = editText.text
    /**
     * Zero when the context is not an Activity or its window is missing.
     */
    val softInputMode: Int get() = (context as? Activity)?.window?.attributes?.softInputMode ?: 0
    val searchViewAnimationHelper: SearchViewAnimationHelper

    init {
        val container = ClippableRoundedCornerLayout(context)
        val row = LinearLayout(context)
        row.addView(Button(context).apply { setText(R.string.text_back); setOnClickListener { hide() } })
        row.addView(editText, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        container.addView(row)
        container.visibility = GONE
        addView(container)
        searchViewAnimationHelper = SearchViewAnimationHelper(this, container)
    }

    fun setText(text: CharSequence?) = editText.setText(text)

    fun hide() {
        currentTransitionState = TransitionState.HIDING
        // Hides the container at once, so listeners get HIDING then HIDDEN back to back.
        searchViewAnimationHelper.contentContainer.visibility = GONE
        currentTransitionState = TransitionState.HIDDEN
    }
}
