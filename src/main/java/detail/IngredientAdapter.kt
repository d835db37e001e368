/*
 * Each row's tick is read from CacheDatabase by recipe id and ingredient text at bind time, and a
 * tap toggles that same entry, so the database, not the icon, holds the state.
 */
package detail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnetra.library.R
import com.dalnetra.library.ShoppinglistActivity
import com.google.android.material.snackbar.Snackbar

import common.CacheDatabase

/**
 * The ingredients of a recipe. A tap puts an ingredient on the recipe's shopping list (list id =
 * recipe id, named after the recipe) or takes it off again; the tick shows which are on it.
 */
class IngredientAdapter(
    private val context: Context,
    private val activity: Activity,
    private val id: String,
    private val name: String,
    private val items: MutableList<String>
) : RecyclerView.Adapter<IngredientAdapter.Holder>() {
    /**
     * One database helper per adapter, used for every lookup and change.
     */
    private val db = CacheDatabase(context)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val tick: ImageView = view.findViewById(R.id.ingredient_tick)
        val text: TextView = view.findViewById(R.id.ingredient_text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.ingredient_item, parent, false))

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val ingredient = items[position]
        holder.text.text = ingredient
        // Reading the count on each bind keeps recycled rows correct. It also picks up changes
        // made on the shopping list screen once the row is bound again.
        holder.tick.setImageResource(if (db.countIngredient(id, ingredient) > 0) R.drawable.ingredient_tick else R.drawable.ingredient_add)
        // The listener is set anew on each bind because a recycled holder may now show another
        // ingredient.
        holder.itemView.setOnClickListener { v -> toggle(v, holder.tick, ingredient) }
    }

    private fun toggle(v: View, tick: ImageView, ingredient: String) {
        // The check is repeated here instead of trusting the icon. Two rows with the same text
        // share one entry.
        if (db.countIngredient(id, ingredient) > 0) {
            db.deleteIngredient(id, ingredient)
            tick.setImageResource(R.drawable.ingredient_add)
            Snackbar.make(v, activity.getString(R.string.item_removed), Snackbar.LENGTH_LONG).show()
        } else {
            db.addIngredient(id, name, ingredient)
            tick.setImageResource(R.drawable.ingredient_tick)
            Snackbar.make(v, ingredient + " " + activity.getString(R.string.item_added), Snackbar.LENGTH_LONG)
                .setAction(activity.getString(R.string.item_view)) {
                    // The Snackbar action opens the shopping list screen on top of this one.
                    activity.startActivity(Intent(activity, ShoppinglistActivity::class.java))
                }
                .show()
        }
    }
}
