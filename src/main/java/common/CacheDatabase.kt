package common

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * The app's database. Table "cache" keeps the last response of each request URL, so screens can
 * draw at once and work offline; table "kitchenstories" keeps the bookmarked videos; table "recipe"
 * keeps the favourite recipes.
 */
class CacheDatabase(context: Context) : SQLiteOpenHelper(context, "easyrecipes.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE cache (url TEXT PRIMARY KEY, json TEXT)")
        db.execSQL("CREATE TABLE kitchenstories (storyurl TEXT PRIMARY KEY, storyimgurl TEXT, auther TEXT, autherimg TEXT, storytitle TEXT)")
        db.execSQL("CREATE TABLE recipe (id INTEGER PRIMARY KEY, pagetitle TEXT, recipename TEXT, servings TEXT, calory TEXT, duration TEXT, ingredients TEXT, directions TEXT, imageurl TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun countRows(url: String): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM cache WHERE url = ?", arrayOf(url)).use {
            it.moveToFirst()
            it.getInt(0)
        }

    fun getData(url: String): String =
        readableDatabase.rawQuery("SELECT json FROM cache WHERE url = ?", arrayOf(url)).use {
            if (it.moveToFirst()) it.getString(0) else ""
        }

    fun insertData(url: String, json: String) {
        val values = ContentValues()
        values.put("url", url)
        values.put("json", json)
        writableDatabase.insert("cache", null, values)
    }

    fun updateData(url: String, json: String) {
        val values = ContentValues()
        values.put("json", json)
        writableDatabase.update("cache", values, "url = ?", arrayOf(url))
    }

    /** 1 when the recipe of that id is a favourite, else 0. */
    fun getFavoriteCount(id: Int): Int =
        readableDatabase.rawQuery("SELECT COUNT(*) FROM recipe WHERE id = ?", arrayOf(id.toString())).use {
            it.moveToFirst()
            it.getInt(0)
        }
}
