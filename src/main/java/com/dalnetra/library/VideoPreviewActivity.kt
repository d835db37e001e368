/*
 * Plays one YouTube video named by the caller's intent extras and shows its channel, title,
 * bookmark, share and report controls, with a grid of related items fetched from the content
 * server below. onCreate applies the stored or system theme, reads the extras, sends the user home
 * when the link or author is on a stored block list, starts the player, and requests the related
 * items on the IO dispatcher before filling the grid on Main. onResume queries the cache database
 * for the bookmark state each time the screen returns, so the icon and the bookmark listener use a
 * fresh count.
 */
package com.dalnetra.library

import common.BackClickListener
import common.BookmarkClickListener
import common.CacheDatabase
import common.ReportClickListener
import common.ShareClickListener
import common.SuggestionItem

import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView

import config.AppConfig

import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.ArrayList

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

class VideoPreviewActivity : AppCompatActivity() {

    lateinit var db: CacheDatabase
    lateinit var toolbar: androidx.appcompat.widget.Toolbar
    lateinit var recipesrecycler: RecyclerView
    lateinit var progressBar: CircularProgressIndicator
    lateinit var storytitleTextView: TextView
    lateinit var channelimg: ImageView
    lateinit var channelname: TextView
    lateinit var storybookmark: ImageView
    lateinit var storyshare: ImageView
    lateinit var backbtn: ImageView
    lateinit var report: ImageView

    lateinit var youtubeurl: String
    /**
     * The player and the bookmark query in onResume both use this id, while the block-list check
     * uses the full link in youtubeurl.
     */
    lateinit var storyurl: String
    lateinit var storyImgUrl: String
    lateinit var argAuther: String
    lateinit var argAutherimg: String
    lateinit var argStorytitle: String

    /**
     * A value of 1 selects the dark style and any other value the light one; it is set only in
     * onCreate, before setTheme.
     */
    private var themeColor = 0
    lateinit var parentLayout: View
    lateinit var contentServer: String

    /**
     * Filled once from the related-items response and then handed to RelatedAdapter.
     */
    private val relatedList = ArrayList<SuggestionItem>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPref = getSharedPreferences("pref", MODE_PRIVATE)
        val theme = sharedPref.getInt("theme_selection", 0)
        val defaultLang = sharedPref.getString("lang", "").toString()
        val region = sharedPref.getString("region", "").toString()

        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        contentServer = AppConfig.getString("content_server_new", "https://server.example/")

