/*
 * Public SDK entry layer: each API method writes an info line to the AbTimber tree registered for
 * this instance and hands its arguments to an AirbridgeCore, which does the actual work and
 * supplies any Boolean or String result. Overloads that lack callbacks fill in null and call the
 * fullest overload, so logging and forwarding happen once, there. Tracking-link URIs become
 * strings, provider-specific fetches become one core call with a key string, and clear or remove
 * calls become setters with null. Events take a separate path through EventDispatcher's helper
 * with USER scope instead of a core method.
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
import co.ab180.airbridge.common.Event
import co.ab180.airbridge.common.OnFailure
import co.ab180.airbridge.common.OnSuccess
import co.ab180.airbridge.common.ReferrerDetails
import co.ab180.airbridge.core.common.log.AbTimber
import co.ab180.airbridge.internal.AirbridgeCore
import co.ab180.airbridge.internal.AirbridgeFunctions
import co.ab180.airbridge.internal.util.LogTag
import co.ab180.airbridge.internal.network.model.EventScope
import co.ab180.airbridge.internal.event.dispatch.EventDispatcher
import co.ab180.airbridge.internal.log.ClassLogName

import com.google.firebase.messaging.RemoteMessage

import java.io.IOException

/**
 * Facade that forwards all calls from the public API ([AirbridgeFunctions]) to
 * [AirbridgeCore], logging each call first.
 */
