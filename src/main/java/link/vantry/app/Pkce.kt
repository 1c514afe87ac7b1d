/*
 * Produces PKCE S256 values as unpadded URL-safe Base64: random encodes fresh secure random bytes,
 * and challenge encodes the SHA-256 digest of a verifier's ASCII bytes.
 */
package link.vantry.app

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom

/** RFC 7636 helpers (S256). */
object Pkce {
    private val rng = SecureRandom()
    private fun b64(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    /**
     * Without padding, 32 bytes encode to 43 characters.
     */
    fun random(bytes: Int): String = ByteArray(bytes).also(rng::nextBytes).let(::b64)

    fun challenge(verifier: String): String = b64(
        MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII)),
    )
}
