/*
 * The documents listed in a product file, in three groups that Gson fills and leaves null when
 * their key is absent. Each has* check treats null and empty alike, so Product.hasDocuments is
 * true only when at least one group has an entry.
 */
package com.bradario.ifm.model;

import java.util.List;

public class ProductPDFs {

    private List<ProductPDF> datasheets;
    private List<ProductPDF> bulletins;
    private List<ProductPDF> cataloges;

    public List<ProductPDF> getDatasheets() {
        return datasheets;
    }

    public List<ProductPDF> getBulletins() {
        return bulletins;
    }

    public List<ProductPDF> getCataloges() {
        return cataloges;
    }

    public boolean hasDatasheets() {
        return datasheets != null && !datasheets.isEmpty();
    }

    public boolean hasBulletins() {
        return bulletins != null && !bulletins.isEmpty();
    }

    public boolean hasCataloges() {
        return cataloges != null && !cataloges.isEmpty();
    }
}
