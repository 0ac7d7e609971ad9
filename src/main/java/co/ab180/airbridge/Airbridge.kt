/*
 * Gives the SDK a JVM-static entry point on Airbridge. Its companion object implements
 * AirbridgeFunctions and sends every call, with the same arguments and the same return value, to
 * one AirbridgeInterface stored in a companion property. The overloads come in groups that differ
 * only in which optional callbacks they take, and each group maps one to one onto the matching
 * AirbridgeInterface overload. This layer stores nothing else and checks no input, so validation,
 * threading and any required order of calls are left to AirbridgeInterface.
 */
package co.ab180.airbridge

import tracking.TrackingLinkResult
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import co.ab180.airbridge.common.AdvertisingIdInfo
import co.ab180.airbridge.common.AirbridgeTrackingBlocklist
import co.ab180.airbridge.common.AirbridgeTrackingLink
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.internal.AirbridgeFunctions
import com.google.firebase.messaging.RemoteMessage
import java.io.IOException

/**
 * [Airbridge] is a static API for Android applications to use Airbridge SDK functionalities -
 * e.g. send an Event, fetch advertising identifiers, capture user details, and send Push Tokens.
 *
 * Every static method delegates to the shared [AirbridgeInterface] instance.
 */
class Airbridge {
  companion object Interface : AirbridgeFunctions {
    /**
     * The Boolean comes straight from airbridgeInterface.click and is not inspected here. This
     * overload supplies no callbacks at all.
     */
    @JvmStatic
    override fun click(trackingLink: Uri): Boolean = airbridgeInterface.click(trackingLink)

    /**
     * onSuccess is nullable and is forwarded as given, null included, so Java callers can pass
     * null without choosing a different overload.
     */
    @JvmStatic
    override fun click(
      trackingLink: Uri,
      onSuccess: OnSuccess<TrackingLinkResult>?
    ): Boolean = airbridgeInterface.click(trackingLink, onSuccess)

    /**
     * Both callbacks are nullable here, and both are handed over untouched.
     */
    @JvmStatic
    override fun click(
      trackingLink: Uri,
      onSuccess: OnSuccess<TrackingLinkResult>?,
      onFailure: OnFailure?
    ): Boolean = airbridgeInterface.click(trackingLink, onSuccess, onFailure)

    /**
     * No return type is written, so it is inferred from airbridgeInterface.createTrackingLink and
     * must still match the AirbridgeFunctions declaration. Unlike click, this onSuccess is
     * non-null.
     */
    @JvmStatic
    override fun createTrackingLink(
      channel: String,
      option: Map<String, Any>,
      onSuccess: OnSuccess<AirbridgeTrackingLink>
    ) = airbridgeInterface.createTrackingLink(channel, option, onSuccess)

    /**
     * onFailure is the only nullable callback in this pair. The channel string and option map
     * reach the delegate unchanged.
     */
    @JvmStatic
    override fun createTrackingLink(
      channel: String,
      option: Map<String, Any>,
      onSuccess: OnSuccess<AirbridgeTrackingLink>,
      onFailure: OnFailure?
    ) = airbridgeInterface.createTrackingLink(channel, option, onSuccess, onFailure)

    /**
     * The one-callback overloads of the fetch functions leave it to the delegate to decide what
     * happens on failure.
     */
    @JvmStatic
    override fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>): Boolean =
        airbridgeInterface.fetchAirbridgeGeneratedUUID(onSuccess)

