/*
 * Shows a grid of recipe ingredients in five sections, built from a JSON document that is cached
 * locally and refreshed from a content server. onCreate applies a theme and binds the views. If a
 * cached copy exists, it renders it at once through loadRecipes and then setupRecyclers. It then
 * starts a background download whose result either updates the cache or, when nothing was cached,
 * becomes the first rendering. loadRecipes fills the shared items list and the section counters,
 * and setupRecyclers passes both to the adapters, so loadRecipes must run first.
 */
package com.dalnetra.library

import navigation.NavItemSelectedListener
import common.BottomAdapter
import common.CacheDatabase
import common.ErrorDialogListener
import common.FindRecipesClickListener
import common.FinderAdapter
import common.FinderItem
import common.GridSpanLookup
import config.AppConfig
import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

class RecipeStoreActivity : AppCompatActivity() {

    lateinit var db: CacheDatabase
    lateinit var appBarLayout: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator
    lateinit var bottomNavigationView: BottomNavigationView
    lateinit var list : RecyclerView
    lateinit var bottomlist : RecyclerView
    lateinit var containerLayout : LinearLayout
    lateinit var find_recipe : FloatingActionButton
    /**
     * 1 selects the dark style and 0 the light one; onCreate sets it before calling setTheme.
     */
    var themeMode: Int = 0
    /**
     * Entries added to each section by loadRecipes. These counters are never reset, so they match
     * items only while loadRecipes runs at most once per onCreate, which the cache and download
     * branches keep to.
     */
    var vegetableCount : Int = 0
    var fruitCount : Int = 0
    var nonVegCount : Int = 0
    var otherCount : Int = 0
    var preferenceCount  : Int= 0

    lateinit var bottomAdapter: BottomAdapter
    /**
     * Flat list for the main grid. A "title" placeholder item comes before each section's entries,
     * and the section counters hold how many entries follow each placeholder.
     */
    val items = arrayListOf<FinderItem>()
    val bottomItems = arrayListOf<FinderItem>()

    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var linearLayoutManager: LinearLayoutManager

    var lang: String = ""
    var region: String = ""
    /**
     * Base address from AppConfig, prefixed to the download path, which also serves as the cache
     * key.
     */
    var contentServer = ""

    companion object {
        /**
         * First index read from every section array.
         */
        const val startIndex: Int = 0
    }

    /**
     * Appends the parsed sections to items in a fixed order: vegetables, fruits, non-veg, other,
     * preference. It does not touch any view, so setupRecyclers must follow before anything
     * appears.
     */
    fun loadRecipes (dataSource: String) {
        try {
            // If the text is not JSON, or any of the five keys is missing or not an array, the
            // outer catch swallows the error and nothing is added.
            val json : JSONObject = JSONObject (dataSource)
            val vegetablesArray: JSONArray = json.get("vegetables") as JSONArray
            val fruitsArray: JSONArray = json.get("fruits") as JSONArray
            val nonVegArray: JSONArray = json.get("non-veg") as JSONArray
            val otherArray: JSONArray = json.get("other") as JSONArray
            val preferenceArray: JSONArray = json.get("preference") as JSONArray

            // A missing or non-string field in any entry stops loading silently at that point.
            // Everything added before it stays in items and the counters, and later sections are
            // skipped entirely.
            try {
                // Header placeholder for the section that follows; it is not counted in
                // vegetableCount.
                items.add(FinderItem("title","title","title"))
                for (x in startIndex until vegetablesArray.length()-1) {
                    val itemData : JSONObject = vegetablesArray.get(x) as JSONObject
                    val ing: String = itemData.get("ing") as String
                    val lngIng: String = itemData.get("langing") as String
                    val imgUrl: String = itemData.get("imgurl") as String
                    vegetableCount++;
                    items.add(FinderItem(ing,lngIng,imgUrl))
                }
                items.add(FinderItem("title","title","title"))
                for (x in startIndex until fruitsArray.length()-1) {
                    val itemData : JSONObject = fruitsArray.get(x) as JSONObject
                    val ing: String = itemData.get("ing") as String
                    val lngIng: String = itemData.get("langing") as String
                    val imgUrl: String = itemData.get("imgurl") as String
                    fruitCount++
                    items.add(FinderItem(ing,lngIng,imgUrl))
                }
                items.add(FinderItem("title","title","title"))
                for (x in startIndex until nonVegArray.length()-1) {
                    val itemData : JSONObject = nonVegArray.get(x) as JSONObject
                    val ing: String = itemData.get("ing") as String
                    val lngIng: String = itemData.get("langing") as String
                    val imgUrl: String = itemData.get("imgurl") as String
                    nonVegCount++
                    items.add(FinderItem(ing,lngIng,imgUrl))
                }
                items.add(FinderItem("title","title","title"))
                for (x in startIndex until otherArray.length()-1) {
                    val itemData : JSONObject = otherArray.get(x) as JSONObject
                    val ing: String = itemData.get("ing") as String
                    val lngIng: String = itemData.get("langing") as String
                    val imgUrl: String = itemData.get("imgurl") as String
                    otherCount++
                    items.add(FinderItem(ing,lngIng,imgUrl))
                }
                items.add(FinderItem("title","title","title"))
                for (x in startIndex until preferenceArray.length()-1) {
                    val itemData : JSONObject = preferenceArray.get(x) as JSONObject
                    val ing: String = itemData.get("ing") as String
                    val lngIng: String = itemData.get("langing") as String
                    val imgUrl: String = itemData.get("imgurl") as String
                    preferenceCount++
                    items.add(FinderItem(ing,lngIng,imgUrl))
                }
            } catch (_:Exception) {
            }

        } catch (_: Exception){
        }
    }

