package com.bitmovin.player.offline.options;

/** Stand-in for the player SDK (no registry serves it): where a track of an offline download stands. */
public enum OfflineOptionEntryState {
    NOT_DOWNLOADED, DOWNLOADING, SUSPENDED, DOWNLOADED
}
