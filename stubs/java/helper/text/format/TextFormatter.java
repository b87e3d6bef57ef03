// Stand-in for the outside helper.text.format.TextFormatter (not served here): formats a caption
// sentence for the word-ordering exercise.
package helper.text.format;

import java.util.regex.Pattern;

/**
 * Puts a sentence into one line of words split by single spaces, with "--" and "..." set apart
 * as words of their own.
 */
public final class TextFormatter {

    public static final TextFormatter INSTANCE = new TextFormatter();

    private static final Pattern DASHES_OR_DOTS = Pattern.compile("--|\\.\\.\\.");
    private static final Pattern WHITE_SPACE = Pattern.compile("\\s+");

    private TextFormatter() {
    }

    /**
     * For example "we learn--slowly...\nbut  surely" becomes "we learn -- slowly ... but surely".
     */
    public String format(String text) {
        String spaced = DASHES_OR_DOTS.matcher(text).replaceAll(" $0 ");
        return WHITE_SPACE.matcher(spaced).replaceAll(" ").trim();
    }
}
