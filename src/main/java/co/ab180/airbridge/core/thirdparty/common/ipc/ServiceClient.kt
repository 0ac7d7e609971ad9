package co.ab180.airbridge.core.thirdparty.common.ipc

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Parcel
import android.util.Log
import java.io.Closeable

/**
 * Binds another app's service and hands its binder to the subclass; close() unbinds.
 */
internal abstract class ServiceClient<T>(protected val context: Context) : Closeable {
    private var connection: ServiceConnection? = null

    abstract suspend fun request(): T?

    protected abstract fun createServiceIntent(): Intent

    protected abstract fun getServicePackageName(): String

    protected abstract fun getLogTag(): String

    abstract fun isServiceAvailable(): Boolean

    /**
     * Starts binding; onConnected gets the service's binder on the main thread. False when the
     * service could not be bound.
     */
    protected fun connect(onConnected: (IBinder) -> Unit): Boolean {
        val serviceConnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder) = onConnected(service)

            override fun onServiceDisconnected(name: ComponentName?) {}
        }
        connection = serviceConnection
        return try {
            context.bindService(createServiceIntent(), serviceConnection, Context.BIND_AUTO_CREATE)
        } catch (e: SecurityException) {
            Log.w(getLogTag(), "Binding to ${getServicePackageName()} is not allowed", e)
            false
        }
    }

    override fun close() {
        connection?.let { runCatching { context.unbindService(it) } }
        connection = null
    }
}

/**
 * Calls the binder's method code under descriptor: write fills the request, read takes the reply.
 * An exception the service reports is thrown here.
 */
internal fun <R> IBinder.call(descriptor: String, code: Int, write: (Parcel) -> Unit = {}, read: (Parcel) -> R): R {
    val data = Parcel.obtain()
    val reply = Parcel.obtain()
    try {
        data.writeInterfaceToken(descriptor)
        write(data)
        transact(code, data, reply, 0)
        reply.readException()
        return read(reply)
    } finally {
        reply.recycle()
        data.recycle()
    }
}
