/*
 * Tests AllSync.syncAllProduct against the local test server with the sample JSON files already in
 * place. One run downloads everything. In the other, a gallery image is missing and the leaflet
 * transfer breaks. Each test checks the reported states in order, the files left on disk, and the
 * flags and file keys saved in config.json.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradario.ifm.api.AllSync;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class AllSyncTest extends SyncTestCase {

    /**
     * These ids are passed to the sync as the user's own products.
     */
    private final List<Integer> ownProducts = Arrays.asList(1, 2, 3);

    @Before
    public void copyJson() throws Exception {
        // Only the top-level JSON files are copied, so every media file and document has to come
        // from the server.
        copy(SAMPLE, assets.toPath(), true);
    }

    @Test
    public void syncAllProductDownloadsWhatTheProductsNeedAndSavesTheConfig() throws Exception {
        Recorder recorder = new Recorder();
        new AllSync(app).syncAllProduct(recorder, assets, ownProducts);

        assertEquals("done", recorder.await());
        // The expected order: each product's datasheets, bulletins, images and video under its
        // product name, then the catalogue, the document list, the videos and the gallery images.
        // Each step appears once, with "done" last.
        assertEquals(Arrays.asList("Pressure sensor: Loading datasheet 1 of 1", "Pressure sensor: Loading bulletin 1 of 1",
                "Pressure sensor: Loading image 1 of 2", "Pressure sensor: Loading image 2 of 2", "Pressure sensor: Loading video",
                "Level sensor: Loading catalogue 1 of 1", "Document: Catalogue", "Document: Leaflet",
                "Video: Pressure sensor at work", "Video: Company", "Plant", "images/gallery-2.png", "done"), recorder.events);
        // Progress keeps the last percent reported, which is 100 once the final file has arrived
        // complete.
        assertEquals(100, recorder.progress);
        // Previews and thumbnails must have content, not just exist as empty files.
        for (String name : new String[]{"docs/datasheet.pdf_preview", "docs/leaflet.pdf_preview", "docs/catalogue.pdf_preview",
                "images/p1-gallery.png", "videos/p1.mp4", "images/p1-video.png", "videos/p1-presentation.mp4",
                "images/p1-presentation.png", "videos/company.mp4", "images/company.png", "images/gallery-2.png"})
            assertTrue(name, new File(assets, name).length() > 0);

        JsonObject downloadInfos = savedConfig().getAsJsonObject("downloadInfos");
        // product-1 is expected to have documents, gallery and video, and product-2 documents
        // only.
        assertEquals(JsonParser.parseString("{documents: true, gallery: true, video: true}"), downloadInfos.get("product-1.json"));
        assertEquals(JsonParser.parseString("{documents: true, gallery: false, video: false}"), downloadInfos.get("product-2.json"));
        // Running onCreate again reloads config.json, so the files map checked below is the saved
        // one, not the one in memory.
        app.onCreate();
        // A key joins the product JSON name, a letter and the path, and its value is the local
        // path.
        assertEquals("videos/p1.mp4", App.getConfig().getFiles().get("product-1.json:v:videos/p1.mp4"));
        assertEquals("docs/catalogue.pdf", App.getConfig().getFiles().get("product-2.json:p:docs/catalogue.pdf"));
    }

    @Test
    public void failedProductStepsLeaveTheirFlagsAndALaterGroupEndsTheRun() throws Exception {
        // Deleting the file makes the server answer 404, and cut makes the server send half the
        // leaflet and then drop the connection.
        new File(served, "images/gallery-1.png").delete();
        cut.add("docs/leaflet.pdf");
        Recorder recorder = new Recorder();
        new AllSync(app).syncAllProduct(recorder, assets, ownProducts);

        assertEquals("failed", recorder.await());
        // The leaflet is the last state before "failed", so the document group finished its list
        // and the failure was reported only after it.
        assertEquals("Document: Leaflet", recorder.events.get(recorder.events.size() - 2));
        // The presentation video comes after the documents, so it is never fetched.
        assertFalse(new File(assets, "videos/p1-presentation.mp4").exists());
        // The broken transfer leaves no partial leaflet behind.
        assertFalse(new File(assets, "docs/leaflet.pdf").exists());
        JsonObject config = savedConfig();
        // Only product-1's video step ends marked true, while its documents and gallery flags stay
        // false.
        assertEquals(JsonParser.parseString("{documents: false, gallery: false, video: true}"),
                config.getAsJsonObject("downloadInfos").get("product-1.json"));
        JsonObject files = config.getAsJsonObject("files");
        // The gallery image that arrived is recorded, but the missing image and the cut leaflet
        // are not.
        assertTrue(files.has("product-1.json:g:images/p1-gallery.png"));
        assertFalse(files.has("product-1.json:g:images/gallery-1.png"));
        assertFalse(files.has("product-1.json:p:docs/leaflet.pdf"));
    }

    private JsonObject savedConfig() throws Exception {
        return JsonParser.parseString(read(new File(assets, Config.FILE))).getAsJsonObject();
    }
}
