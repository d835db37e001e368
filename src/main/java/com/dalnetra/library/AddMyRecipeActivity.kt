/*
 * Lets a user create a new recipe or edit an existing one and send it to the content server as a
 * single GET request. onCreate picks the theme from saved preferences before inflating the layout.
 * It then wires the form, the image picker and a reusable nutrition dialog, and, when an id extra
 * is present, fetches the recipe's detail text to prefill the fields. Tapping the create button
 * copies the validated form into the string fields, builds the query URL and hands it to
 * uploadRecipeToServer. That method either returns to the recipe grid or re-enables the button.
 * Network reads run on the IO dispatcher in lifecycleScope, and their results are applied to views
 * on the main thread.
 */
package com.dalnetra.library

import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics

import config.AppConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.ExecutionException

class AddMyRecipeActivity : AppCompatActivity() {

    /**
     * Holds the last image chosen with the photo picker; it is set only by
     * imagePickerActivityResult when a non-null uri comes back, and is shown in recipeimg.
     */
    var imageUri: Uri? = null

    /** Content server base URL, read from the app config with a built-in default. */
    lateinit var contentServer: String

    /** Whether the dark theme is active (1) or the light theme is active (0). */
    var themeMode = NONE

    /**
     * The eight nutrition inputs inside the nutrition dialog, bound in onCreate; their text is
     * read on each create tap, so values typed in the dialog survive closing and reopening it.
     * titem1 to titem8 are sent as calories, protein, carbohydrates, total fat, sodium,
     * cholesterol, dietary fiber and vitamin A, in that order.
     */
    lateinit var titem1: EditText
    lateinit var titem2: EditText
    lateinit var titem3: EditText
    lateinit var titem4: EditText
    lateinit var titem5: EditText
    lateinit var titem6: EditText
    lateinit var titem7: EditText
    lateinit var titem8: EditText


    /**
     * Back closes this screen and opens MyRecipesGridActivity, rather than returning to whatever
     * screen started this one.
     */
    override fun onBackPressed() {
        finish()
        startActivity(Intent(this, MyRecipesGridActivity::class.java))
    }

