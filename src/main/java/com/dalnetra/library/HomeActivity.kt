/*
 * Builds the home screen and fills it from one JSON response of the content server. It first picks
 * a light or dark theme from saved preferences, then inflates the layout. The response fills the
 * top cards, the recommendation strip, the banner grid and the story row. The request URL is the
 * key in CacheDatabase, so cached JSON is parsed and shown at once while a fresh copy loads on the
 * IO dispatcher. The fresh copy is then inserted, or it replaces a differing cache entry and a
 * refresh Snackbar appears. parseBanners must run before loadHomeContent, because loadHomeContent
 * reads the banner fields and the list that parsing fills.
 */
package com.dalnetra.library

import ads.FullScreenAd

import app.ui.listeners.HomeClickListener

import common.CacheDatabase
import common.CategoryItemClickListener
import common.CategoryItemModel
import common.HomeBannerAdapter
import common.ListItemClickListener
import common.ListItemModel
import common.BannerItemModel
import common.RecipeRecommendAdapter
import common.RecommendItemModel
import common.StoryItemClickListener
import common.VideoItemClickListener
import common.VideoItemModel
import common.loadStoryViews

import config.AppConfig

import navigation.NavItemSelectedListener

import com.dalnetra.library.aiassistant.AssistantActivity
import com.melvonex.easyrecipes.MainActivity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.text.HtmlCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.messaging.FirebaseMessaging

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Most view fields are lateinit and assigned with findViewById in onCreate, and reading one before
 * it is assigned throws UninitializedPropertyAccessException.
 */
