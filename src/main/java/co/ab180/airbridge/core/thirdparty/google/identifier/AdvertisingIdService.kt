package co.ab180.airbridge.core.thirdparty.google.identifier

import android.os.IBinder
import android.os.Parcel

/**
 * Reads Play services' advertising ID service over its binder.
 */
internal class AdvertisingIdService(private val binder: IBinder) {
    val id: String
        get() = transact(TRANSACTION_GET_ID, {}) { it.readString().orEmpty() }

    val isLimitAdTrackingEnabled: Boolean
        get() = transact(TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED, { it.writeInt(1) }) { it.readInt() != 0 }

    private fun <R> transact(code: Int, write: (Parcel) -> Unit, read: (Parcel) -> R): R {
        val data = Parcel.obtain()
        val reply = Parcel.obtain()
        try {
            data.writeInterfaceToken(DESCRIPTOR)
            write(data)
            binder.transact(code, data, reply, 0)
            reply.readException()
            return read(reply)
        } finally {
            reply.recycle()
            data.recycle()
        }
    }

    companion object {
        const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        const val TRANSACTION_GET_ID = IBinder.FIRST_CALL_TRANSACTION
        const val TRANSACTION_IS_LIMIT_AD_TRACKING_ENABLED = IBinder.FIRST_CALL_TRANSACTION + 1
    }
}
