/*
 * Shows the detail screen for one recipe. It applies the saved or system theme and reads the URL,
 * title, id and language from the launching Intent. If CacheDatabase holds rows for that URL, it
 * fills the screen from the cached JSON at once; it then fetches the same URL on an IO coroutine
 * and, on success, parses and fills the screen again on the main thread. parseRecipeData writes
 * the lateinit text fields and imageItems, and populateViews reads them, so populateViews may run
 * only after a parse has set them.
 */
package com.dalnetra.library

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import common.CacheDatabase
import core.FavoriteClickListener
import detail.ImageItem
import detail.ReviewClickListener
import detail.UploadClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import me.gujun.android.taggroup.TagGroup
import org.json.JSONArray
import org.json.JSONObject
import config.AppConfig
import textutils.TextCleaner
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.util.regex.Pattern

/**
 * Keeps the views and the parsed recipe text in fields, so that parseRecipeData, populateViews and
 * the listeners built with this activity work on one shared state.
 */
class DetailActivity : AppCompatActivity() {

    lateinit var db: CacheDatabase
    lateinit var toolbar: Toolbar
    lateinit var detailcontentRelativelayout: RelativeLayout
    lateinit var progressBar: LinearProgressIndicator
    lateinit var urlString: String
    lateinit var pageTitle: String
    lateinit var recipename: String
    lateinit var imageurl: String
    lateinit var id: String
    lateinit var lang: String
    /**
     * Cleared and refilled on each parseRecipeData call and handed to ImageAdapter in
     * populateViews, so each fill passes the same list object.
     */
    val imageItems: ArrayList<ImageItem> = ArrayList()

    lateinit var recipeImageview: ImageView
    lateinit var recipenameTextview: TextView
    lateinit var durationTextview: TextView
    lateinit var nutrifactsLinearlayout: LinearLayout
    lateinit var calorytext: TextView
    lateinit var sertext: TextView
    lateinit var sharerecipeLinearlayout: LinearLayout
    lateinit var unitchartLinearlayout: LinearLayout
    lateinit var printLinearlayout: LinearLayout
    lateinit var ingredientcount: TextView
    lateinit var ingredientlist: RecyclerView
    lateinit var directioncount: TextView
    lateinit var directionsTextview: TextView
    lateinit var autherimage: ImageView
    lateinit var authernametext: TextView
    lateinit var uploadimage: Button
    lateinit var imagelist: RecyclerView
    lateinit var writereview: TextView
    lateinit var reportproblemText: TextView
    lateinit var directions: String
    lateinit var ingredients: String
    lateinit var duration: String
    lateinit var servings: String
    lateinit var calories: String
    lateinit var nutritionalfacts: String
    lateinit var tags: String
    lateinit var auther: String
    lateinit var favoriteImageview: ImageView
    lateinit var tag_group: TagGroup
    lateinit var parentLayout: View
    /**
     * Set in onCreate: 1 selects the dark theme and 0 the light one.
     */
    var themeMode: Int = 0
    var sharedUri: Uri? = null
    lateinit var webView: WebView
    lateinit var prefs: SharedPreferences
    /**
     * Read from AppConfig in onCreate, with a fallback; populateViews builds author profile icon
     * URLs from it.
     */
    lateinit var contentServer: String

