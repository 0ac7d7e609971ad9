/*
 * Reads the open device identifier and its tracking-limited flag from a bound binder through call.
 * Each property read makes one Parcel transaction.
 */
package co.ab180.airbridge.core.thirdparty.huawei.identifier

import android.os.IBinder
import co.ab180.airbridge.core.thirdparty.common.ipc.call

/**
 * Reads HMS's open device identifier service over its binder.
 */
internal class AdvertisingIdService(private val binder: IBinder) {
    val id: String
        get() = binder.call(DESCRIPTOR, TRANSACTION_GET_OAID) { it.readString().orEmpty() }

    /**
     * Unlike the Google service, this call writes nothing after the interface token. Any non-zero
     * int in the reply means tracking is limited.
     */
    val isLimitAdTrackingEnabled: Boolean
        get() = binder.call(DESCRIPTOR, TRANSACTION_IS_OAID_TRACK_LIMITED) { it.readInt() != 0 }

    companion object {
        const val DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
        const val TRANSACTION_GET_OAID = IBinder.FIRST_CALL_TRANSACTION
        const val TRANSACTION_IS_OAID_TRACK_LIMITED = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
