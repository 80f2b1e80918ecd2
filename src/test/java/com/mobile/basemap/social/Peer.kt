package com.mobile.basemap.social

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.mobile.basemap.TestBackend
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger

/**
 * Another user of the app, on another device: it talks to the backend stand-in over HTTP as that
 * device's app would, so a test can give the user under test people to follow, posts to read,
 * comments and likes (and check what the app under test left on the server).
 */
class Peer(val id: Long, val token: String, val fullName: String, val email: String) {

    companion object {
        private val count = AtomicInteger()

        fun register(firstName: String = "Pat", lastName: String = "Hunter${count.incrementAndGet()}"): Peer {
            val email = "peer${System.nanoTime()}_${count.get()}@example.com"
            val body = JsonObject().apply {
                addProperty("email", email)
                addProperty("password", "peer-secret")
                addProperty("firstName", firstName)
                addProperty("lastName", lastName)
                addProperty("deviceId", "peer-device-${count.get()}")
            }
            val p = http("POST", "api/v1.0/user/create", null, body.toString()).asJsonObject
            return Peer(p["id"].asLong, p["accessToken"].asJsonObject["token"].asString, "$firstName $lastName", email)
        }

        /** One call to the stand-in; [token] null sends none. Fails on any status but 2xx. */
        fun http(method: String, path: String, token: String?, body: String? = null): JsonElement {
            val c = URL(TestBackend.start().baseUrl + path).openConnection() as HttpURLConnection
            c.requestMethod = method
            token?.let { c.setRequestProperty("Authorization", if (it.startsWith("bearer ", true)) it else "Bearer $it") }
            if (body != null) {
                c.doOutput = true
                c.setRequestProperty("Content-Type", "application/json")
                c.outputStream.use { it.write(body.toByteArray()) }
            }
            val code = c.responseCode
            val text = (if (code < 400) c.inputStream else c.errorStream)?.use { String(it.readBytes()) } ?: ""
            if (code !in 200..299) throw AssertionError("$method $path: $code $text")
            return if (text.isBlank()) JsonObject() else JsonParser().parse(text)
        }
    }

    fun call(method: String, path: String, body: String? = null): JsonElement = http(method, path, token, body)

    fun follow(userId: Long) = call("POST", "api/v3.0/UserFollowing/Follow?followUserId=$userId")

    /** A public (3) marker post at the given place; returns the log's id. */
    fun postMarker(notes: String, lat: Double = 44.5, lng: Double = -110.5, visibility: Int = 3): Long {
        val marker = call("POST", "api/v1.0/Marker/Create",
            """{"name":"$notes","notes":"$notes","latitude":$lat,"longitude":$lng,"markerTypeId":1}""").asJsonObject
        val log = call("POST", "api/v1.0/ActivityLog/Create",
            """{"visibilityId":$visibility,"notes":"$notes","activityLogObject":[{"objectTypeId":2,"objectId":${marker["id"].asLong}}]}""")
        return log.asJsonObject["id"].asLong
    }

    /** A public (3) track post: a track with its GeoJSON (a line from [lat], [lng] to 0.01 degrees north-east, 1400 m in 15 minutes and 10 m up, named [title] there if given); returns the log's id. */
    fun postTrack(name: String, lat: Double = 44.5, lng: Double = -110.5, title: String? = null): Long {
        val named = title?.let { ",\"name\":" + JsonPrimitive(it) } ?: ""
        val geo = """{"type":"FeatureCollection","features":[{"type":"Feature","geometry":{"type":"LineString","coordinates":[[$lng,$lat,2000.0],[${lng + 0.01},${lat + 0.01},2010.0]]},""" +
            """"properties":{"stats":{"distance":1400.0,"tripTime":900.0,"realTripTime":900.0,"maxSpeed":2.0}$named}}]}"""
        val track = call("POST", "api/v1.0/Measurement/Create",
            JsonObject().apply { addProperty("name", name); addProperty("measurementTypeId", 1); addProperty("geoJson", geo) }.toString()).asJsonObject
        val log = call("POST", "api/v1.0/ActivityLog/Create",
            """{"visibilityId":3,"notes":"$name","activityLogObject":[{"objectTypeId":3,"objectId":${track["id"].asLong}}]}""")
        return log.asJsonObject["id"].asLong
    }

    /** A public (3) harvest photo post: a photo named [name] logged as a hunt (hunt type 1) of [speciesId] with [weaponId] in [state]; returns the log's id. */
    fun postHarvestPhoto(name: String, state: String, speciesId: Int = 1, weaponId: Int = 1): Long {
        val jpeg = java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()
        val c = URL(TestBackend.start().baseUrl + "api/v1.0/photo/upload").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Authorization", "Bearer $token")
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0")
        c.outputStream.use {
            it.write("--b0\r\nContent-Disposition: form-data; name=\"Photo\"\r\n\r\n{\"name\":\"$name\"}\r\n--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"harvest.jpg\"\r\n\r\n".toByteArray())
            it.write(jpeg)
            it.write("\r\n--b0--\r\n".toByteArray())
        }
        val photo = JsonParser().parse(c.inputStream.use { String(it.readBytes()) }).asJsonObject
        val log = call("POST", "api/v1.0/ActivityLog/Create",
            """{"visibilityId":3,"notes":"$name","huntTypeId":1,"speciesId":$speciesId,"weaponId":$weaponId,"state":"$state","activityLogObject":[{"objectTypeId":1,"objectId":${photo["id"].asLong}}]}""")
        return log.asJsonObject["id"].asLong
    }

    /** The caller's view of the users this peer's token can see. */
    fun user(userId: Long): JsonObject = call("GET", "api/v3.0/UserFollowing/GetUser/$userId").asJsonObject
}
