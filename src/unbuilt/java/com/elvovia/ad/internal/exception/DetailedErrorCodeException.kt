/*
 * Exception carrying a known ErrorCode together with the unrecognized integer code that caused it;
 * the message names the enum's name, its value and the unknown value.
 */
package com.elvovia.ad.internal.exception

import com.elvovia.ad.internal.ErrorCode

internal class DetailedErrorCodeException(
    val errorCode: ErrorCode,
    unknownErrorCode: Int
) : Exception("DetailedErrorCode name ${errorCode.name}: DetailedErrorCode enum value: ${errorCode.value}, unknown enum value $unknownErrorCode", null) {

    override fun toString(): String {
        // Appends the error code and, when present, the cause to the standard description.
        return super.toString() + errorCode + (cause ?: "")
    }
}
