/*
 * Declares one contract for SDK setup and enable switches, tracking controls and blocklist items,
 * a WebView bridge, push tokens, deep links, event tracking, user and device identity,
 * tracking-link impressions and clicks, advertising-ID and install-referrer lookups, and UUID
 * fetches. Lookup and link results arrive through OnSuccess and OnFailure callbacks, and most
 * callback-taking methods pair a success-only overload with one that adds an OnFailure.
 * initializeSDK is the only member taking an Application and an AirbridgeOption. Shared state and
 * call order are left to the implementing class.
 */
package co.ab180.airbridge.internal

import tracking.TrackingLinkResult
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import co.ab180.airbridge.AirbridgeOption
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.AirbridgeTrackingBlocklist
import co.ab180.airbridge.common.AirbridgeTrackingLink
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.common.ReferrerDetails
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException

interface AirbridgeFunctions {
    fun initializeSDK(app: Application, option: AirbridgeOption)
    fun enableSDK()
    @Throws(IOException::class)
    fun disableSDK()
    fun startTracking()
    fun stopTracking()
    fun isSDKEnabled(): Boolean
    fun isTrackingEnabled(): Boolean
    fun isUninstallTrackingNotification(remoteMessage: RemoteMessage): Boolean
    fun allowTrackingItem(item: AirbridgeTrackingBlocklist)
    fun blockTrackingItem(item: AirbridgeTrackingBlocklist)

    /**
     * All three web-interface members take a webToken string. createWebInterfaceScript returns a
     * String built from that token and postMessageScript.
     */
    fun setWebInterface(webView: WebView, webToken: String)
    fun createWebInterfaceScript(webToken: String, postMessageScript: String): String
    fun handleWebInterfaceCommand(command: String)

    fun registerPushToken(token: String)
    /**
     * The caller passes the Intent explicitly, so it chooses which Intent is inspected. The result
     * arrives as a Uri through onSuccess.
     */
    fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>): Boolean
    fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>, onFailure: OnFailure?): Boolean
    fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>): Boolean
    fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>, onFailure: OnFailure?): Boolean

    fun trackEvent(category: String)
    /**
     * Both attribute maps are nullable and typed Map<String, Any>, so this signature sets no limit
     * on value types.
     */
    fun trackEvent(category: String, semanticAttributes: Map<String, Any>?)
    fun trackEvent(category: String, semanticAttributes: Map<String, Any>?, customAttributes: Map<String, Any>?)

    fun startInAppPurchaseTracking()
    fun stopInAppPurchaseTracking()
    fun isInAppPurchaseTrackingEnabled(): Boolean

    fun setUserID(id: String)
    fun setUserAlias(key: String, value: String)
    fun removeUserAlias(key: String)
    fun clearUserAlias()

    /**
     * The six typed overloads restrict user attribute values to String, Int, Long, Float, Double
     * or Boolean at compile time.
     */
    fun setUserAttribute(key: String, value: String)
    fun setUserAttribute(key: String, value: Int)
    fun setUserAttribute(key: String, value: Long)
    fun setUserAttribute(key: String, value: Float)
    fun setUserAttribute(key: String, value: Double)
    fun setUserAttribute(key: String, value: Boolean)
    fun removeUserAttribute(key: String)
    fun clearUserAttributes()

    fun setUserEmail(email: String)
    fun setUserPhone(phone: String)
    fun clearUserID()
    fun clearUserEmail()
    fun clearUserPhone()
    fun clearUser()

    fun setDeviceAlias(key: String, value: String)
    fun removeDeviceAlias(key: String)
    fun clearDeviceAlias()

    /**
     * onSuccess is nullable, and the one-argument form takes no callbacks, so a tracking link can
     * be passed with no result handler.
     */
    fun impression(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?): Boolean
    fun impression(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?, onFailure: OnFailure?): Boolean
    fun impression(trackingLink: Uri): Boolean
    fun click(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?): Boolean
    fun click(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?, onFailure: OnFailure?): Boolean
    fun click(trackingLink: Uri): Boolean

    fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean
    /**
     * A call with only onSuccess resolves to the one-argument overload rather than this default,
     * because Kotlin prefers a candidate that needs no default values. Implementations inherit the
     * default and cannot redeclare it.
     */
    fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure? = null): Boolean
    fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean
    fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure? = null): Boolean
    fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean
    fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure? = null): Boolean
    fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure? = null): Boolean
    fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure? = null): Boolean
    fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure? = null): Boolean
    fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean
    fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure? = null): Boolean

    /**
     * createTrackingLink returns Unit, unlike the fetch methods, so the AirbridgeTrackingLink can
     * be obtained only through onSuccess.
     */
    fun createTrackingLink(channel: String, option: Map<String, Any>, onSuccess: OnSuccess<AirbridgeTrackingLink>)
    fun createTrackingLink(channel: String, option: Map<String, Any>, onSuccess: OnSuccess<AirbridgeTrackingLink>, onFailure: OnFailure?)

    /**
     * The UUID fetchers deliver a String and give onFailure no default, unlike the advertising-ID
     * and referrer fetchers.
     */
    fun fetchDeviceUUID(onSuccess: OnSuccess<String>): Boolean
    fun fetchDeviceUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?): Boolean

    fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>): Boolean
    fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?): Boolean
}
