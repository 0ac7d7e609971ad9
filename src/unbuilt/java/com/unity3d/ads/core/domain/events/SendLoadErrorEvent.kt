package com.unity3d.ads.core.domain.events

import ad.messages.AdFormat
import ad.messages.ErrorDetails
import ad.messages.OperativeEventErrorType
import ad.messages.OperativeEventType

import com.google.protobuf.ByteString
import com.unity3d.ads.core.data.model.AssetCacheTracker
import com.unity3d.ads.core.data.model.LoadResult
import com.unity3d.ads.core.data.model.exception.GatewayException
import com.unity3d.ads.core.data.model.exception.UnityAdsNetworkException
import com.unity3d.ads.core.domain.LoadContext
import com.unity3d.ads.core.extensions.elapsedMillis
import com.unity3d.ads.core.log.Logger

import java.util.concurrent.CancellationException

/**
 * Sends a load_error operative event for a load failure whose reason maps to an
 * error type (LoadResult.Failure.reason):
 *  - timeout, timeout_initialization -> TIMEOUT
 *  - no_webview_entry_point, invalid_url, webview_assets_cache, asset_cache -> DOWNLOAD_FAILED
 *  - adviewer -> AD_VIEWER
 *  - gateway -> GATEWAY
 *  - invalid_admarkup -> INVALID_AD_MARKUP
 * Failures caused by a network exception other than a gateway exception, and any
 * other reason, are not sent. Errors while sending are logged, not thrown.
 */
class SendLoadErrorEvent(
    private val getOperativeEventApi: GetOperativeEventApi,
    private val logger: Logger,
) {
    suspend operator fun invoke(
        failure: LoadResult.Failure,
        opportunityId: ByteString,
        loadContext: LoadContext?,
        isBanner: Boolean
    ) {
        // Failures whose reason has no error type return here, so nothing is built or sent for
        // them.
        val errorType = errorTypeFor(failure) ?: return
        val adObject = loadContext?.adObject
        try {
            val errorData = ErrorDetails.newBuilder().apply {
                type = errorType
                message = messageFor(failure)
                // Only set the token when present.
                failure.errorToken?.let { errorToken = it }
                // Time elapsed since the load started; left unset when there is no load context or
                // start time.
                loadContext?.startTime?.let { timeMs = it.elapsedMillis().toLong() }
                adObject?.assetCacheTracker?.snapshot()?.let { setAssetCache(it) }
            }.build().toByteString()
            // Without an ad object the tracking token is sent empty and the player server id as
            // null.
            getOperativeEventApi(
                OperativeEventType.OPERATIVE_EVENT_TYPE_LOAD_ERROR,
                opportunityId,
                adObject?.trackingToken ?: ByteString.EMPTY,
                errorData,
                adObject?.playerServerId,
                // Only banner loads set the ad format.
                AdFormat.AD_FORMAT_BANNER.takeIf { isBanner },
            )
        } catch (e: CancellationException) {
            // CancellationException is an Exception, so this catch must stay before the general
            // one; otherwise coroutine cancellation would be logged as a send failure and
            // swallowed.
            throw e
        } catch (e: Exception) {
            logger.error("Failed to send load_error operative event", e)
        }
    }

    // A throwable's message wins, even when empty; otherwise the failure's own texts.
    private fun messageFor(failure: LoadResult.Failure): String =
        failure.throwable?.let { it.message ?: "" } ?: failure.reasonDebug ?: failure.message ?: ""

    /**
     * Only non-null snapshot fields are copied; the rest keep the protobuf defaults.
     */
    private fun ErrorDetails.Builder.setAssetCache(assetCache: AssetCacheTracker.Snapshot) {
        assetCache.cacheHit?.let { cacheHit = it }
        assetCache.cachedAssetSizeBytes?.let { cachedAssetSizeBytes = it }
        assetCache.cachingTimeMs?.let { cachingTimeMs = it }
        assetCache.mandatoryFilesRequested?.let { mandatoryFilesRequested = it }
        assetCache.mandatoryFilesCached?.let { mandatoryFilesCached = it }
    }

    companion object {
        // Network failures other than gateway errors are not reported.
        fun errorTypeFor(failure: LoadResult.Failure): OperativeEventErrorType? =
            if (failure.throwable is UnityAdsNetworkException && failure.throwable !is GatewayException) {
                // A GatewayException is also a network exception but skips this branch, so it is
                // sent only if its reason maps to a type.
                null
            } else when (failure.reason) {
            "timeout", "timeout_initialization" ->
                OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_TIMEOUT
            "no_webview_entry_point", "invalid_url", "webview_assets_cache", "asset_cache" ->
                OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_DOWNLOAD_FAILED
            "adviewer" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_AD_VIEWER
            "gateway" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_GATEWAY
            "invalid_admarkup" -> OperativeEventErrorType.OPERATIVE_EVENT_ERROR_TYPE_INVALID_AD_MARKUP
            else -> null
        }
    }
}
