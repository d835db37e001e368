/*
 * Lists a recipe's nutrition facts, one entry per line, in a dialog whose items take no action; OK
 * closes it.
 */
package core

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import com.dalnetra.library.R

/** The nutrition facts of a recipe, one a line. */
class NutritionClickListener(private val activity: Activity, private val facts: List<String>, private val code: Int) :
    View.OnClickListener {

    /**
     * facts is turned into a fresh array on each tap.
     */
    override fun onClick(v: View) {
        AlertDialog.Builder(activity)
            .setTitle(R.string.nutrition_facts)
            .setItems(facts.toTypedArray(), null)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
