package com.bitmovin.player.offline;

/** Stand-in for the player SDK (no registry serves it): the time an offline licence has left, in seconds. */
public class LicenseDuration {
    private final long licenseDuration;

    public LicenseDuration(long licenseDuration) {
        this.licenseDuration = licenseDuration;
    }

    public long getLicenseDuration() {
        return licenseDuration;
    }
}
