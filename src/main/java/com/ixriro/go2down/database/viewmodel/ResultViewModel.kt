/*
 * Backs the search screens: search history lives in SQLite through DBHelper, and results come from
 * InfoUtil. Query results gather in one list shared by every instance through the companion and
 * reach screens through items. Playlist and mix fetches run as a coroutine on IO and post to their
 * own LiveData.
 */
package com.ixriro.go2down.database.viewmodel

import android.app.Application
import androidx.core.content.contentValuesOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ixriro.go2down.database.DBHelper
import com.ixriro.go2down.database.models.ResultItem
import com.ixriro.go2down.database.models.SearchHistoryItem
import com.ixriro.go2down.util.InfoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class ResultViewModel(application: Application) : AndroidViewModel(application) {

    private val dbHelper = DBHelper(application)
    private val infoUtil = InfoUtil(application)
    /**
     * Only the newest playlist or mix fetch is kept, so cancelQueries stops that one.
     */
    private var parseJob: Job? = null

    val items: LiveData<List<ResultItem>> get() = results
    val nwePlaylistOrMixSearch = MutableLiveData(false)
    val parsePlayListSuccess = MutableLiveData<ArrayList<ResultItem>>()
    val parseMixSuccess = MutableLiveData<ArrayList<ResultItem>>()

    fun getSearchHistory(): List<SearchHistoryItem> =
        dbHelper.readableDatabase.rawQuery("SELECT query FROM search_history ORDER BY rowid DESC", null).use {
            generateSequence { if (it.moveToNext()) SearchHistoryItem(it.getString(0)) else null }.toList()
        }

    fun addSearchQueryToHistory(query: String) {
        dbHelper.writableDatabase.insert("search_history", null, contentValuesOf("query" to query))
    }

    fun deleteAllSearchQuery() {
        dbHelper.writableDatabase.delete("search_history", null, null)
    }

    /** Called on the main thread, so a screen that observes right after shows no old results. */
    fun deleteAll() = synchronized(found) {
        // Same lock as parseQueries, so a clear never lands halfway through an append.
        found.clear()
        results.value = emptyList()
    }

    /** Adds each query's results to the shared results; a failed query adds none. */
    fun parseQueries(queries: List<String>) = queries.forEach { query ->
        val items = try { infoUtil.getInfo(query) } catch (e: Exception) { emptyList() }
        // Locked because instances on different threads share found.
        synchronized(found) {
            // Keeps the items whose url is not yet listed: found holding a and b plus new b and c
            // gives a, b, c.
            found += items.filter { item -> found.none { it.url == item.url } }
            // Posts a copy, so observers never see the list that later appends change.
            results.postValue(found.toList())
        }
    }

    fun parsePlayList(url: String) = parse(url, parsePlayListSuccess)

    fun parseMix(url: String) = parse(url, parseMixSuccess)

    fun cancelQueries() = parseJob?.cancel()

    /**
     * Sets the flag directly, so call it on the main thread; a failed fetch posts an empty list.
     */
    private fun parse(url: String, success: MutableLiveData<ArrayList<ResultItem>>) {
        nwePlaylistOrMixSearch.value = true
        parseJob = viewModelScope.launch(Dispatchers.IO) {
            val items = try { ArrayList(infoUtil.getPlaylist(url)) } catch (e: Exception) { ArrayList() }
            // Cancelling does not stop the request itself; this check keeps a cancelled fetch from
            // posting.
            if (isActive) success.postValue(items)
        }
    }

    companion object {
        // Each screen has its own ResultViewModel; all of them show the same results.
        private val found = ArrayList<ResultItem>()
        /**
         * Starts empty, so items has a value before any search.
         */
        private val results = MutableLiveData<List<ResultItem>>(emptyList())
    }
}
