/*
 * Shows the recipes tied to the email saved in preferences as a grid. onCreate first resolves a
 * theme from the stored selection, or from the system night mode when that selection is 0, saves
 * the chosen style id back to preferences, and applies it before inflating the layout. It then
 * wires up the toolbar, grid and floating button, and builds the list URL from the configured
 * content server and the encoded email. A fetch runs on the IO dispatcher, and its deferred result
 * is handed to a loader on the main dispatcher. The toolbar's home arrow closes the screen.
 */
package com.dalnetra.library

import recipes.AddRecipeClickListener
import recipes.MyRecipe
import recipes.RecipesFetchFunction
import recipes.RecipesLoadFunction

import config.AppConfig

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder

class MyRecipesGridActivity : AppCompatActivity() {
    lateinit var toolbar : Toolbar
    lateinit var progressBar : LinearProgressIndicator
    lateinit var buttonFloat: FloatingActionButton
    lateinit var primaryText :  TextView
    lateinit var secondaryText :  TextView

    lateinit var myrecipeslist : RecyclerView
    val recipes  = ArrayList<MyRecipe?>()
    lateinit var contentServer : String

    companion object{
        const val DEFAULT_MODE = 0
    }

    /**
     * A value of 1 selects the brown theme; any other value selects the dark action bar overlay
     * when setTheme runs below.
     */
    private var themeMode = DEFAULT_MODE
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val prefs = getSharedPreferences("pref", MODE_PRIVATE)
        // The stored selection 0 follows the system night mode, 1 forces the overlay and 2 forces
        // brown; any other value leaves themeMode at DEFAULT_MODE, which gives the overlay.
        val theme = prefs.getInt("theme_selection", 0)
        val email = prefs.getString("email", "")
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        contentServer = AppConfig.getString("content_server_new", "https://content.example/")
        when (theme) {
            0 -> {
                // Masking keeps only the night bits of uiMode. For example, a device in night mode
                // gives UI_MODE_NIGHT_YES, so the brown style is saved and themeMode becomes 1.
                val mode = this.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (mode) {
                    Configuration.UI_MODE_NIGHT_YES-> {
                        editor.putInt("theme", R.style.BrownThemeAppTheme).commit()
                        themeMode = 1
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar).commit()
                        themeMode = 0
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar)
                        editor.commit()
                        themeMode = DEFAULT_MODE
                    }
                }

            }
            1 -> {
                editor.putInt("theme", R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar).commit()
                themeMode = 0
            }
            2 ->{
                editor.putInt("theme", R.style.BrownThemeAppTheme).commit()
                themeMode = 1
            }
        } // end of when

        // now set is appropriately
        when (themeMode) {
            1 -> {
                // setTheme has to run before setContentView so that the inflated views pick up the
                // chosen style.
                setTheme(R.style.BrownThemeAppTheme);
            }
            else -> {
                setTheme(R.style.ThemeOverlay_MaterialComponents_Dark_ActionBar);
            }
        }

        setContentView(R.layout.activity_recipe_grid_list)

        val appBarLayout = findViewById<AppBarLayout>(R.id.app_bar_layout)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progress_bar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);

        toolbar.title = getString(R.string.my_recipes)

        buttonFloat = findViewById(R.id.floating_display_my_recipe)
        primaryText = findViewById(R.id.primarytext)
        secondaryText = findViewById(R.id.secondarytext)

        myrecipeslist = findViewById(R.id.recipe_grid_list)
        // The column count is read from an integer resource, so it can vary with resource
        // qualifiers such as screen size.
        val recipesListLayoutManager = GridLayoutManager(this, this.resources.getInteger(R.integer.header_grid_col_count))
        myrecipeslist.layoutManager = recipesListLayoutManager
        progressBar.visibility = View.VISIBLE

        // The email is URL-encoded so that characters such as @ or + travel as percent escapes in
        // the query string.
        val urlarg = contentServer + getString(R.string.website_root) + "/commoncodes/myrecipes.php?email=" + URLEncoder.encode(email.toString(), "UTF-8")
        var url: URL? = null
        // If the string is malformed, the exception is swallowed and url stays null, and that null
        // is passed on to the fetch function.
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }
        // fetch in the background, then fill the list on the main thread
        val recipesData = lifecycleScope.async(Dispatchers.IO, block = RecipesFetchFunction(url, null))
        lifecycleScope.launch(Dispatchers.Main, block = RecipesLoadFunction(recipesData, this, null))

        buttonFloat.setOnClickListener(AddRecipeClickListener(this, 3))



        // Any analytics exception is caught so that the screen still opens. The logged event name
        // is the app name followed by "_MyRecipes_Grid_Activity".
        try {
            val firebaseAnalytics : FirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            val params = Bundle();
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MyRecipesGridActivity");
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_" + "MyRecipes_Grid_Activity", params)
        }catch (execption : Exception)
        {

        }




    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        // android.R.id.home is the up arrow enabled in onCreate. It finishes the activity, but the
        // call is still passed to super for the return value.
        if (id == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
