/*
 * Loads GPX data into Gpx objects in two ways, and lists candidate files. read parses a whole
 * stream into a DOM and fills gMapsegments and wayPoints directly, which leaves gpxSegments empty.
 * processGpx opens a file under external storage and delegates to MapFileUtil.parseGpx; that
 * result has GpxSegments but no waypoints. getGpxFiles returns names from such a folder, which a
 * caller can pass to processGpx as selected. Both loaders return null on failure.
 */
package com.mobile.basemap.libs.gpx;

import android.graphics.Color;
import android.os.Environment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParserException;

public class GpxUtil extends Gpx {

    /**
     * Any Exception, whether I/O, XML or number format, is caught and turned into a null return.
     */
    public static Gpx read(InputStream inputStream){
        Gpx gpx = new Gpx();
        try {
            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            Document xmlDoc = db.parse(inputStream);

            // optional, but recommended
            xmlDoc.getDocumentElement().normalize();

            // getElementsByTagName searches the whole tree in document order, so a trkseg is found
            // at any depth. Each one yields one polyline, red and 3 wide, even when it has no
            // points.
            NodeList trklist = xmlDoc.getElementsByTagName("trkseg");
            for (int temp = 0; temp < trklist.getLength(); temp++) {
                PolylineOptions polyOptions = new PolylineOptions();
                polyOptions.color(Color.RED);
                polyOptions.width(3);
                org.w3c.dom.Node nNode = trklist.item(temp);

                // if child of root node gets children...
                if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    NodeList children = eElement.getChildNodes();
                    for (int i = 0; i < children.getLength(); i++) {
                        org.w3c.dom.Node t = children.item(i);
                        if (t.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                            org.w3c.dom.Element e = (org.w3c.dom.Element) t;
                            // getAttribute returns "" for a missing attribute, so children without
                            // lat are skipped. A child with lat but no lon makes parseDouble
                            // throw, and the whole read returns null.
                            if (!e.getAttribute("lat").equals(""))
                                polyOptions.add(new LatLng(Double.parseDouble(e.getAttribute("lat")), Double.parseDouble(e.getAttribute("lon"))));
                        }
                    }

                }
                // The polyline goes straight into gMapsegments because this path builds no
                // GpxSegment, so addSegment is not used.
                gpx.gMapsegments.add(polyOptions);
            }

            trklist = xmlDoc.getElementsByTagName("wpt");
            for (int temp = 0; temp < trklist.getLength(); temp++) {
                org.w3c.dom.Node nNode = trklist.item(temp);

                if (nNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                    Element eElement = (Element) nNode;
                    if (!eElement.getAttribute("lat").equals("")) {
                        // The latitude is stored as the WayPoint's x and the longitude as its y.
                        WayPoint wp = new WayPoint(Double.parseDouble(eElement.getAttribute("lat")),
                                Double.parseDouble(eElement.getAttribute("lon")));
                        gpx.addWayPoint(wp);
                    }

                }
            }
        }
        catch (Exception e){e.printStackTrace(); return null;}
        return gpx;
    }


    public ArrayList<String> getGpxFiles(String subGpxFolder){
        ArrayList<String> tmpFiles = new ArrayList<String>();
        File root = Environment.getExternalStorageDirectory();
        File gpxFolder = new File(root, subGpxFolder);
        // listFiles returns null when the folder is missing or is not a directory, and an empty
        // list is returned then. Subdirectories are left out.
        File[] files = gpxFolder.listFiles();
        if (files == null) {
            return tmpFiles;
        }
        for (File file : files) {
            if (file.isFile()) {
                tmpFiles.add(file.getName());
            }
        }
        return tmpFiles;
    }

    /**
     * Parses a GPX file from external storage into a Gpx object.
     * @param subGpxFolder - ex. /GpxFiles/
     * @param selected - ex. "Ashland-Hatfield-Glory_Hole.gpx"
     * @return the parsed Gpx, or null if reading or parsing failed
     */
    public static Gpx processGpx(String subGpxFolder, String selected){
        try {
            File root = Environment.getExternalStorageDirectory();
            // The path is built by plain concatenation, so subGpxFolder needs slashes at both
            // ends. "/GpxFiles/" + "track.gpx" gives root/GpxFiles/track.gpx, while "/GpxFiles"
            // would give root/GpxFilestrack.gpx.
            FileInputStream fin = new FileInputStream(root + subGpxFolder + selected);
            return MapFileUtil.parseGpx(fin);
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (XmlPullParserException e){
            e.printStackTrace();
        }
        // This is reached after a missing file, a read error or a pull-parser error.
        return null;
    }
}
