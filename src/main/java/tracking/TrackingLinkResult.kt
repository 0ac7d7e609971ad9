package tracking

import android.net.Uri

/**
 * What an impression or a click on a tracking link answers: the deeplink the link was made with,
 * if any.
 */
data class TrackingLinkResult(val deeplink: Uri?)
