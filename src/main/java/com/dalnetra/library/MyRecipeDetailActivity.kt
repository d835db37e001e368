/*
 * Shows one recipe from the user's own collection. onCreate picks a light or dark theme from
 * stored preferences and the system night mode, inflates the layout, binds the views to lateinit
 * fields and reads the url, pageTitle, id and frompage extras. The page at the url is fetched on
 * the IO dispatcher, and the resulting Deferred is handed to processRecipeText on the main thread
 * together with this activity. The frompage value decides which controls are shown and where back
 * navigation leads: any value other than "home" reopens MyRecipesGridActivity after finishing. The
 * other methods rely on onCreate having assigned these fields.
 */
package com.dalnetra.library

import common.CacheDatabase
import config.AppConfig
import listeners.EditClickListener
import recipes.DeleteClickListener
import recipes.ReportProblemClickListener
import recipes.processRecipeText

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class MyRecipeDetailActivity : AppCompatActivity() {

    /**
     * Each lateinit view is bound in onCreate right after setContentView, and reading one before
     * that throws UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    lateinit var detailcontentRelativelayout: RelativeLayout
    lateinit var progressBar: LinearProgressIndicator
    lateinit var recipeImageView: ImageView
    lateinit var titleTextView: TextView
    lateinit var descriptionTextView: TextView
    lateinit var ingredientsLayout: LinearLayout
    lateinit var timeTextView: TextView
    lateinit var servingsTextView: TextView
    lateinit var caloriesTextView: TextView
    lateinit var authorTextView: TextView
    lateinit var stepsLayout: LinearLayout
    lateinit var notesLayout: LinearLayout
    lateinit var tagsLayout: LinearLayout
    lateinit var sourceTextView: TextView
    lateinit var recipeedit: Button
    lateinit var recipedelete: Button
    lateinit var reportproblemText: TextView
    lateinit var commentTextView: TextView
    lateinit var ratingTextView: TextView
    lateinit var ingredientsRecyclerView: RecyclerView
    lateinit var parentLayout : View
    var webView: WebView? = null
    /**
     * These strings are filled from Intent extras through string templates, so a missing extra
     * becomes the four-letter text "null" rather than a Kotlin null.
     */
    lateinit var urlString: String
    lateinit var pageTitle: String
    lateinit var id: String
    lateinit var frompage: String
    /**
     * 0 selects the light style and 1 the dark one; onCreate decides the value and applies it
     * before setContentView.
     */
    var themeMode = DEFAULT_VALUE
    lateinit var language: String
    lateinit var db: CacheDatabase
    lateinit var contentServer: String
    lateinit var favoriteImageview: ImageView
    lateinit var statusboardLinearlayout: LinearLayout
    var unusedTextH: String? = null
    var unusedTextI: String? = null
    var unusedTextJ: String? = null
    var unusedTextK: String? = null
    var unusedTextL: String? = null
    var unusedTextM: String? = null
    var unusedTextN: String? = null
    var unusedTextO: String? = null
    var unusedTextP: String? = null
    var unusedTextQ: String? = null

    /**
     * Parses urlarg and reads its text on the IO dispatcher. A malformed URL yields null, an
     * IOException is caught inside the async block, and the main-thread coroutine only awaits the
     * Deferred.
     */
    fun requestServer(urlarg: String) {
        val url = try {
            URL(urlarg)
        } catch (e: MalformedURLException) {
            null
        }

        val result = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            result.await()
        }
    }

    /**
     * Finishes first, then reopens the grid unless the screen was opened from home;
     * onOptionsItemSelected follows the same rule for the Up button.
     */
    override fun onBackPressed() {
        finish()
        if (frompage != "home") {
            startActivity(Intent(this@MyRecipeDetailActivity, MyRecipesGridActivity::class.java))
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        // A stored selection of 0 follows the system, 1 forces light and 2 forces dark. Any other
        // value matches no branch, writes nothing and leaves themeMode at DEFAULT_VALUE, which is
        // light.
        val themeSelection = sharedPreferences.getInt("theme_selection", DEFAULT_VALUE)
        language = "${sharedPreferences.getString("lang", "")}"
        val userMail = "${sharedPreferences.getString("email", "")}"
        this.contentServer = AppConfig.getString("content_server_new", "https://content.example/")
        val edit = this.getSharedPreferences("pref", MODE_PRIVATE).edit()
        when (themeSelection) {
            0-> {
                // Masks uiMode down to its night bits. For example, with the device in dark mode
                // this equals UI_MODE_NIGHT_YES, so the dark style is stored under "theme" and
                // themeMode becomes 1.
                val currentNightMode = this.resources.configuration.uiMode and
                        Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        edit.putInt("theme", R.style.AppThemeActionBar)
                        // commit writes the "theme" key synchronously and returns only after the
                        // value is stored, unlike apply.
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
        // setTheme has to run before setContentView; otherwise the views are inflated with the
        // manifest theme instead of the chosen one.
        if (themeMode == 1) {
            setTheme(R.style.AppThemeActionBarDark)
        } else {
            setTheme(R.style.AppThemeActionBar)
        }
        setContentView(R.layout.activity_my_recipe_details)


        AppConfig.logEvent("recipe_opened")
        // Every third opened recipe shows an ad
        AppConfig.recipeOpenCount += 1
        // Because the counter is kept on AppConfig rather than on this activity, openings
        // accumulate across instances. Starting from 2, it reaches 3 here, the interstitial is
        // requested and the count goes back to 0.
        if (AppConfig.recipeOpenCount >= 3) {
            AppConfig.showInterstitial(
                this@MyRecipeDetailActivity, 1000)
            AppConfig.recipeOpenCount = 0
        }

        db = CacheDatabase(this)
        parentLayout = findViewById(android.R.id.content)
        findViewById<AppBarLayout>(R.id.ad_bar)
        toolbar = findViewById<Toolbar>(R.id.detailed_toolbar)
        progressBar = findViewById<LinearProgressIndicator>(R.id.progressbar)
        detailcontentRelativelayout = findViewById<RelativeLayout>(R.id.detailContentLayout)
        recipeImageView = findViewById<ImageView>(R.id.recipeImageView)
        titleTextView = findViewById<TextView>(R.id.titleTextView)
        descriptionTextView = findViewById<TextView>(R.id.descriptionTextView)
        ingredientsLayout = findViewById<LinearLayout>(R.id.ingredientsLayout)
        timeTextView = findViewById<TextView>(R.id.timeTextView)
        servingsTextView = findViewById<TextView>(R.id.servingsTextView)
        stepsLayout = findViewById<LinearLayout>(R.id.stepsLayout)
        notesLayout = findViewById<LinearLayout>(R.id.notesLayout)
        tagsLayout = findViewById<LinearLayout>(R.id.tagsLayout)
        sourceTextView = findViewById<TextView>(R.id.sourceTextView)
        ingredientsRecyclerView = findViewById<RecyclerView>(R.id.ingredients_recyclerview)
        caloriesTextView = findViewById<TextView>(R.id.caloriesTextView)
        authorTextView = findViewById<TextView>(R.id.authorTextView)
        recipeedit = findViewById<Button>(R.id.edit_button)
        recipedelete = findViewById<Button>(R.id.delete_button)
        reportproblemText = findViewById<TextView>(R.id.report_problem_textview)
        favoriteImageview = findViewById<ImageView>(R.id.favorite_image_view)
        statusboardLinearlayout = findViewById<LinearLayout>(R.id.statusBoardLayout)
        ratingTextView = findViewById<TextView>(R.id.ratingTextView)
        commentTextView = findViewById<TextView>(R.id.commCountTextView)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        // The recipe content starts hidden, and the progress bar is made visible, before the fetch
        // begins.
        detailcontentRelativelayout.visibility =View.GONE

        urlString = "${intent.getStringExtra("url")}"
        pageTitle = "${intent.getStringExtra("pageTitle")}"
        id = "${intent.getStringExtra("id")}"
        frompage = "${intent.getStringExtra("frompage")}"
        // When the screen is opened from home, editing, deleting and the status board are hidden,
        // and only the problem report link is offered.
        if (frompage == "home") {
            recipeedit.visibility= View.GONE
            recipedelete.visibility = View.GONE
            reportproblemText.visibility = View.VISIBLE
            statusboardLinearlayout.visibility = View.GONE

        }
        toolbar.title = pageTitle
        progressBar.visibility = View.VISIBLE

        // A malformed or "null" URL is passed on as null, and fetchPage receives it as null.
        val url = try {
            URL(urlString)
        } catch (e: MalformedURLException) {
            null
        }

        // The network read runs on the IO dispatcher, and the consumer is launched on Main so that
        // processRecipeText can await the Deferred and then work with views on the UI thread. Both
        // coroutines belong to lifecycleScope and are cancelled when the activity is destroyed.
        val result = lifecycleScope.async(Dispatchers.IO) {
            fetchPage(url)
        }

        lifecycleScope.launch(Dispatchers.Main) {
            result.processRecipeText(this@MyRecipeDetailActivity)
        }

        recipedelete.setOnClickListener(DeleteClickListener(1, this, userMail))

            recipeedit.setOnClickListener(EditClickListener(this, 4))

        // Any analytics exception is swallowed so that it cannot stop onCreate. The event name is
        // the app name followed by _MyRecipe_Detail_Activity.
        try {
            val instance = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString("screen_class", "MyRecipeDetailActivity")
            instance.logEvent("${getString(R.string.app_name)}_MyRecipe_Detail_Activity", bundle)
        } catch (unused: Exception) {
        }

        reportproblemText.setOnClickListener(ReportProblemClickListener(this , 1))
        // id must be numeric text, because toInt throws NumberFormatException otherwise, including
        // when the extra was missing and id holds "null". A favorite count above zero shows the
        // filled icon.
        if (db.countFavorite(id.toInt()) > 0) {
            favoriteImageview.setImageResource(R.drawable.favorite_fill_bg)
        } else {
            favoriteImageview.setImageResource(R.drawable.favorite_bg)
        }
    }

    /**
     * The Up button follows the same finish-then-reopen rule as onBackPressed, and the call still
     * goes on to the superclass handler.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            if (frompage != "home") {
                startActivity(Intent(this@MyRecipeDetailActivity, MyRecipesGridActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
