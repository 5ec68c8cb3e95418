/*
 * A view model with no state; it holds a Type enum with one value.
 */
package com.ixriro.go2down.database.viewmodel

import androidx.lifecycle.ViewModel

class DownloadViewModel : ViewModel() {
    enum class Type { video }
}
