package com.bitmovin.player.config.media;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the player SDK (no registry serves it): the sources of a player configuration. */
public class SourceConfiguration {
    private final List<SourceItem> sourceItems = new ArrayList<>();

    public void addSourceItem(SourceItem sourceItem) {
        sourceItems.add(sourceItem);
    }

    public SourceItem getFirstSourceItem() {
        return sourceItems.get(0);
    }
}
