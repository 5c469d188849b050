package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.SubtitleChangedEvent;

/** Stand-in for the player SDK (no registry serves it): hears SubtitleChangedEvent on the main looper. */
public interface OnSubtitleChangedListener {
    void onSubtitleChanged(SubtitleChangedEvent event);
}
