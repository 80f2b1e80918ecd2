/*
 * Models one offline basemap cache: the map region, the zoom range, the layers, and flags and
 * counters for download and server progress. Instances are stored in a content provider row by
 * getContentValues, which puts the whole object as JSON in the data column beside a few indexed
 * columns. fromCursor rebuilds an object from that JSON and then overwrites ids, dirty flag and
 * dates with the row's own columns. Between Android components the object travels as a Parcelable
 * whose parcel holds only a temp-file path to the same JSON. prepareCache picks which layers to
 * download, and the status helpers turn cacheStatus and the flags into a display string.
 */
package com.mobile.basemap.libs.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.annotations.Expose;
import com.mobile.basemap.libs.FileUtil;
import com.mobile.basemap.DataSynchronization.BaseMapContract;
import com.mobile.basemap.libs.interfaces.IMap;
import com.mobile.basemap.libs.maps.tiles.Layer;
import com.mobile.basemap.libs.utils.JSONUtils;
import com.mobile.basemap.utils.LogUtil;
import com.mobile.basemap.utils.TimeUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/**
 * One cached basemap record. The builder methods feed the static factories, and the IMap methods
 * let it be shown as a selectable map through name, thumbnail and the checked flag.
 */
public class CachedBasemap extends ServerObject implements Parcelable, IMap {

    /**
     * When false, getCacheStatusString returns an empty string before any other status is checked.
     */
    @Expose private boolean synchronizable = false;
    @Expose private boolean downloaded;
    @Expose private boolean isDownloading;
    @Expose private boolean isDownloadingMapbox = false;
    @Expose private boolean mapboxFailed = false;
    @Expose private String localFilePath;
    /**
     * Backing flag for the IMap active state, written by setActive and read by isActive.
     */
    @Expose private boolean checked;
    @Expose private String name;
    @Expose private String resolution;
    @Expose private String fileSize;
    @Expose private long baseMapId;
    @Expose private int maxZoom;
    @Expose private int minZoom;
    /**
     * Zero means unset. The ForDownload getters then fall back to minZoom or maxZoom, so a real
     * download range of zero cannot be stored here.
     */
    @Expose private int minZoomForDownload;
    @Expose private int maxZoomForDownload;
    @Expose private String thumbNailPath;
    @Expose private VisibleRegion visibleRegion;
    @Expose private String localImageUri;
    @Expose private ArrayList<Layer> layers;
    @Expose private int layerId;
    /**
     * Set only by the first factory. The second factory leaves it null.
     */
    @Expose private File cachDir;

    @Expose private String comments;
    @Expose private int mapboxTiles;
    @Expose private double currentDistance = 0;
    @Expose private double downloadProgress = 0;
    @Expose private boolean hideLabel;
    @Expose private boolean needsToBeCleared = false;
    @Expose private boolean downloadEnabled = false;
    @Expose private boolean isMapBoxComplete = false;
    @Expose private Long cacheSizeEstimate = 0L;
    @Expose private boolean isPaused = false;
    @Expose private Long downloadedBytes = 0L;
    /**
     * Holds one of the CACHE_STATUS_* codes, or null when no status has been received yet.
     * isRequested treats null the same as requested.
     */
    @Expose private Integer cacheStatus;
    @Expose private Integer downloadSeconds;
    @Expose private Integer tilesRequested;
    @Expose private String filename;
    @Expose private int serverPercentComplete = 0;

    @Expose private boolean localDeleteOnly = false;

    @Expose private boolean isVectorCache = false;

    @Expose private double mapBoxProgress = 0;
    @Expose private double totalProgress = 0;
    /**
     * Label of the source of the last update. New objects start with the literal default until
     * setUpdatedFrom replaces it.
     */
    @Expose String updatedFrom = "New Cache";
    @Expose private boolean isQueued = false;

    /**
     * Codes kept in cacheStatus. isRequested groups 1 and 2, isComplete tests 4, and isOnError
     * tests 5.
     */
    public static final int CACHE_STATUS_REQUESTED = 1;
    public static final int CACHE_STATUS_QUEUED = 2;
    public static final int CACHE_STATUS_IN_PROGRESS = 3;
    public static final int CACHE_STATUS_COMPLETE = 4;
    public static final int CACHE_STATUS_ERROR = 5;

