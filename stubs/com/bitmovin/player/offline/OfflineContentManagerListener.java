package com.bitmovin.player.offline;

import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.options.OfflineContentOptions;

/** Stand-in for the player SDK (no registry serves it): hears the offline manager on the main looper. */
public interface OfflineContentManagerListener {
    void onCompleted(SourceItem item, OfflineContentOptions options);

    void onError(SourceItem item, ErrorEvent errorEvent);

    void onProgress(SourceItem item, float progress);

    void onOptionsAvailable(SourceItem item, OfflineContentOptions options);

    void onDrmLicenseUpdated(SourceItem item);

    void onSuspended(SourceItem item);

    void onResumed(SourceItem item);
}
