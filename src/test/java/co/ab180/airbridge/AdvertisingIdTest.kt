/*
 * Exercises the SDK's advertising-ID fetches under Robolectric. Google and Huawei IDs come from
 * fake bound services that answer two binder calls, and Amazon's ID comes from secure settings.
 * Each fetch's result is taken from whichever callback fires. Every test starts with the SDK
 * initialized against a loopback URL and disables it afterwards. The last test swaps in a
 * StandInServer to see the IDs inside sent events.
 */
package co.ab180.airbridge

import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import android.provider.Settings
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.AirbridgeTrackingBlocklist
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class AdvertisingIdTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A well-formed UUID; some tests feed malformed variants of it to reach the failure path.
     */
    private val uuid = "38400000-8cf0-11bd-b23e-10b96e40000d"

    @Before fun start() = Airbridge.initializeSDK(app, AirbridgeOption("app", "token", "http://127.0.0.1:1"))

    @After fun stop() = Airbridge.disableSDK()

    /** Stands in for a device app: its package and a binder answering getId and isLimitAdTrackingEnabled. */
    private fun serve(pkg: String, action: String, descriptor: String, id: String, limited: Int): MutableList<Int> {
        val args = mutableListOf<Int>()
        // Installing the package makes the provider present; when nothing is served, the fetches
        // fail, as missingPackageOrNonUuidIdEndsInFailure checks.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
                // enforceInterface throws when the caller wrote a different interface token, so a
                // wrong descriptor fails the call.
                data.enforceInterface(descriptor)
                reply!!.writeNoException()
                when (code) {
                    // The first transaction code answers the ID string.
                    IBinder.FIRST_CALL_TRANSACTION -> reply.writeString(id)
                    IBinder.FIRST_CALL_TRANSACTION + 1 -> {
                        // The second answers the limit flag and records any int argument the
                        // caller sent; the Google test expects exactly one argument, 1.
                        if (data.dataAvail() > 0) args += data.readInt()
                        reply.writeInt(limited)
                    }
                    else -> return false
                }
                return true
            }
        }
        // Binding an Intent with this action and package yields this binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(action).setPackage(pkg), ComponentName(pkg, "$pkg.IdService"), binder)
        // The list fills as the SDK calls in, so callers read it only after the fetch.
        return args
    }

    private fun google(id: String, limited: Int) = serve("com.google.android.gms",
        "com.google.android.gms.ads.identifier.service.START",
        "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService", id, limited)

    private fun huawei(id: String, limited: Int) = serve("com.huawei.hwid",
        "com.uodis.opendevice.OPENIDS_SERVICE", "com.uodis.opendevice.aidl.OpenDeviceIdentifierService", id, limited)

    /** Calls the fetch and returns what reached the callbacks on the main looper: the info or the Throwable. */
    private fun fetch(call: (OnSuccess<AdvertisingIdInfo>, OnFailure) -> Boolean): Any {
        var result: Any? = null
        // The call itself must return true, and either callback stores its argument in the same
        // slot.
        assertTrue(call({ result = it }, { result = it }))
        // Blocks until one of the callbacks has fired.
        waitUntil { result != null }
        return result!!
    }

    @Test fun googleAnswersIdAndFlagThenUnbinds() {
        val args = google(uuid, 1)
        // A limit flag of 1 maps to true in the returned info.
        assertEquals(AdvertisingIdInfo(uuid, true), fetch(Airbridge::fetchGoogleAdvertisingIdInfo))
        assertEquals(listOf(1), args)
        // After answering, the connection is released: none stays bound and exactly one is
        // unbound.
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test fun huaweiAnswersOaidAndFlag() {
        huawei(uuid, 0)
        // A limit flag of 0 maps to false.
        assertEquals(AdvertisingIdInfo(uuid, false), fetch(Airbridge::fetchHuaweiAdvertisingIdInfo))
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
    }

    @Test fun amazonReadsSecureSettingsOnlyWhenTrackingIsNotLimited() {
        val resolver = app.contentResolver
        Settings.Secure.putString(resolver, "advertising_id", uuid)
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0)
        // With tracking not limited, the ID is returned with the flag false.
        assertEquals(AdvertisingIdInfo(uuid, false), fetch(Airbridge::fetchAmazonAdvertisingIdInfo))
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 1)
        // A limit flag of 1 makes the Amazon fetch fail instead of returning the ID.
        assertTrue(fetch(Airbridge::fetchAmazonAdvertisingIdInfo) is Throwable)
        Settings.Secure.putInt(resolver, "limit_ad_tracking", 0)
        Settings.Secure.putString(resolver, "advertising_id", "not-a-uuid")
        // A non-UUID string fails even when tracking is not limited.
        assertTrue(fetch(Airbridge::fetchAmazonAdvertisingIdInfo) is Throwable)
    }

    @Test fun missingPackageOrNonUuidIdEndsInFailure() {
        // Nothing is served yet, so all three fetches fail.
        assertTrue(fetch(Airbridge::fetchGoogleAdvertisingIdInfo) is Throwable)
        assertTrue(fetch(Airbridge::fetchHuaweiAdvertisingIdInfo) is Throwable)
        assertTrue(fetch(Airbridge::fetchAmazonAdvertisingIdInfo) is Throwable)
        google("not-a-uuid", 0)
        // The UUID wrapped in braces fails as well, so the braced form is not accepted.
        huawei("{$uuid}", 0)
        assertTrue(fetch(Airbridge::fetchGoogleAdvertisingIdInfo) is Throwable)
        assertTrue(fetch(Airbridge::fetchHuaweiAdvertisingIdInfo) is Throwable)
    }

    @Test fun eventsCarryTheGoogleIdOnlyWhileAdidIsAllowed() {
        google(uuid, 0)
        StandInServer().use { server ->
            Airbridge.disableSDK()
            Airbridge.initializeSDK(app, AirbridgeOption("app", "token", server.baseUrl))
            Airbridge.trackEvent("with")
            // Blocking ADID between events strips the ID from the middle event only; allowing it
            // again restores it for the third.
            Airbridge.blockTrackingItem(AirbridgeTrackingBlocklist.ADID)
            Airbridge.trackEvent("without")
            Airbridge.allowTrackingItem(AirbridgeTrackingBlocklist.ADID)
            Airbridge.trackEvent("again")
            // The destructuring below relies on events arriving in tracking order, which the
            // dispatcher's serial worker keeps.
            waitUntil { server.events("app").size == 3 }
            val (with, without, again) = server.events("app").map { it.getJSONObject("device") }
            assertEquals(uuid, with.getString("gaid"))
            assertFalse(with.getBoolean("limitAdTracking"))
            // While ADID is blocked, neither key is added to the device object.
            assertFalse(without.has("gaid") || without.has("limitAdTracking"))
            assertEquals(uuid, again.getString("gaid"))
        }
    }
}
