/*
 * A gallery entry from gallery.json, with a title and a file name.
 */
package com.bradario.ifm.model;

public class Image {

    private String title;
    private String name;

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }
}
