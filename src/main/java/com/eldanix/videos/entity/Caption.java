/*
 * Holds one timed caption line plus its character offsets in the joined caption text; the offsets
 * stay 0 until the code that joins the text sets them.
 */
package com.eldanix.videos.entity;

/**
 * One caption line: its text, start time and duration in ms, and where its text starts and ends
 * in the joined text of all captions.
 */
public class Caption {

    private String text;
    private Long startTime;
    private Long duration;
    private int textStart;
    private int textEnd;

    public Caption(String text, Long startTime, Long duration) {
        this.text = text;
        this.startTime = startTime;
        this.duration = duration;
    }

    public String getText() {
        return text;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getDuration() {
        return duration;
    }

    /**
     * Adds the boxed start time and duration, for example start 1500 and duration 2000 give an end
     * of 3500 ms.
     */
    public Long getEndTime() {
        return startTime + duration;
    }

    public int getTextStart() {
        return textStart;
    }

    public void setTextStart(int textStart) {
        this.textStart = textStart;
    }

    public int getTextEnd() {
        return textEnd;
    }

    public void setTextEnd(int textEnd) {
        this.textEnd = textEnd;
    }
}
