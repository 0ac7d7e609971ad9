package co.ab180.airbridge.internal.network.model

/**
 * Who an event comes from; sent as the event's "scope".
 */
enum class EventScope {
    USER,
}
