package com.ixlerel.dev17601.app165658;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * One track of a playlist. The uri is an asset name inside the playlist's folder for
 * {@link Type#FILE}, and an http(s) URL for {@link Type#URL} and {@link Type#STREAM}.
 */
public class AudioItem implements Parcelable {

    /** The kinds of entry named by the track type strings of the resource arrays. */
    public enum Type {
        FILE("file"),
        URL("url"),
        STREAM("stream"),
        PLAYLIST("playlist");

        /** The string used for this type in the resource arrays and the saved playlist. */
        public final String value;

        Type(String value) {
            this.value = value;
        }

        /** True for a live stream (a radio station), which has no end and cannot be cached. */
        public boolean isLiveStream() {
            return this == STREAM;
        }

        /** The type named by a track type string; an unknown string throws IllegalArgumentException. */
        public static Type fromString(String value) {
            for (Type type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown track type: " + value);
        }
    }

    public String uri;
    public String title;
    public String description;
    public String album;
    public String artist;
    public String year;
    public Type type;

    public AudioItem(String uri, String title, String description, Type type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    protected AudioItem(Parcel in) {
        uri = in.readString();
        title = in.readString();
        description = in.readString();
        album = in.readString();
        artist = in.readString();
        year = in.readString();
        type = Type.valueOf(in.readString());
    }

    /** An item that is the same track as no real entry: used where no track is playing. */
    public static AudioItem empty() {
        return new AudioItem("", "", "", Type.FILE);
    }

    /** True when the track is an asset in the playlist's folder. */
    public boolean isAsset() {
        return type == Type.FILE;
    }

    /** True for a remote file, which can be downloaded into the cache; never for a live stream. */
    public boolean isCacheable() {
        return type == Type.URL;
    }

    /** True when the uri is an http or https URL. */
    public boolean hasWebUrl() {
        return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
    }

    /** Same track: same type and same uri. */
    public boolean isSameTrack(AudioItem other) {
        return other != null && type == other.type && TextUtils.equals(uri, other.uri);
    }

    /** Null-safe {@link #isSameTrack}: two nulls are the same, a null and an item are not. */
    public static boolean areSame(AudioItem a, AudioItem b) {
        if (a == null || b == null) {
            return a == b;
        }
        return a.isSameTrack(b);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uri);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(album);
        dest.writeString(artist);
        dest.writeString(year);
        dest.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            return new AudioItem(in);
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
