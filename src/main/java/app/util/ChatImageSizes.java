package app.util;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * The pixel sizes of images in chat bubbles and favorites, from fixed dp values and the screen
 * density. The static map fetched for a location message is chatLocationImgWidth x chatMapHeight,
 * which stays inside the static map service's 640 pixel limit up to density 3.
 */
public class ChatImageSizes {
    public static final int PHOTO_WIDTH_DP = 160;
    public static final int PHOTO_MAX_HEIGHT_DP = 200;
    public static final int IMG_MIN_HEIGHT_DP = 60;
    public static final int VIDEO_WIDTH_DP = 160;
    public static final int VIDEO_MIN_HEIGHT_DP = 90;
    public static final int LOCATION_WIDTH_DP = 200;
    public static final int MAP_HEIGHT_DP = 120;
    public static final int THUMBNAIL_DP = 100;

    /** the widest a photo is shown; narrower photos are widened to it */
    public static int chatPhotoImgWidth;
    public static int chatPhotoMaxHeight;
    /** photos are never shown lower than this */
    public static int chatImgMinHeight;
    public static int chatVideoImgWidth;
    public static int chatVideoImgMinHeight;
    public static int chatLocationImgWidth;
    public static int chatMapHeight;
    /** the square size thumbnails are decoded at */
    public static int thumbnailSize;

    static {
        init(Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Recomputes every size for the given display, e.g. after a configuration change.
     */
    public static void init(DisplayMetrics metrics) {
        float density = metrics != null && metrics.density > 0 ? metrics.density : 1f;
        chatPhotoImgWidth = dp(PHOTO_WIDTH_DP, density);
        chatPhotoMaxHeight = dp(PHOTO_MAX_HEIGHT_DP, density);
        chatImgMinHeight = dp(IMG_MIN_HEIGHT_DP, density);
        chatVideoImgWidth = dp(VIDEO_WIDTH_DP, density);
        chatVideoImgMinHeight = dp(VIDEO_MIN_HEIGHT_DP, density);
        chatLocationImgWidth = dp(LOCATION_WIDTH_DP, density);
        chatMapHeight = dp(MAP_HEIGHT_DP, density);
        thumbnailSize = dp(THUMBNAIL_DP, density);
    }

    private static int dp(int value, float density) {
        return (int) (value * density + 0.5f);
    }
}
