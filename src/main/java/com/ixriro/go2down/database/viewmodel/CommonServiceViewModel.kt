/*
 * A view model with no state or methods of its own.
 */
package com.ixriro.go2down.database.viewmodel

import androidx.lifecycle.ViewModel

class CommonServiceViewModel : ViewModel()
