/*
 * Serializable record of an APK build; only versionCode is required, and other fields take
 * defaults when absent.
 */
package link.vantry.app

import kotlinx.serialization.Serializable

@Serializable
data class LatestApk(
    val versionCode: Int,
    val versionName: String = "",
    val sha256: String = "",
    val size: Long = 0,
    val builtAt: String? = null,
    val notes: String = "",
    val url: String = "",
)
