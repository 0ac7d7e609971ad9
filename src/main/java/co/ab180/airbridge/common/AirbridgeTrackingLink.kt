/*
 * A tracking link the server created, which Parser reads from the reply's shortURL field.
 */
package co.ab180.airbridge.common

import android.net.Uri

data class AirbridgeTrackingLink(val shortURL: Uri)
