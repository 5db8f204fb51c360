package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import app.layouts.Tap;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.ProfileActivity;
import app.core.CameraPhotoManager;
import app.core.MyProfileManager;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import me.elrania.app.im.activity.ImageCropActivity;
import me.elrania.app.im.activity.MoreMyAccountActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The profile jobs of My account: the name others see. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    static ProfileActivity openProfile() {
        return (ProfileActivity) SettingsJobsTest.touchOpens(PasswordJobsTest.openMyAccount(), IdRes.more_my_profile);
    }

    @Test
    public void profileNameIsSavedOnLeaving() {
        ProfileActivity profile = openProfile();
        EditText name = profile.findViewById(R.id.profile_name);
        assertFalse("the name box shows before its cover is touched", name.isShown());
        Tap.view(profile.findViewById(R.id.profile_name_cover));
        assertTrue("the cover's touch shows no name box", name.isShown());
        name.setText("Ada Example");
        Tap.view(profile.findViewById(R.id.profile_back));
        TestApp.idle(2);
        assertTrue(profile.isFinishing());
        profile = openProfile();
        assertEquals("Ada Example", ((EditText) profile.findViewById(R.id.profile_name)).getText().toString());
    }

    @Test
    public void aNameSavedOnTheProfileShowsOnTheMoreTabAtOnce() {
        MainElrania main = MainScreenJobsTest.openMain();
        Tap.view(main.findViewById(IdRes.MoreLayout));
        for (String name : new String[] {"Linnea Sund", "Ove Berg"}) {
            ProfileActivity profile = (ProfileActivity) SettingsJobsTest.touchOpens(main, IdRes.contacts_elrania_profile_name);
            Tap.view(profile.findViewById(R.id.profile_name_cover));
            ((EditText) profile.findViewById(R.id.profile_name)).setText(name);
            Tap.view(profile.findViewById(R.id.profile_back));
            TestApp.idle(1);
            TextView shown = main.findViewById(IdRes.contacts_elrania_profile_name);
            assertTrue(shown.isShown());
            assertEquals(name, shown.getText().toString());
        }
    }

    @Test
    public void genderChosenIsSavedAndShownOnReopening() {
        ProfileActivity profile = openProfile();
        Tap.view(profile.findViewById(R.id.profile_gender_arrow_layout));
        RadioButton woman = profile.findViewById(R.id.profile_radiogroup_woman_radio);
        assertEquals(profile.getString(R.string.female), woman.getText().toString());
        Tap.view(woman);
        Tap.view(profile.findViewById(R.id.profile_back));
        TestApp.idle(2);
        assertEquals(1, MyProfileManager.getMyProfile().gender);
        profile = openProfile();
        TextView shown = profile.findViewById(R.id.profile_info_display_gender_tv);
        assertTrue(shown.isShown());
        assertEquals(profile.getString(R.string.female), shown.getText().toString());
    }

    @Test
    public void aPhotoTakenWhileTheAppWasClosedGoesOnToCropping() throws Exception {
        MoreMyAccountActivity account = PasswordJobsTest.openMyAccount();
        Tap.scrolledTo(account.findViewById(IdRes.more_my_profile));
        ActivityController<ProfileActivity> opened = Robolectric.buildActivity(ProfileActivity.class, shadowOf(account).getNextStartedActivity()).setup();
        ProfileActivity profile = opened.get();
        shadowOf(profile.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Tap.view(profile.findViewById(R.id.profile_set_photo_img));
        ListView items = ShadowDialog.getLatestDialog().findViewById(IdRes.content_list);
        Tap.view(items.getChildAt(1)); // take a new photo
        TestApp.idle(1);
        ShadowActivity.IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // While the camera is in front the app's process is killed; back from it, the profile is made again from its saved state.
        Bundle saved = new Bundle();
        opened.pause().saveInstanceState(saved).stop().destroy();
        CameraPhotoManager.instance = null;
        ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, profile.getIntent()).setup(saved).get();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream photo = new FileOutputStream(output.getPath())) { // the camera writes the photo where it was asked to
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        }
        while (shadowOf(again).getNextStartedActivityForResult() != null) {
            // the screens opened before the photo was taken
        }
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        TestApp.idle(1);

        ShadowActivity.IntentForResult crop = shadowOf(again).getNextStartedActivityForResult();
        assertNotNull("the photo is not cropped", crop);
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertTrue(new File(crop.intent.getStringExtra("srcImagePath")).length() > 0);
    }
}
