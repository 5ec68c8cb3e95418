// Stand-in for the video site that InfoUtil asks: a small HTTP server on this machine over the catalog
// beside this file (id|title|author|playlist ids). It answers /info?q= and /playlist?url= with a JSON
// array of {url, title, author}.
package videosite

import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder

class VideoSite(catalog: File = File("stubs/videosite/catalog.txt")) {

    private class Video(val id: String, val title: String, val author: String, val lists: List<String>)

    private val videos = catalog.readLines().filter { it.isNotBlank() }.map {
        val (id, title, author, lists) = it.split("|")
        Video(id, title, author, lists.split(","))
    }
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base address to set as "api_url". */
    val url get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/info") { exchange -> answer(exchange) { info(it) } }
        server.createContext("/playlist") { exchange -> answer(exchange) { listed(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun answer(exchange: com.sun.net.httpserver.HttpExchange, find: (String) -> List<Video>) {
        val value = URLDecoder.decode(exchange.requestURI.rawQuery.substringAfter('='), "UTF-8")
        val body = JSONArray(find(value).map {
            JSONObject(mapOf("url" to "https://www.youtube.com/watch?v=${it.id}", "title" to it.title, "author" to it.author))
        }).toString().toByteArray()
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun param(name: String, url: String) = Regex("[?&]$name=([^&]+)").find(url)?.groupValues?.get(1)

    /** A video link gives that video, a list or channel link its videos, other text the titles holding every word. */
    private fun info(query: String): List<Video> {
        val id = param("v", query)
        if (id != null) return videos.filter { it.id == id }
        if (param("list", query) != null || "/@" in query) return listed(query)
        val words = query.lowercase().split(" ").filter { it.isNotEmpty() }
        return videos.filter { video -> words.all { it in video.title.lowercase() } }
    }

    /** The videos of the list= id (a mix too) or of the /@name author. */
    private fun listed(url: String): List<Video> {
        val list = param("list", url)
        if (list != null) return videos.filter { list in it.lists }
        val author = Regex("/@([^/?&]+)").find(url)?.groupValues?.get(1) ?: return emptyList()
        return videos.filter { it.author.equals(author, true) }
    }
}
