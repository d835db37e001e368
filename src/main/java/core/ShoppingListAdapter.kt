/*
 * Shows each shopping list as a card with its ingredients, one per line, read from CacheDatabase,
 * and opens an edit dialog on a tap. Every change goes to the database first and then asks the
 * activity to reload its lists. One database object serves the adapter for its whole life.
 */
package core

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalnetra.library.R
import com.dalnetra.library.ShoppinglistActivity

import common.CacheDatabase
import common.openRecipe

/**
 * The shopping lists, one card each with its ingredients. A tap opens the list: tapping an
 * ingredient there takes it off; the list can be deleted, or its recipe opened (not for the
 * user's own list, id "1").
 */
class ShoppingListAdapter(
    private val context: Context,
    private val activity: ShoppinglistActivity,
    private val lists: ArrayList<ShoppingListItem>
) : RecyclerView.Adapter<ShoppingListAdapter.Holder>() {
    /**
     * Opened once and shared by binding and the dialogs; nothing in this adapter closes it.
     */
    private val db = CacheDatabase(context)

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.list_name)
        val items: TextView = view.findViewById(R.id.list_items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(context).inflate(R.layout.shoppinglist_item, parent, false))

    override fun getItemCount() = lists.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val list = lists[position]
        holder.name.text = list.name
        // Ingredients are queried from the database on every bind rather than kept in
        // ShoppingListItem.
        holder.items.text = db.getIngredients(list.id).joinToString("\n")
        holder.itemView.setOnClickListener { open(list) }
    }

    private fun open(list: ShoppingListItem) {
        // The dialog's rows and the tapped index both come from this one list, so
        // ingredients[which] is exactly the row the user tapped.
        val ingredients = db.getIngredients(list.id)
        val builder = AlertDialog.Builder(activity)
            .setTitle(list.name)
            .setItems(ingredients.toTypedArray()) { _, which ->
                db.deleteIngredient(list.id, ingredients[which])
                // Removing an ingredient closes the dialog and asks the activity to reload, which
                // rebinds the card.
                activity.loadShoppingLists()
            }
            .setNegativeButton(R.string.shopping_delete_list) { _, _ ->
                db.deleteShoppingList(list.id)
                // Deleting the list removes it from the database before the reload.
                activity.loadShoppingLists()
            }
            .setNeutralButton(R.string.close, null)
        // Only lists whose id is not "1" get the recipe button. The user's own list, id "1", shows
        // only delete and close.
        if (list.id != "1") builder.setPositiveButton(R.string.shopping_view_recipe) { _, _ -> openRecipe(activity, list.id, list.name) }
        builder.show()
    }
}
