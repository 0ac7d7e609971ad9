/*
 * Carries out the SDK's public calls on state that lives in a Debris context. initializeSDK builds
 * one module holding the Application, the option, a PreferenceDatabase, an HttpClient, the
 * identifier and install-referrer runners and an EventDispatcher, and starts it. Every call
 * reaches that state through debris(), so its absence is checked in one place. Setters write to
 * the PreferenceDatabase, and eventBody reads it back to describe the user and device. Network and
 * runner work goes through deliver, which runs it on a CoroutineWorker and posts the outcome
 * through mainHandler. Web pages reach the same setters through handleWebInterfaceCommand.
 */
package co.ab180.airbridge.internal

import android.annotation.SuppressLint
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.webkit.JavascriptInterface
import android.webkit.WebView
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.AirbridgeTrackingBlocklist
import co.ab180.airbridge.common.AirbridgeTrackingLink
import co.ab180.airbridge.common.Event
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.core.collecting.advertisementid.dto.IdentifierInfoDto
import co.ab180.airbridge.core.collecting.advertisementid.runner.AmazonIdentifierRunner
import co.ab180.airbridge.core.collecting.advertisementid.runner.AmazonIdentifierRunnerImpl
import co.ab180.airbridge.core.collecting.advertisementid.runner.GoogleIdentifierRunner
import co.ab180.airbridge.core.collecting.advertisementid.runner.GoogleIdentifierRunnerImpl
import co.ab180.airbridge.core.collecting.advertisementid.runner.HuaweiIdentifierRunner
import co.ab180.airbridge.core.collecting.advertisementid.runner.HuaweiIdentifierRunnerImpl
import co.ab180.airbridge.core.collecting.installreferrer.runner.GalaxyStoreInstallReferrerRunnerImpl
import co.ab180.airbridge.core.collecting.installreferrer.runner.GoogleInstallReferrerRunnerImpl
import co.ab180.airbridge.core.collecting.installreferrer.runner.HuaweiInstallReferrerRunnerImpl
import co.ab180.airbridge.core.collecting.installreferrer.runner.InstallReferrerRunner
import co.ab180.airbridge.core.collecting.installreferrer.runner.MetaInstallReferrerRunnerImpl
import co.ab180.airbridge.core.common.coroutine.CoroutineWorker
import co.ab180.airbridge.core.common.database.PreferenceDatabase
import co.ab180.airbridge.core.common.di.Debris
import co.ab180.airbridge.core.common.di.DebrisGlobalContext
import co.ab180.airbridge.core.common.di.DebrisModule
import co.ab180.airbridge.core.common.di.Qualifier
import co.ab180.airbridge.core.common.di.module
import co.ab180.airbridge.core.common.di.startDebris
import co.ab180.airbridge.core.common.di.stopDebris
import co.ab180.airbridge.core.common.extension.optMap
import co.ab180.airbridge.core.common.extension.optNullableString
import co.ab180.airbridge.core.common.extension.transform
import co.ab180.airbridge.core.common.log.AbTimber
import co.ab180.airbridge.core.common.network.HttpClient
import co.ab180.airbridge.core.common.network.Response
import co.ab180.airbridge.core.common.parser.json.JSONFrom
import co.ab180.airbridge.internal.event.dispatch.EventDispatcher
import co.ab180.airbridge.internal.network.model.EventScope
import co.ab180.airbridge.internal.util.LogTag
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import tracking.TrackingLinkResult
import java.io.IOException
import java.util.UUID

/**
 * The SDK's state and work. Everything lives in a Debris context that initializeSDK starts and
 * disableSDK stops; while none runs, calls change nothing, Boolean calls return false and no
 * callback runs. State is kept in the app's PreferenceDatabase. Callbacks run on the main thread.
 */
class AirbridgeCore {
    /**
     * The tag used to pick an AbTimber tree. getTree falls back to a bare Tree under this tag when
     * nothing is planted for it.
     */
    private var logTag = LogTag.of(this)
    /**
     * Kept after disableSDK, so enableSDK can restart the same module without the app passing its
     * option again.
     */
    private var module: DebrisModule? = null
    private val worker = CoroutineWorker("AirbridgeCore")
    /**
     * Bound to the main looper, so every callback posted by deliver runs on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Logs to the tree planted under the tag of the facade that owns this core. */
    fun register(tag: String) {
        logTag = tag
    }

