package com.eldanix.videos.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.eldanix.videos.entity.Talk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Helpers for media times, talk urls, local files and cached web content.
 */
public class MediaUtils {

    private static final String TAG = "MediaUtils";

    /** 65,000 ms gives "01:05"; 3,725,000 ms gives "1:02:05". */
    public static String formatTime(long ms) {
        if (ms < 0) {
            ms = 0;
        }
        long totalSeconds = ms / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /** URL-encodes the text as UTF-8. */
    public static String urlEncode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported
            throw new IllegalStateException(e);
        }
    }

    /** True for an http(s) url or the path of an existing local file. */
    public static boolean isPlayableUrl(String url) {
        if (url == null || url.isEmpty()) {
            return false;
        }
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return true;
        }
        return fileExists(url);
    }

    /** The url repeat listening downloads: the default video, else the audio podcast, else null. */
    public static String getDownloadUrl(Talk talk) {
        if (!isEmpty(talk.getDefaultVideoUrl())) {
            return talk.getDefaultVideoUrl();
        }
        if (!isEmpty(talk.getAudioPodcastUrl())) {
            return talk.getAudioPodcastUrl();
        }
        return null;
    }

    /**
     * The talk's video url for a quality index of PlaybackSpeeds.VIDEO_QUALITY_NAMES, or its
     * default url when the talk has none for that quality; null when it has neither.
     */
    public static String getVideoPath(Talk talk, int qualityIndex) {
        String url = null;
        switch (qualityIndex) {
            case 0:
                url = talk.get180kUrl();
                break;
            case 1:
                url = talk.getDefaultVideoUrl();
                break;
            case 2:
                url = talk.get950kUrl();
                break;
            case 3:
                url = talk.get1500kUrl();
                break;
            default:
                break;
        }
        if (isEmpty(url)) {
            url = talk.getDefaultVideoUrl();
        }
        return isEmpty(url) ? null : url;
    }

    /** The talk's local video path when that file exists, else null. */
    public static String getCachedVideoPath(Talk talk) {
        String path = talk.getLocalVideoPath();
        return fileExists(path) ? path : null;
    }

    public static boolean fileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public static boolean deleteVideoFile(Context context, String path) {
        return deleteFile(path);
    }

    /** Removes the files saved for a talk besides its video (its thumbnail). */
    public static void deleteTalkFiles(Context context, long id) {
        deleteFile(getThumbFilePath(context, id));
    }

    public static String getThumbFilePath(Context context, long id) {
        return new File(context.getFilesDir(), "thumb_" + id + ".png").getPath();
    }

    /** Saves the talk's thumbnail as PNG into the files dir; a null bitmap is ignored. */
    public static void saveThumbnail(Context context, Bitmap bitmap, long id) {
        if (bitmap == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getThumbFilePath(context, id));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            Log.e(TAG, "saveThumbnail failed", e);
        } finally {
            closeQuietly(out);
        }
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** A GET of the url, following redirects; null (logged) when it answers other than 2xx. */
    static HttpURLConnection openGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        int code = connection.getResponseCode();
        if (code < 200 || code >= 300) {
            Log.d(TAG, "GET " + url + " answered " + code);
            connection.disconnect();
            return null;
        }
        return connection;
    }

    static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Web content cached as a file: the body of a url is kept as dir/key and served from there
     * while it is younger than a maximum age.
     */
    public static class CachedFetcher {

        /**
         * Returns dir/key when that file is younger than maxAgeMs, else GETs the url (following
         * redirects, read as UTF-8), stores the body as dir/key and returns it. When the GET fails
         * it returns the stale file if there is one, else "".
         * <p>
         * The three trailing flags are passed as true by every caller and their meaning can't be
         * told from the calls; they are accepted and not used.
         */
        public static String fetch(String url, File dir, String key, Context context, long maxAgeMs,
                                   boolean flag1, boolean flag2, boolean flag3) {
            File file = new File(dir, key);
            if (file.exists() && System.currentTimeMillis() - file.lastModified() < maxAgeMs) {
                String cached = readFile(file);
                if (cached != null) {
                    return cached;
                }
            }

            String body = download(url);
            if (body != null) {
                writeFile(file, body);
                return body;
            }

            if (file.exists()) {
                String stale = readFile(file);
                if (stale != null) {
                    return stale;
                }
            }
            return "";
        }

        private static String download(String url) {
            HttpURLConnection connection = null;
            try {
                connection = openGet(url);
                return connection == null ? null : readStream(connection.getInputStream());
            } catch (IOException e) {
                Log.d(TAG, "GET " + url + " failed: " + e);
                return null;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        private static String readFile(File file) {
            try {
                return readStream(new FileInputStream(file));
            } catch (IOException e) {
                return null;
            }
        }

        private static String readStream(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[8192];
                int count;
                while ((count = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, count);
                }
                return buffer.toString("UTF-8");
            } finally {
                closeQuietly(in);
            }
        }

        private static void writeFile(File file, String body) {
            OutputStream out = null;
            try {
                out = new FileOutputStream(file);
                out.write(body.getBytes("UTF-8"));
            } catch (IOException e) {
                Log.d(TAG, "caching " + file + " failed: " + e);
            } finally {
                closeQuietly(out);
            }
        }
    }
}
