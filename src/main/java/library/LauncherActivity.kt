package library

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.dalnetra.library.HomeActivity
import com.dalnetra.library.IntroductionActivity
import com.dalnetra.library.LanguageActivity

import config.AppConfig

/**
 * The launcher: a first start opens the language screen, then the introduction until it is done;
 * later starts open the home screen.
 */
class LauncherActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // No stored language means a first start; the language screen comes before the
        // introduction.
        val lang = getSharedPreferences("pref", MODE_PRIVATE).getString("lang", "")
        val next = when {
            lang.isNullOrEmpty() -> LanguageActivity::class.java
            !AppConfig.isIntroDone() -> IntroductionActivity::class.java
            else -> HomeActivity::class.java
        }
        // The language screen shows its back arrow only for "yes", from the settings.
        startActivity(Intent(this, next).putExtra("enableBackpress", "no"))
        // Finishing keeps the launcher off the back stack, so back leaves the next screen instead
        // of returning here.
        finish()
    }
}
