/*
 * Holds one video's seven string values. The constructor sets them once, and getters read back
 * five of them.
 */
package com.melvonex.easyrecipes;

/** A video of the older videos grid: the video (storyurl), its image, title, description, author and kind. */
public class ItemObjectVideo {
    private String storyurl, storyimgurl, storytitle, storydesc, auther, autherimg, storytype;

    /**
     * The parameters follow the field order: video link, image link, title, storydesc, auther,
     * autherimg and storytype.
     */
    public ItemObjectVideo(String storyurl, String storyimgurl, String storytitle, String storydesc, String auther, String autherimg, String storytype) {
        this.storyurl = storyurl;
        this.storyimgurl = storyimgurl;
        this.storytitle = storytitle;
        this.storydesc = storydesc;
        this.auther = auther;
        this.autherimg = autherimg;
        this.storytype = storytype;
    }

    public String getStoryurl() {
        return storyurl;
    }

    public String getStoryimgurl() {
        return storyimgurl;
    }

    public String getStorytitle() {
        return storytitle;
    }

    public String getAuther() {
        return auther;
    }

    public String getAutherimg() {
        return autherimg;
    }
}
