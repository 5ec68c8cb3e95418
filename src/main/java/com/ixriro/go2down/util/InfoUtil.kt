/*
 * Every request goes through get, which reads the base address anew on each call and blocks the
 * caller on the network, so callers stay off the main thread.
 */
package com.ixriro.go2down.util

import android.content.Context
import androidx.preference.PreferenceManager
import com.ixriro.go2down.database.models.ResultItem
import org.json.JSONArray
import java.net.URL
import java.net.URLEncoder

/** Asks the video site, whose address is the default preference "api_url". A failed request throws. */
class InfoUtil(private val context: Context) {

    /** The results of keywords or of one video's link. */
    fun getInfo(query: String) = get("/info?q=", query)

    /** The videos of a playlist, a mix or a channel. */
    fun getPlaylist(url: String) = get("/playlist?url=", url)

    private fun get(path: String, value: String): List<ResultItem> {
        val base = PreferenceManager.getDefaultSharedPreferences(context).getString("api_url", "")
        // URL-encoding keeps spaces and & in the value inside one parameter: "a b" goes as a+b.
        val json = JSONArray(URL(base + path + URLEncoder.encode(value, "UTF-8")).readText())
        return (0 until json.length()).map {
            // Each object needs url, title and author; a missing key throws and fails the whole
            // request.
            json.getJSONObject(it).run { ResultItem(getString("url"), getString("title"), getString("author")) }
        }
    }
}
