package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject
import fa.k_2

class LoadContext(val startTime: k_2?) {
    /**
     * Volatile so an ad object set on one thread is seen by others.
     */
    @Volatile
    var adObject: AdObject? = null
}
