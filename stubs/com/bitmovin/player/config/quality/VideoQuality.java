package com.bitmovin.player.config.quality;

/** Stand-in for the player SDK (no registry serves it): a video Representation of the source's MPD. */
public class VideoQuality {
    private final String id;
    private final int height;

    public VideoQuality(String id, int height) {
        this.id = id;
        this.height = height;
    }

    public String getId() {
        return id;
    }
}
