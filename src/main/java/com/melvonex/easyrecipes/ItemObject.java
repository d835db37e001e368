/*
 * Holds one recipe card's values as strings. The constructor sets them once and getters read them
 * back; with no setters, no field changes after construction.
 */
package com.melvonex.easyrecipes;

/** A recipe card of the older grids: recipe id, title, calories, cooking time, favourites and image. */
public class ItemObject {
    private String id, name, calories, duration, favcount, photo;

    /**
     * Arguments come in field order, and a null is stored as given and returned by its getter.
     */
    public ItemObject(String id, String name, String calories, String duration, String favcount, String photo) {
        this.id = id;
        this.name = name;
        this.calories = calories;
        this.duration = duration;
        this.favcount = favcount;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCalories() {
        return calories;
    }

    public String getDuration() {
        return duration;
    }

    public String getFavcount() {
        return favcount;
    }

    public String getPhoto() {
        return photo;
    }
}
