package com.melvonex.easyrecipes;

/** An ingredient of the recipe finder: its key (ing), its name in the app's language and its image. */
public class ItemObjectFinder {
    private String ing, langing, imgurl;

    /**
     * The key comes first and the translated name second; the finder adapters show only langing
     * and the image.
     */
    public ItemObjectFinder(String ing, String langing, String imgurl) {
        this.ing = ing;
        this.langing = langing;
        this.imgurl = imgurl;
    }

    public String getIng() {
        return ing;
    }

    public String getLanging() {
        return langing;
    }

    public String getImgurl() {
        return imgurl;
    }
}
