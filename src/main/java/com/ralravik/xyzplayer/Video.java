/*
 * Immutable value object for one video. FavouritesStore writes its fields to JSON and rebuilds it
 * from them, and VideoAdapter shows its name, duration and size.
 */
package com.ralravik.xyzplayer;

/**
 * One video of the media store. Its path is its key among the favourites.
 */
public class Video {

    private final long id;
    private final String name;
    private final String album;
    private final String path;
    private final long duration;
    /**
     * Bytes as a double; VideoAdapter truncates it to long for display.
     */
    private final double size;

    public Video(long id, String name, String album, String path, long duration, double size) {
        this.id = id;
        this.name = name;
        this.album = album;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }

    public long getId() {
        return id;
    }

    public String getDisplayName() {
        return name;
    }

    public String getAlbum() {
        return album;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public double getSize() {
        return size;
    }

    /**
     * Same value as getPath, so two Video objects with one path count as one favourite.
     */
    public String getKey() {
        return path;
    }
}
