package com.mirodor.bitmovin;

import com.bitmovin.player.config.media.SourceItem;

/**
 * One downloaded lesson as the plugin persists it (through Gson, under "lesson-<id>"): the source
 * to rebuild the offline manager from, the chosen video height, the lesson id and the path of its
 * subtitle file.
 */
public class ListItem {

    private SourceItem sourceItem;
    private int quality;
    private String lessonId;
    private String subtitleUrl;

    public ListItem(SourceItem sourceItem, int quality, String lessonId, String subtitleUrl) {
        this.sourceItem = sourceItem;
        this.quality = quality;
        this.lessonId = lessonId;
        this.subtitleUrl = subtitleUrl;
    }

    public SourceItem getSourceItem() {
        return sourceItem;
    }

    public int getQuality() {
        return quality;
    }

    public String getLessonId() {
        return lessonId;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }
}