    /**
     * The toolbar's up arrow does the same as back; every item still goes on to the superclass,
     * whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                startActivity(Intent(this, MyRecipesGridActivity::class.java))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val preferences =
            getSharedPreferences("pref", MODE_PRIVATE)
        // theme_selection 1 forces light, 2 forces dark, and 0 (also the default when unset)
        // follows the system night mode; the chosen style is saved under "theme" with a
        // synchronous commit. Any other stored value matches no branch, leaving themeMode at NONE
        // and "theme" unwritten.
        val themeSelection = preferences.getInt("theme_selection", 0)
        val lang = preferences.getString("lang", "").toString()
        // Missing string preferences come back as the empty default, so email, displayname and
        // photoURL can be empty strings when used below.
        val email = preferences.getString("email", "").toString()
        val displayname = preferences.getString("displayname", "").toString()
        val photoURL = preferences.getString("photourl", "").toString()
        contentServer = AppConfig.getString("content_server_new", "https://content-server.example/")
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        val preferredTheme: Int
        when (themeSelection) {
            1 -> {
                preferredTheme = R.style.Theme_Light
                editor.putInt("theme", preferredTheme)
                editor.commit()
                themeMode = NONE
            }
            2 -> {
                preferredTheme = R.style.Theme_Dark
                editor.putInt("theme", preferredTheme)
                editor.commit()
                themeMode = 1
            }
            0 -> {
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        // Night mode is not active, we're using the light theme
                        preferredTheme = R.style.Theme_Light
                        editor.putInt("theme", preferredTheme)
                        editor.commit()
                        themeMode = NONE
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        // Night mode is active, we're using dark theme
                        preferredTheme = R.style.Theme_Dark
                        editor.putInt("theme", preferredTheme)
                        editor.commit()
                        themeMode = 1
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        preferredTheme = R.style.Theme_Light
                        editor.putInt("theme", preferredTheme)
                        editor.commit()
                        themeMode = NONE
                    }
                }
            }
        }
        // setTheme has to run before setContentView so the inflated views pick up the theme's
        // attributes; themeMode 1 selects dark and anything else light.
        if (themeMode == 1) {
            setTheme(R.style.Theme_Dark)
        } else {
            setTheme(R.style.Theme_Light)
        }
        setContentView(R.layout.activity_my_recipe_editor)
        findViewById<AppBarLayout>(R.id.app_bar_layout)
        toolbar = findViewById(R.id.my_toolbar)
        progressBar = findViewById(R.id.progress_bar)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)
        textField1 = findViewById(R.id.address1)
        textField2 = findViewById(R.id.address2)
        textField3 = findViewById(R.id.address3)
        textField4 = findViewById(R.id.address4)
        textField5 = findViewById(R.id.address5)
        textField6 = findViewById(R.id.address6)
        textField7 = findViewById(R.id.address7)
        textField8 = findViewById(R.id.address8)
        textView1 = findViewById(R.id.name1)
        textView2 = findViewById(R.id.name2)
        textView3 = findViewById(R.id.name3)
        textView4 = findViewById(R.id.name4)
        textView5 = findViewById(R.id.name5)
        nametext = findViewById(R.id.title1)
        descrit = findViewById(R.id.descri)
        userimage = findViewById(R.id.pro_img)
        recipeimg = findViewById(R.id.detailsimg)
        create = findViewById(R.id.create)
        btnimg = findViewById(R.id.add_img)
        nutrifacts = findViewById(R.id.nutrifacts)
        toolbar.title = getString(R.string.title_act_rp_editor)
        progressBar.visibility = View.GONE
        // The nutrition dialog is built once here and only shown by the nutrifacts button, so its
        // EditTexts keep their contents for the life of the activity; the transparent drawable
        // replaces the default dialog window background.
        val resultsdialog = Dialog(this)
        resultsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        resultsdialog.setContentView(R.layout.nutrifact_suggestions)
        val nutrifact_title_text = resultsdialog.findViewById<TextView>(R.id.nutrifact_title_text)
        nutrifact_title_text.text = getString(R.string.title_nutrifact_optonal)
        val window = resultsdialog.window!!
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        //all layout items
        val calories = resultsdialog.findViewById<TextView>(R.id.calories)
        calories.text = getString(R.string.calories)
        val totalFat = resultsdialog.findViewById<TextView>(R.id.total_fat)
        totalFat.text = getString(R.string.total_fat)
        val carbohydrates = resultsdialog.findViewById<TextView>(R.id.carbohydrates)
        carbohydrates.text = getString(R.string.carbohydrates)
        val protein1 = resultsdialog.findViewById<TextView>(R.id.protein1)
        protein1.text = getString(R.string.protein_title)
        val sodium = resultsdialog.findViewById<TextView>(R.id.sodium)
        sodium.text = getString(R.string.sodium)
        val cholesterol = resultsdialog.findViewById<TextView>(R.id.cholesterol)
        cholesterol.text = getString(R.string.title_cholesterol)
        val dietary_fiber = resultsdialog.findViewById<TextView>(R.id.dietary_fiber)
        dietary_fiber.text = getString(R.string.dietary_fiber)
        val vitamin_a = resultsdialog.findViewById<TextView>(R.id.vitamin_a)
        vitamin_a.text = getString(R.string.vitamin_a)
        titem1 = resultsdialog.findViewById(R.id.titem1)
        titem2 = resultsdialog.findViewById(R.id.titem2)
        titem3 = resultsdialog.findViewById(R.id.titem3)
        titem4 = resultsdialog.findViewById(R.id.titem4)
        titem5 = resultsdialog.findViewById(R.id.titem5)
        titem6 = resultsdialog.findViewById(R.id.titem6)
        titem7 = resultsdialog.findViewById(R.id.titem7)
        titem8 = resultsdialog.findViewById(R.id.titem8)
        nutrifacts.setOnClickListener { resultsdialog.show() }
        // Glide loads the saved profile photo URL cropped to a circle, and nametext reads as the
        // "by" string, a space, then the display name.
        Glide.with(applicationContext).load(photoURL).circleCrop().into(userimage)
        nametext.text = getString(R.string.by) + " " + displayname
        btnimg.setOnClickListener {
            // Opens the system photo picker limited to images; the chosen uri arrives in
            // imagePickerActivityResult.
            imagePickerActivityResult.launch(
                PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                    .build()
            )
        }
        // getStringExtra gives null when no id was passed, and toString turns that into the text
        // "null", which is mapped back to an empty id. An empty id means a new recipe; any other
        // value switches the button to save and loads the recipe.
        recipeId = intent.getStringExtra("id").toString()
        if (recipeId == "null") {
            recipeId = ""
        }
        if (recipeId != "" && recipeId != "null") {
            create.text = getString(R.string.save_recipe)

            // Example: with id 42 the request ends in /commoncodes/myrecipedetail.php?id=42, after
            // contentServer and the github_version string.
            val detailUrl: String = contentServer + getString(R.string.github_version) +
                    "/commoncodes/myrecipedetail.php?id=" + encodeParam(recipeId)
            val url = try {
                URL(detailUrl)
            } catch (e: MalformedURLException) {
                null
            }
            // The network read runs on the IO dispatcher; a malformed URL gives a null url
            // and a failed read gives null, which then becomes the text "null" further down.
            val request = lifecycleScope.async(Dispatchers.IO) {
                try {
                    url?.readText()
                } catch (e: IOException) {
                    null
                }
            }
            // The coroutine awaits the IO read and touches the views on the main thread. Because
            // Dispatchers.Main posts the block instead of running it at once, the progress bar
            // made visible at the end of this branch shows before this block can hide it.
            lifecycleScope.launch(Dispatchers.Main) {
                try {
                    val output = request.await()
                    // The detail response is split on "#" and its fields are read by position:
                    // name, prep time, cooking time, servings, ingredients, directions,
                    // description. A response with fewer than seven parts (a failed read, a recipe
                    // that is gone) fills the fields it has and leaves the rest empty.
                    val parts = output.toString().split("#".toRegex())
                    try {
                        // The category is taken from between the first <category> and </category>
                        // tags, so "...<category>soup</category>" gives "soup"; any failure, such
                        // as a reply without the tag, leaves textField7 as it was.
                        val category = output.toString().split("<category>".toRegex())
                        val categoryParts = category[1].split("</category>".toRegex())
                        textField7.setText(categoryParts[0])
                    } catch (e : Exception) {}
                    textField1.setText(parts[0])
                    textField2.setText(parts[1])
                    textField3.setText(parts[2])
                    textField4.setText(parts[3])
                    textField5.setText(parts[4])
                    // Newlines in the directions are turned into <br> before display, so
                    // "boil\nserve" becomes "boil<br>serve".
                    textField6.setText(parts[5].replace("\n".toRegex(), "<br>"))
                    textField8.setText(parts[6])
                    progressBar.visibility = View.GONE
                } catch (e: InterruptedException) {
                    progressBar.visibility = View.GONE
                } catch (e: ExecutionException) {
                    progressBar.visibility = View.GONE
                } catch (e: IndexOutOfBoundsException) {
                    progressBar.visibility = View.GONE
                }
            }
            progressBar.visibility = View.VISIBLE
        }
        create.setOnClickListener {
            // The button is disabled while the fields are checked, and re-enabled by each failed
            // check or by a submission that fails, so taps are not double-counted.
            create.isClickable = false
            // Each tap starts from empty values, so a field emptied since an earlier tap is refused.
            name_f = ""; prep_t = ""; cook_t = ""; serv_t = ""; ingr_t = ""; inst_t = ""
            // Every check runs even after one fails, so several toasts can appear for one tap;
            // each failure makes the button clickable again and leaves that value empty.
            if (textField1.text.toString().isEmpty()) {
                val errorMessage = getString(R.string.empty_recipe_name)
                val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                toast.show()
                create.isClickable = true
            } else {
                // Valid values are copied into fields.
                name_f = textField1.text.toString()
            }
            if (textField2.text.toString().isEmpty()) {
                val errorMessage = getString(R.string.empty_prep_time)
                val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                toast.show()
                create.isClickable = true
            } else {
                prep_t = textField2.text.toString()
            }
            if (textField3.text.toString().isEmpty()) {
                val errorMessage = getString(R.string.empty_cooking_time)
                val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                toast.show()
                create.isClickable = true
            } else {
                cook_t = textField3.text.toString()
            }
            if (textField4.text.toString().isEmpty()) {
                val errorMessage = getString(R.string.empty_serv_time)
                val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                toast.show()
                create.isClickable = true
            } else {
                serv_t = textField4.text.toString()
            }
            if (textField5.text.toString().isEmpty()) {
                val errorMessage = getString(R.string.empty_ingredients)
                val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                toast.show()
                create.isClickable = true
            } else {
                ingr_t = textField5.text.toString()
            }
            if (textField6.text.toString().isEmpty()) {
                val errorMessage = getString(R.string.empty_directions)
                val toast = Toast.makeText(this, errorMessage, Toast.LENGTH_LONG)
                toast.show()
                create.isClickable = true
            } else {
                inst_t = textField6.text.toString()
            }
            // Category and description are optional, and empty ones are replaced by fixed
            // defaults. descr_t is therefore never empty, and the check below depends on the six
            // required fields.
            if (textField7.text.toString().isEmpty()) {
                category_t = "other,hindi,South indian"
            } else {
                category_t = textField7.text.toString()
            }
            if (textField8.text.toString().isEmpty()) {
                descr_t = "(empty)"
            } else {
                descr_t = textField8.text.toString()
            }

            // A request is built only when all required values are set; otherwise nothing is sent,
            // and a failed check has already re-enabled the button.
            if (descr_t != "" && name_f != "" && prep_t != "" && cook_t != "" && serv_t != ""
                && ingr_t != "" && inst_t != ""
            ) {
                // Nutrition values are optional and sent as typed, possibly empty, each
                // form-encoded like the other parameters.
                val itemvalue1 = encodeParam(titem1.text.toString())
                val itemvalue2 = encodeParam(titem2.text.toString())
                val itemvalue3 = encodeParam(titem3.text.toString())
                val itemvalue4 = encodeParam(titem4.text.toString())
                val itemvalue5 = encodeParam(titem5.text.toString())
                val itemvalue6 = encodeParam(titem6.text.toString())
                val itemvalue7 = encodeParam(titem7.text.toString())
                val itemvalue8 = encodeParam(titem8.text.toString())
                val versionNumber = getString(R.string.github_version)
                var url: URL?
                try {
                    // All values travel as query parameters of one GET URL, with the recipe id
                    // last, so an empty id is sent for a new recipe. encodeParam keeps characters
                    // such as & and # inside a value from splitting the query.
                    url = URL(
                        contentServer + versionNumber +
                                "/commoncodes/addrecipe.php?displayname=" + encodeParam(displayname) +
                                "&photourl=" + encodeParam(photoURL) + "&recipe_name=" +
                                encodeParam(name_f) + "&preparation_time=" +
                                encodeParam(prep_t) + "&cooking_time=" + encodeParam(cook_t) + "&servings=" + encodeParam(serv_t) + "&ingredients=" + encodeParam(ingr_t) + "&directions=" + encodeParam(inst_t) + "&source=" + encodeParam(email) + "&category=" + encodeParam(category_t) + "&description=" + encodeParam(descr_t) + "&nutrifact_calories=" + itemvalue1 + "&nutrifact_protein=" + itemvalue2 + "&nutrifact_carbohydrates=" + itemvalue3 + "&nutrifact_totalfat=" + itemvalue4 + "&nutrifact_sodium=" + itemvalue5 + "&nutrifact_cholesterol=" + itemvalue6 + "&nutrifact_dietaryfiber=" + itemvalue7 + "&nutrifact_vitamina=" + itemvalue8 + "&id=" + encodeParam(recipeId)
                    )
                } catch (e: MalformedURLException) {
                    // A malformed URL becomes null, whose text "null" fails to parse again in
                    // uploadRecipeToServer; no request is made there, and the button is
                    // re-enabled.
                    url = null
                }
                uploadRecipeToServer(url.toString())
            }
        }
        // Analytics logging is wrapped so that a failure there cannot stop the screen from
        // opening; the event name is the app name followed by "_Add_Recipes".
        try {
            val mAnalytics = FirebaseAnalytics.getInstance(this)
            val params = Bundle()
            params.putString(
                FirebaseAnalytics.Param.SCREEN_CLASS,
                "AddMyRecipeActivity"
            )
            mAnalytics.logEvent(
                getString(R.string.app_name) + "_" + "Add_Recipes",
                params
            )
        } catch (ignored: Exception) {
        }
    }

    /**
     * Form-encodes a value as UTF-8, so spaces become + and reserved characters become percent
     * escapes; for example, "Dal & rice" becomes "Dal+%26+rice".
     */
    private fun encodeParam(value: String): String = URLEncoder.encode(value, "UTF-8")

