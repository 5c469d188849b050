/*
 * Connects JavaScript calls to the Bitmovin player so lessons can be streamed with Widevine DRM,
 * downloaded with their subtitle file for offline viewing, played from disk, and deleted. execute
 * dispatches each action. A download first fetches the subtitle over HTTP and then hands the DASH
 * source to an OfflineContentManager. That manager calls back into this class: onOptionsAvailable
 * chooses the tracks, then onProgress and onCompleted follow, and onCompleted stores the lesson's
 * ListItem in SharedPreferences under "lesson-" plus the lesson id. The flags isDownloading and
 * isStop, the current download item and manager, and the two stored callbacks are shared across
 * all of these paths, and only one download runs at a time.
 */
package com.mirodor.bitmovin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bitmovin.player.DrmLicenseKeyExpiredException;
import com.bitmovin.player.IllegalOperationException;
import com.bitmovin.player.NoConnectionException;
import com.bitmovin.player.UnsupportedDrmException;
import com.bitmovin.player.api.event.data.ErrorEvent;
import com.bitmovin.player.config.drm.DRMConfiguration;
import com.bitmovin.player.config.drm.WidevineConfiguration;
import com.bitmovin.player.config.media.DASHSource;
import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.d;
import com.bitmovin.player.offline.OfflineContentManager;
import com.bitmovin.player.offline.OfflineContentManagerListener;
import com.bitmovin.player.offline.OfflineSourceItem;
import com.bitmovin.player.offline.options.AudioOfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.OfflineOptionEntryAction;
import com.bitmovin.player.offline.options.OfflineOptionEntryState;
import com.bitmovin.player.offline.options.VideoOfflineOptionEntry;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Serves both as the Cordova entry point and as the listener for every OfflineContentManager it
 * creates, so download events for any lesson arrive in the same callback methods.
 */
public class Bitmovin extends CordovaPlugin implements OfflineContentManagerListener {

    /**
     * Name of the preferences file that holds one JSON entry per finished download. The key is
     * "lesson-" plus the lesson id, so lesson 42 is stored under "lesson-42".
     */
    private final String SHARED_PREF_SOURCE = "MIRODOR";
    private final String ITEM = "item";
    /**
     * Each field is replaced by the latest call of the matching action, so listener events from an
     * earlier call are delivered to the newest callback.
     */
    private CallbackContext playCallback, downloadCallback;
    /**
     * True when no download is active or the user has stopped one. It makes onOptionsAvailable
     * choose DELETE instead of DOWNLOAD, and it makes onCompleted report "Stopped by User."
     * instead of persisting the lesson.
     */
    private boolean isStop;
    private HashMap<String, ListItem> downloadsList;
    /**
     * Manager of the download started most recently. Pause, resume, stop and onDestroy all act on
     * it.
     */
    private OfflineContentManager downloadingOfflineContentManager;
    /**
     * Describes the download in progress: its source, the chosen quality, the lesson id and the
     * local subtitle path. It is set when the subtitle arrives and set back to null once
     * onCompleted has persisted it.
     */
    private ListItem downloadingItem;
    /**
     * Set as soon as a download starts, so any further downloadVideo calls are ignored until it is
     * cleared.
     */
    private boolean isDownloading;
    private Gson gson = new Gson();

    public Bitmovin() {
    }

    @Override
    public void pluginInitialize() {
        downloadsList = new HashMap<>();
        // Starts in the stopped state, because no download exists yet.
        isStop = true;
        // Registers this instance in a static field of MirodorUtil, where code outside the plugin
        // can reach it.
        MirodorUtil.pluginInstance = this;
    }

    /**
     * Deletes depth first, because File.delete fails on a directory that still has entries. It
     * throws on the first failure, and a path that does not exist also throws, because delete
     * returns false for it.
     */
    private void deleteDirectory(File downloadsDir) throws IOException {
        if (downloadsDir.isDirectory()) {
            File[] entries = downloadsDir.listFiles();
            if (entries != null) {
                for (File entry : entries) {
                    deleteDirectory(entry);
                }
            }
        }
        if (!downloadsDir.delete()) {
            throw new IOException("Failed to delete " + downloadsDir);
        }
    }

