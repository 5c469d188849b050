package com.bitmovin.player.config.drm;

/** Stand-in for the player SDK (no registry serves it): Widevine's DRM configuration. */
public class WidevineConfiguration extends DRMConfiguration {
    public WidevineConfiguration(String licenseUrl) {
        super(licenseUrl);
    }
}
