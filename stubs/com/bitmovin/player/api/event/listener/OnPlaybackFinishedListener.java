package com.bitmovin.player.api.event.listener;

import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;

/** Stand-in for the player SDK (no registry serves it): hears PlaybackFinishedEvent on the main looper. */
public interface OnPlaybackFinishedListener {
    void onPlaybackFinished(PlaybackFinishedEvent event);
}
