package core

/** A shopping list: the recipe id it belongs to ("1" for the user's own list) and its name. */
class ShoppingListItem {
    /**
     * Both fields start empty and are set after construction.
     */
    var id: String = ""
    var name: String = ""
}
