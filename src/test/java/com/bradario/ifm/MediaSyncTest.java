/*
 * Tests MediaSync with the sample videos.json and gallery.json. The cases are a single video with
 * its thumbnail, a full run where gallery images come before videos, a rerun with videos only, and
 * a run where a failing image does not stop the videos.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bradario.ifm.api.MediaSync;
import com.bradario.ifm.model.Image;
import com.bradario.ifm.model.Video;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class MediaSyncTest extends SyncTestCase {

    private List<Video> videos;
    private List<Image> images;

    @Before
    public void readMedia() throws Exception {
        copy(SAMPLE, assets.toPath(), true);
        videos = app.getVideos();
        images = new JsonReader(app).openImages();
    }

    @Test
    public void syncFileDownloadsTheVideoAndItsThumbnail() throws Exception {
        Recorder recorder = new Recorder();
        MediaSync.getInstance().syncFile(recorder, assets, videos.get(0));

        assertEquals("done", recorder.await());
        assertTrue(new File(assets, "videos/company.mp4").exists());
        assertTrue(new File(assets, "images/company.png").exists());
    }

    @Test
    public void syncFilesDownloadsImagesBeforeVideos() throws Exception {
        Recorder recorder = new Recorder();
        MediaSync.getInstance().syncFiles(recorder, assets, videos, images);
        assertEquals("done", recorder.await());
        // Images are reported before videos, and gallery-2 is reported by its file name.
        assertEquals(Arrays.asList("Plant", "images/gallery-2.png", "Company", "done"), recorder.events);

        new File(assets, "videos/company.mp4").delete();
        recorder = new Recorder();
        // This overload takes videos only, so the states show just the videos.
        MediaSync.getInstance().syncFiles(recorder, assets, videos);
        assertEquals("done", recorder.await());
        assertEquals(Arrays.asList("Company", "done"), recorder.events);
        assertTrue(new File(assets, "videos/company.mp4").exists());
    }

    @Test
    public void aFailedImageDoesNotStopTheVideos() throws Exception {
        // With gallery-1 gone, the server answers 404 for it.
        new File(served, "images/gallery-1.png").delete();
        Recorder recorder = new Recorder();
        MediaSync.getInstance().syncFiles(recorder, assets, videos, images);

        assertEquals("failed", recorder.await());
        // gallery-2 never appears, so the image group stopped at its failure, yet the video still
        // ran and the run ends in failed.
        assertEquals(Arrays.asList("Plant", "Company", "failed"), recorder.events);
        assertFalse(new File(assets, "images/gallery-2.png").exists());
        assertTrue(new File(assets, "videos/company.mp4").exists());
    }
}