    /**
     * Attaches layout managers and adapters to both lists, reading items and the counters as they
     * stand at call time.
     */
    fun setupRecyclers() {
        var spanCount = 4 // default
        val columns = resources.getInteger(R.integer.grid_columns)
        // grid_columns of 2 or fewer keeps 4 spans, 3 or 4 gives 6, and anything above 4 gives 8.
        // For example, a value of 3 yields a six-span grid.
        if (columns > 2) {
            spanCount = if (columns <= 4) 6 else 8
        }
        gridLayoutManager = GridLayoutManager(this, spanCount)
        gridLayoutManager.spanSizeLookup = GridSpanLookup(this, spanCount)
        list.layoutManager = gridLayoutManager
        // The counters are passed as plain Int values, so later changes to them do not reach this
        // adapter.
        list.adapter = FinderAdapter(this,this,items,vegetableCount, fruitCount, nonVegCount, otherCount)
        linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        bottomlist.layoutManager = linearLayoutManager
        bottomAdapter = BottomAdapter(this,this, bottomItems)
        bottomlist.adapter = bottomAdapter

        find_recipe.setOnClickListener(FindRecipesClickListener(this,3))

    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The "pref" file holds the theme choice and the lang value used in the download URL.
        val preferences : SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val theme: Int = preferences.getInt("theme_selection", 0)
        lang = preferences.getString("lang", lang).toString()
        region = preferences.getString("region", region).toString()

        val editor : SharedPreferences.Editor = getSharedPreferences("pref", MODE_PRIVATE).edit()

        contentServer = AppConfig.getString("content_server_new", "https://content.example/")

        // 0 follows the system night mode, 1 forces light and 2 forces dark. Any other value
        // leaves themeMode at 0 (light) and stores nothing.
        when (theme) {
            0 -> {
                when(resources.configuration.uiMode and UI_MODE_NIGHT_MASK){
                    UI_MODE_NIGHT_NO -> {
                        // Night mode is not active, we're using the light theme
                        editor.putInt("theme", R.style.RecipeStoreTheme_Light)
                        // commit writes synchronously, so the stored style id is saved before the
                        // activity goes on.
                        editor.commit()
                        themeMode = 0
                    }
                    UI_MODE_NIGHT_YES -> {
                        // Night mode is active, we're using dark theme
                        editor.putInt("theme", R.style.RecipeStoreTheme_Dark)
                        editor.commit()
                        themeMode = 1
                    }
                    UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.RecipeStoreTheme_Light)
                        editor.commit()
                        themeMode = 0
                    }
                }
            }
            1 -> {
                editor.putInt("theme", R.style.RecipeStoreTheme_Light)
                editor.commit()
                themeMode = 0;
            }
            2 -> {
                editor.putInt("theme", R.style.RecipeStoreTheme_Dark)
                editor.commit()
                themeMode = 1;
            }
        }

        // setTheme has to run before setContentView so the layout is inflated with the chosen
        // style.
        if (themeMode == 1)
            setTheme(R.style.RecipeStoreTheme_Dark)
        else
            setTheme(R.style.RecipeStoreTheme_Light)

        setContentView(R.layout.activity_recipe)

        db = CacheDatabase(this);

        appBarLayout = findViewById(R.id.recipeAppBar)
        toolbar = findViewById(R.id.recipeBarId)
        progressBar  = findViewById(R.id.recipeProgressBarId)
        list = findViewById(R.id.recipeList)
        bottomlist = findViewById(R.id.recipeCategoryList)
        containerLayout = findViewById(R.id.recipeFindLayout)
        find_recipe = findViewById(R.id.faButtonId)

        setSupportActionBar(toolbar)
        toolbar.title = getString(R.string.recipe_book_title)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        bottomNavigationView= findViewById(R.id.bottomNavigationViewFami)
        bottomNavigationView.selectedItemId = R.id.nav_recipe
        bottomNavigationView.setOnItemSelectedListener(NavItemSelectedListener(this,1))

        // The same string is both the download address and the key for every CacheDatabase call
        // below.
        val dataUrl: String = "$contentServer${getString(R.string.recipe_server_addr)}/commoncodes/recipefinder.php?lang=$lang"
        val record: Int = db.countRows(dataUrl)
        // With a cached copy the screen renders immediately and the progress bar is hidden;
        // without one, the bar stays visible until the download finishes.
        if (record > 0) {
            progressBar.visibility = View.GONE
            val dataSource: String = db.getData(dataUrl)
            loadRecipes(dataSource)
            setupRecyclers()
        } else {
            progressBar.visibility = View.VISIBLE
        }

        // A malformed address gives null, which makes the request below produce null without any
        // network access.
        val url: URL? = try { URL(dataUrl) } catch (ex: MalformedURLException ) { null }
        // async starts right away on the IO dispatcher. It yields the page text, null for a null
        // URL, or Unit when an IOException is caught.
        val request = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readBytes()?.toString(Charsets.UTF_8)
            } catch (ex : IOException) {
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            // toString turns the failure cases into "null" or "kotlin.Unit". Neither contains the
            // quoted key, so both take the else branch.
            val response = request.await().toString()
            // Any response containing the quoted "vegetables" key is treated as usable recipe
            // data.
            if (response.contains("\"vegetables\"")) {
                progressBar.visibility = View.GONE
                val count: Int = db.countRows(dataUrl)
                if (count > 0) {
                    val dataSource: String = db.getData(dataUrl)
                    // With a cached copy already on screen, a changed response only replaces the
                    // stored text. The grid is not rebuilt, so the new data appears on the next
                    // onCreate.
                    if (response != dataSource) {
                        db.updateData(dataUrl, response)
                    }
                } else if (count == 0) {
                    // First successful load with no cache: render the response, then store it so
                    // later launches can show it at once.
                    loadRecipes(response)
                    setupRecyclers()
                    db.insertData(dataUrl, response)

                }
            } else {
                // The error dialog appears only when no cached copy exists; otherwise the cached
                // grid stays visible.
                if (db.countRows(dataUrl) == 0) {
                    val dlgAlert = AlertDialog.Builder(this@RecipeStoreActivity)
                    dlgAlert.setMessage(getString(R.string.server_not_found))
                    dlgAlert.setPositiveButton(getString(R.string.ok), ErrorDialogListener(this@RecipeStoreActivity,0))
                    dlgAlert.show()
                }
            }
        }

        // Logs a screen event named after the app; any analytics failure is ignored and does not
        // affect the screen.
        try {
            val mFirebaseAnalytics : FirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle : Bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "RecipeStoreActivity")
            mFirebaseAnalytics.logEvent(getString(R.string.app_name) + "_Recipe_Store_Activity", bundle)
        } catch (ignored: Exception) {
        }
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home button enabled in onCreate closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onResume() {
        super.onResume()
        // onCreate selects the recipe tab only once, so this marks it checked again each time the
        // activity resumes.
        bottomNavigationView.menu.findItem(R.id.nav_recipe).setChecked(true);
    }
}
