package com.unity3d.ads.core.domain

import com.unity3d.ads.adplayer.AdPlayer
import com.unity3d.ads.adplayer.DeferredAdPlayer
import com.unity3d.ads.core.data.model.AdObject

/**
 * Triggers the AdPlayer to start the recovery process.
 */
interface RecoverAdPlayer {
    /**
     * Start the recovery process for the [adObject].
     * @param adObject the [AdObject] whose ad player is recovered.
     */
    suspend operator fun invoke(adObject: AdObject): Result

    /**
     * Only Failed carries a reason, such as one of the REASON_ constants.
     */
    sealed class Result {
        object Recovered : Result()
        object NotNeeded : Result()
        object NotRecoverable : Result()
        data class Failed(val reason: String) : Result()
    }

    companion object {
        const val REASON_AD_VIEWER_ERROR = "ad_viewer_error"
        const val REASON_EXCEPTION = "exception"
        const val REASON_TIMEOUT = "timeout"
        const val REASON_NO_LOAD_DATA = "no_load_data"
    }
}

fun AdPlayer.isRenderProcessGone(): Boolean {
    // A deferred player with no container yet counts as not gone.
    if (this is DeferredAdPlayer) {
        // A deferred player may not have created its web view container yet.
        return createdWebViewContainer?.isRenderProcessGone?.value == true
    }
    return webViewContainer.isRenderProcessGone.value
}
