package com.eldanix.videos.utils;

/**
 * A range of a text, from start (inclusive) to end (exclusive).
 */
public class Span {

    private final int start;
    private final int end;

    public Span(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /** The part of the given text that this span covers. */
    public CharSequence getText(CharSequence text) {
        return text.subSequence(start, end);
    }
}
