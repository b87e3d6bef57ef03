package com.eldanix.videos.utils;

/**
 * Fixed choice lists: playback speeds, content languages and video qualities. Settings store an
 * index into these arrays, so their order stays as it is.
 */
public class PlaybackSpeeds {

    /** Playback speeds; index 2 is normal speed. */
    public static final float[] SPEED_VALUES = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    public static final String[] SPEED_LABELS = {"0.5x", "0.75x", "1.0x", "1.25x", "1.5x", "2.0x"};

    /**
     * Subtitle language codes of the talk site, in the order of CONTENT_LANGUAGE_NAMES (sorted by
     * name); index 27 is "en", the default.
     */
    public static final String[] LANGUAGE_CODES = {
            "af", "sq", "arq", "am", "ar", "hy", "as", "ast", "az", "eu",
            "be", "bn", "bi", "bs", "bg", "my", "ca", "ceb", "ckb", "zh-cn",
            "zh-tw", "ht", "hr", "cs", "da", "nl", "dz", "en", "eo", "et",
            "fil", "fi", "fr", "gl", "ka", "de", "el", "he", "hi", "hu",
            "id", "it", "ja", "ko", "ms", "fa", "pl", "pt", "pt-br", "ro",
            "ru", "sr", "sk", "es", "sv", "th", "tr", "uk", "ur", "vi"
    };

    public static final String[] CONTENT_LANGUAGE_NAMES = {
            "Afrikaans", "Albanian", "Algerian Arabic", "Amharic", "Arabic",
            "Armenian", "Assamese", "Asturian", "Azerbaijani", "Basque",
            "Belarusian", "Bengali", "Bislama", "Bosnian", "Bulgarian",
            "Burmese", "Catalan", "Cebuano", "Central Kurdish", "Chinese, Simplified",
            "Chinese, Traditional", "Creole, Haitian", "Croatian", "Czech", "Danish",
            "Dutch", "Dzongkha", "English", "Esperanto", "Estonian",
            "Filipino", "Finnish", "French", "Galician", "Georgian",
            "German", "Greek", "Hebrew", "Hindi", "Hungarian",
            "Indonesian", "Italian", "Japanese", "Korean", "Malay",
            "Persian", "Polish", "Portuguese", "Portuguese, Brazilian", "Romanian",
            "Russian", "Serbian", "Slovak", "Spanish", "Swedish",
            "Thai", "Turkish", "Ukrainian", "Urdu", "Vietnamese"
    };

    /**
     * Video qualities; each index names one of a talk's video urls (see
     * MediaUtils.getVideoPath(Talk, int)). Index 1 is the talk's default url.
     */
    public static final String[] VIDEO_QUALITY_NAMES = {
            "Low (180k)", "Medium (320k)", "High (950k)", "HD (1500k)"
    };
}
