package link.vantry.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.SystemBarStyle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.browser.customtabs.CustomTabColorSchemeParams
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import link.vantry.app.ui.AppRoot
import link.vantry.app.ui.Env
import link.vantry.app.ui.VantryTheme
import link.vantry.app.ui.LocalEnv
import link.vantry.app.ui.routeFor

class MainActivity : ComponentActivity() {
  private lateinit var store: TokenStore
  private lateinit var api: Api

  /// Sign-in error to show above the shell. Observed by `AppRoot`.
  private val loginError = MutableStateFlow<String?>(null)

  /// A route to open from an incoming App Link. Observed by `AppRoot`.
  private val pendingRoute = MutableStateFlow<String?>(null)

  private var loadingAd = false

  override fun onCreate(savedInstanceState: Bundle?) {
    // Draw edge-to-edge with dark system bars.
    enableEdgeToEdge(
      SystemBarStyle.dark(Color.TRANSPARENT),
      SystemBarStyle.dark(Color.TRANSPARENT),
    )
    super.onCreate(savedInstanceState)
    store = TokenStore(applicationContext)
    api = Api(store)

    MobileAds.initialize(this) {}

    val env = Env(
      api = api,
      store = store,
      openWeb = ::openWeb,
      startLogin = ::startLogin,
      openExternal = ::openExternal,
      showRewarded = ::showRewarded,
    )

    setContent {
      CompositionLocalProvider(LocalEnv provides env) {
        VantryTheme { AppRoot(loginError, pendingRoute) }
      }
    }

    // Only a fresh start handles the launch intent; after recreation the same intent would run
    // again and repeat a sign-in or route.
    if (savedInstanceState == null) handle(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    handle(intent)
  }

  /// `vantry://auth` ends a login; an App Link into the API host opens the matching route.
  private fun handle(intent: Intent?) {
    val uri = intent?.data ?: return
    if (uri.scheme == "vantry" && uri.host == "auth") return finishLogin(uri)
    // Only the host is compared with the API base, so any https path on that host is accepted.
    if (uri.scheme == "https" && uri.host == Uri.parse(api.base).host) {
      // Links with no known route fall back to one encoded web segment, e.g. "/a/b?x=1" becomes
      // "web/%2Fa%2Fb%3Fx%3D1".
      pendingRoute.value = routeFor(uri) ?: "web/" + Uri.encode((uri.encodedPath ?: "/") + (uri.encodedQuery?.let { "?" + it } ?: ""))
    }
  }

  /// Opens `/app/login` in a Custom Tab with a fresh PKCE state and verifier; the redirect
  /// arrives through `handle`.
  private fun startLogin() {
    loginError.value = null
    val state = Pkce.random(24)
    val verifier = Pkce.random(64)
    // The state and verifier are saved before the tab opens so the redirect can find them.
    store.startLogin(state, verifier)
    openWeb("${api.base}/app/login?state=$state&challenge=${Pkce.challenge(verifier)}")
  }

  private fun finishLogin(uri: Uri) {
    val code = uri.getQueryParameter("code")
    val state = uri.getQueryParameter("state")
    // The verifier is looked up by the returned state, so a redirect without a state, or with one
    // not saved by startLogin, gets no verifier and is rejected.
    val verifier = state?.let(store::takeLogin)
    if (code == null || verifier == null) {
      loginError.value = "That sign-in didn’t come from this app, or took too long. Try again."
      return
    }
    lifecycleScope.launch {
      try {
        store.save(api.exchange(code, verifier))
        // Clears any error left by an earlier failed attempt.
        loginError.value = null
      } catch (e: ApiError) {
        loginError.value = e.message
      }
    }
  }

  /// Opens an https link in the system browser, falling back to a Custom Tab.
  private fun openExternal(url: String) {
    val uri = Uri.parse(url)
    // Any scheme other than https is dropped without feedback.
    if (uri.scheme != "https") return
    try {
      startActivity(
        Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE),
      )
    } catch (_: ActivityNotFoundException) {
      openWeb(url)
    }
  }

  /// Opens an https link in a Custom Tab, falling back to any browser.
  private fun openWeb(url: String) {
    val uri = Uri.parse(url)
    // Any scheme other than https is dropped without feedback.
    if (uri.scheme != "https") return
    try {
      val tab = CustomTabsIntent.Builder()
        .setShowTitle(true)
        .setDefaultColorSchemeParams(
          CustomTabColorSchemeParams.Builder().setToolbarColor(0xFF06070C.toInt()).build(),
        )
        .build()
      // Prefer a browser that supports Custom Tabs without asking.
      CustomTabsClient.getPackageName(this, null)?.let { tab.intent.setPackage(it) }
      tab.launchUrl(this, uri)
    } catch (_: ActivityNotFoundException) {
      try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
      } catch (_: ActivityNotFoundException) {
        Toast.makeText(this, "No browser found to open that.", Toast.LENGTH_SHORT).show()
      }
    }
  }

  /// Loads and shows a rewarded video, passing `token` as server-side verification data.
  /// `done` receives whether the reward was earned and, when it wasn't, why.
  private fun showRewarded(token: String, done: (Boolean, String?) -> Unit) {
    // Only one load runs at a time; the flag is cleared in both load callbacks, before the ad is
    // shown.
    if (loadingAd) return done(false, "A video is already loading.")
    loadingAd = true

    RewardedAd.load(
      this,
      "ca-app-pub-0000000000000000/0000000000",
      AdRequest.Builder().build(),
      object : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
          loadingAd = false
          ad.setServerSideVerificationOptions(
            ServerSideVerificationOptions.Builder().setCustomData(token).build(),
          )
          // The reward callback sets this; dismissal reports whatever it holds at that moment.
          var earned = false
          ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() = done(earned, null)
            override fun onAdFailedToShowFullScreenContent(error: AdError) =
              done(false, "The video couldn’t play. Try again in a minute.")
          }
          ad.show(this@MainActivity) { earned = true }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
          loadingAd = false
          done(false, "No video is available right now. Try again in a few minutes.")
        }
      },
    )
  }
}