open class AirbridgeInterface(private val core: AirbridgeCore = AirbridgeCore()) :
    AirbridgeFunctions {

    /**
     * Runs once per instance at construction, so the tree that every method later fetches with
     * getTree under the same tag is already planted before any API method on this instance can
     * run.
     */
    init {
        // Registers this instance's tag with the core; LogTag.of(this) is the same value each
        // method passes to getTree for its log line.
        core.register(LogTag.of(this))
        // The tree is named from the runtime class, so a subclass of this open class logs under
        // its own class name, not under AirbridgeInterface.
        AbTimber.plant(LogTag.of(this), AbTimber.Tree(ClassLogName.of(this::class.java)))
    }

    /**
     * Gives internal code the core that every forwarding method uses; unlike the API methods, this
     * accessor writes no log line.
     */
    internal fun getInstance(): AirbridgeCore {
        return core
    }

    /**
     * The short click overloads pass null for the missing callbacks and call the four-argument
     * click, which logs and forwards; one user call therefore yields one log line.
     */
    final override fun click(trackingLink: Uri): Boolean {
        return click(trackingLink, null, null)
    }

    final override fun click(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?): Boolean {
        return click(trackingLink, onSuccess, null)
    }

    /**
     * Passes null for onFailure and lets the four-argument version log and forward; there is no
     * return value to relay.
     */
    final override fun createTrackingLink(
        channel: String,
        option: Map<String, Any>,
        onSuccess: OnSuccess<AirbridgeTrackingLink>,
    ) {
        createTrackingLink(channel, option, onSuccess, null)
    }

    /**
     * Each single-callback fetch overload passes null as onFailure to its two-argument form and
     * returns that form's Boolean unchanged, so the provider key and log line are decided in one
     * place.
     */
    final override fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>): Boolean {
        return fetchAirbridgeGeneratedUUID(onSuccess, null)
    }

    final override fun fetchAmazonAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean {
        return fetchAmazonAdvertisingIdInfo(onSuccess, null)
    }

    final override fun fetchDeviceUUID(onSuccess: OnSuccess<String>): Boolean {
        return fetchDeviceUUID(onSuccess, null)
    }

    final override fun fetchGalaxyStoreInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
        return fetchGalaxyStoreInstallReferrerDetails(onSuccess, null)
    }

    final override fun fetchGoogleAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean {
        return fetchGoogleAdvertisingIdInfo(onSuccess, null)
    }

    final override fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
        return fetchGoogleInstallReferrerDetails(onSuccess, null)
    }

    final override fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>): Boolean {
        return fetchHuaweiAdvertisingIdInfo(onSuccess, null)
    }

    final override fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
        return fetchHuaweiInstallReferrerDetails(onSuccess, null)
    }

    final override fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>): Boolean {
        return fetchMetaInstallReferrerDetails(onSuccess, null)
    }

    /**
     * Delegates with a null onFailure; the Intent is passed through untouched to the
     * three-argument form.
     */
    final override fun handleDeeplink(intent: Intent, onSuccess: OnSuccess<Uri>): Boolean {
        return handleDeeplink(intent, onSuccess, null)
    }

    final override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>): Boolean {
        return handleDeferredDeeplink(onSuccess, null)
    }

    /**
     * The impression overloads mirror click: missing callbacks become null and the four-argument
     * impression does the logging and forwarding.
     */
    final override fun impression(trackingLink: Uri): Boolean {
        return impression(trackingLink, null, null)
    }

    final override fun impression(trackingLink: Uri, onSuccess: OnSuccess<TrackingLinkResult>?): Boolean {
        return impression(trackingLink, onSuccess, null)
    }

    /**
     * Each setUserAttribute overload logs the key and value itself and calls the core overload for
     * its own value type; they do not funnel through one another.
     */
    final override fun setUserAttribute(key: String, value: Double) {
        AbTimber.getTree(LogTag.of(this))
            .i("{setUserAttribute} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    /**
     * Passes null for both attribute maps, so the event is built with only a category by the
     * three-argument trackEvent.
     */
    final override fun trackEvent(category: String) {
        trackEvent(category, null, null)
    }

    /**
     * The Uri is sent to the core as its string form; onSuccess may be null, letting a caller
     * record a click without receiving a TrackingLinkResult. The core's Boolean is returned as is.
     */
    final override fun click(
        trackingLink: Uri,
        onSuccess: OnSuccess<TrackingLinkResult>?,
        onFailure: OnFailure?,
    ): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{click} is called")
        return core.click(trackingLink.toString(), onSuccess, onFailure)
    }

    final override fun createTrackingLink(
        channel: String,
        option: Map<String, Any>,
        onSuccess: OnSuccess<AirbridgeTrackingLink>,
        onFailure: OnFailure?,
    ) {
        // The log line names only the method; channel and option are not written out.
        AbTimber.getTree(LogTag.of(this)).i("{createTrackingLink} is called")
        core.createTrackingLink(channel, option, onSuccess, onFailure)
    }

    final override fun fetchAirbridgeGeneratedUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchAirbridgeGeneratedUUID} is called")
        return core.fetchAirbridgeGeneratedUUID(onSuccess, onFailure)
    }

    /**
     * Advertising-ID fetches for every provider share one core method, picked apart by the key
     * string: "amazon" here, "google" and "huawei" in the methods below.
     */
    final override fun fetchAmazonAdvertisingIdInfo(
        onSuccess: OnSuccess<AdvertisingIdInfo>,
        onFailure: OnFailure?,
    ): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchAmazonAdvertisingIdInfo} is called")
        return core.fetchAdvertisingIdInfo("amazon", onSuccess, onFailure)
    }

    final override fun fetchDeviceUUID(onSuccess: OnSuccess<String>, onFailure: OnFailure?): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchDeviceUUID} is called")
        return core.fetchDeviceUUID(onSuccess, onFailure)
    }

    /**
     * Install-referrer fetches share one core method keyed by "galaxy_store" here and "google",
     * "huawei" or "meta" below; "google" and "huawei" also appear as advertising-ID keys, so the
     * core method called, not the key, tells the two kinds apart.
     */
    final override fun fetchGalaxyStoreInstallReferrerDetails(
        onSuccess: OnSuccess<ReferrerDetails>,
        onFailure: OnFailure?,
    ): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchGalaxyStoreInstallReferrerDetails} is called")
        return core.fetchInstallReferrerDetails("galaxy_store", onSuccess, onFailure)
    }

    final override fun fetchGoogleAdvertisingIdInfo(
        onSuccess: OnSuccess<AdvertisingIdInfo>,
        onFailure: OnFailure?,
    ): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchGoogleAdvertisingIdInfo} is called")
        return core.fetchAdvertisingIdInfo("google", onSuccess, onFailure)
    }

    final override fun fetchGoogleInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure?): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchGoogleInstallReferrerDetails} is called")
        return core.fetchInstallReferrerDetails("google", onSuccess, onFailure)
    }

    final override fun fetchHuaweiAdvertisingIdInfo(onSuccess: OnSuccess<AdvertisingIdInfo>, onFailure: OnFailure?): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchHuaweiAdvertisingIdInfo} is called")
        return core.fetchAdvertisingIdInfo("huawei", onSuccess, onFailure)
    }

    final override fun fetchHuaweiInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure?): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchHuaweiInstallReferrerDetails} is called")
        return core.fetchInstallReferrerDetails("huawei", onSuccess, onFailure)
    }

    final override fun fetchMetaInstallReferrerDetails(onSuccess: OnSuccess<ReferrerDetails>, onFailure: OnFailure?): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{fetchMetaInstallReferrerDetails} is called")
        return core.fetchInstallReferrerDetails("meta", onSuccess, onFailure)
    }

    final override fun handleDeeplink(
        intent: Intent,
        onSuccess: OnSuccess<Uri>,
        onFailure: OnFailure?,
    ): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{handleDeeplink} is called")
        return core.handleDeeplink(intent, onSuccess, onFailure)
    }

    final override fun handleDeferredDeeplink(onSuccess: OnSuccess<Uri>, onFailure: OnFailure?): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{handleDeferredDeeplink} is called")
        return core.handleDeferredDeeplink(onSuccess, onFailure)
    }

    /**
     * Like click, converts the Uri to a string and allows a null onSuccess; the two differ only in
     * which core method receives the call.
     */
    final override fun impression(
        trackingLink: Uri,
        onSuccess: OnSuccess<TrackingLinkResult>?,
        onFailure: OnFailure?,
    ): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{impression} is called")
        return core.impression(trackingLink.toString(), onSuccess, onFailure)
    }

    /**
     * Float overload; as with the others the value is logged through string interpolation before
     * the core call.
     */
    final override fun setUserAttribute(key: String, value: Float) {
        AbTimber.getTree(LogTag.of(this))
            .i("{setUserAttribute} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    /**
     * Supplies null custom attributes and defers to the three-argument form, which does the
     * logging and dispatch.
     */
    final override fun trackEvent(category: String, semanticAttributes: Map<String, Any>?) {
        trackEvent(category, semanticAttributes, null)
    }

    final override fun setUserAttribute(key: String, value: Int) {
        AbTimber.getTree(LogTag.of(this))
            .i("{setUserAttribute} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    /**
     * Unlike the other methods this does not call a core method directly: it builds an Event from
     * the three arguments and hands it, with the core and USER scope, to EventDispatcher's helper.
     * Either attribute map may be null; the log line embeds their toString output, so a null map
     * prints as null.
     */
    final override fun trackEvent(
        category: String,
        semanticAttributes: Map<String, Any>?,
        customAttributes: Map<String, Any>?
    ) {
        AbTimber.getTree(LogTag.of(this)).i("{trackEvent} is called: {$category} {$semanticAttributes} {$customAttributes}")
        EventDispatcher.EventDispatchHelper.dispatch(
            core,
            scope = EventScope.USER,
            Event(category, semanticAttributes, customAttributes)
        )
    }

    final override fun setUserAttribute(key: String, value: Long) {
        AbTimber.getTree(LogTag.of(this))
            .i("{setUserAttribute} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    final override fun setUserAttribute(key: String, value: String) {
        AbTimber.getTree(LogTag.of(this))
            .i("{setUserAttribute} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    final override fun setUserAttribute(key: String, value: Boolean) {
        AbTimber.getTree(LogTag.of(this))
            .i("{setUserAttribute} is called: {$key} {$value}")
        core.setUserAttribute(key, value)
    }

    /**
     * Logs the blocklist item's value rather than the item itself, then forwards the item to the
     * core.
     */
    final override fun allowTrackingItem(item: AirbridgeTrackingBlocklist) {
        AbTimber.getTree(LogTag.of(this)).i("{allowTrackingItem} is called: {${item.value}}")
        core.allowTrackingItem(item)
    }

    final override fun blockTrackingItem(item: AirbridgeTrackingBlocklist) {
        AbTimber.getTree(LogTag.of(this)).i("{blockTrackingItem} is called: {${item.value}}")
        core.blockTrackingItem(item)
    }

    /**
     * Device alias clearing has its own core method, unlike the user email, ID and phone clears
     * below, which go through setters.
     */
    final override fun clearDeviceAlias() {
        AbTimber.getTree(LogTag.of(this)).i("{clearDeviceAlias} is called")
        core.clearDeviceAlias()
    }

    final override fun clearUser() {
        AbTimber.getTree(LogTag.of(this)).i("{clearUser} is called")
        core.clearUser()
    }

    final override fun clearUserAlias() {
        AbTimber.getTree(LogTag.of(this)).i("{clearUserAlias} is called")
        core.clearUserAlias()
    }

    final override fun clearUserAttributes() {
        AbTimber.getTree(LogTag.of(this)).i("{clearUserAttributes} is called")
        core.clearUserAttributes()
    }

    /**
     * Clearing is done by the core setter with null, so set and clear share one core path; the
     * public setters take non-null strings, so null reaches the core only through these clear
     * methods.
     */
    final override fun clearUserEmail() {
        AbTimber.getTree(LogTag.of(this)).i("{clearUserEmail} is called")
        core.setUserEmail(null)
    }

    final override fun clearUserID() {
        AbTimber.getTree(LogTag.of(this)).i("{clearUserID} is called")
        core.setUserID(null)
    }

    final override fun clearUserPhone() {
        AbTimber.getTree(LogTag.of(this)).i("{clearUserPhone} is called")
        core.setUserPhone(null)
    }

    /**
     * Returns the core's script text unchanged; the log line includes both the web token and the
     * post-message script.
     */
    final override fun createWebInterfaceScript(webToken: String, postMessageScript: String): String {
        AbTimber.getTree(LogTag.of(this))
            .i("{createWebInterfaceScript} is called: {$webToken} {$postMessageScript}")
        return core.createWebInterfaceScript(webToken, postMessageScript)
    }

    /**
     * Declares IOException for Java callers; nothing here catches what core.disableSDK throws, so
     * any such exception reaches the caller.
     */
    @Throws(IOException::class)
    final override fun disableSDK() {
        AbTimber.getTree(LogTag.of(this)).i("{disableSDK} is called")
        core.disableSDK()
    }

    final override fun enableSDK() {
        AbTimber.getTree(LogTag.of(this)).i("{enableSDK} is called")
        core.enableSDK()
    }

    /**
     * The raw command string is logged in full before the core handles it.
     */
    final override fun handleWebInterfaceCommand(command: String) {
        AbTimber.getTree(LogTag.of(this)).i("{handleWebInterfaceCommand} is called: {$command}")
        core.handleWebInterfaceCommand(command)
    }

    /**
     * Forwards the Application and option to the core without checking them here.
     */
    final override fun initializeSDK(app: Application, option: AirbridgeOption) {
        AbTimber.getTree(LogTag.of(this)).i("{initializeSDK} is called")
        core.initializeSDK(app, option)
    }

    /**
     * Each Boolean query logs the call and then reads the matching core property at call time, so
     * the answer reflects the core's state at that moment, not a cached copy.
     */
    final override fun isInAppPurchaseTrackingEnabled(): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{isInAppPurchaseTrackingEnabled} is called")
        return core.isInAppPurchaseTrackingEnabled
    }

    final override fun isSDKEnabled(): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{isSDKEnabled} is called")
        return core.isSDKEnabled
    }

    final override fun isTrackingEnabled(): Boolean {
        AbTimber.getTree(LogTag.of(this)).i("{isTrackingEnabled} is called")
        return core.isTrackingEnabled
    }

    /**
     * Passes the RemoteMessage to the core unchanged and returns its verdict; the whole message is
     * interpolated into the log line.
     */
    final override fun isUninstallTrackingNotification(remoteMessage: RemoteMessage): Boolean {
        AbTimber.getTree(LogTag.of(this))
            .i("{isUninstallTrackingNotification} is called: {$remoteMessage}")
        return core.isUninstallTrackingNotification(remoteMessage)
    }

    /**
     * The push token is logged verbatim before it is handed to the core.
     */
    final override fun registerPushToken(token: String) {
        AbTimber.getTree(LogTag.of(this)).i("{registerPushToken} is called: {$token}")
        core.registerPushToken(token)
    }

    /**
     * Device alias removal has a dedicated core method that takes only the key.
     */
    final override fun removeDeviceAlias(key: String) {
        AbTimber.getTree(LogTag.of(this)).i("{removeDeviceAlias} is called: {$key}")
        core.removeDeviceAlias(key)
    }

    /**
     * User alias removal is expressed as setting the alias for this key to null.
     */
    final override fun removeUserAlias(key: String) {
        AbTimber.getTree(LogTag.of(this)).i("{removeUserAlias} is called: {$key}")
        core.setUserAlias(key, null)
    }

    /**
     * Attribute removal reuses the core setUserAttribute overload that accepts null for this key.
     */
    final override fun removeUserAttribute(key: String) {
        AbTimber.getTree(LogTag.of(this)).i("{removeUserAttribute} is called: {$key}")
        core.setUserAttribute(key, null)
    }

    /**
     * Key and value are both non-null strings here; removal goes through removeDeviceAlias
     * instead.
     */
    final override fun setDeviceAlias(key: String, value: String) {
        AbTimber.getTree(LogTag.of(this)).i("{setDeviceAlias} is called: {$key} {$value}")
        core.setDeviceAlias(key, value)
    }

    final override fun setUserAlias(key: String, value: String) {
        AbTimber.getTree(LogTag.of(this)).i("{setUserAlias} is called: {$key} {$value}")
        core.setUserAlias(key, value)
    }

    final override fun setUserEmail(email: String) {
        AbTimber.getTree(LogTag.of(this)).i("{setUserEmail} is called: {$email}")
        core.setUserEmail(email)
    }

    final override fun setUserID(id: String) {
        AbTimber.getTree(LogTag.of(this)).i("{setUserID} is called: {$id}")
        core.setUserID(id)
    }

    final override fun setUserPhone(phone: String) {
        AbTimber.getTree(LogTag.of(this)).i("{setUserPhone} is called: {$phone}")
        core.setUserPhone(phone)
    }

    /**
     * The WebView and token go to the core together; the log line includes the WebView's toString
     * and the token.
     */
    final override fun setWebInterface(webView: WebView, webToken: String) {
        AbTimber.getTree(LogTag.of(this))
            .i("{setWebInterface} is called: {$webView} {$webToken}")
        core.setWebInterface(webView, webToken)
    }

    /**
     * The start and stop methods here each log and call the matching core method with no
     * arguments, returning nothing.
     */
    final override fun startInAppPurchaseTracking() {
        AbTimber.getTree(LogTag.of(this)).i("{startInAppPurchaseTracking} is called")
        core.startInAppPurchaseTracking()
    }

    final override fun startTracking() {
        AbTimber.getTree(LogTag.of(this)).i("{startTracking} is called")
        core.startTracking()
    }

    final override fun stopInAppPurchaseTracking() {
        AbTimber.getTree(LogTag.of(this)).i("{stopInAppPurchaseTracking} is called")
        core.stopInAppPurchaseTracking()
    }

    final override fun stopTracking() {
        AbTimber.getTree(LogTag.of(this)).i("{stopTracking} is called")
        core.stopTracking()
    }
}
