/*
 * Fixed JSON samples held as string constants: a subscription array at the top level, measurement
 * records under Measurements, and plain GeoJSON FeatureCollections under GeoJsonFeature. Nothing
 * is computed; each value is a literal joined by concatenation and so fixed at compile time. The
 * nested classes are inner classes whose members are only compile-time constant strings, so each
 * sample is read as TestData.Measurements.TRACK and so on without any instance.
 */
package com.mobile.basemap;

public class TestData {

    /**
     * A JSON array, with a leading space, of two subscription records for the same userId. Only
     * the second carries receiptId and platformCode, so a reader of this sample must treat those
     * fields as optional. The first record's expDate has no fractional seconds while its effDate
     * does, so both timestamp forms appear.
     */
    public static final String USER_SUBSCRIPITONS = " [\n" +
            "        {\n" +
            "            \"userId\": 887,\n" +
            "            \"subscriptionPlanId\": 1,\n" +
            "            \"subscriptionPlanDurationId\": 1,\n" +
            "            \"effDate\": \"2018-04-18T06:35:11.3083\",\n" +
            "            \"expDate\": \"9999-12-31T00:00:00\",\n" +
            "            \"created\": \"2018-04-18T06:35:11.3083\",\n" +
            "            \"platformId\": 1,\n" +
            "            \"id\": 1858\n" +
            "        },\n" +
            "        {\n" +
            "            \"userId\": 887,\n" +
            "            \"subscriptionPlanId\": 4,\n" +
            "            \"subscriptionPlanDurationId\": 4,\n" +
            "            \"effDate\": \"2018-07-05T18:41:38.6598\",\n" +
            "            \"expDate\": \"2018-08-05T18:41:38.6598\",\n" +
            "            \"created\": \"2018-07-05T18:41:38.6598\",\n" +
            "            \"receiptId\": 0,\n" +
            "            \"platformId\": 1,\n" +
            "            \"platformCode\": \"GPA.3301-6333-2111-58463\",\n" +
            "            \"id\": 6946\n" +
            "        }\n" +
            "    ]";

    /**
     * Records whose geoJson field is itself a JSON document stored as a string, its quotes escaped
     * once for Java and once for JSON. Parsing the outer object yields a string that needs a
     * second parse to reach the geometry.
     */
    public class Measurements {
        /**
         * Track record, measurementTypeId 1: a MultiLineString with one line of two positions,
         * each being longitude, latitude and altitude; stats.minAltitude and maxAltitude equal the
         * third numbers of the first and second positions. coordTimes holds one time per position.
         * Its startTime is a fractional ten-digit number, while GeoJsonFeature.TRACK uses a
         * thirteen-digit integer, so the samples do not share one scale.
         */
        public static final String TRACK = "{\n" +
                "            \"geoJson\": \"{\\\"type\\\":\\\"Feature\\\",\\\"geometry\\\":{\\\"type\\\":\\\"MultiLineString\\\",\\\"coordinates\\\":[[[-122.1807639767622,47.76734786112585,9.311519622802734],[-122.1807825845873,47.76732028466441,9.515010833740234]]]},\\\"properties\\\":{\\\"stats\\\":{\\\"averageSpeed\\\":2.043335706750131,\\\"realTripTime\\\":3.998473167419434,\\\"tripTime\\\":1.648520946502686,\\\"elevationGain\\\":0.2034912109375,\\\"distance\\\":3.36848171331446,\\\"maxSpeed\\\":2.043335706750131,\\\"startTime\\\":1518125119.320856,\\\"stopTime\\\":1518125123.323678,\\\"minAltitude\\\":9.311519622802734,\\\"maxAltitude\\\":9.515010833740234},\\\"coordTimes\\\":[[1518125119.351412,1518125120.999933]]}}\",\n" +
                "            \"measurementTypeId\": 1,\n" +
                "            \"userId\": 8,\n" +
                "            \"activityId\": 1,\n" +
                "            \"created\": \"2018-02-08T21:25:25.7258\",\n" +
                "            \"deleted\": false,\n" +
                "            \"public\": true,\n" +
                "            \"name\": \"Track - 1\",\n" +
                "            \"featureId\": 0,\n" +
                "            \"id\": 58\n" +
                "        }";
        /**
         * Circle record, measurementTypeId 5: one Point with radius 50.0 and line styling whose
         * color and fill are the same string. Unlike TRACK it has no userId and sets id, localId,
         * createDate and updateDate to 0 and dirty to 1.
         */
        public static final String CIRCLE = "{\n" +
                "  \"activityId\": 1,\n" +
                "  \"measurementTypeId\": 5,\n" +
                "  \"name\": \"from functional test\",\n" +
                "  \"geoJson\": \"{\\\"type\\\":\\\"FeatureCollection\\\",\\\"features\\\":[{\\\"type\\\":\\\"Feature\\\",\\\"geometry\\\":{\\\"type\\\":\\\"Point\\\",\\\"coordinates\\\":[47.52928165452698,-90.0]},\\\"properties\\\":{\\\"line\\\":{\\\"color\\\":\\\"ffff6800\\\",\\\"width\\\":6,\\\"fill\\\":\\\"ffff6800\\\"},\\\"radius\\\":50.0}}]}\",\n" +
                "  \"deleted\": false,\n" +
                "  \"photoId\": 0,\n" +
                "  \"dirty\": 1,\n" +
                "  \"id\": 0,\n" +
                "  \"createDate\": 0,\n" +
                "  \"updateDate\": 0,\n" +
                "  \"localId\": 0\n" +
                "}";

    }