    /**
     * videoData is a positional array whose layout depends on the action. The method returns true
     * for every action, including names it does not handle, so Cordova never reports an invalid
     * action.
     */
    @Override
    public boolean execute(final String action, JSONArray videoData, final CallbackContext callbackContext) throws JSONException {

        switch (action) {
            case "checkDownload":
                // Stored before the check so that the "complete" or error answer, and any events
                // of a running download, reach this callback.
                downloadCallback = callbackContext;
                checkDownload(videoData.getString(0));
                break;
            case "downloadVideo":
                downloadCallback = callbackContext;
                String manifestUrl = videoData.getString(0);
                String authToken = videoData.getString(1);
                String subtitleUrl = videoData.getString(2);
                String lessonId = videoData.getString(3);
                int quality = videoData.getInt(4);
                // While a download runs, a new request starts nothing and gets no reply of its
                // own. Its stored callback still receives the running download's events.
                if (!isDownloading) {
                    startDownload(manifestUrl, authToken, subtitleUrl, lessonId, quality);
                }
                break;
            case "pauseDownload":
                pauseDownload(videoData.getString(0));
                break;
            case "resumeDownload":
                resumeDownload(videoData.getString(0));
                break;
            case "stopDownload":
                stopDownload(videoData.getString(0));
                break;
            case "streamVideo":
                playCallback = callbackContext;
                // The arguments are manifest URL, bearer token, subtitle URL and start position,
                // in that order.
                playOnline(videoData.getString(0), videoData.getString(1), videoData.getString(2), videoData.getDouble(3));
                break;
            case "playDownloadedVideo":
                playCallback = callbackContext;
                playOffline(videoData.getString(0), videoData.getDouble(1));
                break;
            case "deleteDownloadedVideo":
                // Deletion runs synchronously, and success is reported even when the lesson had no
                // persisted entry.
                deleteDownload(videoData.getString(0));
                callbackContext.success();
                break;
        }
        return true;
    }
    @Override
    public void onDrmLicenseUpdated(final SourceItem sourceItem)
    {
    }
    private void playOnline(final String manifestUrl,
                            final String authToken,
                            final String subtitleUrl,
                            final double startTime) {
        // Builds the same DRM-protected DASH source as startDownload, but plays it from the
        // network. The license URL is read from the manifest, and the token is sent as a Bearer
        // Authorization header on license requests.
        DASHSource dashSource = new DASHSource(manifestUrl);
        SourceItem sourceItem = new SourceItem(dashSource);
        sourceItem.setTitle("Academy");
        String drmLicense = getDrmLicense(manifestUrl);
        Map<String, String> headerList = new HashMap<>();
        headerList.put("Authorization", "Bearer " + authToken);
        DRMConfiguration drmConfiguration = new WidevineConfiguration(drmLicense);
        drmConfiguration.setHttpHeaders(headerList);
        sourceItem.addDRMConfiguration(drmConfiguration);
        // The subtitle URL is attached as a WebVTT track tagged "en".
        sourceItem.addSubtitleTrack(subtitleUrl, "text/vtt", "", null, true, "en");
        startPlayerActivity(sourceItem, startTime, subtitleUrl);
    }

