package com.melvonex.easyrecipes;

/**
 * The header of the old home page: the slider and seasonal entries (tm: images, keys, headings)
 * and the recommended recipes (pm: images, ids, titles, durations).
 */
public class ItemObjectHome {
    /**
     * The arrays are stored and returned as given, not copied, so a change made through one holder
     * shows to all.
     */
    private String[] tmStrings, tmqphotos, tmheadings, pmStrings, pmqphotos, pmheadings, pmduration;

    /**
     * Seven arrays by position: the three tm arrays first, then the four pm arrays.
     */
    public ItemObjectHome(String[] tmStrings, String[] tmqphotos, String[] tmheadings, String[] pmStrings,
                          String[] pmqphotos, String[] pmheadings, String[] pmduration) {
        this.tmStrings = tmStrings;
        this.tmqphotos = tmqphotos;
        this.tmheadings = tmheadings;
        this.pmStrings = pmStrings;
        this.pmqphotos = pmqphotos;
        this.pmheadings = pmheadings;
        this.pmduration = pmduration;
    }

    public String[] getTmStrings() {
        return tmStrings;
    }

    public String[] getTmqphotos() {
        return tmqphotos;
    }

    public String[] getTmheadings() {
        return tmheadings;
    }

    public String[] getPmStrings() {
        return pmStrings;
    }

    public String[] getPmqphotos() {
        return pmqphotos;
    }

    public String[] getPmheadings() {
        return pmheadings;
    }

    public String[] getPmduration() {
        return pmduration;
    }
}
