package core

/** A favourite recipe as the table "recipe" keeps it. */
data class Recipe(
    val id: Int, val pageTitle: String, val recipeName: String, val servings: String, val calory: String,
    val duration: String, val ingredients: String, val directions: String, val imageUrl: String, val nutfacts: String
)
