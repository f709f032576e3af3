/*
 * Checks that offlineMode read from a saved config.json makes every sync entry point do nothing.
 * syncJson still reports base done but creates nothing in its target folder. The other calls give
 * no closing callback and write no files.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bradario.ifm.api.AllSync;
import com.bradario.ifm.api.FileSync;
import com.bradario.ifm.api.JsonSync;
import com.bradario.ifm.api.MediaSync;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

public class OfflineTest extends SyncTestCase {

    @Test
    public void offlineModeFromTheSavedConfigStopsEverySync() throws Exception {
        copy(SAMPLE, assets.toPath(), true);
        write(new File(assets, Config.FILE), "{\"offlineMode\": true}");
        // onCreate reloads App's static Config from the file written just above.
        app.onCreate();

        Recorder base = new Recorder();
        // This folder does not exist, and it staying absent shows that syncJson wrote nothing.
        JsonSync.getInstance().syncJson(base, new File(assets, "offline"));
        assertEquals("base done", base.await());

        Recorder recorder = new Recorder();
        new AllSync(app).syncAllProduct(recorder, assets, Arrays.asList(1, 2));
        FileSync.getInstance().syncFile(recorder, assets, "docs/catalogue.pdf");
        FileSync.getInstance().syncFiles(recorder, assets, Collections.emptyList());
        MediaSync.getInstance().syncFile(recorder, assets, app.getVideos().get(0));
        // Null lists are passed too, since offline mode must return before they are used.
        MediaSync.getInstance().syncFiles(recorder, assets, null, null);
        // Half a second without a closing call is taken to mean that none will come.
        assertFalse(recorder.closedWithin(500));
        assertFalse(new File(assets, "offline").exists());
        assertFalse(new File(assets, "docs").exists());
        assertFalse(new File(assets, "videos").exists());
    }
}
