/*
 * Toggles a recipe in the favourites. It builds a row of the recipe's ten fields from whichever
 * recipe screen holds it, then asks CacheDatabase whether that id is saved. It then deletes or
 * adds the row and swaps the heart icon and toast to match.
 */
package core

import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dalnetra.library.DetailActivity
import com.dalnetra.library.FavoriteDetailActivity
import com.dalnetra.library.R

import common.CacheDatabase

/**
 * The heart of a recipe screen: saves the recipe, whole, to the favourites (table "recipe"), or
 * removes it when it is saved already. The heart shows the new state.
 */
class FavoriteClickListener(private val activity: AppCompatActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Only the two recipe screens yield a row, and a tap from any other activity does nothing.
        // The second field is pageTitle on DetailActivity but the toolbar's title on
        // FavoriteDetailActivity.
        val row = when (activity) {
            is DetailActivity -> with(activity) {
                listOf(id, pageTitle, recipename, servings, calories, duration, ingredients, directions, imageurl, nutritionalfacts)
            }
            is FavoriteDetailActivity -> with(activity) {
                listOf(id, toolbar.title.toString(), recipename, servings, calories, duration, ingredients, directions, imageurl,
                    nutritionalfacts)
            }
            else -> return
        }
        // The listener must be set on the heart ImageView, or this cast throws ClassCastException.
        val heart = v as ImageView
        // use closes the database after the toggle, even if a call throws. row[0] is the id, and
        // counting needs it as an Int, so a non-numeric id throws NumberFormatException here.
        CacheDatabase(activity).use { db ->
            if (db.countFavorite(row[0].toInt()) > 0) {
                db.deleteFavorite(row[0])
                heart.setImageResource(R.drawable.recipe_inside_header_heart)
                Toast.makeText(activity, activity.getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show()
            } else {
                db.addFavorite(row)
                heart.setImageResource(R.drawable.recipe_inside_header_heart_select)
                Toast.makeText(activity, activity.getString(R.string.favorite_added), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
