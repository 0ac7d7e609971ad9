/*
 * Decides, on a dedicated worker thread, whether an ad load may proceed and with which slot
 * settings, answering through exactly one of two callbacks per request. Sync responses and TCF
 * consent updates arrive as listener calls and are posted to the same handler, so mediaConfig,
 * lastSyncTime and tcfConsentData are only read and written on that thread and take effect in
 * posting order. Until the first sync, a placeholder MediaConfig with no slots is used. stop()
 * quits the looper, after which newly posted work no longer runs.
 */
package com.elvovia.ad.internal.context

import android.os.Handler
import android.os.HandlerThread
import com.elvovia.ad.internal.AdError
import com.elvovia.ad.internal.ErrorCode
import com.elvovia.ad.internal.DataSyncResponse
import com.elvovia.ad.internal.hub.global.DataSyncListener
import com.elvovia.ad.internal.hub.global.GlobalEventHub
import com.elvovia.ad.internal.hub.global.TcfConsentListener
import com.elvovia.ad.internal.media_config.DefaultSlotList
import com.elvovia.ad.internal.media_config.MediaConfig
import com.elvovia.ad.internal.media_config.SlotConfig
import com.elvovia.ad.internal.soundstate.SoundState
import com.elvovia.ad.internal.time.Clock
import com.elvovia.ad.internal.tracking_data.AdIdFetcher
import com.elvovia.ad.internal.tracking_data.TcfConsentData

internal class SignalCollector(
    private val clock: Clock, private val adIdFetcher: AdIdFetcher,
    private val globalEventHub: GlobalEventHub
) : DataSyncListener, TcfConsentListener {
    /**
     * Started at construction so its looper exists before the Handler below is built from it.
     */
    private val workerThread = HandlerThread("signal collector worker thread").apply { start() }
    private val handler = Handler(workerThread.looper)

    /**
     * Placeholder with an empty slot list, so every request before the first sync falls through to
     * the default-slot path.
     */
    private var mediaConfig = MediaConfig(
        ArrayList(), false, 300000L, false, DefaultSlotList(), MediaConfig.DEFAULT_OPTIONS
    )
    /**
     * Zero means no sync has been applied yet; collectSignalsOnThread relies on this to tell
     * UNINITIALIZED from SLOT_NOT_FOUND.
     */
    private var lastSyncTime: Long = 0
    private var tcfConsentData: TcfConsentData? = null

    fun stop() {
        workerThread.quit()
    }

    fun collectSignals(
        loadContext: AdLoadRequest,
        deliveryStartTimeMs: Long,
        signalCollectCallback: SignalCollectCallback,
        signalErrorCollectCallback: SignalErrorCallback
    ) {
        handler.post {
            collectSignalsOnThread(signalErrorCollectCallback, loadContext, signalCollectCallback, deliveryStartTimeMs)
        }
    }

    private fun collectSignalsOnThread(
        signalErrorCollectCallback: SignalErrorCallback,
        loadContext: AdLoadRequest,
        signalCollectCallback: SignalCollectCallback,
        deliveryStartTimeMs: Long
    ) {
        val tcf = tcfConsentData
        // Consent data where GDPR applies blocks collection entirely, before the ad ID is fetched;
        // while no consent data has arrived yet, collection proceeds.
        if (tcf != null && tcf.gdprApplies == 1) {
            signalErrorCollectCallback.onSignalCollectError(
                AdError(
                    ErrorCode.LOAD_AD_ERROR_SIGNAL_COLLECT_GDPR_USER
                )
            )
            return
        }
        val adId = adIdFetcher.fetchAdId()
        // Takes the first config whose slotId matches, so a duplicate slotId later in the list is
        // never used.
        val slotConfig = mediaConfig.slotConfigs.firstOrNull { sc -> sc.slotId == loadContext.slotId }
        val slotSignalContext = slotConfig?.let {
            SlotSignalContext(
                loadContext,
                mediaConfig,
                it,
                adId
            )
        }
        // An unknown slot still yields a signal: a status is reported and a deliverable default
        // config is built for the slot, so no error callback happens on this path.
        if (slotSignalContext == null) {
            val status = if (lastSyncTime == 0L) {
                // not yet synced after startup, no mediaConfig
                SignalCollectStatus.UNINITIALIZED
            } else {
                SignalCollectStatus.SLOT_NOT_FOUND
            }
            globalEventHub.reportSignalCollectStatus(status)
            val defaultSlotConfig = SlotConfig(loadContext.slotId, true, SoundState.UNSPECIFIED, 0.01, false)
            signalCollectCallback.onSignalCollected(
                SlotSignalContext(
                    loadContext,
                    mediaConfig,
                    defaultSlotConfig,
                    adId
                )
            )
        } else {
            // A configured but non-deliverable slot gets the error callback, yet the staleness
            // check below still runs.
            if (!slotSignalContext.slotConfig.isDeliverable) {
                signalErrorCollectCallback.onSignalCollectError(
                    AdError(
                        ErrorCode.LOAD_AD_ERROR_SIGNAL_COLLECT_NOT_DELIVERABLE_SLOT
                    )
                )
            } else {
                signalCollectCallback.onSignalCollected(slotSignalContext)
            }
            // Example: last sync at 1,000,000 ms, delivery start at 1,400,000 ms and a threshold
            // of 300,000 ms give a 400,000 ms gap, so STALE_DATA is reported alongside the normal
            // result.
            if (deliveryStartTimeMs - lastSyncTime > mediaConfig.staleDataThresholdMs) {
                globalEventHub.reportSignalCollectStatus(SignalCollectStatus.STALE_DATA)
            }
        }
    }

    override fun onDataSyncResponse(dataSyncResponse: DataSyncResponse) {
        handler.post { applyDataSyncResponse(dataSyncResponse) }
    }

    private fun applyDataSyncResponse(dataSyncResponse: DataSyncResponse) {
        // Stamped with the injected clock when the response is applied on the worker thread, not
        // when it was received.
        lastSyncTime = clock.currentTimeMillis()
        mediaConfig = dataSyncResponse.mediaConfig
    }

    override fun onTcfConsentData(tcfConsentData: TcfConsentData) {
        handler.post { applyTcfConsentData(tcfConsentData) }
    }

    private fun applyTcfConsentData(tcfConsentData: TcfConsentData) {
        this.tcfConsentData = tcfConsentData
    }
}
