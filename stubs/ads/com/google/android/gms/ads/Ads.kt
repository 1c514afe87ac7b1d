// Stand-in for the ad SDK's package com.google.android.gms.ads (MobileAds, AdRequest, AdError,
// LoadAdError, FullScreenContentCallback, OnUserEarnedRewardListener). It is a stand-in, not the
// SDK: no ad service is contacted and no ad is shown. Only the members MainActivity calls.
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper

object MobileAds {
    /** Does nothing but call `listener` on the main thread. */
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) {
        Handler(Looper.getMainLooper()).post { listener() }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}

open class AdError internal constructor()

class LoadAdError internal constructor() : AdError()

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(error: AdError) {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(item: com.google.android.gms.ads.rewarded.RewardItem)
}
