/*
 * Builds its view in code: a scrolling column with one title per item of the "results" argument.
 */
package com.ixriro.go2down.ui.downloaddialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ixriro.go2down.database.models.ResultItem

/** Lists the items of a playlist, mix or channel given as the "results" argument. */
class SelectPlaylistItemsDialog : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Throws when the fragment has no arguments; a missing "results" list leaves the column
        // empty.
        requireArguments().getParcelableArrayList<ResultItem>("results")?.forEach {
            list.addView(TextView(requireContext()).apply { text = it.title })
        }
        // A ScrollView takes one child, so the rows sit in the column inside it.
        return ScrollView(requireContext()).apply { addView(list) }
    }
}
