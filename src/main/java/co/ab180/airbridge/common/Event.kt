/*
 * An event's category together with its optional semantic and custom attribute maps.
 */
package co.ab180.airbridge.common

data class Event(
    val category: String,
    val semanticAttributes: Map<String, Any?>?,
    val customAttributes: Map<String, Any?>?,
)