    /**
     * Returns the licenseUrl attribute of the first ms:laurl element in the manifest. Returns null
     * when the manifest cannot be fetched or parsed, or has no ms:laurl element.
     */
    private String getDrmLicense(String manifestUrl) {
        String licenceUrl = null;
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // The manifest comes from the network, so entities and doctypes are not honoured
        dbFactory.setExpandEntityReferences(false);
        try {
            // If the parser does not support this feature, the exception is only printed and
            // parsing goes on without it.
            dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        DocumentBuilder dBuilder = null;
        try {
            dBuilder = dbFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        }
        // The manifest is fetched and parsed synchronously on the calling thread.
        // Try-with-resources closes the stream on every exit path.
        try (InputStream manifest = new URL(manifestUrl).openStream()) {
            Document doc = dBuilder.parse(manifest);
            doc.getDocumentElement().normalize();
            // The factory is not namespace-aware by default, so the lookup matches the literal
            // qualified name including its "ms:" prefix. An element with another prefix would not
            // be found.
            NodeList nList = doc.getElementsByTagName("ms:laurl");
            Node node = nList.item(0);
            if (node == null) return null;
            Node attribute = node.getAttributes().getNamedItem("licenseUrl");
            licenceUrl = attribute.getNodeValue();

        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return licenceUrl;
    }

    /**
     * Runs in three stages. It builds a DRM source here, fetches the subtitle asynchronously, and
     * only inside the HTTP success handler creates the offline manager that starts the track
     * download.
     */
    private void startDownload(final String manifestUrl,
                               final String authToken,
                               final String subtitleUrl,
                               final String lessonId,
                               final int quality) {
        Log.i("PluginTest", "HashMap Loop after download completion");
        Log.i("PluginTest", "Entries in HashMap: " + downloadsList.size());
        Iterator<Map.Entry<String, ListItem>> it = downloadsList.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ListItem> pair = it.next();
            Log.i("PluginTest", "HashMap entry: " + pair.getKey());
        }
        Log.i("PluginTest", "Start Download.");
        // Set before the asynchronous subtitle request, so a second downloadVideo that arrives
        // while the request is pending is already ignored.
        isDownloading = true;
        DASHSource dashSource = new DASHSource(manifestUrl);
        final SourceItem sourceItem = new SourceItem(dashSource);
        sourceItem.setTitle("Academy");
        String drmLicense = getDrmLicense(manifestUrl);
        Map<String, String> headerList = new HashMap<>();
        headerList.put("Authorization", "Bearer " + authToken);
        DRMConfiguration drmConfiguration = new WidevineConfiguration(drmLicense);
        drmConfiguration.setHttpHeaders(headerList);
        sourceItem.addDRMConfiguration(drmConfiguration);

        AsyncHttpClient client = new AsyncHttpClient();
        // Nothing is downloaded until the subtitle response arrives. On a failed request only
        // isDownloading is cleared, and no manager is created.
        client.get(subtitleUrl, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String str = new String(responseBody);
                String downloadPath = MirodorUtil.getDownloadPath(cordova.getActivity(), lessonId);
                // Example: a lesson id of 42 places the subtitle at <download path>/42.vtt inside
                // the lesson's own directory.
                String subtitlePath = downloadPath + "/" + lessonId + ".vtt";
                File downloadDir = new File(downloadPath);
                try {
                    // Removes any files left from an earlier download of this lesson before fresh
                    // ones are written.
                    deleteDirectory(downloadDir);
                } catch (IOException e) {
                    isDownloading = false;
                    e.printStackTrace();
                }
                File subtitleFile = new File(subtitlePath);
                try {
                    downloadDir.mkdirs();
                    subtitleFile.createNewFile();
                } catch (IOException e) {
                    isDownloading = false;
                    e.printStackTrace();
                }
                Log.v("JSON_R", "Response: " + str);

                try (FileOutputStream outputStream = new FileOutputStream(subtitleFile);
                     BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream)) {
                    // Writes the raw response bytes, so the file keeps the server's encoding
                    // exactly. The decoded string above is used only for the log.
                    bufferedOutputStream.write(responseBody);
                } catch (FileNotFoundException e) {
                    isDownloading = false;
                    e.printStackTrace();
                } catch (IOException e) {
                    isDownloading = false;
                    e.printStackTrace();
                }
                // Must be cleared before the manager reports options, so that onOptionsAvailable
                // marks tracks for DOWNLOAD and not DELETE.
                isStop = false;
                downloadingOfflineContentManager = OfflineContentManager.getOfflineContentManager(sourceItem,
                        downloadPath, lessonId, Bitmovin.this, cordova.getActivity());

                // getOptions produces no return value here. The options arrive through the
                // onOptionsAvailable callback, which then starts processing.
                downloadingOfflineContentManager.resume();
                downloadingOfflineContentManager.getOptions();
                // Records the requested quality, which onOptionsAvailable compares with video
                // heights, and the local subtitle path, which stopDownload deletes and onCompleted
                // persists.
                downloadingItem = new ListItem(sourceItem, quality, lessonId, subtitlePath);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                isDownloading = false;
                Log.v("JSON_R", "Error: " + error.getMessage());
            }
        });

        // Sent right away, before the subtitle request finishes. The callback is kept so later
        // progress, completion and error events can use it.
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, "Start Download");
        pluginResult.setKeepCallback(true);
        if (downloadCallback != null) downloadCallback.sendPluginResult(pluginResult);
    }

    /**
     * Answers nothing for the lesson being downloaded, so its coming events reach this callback.
     * A downloaded lesson gets the "complete" event a finished download sends.
     */
    private void checkDownload(String lessonId) {
        if (isDownloading && downloadingItem != null && lessonId.equals(downloadingItem.getLessonId())) {
            return;
        }
        // Only the preferences entry is checked. Whether the downloaded files still exist on disk
        // is not checked.
        if (getPersistedListItem(lessonId) != null) {
            JSONObject dataOut = new JSONObject();
            try {
                dataOut.put("event", "complete");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            downloadCallback.success(dataOut);
        } else {
            downloadCallback.error("No video downloaded");
        }
    }

    private void pauseDownload(String lessonId) {
        Log.i("PluginTest", "Pause Download.");
        // The manager reports the pause through onSuspended.
        downloadingOfflineContentManager.suspend();
    }

    private void resumeDownload(String lessonId) {
        Log.i("PluginTest", "Resume Download.");
        // The manager reports the resume through onResumed.
        downloadingOfflineContentManager.resume();
    }

    private void stopDownload(String lessonId) {
        Log.i("PluginTest", "Stop Download.");
        // Null once a download has completed: nothing runs then, and its subtitle file stays.
        if (downloadingItem == null) return;
        // Must be set before the getOptions call below. The options then come back to
        // onOptionsAvailable, which marks DOWNLOADING or SUSPENDED entries for DELETE.
        isStop = true;
        // For a download, this field holds the local .vtt path built in startDownload, not a URL.
        String subtitlePath = downloadingItem.getSubtitleUrl();
        File subs = new File(subtitlePath);
        if (subs.exists()) subs.delete();
        downloadingOfflineContentManager.getOptions();
        isDownloading = false;
    }

    /**
     * offlineSourceItem stays null when the lesson has no persisted entry or either exception is
     * caught. The check further down then reports "No video downloaded" as well.
     */
    private void playOffline(final String lessonId, final double startTime) {
        ListItem listItem = getPersistedListItem(lessonId);
        OfflineSourceItem offlineSourceItem = null;
        try {
            // Rebuilds a manager for the stored item. getOfflineSourceItem can throw an
            // IOException or report an expired offline license.
            if (listItem != null) offlineSourceItem = getOfflineContentManager(listItem).getOfflineSourceItem();
        } catch (IOException e) {
            JSONObject dataOut = new JSONObject();
            try {
                dataOut.put("event", "action");
                dataOut.put("value", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
            pluginResult.setKeepCallback(true);
            // The IOException is sent as a kept "action" event carrying its message, not as a
            // Cordova error. Control then falls through to the check below.
            playCallback.sendPluginResult(pluginResult);
        } catch (DrmLicenseKeyExpiredException e) {
            if (playCallback != null) {
                playCallback.error("Invalid DRM license. Please download this video again.");
                playCallback.success();
            }
        }
        // All three values must be present. A missing persisted entry, a missing subtitle path, or
        // a caught exception ends in "No video downloaded".
        if (listItem != null && listItem.getSubtitleUrl() != null && offlineSourceItem != null) {
            startPlayerActivity(offlineSourceItem, startTime, listItem.getSubtitleUrl());
        } else {
            playCallback.error("No video downloaded");
            playCallback.success();
        }
    }

    /**
     * Uses the same download path and lesson id as startDownload, so the manager addresses the
     * files that the download wrote. Its events also come back to this plugin.
     */
    private OfflineContentManager getOfflineContentManager(ListItem listItem) {
        return OfflineContentManager.getOfflineContentManager(listItem.getSourceItem(),
                MirodorUtil.getDownloadPath(cordova.getActivity(), listItem.getLessonId()), listItem.getLessonId(), this, cordova.getActivity());
    }

    private ListItem getPersistedListItem(String lessonId) {
        // Reads from the application context, so the same entries are visible whatever activity is
        // current.
        SharedPreferences sharedPreferences = MyApp.getAppContext().getSharedPreferences(SHARED_PREF_SOURCE, Context.MODE_PRIVATE);
        String persistedListItem = sharedPreferences.getString("lesson-" + lessonId, null);
        Log.i("PluginTest", "Getting persisted data for lesson-" + lessonId + ": " + persistedListItem);
        if (persistedListItem == null) {
            return null;
        }
        // Returns the ListItem rebuilt from the stored JSON by MirodorUtil.
        return MirodorUtil.jsonToListItem(persistedListItem);
    }

    private void deleteDownload(final String lessonId) {
        Log.i("PluginTest", "Delete Download. " + lessonId);

        ListItem listItem = getPersistedListItem(lessonId);
        // A lesson with no persisted entry has nothing left to delete.
        if (listItem == null) return;
        // Offline content is removed first, then the subtitle file, and the preferences entry
        // last.
        OfflineContentManager offlineContentManager = getOfflineContentManager(listItem);
        offlineContentManager.deleteAll();
        String subtitlePath = listItem.getSubtitleUrl();
        Log.i("PluginTest", "Subs path " + subtitlePath);

        File subs = new File(subtitlePath);
        if (subs.exists()) {
            Log.i("PluginTest", "Deleted subs");
            subs.delete();
        }
        SharedPreferences sharedPreferences = MyApp.getAppContext().getSharedPreferences(SHARED_PREF_SOURCE, Context.MODE_PRIVATE);
        // apply writes asynchronously. The in-memory preferences forget the lesson at once, so
        // getPersistedListItem already returns null for it.
        sharedPreferences.edit().remove("lesson-" + lessonId).apply();
        Log.i("PluginTest", "ended deletion method");
    }

    private void startPlayerActivity(final SourceItem sourceItem,
                                     final double startTime,
                                     final String subtitleUrl) {
        Intent playerActivityIntent = new Intent(cordova.getContext(), PlayerActivity.class);
        // CLEAR_TOP reuses an existing PlayerActivity on the task's back stack instead of stacking
        // a second one on top of it.
        playerActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The extra key tells PlayerActivity whether it received an offline item or a streaming
        // source. The item itself is passed as JSON from MirodorUtil.toJson.
        playerActivityIntent.putExtra(
                (sourceItem instanceof OfflineSourceItem)
                        ? PlayerActivity.OFFLINE_SOURCE_ITEM
                        : PlayerActivity.SOURCE_ITEM,
                MirodorUtil.toJson(sourceItem));
        playerActivityIntent.putExtra("START_TIME", startTime);
        // For offline playback this is the local .vtt path. For streaming it is the remote
        // subtitle URL.
        playerActivityIntent.putExtra("SUBTITLE_URL", subtitleUrl);
        cordova.getActivity().startActivity(playerActivityIntent);
    }
    /**
     * Runs at most once per started download. isDownloading is cleared at the top, so a repeated
     * completion event returns early. When isStop is set, the download counts as cancelled (and
     * stopDownload has cleared isDownloading already) and JavaScript receives an error, not
     * "complete".
     */
    @Override
    public void onCompleted(SourceItem item, OfflineContentOptions options) {
        Log.e("PluginTest", "Download Completed ");
        // Goes on only if a download is active or was stopped.
        if (!isDownloading && !isStop) {
            Log.e("PluginTest", "Completed not proceeding - isDownloading " + isDownloading);
            return;
        }
        isDownloading = false;
        JSONObject dataOut = new JSONObject();
        if (!isStop) {
            try {
                Log.e("PluginTest", "Download Completed 3");
                // The license query runs before anything is persisted. If it throws, the lesson is
                // not saved, and JavaScript gets an error or "action" event instead of "complete".
                Log.e("PluginTest", "License duration: " + downloadingOfflineContentManager.getRemainingOfflineLicenseDuration().getLicenseDuration());
                Log.e("PluginTest", "Download Completed 3-1");

                SharedPreferences sharedPreferences = MyApp.getAppContext().getSharedPreferences(SHARED_PREF_SOURCE, Context.MODE_PRIVATE);
                SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();

                String downloadedListOfLesson = MirodorUtil.listItemToJson(downloadingItem);
                Log.e("PluginTest", downloadedListOfLesson);
                sharedPreferencesEditor.putString("lesson-" + downloadingItem.getLessonId(), downloadedListOfLesson);
                // commit writes synchronously, so checkDownload and playOffline can find the entry
                // as soon as this returns.
                sharedPreferencesEditor.commit();

                Log.e("PluginTest", "yay persisted lesson-" + downloadingItem.getLessonId());
                Log.e("PluginTest", sharedPreferences.getString("lesson-" + downloadingItem.getLessonId(), null));

                // Once cleared, stopDownload returns early and onOptionsAvailable no longer
                // selects a video track until the next download.
                downloadingItem = null;
                try {
                    dataOut.put("event", "complete");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (downloadCallback != null) downloadCallback.success(dataOut);
            } catch (IOException e) {
                Log.e("PluginTest", "Download Completed 4");

                JSONObject dataOut1 = new JSONObject();
                try {
                    Log.e("PluginTest", "Download Completed 5");
                    dataOut1.put("event", "action");
                    dataOut1.put("value", e.getMessage());
                } catch (JSONException e1) {
                    Log.e("PluginTest", "Download Completed 6");
                    e1.printStackTrace();
                }
                // An IOException is reported as a kept OK "action" event with the message, not as
                // a Cordova error.
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut1);
                pluginResult.setKeepCallback(true);
                if (downloadCallback != null) downloadCallback.sendPluginResult(pluginResult);
            } catch (DrmLicenseKeyExpiredException e) {
                if (downloadCallback != null)
                    downloadCallback.error("Invalid DRM license. Please download this video again.");
            } catch (UnsupportedDrmException e) {
                Log.e("PluginTest", "Download Completed 9");
                e.printStackTrace();
                if (downloadCallback != null) downloadCallback.error(e.getMessage());
            } catch (d e) {
                Log.e("PluginTest", "Download Completed 10");
                e.printStackTrace();
                if (downloadCallback != null) downloadCallback.error(e.getMessage());
            } catch (Exception e) {
                Log.e("PluginTest", "Another download method exception: " + e.getMessage());
                e.printStackTrace();
                if (downloadCallback != null) downloadCallback.error(e.getMessage());
            }
        } else {
            // isStop stays true after this point, until the next startDownload clears it.
            if (downloadCallback != null) {
                Log.e("PluginTest", "Download Completed 11");
                downloadCallback.error("Stopped by User.");
            }
        }
        Log.e("PluginTest", "ENDED Download Completed");
    }
    @Override
    public void onError(SourceItem item, final ErrorEvent errorEvent) {
        Log.e("PluginTest", "Error to Download. " + errorEvent.getMessage());

        JSONObject dataOut = new JSONObject();
        try {
            dataOut.put("event", "error");
            dataOut.put("errCode", errorEvent.getCode());
            dataOut.put("value", errorEvent.getMessage());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
        pluginResult.setKeepCallback(true);
        if (downloadCallback != null) this.downloadCallback.sendPluginResult(pluginResult);
    }

    @Override
    public void onProgress(SourceItem item, float progress) {
        Log.i("PluginTest", "onProgress.");
        JSONObject dataOut = new JSONObject();
        try {
            dataOut.put("event", "progress");
            // English locale keeps the decimal point as "." on any device. Example: 37.5 becomes
            // "37.50".
            dataOut.put("value", String.format(Locale.ENGLISH, "%.2f", progress));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.i("PluginTest", item.getTitle() + progress);

        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
        pluginResult.setKeepCallback(true);
        // Progress goes to the play callback only when no download callback has ever been stored.
        if (downloadCallback != null) {
            this.downloadCallback.sendPluginResult(pluginResult);
        } else if (playCallback != null) {
            this.playCallback.sendPluginResult(pluginResult);
        }
    }

    @Override
    public void onOptionsAvailable(SourceItem item, OfflineContentOptions offlineContentOptions) {
        Log.i("PluginTest", item.getTitle() + "onOptionsAvailable is Called.");
        // The video and audio option entries are flattened into a single list, so one loop can
        // assign an action to each.
        List<OfflineOptionEntry> entryList = MirodorUtil.getAsOneList(offlineContentOptions);
        try {
            // Any entry in an unexpected state aborts without processing the options
            for (OfflineOptionEntry entry : entryList) {
                Log.i("PluginTest", "entry.getState(): " + entry.getState());
                // Every entry is reset first, so when process runs only the entries chosen below
                // carry an action.
                entry.setAction(null);
                if (entry instanceof VideoOfflineOptionEntry) {
                    // With no current item, as after a completed download, no video entry is
                    // selected.
                    if (downloadingItem != null) {
                        // A video entry is chosen when its height equals the requested quality.
                        // Example: quality 720 selects the 720-pixel-high rendition, and other
                        // heights keep no action.
                        if (((VideoOfflineOptionEntry) entry).getHeight() == downloadingItem.getQuality()) {
                            Log.i("PluginTest", "Entry State." + entry.getState().toString());

                            if (!isStop) {
                                if (entry.getState() == OfflineOptionEntryState.NOT_DOWNLOADED) {
                                    entry.setAction(OfflineOptionEntryAction.DOWNLOAD);
                                } else {
                                    return;
                                }
                            } else {
                                if (entry.getState() == OfflineOptionEntryState.DOWNLOADING
                                        || entry.getState() == OfflineOptionEntryState.SUSPENDED) {
                                    entry.setAction(OfflineOptionEntryAction.DELETE);
                                } else {
                                    return;
                                }
                            }
                        }
                    }
                } else if (entry instanceof AudioOfflineOptionEntry) {
                    // Audio entries are not filtered, so every audio track follows the same
                    // download or delete rule.
                    if (!isStop) {
                        if (entry.getState() == OfflineOptionEntryState.NOT_DOWNLOADED) {
                            entry.setAction(OfflineOptionEntryAction.DOWNLOAD);
                        } else {
                            return;
                        }
                    } else {
                        if (entry.getState() == OfflineOptionEntryState.DOWNLOADING
                                || entry.getState() == OfflineOptionEntryState.SUSPENDED) {
                            entry.setAction(OfflineOptionEntryAction.DELETE);
                        } else {
                            return;
                        }
                    }
                }
            }
            Log.i("PluginTest", item.getTitle() + "Process Download.");
            // Applies the chosen actions. The manager then reports through onProgress, onCompleted
            // or onError.
            downloadingOfflineContentManager.process(offlineContentOptions);
        } catch (NoConnectionException e) {
            // Clears the flag, so a later downloadVideo can start again.
            isDownloading = false;
            if (downloadCallback != null) downloadCallback.error(e.getMessage());
        } catch (IllegalOperationException e) {
            JSONObject dataOut = new JSONObject();
            try {
                dataOut.put("event", "error");
                dataOut.put("value", e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // An illegal operation is reported as a kept "error" event, and the download flags are
            // left unchanged.
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
            pluginResult.setKeepCallback(true);
            if (downloadCallback != null) this.downloadCallback.sendPluginResult(pluginResult);
        }
    }

    @Override
    public void onSuspended(SourceItem item) {
        Log.i("PluginTest", "Downloading is Paused." + item.getTitle());
        JSONObject dataOut = new JSONObject();
        try {
            dataOut.put("event", "action");
            // The title set in startDownload is "Academy", so JavaScript receives
            // "Paused,Academy".
            dataOut.put("value", "Paused," + item.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
        pluginResult.setKeepCallback(true);
        if (downloadCallback != null) this.downloadCallback.sendPluginResult(pluginResult);
    }

    @Override
    public void onResumed(SourceItem item) {
        Log.i("PluginTest", "Downloading is Resumed." + item.getTitle());
        JSONObject dataOut = new JSONObject();
        try {
            dataOut.put("event", "action");
            // As with pauses, JavaScript receives "Resumed,Academy".
            dataOut.put("value", "Resumed," + item.getTitle());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
        pluginResult.setKeepCallback(true);
        if (downloadCallback != null) this.downloadCallback.sendPluginResult(pluginResult);
    }

    /**
     * Public so that code holding this instance can forward player events to JavaScript. It needs
     * playCallback to have been set by streamVideo or playDownloadedVideo first.
     */
    public void sendPlayCallback(final String action) {
        Log.i("PluginTest", "Player Event Occurred.");

        JSONObject dataOut = new JSONObject();
        try {
            dataOut.put("event", "action");
            dataOut.put("value", action);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
        pluginResult.setKeepCallback(true);
        this.playCallback.sendPluginResult(pluginResult);
    }

    /**
     * Sends the same OK "action" shape as sendPlayCallback, so JavaScript can tell an error only
     * by its value.
     */
    public void sendPlayErrback(final String error) {
        Log.i("PluginTest", "Player Error Occured.");

        JSONObject dataOut = new JSONObject();
        try {
            dataOut.put("event", "action");
            dataOut.put("value", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, dataOut);
        pluginResult.setKeepCallback(true);
        this.playCallback.sendPluginResult(pluginResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Suspends the current download when the plugin is destroyed.
        if (downloadingOfflineContentManager != null) downloadingOfflineContentManager.suspend();
    }
}
