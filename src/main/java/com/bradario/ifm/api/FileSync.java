/*
 * Downloads one file, or a list of files given as (label, name) pairs, from the asset server into
 * a local directory on a new background thread, and skips any file that already exists. In offline
 * mode both methods return without any callback; otherwise each thread ends with exactly one call,
 * either onSyncFailed or onSyncDone. The shared instance is created lazily on the first
 * getInstance call.
 */
package com.bradario.ifm.api;

import androidx.core.util.Pair;

import com.bradario.ifm.App;
import com.bradario.ifm.BuildConfig;
import com.bradario.ifm.util.DownloadHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

public class FileSync {

    private static FileSync instance;

    public static FileSync getInstance() {
        if (instance == null) {
            instance = new FileSync();
        }
        return instance;
    }

    public void syncFile(DownloadHelper.SyncCallback callback, File assetsDirectory, String filename) {
        if(App.getConfig().isOfflineMode()){
            return;
        }

        new Thread(() -> {

            File file = new File(assetsDirectory, filename);
            String url = BuildConfig.SERVER_URL + filename;

            // An existing file counts as done without a download, and an IOException sends
            // onSyncFailed without deleting the file.
            if (!file.exists()) {
                try {
                    DownloadHelper.getInstance().downloadFile(file, url, callback);
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onSyncFailed();
                    return;
                }
            }

            callback.onSyncDone();

        }).start();
    }

    public void syncFiles(DownloadHelper.SyncCallback callback, File assetsDirectory, List<Pair<String, String>> filenames) {

        if(App.getConfig().isOfflineMode()){
            return;
        }

        new Thread(() -> {

            // pair.first is shown as the state and pair.second is the file name, which must be
            // non-null. The first failure deletes the partial file, sends onSyncFailed and stops,
            // so later files are not fetched.
            for(Pair<String,String> pair : filenames){

                callback.onSyncState(pair.first);

                File file = new File(assetsDirectory, Objects.requireNonNull(pair.second));
                String url = BuildConfig.SERVER_URL + pair.second;

                if (!file.exists()) {
                    try {
                        DownloadHelper.getInstance().downloadFile(file, url, callback);
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        callback.onSyncFailed();
                        return;
                    }
                }
            }

            callback.onSyncDone();

        }).start();
    }
}
