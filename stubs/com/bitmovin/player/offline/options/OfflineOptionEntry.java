package com.bitmovin.player.offline.options;

import com.bitmovin.player.MpdReader.Representation;

/** Stand-in for the player SDK (no registry serves it): one track of the source's MPD that can be downloaded (text tracks are plain entries). */
public class OfflineOptionEntry {
    private final Representation representation;
    private final OfflineOptionEntryState state;
    private OfflineOptionEntryAction action;

    public OfflineOptionEntry(Representation representation, OfflineOptionEntryState state) {
        this.representation = representation;
        this.state = state;
    }

    public Representation getRepresentation() {
        return representation;
    }

    public OfflineOptionEntryState getState() {
        return state;
    }

    public OfflineOptionEntryAction getAction() {
        return action;
    }

    public void setAction(OfflineOptionEntryAction action) {
        this.action = action;
    }
}
