/*
 * Builds and shows the two search-history dialogs, each handing the user's choice back through a
 * callback.
 */
package com.ixriro.go2down.util

import android.content.Context
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixriro.go2down.R

object CommonUtil {

    /** Asks before all search history is deleted; calls onDelete only when the user confirms. */
    fun buildDeleteSearchRecordDialog(context: Context, onDelete: () -> Unit) {
        // Cancel has no listener, so it just closes the dialog.
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.delete_search_history_title)
            .setMessage(R.string.delete_search_history_content)
            .setPositiveButton(R.string.text_delete) { _, _ -> onDelete() }
            .setNegativeButton(R.string.text_cancel, null)
            .show()
    }

    /** Offers, for one history query: 0 delete all search history, 1 remove this item, 2 cancel. */
    fun buildSelectSearchRecordOptionsDialog(context: Context, query: String, onSelect: (Int) -> Unit) {
        // which is the tapped row's index in search_record_options, so that array's order sets the
        // codes onSelect gets.
        MaterialAlertDialogBuilder(context)
            .setTitle(query)
            .setItems(R.array.search_record_options) { _, which -> onSelect(which) }
            .show()
    }
}
