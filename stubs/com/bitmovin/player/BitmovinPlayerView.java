package com.bitmovin.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the player SDK (no registry serves it): the view that activity_player.xml inflates.
 * It draws nothing; it holds the player and hands the activity's lifecycle on to it.
 */
public class BitmovinPlayerView extends View {
    private final BitmovinPlayer player = new BitmovinPlayer();

    public BitmovinPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BitmovinPlayer getPlayer() {
        return player;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
        player.pause();
    }

    public void onStop() {
    }

    public void onDestroy() {
        player.destroy();
    }
}
