package com.bitmovin.player.offline;

import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.media.DASHSource;
import com.bitmovin.player.config.media.SourceItem;

/** Stand-in for the player SDK (no registry serves it): a source over the files of a finished download, with the title and DRM configuration of the source it came from. */
public class OfflineSourceItem extends SourceItem {
    public OfflineSourceItem(DASHSource dashSource, SourceItem from) {
        super(dashSource);
        setTitle(from.getTitle());
        for (DRMConfiguration drmConfiguration : from.getDrmConfigurations()) {
            addDRMConfiguration(drmConfiguration);
        }
    }
}