    val isSDKEnabled: Boolean
        get() = debris() != null

    /**
     * The stored flag defaults to true, so tracking stays on until stopTracking is called.
     */
    val isTrackingEnabled: Boolean
        get() = database()?.optBoolean(KEY_TRACKING_ENABLED, true) ?: false

    /**
     * Unlike tracking, in-app purchase tracking stays off until startInAppPurchaseTracking stores
     * true.
     */
    val isInAppPurchaseTrackingEnabled: Boolean
        get() = database()?.optBoolean(KEY_IN_APP_PURCHASE_TRACKING_ENABLED, false) ?: false

    fun initializeSDK(app: Application, option: AirbridgeOption) {
        // A second call while a context runs is only logged. Its option is ignored and module
        // keeps the first one.
        if (isSDKEnabled) {
            AbTimber.getTree(logTag).i("The SDK is already initialized")
            return
        }
        module = createModule(app, option).also { startDebris { modules(it) } }
    }

    /**
     * Stops the context but leaves module set, and stored preferences are not touched here, so
     * enableSDK can resume with the same state.
     */
    @Throws(IOException::class)
    fun disableSDK() = stopDebris()

    fun enableSDK() {
        // Before any initializeSDK there is no module, so this call does nothing.
        val module = module ?: return
        if (!isSDKEnabled) startDebris { modules(module) }
    }

    fun startTracking() {
        database()?.putBoolean(KEY_TRACKING_ENABLED, true)
    }

    fun stopTracking() {
        database()?.putBoolean(KEY_TRACKING_ENABLED, false)
    }

    fun startInAppPurchaseTracking() {
        database()?.putBoolean(KEY_IN_APP_PURCHASE_TRACKING_ENABLED, true)
    }

    fun stopInAppPurchaseTracking() {
        database()?.putBoolean(KEY_IN_APP_PURCHASE_TRACKING_ENABLED, false)
    }

    /**
     * A null value removes the stored key instead of storing anything; setUserEmail, setUserPhone
     * and registerPushToken share this rule.
     */
    fun setUserID(id: String?) = putOrRemove(KEY_USER_ID, id)

    fun setUserEmail(email: String?) = putOrRemove(KEY_USER_EMAIL, email)

    fun setUserPhone(phone: String?) = putOrRemove(KEY_USER_PHONE, phone)

    fun setUserAlias(key: String, value: String?) = putOrRemoveInMap(KEY_USER_ALIAS, key, value)

    fun clearUserAlias() {
        database()?.remove(KEY_USER_ALIAS)
    }

    /** Every typed setUserAttribute of the facade lands here; null removes the attribute. */
    fun setUserAttribute(key: String, value: Any?) = putOrRemoveInMap(KEY_USER_ATTRIBUTES, key, value)

    fun clearUserAttributes() {
        database()?.remove(KEY_USER_ATTRIBUTES)
    }

    fun clearUser() {
        val database = database() ?: return
        // Removes exactly the five user keys. The device alias, push token, generated UUID,
        // blocklist and tracking flags are kept.
        listOf(KEY_USER_ID, KEY_USER_EMAIL, KEY_USER_PHONE, KEY_USER_ALIAS, KEY_USER_ATTRIBUTES).forEach(database::remove)
    }

    fun setDeviceAlias(key: String, value: String) = putOrRemoveInMap(KEY_DEVICE_ALIAS, key, value)

    fun removeDeviceAlias(key: String) = putOrRemoveInMap(KEY_DEVICE_ALIAS, key, null)

    fun clearDeviceAlias() {
        database()?.remove(KEY_DEVICE_ALIAS)
    }

    /**
     * The token is only stored here; eventBody later sends it as device.pushToken with each event.
     */
    fun registerPushToken(token: String) = putOrRemove(KEY_PUSH_TOKEN, token)

    /**
     * True only while a context runs and the data has the key; the key's value is never read.
     */
    fun isUninstallTrackingNotification(remoteMessage: RemoteMessage): Boolean =
        isSDKEnabled && remoteMessage.data.containsKey(UNINSTALL_TRACKING_KEY)

