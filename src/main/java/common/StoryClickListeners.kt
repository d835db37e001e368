package common

import android.view.View

import com.dalnetra.library.HomeActivity

/** The watch button of a video story's preview: opens the player on videoItems[position]. */
class VideoItemClickListener(private val position: Int, private val action: Int, private val activity: HomeActivity) :
    View.OnClickListener {
    override fun onClick(view: View) {
        // position is read at tap time, so videoItems must still hold that index.
        val item = activity.videoItems[position]
        openVideo(activity, item.storyUrl, item.videoImage, item.authorName, item.authorImage, item.videoTitle)
    }
}

/** The watch button of a story's preview: opens the player on storyItems[position]. */
class StoryItemClickListener(private val activity: HomeActivity, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // storyItems holds VideoItemModel too, so stories open in the same player.
        val item = activity.storyItems[position]
        openVideo(activity, item.storyUrl, item.videoImage, item.authorName, item.authorImage, item.videoTitle)
    }
}