@Suppress("NAME_SHADOWING")
 class HomeActivity : AppCompatActivity() {
    lateinit var story1: ImageView
    lateinit var story2: ImageView
    lateinit var story3: ImageView
    lateinit var story4: ImageView
    lateinit var story5: ImageView
    lateinit var toolbar: Toolbar
    lateinit var videoImgeview: ImageView
    lateinit var videoThumb: ImageView
    lateinit var autherImageview: ImageView
    lateinit var watchvideoButton: Button
    lateinit var videotitleTextview: TextView
    lateinit var authernameTextview: TextView
    lateinit var settingsbtn: ImageView
    lateinit var searchbtn: ImageView
    lateinit var btnRemoveAds: ImageView
    lateinit var aifab: FloatingActionButton
    lateinit var bottomNavigationView: BottomNavigationView
    /**
     * These lists are handed to the adapters by reference, so the adapters see whatever the lists
     * hold when they bind.
     */
    val bannerItems = ArrayList<BannerItemModel>()
    val recommendItems = ArrayList<RecommendItemModel>()
    val storyItems = ArrayList<VideoItemModel>()
    val videoItems = ArrayList<VideoItemModel>()
    val listItems = ArrayList<ListItemModel>()
    val categoryItems = ArrayList<CategoryItemModel>()

    lateinit var reciperecommendRecyclerview: RecyclerView
    lateinit var recommendmoreTextview: TextView
    lateinit var recommendheadingTextview: TextView
    lateinit var containerLinearlayout: LinearLayout
    lateinit var recyclerhome: RecyclerView
    lateinit var image0: ImageView
    lateinit var textview0: TextView
    /**
     * parseBanners sets these three from the first object of the "banner" array, and
     * loadHomeContent and openCard0 read them.
     */
    var bannerImageUrl = ""
    var bannerTitle = ""
    var bannerIdstring = ""
    lateinit var photourl: String
    lateinit var card1: CardView
    lateinit var image1: ImageView
    lateinit var textview1: TextView
    lateinit var card0: CardView
    lateinit var image2: ImageView
    lateinit var textview2: TextView
    lateinit var viewright: View
    lateinit var viewleft: View
    lateinit var closebuttonImageview: ImageView
    /** The interstitial shown before a top card opens; the ad stand-in loads none. */
    @JvmField var interstitialAd: FullScreenAd? = null
    /**
     * Holds 1 when the dark style is in use and 0 for the light style, and it decides the setTheme
     * call in onCreate.
     */
    var themeMode = 0
    lateinit var progressBar: LinearProgressIndicator
    lateinit var db: CacheDatabase
    lateinit var lang: String
    lateinit var region: String
    lateinit var contentServer: String
    lateinit var android_id: String
    var bannerIndex = 0
    var recommendIndex = 0
    var categoryIndex = 0
    var storyIndex = 0
    var videoIndex = 0
    var listIndex = 0
    companion object {
        /**
         * Default for the "theme_selection" and "firstinstall" preferences when they were never
         * saved.
         */
        const val initialValue = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sh = getSharedPreferences("pref", MODE_PRIVATE)
        // A missing "lang" or "region" preference becomes an empty string, and that string then
        // goes into every request URL as is.
        val theme = sh.getInt("theme_selection", initialValue)
        lang = sh.getString("lang", "").toString()
        region = sh.getString("region", "").toString()
        photourl = sh.getString("photourl", "").toString()
        var firstInstall = sh.getInt("firstinstall", initialValue)
        // Defaults to 2, so the topic subscription below also runs when this preference was never
        // written.
        val notificationPermission = sh.getInt("notification2", 2)
        val edit = getSharedPreferences("pref", MODE_PRIVATE).edit()
        contentServer = AppConfig.getString("content_server_new", "https://recipes.content.example/")
        // A theme_selection of 0 follows the system night mode, 1 forces light and 2 forces dark.
        // The chosen style id is saved under "theme" with commit, which writes synchronously. Any
        // other value leaves themeMode at 0 and "theme" untouched.
        when (theme) {
            0 -> {
                // Follow the system night mode
                val currentTheme = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentTheme) {
                    Configuration.UI_MODE_NIGHT_YES -> {
                        edit.putInt("theme", R.style.Theme_Sample_dark)
                        edit.commit()
                        themeMode = 1
                    }

                    Configuration.UI_MODE_NIGHT_NO -> {
                        edit.putInt("theme", R.style.Theme_Sample)
                        edit.commit()
                        themeMode = 0
                    }

                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        edit.putInt("theme", R.style.Theme_Sample)
                        edit.commit()
                        themeMode = 0
                    }
                }
            }

            1 -> {
                edit.putInt("theme", R.style.Theme_Sample)
                edit.commit()
                themeMode = 0
            }

            2 -> {
                edit.putInt("theme", R.style.Theme_Sample_dark)
                edit.commit()
                themeMode = 1
            }
        }
        // setTheme has to run before setContentView, otherwise the inflated views would not take
        // the chosen style's attributes.
        if (themeMode == 1) {
            setTheme(R.style.Theme_Sample_dark)
        } else {
            setTheme(R.style.Theme_Sample)
        }
        setContentView(R.layout.activity_main)
        AppConfig.logScreen("main_screen")

        val contentLayout = findViewById<View>(android.R.id.content)
        val appBarLayout: AppBarLayout = findViewById(R.id.appBarLayout)
        toolbar = findViewById(R.id.toolbar)
        settingsbtn = findViewById(R.id.settings)
        searchbtn = findViewById(R.id.search)
        btnRemoveAds = findViewById(R.id.btn_remove_ads)
        aifab = findViewById(R.id.ai_fab)
        setSupportActionBar(toolbar)
        bottomNavigationView = findViewById(R.id.bottomnavigation)
        bottomNavigationView.setOnItemSelectedListener(NavItemSelectedListener(this, 1))
        progressBar = findViewById(R.id.progressBar)
        card0 = findViewById(R.id.card0)
        image0 = findViewById(R.id.home_image0)
        textview0 = findViewById(R.id.textview0)
        card1 = findViewById(R.id.card1)
        image1 = findViewById(R.id.home_image1)
        textview1 = findViewById(R.id.textview1)
        // card2 is kept only as a local because its listener is fixed here and needs no data from
        // the response.
        val card2 = findViewById<CardView>(R.id.card2)
        card2.setOnClickListener { startActivity(Intent(this, VideoGridActivity::class.java)) }
        image2 = findViewById(R.id.home_image2)
        textview2 = findViewById(R.id.textview2)
        recyclerhome = findViewById(R.id.recyclerHome)
        story1 = findViewById(R.id.story1)
        story2 = findViewById(R.id.story2)
        story3 = findViewById(R.id.story3)
        story4 = findViewById(R.id.story4)
        story5 = findViewById(R.id.story5)
        recommendheadingTextview = findViewById(R.id.recommendHeading)
        recommendmoreTextview = findViewById(R.id.recommendMore)
        reciperecommendRecyclerview = findViewById(R.id.recipeRecommendRecycler)
        containerLinearlayout = findViewById(R.id.containerLayout)
        db = CacheDatabase(this)
        var notificationMessage: String = ""
        // If the extra is missing, !! throws and the empty catch leaves notificationMessage as an
        // empty string.
        try {
            notificationMessage = intent.getStringExtra("notificationContent")!!
        } catch (e: Exception) {

        }

        if (notificationPermission == 2) {
            // The topic name joins "recipe_" with the saved language, so lang "en" gives
            // "recipe_en". On success the listener saves the style id that matches the current
            // themeMode under "theme" again.
            FirebaseMessaging.getInstance().subscribeToTopic("recipe_" + lang).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    if (themeMode == 0) {
                        edit.putInt("theme", R.style.Theme_Sample)
                        edit.commit()
                        themeMode = 0
                    } else {
                        edit.putInt("theme", R.style.Theme_Sample_dark)
                        edit.commit()
                        themeMode = 1
                    }
                }
            }
        }
        aifab.setOnClickListener {
            startActivity(
                Intent(
                    this, AssistantActivity::class.java
                )
            )
        }
        // ANDROID_ID is sent as the userid parameter in both the categories URL and the story URL.
        android_id = Settings.Secure.getString(
            contentResolver, Settings.Secure.ANDROID_ID
        )
        // The request URL also serves as the cache key
        val urlString = contentServer + getString(R.string.content_url) +
                "/commoncodes/categories.php?userid=" + android_id +
                "&appname=" + getString(R.string.appname) +
                "&lang=" + lang +
                "&region=" + region +
                "&catname=" + getString(R.string.category_name) +
                "&appvideos=" + getString(R.string.appvideos)
        // On a cache hit the cached JSON is rendered at once. On a miss the progress bar is shown
        // and the container is hidden until the network result arrives.
        if (db.countRows(
                urlString
            ) > 0
        ) {
            val cachedData = db.getData(
                urlString
            )
            parseBanners(cachedData)
            loadHomeContent()
        } else {
            progressBar.visibility = View.VISIBLE
            containerLinearlayout.visibility = View.GONE
        }
        // A malformed URL gives null, so readText is skipped and the deferred result is null.
        val url = try {
            URL(urlString)
        } catch (e: MalformedURLException) {
            null
        }
        // An IOException is caught and the block ends with Unit. That Unit or a null result turns
        // into the text "kotlin.Unit" or "null" below, and both fail the validity check.
        val request = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }
        // Compare the fresh response with the cache and store it
        lifecycleScope.launch(Dispatchers.Main) {
            val response = request.await()
            // A response counts as valid when its text contains the quoted key "data" anywhere. No
            // other field is checked here.
            val isContentValid = response.toString().contains("\"data\"")
            if (isContentValid) {
                progressBar.visibility = View.GONE
                containerLinearlayout.visibility = View.VISIBLE
                val cursorCount = db.countRows(
                    urlString
                )
                // A count of zero means this is the first successful load, so the fresh JSON is
                // parsed, rendered and then inserted. Awaiting the same completed Deferred again
                // returns the stored value and does not fetch again.
                if (cursorCount <= 0) {
                    if (cursorCount == 0) {
                        val responseData = request.await().toString()
                        parseBanners(responseData)
                        loadHomeContent()
                        db.insertData(urlString, request.await().toString())
                    }
                } else {
                    // The cached copy was already rendered in onCreate. A differing response only
                    // replaces the stored row and offers a Snackbar. Its refresh action finishes
                    // the screen and starts it again with the same intent, and the new start
                    // renders the updated cache.
                    val cachedData = db.getData(urlString)
                    if (request.await().toString() != cachedData) {
                        db.updateData(
                            urlString,
                            request.await().toString()
                        )
                        var message = getString(R.string.been_updated)
                        val snackBar = Snackbar.make(
                            contentLayout, message, Snackbar.LENGTH_SHORT
                        )
                        snackBar.setAction(
                            getString(R.string.refresh)
                        ) { finish(); startActivity(intent) }

                        snackBar.show()
                    }
                }
            } else {
                // An invalid response with no cached row shows a dialog whose OK button closes the
                // screen. With a cached row nothing is shown and the cached content stays.
                val cursorCount = db.countRows(
                    urlString
                )
                if (cursorCount == 0) {
                    val alertDialogBuilder = AlertDialog.Builder(
                        this@HomeActivity
                    )
                    alertDialogBuilder.setMessage(getString(R.string.network_error))
                    alertDialogBuilder.setPositiveButton(getString(R.string.ok)) { dialog: DialogInterface, i: Int -> finish() }
                    alertDialogBuilder.show()
                }
            }
        }


        settingsbtn.setOnClickListener(HomeClickListener(this, 0))
        searchbtn.setOnClickListener {
            startActivity(Intent(this@HomeActivity, MainActivity::class.java))
        }

        btnRemoveAds.setOnClickListener(HomeClickListener(this, 2))
        // story1 shows the saved profile photo unless the preference is empty or equals the
        // content server's default image path. In those cases the bundled ai_default drawable is
        // used instead.
        if (photourl != contentServer + "images/default.jpg" && photourl != ""
        ) {
            Glide.with(this).load(
                photourl
            ).circleCrop().into(story1)
        } else {
            Glide.with(this).load(R.drawable.ai_default).circleCrop()
                .into(story1)
        }
    }

    /**
     * The home item is checked again on every resume. The remove-ads button is hidden whenever
     * AppConfig.isAdsRemoved returns true at that moment.
     */
    override fun onResume() {
        super.onResume()
        bottomNavigationView.getMenu().findItem(R.id.home).setChecked(true)
        btnRemoveAds.setVisibility(if (AppConfig.isAdsRemoved()) View.GONE else View.VISIBLE)
    }

    /**
     * Expects a JSON object with "data", "banner" and "personaldata" arrays. All three are read
     * before any field is assigned, so a missing key or a wrong type only leaves bannerItems
     * emptied. Any later exception stops parsing, but the fields and items set before it are kept.
     */
    fun parseBanners(jsonData: String?) {
        val responseJson: JSONObject
        val dataArray: JSONArray
        val bannerArray: JSONArray
        val recommendArray: JSONArray
        bannerItems.clear()
        try {
            responseJson = JSONObject(jsonData)
            dataArray = responseJson["data"] as JSONArray
            bannerArray = responseJson["banner"] as JSONArray
            recommendArray = responseJson["personaldata"] as JSONArray
            // Only the first element of "banner" is used, and an empty banner array throws here.
            val bannerObj = bannerArray[0] as JSONObject
            val bannerImg = bannerObj["img"] as String
            bannerImageUrl = bannerImg
            // Swap the four-character extension for the "1.webp" variant
            bannerImageUrl = bannerImg.substring(0, bannerImg.length - 4)
            // For img "dish.png" the prefix is "dish", so the result is "dish1.webp". An img
            // shorter than four characters makes substring throw, and after the catch
            // bannerImageUrl still holds the raw img.
            bannerImageUrl = "${bannerImageUrl}1.webp"
            bannerIdstring = bannerObj["idstring"] as String
            bannerTitle = bannerObj["title"] as String
            for (i in 0 until dataArray.length() - 1) {
                val jsonObject = dataArray[i] as JSONObject
                // Each element needs string values for source, qsource and lang. A missing or
                // non-string value throws, and the items added before it are kept.
                val source = jsonObject["source"] as String
                val qsource = jsonObject["qsource"] as String
                val lang = jsonObject["lang"] as String
                bannerItems.add(BannerItemModel(source, qsource, lang))
            }
            for (i in 0 until recommendArray.length() - 1) {
                val jsonObject = recommendArray[i] as JSONObject
                val source = jsonObject["source"] as String
                val qsource = jsonObject["qsource"] as String
                val lang = jsonObject["lang"] as String
                // Recommendation elements also need a string duration, which becomes the fourth
                // constructor argument.
                val duration = jsonObject["duration"] as String
                recommendItems.add(RecommendItemModel(source, qsource, lang, duration))
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Copies one video item into the shared detail views and gives the watch button a listener
     * that carries the position. A position outside videoItems throws IndexOutOfBoundsException.
     */
    fun bindVideoItem(position: Int) {
        Glide.with(this).load(videoItems[position].authorImage).circleCrop().into(autherImageview)
        authernameTextview.text = videoItems[position].authorName
        Glide.with(this).load(videoItems[position].videoImage).fitCenter().into(videoImgeview)
        videotitleTextview.text = videoItems[position].videoTitle
        watchvideoButton.setOnClickListener(VideoItemClickListener(position, 0, this))
    }

    /**
     * Same pattern as bindVideoItem, but it reads listItems and attaches a ListItemClickListener.
     */
    fun bindListItem(position: Int) {
        Glide.with(this).load(listItems[position].authorImage).circleCrop().into(autherImageview)
        authernameTextview.text = listItems[position].authorName
        Glide.with(this).load(listItems[position].videoImage).fitCenter().into(videoImgeview)
        watchvideoButton.setOnClickListener(ListItemClickListener(position, 0, this))
    }

    /**
     * Same pattern again for categoryItems, with a CategoryItemClickListener on the watch button.
     */
    fun bindCategoryItem(position: Int) {
        Glide.with(this).load(categoryItems[position].authorImage).circleCrop().into(autherImageview)
        authernameTextview.text = categoryItems[position].authorName
        Glide.with(this).load(categoryItems[position].videoImage).fitCenter().into(videoImgeview)
        videotitleTextview.text = categoryItems[position].videoTitle
        watchvideoButton.setOnClickListener(CategoryItemClickListener(position, 0, this))
    }

    fun loadHomeContent() {
        // The first top card uses the parsed banner image and title. The other two cards build
        // their image URLs from the storage_base_url setting, so for appname "cook" the second
        // card loads ".../assets/topimages/cook2.webp".
        Glide.with(this).load(bannerImageUrl).centerCrop().into(image0)
        textview0.text = bannerTitle
        val url1 = AppConfig.getString("storage_base_url", "https://recipe-images.cdn.example") +
                "/assets/topimages/" + getString(R.string.appname) + "2.webp"
        Glide.with(this).load(url1).centerCrop().into(image1)
        textview1.text = getString(R.string.title1)
        val url2 = AppConfig.getString("storage_base_url", "https://recipe-images.cdn.example") +
                "/assets/topimages/" + getString(R.string.appname) + "3.webp"
        Glide.with(this).load(url2).centerCrop().into(image2)
        textview2.text = getString(R.string.title2)

        card0.setOnClickListener(HomeClickListener(this, 3))
        card1.setOnClickListener(HomeClickListener(this, 4))

        try {
            // Resolves the theme's pulseRed attribute, and its data int is written into the font
            // tag's color attribute of the two-line heading.
            val typedValue = TypedValue()
            theme.resolveAttribute(R.attr.pulseRed, typedValue, true)
            val pulseColor = typedValue.data
            val title = getString(R.string.other_category_recipes) + "<br>" +
                    "<font color='" + pulseColor + "'><small>" +
                    getString(R.string.users_favourites) + "</small></font>"
            recommendheadingTextview.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_LEGACY)
            // The recommendation strip scrolls horizontally and shows recommendItems through
            // RecipeRecommendAdapter.
            val layoutManager = LinearLayoutManager(this)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            reciperecommendRecyclerview.layoutManager = layoutManager
            val adapter = RecipeRecommendAdapter(this, this, recommendItems)
            reciperecommendRecyclerview.adapter = adapter
            recommendmoreTextview.setOnClickListener(HomeClickListener(this, 5))

        } catch (e: Exception) {

        }
        // The column count comes from the integer resource R.integer.layout, so it can differ per
        // resource qualifier such as screen width.
        val numberOfColumns = resources.getInteger(R.integer.layout)
        val layoutManager = GridLayoutManager(this, numberOfColumns)
        recyclerhome.layoutManager = layoutManager
        val adapter = HomeBannerAdapter(this, this, bannerItems)
        recyclerhome.adapter = adapter

        // story1 opens the same MainActivity screen as the search button.
        story1.setOnClickListener {
            startActivity(Intent(this@HomeActivity, MainActivity::class.java))
        }
        try {
            val baseUrlPath = getString(R.string.content_url)
            // Uses the same query parameters as the categories URL, but sends them to
            // storyviewdata.php.
            var storyDataUrl = contentServer + baseUrlPath + "/commoncodes/" +
                    "storyviewdata.php?userid=" + android_id +
                    "&appname=" + getString(R.string.appname) +
                    "&lang=" + lang +
                    "&region=" + region +
                    "&catname=" + getString(R.string.category_name) +
                    "&appvideos=" + getString(R.string.appvideos)
            var url: URL? = null
            try {
                url = URL(storyDataUrl)
            } catch (ignored: MalformedURLException) {
            }
            // fetchPage runs on the IO dispatcher, and loadStoryViews receives the Deferred on the
            // main dispatcher to await it there. A malformed story URL leaves url null, and that
            // null is passed to fetchPage.
            val request = lifecycleScope.async(Dispatchers.IO) { fetchPage(url) }
            lifecycleScope.launch(Dispatchers.Main) { loadStoryViews(request, this@HomeActivity) }
        } catch (e: Exception) {
        }
    }

    /** Opens the banner card's grid: the recipes of the banner's category. */
    fun openCard0() = openGrid("category=$bannerIdstring", bannerTitle, "yes")

    /** Opens the second top card's grid: the quickest recipes. */
    fun openCard1() = openGrid("sort=2", getString(R.string.title1), "no")

    /** Opens the recipe grid of the content server's categorygrid.php for the query. */
    fun openGrid(query: String, title: String, sortable: String) {
        // Each grid opens with paging set to "yes". The query goes right after
        // "categorygrid.php?", so openCard1 with lang "en" and region "IN" gives
        // "categorygrid.php?sort=2&lang=en&region=IN".
        val intent = Intent(this, GridActivity::class.java)
        intent.putExtra("url", contentServer + getString(R.string.content_url) +
                "/commoncodes/categorygrid.php?" + query + "&lang=" + lang + "&region=" + region)
        intent.putExtra("pageTitle", title)
        intent.putExtra("sortable", sortable)
        intent.putExtra("paging", "yes")
        startActivity(intent)
    }

    /**
     * Copies one story item into the shared detail views. StoryItemClickListener takes the
     * activity first and the position second, unlike the other item listeners.
     */
    fun bindStoryItem(position: Int) {
        Glide.with(this).load(storyItems[position].authorImage).circleCrop().into(autherImageview)
        authernameTextview.text = storyItems[position].authorName
        Glide.with(this).load(storyItems[position].videoImage).fitCenter().into(videoImgeview)
        videotitleTextview.text = storyItems[position].videoTitle
        watchvideoButton.setOnClickListener(StoryItemClickListener(this, position))
    }
}
