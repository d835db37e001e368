/*
 * Lists the saved recipes in a grid and shows two empty-state texts when none are stored. onCreate
 * applies the theme with the same selection rules as the recipe screen, binds the toolbar and
 * bottom navigation, and gives the list a grid layout manager. onResume reads the recipe table
 * each time the screen returns and installs a fresh adapter. The database helper is created in
 * onCreate and must exist before onResume queries it.
 */
package com.dalnetra.library

import navigation.NavItemSelectedListener

import common.CacheDatabase

import core.FavoritesAdapter
import core.Recipe

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.analytics.FirebaseAnalytics

import java.util.ArrayList

class FavoritesActivity : AppCompatActivity() {
    lateinit var tv1: TextView
    lateinit var tv2: TextView
    lateinit var favoritelist: RecyclerView
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * 1 means dark and 0 means light. Any selection other than 0, 1 or 2 leaves it light and
     * writes no "theme" value.
     */
    private var darkTheme: Int = DEFAULT_THEME
    private lateinit var db: CacheDatabase
    lateinit var toolbar: Toolbar

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val themeSelection = getSharedPreferences("pref", MODE_PRIVATE).getInt("theme_selection", DEFAULT_THEME)
        // The chosen style id is stored under "theme", and commit writes it synchronously.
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

        // The theme has to be set before setContentView so that the inflated views pick it up.
        if (darkTheme == 1) setTheme(R.style.DarkTheme) else setTheme(R.style.AppTheme)
        setContentView(R.layout.favorite_activity)
        db = CacheDatabase(this)
        val appBarLayout = findViewById<AppBarLayout>(R.id.appbar)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.favorites)
        tv1 = findViewById(R.id.first_empty_text)
        tv2 = findViewById(R.id.second_empty_text)
        bottomNavigationView = findViewById(R.id.bottomNavigation)
        // The item is selected before the listener is attached, so this initial selection is not
        // reported to NavItemSelectedListener.
        bottomNavigationView.selectedItemId = R.id.nav_favorites
        bottomNavigationView.setOnItemSelectedListener(NavItemSelectedListener(this, 3))

        favoritelist = findViewById(R.id.favorite_list)
        // The column count is a resource, so it can differ between configurations such as screen
        // sizes.
        val columns = resources.getInteger(R.integer.columns)
        val layoutManager = GridLayoutManager(this, columns)
        favoritelist.layoutManager = layoutManager
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(
                "screen_class",
                "FavoritesActivity"
            )
            firebaseAnalytics.logEvent(getString(R.string.app_code_name) + "_Favorites_Activity", bundle)
        } catch (e: Exception) {
            // analytics failures are ignored
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, and the item still reaches super, whose result is returned.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Counting first lets an empty table go straight to the empty state. A COUNT query returns
        // exactly one row, so moveToFirst finds it.
        val cursor = db.writableDatabase.rawQuery("SELECT COUNT (*) FROM recipe", null)
        cursor.moveToFirst()
        val count = cursor.getInt(0)
        cursor.close()
        if (count > 0) {
            tv1.visibility = View.GONE
            tv2.visibility = View.GONE
            val writableDatabase = db.writableDatabase
            val recipeList = ArrayList<Recipe>()
            // Rows with the highest rowid come first, so the order depends on how rows were
            // inserted.
            val cursor1 = writableDatabase.rawQuery("SELECT * FROM recipe ORDER BY rowid DESC", null)
            if (cursor1.moveToFirst()) {
                do {
                    // Column indexes 0 to 9 must follow the table's column order. The first column
                    // must hold digits, or toInt throws.
                    val recipeId = cursor1.getString(0).toInt()
                    val pageTitle = cursor1.getString(1)
                    val recipeName = cursor1.getString(2)
                    val servings = cursor1.getString(3)
                    val calory = cursor1.getString(4)
                    val duration = cursor1.getString(5)
                    val ingredients = cursor1.getString(6)
                    val directions = cursor1.getString(7)
                    val imageUrl = cursor1.getString(8)
                    val nutfacts = cursor1.getString(9)
                    val recipe = Recipe(
                        recipeId,
                        pageTitle,
                        recipeName,
                        servings,
                        calory,
                        duration,
                        ingredients,
                        directions,
                        imageUrl,
                        nutfacts
                    )
                    recipeList.add(recipe)
                } while (cursor1.moveToNext())
            }
            cursor1.close()
            // The database is closed only after cursor1 has been read and closed. recipeList
            // already holds every row by then.
            writableDatabase.close()
            val favoriteAdapter = FavoritesAdapter(this, this, recipeList)
            favoritelist.adapter = favoriteAdapter
        } else {
            // An empty adapter replaces any list left from an earlier resume, so removed favorites
            // do not stay on screen.
            val recipeList = ArrayList<Recipe>()
            val favoriteAdapter = FavoritesAdapter(this, this, recipeList)
            favoritelist.adapter = favoriteAdapter
            tv1.visibility = View.VISIBLE
            tv2.visibility = View.VISIBLE
        }

        // The favorites item is checked again on every resume, not only when the screen is
        // created.
        bottomNavigationView.menu.findItem(R.id.nav_favorites).isChecked = true
    }

    companion object {
        private const val DEFAULT_THEME = 0
    }
}