    /**
     * Sends the prepared URL and judges the outcome from the reply text only. A malformed URL or
     * an IOException yields no text, and its string form lacks "done", so the button is
     * re-enabled. A reply containing "done" (case-sensitive) shows a toast, closes this screen and
     * opens the recipe grid.
     */
    fun uploadRecipeToServer(urlString: String) {
        val url: URL? = try {
            URL(urlString)
        } catch (e: MalformedURLException) {
            null
        }
        val result = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: IOException) {
            }
        }
        lifecycleScope.launch(Dispatchers.Main) {
            val output = result.await()
            // The server answers with a text containing "done" once the recipe is stored
            if (output.toString().contains("done", false)) {
                Toast.makeText(
                    this@AddMyRecipeActivity,
                    getString(R.string.recipe_submitted),
                    Toast.LENGTH_LONG
                ).show()
                finish()
                startActivity(Intent(this@AddMyRecipeActivity, MyRecipesGridActivity::class.java))
            } else {
                create.isClickable = true
            }
        }
    }

    /**
     * Registered as a property initializer so that it exists before the activity starts, as
     * registerForActivityResult requires; a cancelled pick gives a null uri and keeps the previous
     * image.
     */
    val imagePickerActivityResult = registerForActivityResult(
        ActivityResultContracts.PickVisualMedia()
    ) { uri ->
        if (uri != null) {
            imageUri = uri
            recipeimg.setImageURI(imageUri)
        }
    }

    lateinit var toolbar: Toolbar

    lateinit var progressBar: LinearProgressIndicator // Define the progress bar

    /**
     * Form inputs in order: name, prep time, cooking time, servings, ingredients, directions,
     * category, description. The same order is used when filling them from the detail reply and
     * when reading them on submit.
     */
    lateinit var textField1: EditText
    lateinit var textField2: EditText
    lateinit var textField3: EditText
    lateinit var textField4: EditText
    lateinit var textField5: EditText
    lateinit var textField6: EditText
    lateinit var textField7: EditText
    lateinit var textField8: EditText

    lateinit var textView1: TextView
    lateinit var textView2: TextView
    lateinit var textView3: TextView
    lateinit var textView4: TextView
    lateinit var textView5: TextView

    var placeholder =
        "-<br>" +
            "-<br>" +
            "-<br>" +
            "-<br>" +
            "-<br>" +
            "-<br>" +
            "-<br>" +
            "-"

    lateinit var nametext: TextView
    lateinit var descrit: TextView
    lateinit var userimage: ImageView
    lateinit var recipeimg: ImageView
    lateinit var create: Button
    lateinit var btnimg: Button
    lateinit var nutrifacts: Button
    /**
     * Empty for a new recipe; otherwise it holds the id from the launching intent, used to fetch
     * the details and sent back as the id parameter on submit.
     */
    var recipeId = ""

    /**
     * Validated copies of the form values; the first six are cleared at the start of each create
     * tap and filled only from non-empty fields, while category_t and descr_t always get a value.
     */
    var name_f = ""
    var prep_t = ""
    var cook_t = ""
    var serv_t = ""
    var ingr_t = ""
    var inst_t = ""
    var descr_t = ""
    var category_t = ""

    companion object {
        /**
         * The themeMode value that selects the light theme.
         */
        const val NONE = 0
    }
}
