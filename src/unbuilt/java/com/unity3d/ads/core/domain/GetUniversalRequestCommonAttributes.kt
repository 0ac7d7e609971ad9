package com.unity3d.ads.core.domain

import com.google.protobuf.h_2

/**
 * Returns the common attributes for a UniversalRequest.
 *
 * @param isInitializationRequest True for initialization flows.
 */
interface GetUniversalRequestCommonAttributes {
    /**
     * Returns null when no attributes are available; callers must handle that.
     */
    operator fun invoke(isInitializationRequest: Boolean): h_2?
}
