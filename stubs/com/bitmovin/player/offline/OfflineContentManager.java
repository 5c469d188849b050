/*
 * Fakes the offline downloader with whole-file copies on the main looper. getOptions() has to run
 * before process(), because it loads the MPD that process() and step() read. process() queues the
 * DOWNLOAD entries, and step() copies the head of the queue from its Representation's url into one
 * file per id every STEP_MS. Progress counts whole tracks, so two queued tracks report 50 and then
 * 100. A track counts as DOWNLOADED as soon as its file exists in the folder, without any check of
 * its content.
 */
package com.bitmovin.player.offline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.IllegalOperationException;
import com.bitmovin.player.MpdReader;
import com.bitmovin.player.MpdReader.Representation;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.UnsupportedDrmException;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.media.DASHSource;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.d;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * Stand-in for the player SDK (no registry serves it): the offline downloader, with no DRM module.
 * It fetches the Representations marked DOWNLOAD into its folder, one a step of the main looper's
 * clock, each file named after the Representation's id; the MPD is saved beside them once all are
 * in. Every callback reaches the listener on the main looper.
 */
public class OfflineContentManager {
    private static final String TAG = "OfflineContentManager";
    private static final long STEP_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SourceItem sourceItem;
    private final File folder;
    private final File manifest;
    private final OfflineContentManagerListener listener;
    private final List<OfflineOptionEntry> waiting = new ArrayList<>();
    private final List<OfflineOptionEntry> fetched = new ArrayList<>();
    private final Runnable step = this::step;
    private MpdReader mpd;
    private OfflineContentOptions processed;
    private boolean suspended;

    private OfflineContentManager(SourceItem sourceItem, String location, OfflineContentManagerListener listener) {
        this.sourceItem = sourceItem;
        this.folder = new File(location);
        this.manifest = new File(folder, "manifest.mpd");
        this.listener = listener;
    }

    public static OfflineContentManager getOfflineContentManager(SourceItem sourceItem, String location, String id,
                                                                 OfflineContentManagerListener listener, Context context) {
        // This stub ignores the id and context arguments, so every track file and manifest.mpd go
        // straight into location.
        return new OfflineContentManager(sourceItem, location, listener);
    }

    /** Options with no entries where the MPD can't be read; process() then says why. */
    public void getOptions() {
        try {
            mpd = new MpdReader(sourceItem.getDashSource().getUrl());
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
            mpd = null;
        }
        List<ThumbnailOfflineOptionEntry> thumbnails = entries("image", ThumbnailOfflineOptionEntry::new);
        OfflineContentOptions options = new OfflineContentOptions(entries("video", VideoOfflineOptionEntry::new),
                entries("audio", AudioOfflineOptionEntry::new), entries("text", OfflineOptionEntry::new),
                thumbnails.isEmpty() ? null : thumbnails.get(0));
        handler.post(() -> listener.onOptionsAvailable(sourceItem, options));
    }

    private <T extends OfflineOptionEntry> List<T> entries(String kind, BiFunction<Representation, OfflineOptionEntryState, T> entry) {
        List<T> list = new ArrayList<>();
        for (Representation rep : mpd == null ? new ArrayList<Representation>() : mpd.of(kind)) {
            list.add(entry.apply(rep, state(rep)));
        }
        return list;
    }

    private OfflineOptionEntryState state(Representation rep) {
        for (OfflineOptionEntry entry : all(waiting, fetched)) {
            if (entry.getRepresentation().id.equals(rep.id)) {
                return suspended ? OfflineOptionEntryState.SUSPENDED : OfflineOptionEntryState.DOWNLOADING;
            }
        }
        return new File(folder, rep.id).exists() ? OfflineOptionEntryState.DOWNLOADED : OfflineOptionEntryState.NOT_DOWNLOADED;
    }

    @SafeVarargs
    private static List<OfflineOptionEntry> all(List<? extends OfflineOptionEntry>... lists) {
        List<OfflineOptionEntry> entries = new ArrayList<>();
        for (List<? extends OfflineOptionEntry> list : lists) {
            entries.addAll(list);
        }
        return entries;
    }

