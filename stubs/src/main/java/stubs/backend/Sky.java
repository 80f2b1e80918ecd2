// Stand-in for the app's REST backend (not available here): the outside data it forwards -
// weather, wind, air quality, sun and moon, elevation - computed from the request's place and time
// (sunrise equation, synodic-month moon phase, a deterministic smooth weather field), plus the
// map-tile and distance arithmetic the other parts share.
package stubs.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import static stubs.backend.BackendServer.obj;

final class Sky {
    private Sky() { }

    static final long HOUR = 3600000L, DAY = 86400000L;
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
    private static final DateTimeFormatter WDT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");

    /** Local offset used for all weather times: the longitude's nominal zone. */
    static ZoneOffset zone(double lon) { return ZoneOffset.ofHours((int) Math.max(-12, Math.min(14, Math.round(lon / 15.0)))); }

    /** WeatherDateTime text ("yyyy-MM-dd'T'HH:mm:ssZZ") in the place's zone; null for null. */
    static String wdt(Long millis, double lon) {
        return millis == null ? null : Instant.ofEpochMilli(millis).atOffset(zone(lon)).format(WDT);
    }

    /** Start of the local day containing t. */
    static long localMidnight(long t, double lon) {
        long off = zone(lon).getTotalSeconds() * 1000L;
        return Math.floorDiv(t + off, DAY) * DAY - off;
    }

    // ------------------------------------------------------------------ sun and moon

    static double julian(long millis) { return millis / 86400000.0 + 2440587.5; }
    static long millis(double jd) { return Math.round((jd - 2440587.5) * 86400000.0); }

    /** {transit, rise, set} in epoch ms for the sun at altitude h0 (degrees) on the local day of t; rise/set null when it never crosses. */
    static Long[] sun(long t, double lat, double lon, double h0) {
        long noon = localMidnight(t, lon) + 12 * HOUR;
        double n = Math.floor(julian(noon) - 2451545.0 + 0.0008);
        double jStar = n - lon / 360.0;
        double m = Math.toRadians((357.5291 + 0.98560028 * jStar) % 360);
        double c = 1.9148 * Math.sin(m) + 0.02 * Math.sin(2 * m) + 0.0003 * Math.sin(3 * m);
        double lambda = Math.toRadians((Math.toDegrees(m) + c + 180 + 102.9372) % 360);
        double transit = 2451545.0 + jStar + 0.0053 * Math.sin(m) - 0.0069 * Math.sin(2 * lambda);
        double decl = Math.asin(Math.sin(lambda) * Math.sin(Math.toRadians(23.4397)));
        double phi = Math.toRadians(lat);
        double cosW = (Math.sin(Math.toRadians(h0)) - Math.sin(phi) * Math.sin(decl)) / (Math.cos(phi) * Math.cos(decl));
        if (cosW < -1 || cosW > 1) return new Long[]{millis(transit), null, null};
        double w = Math.toDegrees(Math.acos(cosW)) / 360.0;
        return new Long[]{millis(transit), millis(transit - w), millis(transit + w)};
    }

    /** Moon age as a fraction of the synodic month (0 = new, 0.5 = full). */
    static double moonAge(long t) {
        double age = ((julian(t) - 2451550.1) / 29.530588853) % 1.0;
        return age < 0 ? age + 1 : age;
    }

    static int illumination(double age) { return (int) Math.round(50 * (1 - Math.cos(2 * Math.PI * age))); }

    static String phaseName(double age) {
        if (age < 0.0339 || age > 0.9661) return "New Moon";
        if (age < 0.2161) return "Waxing Crescent";
        if (age < 0.2839) return "First Quarter";
        if (age < 0.4661) return "Waxing Gibbous";
        if (age < 0.5339) return "Full Moon";
        if (age < 0.7161) return "Waning Gibbous";
        if (age < 0.7839) return "Last Quarter";
        return "Waning Crescent";
    }

    /** Moon {transit, rise, set}: it lags the sun by the moon's age times a lunar day, and is up about 12h25m. */
    static long[] moon(long t, double lat, double lon) {
        long transit = sun(t, lat, lon, -0.833)[0] + Math.round(moonAge(t) * 24.84 * HOUR);
        long half = Math.round(6.21 * HOUR * (1 + 0.3 * Math.tan(Math.toRadians(Math.max(-60, Math.min(60, lat)))) * Math.sin(2 * Math.PI * moonAge(t)) / 3));
        return new long[]{transit, transit - half, transit + half};
    }

