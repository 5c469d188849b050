package com.mirodor.bitmovin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.bitmovin.player.BitmovinPlayerView;
import com.mirodor.zvamobile.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: does the Cordova host's part under Robolectric. It loads the plugin as Cordova does
 * (res/xml/config.xml), runs a script of the page's cordova.exec calls, prints every PluginResult
 * and drives the player screens that the plugin opens. Run by the README's command:
 * mvn test -Dtest=Example -Dscript=example/jobs.script
 * Script lines: ACTION JSON-ARRAY, "wait SECONDS", and for an open player screen
 * "subtitle TRACK-ID|off" and "back".
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** Every PluginResult as "ACTION STATUS MESSAGE", with " kept" when the callback is kept. */
    public final List<String> results = new ArrayList<>();
    public AppCompatActivity host;
    public CordovaPlugin plugin;
    public ActivityController<PlayerActivity> screen;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.trim().split(" ", 2);
            switch (words[0]) {
                case "wait":
                    waitSeconds(Double.parseDouble(words[1]));
                    break;
                case "subtitle":
                    ((BitmovinPlayerView) screen.get().findViewById(R.id.bitmovinPlayerView)).getPlayer().setSubtitle(words[1]);
                    break;
                case "back":
                    back();
                    break;
                default:
                    execute(words[0], words[1]);
            }
            settle();
        }
        back();
        plugin.onDestroy();
        settle();
    }

    /** Creates and initialises the class that config.xml names for the feature "Bitmovin". */
    public void start() throws Exception {
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(host);
        for (PluginEntry entry : parser.getPluginEntries()) {
            if (entry.service.equals("Bitmovin")) {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
            }
        }
        plugin.privateInitialize("Bitmovin", new CordovaInterfaceImpl(host), null, parser.getPreferences());
    }

    public void execute(String action, String args) throws Exception {
        plugin.execute(action, new JSONArray(args), new CallbackContext(action, null) {
            @Override
            public void sendPluginResult(PluginResult result) {
                String shown = action + " " + PluginResult.Status.values()[result.getStatus()] + " "
                        + result.getMessage() + (result.getKeepCallback() ? " kept" : "");
                System.out.println(shown);
                results.add(shown);
            }
        });
        settle();
    }

    public void waitSeconds(double seconds) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
        settle();
    }

    /**
     * Runs what is due on the main looper until no HTTP request of the plugin is in flight, then
     * opens the screen that the plugin started and closes one that has finished.
     */
    public void settle() throws Exception {
        do {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        } while (httpInFlight());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivity();
        if (started != null) {
            back();
            screen = Robolectric.buildActivity(PlayerActivity.class, started).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (screen != null && screen.get().isFinishing()) back();
    }

    private static boolean httpInFlight() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith("com.loopj.android.http")) return true;
            }
        }
        return false;
    }

    /** Closes the open player screen, as the back key does. */
    public void back() {
        if (screen == null) return;
        screen.pause().stop().destroy();
        screen = null;
    }
}
