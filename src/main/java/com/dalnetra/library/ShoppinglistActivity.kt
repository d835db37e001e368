/*
 * Shows the user's shopping lists in a staggered grid, with bottom navigation and a floating add
 * button. onCreate resolves and applies the theme in the same way as the settings screen, and it
 * must do so before setContentView. It then wires the toolbar, navigation and button, sets the
 * layout manager and calls loadShoppingLists. loadShoppingLists reads the shoppinglist table
 * through CacheDatabase and either sets a fresh ShoppingListAdapter or shows the empty-message
 * views. A screen-view event is logged to Firebase Analytics, and onResume re-checks this screen's
 * navigation item.
 */
package com.dalnetra.library

import navigation.NavItemSelectedListener
import core.ActivityClickListener
import common.CacheDatabase
import core.ShoppingListAdapter
import core.ShoppingListItem
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.analytics.FirebaseAnalytics

class ShoppinglistActivity : AppCompatActivity() {
    var themeMode = DEFAULT_VALUE
    /**
     * Created in onCreate before loadShoppingLists runs. Each load closes the SQLiteDatabase
     * handle it got from this helper.
     */
    lateinit var db: CacheDatabase
    lateinit var toolbar: Toolbar
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var shoppinglistButtonFloat: FloatingActionButton
    lateinit var shoppinglist: RecyclerView
    lateinit var tv1: TextView
    lateinit var tv2: TextView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val selectedTheme = getSharedPreferences("pref", MODE_PRIVATE).getInt("theme_selection", DEFAULT_VALUE)
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()


        // Selection 0 follows the system night mode, 1 picks AppTheme and 2 picks AppTheme2. Other
        // values leave themeMode at 0.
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
        when (themeMode) {
            1 -> {
                setTheme(R.style.AppTheme2)
            }
            else -> {
                setTheme(R.style.AppTheme)
            }
        }
        setContentView(R.layout.activity_shoppinglist)


        db = CacheDatabase(this)


        val appBarLayout: AppBarLayout = findViewById(R.id.appbar)

        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        toolbar.title = getString(R.string.title_activity_shoppinglist)

        shoppinglist = findViewById(R.id.recc)
        // The two empty-message views are shown only when the query finds no lists.
        tv1 = findViewById(R.id.empty_message_view1)
        tv2 = findViewById(R.id.empty_message_view2)

        bottomNavigationView = findViewById(R.id.bottom_navigation)
        shoppinglistButtonFloat = findViewById(R.id.fab_button)
        // The selection is set before the listener is attached, so this first selection does not
        // reach NavItemSelectedListener.
        bottomNavigationView.selectedItemId = R.id.menu_shoppinglist
        bottomNavigationView.setOnItemSelectedListener(NavItemSelectedListener(this, 3))


        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        shoppinglistButtonFloat.setOnClickListener(
            ActivityClickListener(
                this, 5
            )
        )



        // The column count comes from the num_columns integer resource, so it can differ between
        // resource configurations.
        val staggeredGridLayoutManager = StaggeredGridLayoutManager(resources.getInteger(R.integer.num_columns), StaggeredGridLayoutManager.VERTICAL)
        shoppinglist.layoutManager = staggeredGridLayoutManager

        // Needs db and the layout manager to be set already, which is why it runs after both.
        loadShoppingLists()


        //screenview
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "ShoppinglistActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_Shoppinglist_Activity", bundle)
        } catch (e: Exception) {

        }

    }

    /**
     * Rebuilds the whole list from the database on each call and never updates the old adapter in
     * place.
     */
    fun loadShoppingLists() {
        val database = db.writableDatabase
        // DISTINCT works on the (id, name) pair. Several rows with the same id and name, such as
        // one per item in a list, become one grid entry, and the entries come back in descending
        // sid order.
        val cursor: Cursor = database.rawQuery("SELECT DISTINCT id,name FROM shoppinglist ORDER BY sid DESC", null)
        val shoppingLists = ArrayList<ShoppingListItem>()
        // On an empty result moveToFirst() returns false, and the list stays empty.
        if (cursor.moveToFirst()) {
            do {
                val id = cursor.getString(0)
                val name = cursor.getString(1)
                val shoppingList = ShoppingListItem()
                shoppingList.id = id
                shoppingList.name = name
                shoppingLists.add(shoppingList)
            } while (cursor.moveToNext())
        }
        // The cursor and database are closed before any view is touched. Every row has already
        // been copied into ShoppingListItem objects.
        cursor.close()
        database.close()


        // With no lists, the empty-message views show and no adapter is set (a deleted last list
        // takes its adapter with it). When lists exist, a new adapter replaces any previous one.
        if (shoppingLists.size > 0) {
            tv1.visibility = View.GONE
            tv2.visibility = View.GONE
            val shoppingListAdapter = ShoppingListAdapter(this, this, shoppingLists)
            shoppinglist.adapter = shoppingListAdapter
        } else {
            tv1.visibility = View.VISIBLE
            tv2.visibility = View.VISIBLE
            shoppinglist.adapter = null
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //respond to menu item selection
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onResume() {
        super.onResume()
        // Marks the shopping-list item as checked again whenever this screen comes back, so the
        // bottom bar matches the screen being shown.
        bottomNavigationView.menu.findItem(R.id.menu_shoppinglist).isChecked = true
    }

    companion object {
        /**
         * Used as the default for the "theme_selection" read and as themeMode's starting value.
         */
        const val DEFAULT_VALUE = 0
    }
}
