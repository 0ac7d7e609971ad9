package com.moloco.sdk.internal.error.crash.anr

/** Keeps the timestamp of the newest exit record already handled. */
internal interface WatermarkStore {
    fun watermark(): Long

    fun setWatermark(value: Long)
}
