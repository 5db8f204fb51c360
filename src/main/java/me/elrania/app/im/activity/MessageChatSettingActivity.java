/*
 * Lets the user change one conversation's sticky-on-top state, message signature, font size and
 * chat background, and lets a group owner push that background to the group's members. onCreate
 * resolves the conversation by id, builds the main panel and works out group ownership. The
 * listeners then write straight into the shared Conversation, while snapshot fields hold the last
 * saved values that saveSignature and saveStickyOnTop compare against before syncing other
 * devices. The background panel gets an image from the camera, the photo picker or a selector
 * activity, stores a resized copy and records its path in the conversation's reservedText. When
 * the owner's apply-to-all flag is "1", that file is uploaded with NewS3FileUploader and the
 * returned URL is sent to the group.
 */
package me.elrania.app.im.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import app.group.GroupServiceManager;
import app.analytics.AnalyticsLogger;
import app.core.MultipleDeviceSyncManager;
import app.core.MyProfileManager;
import app.core.AppInfo;
import app.core.ChatSettingMgr;
import app.core.ContactDataMgr;
import app.util.DialogUtil;
import app.util.AppStorage;
import app.util.ToggleButtonStyler;
import app.util.TabSwitcher;
import app.util.KeyboardUtil;
import app.util.CallConfig;
import app.util.NetworkUtil;
import app.util.FileUris;
import app.util.ImageTools;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.dialog2.CustomDialog;
import im.app.lib.base.event.HideCursorEvent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.cdn.NewS3FileUploader;
import me.elrania.app.im.datatype.DTSetGroupBackgroudImageUrlCmd;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Settings screen for one conversation. The main panel and the background sub-panel are swapped
 * through the static TabSwitcher.pageLayoutStack, and layoutStatus records which one is showing. Edits
 * change the in-memory Conversation; they reach the database and other devices only in
 * saveSettings or the background panel's back branch.
 */
