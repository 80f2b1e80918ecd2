/*
 * Builds Google Maps TileProvider instances that fetch 256-pixel tiles from a WMS server, from a
 * tile server whose URL takes zoom, row and column, or from tile files cached on the device. The
 * remote and local providers share one upscaling scheme: at or beyond a layer's upscale zoom they
 * load the ancestor tile at the zoom just below it and crop out the quadrant covering the
 * requested tile. Each provider returns NO_TILE when a source yields empty bytes and null when a
 * request fails or a local file is absent. The two inputStreamToByteArray overloads read whole
 * streams or files into memory for all of them.
 */
package com.mobile.basemap.libs.providers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.mobile.basemap.libs.BasemapLibs;
import com.mobile.basemap.libs.HttpFactory;
import com.mobile.basemap.libs.datamodel.CachedBasemap;
import com.mobile.basemap.libs.maps.BoundingBox;
import com.mobile.basemap.libs.maps.tiles.CacheableLayer;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.libs.utils.TileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

/**
 * Holds only static members; the providers keep no state of their own and read everything from the
 * layer passed in when each tile is requested.
 */
public class TileProviders {


    private static final String OPEN_STREET_MAP__URL = "http://a.tile.opencyclemap.org/cycle/%s/%s/%s.png";
    /**
     * Takes the layer name, then the bounding box as four floating-point values in min-x, min-y,
     * max-x, max-y order.
     */
    private static final String GOVERNAMENT_LANDS_BASE_URL = "http://geoserver.example:8080/geoserver/Montana/wms?service=WMS&request=GetMap&layers=%s&" +
            "version=1.1.1&bbox=%f,%f,%f,%f&width=256&" +
            "height=256&srs=EPSG:900913&format=image/png&" +
            "transparent=false";

    private static final String GEOSERVER_FORMAT = "http://yourApp.org/geoserver/wms?service=WMS&version=1.1.1&request=GetMap&layers=yourLayer&bbox=%f,%f,%f,%f&width=256&height=256&srs=EPSG:900913&format=image/png&transparent=true";
    public static final String ESRI_WORLD_MAP__URL = "https://server.arcgisonline.com/ArcGIS/rest/services/World_Imagery/MapServer";

    /**
     * Placeholders in order are base URL, layer, query layer, four bbox values, image width and
     * height, and the pixel X and Y being queried.
     */
    public static final String WMS_FEATURE_FORMAT = "%s/wms?service=WMS&version=1.1.1&request=GetFeatureInfo&layers=%s&QUERY_LAYERS=%s&bbox=%f,%f,%f,%f&width=%s&height=%s&srs=EPSG:4326&INFO_FORMAT=application/json&FEATURE_COUNT=50&X=%s&Y=%s";
    public static final String MONATANA_PUBLIC_LANDS = "Montana:mtpublic";

