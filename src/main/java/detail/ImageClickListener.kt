/*
 * Opens a full-screen dialog holding a new ImageView loaded with activity.imageurl, whichever view
 * was tapped.
 */
package detail

import android.app.Dialog
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.dalnetra.library.DetailActivity

/** The recipe's photo, full screen; a tap closes it. */
class ImageClickListener(private val activity: DetailActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(activity)
        // fitCenter scales the whole photo to fit the screen without cropping.
        Glide.with(activity).load(activity.imageurl).fitCenter().into(image)
        image.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(image)
        dialog.show()
    }
}
