package link.vantry.app

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Persists the API token in the encrypted preferences store and exposes sign-in state. */
class TokenStore(context: Context) {
    // If the existing vantry_secure store can't be opened, delete it and create a fresh
    // store once; the user then has to sign in again.
    private val prefs: SharedPreferences = open(context)

    private companion object {
        private fun make(context: Context): SharedPreferences {
            val key = MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
            return EncryptedSharedPreferences.create(
                context,
                "vantry_secure",
                key,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }

        private fun open(context: Context): SharedPreferences = try {
            make(context)
        } catch (e: Exception) {
            // If make fails again, the exception escapes and constructing TokenStore fails.
            context.deleteSharedPreferences("vantry_secure")
            make(context)
        }
    }

    /** True when a token has been stored. */
    private val _signedIn = MutableStateFlow(token != null)
    /**
     * Starts from the stored token; afterwards only save and clear change it.
     */
    val signedIn: StateFlow<Boolean> get() = _signedIn

    /** Returns the stored API token, or null when not yet signed in. */
    val token: String? get() = prefs.getString("token", null)

    /** Persists `token` and marks the session as signed in. */
    fun save(token: String) { prefs.edit().putString("token", token).apply(); _signedIn.value = true }

    /** Removes the stored token and transitions [signedIn] back to false. */
    fun clear() { prefs.edit().remove("token").apply(); _signedIn.value = false }

    // --- Pending login state (state + verifier), persisted so a process kill during sign-in
    // --- can't drop the verifier or the callback's `state`. ---

    fun startLogin(state: String, verifier: String) {
        // Overwrites any earlier pending login, so only the latest state and verifier can be
        // taken.
        prefs.edit()
            .putString("login_state", state)
            .putString("login_verifier", verifier)
            .putLong("login_at", System.currentTimeMillis())
            .apply()
    }

    /** Consumes the pending login only when `state` matches and it is fresh; else null (reject). */
    fun takeLogin(state: String): String? {
        val savedState = prefs.getString("login_state", null)
        val verifier = prefs.getString("login_verifier", null)
        val at = prefs.getLong("login_at", 0L)
        // Cleared before any check, so every call consumes the pending login; a repeated or
        // replayed callback gets null.
        prefs.edit().remove("login_state").remove("login_verifier").remove("login_at").apply()
        if (savedState == null || verifier == null) return null
        if (savedState != state) return null
        // Rejects once 15 minutes (900,000 ms) have passed since startLogin; a missing timestamp
        // reads as 0 and fails here.
        if (System.currentTimeMillis() - at >= 15 * 60 * 1000L) return null
        return verifier
    }
}
