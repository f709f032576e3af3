/*
 * Per-product flags for documents, gallery and video. Gson saves them with Config, so there are no
 * getters.
 */
package com.bradario.ifm.model;

public class DownloadInfo {

    private boolean documents;
    private boolean gallery;
    private boolean video;

    public void setDocuments(boolean documents) {
        this.documents = documents;
    }

    public void setGallery(boolean gallery) {
        this.gallery = gallery;
    }

    public void setVideo(boolean video) {
        this.video = video;
    }
}
