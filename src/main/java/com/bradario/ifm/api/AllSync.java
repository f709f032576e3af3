/*
 * Downloads every asset for a list of owned products from the asset server into a local directory
 * on one background thread, and does nothing in offline mode. The calling thread reads each
 * product's cells, document set and presentation videos through the JSON reader. The worker thread
 * then syncs each product's documents, gallery and video, then the catalogs and leaflets, the
 * presentation videos, the app's general videos and the gallery images, in that order. Per-product
 * downloads are recorded in the files map from the config, under keys built from the product's
 * JSON name, and the config is saved after every product and every file. States, progress, failure
 * and completion go to the SyncCallback, and any failure in the phases after the products ends the
 * whole run.
 */
package com.bradario.ifm.api;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Pair;

import com.bradario.ifm.App;
import com.bradario.ifm.BuildConfig;
import com.bradario.ifm.JsonReader;
import com.bradario.ifm.R;
import com.bradario.ifm.model.DownloadInfo;
import com.bradario.ifm.model.Image;
import com.bradario.ifm.model.PDF;
import com.bradario.ifm.model.PDFs;
import com.bradario.ifm.model.Product;
import com.bradario.ifm.model.ProductCell;
import com.bradario.ifm.model.ProductCellType;
import com.bradario.ifm.model.ProductPDF;
import com.bradario.ifm.model.ProductPDFs;
import com.bradario.ifm.model.Video;
import com.bradario.ifm.util.DownloadHelper;
import com.bradario.ifm.util.PDFHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class AllSync {

    private final App app;
    private final Context context;
    /**
     * Reads the locally stored JSON data; it is built once per instance from the base context.
     */
    private final JsonReader jsonReader;

    /**
     * Takes the app's base context, which is used for string resources, for saving the config and
     * for the JSON reader.
     */
    public AllSync(App app) {
        this.app = app;
        context = app.getBaseContext();
        jsonReader = new JsonReader(context);
    }

    /**
     * In offline mode this returns at once and sends no callback. Otherwise the lists are gathered
     * on the calling thread, and the downloads run on a new thread, so the call returns before any
     * file is fetched. ownProducts must be non-null.
     */
    public void syncAllProduct(final DownloadHelper.SyncCallback callback, File assetsDirectory, List<Integer> ownProducts) {

        if(App.getConfig().isOfflineMode()){
            return;
        }

        List<ProductCell> products = new ArrayList<>();
        List<PDFs> catalogs = new ArrayList<>();
        List<Video> upvideos = new ArrayList<>();

        List<Image> images = jsonReader.openImages();

        // A null images list from the reader becomes an empty list, and a non-null one is copied
        // into a new list.
        if(null!=images)
            images = new ArrayList<>(images);
        else
        images = new ArrayList<>();

        // For each owned product id, this adds its product cells and presentation videos, and
        // exactly one PDFs entry.
        for (Integer id : ownProducts) {
            products.addAll(jsonReader.openProductCell(id));
            catalogs.add(jsonReader.openDocuments(id));
            upvideos.addAll(jsonReader.openPresentation(id));
        }

        // images is reassigned above, so it is not effectively final; this final alias lets the
        // runnable capture it.
        final List<Image> gallery = images;

        new Thread(new Runnable() {

            // Forwards per-product states tagged with the product currently being synced
            final DownloadHelper.SyncCallback cb = new DownloadHelper.SyncCallback() {

                @Override
                public void onSyncState(String state) {
                    callback.onSyncState(currentProduct, state);
                }

                // The group argument is dropped, and the state is forwarded with the current
                // product name in its place.
                @Override
                public void onSyncState(String group, String state) {
                    callback.onSyncState(currentProduct, state);
                }

                @Override
                public void onUpdateProgress(int progress) {
                    callback.onUpdateProgress(progress);
                }

                @Override
                public void onSyncDone() {
                    callback.onSyncDone();
                }

                @Override
                public void onSyncFailed() {
                    callback.onSyncFailed();
                }
            };

            // run sets this before each product's document, gallery and video syncs, so states
            // forwarded through cb carry that product's name.
            private String currentProduct;

            @Override
            public void run() {

                // getProducts runs here on the worker thread, and only cells of type PRODUCT reach
                // this loop, each paired with the product read from its JSON.
                for (Pair<ProductCell, Product> pair : new ArrayList<>(getProducts(products))) {

                    String json = Objects.requireNonNull(pair.first).getJson();
                    Product product = pair.second;

                    // A cell whose product came back null is skipped, but the config is still
                    // saved for it.
                    if(null!=product){

                        currentProduct = product.getProductName();
                        DownloadInfo downloadInfo = App.getConfig().getDownloadInfo(json);
                        Map<String, String> map = App.getConfig().getFiles();
                        // The three syncs set flags on downloadInfo and add keys to map. A failure
                        // inside them is only logged and does not call onSyncFailed, so the loop
                        // moves on to the next product.
                        syncDocuments(downloadInfo, map, product, cb, assetsDirectory, json);
                        syncGallery(downloadInfo, map, product, cb, json, assetsDirectory, context.getString(R.string.loading_image_n_of_n));
                        syncVideo(downloadInfo, map, product, cb, json, assetsDirectory);
                    }

                    App.getConfig().save(context);
                }

                // Catalogs and leaflets of the own products
                List<Pair<String, String>> files = new ArrayList<>();
                // Each PDFs entry contributes its catalogs and leaflets, sorted by title, as
                // (title, file name) pairs.
                for (PDFs catalog : catalogs)
                    for (PDF pdf : getCatalogs(catalog))
                        files.add(new Pair<>(pdf.getTitle(), pdf.getName()));

                for (Pair<String, String> pair : files) {

                    // These states go to the caller's callback, not to cb, so the document label
                    // is the group and no product name is attached.
                    callback.onSyncState(context.getString(R.string.item_document), pair.first);
                    File file = new File(assetsDirectory, Objects.requireNonNull(pair.second));
                    String url = BuildConfig.SERVER_URL + pair.second;

                    // A file that is already present is not fetched again. A failed download sends
                    // onSyncFailed and returns, so onSyncDone is never reached.
                    if (!file.exists()) {
                        try {
                            DownloadHelper.getInstance().downloadFile(file, url, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onSyncFailed();
                            return;
                        }
                    }

                    App.getConfig().save(context);
                }

                // Presentation videos of the own products
                List<Video> videos = new ArrayList<>(getVideos(upvideos));

                for (Video video : videos) {

                    callback.onSyncState(context.getString(R.string.item_video), video.getTitle());

                    File file = new File(assetsDirectory, video.getName());
                    String url = BuildConfig.SERVER_URL + video.getName();

                    File thumb = new File(assetsDirectory, video.getThumbnail());
                    String thumb_url = BuildConfig.SERVER_URL + video.getThumbnail();

                    // Only the video file's existence is checked. When it is missing, the
                    // thumbnail is fetched first without progress, then the video with progress.
                    // On failure the partial video file is deleted, so a later run fetches it
                    // again.
                    if (!file.exists()) {
                        try {
                            DownloadHelper.getInstance().downloadFile(thumb, thumb_url);
                            DownloadHelper.getInstance().downloadFile(file, url, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            callback.onSyncFailed();
                            return;
                        }
                    }

                    App.getConfig().save(context);
                }

                // General videos of the app
                videos = app.getVideos();
                // Sorts the list returned by app.getVideos() by title; a null title would make the
                // comparator throw.
                Collections.sort(videos, (v1, v2) -> v1.getTitle().compareTo(v2.getTitle()));

                for (Video video : videos) {

                    callback.onSyncState(context.getString(R.string.item_video), video.getTitle());

                    File file = new File(assetsDirectory, video.getName());
                    String url = BuildConfig.SERVER_URL + video.getName();

                    File thumb = new File(assetsDirectory, video.getThumbnail());
                    String thumb_url = BuildConfig.SERVER_URL + video.getThumbnail();

                    if (!file.exists()) {
                        try {
                            DownloadHelper.getInstance().downloadFile(thumb, thumb_url);
                            DownloadHelper.getInstance().downloadFile(file, url, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            callback.onSyncFailed();
                            return;
                        }
                    }

                    App.getConfig().save(context);
                }

                // Gallery images
                for (Image image : new ArrayList<>(gallery)) {

                    // TextUtils.isEmpty covers both a null and an empty title, and in either case
                    // the image name is shown instead.
                    callback.onSyncState(TextUtils.isEmpty(image.getTitle()) ? image.getName() : image.getTitle());

                    File file = new File(assetsDirectory, image.getName());
                    String url = BuildConfig.SERVER_URL + image.getName();

                    if (!file.exists()) {
                        try {
                            DownloadHelper.getInstance().downloadFile(file, url, callback);
                        } catch (Exception e) {
                            e.printStackTrace();
                            file.delete();
                            callback.onSyncFailed();
                            return;
                        }
                    }

                    App.getConfig().save(context);
                }


                // Reached only when no download in the catalog, video or image phases threw.
                callback.onSyncDone();
            }
        }).start();
    }

    /**
     * ret counts the groups whose loadPdfs returned 1. If only the bulletins fail, ret is 1 and
     * the documents flag is left as it was. The flag becomes true only when every group succeeded,
     * and a product without documents gets false.
     */
    private void syncDocuments(DownloadInfo downloadInfo, Map<String, String> map, Product product, DownloadHelper.SyncCallback callback, File assetsDirectory, String json) {
        if (product.hasDocuments()) {
            int ret = 0;
            ProductPDFs pdfs = product.getPdfs();
            if (pdfs.hasDatasheets())
                ret += loadPdfs(callback, assetsDirectory, json, map, pdfs.getDatasheets(), context.getString(R.string.loading_datasheet_n_of_n));
            if (pdfs.hasBulletins())
                ret += loadPdfs(callback, assetsDirectory, json, map, pdfs.getBulletins(), context.getString(R.string.loading_bulletin_n_of_n));
            if (pdfs.hasCataloges())
                ret += loadPdfs(callback, assetsDirectory, json, map, pdfs.getCataloges(), context.getString(R.string.loading_cataloge_n_of_n));

            if (ret == 0) downloadInfo.setDocuments(true);
        } else {
            downloadInfo.setDocuments(false);
        }
    }

    /**
     * Each image not yet recorded in the map is downloaded, then recorded. The first failure
     * returns without touching the gallery flag, and images recorded before it stay recorded. With
     * no failure the flag becomes true, even when every image was already recorded.
     */
    private void syncGallery(DownloadInfo downloadInfo, Map<String, String> map, Product product, DownloadHelper.SyncCallback callback, String json, File assetsDirectory, String format) {
        if (product.hasGallery()) {
            int size = product.getImages().size();
            for (int i = 0; i < size; i++) {
                // format takes a 1-based index and the total; the second of five images gives the
                // arguments 2 and 5.
                callback.onSyncState(String.format(format, i + 1, size));
                String source = product.getImages().get(i);
                // A key such as a.json:g:img.jpg is built from the product JSON and the image
                // name, and an entry whose value is null counts as missing.
                String key = json + ":g:" + source;
                if (!map.containsKey(key) || map.get(key) == null) {
                    File image = new File(assetsDirectory, source);
                    String url = BuildConfig.SERVER_URL + source;
                    try {
                        DownloadHelper.getInstance().downloadFile(image, url, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    map.put(key, source);
                }
            }
            downloadInfo.setGallery(true);
        } else {
            downloadInfo.setGallery(false);
        }
    }

    /**
     * The video flag is set to true only right after a fresh download. When the key is already
     * recorded, the flag is left unchanged. On failure the partial video is deleted and the key is
     * not recorded.
     */
    private void syncVideo(DownloadInfo downloadInfo, Map<String, String> map, Product product, DownloadHelper.SyncCallback callback, String json, File assetsDirectory) {
        if (product.hasVideo()) {
            callback.onSyncState(context.getString(R.string.loading_video));
            String source = product.getVideo().getName();
            String thumb = product.getVideo().getThumbnail();
            String key = json + ":v:" + source;
            if (!map.containsKey(key) || map.get(key) == null) {
                File video = new File(assetsDirectory, source);
                File vthumb = new File(assetsDirectory, thumb);
                String url = BuildConfig.SERVER_URL + source;
                String vt_url = BuildConfig.SERVER_URL + thumb;
                try {
                    DownloadHelper.getInstance().downloadFile(vthumb, vt_url);
                    DownloadHelper.getInstance().downloadFile(video, url, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    video.delete();
                    return;
                }
                map.put(key, source);
                downloadInfo.setVideo(true);
            }
        } else {
            downloadInfo.setVideo(false);
        }
    }

    /**
     * Joins the catalogs and the leaflets, where either list may be null, and sorts the result by
     * title.
     */
    private List<PDF> getCatalogs(PDFs catalog) {
        List<PDF> files = new ArrayList<>();
        if (catalog.getCataloges() != null)
            files.addAll(catalog.getCataloges());
        if (catalog.getLeaflets() != null)
            files.addAll(catalog.getLeaflets());
        Collections.sort(files, (p1, p2) -> p1.getTitle().compareTo(p2.getTitle()));
        return files;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    private List<Video> getVideos(List<Video> videos) {
        Collections.sort(videos, (v1, v2) -> v1.getTitle().compareTo(v2.getTitle()));
        return videos;
    }

    /**
     * Keeps only the PRODUCT cells, each paired with the product read from its JSON; the caller
     * checks that product for null.
     */
    private List<Pair<ProductCell, Product>> getProducts(List<ProductCell> cells) {

        List<Pair<ProductCell, Product>> res = new ArrayList<>();

        for (ProductCell cell : cells)
            if(cell.getType() == ProductCellType.PRODUCT)
                res.add(new Pair<>(cell, jsonReader.openProduct(cell.getJson())));

        return res;
    }

    // Returns 1 if a download failed, 0 otherwise
    private int loadPdfs(DownloadHelper.SyncCallback callback, File assetsDirectory, String json, Map<String, String> map, List<ProductPDF> pdfs, String format) {
        int size = pdfs.size();
        for (int i = 0; i < size; i++) {
            // With three PDFs, the first state is formatted with the arguments 1 and 3, and the
            // last with 3 and 3.
            callback.onSyncState(String.format(format, i + 1, size));
            String source = pdfs.get(i).getName();
            String key = json + ":p:" + source;
            if (!map.containsKey(key) || map.get(key) == null) {
                File pdf = new File(assetsDirectory, source);
                String url = BuildConfig.SERVER_URL + source;
                try {
                    DownloadHelper.getInstance().downloadFile(pdf, url, callback);
                    // A preview is written next to the PDF under the name plus _preview. If it
                    // fails, that counts as a failed download: the key is not recorded, so both
                    // the PDF and the preview are tried again next time.
                    PDFHelper.generatePdfPreview(pdf, new File(assetsDirectory, source + "_preview"));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The first failure ends this list, and the later PDFs in it are not tried.
                    return 1;
                }
                map.put(key, source);
            }
        }
        return 0;
    }
}