public class MessageChatSettingActivity extends DTActivity implements
	View.OnClickListener {

    private static final String TAG = "MessageChatSettingActivity";

    /**
     * Root view of the panel on screen; initMainLayout and initBgLayout replace it, and popLayout
     * returns the view beneath it when the background panel closes.
     */
    public LinearLayout currentLayout;

    /**
     * Back control of whichever panel was built last; initBgLayout reassigns it to the background
     * panel's back view, so the view id checked in onClick decides which back action runs.
     */
    public LinearLayout backButton;
    public RelativeLayout bgSettingLayout;
    public RelativeLayout fontSizeLayout;
    public Button applyToAllButton;
    public ToggleButton messageSignatureButton;

    public RelativeLayout stickyLayout;
    public ToggleButton stickyToggleButton;

    public TextView fontSizeText;
    public ToggleButton landscapingToggle;
    public LinearLayout signatureLayout;

    public LinearLayout signatureEditLayout;
    public RelativeLayout signatureTextLayout;
    public ImageView signatureClearButton;
    public EditText signatureEditText;
    public TextView signatureLeftText;

    public RelativeLayout applyToMemberLayout;
    public ToggleButton applyToMemberToggle;
    public TextView applyToMemberText;
    public RelativeLayout bgSelectLayout;
    public RelativeLayout bgNewLayout;
    public RelativeLayout bgExistLayout;
    public ImageView selectedBgImage;

    /**
     * Group behind a group conversation; it stays null for other conversations or when no group is
     * found. initGroupModel fills it.
     */
    public GroupModel groupModel;
    /**
     * True only when the signed-in user owns the group and the group type is not 2. Together with
     * applyReady it controls whether the apply-to-all-members row is shown and whether uploads are
     * repeated after a new image.
     */
    public boolean groupOwner;
    /**
     * Set by updateApplyVisibility: true when a background path, or the username fallback, is
     * non-empty.
     */
    public boolean applyReady = false;

    public Resources resources;
    public String fontSizeNormal;
    public String fontSizeMiddle;
    public String fontSizeLarge;

    /**
     * Conversation being edited; every listener writes to this object directly, and it is replaced
     * when the background selector returns with request code 3091.
     */
    public Conversation conversation;
    /**
     * Panel codes stored in layoutStatus and saved in the instance state bundle, so a recreated
     * activity reopens the same panel.
     */
    public int LAYOUT_MAIN = 0;
    public int LAYOUT_BG = 1;
    public int layoutStatus = LAYOUT_MAIN;

    private static final String EXTRA_CHAT_SETTING_MODEL = "ChatSettingModel";

    /**
     * Signature flag, signature text and sticky state as of the last save. saveSignature and
     * saveStickyOnTop compare the conversation against these to decide whether to sync other
     * devices, then overwrite them.
     */
    public boolean signatureEnabled;
    public String signature;
    public boolean stickyOnTop;
    /**
     * Current font scale. A value of 0.0 means the conversation has none, and updateFontSizeText
     * then substitutes AppInfo's gain.
     */
    public float fontSize;
    /**
     * File URI for the shared temporary photo path. It is handed to the camera as the output
     * target, and saveNewImage later reads the file back.
     */
    public Uri imageUri;
    /**
     * The activity itself, kept for the network check inside an anonymous listener, where "this"
     * would refer to the listener.
     */
    public DTActivity hostActivity;

    public String conversationId;

    /**
     * Starts the screen for a result. The conversation id travels under EXTRA_CHAT_SETTING_MODEL,
     * and onCreate finishes at once when it is null or empty.
     */
    public static void launch(Activity caller, String conversationId, int reqCode) {
        Intent intent = new Intent(caller, MessageChatSettingActivity.class);
        intent.putExtra(EXTRA_CHAT_SETTING_MODEL, conversationId);
        caller.startActivityForResult(intent, reqCode);
    }

    public TextWatcher signatureTextWatcher = new TextWatcher() {
	@Override
	public void onTextChanged(CharSequence s, int start, int before,
		int count) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
		int after) {

	}

	// Keeps the counter at 50 minus the current length; for example, a 12-character signature
	// shows 38/50. The clear button is visible only while there is text.
	@Override
	public void afterTextChanged(Editable s) {
	    String inputLenght = s.toString();

	    if (inputLenght.length() > 0) {
		signatureLeftText.setText(String
			.valueOf(50 - inputLenght.length()) + "/50");
		signatureClearButton.setVisibility(View.VISIBLE);
	    } else {
		signatureLeftText.setText(String.valueOf(50) + "/50");
		signatureClearButton.setVisibility(View.INVISIBLE);
	    }

	}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	TZLog.d(TAG, "onCreate...");

	setContentView(LayoutRes.activity_chat_menu_setting);

	hostActivity = this;

	resources = getResources();
	fontSizeNormal = resources
		.getString(StringIds.messages_chat_menu_setting_fontsize_normal);
	fontSizeMiddle = resources
		.getString(StringIds.messages_chat_menu_setting_fontsize_middle);
	fontSizeLarge = resources
		.getString(StringIds.messages_chat_menu_setting_fontsize_large);

	// Built up front so that the camera intent and onActivityResult share the same output
	// location.
	imageUri = FileUris.getFileUri(this, new File(AppStorage.tempPhotoPath));

	// The layout stack is static, so leftovers from an earlier instance are dropped before
	// initMainLayout pushes the main panel as its first entry.
	TabSwitcher.pageLayoutStack.clear();
	conversationId = getIntent().getStringExtra(EXTRA_CHAT_SETTING_MODEL);

	// With no usable id, or no conversation matching it, the screen finishes without building any
	// panel.
	if (conversationId != null && !conversationId.isEmpty()) {
	    conversation = ConversationManager.getInstance()
		    .getConversationById(conversationId);

	    if (conversation == null) {
		TZLog.e(TAG,
			"onStart conversaiton is null");
		finish();
	    } else {
		// Snapshot of the saved values, taken before any edit and used later to detect changes.
		signatureEnabled = conversation.isSignatureFlag();
		signature = conversation.getSignature();
		stickyOnTop = conversation.isStickyOnTop();

		initMainLayout();
		bindMainListeners();

		// Conversation type 3 skips the group lookup, leaving groupModel null and groupOwner
		// false.
		if (conversation.getConversationType() != 3) {
		    initGroupModel();
		}
	    }

	} else {
	    TZLog.e(TAG,
		    "onStart conId is null or isEmpty");
	    finish();
	}

	EventBus.getDefault().register(this);
    }

    /**
     * Resets the group state, then resolves the group for a group conversation. Type 5 is looked
     * up in GroupServiceManager by the conversation id; any other group conversation is looked up
     * in ContactDataMgr by the user id. Both ids must be numeric strings, since Long.valueOf
     * throws NumberFormatException otherwise.
     */
    public final void initGroupModel() {
	groupOwner = false;
	groupModel = null;

	TZLog.d(TAG, "InitGroupModel");

	if (null == conversation) {
	    return;
	}

	TZLog.d(TAG, "conversation isgroup:" + conversation.isGroup() + " ");
	if (conversation.isGroup()) {
	    if (5 == conversation.getConversationType()) {
		groupModel = GroupServiceManager.getInstance().getGroup(Long.valueOf(conversation.getConversationId()));
	    } else {
		long userId = Long.valueOf(conversation.getUserId()).longValue();
		groupModel = ContactDataMgr.getInstance().getGroupById(userId);
	    }

	    if (null != groupModel) {
		TZLog.d(TAG, "mGroupModel ownerId:" + groupModel.getGroupOwnerId() + "  MyuserId:" + AppInfo.getInstance().getUserNumberLong());
		// Ownership needs the owner id to equal the signed-in user's number and the group type to
		// differ from 2; otherwise groupOwner stays false.
		if (groupModel.getGroupOwnerId() == AppInfo.getInstance().getUserNumberLong()) {
		    TZLog.d(TAG, "mGroupModel.getGroupType():" + groupModel.getGroupType() + " ");
		    if (2 != groupModel.getGroupType()) {
			groupOwner = true;
		    }
		}
	    }
	}
    }

    /**
     * open camera to take picture
     */
    public void openCamera() {
	if (imageUri == null) {
	    TZLog.e(TAG, "MessageChatSettingActivity...image uri can't be null");
	}

	try {
	    Intent intentCamera = new Intent(
		    MediaStore.ACTION_IMAGE_CAPTURE, null);
	    // EXTRA_OUTPUT makes the camera write the full image to imageUri, so the result intent
	    // carries no image and saveNewImage reads the temporary file instead.
	    intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
	    // Request code 3022 routes the result to saveNewImage in onActivityResult.
	    startActivityForResult(intentCamera, 3022);
	} catch (ActivityNotFoundException e) {
	    AnalyticsLogger.getInstance().logBooleanEvent("MessageChatSettingActivity...ACTION_IMAGE_CAPTURE...ActivityNotFoundException", false);
	}
    }

    /**
     * open gallery to choose one image
     */
    public void openGallery() {
	// Restricts the system photo picker to images. The chosen image arrives in
	// photoPickerLauncher's callback, not in onActivityResult.
	ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType =
		ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
	
	photoPickerLauncher.launch(new PickVisualMediaRequest.Builder().setMediaType(mediaType).build());
    }

    /**
     * init main layout of message setting
     */
    public void initMainLayout() {
	layoutStatus = LAYOUT_MAIN;
	AnalyticsLogger.getInstance().logScreenView("contact_setting");
	// Inflates the main panel into its container and pushes it on the static stack, so a later
	// popLayout from the background panel returns here.
	TabSwitcher.inflateIntoGroup(this,
		IdRes.chat_setting_first,
		LayoutRes.chat_menu_setting);

	currentLayout = (LinearLayout) this
		.findViewById(IdRes.chat_setting_first);
	TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);

	backButton = (LinearLayout) currentLayout
		.findViewById(IdRes.chat_setting_back);
	bgSettingLayout = (RelativeLayout) currentLayout.findViewById(IdRes.chat_setting_bg_layout);
	fontSizeLayout = (RelativeLayout) currentLayout.findViewById(IdRes.chat_setting_fontsize_layout);
	fontSizeText = (TextView) currentLayout.findViewById(IdRes.chat_setting_fontsize_text);

	landscapingToggle = (ToggleButton) currentLayout
		.findViewById(IdRes.chat_setting_landscaping_toggleButton);
	applyToAllButton = (Button) currentLayout
		.findViewById(IdRes.chat_setting_apply_to_all);

	stickyToggleButton = (ToggleButton) currentLayout.findViewById(IdRes.chat_setting_sticky_on_top_toggleButton);
	stickyLayout = (RelativeLayout) currentLayout.findViewById(IdRes.chat_setting_sticky_on_top);

	messageSignatureButton = (ToggleButton) currentLayout
		.findViewById(IdRes.chat_setting_message_signature_toggleButton);

	signatureLayout = (LinearLayout) currentLayout
		.findViewById(IdRes.chat_setting_message_signature_ll);
	signatureEditLayout = (LinearLayout) currentLayout
		.findViewById(IdRes.chat_setting_message_signature_edit_LL);
	signatureTextLayout = (RelativeLayout) currentLayout
		.findViewById(IdRes.chat_setting_message_signature_text);
	signatureClearButton = (ImageView) currentLayout
		.findViewById(IdRes.chat_setting_message_signature_edit_clear);
	signatureEditText = (EditText) currentLayout
		.findViewById(IdRes.chat_setting_message_signature_edit_text);
	// The default text is the template filled with the profile's full name; a saved non-empty
	// signature replaces it below.
	signatureEditText.setText(getString(StringIds.chat_setting_message_signature_text,
		MyProfileManager.getMyProfile().fullName));
	signatureLeftText = (TextView) currentLayout
		.findViewById(IdRes.chat_setting_message_signature_letter_left_TV);

	if (conversation.isStickyOnTop()) {
	    stickyToggleButton.setChecked(true);
	} else {
	    stickyToggleButton.setChecked(false);
	}

	// if show signature
	signatureEditText.setCursorVisible(false);
	if (conversation.isSignatureFlag()) {
	    messageSignatureButton.setChecked(true);
	    signatureTextLayout.setVisibility(View.VISIBLE);
	    signatureEditLayout.setVisibility(View.VISIBLE);
	} else {
	    messageSignatureButton.setChecked(false);
	    signatureTextLayout.setVisibility(View.GONE);
	    signatureEditLayout.setVisibility(View.GONE);
	}
	// Checks the snapshot field but copies from the conversation; both hold the same value when
	// this runs from onCreate.
	if (signature != null && !signature.isEmpty()) {
	    signatureEditText.setText(conversation.getSignature());
	}

	// Conversation type 4 hides the sticky-on-top row and the signature row entirely.
	if (conversation.getConversationType() == 4) {
	    stickyLayout.setVisibility(View.GONE);
	    signatureLayout.setVisibility(View.GONE);
	}

	// The counter is computed here because the text was set before bindMainListeners adds the
	// watcher. For example, a 20-character default text shows 30/50.
	int left = 0;
	String str = signatureEditText.getText().toString();
	if (str != null) {
	    left = 50 - str.length();
	} else {
	    left = 50;
	}

	signatureLeftText.setText(String.valueOf(left) + "/50");

    }

    /**
     * take photo and save the rotated image to new filepath
     */
    public final void saveNewImage() {
	// Reads the photo the camera wrote to the temporary path and rotates it by its EXIF angle so
	// it displays upright. It then saves a resized copy under a new timestamped background path.
	String uriPath = AppStorage.tempPhotoPath;
	TZLog.d(TAG, "saveImageForNewCompress photo uriPath:" + uriPath);
	if (uriPath != null && !uriPath.isEmpty()) {
	    Date d = new Date(System.currentTimeMillis());
	    // The yyMMdd_HHmmss stamp gives each saved background its own file name, unique to the
	    // second.
	    SimpleDateFormat s = new SimpleDateFormat("yyMMdd_HHmmss");
	    String date = s.format(d);
	    String newPath = ChatSettingMgr.getInstance().getBackgroundPath(date);

	    Bitmap bitmap = ImageTools.getBitmapFromFile(uriPath);

	    if (bitmap != null) {
		try {
		    // rotate image
		    int degree = ImageTools.getExifRotation(uriPath);
		    TZLog.d(TAG, "uriPath degree:" + degree);
		    bitmap = ImageTools.rotateBitmap(bitmap, degree);
		    // resize bg and save
		    boolean isSave = false;
		    // ImageTools resizes and writes the image using the current CallConfig values. The
		    // file is read back only when this returns true.
		    isSave = ImageTools.resizeBitmapForChatBg(newPath, bitmap, CallConfig.mode, CallConfig.state);
		    if (isSave) {
			Bitmap img = ImageTools.getBitmapFromFile(newPath);
			if (img != null) {
			    // Sets reservedInt1 to -1 and reservedText to the new file. refreshBgImage,
			    // updateApplyVisibility and tryUploadCurrentBackground read reservedText as the
			    // background file path. These changes stay in memory until a save writes the
			    // conversation.
			    conversation.setReservedInt1(-1);
			    conversation.setReservedText(newPath);
			    selectedBgImage.setImageBitmap(img);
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
    }


    /**
     * save image to new filepath for existing image file
     */
    public final void saveExistingImage(Uri uri) {
        // Uses the same save flow as saveNewImage, for an image chosen from storage. The URI is
        // resolved to a file path first, and no EXIF rotation is applied.
        String uriPath = ImageTools.getFilePathFromUri(this, uri);
	TZLog.d(TAG, "saveImageForExistCompress photo uriPath:" + uriPath);
	if (uriPath != null && !uriPath.isEmpty()) {
	    Date d = new Date(System.currentTimeMillis());
	    SimpleDateFormat s = new SimpleDateFormat("yyMMdd_HHmmss");
	    String date = s.format(d);
	    String newPath = ChatSettingMgr.getInstance().getBackgroundPath(date);

	    Bitmap bitmap = ImageTools.getBitmapFromUri(this,
                    uri, uriPath);

	    if (bitmap != null) {
		try {
		    // resize bg and save
		    boolean isSave = false;
		    isSave = ImageTools.resizeBitmapForChatBg(newPath, bitmap, CallConfig.mode, CallConfig.state);
		    if (isSave) {
			Bitmap img = ImageTools.getBitmapFromFile(newPath);
			if (img != null) {
			    conversation.setReservedInt1(-1);
			    conversation.setReservedText(newPath);
			    selectedBgImage.setImageBitmap(img);
			} else {
			    TZLog.e(TAG, "saveImageForExist...img == null...");
			}
		    } else {
			TZLog.e(TAG, "saveImageForExist...isSave = false...");
		    }
		} catch (Exception e) {
		    TZLog.e(TAG, "ReSizeBitmapForChatBg...fail...");
		    e.printStackTrace();
		}
	    } else {
		TZLog.e(TAG, "saveImageForExist...bitmap == null...");
	    }
	}
    }

    /**
     * save all settings to the database and sync changes to other devices
     */
    public final void saveSettings() {
	// Signature and sticky changes are synced to other devices first. The whole conversation,
	// including font and background fields, is then written to the database in one update.
	if (conversation != null) {
	    // saveSignature may fill in a fallback signature, so it must run before the database write
	    // for the stored row to include it.
	    saveSignature();
	    saveStickyOnTop();
	    DatabaseHelper.getInstance().updateConversationSettings(conversation);
	}
    }

    /**
     * bind main layout listeners of message setting
     */
    public void bindMainListeners() {
	backButton.setOnClickListener(this);
	bgSettingLayout.setOnClickListener(this);
	applyToAllButton.setOnClickListener(this);
	fontSizeLayout.setOnClickListener(this);

	// font size
	updateFontSizeText();

	// The toggle is set before its listener is attached, so this initial value does not fire the
	// listener; setLandscaping applies the matching style explicitly.
	landscapingToggle.setChecked(false);
	setLandscaping(landscapingToggle, false);
	landscapingToggle
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
						 boolean isChecked) {
			setLandscaping(landscapingToggle, isChecked);
		    }
		});

	// Only the in-memory conversation changes here; the device sync happens in saveStickyOnTop
	// when the screen is left.
	stickyToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		AnalyticsLogger.getInstance().logEventFull("sticky_on_top", "chat_setting_sticky_on_top", null, 0L);
		if (isChecked) {
		    conversation.setStickyOnTop(true);
		} else {
		    conversation.setStickyOnTop(false);
		}
	    }
	});

	// The flag toggles show or hide the edit rows at once; the text itself is read only when
	// saveSignature runs.
	messageSignatureButton
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
						 boolean isChecked) {
			if (isChecked) {
			    AnalyticsLogger.getInstance().logEventFull("chat_setting_signature",
				    "signature_open", null, 0L);
			    conversation.setSignatureFlag(true);
			    signatureTextLayout.setVisibility(View.VISIBLE);
			    signatureEditLayout.setVisibility(View.VISIBLE);
			} else {
			    AnalyticsLogger.getInstance().logEventFull("chat_setting_signature",
				    "signature_close", null, 0L);
			    conversation.setSignatureFlag(false);
			    signatureTextLayout.setVisibility(View.GONE);
			    signatureEditLayout.setVisibility(View.GONE);
			}
		    }
		});

	// Done hides the cursor. Returning false leaves the keyboard's default Done handling in place.
	signatureEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	signatureEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

	    @Override
	    public boolean onEditorAction(TextView v, int actionId,
		    KeyEvent event) {

		if (actionId == EditorInfo.IME_ACTION_DONE) {
		    signatureEditText.setCursorVisible(false);
		}

		return false;
	    }
	});

	// Tapping the field brings the cursor back through onClick, and the clear button empties the
	// field through onClick.
	signatureEditText.addTextChangedListener(signatureTextWatcher);
	signatureEditText.setOnClickListener(this);
	signatureClearButton.setOnClickListener(this);
    }

    /**
     * init background layout of message setting
     */
    public void initBgLayout() {
	// Inflates the background panel over the main one and pushes it on the same stack. From here
	// on, backButton refers to this panel's back view.
	layoutStatus = LAYOUT_BG;
	TabSwitcher.inflateIntoGroup(this,
		IdRes.chat_setting_bg_first,
		LayoutRes.chat_menu_setting_bg);

	currentLayout = (LinearLayout) this
		.findViewById(IdRes.chat_setting_bg_first);
	TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);

	backButton = (LinearLayout) currentLayout
		.findViewById(IdRes.chat_setting_bg_back);
	bgSelectLayout = (RelativeLayout) currentLayout
		.findViewById(IdRes.chat_setting_bg_select_layout);
	bgNewLayout = (RelativeLayout) currentLayout
		.findViewById(IdRes.chat_setting_bg_new_layout);
	bgExistLayout = (RelativeLayout) currentLayout
		.findViewById(IdRes.chat_setting_bg_exist_layout);
	selectedBgImage = (ImageView) currentLayout
		.findViewById(IdRes.chat_setting_bg_selected_img);

	applyToMemberLayout = (RelativeLayout) currentLayout
		.findViewById(IdRes.chat_setting_apply_to_group_member_layout);
	applyToMemberToggle = (ToggleButton) currentLayout
		.findViewById(IdRes.chat_setting_apply_to_group_member_toggle_button);
	applyToMemberText = (TextView)currentLayout
		.findViewById(IdRes.chat_setting_apply_to_group_member_text);
	// The initial state comes from the group's apply-to-all flag, where only "1" means on. It is
	// set before bindBgListeners attaches the listener, so it triggers no upload.
	applyToMemberToggle.setChecked(false);
	if (groupModel != null) {
	    String flag = groupModel.getApplyToAllMemberFlag();
	    if (flag != null && flag.equals("1")) {
		applyToMemberToggle.setChecked(true);
	    }
	}
    }

    /**
     * Builds the background panel and wires its listeners. It is used both by the row click and by
     * state restore.
     */
    public final void showBgSettings() {
        initBgLayout();
        bindBgListeners();
    }

    /**
     * bind background listeners of message setting
     */
    public void bindBgListeners() {
	backButton.setOnClickListener(this);
	bgSelectLayout.setOnClickListener(this);
	bgNewLayout.setOnClickListener(this);
	bgExistLayout.setOnClickListener(this);

	// Turning the toggle on needs a network connection: with one, the flag becomes "1" and the
	// current background is uploaded; without one, the toggle is switched back. Turning it off
	// clears the group background by sending an empty URL and stores "0".
	applyToMemberToggle
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
						 boolean isChecked) {
			applyToMemberToggle.setChecked(isChecked);
			if (isChecked) {
			    if (NetworkUtil.checkNetwork(hostActivity)) {
				groupModel.setApplyToAllMemberFlag(String.valueOf(1));
				tryUploadCurrentBackground();
			    } else {
				applyToMemberToggle.setChecked(!isChecked);
			    }
			} else {
			    resetGroupBackground();
                    groupModel.setApplyToAllMemberFlag(String.valueOf(0));
			}

			// The resulting flag is saved through GroupServiceManager for group type 7 and through
			// DBContactManager for other group types.
			if (groupModel != null) {
			    if (7 == groupModel.getGroupType()) {
				GroupServiceManager.getInstance().updateGroupDisplayName(groupModel.getGroupId(), groupModel.getApplyToAllMemberFlag());
			    } else {
				DBContactManager.setGroupApplyToAllMemberFlag(groupModel
					.getGroupId(), groupModel.getApplyToAllMemberFlag());
			    }
			}
		    }
		});

	// Runs after the listeners are bound, so that row visibility and the preview reflect the
	// conversation's current background.
	updateApplyVisibility();
	refreshBgImage();
    }

    /**
     * Decides whether the apply-to-all-members row appears. The background path comes from
     * reservedText, falling back to the username; when both are empty, applyReady is false. The
     * row is shown only if the user also owns the group. Until the background panel is built, the
     * views are null and only applyReady is updated.
     */
    public final void updateApplyVisibility() {
	applyReady = true;

	String str = "";
	if (conversation != null) {
	    str = conversation.getReservedText();
	}

	if (str == null || "".equals(str)) {
	    str = AppInfo.getInstance().getUsername();
	}

	if (str == null || "".equals(str)) {
	    applyReady = false;
	}

	if (applyToMemberLayout == null || applyToMemberText == null) {
	    return;
	}

	if (groupOwner && applyReady) {
	    applyToMemberLayout.setVisibility(View.VISIBLE);
	    applyToMemberText.setVisibility(View.VISIBLE);
	} else {
	    applyToMemberLayout.setVisibility(View.GONE);
	    applyToMemberText.setVisibility(View.GONE);
	}
    }

    /**
     * refresh background image
     */
    public void refreshBgImage() {
	// Loads the preview from reservedText, using the username as a fallback path; position is read
	// only for the log.
	int position = 0;
    String strPath = null;

	if (conversation != null) {
	    strPath = conversation.getReservedText();
	    position = conversation.getReservedInt1();
	}

	TZLog.d("SettingBg", "...setImageForUI..."
		+ "strPath=" + strPath + ", position = " + position);

	if (strPath == null || "".equals(strPath)) {
	    strPath = AppInfo.getInstance().getUsername();
	}

	// Before the background panel exists, there is no preview to update.
	if (selectedBgImage == null) {
	    return;
	}

	// An empty path or an unreadable file clears the preview.
	if (strPath == null || "".equals(strPath)) {
	    selectedBgImage.setImageBitmap(null);
	    return;
	}

	Bitmap bitmap = null;
	bitmap = ImageTools.getBitmapFromFile(strPath);
	if (bitmap != null) {
	    selectedBgImage.setImageBitmap(bitmap);
	} else {
	    selectedBgImage.setImageBitmap(null);
	}
    }

    @Override
    public void onClick(View v) {
	// Dispatches by view id. Both panels share this listener, and each id belongs to one panel.
	int vid = v.getId();
	// Leaving from the main panel saves and syncs everything, then finishes the screen.
	if (vid == IdRes.chat_setting_back) {
		saveSettings();
		finish();
	} else if (vid == IdRes.chat_setting_bg_layout) {
	    showBackgroundPanel();
	} else if (vid == IdRes.chat_setting_apply_to_all) {
	    // Hands the conversation to a dialog helper for the apply-to-all action.
	    DialogUtil.showChatSettingApplyDialog(this,conversation);
	} else if (vid == IdRes.chat_setting_bg_back) {
		// Going back from the background panel pops to the main panel, rebinds it, and saves the
		// signature and the conversation row. The sticky sync still waits for saveSettings.
		layoutStatus = LAYOUT_MAIN;
		currentLayout = TabSwitcher.popLayout(TabSwitcher.pageLayoutStack, currentLayout,
				this);
		bindMainListeners();
		if (conversation != null) {
		    saveSignature();
		    DatabaseHelper.getInstance().updateConversationSettings(conversation);
		}
	} else if (vid == IdRes.chat_setting_bg_select_layout) {
		    // Request code 3091 makes onActivityResult reload the conversation and refresh the
		    // preview.
		    MessageChatSettingSelectBgActivity.launch(MessageChatSettingActivity.this, conversationId,
				    3091);
	} else if (vid == IdRes.chat_setting_bg_new_layout) {
	    takePhoto();
       } else if (vid == IdRes.chat_setting_bg_exist_layout) {
	    pickExistingImage();
       } else if (vid == IdRes.chat_setting_message_signature_edit_clear) {
	    signatureEditText.setText("");
	    signatureClearButton.setVisibility(View.INVISIBLE);
       } else if (vid == IdRes.chat_setting_fontsize_layout) {
	    // Preselects the entry matching the current scale by exact float comparison; a value
	    // matching none of them preselects the first entry.
	    final String[] texts = { fontSizeNormal, fontSizeMiddle, fontSizeLarge };

	    int index = 0;
	    if (fontSize == ChatSettingMgr.textSizeNormal) {
		index = 0;
	    } else if (fontSize == ChatSettingMgr.textSizeMiddle) {
		index = 1;
	    } else if (fontSize == ChatSettingMgr.textSizeLarge) {
		index = 2;
	    }

	    CustomDialog.Builder builder = new CustomDialog.Builder(this);
	    builder.setTitle(getResources().
		    getString(StringIds.messages_chat_menu_setting_fontsize));
	    builder.setSingleChoiceItems(texts, index, new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    // Each choice updates the label, the conversation's reservedFloat and the fontSize
		    // field, then calls markRead. The value reaches the database on the next save.
		    switch (which) {
			case 0:
			    fontSizeText.setText(fontSizeNormal);
			    conversation.setReservedFloat(ChatSettingMgr.textSizeNormal);
			    fontSize = ChatSettingMgr.textSizeNormal;
			    conversation.markRead();
			    break;
			case 1:
			    fontSizeText.setText(fontSizeMiddle);
			    conversation.setReservedFloat(ChatSettingMgr.textSizeMiddle);
			    fontSize = ChatSettingMgr.textSizeMiddle;
			    conversation.markRead();
			    break;
			case 2:
			    fontSizeText.setText(fontSizeLarge);
			    conversation.setReservedFloat(ChatSettingMgr.textSizeLarge);
			    fontSize = ChatSettingMgr.textSizeLarge;
			    conversation.markRead();
			    break;
		    }
		    dialog.dismiss();
		}
	    });
	    Dialog dialog = builder.showDialog();
	    // The dialog can be dismissed with back or by touching outside it, which leaves the font
	    // unchanged.
	    dialog.setCancelable(true);
	    dialog.setCanceledOnTouchOutside(true);
	} else if (vid == IdRes.chat_setting_message_signature_edit_text) {
        // The cursor is hidden on load, on Done and on HideCursorEvent, and shown only when the
        // field is tapped.
        signatureEditText.setCursorVisible(true);
	}
    }

    /**
     * Requires mounted storage; otherwise a toast is shown and no permission is requested.
     */
    public void takePhoto() {
	if (AppStorage.isStorageMounted()) {
	    String[] permissions;
	    // From Android 13 (TIRAMISU) on, only the camera permission is requested; earlier versions
	    // also ask for external storage read and write.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        	    permissions = new String[] {
        		    CAMERA,
        	    };
	    } else {
        	permissions = new String[] {
        		    CAMERA,
                        WRITE_EXTERNAL_STORAGE,
                        READ_EXTERNAL_STORAGE
        	    };
	    }
		XXPermissions requestPermission = XXPermissions.with(this);
		requestPermission.permission(permissions);
		requestPermission.request(new OnPermissionCallback() {
			@Override
			public void onGranted(@NonNull List<String> deniedList, boolean all) {
			    // The camera opens only when every requested permission is granted; a partial
			    // grant does nothing.
			    if(all) openCamera();
			}
		});
	    // Returning here limits the no-storage toast below to the unmounted case.
	    return;
	}

	KeyboardUtil.showToast(StringIds.no_sdcard_canot_capture_photo);
	TZLog.i(TAG,
		"takePhoto, sd card un mounted!");
    }

    public final void pickExistingImage() {
	openGallery();
    }

    /**
     * Uploads the current background, taking reservedText, or else the username, as the file path.
     * Returns false without uploading when both are empty.
     */
    public boolean tryUploadCurrentBackground() {
	String strPath = conversation.getReservedText();
	int position = conversation.getReservedInt1();
	TZLog.d("shine2", "pos:" + position);
	if (strPath == null || strPath.isEmpty()) {
	    strPath = AppInfo.getInstance().getUsername();
	    if (strPath == null || strPath.isEmpty()) {
		return false;
	    }
	}
	uploadBackground(strPath);
	return true;
    }

    /**
     * Shows a timed wait dialog, then uploads the file under a timestamped name. On completion,
     * the dialog is closed and the returned URL is sent to the group.
     */
    public final void uploadBackground(String imgPathForUploadS3) {
	if (imgPathForUploadS3 == null || imgPathForUploadS3.isEmpty()) {
	    TZLog.e(TAG, "uploadFileToS3...path == null || path.isEmpty()");
	    return;
	}
	
	TZLog.i(TAG, "uploadFileToS3...name="
			+ imgPathForUploadS3.substring(imgPathForUploadS3.lastIndexOf("/") + 1));
	
	//Add timer
	showUploadTimeout();

	TZLog.i(TAG, "uploadFileToS3...upload file size="
			+ new File(imgPathForUploadS3).length()/1024 + "K");

	final NewS3FileUploader uploader = new NewS3FileUploader(
			imgPathForUploadS3, true);
    uploader.setObjectDomain(64);
    uploader.setObjectLifecycle(7);

	// Locale.US keeps the timestamp digits ASCII whatever the device locale. The name is Android_
	// followed by year, month, day, hour, minute and second, joined by dashes.
	String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss",
			Locale.US).format(new Date());
	uploader.setS3FileName("Android_" + time);

    uploader.SetS3FileUploaderListener(new NewS3FileUploader.S3UploadListener() {
	    @Override
	    public void onProgress(int progress) {

		TZLog.d(TAG, "s3onUpdateProgress progress = "
				    + progress);
	    }

	    @Override
	    public void onCanceled() {
		uploader.close();
		MessageChatSettingActivity.this.cancelPendingDialog();
	    }

	    // The work is moved to the UI thread because it dismisses the wait dialog.
	    @Override
	    public void onComplete(final String url) {
		MessageChatSettingActivity.this.runOnUiThread(new Runnable() {
		    @Override
		    public void run() {
			TZLog.d(TAG, "uploadFileToS3 onComplete url = " + url);
			uploader.close();
			MessageChatSettingActivity.this.cancelPendingDialog();
			MessageChatSettingActivity.this.setGroupBackgroundUrl(url);
		    }
		});
	    }
	});

	uploader.startUpload();
    }

    /**
     * The wait dialog's timer is 30000 ms, that is 30 seconds; when it fires, the listener shows
     * the network error dialog.
     */
    public final void showUploadTimeout() {
        showTimedDialogSimple(30000, StringIds.wait, new TimeoutListener() {
            @Override public void onTimeout() {
                DialogUtil.showNetworkHttpErrorDialog();
            }
        });
    }

    /**
     * Sends a background URL to the group: group type 7 goes through GroupServiceManager, other
     * types through a TpClient command carrying the group id and URL. Does nothing when there is
     * no group.
     */
    public final void setGroupBackgroundUrl(String url) {
	if (null == groupModel) {
	    return;
	}

    if (7 == groupModel.getGroupType()) {
	    TZLog.d(TAG, "uploadFileToS3 onComplete hybrid gorup upload");
	    GroupServiceManager.getInstance().setChatBackground(groupModel.getGroupId(), url);
    } else {
	DTSetGroupBackgroudImageUrlCmd dtSetGroupBackgroudImageUrlCmd = new DTSetGroupBackgroudImageUrlCmd();
	dtSetGroupBackgroudImageUrlCmd.groupId = groupModel.getGroupId();
	dtSetGroupBackgroudImageUrlCmd.backgroundImageUrl = url;
	TpClient.getInstance().setGroupBackgrounImageUrl(dtSetGroupBackgroudImageUrlCmd);
    }
    }

    /**
     * An empty URL is sent to clear the group background.
     */
    public void resetGroupBackground() {
	setGroupBackgroundUrl("");
    }

    /**
     * Completes and syncs the signature. With the flag on, non-empty trimmed text becomes the
     * signature; empty text keeps an existing one or, if there is none, uses the snapshot or the
     * name template. A sync is sent when the flag was just turned on or off, or when the text
     * differs from the snapshot. The snapshot is then updated, so a second call sends nothing.
     */
    public final void saveSignature() {
	if (conversation != null) {
	    boolean isChanged = false;

        if (conversation.isSignatureFlag()) {
            String temp = null;
            String str = signatureEditText.getText().toString().trim();
            if (!str.isEmpty()) {
                temp = str;
                conversation.setSignature(str);
            } else {
                if (conversation.getSignature() == null) {
                    if (signature != null && !signature.isEmpty()) {
                        temp = signature;
                    } else {
                        temp = getString(
                                StringIds.chat_setting_message_signature_text,
                                MyProfileManager.getMyProfile().fullName);
                    }
                    conversation.setSignature(temp);
                }
            }
            // The signature is non-null here on every path above, so equals is safe to call.
            // Example: with a snapshot of "Bob", the text edited to "Bob B" and the flag on before
            // and after, isChanged is true.
            isChanged = !signatureEnabled || !conversation.getSignature().equals(signature);

        } else {
            isChanged = signatureEnabled;
        }

	    signature = conversation.getSignature();
	    signatureEnabled = conversation.isSignatureFlag();
	    if (isChanged) {
		MultipleDeviceSyncManager.getInstance().syncSignature(conversation);
	    }
	}
    }

    /**
     * Syncs sticky-on-top only when it differs from the snapshot, then updates the snapshot.
     */
    public final void saveStickyOnTop() {
	if (conversation != null) {
	    boolean isChanged = (stickyOnTop != conversation.isStickyOnTop());
	    if (isChanged) {
		stickyOnTop = conversation.isStickyOnTop();
		MultipleDeviceSyncManager.getInstance().syncStickOnTop(conversation);
	    }
	}
    }

    public final void showBackgroundPanel() {
        showBgSettings();
    }

    /**
     * Sets the label from the conversation's scale, or from AppInfo's gain when that scale is 0.0.
     * A value matching none of the three constants leaves the label unchanged.
     */
    public final void updateFontSizeText() {
	if (conversation != null) {
	    fontSize = conversation.getReservedFloat();
	}

	TZLog.d(TAG, "updateDisplayFontSize, fontSize:" + fontSize);

	if (fontSize == 0.0f) {
	    fontSize = AppInfo.getInstance().getGain();
	}

	if (fontSize == ChatSettingMgr.textSizeNormal)
	    fontSizeText.setText(fontSizeNormal);
	else if (fontSize == ChatSettingMgr.textSizeMiddle)
	    fontSizeText.setText(fontSizeMiddle);
	else if (fontSize == ChatSettingMgr.textSizeLarge)
	    fontSizeText.setText(fontSizeLarge);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	TZLog.d(TAG, "onSaveInstanceState...layoutStatus" + this.layoutStatus);
	// Only the panel code survives recreation. onCreate rebuilds the main panel, and
	// onRestoreInstanceState reopens the background panel on top of it.
	outState.putInt("layoutStatus", this.layoutStatus);
	super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	layoutStatus = savedInstanceState.getInt("layoutStatus");
	TZLog.d(TAG, "onRestoreInstanceState...layoutStatus" + this.layoutStatus);
	if (LAYOUT_BG == layoutStatus) {
	    showBackgroundPanel();
	}
    }

    @Override
    public void onDestroy() {
	super.onDestroy();

	TZLog.d(TAG, "onDestroy...layoutStatus" + layoutStatus);

	// Empties the static stack and ends the EventBus registration made in onCreate.
	TabSwitcher.pageLayoutStack.clear();
	EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
	super.onStop();
	TZLog.d(TAG, "onStop...layoutStatus" + layoutStatus);
    }

    @Override
    public void onStart() {
	super.onStart();
	TZLog.d(TAG, "onStart...layoutStatus" + layoutStatus);
    }

    @Override
    public void onResume() {
	super.onResume();
	TZLog.d(TAG, "onResume...layoutStatus" + layoutStatus);
    }

    @Override
    public void onPause() {
	super.onPause();
	TZLog.d(TAG, "onPause...layoutStatus" + layoutStatus);
    }

    @Override
    public void onBackPressed() {
	// System back from the background panel returns to the main panel without saving; from the
	// main panel, it saves and finishes like the back control.
	if (layoutStatus == LAYOUT_BG) {
	    layoutStatus = LAYOUT_MAIN;
	    currentLayout = TabSwitcher.popLayout(TabSwitcher.pageLayoutStack, currentLayout,
			this);
            bindMainListeners();
	} else {
	    saveSettings();
	    finish();
	}
    }

    /**
     * Styling is delegated to ToggleButtonStyler; the toggle state is not stored anywhere else.
     */
    public void setLandscaping(ToggleButton toggleButton, boolean isLandscaping) {
	ToggleButtonStyler.applyToggleStyle(resources, toggleButton, isLandscaping);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	super.onActivityResult(requestCode, resultCode, intent);
	// Cancelled or failed results skip both the image handling and the re-upload below.
	if (resultCode != RESULT_OK) {
	    return;
	}

	switch (requestCode) {
	    case 3022:
		// The camera wrote to the temporary path behind imageUri, and saveNewImage reads it from
		// there.
		if (imageUri == null) {
		    break;
		}
		saveNewImage();

		break;
	    case 3091:
		// Reloads the conversation by id so that refreshBgImage uses its current fields; a missing
		// conversation closes the screen.
		conversation = ConversationManager.getInstance().getConversationById(conversationId);
		if (conversation == null) {
		    TZLog.e(TAG, "onStart conversaiton is null");
		    finish();
		} else {
		    refreshBgImage();
		}
		break;
	    case 3021:
	    	// A null intent returns before the apply-to-all check below.
	    	if(intent == null) return;
	    	Uri uri = intent.getData();
	    	if (uri != null) saveExistingImage(uri);
	}
	// Rechecks whether a background path exists, since the result above may have set one.
	updateApplyVisibility();

	// re-upload the background when it is applied to all group members
	if (groupOwner && applyReady) {
	    // Only the exact flag "1" counts as on.
	    if (groupModel != null && "1".equals(groupModel.getApplyToAllMemberFlag())) {
		tryUploadCurrentBackground();
	    }
	}

    }

    /**
     * Subscribed on the main thread because it touches the EditText; each posted HideCursorEvent
     * hides the signature cursor.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HideCursorEvent event) {
    	signatureEditText.setCursorVisible(false);
    }
    /**
     * Registered in a field initializer, so registration happens before the activity starts, as
     * the AndroidX result API requires. A null URI means the picker closed without a choice.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> photoPickerLauncher =
		    registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new ActivityResultCallback<Uri>() {
			@Override
			public void onActivityResult(Uri uri) {
			    if (uri != null) {
				TZLog.d("PhotoPicker", "Selected URI: " + uri);
				saveExistingImage(uri);
			    } else {
				TZLog.d("PhotoPicker", "No media selected");
			    }

			}
		    });
}
