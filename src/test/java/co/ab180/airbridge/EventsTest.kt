/*
 * Sends events through the Airbridge facade to a StandInServer and reads back what the server
 * received for app shop. The checks cover arrival order, user and device fields, events dropped
 * while tracking is stopped, and delivery after the server comes up late. start creates a server,
 * records it for tearDown and initializes the SDK against its base URL. events() asks the server
 * over HTTP, and waitUntil keeps the main looper running until enough events have arrived.
 */
package co.ab180.airbridge

import android.app.Application
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class EventsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * Every server created is added here so that tearDown closes it, including one started
     * mid-test on a fixed port.
     */
    private val servers = mutableListOf<StandInServer>()

    private fun start(server: StandInServer = StandInServer()) = server.also {
        servers += it
        Airbridge.initializeSDK(app, AirbridgeOption("shop", "token", it.baseUrl))
    }

    @After
    fun tearDown() {
        Airbridge.disableSDK()
        servers.forEach(StandInServer::close)
    }

    @Test
    fun eventsArriveInOrderWithUserAndDevice() {
        val server = start()
        Airbridge.setUserID("user-1")
        Airbridge.setUserAttribute("level", 3)
        Airbridge.setDeviceAlias("store", "s-1")
        // Semantic attributes hold a nested list, and custom attributes are sent under their own
        // key.
        Airbridge.trackEvent("first", mapOf("value" to 10, "items" to listOf("a", "b")), mapOf("coupon" to "c1"))
        // The push token is registered between the two events, so only the second one carries it.
        Airbridge.registerPushToken("push-1")
        Airbridge.trackEvent("second")
        waitUntil { server.events("shop").size == 2 }

        val (first, second) = server.events("shop")
        assertEquals("first", first.getString("category"))
        assertEquals("USER", first.getString("scope"))
        // The exact string checks that the semantic attributes keep the map's key order and the
        // list's item order.
        assertEquals("{\"value\":10,\"items\":[\"a\",\"b\"]}", first.getJSONObject("semanticAttributes").toString())
        assertEquals("c1", first.getJSONObject("customAttributes").getString("coupon"))
        assertEquals("user-1", first.getJSONObject("user").getString("id"))
        assertEquals(3, first.getJSONObject("user").getJSONObject("attributes").getInt("level"))
        val device = first.getJSONObject("device")
        assertEquals("s-1", device.getJSONObject("alias").getString("store"))
        assertFalse(device.has("pushToken"))
        assertFalse(device.has("gaid"))
        assertTrue(device.getString("airbridgeGeneratedUUID").isNotEmpty())
        assertEquals("second", second.getString("category"))
        assertFalse(second.has("semanticAttributes"))
        assertEquals("push-1", second.getJSONObject("device").getString("pushToken"))
        // Event timestamps never decrease in send order.
        assertTrue(second.getLong("eventTimestamp") >= first.getLong("eventTimestamp"))
    }

    @Test
    fun nothingIsSentWhileTrackingIsStopped() {
        val server = start()
        // An event tracked while tracking is stopped is dropped, not held until startTracking.
        Airbridge.stopTracking()
        Airbridge.trackEvent("dropped")
        Airbridge.startTracking()
        Airbridge.trackEvent("sent")
        waitUntil { server.events("shop").isNotEmpty() }
        assertEquals(listOf("sent"), server.events("shop").map { it.getString("category") })
    }

    @Test
    fun eventSentWhileServerIsDownArrivesOnceItIsUp() {
        // Binding port 0 gets a free port, which is released at once, so the first send has
        // nothing to connect to.
        val port = ServerSocket(0).use { it.localPort }
        Airbridge.initializeSDK(app, AirbridgeOption("shop", "token", "http://127.0.0.1:$port"))
        Airbridge.trackEvent("late")
        // A server starts on that port only after the SDK has had time to try and fail. The longer
        // timeout leaves room for retries, and single() checks that the event arrived exactly
        // once.
        Thread.sleep(300)
        val server = StandInServer(port).also { servers += it }
        waitUntil(timeoutMillis = 15_000) { server.events("shop").isNotEmpty() }
        assertEquals("late", server.events("shop").single().getString("category"))
    }

    @Test
    fun uninstallTrackingNotificationIsTheMessageWithTheKey() {
        start()
        // A message counts as an uninstall-tracking notification when its data bundle holds the
        // airbridge-uninstall-tracking key; a bundle with other keys does not.
        val message = RemoteMessage(Bundle().apply { putString("airbridge-uninstall-tracking", "true") })
        assertTrue(Airbridge.isUninstallTrackingNotification(message))
        assertFalse(Airbridge.isUninstallTrackingNotification(RemoteMessage(Bundle().apply { putString("other", "x") })))
    }
}