    fun allowTrackingItem(item: AirbridgeTrackingBlocklist) {
        val database = database() ?: return
        // List minus drops only the first match, but blockTrackingItem never stores a duplicate,
        // so the item ends up fully allowed.
        database.putList(KEY_BLOCKED_ITEMS, database.getList(KEY_BLOCKED_ITEMS).orEmpty() - item.value)
    }

    fun blockTrackingItem(item: AirbridgeTrackingBlocklist) {
        val database = database() ?: return
        val blocked = database.getList(KEY_BLOCKED_ITEMS).orEmpty()
        // Checked first, so each value appears at most once in the stored list.
        if (item.value !in blocked) database.putList(KEY_BLOCKED_ITEMS, blocked + item.value)
    }

    /**
     * A missing list, or no running context, counts as empty, so the result is false.
     */
    internal fun isBlocked(item: AirbridgeTrackingBlocklist): Boolean =
        database()?.getList(KEY_BLOCKED_ITEMS).orEmpty().contains(item.value)

    fun fetchDeviceUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?): Boolean {
        val app = debris()?.get<Application>() ?: return false
        // The result is the name-based UUID from deviceUUID, not the raw ANDROID_ID. When there is
        // no ANDROID_ID, onFailure gets an IllegalStateException.
        deliver(onSuccess, onFailure) { deviceUUID(app) ?: throw IllegalStateException("The device has no ANDROID_ID") }
        return true
    }

    fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?): Boolean {
        val database = database() ?: return false
        // Read, or created and stored, on the calling thread before deliver, so the UUID persists
        // even if no callback is given.
        val uuid = generatedUUID(database)
        deliver(onSuccess, onFailure) { uuid }
        return true
    }

    /** key is "google", "huawei" or "amazon". */
    fun fetchAdvertisingIdInfo(
        key: String,
        onSuccess: OnSuccess<AdvertisingIdInfo>,
        onFailure: OnFailure?,
    ): Boolean {
        val debris = debris() ?: return false
        // Only the runner is resolved now; its request runs later inside deliver. An unknown key
        // returns false and no callback ever runs.
        val request: suspend () -> IdentifierInfoDto? = when (key) {
            "google" -> debris.get<GoogleIdentifierRunner>()::request
            "huawei" -> debris.get<HuaweiIdentifierRunner>()::request
            "amazon" -> debris.get<AmazonIdentifierRunner>()::request
            else -> return false
        }
        deliver(onSuccess, onFailure) {
            // A null from the runner, for example when the service is absent, reaches onFailure as
            // NoSuchElementException.
            val info = request() ?: throw NoSuchElementException("No $key advertising ID")
            AdvertisingIdInfo(info.advertisingId, info.isLAT)
        }
        return true
    }

    /** key is "google", "galaxy_store", "huawei" or "meta". */
    fun fetchInstallReferrerDetails(
        key: String,
        onSuccess: OnSuccess<ReferrerDetails>,
        onFailure: OnFailure?,
    ): Boolean {
        // getOrNull looks up Qualifier(key), so any key other than the four registered in
        // createModule returns false with no callback. A runner's null result later reaches
        // onFailure.
        val runner = debris()?.getOrNull<InstallReferrerRunner>(Qualifier(key)) ?: return false
        deliver(onSuccess, onFailure) { runner.request() ?: throw NoSuchElementException("No $key install referrer") }
        return true
    }

    fun createTrackingLink(
        channel: String,
        option: Map<String, Any>,
        onSuccess: OnSuccess<AirbridgeTrackingLink>,
        onFailure: OnFailure?,
    ) {
        // This call returns Unit, so when no context runs the caller gets no signal and no
        // callback.
        val debris = debris() ?: return
        val sdkOption = debris.get<AirbridgeOption>()
        val body = JSONObject().put("channel", channel).put("option", JSONFrom.fromMap(option))
        deliver(onSuccess, onFailure) {
            // A reply outside 200..299 throws IOException from successful() and reaches onFailure.
            // Otherwise transform turns the body into the link.
            debris.get<HttpClient>()
                .request("POST", "${sdkOption.serverUrl}/apps/${sdkOption.appName}/tracking-links", body)
                .successful().transform<AirbridgeTrackingLink>()
        }
    }

    fun impression(trackingLink: String, onSuccess: OnSuccess<TrackingLinkResult>?, onFailure: OnFailure?): Boolean =
        postTrackingLink(trackingLink, "impression", onSuccess, onFailure)

    fun click(trackingLink: String, onSuccess: OnSuccess<TrackingLinkResult>?, onFailure: OnFailure?): Boolean =
        postTrackingLink(trackingLink, "click", onSuccess, onFailure)

    /**
     * Appends the action as one more path segment to the tracking link and posts this device's
     * UUID there.
     */
    private fun postTrackingLink(
        trackingLink: String,
        action: String,
        onSuccess: OnSuccess<TrackingLinkResult>?,
        onFailure: OnFailure?,
    ): Boolean {
        val debris = debris() ?: return false
        val app = debris.get<Application>()
        deliver(onSuccess, onFailure) {
            // With no ANDROID_ID the value is null, and JSONObject.put then leaves deviceUUID out
            // of the body.
            val body = JSONObject().put("deviceUUID", deviceUUID(app))
            debris.get<HttpClient>().request("POST", "$trackingLink/$action", body).successful()
                .transform<TrackingLinkResult>()
        }
        return true
    }

    /**
     * Handles a deeplink with the app's scheme, or a tracking link of the server, which is clicked
     * for its deeplink.
     */
    fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>, onFailure: OnFailure?): Boolean {
        val option = debris()?.get<AirbridgeOption>() ?: return false
        val uri = intent.data ?: return false
        return when {
            uri.scheme.equals(option.appName, ignoreCase = true) -> {
                deliver(onSuccess, onFailure) { uri }
                true
            }
            // A plain string prefix test on serverUrl followed by /links/. click's return value
            // becomes this call's result, and the adapter unwraps TrackingLinkResult into its
            // deeplink.
            uri.toString().startsWith("${option.serverUrl}/links/") -> click(
                uri.toString(),
                { result -> result.deeplink?.let(onSuccess::invoke) ?: onFailure?.invoke(NoSuchElementException("The link has no deeplink")) },
                onFailure,
            )
            else -> false
        }
    }

    /**
     * Only the first call after install asks the server for the deeplink of this device's latest
     * click; later calls return false.
     */
    fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>, onFailure: OnFailure?): Boolean {
        val debris = debris() ?: return false
        val database = debris.get<PreferenceDatabase>()
        // The flag is stored before the request is made, so a failed or empty request is not asked
        // again on later calls.
        if (database.optBoolean(KEY_DEFERRED_DEEPLINK_HANDLED, false)) return false
        database.putBoolean(KEY_DEFERRED_DEEPLINK_HANDLED, true)
        val option = debris.get<AirbridgeOption>()
        val app = debris.get<Application>()
        deliver(onSuccess, onFailure) {
            // Uri.encode escapes the UUID for the query string; a device without ANDROID_ID fails
            // with IllegalStateException.
            val query = Uri.encode(deviceUUID(app) ?: throw IllegalStateException("The device has no ANDROID_ID"))
            debris.get<HttpClient>()
                .request("GET", "${option.serverUrl}/apps/${option.appName}/deferred-deeplink?deviceUUID=$query")
                .successful().transform<TrackingLinkResult>().deeplink
                ?: throw NoSuchElementException("No deferred deeplink")
        }
        return true
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    fun setWebInterface(webView: WebView, webToken: String) {
        // When no context runs, the page gets no interface and its JavaScript setting is left
        // unchanged.
        if (!isSDKEnabled) return
        webView.settings.javaScriptEnabled = true
        // Exposes WebInterface as window.AirbridgeNative. The WebView calls its methods on a
        // background thread, not the main thread.
        webView.addJavascriptInterface(WebInterface(webToken), WEB_INTERFACE_NAME)
    }

    /**
     * For a page whose app has its own bridge: defines the same object as setWebInterface, whose
     * postMessage runs postMessageScript with the message in `payload`.
     */
    fun createWebInterfaceScript(webToken: String, postMessageScript: String): String =
        """
        window.$WEB_INTERFACE_NAME = {
            getWebToken: function() { return ${JSONObject.quote(webToken)}; },
            postMessage: function(payload) { $postMessageScript }
        };
        """.trimIndent()

    /** A web page's command: JSON {"method": "trackEvent" | "setUser" | "clearUser", "payload": {...}}. */
    fun handleWebInterfaceCommand(command: String) {
        // While no context runs, a command is dropped without being logged.
        if (!isSDKEnabled) return
        try {
            val json = JSONObject(command)
            // A missing payload becomes an empty object. clearUser then still works, while
            // trackEvent fails on getString("category") and is logged by the catch below.
            val payload = json.optJSONObject("payload") ?: JSONObject()
            when (val method = json.optString("method")) {
                "trackEvent" -> EventDispatcher.EventDispatchHelper.dispatch(
                    this,
                    EventScope.USER,
                    Event(payload.getString("category"), payload.optMap("semanticAttributes"), payload.optMap("customAttributes")),
                )
                "setUser" -> {
                    // When optNullableString gives null the setter is skipped, so setUser can add
                    // or change fields but never remove them.
                    payload.optNullableString("id")?.let(::setUserID)
                    payload.optNullableString("email")?.let(::setUserEmail)
                    payload.optNullableString("phone")?.let(::setUserPhone)
                    // Alias values are turned into strings, and a null value removes that alias
                    // key through putOrRemoveInMap.
                    payload.optMap("alias")?.forEach { (key, value) -> setUserAlias(key, value?.toString()) }
                    payload.optMap("attributes")?.forEach { (key, value) -> setUserAttribute(key, value) }
                }
                "clearUser" -> clearUser()
                else -> AbTimber.getTree(logTag).i("Unknown web interface method {$method}")
            }
        } catch (e: Exception) {
            // Any exception, such as invalid JSON or a missing category, is logged together with
            // the whole command and then swallowed.
            AbTimber.getTree(logTag).i("Invalid web interface command {$command}: $e")
        }
    }

    /**
     * Returns null while no context runs.
     */
    internal fun eventDispatcher(): EventDispatcher? = debris()?.get<EventDispatcher>()

    /** The event as the server receives it, with the user and device as they are now. */
    internal fun eventBody(scope: EventScope, event: Event): JSONObject? {
        val debris = debris() ?: return null
        val database = debris.get<PreferenceDatabase>()
        // Built on each call from what is stored at that moment. Android's JSONObject.put drops a
        // key whose value is null, so unset strings are simply left out.
        val user = JSONObject()
            .put("id", database.getString(KEY_USER_ID))
            .put("email", database.getString(KEY_USER_EMAIL))
            .put("phone", database.getString(KEY_USER_PHONE))
            .put("alias", JSONFrom.fromMap(database.getMap(KEY_USER_ALIAS).orEmpty()))
            .put("attributes", JSONFrom.fromMap(database.getMap(KEY_USER_ATTRIBUTES).orEmpty()))
        // Reading generatedUUID creates and stores the UUID if this is its first use.
        val device = JSONObject()
            .put("deviceUUID", deviceUUID(debris.get<Application>()))
            .put("airbridgeGeneratedUUID", generatedUUID(database))
            .put("alias", JSONFrom.fromMap(database.getMap(KEY_DEVICE_ALIAS).orEmpty()))
            .put("pushToken", database.getString(KEY_PUSH_TOKEN))
        // eventTimestamp is the wall-clock time of this call, in milliseconds since the epoch.
        return JSONObject()
            .put("category", event.category)
            .put("semanticAttributes", event.semanticAttributes?.let(JSONFrom::fromMap))
            .put("customAttributes", event.customAttributes?.let(JSONFrom::fromMap))
            .put("scope", scope.name)
            .put("eventTimestamp", System.currentTimeMillis())
            .put("user", user)
            .put("device", device)
    }

    private fun createModule(app: Application, option: AirbridgeOption): DebrisModule = module {
        // The definitions capture app and option, so a restart through enableSDK reuses the same
        // values.
        single { app }
        single { option }
        // The database is named by appName, so the SDK's state is kept separately for each app
        // name.
        single { PreferenceDatabase(app, option.appName) }
        // Every request through this client carries the App-Token header with the app token.
        single { HttpClient(mapOf(APP_TOKEN_HEADER to option.appToken)) }
        single<GoogleIdentifierRunner> { GoogleIdentifierRunnerImpl(app) }
        single<HuaweiIdentifierRunner> { HuaweiIdentifierRunnerImpl(app) }
        single<AmazonIdentifierRunner> { AmazonIdentifierRunnerImpl(app) }
        // These qualifiers are the keys that fetchInstallReferrerDetails accepts.
        single<InstallReferrerRunner>(Qualifier("google")) { GoogleInstallReferrerRunnerImpl(app) }
        single<InstallReferrerRunner>(Qualifier("galaxy_store")) { GalaxyStoreInstallReferrerRunnerImpl(app) }
        single<InstallReferrerRunner>(Qualifier("huawei")) { HuaweiInstallReferrerRunnerImpl(app) }
        single<InstallReferrerRunner>(Qualifier("meta")) {
            MetaInstallReferrerRunnerImpl(app, option.metaInstallReferrerAppID)
        }
        single { EventDispatcher(option, get(), get()) }
    }

    /**
     * Any exception from DebrisGlobalContext.get() is read as no running context.
     */
    private fun debris(): Debris? = runCatching { DebrisGlobalContext.get() }.getOrNull()

    private fun database(): PreferenceDatabase? = debris()?.get<PreferenceDatabase>()

    private fun putOrRemove(key: String, value: String?) {
        val database = database() ?: return
        if (value == null) database.remove(key) else database.putString(key, value)
    }

    /**
     * Reads the whole stored map, changes one key and writes the map back. For example, {plan:
     * gold} with seats set to 3 becomes {plan: gold, seats: 3}.
     */
    private fun putOrRemoveInMap(mapKey: String, key: String, value: Any?) {
        val database = database() ?: return
        val map = database.getMap(mapKey).orEmpty().toMutableMap()
        if (value == null) map.remove(key) else map[key] = value
        database.putMap(mapKey, map)
    }

    private fun deviceUUID(app: Application): String? =
        Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID)
            ?.let { UUID.nameUUIDFromBytes(it.toByteArray()).toString() }

    private fun generatedUUID(database: PreferenceDatabase): String =
        database.getString(KEY_GENERATED_UUID)
            ?: UUID.randomUUID().toString().also { database.putString(KEY_GENERATED_UUID, it) }

    private fun Response.successful(): Response =
        if (isSuccessful) this else throw IOException("The server answered $code: $responseBody")

    /** Runs block off the main thread and hands its result or failure to the main thread. */
    private fun <T> deliver(onSuccess: OnSuccess<T>?, onFailure: OnFailure?, block: suspend () -> T) {
        worker.launch {
            // Exceptions thrown by block are captured here, so they reach onFailure instead of the
            // worker.
            val result = runCatching { block() }
            mainHandler.post {
                // A null callback simply drops that outcome.
                result.onSuccess { onSuccess?.invoke(it) }.onFailure { onFailure?.invoke(it) }
            }
        }
    }

    private inner class WebInterface(private val webToken: String) {
        /**
         * Returns the token that was given to setWebInterface, so the page can read it.
         */
        @JavascriptInterface
        fun getWebToken(): String = webToken

        @JavascriptInterface
        fun postMessage(message: String) = handleWebInterfaceCommand(message)
    }

    private companion object {
        const val APP_TOKEN_HEADER = "App-Token"
        const val WEB_INTERFACE_NAME = "AirbridgeNative"
        /**
         * Its presence in a push message's data marks the message as an uninstall tracking
         * notification.
         */
        const val UNINSTALL_TRACKING_KEY = "airbridge-uninstall-tracking"
        /**
         * These are preference keys; renaming one leaves any value stored under the old name
         * unread.
         */
        const val KEY_TRACKING_ENABLED = "tracking_enabled"
        const val KEY_IN_APP_PURCHASE_TRACKING_ENABLED = "in_app_purchase_tracking_enabled"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_EMAIL = "user_email"
        const val KEY_USER_PHONE = "user_phone"
        const val KEY_USER_ALIAS = "user_alias"
        const val KEY_USER_ATTRIBUTES = "user_attributes"
        const val KEY_DEVICE_ALIAS = "device_alias"
        const val KEY_PUSH_TOKEN = "push_token"
        const val KEY_BLOCKED_ITEMS = "blocked_items"
        const val KEY_GENERATED_UUID = "airbridge_generated_uuid"
        const val KEY_DEFERRED_DEEPLINK_HANDLED = "deferred_deeplink_handled"
    }
}
