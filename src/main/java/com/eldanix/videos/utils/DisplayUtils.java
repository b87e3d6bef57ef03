package com.eldanix.videos.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all kept in the SharedPreferences file "TED_PREFERENCES".
 */
public class DisplayUtils {

    private static final String PREFERENCES_NAME = "TED_PREFERENCES";

    private static final String KEY_PREMIUM = "premium_key";
    private static final String KEY_TEXT_SIZE_SCALE = "text_size_scale";
    private static final String KEY_BACKGROUND_AUDIO_MODE = "background_audio_mode";
    private static final String KEY_CONTENT_LANGUAGE = "content_language";
    private static final String KEY_VIDEO_DOWNLOAD_QUALITY = "video_download_quality";
    private static final String KEY_DOWNLOAD_ON_SD_CARD = "enable_download_sd_card";
    private static final String KEY_DOWNLOAD_ON_WIFI_ONLY = "download_on_wifi_only";
    private static final String KEY_REPEAT_COUNT = "repeat_count";
    private static final String KEY_STORAGE_PERMISSION_GRANTED = "storage_permission_granted";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** True once a purchase of "remove_ads" was recorded (only the billing code writes it). */
    public static boolean isPremiumUser(Context context) {
        return prefs(context).getBoolean(KEY_PREMIUM, false);
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putPrefString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBooleanPref(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void putBooleanPref(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** Scale of the caption and info text sizes, 1.0 by default. */
    public static float getTextSizeScale(Context context) {
        return prefs(context).getFloat(KEY_TEXT_SIZE_SCALE, 1.0f);
    }

    public static void setTextSizeScale(Context context, float scale) {
        prefs(context).edit().putFloat(KEY_TEXT_SIZE_SCALE, scale).apply();
    }

    /** Whether playback goes on (with a notification) when the screen is left. */
    public static boolean isBackgroundAudioMode(Context context) {
        return prefs(context).getBoolean(KEY_BACKGROUND_AUDIO_MODE, false);
    }

    public static void setBackgroundAudioMode(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_BACKGROUND_AUDIO_MODE, enabled).apply();
    }

    /**
     * Index into PlaybackSpeeds.LANGUAGE_CODES of the caption translation language; 27 (English)
     * by default.
     */
    public static int getContentLanguage(Context context) {
        return prefs(context).getInt(KEY_CONTENT_LANGUAGE, 27);
    }

    public static void setContentLanguage(Context context, int languageIndex) {
        prefs(context).edit().putInt(KEY_CONTENT_LANGUAGE, languageIndex).apply();
    }

    /** Index into PlaybackSpeeds.VIDEO_QUALITY_NAMES used for downloads; 1 by default. */
    public static int getVideoDownloadQuality(Context context) {
        return prefs(context).getInt(KEY_VIDEO_DOWNLOAD_QUALITY, 1);
    }

    public static void setVideoDownloadQuality(Context context, int qualityIndex) {
        prefs(context).edit().putInt(KEY_VIDEO_DOWNLOAD_QUALITY, qualityIndex).apply();
    }

    public static boolean isDownloadOnSdCardEnabled(Context context) {
        return prefs(context).getBoolean(KEY_DOWNLOAD_ON_SD_CARD, false);
    }

    public static void setDownloadOnSdCardEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_DOWNLOAD_ON_SD_CARD, enabled).apply();
    }

    public static boolean isDownloadOnWifiOnly(Context context) {
        return prefs(context).getBoolean(KEY_DOWNLOAD_ON_WIFI_ONLY, false);
    }

    public static void setDownloadOnWifiOnly(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_DOWNLOAD_ON_WIFI_ONLY, enabled).apply();
    }

    /** How often repeat listening plays each sentence; 5 by default. */
    public static int getRepeatCount(Context context) {
        return prefs(context).getInt(KEY_REPEAT_COUNT, 5);
    }

    public static void saveRepeatCount(Context context, int repeatCount) {
        prefs(context).edit().putInt(KEY_REPEAT_COUNT, repeatCount).apply();
    }

    public static void setStoragePermissionGranted(Context context, boolean granted) {
        prefs(context).edit().putBoolean(KEY_STORAGE_PERMISSION_GRANTED, granted).apply();
    }
}
