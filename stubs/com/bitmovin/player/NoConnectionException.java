package com.bitmovin.player;

/** Stand-in for the player SDK (no registry serves it): the source's manifest can't be reached. */
public class NoConnectionException extends Exception {
    public NoConnectionException(String message) {
        super(message);
    }
}
