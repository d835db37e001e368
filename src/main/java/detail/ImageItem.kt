package detail

/** A photo that a user uploaded to a recipe. */
class ImageItem {
    /**
     * Both start empty; the upload answer and the user's name fill them.
     */
    var imageUrl: String = ""
    var username: String = ""
}
