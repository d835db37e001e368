package core

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.RadioButton

import com.dalnetra.library.HomeActivity
import com.dalnetra.library.IntroductionActivity
import com.dalnetra.library.LanguageActivity
import com.dalnetra.library.R

import kotlin.jvm.internal.Ref

/**
 * Save on the language screen: stores the checked language as "lang" and shares it through the
 * holder. Opened from the settings ("enableBackpress" = "yes") it returns to a fresh home in the
 * chosen language, as the settings do for a theme; on a first start the introduction follows.
 */
class LanguageClickListener(
    private val action: Int,
    private val activity: LanguageActivity,
    private val langString: Ref.ObjectRef<String?>
) : View.OnClickListener {

    override fun onClick(view: View) {
        // The first checked button in map order wins; with none checked the language falls back to
        // "en".
        val checked = codes.entries.firstOrNull { activity.findViewById<RadioButton>(it.key).isChecked }
        langString.element = checked?.value ?: "en"
        // commit writes synchronously, so the screen started next already reads the new "lang".
        activity.getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
            .putString("lang", langString.element).commit()
        if (activity.intent.getStringExtra("enableBackpress") != "yes") {
            activity.startActivity(Intent(activity, IntroductionActivity::class.java))
        } else {
            // Clearing the task first means back cannot return to screens built in the former
            // language.
            activity.finishAffinity()
            activity.startActivity(Intent(activity, HomeActivity::class.java))
        }
        activity.finish()
    }

    /**
     * The codes include regions such as "pt-BR" and "zh-CN" and are stored as they stand; the
     * notification topic is built from this value.
     */
    private val codes = linkedMapOf(
        R.id.english_preference to "en", R.id.italian_preference to "it",
        R.id.spanish_preference to "es", R.id.dutch_preference to "nl",
        R.id.french_preference to "fr", R.id.russian_preference to "ru",
        R.id.german_preference to "de", R.id.polish_preference to "pl",
        R.id.portuguese_preference to "pt-BR", R.id.hindi_preference to "hi",
        R.id.china_preference to "zh-CN", R.id.arabic_preference to "ar"
    )
}
