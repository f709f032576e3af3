/*
 * A video entry with a display title, a video file name and a thumbnail image name, filled by
 * Gson.
 */
package com.bradario.ifm.model;

public class Video {

    private String title;
    private String name;
    private String thumbnail;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
