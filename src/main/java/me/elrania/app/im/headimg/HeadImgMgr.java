package me.elrania.app.im.headimg;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import app.core.HdImageManager;
import app.headimg.CircleImageKey;
import app.headimg.HeadImageKey;
import app.headimg.HeadImageManager;
import app.resources.DrawableRes;
import app.util.AppStorage;
import app.util.BroadcastActions;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Keeps the head images of app users and groups (HeaderType.Elrania, by user or group id) and of
 * phone-book contacts (HeaderType.Local, by contact id) as files under getBaseDir(), in two sizes
 * (1 big, 2 small), with the decoded bitmaps in a memory cache, and shows them in image views.
 * A person without a picture gets a circle with the initial of the name, or the default head.
 * A person known only by a social network picture is loaded from its URL.
 */
public class HeadImgMgr {
    private static final String TAG = "HeadImgMgr";

    /** Whose picture an id names. */
    public enum HeaderType {
        /** A contact of the phone book; the id is its contact id. */
        Local,
        /** An app user or a group; the id is the user or group id. */
        Elrania
    }

    public static final int SIZE_BIG = 1;
    public static final int SIZE_SMALL = 2;

    private static final HeadImgMgr INSTANCE = new HeadImgMgr();

    /** Head image version per user or group; it changes with each new picture and keys the caches. */
    private static final ConcurrentHashMap<Long, Integer> versions = new ConcurrentHashMap<Long, Integer>();

    private final LruCache<String, Bitmap> memoryCache;

    private HeadImgMgr() {
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 16, 8L * 1024 * 1024);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static HeadImgMgr getInstance() {
        return INSTANCE;
    }

    public static int getHeadImgVersion(long userId) {
        Integer version = versions.get(userId);
        return version == null ? 0 : version;
    }

    private static void bumpVersion(long id) {
        versions.put(id, getHeadImgVersion(id) + 1);
    }

    // ---- files ----

    public String getBaseDir() {
        return AppStorage.rootPath + "headimg";
    }

    private static String typeDir(HeaderType type) {
        return (type == null ? HeaderType.Elrania : type).name().toLowerCase(Locale.US);
    }

    /** The file of one picture: <base>/<type>/<id>_<size>.jpg. */
    public String getFilePath(HeaderType type, long id, int size) {
        return getBaseDir() + "/" + getRelativePath(type, id, size);
    }

    private String getRelativePath(HeaderType type, long id, int size) {
        return typeDir(type) + "/" + id + "_" + size + ".jpg";
    }

    /** A picture of a given HD version, relative to getBaseDir(). */
    public String getVersionedPath(HeaderType type, long id, int size, int version) {
        return typeDir(type) + "/" + id + "_" + size + "_v" + version + ".jpg";
    }

    /** Where a picture waits while it is uploaded; HdImageManager renames it into place after. */
    public String getUploadPath(HeaderType type, long id, int size) {
        return getFilePath(type, id, size) + ".upload";
    }

    public String getHeadImgPath(HeaderType type, long id, int size) {
        return getFilePath(type, id, size);
    }

    public String getLocalHeadImagePath(HeaderType type, long id, int size) {
        return getFilePath(type, id, size);
    }

    public String getPhonebookDefFullPath(HeaderType type, long id, int size) {
        return getFilePath(type, id, size);
    }

    public boolean hasLocalImage(long id, HeaderType type, int size) {
        return new File(getFilePath(type, id, size)).isFile();
    }

    public boolean hasLocalHeadImage(long id, HeaderType type, int size) {
        return hasLocalImage(id, type, size);
    }

    public boolean isHeadImgExist(long id, HeaderType type, int size) {
        return hasLocalImage(id, type, size);
    }

    public boolean hasHdHeadImage(long id, HeaderType type, int size) {
        return hasLocalImage(id, type, size);
    }

    public boolean hasHeadImage(long id, HeaderType type, int size) {
        return hasLocalImage(id, type, size);
    }

    /** True when a picture of either size is stored. */
    public boolean hasHeadImage(long id, HeaderType type) {
        return hasLocalImage(id, type, SIZE_SMALL) || hasLocalImage(id, type, SIZE_BIG);
    }

