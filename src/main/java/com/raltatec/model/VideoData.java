/*
 * Holds a video's name, thumbnail uri, full path and duration. Only the constructor sets them,
 * since the class has no setters.
 */
package com.raltatec.model;

public class VideoData {
    private String videoName;
    private String videoThumbUri;
    private String videoFullPath;
    private long duration;

    public VideoData(String videoName, String videoThumbUri, String videoFullPath, long duration) {
        this.videoName = videoName;
        this.videoThumbUri = videoThumbUri;
        this.videoFullPath = videoFullPath;
        this.duration = duration;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoThumbUri() {
        return videoThumbUri;
    }

    public String getVideoFullPath() {
        return videoFullPath;
    }
}
