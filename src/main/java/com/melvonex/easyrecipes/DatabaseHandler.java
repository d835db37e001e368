package com.melvonex.easyrecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import common.CacheDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database under the names the older screens call: cached responses (table "cache"),
 * the search history (table "searches"), the shopping lists (table "shoppinglist") and the
 * bookmarked videos (table "kitchenstories").
 */
public class DatabaseHandler extends CacheDatabase {

    public DatabaseHandler(Context context) {
        super(context);
    }

    public int getResponseCount(String url) {
        return countRows(url);
    }

    public String getResponse(String url) {
        return getData(url);
    }

    public void deleteResponse(String url) {
        // Deletes only this url's cached response; all other rows stay.
        getWritableDatabase().delete("cache", "url = ?", new String[]{url});
    }

    public void addoffline(Contact contact) {
        insertData(contact.getURL3(), contact.getRESPONSE3());
    }

    /** Stores a search term; a term already stored is kept once. */
    public void addsearches(String search) {
        ContentValues values = new ContentValues();
        values.put("search", search);
        // insertOrThrow: a failed insert throws an SQLException instead of returning -1.
        getWritableDatabase().insertOrThrow("searches", null, values);
    }

    /** The stored search terms, the latest first. */
    public List<Contact> getallsearches() {
        List<Contact> searches = new ArrayList<>();
        // Newest first by id. Try-with-resources closes the cursor even if a read throws.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT search FROM searches ORDER BY id DESC", null)) {
            while (cursor.moveToNext()) {
                searches.add(new Contact(cursor.getString(0)));
            }
        }
        return searches;
    }

    public int getIngCount(String id, String ingredient) {
        return countIngredient(id, ingredient);
    }

    /** Puts an ingredient on its recipe's shopping list: recipe id, recipe name and ingredient. */
    public void addIng(Contact contact) {
        addIngredient(contact.getID2(), contact.getName2(), contact.getIng2());
    }

    public void deleteIng(String id, String ingredient) {
        deleteIngredient(id, ingredient);
    }

    /** Takes an ingredient off every shopping list. */
    public void deleteIng(String ingredient) {
        // Matches the ingredient in every recipe's list; the two-argument deleteIng removes it
        // from one recipe only.
        getWritableDatabase().delete("shoppinglist", "ingredient = ?", new String[]{ingredient});
    }

    /** Deletes a recipe's shopping list. */
    public void deleteIngs(String id) {
        deleteShoppingList(id);
    }

    /** The bookmarked videos, the latest first. */
    public List<Contact> getallstories() {
        List<Contact> stories = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT storyurl, storyimgurl, auther, autherimg, storytitle FROM kitchenstories ORDER BY rowid DESC", null)) {
            while (cursor.moveToNext()) {
                // Columns are read by index, so the column order of the query above decides which
                // value goes where.
                stories.add(new Contact(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), ""));
            }
        }
        return stories;
    }
}
