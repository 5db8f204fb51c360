package app.layouts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import app.account.SettingsJobsTest;
import app.billing.Wait;
import app.core.CameraPhotoManager;
import app.resources.IdRes;
import app.resources.R;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ImageCropActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.ProfileActivity;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.tp.StorageService;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile photo: a gallery picture, then a camera picture, cropped and saved, is uploaded and stays the head image. */
@RunWith(RobolectricTestRunner.class)
public class HeadImageTest {

    @Test
    public void galleryThenCameraPictureIsUploadedAndShownAgain() throws Exception {
        MainElrania main = SettingsJobsTest.openMoreTab();
        Tap.view(main.findViewById(IdRes.contacts_elrania_profile_photo));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the profile row opens the profile", next);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        ProfileActivity profile = TestApp.launch(ProfileActivity.class, next);
        setPicture(profile, 0, new File(profile.getFilesDir(), "gallery.png"), Color.RED);
        setPicture(TestApp.launch(ProfileActivity.class, next), 1, null, Color.BLUE);
    }

    /** Chooses menu item (0 the gallery, 1 the camera), gives it a picture of one colour, crops and saves it. */
    private static void setPicture(ProfileActivity profile, int item, File gallery, int color) throws Exception {
        TestApp.idle(1);
        ShadowToast.reset();
        Tap.view(profile.findViewById(R.id.profile_set_photo_img));
        givePicture(profile, item, gallery, color);
        String uploaded = profile.getString(R.string.upload_profile_hdimage_succ);
        assertTrue("uploaded", Wait.until(() -> uploaded.equals(ShadowToast.getTextOfLatestToast())));

        // The service keeps the picture's address; the storage stand-in keeps the bytes the profile shows.
        JSONObject account = TpClientForJNI.INSTANCE.getServer$phone_app().optJSONObject("account");
        long me = account.optLong("userId");
        String address = account.optJSONObject("hdImage").optString("bigImage");
        File shown = new File(HeadImgMgr.getInstance().getFilePath(HeadImgMgr.HeaderType.Elrania, me, 1));
        byte[] kept = StorageService.objectAt(address);
        assertArrayEquals(Files.readAllBytes(shown.toPath()), kept);
        try (java.io.InputStream download = new java.net.URL(address).openStream()) { // as another device fetches it
            assertArrayEquals(kept, download.readAllBytes());
        }

        profile.finish();
        ProfileActivity again = TestApp.launch(ProfileActivity.class, profile.getIntent());
        ImageView head = again.findViewById(R.id.profile_set_photo_img);
        // Robolectric's bitmaps keep no pixels: the one shown names the bytes it was decoded from.
        assertTrue("shown again", Wait.until(() -> head.getDrawable() instanceof BitmapDrawable && shadowOf(((BitmapDrawable)
                head.getDrawable()).getBitmap()).getDescription().contains("Bitmap for " + kept.length + " bytes")));
        again.finish();
    }

    /** In the photo chooser the screen shows, chooses item (0 the gallery, 1 the camera), gives it a picture of one colour, crops and saves it. */
    public static void givePicture(Activity screen, int item, File gallery, int color) throws Exception {
        ListView items = ShadowDialog.getLatestDialog().findViewById(IdRes.content_list);
        Tap.view(items.getChildAt(item));
        TestApp.idle(1);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        File picture = gallery != null ? gallery : CameraPhotoManager.getInstance().getPhotoFile();
        writePicture(picture, color);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, gallery != null ? new Intent().setData(Uri.fromFile(picture)) : new Intent());
        TestApp.idle(1);

        Intent cropIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = TestApp.launch(ImageCropActivity.class, cropIntent);
        Tap.scrolledTo(crop.findViewById(IdRes.button_crop_save));
        TestApp.idle(1);
        shadowOf(screen).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Writes a picture of one colour to the file, as a gallery or the camera holds it. */
    public static void writePicture(File picture, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
