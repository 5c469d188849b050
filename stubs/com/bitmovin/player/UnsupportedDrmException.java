package com.bitmovin.player;

/** Stand-in for the player SDK (no registry serves it): the device has no such DRM. */
public class UnsupportedDrmException extends Exception {
    public UnsupportedDrmException(String message) {
        super(message);
    }
}
