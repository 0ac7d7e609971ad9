/*
 * Rebuilds a dead ad player for an ad object, waits for the new player to load, and reports the
 * outcome as a Result. A player needs recovery only when its scope is no longer active. Recovery
 * is attempted only if it is enabled in the native configuration, the WebView render process is
 * gone, and the player is not embeddable. A new scope, container, bridge and player are then built
 * and the stored ad URL is loaded, all under one load timeout. On failure, whatever was built is
 * destroyed, a failure diagnostic is sent, and the old player and scope are put back on the ad
 * object.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.adplayer.AdPlayer
import com.unity3d.ads.adplayer.EmbeddableAdPlayer
import com.unity3d.ads.adplayer.WebViewContainer
import com.unity3d.ads.adplayer.model.LoadEvent
import com.unity3d.ads.core.data.model.AdObject
import com.unity3d.ads.core.data.model.CoroutineOpportunity
import com.unity3d.ads.core.data.repository.DeviceInfoRepository
import com.unity3d.ads.core.data.repository.SessionRepository
import com.unity3d.ads.core.extensions.elapsedMillis

import java.util.concurrent.CancellationException

import kotlin.time.TimeMark
import kotlin.time.TimeSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.isActive
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

class AndroidRecoverAdPlayer(
    private val getWebViewContainerUseCase: GetWebViewContainerUseCase,
    private val getWebViewBridge: GetWebViewBridgeUseCase,
    private val getAdPlayer: GetAdPlayer,
    private val getHandleInvocationsFromAdViewer: HandleInvocationsFromAdViewer,
    private val deviceInfoRepository: DeviceInfoRepository,
    private val sessionRepository: SessionRepository,
    private val sendDiagnosticEvent: SendDiagnosticEvent,
    private val createAdPlayerScope: () -> CoroutineScope,
) : RecoverAdPlayer {
    /**
     * Serializes every invoke call on this instance. A second caller for an ad object that was
     * just recovered finds the new player's scope active and gets NotNeeded.
     */
    private val mutex = Mutex()

    override suspend operator fun invoke(adObject: AdObject): Result {
        mutex.withLock {
            val player: AdPlayer = adObject.adPlayer ?: return Result.NotRecoverable
            // A live scope means the player is still usable, so nothing is rebuilt.
            if (player.scope.isActive) return Result.NotNeeded

            val isRecoveryEnabled = sessionRepository.getNativeConfiguration().recoveryConfiguration.recoveryEnabled
            val isRenderProcessGone = player.isRenderProcessGone()

            // If any condition fails, the call returns NotRecoverable without sending a diagnostic
            // event.
            if (
                !isRecoveryEnabled
                || !isRenderProcessGone
                || player is EmbeddableAdPlayer
            ) return Result.NotRecoverable

            val startTime = TimeSource.Monotonic.markNow()
            val data = adObject.adViewerLoadData
                ?: return failed(adObject, startTime, RecoverAdPlayer.REASON_NO_LOAD_DATA, null)

            // The flag is set before the attempt starts and is left true even if recovery then
            // fails.
            adObject.recovered = true

            // The old scope is kept so that restore can reattach it on failure.
            val deadScope = adObject.adScope
            val scope = createAdPlayerScope()
            var container: WebViewContainer? = null
            var newPlayer: AdPlayer? = null
            var recovered = false

            try {
                val timeout = sessionRepository.getNativeConfiguration().adPlayerConfiguration.loadTimeoutMs

                // The timeout covers every step from creating the container through to the first
                // load event.
                val result = withTimeout(timeout) {
                    // The scope is swapped before anything is built, so the container and player
                    // are created against the new scope tagged with the opportunity id.
                    adObject.adScope = scope + CoroutineOpportunity(adObject.opportunityId)
                    val webViewContainer = getWebViewContainerUseCase(scope, adObject)
                    // Saved as soon as it exists, so cleanup can destroy it if a later step
                    // throws.
                    container = webViewContainer
                    val webBridge = getWebViewBridge(webViewContainer, scope)
                    val adPlayer = getAdPlayer(
                        webBridge,
                        webViewContainer,
                        adObject,
                        adObject.adType
                    )
                    newPlayer = adPlayer
                    adObject.adPlayer = adPlayer

                    webBridge.setExposedFunctions(
                        getHandleInvocationsFromAdViewer(
                            data.adData,
                            data.adDataRefreshToken,
                            data.impressionConfiguration,
                            adObject
                        )
                    )

                    webViewContainer.loadUrl(data.webViewUrl)

                    // Suspends until the new player emits its first load event, which is either
                    // success or LoadEvent.Error.
                    adPlayer.onLoadEvent.first()
                }

                if (result is LoadEvent.Error) {
                    return cleanUpAndFail(adObject, startTime, newPlayer, container, scope, RecoverAdPlayer.REASON_AD_VIEWER_ERROR, result.message)
                }

                // This cannot be null here, because the timeout block assigns the player before it
                // returns.
                val playerInternal = requireNotNull(newPlayer)
                // Launched in the new player's scope, so these PII updates stop when that scope is
                // cancelled.
                deviceInfoRepository
                    .getAllowedPii()
                    .onEach { playerInternal.onAllowedPiiChange(it.toByteArray()) }
                    .launchIn(playerInternal.scope)

                sendDiagnosticEvent(
                    "native_ad_player_recovery_success_time",
                    measuredTime = startTime.elapsedMillis(),
                    adObject = adObject
                )

                // Set only after every step has succeeded, so the finally block keeps the new
                // player.
                recovered = true
                return Result.Recovered
            } catch (e: TimeoutCancellationException) {
                return cleanUpAndFail(adObject, startTime, newPlayer, container, scope, RecoverAdPlayer.REASON_TIMEOUT, null)
            } catch (e: CancellationException) {
                withContext(NonCancellable) {
                    destroy(newPlayer, container, scope)
                }
                throw e
            } catch (e: Throwable) {
                return cleanUpAndFail(adObject, startTime, newPlayer, container, scope, RecoverAdPlayer.REASON_EXCEPTION, e.message)
            } finally {
                // Put the previous player and scope back unless recovery succeeded
                if (!recovered) {
                    restore(adObject, player, deadScope)
                }
            }
        }
    }

    private suspend fun cleanUpAndFail(
        adObject: AdObject,
        startTime: TimeMark,
        newPlayer: AdPlayer?,
        newContainer: WebViewContainer?,
        adPlayerScope: CoroutineScope,
        reason: String,
        reasonDebug: String?
    ): Result.Failed {
        withContext(NonCancellable) {
            destroy(newPlayer, newContainer, adPlayerScope)
        }
        return failed(adObject, startTime, reason, reasonDebug)
    }

    private suspend fun destroy(
        newPlayer: AdPlayer?,
        newContainer: WebViewContainer?,
        adPlayerScope: CoroutineScope,
    ) {
        // Only one branch runs: the player is destroyed if it was created, otherwise the
        // container, otherwise only the scope is cancelled.
        when {
            newPlayer != null -> newPlayer.destroy()
            newContainer != null -> newContainer.destroy()
            else -> adPlayerScope.cancel()
        }
    }

    private fun failed(
        adObject: AdObject,
        startTime: TimeMark,
        reason: String,
        reasonDebug: String?,
    ): Result.Failed {
        // Timing starts after the early checks, so it measures from the load-data lookup onward.
        val measuredTime = startTime.elapsedMillis()
        sendDiagnosticEvent(
            "native_ad_player_recovery_failure_time",
            measuredTime,
            tags = buildMap {
                put("reason", reason)
                // The tag is left out when there is no detail, for example on a timeout, which
                // passes null.
                if (reasonDebug != null) put("reason_debug", reasonDebug)
            },
            adObject = adObject
        )

        return Result.Failed(reason)
    }

    /**
     * Reattaches the pre-recovery player and scope so that the ad object is left as it was before.
     */
    private fun restore(adObject: AdObject, deadPlayer: AdPlayer, deadScope: CoroutineScope) {
        adObject.adPlayer = deadPlayer
        adObject.adScope = deadScope
    }
}