    /**
     * Bare FeatureCollections, not wrapped in a record, so one parse reaches the geometry.
     */
    public class GeoJsonFeature {

        /**
         * One LineString of four positions that share a single longitude and latitude; only the
         * third number alternates between two values. Every stats value is 0 except startTime.
         */
        public static final String TRACK = "{\n" +
                "  \"type\": \"FeatureCollection\",\n" +
                "  \"features\": [\n" +
                "    {\n" +
                "      \"type\": \"Feature\",\n" +
                "      \"geometry\": {\n" +
                "        \"type\": \"LineString\",\n" +
                "        \"coordinates\": [\n" +
                "          [\n" +
                "            -120.8271697,\n" +
                "            47.5149403,\n" +
                "            1134.0123845454548\n" +
                "          ],\n" +
                "          [\n" +
                "            -120.8271697,\n" +
                "            47.5149403,\n" +
                "            1134.3619717272725\n" +
                "          ],\n" +
                "          [\n" +
                "            -120.8271697,\n" +
                "            47.5149403,\n" +
                "            1134.0123845454548\n" +
                "          ],\n" +
                "          [\n" +
                "            -120.8271697,\n" +
                "            47.5149403,\n" +
                "            1134.3619717272725\n" +
                "          ]\n" +
                "        ]\n" +
                "      },\n" +
                "      \"properties\": {\n" +
                "        \"stats\": {\n" +
                "          \"startTime\": 1518816813524,\n" +
                "          \"distance\": 0,\n" +
                "          \"elevationGain\": 0,\n" +
                "          \"maxSpeed\": 0,\n" +
                "          \"realTripTime\": 0,\n" +
                "          \"averageSpeed\": 0,\n" +
                "          \"minAltitude\": 0,\n" +
                "          \"tripTime\": 0,\n" +
                "          \"maxAltitude\": 0,\n" +
                "          \"stopTime\": 0\n" +
                "        },\n" +
                "        \"radius\": 0\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "}";

        /**
         * One Polygon whose single ring has six two-number positions; the last repeats the first,
         * closing the ring as GeoJSON requires, so there are five distinct corners. Nesting runs
         * rings, positions, numbers, one level deeper than TRACK. Line styling matches CIRCLE's,
         * with radius 0.
         */
        public static final String POLYGON = "{\n" +
                "  \"type\": \"FeatureCollection\",\n" +
                "  \"features\": [\n" +
                "    {\n" +
                "   \"type\": \"Feature\",\n" +
                "      \"geometry\": {\n" +
                "        \"type\": \"Polygon\",\n" +
                "        \"coordinates\": [\n" +
                "          [\n" +
                "            [\n" +
                "              -120.82943949848412,\n" +
                "              47.5255910305105\n" +
                "            ],\n" +
                "            [\n" +
                "              -120.82966446876524,\n" +
                "              47.523080433716984\n" +
                "            ],\n" +
                "            [\n" +
                "              -120.8243838697672,\n" +
                "              47.523084509090964\n" +
                "            ],\n" +
                "            [\n" +
                "              -120.82111962139608,\n" +
                "              47.52541625031633\n" +
                "            ],\n" +
                "            [\n" +
                "              -120.82267060875891,\n" +
                "              47.52928165452698\n" +
                "            ],\n" +
                "[\n" +
                "              -120.82943949848412,\n" +
                "              47.5255910305105\n" +
                "            ]\n" +
                "          ]\n" +
                "        ]\n" +
                "      },\n" +
                "      \"properties\": {\n" +
                "        \"line\": {\n" +
                "          \"color\": \"ffff6800\",\n" +
                "          \"width\": 6,\n" +
                "          \"fill\": \"ffff6800\"\n" +
                "        },\n" +
                "        \"radius\": 0\n" +
                "      }\n" +
                "    }\n" +
                "  ]\n" +
                "}";
    }
}
