package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.PlayingEvent;

/** Stand-in for the player SDK (no registry serves it): hears PlayingEvent on the main looper. */
public interface OnPlayingListener {
    void onPlaying(PlayingEvent event);
}
