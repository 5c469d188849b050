package com.bitmovin.player.api.event.data;

/** Stand-in for the player SDK (no registry serves it): playback paused. */
public class PausedEvent {
}
