/*
 * Holds one ad response in a stage machine that goes from selected to loading to ready or failed,
 * with destroyed reachable from any stage. The real player is built only when prepare or
 * requestShow runs. The stage flow is the only shared state, and every transition is an atomic
 * getAndUpdate, so one caller starts loading and a late load result cannot overwrite a destroy.
 * Show calls and event flows need the ready player and throw otherwise. Notifications go to any
 * player already created, even mid-load, and are dropped before that.
 */
package com.unity3d.ads.adplayer

import messages.Ad
import com.unity3d.services.ads.offerwall.OfferwallEvent
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.getAndUpdate
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * [AdPlayer] wrapper that exposes a selected response before its WebView exists.
 */
internal class DeferredAdPlayer(
    override val scope: CoroutineScope,
    initialResponse: Ad,
    private val loadAdViewer: suspend (Ad, (AdPlayer) -> Unit) -> AdPlayer
) : AdPlayer {

    /**
     * Only Loading (after its WebView callback) and Ready carry a player, so getCreatedAdPlayer
     * returns null in every other stage.
     */
    private val stage = MutableStateFlow<Stage>(Stage.Selected(initialResponse))

    /**
     * Written inside prepare and cancelled from destroy, which may run on another thread.
     */
    @Volatile
    private var loading: Job? = null

    override fun show(showOptions: ShowOptions) {
        requireAdPlayer().show(showOptions)
    }

    /**
     * The player is looked up when the flow is collected, not when this property is built, so
     * collecting before Ready throws.
     */
    override val onShowEvent: Flow<ShowEvent> = flow {
        emitAll(requireAdPlayer().onShowEvent)
    }

    override suspend fun sendMuteChange(isMuted: Boolean) {
        getCreatedAdPlayer()?.sendMuteChange(isMuted)
    }

    override suspend fun sendVisibilityChange(isVisible: Boolean) {
        getCreatedAdPlayer()?.sendVisibilityChange(isVisible)
    }

    override suspend fun sendVolumeChange(volume: Double) {
        getCreatedAdPlayer()?.sendVolumeChange(volume)
    }

    /**
     * Available as soon as the WebView exists, while loading is still running.
     */
    override val webViewContainer: WebViewContainer
        get() = getCreatedAdPlayer()?.webViewContainer
            ?: error("AdPlayer was not prepared before use")

    override suspend fun onAllowedPiiChange(value: ByteArray) {
        getCreatedAdPlayer()?.onAllowedPiiChange(value)
    }

    override suspend fun onBroadcastEvent(event: String) {
        getCreatedAdPlayer()?.onBroadcastEvent(event)
    }

    override val onOfferwallEvent: Flow<OfferwallEvent> = flow {
        emitAll(requireAdPlayer().onOfferwallEvent)
    }

    override suspend fun prepare() {
        // getAndUpdate returns the old stage, so only the caller that saw Selected starts a load.
        // With two concurrent prepare calls, the first sees Selected and loads, and the second
        // sees Loading and skips straight to awaiting.
        stage.getAndUpdate { current ->
            if (current is Stage.Selected) Stage.Loading(current.ad) else current
        }.asSelected()?.let { selected ->
            coroutineScope {
                // coroutineScope waits for this child, so the loading caller stays suspended until
                // load settles the stage.
                loading = launch { load(selected.ad) }
                // A destroy that ran after the stage change but before this assignment found
                // loading null and cancelled nothing, so this check cancels the job for it.
                if (stage.value is Stage.Destroyed) {
                    loading?.cancel()
                }
            }
        }

        // Returns the ready player, or throws the load failure, or throws if destroyed.
        awaitAdPlayer()
    }

    override suspend fun requestShow(unityAdsShowOptions: Map<String, Any>?) {
        // Repeated calls only await the stage already settled.
        prepare()
        requireAdPlayer().requestShow(unityAdsShowOptions)
    }

    override suspend fun destroy() {
        // Destroyed wins over any stage, and the player held by the previous stage is destroyed
        // here.
        val previous = stage.getAndUpdate { Stage.Destroyed }
        loading?.cancel()
        previous.player?.destroy()
        super.destroy()
    }

    override val onLoadEvent: Flow<LoadEvent> = flow {
        emitAll(requireAdPlayer().onLoadEvent)
    }

    override suspend fun sendOfferwallEvent(event: OfferwallEvent) {
        getCreatedAdPlayer()?.sendOfferwallEvent(event)
    }

    override suspend fun sendActivityDestroyed() {
        getCreatedAdPlayer()?.sendActivityDestroyed()
    }

    override suspend fun sendFocusChange(isFocused: Boolean) {
        getCreatedAdPlayer()?.sendFocusChange(isFocused)
    }

    override suspend fun sendPrivacyFsmChange(value: ByteArray) {
        getCreatedAdPlayer()?.sendPrivacyFsmChange(value)
    }

    override suspend fun sendUserConsentChange(value: ByteArray) {
        getCreatedAdPlayer()?.sendUserConsentChange(value)
    }

    override fun dispatchShowCompleted() {
        requireAdPlayer().dispatchShowCompleted()
    }

    val currentAd: Ad?
        get() = stage.value.asSelected()?.ad

    /**
     * True for Loading, Ready, Failed and Destroyed.
     */
    val isCommittedToShow: Boolean
        get() = stage.value !is Stage.Selected

    val createdWebViewContainer: WebViewContainer?
        get() = getCreatedAdPlayer()?.webViewContainer

    /**
     * Replaces the response only while it is still waiting to be shown. Returns false after
     * show, destroy, or load has begun.
     */
    fun tryRefresh(transform: (Ad) -> Ad): Boolean =
        stage.getAndUpdate { current ->
            if (current is Stage.Selected) Stage.Selected(transform(current.ad)) else current
        } is Stage.Selected

    private fun Stage.asSelected(): Stage.Selected? = this as? Stage.Selected

    private val Stage.asLoading: Stage.Loading?
        get() = this as? Stage.Loading

    private suspend fun awaitAdPlayer(): AdPlayer {
        // Suspends while the stage is Selected or Loading.
        val settled = stage.first { it !is Stage.Selected && it !is Stage.Loading }
        return when (settled) {
            is Stage.Ready -> settled.player
            is Stage.Failed -> throw settled.cause
            else -> throw IllegalStateException("AdPlayer was destroyed")
        }
    }

    private fun getReadyToShowAdPlayer(): AdPlayer? =
        (stage.value as? Stage.Ready)?.player

    private fun getCreatedAdPlayer(): AdPlayer? = stage.value.player

    private fun requireAdPlayer(): AdPlayer =
        getReadyToShowAdPlayer() ?: error("AdPlayer was not prepared before use")

    /**
     * Cancellation is turned into Failed before it is rethrown.
     */
    private suspend fun load(ad: Ad) {
        val adPlayer = runCatching {
            loadAdViewer(ad, ::onWebViewCreated)
        }.onFailure { throwable ->
            // Cancellation still settles the stage so waiting callers are released.
            if (throwable is CancellationException) {
                finishLoading(Stage.Failed(throwable))
                throw throwable
            }
        }

        val loaded = adPlayer
            .fold(onSuccess = Stage::Ready, onFailure = Stage::Failed)
        // finishLoading fails only when destroy replaced Loading first, so the player just built
        // is destroyed here.
        if (!finishLoading(loaded) && loaded is Stage.Ready) {
            loaded.player.destroy()
        }
    }

    /**
     * Records the player while Loading, which lets notifications reach it before loading finishes;
     * in any other stage the callback is ignored.
     */
    private fun onWebViewCreated(player: AdPlayer) {
        stage.update { current ->
            current.asLoading?.let { Stage.Loading(it.ad, player) } ?: current
        }
    }

    /**
     * Returns true only when this call made the transition.
     */
    private fun finishLoading(newStage: Stage): Boolean =
        stage.getAndUpdate { current ->
            if (current is Stage.Loading) newStage else current
        } is Stage.Loading

    private sealed interface Stage {
        val player: AdPlayer?
            get() = null

        class Selected(val ad: Ad) : Stage

        class Loading(val ad: Ad, override val player: AdPlayer? = null) : Stage

        class Ready(override val player: AdPlayer) : Stage

        class Failed(val cause: Throwable) : Stage

        object Destroyed : Stage
    }

}
