package com.bitmovin.player.api.event.data;

/** Stand-in for the player SDK (no registry serves it): the end of the source was reached. */
public class PlaybackFinishedEvent {
}
