package com.bitmovin.player;

/** Stand-in for the player SDK (no registry serves it): an offline action that does not fit an entry's state. */
public class IllegalOperationException extends Exception {
    public IllegalOperationException(String message) {
        super(message);
    }
}
