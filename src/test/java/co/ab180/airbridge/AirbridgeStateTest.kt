/*
 * Checks what the Airbridge facade keeps across calls: nothing before initialization or while
 * disabled, user and device fields as they are set and cleared, the tracking switches, and the two
 * device UUIDs. storedState reads persisted state by briefly swapping the running SDK for a second
 * AirbridgeCore on the same app and taking the body it would build for an event. fetch drives the
 * callback getters by running the main looper. tearDown disables the SDK after every test, so each
 * test starts with it disabled.
 */
package co.ab180.airbridge

import android.app.Application
import android.provider.Settings
import co.ab180.airbridge.common.Event
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.internal.AirbridgeCore
import co.ab180.airbridge.internal.network.model.EventScope
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class AirbridgeStateTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val option = AirbridgeOption("app", "token", "http://127.0.0.1:1")

    @After
    fun tearDown() = Airbridge.disableSDK()

    /** The stored state as the next event would carry it, read by a fresh core on the same app. */
    private fun storedState(): JSONObject {
        // The facade is disabled while the second core reads and is re-enabled in finally, even
        // when eventBody throws, so the two never run side by side.
        Airbridge.disableSDK()
        // A fresh core sees only what was written to storage, so a value kept only in the facade's
        // memory would be missing here.
        val core = AirbridgeCore().apply { initializeSDK(app, option) }
        try {
            // The body of a USER-scoped event named read, with no attributes, carries the user and
            // device objects the tests inspect; !! fails the test if no body is built.
            return core.eventBody(EventScope.USER, Event("read", null, null))!!
        } finally {
            core.disableSDK()
            Airbridge.enableSDK()
        }
    }

    /**
     * The getter returns whether it accepted the request, and the test asserts that it did; the
     * main looper then runs until the callback has stored its value.
     */
    private fun fetch(call: (OnSuccess<String>) -> Boolean): String? {
        var result: String? = null
        assertTrue(call(OnSuccess { result = it }))
        waitUntil { result != null }
        return result
    }

    @Test
    fun callsBeforeInitializeDoNothing() {
        // Before initializeSDK the getters report false, and fetchDeviceUUID takes no request, so
        // its callback must not run.
        assertFalse(Airbridge.isSDKEnabled())
        assertFalse(Airbridge.isTrackingEnabled())
        assertFalse(Airbridge.fetchDeviceUUID { error("no callback expected") })
        Airbridge.setUserID("ignored")
        Airbridge.initializeSDK(app, option)
        assertTrue(Airbridge.isSDKEnabled())
        // The ID set before initializeSDK was dropped, not kept for later.
        assertFalse(storedState().getJSONObject("user").has("id"))
    }

    @Test
    fun userAndDeviceStateIsStoredAndCleared() {
        Airbridge.initializeSDK(app, option)
        Airbridge.setUserID("user-1")
        Airbridge.setUserEmail("a@example.com")
        Airbridge.setUserPhone("0100")
        Airbridge.setUserAlias("crm", "c-1")
        Airbridge.setUserAlias("other", "o-1")
        // Removing one of two aliases leaves only crm, which the exact JSON comparison below
        // checks.
        Airbridge.removeUserAlias("other")
        Airbridge.setUserAttribute("age", 30)
        Airbridge.setUserAttribute("premium", true)
        Airbridge.setUserAttribute("score", 1.5)
        Airbridge.setUserAttribute("gone", "x")
        Airbridge.removeUserAttribute("gone")
        Airbridge.setDeviceAlias("shop", "s-1")
        Airbridge.setDeviceAlias("temp", "t-1")
        Airbridge.removeDeviceAlias("temp")

        val state = storedState()
        val user = state.getJSONObject("user")
        assertEquals("user-1", user.getString("id"))
        assertEquals("a@example.com", user.getString("email"))
        assertEquals("0100", user.getString("phone"))
        assertEquals("{\"crm\":\"c-1\"}", user.getJSONObject("alias").toString())
        val attributes = user.getJSONObject("attributes")
        // Comparing the key set proves that removeUserAttribute dropped gone; score is checked
        // only by its presence.
        assertEquals(setOf("age", "premium", "score"), attributes.keys().asSequence().toSet())
        assertEquals(30, attributes.getInt("age"))
        assertTrue(attributes.getBoolean("premium"))
        assertEquals("{\"shop\":\"s-1\"}", state.getJSONObject("device").getJSONObject("alias").toString())

        // clearUserEmail removes the email key alone and leaves the ID in place.
        Airbridge.clearUserEmail()
        Airbridge.clearDeviceAlias()
        assertFalse(storedState().getJSONObject("user").has("email"))
        Airbridge.clearUser()
        val cleared = storedState()
        // After clearUser the user object keeps only empty alias and attributes keys; the device
        // alias is empty because of clearDeviceAlias, not clearUser.
        assertEquals(listOf("alias", "attributes"), cleared.getJSONObject("user").keys().asSequence().toList().sorted())
        assertEquals(0, cleared.getJSONObject("user").getJSONObject("alias").length())
        assertEquals(0, cleared.getJSONObject("device").getJSONObject("alias").length())
    }

    @Test
    fun disabledSdkIgnoresCallsAndKeepsState() {
        Airbridge.initializeSDK(app, option)
        Airbridge.setUserID("kept")
        // While the SDK is disabled, tracking reads as off and setUserID and stopTracking are
        // ignored: after enableSDK the stored ID is still kept and tracking is on.
        Airbridge.disableSDK()
        assertFalse(Airbridge.isSDKEnabled())
        Airbridge.setUserID("ignored")
        Airbridge.stopTracking()
        assertFalse(Airbridge.isTrackingEnabled())
        // A disabled SDK also refuses the generated UUID request, without calling back.
        assertFalse(Airbridge.fetchAirbridgeGeneratedUUID { error("no callback expected") })
        Airbridge.enableSDK()
        assertTrue(Airbridge.isSDKEnabled())
        assertTrue(Airbridge.isTrackingEnabled())
        assertEquals("kept", storedState().getJSONObject("user").getString("id"))
    }

    @Test
    fun trackingSwitchesSurviveANewCore() {
        // Tracking starts on and in-app purchase tracking starts off. A new core initialized on
        // the same app reads both switches as they were left, and its own changes take effect at
        // once.
        Airbridge.initializeSDK(app, option)
        assertTrue(Airbridge.isTrackingEnabled())
        assertFalse(Airbridge.isInAppPurchaseTrackingEnabled())
        Airbridge.stopTracking()
        Airbridge.startInAppPurchaseTracking()
        Airbridge.disableSDK()
        val core = AirbridgeCore().apply { initializeSDK(app, option) }
        assertFalse(core.isTrackingEnabled)
        assertTrue(core.isInAppPurchaseTrackingEnabled)
        core.startTracking()
        core.stopInAppPurchaseTracking()
        assertTrue(core.isTrackingEnabled)
        assertFalse(core.isInAppPurchaseTrackingEnabled)
        core.disableSDK()
    }

    @Test
    fun deviceUuidFollowsAndroidIdAndGeneratedUuidIsMadeOnce() {
        // The device UUID is the name-based UUID of the ANDROID_ID string's bytes, derived again
        // on each fetch, so changing the setting changes the answer.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-1")
        Airbridge.initializeSDK(app, option)
        assertEquals(UUID.nameUUIDFromBytes("android-1".toByteArray()).toString(), fetch(Airbridge::fetchDeviceUUID))
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-2")
        assertEquals(UUID.nameUUIDFromBytes("android-2".toByteArray()).toString(), fetch(Airbridge::fetchDeviceUUID))

        // The generated UUID must parse as a UUID and come back unchanged on a second fetch. It is
        // also stored in the device object of event bodies and differs from the device UUID.
        val generated = fetch(Airbridge::fetchAirbridgeGeneratedUUID)!!
        UUID.fromString(generated)
        assertEquals(generated, fetch(Airbridge::fetchAirbridgeGeneratedUUID))
        assertEquals(generated, storedState().getJSONObject("device").getString("airbridgeGeneratedUUID"))
        assertNotEquals(generated, fetch(Airbridge::fetchDeviceUUID))
    }
}
