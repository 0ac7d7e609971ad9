package com.unity3d.ads.core.domain

/**
 * A launch flag paired with the lowest API level on which it exists.
 */
data class LaunchFlag(val value: Int, val minSdk: Int)
