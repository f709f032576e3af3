/*
 * Holds one product file such as product-1.json, as read by JsonReader.openProduct. The has*
 * checks tell which extras a product offers: documents when any of its three PDF groups has an
 * entry, a gallery when images is non-empty, and a video when one is set.
 */
package com.bradario.ifm.model;

import java.util.List;

public class Product {

    private String productName;
    private String previewImage;
    private String backgroundImage;
    private ProductPDFs pdfs;
    private List<String> images;
    private Video video;

    public String getProductName() {
        return productName;
    }

    public String getPreviewImage() {
        return previewImage;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public ProductPDFs getPdfs() {
        return pdfs;
    }

    public List<String> getImages() {
        return images;
    }

    public Video getVideo() {
        return video;
    }

    public boolean hasDocuments() {
        return pdfs != null && (pdfs.hasDatasheets() || pdfs.hasBulletins() || pdfs.hasCataloges());
    }

    public boolean hasGallery() {
        return images != null && !images.isEmpty();
    }

    public boolean hasVideo() {
        return video != null;
    }
}