        // A stored choice of 0 follows the system night mode, 1 forces light and 2 forces dark;
        // any other value leaves themeColor at 0, the light theme.
        when (theme) {
            0 -> {
                // Only the night bits are compared; for example a uiMode of 0x21, normal type with
                // night on, masks to 0x20, which is UI_MODE_NIGHT_YES.
                val uiMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (uiMode) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        editor.putInt("theme", R.style.AppThemePlayNotes_NoActionBar)
                        // commit writes the preference before returning, whereas the apply calls
                        // in the other branches queue the write.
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

        // setTheme has to come before setContentView so that the inflated views take the chosen
        // style.
        if (themeColor == 1) {
            setTheme(R.style.AppThemePlayNotes_Dark_NoActionBar)
        } else {
            setTheme(R.style.AppThemePlayNotes_NoActionBar)
        }

        setContentView(R.layout.youtube_preview)
        parentLayout = findViewById(android.R.id.content)
        db = CacheDatabase(this)

        findViewById<AppBarLayout>(R.id.appBarEvenRecent)
        toolbar = findViewById(R.id.toolbar)
        backbtn = findViewById(R.id.backButton_toolbar)
        channelimg = findViewById(R.id.channelImage_videoPreview)
        channelname = findViewById(R.id.channelName_videoPreview)
        storybookmark = findViewById(R.id.storyBookmark)
        storyshare = findViewById(R.id.storyShare)
        report = findViewById(R.id.reportButton_homeFab)
        storytitleTextView = findViewById(R.id.storyTitle)
        recipesrecycler = findViewById(R.id.recipesRecycler)
        progressBar = findViewById(R.id.progressBarServer)

        // getStringExtra gives null for a missing extra and toString turns that into the text
        // "null", so none of these fields is ever null.
        youtubeurl = intent.getStringExtra("storyurl").toString()
        // The video id is everything after the first '=' of the link
        storyurl = youtubeurl.substring(youtubeurl.indexOf("=") + 1)
        storyImgUrl = intent.getStringExtra("storyimgurl").toString()
        argAuther = intent.getStringExtra("auther").toString()
        argAutherimg = intent.getStringExtra("autherimg").toString()
        argStorytitle = intent.getStringExtra("storytitle").toString()

        // Each block list is one string of entries wrapped in '|', so contains matches whole
        // entries; a stored "|abc|" matches the author "abc" but not "ab".
        val blockedVideoList = sharedPref.getString("blockedListVideo", "")!!
        val blockedChannelList = sharedPref.getString("blockedListChannel", "")!!

        // finishAffinity does not end onCreate, so the setup below still runs for a blocked video
        // until the activity is torn down.
        if (blockedVideoList.contains("|$youtubeurl|") || blockedChannelList.contains("|$argAuther|")) {
            Toast.makeText(this, getString(R.string.thisVideoBlocked), Toast.LENGTH_SHORT).show()
            val homeIntent = Intent(this, HomeActivity::class.java)
            startActivity(homeIntent)
            finishAffinity()
        }

        toolbar.title = argStorytitle

        val youTubePlayerView: YouTubePlayerView = findViewById(R.id.youtube_player_view)
        // As a lifecycle observer the player view follows this activity's pause and destroy
        // events.
        lifecycle.addObserver(youTubePlayerView)
        val listener: AbstractYouTubePlayerListener = object : AbstractYouTubePlayerListener() {
            // The player object exists only inside this callback, so the video is loaded from 0
            // seconds once the player reports it is ready.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                youTubePlayer.loadVideo(storyurl, 0f)
            }
        }
        youTubePlayerView.addYouTubePlayerListener(listener)

        backbtn.setOnClickListener(BackClickListener(this, 7))

        // An empty image link only hides the view; Glide is still asked to load it.
        if (argAutherimg == "") {
            channelimg.visibility = View.GONE
        }
        Glide.with(applicationContext).load(argAutherimg).centerCrop().into(channelimg)

        // fromHtml turns tags and entities in the names into styled text instead of showing them
        // literally.
        channelname.text = HtmlCompat.fromHtml(argAuther, HtmlCompat.FROM_HTML_MODE_LEGACY)

        storytitleTextView.text = HtmlCompat.fromHtml(argStorytitle, HtmlCompat.FROM_HTML_MODE_LEGACY)

        report.setOnClickListener(ReportClickListener(this, 9))

        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "VideoPreviewActivity")
            firebaseAnalytics.logEvent(getString(R.string.app_name_short) + "_Video_Preview_Activity", bundle)
        } catch (ignored: Exception) {}

        val serverPath = getString(R.string.serverPath)
        val allVideosType = getString(R.string.allVideos)
        // Only the title is form-encoded, so its spaces and ampersands cannot split the query;
        // "Tea & Toast" becomes "Tea+%26+Toast", while the language and region go in as stored.
        val encodedTitle = URLEncoder.encode(argStorytitle, "UTF-8")
        val videoUrl = "$contentServer$serverPath/commoncodes/videopagerecipegrid.php?lang=$defaultLang&catname=$allVideosType&region=$region&videotitle=$encodedTitle"

        recipesrecycler.layoutManager = GridLayoutManager(this, resources.getInteger(R.integer.list_columns))
        progressBar.visibility = View.VISIBLE

        // A malformed address gives a null URL, readText is then skipped and the result is null,
        // which ends in the no-internet dialog below.
        val urlObject: URL? = try { URL(videoUrl) } catch (e: MalformedURLException) { null }

        // The blocking read runs on the IO dispatcher, and any exception it throws collapses to
        // null instead of reaching the Main coroutine.
        val deferred = lifecycleScope.async(Dispatchers.IO) {
            try {
                urlObject?.readText()
            } catch (e: Exception) {
                null
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            val result = deferred.await()
            // The spinner is hidden in both outcomes, before the result is inspected.
            progressBar.visibility = View.GONE

            // Null covers a malformed address as well as a failed read, and both show the same
            // no-internet dialog.
            if (result == null) {
                val builder = MaterialAlertDialogBuilder(this@VideoPreviewActivity, R.style.RoundShapeTheme)
                builder.setIcon(R.drawable.ic_error_black_24dp)
                builder.setTitle(getString(R.string.validationError))
                builder.setMessage(getString(R.string.noInternet))
                builder.setNeutralButton(getString(R.string.okButtonTxt)) { dialog, _ -> dialog.dismiss() }
                builder.show()
            } else {
                try {
                    val root = JSONObject(result)
                    val dataArray = root["data"] as JSONArray

                    // Each element needs linkimg, linktxt, linkimgurl and linkurl as strings, and
                    // category defaults to empty when absent; a missing key or another type throws
                    // into the catch, so items added before it stay in relatedList but no adapter
                    // is set. An empty array also leaves the grid without an adapter.
                    if (dataArray.length() > 0) {
                        var i = 0
                        while (i < dataArray.length()) {
                            val obj = dataArray[i] as JSONObject
                            val linkImg = obj["linkimg"] as String
                            val linkText = obj["linktxt"] as String
                            val iconUrl = obj["linkimgurl"] as String
                            val recipeUrl = obj["linkurl"] as String
                            val category = if (obj.has("category")) obj["category"] as String else ""
                            relatedList.add(SuggestionItem(linkImg, linkText, iconUrl, recipeUrl, 9, category, ""))
                            i++
                        }
                        recipesrecycler.adapter = RelatedAdapter(this@VideoPreviewActivity, this@VideoPreviewActivity, relatedList)
                    }
                } catch (ignored: Exception) {}
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Counts the kitchenstories rows whose storyurl equals the video id; any count above 0
        // marks the video as bookmarked.
        val sqliteQuery = "SELECT COUNT (*) FROM kitchenstories WHERE storyurl = ?"
        val cursor: Cursor = db.writableDatabase.rawQuery(sqliteQuery, arrayOf(storyurl))
        cursor.moveToFirst()
        // An IntRef is an object, so the listener below gets a reference to this holder instead of
        // a copied Int.
        val bookmarkCount = Ref.IntRef()
        bookmarkCount.element = cursor.getInt(0)
        cursor.close()

        if (bookmarkCount.element > 0) {
            storybookmark.setImageResource(R.drawable.ic_bookmark_borders)
        } else {
            storybookmark.setImageResource(R.drawable.ic_bookmarks)
        }

        // Both listeners are replaced on every resume, so the bookmark listener always gets the
        // count just read.
        storybookmark.setOnClickListener(BookmarkClickListener(3, bookmarkCount, this))
        storyshare.setOnClickListener(ShareClickListener(this, 6))
    }

    companion object {
        const val defaultFlags = 0
    }
}
