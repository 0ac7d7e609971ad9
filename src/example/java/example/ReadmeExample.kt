/*
 * Drives the SDK end to end under Robolectric against a local StandInServer. It first runs the
 * AdsSdkInitializer startup component and prints the properties that initializer fills. Then it
 * gives the device an ANDROID_ID, starts Airbridge with the server's base URL, and stores a user,
 * an attribute and two events. Next it creates a tracking link, clicks it and asks for a deferred
 * deeplink, waiting for each through answer. Finally it reads back the events the server received
 * and disables the SDK while the server is still open.
 */
package example

import android.app.Application
import android.os.Looper
import android.provider.Settings
import androidx.startup.AppInitializer
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeOption
import com.unity3d.services.core.configuration.AdsSdkInitializer
import com.unity3d.services.core.properties.ClientProperties
import com.unity3d.services.core.properties.SdkProperties
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.URL

/**
 * The README's example. Robolectric is the host: it gives the Application and the device, and runs
 * the main looper where the SDK's answers arrive.
 */
@RunWith(RobolectricTestRunner::class)
class ReadmeExample {
    private val app: Application = RuntimeEnvironment.getApplication()

    /** Lets the host's main looper run until the SDK has answered. */
    private fun <T> answer(call: (answer: (T) -> Unit) -> Unit): T {
        // The same setter is passed as both OnSuccess and OnFailure, so a delivered Throwable also
        // ends the wait and is returned as T.
        var result: Any? = null
        call { result = it }
        while (result == null) {
            // idle() runs the tasks posted to the main looper, which is where
            // AirbridgeCore.deliver hands over results; the sleep gives the SDK's worker time
            // between passes.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        @Suppress("UNCHECKED_CAST")
        return result as T
    }

    @Test
    fun run() {
        StandInServer().use { server ->
            println("stand-in server: ${server.baseUrl}")

            AppInitializer.getInstance(app).initializeComponent(AdsSdkInitializer::class.java)
            println("ClientProperties: application context ${ClientProperties.applicationContext}, application ${ClientProperties.getApplication()}")
            println("SdkProperties: app initialization time ${SdkProperties.getAppInitializationTimeSinceEpoch()}")

            // Has to come before the SDK calls below, because deviceUUID is derived from
            // ANDROID_ID. Without it, handleDeferredDeeplink fails with IllegalStateException and
            // the click body carries no deviceUUID.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "example-device")
            Airbridge.initializeSDK(app, AirbridgeOption("example", "example-token", server.baseUrl))
            println("SDK enabled: ${Airbridge.isSDKEnabled()}, tracking: ${Airbridge.isTrackingEnabled()}")
            Airbridge.setUserID("user-42")
            Airbridge.setUserAttribute("plan", "gold")
            Airbridge.trackEvent("app_open")
            Airbridge.trackEvent("purchase", mapOf("value" to 9.99, "currency" to "USD"), mapOf("coupon" to "WELCOME"))

            // done serves as both callbacks, so link holds either the AirbridgeTrackingLink or the
            // Throwable that onFailure received.
            val link = answer { done ->
                Airbridge.createTrackingLink("newsletter", mapOf("deeplink_url" to "example://product/42"), done, done)
            }
            println("created tracking link: $link")
            val click = answer { done -> Airbridge.click((link as co.ab180.airbridge.common.AirbridgeTrackingLink).shortURL, done, done) }
            println("click: $click")
            val deferred = answer { done -> println("deferred deeplink asked: ${Airbridge.handleDeferredDeeplink(done, done)}") }
            println("deferred deeplink: $deferred")

            Thread.sleep(1_000)
            val events = URL("${server.baseUrl}/apps/example/events").openConnection()
                .apply { setRequestProperty(StandInServer.TOKEN_HEADER, "example-token") }
                .getInputStream().bufferedReader().use { it.readText() }
            println("events the stand-in received: $events")
            Airbridge.disableSDK()
        }
    }
}
