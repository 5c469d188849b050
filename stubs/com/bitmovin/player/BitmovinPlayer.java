/*
 * Plays a one-second clock over the MPD's duration and sends every event through fire, so
 * listeners hear events only when the main looper runs. The default subtitle is taken only while
 * the subtitle is still off.
 */
package com.bitmovin.player;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bitmovin.player.MpdReader.Representation;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.api.event.data.PausedEvent;
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent;
import com.bitmovin.player.api.event.data.PlayingEvent;
import com.bitmovin.player.api.event.data.ReadyEvent;
import com.bitmovin.player.api.event.data.SubtitleChangedEvent;
import com.bitmovin.player.api.event.data.TimeChangedEvent;
import com.bitmovin.player.api.event.listener.OnErrorListener;
import com.bitmovin.player.api.event.listener.OnPausedListener;
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener;
import com.bitmovin.player.api.event.listener.OnPlayingListener;
import com.bitmovin.player.api.event.listener.OnReadyListener;
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener;
import com.bitmovin.player.api.event.listener.OnTimeChangedListener;
import com.bitmovin.player.config.PlayerConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.quality.VideoQuality;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the player SDK (no registry serves it): a player with no renderer and no DRM module.
 * It reads the source's MPD for its video qualities and duration and plays a clock over it, one
 * TimeChangedEvent a second of the main looper's clock. Every event reaches the listeners on the
 * main looper.
 */
public class BitmovinPlayer {
    private static final String TAG = "BitmovinPlayer";
    private static final SubtitleTrack OFF = new SubtitleTrack(null, null, "off", "off", false, null);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> listeners = new ArrayList<>();
    private final Runnable tick = this::tick;
    private SourceItem source;
    private MpdReader mpd;
    private SubtitleTrack subtitle = OFF;
    private double time;

    public void setup(PlayerConfiguration configuration) {
        source = configuration.getSourceConfiguration().getFirstSourceItem();
        Log.i(TAG, "Set up with " + new Gson().toJson(source));
        for (SubtitleTrack track : source.getSubtitleTracks()) {
            if (track.isDefault() && subtitle == OFF) subtitle = track;
        }
        try {
            mpd = new MpdReader(source.getDashSource().getUrl());
            fire(new ReadyEvent());
        } catch (IOException e) {
            fire(new ErrorEvent(2001, "Source could not be loaded: " + e.getMessage()));
        }
    }

    public void addEventListener(Object listener) {
        listeners.add(listener);
    }

    public VideoQuality[] getAvailableVideoQualities() {
        List<VideoQuality> qualities = new ArrayList<>();
        for (Representation rep : mpd == null ? new ArrayList<Representation>() : mpd.of("video")) {
            qualities.add(new VideoQuality(rep.id, rep.height));
        }
        return qualities.toArray(new VideoQuality[0]);
    }

    public void setVideoQuality(String id) {
        // In this stub, choosing a quality only logs the id, while the Bitmovin player switches
        // the rendition it plays.
        Log.i(TAG, "Video quality " + id);
    }

    /** Switches to the source's subtitle track with that id, or off for any other id. */
    public void setSubtitle(String trackId) {
        SubtitleTrack old = subtitle;
        subtitle = OFF;
        for (SubtitleTrack track : source.getSubtitleTracks()) {
            if (trackId.equals(track.getId())) subtitle = track;
        }
        Log.i(TAG, "Subtitle " + subtitle.getId());
        fire(new SubtitleChangedEvent(old, subtitle));
    }

    public void seek(double time) {
        this.time = time;
    }

    public void play() {
        if (mpd == null) return;
        fire(new PlayingEvent());
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    private void tick() {
        fire(new TimeChangedEvent(time));
        if (time >= mpd.duration) {
            fire(new PlaybackFinishedEvent());
            return;
        }
        time = Math.min(time + 1, mpd.duration);
        handler.postDelayed(tick, 1000);
    }

    public void pause() {
        handler.removeCallbacks(tick);
        fire(new PausedEvent());
    }

    public void destroy() {
        handler.removeCallbacks(tick);
        listeners.clear();
    }

    private void fire(Object event) {
        handler.post(() -> {
            for (Object listener : new ArrayList<>(listeners)) {
                if (event instanceof ReadyEvent e && listener instanceof OnReadyListener l) l.onReady(e);
                if (event instanceof ErrorEvent e && listener instanceof OnErrorListener l) l.onError(e);
                if (event instanceof PlayingEvent e && listener instanceof OnPlayingListener l) l.onPlaying(e);
                if (event instanceof PausedEvent e && listener instanceof OnPausedListener l) l.onPaused(e);
                if (event instanceof TimeChangedEvent e && listener instanceof OnTimeChangedListener l) l.onTimeChanged(e);
                if (event instanceof PlaybackFinishedEvent e && listener instanceof OnPlaybackFinishedListener l) l.onPlaybackFinished(e);
                if (event instanceof SubtitleChangedEvent e && listener instanceof OnSubtitleChangedListener l) l.onSubtitleChanged(e);
            }
        });
    }
}
