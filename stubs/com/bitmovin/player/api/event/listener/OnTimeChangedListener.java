package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.TimeChangedEvent;

/** Stand-in for the player SDK (no registry serves it): hears TimeChangedEvent on the main looper. */
public interface OnTimeChangedListener {
    void onTimeChanged(TimeChangedEvent event);
}
