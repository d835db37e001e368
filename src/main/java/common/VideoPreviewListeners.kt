package common

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.dalnetra.library.HomeActivity
import com.dalnetra.library.R
import com.dalnetra.library.VideoPreviewActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.IOException
import java.net.URL
import java.net.URLEncoder

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The player's back button: closes the player. */
class BackClickListener(private val activity: VideoPreviewActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        activity.finish()
    }
}

/**
 * The player's bookmark: adds the video to table "kitchenstories" or takes it out again. The
 * holder has the video's bookmark count, as onResume read it, and follows each change.
 */
class BookmarkClickListener(
    private val action: Int,
    private val count: Ref.IntRef,
    private val activity: VideoPreviewActivity
) : View.OnClickListener {
    override fun onClick(view: View) {
        val db = activity.db.writableDatabase
        // Any count above zero means saved; the delete removes every row with this storyurl, so
        // duplicates go as well.
        if (count.element > 0) {
            db.delete("kitchenstories", "storyurl = ?", arrayOf(activity.storyurl))
            // The holder is shared with the activity, so the next tap sees the new state without
            // reading the table again.
            count.element = 0
            activity.storybookmark.setImageResource(R.drawable.ic_bookmarks)
        } else {
            val values = ContentValues()
            values.put("storyurl", activity.storyurl)
            values.put("storyimgurl", activity.storyImgUrl)
            values.put("auther", activity.argAuther)
            values.put("autherimg", activity.argAutherimg)
            values.put("storytitle", activity.argStorytitle)
            db.insert("kitchenstories", null, values)
            count.element = 1
            activity.storybookmark.setImageResource(R.drawable.ic_bookmark_borders)
        }
    }
}

/** The player's share button: shares the video's title and link. */
class ShareClickListener(private val activity: VideoPreviewActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val share = Intent(Intent.ACTION_SEND)
        share.type = "text/plain"
        share.putExtra(Intent.EXTRA_SUBJECT, activity.argStorytitle)
        // storyurl is appended after "watch?v=", so the shared link works only when it is the bare
        // video id.
        share.putExtra(Intent.EXTRA_TEXT, activity.argStorytitle + "\nhttps://www.youtube.com/watch?v=" + activity.storyurl)
        activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share_video)))
    }
}

/**
 * The player's report button: reports the video, or blocks the video or its channel. Every
 * choice is sent to the content server; a block is kept in the "|x|" lists that the player
 * checks when it opens, and returns to the home screen.
 */
class ReportClickListener(private val activity: VideoPreviewActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        MaterialAlertDialogBuilder(activity, R.style.RoundShapeTheme)
            .setTitle(R.string.report_video)
            .setItems(R.array.report_choices) { _, which ->
                val reason = arrayOf("report", "blockvideo", "blockchannel")[which]
                // The position of the choice picks the reason, so report_choices must keep the
                // order report, block video, block channel. Both free values are URL-encoded; the
                // reason comes from a fixed list and needs none.
                val url = activity.contentServer + activity.getString(R.string.serverPath) +
                        "/commoncodes/reportvideo.php?storyurl=" + URLEncoder.encode(activity.youtubeurl, "UTF-8") +
                        "&auther=" + URLEncoder.encode(activity.argAuther, "UTF-8") + "&reason=" + reason
                // The request runs on the IO dispatcher; its reply and any IOException are
                // dropped, and the dialog goes on without waiting.
                activity.lifecycleScope.launch(Dispatchers.IO) {
                    try {
                        URL(url).readText()
                    } catch (e: IOException) {
                    }
                }
                // A plain report keeps nothing locally and leaves the player open.
                if (which == 0) {
                    Toast.makeText(activity, activity.getString(R.string.video_reported), Toast.LENGTH_SHORT).show()
                    return@setItems
                }
                val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                val (key, entry) = if (which == 1) "blockedListVideo" to activity.youtubeurl else "blockedListChannel" to activity.argAuther
                // Each entry is wrapped in bars, e.g. "|a||b|", so a check for "|a|" cannot match
                // inside a longer id; commit stores it before the home screen starts.
                prefs.edit().putString(key, prefs.getString(key, "") + "|" + entry + "|").commit()
                Toast.makeText(activity, activity.getString(R.string.thisVideoBlocked), Toast.LENGTH_SHORT).show()
                // finishAffinity clears the task's other screens, so back cannot return to the
                // blocked video.
                activity.startActivity(Intent(activity, HomeActivity::class.java))
                activity.finishAffinity()
            }
            .show()
    }
}
