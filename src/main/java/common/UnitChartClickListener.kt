package common

import android.app.Activity
import android.app.AlertDialog
import android.view.View

import com.dalnetra.library.R

/** The unit chart of a recipe screen: kitchen measures and their metric values. */
class UnitChartClickListener(private val activity: Activity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The rows are the shipped resource array, shown as plain text; a tap on a row only closes
        // the dialog.
        AlertDialog.Builder(activity)
            .setTitle(R.string.unit_chart)
            .setItems(R.array.unit_chart_rows, null)
            .setPositiveButton(R.string.ok, null)
            .show()
    }
}
