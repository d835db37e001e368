package common

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's database. Table "cache" keeps the last response of each request URL, so screens can
 * draw at once and work offline; table "kitchenstories" keeps the bookmarked videos;
 * table "searches" keeps the search history; "recipe" holds the favourite recipes, whole, for reading offline;
 * "shoppinglist" holds the ingredients put on a shopping list, one list per recipe id (id "1" is
 * the user's own list).
 */
open class CacheDatabase(context: Context) : SQLiteOpenHelper(context, "easyrecipes.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, json TEXT)")
        db.execSQL("CREATE TABLE kitchenstories (storyurl TEXT PRIMARY KEY, storyimgurl TEXT, auther TEXT, autherimg TEXT, storytitle TEXT)")
        // search is UNIQUE, so inserting the same search twice conflicts and leaves a single row.
        db.execSQL("CREATE TABLE searches (id INTEGER PRIMARY KEY, search TEXT UNIQUE)")
        db.execSQL("CREATE TABLE recipe (id TEXT PRIMARY KEY, pagetitle TEXT, name TEXT, servings TEXT, calory TEXT, " +
                "duration TEXT, ingredients TEXT, directions TEXT, imageurl TEXT, nutfacts TEXT)")
        // sid grows with each insert and gives getIngredients its order; id is not unique, so one
        // list spans many rows.
        db.execSQL("CREATE TABLE shoppinglist (sid INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT, ingredient TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * COUNT(*) always returns exactly one row, so moveToFirst cannot fail; 0 means the URL is not
     * cached.
     */
    fun countRows(url: String): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM cache WHERE url = ?", arrayOf(url)).use {
            // use closes the cursor even when reading throws.
            it.moveToFirst()
            it.getInt(0)
        }

    fun getData(url: String): String =
        readableDatabase.rawQuery("SELECT json FROM cache WHERE url = ?", arrayOf(url)).use {
            // A URL that was never cached gives an empty string rather than null.
            if (it.moveToFirst()) it.getString(0) else ""
        }

    fun insertData(url: String, json: String) {
        val values = ContentValues()
        values.put("url", url)
        values.put("json", json)
        // url is the primary key, so inserting a cached URL again fails without throwing; a
        // refresh has to go through updateData.
        writableDatabase.insert("cache", null, values)
    }

    fun updateData(url: String, json: String) {
        val values = ContentValues()
        values.put("json", json)
        // A URL with no row changes nothing here; nothing gets inserted.
        writableDatabase.update("cache", values, "url = ?", arrayOf(url))
    }

    fun countFavorite(id: Int): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM recipe WHERE id = ?", arrayOf(id.toString())).use {
            it.moveToFirst()
            it.getInt(0)
        }

    /**
     * Saves a favourite: id, page title, name, servings, calories, duration, ingredients, directions,
     * image URL, nutrition facts.
     */
    fun addFavorite(row: List<String>) {
        // row must hold exactly ten strings in column order; an existing favourite with the same
        // id is overwritten.
        writableDatabase.execSQL("INSERT OR REPLACE INTO recipe VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", row.toTypedArray())
    }

    fun deleteFavorite(id: String) {
        writableDatabase.delete("recipe", "id = ?", arrayOf(id))
    }

    fun countIngredient(id: String, ingredient: String): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM shoppinglist WHERE id = ? AND ingredient = ?", arrayOf(id, ingredient)).use {
            it.moveToFirst()
            it.getInt(0)
        }

    /** The ingredients of one shopping list, in the order they were added. */
    fun getIngredients(id: String): List<String> =
        readableDatabase.rawQuery("SELECT ingredient FROM shoppinglist WHERE id = ? ORDER BY sid", arrayOf(id)).use {
            val items = ArrayList<String>()
            while (it.moveToNext()) items.add(it.getString(0))
            items
        }

    fun addIngredient(id: String, name: String, ingredient: String) {
        val values = ContentValues()
        values.put("id", id)
        values.put("name", name)
        values.put("ingredient", ingredient)
        writableDatabase.insert("shoppinglist", null, values)
    }

    fun deleteIngredient(id: String, ingredient: String) {
        // Every matching row goes, duplicates included.
        writableDatabase.delete("shoppinglist", "id = ? AND ingredient = ?", arrayOf(id, ingredient))
    }

    fun deleteShoppingList(id: String) {
        // Empties one recipe's list; "1" clears the user's own list.
        writableDatabase.delete("shoppinglist", "id = ?", arrayOf(id))
    }
}
