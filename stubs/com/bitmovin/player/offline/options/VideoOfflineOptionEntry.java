package com.bitmovin.player.offline.options;

import com.bitmovin.player.MpdReader.Representation;

/** Stand-in for the player SDK (no registry serves it): a video track; its height is the Representation's. */
public class VideoOfflineOptionEntry extends OfflineOptionEntry {
    public VideoOfflineOptionEntry(Representation representation, OfflineOptionEntryState state) {
        super(representation, state);
    }

    public int getHeight() {
        return getRepresentation().height;
    }
}
