/*
 * Drives the web bridge. setWebInterface registers a JavaScript interface on a WebView,
 * handleWebInterfaceCommand takes JSON commands made of a method and a payload, and
 * createWebInterfaceScript builds the page-side script. Commands act on the same user state and
 * event sending as native calls, so their results are read back from the StandInServer for app
 * web.
 */
package co.ab180.airbridge

import android.app.Application
import android.webkit.WebView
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
class WebInterfaceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = StandInServer()

    @Before
    fun setUp() = Airbridge.initializeSDK(app, AirbridgeOption("web", "token", server.baseUrl))

    @After
    fun tearDown() {
        Airbridge.disableSDK()
        server.close()
    }

    @Test
    fun pageMessagesThroughTheInterfaceReachTheServer() {
        val webView = WebView(app)
        // Registering the interface turns on JavaScript and exposes an object named
        // AirbridgeNative, which returns the web token.
        Airbridge.setWebInterface(webView, "web-token")
        assertTrue(webView.settings.javaScriptEnabled)
        val bridge = shadowOf(webView).getJavascriptInterface("AirbridgeNative")
        // WebView calls the bridge through JNI, which skips Java's access checks; reflection here does not.
        val method = { name: String, types: Array<Class<*>> -> bridge.javaClass.getMethod(name, *types).apply { isAccessible = true } }
        assertEquals("web-token", method("getWebToken", arrayOf()).invoke(bridge))
        // Commands run in order: setUser sets the ID and alias seen by the first event, and
        // clearUser removes the ID before the second.
        val postMessage = method("postMessage", arrayOf(String::class.java))
        postMessage.invoke(bridge, """{"method":"setUser","payload":{"id":"web-user","alias":{"crm":"c-9"}}}""")
        postMessage.invoke(bridge, """{"method":"trackEvent","payload":{"category":"view","semanticAttributes":{"page":"home"}}}""")
        postMessage.invoke(bridge, """{"method":"clearUser","payload":{}}""")
        postMessage.invoke(bridge, """{"method":"trackEvent","payload":{"category":"after"}}""")
        waitUntil { server.events("web").size == 2 }

        val (view, after) = server.events("web")
        assertEquals("home", view.getJSONObject("semanticAttributes").getString("page"))
        assertEquals("web-user", view.getJSONObject("user").getString("id"))
        assertEquals("c-9", view.getJSONObject("user").getJSONObject("alias").getString("crm"))
        assertFalse(after.getJSONObject("user").has("id"))
    }

    @Test
    fun badCommandsChangeNothing() {
        // Input that is not JSON, an unknown method and a trackEvent without a category each send
        // nothing and leave the native user ID alone, so the only event is the one with a
        // category.
        Airbridge.setUserID("kept")
        Airbridge.handleWebInterfaceCommand("not json")
        Airbridge.handleWebInterfaceCommand("""{"method":"dropTables","payload":{}}""")
        Airbridge.handleWebInterfaceCommand("""{"method":"trackEvent","payload":{}}""")
        Airbridge.handleWebInterfaceCommand("""{"method":"trackEvent","payload":{"category":"only"}}""")
        waitUntil { server.events("web").isNotEmpty() }
        val only = server.events("web").single()
        assertEquals("only", only.getString("category"))
        assertEquals("kept", only.getJSONObject("user").getString("id"))
    }

    @Test
    fun scriptDefinesTheInterfaceWithTokenAndPostMessageScript() {
        // The token is written as a JavaScript string literal with its quote escaped, and the
        // second argument becomes the body of postMessage word for word.
        val script = Airbridge.createWebInterfaceScript("tok\"en", "window.webkit.messageHandlers.bridge.postMessage(payload);")
        assertTrue(script.contains("window.AirbridgeNative"))
        assertTrue(script.contains("return \"tok\\\"en\";"))
        assertTrue(script.contains("postMessage: function(payload) { window.webkit.messageHandlers.bridge.postMessage(payload); }"))
    }
}
