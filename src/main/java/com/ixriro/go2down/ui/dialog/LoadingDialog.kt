/*
 * Shows a plain loading message; both view models are lateinit, so resultViewModel must be set
 * before the dialog can be cancelled, or onCancel throws.
 */
package com.ixriro.go2down.ui.dialog

import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.ixriro.go2down.R
import com.ixriro.go2down.database.viewmodel.CommonServiceViewModel
import com.ixriro.go2down.database.viewmodel.ResultViewModel

/** Asks the user to wait while a playlist or mix loads; cancelling it stops the loading. */
class LoadingDialog : DialogFragment() {

    lateinit var commonServiceViewModel: CommonServiceViewModel
    lateinit var resultViewModel: ResultViewModel

    override fun onCreateDialog(savedInstanceState: Bundle?) =
        MaterialAlertDialogBuilder(requireContext()).setMessage(R.string.text_loading).create()

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        // onCancel runs for back or an outside tap, not for dismiss() from code, so closing the
        // dialog after loading cancels nothing.
        resultViewModel.cancelQueries()
    }
}
