package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import app.billing.CreditsJobsTest;
import app.billing.Wait;
import app.settings.AppConstants;
import app.util.LanguagePrefs;
import app.core.NetUsageManager;
import app.util.VariousStatusPrefs;
import app.core.AppInfo;
import app.core.ChatSettingMgr;
import app.core.NotificationSettings;
import app.dialog2.CustomDialog;
import app.layouts.Tap;
import app.users.UsersJobsTest;
import app.resources.IdRes;
import app.resources.R;
import me.elrania.app.im.TestApp;
import me.elrania.app.im.activity.ChooseRingtoneActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.notification.AudioResourceForNotification;
import me.elrania.app.im.activity.MoreSettingsActivity;
import me.elrania.app.im.activity.MoreSettingsChatSettingAdvancedSettingsActivity;
import me.elrania.app.im.activity.MoreSettingsGlobalChatSettingActivity;
import me.elrania.app.im.activity.MoreSettingsLanguageActivity;
import me.elrania.app.im.activity.MoreSettingsPrivacyActivity;
import me.elrania.app.im.activity.NotificationSettingActivity;
import me.syvovik.app.im.tp.TpClientForJNI;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The jobs of the settings screens, opened from the main screen's More tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest extends DialogsClosed {

    /** Scrolls the view into the window as a user's swipe does, touches it where it shows and builds the screen it starts. */
    public static Activity touchOpens(Activity from, int viewId) {
        Tap.scrolledTo(from.findViewById(viewId));
        return opened(from, viewId);
    }

    static Activity opened(Activity from, int viewId) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing opened from " + from.getResources().getResourceEntryName(viewId), next);
        Activity screen = TestApp.launch(classOf(next), next);
        TestApp.idle(1);
        return screen;
    }

    public static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static MainElrania openMoreTab() {
        MainElrania main = MainScreenJobsTest.openMain();
        Tap.view(main.findViewById(IdRes.MoreLayout));
        TestApp.idle(1);
        return main;
    }

    static MoreSettingsActivity openSettings() {
        return (MoreSettingsActivity) touchOpens(openMoreTab(), IdRes.more_settings);
    }

    @Test
    public void eachSettingsRowOpensItsScreen() {
        MoreSettingsActivity settings = openSettings();
        int[] rows = {IdRes.myaccount_settings, IdRes.more_settings_privacy, IdRes.more_settings_call_setting,
                IdRes.more_settings_chat_settings, IdRes.more_settings_notification_first, IdRes.more_settings_usage,
                IdRes.more_settings_clear, IdRes.more_settings_language, IdRes.more_settings_backup};
        for (int row : rows) {
            touchOpens(settings, row);
        }
    }

    /** The account as the stand-in service keeps it. */
    static JSONObject serviceAccount() {
        return TpClientForJNI.INSTANCE.getServer$phone_app().optJSONObject("account");
    }

    @Test
    public void notificationSwitchIsKeptInTheSettings() {
        NotificationSettingActivity screen = (NotificationSettingActivity) touchOpens(openSettings(), IdRes.more_settings_notification_first);
        boolean before = screen.oneAlertNotification.isChecked();
        Tap.scrolledTo(screen.oneAlertNotification);
        boolean kept = screen.getSharedPreferences("local_more_settings", Context.MODE_PRIVATE).getBoolean("oneAlertNotification", before);
        assertEquals(!before, kept);
    }

    @Test
    public void chosenMessageRingtoneIsKept() {
        NotificationSettingActivity screen = (NotificationSettingActivity) touchOpens(openSettings(), IdRes.more_settings_notification_first);
        // The machine plays no sound: Robolectric's player is told each ringtone is a short clip, so the preview starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Tap.scrolledTo(screen.ringtoneRow);
        Intent next = shadowOf(screen).getNextStartedActivity();
        ChooseRingtoneActivity choose = TestApp.launch(ChooseRingtoneActivity.class, next);
        ListView list = choose.findViewById(IdRes.lv_ringtone);
        int last = list.getAdapter().getCount() - 1;
        AudioResourceForNotification picked = (AudioResourceForNotification) list.getAdapter().getItem(last);
        list.setSelection(last); // the list scrolled to its end, as a user's swipe does
        TestApp.idle(1);
        Tap.view(list.getChildAt(last - list.getFirstVisiblePosition()));
        assertEquals(picked.mSystemAudioMetaData.position,
                NotificationSettings.getInstance().getContactItem().audioResourceForNotification.mSystemAudioMetaData.position);
        assertEquals(picked.mSystemAudioMetaData.position, screen.getSharedPreferences("local_more_settings", Context.MODE_PRIVATE)
                .getInt("oneToOneRingtoneSelected", -1));
    }

    @Test
    public void hidingFromSearchesIsKeptByTheService() {
        MoreSettingsPrivacyActivity screen = (MoreSettingsPrivacyActivity) touchOpens(openSettings(), IdRes.more_settings_privacy);
        ToggleButton findMe = screen.findViewById(IdRes.more_find_me_toggleButton);
        if (!findMe.isChecked()) {
            Tap.scrolledTo(findMe);
        }
        Tap.scrolledTo(findMe);
        TestApp.idle(1);
        assertFalse(VariousStatusPrefs.isFindMeByTelEmail());
        assertTrue(serviceAccount().optBoolean("searchBlocked"));
    }

    @Test
    public void readReceiptsCanBeTurnedOff() {
        MoreSettingsPrivacyActivity screen = (MoreSettingsPrivacyActivity) touchOpens(openSettings(), IdRes.more_settings_privacy);
        ToggleButton readAlert = screen.findViewById(IdRes.more_sendreadalert_toggleButton);
        if (!readAlert.isChecked()) {
            Tap.scrolledTo(readAlert);
        }
        Tap.scrolledTo(readAlert);
        assertFalse(VariousStatusPrefs.isSendReadAlert());
        screen = (MoreSettingsPrivacyActivity) touchOpens(openSettings(), IdRes.more_settings_privacy);
        assertFalse(screen.<ToggleButton>findViewById(IdRes.more_sendreadalert_toggleButton).isChecked());
    }

    /**
     * A switch's ON and OFF each stand out from its ground, drawn for real, and the ground tells the
     * two apart. Opened directly: native graphics never idle on the splash.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSwitchReadsOnAndOffOnGroundsThatDiffer() {
        MoreSettingsPrivacyActivity screen = TestApp.launch(MoreSettingsPrivacyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreSettingsPrivacyActivity.class));
        ToggleButton readAlert = screen.findViewById(IdRes.more_sendreadalert_toggleButton);
        assertTrue(readAlert.isChecked());
        int on = wordsReadOnGround(readAlert);
        Tap.view(readAlert);
        assertFalse(readAlert.isChecked());
        assertNotEquals("ON and OFF stand on the same ground", on, wordsReadOnGround(readAlert));
    }

    /**
     * Each privacy and advanced chat switch stands beside its own word, drawn at real widths: the
     * word whole, on the switch's row, left of it and a space apart; a tap on the switch still
     * flips its setting; the advanced screen's Back stands above its rows and closes it. Opened
     * directly: native graphics never idle on the splash.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachSwitchStandsBesideItsOwnWord() {
        Activity privacy = TestApp.launch(MoreSettingsPrivacyActivity.class, new Intent(RuntimeEnvironment.getApplication(), MoreSettingsPrivacyActivity.class));
        besideItsWord(privacy, R.string.share_online_status, IdRes.more_shareonline_toggleButton, VariousStatusPrefs::isShareOnlineStatus);
        besideItsWord(privacy, R.string.send_read_alert, IdRes.more_sendreadalert_toggleButton, VariousStatusPrefs::isSendReadAlert);
        besideItsWord(privacy, R.string.find_me_by_tel_email, IdRes.more_find_me_toggleButton, VariousStatusPrefs::isFindMeByTelEmail);
        Activity advanced = TestApp.launch(MoreSettingsChatSettingAdvancedSettingsActivity.class, new Intent(privacy, MoreSettingsChatSettingAdvancedSettingsActivity.class));
        besideItsWord(advanced, R.string.auto_download_on_3g, IdRes.more_settings_auto_download_3g_toggleButton, VariousStatusPrefs::isReserved);
        besideItsWord(advanced, R.string.auto_save_incoming_media, IdRes.more_settings_auto_save_media_toggleButton, VariousStatusPrefs::isAutoSaveIncomingMedia);
        besideItsWord(advanced, R.string.clear_auto_deleted_video_voice, IdRes.more_settings_clear_auto_delete_toggleButton, VariousStatusPrefs::isAutoDeleteVideoVoice);
        besideItsWord(advanced, R.string.send_high_quality, IdRes.more_settings_set_highquality_photo_toggleButton, VariousStatusPrefs::isSendHighQualityPhotos);
        assertTrue("Back does not stand above the rows", Tap.above(advanced.findViewById(IdRes.more_settings_chat_setting_advanced_setting_back),
                (View) advanced.findViewById(IdRes.more_settings_auto_download_3g_toggleButton).getParent()));
        Tap.view(advanced.findViewById(IdRes.more_settings_chat_setting_advanced_setting_back));
        assertTrue("Back does not close the screen", advanced.isFinishing());
    }

    private static void besideItsWord(Activity screen, int word, int switchId, BooleanSupplier kept) {
        ToggleButton toggle = screen.findViewById(switchId);
        TextView name = Tap.find(screen.getWindow().getDecorView(), screen.getString(word));
        assertNotNull("\"" + screen.getString(word) + "\" is not shown", name);
        Rect nameShown = new Rect(), toggleShown = new Rect();
        assertTrue(name.getText() + " or its switch is not shown whole", Tap.whole(name) && Tap.whole(toggle)
                && name.getGlobalVisibleRect(nameShown) && toggle.getGlobalVisibleRect(toggleShown));
        assertTrue(name.getText() + " is not on its switch's row", nameShown.top <= toggleShown.centerY() && toggleShown.centerY() <= nameShown.bottom);
        UsersJobsTest.apart(name, toggle);
        boolean before = toggle.isChecked();
        Tap.view(toggle);
        assertEquals(name.getText().toString(), !before, kept.getAsBoolean());
    }

    /**
     * Asserts that a button's words stand out from its ground as the window draws it (native
     * graphics), at 3:1 at least; returns the ground's colour, read above the words.
     */
    static int wordsReadOnGround(TextView button) {
        View window = button.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        Rect shown = new Rect();
        assertTrue(button.getGlobalVisibleRect(shown));
        int ground = drawn.getPixel(shown.centerX(), shown.top + shown.height() / 5);
        assertTrue("\"" + button.getText() + "\" vanishes into its ground", CreditsJobsTest.reads(button.getCurrentTextColor(), ground));
        return ground;
    }

    @Test
    public void chosenLanguageIsSavedAndApplied() {
        MoreSettingsLanguageActivity screen = (MoreSettingsLanguageActivity) touchOpens(openSettings(), IdRes.more_settings_language);
        ListView list = screen.findViewById(R.id.lv_language);
        list.setSelection(3); // French in sight, as a user's swipe brings it
        TestApp.idle(1);
        Tap.view(list.getChildAt(3 - list.getFirstVisiblePosition()));
        Tap.scrolledTo(screen.findViewById(R.id.more_select_language_save));
        TestApp.idle(1);
        assertEquals(3, LanguagePrefs.getCurrentLanguage());
        MoreSettingsActivity settings = TestApp.launch(MoreSettingsActivity.class, new Intent(screen, MoreSettingsActivity.class));
        assertEquals("fr", settings.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void aboutShowsTheAppVersion() {
        MainElrania main = openMoreTab();
        Activity about = touchOpens(touchOpens(main, IdRes.more_help_and_about), IdRes.more_about);
        TextView version = about.findViewById(IdRes.more_about_version);
        assertTrue(version.getText().toString(), version.getText().toString().contains("1.0.0"));
    }

    @Test
    public void usageShowsThisMonthsMessagesAndClearingHistoryEmptiesIt() {
        MoreSettingsActivity settings = openSettings();
        NetUsageManager.getInstance().getCurrentStats().typeBMsgCount = 3;
        Activity usage = touchOpens(settings, IdRes.more_settings_usage);
        assertEquals("3", ((TextView) usage.findViewById(IdRes.usage_msg_sent)).getText().toString());
        Activity clear = touchOpens(settings, IdRes.more_settings_clear);
        Tap.scrolledTo(clear.findViewById(IdRes.clear_all_history));
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getPositiveButtonView());
        TestApp.idle(1);
        usage = touchOpens(settings, IdRes.more_settings_usage);
        assertEquals("0", ((TextView) usage.findViewById(IdRes.usage_msg_sent)).getText().toString());
    }

    @Test
    public void clearingTemporaryFilesEmptiesTheCache() throws Exception {
        Activity clear = touchOpens(openSettings(), IdRes.more_settings_clear);
        File cached = new File(clear.getCacheDir(), "ad.jpg");
        Files.write(cached.toPath(), new byte[2048]);
        Tap.scrolledTo(clear.findViewById(IdRes.clear_detail_tempfiles_messages));
        // OK is the dialog's first (left) button
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNegativeButtonView());
        assertTrue(Wait.until(() -> !cached.exists()));
    }

    @Test
    public void chatFontSizeChoiceIsSaved() {
        MoreSettingsGlobalChatSettingActivity chat = (MoreSettingsGlobalChatSettingActivity) touchOpens(openSettings(), IdRes.more_settings_chat_settings);
        Tap.scrolledTo(chat.findViewById(R.id.more_settings_chat_setting_fontsize_layout));
        TestApp.idle(1);
        ListView sizes = firstList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        Tap.view(sizes.getChildAt(2));
        TestApp.idle(1);
        assertEquals(chat.fontSizeLarge, ((TextView) chat.findViewById(R.id.more_settings_chat_setting_fontsize_text)).getText().toString());
        assertEquals(ChatSettingMgr.textSizeLarge, AppInfo.getInstance().getGain(), 0.01f);
        chat.finish();
        chat = (MoreSettingsGlobalChatSettingActivity) touchOpens(openSettings(), IdRes.more_settings_chat_settings);
        assertEquals(chat.fontSizeLarge, ((TextView) chat.findViewById(R.id.more_settings_chat_setting_fontsize_text)).getText().toString());
    }

    @Test
    public void autoDownloadOfVideoOnMobileDataIsKept() {
        Activity chat = touchOpens(openSettings(), IdRes.more_settings_chat_settings);
        Activity advanced = touchOpens(chat, R.id.more_settings_chat_setting_advance_setting);
        ToggleButton on3g = advanced.findViewById(IdRes.more_settings_auto_download_3g_toggleButton);
        assertFalse(on3g.isChecked());
        Tap.scrolledTo(on3g);
        advanced = touchOpens(chat, R.id.more_settings_chat_setting_advance_setting);
        assertTrue(advanced.<ToggleButton>findViewById(IdRes.more_settings_auto_download_3g_toggleButton).isChecked());
    }

    @Test
    public void helpOpensTheQuestionsAndAnswersPage() {
        Activity faq = touchOpens(touchOpens(openMoreTab(), IdRes.more_help_and_about), IdRes.more_help_about_help);
        WebView page = (WebView) ((ViewGroup) faq.findViewById(IdRes.webview_webview)).getChildAt(0);
        assertEquals(AppConstants.faqUrl, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void sendingLoveOpensTheAppsStorePage() {
        MainElrania main = openMoreTab();
        Tap.scrolledTo(main.findViewById(IdRes.more_rate));
        Tap.view(((CustomDialog) ShadowDialog.getLatestDialog()).getBuilder().getNeutralButtonView());
        TestApp.idle(0);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
    }

    @Test
    public void aPictureFromTheGalleryBecomesTheChatBackground() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Activity chat = touchOpens(openSettings(), IdRes.more_settings_chat_settings);
        Tap.scrolledTo(chat.findViewById(R.id.more_settings_chat_setting_setbackground));
        TestApp.idle(1);
        Tap.scrolledTo(chat.findViewById(IdRes.chat_setting_bg_exist_layout));
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File picture = new File(chat.getCacheDir(), "beach.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestApp.idle(1);
        assertTrue(new File(AppInfo.getInstance().getUsername()).isFile());
    }

    public static ListView firstList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = firstList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
