package core

import android.content.Context
import android.content.SharedPreferences
import android.view.View

import com.dalnetra.library.GridActivity
import com.dalnetra.library.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * The sort button of the recipe grid: a choice of sort orders. A new choice is stored as
 * "sortorder" through the given editor and the grid opens again in that order.
 */
class SortClickListener(
    private val activity: GridActivity,
    private val editor: SharedPreferences.Editor,
    private val action: Int
) : View.OnClickListener {

    /**
     * Reads the stored order on every tap so the dialog checks the current one; 0 when none is
     * stored.
     */
    override fun onClick(view: View) {
        val current = activity.getSharedPreferences("pref", Context.MODE_PRIVATE).getInt("sortorder", 0)
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.sort_by)
            .setSingleChoiceItems(R.array.sort_orders, current) { dialog, which ->
                dialog.dismiss()
                // Picking the already checked order only closes the dialog.
                if (which != current) {
                    // commit writes at once, so the grid restarted with its own intent reads the
                    // new order.
                    editor.putInt("sortorder", which).commit()
                    activity.startActivity(activity.intent)
                    activity.finish()
                }
            }
            .show()
    }
}
