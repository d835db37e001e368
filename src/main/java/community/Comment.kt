package community

/** A community message or a recipe review, as the content server lists it. */
class Comment {
    /**
     * Every field starts empty, so an unset field reads as an empty string, never null.
     */
    var id: String = ""
    var recipeId: String = ""
    var msg: String = ""
    var source: String = ""
    var qSource: String = ""
    var email: String = ""
    var approveStatus: String = ""
}
