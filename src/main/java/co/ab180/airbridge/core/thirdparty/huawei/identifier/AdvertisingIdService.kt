package co.ab180.airbridge.core.thirdparty.huawei.identifier

import android.os.IBinder
import android.os.Parcel

/**
 * Reads HMS's open device identifier service over its binder.
 */
internal class AdvertisingIdService(private val binder: IBinder) {
    val id: String
        get() = transact(TRANSACTION_GET_OAID) { it.readString().orEmpty() }

    val isLimitAdTrackingEnabled: Boolean
        get() = transact(TRANSACTION_IS_OAID_TRACK_LIMITED) { it.readInt() != 0 }

    private fun <R> transact(code: Int, read: (Parcel) -> R): R {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            binder.transact(code, data, reply, 0)
            reply.readException()
            return read(reply)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        const val DESCRIPTOR = "com.uodis.opendevice.aidl.OpenDeviceIdentifierService"
        const val TRANSACTION_GET_OAID = IBinder.FIRST_CALL_TRANSACTION
        const val TRANSACTION_IS_OAID_TRACK_LIMITED = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
