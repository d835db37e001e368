package com.melvonex.easyrecipes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import common.CacheDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's database under the names the older screens call: cached responses (table "cache")
 * and the search history (table "searches").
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
        getWritableDatabase().delete("cache", "url = ?", new String[]{url});
    }

    public void addoffline(Contact contact) {
        insertData(contact.getURL3(), contact.getRESPONSE3());
    }

    /** Stores a search term; a term already stored is kept once. */
    public void addsearches(String search) {
        ContentValues values = new ContentValues();
        values.put("search", search);
        getWritableDatabase().insertOrThrow("searches", null, values);
    }

    /** The stored search terms, the latest first. */
    public List<Contact> getallsearches() {
        List<Contact> searches = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT search FROM searches ORDER BY id DESC", null)) {
            while (cursor.moveToNext()) {
                searches.add(new Contact(cursor.getString(0)));
            }
        }
        return searches;
    }
}
