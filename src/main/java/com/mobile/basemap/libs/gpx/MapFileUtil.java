/*
 * Streams a GPX document through the platform XmlPullParser into a Gpx of GpxSegments. parseGpx
 * sets up the parser. readGpx scans every event and gives each trk start tag to readTrk, which
 * gives each trkseg to readTrkSeg, which builds points through readTrkPt. Each reader consumes its
 * element up to its own end tag, and skip discards unwanted elements whole, so each caller's loop
 * resumes at the next sibling. No waypoints are collected.
 */
package com.mobile.basemap.libs.gpx;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MapFileUtil {

    /**
     * A null namespace passed to require or getAttributeValue matches any namespace.
     */
    private static final String ns = null;

    public static Gpx parseGpx(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // nextTag moves to the root start tag past leading whitespace, and throws if the first
            // content is not a tag.
            parser.nextTag();
            return readGpx(parser);
        } finally {
            // The stream is closed whether parsing succeeds or throws.
            in.close();
        }
    }

    private static Gpx readGpx(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        int eventType = parser.getEventType();
        Gpx gpx = new Gpx();
        // readTrk returns positioned on the trk end tag, so next() here carries on after the
        // track. Tracks nested at any depth are still found.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    if ("trk".equals(parser.getName())) {
                        readTrk(parser, gpx);
                    }
                default:
                    break;
            }
            eventType = parser.next();
        }
        return gpx;
    }

    private static GpxSegment readTrk(XmlPullParser parser, Gpx gpx) throws IOException, XmlPullParserException {
        // The first END_TAG seen here is trk's own, because every child start tag is consumed
        // through its end tag by readTrkSeg or skip.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("trkseg")) {
                gpx.addSegment(readTrkSeg(parser));
            } else {
                skip(parser);
            }
        }
        return null;
    }

    private static GpxSegment readTrkSeg(XmlPullParser parser) throws XmlPullParserException, IOException {
        GpxSegment trkseg = new GpxSegment();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("trkpt")) {
                trkseg.addTrkPnt(readTrkPt(parser));
            } else {
                skip(parser);
            }
        }
        return trkseg;
    }

    private WayPoint readWayPoint(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG,ns,"wpt");
        readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "wpt");

        return new WayPoint(0, 0);
    }

    private static TrkPnt readTrkPt(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "trkpt");
        // A missing lat or lon comes back as null, and TrkPnt then leaves latLng unset.
        String lat = parser.getAttributeValue(null, "lat");
        String lon = parser.getAttributeValue(null, "lon");
        // ele stays null when the point has no ele child, so the TrkPnt's elevation remains 0.0.
        String ele = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            if (parser.getName().equals("ele")){
                ele = readElevation(parser);
            }
            else { skip(parser); }
        }
        return new TrkPnt(lat, lon, ele);
    }

    private static String readElevation(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "ele");
        String title = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, "ele");
        return title;
    }

    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
        // For an empty <ele/>, next() lands directly on the end tag and "" is returned. With text
        // present, nextTag advances to the end tag. Either way readElevation's closing require
        // holds.
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // For <extensions><a/></extensions>, depth goes 1, then 2 at <a>, then 1 at </a>, then 0
        // at </extensions>. The loop stops on the matching end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

}
