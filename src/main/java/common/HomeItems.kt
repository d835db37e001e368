package common

/** A category tile of the home grid: image (source), category key (qsource) and heading (lang). */
data class BannerItemModel(val source: String, val qsource: String, val lang: String)

/** A recommended recipe: image (source), recipe id (qsource), title (lang) and cooking time. */
data class RecommendItemModel(val source: String, val qsource: String, val lang: String, val duration: String)

/** A video story: the video (storyUrl) with its thumbnail, title and author. */
data class VideoItemModel(
    val storyUrl: String, val videoImage: String, val videoTitle: String,
    val authorName: String, val authorImage: String
)

/** A recipe story: the recipe's page (storyUrl) with its image and author. */
data class ListItemModel(
    val storyUrl: String, val videoImage: String, val videoTitle: String,
    val authorName: String, val authorImage: String
)

/** A category story: the category's best recipe (storyUrl) with its image, title and author. */
data class CategoryItemModel(
    val storyUrl: String, val videoImage: String, val videoTitle: String,
    val authorName: String, val authorImage: String
)
