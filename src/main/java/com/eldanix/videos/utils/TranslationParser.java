package com.eldanix.videos.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the answer of the translate API (v2).
 */
public class TranslationParser {

    /**
     * The translatedText of data.translations[0]:
     * {"data":{"translations":[{"translatedText":"hola"}]}} gives "hola". Null when the body is
     * missing or not of that shape.
     */
    public static String parseTranslatedText(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json).getJSONObject("data").getJSONArray("translations")
                    .getJSONObject(0).getString("translatedText");
        } catch (JSONException e) {
            return null;
        }
    }
}
