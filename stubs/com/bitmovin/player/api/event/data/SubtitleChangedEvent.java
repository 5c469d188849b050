package com.bitmovin.player.api.event.data;

import com.bitmovin.player.config.track.SubtitleTrack;

/** Stand-in for the player SDK (no registry serves it): the subtitle shown changed; "off" is a track with no language. */
public class SubtitleChangedEvent {
    private final SubtitleTrack oldSubtitleTrack;
    private final SubtitleTrack newSubtitleTrack;

    public SubtitleChangedEvent(SubtitleTrack oldSubtitleTrack, SubtitleTrack newSubtitleTrack) {
        this.oldSubtitleTrack = oldSubtitleTrack;
        this.newSubtitleTrack = newSubtitleTrack;
    }

    public SubtitleTrack getOldSubtitleTrack() {
        return oldSubtitleTrack;
    }
}
