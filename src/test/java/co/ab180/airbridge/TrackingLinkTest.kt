/*
 * Creates tracking links on a StandInServer through the Airbridge facade and follows them through
 * impression, click, deferred deeplink and intent handling. createLink and await give both
 * callbacks the same slot, so each returns either the success value or the Throwable, which the
 * tests cast or check with is. The clicked link's deeplink is handed out once as the deferred
 * deeplink. Unknown links, a blank channel and a request with no click end in failure.
 */
package co.ab180.airbridge

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import co.ab180.airbridge.common.AirbridgeTrackingLink
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

@RunWith(RobolectricTestRunner::class)
class TrackingLinkTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    private val server = StandInServer()

    @Before
    fun setUp() {
        // ANDROID_ID is fixed before initialization so that the device UUID derived from it is the
        // same in every test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        Airbridge.initializeSDK(app, AirbridgeOption("shop", "token", server.baseUrl))
    }

    @After
    fun tearDown() {
        Airbridge.disableSDK()
        server.close()
    }

    /**
     * Unlike await, this helper does not check the return value of createTrackingLink; the result
     * is an AirbridgeTrackingLink or the failure.
     */
    private fun createLink(channel: String, option: Map<String, Any>): Any {
        var result: Any? = null
        Airbridge.createTrackingLink(channel, option, { result = it }, { result = it })
        waitUntil { result != null }
        return result!!
    }

    /**
     * T only types the success callback; the call must return true, meaning it accepted the
     * request.
     */
    private fun <T> await(call: (onSuccess: (T) -> Unit, onFailure: (Throwable) -> Unit) -> Boolean): Any {
        var result: Any? = null
        assertTrue(call({ result = it }, { result = it }))
        waitUntil { result != null }
        return result!!
    }

    @Test
    fun clickedLinkGivesItsDeeplinkOnceAsDeferredDeeplink() {
        val link = createLink("email", mapOf("deeplink_url" to "shop://product/7")) as AirbridgeTrackingLink
        // The short URL is issued under the server's own /links/ path.
        assertTrue(link.shortURL.toString().startsWith("${server.baseUrl}/links/"))

        val impression = await<tracking.TrackingLinkResult> { s, f -> Airbridge.impression(link.shortURL, s, f) }
        assertEquals(Uri.parse("shop://product/7"), (impression as tracking.TrackingLinkResult).deeplink)
        // Impression and click both resolve to the link's deeplink, and the click is what the
        // deferred deeplink request below answers with.
        val click = await<tracking.TrackingLinkResult> { s, f -> Airbridge.click(link.shortURL, s, f) }
        assertEquals(Uri.parse("shop://product/7"), (click as tracking.TrackingLinkResult).deeplink)

        assertEquals(Uri.parse("shop://product/7"), await<Uri> { s, f -> Airbridge.handleDeferredDeeplink(s, f) })
        // A second request is refused with false, and neither callback runs.
        assertFalse(Airbridge.handleDeferredDeeplink({ error("asked twice") }, { error("asked twice") }))
    }

    @Test
    fun deferredDeeplinkFailsWithoutAClick() {
        // With no click recorded, the request is accepted but fails with NoSuchElementException.
        assertTrue(await<Uri> { s, f -> Airbridge.handleDeferredDeeplink(s, f) } is NoSuchElementException)
    }

    @Test
    fun handlesSchemeAndTrackingLinkIntentsOnly() {
        val link = createLink("sms", mapOf("deeplink_url" to "shop://cart")) as AirbridgeTrackingLink
        val scheme = Intent(Intent.ACTION_VIEW, Uri.parse("shop://home"))
        // A custom-scheme intent is answered with its own URI, and a tracking-link intent resolves
        // to the link's deeplink. A foreign https URL, or an intent without data, is refused.
        assertEquals(Uri.parse("shop://home"), await<Uri> { s, f -> Airbridge.handleDeeplink(scheme, s, f) })
        val tracking = Intent(Intent.ACTION_VIEW, link.shortURL)
        assertEquals(Uri.parse("shop://cart"), await<Uri> { s, f -> Airbridge.handleDeeplink(tracking, s, f) })
        val other = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/shop"))
        assertFalse(Airbridge.handleDeeplink(other, { error("not ours") }, { error("not ours") }))
        assertFalse(Airbridge.handleDeeplink(Intent(), { error("no data") }, { error("no data") }))
    }

    @Test
    fun unknownLinkAndBlankChannelFail() {
        val unknown = Uri.parse("${server.baseUrl}/links/never-issued")
        assertTrue(await<tracking.TrackingLinkResult> { s, f -> Airbridge.click(unknown, s, f) } is Throwable)
        // A channel of only a space fails link creation, and a link made without deeplink_url
        // resolves with a null deeplink.
        assertTrue(createLink(" ", mapOf("deeplink_url" to "shop://x")) is Throwable)
        val noDeeplink = createLink("push", emptyMap()) as AirbridgeTrackingLink
        val result = await<tracking.TrackingLinkResult> { s, f -> Airbridge.impression(noDeeplink.shortURL, s, f) }
        assertNull((result as tracking.TrackingLinkResult).deeplink)
    }
}
