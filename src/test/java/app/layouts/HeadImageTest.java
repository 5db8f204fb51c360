package app.layouts;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import app.billing.Wait;
import app.resources.IdRes;
import app.resources.R;
import java.io.File;
import java.io.FileOutputStream;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ImageCropActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.ProfileActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The profile photo: its menu opens, and a picture chosen from the gallery becomes the head image. */
@RunWith(RobolectricTestRunner.class)
public class HeadImageTest {

    @Test
    public void pictureFromGalleryBecomesTheHeadImage() throws Exception {
        MainElrania main = MoreRowsTest.openMoreTab();
        main.findViewById(IdRes.contacts_elrania_profile_layout).performClick();
        TestApp.idle(1);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull("the profile row opens the profile", next);
        ProfileActivity profile = TestApp.launch(ProfileActivity.class, next);
        TestApp.idle(1);

        profile.findViewById(R.id.profile_set_photo_layout).performClick();
        TestApp.idle(1);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue("the photo menu is showing", menu != null && menu.isShowing());
        ListView items = menu.findViewById(IdRes.content_list);
        items.performItemClick(items.getChildAt(0), 0, 0); // choose an existing picture
        TestApp.idle(1);

        File picture = new File(profile.getFilesDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.idle(1);

        Intent cropIntent = shadowOf(profile).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = TestApp.launch(ImageCropActivity.class, cropIntent);
        crop.findViewById(IdRes.button_crop_save).performClick();
        TestApp.idle(1);
        shadowOf(profile).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        ImageView head = profile.findViewById(R.id.profile_set_photo_img);
        assertTrue("the picture becomes the head image", Wait.until(() -> !profile.photoChanged && head.getDrawable() != null));
    }
}
