/*
 * Suspending source for key "amazon"; AirbridgeCore reports a null result as a
 * NoSuchElementException failure.
 */
package co.ab180.airbridge.core.collecting.advertisementid.runner

import co.ab180.airbridge.core.collecting.advertisementid.dto.IdentifierInfoDto
import java.io.Closeable

internal interface AmazonIdentifierRunner : Closeable {
    suspend fun request(): IdentifierInfoDto?
}
