/*
 * Static helpers shared by the plugin. They hold the plugin instance that the player screen
 * reports its events through, flatten offline track options into one list, and convert source and
 * list items to and from JSON with Gson. They also return a private storage directory path for
 * each lesson.
 */
package com.mirodor.bitmovin;

import android.content.Context;
import android.content.ContextWrapper;

import com.bitmovin.player.config.media.SourceItem;
import com.bitmovin.player.offline.options.OfflineContentOptions;
import com.bitmovin.player.offline.options.OfflineOptionEntry;
import com.bitmovin.player.offline.options.ThumbnailOfflineOptionEntry;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MirodorUtil {

    private MirodorUtil() {
    }
    /**
     * The player screen's event listeners call this directly, so it must be assigned before
     * playback events arrive.
     */
    public static Bitmovin pluginInstance;

    /**
     * The list is built in the order video, audio, then text, with the thumbnail entry last and
     * only when present; for example, 2 video, 1 audio, 0 text and a thumbnail give 4 entries.
     */
    public static List<OfflineOptionEntry> getAsOneList(OfflineContentOptions options) {
        List<OfflineOptionEntry> trackList = new ArrayList<>(options.getVideoOptions());
        trackList.addAll(options.getAudioOptions());
        trackList.addAll(options.getTextOptions());
        ThumbnailOfflineOptionEntry thumbnailOption = options.getThumbnailOption();
        if (thumbnailOption != null) {
            trackList.add(thumbnailOption);
        }

        return trackList;
    }
    public static String toJson(SourceItem sourceItem){
        return new Gson().toJson(sourceItem);
    }

    public static String listItemToJson(ListItem listItem){
        return new Gson().toJson(listItem);
    }
    public static ListItem jsonToListItem(String json){
        return new Gson().fromJson(json,ListItem.class);
    }
    /**
     * Android's getDir creates the directory if needed and prefixes its name with "app_", so the
     * returned path does not end in the bare lessonId.
     */
    public static String getDownloadPath(ContextWrapper contextWrapper,String lessonId){
       File file = contextWrapper.getDir(lessonId, Context.MODE_PRIVATE);
     return file.getPath();

    }
}
