/*
 * Reads the advertising ID from the device's secure system settings and returns it only when the
 * limit_ad_tracking setting is 0 and the ID passes the UUID check; in every other case, including
 * any exception, it returns null.
 */
package co.ab180.airbridge.core.collecting.advertisementid.runner

import android.content.Context
import android.provider.Settings
import co.ab180.airbridge.core.collecting.advertisementid.dto.IdentifierInfoDto
import co.ab180.airbridge.core.common.extension.isUUID

internal class AmazonIdentifierRunnerImpl(
    private val context: Context,
) : AmazonIdentifierRunner {

    val tag: String
        get() = "AmazonIdentifier"

    /**
     * Settings.Secure.getInt throws when the setting does not exist, so on a device without it
     * runCatching catches the exception and getOrElse returns null.
     */
    override suspend fun request(): IdentifierInfoDto? = runCatching {
        val contentResolver = context.contentResolver

        // Check `limit_ad_tracking` value on Amazon Fire device
        Settings.Secure.getInt(
            contentResolver,
            "limit_ad_tracking",
        ).takeIf { limitAdTracking -> limitAdTracking == 0 } ?: return null

        // Get `advertising_id` value on Amazon Fire device
        Settings.Secure.getString(
            contentResolver,
            "advertising_id",
        ).takeIf {
            // An ID that fails the UUID check makes the whole request return null.
            it.isUUID()
        }?.let { advertisingId ->
            // Only the advertising ID is available here, so LAT is set to false
            IdentifierInfoDto(
                advertisingId = advertisingId,
                isLAT = false,
            )
        }
    }.getOrElse {
        return null
    }

    override fun close() {}
}