    /**
     * The return type is inferred from the delegate here, while the one-callback overload above
     * declares Boolean explicitly.
     */
    @JvmStatic
    override fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?) =
        airbridgeInterface.fetchAirbridgeGeneratedUUID(onSuccess, onFailure)

    /**
     * As with the overload below, the result type of the Amazon fetch is whatever the delegate
     * returns.
     */
    @JvmStatic
    override fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>) =
        airbridgeInterface.fetchAmazonAdvertisingIdInfo(onSuccess)

    @JvmStatic
    override fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure?) =
        airbridgeInterface.fetchAmazonAdvertisingIdInfo(onSuccess, onFailure)

    @JvmStatic
    override fun fetchDeviceUUID(onSuccess: OnSuccess<String>): Boolean = airbridgeInterface.fetchDeviceUUID(onSuccess)
    @JvmStatic
    override fun fetchDeviceUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.fetchDeviceUUID(onSuccess, onFailure)

    /**
     * The referrer fetches for Galaxy Store, Google, Huawei and Meta all repeat the same pattern:
     * a non-null onSuccess, an optional nullable onFailure, and the delegate's Boolean returned as
     * it is.
     */
    @JvmStatic
    override fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean =
        airbridgeInterface.fetchGalaxyStoreInstallReferrerDetails(onSuccess)

    @JvmStatic
    override fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.fetchGalaxyStoreInstallReferrerDetails(onSuccess, onFailure)

    @JvmStatic
    override fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean =
        airbridgeInterface.fetchGoogleAdvertisingIdInfo(onSuccess)

    @JvmStatic
    override fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.fetchGoogleAdvertisingIdInfo(onSuccess, onFailure)

    @JvmStatic
    override fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean =
        airbridgeInterface.fetchGoogleInstallReferrerDetails(onSuccess)

    @JvmStatic
    override fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.fetchGoogleInstallReferrerDetails(onSuccess, onFailure)

    @JvmStatic
    override fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean =
        airbridgeInterface.fetchHuaweiAdvertisingIdInfo(onSuccess)

    @JvmStatic
    override fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.fetchHuaweiAdvertisingIdInfo(onSuccess, onFailure)

    @JvmStatic
    override fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean =
        airbridgeInterface.fetchHuaweiInstallReferrerDetails(onSuccess)

    @JvmStatic
    override fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.fetchHuaweiInstallReferrerDetails(onSuccess, onFailure)

    @JvmStatic
    override fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean =
        airbridgeInterface.fetchMetaInstallReferrerDetails(onSuccess)

    @JvmStatic
    override fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.fetchMetaInstallReferrerDetails(onSuccess, onFailure)

    /**
     * The Intent is passed exactly as the caller received it, for example the one an Activity was
     * launched with.
     */
    @JvmStatic
    override fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>): Boolean =
        airbridgeInterface.handleDeeplink(intent, onSuccess)

    @JvmStatic
    override fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.handleDeeplink(intent, onSuccess, onFailure)

    /**
     * Deferred deep links need no input from the caller other than the callbacks.
     */
    @JvmStatic
    override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>): Boolean =
        airbridgeInterface.handleDeferredDeeplink(onSuccess)

    @JvmStatic
    override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>, onFailure: OnFailure?): Boolean =
        airbridgeInterface.handleDeferredDeeplink(onSuccess, onFailure)

    /**
     * impression mirrors the three click overloads, with the same nullable callbacks.
     */
    @JvmStatic
    override fun impression(trackingLink: Uri): Boolean = airbridgeInterface.impression(trackingLink)
    @JvmStatic
    override fun impression(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?): Boolean =
        airbridgeInterface.impression(trackingLink, onSuccess)

    @JvmStatic
    override fun impression(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?, onFailure: OnFailure?): Boolean =
        airbridgeInterface.impression(trackingLink, onSuccess, onFailure)

    /**
     * Kotlin picks the overload from the static type of value. For example,
     * setUserAttribute("age", 30) goes to Int, 30L to Long, 30.0 to Double and 30f to Float, and
     * each reaches the delegate overload of the same type.
     */
    @JvmStatic
    override fun setUserAttribute(key: String, value: Int) = airbridgeInterface.setUserAttribute(key, value)
    @JvmStatic
    override fun setUserAttribute(key: String, value: Double) = airbridgeInterface.setUserAttribute(key, value)
    @JvmStatic
    override fun setUserAttribute(key: String, value: Float) = airbridgeInterface.setUserAttribute(key, value)
    @JvmStatic
    override fun setUserAttribute(key: String, value: Long) = airbridgeInterface.setUserAttribute(key, value)
    @JvmStatic
    override fun setUserAttribute(key: String, value: String) = airbridgeInterface.setUserAttribute(key, value)
    @JvmStatic
    override fun setUserAttribute(key: String, value: Boolean) = airbridgeInterface.setUserAttribute(key, value)
    /**
     * This one-argument form passes only the category; the overloads below add nullable attribute
     * maps, which are forwarded without being copied or checked here.
     */
    @JvmStatic
    override fun trackEvent(category: String) = airbridgeInterface.trackEvent(category)
    @JvmStatic
    override fun trackEvent(category: String, semanticAttributes: Map<String, Any>?) =
        airbridgeInterface.trackEvent(category, semanticAttributes)

    @JvmStatic
    override fun trackEvent(category: String, semanticAttributes: Map<String, Any>?, customAttributes: Map<String, Any>?) =
        airbridgeInterface.trackEvent(category, semanticAttributes, customAttributes)

    /**
     * allowTrackingItem and blockTrackingItem both take an AirbridgeTrackingBlocklist value and
     * hand it over unchanged.
     */
    @JvmStatic
    override fun allowTrackingItem(item: AirbridgeTrackingBlocklist) = airbridgeInterface.allowTrackingItem(item)
    @JvmStatic
    override fun blockTrackingItem(item: AirbridgeTrackingBlocklist) = airbridgeInterface.blockTrackingItem(item)
    /**
     * The clear functions take no arguments and simply forward the call.
     */
    @JvmStatic
    override fun clearDeviceAlias() = airbridgeInterface.clearDeviceAlias()
    @JvmStatic
    override fun clearUser() = airbridgeInterface.clearUser()
    @JvmStatic
    override fun clearUserAlias() = airbridgeInterface.clearUserAlias()
    @JvmStatic
    override fun clearUserAttributes() = airbridgeInterface.clearUserAttributes()
    @JvmStatic
    override fun clearUserEmail() = airbridgeInterface.clearUserEmail()
    @JvmStatic
    override fun clearUserID() = airbridgeInterface.clearUserID()
    @JvmStatic
    override fun clearUserPhone() = airbridgeInterface.clearUserPhone()
    /**
     * Returns the String built by the delegate; neither input string is changed on the way.
     */
    @JvmStatic
    override fun createWebInterfaceScript(webToken: String, postMessageScript: String): String =
        airbridgeInterface.createWebInterfaceScript(webToken, postMessageScript)

    @JvmStatic
    @Throws(IOException::class)
    override fun disableSDK() = airbridgeInterface.disableSDK()
    /**
     * enableSDK declares no checked exception for Java.
     */
    @JvmStatic
    override fun enableSDK() = airbridgeInterface.enableSDK()
    @JvmStatic
    override fun handleWebInterfaceCommand(command: String) =
        airbridgeInterface.handleWebInterfaceCommand(command)

    /**
     * The Application and AirbridgeOption reach the delegate exactly as given.
     */
    @JvmStatic
    override fun initializeSDK(app: Application, option: AirbridgeOption) =
        airbridgeInterface.initializeSDK(app, option)

    /**
     * The three state queries below return the delegate's Boolean directly.
     */
    @JvmStatic
    override fun isInAppPurchaseTrackingEnabled(): Boolean =
        airbridgeInterface.isInAppPurchaseTrackingEnabled()

    @JvmStatic
    override fun isSDKEnabled(): Boolean =
        airbridgeInterface.isSDKEnabled()

    @JvmStatic
    override fun isTrackingEnabled(): Boolean =
        airbridgeInterface.isTrackingEnabled()

    /**
     * RemoteMessage is the Firebase Cloud Messaging message type; it is forwarded as is and the
     * Boolean answer comes back unchanged.
     */
    @JvmStatic
    override fun isUninstallTrackingNotification(remoteMessage: RemoteMessage): Boolean =
        airbridgeInterface.isUninstallTrackingNotification(remoteMessage)

    @JvmStatic
    override fun registerPushToken(token: String) =
        airbridgeInterface.registerPushToken(token)

    /**
     * Each alias and attribute removal passes only the key through.
     */
    @JvmStatic
    override fun removeDeviceAlias(key: String) =
        airbridgeInterface.removeDeviceAlias(key)

    @JvmStatic
    override fun removeUserAlias(key: String) =
        airbridgeInterface.removeUserAlias(key)

    @JvmStatic
    override fun removeUserAttribute(key: String) =
        airbridgeInterface.removeUserAttribute(key)

    @JvmStatic
    override fun setDeviceAlias(key: String, value: String) =
        airbridgeInterface.setDeviceAlias(key, value)

    @JvmStatic
    override fun setUserAlias(key: String, value: String) =
        airbridgeInterface.setUserAlias(key, value)

    @JvmStatic
    override fun setUserEmail(email: String) =
        airbridgeInterface.setUserEmail(email)

    @JvmStatic
    override fun setUserID(id: String) = airbridgeInterface.setUserID(id)
    @JvmStatic
    override fun setUserPhone(phone: String) = airbridgeInterface.setUserPhone(phone)
    /**
     * The WebView and the token go to the delegate together, unchanged.
     */
    @JvmStatic
    override fun setWebInterface(webView: WebView, webToken: String) =
        airbridgeInterface.setWebInterface(webView, webToken)

    /**
     * The start and stop functions below take no arguments and return whatever the delegate
     * returns.
     */
    @JvmStatic
    override fun startInAppPurchaseTracking() =
        airbridgeInterface.startInAppPurchaseTracking()

    @JvmStatic
    override fun startTracking() =
        airbridgeInterface.startTracking()

    @JvmStatic
    override fun stopInAppPurchaseTracking() =
        airbridgeInterface.stopInAppPurchaseTracking()

    @JvmStatic
    override fun stopTracking() =
        airbridgeInterface.stopTracking()

    /**
     * A single instance, created when the companion is initialized and shared by every call above.
     * Being a val, it cannot be swapped later. It is internal, so other code in this module can
     * reach the same instance. It is declared after the methods, but the methods only read it when
     * called, which is after initialization, so its place in the file does not matter.
     */
    internal val airbridgeInterface: AirbridgeInterface = AirbridgeInterface()
  }
}