    static JsonObject celestialDay(long day, double lat, double lon) {
        Long[] s = sun(day, lat, lon, -0.833), civil = sun(day, lat, lon, -6), naut = sun(day, lat, lon, -12), astro = sun(day, lat, lon, -18);
        long[] m = moon(day + 12 * HOUR, lat, lon);
        double age = moonAge(day + 12 * HOUR);
        return obj("timestamp", wdt(day, lon), "sunRise", wdt(s[1], lon), "sunSet", wdt(s[2], lon), "sunTransit", wdt(s[0], lon),
                "twilightCivilBegin", wdt(civil[1], lon), "twilightCivilEnd", wdt(civil[2], lon),
                "twilightNauticalBegin", wdt(naut[1], lon), "twilightNauticalEnd", wdt(naut[2], lon),
                "twilightAstronomicalBegin", wdt(astro[1], lon), "twilightAstronomicalCivilEnd", wdt(astro[2], lon),
                "moonRise", wdt(m[1], lon), "moonSet", wdt(m[2], lon), "moonTransit", wdt(m[0], lon),
                "moonPhasePercent", Math.round(age * 1000) / 10.0, "moonPhaseName", phaseName(age),
                "moonPhaseIllumination", illumination(age), "moonPhaseAngle", Math.round(age * 3600) / 10.0);
    }

    static JsonObject celestial(long from, int days, double lat, double lon) {
        JsonArray data = new JsonArray();
        long d0 = localMidnight(from, lon);
        for (int i = 0; i < Math.max(1, days); i++) data.add(celestialDay(d0 + i * DAY, lat, lon));
        return obj("success", true, "message", "", "location", location(lat, lon), "celestialData", data);
    }

