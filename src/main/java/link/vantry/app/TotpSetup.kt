/*
 * Serializable bundle of a secret, a URL and an optional QrGrid that defaults to null.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class TotpSetup(
    val secret: String = "",
    val url: String = "",
    val qr: QrGrid? = null,
)
