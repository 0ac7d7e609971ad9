/*
 * Checks the four install referrer sources through the Airbridge facade by setting up on a
 * Robolectric device what each store exposes: an installed package, a bound service that answers
 * one Binder call, or a content provider. Google Play and Huawei answer over Binder through serve,
 * while Galaxy Store and the Meta apps answer through provide. fetch returns the ReferrerDetails
 * or the failure. With nothing set up, every source fails with NoSuchElementException.
 */
package co.ab180.airbridge.core.collecting.installreferrer.runner

import android.app.Application
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import co.ab180.airbridge.Airbridge
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.waitUntil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver

/**
 * One shape for the four fetch calls, so that fetch and absentStoreFails can treat them alike.
 */
private typealias Fetch = (OnSuccess<ReferrerDetails>, OnFailure) -> Boolean

@RunWith(RobolectricTestRunner::class)
class InstallReferrerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val google: Fetch = { s, f -> Airbridge.fetchGoogleInstallReferrerDetails(s, f) }
    private val galaxy: Fetch = { s, f -> Airbridge.fetchGalaxyStoreInstallReferrerDetails(s, f) }
    private val huawei: Fetch = { s, f -> Airbridge.fetchHuaweiInstallReferrerDetails(s, f) }
    private val meta: Fetch = { s, f -> Airbridge.fetchMetaInstallReferrerDetails(s, f) }

    /**
     * The fourth option argument is the Meta app ID. The Meta test keys its provider rows by it,
     * so the SDK must query with it as the last path segment.
     */
    @Before
    fun setUp() = Airbridge.initializeSDK(app, AirbridgeOption("app", "token", "http://127.0.0.1:1", "meta-id"))

    @After
    fun tearDown() = Airbridge.disableSDK()

    /** The details or the failure the call answers on the main looper. */
    private fun fetch(call: Fetch): Any {
        var result: Any? = null
        assertTrue(call({ result = it }, { result = it }))
        waitUntil { result != null }
        return result!!
    }

    /**
     * Adds a package through Robolectric's package manager. When service is given it is the
     * package's only declared service; otherwise the package has none.
     */
    private fun install(pkg: String, version: Int = 1, service: String? = null) =
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            @Suppress("DEPRECATION")
            versionCode = version
            services = listOfNotNull(service).map { ServiceInfo().apply { packageName = pkg; name = it } }.toTypedArray()
        })

    /** A store service answering one call with the interface token [descriptor]. */
    private fun serve(intent: Intent, descriptor: String, reply: (Parcel) -> Unit) {
        // The binder accepts only the first transaction code, and enforceInterface throws if the
        // caller's interface token differs from descriptor. writeNoException comes first because
        // an AIDL proxy reads the exception header before the result.
        val binder = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, out: Parcel?, flags: Int): Boolean {
                assertEquals(FIRST_CALL_TRANSACTION, code)
                data.enforceInterface(descriptor)
                out!!.writeNoException()
                reply(out)
                return true
            }
        }
        // Robolectric hands this binder to a bindService call with an equal intent, reporting the
        // given component name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName("store", "S"), binder)
    }

    /** A provider whose rows are keyed by the last path segment, columns by name. */
    private fun provide(authority: String, rows: Map<String, Map<String, Any?>>) =
        ShadowContentResolver.registerProviderInternal(authority, object : ContentProvider() {
            override fun onCreate() = true
            // Columns are filled in projection order, and a column missing from the row becomes
            // null. A URI whose last segment has no row gives an empty cursor. projection must be
            // non-null.
            override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(projection).apply { rows[uri.lastPathSegment]?.let { row -> addRow(projection!!.map(row::get)) } }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
            override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        })

    @Test
    fun googlePlay() {
        val service = "com.google.android.finsky.externalreferrer.GetInstallReferrerService"
        install("com.android.vending", 80837300, service)
        val intent = Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE")
            .setComponent(ComponentName("com.android.vending", service))
        serve(intent, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService") {
            // The 1 before the Bundle marks a non-null parcelable, as AIDL writes one in a reply.
            it.writeInt(1)
            Bundle().apply {
                putString("install_referrer", "utm_source=play")
                putLong("referrer_click_timestamp_seconds", 100)
                putLong("install_begin_timestamp_seconds", 200)
            }.writeToParcel(it, 0)
        }
        assertEquals(ReferrerDetails("utm_source=play", 100, 200), fetch(google))
    }

    @Test
    fun galaxyStore() {
        install("com.sec.android.app.samsungapps")
        val row = mapOf(
            "install_referrer" to "galaxy",
            "referrer_click_timestamp_seconds" to 300L,
            "install_begin_timestamp_seconds" to 400L,
        )
        // Galaxy Store rows are keyed by the app's own package name, so the query must end with
        // that segment.
        provide("com.sec.android.app.samsungapps.installreferrer", mapOf(app.packageName to row))
        assertEquals(ReferrerDetails("galaxy", 300, 400), fetch(galaxy))
    }

    @Test
    fun huaweiMillisecondsBecomeSeconds() {
        install("com.huawei.hwid")
        val intent = Intent("com.huawei.android.hms.CHANNEL_SERVICE").setPackage("com.huawei.hwid")
        serve(intent, "com.huawei.android.hms.ppskit.IPPSChannelInfoService") {
            // Huawei reports milliseconds and the result is in truncated seconds: 500999 becomes
            // 500 and 600000 becomes 600.
            it.writeString("""{"channelInfo":"hw","clickTimestamp":500999,"installTimestamp":600000}""")
        }
        assertEquals(ReferrerDetails("hw", 500, 600), fetch(huawei))
    }

    /** The first Meta app with a referrer for the Meta app ID answers; only a click gives its time. */
    @Test
    fun metaAskedWithAppID() {
        // The Facebook row starts with a null referrer, so Instagram answers, with click time 800
        // and no install time.
        val facebook = mutableMapOf<String, Any?>("install_referrer" to null, "is_ct" to 1, "actual_timestamp" to 700L)
        provide("com.facebook.katana.provider.InstallReferrerProvider", mapOf("meta-id" to facebook))
        val row = mapOf("install_referrer" to "ig", "is_ct" to 1, "actual_timestamp" to 800L)
        provide("com.instagram.contentprovider.InstallReferrerProvider", mapOf("meta-id" to row))
        assertEquals(ReferrerDetails("ig", 800, 0), fetch(meta))

        // The provider reads this same mutable map on every query, so Facebook now answers first,
        // and its is_ct of 0 leaves the click time at 0.
        facebook += mapOf("install_referrer" to "fb", "is_ct" to 0)
        assertEquals(ReferrerDetails("fb", 0, 0), fetch(meta))
    }

    @Test
    fun absentStoreFails() {
        // No store package, service or provider exists in this test, so all four calls are
        // accepted and then fail with NoSuchElementException.
        for (call in listOf(google, galaxy, huawei, meta)) assertTrue(fetch(call) is NoSuchElementException)
    }
}
