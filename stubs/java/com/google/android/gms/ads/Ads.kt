/*
 * Stand-in for the old AdMob calls (banner AdView, InterstitialAd, NativeExpressAdView), an ad
 * service that is not rebuilt: requests are accepted and no ad ever loads, so banners stay hidden,
 * native ad places stay empty and no interstitial shows.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

open class AdListener {
    open fun onAdLoaded() {}
    open fun onAdClosed() {}
    open fun onAdFailedToLoad(errorCode: Int) {}
}

class AdSize(width: Int, height: Int)

class AdView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setAdListener(listener: AdListener) {}
    fun loadAd(request: AdRequest) {}
}

class InterstitialAd(context: Context) {
    fun setAdUnitId(adUnitId: String) {}
    fun setAdListener(listener: AdListener) {}
    fun loadAd(request: AdRequest) {}
    fun isLoaded() = false
    fun show() {}
}

class NativeExpressAdView(context: Context) : FrameLayout(context) {
    fun setAdSize(size: AdSize) {}
    fun setAdUnitId(adUnitId: String) {}
    fun setAdListener(listener: AdListener) {}
    fun loadAd(request: AdRequest) {}
}
