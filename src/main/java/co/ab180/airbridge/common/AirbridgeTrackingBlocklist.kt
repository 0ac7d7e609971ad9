package co.ab180.airbridge.common

/**
 * Items the app can keep out of what the SDK sends.
 */
enum class AirbridgeTrackingBlocklist(val value: String) {
    ADID("adid"),
}
