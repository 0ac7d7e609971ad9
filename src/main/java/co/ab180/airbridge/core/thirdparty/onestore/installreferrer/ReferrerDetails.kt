/*
 * Wraps a Bundle and exposes its install-referrer entries as read-only properties, re-reading the
 * bundle on each access.
 */
package co.ab180.airbridge.core.thirdparty.onestore.installreferrer

import android.os.Bundle

class ReferrerDetails(origin: Bundle) {
    private val bundle: Bundle = origin

    val installReferrer: String?
        get() = bundle.getString("install_referrer")

    /**
     * Bundle.getLong returns 0 for an absent key, so a missing timestamp reads as 0.
     */
    val referrerClickTimestampSeconds: Long
        get() = bundle.getLong("referrer_click_timestamp_seconds")

    val installBeginTimestampSeconds: Long
        get() = bundle.getLong("install_begin_timestamp_seconds")

    val description: String?
        get() = bundle.getString("description")

    val oneStorePID: String?
        get() = bundle.getString("onestore_pid")

    /**
     * Bundle.getInt returns 0 for an absent key, so this value is never null.
     */
    val resultCode: Int?
        get() = bundle.getInt("result_code")
}
