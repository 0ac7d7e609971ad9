package co.ab180.airbridge

import android.os.Looper
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/** Runs the main looper until condition holds; SDK callbacks arrive there. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "Timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The events the stand-in server has received for the app, in arrival order. */
fun StandInServer.events(app: String): List<JSONObject> {
    val connection = URL("$baseUrl/apps/$app/events").openConnection() as HttpURLConnection
    connection.setRequestProperty(StandInServer.TOKEN_HEADER, "token")
    val list = JSONArray(connection.inputStream.bufferedReader().use { it.readText() })
    return List(list.length()) { list.getJSONObject(it) }
}
