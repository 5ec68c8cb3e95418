package com.ixriro.go2down.database.models

/** One row of the search history. */
data class SearchHistoryItem(val query: String)
