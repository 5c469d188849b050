package com.bitmovin.player;

/** Stand-in for the player SDK (no registry serves it): a licence error that the SDK throws under this one-letter name. */
public class d extends Exception {
    public d(String message) {
        super(message);
    }
}
