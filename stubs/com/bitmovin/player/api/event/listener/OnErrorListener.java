package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.ErrorEvent;

/** Stand-in for the player SDK (no registry serves it): hears ErrorEvent on the main looper. */
public interface OnErrorListener {
    void onError(ErrorEvent event);
}
