package com.elvovia.ad.internal.context

import com.elvovia.ad.MediationInfo

/**
 * 広告を読み込もうとする要求 1 つに対応する。
 */
internal class AdLoadRequest(
    val loadId: String,
    appId: String,
    val slotId: String,
    val mediationInfo: MediationInfo?,
)
