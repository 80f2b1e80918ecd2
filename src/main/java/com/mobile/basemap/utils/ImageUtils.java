package com.mobile.basemap.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.mobile.basemap.R;
import com.mobile.basemap.datamodel.BasemapDataModel;
import com.mobile.basemap.libs.BasemapLibs;
import com.mobile.basemap.libs.HttpFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Image helpers of the app: drawables to bitmaps for map icons, icon downloads into the local
 * caches, and the camera/gallery round trip for new photos. The path of the photo the camera is
 * writing is kept here between dispatchTakePictureIntent and the activity result.
 */
public class ImageUtils {
    private static final String FILE_PROVIDER_AUTHORITY = "com.mobile.basemap.fileprovider";

    private static String newImagePath;

    public static String getNewImagePath() {
        return newImagePath;
    }

    public static void setNewImagePath(String path) {
        newImagePath = path;
    }

    /**
     * Draws the drawable into a new width x height bitmap; a BitmapDrawable is scaled instead.
     * Returns null for a null drawable.
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, true);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Downloads address into dir/fileName. Returns true when the server answered 200 and the whole
     * body was written; a failed download leaves no partial file.
     */
    public static boolean downloadImage(File dir, String address, String fileName) {
        if (dir == null || address == null || fileName == null) {
            return false;
        }
        HttpURLConnection connection = null;
        File file = new File(dir, fileName);
        try {
            connection = HttpFactory.getConnection(new URL(address), BasemapLibs.Companion.getToken());
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            dir.mkdirs();
            try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[4 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
            return true;
        } catch (Exception e) {
            LogUtil.e("downloadImage failed for " + address + ": " + e.getMessage());
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Offers the camera or the gallery; the choice starts the matching activity for result with
     * cameraRequestCode or galleryRequestCode.
     */
    public static void showAddImageDialog(final Activity activity, final int cameraRequestCode, final int galleryRequestCode, BasemapDataModel dataModel) {
        if (activity == null) {
            return;
        }
        CharSequence[] items = {activity.getString(R.string.add_image_take_photo), activity.getString(R.string.add_image_choose_gallery)};
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> {
                    if (which == 0) {
                        dispatchTakePictureIntent(activity, cameraRequestCode);
                    } else {
                        dispatchOpenGallery(activity, galleryRequestCode);
                    }
                })
                .show();
    }

    /**
     * Starts the camera writing into a new file in the app's pictures folder; its path is kept as
     * the new image path.
     */
    public static void dispatchTakePictureIntent(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            File photoFile = createImageFile(activity);
            newImagePath = photoFile.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(activity, FILE_PROVIDER_AUTHORITY, photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivityForResult(intent, requestCode);
        } catch (IOException | IllegalArgumentException e) {
            LogUtil.e("dispatchTakePictureIntent failed: " + e.getMessage());
            newImagePath = null;
        }
    }

    public static void dispatchOpenGallery(Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The content Uri of the photo the camera wrote, or null when no photo is pending or its file
     * is missing.
     */
    public static Uri getNewCaptureImageUri(Context context) {
        if (newImagePath == null) {
            return null;
        }
        File file = new File(newImagePath);
        if (!file.exists()) {
            return null;
        }
        try {
            return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
        } catch (IllegalArgumentException e) {
            return Uri.fromFile(file);
        }
    }

    /**
     * A file path for the chosen image: a file Uri's own path, the media store's data column, or
     * otherwise a copy of the content in the app's pictures folder. Null when nothing can be read.
     */
    public static String getGalleryChosenImagePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (index >= 0 && cursor.getString(index) != null && new File(cursor.getString(index)).exists()) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            LogUtil.d("getGalleryChosenImagePath: no data column for " + uri);
        }
        try (InputStream input = resolver.openInputStream(uri)) {
            if (input == null) {
                return null;
            }
            File copy = createImageFile(context);
            try (OutputStream output = new FileOutputStream(copy)) {
                byte[] buffer = new byte[4 * 1024];
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                }
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            LogUtil.e("getGalleryChosenImagePath failed: " + e.getMessage());
            return null;
        }
    }

    private static File createImageFile(Context context) throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", dir);
    }
}
