/*
 * Sends one request per call over HttpURLConnection and returns the status code with the body text
 * as a Response. It leaves status checks to callers, such as AirbridgeCore's successful().
 */
package co.ab180.airbridge.core.common.network

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Blocking JSON requests over HttpURLConnection; every request carries the given headers.
 */
internal class HttpClient(private val headers: Map<String, String>) {

    @Throws(IOException::class)
    fun request(method: String, url: String, body: JSONObject? = null): Response {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.requestMethod = method
            connection.connectTimeout = TIMEOUT_MILLIS
            connection.readTimeout = TIMEOUT_MILLIS
            headers.forEach(connection::setRequestProperty)
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // doOutput is set before this write so that the connection can send a body.
                // Kotlin's toByteArray encodes UTF-8, which matches the declared charset.
                connection.outputStream.use { it.write(body.toString().toByteArray()) }
            }
            val code = connection.responseCode
            // For codes 400 and above, the body comes from errorStream. That stream may be null,
            // and then the body falls back to an empty string.
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            return Response(code, stream?.bufferedReader()?.use { it.readText() }.orEmpty())
        } finally {
            // Runs both after a reply and after an IOException, so the connection is released
            // either way.
            connection.disconnect()
        }
    }

    private companion object {
        const val TIMEOUT_MILLIS = 10_000
    }
}
