/*
 * Parses the XML once, in the constructor, into a DOM document that every getter then reads
 * without changing it. The getters search the whole document by tag name at any depth, so the
 * first match in document order wins, whatever Ad or Creative it sits under. Three helpers do the
 * searching: texts collects trimmed non-blank texts, first tries tags in a preference order, and
 * attribute reads the first element of a tag.
 */
package io.fenvarix.sdk.models;

import android.content.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import io.fenvarix.sdk.log.FenvarixLog;

/**
 * Reads a VAST document: the ad image (StaticResource), its click-through, the impression and
 * tracking URLs, the title (the object's size name, or the ticker's text), the ad system and the
 * ad's and creative's ids. It never throws: bad or empty input only sets the failed flag, and the
 * getters then give null or empty lists.
 */
public class VASTXmlParser {

    /** Tracking event codes for getTrackingByType. */
    public static final int TRACKING_START = 2;
    public static final int TRACKING_CREATIVE_VIEW = 13;

    /**
     * Null only after the parse threw; each helper checks it before searching.
     */
    private Document document;
    private boolean parsingFailed;

    public VASTXmlParser(Context context, Object unused, String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setCoalescing(true);
            document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
            // A document that parses but has no Ad element counts as failed, yet it is kept, so
            // the getters may still return values from it.
            parsingFailed = document.getElementsByTagName("Ad").getLength() == 0;
        } catch (Exception e) {
            FenvarixLog.e("VASTXmlParser", "Unreadable VAST: " + e);
            document = null;
            parsingFailed = true;
        }
    }

    public boolean isParsingFailed() {
        return parsingFailed;
    }

    /**
     * Texts come back trimmed and in document order, with blank ones dropped, so an Impression
     * element holding only whitespace adds nothing; there is an empty list when there is no
     * document.
     */
    private List<String> texts(String tag) {
        ArrayList<String> texts = new ArrayList<>();
        if (document != null) {
            NodeList nodes = document.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                String text = nodes.item(i).getTextContent().trim();
                if (!text.isEmpty()) {
                    texts.add(text);
                }
            }
        }
        return texts;
    }

    /**
     * Tags are tried in the order given, not in document order: with both a ClickThrough and a
     * later NonLinearClickThrough present, getClickThroughUrl still returns the
     * NonLinearClickThrough text.
     */
    private String first(String... tags) {
        for (String tag : tags) {
            List<String> texts = texts(tag);
            if (!texts.isEmpty()) {
                return texts.get(0);
            }
        }
        return null;
    }

    private String attribute(String tag, String name) {
        if (document == null) {
            return null;
        }
        NodeList nodes = document.getElementsByTagName(tag);
        // The DOM's getAttribute gives an empty string, not null, when the element lacks the
        // attribute; null means no such element or no document.
        return nodes.getLength() == 0 ? null : ((Element) nodes.item(0)).getAttribute(name);
    }

    public String getStaticResourceURL() {
        return first("StaticResource");
    }

    /**
     * The URLs of the Tracking elements of one event: TRACKING_START or TRACKING_CREATIVE_VIEW.
     */
    public List<String> getTrackingByType(int type) {
        // Any other code maps to no event, which gives an empty list.
        String event = type == TRACKING_START ? "start" : type == TRACKING_CREATIVE_VIEW ? "creativeView" : null;
        ArrayList<String> urls = new ArrayList<>();
        if (document != null && event != null) {
            NodeList nodes = document.getElementsByTagName("Tracking");
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // The event name must match exactly, case included: "CreativeView" would not
                // match.
                if (event.equals(((Element) node).getAttribute("event")) && !node.getTextContent().trim().isEmpty()) {
                    urls.add(node.getTextContent().trim());
                }
            }
        }
        return urls;
    }

    public List<String> getImpressionTrackerUrl() {
        return texts("Impression");
    }

    public String getClickThroughUrl() {
        return first("NonLinearClickThrough", "CompanionClickThrough", "ClickThrough");
    }

    public String getAdSize() {
        return first("AdTitle");
    }

    public String getCampaignID() {
        return attribute("Ad", "id");
    }

    public String getCreativeID() {
        return attribute("Creative", "id");
    }

    public String getAdSystem() {
        return first("AdSystem");
    }
}
