/*
 * Wraps a NetworkCostMonitor so it can be passed around as a context value.
 */
package com.elvovia.ad.internal.context

import com.elvovia.ad.internal.system.NetworkCostMonitor

internal class NetworkCostContext(
    val networkCostMonitor: NetworkCostMonitor
)
