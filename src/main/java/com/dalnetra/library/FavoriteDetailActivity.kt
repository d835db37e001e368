/*
 * Shows one saved recipe in full. onCreate picks and applies the theme, inflates the layout, binds
 * the views and copies the recipe's fields from the launching intent. onResume turns those fields
 * into screen content. The ingredient and direction strings each arrive as one block separated by
 * <br> tags, and onResume splits them into lists that feed the ingredient adapter, the two count
 * labels, the share text and the print listener. Because this work runs in onResume, the lists and
 * click listeners are rebuilt each time the screen returns to the foreground.
 */
package com.dalnetra.library

import config.AppConfig

import common.CacheDatabase
import common.UnitChartClickListener
import core.FavoriteClickListener
import core.NutritionClickListener

import detail.IngredientAdapter
import detail.PrintClickListener
import detail.ShareClickListener

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.regex.Pattern

import textutils.TextCleaner

/**
 * The string fields hold the intent's values as received, and the view fields are bound in
 * onCreate; onResume reads both, and the lifecycle runs onCreate before it.
 */
class FavoriteDetailActivity : AppCompatActivity() {
    lateinit var id: String
    lateinit var recipename: String
    lateinit var calories: String
    lateinit var nutritionalfacts: String
    lateinit var imageurl: String
    lateinit var contentServer: String
    lateinit var directions: String
    lateinit var ingredients: String
    lateinit var servings: String
    lateinit var duration: String
    lateinit var recipeImageview: ImageView
    lateinit var recipenameTextview: TextView
    lateinit var durationTextview: TextView
    lateinit var calorytext: TextView
    lateinit var sertext: TextView
    lateinit var directionsTextview: TextView
    lateinit var directioncount: TextView
    lateinit var ingredientlist: RecyclerView
    lateinit var ingredientcount: TextView
    lateinit var sharerecipeLinearlayout: LinearLayout
    lateinit var nutrifactsLinearlayout: LinearLayout
    lateinit var unitchartLinearlayout: LinearLayout
    lateinit var printLinearlayout: LinearLayout
    lateinit var favoriteImageview: ImageView
    lateinit var webView: WebView
    /**
     * 1 means dark and 0 means light. If the stored selection is not 0, 1 or 2, it stays at
     * DEFAULT_THEME (light), and no "theme" value is written.
     */
    private var darkTheme = DEFAULT_THEME
    private lateinit var dbHelper: CacheDatabase
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeSelection = getSharedPreferences("pref", MODE_PRIVATE).getInt("theme_selection", DEFAULT_THEME)
        contentServer = AppConfig.getString("content_server_new", "https://content.example/")
        // The chosen style resource id is stored under "theme", and commit writes it synchronously
        // before returning.
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // 0 follows the system night mode, 1 forces the light theme, 2 the dark theme
        when (themeSelection) {
            2 -> {
                editor.putInt("theme", R.style.DarkTheme)
                editor.commit()
                darkTheme = 1
            }

            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        darkTheme = 1
                    }

                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        darkTheme = 0
                    }

                    // An undefined night mode is treated the same as light.
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        darkTheme = 0
                    }
                }
            }

            1 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                darkTheme = 0
            }
        }

        // setTheme has to run before setContentView so that the inflated views use the chosen
        // style.
        if (darkTheme == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.recipe_detail)
        AppConfig.logEvent("recipe_opened")
        // every third opened recipe triggers the call and restarts the count
        if (++AppConfig.recipeOpenCount >= 3) {
            // The counter is incremented before the test, so the first and second opens leave it
            // at 1 and 2. The third open makes it 3, which triggers the call and resets the
            // counter to 0.
            AppConfig.showInterstitial(this, 1000)
            AppConfig.recipeOpenCount = 0
        }
        dbHelper = CacheDatabase(this)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        toolbar = findViewById(R.id.toolbar)
        val collapsingToolbarLayout =
            findViewById<RelativeLayout>(R.id.detail_collapsing_toolbar_layout)
        recipeImageview = findViewById(R.id.recipe_image_view)
        recipenameTextview = findViewById(R.id.recipce_name_text_view)
        durationTextview = findViewById(R.id.detail_duration_text_view)
        nutrifactsLinearlayout = findViewById(R.id.nutrition_fact_layout)
        calorytext = findViewById(R.id.calory_text_view)
        sertext = findViewById(R.id.servings_text_view)
        sharerecipeLinearlayout = findViewById(R.id.share_recipe_layout)
        unitchartLinearlayout = findViewById(R.id.unit_chart_layout)
        printLinearlayout = findViewById(R.id.print_layout)
        ingredientcount = findViewById(R.id.detail_ingredient_count_text_view)
        ingredientlist = findViewById(R.id.ingredient_list)
        directioncount = findViewById(R.id.detail_direction_count_text_view)
        directionsTextview = findViewById(R.id.detail_directions_text_view)
        favoriteImageview = findViewById(R.id.favorite_image_view)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // A missing "id" extra yields "0". A missing string extra becomes the text "null", because
        // toString on a null String? returns "null", so these fields are never null.
        id = intent.getIntExtra("id", 0).toString()
        recipename = intent.getStringExtra("recipename").toString()
        imageurl = intent.getStringExtra("imageurl").toString()
        duration = intent.getStringExtra("duration").toString()
        ingredients = intent.getStringExtra("ingredients").toString()
        directions = intent.getStringExtra("directions").toString()
        servings = intent.getStringExtra("servings").toString()
        calories = intent.getStringExtra("calory").toString()
        nutritionalfacts = intent.getStringExtra("nutfacts").toString()
        val pageTitle = intent.getStringExtra("pageTitle").toString()
        toolbar.title = pageTitle
        Glide.with(this)
            .load(imageurl)
            .centerCrop()
            .into(recipeImageview)
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(
                "screen_class",
                "FavoriteDetailActivity"
            )
            // The event name starts with the app code name string resource.
            firebaseAnalytics.logEvent(getString(R.string.app_code_name) + "_Favorite_Detail_Activity", bundle)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, but the item is still passed to super, and super's result is
        // returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // The name is cleaned once and reused for the title, the adapter, the share text and the
        // print listener.
        val name = TextCleaner.clean(recipename)
        recipenameTextview.text = name
        durationTextview.text = TextCleaner.clean(duration)
        sertext.text = TextCleaner.clean(servings)
        calorytext.text = TextCleaner.clean(calories)
        var directionText = TextCleaner.clean(directions)
        // The cleaned text must have at least five characters, or substring throws. Without a tag
        // in the first five, a "<br> " prefix is added and paragraph breaks become tags, so
        // "Mix.\n\nBake." becomes "<br> Mix.<br>Bake.".
        if (!directionText.substring(0, 5).contains("<br>", false)) {
            directionText = "<br> $directionText"
            directionText = Pattern.compile("\n\n").matcher(directionText).replaceAll("<br>")
        }
        // Removes the five-character prefix, leaving "Mix.<br>Bake." in the example.
        directionText = directionText.substring(5)
        // A single step with no tag gets one appended, so the split below yields that step plus an
        // empty tail.
        if (!directionText.contains("<br>", false)) directionText = "$directionText<br>"
        val directionsList =
            directionText.split("<br>".toRegex()).toMutableList()
        // Kotlin's split keeps trailing empty pieces, and only this last one is removed. So
        // "Mix.<br>Bake.<br>" gives 2 steps, not 3.
        if (directionsList[directionsList.size - 1].isBlank()) directionsList.removeAt(directionsList.size - 1)
        // the remaining line-break tags become blank lines
        directionsTextview.text =
            directionText.replace(".r<br> ".toRegex(), ".\n\n")
                .replace("<br> ".toRegex(), "\n\n")
                .replace("<br>".toRegex(), "\n\n")
                .replace("<br >".toRegex(), "\n\n")
                .replace("<BR>".toRegex(), "\n\n")
                .replace("<BR >".toRegex(), "\n\n")
        var ingredientText = TextCleaner.clean(ingredients)
        // The ingredient text follows the same five-character precondition and prefix rule as the
        // directions.
        if (!ingredientText.substring(0, 5).contains("<br>", false)) ingredientText = "<br> $ingredientText"
        ingredientText = ingredientText.substring(5)
        // The appended space lets a final "<br> " match. Collapsing "<br> " to "<br>" keeps items
        // from starting with a space, so "1 egg<br> 2 cups flour" becomes "1 egg<br>2 cups flour
        // ".
        ingredientText += " "
        ingredientText = Pattern.compile("<br> ").matcher(ingredientText).replaceAll("<br>")
        if (!ingredientText.contains("<br>", false)) ingredientText = "$ingredientText<br>"
        val ingredientItems =
            ingredientText.split("<br>".toRegex()).toMutableList()
        // Only the last entry is dropped when blank, and the last real item keeps the appended
        // trailing space.
        if (ingredientItems[ingredientItems.size - 1].isBlank()) ingredientItems.removeAt(ingredientItems.size - 1)
        val llm = LinearLayoutManager(this)
        llm.orientation = RecyclerView.VERTICAL
        ingredientlist.layoutManager = llm
        val ingredientAdapter = IngredientAdapter(this, this, id, name, ingredientItems)
        ingredientlist.adapter = ingredientAdapter
        // The count goes on one line and the label on the next.
        ingredientcount.text = ingredientItems.size.toString() + "\n" + getString(R.string.textIngredients)
        // This counts the split list from above, not the paragraphs in the displayed text.
        directioncount.text = directionsList.size.toString() + "\n" + getString(R.string.directions)
        // The nutrition facts are split on <br> only, with no prefix handling or trailing-blank
        // removal.
        val nutList =
            nutritionalfacts.split("<br>".toRegex()).toMutableList()
        nutrifactsLinearlayout.setOnClickListener(NutritionClickListener(this, nutList, 0))
        // plain-text version of the recipe for sharing
        var shareText = name + "\n\n\n" + getString(R.string.ingredients_heading) + "\n__________\n\n"
        // The share text is the name and three newlines, then the heading with an underline, then
        // each ingredient followed by a blank line, then the directions heading and each step in
        // the same form.
        for (i in ingredientItems.indices) shareText = "$shareText${ingredientItems[i]}\n\n"
        shareText += "\n${getString(R.string.directions_heading)}\n__________\n\n"
        for (i in directionsList.indices) shareText = "$shareText${directionsList[i]}\n\n"
        sharerecipeLinearlayout.setOnClickListener(ShareClickListener(0, this, shareText))
        unitchartLinearlayout.setOnClickListener(UnitChartClickListener(this, 1))
        printLinearlayout.setOnClickListener(PrintClickListener(this, name, ingredientItems, directionsList))
        // The heart is set to the selected drawable on every resume, without reading the database.
        favoriteImageview.setImageResource(R.drawable.recipe_inside_header_heart_select)
        favoriteImageview.setOnClickListener(FavoriteClickListener(this, 1))
    }

    companion object {
        private const val DEFAULT_THEME = 0
    }
}
