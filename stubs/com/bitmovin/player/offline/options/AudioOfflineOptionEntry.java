package com.bitmovin.player.offline.options;

import com.bitmovin.player.MpdReader.Representation;

/** Stand-in for the player SDK (no registry serves it): an audio track. */
public class AudioOfflineOptionEntry extends OfflineOptionEntry {
    public AudioOfflineOptionEntry(Representation representation, OfflineOptionEntryState state) {
        super(representation, state);
    }
}
