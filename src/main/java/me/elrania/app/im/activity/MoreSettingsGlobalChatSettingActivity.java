/*
 * Lets the user set global chat preferences: the chat font size, a chat background image, and a
 * link to advanced settings. onCreate builds the main settings panel, and tapping the background
 * row first asks for image permission and then swaps in the background panel. Its rows pick a
 * preset in another activity, take a camera photo or choose one from the gallery. Photo results
 * reach onActivityResult, are resized into a timestamped file under ChatSettingMgr's background
 * path, and that path is stored through AppInfo.setUsername so updateBgPreview can read it back.
 * Both panels are pushed onto the static TabSwitcher.panelLayoutStack, which onDestroy clears, and
 * layoutStatus survives recreation so the background panel can be rebuilt.
 */
package me.elrania.app.im.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatSettingMgr;
import app.dialog2.CustomDialog;
import app.resources.R;
import app.util.AppStorage;
import app.util.CallConfig;
import app.util.FileUris;
import app.util.ImageTools;
import app.util.LocalInfoPrefs;
import app.util.TabSwitcher;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.log.TZLog;

/**
 * The activity is its own click listener, so every row on both panels goes to the single onClick,
 * which dispatches on the view id.
 */
public class MoreSettingsGlobalChatSettingActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "MoreSettingsGlobalChatSettingActivity";
    public RelativeLayout applyToGroupLayout;
    public TextView applyToGroupText;
    public RelativeLayout bgExistLayout;
    public RelativeLayout bgNewLayout;
    public RelativeLayout bgSelectLayout;
    public RelativeLayout fontSizeLayout;
    public TextView fontSizeText;
    public ToggleButton landscapeToggle;
    public RelativeLayout setBackgroundLayout;
    public LinearLayout backLayout = null;
    /**
     * The three labels are loaded from resources in onCreate and double as the font dialog items,
     * in the order normal, middle, large, matching dialog indices 0, 1 and 2.
     */
    public String fontSizeNormal = null;
    public String fontSizeMiddle = null;
    public String fontSizeLarge = null;
    public ToggleButton applyToGroupToggle = null;
    /**
     * Cached copy of AppInfo's gain, compared by exact float equality against the three
     * ChatSettingMgr text sizes.
     */
    public float fontSize;
    /**
     * Set to this in onCreate and used as the context for popLayout and for launching the preset
     * chooser.
     */
    public DTActivity activity = null;
    public Resources resources = null;
    public ImageView selectedBgImage = null;
    public LinearLayout rootViewLayout = null;
    public RelativeLayout advancedSettingLayout = null;
    /**
     * Built in onCreate from AppStorage.tempPhotoPath; a camera result is handled only while this
     * is non-null.
     */
    public Uri imageUri = null;
    /**
     * The two values written to layoutStatus; the main panel is 0 and the background panel is 1.
     */
    public int STATUS_MAIN_LAYOUT = 0;
    public int STATUS_BACKGROUND_LAYOUT = 1;
    // Which layout is showing; restored when the activity is recreated.
    public int layoutStatus = 0;

    /**
     * Passes imageUri as the "output" extra so the camera writes its full photo to that file; the
     * result returns under request code 3022, which onActivityResult routes to saveNewImage.
     */
    public void openCamera() {
        if (this.imageUri == null) {
            TZLog.e(TAG, "MoreSettingsGlobalChatSettingActivity...image uri can't be null");
        }
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE", (Uri) null);
            intent.putExtra("output", this.imageUri);
            startActivityForResult(intent, 3022);
        } catch (Exception e) {
            AnalyticsLogger.getInstance().logBooleanEvent("MoreSettingsGlobalChatSettingActivity...ACTION_IMAGE_CAPTURE...ActivityNotFoundException", false);
        }
    }

    /**
     * Asks for camera and image-read permission together. The camera opens only when the
     * callback's boolean reports that every requested permission was granted, so a partial grant
     * does nothing.
     */
    public void requestCameraPermission() {
        XXPermissions request = XXPermissions.with(this);
        request.permission("android.permission.CAMERA", "android.permission.READ_MEDIA_IMAGES");
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean z) {
                if (z) {
                    MoreSettingsGlobalChatSettingActivity.this.openCamera();
                }
            }

            @Override
            public void onDenied(@NonNull List<String> list, boolean z) {
                OnPermissionCallback.super.onDenied(list, z);
            }
        });
    }

    /**
     * Asks any app that can return an image for content; the picked uri comes back under request
     * code 3021 and is handled by saveExistingImage.
     */
    public void openGallery() {
        try {
            Intent intent = new Intent("android.intent.action.GET_CONTENT", (Uri) null);
            intent.setType("image/*");
            startActivityForResult(intent, 3021);
        } catch (ActivityNotFoundException e) {
            AnalyticsLogger.getInstance().logBooleanEvent("MoreSettingsGlobalChatSettingActivity...ACTION_GET_CONTENT...ActivityNotFoundException", false);
        }
    }

    /**
     * Each inflate pushes its root onto the shared TabSwitcher.panelLayoutStack, and the background back
     * button pops it. Views are looked up inside rootViewLayout, so this must run before
     * initBgLayoutViews.
     */
    public void inflateChatBgLayout() {
        // Marks the background panel as current so onSaveInstanceState records it and
        // onRestoreInstanceState can rebuild it.
        this.layoutStatus = this.STATUS_BACKGROUND_LAYOUT;
        TabSwitcher.inflateIntoGroup(this, R.id.more_settings_chat_setting_bg_first, R.layout.chat_menu_setting_bg);
        this.rootViewLayout = (LinearLayout) findViewById(R.id.more_settings_chat_setting_bg_first);
        TabSwitcher.pushLayout(TabSwitcher.panelLayoutStack, this.rootViewLayout);
        this.backLayout = (LinearLayout) this.rootViewLayout.findViewById(R.id.chat_setting_bg_back);
        this.bgSelectLayout = (RelativeLayout) this.rootViewLayout.findViewById(R.id.chat_setting_bg_select_layout);
        this.bgNewLayout = (RelativeLayout) this.rootViewLayout.findViewById(R.id.chat_setting_bg_new_layout);
        this.bgExistLayout = (RelativeLayout) this.rootViewLayout.findViewById(R.id.chat_setting_bg_exist_layout);
        this.selectedBgImage = (ImageView) this.rootViewLayout.findViewById(R.id.chat_setting_bg_selected_img);
        this.applyToGroupLayout = (RelativeLayout) this.rootViewLayout.findViewById(R.id.chat_setting_apply_to_group_member_layout);
        this.applyToGroupToggle = (ToggleButton) this.rootViewLayout.findViewById(R.id.chat_setting_apply_to_group_member_toggle_button);
        this.applyToGroupText = (TextView) this.rootViewLayout.findViewById(R.id.chat_setting_apply_to_group_member_text);
    }

    /**
     * Builds the main panel in the same way as inflateChatBgLayout, overwriting rootViewLayout and
     * backLayout; initMainLayout must follow, because it attaches listeners to the views found
     * here.
     */
    public void inflateChatSettingLayout() {
        // The main panel is logged as the "contact_setting" screen.
        AnalyticsLogger.getInstance().logScreenView("contact_setting");
        TabSwitcher.inflateIntoGroup(this, R.id.more_settings_chat_setting_first, R.layout.more_settings_global_chat_setting);
        this.rootViewLayout = (LinearLayout) findViewById(R.id.more_settings_chat_setting_first);
        TabSwitcher.pushLayout(TabSwitcher.panelLayoutStack, this.rootViewLayout);
        this.backLayout = (LinearLayout) this.rootViewLayout.findViewById(R.id.more_settings_chat_setting_back);
        this.setBackgroundLayout = (RelativeLayout) this.rootViewLayout.findViewById(R.id.more_settings_chat_setting_setbackground);
        this.fontSizeLayout = (RelativeLayout) this.rootViewLayout.findViewById(R.id.more_settings_chat_setting_fontsize_layout);
        this.fontSizeText = (TextView) this.rootViewLayout.findViewById(R.id.more_settings_chat_setting_fontsize_text);
        this.landscapeToggle = (ToggleButton) this.rootViewLayout.findViewById(R.id.more_settings_chat_setting_landscaping_toggleButton);
        this.advancedSettingLayout = (RelativeLayout) this.rootViewLayout.findViewById(R.id.more_settings_chat_setting_advance_setting);
    }

    /**
     * Resolves the gallery uri to a file path, decodes the image and writes a resized copy to a
     * new timestamped file. Only when that write succeeds does the path become the stored
     * background, and the preview is then refreshed from the written file.
     */
    public final void saveExistingImage(Uri selectedImageUri) {
        String uriPath = ImageTools.getFilePathFromUri(this, selectedImageUri);
        TZLog.d(TAG, "saveImageForExistCompress photo uriPath:" + uriPath);
        // A uri that cannot be resolved to a path returns silently and leaves the previous
        // background unchanged.
        if (uriPath == null || uriPath.isEmpty()) {
            return;
        }
        Date date = new Date(System.currentTimeMillis());
        // The yyMMdd_HHmmss pattern resolves only to the second, so two saves within the same
        // second ask getBackgroundPath for the same name.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        String photoName = dateFormat.format(date);
        String savePath = ChatSettingMgr.getInstance().getBackgroundPath(photoName);
        Bitmap bitmap = ImageTools.getBitmapFromUri(this, selectedImageUri, uriPath);
        if (bitmap != null) {
            try {
                // resizeBitmapForChatBg writes to savePath and returns whether it succeeded;
                // everything after depends on that flag.
                boolean isSave = ImageTools.resizeBitmapForChatBg(savePath, bitmap, CallConfig.mode, CallConfig.state);
                if (isSave) {
                    // setUsername keeps the saved file's path, which updateBgPreview later reads
                    // back through getUsername.
                    AppInfo.getInstance().setState(-1);
                    AppInfo.getInstance().setUsername(savePath);
                    // Reading back from the written file makes the preview show the resized result
                    // rather than the original decode.
                    Bitmap img = ImageTools.getBitmapFromFile(savePath);
                    if (img != null) {
                        this.selectedBgImage.setImageBitmap(img);
                    } else {
                        TZLog.e(TAG, "saveImageForExist...img == null...");
                    }
                } else {
                    TZLog.e(TAG, "saveImageForExist...isSave = false...");
                }
                // A decoded bitmap always returns here, so the log below runs only when decoding
                // fails.
                return;
            } catch (Exception e) {
                TZLog.e(TAG, "ReSizeBitmapForChatBg...fail...");
                e.printStackTrace();
                return;
            }
        }
        TZLog.e(TAG, "saveImageForExist...bitmap == null...");
    }

    /**
     * Reads the camera photo from AppStorage.tempPhotoPath, the file imageUri points at, rather
     * than from the intent, then stores and previews it the same way as saveExistingImage.
     */
    public final void saveNewImage() {
        String uriPath = AppStorage.tempPhotoPath;
        TZLog.d(TAG, "saveImageForNewCompress photo uriPath:" + uriPath);
        if (uriPath == null || uriPath.isEmpty()) {
            return;
        }
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmmss");
        String photoName = dateFormat.format(date);
        String savePath = ChatSettingMgr.getInstance().getBackgroundPath(photoName);
        Bitmap bitmap = ImageTools.getBitmapFromFile(uriPath);
        if (bitmap != null) {
            try {
                // The camera may record orientation only in EXIF, so the bitmap is rotated by that
                // angle before resizing to keep the saved background upright.
                int degree = ImageTools.getExifRotation(uriPath);
                TZLog.d(TAG, "uriPath degree:" + degree);
                Bitmap bitmapRotate = ImageTools.rotateBitmap(bitmap, degree);
                boolean isSave = ImageTools.resizeBitmapForChatBg(savePath, bitmapRotate, CallConfig.mode, CallConfig.state);
                if (isSave) {
                    Bitmap img = ImageTools.getBitmapFromFile(savePath);
                    AppInfo.getInstance().setState(-1);
                    AppInfo.getInstance().setUsername(savePath);
                    if (img != null) {
                        this.selectedBgImage.setImageBitmap(img);
                    } else {
                        TZLog.e(TAG, "saveImageForNewCompress...bitmap != null...");
                    }
                }
            } catch (Exception e) {
                TZLog.e(TAG, "ReSizeBitmapForChatBg...fail != null...");
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the file at the stored path. An unset or empty path, or a file that no longer decodes,
     * clears the preview instead of leaving the previous image.
     */
    public void updateBgPreview() {
        String imgpath = AppInfo.getInstance().getUsername();
        // selectedBgImage stays null until inflateChatBgLayout has run, so an earlier call does
        // nothing.
        if (this.selectedBgImage == null) {
            return;
        }
        if (imgpath != null && !"".equals(imgpath)) {
            Bitmap bitmap = ImageTools.getBitmapFromFile(imgpath);
            if (bitmap != null) {
                this.selectedBgImage.setImageBitmap(bitmap);
                return;
            } else {
                this.selectedBgImage.setImageBitmap(null);
                return;
            }
        }
        this.selectedBgImage.setImageBitmap(null);
    }

    /**
     * Requires inflateChatBgLayout to have set these fields; it wires the background rows to
     * onClick, hides the apply-to-group controls (8 is View.GONE) and fills the preview.
     */
    public void initBgLayoutViews() {
        this.backLayout.setOnClickListener(this);
        this.bgSelectLayout.setOnClickListener(this);
        this.bgNewLayout.setOnClickListener(this);
        this.bgExistLayout.setOnClickListener(this);
        this.applyToGroupLayout.setVisibility(8);
        this.applyToGroupText.setVisibility(8);
        updateBgPreview();
    }

    /**
     * Resets layoutStatus to the main panel; runs both at creation and after leaving the
     * background panel.
     */
    public void initMainLayout() {
        this.layoutStatus = this.STATUS_MAIN_LAYOUT;
        this.backLayout.setOnClickListener(this);
        this.setBackgroundLayout.setOnClickListener(this);
        this.fontSizeLayout.setOnClickListener(this);
        this.advancedSettingLayout.setOnClickListener(this);
        // The landscape toggle is always hidden on this screen.
        this.landscapeToggle.setVisibility(8);
        updateFontSizeDisplay();
    }

    /**
     * Opening the background panel is gated on image-read permission. onGranted ignores the
     * all-granted flag because only one permission is requested. onRestoreInstanceState also calls
     * this to rebuild the panel.
     */
    public final void requestImagePermission() {
        XXPermissions request = XXPermissions.with(this);
        request.permission("android.permission.READ_MEDIA_IMAGES");
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> list, boolean z) {
                MoreSettingsGlobalChatSettingActivity.this.inflateChatBgLayout();
                MoreSettingsGlobalChatSettingActivity.this.initBgLayoutViews();
            }

            @Override
            public void onDenied(@NonNull List<String> list, boolean z) {
                OnPermissionCallback.super.onDenied(list, z);
            }
        });
    }

    /**
     * Refreshes fontSize from AppInfo's gain and shows the matching label; a value equal to none
     * of the three sizes leaves the text as it was.
     */
    public final void updateFontSizeDisplay() {
        // This logs the value cached before the refresh below, not the new one.
        TZLog.d(TAG, "updateDisplayFontSize, fontSize:" + this.fontSize);
        float fontSize = AppInfo.getInstance().getGain();
        this.fontSize = fontSize;
        if (fontSize == ChatSettingMgr.textSizeNormal) {
            this.fontSizeText.setText(this.fontSizeNormal);
        } else if (this.fontSize == ChatSettingMgr.textSizeMiddle) {
            this.fontSizeText.setText(this.fontSizeMiddle);
        } else if (this.fontSize == ChatSettingMgr.textSizeLarge) {
            this.fontSizeText.setText(this.fontSizeLarge);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            if (requestCode == 3021) {
                if (data == null) {
                    return;
                }
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    saveExistingImage(selectedImageUri);
                }
            } else if (requestCode == 3022) {
                // With an output uri the camera returns no data, so the photo is read from the
                // temp file instead of the intent.
                if (this.imageUri != null) {
                    saveNewImage();
                }
            } else if (requestCode == 3091) {
                updateBgPreview();
            }
            // Persists local properties after any OK result that gets past the checks above,
            // including unrecognised request codes.
            LocalInfoPrefs.saveLocalPropertiesToPrefs(this);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back on the main panel closes the activity.
        if (id == R.id.more_settings_chat_setting_back) {
            finish();
            return;
        }
        if (id == R.id.more_settings_chat_setting_setbackground) {
            requestImagePermission();
        } else if (id == R.id.chat_setting_bg_back) {
            // Back on the background panel pops it off the shared stack, restores the previous
            // root and re-wires the main panel.
            this.rootViewLayout = TabSwitcher.popLayout(TabSwitcher.panelLayoutStack, this.rootViewLayout, this.activity);
            initMainLayout();
        } else if (id == R.id.chat_setting_bg_select_layout) {
            // The preset chooser returns under 3091, and onActivityResult then only refreshes the
            // preview from the stored path.
            MoreSettingsChatSettingSelectBgActivity.launch(this.activity, 3091);
        } else if (id == R.id.more_settings_chat_setting_advance_setting) {
            Intent i = new Intent(this, MoreSettingsChatSettingAdvancedSettingsActivity.class);
            startActivity(i);
        } else if (id == R.id.chat_setting_bg_new_layout) {
            requestCameraPermission();
        } else if (id == R.id.chat_setting_bg_exist_layout) {
            openGallery();
        } else {
            // Ids not handled above are ignored.
            if (id != R.id.more_settings_chat_setting_fontsize_layout) {
                return;
            }
            String[] fontSizeList = new String[3];
            fontSizeList[0] = this.fontSizeNormal;
            fontSizeList[1] = this.fontSizeMiddle;
            fontSizeList[2] = this.fontSizeLarge;
            // Preselects the current size in the dialog; a fontSize matching none of the three
            // sizes keeps index 0, the normal size.
            int selectedFlag = 0;
            float f = this.fontSize;
            if (f != ChatSettingMgr.textSizeNormal) {
                if (f == ChatSettingMgr.textSizeMiddle) {
                    selectedFlag = 1;
                } else if (f == ChatSettingMgr.textSizeLarge) {
                    selectedFlag = 2;
                }
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.messages_chat_menu_setting_fontsize));
            builder.setSingleChoiceItems(fontSizeList, selectedFlag, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the tapped index in fontSizeList: 0 is normal, 1 is middle and 2 is
                    // large. Any other index keeps the old size but still saves it.
                    if (which != 0) {
                        if (which != 1) {
                            if (which == 2) {
                                MoreSettingsGlobalChatSettingActivity.this.fontSizeText.setText(MoreSettingsGlobalChatSettingActivity.this.fontSizeLarge);
                                MoreSettingsGlobalChatSettingActivity.this.fontSize = ChatSettingMgr.textSizeLarge;
                            }
                        } else {
                            MoreSettingsGlobalChatSettingActivity.this.fontSizeText.setText(MoreSettingsGlobalChatSettingActivity.this.fontSizeMiddle);
                            MoreSettingsGlobalChatSettingActivity.this.fontSize = ChatSettingMgr.textSizeMiddle;
                        }
                    } else {
                        MoreSettingsGlobalChatSettingActivity.this.fontSizeText.setText(MoreSettingsGlobalChatSettingActivity.this.fontSizeNormal);
                        MoreSettingsGlobalChatSettingActivity.this.fontSize = ChatSettingMgr.textSizeNormal;
                    }
                    // Stores the choice through setGain, stamps the preference time and persists
                    // local properties using the application's base context.
                    AppInfo.getInstance().setGain(MoreSettingsGlobalChatSettingActivity.this.fontSize);
                    AppInfo.getInstance().saveSystemPrefTime();
                    LocalInfoPrefs.saveLocalPropertiesToPrefs(DTApplication.getInstance().getBaseContext());
                    dialog.dismiss();
                }
            });
            // The dialog can be dismissed by back or an outside tap without changing the size.
            Dialog dialog = builder.showDialog();
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_settings_chat_settings);
        this.activity = this;
        Resources resources = getResources();
        this.resources = resources;
        // The labels must be loaded before initMainLayout, because updateFontSizeDisplay writes
        // them into fontSizeText.
        this.fontSizeNormal = resources.getString(R.string.messages_chat_menu_setting_fontsize_normal);
        this.fontSizeMiddle = this.resources.getString(R.string.messages_chat_menu_setting_fontsize_middle);
        this.fontSizeLarge = this.resources.getString(R.string.messages_chat_menu_setting_fontsize_large);
        // The camera writes its photo to this uri. saveNewImage later reads AppStorage.tempPhotoPath
        // directly, so both must keep pointing at the same file.
        this.imageUri = FileUris.getFileUri(this, new File(AppStorage.tempPhotoPath));
        // Inflation must precede initMainLayout, which uses the views found during inflation.
        inflateChatSettingLayout();
        initMainLayout();
        getBaseContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TZLog.d(TAG, String.format("onDestroy ", new Object[0]));
        TabSwitcher.panelLayoutStack.clear();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.layoutStatus = savedInstanceState.getInt("layoutStatus");
        TZLog.d(TAG, "onRestoreInstanceState...layoutStatus" + this.layoutStatus);
        if (this.STATUS_BACKGROUND_LAYOUT == this.layoutStatus) {
            requestImagePermission();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        TZLog.d(TAG, "onSaveInstanceState...layoutStatus" + this.layoutStatus);
        // Written before the superclass call, under the same "layoutStatus" key that
        // onRestoreInstanceState reads.
        outState.putInt("layoutStatus", this.layoutStatus);
        super.onSaveInstanceState(outState);
    }
}
