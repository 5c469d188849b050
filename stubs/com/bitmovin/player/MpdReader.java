package com.bitmovin.player;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

/** Stand-in for the player SDK (no registry serves it): the small reader of a DASH manifest (MPD) that the
 * player and the offline manager share. It keeps the MPD's bytes, its duration and the
 * Representations of its AdaptationSets, each with its BaseURL resolved against the MPD's URL.
 */
public class MpdReader {
    public final byte[] content;
    public final double duration;
    public final List<Representation> representations = new ArrayList<>();

    public MpdReader(String mpdUrl) throws IOException {
        try (InputStream in = new URL(mpdUrl).openStream()) {
            content = in.readAllBytes();
        }
        try {
            Element mpd = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(content)).getDocumentElement();
            duration = Duration.parse(mpd.getAttribute("mediaPresentationDuration")).toMillis() / 1000.0;
            NodeList sets = mpd.getElementsByTagName("AdaptationSet");
            for (int i = 0; i < sets.getLength(); i++) {
                Element set = (Element) sets.item(i);
                String kind = set.hasAttribute("contentType") ? set.getAttribute("contentType")
                        : set.getAttribute("mimeType").split("/")[0];
                NodeList reps = set.getElementsByTagName("Representation");
                for (int j = 0; j < reps.getLength(); j++) {
                    Element rep = (Element) reps.item(j);
                    String baseUrl = rep.getElementsByTagName("BaseURL").item(0).getTextContent().trim();
                    String height = rep.getAttribute("height");
                    representations.add(new Representation(kind, rep.getAttribute("id"),
                            new URL(new URL(mpdUrl), baseUrl).toString(), height.isEmpty() ? 0 : Integer.parseInt(height)));
                }
            }
        } catch (Exception e) {
            throw new IOException("Invalid MPD " + mpdUrl + ": " + e, e);
        }
    }

    /** The Representations of one kind (video, audio, text or image), in the MPD's order. */
    public List<Representation> of(String kind) {
        List<Representation> list = new ArrayList<>();
        for (Representation rep : representations) {
            if (rep.kind.equals(kind)) list.add(rep);
        }
        return list;
    }

    public static class Representation {
        public final String kind;
        public final String id;
        public final String url;
        public final int height;

        Representation(String kind, String id, String url, int height) {
            this.kind = kind;
            this.id = id;
            this.url = url;
            this.height = height;
        }
    }
}