    /**
     * Turns the server's JSON into the recipe fields: the text fields come from the "data" array,
     * where a later item overwrites an earlier one, and the photo list comes from "photosdata".
     */
    fun parseRecipeData(json: String?) {
        try {
            // A missing key or a value of another type makes the cast throw, and the catch at the
            // end swallows it; fields keep whatever they held before or whatever this run had set
            // so far.
            val root = JSONObject(json)
            val detailData = root["data"] as JSONArray
            val detailPhotoData = root["photosdata"] as JSONArray
            for (i in 0..<detailData.length() - 1) {
                val detailItem = detailData[i] as JSONObject
                detailItem["fav"] as String // fav không sử dụng
                recipename = detailItem["name"] as String
                var imgUrl = detailItem["imageurl"] as String
                imageurl = imgUrl
                // Three cases: a name containing noimage.jpg maps to a fixed default image, a
                // relative name such as "x.jpg" becomes "<storage_base_url>/assets/x.jpg", and an
                // absolute http(s) URL is kept unchanged.
                if (imgUrl.contains("noimage.jpg")) {
                    imageurl = "https://images.example/assets/noimage.jpg"
                } else if (!imgUrl.startsWith("http")) {
                    val base = AppConfig.getString("storage_base_url", "https://images.example")
                    imageurl = "$base/assets/$imgUrl"
                } else {
                    imageurl = imgUrl
                }
                directions = detailItem["description"] as String
                ingredients = detailItem["ingradiants"] as String
                duration = detailItem["tduration"] as String
                servings = detailItem["servings"] as String
                calories = detailItem["calories"] as String
                nutritionalfacts = detailItem["nutritionalfacts"] as String
                tags = detailItem["categories"] as String
                auther = detailItem["auther"] as String
            }
            // Swap the thumbnail size parameters for the larger header size
            imageurl = Pattern.compile("width=266").matcher(imageurl).replaceAll("width=615")
            // For example, "…/w_266,h_182/pic.jpg" becomes "…/w_615,h_460/pic.jpg", and
            // "?width=266&height=182" becomes "?width=615&height=460"; a URL without these markers
            // passes through unchanged.
            imageurl = Pattern.compile("height=182").matcher(imageurl).replaceAll("height=460")
            imageurl = Pattern.compile("w_266").matcher(imageurl).replaceAll("w_615")
            imageurl = Pattern.compile("h_182").matcher(imageurl).replaceAll("h_460")
            // The photos are read anew, so a cached copy and the fetched one are not both listed.
            imageItems.clear()
            for (i in 0..<detailPhotoData.length() - 1) {
                val detailPhotoItem = detailPhotoData[i] as JSONObject
                val imgUrl = detailPhotoItem["imageurl"] as String
                val username = detailPhotoItem["username"] as String
                val imageItem = ImageItem()
                imageItem.imageUrl = imgUrl
                imageItem.username = username
                imageItems.add(imageItem)
            }
        } catch (ignored: Exception) { }
    }

    /**
     * Registered in a property initializer, so it exists before the activity reaches STARTED, as
     * registerForActivityResult requires; the picked media goes to DetailCallbackListener.
     */
    val activityLauncher: ActivityResultLauncher<PickVisualMediaRequest> = this.registerForActivityResult(ActivityResultContracts.PickVisualMedia(), detail.DetailCallbackListener(this))

    /**
     * Reads the URL as text on an IO coroutine and awaits it on the main thread. A malformed URL
     * gives null, and an IOException is caught inside the async block.
     */
    fun requestServer(urlarg: String) {
        val url = try { URL(urlarg) } catch (e: MalformedURLException) { null }
        val detailRequest = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (ignored: IOException) { }
        }
        lifecycleScope.launch(Dispatchers.Main) { detailRequest.await() }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // theme_selection 0 follows the system night mode, 1 forces light and 2 forces dark; any
        // other value writes nothing and leaves themeMode at 0, so the light theme is used.
        prefs = this.getSharedPreferences("pref", MODE_PRIVATE)
        val themeSelection = prefs.getInt("theme_selection", 0)
        contentServer = AppConfig.getString("content_server_new", "https://content.example/")
        // commit writes synchronously, so the "theme" key is stored before this method goes on.
        val editor = this.getSharedPreferences("pref", MODE_PRIVATE).edit()
        when (themeSelection) {
            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    themeMode = 1
                    editor.putInt("theme", R.style.Theme_RecipesDark).commit()
                }