    /**
     * Each getTile call builds a WMS URL from the tile's bounding box and downloads it with the
     * library's token.
     */
    public static TileProvider wmsTileProvider(final Layer layer) {
        return new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int z) {

                // Only request tiles below the cached zoom level and within the layer's zoom range.
                if ((z < layer.getCachedZoomLevel()) &&
                        !(z > layer.getMaxZoomLevel() && layer.getMaxZoomLevel() != 0) &&
                        !(z < layer.getMinZoomLevel() && layer.getMinZoomLevel() != 0)) {

                    //Geographic coordinates of the tile in the correct bounds.
                    final BoundingBox bbox = TileUtil.tile2boundingBox(x, y, z);

                    //If there's an extent defined for the tile provider make sure the tile intersects it
                    if (layer.getExtent() == null || layer.getExtent().intersects(bbox)) {

                        // getId must parse as an int; a NumberFormatException is not caught by the
                        // IOException handler below.
                        final String url = layer.getWmsTileUrl(bbox, z, 256, 256, Integer.parseInt(layer.getId()));

                        try {
                            URL tileUrl = new URL(url);
                            InputStream is = HttpFactory.getConnection(tileUrl, BasemapLibs.Companion.getToken()).getInputStream();
                            byte[] tileBytes = inputStreamToByteArray(is);
                            // The stream is closed here because
                            // inputStreamToByteArray(InputStream) does not close it.
                            is.close();

                            if (tileBytes != null && tileBytes.length != 0) {
                                return new Tile(256, 256, tileBytes);
                            } else {
                                return NO_TILE;
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Reached for a zoom outside the range, a tile outside the extent, or a failed
                // download.
                return null;
            }
        };
    }

    /**
     * Unlike the WMS provider, the connection here is opened without a token.
     */
    public static TileProvider getEsriTileProvider(final CacheableLayer layer) {
        return new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int z) {

                String tileUrl;
                int zoomLevelOffset = 0;
                int tileX = x;
                int tileY = y;
                Integer upscaleZoomLevel = layer.getUpscaleZoomLevel();

                // Without an upscale zoom, the requested x, y and z go straight into the URL.
                if (upscaleZoomLevel != null) {

                    final int baseZoom = upscaleZoomLevel - 1;

                    if (z >= upscaleZoomLevel) {
                        // When z equals the upscale zoom the offset is already 1, so the tile
                        // comes from one level up. Example: upscale 18 and z 19 give offset 2 and
                        // base zoom 17.
                        zoomLevelOffset = z - (upscaleZoomLevel - 1);
                        // From offset 9 on, a 256-pixel tile shifted right gives a zero-pixel
                        // quadrant, so there is nothing to cut out.
                        if (256 >> zoomLevelOffset <= 0) {
                            // This zoom is invalid, there's no tile here.
                            return NO_TILE;
                        }
                        // Integer division by 2^offset maps the tile to its ancestor. Example:
                        // offset 2 and x 13 give parent column 3.
                        tileX = (int) (Math.floor(x / (double) (1 << zoomLevelOffset)));
                        tileY = (int) (Math.floor(y / (double) (1 << zoomLevelOffset)));
                        z = baseZoom;
                    }
                }

                // The server URL template receives zoom, then row (y), then column (x); Locale.US
                // keeps the digits ASCII.
                tileUrl = String.format(Locale.US, layer.getServerUrl(), z, tileY, tileX);

                try {
                    URL url = new URL(tileUrl);
                    InputStream is = HttpFactory.getConnection(url).getInputStream();
                    byte[] tileBytes = inputStreamToByteArray(is);
                    is.close();

                    if (tileBytes == null || tileBytes.length == 0) {
                        return NO_TILE;
                    }

                    if (zoomLevelOffset > 0) {
                        // We have the parent tile bytes, we need the right quadrant from it.

                        int quadrantSize = 256 >> zoomLevelOffset; // Determine the size of the quadrant to care about.
                        // Number of child tiles along each side of the parent at this offset.
                        int offset = 1 << zoomLevelOffset;
                        // Example: x 13 and offset 2 give 13 % 4 = 1, so with a 64-pixel quadrant
                        // the crop starts 64 pixels from the left.
                        int quadrantOriginHorizontal = (x % offset) * quadrantSize;
                        int quadrantOriginVertical = (y % offset) * quadrantSize;

                        Bitmap bitmap = BitmapFactory.decodeByteArray(tileBytes, 0, tileBytes.length);
                        Bitmap quadrant = Bitmap.createBitmap(bitmap, quadrantOriginHorizontal, quadrantOriginVertical, quadrantSize, quadrantSize);

                        // TODO : Mangle image to fit the full dimensions of a tile.

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        // The cropped region is re-encoded at JPEG quality 100, whatever format
                        // the server returned.
                        quadrant.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        tileBytes = stream.toByteArray();
                    }

                    return new Tile(256, 256, tileBytes);

                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }
        };
    }

    /**
     * Looks for each tile in the supplied basemaps' cache folders first, then in the layer's
     * shared cache folder.
     */
    public static TileProvider getLocalMapTileProvider(final Context context, final Layer layer, final CachedBasemap[] basemaps, Drawable defaultTile) {

        if (defaultTile != null) {
            getDefaultTile(defaultTile);
        }

        return new TileProvider() {
            @Override
            public Tile getTile(int x, int y, int z) {

                // Upscaling mirrors the remote provider so cached parent tiles can serve deeper
                // zooms.
                int zoomLevelOffset = 0;
                int tileX = x;
                int tileY = y;

                Integer upscaleZoomLevel = layer.getUpscaleZoomLevel();

                if (upscaleZoomLevel != null) {

                    final int baseZoom = upscaleZoomLevel - 1;

                    if (z >= upscaleZoomLevel) {
                        zoomLevelOffset = z - (upscaleZoomLevel - 1);

                        if (256 >> zoomLevelOffset <= 0) {
                            // This zoom is invalid, there's no tile here.
                            return NO_TILE;
                        }

                        tileX = (int) (Math.floor(x / (double) (1 << zoomLevelOffset)));
                        tileY = (int) (Math.floor(y / (double) (1 << zoomLevelOffset)));
                        z = baseZoom;
                    }
                }

                File tileFile = null;

                for (CachedBasemap localBasemap : basemaps) {


                    // A basemap is considered only if it is not synchronizable or has already been
                    // downloaded.
                    if (!localBasemap.isSynchronizable() || localBasemap.isDownloaded()) {

                        // Vector caches hold no raster tile files, so they are skipped.
                        if (!localBasemap.isVectorCache()) {
                            if (localBasemap.getRemoteId() > 0) {
                                if (localBasemap.getFilename() == null) {
                                    // This older per-basemap path is keyed by remote id and
                                    // applies only when no filename is recorded.
                                    tileFile = new File(layer.getCacheDirPath(context, localBasemap.getRemoteId()), String.format(Locale.US, layer.getTilePath(), z, tileY, tileX));
                                }

                                if (localBasemap.isDownloaded()) {
                                    // For a downloaded basemap this newer path, keyed by local id,
                                    // replaces any path chosen just above.
                                    tileFile = new File(layer.getNewCacheDirPath(context, localBasemap.getLocalId()), String.format(Locale.US, layer.getNewTilePath(), z, tileY, tileX));
                                }

                                if (tileFile != null) {
                                    Log.v(TileProviders.class.getCanonicalName() + ".local", "need file from unique path " + tileFile.getAbsolutePath());
                                }
                            }

                            // The search stops at the first candidate that exists on disk.
                            // tileFile keeps its last value across iterations, so a missing
                            // candidate from one basemap can remain until a later one is built.
                            if (tileFile != null && tileFile.exists()) {
                                break;
                            }
                        }
                    }
                }

                // Fallback to the layer's cache folder that has no basemap id.
                if (tileFile == null || !tileFile.exists()) {
                    tileFile = new File(layer.getCacheDirPath(context), String.format(Locale.US, layer.getTilePath(), z, tileY, tileX));
                    Log.v(TileProviders.class.getCanonicalName() + ".local", "need file from non unique path " + tileFile.getAbsolutePath());
                }

                if (!tileFile.exists()) {
                    Log.v(TileProviders.class.getCanonicalName() + ".local", "file not located" + tileFile.getAbsolutePath());
                    // Null here, unlike NO_TILE below, means the file was missing, not empty.
                    return null;
                }

                // The File overload returns null on a read error, which leads to NO_TILE.
                byte[] bitmapData = inputStreamToByteArray(tileFile);


                if (bitmapData != null && bitmapData.length != 0) {

                    if (zoomLevelOffset > 0) {
                        // We have the parent tile bytes, we need the right quadrant from it.

                        int quadrantSize = 256 >> zoomLevelOffset; // Determine the size of the quadrant to care about.
                        int offset = 1 << zoomLevelOffset;
                        // Same quadrant arithmetic as in the remote provider, using the original x
                        // and y, not the ancestor coordinates.
                        int quadrantOriginHorizontal = (x % offset) * quadrantSize;
                        int quadrantOriginVertical = (y % offset) * quadrantSize;

                        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                        Bitmap quadrant = Bitmap.createBitmap(bitmap, quadrantOriginHorizontal, quadrantOriginVertical, quadrantSize, quadrantSize);

                        // TODO : Mangle image to fit the full dimensions of a tile.

                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        quadrant.compress(Bitmap.CompressFormat.JPEG, 100, stream);

                        bitmapData = stream.toByteArray();
                    }

                    Tile tile = new Tile(256, 256, bitmapData);

                    Log.v(TileProviders.class.getCanonicalName() + ".local", "file located" + tileFile.getAbsolutePath());

                    return tile;
                } else {
                    return NO_TILE;
                }
            }
        };
    }

    /**
     * Requires a BitmapDrawable; any other Drawable type throws ClassCastException at the cast.
     */
    private static byte[] getDefaultTile(Drawable defaultTile) {
        Bitmap bitmap = ((BitmapDrawable) defaultTile).getBitmap();
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Reads 8 KB at a time until read returns -1, so memory grows with the stream's full length.
     * Returns null on an IOException and leaves the stream open for the caller to close.
     */
    public static byte[] inputStreamToByteArray(InputStream in) {
        int byteRead = 0;
        final int byteChunk = 8192;
        byte[] buffer;

        try {

            ByteArrayOutputStream byteBuffStream = new ByteArrayOutputStream();
            buffer = new byte[byteChunk];

            while ((byteRead = in.read(buffer)) != -1) {
                byteBuffStream.write(buffer, 0, byteRead);
            }

            // An empty stream yields a zero-length array, not null, and callers treat that as
            // NO_TILE.
            return byteBuffStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same chunked read as the stream overload, but this one opens the file and closes it in the
     * finally block, even when reading fails.
     */
    public static byte[] inputStreamToByteArray(File inputFile) {
        int byteRead = 0;
        int byteChunk = 8192; // 8K
        InputStream inputStream = null;
        byte[] buffer;

        try {
            inputStream = new FileInputStream(inputFile);
            ByteArrayOutputStream byteBuffStream = new ByteArrayOutputStream();
            buffer = new byte[byteChunk];

            while ((byteRead = inputStream.read(buffer)) != -1) {
                byteBuffStream.write(buffer, 0, byteRead);
            }

            return byteBuffStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

}
