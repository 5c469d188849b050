package com.bitmovin.player.api.event.data;

/** Stand-in for the player SDK (no registry serves it): the playback position, in seconds. */
public class TimeChangedEvent {
    private final double time;

    public TimeChangedEvent(double time) {
        this.time = time;
    }

    public double getTime() {
        return time;
    }
}
