package common

import android.content.Context
import android.content.Intent

import com.dalnetra.library.VideoPreviewActivity

/** A video of the video grid: the video (videoUrl) with its thumbnail, title, description and author. */
data class VideoItem(
    val videoUrl: String, val thumbnailUrl: String, val title: String,
    val description: String, val author: String, val authorImage: String
)

/** A recipe related to a video: icon, text, image, recipe link, view type, category and an extra value. */
data class SuggestionItem(
    val linkimg: String, val linktxt: String, val linkimgurl: String, val linkurl: String,
    val viewType: Int, val category: String, val extra: String
)

/** Opens the video player on a video. */
fun openVideo(context: Context, storyUrl: String, storyImgUrl: String, author: String, authorImage: String, title: String) {
    /**
     * The extra keys, "auther" spelling included, match the columns the bookmark writes to
     * "kitchenstories"; a renamed key has to change on the reading side too.
     */
    val intent = Intent(context, VideoPreviewActivity::class.java)
    intent.putExtra("storyurl", storyUrl)
    intent.putExtra("storyimgurl", storyImgUrl)
    intent.putExtra("auther", author)
    intent.putExtra("autherimg", authorImage)
    intent.putExtra("storytitle", title)
    context.startActivity(intent)
}
