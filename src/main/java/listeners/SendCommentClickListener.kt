package listeners

import android.view.View
import android.widget.Toast

import com.dalnetra.library.CommentsActivity
import com.dalnetra.library.R

import java.net.URLEncoder

/**
 * The send button of the comments screen: an empty message is refused; otherwise the message
 * goes to the content server with the writer's name and photo, which answers with the updated
 * list (a review carries its recipe id, a community message none).
 */
class SendCommentClickListener(private val activity: CommentsActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Trimmed, so a message of only blanks is refused too.
        val message = activity.commentInput.text.toString().trim()
        if (message.isEmpty()) {
            Toast.makeText(activity, activity.getString(R.string.comment_empty), Toast.LENGTH_SHORT).show()
            return
        }
        // The input clears before the request is made.
        activity.commentInput.setText("")
        // URL encoding keeps a message like "a&b" in one parameter, sent as "a%26b".
        activity.loadFromServer(
            activity.contentServer + activity.getString(R.string.comment_server_loadcomments) +
                    "/commoncodes/community.php?recipeid=" + activity.recipeId + "&lang=" + activity.lang +
                    "&email=" + URLEncoder.encode(activity.email, "UTF-8") + "&msg=" + URLEncoder.encode(message, "UTF-8") +
                    "&displayname=" + URLEncoder.encode(activity.displayName, "UTF-8") +
                    "&photourl=" + URLEncoder.encode(activity.photoUrl, "UTF-8")
        )
    }
}
