/*
 * Starts at most one search from its argument and shows the shared results as title and author
 * lines.
 */
package com.ixriro.go2down.ui.homeson

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.ixriro.go2down.database.viewmodel.ResultViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Lists the results of the "url" argument, a link or keywords, as they come. */
class HomeFragmentSonResult : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        // Scoped to this fragment, yet the results live in the view model's companion, so this
        // screen shows what any instance found.
        val resultViewModel = ViewModelProvider(this)[ResultViewModel::class.java]
        // The argument is taken once, so coming back to this screen does not search again.
        arguments?.getString("url")?.let { url ->
            arguments?.remove("url")
            // Cleared on the main thread before the background search starts, so this search
            // begins from an empty list.
            resultViewModel.deleteAll()
            // parseQueries blocks on the network, so it runs on the IO dispatcher.
            lifecycleScope.launch(Dispatchers.IO) { resultViewModel.parseQueries(listOf(url)) }
        }
        resultViewModel.items.observe(viewLifecycleOwner) { results ->
            list.removeAllViews()
            results.forEach { list.addView(TextView(requireContext()).apply { text = "${it.title}\n${it.author}" }) }
        }
        return ScrollView(requireContext()).apply { addView(list) }
    }
}
