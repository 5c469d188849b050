package com.bitmovin.player.config;

import com.bitmovin.player.config.media.SourceConfiguration;

/** Stand-in for the player SDK (no registry serves it): what the player is set up with. */
public class PlayerConfiguration {
    private SourceConfiguration sourceConfiguration;

    public void setSourceConfiguration(SourceConfiguration sourceConfiguration) {
        this.sourceConfiguration = sourceConfiguration;
    }

    public SourceConfiguration getSourceConfiguration() {
        return sourceConfiguration;
    }
}
