package co.ab180.airbridge.core.collecting.installreferrer.runner

import co.ab180.airbridge.common.ReferrerDetails
import java.io.Closeable

/**
 * Asks one store for the app's install referrer; null when the store is absent, refuses or has
 * none.
 */
internal interface InstallReferrerRunner : Closeable {
    suspend fun request(): ReferrerDetails?
}
