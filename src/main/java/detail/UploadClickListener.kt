package detail

import android.view.View

import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts

import com.dalnetra.library.DetailActivity

/** "Upload your photo": opens the photo picker; DetailCallbackListener uploads the chosen one. */
class UploadClickListener(private val activity: DetailActivity, private val code: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // The picker offers images only; the chosen Uri, or null, reaches the activity's result
        // callback.
        activity.activityLauncher.launch(
            PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                .build()
        )
    }
}
