/*
 * Maps each result class to a JSON rule. Callers look the class up with find and apply its rule to
 * a server reply.
 */
package co.ab180.airbridge.core.common.parser

import android.net.Uri
import co.ab180.airbridge.common.AirbridgeTrackingLink
import co.ab180.airbridge.core.common.extension.optNullableString
import org.json.JSONObject
import tracking.TrackingLinkResult

/**
 * The rules that read the server's replies into the SDK's types, looked up by type.
 */
object Parser {
    fun interface JSONRule<T> {
        fun fromJson(json: JSONObject): T
    }

    class Definition(val rule: JSONRule<*>?)

    private val definitions: Map<Class<*>, Definition> = mapOf(
        AirbridgeTrackingLink::class.java to Definition {
            /**
             * getString throws JSONException when shortURL is missing, so such a reply fails
             * instead of producing a link.
             */
            AirbridgeTrackingLink(Uri.parse(it.getString("shortURL")))
        },
        TrackingLinkResult::class.java to Definition {
            // When optNullableString gives null, the result holds a null deeplink. handleDeeplink
            // and handleDeferredDeeplink then report NoSuchElementException.
            TrackingLinkResult(it.optNullableString("deeplink")?.let(Uri::parse))
        },
    )

    /**
     * Returns null for any class that has no definition.
     */
    fun find(clazz: Class<*>): Definition? = definitions[clazz]
}
