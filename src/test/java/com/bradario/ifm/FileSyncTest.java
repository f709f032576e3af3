/*
 * Tests FileSync's single-file and list downloads against the test server. The cases are a fresh
 * download, a file that exists only locally, a 404, a cut transfer followed by a retry, and a list
 * that stops at its first failure.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import androidx.core.util.Pair;

import com.bradario.ifm.api.FileSync;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

public class FileSyncTest extends SyncTestCase {

    @Test
    public void syncFileDownloadsAMissingFileAndKeepsAnExistingOne() throws Exception {
        Recorder recorder = new Recorder();
        FileSync.getInstance().syncFile(recorder, assets, "docs/catalogue.pdf");
        assertEquals("done", recorder.await());
        // The local copy must match the served bytes exactly.
        assertEquals(read(new File(served, "docs/catalogue.pdf")), read(new File(assets, "docs/catalogue.pdf")));

        // The server has no docs/local.pdf, yet the sync reports done, so an existing local file
        // counts as synced.
        write(new File(assets, "docs/local.pdf"), "local");
        recorder = new Recorder();
        FileSync.getInstance().syncFile(recorder, assets, "docs/local.pdf");
        assertEquals("done", recorder.await());

        recorder = new Recorder();
        // This file exists neither locally nor on the server, so the sync ends in failed.
        FileSync.getInstance().syncFile(recorder, assets, "docs/missing.pdf");
        assertEquals("failed", recorder.await());
    }

    @Test
    public void syncFileFetchesAFileAgainAfterABrokenTransfer() throws Exception {
        // The server sends half of the file and then drops the connection.
        cut.add("docs/catalogue.pdf");
        Recorder recorder = new Recorder();
        FileSync.getInstance().syncFile(recorder, assets, "docs/catalogue.pdf");
        assertEquals("failed", recorder.await());

        cut.clear();
        recorder = new Recorder();
        FileSync.getInstance().syncFile(recorder, assets, "docs/catalogue.pdf");
        // The broken first try left no partial file, so the retry downloads the whole file instead
        // of keeping a truncated copy.
        assertEquals("done", recorder.await());
        assertEquals(read(new File(served, "docs/catalogue.pdf")), read(new File(assets, "docs/catalogue.pdf")));
    }

    @Test
    public void syncFilesStopsAtTheFirstMissingFile() throws Exception {
        Recorder recorder = new Recorder();
        FileSync.getInstance().syncFiles(recorder, assets, Arrays.asList(new Pair<>("Catalogue", "docs/catalogue.pdf"),
                new Pair<>("Missing", "docs/missing.pdf"), new Pair<>("Leaflet", "docs/leaflet.pdf")));

        assertEquals("failed", recorder.await());
        // Leaflet never appears, so the run ends at Missing and reports failed.
        assertEquals(Arrays.asList("Catalogue", "Missing", "failed"), recorder.events);
        // A file fetched before the failure stays on disk.
        assertEquals(read(new File(served, "docs/catalogue.pdf")), read(new File(assets, "docs/catalogue.pdf")));
        assertFalse(new File(assets, "docs/missing.pdf").exists());
        assertFalse(new File(assets, "docs/leaflet.pdf").exists());
    }
}
