// Stand-in for ArcGIS Runtime's ShapefileFeatureTable (the ArcGIS SDK is not served): reads the
// .shp (point, polyline and polygon records, with or without Z/M; multipoint and other records are
// kept but never match) and the .dbf attributes (text, numbers, logicals, dates) of the shapefile
// at the given path. Its spatial reference is Web Mercator (3857) when the .prj next to it names a
// Mercator projection, else WGS84 (4326). queryFeaturesAsync selects the features whose geometry
// intersects the query geometry (projected into the table's reference); the file is read on the
// first query and the future it returns is already complete (failures surface from get()).
package com.esri.arcgisruntime.data;

import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.Polygon;
import com.esri.arcgisruntime.geometry.Polyline;
import com.esri.arcgisruntime.geometry.SpatialReference;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

public final class ShapefileFeatureTable {
    private final String path;
    private SpatialReference spatialReference;
    private List<Geometry> geometries;
    private List<Map<String, Object>> records;

    public ShapefileFeatureTable(String path) {
        this.path = path;
    }

    public ListenableFuture<FeatureQueryResult> queryFeaturesAsync(QueryParameters query) {
        Query future = new Query(() -> {
            load();
            Geometry area = query.getGeometry();
            if (area != null && area.getSpatialReference() != null) {
                area = GeometryEngine.project(area, spatialReference);
            }
            List<Feature> selected = new ArrayList<>();
            for (int i = 0; i < geometries.size(); i++) {
                Geometry geometry = geometries.get(i);
                if (records.get(i) != null
                        && (area == null || (geometry != null && GeometryEngine.intersects(geometry, area)))) {
                    selected.add(new Feature(new LinkedHashMap<>(records.get(i))));
                }
            }
            return new FeatureQueryResult(selected);
        });
        future.run();
        return future;
    }

    private static final class Query extends FutureTask<FeatureQueryResult>
            implements ListenableFuture<FeatureQueryResult> {
        Query(java.util.concurrent.Callable<FeatureQueryResult> work) {
            super(work);
        }
    }

    private synchronized void load() throws IOException {
        if (geometries != null) {
            return;
        }
        String base = path.toLowerCase().endsWith(".shp") ? path.substring(0, path.length() - 4) : path;
        File prj = new File(base + ".prj");
        String projection = prj.exists() ? new String(Files.readAllBytes(prj.toPath()), StandardCharsets.UTF_8) : "";
        spatialReference = SpatialReference.create(projection.contains("Mercator") ? 3857 : 4326);
        List<Geometry> shapes = readShapes(new File(base + ".shp"));
        File cpg = new File(base + ".cpg");
        Charset charset = cpg.exists()
                ? Charset.forName(new String(Files.readAllBytes(cpg.toPath()), StandardCharsets.US_ASCII).trim())
                : StandardCharsets.ISO_8859_1;
        File dbf = new File(base + ".dbf");
        List<Map<String, Object>> rows = dbf.exists() ? readAttributes(dbf, charset) : new ArrayList<>();
        while (rows.size() < shapes.size()) {
            rows.add(new LinkedHashMap<>());
        }
        records = rows;
        geometries = shapes;
    }

    private List<Geometry> readShapes(File shp) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        if (buffer.order(ByteOrder.BIG_ENDIAN).getInt(0) != 9994) {
            throw new IOException(shp + " is not a shapefile");
        }
        List<Geometry> shapes = new ArrayList<>();
        int position = 100;
        while (position + 8 <= buffer.limit()) {
            int length = buffer.order(ByteOrder.BIG_ENDIAN).getInt(position + 4) * 2;
            ByteBuffer content = ByteBuffer.wrap(buffer.array(), position + 8, length).slice().order(ByteOrder.LITTLE_ENDIAN);
            shapes.add(readShape(content));
            position += 8 + length;
        }
        return shapes;
    }

    private Geometry readShape(ByteBuffer content) {
        int type = content.getInt(0);
        switch (type) {
            case 1: case 11: case 21:
                return new Point(content.getDouble(4), content.getDouble(12), spatialReference);
            case 3: case 13: case 23:
            case 5: case 15: case 25: {
                int numParts = content.getInt(36);
                int numPoints = content.getInt(40);
                int pointsAt = 44 + 4 * numParts;
                List<double[]> parts = new ArrayList<>();
                for (int p = 0; p < numParts; p++) {
                    int start = content.getInt(44 + 4 * p);
                    int end = p + 1 < numParts ? content.getInt(44 + 4 * (p + 1)) : numPoints;
                    double[] part = new double[2 * (end - start)];
                    for (int i = 0; i < part.length; i++) {
                        part[i] = content.getDouble(pointsAt + 8 * (2 * start + i));
                    }
                    parts.add(part);
                }
                boolean polygon = type % 10 == 5;
                return polygon ? new Polygon(parts, spatialReference) : new Polyline(parts, spatialReference);
            }
            default:
                return null;
        }
    }

    private static List<Map<String, Object>> readAttributes(File dbf, Charset charset) throws IOException {
        ByteBuffer buffer = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int count = buffer.getInt(4);
        int headerLength = buffer.getShort(8) & 0xffff;
        int recordLength = buffer.getShort(10) & 0xffff;
        List<String> names = new ArrayList<>();
        List<int[]> fields = new ArrayList<>(); // type, offset, length, decimals
        int offset = 1;
        for (int at = 32; at + 32 <= headerLength && buffer.get(at) != 0x0D; at += 32) {
            int nameLength = 0;
            while (nameLength < 11 && buffer.get(at + nameLength) != 0) {
                nameLength++;
            }
            names.add(new String(buffer.array(), at, nameLength, StandardCharsets.US_ASCII));
            int length = buffer.get(at + 16) & 0xff;
            fields.add(new int[]{buffer.get(at + 11), offset, length, buffer.get(at + 17) & 0xff});
            offset += length;
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (int r = 0; r < count; r++) {
            int start = headerLength + r * recordLength;
            if (start + recordLength > buffer.limit()) {
                break;
            }
            if (buffer.get(start) == '*') {
                rows.add(null); // deleted record
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            for (int f = 0; f < fields.size(); f++) {
                int[] field = fields.get(f);
                String text = new String(buffer.array(), start + field[1], field[2], charset).trim();
                row.put(names.get(f), value((char) field[0], field[3], text));
            }
            rows.add(row);
        }
        return rows;
    }

    private static Object value(char type, int decimals, String text) {
        try {
            switch (type) {
                case 'N': case 'F':
                    if (text.isEmpty() || text.startsWith("*")) return null;
                    if (decimals == 0 && !text.contains(".")) {
                        long number = Long.parseLong(text);
                        return number == (int) number ? (Object) (int) number : (Object) number;
                    }
                    return Double.parseDouble(text);
                case 'L':
                    return text.isEmpty() || text.equals("?") ? null : "YyTt".indexOf(text.charAt(0)) >= 0;
                case 'D':
                    if (text.length() != 8) return null;
                    return new GregorianCalendar(Integer.parseInt(text.substring(0, 4)),
                            Integer.parseInt(text.substring(4, 6)) - 1, Integer.parseInt(text.substring(6, 8)));
                default:
                    return text;
            }
        } catch (NumberFormatException e) {
            return text;
        }
    }
}
