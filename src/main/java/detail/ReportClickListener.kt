package detail

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import textutils.TextCleaner

/**
 * "Report a problem": sends the user's note on the recipe to the content server, or blocks the
 * recipe or its author. Blocked ones are kept in the lists that the recipe screen checks
 * (",id," and "|author|"), so the screen returns to Home.
 */
class ReportClickListener(private val activity: DetailActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val input = EditText(activity)
        input.setHint(R.string.report_hint)
        AlertDialog.Builder(activity)
            .setTitle(R.string.report_problem)
            .setView(input)
            .setPositiveButton(R.string.report_send) { _, _ -> send(input.text.toString()) }
            .setNeutralButton(R.string.block_recipe) { _, _ -> block("blockedListRecipe", ",${activity.id},") }
            .setNegativeButton(R.string.block_author) { _, _ -> block("blockedListAuthor", "|${TextCleaner.clean(activity.auther)}|") }
            .show()
    }

    /**
     * Only a missing answer counts as failure; any answer shows the sent toast.
     */
    private fun send(message: String) {
        val url = activity.contentServer + activity.getString(R.string.content_url) + "/commoncodes/report.php"
        val params = mapOf("id" to activity.id, "lang" to activity.lang, "message" to message,
            "email" to activity.prefs.getString("email", "").toString())
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val answer = withContext(Dispatchers.IO) { postForm(url, params) }
            val text = if (answer == null) R.string.report_failed else R.string.report_sent
            Toast.makeText(activity, activity.getString(text), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Appends to the stored list. The delimiters keep ",12," from matching inside ",123,";
     * blocking 12 then 7 gives ",12,,7,".
     */
    private fun block(key: String, entry: String) {
        // commit writes before populateViews reads the lists again.
        activity.prefs.edit().putString(key, activity.prefs.getString(key, "") + entry).commit()
        activity.populateViews()
    }
}
