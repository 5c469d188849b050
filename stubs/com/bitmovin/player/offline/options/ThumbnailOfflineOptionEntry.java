package com.bitmovin.player.offline.options;

import com.bitmovin.player.MpdReader.Representation;

/** Stand-in for the player SDK (no registry serves it): the thumbnail track (an image AdaptationSet). */
public class ThumbnailOfflineOptionEntry extends OfflineOptionEntry {
    public ThumbnailOfflineOptionEntry(Representation representation, OfflineOptionEntryState state) {
        super(representation, state);
    }
}
