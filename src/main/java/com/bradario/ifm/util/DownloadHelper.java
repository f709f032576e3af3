package com.bradario.ifm.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Single shared instance, created on the first getInstance call.
 */
public class DownloadHelper {

    private static DownloadHelper instance;

    public interface SyncCallback {
        void onSyncState(String state);

        void onSyncState(String group, String state);

        // Percent of the current file
        void onUpdateProgress(int progress);

        void onSyncDone();

        void onSyncFailed();
    }

    public interface BaseSyncCallback {
        void onBaseSyncDone();

        void onProductSyncDone();

        void onAssetsSyncDone(boolean updated);
    }

    public static DownloadHelper getInstance() {
        if (instance == null) {
            instance = new DownloadHelper();
        }
        return instance;
    }

    public boolean downloadFile(File file, String url) throws IOException {
        return downloadFile(file, url, null);
    }

    /**
     * Returns false when the server answers that the existing file is not modified, which leaves
     * it as it is, and true when new data was written. A failed transfer deletes the file.
     */
    public boolean downloadFile(File file, String url, SyncCallback callback) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (file.exists())
                connection.setIfModifiedSince(file.lastModified());
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_MODIFIED)
                return false;
            if (code / 100 != 2)
                throw new IOException("HTTP " + code + " for " + url);

            file.getParentFile().mkdirs();
            long total = connection.getContentLengthLong();
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (callback != null && total > 0)
                        callback.onUpdateProgress((int) (done * 100 / total));
                }
            } catch (IOException e) {
                // A transfer that breaks off leaves no partial file, so the next sync fetches it again.
                file.delete();
                throw e;
            }
            return true;
        } finally {
            connection.disconnect();
        }
    }
}
