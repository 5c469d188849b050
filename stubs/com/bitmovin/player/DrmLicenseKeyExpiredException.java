package com.bitmovin.player;

/** Stand-in for the player SDK (no registry serves it): the offline licence has expired. */
public class DrmLicenseKeyExpiredException extends Exception {
    public DrmLicenseKeyExpiredException(String message) {
        super(message);
    }
}
