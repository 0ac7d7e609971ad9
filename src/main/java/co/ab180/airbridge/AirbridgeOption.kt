package co.ab180.airbridge

/**
 * Settings an app passes to [Airbridge.initializeSDK]. appName is also the app's deeplink scheme
 * and the name of the SDK's preference database; serverUrl is the base of every request, and the
 * app token is sent with each one. Meta's install-referrer provider needs the app's Meta app ID.
 */
data class AirbridgeOption @JvmOverloads constructor(
    val appName: String,
    val appToken: String,
    val serverUrl: String,
    val metaInstallReferrerAppID: String? = null,
)
