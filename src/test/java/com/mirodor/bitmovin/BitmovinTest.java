/*
 * Each test serves example/content from a local HttpServer and loads the plugin through Example,
 * the way config.xml registers it. The tests then call plugin actions with JSON argument arrays
 * built from the server's base URL. Each assertion checks one of four outputs: the "ACTION STATUS
 * MESSAGE" lines that Example records, the files in the lesson's private folder, the "lesson-<id>"
 * entry in SharedPreferences, or the player's log lines. waitSeconds moves the main looper's clock
 * rather than wall time, so several seconds of playback or download pass at once.
 */
package com.mirodor.bitmovin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.WindowManager;

import com.bitmovin.player.BitmovinPlayerView;
import com.mirodor.zvamobile.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;

/** The jobs through the plugin as config.xml registers it, against the example's content on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class BitmovinTest {
    /**
     * Has no " kept" suffix, so it matches only a final completion whose callback is released;
     * tests prefix it with the action name.
     */
    private static final String COMPLETE = "OK {\"event\":\"complete\"}";
    /**
     * Used as a plain object for its plugin, results and screen; its own run() is never called
     * here.
     */
    private final Example host = new Example();
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // clear.mpd is lesson.mpd without its licence element.
            String path = exchange.getRequestURI().getPath();
            // Maps the request path into example/content, with "/clear" read as "/lesson": a
            // request for /clear.mpd reads example/content/lesson.mpd.
            Path file = Paths.get("example/content", path.replace("/clear", "/lesson"));
            if (Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                // Removes each tag that starts with "<ms:laurl" from the MPD text, so the player
                // gets a manifest with no licence URL.
                if (path.startsWith("/clear")) body = new String(body).replaceAll("<ms:laurl[^>]*>", "").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                // A length of -1 sends the 404 with no body, so a missing manifest fails the
                // reader's download.
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Each test loads a new plugin into a new host activity.
        host.start();
    }

    @After
    public void stop() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private void stream(String manifest) throws Exception {
        host.execute("streamVideo", "[\"" + base + manifest + "\",\"token\",\"" + base + "lesson.vtt\",0]");
    }

    private void download(String lessonId, int quality) throws Exception {
        download("lesson.mpd", lessonId, quality);
    }

    private void download(String manifest, String lessonId, int quality) throws Exception {
        // The lesson id goes in quoted and the quality bare, as in [...,"42",720].
        host.execute("downloadVideo", "[\"" + base + manifest + "\",\"token\",\"" + base + "lesson.vtt\",\""
                + lessonId + "\"," + quality + "]");
    }

    private File folder(String lessonId) {
        // The folder where the tests look for a lesson's tracks and subtitle; getDir creates it
        // when it is missing.
        return host.host.getDir(lessonId, Context.MODE_PRIVATE);
    }

    private String persisted(String lessonId) {
        // Reads through MyApp's static context, which Robolectric fills by creating the manifest's
        // application; null means no lesson entry.
        return MyApp.getAppContext().getSharedPreferences("MIRODOR", Context.MODE_PRIVATE).getString("lesson-" + lessonId, null);
    }

    private void assertSent(String result) {
        // The failure message lists every result, to show what arrived instead.
        assertTrue(host.results + " lacks " + result, host.results.contains(result));
    }

    private int count(String result) {
        // Counts exact matches, so a result sent twice counts twice.
        return Collections.frequency(host.results, result);
    }

    private String lastPlayerLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("BitmovinPlayer");
        // Throws if nothing was logged under the tag yet.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void streamingOpensThePlayerWithLicenceTokenAndSubtitleAndReportsItsEvents() throws Exception {
        stream("lesson.mpd");
        String source = host.screen.get().getIntent().getStringExtra(PlayerActivity.SOURCE_ITEM);
        assertTrue(source, source.contains("\"licenseUrl\":\"https://licence.example/widevine\""));
        assertTrue(source, source.contains("\"Authorization\":\"Bearer token\""));
        assertTrue(source, source.contains(base + "lesson.vtt"));
        // Ticks come once a second of looper time, so advancing the clock by five seconds yields
        // the 3.0 position and the end before the asserts.
        host.waitSeconds(5);
        assertSent("streamVideo OK {\"event\":\"action\",\"value\":\"3.0\"} kept");
        assertSent("streamVideo OK {\"event\":\"action\",\"value\":\"ended\"} kept");
        host.back();
        // The manifest without a licence element must also open a screen.
        stream("clear.mpd");
        assertNotNull(host.screen);
    }

    @Test
    public void anUnreadableManifestReportsTheErrorAndClosesTheScreen() throws Exception {
        stream("missing.mpd");
        // The result joins the error code and message with no separator.
        assertTrue(host.results.toString(), host.results.get(0).startsWith("streamVideo OK {\"event\":\"action\",\"value\":\"2001Source could not be loaded"));
        assertNull(host.screen);
    }

    @Test
    public void downloadingTakesTheChosenHeightWithTheAudioAndPersistsTheLesson() throws Exception {
        download("42", 720);
        download("43", 360);
        // The second download, asked for while the first runs, gets no start message.
        assertEquals(1, count("downloadVideo OK \"Start Download\" kept"));
        host.waitSeconds(3);
        // Progress is sent with two decimals.
        assertSent("downloadVideo OK {\"event\":\"progress\",\"value\":\"50.00\"} kept");
        assertSent("downloadVideo " + COMPLETE);
        // Stopping after completion leaves the tracks and entry in place, as the asserts below
        // show.
        host.execute("stopDownload", "[\"42\"]");
        File folder = folder("42");
        assertTrue(new File(folder, "video-720").exists());
        assertTrue(new File(folder, "audio-en").exists());
        // Only the chosen height is downloaded, next to the audio track.
        assertFalse(new File(folder, "video-360").exists());
        assertTrue(persisted("42").contains("\"quality\":720"));
        assertTrue(persisted("42").contains(new File(folder, "42.vtt").getPath()));
        assertTrue(new File(folder, "42.vtt").exists());
        download("missing.mpd", "41", 720);
        download("43", 360);
        // A manifest that can't be read still sends the start message and does not block the next
        // download, which takes the count from 1 to 3.
        assertEquals(3, count("downloadVideo OK \"Start Download\" kept"));
    }

    @Test
    public void aPausedDownloadWaitsReportsAndCompletesOnceResumed() throws Exception {
        download("42", 720);
        host.execute("pauseDownload", "[\"42\"]");
        // The pause is reported on the downloadVideo callback, which stays kept.
        assertSent("downloadVideo OK {\"event\":\"action\",\"value\":\"Paused,Academy\"} kept");
        host.waitSeconds(5);
        // Five seconds paused bring no completion.
        assertEquals(0, count("downloadVideo " + COMPLETE));
        host.execute("resumeDownload", "[\"42\"]");
        assertSent("downloadVideo OK {\"event\":\"action\",\"value\":\"Resumed,Academy\"} kept");
        host.waitSeconds(3);
        assertSent("downloadVideo " + COMPLETE);
    }

    @Test
    public void stoppingRemovesSubtitleAndTracksAndAcceptsANewDownload() throws Exception {
        download("42", 720);
        // One second in, the download is still running when it is stopped.
        host.waitSeconds(1);
        host.execute("stopDownload", "[\"42\"]");
        host.waitSeconds(3);
        assertFalse(new File(folder("42"), "42.vtt").exists());
        assertFalse(new File(folder("42"), "video-720").exists());
        assertFalse(new File(folder("42"), "audio-en").exists());
        assertNull(persisted("42"));
        download("43", 360);
        assertEquals(2, count("downloadVideo OK \"Start Download\" kept"));
    }

    @Test
    public void checkDownloadFollowsARunningDownloadAndAnswersForDoneAndUnknownLessons() throws Exception {
        download("42", 720);
        host.execute("checkDownload", "[\"42\"]");
        // For a running download, checkDownload answers nothing at once.
        assertFalse(host.results.toString(), host.results.stream().anyMatch(result -> result.startsWith("checkDownload")));
        host.waitSeconds(3);
        // The same check later receives the completion.
        assertSent("checkDownload " + COMPLETE);
        host.execute("checkDownload", "[\"42\"]");
        // For a finished lesson the answer comes at once, adding to the earlier one for a count of
        // 2.
        assertEquals(2, count("checkDownload " + COMPLETE));
        host.execute("checkDownload", "[\"7\"]");
        assertSent("checkDownload ERROR \"No video downloaded\"");
    }

    @Test
    public void aDownloadedLessonPlaysOfflineUntilItsTracksAreGone() throws Exception {
        download("42", 720);
        host.waitSeconds(3);
        host.execute("playDownloadedVideo", "[\"42\",2]");
        assertNotNull(host.screen.get().getIntent().getStringExtra(PlayerActivity.OFFLINE_SOURCE_ITEM));
        host.waitSeconds(1);
        assertSent("playDownloadedVideo OK {\"event\":\"action\",\"value\":\"3.0\"} kept");
        host.back();
        new File(folder("42"), "video-720").delete();
        new File(folder("42"), "audio-en").delete();
        host.execute("playDownloadedVideo", "[\"42\",0]");
        host.execute("playDownloadedVideo", "[\"7\",0]");
        // With its tracks deleted, lesson 42 gets the same error as the unknown lesson 7, and no
        // screen opens.
        assertEquals(2, count("playDownloadedVideo ERROR \"No video downloaded\""));
        assertNull(host.screen);
    }

    @Test
    public void deletingRemovesTracksSubtitleAndEntry() throws Exception {
        download("42", 720);
        host.waitSeconds(3);
        host.execute("deleteDownloadedVideo", "[\"42\"]");
        assertSent("deleteDownloadedVideo OK \"OK\"");
        assertFalse(new File(folder("42"), "video-720").exists());
        assertFalse(new File(folder("42"), "audio-en").exists());
        assertFalse(new File(folder("42"), "42.vtt").exists());
        assertNull(persisted("42"));
        host.execute("deleteDownloadedVideo", "[\"42\"]");
        // Deleting a lesson that is already gone still answers OK.
        assertEquals(2, count("deleteDownloadedVideo OK \"OK\""));
    }

    @Test
    public void thePlayerScreenKeepsTheScreenOnTakesTheLastQualityAndRemembersSubtitleOff() throws Exception {
        stream("lesson.mpd");
        PlayerActivity screen = host.screen.get();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Masks the window flags down to the keep-screen-on bit.
        assertEquals(keepOn, screen.getWindow().getAttributes().flags & keepOn);
        // The last quality the player was asked for is video-720.
        assertEquals("Video quality video-720", lastPlayerLog());
        screen.<BitmovinPlayerView>findViewById(R.id.bitmovinPlayerView).getPlayer().setSubtitle("off");
        host.settle();
        host.back();
        // The flag is cleared once the screen is closed.
        assertEquals(0, screen.getWindow().getAttributes().flags & keepOn);
        stream("lesson.mpd");
        // The second screen's source carries the subtitle as not default, so the earlier choice of
        // off carried over.
        assertTrue(ShadowLog.getLogsForTag("BitmovinPlayer").stream()
                .anyMatch(log -> log.msg.startsWith("Set up with") && log.msg.contains("\"isDefault\":false")));
        // Started with neither source, the screen finishes in onCreate and Android destroys it at once.
        Robolectric.buildActivity(PlayerActivity.class).create().destroy();
    }

    @Test
    public void closingTheAppSuspendsTheRunningDownload() throws Exception {
        download("42", 720);
        // Acts like the app closing while lesson 42 downloads.
        host.plugin.onDestroy();
        host.settle();
        assertSent("downloadVideo OK {\"event\":\"action\",\"value\":\"Paused,Academy\"} kept");
        host.waitSeconds(3);
        assertEquals(0, count("downloadVideo " + COMPLETE));
        // A pause, unlike a stop, keeps the subtitle file.
        assertTrue(new File(folder("42"), "42.vtt").exists());
    }
}
