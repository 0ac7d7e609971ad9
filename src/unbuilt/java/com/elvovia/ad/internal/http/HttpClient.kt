/*
 * Performs an HTTP request through HttpConnectionManager and turns the outcome into an
 * HttpResponse: an ErrorResult holding an AdError, or a SuccessResult holding HttpContent. request
 * creates and connects the connection, hands it to readResponse and disconnects afterwards.
 * readResponse reads the body only for 2xx codes, keeping it as text or bytes depending on
 * Content-Type. For 3xx it follows the Location header by calling request again with a smaller
 * redirect budget, and any other status succeeds without a body.
 */
package com.elvovia.ad.internal.http

import android.content.Context
import android.webkit.WebSettings
import com.elvovia.ad.internal.AdError
import com.elvovia.ad.internal.ErrorCode
import com.elvovia.ad.internal.http.connection.HttpConnection
import com.elvovia.ad.internal.http.connection.HttpConnectionManager
import com.elvovia.ad.internal.util.ErrorResult
import com.elvovia.ad.internal.util.HttpResponse
import com.elvovia.ad.internal.util.SuccessResult
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

/**
 * Redirect budget for one chain; each followed redirect lowers redirectsLeft by one.
 */
private const val MAX_REDIRECTS = 20

internal class HttpClient(
    applicationContext: Context, private val connectionManager: HttpConnectionManager
) {
    /**
     * Resolved once per client from WebSettings and used whenever a caller passes no user agent.
     */
    private val defaultUserAgent = WebSettings.getDefaultUserAgent(applicationContext)

    fun request(
        url: String, method: String, body: String?, acceptType: String?, userAgent: String?,
        redirectsLeft: Int = MAX_REDIRECTS
    ): HttpResponse {
        val resolvedUserAgent = userAgent ?: defaultUserAgent
        // Asks for gzip or deflate encoding and passes 10000 for both timeout arguments; a failure
        // to create the connection returns its error unchanged.
        val connectionResult = connectionManager.createHttpURLConnection(
            url, method, body, null, "gzip, deflate", acceptType,
            resolvedUserAgent, 10000,
            10000
        )
        if (!connectionResult.isSuccess) {
            return ErrorResult(connectionResult.error)
        }
        val connection = connectionResult.value
        val connectResult = connection.connect()
        if (!connectResult.isSuccess) {
            return ErrorResult(connectResult.error)
        }
        // Passes the resolved user agent on, so followed redirects keep the same one.
        val response = readResponse(connection, url, resolvedUserAgent, redirectsLeft)
        // The connection is released only after readResponse returns, so during a redirect chain
        // each earlier connection stays open until the whole chain finishes.
        connection.disconnect()
        return response
    }

    fun readResponse(
        connection: HttpConnection, url: String, userAgent: String,
        redirectsLeft: Int = MAX_REDIRECTS
    ): HttpResponse {
        val responseCodeResult = connection.readResponseCode()
        if (!responseCodeResult.isSuccess) {
            return ErrorResult(responseCodeResult.error)
        }
        val responseCode = responseCodeResult.value

        // Success range: the whole body is read into memory before anything is returned.
        if (responseCode in 200 until 300) {
            val bo = ByteArrayOutputStream()
            // 16 KB read chunk; the buffer is reused on each pass and only nRead bytes are copied
            // out.
            val buffer = ByteArray(16384)

            while (true) {
                val readResult = connection.read(buffer)
                if (!readResult.isSuccess) {
                    return ErrorResult(readResult.error)
                }
                val nRead = readResult.value
                // A count of zero or less ends the body; a failed read returns its error and
                // discards whatever was already read.
                if (nRead <= 0) {
                    break
                }
                bo.write(buffer, 0, nRead)
            }
            try {
                bo.flush()
            } catch (e: IOException) {
                return ErrorResult(
                    AdError(
                        ErrorCode.NET_UTIL_BYTE_ARRAY_OUTPUT_STREAM_FLUSH_EXCEPTION,
                        e
                    )
                )
            }
            val rawContents = bo.toByteArray()
            // Any failure while reading the header is treated as an absent Content-Type, which
            // leads to a byte body.
            val contentType = runCatching { connection.urlConnection.contentType }.getOrNull()
            // Only these prefixes are decoded as UTF-8, whatever charset parameter is present; for
            // example text/html; charset=utf-8 becomes a string, while image/png stays raw bytes.
            if (contentType != null && (contentType.startsWith("text/") || contentType.startsWith("javascript") || contentType.startsWith(
                    "ecmascript"
                ) || contentType.startsWith("application/json"))
            ) {
                val contents = rawContents.toString(Charsets.UTF_8)
                val httpContent = HttpContent(responseCode, url, contents)
                return SuccessResult(httpContent)
            } else {
                // Non-text or unknown types keep the raw bytes; getContentAsString can still
                // decode them later.
                val httpContent = HttpContent(url, responseCode, rawContents)
                return SuccessResult(httpContent)
            }
        } else if (responseCode in 300 until 400) {
            // redirect handling; once the chain is MAX_REDIRECTS long the redirect is returned unfollowed
            val redirectedUrl = runCatching { connection.urlConnection.getHeaderField("Location") }.getOrNull()
                ?.takeIf { redirectsLeft > 0 }
                ?: return SuccessResult(HttpContent(url, responseCode))

            try {
                // Resolving against the current url lets a relative Location such as ../next
                // become an absolute address instead of failing to parse.
                val baseUrl = URL(url)
                // resolve relative redirects so they don't cause MalformedURLException
                val newUrl = URL(baseUrl, redirectedUrl).toString()
                // Redirects are always followed as a body-less GET with no accept type, whatever
                // the original method was. Starting from 20, the chain follows up to 20 redirects,
                // and the 21st 3xx response is returned as is.
                return request(newUrl, "GET", null, null, userAgent, redirectsLeft - 1)
            } catch (e: MalformedURLException) {
                return ErrorResult(
                    AdError(
                        ErrorCode.NET_UTIL_REDIRECT_URL_IS_MALFORMED,
                        e
                    )
                )
            }
        } else {
            // return (url, response_code) without reading the response body
            return SuccessResult(HttpContent(url, responseCode))
        }
    }

}
