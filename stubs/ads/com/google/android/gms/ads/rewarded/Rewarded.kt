// Stand-in for the ad SDK's package com.google.android.gms.ads.rewarded (RewardedAd,
// RewardedAdLoadCallback, ServerSideVerificationOptions, RewardItem). It is a stand-in, not the
// SDK: loading always succeeds and show() earns the reward, then dismisses. Where the system
// property `vantry.ads.verify` names a URL, show() first sends the server-side verification
// there, as the ad network would: GET <url>?custom_data=<custom data>&reward_amount=1.
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import java.io.IOException
import java.net.URLEncoder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class RewardItem internal constructor()

abstract class RewardedAdLoadCallback {
    open fun onAdLoaded(ad: RewardedAd) {}
    open fun onAdFailedToLoad(error: LoadAdError) {}
}

class ServerSideVerificationOptions private constructor(internal val customData: String) {
    class Builder {
        private var customData = ""
        fun setCustomData(customData: String): Builder = apply { this.customData = customData }
        fun build(): ServerSideVerificationOptions = ServerSideVerificationOptions(customData)
    }
}

class RewardedAd private constructor() {
    private var verification: ServerSideVerificationOptions? = null

    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun setServerSideVerificationOptions(options: ServerSideVerificationOptions) {
        verification = options
    }

    fun show(activity: Activity, listener: OnUserEarnedRewardListener) {
        fun finish() {
            onMain {
                listener.onUserEarnedReward(RewardItem())
                fullScreenContentCallback?.onAdDismissedFullScreenContent()
            }
        }
        val url = System.getProperty("vantry.ads.verify")
        if (url.isNullOrBlank()) return finish()
        val data = URLEncoder.encode(verification?.customData ?: "", "UTF-8")
        val target = url + (if ('?' in url) "&" else "?") + "custom_data=$data&reward_amount=1"
        // A failed verification still rewards and dismisses; the server then doesn't credit.
        try {
            http.newCall(Request.Builder().url(target).build()).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) = finish()
                override fun onResponse(call: Call, response: Response) {
                    response.close()
                    finish()
                }
            })
        } catch (_: Exception) {
            finish()
        }
    }

    companion object {
        private fun onMain(block: () -> Unit) {
            Handler(Looper.getMainLooper()).post(block)
        }

        private val http by lazy { OkHttpClient() }

        /** Always succeeds: onAdLoaded is called on the main thread. */
        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: RewardedAdLoadCallback) {
            onMain { callback.onAdLoaded(RewardedAd()) }
        }
    }
}