    public boolean hasHeadImg(long id, HeaderType type) {
        return hasHeadImage(id, type);
    }

    public boolean isPhonebookContactImage(long contactId, HeaderType type) {
        return hasHeadImage(contactId, type);
    }

    /** True when the picture is decoded in memory already. */
    public boolean isImageCached(long id, HeaderType type, int size) {
        return memoryCache.get(cacheKey(type, id)) != null;
    }

    /** True when the person has a picture of their own (as app user, or as phone-book contact). */
    public boolean hasHeadImage(long contactId, long userId, String photoUrl, String name) {
        return (userId > 0 && hasHeadImage(userId, HeaderType.Elrania))
                || (contactId > 0 && hasHeadImage(contactId, HeaderType.Local))
                || (photoUrl != null && !photoUrl.isEmpty());
    }

    public boolean hasCachedHeadImg(long contactId, long userId, String photoUrl, String name) {
        return hasHeadImage(contactId, userId, photoUrl, name);
    }

    public boolean isHeadImageCached(long contactId, long userId, String photoUrl, String name) {
        return hasHeadImage(contactId, userId, photoUrl, name);
    }

    public boolean isHeadImgLoaded(long contactId, long userId, String photoUrl, String name) {
        return hasHeadImage(contactId, userId, photoUrl, name);
    }

    // ---- storing ----

