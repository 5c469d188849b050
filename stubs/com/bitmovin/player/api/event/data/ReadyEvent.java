package com.bitmovin.player.api.event.data;

/** Stand-in for the player SDK (no registry serves it): the source's manifest was read. */
public class ReadyEvent {
}
