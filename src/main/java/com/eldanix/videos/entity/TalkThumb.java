/*
 * Carries a talk's list entry together with its two user states, and is parcelable so that lists
 * can be passed between components. The url, title and speaker are fixed at construction, while
 * the bookmark and download states can be changed afterwards and are saved by
 * TalkRepository.updateThumb under the full url.
 */
package com.eldanix.videos.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A talk as a list shows it: page url (with its query string), title and speaker, with the
 * bookmark state (1 = bookmarked) and download state (1 = downloaded).
 */
public class TalkThumb implements Parcelable {

    /**
     * Kept with its query string, so thumb rows are keyed by the full url, unlike the
     * quote-wrapped, query-free key of the talks table.
     */
    private String url;
    private String title;
    private String speakerName;
    private int bookmarkState;
    private int downloadState;

    /**
     * Both states start at 0 rather than the 1 that marks bookmarked or downloaded.
     */
    public TalkThumb(String url, String title, String speakerName) {
        this.url = url;
        this.title = title;
        this.speakerName = speakerName;
    }

    /**
     * Reads in the same order writeToParcel writes: url, title, speaker, bookmark state, download
     * state.
     */
    protected TalkThumb(Parcel in) {
        url = in.readString();
        title = in.readString();
        speakerName = in.readString();
        bookmarkState = in.readInt();
        downloadState = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(speakerName);
        dest.writeInt(bookmarkState);
        dest.writeInt(downloadState);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TalkThumb> CREATOR = new Creator<TalkThumb>() {
        @Override
        public TalkThumb createFromParcel(Parcel in) {
            return new TalkThumb(in);
        }

        @Override
        public TalkThumb[] newArray(int size) {
            return new TalkThumb[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSpeakerName() {
        return speakerName;
    }

    public int getBookmarkState() {
        return bookmarkState;
    }

    public void setBookmarkState(int bookmarkState) {
        this.bookmarkState = bookmarkState;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }
}
