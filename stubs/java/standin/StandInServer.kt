/*
 * Stand-in for the service behind co.ab180.airbridge (events, tracking links, deferred deeplinks),
 * which can't be had here: a small HTTP server on loopback that does the work on what it receives.
 *   POST {base}/apps/{app}/events            a JSON event: stored in arrival order; GET: the list
 *   POST {base}/apps/{app}/tracking-links    {"channel","option"}: {"shortURL": "{base}/links/{id}"}
 *   POST {base}/links/{id}/impression|click  {"deviceUUID"}: {"deeplink": the option's deeplink_url}
 *   GET  {base}/apps/{app}/deferred-deeplink?deviceUUID=..: the deeplink of that device's latest click
 * Every request must carry the app token header. Port 0 takes a free port.
 */
package standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.Closeable
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicInteger

class StandInServer(port: Int = 0) : Closeable {
    private class Link(val app: String, val option: JSONObject)

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val events = mutableMapOf<String, JSONArray>()
    private val links = mutableMapOf<String, Link>()
    private val latestClicks = mutableMapOf<Pair<String, String>, Any>()
    private val linkCount = AtomicInteger()

    val baseUrl: String
        get() = "http://127.0.0.1:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            exchange.use {
                val (code, reply) = try {
                    synchronized(this) { handle(it) }
                } catch (e: Exception) {
                    400 to JSONObject().put("error", e.toString())
                }
                val bytes = reply.toString().toByteArray()
                it.responseHeaders.add("Content-Type", "application/json")
                it.sendResponseHeaders(code, bytes.size.toLong())
                it.responseBody.write(bytes)
            }
        }
        server.start()
    }

    private fun handle(exchange: HttpExchange): Pair<Int, Any> {
        if (exchange.requestHeaders.getFirst(TOKEN_HEADER).isNullOrBlank()) return 401 to error("no app token")
        val path = exchange.requestURI.path.split('/').filter { it.isNotEmpty() }
        val post = exchange.requestMethod == "POST"
        val body = if (post) JSONObject(exchange.requestBody.reader().readText()) else JSONObject()
        return when {
            path.size == 3 && path[0] == "apps" && path[2] == "events" -> {
                val list = events.getOrPut(path[1]) { JSONArray() }
                if (post) list.put(body)
                200 to if (post) JSONObject() else list
            }
            path.size == 3 && path[0] == "apps" && path[2] == "tracking-links" && post -> {
                if (body.optString("channel").isBlank()) return 400 to error("channel is blank")
                val id = "link${linkCount.incrementAndGet()}"
                links[id] = Link(path[1], body.optJSONObject("option") ?: JSONObject())
                200 to JSONObject().put("shortURL", "$baseUrl/links/$id")
            }
            path.size == 3 && path[0] == "links" && path[2] in setOf("impression", "click") && post -> {
                val link = links[path[1]] ?: return 404 to error("unknown link")
                val deeplink = link.option.opt("deeplink_url") ?: JSONObject.NULL
                if (path[2] == "click") latestClicks[link.app to body.getString("deviceUUID")] = deeplink
                200 to JSONObject().put("deeplink", deeplink)
            }
            path.size == 3 && path[0] == "apps" && path[2] == "deferred-deeplink" && !post -> {
                val device = query(exchange)["deviceUUID"] ?: return 400 to error("no deviceUUID")
                200 to JSONObject().put("deeplink", latestClicks[path[1] to device] ?: JSONObject.NULL)
            }
            else -> 404 to error("not found")
        }
    }

    private fun query(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split('&').map { it.split('=', limit = 2) }
            .filter { it.size == 2 }.associate { it[0] to URLDecoder.decode(it[1], "UTF-8") }

    private fun error(message: String) = JSONObject().put("error", message)

    override fun close() {
        server.stop(0)
    }

    companion object {
        const val TOKEN_HEADER = "App-Token"
    }
}
