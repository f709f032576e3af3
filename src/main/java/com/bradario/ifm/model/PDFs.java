/*
 * A product's documents from pdfs-new.json, split into three groups. A group stays null when its
 * JSON key is missing.
 */
package com.bradario.ifm.model;

import java.util.List;

public class PDFs {

    private List<PDF> packages;
    private List<PDF> cataloges;
    private List<PDF> leaflets;

    public List<PDF> getPackages() {
        return packages;
    }

    public List<PDF> getCataloges() {
        return cataloges;
    }

    public List<PDF> getLeaflets() {
        return leaflets;
    }
}
