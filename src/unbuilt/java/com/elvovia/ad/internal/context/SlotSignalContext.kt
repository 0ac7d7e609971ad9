/*
 * Carries the outcome of signal collection: the load request, the media config in effect, the
 * chosen slot config and the ad ID.
 */
package com.elvovia.ad.internal.context

import com.elvovia.ad.internal.media_config.MediaConfig
import com.elvovia.ad.internal.media_config.SlotConfig
import com.elvovia.ad.internal.tracking_data.AdId

internal class SlotSignalContext(
    val loadContext: AdLoadRequest, val mediaConfig: MediaConfig, val slotConfig: SlotConfig, val adId: AdId
)
