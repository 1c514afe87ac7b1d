package link.vantry.app.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import link.vantry.app.LatestApk

/** Observable state of the app update flow: the latest apk, whether the update is required,
 *  whether the check ran, download progress ([progress] is -1f when idle), and any error. */
class UpdateState {
    var latest: LatestApk? by mutableStateOf(null)
    var required by mutableStateOf(false)
    var checked by mutableStateOf(false)
    /**
     * Float-specialised state avoids boxing. Check for the -1f idle value before treating this as
     * progress.
     */
    var progress by mutableFloatStateOf(-1f)
    var error: String? by mutableStateOf(null)
}
