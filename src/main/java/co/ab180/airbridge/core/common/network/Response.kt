package co.ab180.airbridge.core.common.network

/**
 * A server's reply: its status code and its body as text.
 */
class Response(val code: Int, val responseBody: String) {
    val isSuccessful: Boolean
        get() = code in 200..299
}
