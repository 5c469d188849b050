package com.bitmovin.player.offline.options;

/** Stand-in for the player SDK (no registry serves it): what process() is to do with a track. */
public enum OfflineOptionEntryAction {
    DOWNLOAD, DELETE
}
