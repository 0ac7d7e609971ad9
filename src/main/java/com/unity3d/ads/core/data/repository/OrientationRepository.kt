package com.unity3d.ads.core.data.repository

import android.content.Context

/**
 * invoke() answers the context's current orientation, a Configuration.ORIENTATION_* value.
 */
class OrientationRepository(private val context: Context) {
    operator fun invoke(): Int = context.resources.configuration.orientation
}
