package co.ab180.airbridge.core.collecting.common

import co.ab180.airbridge.core.thirdparty.common.ipc.ServiceClient
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import java.io.Closeable

/**
 * Runs one request on a fresh client and always closes it. Null when the service is not there,
 * the request fails or it times out.
 */
internal class ServiceClientRunner<T>(private val createClient: () -> ServiceClient<T>) : Closeable {
    @Volatile
    private var client: ServiceClient<T>? = null

    suspend fun request(): T? {
        val client = createClient().also { client = it }
        return try {
            if (client.isServiceAvailable()) client.request() else null
        } catch (e: TimeoutCancellationException) {
            null
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            null
        } finally {
            client.close()
        }
    }

    override fun close() {
        client?.close()
    }
}
