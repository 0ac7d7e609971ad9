/*
 * Holds a load's optional start mark and a volatile, later-assigned ad object.
 */
package com.unity3d.ads.core.domain

import com.unity3d.ads.core.data.model.AdObject
import kotlin.time.TimeMark

class LoadContext(val startTime: TimeMark?) {
    @Volatile
    var adObject: AdObject? = null
}