    /** The place asked about, and the reporting station: the centre of its 0.5 degree weather cell, with distance and bearing to it. */
    static JsonObject location(double lat, double lon) {
        double sLat = Math.round(lat * 2) / 2.0, sLon = Math.round(lon * 2) / 2.0;
        double y = Math.sin(Math.toRadians(sLon - lon)) * Math.cos(Math.toRadians(sLat));
        double x = Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(sLat)) - Math.sin(Math.toRadians(lat)) * Math.cos(Math.toRadians(sLat)) * Math.cos(Math.toRadians(sLon - lon));
        String name = String.format(java.util.Locale.US, "Station %.1f%s %.1f%s", Math.abs(sLat), sLat >= 0 ? "N" : "S", Math.abs(sLon), sLon >= 0 ? "E" : "W");
        return obj("latitude", lat, "longitude", lon, "lat", lat, "long", lon, "stationName", name, "stationLatitude", sLat,
                "stationLongitude", sLon, "distanceMiles", r1(miles(lat, lon, sLat, sLon)), "bearingEng", compass(Math.toDegrees(Math.atan2(y, x))));
    }

    // ------------------------------------------------------------------ weather field

    private static double hash(long a, long b, long c, long salt) {
        long h = a * 0x9E3779B97F4A7C15L ^ b * 0xC2B2AE3D27D4EB4FL ^ c * 0x165667B19E3779F9L ^ salt * 0x27D4EB2F165667C5L;
        h ^= h >>> 31; h *= 0x7FB5D329728EA185L; h ^= h >>> 27; h *= 0x81DADEF4BC2DD44DL; h ^= h >>> 33;
        return (h >>> 11) / (double) (1L << 53);
    }

    /** Smooth value noise in [0,1) over place (0.5 degree cells) and time (6 h steps). */
    static double noise(double lat, double lon, long t, long salt) {
        long a = Math.round(lat * 2), b = Math.round(lon * 2);
        double x = t / (6.0 * HOUR);
        long k = (long) Math.floor(x);
        double f = (1 - Math.cos(Math.PI * (x - k))) / 2;
        return hash(a, b, k, salt) * (1 - f) + hash(a, b, k + 1, salt) * f;
    }

    static double tempF(double lat, double lon, long t) {
        double doy = (t % (365.2425 * DAY)) / (double) DAY;
        double season = Math.cos(2 * Math.PI * (doy - 200) / 365.2425) * (lat >= 0 ? 1 : -1);
        double mean = 85 - 0.9 * Math.abs(lat), amp = 0.55 * Math.abs(lat);
        double localHour = ((t + zone(lon).getTotalSeconds() * 1000L) % DAY) / (double) HOUR;
        double diurnal = -Math.cos(2 * Math.PI * (localHour - 3) / 24) * 9;
        return mean + amp * season + diurnal + (noise(lat, lon, t, 1) - 0.5) * 14 - Sky.elevationFeet(lat, lon) / 300.0;
    }

    static double windDir(double lat, double lon, long t) {
        return ((270 + 70 * Math.sin(lat * 0.1 + t / (3.0 * DAY)) + 160 * (noise(lat, lon, t, 2) - 0.5)) % 360 + 360) % 360;
    }

    static double windMph(double lat, double lon, long t) {
        double localHour = ((t + zone(lon).getTotalSeconds() * 1000L) % DAY) / (double) HOUR;
        return Math.max(0, 3 + 14 * noise(lat, lon, t, 3) + 3 * Math.sin(2 * Math.PI * (localHour - 9) / 24));
    }

    static String compass(double deg) { return COMPASS[(int) Math.round(((deg % 360) + 360) % 360 / 22.5) % 16]; }

    /** Sun above the horizon; with no sunrise that day it is polar day in the hemisphere's summer, else polar night. */
    static boolean isDay(long t, double lat, double lon) {
        Long[] s = sun(t, lat, lon, -0.833);
        if (s[1] == null) return (lat > 0) == (Math.cos(2 * Math.PI * ((t / (double) DAY) % 365.2425 - 172) / 365.2425) > 0);
        return t >= s[1] && t <= s[2];
    }

    private static double r1(double v) { return Math.round(v * 10) / 10.0; }

    /** One WeatherObservation at time t. */
    static JsonObject observation(double lat, double lon, long t, String base) {
        double temp = tempF(lat, lon, t), hum = 35 + 55 * noise(lat, lon, t, 4), sky = 100 * noise(lat, lon, t, 5);
        double pop = Math.max(0, Math.min(100, (sky - 45) * 1.8 + 20 * (noise(lat, lon, t, 6) - 0.5)));
        double wind = windMph(lat, lon, t), dir = windDir(lat, lon, t);
        double dew = temp - (100 - hum) / 5 * 1.8;
        double chill = temp <= 50 && wind > 3 ? 35.74 + 0.6215 * temp - 35.75 * Math.pow(wind, 0.16) + 0.4275 * temp * Math.pow(wind, 0.16) : temp;
        double precipIn = pop > 60 ? r1((pop - 60) / 100.0) : 0;
        boolean day = isDay(t, lat, lon);
        String weather = pop > 60 ? (temp < 32 ? "Snow" : "Rain") : sky < 20 ? (day ? "Sunny" : "Clear") : sky < 50 ? "Partly Cloudy" : sky < 80 ? "Mostly Cloudy" : "Cloudy";
        String icon = weather.toLowerCase().replace(' ', '_') + (day ? "" : "n") + ".png";
        long day0 = localMidnight(t, lon);
        Long[] s = sun(t, lat, lon, -0.833);
        long[] m = moon(day0 + 12 * HOUR, lat, lon);
        double age = moonAge(t);
        double mb = 1013 + 18 * (noise(lat, lon, t, 7) - 0.5);
        return obj("success", true, "message", "", "timeStamp", wdt(t, lon), "location", location(lat, lon),
                "tempF", r1(temp), "avgTempF", r1(temp), "maxTempF", r1(temp), "minTempF", r1(temp), "precipIn", precipIn,
                "precipPercent", Math.round(pop), "humidity", Math.round(hum), "uvi", day ? Math.round((100 - sky) / 12.0) : 0,
                "pressureMb", Math.round(mb), "pressureIn", Math.round(mb * 2.953) / 100.0, "sky", Math.round(sky),
                "snowIn", temp < 32 ? precipIn * 10 : 0, "feelsLikeF", r1(Math.min(temp, chill)), "dewPointF", r1(dew),
                "windChillF", r1(chill), "windDirDeg", Math.round(dir), "windGustMph", Math.round(wind * 1.45),
                "windSpeedMph", Math.round(wind), "windDir", compass(dir), "weather", weather, "weatherIcon", icon,
                "baseIconUrl", base + "files/icons/", "moonIcon", phaseName(age).toLowerCase().replace(' ', '_') + ".png",
                "weatherPrimary", weather, "sunrise", wdt(s[1], lon), "sunset", wdt(s[2], lon), "moonRise", wdt(m[1], lon),
                "moonSet", wdt(m[2], lon), "moonPhaseName", phaseName(age), "moonPhaseIllumination", illumination(age),
                "moonPhasePercent", Math.round(age * 1000) / 10.0, "moonPhase", phaseName(age), "isDay", day, "provider", 1,
                "periods", new JsonArray());
    }

    /** Daily summary of the local day starting at day0 (hourly samples). */
    static JsonObject dailyPeriod(double lat, double lon, long day0, String base) {
        JsonObject o = observation(lat, lon, day0 + 14 * HOUR, base);
        double max = -1e9, min = 1e9, sum = 0, pop = 0, wind = 0;
        for (int h = 0; h < 24; h++) {
            double tt = tempF(lat, lon, day0 + h * HOUR);
            max = Math.max(max, tt); min = Math.min(min, tt); sum += tt;
            wind = Math.max(wind, windMph(lat, lon, day0 + h * HOUR));
            pop = Math.max(pop, BackendServer.dbl(observation(lat, lon, day0 + h * HOUR, base), "precipPercent", 0));
        }
        o.addProperty("timeStamp", wdt(day0, lon));
        o.addProperty("maxTempF", r1(max));
        o.addProperty("minTempF", r1(min));
        o.addProperty("avgTempF", r1(sum / 24));
        o.addProperty("precipPercent", Math.round(pop));
        o.addProperty("windSpeedMph", Math.round(wind));
        o.addProperty("windGustMph", Math.round(wind * 1.45));
        return o;
    }

    /** Weather/Get: current observation with daily (days) or hourly (hours) periods. */
    static JsonObject weather(double lat, double lon, long t, int days, int hours, String base) {
        JsonObject o = observation(lat, lon, t, base);
        JsonArray periods = new JsonArray();
        if (hours > 0) {
            long h0 = t - t % HOUR;
            for (int i = 0; i < hours; i++) periods.add(observation(lat, lon, h0 + i * HOUR, base));
        } else {
            long d0 = localMidnight(t, lon);
            for (int i = 0; i < days; i++) periods.add(dailyPeriod(lat, lon, d0 + i * DAY, base));
            if (days > 0) {
                o.add("maxTempF", periods.get(0).getAsJsonObject().get("maxTempF"));
                o.add("minTempF", periods.get(0).getAsJsonObject().get("minTempF"));
            }
        }
        o.add("periods", periods);
        return o;
    }

    static JsonObject airQuality(double lat, double lon, long t) {
        int aqi = (int) Math.round(10 + 90 * noise(lat, lon, t, 8));
        String cat = aqi <= 50 ? "Good" : aqi <= 100 ? "Moderate" : "Unhealthy for Sensitive Groups";
        String color = aqi <= 50 ? "#00E400" : aqi <= 100 ? "#FFFF00" : "#FF7E00";
        JsonArray data = new JsonArray();
        data.add(obj("timeStamp", wdt(t, lon), "category", cat, "color", color, "airQualityIndex", aqi));
        return obj("success", true, "message", "", "location", location(lat, lon), "airQualityData", data);
    }

    /** Weather/GetAll: observation, celestial day, air quality; no tide stations are known here. */
    static JsonObject fullInfo(double lat, double lon, long t, String base) {
        return obj("weatherObservation", weather(lat, lon, t, 1, 0, base), "celestial", celestial(t, 1, lat, lon),
                "airQuality", airQuality(lat, lon, t),
                "tides", obj("success", false, "message", "No tide station near this location", "location", location(lat, lon), "tideData", new JsonArray()));
    }

    static JsonObject windCast(double lat, double lon, long t) {
        double w = windMph(lat, lon, t), temp = tempF(lat, lon, t);
        double chill = temp <= 50 && w > 3 ? 35.74 + 0.6215 * temp - 35.75 * Math.pow(w, 0.16) + 0.4275 * temp * Math.pow(w, 0.16) : temp;
        return obj("timeStamp", wdt(t, lon), "direction", Math.round(windDir(lat, lon, t) * 10) / 10.0, "speed", Math.round(w),
                "gust", Math.round(w * 1.45), "temperature", Math.round(temp), "feelsLikeTemp", Math.round(Math.min(temp, chill)),
                "isDay", isDay(t, lat, lon));
    }

    /** Synthetic terrain in feet: a plain rising west of the 95th meridian, with smooth ridges; never below sea level. */
    static int elevationFeet(double lat, double lon) {
        double plain = 300 + Math.max(0, -lon - 95) * 280 - Math.max(0, -lon - 117) * 600;
        double ridges = (0.25 + Math.min(1, Math.max(0, -lon - 100) / 8)) * (1800 * Math.sin(Math.toRadians(lon * 31 + 20)) * Math.cos(Math.toRadians(lat * 47))
                + 600 * Math.sin(Math.toRadians(lat * 137 + lon * 91)) + 200 * Math.cos(Math.toRadians(lat * 401 - lon * 353)));
        return (int) Math.max(0, Math.round(plain + ridges));
    }

    /** The same terrain in whole metres, as the Elevation endpoint answers it (the app converts to the user's unit). */
    static int elevationMetres(double lat, double lon) {
        return (int) Math.round(elevationFeet(lat, lon) * 0.3048);
    }

    // ------------------------------------------------------------------ geometry

    static double miles(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 3958.8 * 2 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    static long tileX(double lon, int z) {
        return Math.max(0, Math.min((1L << z) - 1, (long) Math.floor((lon + 180) / 360 * (1L << z))));
    }

    static long tileY(double lat, int z) {
        double r = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat)));
        return Math.max(0, Math.min((1L << z) - 1, (long) Math.floor((1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2 * (1L << z))));
    }

    /** Web-Mercator metres to degrees {lon, lat}. */
    static double[] toDegrees(double x, double y) {
        return new double[]{x / 20037508.34 * 180, Math.toDegrees(2 * Math.atan(Math.exp(y / 6378137.0)) - Math.PI / 2)};
    }
}
