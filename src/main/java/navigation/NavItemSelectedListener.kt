package navigation

import android.app.Activity
import android.content.Intent
import android.view.MenuItem

import com.dalnetra.library.FavoritesActivity
import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity
import com.dalnetra.library.ShoppinglistActivity
import com.google.android.material.navigation.NavigationBarView

/**
 * The bottom navigation of the main screens: an item opens its screen unless it is the current
 * one, the activity's own (the screens pass 1 or 3 as the second argument; it does not tell them
 * apart). The current screen's item stays checked.
 */
class NavItemSelectedListener(private val activity: Activity, private val current: Int) :
    NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val target = when (item.itemId) {
            R.id.home -> HomeActivity::class.java
            R.id.nav_favorites -> FavoritesActivity::class.java
            R.id.menu_shoppinglist -> ShoppinglistActivity::class.java
            R.id.nav_recipe -> RecipeStoreActivity::class.java
            else -> return false
        }
        // Selecting the current screen's item does nothing.
        if (target != activity.javaClass) activity.startActivity(Intent(activity, target))
        // False means the tap does not check the item, so the current screen's item stays checked.
        return false
    }
}
