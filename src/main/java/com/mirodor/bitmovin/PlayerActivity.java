/*
 * Full-screen playback screen that reads a source item as JSON from the launching intent,
 * optionally adds an English WebVTT subtitle track, seeks to a start time and plays. Player events
 * go out through the static plugin instance in MirodorUtil: time changes and the finished state go
 * to the play callback, and errors go to the error callback before the screen closes. Lifecycle
 * callbacks are forwarded to the player view. A shared preference records whether subtitles were
 * switched off, and the next launch uses it as the subtitle track's default.
 */
package com.mirodor.bitmovin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bitmovin.player.BitmovinPlayer;
import com.bitmovin.player.BitmovinPlayerView;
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
import com.bitmovin.player.config.media.SourceConfiguration;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.config.track.SubtitleTrack;
import com.bitmovin.player.offline.OfflineSourceItem;
import com.google.gson.Gson;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Intent extra keys for the JSON of an offline or an online source item; onCreate checks
     * SOURCE_ITEM first.
     */
    public static final String OFFLINE_SOURCE_ITEM = "OFFLINE_SOURCE_ITEM";
    public static final String SOURCE_ITEM = "SOURCE_ITEM";
    private BitmovinPlayer bitmovinPlayer;
    private BitmovinPlayerView bitmovinPlayerView;
    private SharedPreferences mySharedPreferences;

    private SubtitleTrack subtitleTrack;

    private double startTime;
    private Gson gson = new Gson();
    private OnPlayingListener onPlayingListener = new OnPlayingListener() {
        @Override
        public void onPlaying(@NonNull PlayingEvent playingEvent) {
            Log.e("MirodorListener", playingEvent.toString());
        }
    };

    private OnTimeChangedListener onTimeChangedListener = new OnTimeChangedListener() {
        @Override
        public void onTimeChanged(@NonNull TimeChangedEvent timeChangedEvent) {
            // Each time change is sent as Double.toString of the event time, so 12.5 becomes
            // "12.5".
            MirodorUtil.pluginInstance.sendPlayCallback(Double.toString(timeChangedEvent.getTime()));
        }
    };

    private OnPausedListener onPausedListener = new OnPausedListener() {
        @Override
        public void onPaused(@NonNull PausedEvent pausedEvent) {
            Log.e("MirodorListener", pausedEvent.toString());
        }
    };

    private OnPlaybackFinishedListener onPlaybackFinishedListener = new OnPlaybackFinishedListener() {
        @Override
        public void onPlaybackFinished(@NonNull PlaybackFinishedEvent playbackFinishedEvent) {
            Log.e("MirodorListener", playbackFinishedEvent.toString());
            // Uses the same callback as the time updates, so the receiver tells the end apart by
            // the literal "ended".
            MirodorUtil.pluginInstance.sendPlayCallback("ended");
        }
    };

    private OnErrorListener onErrorListener = new OnErrorListener() {
        @Override
        public void onError(@NonNull ErrorEvent errorEvent) {
            Log.e("MirodorListener", "Error Occured");
            // The code and message are joined with no separator, so code 1000 with message "x"
            // becomes "1000x".
            MirodorUtil.pluginInstance.sendPlayErrback(errorEvent.getCode()+errorEvent.getMessage());
           finish();
        }
    };

    private OnSubtitleChangedListener onSubtitleChangedListener = new OnSubtitleChangedListener() {
        @Override
        public void onSubtitleChanged(@NonNull SubtitleChangedEvent subtitleChangedEvent) {
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            // When subtitles were marked on and the track being left is English, they are marked
            // off; any other change marks them on. For example, switching English to none stores
            // false, and switching back afterwards stores true.
            if(mySharedPreferences.getBoolean("isSub",true) && "en".equals(subtitleChangedEvent.getOldSubtitleTrack().getLanguage())){
                editor.putBoolean("isSub",false);
                editor.apply();
            }else{
                editor.putBoolean("isSub",true);
                editor.apply();
            }
            Log.e("MirodorListener", "Subtitle Changed");
        }
    };
    private OnReadyListener onReadyListener = new OnReadyListener() {
        @Override
        public void onReady(@NonNull ReadyEvent readyEvent) {
            Log.e("MirodorPlayer", "onReady");
            // Chooses the last entry in whatever order the player lists qualities; the length
            // check avoids indexing -1 on an empty array.
            if (bitmovinPlayer.getAvailableVideoQualities().length != 0) {
                bitmovinPlayer.setVideoQuality(bitmovinPlayer.getAvailableVideoQualities()[bitmovinPlayer.getAvailableVideoQualities().length - 1].getId());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("MirodorPlayer", "onCreate");
        // Value and mask are the same, so these three flags are set; onDestroy clears them again.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // The layout is resolved by name from the application's package resources at runtime
        // instead of through a compiled R constant.
        setContentView(getApplicationContext().getResources()
                        .getIdentifier("activity_player", "layout", getApplicationContext().getPackageName()));

        // An offline item is read as the OfflineSourceItem subclass. With neither extra present
        // the screen closes and leaves the player fields null.
        SourceItem sourceItem;
        if (getIntent().hasExtra(SOURCE_ITEM)) {
            sourceItem = gson.fromJson(getIntent().getStringExtra(SOURCE_ITEM), SourceItem.class);
        } else if (getIntent().hasExtra(OFFLINE_SOURCE_ITEM)) {
            sourceItem = gson.fromJson(getIntent().getStringExtra(OFFLINE_SOURCE_ITEM), OfflineSourceItem.class);
        } else {
            finish();
            return;

        }
        // Must be loaded before the subtitle track reads isSub below, and before the subtitle
        // listener can fire.
        mySharedPreferences = getSharedPreferences("APP", MODE_PRIVATE);


        String subTitleUrl = getIntent().getStringExtra("SUBTITLE_URL");
        if (subTitleUrl != null && !subTitleUrl.isEmpty()) {
            // The track starts enabled unless a previous subtitle change stored false; an absent
            // or empty URL adds no track.
            sourceItem.addSubtitleTrack(subTitleUrl, "text/vtt", "English", "EnglishSubtitle",mySharedPreferences.getBoolean("isSub",true),"en");
        }

        // Missing START_TIME means playback starts at 0.
        startTime = getIntent().getDoubleExtra("START_TIME", 0);

       // The view id is also looked up by name, and the player is taken from that view rather than
       // created here.
       bitmovinPlayerView = findViewById(getApplicationContext().getResources()
                .getIdentifier("bitmovinPlayerView", "id", getApplicationContext().getPackageName()));
        bitmovinPlayer = bitmovinPlayerView.getPlayer();
        initializePlayer(sourceItem, startTime);

    }
    @Override
    protected void onStart() {
        super.onStart();
        bitmovinPlayerView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bitmovinPlayerView.onResume();

    }

    /**
     * The view is paused before the activity's own onPause, and onStop follows the same order.
     */
    @Override
    protected void onPause() {
        bitmovinPlayerView.onPause();
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e("MirodorPlayer", "onNewIntent");
        super.onNewIntent(intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.e("MirodorPlayer", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

    }

    @Override
    protected void onStop() {
        bitmovinPlayerView.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Null when onCreate finished early for want of a source.
        if (bitmovinPlayerView != null) bitmovinPlayerView.onDestroy();
        super.onDestroy();
    }

    /**
     * Wraps the single source item in a source and player configuration. Nothing is set up when
     * the view supplied no player.
     */
    protected void initializePlayer(SourceItem sourceItem, double startTime) {
        PlayerConfiguration playerConfiguration = new PlayerConfiguration();
        SourceConfiguration sourceConfiguration = new SourceConfiguration();
        sourceConfiguration.addSourceItem(sourceItem);
        playerConfiguration.setSourceConfiguration(sourceConfiguration);
        if (bitmovinPlayer != null) {

            // Listeners are added after setup, and seek comes before play so that playback begins
            // at startTime.
            bitmovinPlayer.setup(playerConfiguration);
            bitmovinPlayer.addEventListener(onPlayingListener);
            bitmovinPlayer.addEventListener(onSubtitleChangedListener);

            bitmovinPlayer.addEventListener(onPausedListener);
            bitmovinPlayer.addEventListener(onPlaybackFinishedListener);
            bitmovinPlayer.addEventListener(onTimeChangedListener);
            bitmovinPlayer.addEventListener(onErrorListener);
            bitmovinPlayer.addEventListener(onReadyListener);
            bitmovinPlayer.seek(startTime);
            bitmovinPlayer.play();
        }
    }



}
