package com.bitmovin.player.api.event.data;

/** Stand-in for the player SDK (no registry serves it): a player or download error. */
public class ErrorEvent {
    private final int code;
    private final String message;

    public ErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
