/*
 * Builds the settings screen from the "pref" SharedPreferences and AppConfig. onCreate works out
 * the theme, saves it under "theme" and applies it before inflating the layout. It then binds the
 * views, fills in the notification, theme, profile and version text, and hands each row's clicks
 * to a listener object. onResume shows or hides the premium and personalized-ads rows each time
 * the screen comes to the front. returnToHome closes this task's activities and opens
 * HomeActivity.
 */
package com.dalnetra.library

import actions.RateClickListener
import actions.ShareClickListener
import appinfo.AppVersion
import config.AppConfig
import common.CacheDatabase
import core.ActivityClickListener
import core.PremiumClickListener
import core.AccountClickListener
import core.SupportClickListener
import core.NotificationClickListener
import core.LinkClickListener
import core.LanguagesClickListener
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.zipoapps.premiumhelper.PremiumHelper

class SettingsActivity : AppCompatActivity() {
    lateinit var toolbar: Toolbar
    lateinit var themelin: LinearLayout
    lateinit var accountLinearlayout: LinearLayout
    lateinit var profileimg: ImageView
    lateinit var signinTextview: TextView
    var language = ""
    lateinit var languages: TextView
    lateinit var themestatus: TextView
    /**
     * 1 means AppTheme2 is applied, and any other value means AppTheme. It starts at DEFAULT_VALUE
     * (0), so an unknown theme selection ends up as AppTheme.
     */
    var themeMode = DEFAULT_VALUE
    lateinit var premiumlin: LinearLayout
    lateinit var linePremiumlin: View
    lateinit var notificationLinearlayout: LinearLayout
    lateinit var notificationstatusTextview: TextView
    lateinit var contentServer: String
    lateinit var customerSupport: TextView
    lateinit var rateUs: TextView
    lateinit var shareApp: TextView
    lateinit var privacyPolicy: TextView
    lateinit var terms: TextView
    lateinit var personalizedAds: TextView
    lateinit var linePersonalizedAds: View
    lateinit var version: TextView


    lateinit var progressIndicator: LinearProgressIndicator

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val settings = getSharedPreferences("pref", MODE_PRIVATE)
        val selectedTheme = settings.getInt("theme_selection", DEFAULT_VALUE)
        val displayName = settings.getString("displayname", "")
        val photoUrl = settings.getString("photourl", "")
        // toString() turns a stored null into the text "null", so language is never null.
        language = settings.getString("lang", "").toString()
        // A missing key reads as DEFAULT_VALUE (0), which the notification row shows as ON.
        val notification = settings.getInt("notification2", DEFAULT_VALUE)
        // Used only to spot the server's default profile picture URL further down.
        contentServer = AppConfig.getString("content_server_new", "https://content.example/")
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()


