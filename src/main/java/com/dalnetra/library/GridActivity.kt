/*
 * Shows a paged grid of recipe cards fetched as JSON from the URL passed in the intent, with
 * CacheDatabase as a cache keyed by each page's full URL. onCreate resolves the theme and reads
 * the extras. It shows any cached first page at once and always starts a network load; the scroll
 * listener asks for later pages as the user nears the end. loadPage fetches on the IO dispatcher
 * through fetchPage and hands the Deferred to showPage on the main thread. showPage stores the
 * JSON, parses it into the shared recipes list and builds or refreshes the adapter. isLoading and
 * currentPage are shared by the scroll listener and showPage and gate further page requests.
 */
package com.dalnetra.library

import common.CacheDatabase
import core.GridRecipeItem
import core.RecipeAdapter
import core.SortClickListener

import android.Manifest
import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.OnScrollListener

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class GridActivity : AppCompatActivity() {
    /**
     * DEFAULT_PAGE marks the first-page load in loadPage and showPage; any other status means a
     * further page.
     */
    companion object {
        const val DEFAULT_PAGE = 0
    }
    /**
     * Holds raw JSON responses looked up by URL, so the first page and each &page=N page have
     * separate rows.
     */
    lateinit var db: CacheDatabase
    lateinit var progressBar: LinearProgressIndicator
    lateinit var gridlist: RecyclerView
    lateinit var toolbar: Toolbar
    lateinit var sortbtn: ImageView
    private lateinit var rootView: View
    private lateinit var gridLayoutManager: GridLayoutManager
    lateinit var adapter: RecipeAdapter
    private var themeMode = 0 // 0 for light mode and 1 for dark mode
    /**
     * urlString is the request URL for every page, including the sort parameter when the grid is
     * sortable; originalUrl keeps the intent URL from before that parameter is added.
     */
    private lateinit var urlString: String
    private lateinit var originalUrl: String
    private lateinit var pageTitle: String
    private lateinit var sortable: String
    private lateinit var paging: String
    /**
     * Every parsed card in page order; parseRecipes only appends to it, and later pages reach the
     * screen through notifyDataSetChanged rather than through a new adapter.
     */
    private val recipes = ArrayList<GridRecipeItem>()
    /**
     * True while a further page is being requested; the scroll listener skips new requests while
     * it is set, and showPage or the cached path clears it.
     */
    var isLoading = false
    /**
     * How close to the end the next page is requested: with 20 items, last visible position 16
     * triggers it because 20 <= 16 + 4.
     */
    private val prefetchDistance = 4
    private var totalItemCount = 0
    /**
     * Index of the last page requested; 0 is the URL without a page parameter, so the first scroll
     * asks for &page=1, and showPage steps it back when a further page fails.
     */
    var currentPage = 0
    /**
     * Sort choice read from prefs, appended as &sort= when the grid is sortable.
     */
    private var sortOrder = 0

    @SuppressLint("InflateParams", "ApplySharedPref")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs: SharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        // theme_selection 2 forces dark, 1 forces light, and 0, also used when nothing is stored,
        // follows the system night mode.
        val themeSelected: Int = prefs.getInt("theme_selection", DEFAULT_PAGE)
        prefs.getString("lang", "")
        prefs.getString("region", "")
        sortOrder = prefs.getInt("sortorder", DEFAULT_PAGE)
        val themeSettings: SharedPreferences.Editor = getSharedPreferences("pref", MODE_PRIVATE).edit()

        // Resolves themeMode and stores the matching style id under theme; commit writes it
        // synchronously.
        when (themeSelected) {
            2 -> {
                themeSettings.putInt("theme", R.style.AppTheme_Dark).commit()
                themeMode = 1
            }
            1 -> {
                themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                themeMode = 0
            }
            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO  -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                        themeMode = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Dark).commit()
                        themeMode = 1
                    }
                    // An undefined night mode is handled like light.
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        themeSettings.putInt("theme", R.style.AppTheme_Light).commit()
                        themeMode = 0
                    }
                }
            }
        }

        // setTheme must run before setContentView so the inflated views take the chosen style.
        if (themeMode == 1) {
            setTheme(R.style.AppTheme_Dark)
        } else {
            setTheme(R.style.AppTheme_Light)
        }

        setContentView(R.layout.h_activity_grid)
        setParentLayout(findViewById(android.R.id.content))
        findViewById<AppBarLayout>(R.id.appbar)
        toolbar = findViewById(R.id.toolbar)
        sortbtn = findViewById(R.id.sort)
        setSupportActionBar(toolbar)

        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        // Notifications became a runtime permission on Android 13 (TIRAMISU); only permissions not
        // yet granted are requested, and nothing is asked when all are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            val permissionsToRequest = mutableListOf<String>()
            for (permission in permissions) {
                val granted = ContextCompat.checkSelfPermission(this@GridActivity, permission) == PackageManager.PERMISSION_GRANTED
                if(!granted) permissionsToRequest.add(permission)
            }
            if (permissionsToRequest.isNotEmpty()) ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(), 1)
        }
        db = CacheDatabase(this@GridActivity)
        urlString = intent.getStringExtra("url").toString()
        pageTitle = intent.getStringExtra("pageTitle").toString()
        sortable = intent.getStringExtra("sortable").toString()
        // paging falls back to an empty string when absent, which the paging check below treats as
        // on.
        paging = intent.getStringExtra("paging").orEmpty()
        toolbar.title = pageTitle
        originalUrl = urlString

        // Only the exact value yes enables sorting. The parameter is joined with &, so the URL
        // must already carry a query: for sortOrder 2, ...?c=1 becomes ...?c=1&sort=2. Any other
        // value hides the sort button.
        if(sortable == "yes") {
            urlString += "&sort=$sortOrder"
        } else {
            sortbtn.visibility = View.GONE
        }

        progressBar  = findViewById(R.id.loader)
        gridlist = findViewById(R.id.rvCocktailList)
        sortbtn.setOnClickListener(SortClickListener(this, themeSettings, 1))
        // Column count comes from the gridColumns integer resource.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.gridColumns))
        gridlist.layoutManager = gridLayoutManager

        // A cached first page is shown at once without the progress bar. The load below runs
        // either way; for a cached URL, showPage only refreshes the cache, so new data appears the
        // next time the screen opens.
        if(db.countRows(urlString) > 0) {
            progressBar.visibility = View.GONE
            parseRecipes(db.getData(urlString))
            setupAdapter()
        } else progressBar.visibility = View.VISIBLE
        loadPage(DEFAULT_PAGE, urlString)

        // Infinite scroll is added unless paging is exactly no.
        if(paging != "no") {
            gridlist.addOnScrollListener(object : OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    totalItemCount = gridLayoutManager.itemCount
                    val lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                    // Requests the next page once the last visible item is within prefetchDistance
                    // of the end and nothing is pending. isLoading is set before the request, so
                    // the scroll events that follow do not start another one.
                    if (!isLoading && totalItemCount <= lastVisibleItem + prefetchDistance) {
                        currentPage += 1
                        val pageUrl = "$urlString&page=$currentPage"
                        isLoading = true
                        // A cached page is appended right away and isLoading is cleared; loadPage
                        // still runs to refresh that page's cache row.
                        if(db.countRows(pageUrl) > 0) {
                            progressBar.visibility = View.GONE
                            parseRecipes(db.getData(pageUrl))
                            adapter.notifyDataSetChanged()
                            isLoading = false
                        } else progressBar.visibility = View.VISIBLE
                        loadPage(1, pageUrl)
                    }
                }
            })
        }
        // Firebase Analytics
        try {
            // Logs one event named after the app name; an exception here is swallowed and does not
            // stop onCreate.
            val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(this@GridActivity)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "GridActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name) + "_Grid_Activity", bundle)
        } catch (e: Exception) { }
    }

    /**
     * Appends cards from the data array of a page's JSON to recipes without clearing it, so pages
     * build up in order. Each field is cast to String, so a missing key or a value that is not a
     * string throws. The catch keeps the cards added so far and drops the rest of that page, and
     * JSON that cannot be parsed adds nothing.
     */
    fun parseRecipes(json: String) {
        try {
            val offset = recipes.size
            val root = JSONObject(json)
            val contentArray = root["data"] as JSONArray
            val startVal  = 0
            val lastIndex = contentArray.length() - 1
            // Takes data for each card from the json array and puts it in the array
            for(i in startVal until lastIndex) {
                val itemJson = contentArray[i] as JSONObject
                val item = GridRecipeItem(itemJson["id"] as String, itemJson["source"] as String, itemJson["qsource"] as String, itemJson["duration"] as String, itemJson["calories"] as String, itemJson["favcount"] as String)
                recipes.add(item)
            }
        } catch (e: Exception) { }
    }

    /**
     * Runs once per first-page load: from onCreate when the page was cached, otherwise from
     * showPage, even after a failed fetch, which leaves recipes empty and shows the toast.
     */
    fun setupAdapter() {
        // Shows a message if no recipes were loaded
        if(recipes.size == 0) Toast.makeText(this@GridActivity, getString(R.string.nocard), Toast.LENGTH_LONG).show()
        adapter = RecipeAdapter(this@GridActivity, this@GridActivity, recipes)
        gridlist.adapter = adapter
    }

    /**
     * Starts a fetch of urlarg on the IO dispatcher and a main-thread coroutine that awaits it in
     * showPage, passing status through. A malformed URL leaves newUrl null, which fetchPage turns
     * into null, so it is handled like a failed download. Both coroutines belong to lifecycleScope
     * and are cancelled when the activity is destroyed.
     */
    fun loadPage(status: Int, urlarg: String) {
        var newUrl: URL? = null
        try {
            newUrl = URL(urlarg)
        } catch (e: MalformedURLException) { }
        lifecycleScope.async(Dispatchers.IO) { fetchPage(newUrl) }.also { request ->
            lifecycleScope.launch(Dispatchers.Main) { showPage(request, this@GridActivity, urlarg, status) }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.itemId
        // The toolbar's up arrow closes this screen.
        if(id == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    fun setParentLayout(view: View) {
        rootView = view
    }
}

/** Reads the server's answer to a request (a grid page, the stories, the profile's requests); null when it fails. */
fun fetchPage(url: URL?): String? =
    try {
        // readText blocks and decodes the body as UTF-8, so this must run off the main thread, as
        // loadPage does with Dispatchers.IO; a null URL returns null without a request.
        url?.readText()
    } catch (e: IOException) {
        null
    }

/**
 * Keeps the fetched page in the cache under its URL. A page that was cached before is already on
 * the screen; any other page is shown: status DEFAULT_PAGE builds the adapter (with the no-recipes
 * message when nothing came), other statuses add the page to the grid, or, when it failed, let the
 * next scroll ask for it again.
 */
suspend fun showPage(request: Deferred<String?>, activity: GridActivity, url: String, status: Int) {
    // Runs on the main thread, so views and the adapter can be touched after await. The cache
    // check comes before the write, so cached tells whether this page was already on screen.
    val json = request.await()
    activity.progressBar.visibility = View.GONE
    val cached = activity.db.countRows(url) > 0
    if (json != null) {
        // A first visit that succeeds inserts a row and goes on to parse it; a revisit updates the
        // row and returns below without touching the grid.
        if (cached) activity.db.updateData(url, json) else activity.db.insertData(url, json)
        activity.isLoading = false
    } else if (!cached && status != GridActivity.DEFAULT_PAGE) {
        // A further page that failed is asked for again at the next scroll.
        activity.currentPage -= 1
        activity.isLoading = false
    }
    if (cached) return
    if (json != null) activity.parseRecipes(json)
    // A first page that failed with no cache reaches setupAdapter with nothing parsed, so the
    // empty-grid toast shows; a failed further page refreshes the adapter with no new cards.
    if (status == GridActivity.DEFAULT_PAGE) activity.setupAdapter() else activity.adapter.notifyDataSetChanged()
}
