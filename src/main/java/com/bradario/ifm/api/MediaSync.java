/*
 * Downloads videos with their thumbnails, and gallery images, from the asset server into a local
 * directory on a new background thread, and skips any item whose main file already exists. In
 * offline mode every entry point returns without a callback. syncFiles fetches the images first,
 * then the videos, and sends onSyncFailed if either list failed, otherwise onSyncDone; a null list
 * is skipped. The shared instance is created lazily on the first getInstance call.
 */
package com.bradario.ifm.api;

import android.text.TextUtils;

import com.bradario.ifm.App;
import com.bradario.ifm.BuildConfig;
import com.bradario.ifm.model.Image;
import com.bradario.ifm.model.Video;
import com.bradario.ifm.util.DownloadHelper;

import java.io.File;
import java.util.List;

public class MediaSync {

    private static MediaSync instance;

    public static MediaSync getInstance() {
        if (instance == null) {
            instance = new MediaSync();
        }
        return instance;
    }

    /**
     * Only the video file's existence is checked. When it is missing, the thumbnail is fetched
     * without progress, then the video with progress. On failure the partial video is deleted and
     * onSyncFailed is sent.
     */
    public void syncFile(DownloadHelper.SyncCallback callback, File assetsDirectory, Video video) {
        if(App.getConfig().isOfflineMode()){
            return;
        }

        new Thread(() -> {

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

            callback.onSyncDone();

        }).start();
    }

    public void syncFiles(DownloadHelper.SyncCallback callback, File assetsDirectory, List<Video> videos) {
        // Passing null for the images means only the videos are synced.
        syncFiles(callback, assetsDirectory, videos, null);
    }

    public void syncFiles(DownloadHelper.SyncCallback callback, File assetsDirectory, List<Video> videos, List<Image> images) {

        if(App.getConfig().isOfflineMode()){
            return;
        }

        new Thread(() -> {

            boolean imagesOk = true;
            if(images != null)
                imagesOk = syncImages(callback, assetsDirectory, images);

            // The videos are tried even when the images failed; the two results are combined
            // below.
            boolean videosOk = true;
            if (videos != null)
                videosOk = syncVideos(callback, assetsDirectory, videos);

            if(!imagesOk || !videosOk)
                callback.onSyncFailed();
            else callback.onSyncDone();

        }).start();
    }

    /**
     * Returns false at the first failure, leaving the rest of the list untried. Only the video
     * file is deleted, not a thumbnail that was downloaded whole.
     */
    private boolean syncVideos(DownloadHelper.SyncCallback callback, File assetsDirectory, List<Video> videos) {

        for (Video video : videos) {

            callback.onSyncState(video.getTitle());

            File file = new File(assetsDirectory, video.getName());
            String url = BuildConfig.SERVER_URL + video.getName();
            File thumb = new File(assetsDirectory, video.getThumbnail());
            String thumb_url = BuildConfig.SERVER_URL + video.getThumbnail();

            // A thumbnail is fetched only when its video is missing, so a present video with a
            // missing thumbnail is left as it is.
            if (!file.exists()) {
                try {
                    DownloadHelper.getInstance().downloadFile(thumb, thumb_url);
                    DownloadHelper.getInstance().downloadFile(file, url, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    return false;
                }
            }

        }

        return true;
    }

    /**
     * Uses the same first-failure rule as syncVideos, and the file name is shown when the title is
     * null or empty.
     */
    private boolean syncImages(DownloadHelper.SyncCallback callback, File assetsDirectory, List<Image> images) {

        for (Image image : images) {

            callback.onSyncState(TextUtils.isEmpty(image.getTitle()) ? image.getName() : image.getTitle());

            File file = new File(assetsDirectory, image.getName());
            String url = BuildConfig.SERVER_URL + image.getName();

            if (!file.exists()) {
                try {
                    DownloadHelper.getInstance().downloadFile(file, url, callback);
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                    return false;
                }
            }

        }

        return true;
    }
}
