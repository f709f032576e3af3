/*
 * Runs a three-stage sync at start. onCreate starts the base JSON sync, onBaseSyncDone reads the
 * root product cells and syncs their files, and onProductSyncDone passes the cells' ids to the
 * full product sync. The cells read in the second stage are kept in rootProducts for the third, so
 * onProductSyncDone relies on onBaseSyncDone having run first. States and progress are posted to
 * the UI thread because the callbacks arrive on other threads.
 */
package com.bradario.ifm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bradario.ifm.api.AllSync;
import com.bradario.ifm.api.JsonSync;
import com.bradario.ifm.model.ProductCell;
import com.bradario.ifm.util.DownloadHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Syncs the base JSON files, then the root products, then everything they need, and shows each
 * state on the way. The callbacks come on background threads.
 */
public class MainActivity extends Activity implements DownloadHelper.BaseSyncCallback, DownloadHelper.SyncCallback {

    private TextView status;
    private ProgressBar progress;
    /**
     * Set in onBaseSyncDone and read in onProductSyncDone. It is null until the base sync has
     * finished.
     */
    private List<ProductCell> rootProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        status = findViewById(R.id.status);
        progress = findViewById(R.id.progress);
        JsonSync.getInstance().syncJson(this, getFilesDir());
    }

    @Override
    public void onBaseSyncDone() {
        // Read only after the base sync, so the cells come from the freshly downloaded
        // products.json, or from its German twin when the language is German.
        rootProducts = new JsonReader(this).openProductCells();
        JsonSync.getInstance().syncProducts(this, getFilesDir(), rootProducts);
    }

    @Override
    public void onProductSyncDone() {
        List<Integer> ownProducts = new ArrayList<>();
        for (ProductCell cell : rootProducts)
            ownProducts.add(cell.getId());
        // Each root cell's id counts as one of the user's own products. For cells with ids 1 and 2
        // the list is [1, 2].
        new AllSync((App) getApplication()).syncAllProduct(this, getFilesDir(), ownProducts);
    }

    /**
     * Left empty because this activity never starts an asset sync.
     */
    @Override
    public void onAssetsSyncDone(boolean updated) {
    }

    @Override
    public void onSyncState(String state) {
        show(state);
    }

    @Override
    public void onSyncState(String group, String state) {
        show(group + ": " + state);
    }

    @Override
    public void onUpdateProgress(int percent) {
        // The percent refers to the current file only, so the bar restarts for each download.
        runOnUiThread(() -> progress.setProgress(percent));
    }

    @Override
    public void onSyncDone() {
        show(getString(R.string.sync_done));
    }

    @Override
    public void onSyncFailed() {
        show(getString(R.string.sync_failed));
    }

    private void show(String text) {
        runOnUiThread(() -> status.setText(text));
    }
}
