package com.elvovia.ad.internal.context

/**
 * 広告が使用されたスロットの情報。
 */
internal class AdSlotInfo(
    val adFormat: AdFormat,
    val slotSignal: SlotSignalContext,
    val tag: String?,
    val timestamp: Long
)
