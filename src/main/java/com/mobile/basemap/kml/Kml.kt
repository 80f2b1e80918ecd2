package com.mobile.basemap.kml

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import java.io.File
import java.io.IOException

/**
 * Writes a one-placemark KML document for Google Earth: the point, its title, the icon at [url] as
 * the placemark style, and a tour with the id "tour" that flies to the point (the viewer is
 * started with that tour id). Built with from(latLng).title(..).url(..).into(file).write().
 */
class Kml private constructor(private val latLng: LatLng) {

    private var title: String? = null
    private var url: String? = null
    private var file: File? = null

    fun title(title: String?): Kml {
        this.title = title
        return this
    }

    fun url(url: String?): Kml {
        this.url = url
        return this
    }

    fun into(file: File): Kml {
        this.file = file
        return this
    }

    /**
     * Writes the document to the file given to into(); the parent folder is created when missing.
     */
    @Throws(IOException::class)
    fun write() {
        val target = file ?: throw IOException("No KML file given")
        target.parentFile?.mkdirs()
        target.writeText(toKml(), Charsets.UTF_8)
    }

    fun toKml(): String {
        // KML coordinates are longitude,latitude[,altitude].
        val coordinates = "${latLng.longitude},${latLng.latitude},0"
        val name = escape(title ?: "")
        val sb = StringBuilder()
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
        sb.append("<kml xmlns=\"http://www.opengis.net/kml/2.2\" xmlns:gx=\"http://www.google.com/kml/ext/2.2\">\n")
        sb.append("<Document>\n")
        sb.append("  <name>").append(name).append("</name>\n")
        if (!TextUtils.isEmpty(url)) {
            sb.append("  <Style id=\"markerStyle\">\n")
            sb.append("    <IconStyle><Icon><href>").append(escape(url!!)).append("</href></Icon></IconStyle>\n")
            sb.append("  </Style>\n")
        }
        sb.append("  <gx:Tour id=\"tour\">\n")
        sb.append("    <name>").append(name).append("</name>\n")
        sb.append("    <gx:Playlist>\n")
        sb.append("      <gx:FlyTo>\n")
        sb.append("        <gx:duration>3.0</gx:duration>\n")
        sb.append("        <LookAt>\n")
        sb.append("          <longitude>").append(latLng.longitude).append("</longitude>\n")
        sb.append("          <latitude>").append(latLng.latitude).append("</latitude>\n")
        sb.append("          <altitude>0</altitude>\n")
        sb.append("          <range>1000</range>\n")
        sb.append("          <tilt>45</tilt>\n")
        sb.append("        </LookAt>\n")
        sb.append("      </gx:FlyTo>\n")
        sb.append("    </gx:Playlist>\n")
        sb.append("  </gx:Tour>\n")
        sb.append("  <Placemark>\n")
        sb.append("    <name>").append(name).append("</name>\n")
        if (!TextUtils.isEmpty(url)) sb.append("    <styleUrl>#markerStyle</styleUrl>\n")
        sb.append("    <Point><coordinates>").append(coordinates).append("</coordinates></Point>\n")
        sb.append("  </Placemark>\n")
        sb.append("</Document>\n")
        sb.append("</kml>\n")
        return sb.toString()
    }

    private fun escape(text: String): String {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;")
    }

    companion object {
        @JvmStatic
        fun from(latLng: LatLng): Kml {
            return Kml(latLng)
        }
    }
}
