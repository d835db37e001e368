package core

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.widget.EditText

import com.dalnetra.library.R
import com.dalnetra.library.ShoppinglistActivity

import common.CacheDatabase

/** The click actions of the screens, by code: 5 is the shopping lists' add button. */
class ActivityClickListener(private val activity: Activity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (code) {
            5 -> addShoppingItem(activity as ShoppinglistActivity)
        }
    }

    /** Adds an item that the user types to the user's own list (id "0"). */
    private fun addShoppingItem(shoppinglist: ShoppinglistActivity) {
        val input = EditText(shoppinglist)
        input.setHint(R.string.add_item)
        AlertDialog.Builder(shoppinglist)
            .setTitle(R.string.add_item)
            .setView(input)
            .setPositiveButton(R.string.add) { _, _ ->
                val item = input.text.toString().trim()
                if (item.isNotEmpty()) {
                    CacheDatabase(shoppinglist).use { it.addIngredient("0", shoppinglist.getString(R.string.my_shopping_list), item) }
                    shoppinglist.loadShoppingLists()
                }
            }
            .setNegativeButton(R.string.close, null)
            .show()
    }
}
