package com.foldergallery.view;

// The selected range of the clip being trimmed, in milliseconds.
public class VideoPlayerState {
    private long start;
    private long stop;

    public void setStart(long start) {
        this.start = start;
    }

    public void setStop(long stop) {
        this.stop = stop;
    }
}
