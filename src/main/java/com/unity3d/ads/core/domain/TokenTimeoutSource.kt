/*
 * Names the origin a TokenTimeout records for its resolved millisecond value.
 */
package com.unity3d.ads.core.domain

enum class TokenTimeoutSource {
    OVERRIDE,

    BASE,

    DEFAULT
}
