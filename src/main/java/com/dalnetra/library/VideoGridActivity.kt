package com.dalnetra.library

import common.CacheDatabase
import common.VideoAdapter
import common.VideoItem

import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import config.AppConfig

import java.net.MalformedURLException
import java.net.URL
import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class VideoGridActivity : AppCompatActivity() {

    lateinit var db: CacheDatabase
    lateinit var toolbar: androidx.appcompat.widget.Toolbar
    lateinit var recyclervideos: RecyclerView
    lateinit var progressBar: LinearProgressIndicator
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var adapter: VideoAdapter

    private var themeColor = 0
    private var isLoading = false
    private var totalItemCount = 0
    private var page = 0
    lateinit var lang: String
    lateinit var contentServer: String

    private val videoList = ArrayList<VideoItem>()
    private val apiTabs = ArrayList<VideoItem>()

    private val visibleThreshold = 4

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = getSharedPreferences("pref", MODE_PRIVATE)
        val theme = sharedPref.getInt("theme_selection", 0)
        contentServer = AppConfig.getString("content_server_new", "https://server.example/")
        lang = sharedPref.getString("lang", "").toString()
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()

        when (theme) {
            0 -> {
                // Only the night bits of uiMode are compared. Any other value leaves
                // themeColor at 0, the light theme.
                val uiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (uiMode) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppThemePlayNotes_NoActionBar)
                        editor.commit()
                        themeColor = 0
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppThemePlayNotes_NoActionBar)
                        editor.apply()
                        themeColor = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.AppThemePlayNotes_Dark_NoActionBar)
                        editor.apply()
                        themeColor = 1
                    }
                }
            }
            1 -> {
                editor.putInt("theme", R.style.AppThemePlayNotes_NoActionBar)
                editor.apply()
                themeColor = 0
            }
            2 -> {
                editor.putInt("theme", R.style.AppThemePlayNotes_Dark_NoActionBar)
                editor.apply()
                themeColor = 1
            }
        }

        // The theme must be set before setContentView so that the inflated views pick it up.
        if (themeColor == 1) {
            setTheme(R.style.AppThemePlayNotes_Dark_NoActionBar)
        } else {
            setTheme(R.style.AppThemePlayNotes_NoActionBar)
        }

        setContentView(R.layout.youtube_grid)

        db = CacheDatabase(this)
        findViewById<AppBarLayout>(R.id.appBarEvenRecent)
        toolbar = findViewById(R.id.toolbar)
        recyclervideos = findViewById(R.id.recyclerVideos)
        progressBar = findViewById(R.id.progressBarServer)

        setSupportActionBar(toolbar)
        val actionBar: ActionBar? = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.title = getString(R.string.videos)

        val serverPath = getString(R.string.serverPath)
        val devicetype = getString(R.string.devicetype)

        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.list_columns))
        recyclervideos.layoutManager = gridLayoutManager

        val url = "$contentServer$serverPath/commoncodes/videofeed.php?lang=$lang&appvideos=$devicetype"

        // A cached response is shown at once so the grid fills before the network answers.
        // loadPage still runs afterwards, refreshing the cache and rebuilding the adapter.
        if (db.countRows(url) > 0) {
            progressBar.visibility = View.GONE
            parseVideos(db.getData(url))
            adapter = VideoAdapter(this, this, videoList, apiTabs)
            recyclervideos.adapter = adapter
        } else {
            progressBar.visibility = View.VISIBLE
        }

        loadPage(0, url)

        recyclervideos.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                totalItemCount = gridLayoutManager.itemCount
                val lastVisible = gridLayoutManager.findLastVisibleItemPosition()
                // isLoading stops repeated scroll callbacks from requesting the same page many
                // times. It is set before the request and cleared after a cache hit or the fetch.
                if (!isLoading && totalItemCount <= lastVisible + visibleThreshold) {
                    page++
                    val nextUrl = "$url&page=$page"
                    isLoading = true
                    if (db.countRows(nextUrl) > 0) {
                        progressBar.visibility = View.GONE
                        parseVideos(db.getData(nextUrl))
                        adapter.notifyDataSetChanged()
                        isLoading = false
                    } else {
                        progressBar.visibility = View.VISIBLE
                    }
                    loadPage(1, nextUrl)
                }
            }
        })

        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideoGridActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name_short) + "_Video_Grid_Activity", bundle)
        } catch (ignored: Exception) {}
    }

    /**
     * Items are appended to videoList and never replace it, so earlier pages stay in the grid. Bad
     * JSON, or a missing or non-string field, ends parsing at that item and keeps the items
     * already added.
     */
    private fun parseVideos(json: String) {
        try {
            val root = JSONObject(json)
            val data = root["data"] as JSONArray
            var i = 0
            val count = data.length()
            while (i < count - 1) {
                val obj = data[i] as JSONObject
                val videoUrl = obj["storyurl"] as String
                val thumbnailUrl = obj["storyimgurl"] as String
                val title = obj["storytitle"] as String
                val description = obj["storydesc"] as String
                val author = obj["auther"] as String
                val authorImage = obj["autherimg"] as String
                videoList.add(VideoItem(videoUrl, thumbnailUrl, title, description, author, authorImage))
                i++
            }
        } catch (ignored: Exception) {}
    }

    /**
     * A page number of 0 builds a new adapter and any other value refreshes the existing one. The
     * text is read on the IO dispatcher and the views are touched only on Main. A malformed URL or
     * a failed read yields null, which leaves the cache and the list as they are and lets the next
     * scroll load again.
     */
    private fun loadPage(pageNumber: Int, url: String) {
        val urlObject: URL? = try { URL(url) } catch (e: MalformedURLException) { null }

        val deferred = lifecycleScope.async(Dispatchers.IO) {
            try {
                urlObject?.readText()
            } catch (e: Exception) {
                null
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            val result = deferred.await()
            if (result != null) {
                // This is an upsert keyed by the full URL, so each URL keeps one cached body that
                // the latest successful response overwrites. A page already shown from the cache
                // is not added to the list again.
                if (db.countRows(url) > 0) {
                    db.updateData(url, result)
                } else {
                    db.insertData(url, result)
                    parseVideos(result)
                }
                progressBar.visibility = View.GONE
                if (pageNumber == 0) {
                    adapter = VideoAdapter(this@VideoGridActivity, this@VideoGridActivity, videoList, apiTabs)
                    recyclervideos.adapter = adapter
                } else {
                    adapter.notifyDataSetChanged()
                }
                isLoading = false
            } else {
                progressBar.visibility = View.GONE
                // A further page that failed and is not cached is asked for again at the next
                // scroll.
                if (pageNumber != 0 && db.countRows(url) == 0) page--
                isLoading = false
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
