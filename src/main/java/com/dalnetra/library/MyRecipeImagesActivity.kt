/*
 * Lists the images stored for the email kept in preferences, shown in a grid. onCreate applies the
 * same theme selection rules as the recipe detail screen and writes the chosen style back under
 * "theme". It then builds a query URL from the content server and the URL-encoded email. The page
 * is fetched on the IO dispatcher, and the Deferred is passed with this activity to
 * processImagesText on the main thread; the progress bar is made visible before the fetch starts.
 */
package com.dalnetra.library

import config.AppConfig
import recipes.ImageItem
import recipes.processImagesText

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics

import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MyRecipeImagesActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar
    lateinit var imageCountTextView: TextView
    lateinit var emptyTextView: TextView
    lateinit var myrecipeimages: RecyclerView
    lateinit var progressBar: ProgressBar
    /**
     * 0 means light and 1 means dark; the value is decided from theme_selection in onCreate.
     */
    var themeMode = 0
    lateinit var email: String
    lateinit var contentServer: String
    val imageItems = ArrayList<ImageItem>()
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light and 2 forces dark. Any other value
        // writes nothing and leaves themeMode at 0.
        val themeSelection = sharedPreferences.getInt("theme_selection", 0)
        email = "${sharedPreferences.getString("email", "")}"
        val edit = this.getSharedPreferences("pref", MODE_PRIVATE).edit()
        contentServer = AppConfig.getString("content_server_new", "https://content.example/")
        when (themeSelection) {
            0-> {
                val currentNightMode = this.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        edit.putInt("theme", R.style.AppThemeActionBar)
                        edit.commit()
                        themeMode = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        edit.putInt("theme", R.style.AppThemeActionBarDark)
                        edit.commit()
                        themeMode = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        edit.putInt("theme", R.style.AppThemeActionBar)
                        edit.commit()
                        themeMode = 0
                    }
                }
            }
            1 -> {
                edit.putInt("theme", R.style.AppThemeActionBar)
                edit.commit()
                themeMode = 0
            }
            2 -> {
                edit.putInt("theme", R.style.AppThemeActionBarDark)
                edit.commit()
                themeMode = 1
            }
        }
        // The style is applied before setContentView so that the inflated views pick it up.
        if (themeMode == 1) {
            this.setTheme(R.style.AppThemeActionBarDark)
        } else {
            this.setTheme(R.style.AppThemeActionBar)
        }
        this.setContentView(R.layout.activity_my_recipes_images)

        findViewById<AppBarLayout>(R.id.ad_bar)

        toolbar = findViewById<Toolbar>(R.id.detailed_toolbar)
        progressBar = findViewById<ProgressBar>(R.id.progressbar)

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.my_recipers)

        imageCountTextView = findViewById<TextView>(R.id.imageCountTextView)
        emptyTextView = findViewById<TextView>(R.id.emptyTextView)
        myrecipeimages = findViewById<RecyclerView>(R.id.imagesRecyclerView)
        // The span count comes from an integer resource, so resource qualifiers can give a
        // different column count per device configuration.
        val manager = GridLayoutManager(this ,this.resources.getInteger(R.integer.nav_action_icon_grid_layout))
        myrecipeimages.layoutManager = manager
        progressBar.visibility= View.VISIBLE
        // The email is URL-encoded as UTF-8, so characters such as @ and + become %40 and %2B
        // instead of breaking the query string. An empty email gives an empty usermail value.
        val urlString = "${contentServer}hbrecipesvideos/recipeimages.php?usermail=${URLEncoder.encode(email, "UTF-8")}"
        // A malformed URL becomes null rather than throwing, and fetchPage is given that
        // null.
        val url = try {
            URL(urlString)
        } catch (e: MalformedURLException) {
            null
        }

        // The fetch runs on IO, and the Deferred goes to processImagesText on Main, where it can
        // update views. Both coroutines are tied to lifecycleScope and end with the activity.
        val result = lifecycleScope.async(Dispatchers.IO) {
            fetchPage(url)
        }

        lifecycleScope.launch(Dispatchers.Main) {
            result.processImagesText(this@MyRecipeImagesActivity)
        }

        // Analytics errors are ignored so that the screen still opens; the event name is the app
        // name followed by _MyRecipe_Images_Activity.
        try {
            val instance = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString("screen_class", "MyRecipeImagesActivity")
            instance.logEvent("${getString(R.string.app_name)}_MyRecipe_Images_Activity", bundle)
        } catch (unused: Exception) {
        }
    }

    /**
     * The Up button only finishes this activity. Unlike the detail screen, it does not start
     * another one.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
