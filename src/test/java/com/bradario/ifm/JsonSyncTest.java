/*
 * Tests JsonSync's three stages against the test server. syncJson fetches the base files,
 * syncProducts fetches the files named by product cells, and syncAssets fetches the images that
 * products, presentation videos, general videos and documents refer to. Each test waits for that
 * stage's closing callback and then checks what is on disk.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradario.ifm.api.JsonSync;
import com.bradario.ifm.model.Product;
import com.bradario.ifm.model.Video;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class JsonSyncTest extends SyncTestCase {

    /**
     * Every base file has a German twin except videos.json and gallery.json.
     */
    private final List<String> baseFiles = Arrays.asList("products.json", "products.de.json", "news.json", "news.de.json",
            "pdfs-new.json", "pdfs-new.de.json", "up-html.json", "up-html.de.json", "filter.json", "filter.de.json",
            "videos.json", "gallery.json");

    @Test
    public void syncJsonDownloadsTheBaseFiles() throws Exception {
        Recorder recorder = new Recorder();
        JsonSync.getInstance().syncJson(recorder, assets);

        assertEquals("base done", recorder.await());
        // Each downloaded file must match the served copy byte for byte.
        for (String name : baseFiles)
            assertEquals(name, read(new File(served, name)), read(new File(assets, name)));
    }

    @Test
    public void syncJsonKeepsAFileTheServerHasNotChanged() throws Exception {
        File products = new File(assets, "products.json");
        // This local file is written after the served copy was made, so the served copy is not
        // newer in whole seconds. The server therefore answers 304 and "[]" stays.
        write(products, "[]");
        Recorder recorder = new Recorder();
        JsonSync.getInstance().syncJson(recorder, assets);
        recorder.await();
        assertEquals("[]", read(products));

        // Moving the served file a minute ahead makes it newer than If-Modified-Since, so the next
        // sync replaces the local copy.
        assertTrue(new File(served, "products.json").setLastModified(System.currentTimeMillis() + 60_000));
        recorder = new Recorder();
        JsonSync.getInstance().syncJson(recorder, assets);
        recorder.await();
        assertEquals(read(new File(served, "products.json")), read(products));
    }

    @Test
    public void syncProductsDownloadsTheProductCellsOnly() throws Exception {
        copy(SAMPLE, assets.toPath(), true);
        // This file is served but must not be fetched, because only the product cells' files are
        // expected.
        write(new File(served, "sensors.json"), "{}");
        // Both files are deleted first, so finding them afterwards shows they were downloaded.
        new File(assets, "product-1.json").delete();
        new File(assets, "product-2.json").delete();
        Recorder recorder = new Recorder();
        JsonSync.getInstance().syncProducts(recorder, assets, new JsonReader(app).openProductCells());

        assertEquals("products done", recorder.await());
        assertTrue(new File(assets, "product-1.json").exists());
        assertTrue(new File(assets, "product-2.json").exists());
        assertFalse(new File(assets, "sensors.json").exists());
    }

    @Test
    public void syncAssetsDownloadsTheMissingImagesOnly() throws Exception {
        copy(SAMPLE, assets.toPath(), true);
        JsonReader reader = new JsonReader(app);
        // The null entry in the middle must be skipped without ending the stage.
        List<Product> products = Arrays.asList(reader.openProduct("product-1.json"), null, reader.openProduct("product-2.json"));
        List<Video> presentation = reader.openPresentation(1);
        // An existing preview is expected to be kept as it is, not fetched again.
        File preview = new File(assets, "images/p1-preview.png");
        preview.getParentFile().mkdirs();
        write(preview, "kept");
        // The cut background leaves no file, yet the stage still reports done with updated true.
        cut.add("images/p2-background.png");
        Recorder recorder = new Recorder();
        JsonSync.getInstance().syncAssets(recorder, assets, products, presentation, app.getVideos(), reader.openDocuments(1));

        assertEquals("assets done, updated true", recorder.await());
        assertEquals("kept", read(preview));
        assertFalse(new File(assets, "images/p2-background.png").exists());
        for (String name : new String[]{"p1-background", "p2-preview", "p1-presentation", "company", "catalogue", "leaflet"})
            assertTrue(name, new File(assets, "images/" + name + ".png").exists());
    }
}
