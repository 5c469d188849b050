package com.bitmovin.player.config.media;

import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.track.SubtitleTrack;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the player SDK (no registry serves it): a source as plain fields, so that it travels through Gson. */
public class SourceItem {
    private String title;
    private DASHSource dashSource;
    private List<DRMConfiguration> drmConfigurations = new ArrayList<>();
    private List<SubtitleTrack> subtitleTracks = new ArrayList<>();

    public SourceItem(DASHSource dashSource) {
        this.dashSource = dashSource;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public DASHSource getDashSource() {
        return dashSource;
    }

    public void addDRMConfiguration(DRMConfiguration drmConfiguration) {
        drmConfigurations.add(drmConfiguration);
    }

    public List<DRMConfiguration> getDrmConfigurations() {
        return drmConfigurations;
    }

    /** A track with the same URL as one added before replaces it. */
    public void addSubtitleTrack(String url, String mimeType, String label, String id, boolean isDefault, String language) {
        subtitleTracks.removeIf(track -> track.getUrl().equals(url));
        subtitleTracks.add(new SubtitleTrack(url, mimeType, label, id, isDefault, language));
    }

    public List<SubtitleTrack> getSubtitleTracks() {
        return subtitleTracks;
    }
}
