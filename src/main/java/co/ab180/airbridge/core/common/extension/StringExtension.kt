package co.ab180.airbridge.core.common.extension

import android.net.Uri
import co.ab180.airbridge.core.common.Version

/**
 * The whole string must be the dashed 8-4-4-4-12 hex form, in either case. Braces or missing
 * dashes fail.
 */
fun String.isUUID(): Boolean =
    matches(Regex("[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}"))

/**
 * Parse string and split query parameter into map.
 * 1. Split at the first occurrence of the delimiter(=) into a maximum of 2 substrings
 * 2. Ignore pairs without a delimiter or with a blank key.
 */
fun String.splitQueryParameter(): Map<String, String> = split("&")
    // split key=value into ["key", "value"] or ["key", ""]. Resulted size must be 2.
    .map { it.split("=", limit = 2) }
    .filter { it.size == 2 && !it[0].isBlank() }
    .associate { it[0] to it[1] }

fun String.getVersion(): Version? {
    val versionString = substringBefore("-")

    val versionSubStrings = versionString.split(".")

    val major = versionSubStrings.getOrNull(0)?.toIntOrNull()
    val minor = versionSubStrings.getOrNull(1)?.toIntOrNull()
    val patch = versionSubStrings.getOrNull(2)?.toIntOrNull()

    return if (major != null && minor != null && patch != null) {
        Version(major, minor, patch)
    } else null
}

fun String.toUri(): Uri = Uri.parse(this)
