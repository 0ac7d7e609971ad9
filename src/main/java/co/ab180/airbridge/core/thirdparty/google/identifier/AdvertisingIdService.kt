/*
 * Wraps a bound binder and reads the advertising ID and the limit-ad-tracking flag through call.
 * Each property read makes its own Parcel transaction.
 */
package co.ab180.airbridge.core.thirdparty.google.identifier

import android.os.IBinder
import co.ab180.airbridge.core.thirdparty.common.ipc.call

/**
 * Reads Play services' advertising ID service over its binder.
 */
internal class AdvertisingIdService(private val binder: IBinder) {
    /**
     * A null string in the reply becomes an empty ID, never null.
     */
    val id: String
        get() = binder.call(DESCRIPTOR, TRANSACTION_GET_ID) { it.readString().orEmpty() }

    val isLimitAdTrackingEnabled: Boolean
        get() = binder.call(DESCRIPTOR, TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED, { it.writeInt(1) }) { it.readInt() != 0 }

    /**
     * The transaction codes run consecutively from FIRST_CALL_TRANSACTION; their order has to
     * match the service's interface.
     */
    companion object {
        const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        const val TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION
        const val TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
