package com.bitmovin.player.config.track;

/** Stand-in for the player SDK (no registry serves it): a subtitle track of a source; isDefault says whether it starts on. */
public class SubtitleTrack {
    private String url;
    private String mimeType;
    private String label;
    private String id;
    private boolean isDefault;
    private String language;

    public SubtitleTrack(String url, String mimeType, String label, String id, boolean isDefault, String language) {
        this.url = url;
        this.mimeType = mimeType;
        this.label = label;
        this.id = id;
        this.isDefault = isDefault;
        this.language = language;
    }

    public String getUrl() {
        return url;
    }

    public String getId() {
        return id;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getLanguage() {
        return language;
    }
}
