package navigation

import android.app.Activity
import android.content.Intent
import android.view.MenuItem

import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.RecipeStoreActivity
import com.google.android.material.navigation.NavigationBarView

/**
 * The bottom navigation of the main screens: an item opens its screen unless it is the current
 * one (current: 1 home, 4 recipe finder). The current screen's item stays checked.
 */
class NavItemSelectedListener(private val activity: Activity, private val current: Int) :
    NavigationBarView.OnItemSelectedListener {

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val (screen, target) = when (item.itemId) {
            R.id.home -> 1 to HomeActivity::class.java
            R.id.nav_recipe -> 4 to RecipeStoreActivity::class.java
            else -> return false
        }
        if (screen != current) activity.startActivity(Intent(activity, target))
        return false
    }
}
