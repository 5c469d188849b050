package com.bitmovin.player.offline.options;

import java.util.List;

/** Stand-in for the player SDK (no registry serves it): the tracks of a source, as getOptions() hands them out. */
public class OfflineContentOptions {
    private final List<VideoOfflineOptionEntry> videoOptions;
    private final List<AudioOfflineOptionEntry> audioOptions;
    private final List<OfflineOptionEntry> textOptions;
    private final ThumbnailOfflineOptionEntry thumbnailOption;

    public OfflineContentOptions(List<VideoOfflineOptionEntry> videoOptions, List<AudioOfflineOptionEntry> audioOptions,
                                 List<OfflineOptionEntry> textOptions, ThumbnailOfflineOptionEntry thumbnailOption) {
        this.videoOptions = videoOptions;
        this.audioOptions = audioOptions;
        this.textOptions = textOptions;
        this.thumbnailOption = thumbnailOption;
    }

    public List<VideoOfflineOptionEntry> getVideoOptions() {
        return videoOptions;
    }

    public List<AudioOfflineOptionEntry> getAudioOptions() {
        return audioOptions;
    }

    public List<OfflineOptionEntry> getTextOptions() {
        return textOptions;
    }

    public ThumbnailOfflineOptionEntry getThumbnailOption() {
        return thumbnailOption;
    }
}
