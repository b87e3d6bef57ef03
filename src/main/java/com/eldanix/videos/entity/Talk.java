/*
 * Holds everything known about one talk, from page data through to the user's local progress. Its
 * Parcelable form does two jobs: it passes a talk between components, and TalkRepository stores
 * the marshalled bytes as the talk's database row. Because of that, the parcel constructor and
 * writeToParcel must read and write the same fields in the same order, and a change to either
 * affects rows already saved. The id is the database key and the url gives the lookup key, so both
 * are fixed at save time.
 */
package com.eldanix.videos.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One talk as read from its page: texts, speaker, the media urls by bitrate and the local state
 * (download, local video path, completed sentences). A new talk has id -1 until the page gives one.
 */
public class Talk implements Parcelable {

    /**
     * -1 marks a talk not yet given an id; TalkRepository keys rows by id, so all talks still at
     * -1 share one row.
     */
    private long id = -1;
    private String url;
    private String title;
    private String description;
    private int duration;
    private String thumbnailUrl;
    /** Time in ms before the first caption; caption times are relative to it. */
    private long introDuration;

    private String audioPodcastUrl;
    private String url64k;
    private String url180k;
    private String url320k;
    private String url450k;
    private String url600k;
    private String url950k;
    private String url1500k;
    /**
     * Each media url and the youtube code may be null when the page gave none; they are written as
     * plain strings.
     */
    private String youtubeCode;

    private String speakerFirstName;
    private String speakerLastName;
    private String speakerBio;
    private String speakerWhy;

    private int languageIndex;
    private int downloadState;
    private String localVideoPath;
    private int type;
    /** One flag per sentence of the exercise; may be null. */
    private boolean[] completedFlags;

    public Talk() {
    }

    /**
     * Field order here must mirror writeToParcel exactly; a single mismatch shifts every later
     * read, including for blobs already stored in the talks table.
     */
    protected Talk(Parcel in) {
        id = in.readLong();
        url = in.readString();
        title = in.readString();
        description = in.readString();
        duration = in.readInt();
        thumbnailUrl = in.readString();
        introDuration = in.readLong();
        audioPodcastUrl = in.readString();
        url64k = in.readString();
        url180k = in.readString();
        url320k = in.readString();
        url450k = in.readString();
        url600k = in.readString();
        url950k = in.readString();
        url1500k = in.readString();
        youtubeCode = in.readString();
        speakerFirstName = in.readString();
        speakerLastName = in.readString();
        speakerBio = in.readString();
        speakerWhy = in.readString();
        languageIndex = in.readInt();
        downloadState = in.readInt();
        localVideoPath = in.readString();
        type = in.readInt();
        // createBooleanArray yields null when null was written, so a talk without flags comes back
        // without flags.
        completedFlags = in.createBooleanArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(duration);
        dest.writeString(thumbnailUrl);
        dest.writeLong(introDuration);
        dest.writeString(audioPodcastUrl);
        dest.writeString(url64k);
        dest.writeString(url180k);
        dest.writeString(url320k);
        dest.writeString(url450k);
        dest.writeString(url600k);
        dest.writeString(url950k);
        dest.writeString(url1500k);
        dest.writeString(youtubeCode);
        dest.writeString(speakerFirstName);
        dest.writeString(speakerLastName);
        dest.writeString(speakerBio);
        dest.writeString(speakerWhy);
        dest.writeInt(languageIndex);
        dest.writeInt(downloadState);
        dest.writeString(localVideoPath);
        dest.writeInt(type);
        // writeBooleanArray records the array's length, or a null marker, ahead of the values,
        // which is what createBooleanArray reads back.
        dest.writeBooleanArray(completedFlags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Talk> CREATOR = new Creator<Talk>() {
        @Override
        public Talk createFromParcel(Parcel in) {
            return new Talk(in);
        }

        @Override
        public Talk[] newArray(int size) {
            return new Talk[size];
        }
    };

    /**
     * The url that video quality 1 names (320k), null when the page gave none.
     */
    public String getDefaultVideoUrl() {
        // Only the 320k url is returned; there is no fallback to another bitrate, so this is null
        // whenever 320k is missing, even if other urls are set.
        return url320k;
    }

    public long getId() {
        return id;
    }

    /**
     * Rows are keyed by id, so saving after changing the id writes a new row and leaves the old
     * one in place.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The url key is worked out from this url each time the talk is saved, so a changed url
     * changes which key finds it.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getIntroDuration() {
        return introDuration;
    }

    public void setIntroDuration(long introDuration) {
        this.introDuration = introDuration;
    }

    public String getAudioPodcastUrl() {
        return audioPodcastUrl;
    }

    public void setAudioPodcastUrl(String audioPodcastUrl) {
        this.audioPodcastUrl = audioPodcastUrl;
    }

    public String get64kUrl() {
        return url64k;
    }

    public void set64kUrl(String url) {
        this.url64k = url;
    }

    public String get180kUrl() {
        return url180k;
    }

    public void set180kUrl(String url) {
        this.url180k = url;
    }

    public String get320kUrl() {
        return url320k;
    }

    public void set320kUrl(String url) {
        this.url320k = url;
    }

    public String get450kUrl() {
        return url450k;
    }

    public void set450kUrl(String url) {
        this.url450k = url;
    }

    public String get600kUrl() {
        return url600k;
    }

    public void set600kUrl(String url) {
        this.url600k = url;
    }

    public String get950kUrl() {
        return url950k;
    }

    public void set950kUrl(String url) {
        this.url950k = url;
    }

    public String get1500kUrl() {
        return url1500k;
    }

    public void set1500kUrl(String url) {
        this.url1500k = url;
    }

    public String getYoutubeCode() {
        return youtubeCode;
    }

    public void setYoutubeCode(String youtubeCode) {
        this.youtubeCode = youtubeCode;
    }

    public String getSpeakerFirstName() {
        return speakerFirstName;
    }

    public void setSpeakerFirstName(String speakerFirstName) {
        this.speakerFirstName = speakerFirstName;
    }

    public String getSpeakerLastName() {
        return speakerLastName;
    }

    public void setSpeakerLastName(String speakerLastName) {
        this.speakerLastName = speakerLastName;
    }

    public String getSpeakerBio() {
        return speakerBio;
    }

    public void setSpeakerBio(String speakerBio) {
        this.speakerBio = speakerBio;
    }

    public String getSpeakerWhy() {
        return speakerWhy;
    }

    public void setSpeakerWhy(String speakerWhy) {
        this.speakerWhy = speakerWhy;
    }

    public int getLanguageIndex() {
        return languageIndex;
    }

    public void setLanguageIndex(int languageIndex) {
        this.languageIndex = languageIndex;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public String getLocalVideoPath() {
        return localVideoPath;
    }

    public void setLocalVideoPath(String localVideoPath) {
        this.localVideoPath = localVideoPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean[] getCompletedFlags() {
        return completedFlags;
    }

    /**
     * The array is kept by reference, and getCompletedFlags returns that same array, so edits
     * through either are shared; they reach the database only when the talk is saved again.
     */
    public void setCompletedFlags(boolean[] completedFlags) {
        this.completedFlags = completedFlags;
    }
}
