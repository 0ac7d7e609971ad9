/*
 * Gets the Google advertising ID through a ServiceClientRunner that wraps
 * GoogleAdvertisingIdClient, and maps the result to IdentifierInfoDto with the client's own
 * limit-ad-tracking flag.
 */
package co.ab180.airbridge.core.collecting.advertisementid.runner

import android.content.Context
import co.ab180.airbridge.core.collecting.advertisementid.dto.IdentifierInfoDto
import co.ab180.airbridge.core.collecting.common.ServiceClientRunner
import co.ab180.airbridge.core.common.extension.isUUID
import co.ab180.airbridge.core.thirdparty.google.identifier.AdvertisingInfo
import co.ab180.airbridge.core.thirdparty.google.identifier.GoogleAdvertisingIdClient

internal class GoogleIdentifierRunnerImpl(
    context: Context,
) : GoogleIdentifierRunner {

    private val clientRunner: ServiceClientRunner<AdvertisingInfo> =
        ServiceClientRunner { GoogleAdvertisingIdClient(context) }

    /**
     * A null result from the runner, or an ID that fails the UUID check, makes this return null.
     */
    override suspend fun request(): IdentifierInfoDto? = clientRunner.request()?.takeIf {
        it.id.isUUID()
    }?.let { advertisingInfo ->
        IdentifierInfoDto(
            advertisingId = advertisingInfo.id,
            isLAT = advertisingInfo.limitAdTrackingEnabled,
        )
    }

    /**
     * Delegates to the runner, so the client it manages is released along with this object.
     */
    override fun close() {
        clientRunner.close()
    }
}
