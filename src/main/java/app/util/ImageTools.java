package app.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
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

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * Bitmap helpers: decoding from files, bytes, URIs and the web, scaling, cropping, rotating by the
 * photo's EXIF orientation, rounding, saving as files, and handing pictures and videos to the
 * system gallery.
 */
public class ImageTools {
    private static final String TAG = "ImageTools";

    /** The longest side a head image keeps when it is read for upload. */
    private static final int SMALL_IMAGE_SIZE = 160;

    public static Bitmap getBitmapFromFile(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    public static Bitmap getBitmapFromBytes(byte[] data) {
        return data == null || data.length == 0 ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** The picture in the file scaled down so its longer side is about SMALL_IMAGE_SIZE pixels. */
    public static Bitmap getSmallBitmapFromFile(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        int longer = Math.max(bounds.outWidth, bounds.outHeight);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (longer / (options.inSampleSize * 2) >= SMALL_IMAGE_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeUriAsBitmap(Uri uri, Activity activity) {
        if (uri == null || activity == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            TZLog.e(TAG, "decodeUriAsBitmap " + uri + ": " + e);
            return null;
        }
    }

    /** The picture behind uri, read from its file path when there is one, turned upright by its EXIF data. */
    public static Bitmap getBitmapFromUri(Activity activity, Uri uri, String filePath) {
        Bitmap bitmap = filePath != null && new File(filePath).isFile()
                ? BitmapFactory.decodeFile(filePath) : decodeUriAsBitmap(uri, activity);
        if (bitmap != null && filePath != null) {
            int degree = getExifRotation(filePath);
            if (degree != 0) {
                bitmap = rotateBitmap(bitmap, degree);
            }
        }
        return bitmap;
    }

    /** The file a content or file URI points at, or null when it has none. */
    public static String getFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            TZLog.e(TAG, "getFilePathFromUri " + uri + ": " + e);
        }
        return null;
    }

    /** The rotation, in degrees, the photo's EXIF orientation asks for. */
    public static int getExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static int getBitmapDegree(String path) {
        return getExifRotation(path);
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
        if (bitmap == null || degree % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** bitmap scaled to exactly width x height. */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** bitmap scaled down, keeping its shape, to fit in maxWidth x maxHeight; a smaller one is kept. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null || maxWidth <= 0 || maxHeight <= 0) {
            return bitmap;
        }
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static Bitmap resizeBitmapForHd(Bitmap bitmap, int maxWidth, int maxHeight) {
        return resizeBitmap(bitmap, maxWidth, maxHeight);
    }

    /** Saves a chat background sized to the screen; false when it could not be written. */
    public static boolean resizeBitmapForChatBg(String path, Bitmap bitmap, int screenWidth, int screenHeight) {
        if (bitmap == null || path == null) {
            return false;
        }
        Bitmap sized = resizeBitmap(bitmap, screenWidth > 0 ? screenWidth : bitmap.getWidth(),
                screenHeight > 0 ? screenHeight : bitmap.getHeight());
        return saveBitmapToFile(sized, path);
    }

    /** The centred square of bitmap, scaled to size x size. */
    public static Bitmap cropCenterSquare(Bitmap bitmap, int size) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        return size > 0 && size != side ? Bitmap.createScaledBitmap(square, size, size, true) : square;
    }

    /** bitmap with corners rounded by radius pixels (0 keeps square corners). */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static Drawable bitmapToDrawable(Bitmap bitmap, Context context) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Writes bitmap as a JPEG file (PNG when the name ends in .png); false on failure. */
    public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
        if (bitmap == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Bitmap.CompressFormat format = path.toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(format, 90, out);
        } catch (IOException e) {
            TZLog.e(TAG, "saveBitmapToFile " + path + ": " + e);
            return false;
        }
    }

    /** A new photo file name from the time, e.g. "IMG_20240131_235959.jpg". */
    public static String generateImageFileName() {
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg";
    }

    /** An open stream of the resource at url, or null when it cannot be fetched. */
    public static InputStream getStreamFromUrl(String url) {
        if (url == null || url.isEmpty()) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(CallConfig.connectTimeoutMs);
            connection.setReadTimeout(CallConfig.readTimeoutMs);
            connection.setInstanceFollowRedirects(true);
            if (connection.getResponseCode() / 100 != 2) {
                connection.disconnect();
                return null;
            }
            return connection.getInputStream();
        } catch (IOException e) {
            TZLog.e(TAG, "getStreamFromUrl " + url + ": " + e);
            return null;
        }
    }

    /** Everything left in the stream (which is closed), or null. */
    public static byte[] readStreamToBytes(InputStream in) {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            TZLog.e(TAG, "readStreamToBytes: " + e);
            return null;
        }
    }

    private static Context orApp(Context context) {
        return context != null ? context : DTApplication.getInstance();
    }

    /** Adds the picture file to the system gallery, without telling the user; false on failure. */
    public static boolean saveImageToGalleryQuietly(String path, Context context) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try {
            String name = new File(path).getName();
            return MediaStore.Images.Media.insertImage(orApp(context).getContentResolver(), path, name, name) != null;
        } catch (Exception e) {
            TZLog.e(TAG, "saveImageToGalleryQuietly " + path + ": " + e);
            return false;
        }
    }

    /** Adds the video file to the system gallery; false on failure. */
    public static boolean saveVideoToGallery(String path, Context context) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, new File(path).getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, path);
        try {
            return orApp(context).getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values) != null;
        } catch (Exception e) {
            TZLog.e(TAG, "saveVideoToGallery " + path + ": " + e);
            return false;
        }
    }

    /** Asks the media scanner to pick up the file. */
    public static void scanMediaFile(String path) {
        if (path == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path)));
        DTApplication.getInstance().sendBroadcast(intent);
    }
}
