package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.PausedEvent;

/** Stand-in for the player SDK (no registry serves it): hears PausedEvent on the main looper. */
public interface OnPausedListener {
    void onPaused(PausedEvent event);
}
