/*
 * Runs the whole start-up flow through Launch. It checks that the last shown line is the done
 * text, that a product state was shown, and that files from each sync stage are on disk.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.List;

import host.Launch;

public class StartTest extends SyncTestCase {

    @Test
    public void theLauncherSyncsEverythingAndShowsTheDoneLine() throws Exception {
        List<String> shown = Launch.run();

        assertEquals(app.getString(R.string.sync_done), shown.get(shown.size() - 1));
        assertTrue(shown.contains("Pressure sensor: Loading video"));
        for (String name : new String[]{"products.json", "product-2.json", "docs/datasheet.pdf_preview", "videos/company.mp4"})
            assertTrue(name, new File(assets, name).exists());
    }
}
