package com.eldanix.videos.utils.encrypt;

import android.content.Context;

import com.eldanix.videos.utils.DisplayUtils;

/**
 * The translate API key. The real key lives in a native library that is not part of these
 * sources; nothing here decodes or reproduces it. The key is read from the setting
 * "translate_api_key" instead (empty by default).
 */
public class JNIUtils {

    public static String getTranslateAPIkey(Context context) {
        return DisplayUtils.getPrefString(context, "translate_api_key", "");
    }
}
