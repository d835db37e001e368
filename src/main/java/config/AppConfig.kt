package config

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.zipoapps.premiumhelper.PremiumHelper

import java.util.Properties

/**
 * The app's remote settings and flags. A value comes from a JVM system property of the same name
 * when a run or test sets one, else from the settings the app ships in assets/app_config.properties,
 * else from the caller's default.
 */
object AppConfig {
    /**
     * Filled once by init; until then every lookup falls to a system property or the default.
     */
    private val shipped = Properties()
    /**
     * lateinit: setIntroDone and isIntroDone throw if init has not run first.
     */
    private lateinit var prefs: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        // use closes the asset stream even if loading fails; a missing file throws here.
        context.assets.open("app_config.properties").use { shipped.load(it) }
        prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
    }

    /**
     * A system property wins over the shipped file; an empty shipped value, as in "key=", counts
     * as set and is returned instead of the default.
     */
    @JvmStatic
    fun getString(key: String, default: String): String =
        System.getProperty(key) ?: shipped.getProperty(key) ?: default

    /** Analytics are not sent anywhere: the screen name goes to the log. */
    @JvmStatic
    fun logScreen(name: String) {
        Log.i("AppConfig", "screen: $name")
    }

    @JvmStatic
    fun logEvent(name: String) {
        Log.i("AppConfig", "event: $name")
    }

    /** Recipes opened since the last interstitial: the recipe screens ask for one every third open. */
    @JvmStatic
    var recipeOpenCount = 0

    /**
     * Shows the loaded interstitial after delay ms, unless ads are removed. The ad SDK is a plain
     * stand-in that loads none, so nothing is shown.
     */
    @JvmStatic
    fun showInterstitial(activity: Activity, delay: Int) {
        if (!isAdsRemoved()) Log.i("AppConfig", "interstitial: none loaded for ${activity.localClassName}")
    }

    /** Premium comes from the store's purchases only. */
    @JvmStatic
    fun isPremium(): Boolean = PremiumHelper.getInstance().hasActivePurchase()

    /**
     * Removing ads is the same as premium; there is no separate ads-only purchase here.
     */
    @JvmStatic
    fun isAdsRemoved(): Boolean = isPremium()

    /** The language screen's card is an ad: premium hides it. */
    @JvmStatic
    fun isCardHidden(): Boolean = isPremium()

    /**
     * Marks the introduction as seen, so later starts open the home screen directly: "welcome_done"
     * is 1, as the introduction writes it.
     */
    @JvmStatic
    fun setIntroDone(done: Boolean) {
        // apply writes in the background, but isIntroDone reads the new value at once.
        prefs.edit().putInt("welcome_done", if (done) 1 else 0).apply()
    }

    @JvmStatic
    fun isIntroDone(): Boolean = prefs.getInt("welcome_done", 0) == 1
}
