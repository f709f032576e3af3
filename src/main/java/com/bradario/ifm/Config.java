/*
 * Holds the settings kept between runs: an offline flag, per-product download flags and a map of
 * file keys. App loads it from config.json at start, and save writes the whole object back. Gson
 * skips static fields, so FILE is never written into the JSON.
 */
package com.bradario.ifm;

import android.content.Context;

import com.bradario.ifm.model.DownloadInfo;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Saved as JSON in the app's files folder; App loads it on start.
 */
public class Config {

    static final String FILE = "config.json";

    private boolean offlineMode;
    // Keyed by the product's JSON name
    private Map<String, DownloadInfo> downloadInfos = new HashMap<>();
    private Map<String, String> files = new HashMap<>();

    public boolean isOfflineMode() {
        return offlineMode;
    }

    public DownloadInfo getDownloadInfo(String json) {
        // The first lookup creates an empty entry and stores it, so the next save writes that
        // entry too.
        return downloadInfos.computeIfAbsent(json, key -> new DownloadInfo());
    }

    public Map<String, String> getFiles() {
        return files;
    }

    public void save(Context context) {
        // Overwrites config.json with every instance field. A write error is only printed, so
        // callers get no sign that saving failed.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(context.getFilesDir(), FILE)), StandardCharsets.UTF_8)) {
            new Gson().toJson(this, writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