    @Expose private String errorMessage;
    @Expose private boolean deleted;
    @Expose private ArrayList<Integer> layersIds;
    @Expose private Integer photoId;
    @Expose private Long zipFileSize;
    @Expose private String messageId;

    public CachedBasemap() {}

    public void setUpdatedFrom(String name) {
        updatedFrom = name;
    }

    public String getUpdatedFrom() {
        return updatedFrom;
    }

    /**
     * Builds a cache that has a cache directory and a display file size. It sets no layer ids and
     * leaves remoteId at its inherited default.
     */
    public static CachedBasemap newInstance(VisibleRegion visibleRegion, int minZoom,
                                            int maxZoom, ArrayList<Layer> layers, File cacheDir,
                                            String name, long baseMapId, String resolution,
                                            String fileSize) {
        return new CachedBasemap().visibleRegion(visibleRegion).minZoom(minZoom).maxZoom(maxZoom).layers(layers).
                cacheDir(cacheDir).name(name).baseMapId(baseMapId).resolution(resolution).fileSize(fileSize);
    }

    /**
     * Builds a cache that carries the layer ids, forces remoteId to 0 and sets no cache directory
     * or file size. getFileSize then later reports its default text.
     */
    public static CachedBasemap newInstance(VisibleRegion visibleRegion, int minZoom,
                                            int maxZoom, ArrayList<Integer> layersIds,
                                            ArrayList<Layer> layers, String name, long baseMapId,
                                            String resolution) {
        return new CachedBasemap().visibleRegion(visibleRegion).minZoom(minZoom).maxZoom(maxZoom).
                layersIds(layersIds).layers(layers).name(name).baseMapId(baseMapId).resolution(resolution)
                .remoteId(0);
    }

    /**
     * Chained builder setters each assign one field and return this, so the factories can set
     * everything in one expression. Only name is public.
     */
    private CachedBasemap baseMapId(long baseMapId) {
        this.baseMapId = baseMapId;
        return this;
    }

    public CachedBasemap name(String name) {
        this.name = name;
        return this;
    }

    private CachedBasemap visibleRegion(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
        return this;
    }

    private CachedBasemap cacheDir(File cacheDir) {
        this.cachDir = cacheDir;
        return this;
    }

    private CachedBasemap layers(ArrayList<Layer> layers) {
        this.layers = layers;
        return this;
    }

