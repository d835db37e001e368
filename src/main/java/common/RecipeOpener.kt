package common

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R

import config.AppConfig

/**
 * Opens the detail screen of a recipe id. Its URL asks the content server for that recipe in the
 * app's language; it is also the key of the recipe's cache.
 */
fun openRecipe(activity: Activity, id: String, title: String) {
    // The same lang goes into the URL and into the extra, so the cache key and the detail screen
    // agree.
    val lang = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getString("lang", "").toString()
    val url = AppConfig.getString("content_server_new", "https://recipes.content.example/") +
            activity.getString(R.string.content_url) + "/commoncodes/recipedetail.php?id=" + id + "&lang=" + lang
    val intent = Intent(activity, DetailActivity::class.java)
    intent.putExtra("url", url)
    intent.putExtra("pageTitle", title)
    intent.putExtra("id", id)
    intent.putExtra("lang", lang)
    activity.startActivity(intent)
}
