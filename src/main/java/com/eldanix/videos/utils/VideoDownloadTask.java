package com.eldanix.videos.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one url into a folder, under the url's last path segment, reporting percent progress.
 * The result is the saved file's path, or null on failure; a partial file is deleted on failure
 * or cancel.
 */
public class VideoDownloadTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "VideoDownloadTask";

    public interface DownloadCallback {
        void onProgress(int percent);

        /** The saved file's path, or null when the download failed. */
        void onComplete(String filePath);

        void onCancelled();
    }

    private final String folder;
    private final DownloadCallback callback;

    /** The context is not needed for the download itself. */
    public VideoDownloadTask(Context context, String folder, DownloadCallback callback) {
        this.folder = folder;
        this.callback = callback;
    }

    @Override
    protected String doInBackground(String... urls) {
        String url = urls.length > 0 ? urls[0] : null;
        if (url == null || url.isEmpty()) {
            return null;
        }
        File file = new File(folder, fileName(url));
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        boolean created = false;
        boolean saved = false;
        try {
            connection = MediaUtils.openGet(url);
            if (connection == null) {
                return null;
            }
            long total = connection.getContentLength();
            new File(folder).mkdirs();
            in = connection.getInputStream();
            out = new FileOutputStream(file);
            created = true;
            byte[] buffer = new byte[8192];
            long done = 0;
            int lastPercent = -1;
            int count;
            while ((count = in.read(buffer)) != -1) {
                if (isCancelled()) {
                    return null;
                }
                out.write(buffer, 0, count);
                done += count;
                if (total > 0) {
                    int percent = (int) (done * 100 / total);
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        publishProgress(percent);
                    }
                }
            }
            saved = !isCancelled();
            return saved ? file.getPath() : null;
        } catch (IOException e) {
            Log.d(TAG, "download of " + url + " failed: " + e);
            return null;
        } finally {
            MediaUtils.closeQuietly(in);
            MediaUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
            if (created && !saved) {
                file.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        callback.onProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String filePath) {
        callback.onComplete(filePath);
    }

    @Override
    protected void onCancelled() {
        callback.onCancelled();
    }

    /** "https://host/talks/a_talk-320k.mp4?apikey=1" gives "a_talk-320k.mp4". */
    private static String fileName(String url) {
        String path;
        try {
            path = new URL(url).getPath();
        } catch (IOException e) {
            path = url;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? String.valueOf(url.hashCode()) : name;
    }
}
