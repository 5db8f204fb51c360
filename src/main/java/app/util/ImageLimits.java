/*
 * Pixel sizes for chat photo, video, location and map previews. They are computed once from
 * dimension resources when the class is first loaded, so the application instance must exist by
 * then.
 */
package app.util;

import app.resources.Dimens;
import me.elrania.app.im.manager.DTApplication;

public class ImageLimits {

    /**
     * The resource width is scaled by 0.8 and truncated. For a 250 px dimension this gives 200,
     * and the maximum photo height below becomes 300.
     */
    public static int chatPhotoImgWidth = (int) (DTApplication.getInstance().getResources().getDimension(Dimens.Chat_Photo_Img_Width) * 0.8);
    public static int chatImgMinHeight = (int) (DTApplication.getInstance().getResources().getDimension(Dimens.Chat_Img_Min_Height));
    public static int chatPhotoMaxHeight = (int) (chatPhotoImgWidth * 1.5);

    public static int chatVideoImgWidth = (int) (DTApplication.getInstance().getResources().getDimension(Dimens.Chat_Video_Img_Width) * 0.8);
    public static int chatVideoImgMinHeight = (int) (DTApplication.getInstance().getResources().getDimension(Dimens.Chat_Video_Img_Min_Height) * 0.8);

    public static int chatLocationImgWidth = (int) (DTApplication.getInstance().getResources().getDimension(Dimens.Chat_Location_Img_Width));

    public static int chatMapHeight;

    static {
        DTApplication.getInstance().getResources().getDimension(Dimens.ulr_link_preview_photo_width);
        chatMapHeight = (int) DTApplication.getInstance().getResources().getDimension(Dimens.chat_map_height);
    }
}