    private CachedBasemap maxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
        return this;
    }

    private CachedBasemap minZoom(int minZoom) {
        this.minZoom = minZoom;
        return this;
    }

    private CachedBasemap resolution(String resolution) {
        this.resolution = resolution;
        return this;
    }

    private CachedBasemap fileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    private CachedBasemap layersIds(ArrayList<Integer> layersIds) {
        this.layersIds = layersIds;
        return this;
    }

    private CachedBasemap remoteId(long remoteId) {
        this.remoteId = remoteId;
        return this;
    }

    public int getMinZoom() {
        return minZoom;
    }

    public void setMinZoom(int minZoom) {
        this.minZoom = minZoom;
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public int getMaxZoom() {
        return maxZoom;
    }

    /**
     * Example: with minZoomForDownload 0 and minZoom 10, this returns 10. Once
     * setMinZoomForDownload(12) runs, it returns 12.
     */
    public int getMinZoomForDownload() {
        if (minZoomForDownload == 0)
            return minZoom;
        return minZoomForDownload;
    }

    /**
     * Same fallback as the minimum: a stored 0 yields maxZoom.
     */
    public int getMaxZoomForDownload() {
        if (maxZoomForDownload == 0)
            return maxZoom;
        return maxZoomForDownload;
    }

    public void setMinZoomForDownload(int minZoomForDownload) {
        this.minZoomForDownload = minZoomForDownload;
    }

    public void setMaxZoomForDownload(int maxZoomForDownload) {
        this.maxZoomForDownload = maxZoomForDownload;
    }

    public File getCachDir() {
        return cachDir;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    /**
     * Derives a value lazily and stores it in the field, so later calls return the same string
     * even if minZoom changes. Example: minZoom 10 gives "Low", while minZoom 12 or 8 gives
     * "High".
     */
    public String getResolution() {
        if (resolution == null) {
            if (getMinZoom() >= 9 && getMinZoom() < 12) {
                resolution = "Low";
            } else resolution = "High";
        }
        return resolution;
    }

    public String getFileSize() {
        // Lazily stores the default text, so a null fileSize is replaced on first read and is then
        // serialized with that value.
        if (fileSize == null) {
            fileSize = "< 1 GB";
        }
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }

    public void setVisibleRegion(VisibleRegion visibleRegion) {
        this.visibleRegion = visibleRegion;
    }

    @Override
    public String getName() {
        return name;
    }

    public int getLayerId() {
        return layerId;
    }

    public void setLayerId(int layerId) {
        this.layerId = layerId;
    }

    public ArrayList<Layer> getLayers() {
        return layers;
    }

    public void setLayers(ArrayList<Layer> layers) {
        this.layers = layers;
    }

    public String getThumbNailPath() {
        return thumbNailPath;
    }

    public void setThumbNailPath(String thumbNailPath) {
        this.thumbNailPath = thumbNailPath;
    }

    public boolean isHideLabel() {
        return hideLabel;
    }

    public void setHideLabel(boolean hideLabel) {
        this.hideLabel = hideLabel;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public int getMapboxTiles() {
        return mapboxTiles;
    }

    public void setMapboxTiles(int mapboxTiles) {
        this.mapboxTiles = mapboxTiles;
    }

    public void setCurrentDistance(double currentDistance) {
        this.currentDistance = currentDistance;
    }

    public double getCurrentDistance() {
        return currentDistance;
    }

    /**
     * Writes the same field as setThumbNailPath. getThumbNailName reads it back under the IMap
     * name.
     */
    public void setThumbNailName(String thumbNailPath) {
        this.thumbNailPath = thumbNailPath;
    }

    public void setBaseMapId(long baseMapId) {
        this.baseMapId = baseMapId;
    }

    public long getBasemapId() {
        return baseMapId;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public Integer getCacheStatus() {
        return cacheStatus;
    }

    public Integer getDownloadSeconds() {
        return downloadSeconds;
    }

    public Integer getTilesRequested() {
        return tilesRequested;
    }

    public String getFilename() {
        return filename;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public ArrayList<Integer> getLayersIds() {
        return layersIds;
    }

    public void setLayersIds(ArrayList<Integer> layersIds) {
        this.layersIds = layersIds;
    }

    public void setCacheStatus(Integer cacheStatus) {
        this.cacheStatus = cacheStatus;
    }

    public void setDownloadSeconds(Integer downloadSeconds) {
        this.downloadSeconds = downloadSeconds;
    }

    public void setTilesRequested(Integer tilesRequested) {
        this.tilesRequested = tilesRequested;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setPhotoId(Integer photoId) {
        this.photoId = photoId;
    }

    public Integer getPhotoId() {
        return photoId;
    }

    public String getLocalImageUri() {
        return localImageUri;
    }

    public void setLocalImageUri(String imageUri) {
        this.localImageUri = imageUri;
    }

    public void setSynchronizable(boolean synchronizable) {
        this.synchronizable = synchronizable;
    }

    public boolean isSynchronizable() {
        return synchronizable;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloading(boolean downloading) {
        this.isDownloading = downloading;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public double getDownloadProgress() {
        return downloadProgress;
    }

    public void setDownloadProgress(double downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public void setZipFileSize(Long zipFileSize) {
        this.zipFileSize = zipFileSize;
    }

    public Long getZipFileSize() {
        return zipFileSize;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setDownloadingMapbox(boolean downloadingMapbox) {
        isDownloadingMapbox = downloadingMapbox;
    }

    public boolean isDownloadingMapbox() {
        return isDownloadingMapbox;
    }

    public void setMapboxFailed(boolean mapboxFailed) {
        this.mapboxFailed = mapboxFailed;
    }

    public boolean isMapboxFailed() {
        return mapboxFailed;
    }

    public void setNeedsToBeCleared(boolean needsToBeCleared) {
        this.needsToBeCleared = needsToBeCleared;
    }

    public boolean isNeedsToBeCleared() {
        return needsToBeCleared;
    }

    public boolean getNeedsToBeCleared() {
        return needsToBeCleared;
    }

    public boolean getLocalDeleteOnly() {
        return localDeleteOnly;
    }

    public boolean isLocalDeleteOnly() {
        return localDeleteOnly;
    }

    public void setLocalDeleteOnly(boolean localDeleteOnly) {
        this.localDeleteOnly = localDeleteOnly;
    }

    public int getServerPercentComplete() {
        return serverPercentComplete;
    }

    public void setServerPercentComplete(int serverPercentComplete) {
        this.serverPercentComplete = serverPercentComplete;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public boolean isMapBoxComplete() {
        return isMapBoxComplete;
    }

    public void setMapBoxComplete(boolean mapBoxComplete) {
        isMapBoxComplete = mapBoxComplete;
    }

    public void setCacheSizeEstimate(Long cacheSizeEstimate) {
        this.cacheSizeEstimate = cacheSizeEstimate;
    }

    public Long getCacheSizeEstimate() {
        return cacheSizeEstimate;
    }

    public boolean isPaused() {
        return isPaused;
    }

    public void setPaused(boolean paused) {
        isPaused = paused;
    }

    public Long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(Long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public void setVectorCache(boolean isVectorCache) {
        this.isVectorCache = isVectorCache;
    }

    public boolean isVectorCache() {
        return isVectorCache;
    }

    public void setTotalProgress(double totalProgress) {
        this.totalProgress = totalProgress;
    }

    public double getTotalProgress() {
        return totalProgress;
    }

    public double getMapBoxProgress() {
        return mapBoxProgress;
    }

    public void setMapBoxProgress(double mapBoxProgress) {
        this.mapBoxProgress = mapBoxProgress;
    }

    public boolean isQueued() {
        return isQueued;
    }

    public void setQueued(boolean queued) {
        isQueued = queued;
    }

    /**
     * Builds the row for the cached-map table. It records the action first so the action column
     * reflects it, then puts the whole object into the data column as JSON.
     */
    @Override
    public ContentValues getContentValues(String action) {
        setAction(action);
        final ContentValues contentValues = new ContentValues();
        // A local id of 0 means the row does not exist yet, so _id is left out and the database
        // assigns one on insert.
        if (getLocalId() != 0) {
            contentValues.put("_id", getLocalId());
        }
        contentValues.put("name", getName());
        // Serialized before the update date is filled in below, so on an "updated" call with no
        // prior date the JSON keeps the old null date while the column gets the new one.
        contentValues.put("data", JSONUtils.GSON.toJson(this));
        contentValues.put("dirty", isDirty());
        contentValues.put("action", getAction());
        contentValues.put("remote_id", getRemoteId());
        if (created != null) {
            contentValues.put("column_create_date", created.getTime());
        }
        // action must be non-null here, because equals is called on it. Only the exact string
        // "updated" stamps a missing update date with the current UTC time.
        if (updated == null && action.equals("updated")) {
            setUpdateDate(TimeUtil.currentTimeUtc());
        }

        // Dates go to their columns as epoch milliseconds. fromCursor turns them back into Date
        // objects.
        if (updated != null) {
            contentValues.put("column_update_date", updated.getTime());
        }
        return contentValues;
    }

    /**
     * Required by Parcelable. Each parcel is read through the temp-file constructor below.
     */
    public static final Creator<CachedBasemap> CREATOR = new Creator<CachedBasemap>() {
        @Override
        public CachedBasemap createFromParcel(Parcel in) {
            return new CachedBasemap(in);
        }

        @Override
        public CachedBasemap[] newArray(int size) {
            return new CachedBasemap[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // The object is passed through a temp file holding its JSON; the parcel only carries the path.
    protected CachedBasemap(Parcel in) {
        // If the writer failed it stored a null path. Every early return here leaves the object
        // with field defaults instead of throwing.
        final String tempFilePath = in.readString();
        if (tempFilePath == null) {
            LogUtil.e("Temp file path not found");
            return;
        }
        File tempFile = new File(tempFilePath);
        if (!tempFile.exists()) {
            LogUtil.e("Temp file does not exist");
            return;
        }

        // Each line gets a newline appended back. Whitespace between tokens does not change the
        // parsed JSON.
        StringBuilder text = new StringBuilder();

        try (FileInputStream fis = new FileInputStream(tempFile);
             BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
            String line;

            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            LogUtil.e(e.toString());
            return;
        }

        final String json = text.toString();
        // The JSON is parsed into a throwaway instance, and its fields are copied one by one,
        // because a constructor cannot replace this. A new field must also be copied here, or it
        // resets to its default after passing through a parcel.
        final CachedBasemap temp = JSONUtils.GSON.fromJson(json, CachedBasemap.class);
        minZoomForDownload = temp.minZoomForDownload;
        maxZoomForDownload = temp.maxZoomForDownload;
        cachDir = temp.cachDir;
        name = temp.name;
        layerId = temp.layerId;
        layers = temp.layers;
        baseMapId = temp.baseMapId;
        checked = temp.checked;
        hideLabel = temp.hideLabel;
        fileSize = temp.fileSize;
        comments = temp.comments;
        mapboxTiles = temp.mapboxTiles;
        currentDistance = temp.currentDistance;
        downloadProgress = temp.downloadProgress;
        isDownloading = temp.isDownloading;
        downloaded = temp.downloaded;
        localFilePath = temp.localFilePath;
        synchronizable = temp.synchronizable;
        localImageUri = temp.localImageUri;
        resolution = temp.resolution;
        minZoom = temp.minZoom;
        maxZoom = temp.maxZoom;
        visibleRegion = temp.visibleRegion;
        thumbNailPath = temp.thumbNailPath;
        cacheStatus = temp.cacheStatus;
        filename = temp.filename;
        errorMessage = temp.errorMessage;
        downloadSeconds = temp.downloadSeconds;
        tilesRequested = temp.tilesRequested;
        deleted = temp.deleted;
        layersIds = temp.layersIds;
        photoId = temp.photoId;
        zipFileSize = temp.zipFileSize;
        messageId = temp.messageId;
        // Fields inherited from ServerObject are copied the same way, so local and remote ids,
        // dirty flag, action and dates survive the trip.
        created = temp.created;
        updated = temp.updated;
        remoteId = temp.remoteId;
        localId = temp.localId;
        dirty = temp.dirty;
        action = temp.action;
        isDownloadingMapbox = temp.isDownloadingMapbox;
        mapboxFailed = temp.mapboxFailed;
        needsToBeCleared = temp.needsToBeCleared;
        downloadEnabled = temp.downloadEnabled;
        isMapBoxComplete = temp.isMapBoxComplete;
        isPaused = temp.isPaused;
        downloadedBytes = temp.downloadedBytes;
        serverPercentComplete = temp.serverPercentComplete;
        isVectorCache = temp.isVectorCache;
        totalProgress = temp.totalProgress;
        updatedFrom = temp.updatedFrom;
        isQueued = temp.isQueued;
        cacheSizeEstimate = temp.cacheSizeEstimate;
        localDeleteOnly = temp.localDeleteOnly;
        mapBoxProgress = temp.mapBoxProgress;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        try {
            // Writes the JSON to a new file in the default temp directory. A random UUID name
            // keeps concurrent writes from overwriting each other.
            File tempFile = File.createTempFile(UUID.randomUUID().toString(), ".tempcache");
            try (BufferedWriter bufw = new BufferedWriter(new FileWriter(tempFile))) {
                final String json = JSONUtils.GSON.toJson(this);
                bufw.write(json);
                bufw.flush();
            }
            // Only the absolute path goes into the parcel, so the reader must run on the same
            // device while the file still exists.
            dest.writeString(tempFile.getAbsolutePath());
        } catch (IOException e) {
            LogUtil.e(e.toString());
            // On a write failure a null path is sent, which the reading constructor logs and then
            // skips.
            dest.writeString(null);
        }
    }




    /**
     * Requires visibleRegion to be set. The center is the midpoint of the region's lat/lng bounds.
     */
    public LatLng getCenter() {
        return getVisibleRegion().latLngBounds.getCenter();
    }



    public String getCenterFormatted() {
        return getCenterLatitude() + " " + getCenterLongitude();
    }

    /**
     * Uses String.format with the default locale and five decimals. For example, 12.3456789
     * becomes "12.34568", and some locales use a comma as the separator.
     */
    public String getCenterLatitude() {
        return  String.format("%.5f", getVisibleRegion().latLngBounds.getCenter().latitude);
    }

    public String getCenterLongitude() {
        return  String.format("%.5f", getVisibleRegion().latLngBounds.getCenter().longitude);
    }

    /**
     * Builds an android Location with an empty provider name from the bounds center. getCenter is
     * called again for each coordinate, and each call gives the same values.
     */
    public Location getLocation() {
        if (getCenter() == null) {
            return null;
        }
        Location location = new Location("");
        location.setLatitude(getCenter().latitude);
        location.setLongitude(getCenter().longitude);

        return location;
    }

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public int getDefaultDrawable() {
        return 0;
    }

    @Override
    public void setActive(boolean value) {
        // Selecting this map in the IMap list only toggles checked. The layer activity set by
        // prepareCache is not touched.
        checked = value;
    }

    @Override
    public String getThumbNailName() {
        return thumbNailPath;
    }

    /**
     * The thumbnail path is built as the screenshots cache directory, a separator, then the stored
     * thumbnail name.
     */
    @Override
    public String getThumbNailUri(Context context) {
        File dir =  FileUtil.INSTANCE.getScreenShotsCache(context);
        return dir.getAbsolutePath() + File.separator + getThumbNailPath();
    }

    /**
     * Same construction as getThumbNailUri but under the older screenshots directory, which needs
     * no Context.
     */
    public String getThumbNailUriOld(){
        File dir =  FileUtil.INSTANCE.getScreenShotsCacheOld();
        return dir.getAbsolutePath()+ File.separator + getThumbNailPath();
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isActive() {
        return checked;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public long getRemoteId() {
        return remoteId;
    }

    /**
     * Exposes the local database id as the IMap id, so an unsaved cache reports "0".
     */
    @Override
    public String getId() {
        return String.valueOf(getLocalId());
    }

    /**
     * Asks a public imagery export service for one image of the region. The bbox goes in the order
     * southwest longitude, southwest latitude, northeast longitude, northeast latitude, all in
     * WGS84 (spatial reference 4326). The URL is logged at debug level.
     */
    public String getStaticEsriImageUrl () {
        String url = String.format("https://services.arcgisonline.com/arcgis/rest/services/World_Imagery/MapServer/export?bbox=%s,%s,%s,%s&bboxSR=4326&f=image",
                getVisibleRegion().latLngBounds.southwest.longitude,
                getVisibleRegion().latLngBounds.southwest.latitude,
                getVisibleRegion().latLngBounds.northeast.longitude,
                getVisibleRegion().latLngBounds.northeast.latitude);

        LogUtil.d(url);

        return url;

    }

    /**
     * Each getColumnIndexOrThrow call throws IllegalArgumentException if the cursor lacks that
     * column, so the query projection must include all eight columns.
     */
    public static CachedBasemap fromCursor(Cursor c) {
        final long localId = c.getLong(c.getColumnIndexOrThrow("_id"));
        final String json = c.getString(c.getColumnIndexOrThrow("data"));
        final int layerId = c.getInt(c.getColumnIndexOrThrow("layer_Id"));
        final long baseMapId = c.getLong(c.getColumnIndexOrThrow("base_map_id"));
        long remoteUId = c.getLong(c.getColumnIndexOrThrow("remote_id"));
        int dirty = c.getInt(c.getColumnIndexOrThrow("dirty"));
        long updateDate = c.getLong(c.getColumnIndexOrThrow("column_update_date"));
        long createDate = c.getLong(c.getColumnIndexOrThrow("column_create_date"));

        // The JSON gives most fields. The calls that follow overwrite ids, layer id, dirty flag
        // and dates with the row columns, so the columns win whenever they disagree with stale
        // values inside the JSON.
        final CachedBasemap cachedMap = JSONUtils.GSON.fromJson(json, CachedBasemap.class);
        cachedMap.setBaseMapId(baseMapId);
        cachedMap.setLayerId(layerId);
        cachedMap.setLocalId(localId);
        cachedMap.setDirty(dirty);
        cachedMap.setRemoteId(remoteUId);
        cachedMap.setCreated(TimeUtil.millisecondsToDate(createDate));
        cachedMap.setUpdated(TimeUtil.millisecondsToDate(updateDate));
        return cachedMap;
    }

    // Activates all non-custom layers and only the custom layer (type 5) matching layerId;
    // the last seen overlay layer is activated only if it belongs to the selected layer.
    public void prepareCache(int layerId) {
        if (layers == null) {
            return;
        }
        // Holds the first type-5 layer whose id string equals layerId. Later type-5 layers with
        // the same id fall to the inactive branch.
        Layer customLayer = null;
        Integer overlayLayerId = null;
        boolean overlayActive = false;


        // Worked example: custom layers "7" (overlay 9) and "8" (overlay 10) with layerId 7. Layer
        // "7" is turned on and records overlay 9 as active, then "8" is turned off and replaces
        // the record with overlay 10, inactive. After the loop, layer "10" is switched off.
        for (Layer l :getLayers()) {
            if (l.getType() == 5) {
                // Layer ids are strings, so the int layerId is converted with String.valueOf
                // before the comparison.
                if (customLayer == null && String.valueOf(layerId).equals(l.getId())) {
                    customLayer = l;
                    customLayer.setActive(true);
                    if (l.getOverlayLayerId() != null && l.getOverlayLayerId() > 0) {
                        overlayLayerId = l.getOverlayLayerId();
                        overlayActive = true;
                    }
                } else {
                    l.setActive(false);
                    // Every custom layer that has an overlay overwrites the pending overlay id and
                    // state, so only the last such layer in list order decides the result.
                    if (l.getOverlayLayerId() != null && l.getOverlayLayerId() > 0) {
                        overlayLayerId = l.getOverlayLayerId();
                        overlayActive = false;
                    }
                }

            } else {
                l.setActive(true);
            }
        }
        // A second pass applies the pending state to each layer whose id matches, after the first
        // loop may already have set that layer's active flag.
        if (overlayLayerId != null && overlayLayerId > 0) {
            for (Layer l :getLayers()) {
                if (String.valueOf(overlayLayerId).equals(l.getId())) {
                    l.setActive(overlayActive);
                }
            }
        }
    }

    public Uri getUri() {
        return BaseMapContract.CachedMap.INSTANCE.getCONTENT_URI();
    }

    public Date getUpdateDate() {
        return updated;
    }

    /**
     * The null check guards the Integer unboxing. No status yet counts as not complete.
     */
    public boolean isComplete() {
        return cacheStatus != null && cacheStatus == CACHE_STATUS_COMPLETE;
    }

    /**
     * mapboxFailed counts only once some cacheStatus is set. A cache with null status is never
     * reported as on error.
     */
    public boolean isOnError() {
        return cacheStatus != null &&  (cacheStatus == CACHE_STATUS_ERROR || mapboxFailed);
    }

    /**
     * Example: null, 1 or 2 return true, and 3, 4 or 5 return false.
     */
    public boolean isRequested() {
        return cacheStatus == null || cacheStatus == CACHE_STATUS_QUEUED || cacheStatus == CACHE_STATUS_REQUESTED;
    }

    /**
     * Checks run in a fixed order and the first match wins: not synchronizable, paused, requested,
     * error, then the downloading state. Example: status 3 with isDownloading false falls through
     * to "Preparing".
     */
    public String getCacheStatusString() {
        if (!isSynchronizable())
            return "";
        if (isPaused)
            return "Paused";
        if (isRequested()) // status unknown, requested or queued
            return "Requested";
        if (isOnError())
            return "Error";
        // While downloading, "Complete" is shown only when totalProgress is exactly 100. For
        // example, 99.9 still shows "Downloading".
        if (isDownloading())
            return totalProgress == 100 ? "Complete" : "Downloading";
        else return "Preparing";
    }

    /**
     * Scans every layer without stopping early, so when ids repeat the last match is returned. It
     * returns null when none matches. layers must be non-null, and each layer id must be non-null.
     */
    public Layer getLayer(String id) {
        Layer foundLayer =null;
        for (Layer layer : layers) {
            if (layer.getId().equals(id))
                foundLayer = layer;
        }

        return foundLayer;
    }

    /**
     * A null list gives false, while an empty list gives true because no layer breaks the rule.
     * Example: two layers where one is not Mapbox gives false.
     */
    public boolean hasOnlyMapBox() {
        if (layers == null) {
            return false;
        }
        boolean hasMapBox = true;
        for (Layer layer : layers) {
            if (!layer.isMapBox()) {
                hasMapBox = false;
            }
        }
        return hasMapBox;
    }
}