        // Selection 0 follows the system night mode, 1 forces light and 2 forces dark. For
        // example, 0 with UI_MODE_NIGHT_YES stores AppTheme2 and sets themeMode 1. Any other
        // selection stores nothing and keeps themeMode 0. commit() writes synchronously, so
        // "theme" is saved before this method goes on.
        when (selectedTheme) {
            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.AppTheme2).commit()
                        themeMode = 1
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme).commit()
                        themeMode = 0
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeMode = 0
                    }
                }
            }
            1 -> {
                editor.putInt("theme", R.style.AppTheme).commit()
                themeMode = 0
            }
            2 -> {
                editor.putInt("theme", R.style.AppTheme2).commit()
                themeMode = 1
            }
        }
        // setTheme has to run before setContentView, or the inflated views would not get the
        // chosen theme's attributes.
        when (themeMode) {
            1 -> {
                setTheme(R.style.AppTheme2)
            }
            else -> {
                setTheme(R.style.AppTheme)
            }
        }


        setContentView(R.layout.activity_settings)
        CacheDatabase(this)

        val appBarLayout: AppBarLayout = findViewById(R.id.appbar)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // The up arrow this enables is handled in onOptionsItemSelected.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.menu_settings)

        themelin = findViewById(R.id.linearlayout_theme)
        themestatus = findViewById(R.id.textview_theme_status)
        languages = findViewById(R.id.textview_languages)
        accountLinearlayout = findViewById(R.id.linearlayout_signin)
        profileimg = findViewById(R.id.imageview_profile_image)
        signinTextview = findViewById(R.id.textview_login)
        premiumlin = findViewById(R.id.linearlayout_premium)
        linePremiumlin = findViewById(R.id.view_premium)
        val premiumTextView: TextView = findViewById(R.id.textview_premium)
        val premiumIcon: ImageView = findViewById(R.id.imageview_premium)


        notificationLinearlayout = findViewById(R.id.linearlayout_notifications)
        val notificationLabel: TextView = findViewById(R.id.textview_notifications)
        notificationstatusTextview = findViewById(R.id.textview_notifications_status)


        customerSupport = findViewById(R.id.textview_customer_support)
        rateUs = findViewById(R.id.textview_rate)
        shareApp = findViewById(R.id.textview_share_app)
        privacyPolicy = findViewById(R.id.textview_privacypolicy)
        terms = findViewById(R.id.textView_terms)
        personalizedAds = findViewById(R.id.textView_personalized_ads)
        linePersonalizedAds = findViewById(R.id.site_feedback)
        version = findViewById(R.id.textview_version)



        progressIndicator = findViewById(R.id.progress_indicator)



        //notification
        if (notification == 0) {
            notificationstatusTextview.text = "ON"
        } else {
            notificationstatusTextview.text = "OFF"
        }
        notificationLinearlayout.setOnClickListener(NotificationClickListener(this, settings, editor))


        // A selection outside 0–2 leaves whatever text the layout gave themestatus.
        when (selectedTheme) {
            0 -> themestatus.text = getString(R.string.settings_theme_system_default)
            1 -> themestatus.text = getString(R.string.settings_theme_light)
            2 -> themestatus.text = getString(R.string.settings_theme_dark)
        }
        languages.setOnClickListener(LanguagesClickListener(this, 1))
        themelin.setOnClickListener(ActivityClickListener(this, 4))

        // An empty display name, which is also what a missing key gives, hides the avatar and
        // leaves signinTextview's layout text as it is.
        if (displayName != "") {
            profileimg.visibility = View.VISIBLE
            signinTextview.text = displayName
            // A photo URL equal to contentServer followed by "images/default.jpg", or an empty
            // one, loads the bundled mipmap picture instead of fetching from the network. Any
            // other URL is loaded by Glide and cropped to a circle.
            if ((photoUrl == "$contentServer" + "images/default.jpg")) {
                Glide.with(this).asDrawable().load(R.mipmap.ic_login_profile_picture).circleCrop().into(profileimg)
            } else if ((photoUrl == "")) {
                Glide.with(this).asDrawable().load(R.mipmap.ic_login_profile_picture).circleCrop().into(profileimg)
            } else {
                Glide.with(this).asDrawable().load(photoUrl).circleCrop().into(profileimg)
            }
        } else {
            profileimg.visibility = View.GONE
        }

        accountLinearlayout.setOnClickListener(
            AccountClickListener(
                this, 7
            )
        )


        // Appends a space and AppVersion.versionName to the label text from the layout. Because
        // the layout is inflated fresh on each onCreate, the suffix is added to that fresh text
        // each time.
        version.text = "${version.text} ${AppVersion.versionName}"


        premiumlin.setOnClickListener(PremiumClickListener(this, 2))
        customerSupport.setOnClickListener(SupportClickListener(this, 5))
        rateUs.setOnClickListener(RateClickListener(this, 5))
        shareApp.setOnClickListener(ShareClickListener(this, 5))
        privacyPolicy.setOnClickListener(LinkClickListener(this, 2))
        terms.setOnClickListener(LinkClickListener(this, 0))
        personalizedAds.setOnClickListener(LinkClickListener(this, 1))
    }


    /**
     * The toast is shown first. finishAffinity() then finishes this activity and the ones below it
     * in the task with the same affinity, and a new HomeActivity is started.
     */
    fun returnToHome() {
        Toast.makeText(this, getString(R.string.title_activity_home), Toast.LENGTH_SHORT).show()
        finishAffinity()
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }

    /**
     * The home (up) item only finishes this screen. Every item, home included, still goes through
     * the superclass, and its result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //respond to menu item selection
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * These checks run on every resume, not just in onCreate. A change in premium status or
     * consent availability made while the screen was hidden is shown when it comes back.
     */
    override fun onResume() {
        super.onResume()
        if (!AppConfig.isPremium()) {
            premiumlin.visibility = View.VISIBLE
        } else {
            premiumlin.visibility = View.GONE
        }
        // The personalized-ads row and the view bound to R.id.site_feedback are shown or hidden
        // together, based on the same consent check.
        if (PremiumHelper.getInstance().isConsentAvailable()) {
            personalizedAds.visibility = View.VISIBLE
        } else {
            personalizedAds.visibility = View.GONE
        }
        if (!AppConfig.isPremium()) {
            linePremiumlin.visibility = View.VISIBLE
        } else {
            linePremiumlin.visibility = View.GONE
        }
        if (PremiumHelper.getInstance().isConsentAvailable()) {
            linePersonalizedAds.visibility = View.VISIBLE
        } else {
            linePersonalizedAds.visibility = View.GONE
        }

        // Premium users get the other customer support label, action_customer_support2.
        if (!AppConfig.isPremium()) {
            customerSupport.text = getString(R.string.action_customer_support)
        } else {
            customerSupport.text = getString(R.string.action_customer_support2)
        }
    }


    companion object {
        /**
         * Used as the default for the "theme_selection" and "notification2" reads and as
         * themeMode's starting value.
         */
        const val DEFAULT_VALUE = 0
    }
}
