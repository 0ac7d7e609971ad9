/*
 * Reads the install referrer that Meta's apps keep for this app, asking each app's
 * InstallReferrerProvider with the app's Meta app ID; the first app that has one answers.
 */
package co.ab180.airbridge.core.collecting.installreferrer.runner

import android.content.Context
import android.net.Uri
import co.ab180.airbridge.common.ReferrerDetails

internal class MetaInstallReferrerRunnerImpl(
    private val context: Context,
    private val metaAppID: String?,
) : InstallReferrerRunner {

    /**
     * actual_timestamp is when the ad was clicked (is_ct 1) or seen; only a click gives the click
     * timestamp. Meta does not report when the install began.
     */
    override suspend fun request(): ReferrerDetails? {
        val appID = metaAppID ?: return null
        for (authority in AUTHORITIES) {
            val details = runCatching {
                context.contentResolver.query(Uri.parse("content://$authority/$appID"), COLUMNS, null, null, null)?.use {
                    if (!it.moveToFirst() || it.isNull(0)) return@use null
                    val clickTimestamp = if (it.getInt(1) == 1) it.getLong(2) else 0L
                    ReferrerDetails(it.getString(0), clickTimestamp, 0L)
                }
            }.getOrNull()
            if (details != null) return details
        }
        return null
    }

    override fun close() {}

    private companion object {
        val AUTHORITIES = listOf(
            "com.facebook.katana.provider.InstallReferrerProvider",
            "com.instagram.contentprovider.InstallReferrerProvider",
            "com.facebook.orca.provider.InstallReferrerProvider",
        )
        val COLUMNS = arrayOf("install_referrer", "is_ct", "actual_timestamp")
    }
}
