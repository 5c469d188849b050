package com.bitmovin.player.config.media;

/** Stand-in for the player SDK (no registry serves it): the URL of a DASH manifest (MPD). */
public class DASHSource {
    private String url;

    public DASHSource(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