    /** Checks every action against its entry's state first, then deletes and queues. */
    public void process(OfflineContentOptions options) throws NoConnectionException, IllegalOperationException {
        if (mpd == null) {
            throw new NoConnectionException("No connection to " + sourceItem.getDashSource().getUrl());
        }
        List<OfflineOptionEntry> entries = all(options.getVideoOptions(), options.getAudioOptions(), options.getTextOptions());
        if (options.getThumbnailOption() != null) entries.add(options.getThumbnailOption());
        for (OfflineOptionEntry entry : entries) {
            boolean notDownloaded = entry.getState() == OfflineOptionEntryState.NOT_DOWNLOADED;
            if (entry.getAction() == OfflineOptionEntryAction.DOWNLOAD && !notDownloaded
                    || entry.getAction() == OfflineOptionEntryAction.DELETE && notDownloaded) {
                throw new IllegalOperationException(entry.getAction() + " does not fit track "
                        + entry.getRepresentation().id + " in state " + entry.getState());
            }
        }
        processed = options;
        boolean deleted = false;
        for (OfflineOptionEntry entry : entries) {
            String id = entry.getRepresentation().id;
            if (entry.getAction() == OfflineOptionEntryAction.DELETE) {
                waiting.removeIf(queued -> queued.getRepresentation().id.equals(id));
                fetched.removeIf(done -> done.getRepresentation().id.equals(id));
                new File(folder, id).delete();
                deleted = true;
            } else if (entry.getAction() == OfflineOptionEntryAction.DOWNLOAD) {
                if (waiting.isEmpty()) handler.postDelayed(step, STEP_MS);
                waiting.add(entry);
                suspended = false;
            }
        }
        if (waiting.isEmpty()) handler.removeCallbacks(step);
        if (deleted) handler.post(() -> listener.onCompleted(sourceItem, options));
    }

    private void step() {
        OfflineOptionEntry entry = waiting.get(0);
        try {
            try (InputStream in = new URL(entry.getRepresentation().url).openStream()) {
                Files.copy(in, new File(folder, entry.getRepresentation().id).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            fetched.add(waiting.remove(0));
            if (waiting.isEmpty()) Files.write(manifest.toPath(), mpd.content);
        } catch (IOException e) {
            waiting.clear();
            fetched.clear();
            listener.onError(sourceItem, new ErrorEvent(3001, "Download of " + entry.getRepresentation().url + " failed: " + e));
            return;
        }
        listener.onProgress(sourceItem, 100f * fetched.size() / (fetched.size() + waiting.size()));
        if (!waiting.isEmpty()) {
            handler.postDelayed(step, STEP_MS);
            return;
        }
        fetched.clear();
        listener.onCompleted(sourceItem, processed);
    }

    public void suspend() {
        if (waiting.isEmpty() || suspended) return;
        suspended = true;
        handler.removeCallbacks(step);
        handler.post(() -> listener.onSuspended(sourceItem));
    }

    public void resume() {
        if (waiting.isEmpty() || !suspended) return;
        suspended = false;
        handler.postDelayed(step, STEP_MS);
        handler.post(() -> listener.onResumed(sourceItem));
    }

    /** The saved MPD of a finished download, or null when there is none. */
    private MpdReader downloaded() {
        try {
            return manifest.exists() ? new MpdReader(manifest.toURI().toString()) : null;
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
            return null;
        }
    }

    /** Null when none of the downloaded tracks is left in the folder. */
    public OfflineSourceItem getOfflineSourceItem() throws IOException, DrmLicenseKeyExpiredException {
        MpdReader offline = downloaded();
        if (offline != null) {
            for (Representation rep : offline.representations) {
                if (new File(folder, rep.id).exists()) {
                    return new OfflineSourceItem(new DASHSource(manifest.toURI().toString()), sourceItem);
                }
            }
        }
        return null;
    }

    public void deleteAll() {
        waiting.clear();
        fetched.clear();
        handler.removeCallbacks(step);
        MpdReader offline = downloaded();
        if (offline == null) return;
        for (Representation rep : offline.representations) {
            new File(folder, rep.id).delete();
        }
        manifest.delete();
    }

    /** No DRM module runs here, so a downloaded licence never runs out. */
    public LicenseDuration getRemainingOfflineLicenseDuration()
            throws IOException, DrmLicenseKeyExpiredException, UnsupportedDrmException, d {
        if (downloaded() == null) throw new IOException("Nothing is downloaded in " + folder);
        return new LicenseDuration(Long.MAX_VALUE);
    }
}
