/*
 * Reads HMS's channel info (the Huawei AppGallery install referrer) through a ServiceClientRunner
 * that wraps HuaweiInstallReferrerClient.
 */
package co.ab180.airbridge.core.collecting.installreferrer.runner

import android.content.Context
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.core.collecting.common.ServiceClientRunner
import co.ab180.airbridge.core.thirdparty.huawei.installreferrer.HuaweiInstallReferrerClient

/**
 * Registered under the qualifier "huawei". ServiceClientRunner makes a fresh
 * HuaweiInstallReferrerClient for each request and closes it afterwards. It turns an absent
 * service, a failure or a TimeoutCancellationException into null.
 */
internal class HuaweiInstallReferrerRunnerImpl(
    context: Context,
) : InstallReferrerRunner {

    private val clientRunner: ServiceClientRunner<ReferrerDetails> =
        ServiceClientRunner { HuaweiInstallReferrerClient(context) }

    override suspend fun request(): ReferrerDetails? = clientRunner.request()

    /**
     * Closes the latest client, which unbinds the service of a request that is still running.
     */
    override fun close() {
        clientRunner.close()
    }
}
