package com.bradario.ifm;

import android.content.Context;

import com.bradario.ifm.model.Image;
import com.bradario.ifm.model.PDFs;
import com.bradario.ifm.model.Product;
import com.bradario.ifm.model.ProductCell;
import com.bradario.ifm.model.Video;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads the JSON files that the sync classes download to the app's files folder. Files that have
 * a German twin are read from it when the app's language is German.
 */
public class JsonReader {

    private final Context context;
    private final Gson gson = new Gson();

    public JsonReader(Context context) {
        this.context = context;
    }

    /**
     * Null when gallery.json is missing or unreadable.
     */
    public List<Image> openImages() {
        return open("gallery.json", new TypeToken<List<Image>>() {}.getType());
    }

    /**
     * The root cells of products.json; empty when the file is missing or unreadable.
     */
    public List<ProductCell> openProductCells() {
        List<ProductCell> cells = open(localized("products.json"), new TypeToken<List<ProductCell>>() {}.getType());
        return cells != null ? cells : new ArrayList<>();
    }

    public List<ProductCell> openProductCell(int id) {
        List<ProductCell> cells = new ArrayList<>();
        for (ProductCell cell : openProductCells())
            if (cell.getId() == id)
                cells.add(cell);
        return cells;
    }

    /**
     * pdfs-new.json maps product ids to their PDFs; an id without any gives empty PDFs.
     */
    public PDFs openDocuments(int id) {
        Map<Integer, PDFs> documents = open(localized("pdfs-new.json"), new TypeToken<Map<Integer, PDFs>>() {}.getType());
        PDFs pdfs = documents != null ? documents.get(id) : null;
        return pdfs != null ? pdfs : new PDFs();
    }

    /**
     * up-html.json maps product ids to their presentation videos.
     */
    public List<Video> openPresentation(int id) {
        Map<Integer, List<Video>> presentations = open(localized("up-html.json"), new TypeToken<Map<Integer, List<Video>>>() {}.getType());
        List<Video> videos = presentations != null ? presentations.get(id) : null;
        return videos != null ? videos : new ArrayList<>();
    }

    /**
     * Null when the product file is missing or unreadable.
     */
    public Product openProduct(String json) {
        return open(json, Product.class);
    }

    <T> T open(String name, Type type) {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(context.getFilesDir(), name)), StandardCharsets.UTF_8)) {
            return gson.fromJson(reader, type);
        } catch (IOException | JsonParseException e) {
            return null;
        }
    }

    private String localized(String name) {
        String language = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
        return "de".equals(language) ? name.replace(".json", ".de.json") : name;
    }
}
