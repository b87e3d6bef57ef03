/*
 * Keeps a sentence's text and its time range, passes it between components as a Parcelable, and
 * splits the current text into word ranges for highlighting or tapping. The parcel constructor and
 * writeToParcel must handle the same three fields in the same order.
 */
package com.eldanix.videos.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.eldanix.videos.utils.Span;

import java.util.ArrayList;

/**
 * One sentence of a talk with its start and end time in ms (relative to the talk's intro).
 */
public class Sentence implements Parcelable {

    private String text;
    private long startTime;
    private long endTime;

    public Sentence(String text, long startTime, long endTime) {
        this.text = text;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Reads in exactly the order writeToParcel writes: text, start, end.
     */
    protected Sentence(Parcel in) {
        text = in.readString();
        startTime = in.readLong();
        endTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
        @Override
        public Sentence createFromParcel(Parcel in) {
            return new Sentence(in);
        }

        @Override
        public Sentence[] newArray(int size) {
            return new Sentence[size];
        }
    };

    public String getText() {
        return text;
    }

    /**
     * Text can be replaced after construction, and getSpans always splits the text as it stands
     * when called.
     */
    public void setText(String text) {
        this.text = text;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public Long getDuration() {
        // For example, start 2000 and end 5500 give a duration of 3500 ms.
        return endTime - startTime;
    }

    /**
     * The words of the current text, split at white space: "Wait -- what?" gives "Wait", "--" and
     * "what?".
     */
    public Span[] getSpans() {
        ArrayList<Span> spans = new ArrayList<Span>();
        if (text != null) {
            // -1 means the scan is not inside a word; otherwise it holds the index where the
            // current word began.
            int start = -1;
            for (int i = 0; i < text.length(); i++) {
                if (Character.isWhitespace(text.charAt(i))) {
                    if (start != -1) {
                        // The end passed is the index of the whitespace itself, one past the
                        // word's last character: "Wait -- what?" gives (0,4), (5,7) and (8,13).
                        spans.add(new Span(start, i));
                        start = -1;
                    }
                } else if (start == -1) {
                    start = i;
                }
            }
            // A word that runs to the end of the text has no whitespace after it, so it is closed
            // here at text.length().
            if (start != -1) {
                spans.add(new Span(start, text.length()));
            }
        }
        // Null text, empty text or text made only of whitespace gives an empty array, never null.
        return spans.toArray(new Span[0]);
    }
}
