/*
 * Tests JsonReader's choice of German files under Robolectric's "de" qualifier. It also checks the
 * null or empty results JsonReader gives when no JSON files exist.
 */
package com.bradario.ifm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;

public class JsonReaderTest extends SyncTestCase {

    @Test
    @Config(qualifiers = "de")
    public void theGermanTwinIsReadInGerman() throws Exception {
        copy(SAMPLE, assets.toPath(), true);
        // Only the German twin carries this title, so reading it shows that up-html.de.json was
        // opened instead of up-html.json.
        write(new File(assets, "up-html.de.json"), "{\"1\": [{\"title\": \"Drucksensor im Einsatz\"}]}");

        assertEquals("Drucksensor im Einsatz", new JsonReader(app).openPresentation(1).get(0).getTitle());
    }

    @Test
    public void missingFilesGiveNullOrEmptyResults() {
        JsonReader reader = new JsonReader(app);

        assertNull(reader.openImages());
        assertNull(reader.openProduct("product-1.json"));
        assertTrue(reader.openProductCell(1).isEmpty());
        assertTrue(reader.openPresentation(1).isEmpty());
        // openDocuments still returns a PDFs object, but its lists stay null.
        assertNull(reader.openDocuments(1).getCataloges());
        assertTrue(app.getVideos().isEmpty());
    }
}
