/*
 * Groups a load request with its ad ID and an optional SDK session ID.
 */
package com.elvovia.ad.internal.context

import com.elvovia.ad.internal.tracking_data.AdId

internal data class SignalCreationContext(
    val loadContext: AdLoadRequest,
    val adId: AdId,
    val sdkSessionId: String?
)
