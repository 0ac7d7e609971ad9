/*
 * Groups the reason, tag, timestamp and user infos for one data sync.
 */
package com.elvovia.ad.internal.context

internal class DataSyncRequest(
    val dataSyncRequestReason: SignalCollectStatus,
    val tag: String?,
    val timestamp: Long,
    val userInfos: List<FiveUserInfo>
)