                Configuration.UI_MODE_NIGHT_NO -> {
                    themeMode = 0
                    editor.putInt("theme", R.style.Theme_RecipesLight).commit()
                }

                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    themeMode = 0
                    editor.putInt("theme", R.style.Theme_RecipesLight).commit()
                }
            }

            1 -> {
                themeMode = 0
                editor.putInt("theme", R.style.Theme_RecipesLight).commit()
            }

            2 -> {
                themeMode = 1
                editor.putInt("theme", R.style.Theme_RecipesDark).commit()
            }
        }
        // setTheme must run before setContentView so the inflated views use the chosen theme.
        if (themeMode == 1) setTheme(R.style.Theme_RecipesDark) else setTheme(R.style.Theme_RecipesLight)
        setContentView(R.layout.activity_detail)
        AppConfig.logEvent("recipe_opened")
        // The counter is kept in AppConfig rather than in this instance, so it carries across
        // openings: the first two openings only increment it, and the third shows the interstitial
        // and resets it to 0.
        if (++AppConfig.recipeOpenCount >= 3) {
            AppConfig.showInterstitial(this, 1000)
            AppConfig.recipeOpenCount = 0
        }
        parentLayout = findViewById(android.R.id.content)
        db = CacheDatabase(this)
        val infoLayout = findViewById<AppBarLayout>(R.id.info_layout)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.logo_progress)
        detailcontentRelativelayout = findViewById(R.id.detail_content_layout)
        recipeImageview = findViewById(R.id.recipe_image)
        recipenameTextview = findViewById(R.id.recipe_name)
        durationTextview = findViewById(R.id.duration)
        nutrifactsLinearlayout = findViewById(R.id.nutrifacts_view)
        calorytext = findViewById(R.id.calorie)
        sertext = findViewById(R.id.servings)
        sharerecipeLinearlayout = findViewById(R.id.share_recipe_view)
        unitchartLinearlayout = findViewById(R.id.unit_chart_view)
        printLinearlayout = findViewById(R.id.print_view)
        ingredientcount = findViewById(R.id.ingredient_count)
        ingredientlist = findViewById(R.id.ingredient_list)
        directioncount = findViewById(R.id.direction_count)
        directionsTextview = findViewById(R.id.directions)
        authernametext = findViewById(R.id.author_name)
        autherimage = findViewById(R.id.author_image)
        uploadimage = findViewById(R.id.upload_your_photo)
        imagelist = findViewById(R.id.image_list)
        writereview = findViewById(R.id.write_review)
        reportproblemText = findViewById(R.id.report_problem)
        favoriteImageview = findViewById(R.id.favorite)
        tag_group = findViewById(R.id.tag_group)
        this.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Content stays hidden until populateViews has checked the block lists.
        detailcontentRelativelayout.visibility = View.GONE
        // toString turns a missing extra into the text "null", which is why populateViews tests
        // pageTitle for "null".
        urlString = intent.getStringExtra("url").toString()
        pageTitle = intent.getStringExtra("pageTitle").toString()
        id = intent.getStringExtra("id").toString()
        lang = intent.getStringExtra("lang").toString()
        toolbar.title = pageTitle
        // With a cached copy, the screen is filled at once and the spinner hidden; a VISIBLE
        // spinner later tells the callback that nothing has been shown yet.
        if (db.countRows(urlString) > 0) {
            progressBar.visibility = View.GONE
            parseRecipeData(db.getData(urlString))
            populateViews()
        } else progressBar.visibility = View.VISIBLE
        // The fetch always starts, even when the cache has already filled the screen, so a
        // successful response refreshes the content; lifecycleScope cancels both coroutines when
        // the activity is destroyed.
        val url = try { URL(urlString) } catch (e: MalformedURLException) { null }
        val detailRequest = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (ignored: IOException) { }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            val response = detailRequest.await()
            // Only a successful read yields a String. A malformed URL gives null, and a caught
            // IOException makes the block evaluate to Unit: a cached copy stays shown, else the
            // spinner stops and the failure is told.
            if (response is String) {
                progressBar.visibility = View.GONE
                parseRecipeData(response)
                populateViews()
            } else if (progressBar.visibility == View.VISIBLE) {
                progressBar.visibility = View.GONE
                Toast.makeText(this@DetailActivity, getString(R.string.network_error), Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    /**
     * Fills every view from the fields set by parseRecipeData and attaches the click listeners; it
     * runs again after each successful parse, replacing adapters and listeners.
     */
    fun populateViews() {
        Glide.with(this).load(imageurl).centerCrop().into(recipeImageview)
        recipeImageview.setOnClickListener(detail.ImageClickListener(this, 0))
        val cleanRecipeName = TextCleaner.clean(recipename)
        recipenameTextview.text = cleanRecipeName
        // A missing pageTitle extra arrives as "null" or "", and then the cleaned recipe name
        // becomes the toolbar title.
        if (pageTitle == "" || pageTitle == "null") toolbar.title = cleanRecipeName
        var detailbuffer = TextCleaner.clean(duration)
        durationTextview.text = detailbuffer
        detailbuffer = TextCleaner.clean(servings)
        sertext.text = detailbuffer
        detailbuffer = TextCleaner.clean(calories)
        calorytext.text = detailbuffer
        detailbuffer = TextCleaner.clean(directions)
        // Drops the first five characters of the cleaned text; text shorter than five characters
        // throws StringIndexOutOfBoundsException.
        detailbuffer = detailbuffer.substring(5)
        // Example: "Boil water<br>Add pasta<br>" splits into "Boil water", "Add pasta" and a blank
        // last part, which the next lines drop. Text with no break gets one appended, so it yields
        // exactly one step.
        if (!detailbuffer.contains("<br>")) detailbuffer += "<br>"
        val directionArray = detailbuffer.split("<br>").toMutableList()
        if (directionArray[directionArray.size - 1].isBlank()) directionArray.removeAt(directionArray.size - 1)
        // Like the literal replacements below, this turns ".r<br> " into ".\n\n"; the others turn
        // every remaining break variant into a blank line.
        detailbuffer = detailbuffer.replace(".r<br> ", ".\n\n")
        detailbuffer = detailbuffer.replace("<br> ", "\n\n")
        detailbuffer = detailbuffer.replace("<br>", "\n\n")
        detailbuffer = detailbuffer.replace("<br >", "\n\n")
        detailbuffer = detailbuffer.replace("<BR>", "\n\n")
        detailbuffer = detailbuffer.replace("<BR >", "\n\n")
        directionsTextview.text = detailbuffer
        detailbuffer = TextCleaner.clean(auther)
        authernametext.text = detailbuffer
        // The author list holds names wrapped in pipes and the recipe list holds ids wrapped in
        // commas. For example, "|Anna|Ben|" blocks the author "Anna", and ",12,40," blocks the id
        // "40". Either match sends the user to HomeActivity and closes this task.
        val blockedListRecipeString = prefs.getString("blockedListRecipe", "")
        val blockedListAuthorString = prefs.getString("blockedListAuthor", "")
        if (blockedListAuthorString!!.contains("|$detailbuffer|") || blockedListRecipeString!!.contains(",$id,")) {
            Toast.makeText(this, getString(R.string.recipes_blocked), Toast.LENGTH_SHORT).show()
            this.startActivity(Intent(this, HomeActivity::class.java))
            finishAffinity()
        } else detailcontentRelativelayout.visibility = View.VISIBLE
        // An author name starting with a letter, such as "anna", loads
        // "<contentServer>images/profileicons/A.png"; any other first character loads default.png.
        // detailbuffer here holds the cleaned author name.
        if (Character.isLetter(detailbuffer[0])) {
            val authorImageUrl = ("$contentServer" + "images/profileicons/" + detailbuffer[0].uppercaseChar() + ".png")
            Glide.with(this).load(authorImageUrl).circleCrop().into(autherimage)
        } else Glide.with(this).load("$contentServer" + "images/profileicons/default.png").circleCrop().into(autherimage)
        detailbuffer = TextCleaner.clean(ingredients)
        detailbuffer = detailbuffer.substring(5)
        // For languages other than English, a trailing space is added; a final "<br>" then becomes
        // "<br> ", which the next replacement turns back into "<br>".
        if (lang != "en") detailbuffer += " "
        // Example: "1 egg<br> 2 cups flour" becomes "1 egg<br>2 cups flour", so no ingredient
        // starts with a space.
        detailbuffer = detailbuffer.replace("<br> ".toRegex(), "<br>")
        if (!detailbuffer.contains("<br>")) detailbuffer += "<br>"
        val ingredientArray = detailbuffer.split("<br>").toMutableList()
        // Same trailing-blank rule as for directions: a list ending in "<br>" loses its empty last
        // entry.
        if (ingredientArray[ingredientArray.size - 1].isBlank()) ingredientArray.removeAt(ingredientArray.size - 1)
        val recipeLayoutManager = LinearLayoutManager(this)
        recipeLayoutManager.orientation = LinearLayoutManager.VERTICAL
        ingredientlist.layoutManager = recipeLayoutManager
        ingredientlist.adapter = detail.IngredientAdapter(this, this, id, cleanRecipeName, ingredientArray)
        // Shows the count above its label, for example "3\nIngredients" for three ingredients.
        ingredientcount.text = "" + ingredientArray.size + "\n" + getString(R.string.ingredients)
        directioncount.text = "" + directionArray.size + "\n" + getString(R.string.directions)
        // Nutritional facts are split on "<br>" without cleaning, so each part is passed to
        // NutritionClickListener as it stands.
        nutrifactsLinearlayout.setOnClickListener(core.NutritionClickListener(this, nutritionalfacts.split("<br>").toMutableList(), 0))
        // The shared text is the name, a heading with an underline, each ingredient followed by a
        // blank line, then the same layout for the directions.
        var shareRecipeTxt = cleanRecipeName + "\n\n\n" + getString(R.string.ingredients_heading) + "\n__________\n\n"
        for (i in 0..<ingredientArray.size) shareRecipeTxt += ingredientArray[i] + "\n\n"
        shareRecipeTxt += "\n" + getString(R.string.directions_heading) + "\n__________\n\n"
        for (i in 0..<directionArray.size) shareRecipeTxt += directionArray[i] + "\n\n"
        sharerecipeLinearlayout.setOnClickListener(detail.ShareClickListener(0, this, shareRecipeTxt))
        unitchartLinearlayout.setOnClickListener(common.UnitChartClickListener(this, 2))
        printLinearlayout.setOnClickListener(detail.PrintClickListener(this, cleanRecipeName, ingredientArray, directionArray))
        val imageLayoutManager = LinearLayoutManager(this)
        imageLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        imagelist.layoutManager = imageLayoutManager
        imagelist.adapter = detail.ImageAdapter(this, this, imageItems)
        // Example: "soup,vegan" becomes "#soup,#vegan" and then the tags "#soup" and "#vegan";
        // blank tags show nothing and attach no listener.
        if (tags.isNotBlank()) {
            var tagString = "#$tags"
            tagString = tagString.replace(",", ",#")
            val tagArr = tagString.split(",").toMutableList()
            tag_group.setTags(tagArr)
            tag_group.setOnTagClickListener(detail.DetailCallbackListener(this))
        }
        // id must be numeric, because toInt throws NumberFormatException otherwise; a stored
        // favorite selects the filled heart icon.
        if (db.countFavorite(id.toInt()) > 0) favoriteImageview.setImageResource(R.drawable.recipe_inside_header_heart_select)
        else favoriteImageview.setImageResource(R.drawable.recipe_inside_header_heart)
        favoriteImageview.setOnClickListener(FavoriteClickListener(this, 0))
        reportproblemText.setOnClickListener(detail.ReportClickListener(this, 0))
        uploadimage.setOnClickListener(UploadClickListener(this, 1))
        writereview.setOnClickListener(ReviewClickListener(this, 0))
    }
}
