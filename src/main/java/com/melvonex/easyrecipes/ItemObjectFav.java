package com.melvonex.easyrecipes;

/**
 * A tile of the old screens: the title it shows (id), its key (name: a category, or a recipe's
 * title in search results) and its image (photo).
 */
public class ItemObjectFav {
    private String id, name, photo;

    /**
     * By position: first the title shown, then the key, then the image.
     */
    public ItemObjectFav(String id, String name, String photo) {
        this.id = id;
        this.name = name;
        this.photo = photo;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }
}
