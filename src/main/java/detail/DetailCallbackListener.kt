/*
 * Handles two events of the recipe screen. For a picked photo, the bytes are read and posted on
 * the IO dispatcher, then the answer is checked on the main thread, where a success adds an
 * ImageItem to activity.imageItems and refreshes activity.imagelist. For a tag, a GridActivity
 * intent is built from the tag's name.
 */
package detail

import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope

import com.dalnetra.library.GridActivity
import com.dalnetra.library.DetailActivity
import com.dalnetra.library.R

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.gujun.android.taggroup.TagGroup

import org.json.JSONObject

import java.net.URLEncoder

/**
 * The photo picker's answer, which uploads the chosen photo to the recipe and adds it to the
 * photos, and a tap on a tag, which opens the recipe grid of that tag.
 */
class DetailCallbackListener(private val activity: DetailActivity) : ActivityResultCallback<Uri?>, TagGroup.OnTagClickListener {

    override fun onActivityResult(result: Uri?) {
        // A null Uri means the picker was closed without a choice, so nothing is stored or sent.
        val uri = result ?: return
        activity.sharedUri = uri
        val username = activity.prefs.getString("displayname", "").toString()
        val usermail = activity.prefs.getString("email", "").toString()
        val url = activity.contentServer + activity.getString(R.string.content_url) + "/commoncodes/uploadphoto.php"
        activity.lifecycleScope.launch(Dispatchers.Main) {
            val answer = withContext(Dispatchers.IO) {
                // A stream that cannot be opened gives an empty byte array, which is still posted.
                val image = activity.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
                postForm(url, mapOf("id" to activity.id, "lang" to activity.lang, "username" to username,
                    "usermail" to usermail, "image" to Base64.encodeToString(image, Base64.NO_WRAP)))
            }
            // A null answer means the request failed. The key test is a plain text search made
            // before the JSON is parsed.
            if (answer == null || !answer.contains("\"imageurl\"")) {
                Toast.makeText(activity, activity.getString(R.string.upload_failed), Toast.LENGTH_SHORT).show()
                return@launch
            }
            val item = ImageItem()
            item.imageUrl = JSONObject(answer).getString("imageurl")
            // The new photo is credited to the local display name, not to a name taken from the
            // server's answer.
            item.username = username
            activity.imageItems.add(item)
            activity.imagelist.adapter?.notifyDataSetChanged()
            Toast.makeText(activity, activity.getString(R.string.photo_uploaded), Toast.LENGTH_SHORT).show()
        }
    }

    /** The recipe grid of the tag. */
    override fun onTagClick(tag: String) {
        // Only a leading "#" is removed: "#pasta" queries "pasta", while the page title keeps
        // "#pasta".
        val name = tag.removePrefix("#")
        val intent = Intent(activity, GridActivity::class.java)
        intent.putExtra("url", activity.contentServer + activity.getString(R.string.content_url) +
                "/commoncodes/taggrid.php?category=" + URLEncoder.encode(name, "UTF-8") + "&lang=" + activity.lang)
        intent.putExtra("pageTitle", tag)
        intent.putExtra("sortable", "no")
        intent.putExtra("paging", "no")
        activity.startActivity(intent)
    }
}
