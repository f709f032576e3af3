/*
 * Refreshes the app's JSON data files, and the images those files reference, from the asset
 * server, with each job on its own background thread. syncJson always downloads a fixed list of
 * JSON files, many paired with a .de variant. syncProducts downloads the JSON of each PRODUCT
 * cell. syncAssets downloads preview, background and thumbnail images only when they are missing.
 * Download errors are only logged, and each job still ends with its done callback. data_updated is
 * shared by all jobs on the one instance.
 */
package com.bradario.ifm.api;

import com.bradario.ifm.App;
import com.bradario.ifm.BuildConfig;
import com.bradario.ifm.model.PDF;
import com.bradario.ifm.model.PDFs;
import com.bradario.ifm.model.Product;
import com.bradario.ifm.model.ProductCell;
import com.bradario.ifm.model.ProductCellType;
import com.bradario.ifm.model.Video;
import com.bradario.ifm.util.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class JsonSync {

    private static JsonSync instance;
    /**
     * Overwritten by each download call that returns normally, so it holds only the result of the
     * most recent one; a call that throws leaves it unchanged.
     */
    private boolean data_updated;

    public static JsonSync getInstance() {
        if (instance == null) {
            instance = new JsonSync();
        }
        return instance;
    }

    public void syncJson(DownloadHelper.BaseSyncCallback callback, File assetsDirectory) {

        new Thread(() -> {
            // Each file is fetched again even if it exists, in this fixed order, one after another
            // on the worker thread.
            syncFile(assetsDirectory, "products.json");
            syncFile(assetsDirectory, "products.de.json");
            syncFile(assetsDirectory, "news.json");
            syncFile(assetsDirectory, "news.de.json");
            syncFile(assetsDirectory, "pdfs-new.json");
            syncFile(assetsDirectory, "pdfs-new.de.json");
            syncFile(assetsDirectory, "up-html.json");
            syncFile(assetsDirectory, "up-html.de.json");
            syncFile(assetsDirectory, "filter.json");
            syncFile(assetsDirectory, "filter.de.json");
            syncFile(assetsDirectory, "videos.json");
            syncFile(assetsDirectory, "gallery.json");
            callback.onBaseSyncDone();
        }).start();

    }

    public void syncProducts(DownloadHelper.BaseSyncCallback callback, File assetsDirectory, List<ProductCell> rootProducts) {

        new Thread(() -> {

            // A null list returns from the thread without calling onProductSyncDone.
            if(null==rootProducts) return;

            for(ProductCell rootProduct : rootProducts) {

                // Only cells of type PRODUCT have their JSON fetched; other cell types are
                // skipped.
                if(rootProduct.getType() == ProductCellType.PRODUCT){
                    syncFile(assetsDirectory, rootProduct.getJson());
                }

            }
            callback.onProductSyncDone();
        }).start();

    }

    /**
     * Every list and pdfs, as well as its getters, must be non-null. Only null products are
     * skipped.
     */
    public void syncAssets(DownloadHelper.BaseSyncCallback callback, File assetsDirectory, List<Product> products, List<Video> upvideos, List<Video> videos, PDFs pdfs) {

        new Thread(() ->
        {
            // Each product contributes its preview image and its background image, and each video
            // and each package, catalog and leaflet contributes its thumbnail.
            for (Product product : products) {

                if(null==product)
                    continue;

                syncFileIfNotExist(assetsDirectory, product.getPreviewImage());
                syncFileIfNotExist(assetsDirectory, product.getBackgroundImage());
            }

            for (Video video : upvideos)
                syncFileIfNotExist(assetsDirectory, video.getThumbnail());


            for (Video video : videos)
                syncFileIfNotExist(assetsDirectory, video.getThumbnail());


            for (PDF pdf : pdfs.getPackages())
                syncFileIfNotExist(assetsDirectory, pdf.getThumbnail());


            for (PDF pdf : pdfs.getCataloges())
                syncFileIfNotExist(assetsDirectory, pdf.getThumbnail());


            for (PDF pdf : pdfs.getLeaflets())
                syncFileIfNotExist(assetsDirectory, pdf.getThumbnail());


            // Passes data_updated as the last download that returned left it, or as an earlier job
            // left it if no download ran.
            callback.onAssetsSyncDone(data_updated);

        }).start();
    }

    /**
     * Unlike syncFileIfNotExist, this downloads whether or not the file already exists.
     */
    private void syncFile(File assetsDirectory, String filename) {
        // In offline mode nothing is fetched, and the job that called this still reports done.
        if(App.getConfig().isOfflineMode()){
            return;
        }

        File file = new File(assetsDirectory, filename);
        String url = BuildConfig.SERVER_URL + filename;
        try {
            data_updated = DownloadHelper.getInstance().downloadFile(file, url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void syncFileIfNotExist(File assetsDirectory, String filename) {
        if(App.getConfig().isOfflineMode()){
            return;
        }

        File file = new File(assetsDirectory, filename);
        String url = BuildConfig.SERVER_URL + filename;

        // A file that already exists is not fetched, and data_updated keeps its previous value.
        if (!file.exists()) {
            try {
                data_updated = DownloadHelper.getInstance().downloadFile(file, url);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
