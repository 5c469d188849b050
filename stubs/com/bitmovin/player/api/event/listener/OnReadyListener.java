package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.ReadyEvent;

/** Stand-in for the player SDK (no registry serves it): hears ReadyEvent on the main looper. */
public interface OnReadyListener {
    void onReady(ReadyEvent event);
}
