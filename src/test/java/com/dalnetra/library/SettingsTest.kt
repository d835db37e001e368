/*
 * Checks the settings screen reached from the home settings button: its starting texts, the theme
 * and language choices, the notification toggle, the outgoing entries, and which entries premium
 * status hides. opened() builds each next screen from the intent the previous one started and
 * first asserts its class. The @After hook sets premium back to false after every test, so turning
 * it on in one test does not carry into the next.
 */
package com.dalnetra.library

import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.RadioButton

import androidx.appcompat.app.ActionBar

import com.melvonex.easyrecipes.PurchaseActivity
import com.zipoapps.premiumhelper.PremiumHelper

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class SettingsTest : AppTestBase() {
    private fun settings(): SettingsActivity {
        val home = openHome()
        home.settingsbtn.performClick()
        return opened(home, SettingsActivity::class.java)
    }

    @After
    fun unpaid() {
        PremiumHelper.getInstance().setPremiumForTest(false)
    }

    @Test
    fun homeSettingsButtonOpensTheSettings() {
        val settings = settings()
        // The defaults are the system theme, notifications ON and the version label followed by "
        // 1.0".
        assertEquals(settings.getString(R.string.settings_theme_system_default), settings.themestatus.text.toString())
        assertEquals("ON", settings.notificationstatusTextview.text.toString())
        assertEquals(settings.getString(R.string.settings_version) + " 1.0", settings.version.text.toString())
        assertEquals(View.VISIBLE, settings.premiumlin.visibility)
        assertEquals(settings.getString(R.string.action_customer_support), settings.customerSupport.text.toString())
        // The ad stand-in serves no ads, so there is no personalised-ads consent to ask for.
        assertEquals(View.GONE, settings.personalizedAds.visibility)
    }

    @Test
    fun chosenThemeIsStoredAndHomeOpensAnewInIt() {
        val settings = settings()
        settings.themelin.performClick()
        // Choosing theme item 2 stores theme_selection 2, finishes settings and starts a home
        // whose themeMode is 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog() as AlertDialog).clickOnItem(2)
        assertEquals(2, prefs.getInt("theme_selection", 0))
        assertTrue(settings.isFinishing)
        assertEquals(1, opened(settings, HomeActivity::class.java).themeMode)
    }

    @Test
    fun aLanguageSavedFromTheSettingsOpensAFreshHomeInIt() {
        val settings = settings()
        settings.languages.performClick()
        val language = opened(settings, LanguageActivity::class.java)
        // Reached from settings, the language screen shows an up arrow in its action bar.
        assertTrue(language.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        // The radio button is checked directly before saving. Saving finishes the language screen
        // and starts a fresh home whose recommendations all come from the server's Italian set.
        language.findViewById<RadioButton>(R.id.italian_preference).isChecked = true
        language.findViewById<View>(R.id.save).performClick()
        assertTrue(language.isFinishing)
        val home = opened(language, HomeActivity::class.java)
        waitFor { home.recommendItems.isNotEmpty() }
        val italian = server.inLanguage("it").map { it.name }
        assertTrue(home.recommendItems.all { it.lang in italian })
    }

    @Test
    fun notificationsTurnOffAndOnAgain() {
        val settings = settings()
        settings.notificationLinearlayout.performClick()
        assertEquals("OFF", settings.notificationstatusTextview.text.toString())
        // notification2 is 1 when off and 0 when on. Each read's default differs from the expected
        // value, so a missing key fails the assertion.
        assertEquals(1, prefs.getInt("notification2", 0))
        settings.notificationLinearlayout.performClick()
        assertEquals("ON", settings.notificationstatusTextview.text.toString())
        assertEquals(0, prefs.getInt("notification2", 1))
    }

    @Test
    fun entriesOpenTheirScreensAndLinks() {
        val settings = settings()
        // Unwraps chooser intents, so share and mail compare their inner intent, while the other
        // entries return the intent as started.
        fun started(entry: View): Intent {
            entry.performClick()
            val intent = shadowOf(settings).nextStartedActivity
            return if (intent.action == Intent.ACTION_CHOOSER) intent.getParcelableExtra(Intent.EXTRA_INTENT)!! else intent
        }
        assertEquals("market://details?id=com.melvonex.easyrecipes", started(settings.rateUs).dataString)
        assertTrue(started(settings.shareApp).getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.melvonex.easyrecipes"))
        val mail = started(settings.customerSupport)
        assertEquals("mailto:", mail.dataString)
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])
        assertEquals("https://www.easyrecipes.example/privacy.html", started(settings.privacyPolicy).dataString)
        assertEquals("https://www.easyrecipes.example/terms.html", started(settings.terms).dataString)
        assertEquals(PurchaseActivity::class.java.name, started(settings.premiumlin).component?.className)
        assertEquals(UserProfileActivity::class.java.name, started(settings.accountLinearlayout).component?.className)
    }

    @Test
    fun premiumHidesThePremiumEntryTheRemoveAdsButtonAndTheLanguageCard() {
        // Premium is set before home is built, so home opens already in premium state without the
        // remove-ads button.
        PremiumHelper.getInstance().setPremiumForTest(true)
        val home = openHome()
        assertEquals(View.GONE, home.btnRemoveAds.visibility)
        home.settingsbtn.performClick()
        val settings = opened(home, SettingsActivity::class.java)
        assertEquals(View.GONE, settings.premiumlin.visibility)
        assertEquals(View.GONE, settings.linePremiumlin.visibility)
        // With premium the customer-support entry switches to its second text.
        assertEquals(settings.getString(R.string.action_customer_support2), settings.customerSupport.text.toString())
        settings.languages.performClick()
        val language = opened(settings, LanguageActivity::class.java)
        // The language screen opened from premium settings hides its card.
        assertEquals(View.GONE, language.findViewById<View>(R.id.card_view).visibility)
    }
}