    /** Stores a picture (as the small size) and keeps it decoded in memory. */
    public void saveHeadImage(long id, HeaderType type, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        if (!writeFile(getFilePath(type, id, SIZE_SMALL), data)) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap != null) {
            memoryCache.put(cacheKey(type, id), bitmap);
        }
    }

    public void saveHeadImageData(long id, HeaderType type, byte[] data) {
        saveHeadImage(id, type, data);
    }

    public void cacheHeadImage(long id, HeaderType type, byte[] data) {
        saveHeadImage(id, type, data);
    }

    public void cacheDtImage(long id, HeaderType type, byte[] data) {
        saveHeadImage(id, type, data);
    }

    public void cacheHeadImage(long userId, byte[] data) {
        saveHeadImage(userId, HeaderType.Elrania, data);
    }

    /** A user's new picture: stored, its version raised, and the screens told. */
    public void updateUserHeadImage(long userId, HeaderType type, byte[] data) {
        saveHeadImage(userId, type, data);
        bumpVersion(userId);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.USER_HEAD_IMAGE_UPDATED));
    }

    /** A group's new picture: stored, its version raised, and the screens told. */
    public void updateGroupHeadImage(long groupId, HeaderType type, byte[] data) {
        saveHeadImage(groupId, type, data);
        bumpVersion(groupId);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.GROUP_HEAD_IMAGE_UPDATED));
    }

    /** Followers whose picture changed are read again from their files the next time. */
    public void updateFollowerHeadImages(ArrayList<DTFollowerInfo> followers) {
        if (followers == null) {
            return;
        }
        for (DTFollowerInfo follower : followers) {
            if (follower != null) {
                memoryCache.remove(cacheKey(HeaderType.Elrania, follower.userID));
                bumpVersion(follower.userID);
            }
        }
    }

    public void removeHeadImg(long id, HeaderType type) {
        new File(getFilePath(type, id, SIZE_SMALL)).delete();
        new File(getFilePath(type, id, SIZE_BIG)).delete();
        memoryCache.remove(cacheKey(type, id));
        bumpVersion(id);
    }

    /**
     * Sends a new picture of a user or group to the server: it is written to the upload files of
     * both sizes, shown at once, and handed to HdImageManager, which tells callback the result and
     * moves the upload files into place, where the former picture's files are removed for them.
     */
    public void uploadHeadImage(long id, HeaderType type, byte[] data, int category, HdImageManager.UploadCallback callback) {
        if (data == null || data.length == 0) {
            TZLog.e(TAG, "uploadHeadImage " + id + ": no image data");
            if (callback != null) {
                callback.onUploadCanceled(id);
            }
            return;
        }
        boolean stored = writeFile(getUploadPath(type, id, SIZE_BIG), data);
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (stored && bitmap != null) {
            Bitmap small = Bitmap.createScaledBitmap(bitmap, 160, 160 * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
            stored = writeFile(getUploadPath(type, id, SIZE_SMALL), toJpeg(small));
            if (stored) {
                memoryCache.put(cacheKey(type, id), small);
            }
        }
        if (!stored) {
            TZLog.e(TAG, "uploadHeadImage " + id + ": image could not be stored");
            if (callback != null) {
                callback.onUploadCanceled(id);
            }
            return;
        }
        HdImageManager.getInstance().uploadHdImage(id, category, callback);
    }

    public void uploadGroupHeadImage(long groupId, HeaderType type, byte[] data, int category, HdImageManager.UploadCallback callback) {
        uploadHeadImage(groupId, type, data, category, callback);
    }

    public void uploadHeadImg(long userId, HeaderType type, byte[] data, int category, HdImageManager.UploadCallback callback) {
        uploadHeadImage(userId, type, data, category, callback);
    }

    // ---- reading ----

    /** The stored picture of an app user, as file bytes, or null. */
    public byte[] getHeadImage(long userId) {
        File file = new File(getFilePath(HeaderType.Elrania, userId, SIZE_SMALL));
        if (!file.isFile()) {
            file = new File(getFilePath(HeaderType.Elrania, userId, SIZE_BIG));
        }
        return file.isFile() ? readFile(file) : null;
    }

    /** The user's picture if it is decoded in memory, else null. */
    public Bitmap getCacheHeadImg(long userId) {
        return memoryCache.get(cacheKey(HeaderType.Elrania, userId));
    }

    /** The user's picture, or the default head when there is none. */
    public Bitmap getHeadImgBitmap(boolean autoDownload, long userId) {
        Bitmap bitmap = userId > 0 ? getBitmap(HeaderType.Elrania, userId) : null;
        return bitmap != null ? toCircleImage(bitmap) : getDefaultHeadImage(false, userId);
    }

    public Bitmap getDefaultHeadImage(HeadImageKey key) {
        return getDefaultHeadImage(key.bigImage, key.userId);
    }

    /** The app's default head as a circle. */
    public Bitmap getDefaultHeadImage(boolean big, long userId) {
        Bitmap base = BitmapFactory.decodeResource(DTApplication.getInstance().getResources(), DrawableRes.img_head);
        if (base == null) {
            int size = big ? 240 : 120;
            base = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            base.eraseColor(Color.LTGRAY);
        }
        return toCircleImage(base);
    }

    /** A coloured circle with the first letter of name; the colour follows the name and category. */
    public Bitmap getCircleImage(int headImgVersion, String name, int category) {
        int size = 120;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = {0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D, 0xFFE57373, 0xFF9575CD, 0xFF4DB6AC};
        int seed = (name == null ? 0 : name.hashCode()) + category;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colors[Math.abs(seed % colors.length)]);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        String initial = name == null || name.trim().isEmpty() ? "" : name.trim().substring(0, 1).toUpperCase(Locale.getDefault());
        paint.setColor(Color.WHITE);
        paint.setTextSize(size * 0.45f);
        paint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        canvas.drawText(initial, size / 2f, size / 2f - (metrics.ascent + metrics.descent) / 2, paint);
        return bitmap;
    }

    // ---- bitmap shapes ----

    /** bitmap cut to the largest centred circle. */
    public Bitmap toCircleImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (bitmap.getWidth() - size) / 2;
        int top = (bitmap.getHeight() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }

    public Bitmap roundBitmap(Bitmap bitmap) {
        return toCircleImage(bitmap);
    }

    public Bitmap createHeadBitmap(Bitmap bitmap) {
        return toCircleImage(bitmap);
    }

    public Bitmap convertBitmap(Bitmap bitmap) {
        return toCircleImage(bitmap);
    }

    public Bitmap processBitmap(Bitmap bitmap) {
        return toCircleImage(bitmap);
    }

    /** bitmap with rounded corners (a tenth of its shorter side). */
    public Bitmap makeRoundCorner(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    // ---- showing ----

    /**
     * Shows a person's head: the app user's picture, else the phone-book contact's photo, else
     * the social network picture at photoUrl, else a circle with the initial of name, else the
     * default head.
     */
    public void displayHeadImg(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                               String name, ImageView view) {
        if (view == null) {
            return;
        }
        Bitmap bitmap = null;
        if (userId > 0) {
            bitmap = getBitmap(HeaderType.Elrania, userId);
        }
        if (bitmap == null && contactId > 0) {
            bitmap = getBitmap(HeaderType.Local, contactId);
        }
        if (bitmap != null) {
            HeadImageManager.getInstance().displayCustomized(bitmap, view);
            return;
        }
        if (photoUrl != null && !photoUrl.isEmpty()) {
            FacebookHeadImageFetcher.loadImage(photoUrl, view, FacebookHeadImageFetcher.Shape.Circle);
            return;
        }
        String label = name != null && !name.trim().isEmpty() ? name : null;
        if (label != null) {
            HeadImageManager.getInstance().displayCircle(new CircleImageKey(userId, label, 0), view);
        } else {
            HeadImageManager.getInstance().displayDefault(new HeadImageKey(false, userId), view);
        }
    }

    /** Shows the picture stored under id and type, or name's initial, or the default head. */
    public void displayHeadImage(long id, HeaderType type, ImageView view, String name) {
        if (type == HeaderType.Local) {
            displayHeadImg(id, 0, 0, null, null, name, view);
        } else {
            displayHeadImg(0, id, 0, null, null, name, view);
        }
    }

    public void displayHeadImage(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void displayHeadImage(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void displayHeadImageWithName(long id, HeaderType type, ImageView view, String name) {
        displayHeadImage(id, type, view, name);
    }

    public void displayHeadImg(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void displayHeadImgWithName(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                                       String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void displayContactHeadImg(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadHeadImage(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadHeadImage(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                              String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void loadHeadImage(long contactId, long userId, ImageView view) {
        displayHeadImg(contactId, userId, 0, null, null, null, view);
    }

    public void loadHeadImage(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void loadHeadImage(long id, HeaderType type, ImageView view, String name) {
        displayHeadImage(id, type, view, name);
    }

    public void loadHeadImg(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadHeadImg(long id, HeaderType type, ImageView view, String name) {
        displayHeadImage(id, type, view, name);
    }

    public void loadHeadImgWithName(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                                    String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void loadHeadImageWithName(long id, HeaderType type, ImageView view, String name) {
        displayHeadImage(id, type, view, name);
    }

    public void loadHeadImgById(long contactId, long userId, ImageView view) {
        displayHeadImg(contactId, userId, 0, null, null, null, view);
    }

    public void loadHeadImageById(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void loadHeadImgByType(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void loadHeadImgByType(long id, HeaderType type, ImageView view, String name) {
        displayHeadImage(id, type, view, name);
    }

    public void loadHeadImageByType(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void loadHeadImageByType(long id, HeaderType type, ImageView view, String name) {
        displayHeadImage(id, type, view, name);
    }

    public void loadImageByType(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void loadContactHead(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadContactHeadImage(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadContactHeadImage(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                                     String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void loadContactHeadImageWithName(long contactId, long userId, long socialId, String photoUrl,
                                             String phoneNumber, String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void loadContactHeadImg(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadContactHeadImg(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                                   String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void loadContactImage(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadSocialContactImage(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                                       String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void loadDingIdHeadImg(long contactId, long socialId, long userId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void loadElraniaHead(long userId, HeaderType type, ImageView view, String name) {
        displayHeadImage(userId, type, view, name);
    }

    public void loadGroupHeadImage(long groupId, HeaderType type, ImageView view) {
        displayHeadImage(groupId, type, view, null);
    }

    public void loadGroupHeadImg(long groupId, HeaderType type, ImageView view) {
        displayHeadImage(groupId, type, view, null);
    }

    public void loadGroupHeadImg(long groupId, HeaderType type, ImageView view, String title) {
        displayHeadImage(groupId, type, view, title);
    }

    public void loadGroupHeadImgWithTitle(long groupId, HeaderType type, ImageView view, String title) {
        displayHeadImage(groupId, type, view, title);
    }

    public void loadLocalGroupHeadImg(long id, HeaderType type, ImageView view) {
        displayHeadImage(id, type, view, null);
    }

    public void loadUserHeadImage(long contactId, long userId, ImageView view) {
        displayHeadImg(contactId, userId, 0, null, null, null, view);
    }

    public void loadUserHeadImage(long userId, HeaderType type, ImageView view) {
        displayHeadImage(userId, type, view, null);
    }

    public void loadUserHeadImg(long userId, HeaderType type, ImageView view) {
        displayHeadImage(userId, type, view, null);
    }

    public void loadUserHeadImg(long userId, HeaderType type, ImageView view, String name) {
        displayHeadImage(userId, type, view, name);
    }

    /** A number that is no contact and no user: its first digit in a circle, or the default head. */
    public void loadPhoneHeadImg(String phoneNumber, ImageView view) {
        String digits = phoneNumber == null ? null : phoneNumber.replaceAll("[^0-9]", "");
        displayHeadImg(0, 0, 0, null, phoneNumber, digits, view);
    }

    /** The head of the message's sender. */
    public void loadMessageHeadImage(DTMessage message, ImageView view) {
        long senderId = 0;
        if (message != null && message.getSenderId() != null) {
            try {
                senderId = Long.parseLong(message.getSenderId());
            } catch (NumberFormatException e) {
                senderId = 0;
            }
        }
        displayHeadImg(0, senderId, 0, null, null, null, view);
    }

    public void loadMessageSenderImage(DTMessage message, ImageView view) {
        loadMessageHeadImage(message, view);
    }

    public void showMessageHeadImage(DTMessage message, ImageView view) {
        loadMessageHeadImage(message, view);
    }

    public void showContactHead(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void showContactHeadImg(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                                   String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void showMemberHead(long contactId, long userId, long socialId, String photoUrl, String rawId,
                               String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, rawId, name, view);
    }

    /** The head of a group member known by the raw id (the user id as text) the message carries. */
    public void showHeadByRawId(String rawId, ImageView view) {
        long userId = 0;
        try {
            userId = rawId == null ? 0 : Long.parseLong(rawId);
        } catch (NumberFormatException e) {
            userId = 0;
        }
        displayHeadImg(0, userId, 0, null, rawId, null, view);
    }

    public void showHeadByUserId(long userId, HeaderType type, ImageView view) {
        displayHeadImage(userId, type, view, null);
    }

    public void showUserHeadImg(long userId, HeaderType type, ImageView view, String name) {
        displayHeadImage(userId, type, view, name);
    }

    public void setImageView(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void setImageView(long contactId, long userId, long socialId, String photoUrl, String phoneNumber,
                             String name, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, phoneNumber, name, view);
    }

    public void setImageView(long id, HeaderType type, ImageView view, String name) {
        displayHeadImage(id, type, view, name);
    }

    public void setContactHeaderImageView(long contactId, long userId, long socialId, String photoUrl, ImageView view) {
        displayHeadImg(contactId, userId, socialId, photoUrl, null, null, view);
    }

    public void setHeaderImageView(long userId, HeaderType type, ImageView view, String name) {
        displayHeadImage(userId, type, view, name);
    }

    public void setResultHeaderImageView(long userId, HeaderType type, ImageView view) {
        displayHeadImage(userId, type, view, null);
    }

    // ---- internals ----

    private static String cacheKey(HeaderType type, long id) {
        return typeDir(type) + ":" + id;
    }

    /** The picture from memory, else from its file (small, then big); null when there is none. */
    private Bitmap getBitmap(HeaderType type, long id) {
        String key = cacheKey(type, id);
        Bitmap bitmap = memoryCache.get(key);
        if (bitmap != null) {
            return bitmap;
        }
        for (int size : new int[]{SIZE_SMALL, SIZE_BIG}) {
            File file = new File(getFilePath(type, id, size));
            if (file.isFile()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                    return bitmap;
                }
            }
        }
        return null;
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes data to path, making its folder if needed; false when it could not be written. */
    private static boolean writeFile(String path, byte[] data) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            TZLog.e(TAG, "write " + path + " failed: " + e);
            return false;
        }
    }

    private static byte[] readFile(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            TZLog.e(TAG, "read " + file + " failed: " + e);
            return null;
        }
    }
}
