/*
 * Holds an HTTP status code and at most one form of body: a decoded string, raw bytes, or neither
 * when only the status matters.
 */
package com.elvovia.ad.internal.http

import java.nio.charset.StandardCharsets

internal class HttpContent {
    val statusCode: Int
    val rawContents: ByteArray?
    private val contentAsString: String?

    fun getContentAsString(): String? {
        // Prefers the stored string; otherwise decodes the raw bytes as UTF-8 on every call, and
        // returns null when the content was built with neither.
        return contentAsString ?: rawContents?.toString(StandardCharsets.UTF_8)
    }

    constructor(statusCode: Int, url: String, contentAsString: String) {
        this.statusCode = statusCode
        this.rawContents = null
        this.contentAsString = contentAsString
    }

    constructor(url: String, statusCode: Int) {
        this.statusCode = statusCode
        this.rawContents = null
        this.contentAsString = null
    }

    constructor(url: String, statusCode: Int, rawContents: ByteArray) {
        this.statusCode = statusCode
        this.rawContents = rawContents
        this.contentAsString = null
    }
}
