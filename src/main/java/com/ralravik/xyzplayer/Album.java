/*
 * Immutable summary of one album, set once in the constructor; AlbumAdapter reads its name, video
 * count and total size to fill a two-line row.
 */
package com.ralravik.xyzplayer;

/**
 * One album of the media store: its name, how many videos it holds, their total size in bytes
 * and the folder of its videos.
 */
public class Album {

    private final String name;
    private final int videoCount;
    /**
     * Bytes summed over the album's videos, as in the albums test where holiday's 150 is 100 + 50.
     */
    private final long totalSize;
    private final String parentDir;

    public Album(String name, int videoCount, long totalSize, String parentDir) {
        this.name = name;
        this.videoCount = videoCount;
        this.totalSize = totalSize;
        this.parentDir = parentDir;
    }

    public String getName() {
        return name;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public long getTotalSize() {
        return totalSize;
    }
}
