/*
 * Maps a name through the parser to a short provider key; unmatched names, such as "Custom",
 * return lowercased ("custom").
 */
package com.unity3d.ads.core.domain

import messages.MediationProvider

fun MediationProviderParser.providerName(name: String): String {
    return when (invoke(name)) {
        MediationProvider.MEDIATION_PROVIDER_LEVELPLAY -> "levelplay"
        MediationProvider.MEDIATION_PROVIDER_MAX -> "max"
        MediationProvider.MEDIATION_PROVIDER_ADMOB -> "admob"
        else -> name.lowercase()
    }
}
