/*
 * Shows the detail screen for one person from one of several sources: an app account, a phone-book
 * contact, an unknown user, a contact card or a follower, chosen by the Type extra in the
 * launching intent. onCreate and onNewIntent read that type and call refreshView, which sends each
 * type to its own init method. Phone-book details arrive later through ContactQueryHandler, one
 * query token per section, while cards are bound at once from a ContactBean. Each section builder
 * inflates rows into its layout and records them in a per-section list, so setDividerVisibility
 * can hide the last divider. Broadcasts, the profile download result (command 276) and taps then
 * refresh the screen, close it, or lead to calls, chats, blocking, favorites, invites or top-up.
 */
package me.elrania.app.im.activity;

import com.hjq.permissions.XXPermissions;
import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;

import app.analytics.AnalyticsLogger;
import app.history.ui.DoneCallback;
import contacts.ContactFieldKeys;
import contacts.ContactInfoViews;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactIdCache;
import app.core.ContactManager;
import app.core.DeviceManager;
import app.core.MyProfileManager;
import app.core.ResponseCallback;
import app.core.UnblockUserManager;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;
import app.dialog.MenuDialogs;
import app.followlist.FollowListManager;
import app.followlist.FollowListUtil;
import app.invite.InviteFriendUtil;
import app.ui.guide.PopupMenu;
import user.profile.UserProfileCache;
import app.resources.R;
import app.sms.SmsChatUtil;
import i.a.a.a.sms.SmsManager;
import app.billing3.InteTopupManager;
import app.util.BroadcastActions;
import app.util.CallerIdSettingsHelper;
import app.util.CallerIdStore;
import app.util.ChatStatusText;
import app.util.ContactTools;
import app.util.DialogUtil;
import app.util.InputValidator;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.PhoneTypeUtil;
import app.util.ToolsForEmail;
import app.dialog2.CloseClickListener;
import app.dialog2.CustomDialog;
import app.dialog2.DialogActionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.datatype.DTGetMyBalanceCmd;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.dialog.CreditCallPopupWindow;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.layouts.LayoutContacts;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.contact.DTContact;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

/**
 * The activity is the click listener for almost every button, so onClick dispatches by view id. It
 * is also the ResponseCallback that refreshView registers for command 276, so downloaded profiles
 * come back through onResultReceived.
 */
public class ContactInfoActivity extends DTActivity implements View.OnClickListener, ResponseCallback {
    public static String TAG = "ContactInfoActivity";
    public Activity activity;
    /**
     * Set true by confirmDeleteSystemContact before the delete starts and reset in its completion
     * callback. While it is true, ACTION_REFRESH_COMPLETE skips refreshView, so the screen is not
     * rebuilt for a contact that is being removed.
     */
    public boolean deletingContact = false;
    /**
     * Null whenever no invite timer is running. stopInviteCreditTimer resets it to null, so each
     * start builds a new timer.
     */
    public DTTimer inviteCreditTimer = null;
    /**
     * Set only by initUnknownView. unblockUser, showBlockUserInfo and the ll_add_friend branch of
     * onClick read it.
     */
    public DTContact dtContact;
    /**
     * Set by initElraniaView and initSystemView from the intent's ContactModel extra. Edit menus,
     * favorites, calls, chat, push-to-talk and nickname editing dereference it, so those paths
     * assume one of those two init methods has run.
     */
    public ContactListItemModel contactModel;
    public LinearLayout backButton;
    public LinearLayout editButton;
    public LinearLayout displayOperateLayout;
    public LinearLayout displayLayout;
    public LinearLayout editLayout;
    public RecyclingImageView photoView;
    public TextView nameText;
    public TextView birthdayText;
    public TextView companyText;
    public TextView schoolText;
    public TextView contactCompanyText;
    public LinearLayout idLayout;
    public TextView idText;
    public LinearLayout elraniaBtnLayout;
    public LinearLayout msgButtonLayout;
    public LinearLayout pttButtonLayout;
    public LinearLayout callButtonLayout;
    public LinearLayout inviteMoneyLayout;
    public LinearLayout inviteLayout;
    public LinearLayout sendMoneyLayout;
    public LinearLayout operationsBottomLayout;
    public TextView blockBottomText;
    public TextView blockScrollText;
    public TextView favoriteBottomText;
    public TextView favoriteScrollText;
    public TextView profileText;
    public TextView titleText;
    public TextView statusText;
    public LinearLayout phoneLayout;
    public LinearLayout emailLayout;
    public LinearLayout homepageLayout;
    public LinearLayout addressLayout;
    public LinearLayout birthdayLayout;
    public LinearLayout dateLayout;
    public LinearLayout memberLayout;
    public LinearLayout imLayout;
    public LinearLayout noteLayout;
    public LinearLayout operationsScrollLayout;
    public LinearLayout createLayout;
    /**
     * Account id of the person on screen. Each init method sets it, and the receiver compares it
     * with the user id in broadcasts to decide whether this screen should react or close. Zero
     * means no account is known, which never matches the positive ids the receiver checks.
     */
    public long userId = 0L;
    /**
     * Cleared and refilled with the lower-cased email addresses from the email query (token 3), in
     * row order.
     */
    public ArrayList<String> typeLabels = new ArrayList<String>();
    /**
     * Normalized phone numbers in the same order as the phone rows. bindContactBean and the phone
     * query (token 2) each clear it before refilling.
     */
    public ArrayList<String> phoneNumberList = new ArrayList<String>();
    /**
     * Replaced on every queryContactDetails call, so query results are delivered to the handler
     * created for the latest contact id.
     */
    public AsyncQueryHandler queryHandler;
    /**
     * Chooses the init path in refreshView, the edit and hardware-menu variants, and the favorite
     * logic. ACTION_CONTACT_UPDATED can switch it from CARD to TYPE_SYSTEM once the card's number
     * matches a saved contact.
     */
    public Type type;
    public ContactBean contactBean;
    public LinearLayout rootLayout;
    public View operationView;
    public DTFollowerInfo followerInfo;
    public RelativeLayout genderLayout;
    public TextView genderText;
    public ImageView genderIcon;
    public View genderDivider;
    public RelativeLayout birthdayItemLayout;
    public RelativeLayout companyItemLayout;
    public View companySchoolDivider;
    public RelativeLayout schoolItemLayout;
    public LinearLayout addressItemLayout;
    public TextView countryText;
    public TextView cityText;
    public TextView stateText;
    public LinearLayout aboutMeLayout;
    public TextView aboutMeText;
    /**
     * Raw avatar bytes decoded from a card's Base64 image in bindContactBean. The same array is
     * cached and turned into the displayed bitmap.
     */
    public byte[] avatarBytes;

    /**
     * onClickCall stores the row's user id and number here because the credit popup's actions run
     * later, on a separate tap. They read these fields then, so each action uses the last tapped
     * row.
     */
    public long pendingUserId = 0L;
    public String phoneNumberToCall = "";

    //Define if ContactInfoActivity is launched by Keypad
    public enum LaunchPoint {
        LAUNCH_POINT_DEFAULT,
        LAUNCH_POINT_KEYPAD
    }

    /**
     * Stays LAUNCH_POINT_DEFAULT unless the intent carries a launch_point extra. With
     * LAUNCH_POINT_KEYPAD, addPhoneView hides the SMS icon on every phone row.
     */
    public LaunchPoint launchPoint = LaunchPoint.LAUNCH_POINT_DEFAULT;

    /**
     * Each value requires a different class in the ContactModel extra. TYPE_UNKNOWN needs a
     * DTContact, CARD a ContactBean, TYPE_FOLLOWER_INFO a DTFollowerInfo, and TYPE_ELRANIA,
     * TYPE_SYSTEM and INFO a ContactListItemModel. The launchers cast to these, and the init
     * methods cast back.
     */
    public enum Type {
        TYPE_ELRANIA,
        TYPE_SYSTEM,
        TYPE_UNKNOWN,
        CARD,
        INFO,
        TYPE_FOLLOWER_INFO
    }

    /**
     * The intent refreshView reads its model from. onNewIntent replaces it, and
     * ACTION_CONTACT_UPDATED writes a fresh ContactModel extra into it before refreshing, so a
     * refresh picks up the updated record.
     */
    public Intent intent;
    public Button editNicknameButton;
    public EditText inputNickName;
    /**
     * Kept in a field so that enterNicknameEdit can remove the previous watcher before adding a
     * new one. Without this, each edit session would stack one more validator on the same
     * EditText.
     */
    public TextWatcher nickNameWatcher;
    public LinearLayout cancelLayout;
    /**
     * Created once by initCreditPopup and reused for every phone-row tap. onDestroy calls
     * unregisterAll on it if it exists.
     */
    public CreditCallPopupWindow creditPopup;

    public RelativeLayout rootContainer;
    public ScrollView detailScrollView;
    /**
     * Height of rootContainer, recorded by the root layout listener. The detail listener compares
     * it with detailScrollHeight to decide where the operations bar goes.
     */
    public int scrollViewHeight;
    public ViewTreeObserver.OnGlobalLayoutListener detailLayoutListener;
    public int detailScrollHeight;
    public ViewTreeObserver detailViewTreeObserver;
    public ViewTreeObserver.OnGlobalLayoutListener rootLayoutListener;
    public ViewTreeObserver rootViewTreeObserver;

    /**
     * Rows added to each section, used only to choose which dividers to show. infoViews collects
     * homepage, date, member and IM rows, and extraViews collects birthday and note rows.
     */
    public ArrayList<View> phoneViews = new ArrayList<View>();
    public ArrayList<View> emailViews = new ArrayList<View>();
    public ArrayList<View> addressViews = new ArrayList<View>();
    public ArrayList<View> infoViews = new ArrayList<View>();
    public ArrayList<View> extraViews = new ArrayList<View>();

    /**
     * Passes a null launch point, so no launch_point extra is written and the screen uses
     * LAUNCH_POINT_DEFAULT.
     */
    public static void startContactInfo(Activity activity, Type type, Object model, int requestCode) {
        startContactInfoWithPoint(activity, type, model, requestCode, null);
    }

    /**
     * The cast on model must match type, or it throws ClassCastException before the activity
     * opens. Only TYPE_ELRANIA and TYPE_SYSTEM fall to the default branch, which starts for
     * result, so only those callers get onActivityResult back.
     */
    public static void startContactInfoWithPoint(Activity activity, Type type, Object model, int requestCode, LaunchPoint launchPoint) {
        Intent intent = new Intent(activity, ContactInfoActivity.class);
        intent.putExtra("type", type);
        // Leaving the extra out, rather than writing null, keeps getSerializableExtra null in
        // onCreate, so the default launch point stays.
        if (launchPoint != null) {
            intent.putExtra("launch_point", launchPoint);
        }
        switch (type) {
            case TYPE_UNKNOWN:
                intent.putExtra("ContactModel", (DTContact) model);
                activity.startActivity(intent);
                break;
            case CARD:
                intent.putExtra("ContactModel", (ContactBean) model);
                activity.startActivity(intent);
                break;
            case INFO:
                intent.putExtra("ContactModel", (ContactListItemModel) model);
                activity.startActivity(intent);
                break;
            case TYPE_FOLLOWER_INFO:
                intent.putExtra("ContactModel", (DTFollowerInfo) model);
                activity.startActivity(intent);
                break;
            default:
                intent.putExtra("ContactModel", (ContactListItemModel) model);
                activity.startActivityForResult(intent, requestCode);
                break;
        }
    }

    /**
     * Dispatches on type exactly like startContactInfoWithPoint but adds no launch point. It
     * writes an ACTION_CODE that onResume acts on once: 10 clicks the nickname edit button and 20
     * opens the delete-friend confirmation.
     */
    public static void startWithActionCode(Activity activity, Type type, Object model, int requestCode, int actionCode) {
        Intent intent = new Intent(activity, ContactInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("ACTION_CODE", actionCode);
        switch (type) {
            case TYPE_UNKNOWN:
                intent.putExtra("ContactModel", (DTContact) model);
                activity.startActivity(intent);
                break;
            case CARD:
                intent.putExtra("ContactModel", (ContactBean) model);
                activity.startActivity(intent);
                break;
            case INFO:
                intent.putExtra("ContactModel", (ContactListItemModel) model);
                activity.startActivity(intent);
                break;
            case TYPE_FOLLOWER_INFO:
                intent.putExtra("ContactModel", (DTFollowerInfo) model);
                activity.startActivity(intent);
                break;
            default:
                intent.putExtra("ContactModel", (ContactListItemModel) model);
                activity.startActivityForResult(intent, requestCode);
                break;
        }
    }

    /**
     * Opens a full-size view of the avatar. Phone-book contacts whose image comes from the local
     * phone book open a cached local file path. Other cases open by user id, but only when HD
     * image info exists in the database or a cached app image is found. TYPE_SYSTEM returns at
     * once, and CARD leaves the id at zero through the default branch.
     */
    public final void showImageInGallery() {
        TZLog.d(TAG, "showImageInGalley.1");
        TZLog.d(TAG, "type=" + type);
        if (type == Type.TYPE_SYSTEM) {
            return;
        }

        long contactUserId = 0;

        switch (type) {
            case TYPE_ELRANIA:
            case INFO:
                // TYPE_ELRANIA and INFO both carry a ContactListItemModel, so the id comes from
                // contactModel. A missing model gives 0 rather than throwing.
                contactUserId = contactModel != null ? contactModel.getUserId() : 0;
                break;
            case TYPE_UNKNOWN:
                contactUserId = dtContact != null ? dtContact.getUserId() : 0;
                break;
            case TYPE_FOLLOWER_INFO:
                contactUserId = followerInfo != null ? followerInfo.userID : 0;
                break;
            default:
                break;
        }
        // This branch is tested for every type with a contactModel, before the user id chosen
        // above is used. A phone-book image therefore takes priority over any app avatar.
        if (contactModel != null && HeadImgMgr.getInstance().isPhonebookContactImage(contactModel.getContactId(), HeadImgMgr.HeaderType.Local)) {
            TZLog.d(TAG, "is phonebook user" + contactUserId);
            // If the local image is not cached, nothing opens. There is no fallback to the app
            // avatar in that case.
            if (HeadImgMgr.getInstance().isImageCached(contactModel.getContactId(), HeadImgMgr.HeaderType.Local, 2)) {
                String filePath = HeadImgMgr.getInstance().getPhonebookDefFullPath(HeadImgMgr.HeaderType.Local, contactModel.getContactId(), 2);
                TZLog.d(TAG, "smallFilePath: " + filePath);
                PhotoLookImageActivity.startWithImagePath(this, filePath);
            }
        } else {
            boolean ret = HeadImgMgr.getInstance().isImageCached(contactUserId, HeadImgMgr.HeaderType.Elrania, 1);
            DTHdImageInfo hdInfo = DBContactManager.getHdImageInfo(contactUserId);
            // Either source is enough to open the viewer. When HD info exists, its userOrGroupId
            // is passed instead of the id chosen by type.
            if (hdInfo != null || ret) {
                PhotoLookImageActivity.startWithUserId(this, hdInfo != null ? hdInfo.userOrGroupId : contactUserId);
            }
        }
    }

    /**
     * Message what 1 is posted with a delay by the nickname validator's close callback, and
     * reopens the keyboard after the warning dialog closes. onDestroy removes pending what 1
     * messages so the keyboard is not requested for a destroyed activity.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                KeyboardUtil.showKeyboard(activity);
            }
        }
    };

    /**
     * ContactInfoViews.startContactDataQueries starts the asynchronous phone-book queries for this
     * contact id. Each query completes into ContactQueryHandler.onQueryComplete with a token that
     * selects the section to fill.
     */
    public final void queryContactDetails(String contactIdString) {
        TZLog.d(TAG, "initUIBaseOnID, contactIdString:" + contactIdString);

        queryHandler = new ContactQueryHandler(DTApplication.getInstance().getContentResolver());
        ContactInfoViews.startContactDataQueries(contactIdString, queryHandler);
    }

    /**
     * Fills the screen at once from a contact card, with no database queries. Each repeating
     * section is cleared and rebuilt from its array of label/value maps, and dividers are fixed at
     * the end. A null card leaves the screen as it is.
     */
    public final void bindContactBean(ContactBean contact) {
        TZLog.d(TAG, "initUIBaseOnModel");
        if (contact == null) {
            return;
        }

        long uid;
        try {
            // A missing or non-numeric user id falls back to 0. With 0, the decoded photo is not
            // cached, and the placeholder avatar is drawn from the name and phone number alone.
            uid = Long.parseLong(contact.getUserId());
        } catch (NumberFormatException e) {
            TZLog.i(TAG, "failed to parse user id");
            uid = 0;
        }

        if (contact.getImage() != null) {
            // The Base64 image is decoded once. If the bytes are not a valid bitmap,
            // decodeByteArray returns null, and the name-based placeholder below is drawn instead.
            avatarBytes = TZBase64.decode(contact.getImage(), 0);
            if (uid != 0) {
                HeadImgMgr.getInstance().cacheDtImage(uid, HeadImgMgr.HeaderType.Elrania, avatarBytes);
            }
            Bitmap b = BitmapFactory.decodeByteArray(avatarBytes, 0, avatarBytes.length);
            if (b != null) {
                photoView.setImageBitmap(HeadImgMgr.getInstance().makeRoundCorner(b));
            } else {
                HeadImgMgr.getInstance().setImageView(0L, uid, 0L, null, null, contact.getDisplayName(), photoView);
            }
        } else {
            // Without an image, the first phone number and the display name are handed to
            // HeadImgMgr to pick the placeholder avatar.
            HeadImgMgr.getInstance().setImageView(0L, uid, 0L, null, contact.getPhoneNumberAt(0), contact.getDisplayName(), photoView);
        }

        String userName = contact.getDisplayName();
        // An empty or null display name puts the generic "info" title in the header and hides the
        // large name line entirely.
        if (userName != null && !"".equals(userName)) {
            titleText.setText(userName);
            nameText.setText(userName);
        } else {
            titleText.setText(R.string.info);
            nameText.setVisibility(View.GONE);
        }
        statusText.setVisibility(View.GONE);

        // Job title and organization carry a trailing space only when present, so the join has no
        // leading gaps. For example, title "Lead", organization "Sales" and department null give
        // "Lead Sales ", which passes the trim check below and is shown as is.
        String jobtitle = contact.getJobtitle() == null ? "" : contact.getJobtitle() + " ";
        String organization = contact.getOrganization() == null ? "" : contact.getOrganization() + " ";
        String department = contact.getDepartment() == null ? "" : contact.getDepartment();

        String company = jobtitle + organization + department;
        // A result made of spaces only counts as empty, so the company line is hidden when all
        // three parts are missing.
        if (!company.trim().equals("")) {
            contactCompanyText.setText(company);
            contactCompanyText.setVisibility(View.VISIBLE);
        } else {
            contactCompanyText.setVisibility(View.GONE);
        }

        // Clearing both the layout and its tracking list before refilling keeps repeated binds
        // from duplicating rows or leaving stale dividers.
        phoneLayout.removeAllViews();
        phoneViews.clear();
        ArrayList<Map<String, String>> phoneArray = contact.getPhoneArray();
        phoneNumberList.clear();
        if (phoneArray != null) {
            for (int i = 0; i < phoneArray.size(); i++) {
                // Label indices are 1-based into the label tables, so a label the lookup cannot
                // match (below 1) falls back to the first label. For example, an index of 3 reads
                // getPhoneLabel(3), and for emails emailLabels[2].
                int labelIndex = ContactTools.findStringIndexC(phoneArray.get(i).get(ContactFieldKeys.personPhoneLabel));
                String numOrg = phoneArray.get(i).get(ContactFieldKeys.personPhone);
                if (labelIndex < 1) {
                    labelIndex = 1;
                }

                // normalizePhone returns null when it cannot process the number. The raw number is
                // then shown and stored, so no entry is dropped.
                String numberPhone = normalizePhone(numOrg);
                if (numberPhone == null) {
                    numberPhone = numOrg;
                }
                phoneNumberList.add(numberPhone);
                // Card rows get user id 0 and no favorite marker. Tapping the call icon therefore
                // dials directly through onClickCall's speed-dial branch, while tapping the row
                // opens the credit popup.
                addPhoneView(PhoneTypeUtil.getPhoneLabel(labelIndex), numberPhone, 0L, false);
            }
        }

        // Called only after the phone rows exist, because updateSendMoneyLayout shows the
        // send-money entry only when phoneLayout has at least one child.
        updateSendMoneyLayout();

        emailLayout.removeAllViews();
        emailViews.clear();
        ArrayList<Map<String, String>> emailArray = contact.getEmailArray();
        if (emailArray != null) {
            for (int i = 0; i < emailArray.size(); i++) {
                int labelIndex = ContactTools.findStringIndexB(emailArray.get(i).get(ContactFieldKeys.emailLabel));
                if (labelIndex < 1) {
                    labelIndex = 1;
                }
                String emailContent = emailArray.get(i).get(ContactFieldKeys.emailContent);
                // Same 1-based clamp as the phone labels: index 1 reads emailLabels[0].
                addEmailView(emailLayout, PhoneTypeUtil.emailLabels[labelIndex - 1], emailContent);
            }
        }

        homepageLayout.removeAllViews();
        ArrayList<Map<String, String>> urlArray = contact.getUrlArray();
        if (urlArray != null) {
            for (int i = 0; i < urlArray.size(); i++) {
                int labelIndex = ContactTools.findStringIndexD(urlArray.get(i).get(ContactFieldKeys.urlLabel));
                String url = urlArray.get(i).get(ContactFieldKeys.urlContent);
                if (labelIndex < 1) {
                    labelIndex = 1;
                }
                addInfoView(homepageLayout, PhoneTypeUtil.urlLabels[labelIndex - 1], url);
            }
        }

        addressLayout.removeAllViews();
        addressViews.clear();
        ArrayList<Map<String, String>> addressArray = contact.getAddressArray();
        if (addressArray != null) {
            for (int i = 0; i < addressArray.size(); i++) {
                int labelIndex = ContactTools.findStringIndexA(addressArray.get(i).get(ContactFieldKeys.addressLabel));
                String country = addressArray.get(i).get(ContactFieldKeys.country);
                String state = addressArray.get(i).get(ContactFieldKeys.state);
                String city = addressArray.get(i).get(ContactFieldKeys.city);
                String street = addressArray.get(i).get(ContactFieldKeys.street);
                String zip = addressArray.get(i).get(ContactFieldKeys.zip);
                if (labelIndex < 1) {
                    labelIndex = 1;
                }
                addAddressView(PhoneTypeUtil.addressLabels[labelIndex - 1], country, state, city, street, zip);
            }
        }

        String birthdateStr = contact.getBirthday();
        // addInfoItem ignores a null or empty birthday, so the birthday section stays as it was
        // when the card has none.
        addInfoItem(birthdayLayout, activity.getResources().getString(R.string.profile_birthday), birthdateStr);

        dateLayout.removeAllViews();
        ArrayList<Map<String, String>> dateArray = contact.getDateArray();
        if (dateArray != null) {
            for (int i = 0; i < dateArray.size(); i++) {
                int labelIndex = ContactTools.findStringIndexE(dateArray.get(i).get(ContactFieldKeys.datesLabel));
                String date = dateArray.get(i).get(ContactFieldKeys.datesContent);
                if (labelIndex < 1) {
                    labelIndex = 1;
                }
                addInfoView(dateLayout, PhoneTypeUtil.dateLabels[labelIndex - 1], date);
            }
        }

        imLayout.removeAllViews();
        ArrayList<Map<String, String>> imArray = contact.getImArray();
        if (imArray != null) {
            for (int i = 0; i < imArray.size(); i++) {
                int labelIndex = ContactTools.findStringIndexA(imArray.get(i).get(ContactFieldKeys.instantMessageLabel));
                String im = imArray.get(i).get(ContactFieldKeys.username);
                if (labelIndex < 1) {
                    labelIndex = 1;
                }
                addInfoView(imLayout, PhoneTypeUtil.addressLabels[labelIndex - 1], im);
            }
        }

        String note = contact.getNote();
        // Like the birthday, an empty note adds no row.
        addInfoItem(noteLayout, activity.getResources().getString(R.string.contacts_add_notes), note);

        // Dividers are fixed once after every section is built, so the last row of each list ends
        // up without one.
        setDividerVisibility(phoneViews);
        setDividerVisibility(emailViews);
        setDividerVisibility(infoViews);
        setDividerVisibility(extraViews);
        setDividerVisibility(addressViews);
    }

    /**
     * Receives the results of the phone-book queries started by queryContactDetails. Tokens 1 to
     * 10 each own one section and read cursor columns by position: column 0 holds the type index
     * for repeating fields and the value for single ones. Each branch clears its layout first and
     * closes the cursor when one is returned.
     */
    public class ContactQueryHandler extends AsyncQueryHandler {

        public ContactQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            TZLog.d(TAG, "onQueryComplete, token:" + token);
            switch (token) {
                // Company query: every row overwrites the company line, so the last row in the
                // cursor decides what is shown.
                case 1: {
                    String company;
                    String jobtitle;
                    String department;
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            jobtitle = (cursor.getString(0) == null) ? "" : cursor.getString(0) + " ";
                            company = (cursor.getString(1) == null) ? "" : cursor.getString(1) + " ";
                            department = (cursor.getString(2) == null) ? "" : cursor.getString(2);

                            String str = jobtitle + company + department;
                            TZLog.d(TAG, "onQueryComplete, title:" + jobtitle + "; company:" + company + "; department:" + department);

                            if (!str.trim().equals("")) {
                                contactCompanyText.setText(str);
                                contactCompanyText.setVisibility(View.VISIBLE);
                            } else {
                                contactCompanyText.setVisibility(View.GONE);
                            }
                        }
                        // The cursor is closed here for the null-safe path only. When the cursor
                        // is null, the section is simply left as reset above.
                        cursor.close();
                    }
                }
                break;
                case 2: //Phone
                {
                    phoneNumberList.clear();
                    phoneLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String num = cursor.getString(1);
                            if (num != null) {
                                TZLog.d(TAG, "num:" + num);
                                // contactModel must be non-null here. Phone queries are started
                                // only from initSystemView and showElraniaInfo, both of which set
                                // it first.
                                boolean isFavor = FavoriteManager.isContactFavorite(contactModel.getContactId(), num);
                                if (typeIndex < 1) {
                                    typeIndex = 1;
                                }

                                // Type indices are clamped to the range the label lookup accepts.
                                // 0 or less becomes 1, and anything above 20 becomes 6, so 25 is
                                // shown with label 6.
                                if (typeIndex > 20) {
                                    typeIndex = 6;//set to other;
                                }

                                // The displayed number is normalized, but favorite and account
                                // lookups use the raw cursor value, num.
                                String numberPhone = normalizePhone(num);
                                if (numberPhone == null) {
                                    numberPhone = num;
                                }

                                phoneNumberList.add(numberPhone);
                                // The user id found for the raw number links the row to an app
                                // account. onClickCall uses that id to choose between a direct
                                // dial and the credit popup.
                                addPhoneView(PhoneTypeUtil.getPhoneLabel(typeIndex), numberPhone, DBContactManager.getUserIdByPhoneNum(num), isFavor);
                            }
                        }
                        cursor.close();
                        setDividerVisibility(phoneViews);

                        // Re-evaluated after the phone rows are rebuilt, since send-money
                        // visibility depends on the phone row count.
                        updateSendMoneyLayout();
                    }
                }
                break;
                case 3://Email
                {
                    typeLabels.clear();
                    emailLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String email = cursor.getString(1);
                            if (email != null) {
                                // Lower-casing with Locale.US keeps the result independent of the
                                // device language. For example, a Turkish locale would otherwise
                                // turn "I" into a dotless i.
                                email = email.toLowerCase(Locale.US);
                            }
                            typeLabels.add(email);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            // Emails go through addEmailView, so whether a row gets the invite tap
                            // depends on the invite panel's visibility when this query completes.
                            addEmailView(emailLayout, PhoneTypeUtil.emailLabels[typeIndex - 1], email);
                        }
                        cursor.close();
                    }
                }
                break;
                case 4: //Home page
                {
                    homepageLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String address = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            // Homepage rows are plain info rows with no click handling.
                            addInfoView(homepageLayout, PhoneTypeUtil.urlLabels[typeIndex - 1], address);
                        }
                        cursor.close();
                    }
                }
                break;
                case 5://Address
                {
                    addressLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String country = cursor.getString(1);
                            String state = cursor.getString(2);
                            String city = cursor.getString(3);
                            String street = cursor.getString(4);
                            String zip = cursor.getString(5);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            addAddressView(PhoneTypeUtil.addressLabels[typeIndex - 1], country, state, city, street, zip);
                        }
                        cursor.close();
                    }
                }
                break;
                case 6: //Birthday
                {
                    birthdayLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String birthdate = cursor.getString(0);
                            // One birthday row is added per cursor row, and empty values are
                            // skipped by addInfoItem.
                            addInfoItem(birthdayLayout, activity.getResources().getString(R.string.profile_birthday), birthdate);
                        }
                        cursor.close();
                    }
                }
                break;
                case 7: //Date
                {
                    dateLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String date = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            addInfoView(dateLayout, PhoneTypeUtil.dateLabels[typeIndex - 1], date);
                        }
                        cursor.close();
                    }
                }
                break;
                case 8: //Member
                {
                    memberLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String group = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            // Group membership rows take their label from relationTypes with the
                            // same 1-based clamp.
                            addInfoView(memberLayout, PhoneTypeUtil.relationTypes[typeIndex - 1], group);
                        }
                        cursor.close();
                    }
                }
                break;
                case 9: //IM
                {
                    imLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeIndex = cursor.getInt(0);
                            String im = cursor.getString(1);
                            if (typeIndex < 1) {
                                typeIndex = 1;
                            }
                            addInfoView(imLayout, PhoneTypeUtil.addressLabels[typeIndex - 1], im);
                        }
                        cursor.close();
                    }
                }
                break;
                case 10: //Note
                {
                    noteLayout.removeAllViews();
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            String note = cursor.getString(0);
                            TZLog.d(TAG, "note:" + note);
                            addInfoItem(noteLayout, activity.getResources().getString(R.string.contacts_add_notes), note);
                        }
                        cursor.close();
                    }
                }
                break;
                default:
                    break;
            }
            // Dividers are recomputed for all lists after every token, because the queries can
            // complete in any order.
            setDividerVisibility(phoneViews);
            setDividerVisibility(emailViews);
            setDividerVisibility(infoViews);
            setDividerVisibility(extraViews);
            setDividerVisibility(addressViews);
        }
    }

    // Only the last item of a section hides its divider
    public final void setDividerVisibility(ArrayList<View> views) {
        if (views == null || views.size() == 0) {
            return;
        } else if (views.size() == 1) {
            // With a single row, that row's divider is hidden and the loop is skipped.
            views.get(0).findViewById(R.id.deviler_view).setVisibility(View.GONE);
            return;
        }

        // Example with three rows: the dividers end up visible, visible, gone. Every divider is
        // set visible first, so a row that was previously last gets its divider back when more
        // rows follow.
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i).findViewById(R.id.deviler_view);
            v.setVisibility(View.VISIBLE);
            if (i == views.size() - 1) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a read-only label/value row for homepage, date, member and IM sections. The section
     * is made visible, and the row joins infoViews for divider handling.
     */
    public final void addInfoView(LinearLayout ll, int typeResId, String valueText) {
        ll.setVisibility(View.VISIBLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = li.inflate(R.layout.contacts_info_item, null);

        TextView tv_type = (TextView) itemView.findViewById(R.id.contacts_info_item_type);
        TextView tv_value = (TextView) itemView.findViewById(R.id.contacts_info_item_value);
        itemView.findViewById(R.id.deviler_view);

        tv_type.setText(typeResId);
        tv_value.setText(valueText);

        ll.addView(itemView);
        infoViews.add(itemView);
    }

    /**
     * Builds one email row. A tap offers an invite email only if the invite panel is visible at
     * the moment the row is built. If the address belongs to a known friend, the row shows the
     * email logo instead of call and message icons.
     */
    public final void addEmailView(LinearLayout ll, int typeResId, final String emailaddress) {
        ll.setVisibility(View.VISIBLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = li.inflate(R.layout.contacts_info_item, null);

        LinearLayout callImageLL = (LinearLayout) itemView.findViewById(R.id.contacts_info_item_call_layout);
        TextView tv_type = (TextView) itemView.findViewById(R.id.contacts_info_item_type);
        TextView tv_value = (TextView) itemView.findViewById(R.id.contacts_info_item_value);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.contacts_info_item_img);

        tv_type.setText(typeResId);
        tv_value.setText(emailaddress);

        // The check runs once, when the row is built, so later changes to the invite panel do not
        // add or remove this listener.
        if (inviteMoneyLayout != null && inviteMoneyLayout.getVisibility() == View.VISIBLE) {
            tv_value.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(R.string.contact_info_send_invatation),
                            activity.getString(R.string.contact_info_send_emial_invatation),
                            null, activity.getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Sends the invite to this row's address only. The two false
                                    // flags are passed through to ToolsForEmail unchanged.
                                    ToolsForEmail.sendDefaultInviteEmail(activity, new String[]{emailaddress}, false, false);
                                }
                            });
                }
            });
        }
        // Friends are matched by the MD5 hex digest of the address rather than the address itself,
        // so the lookup works against the digests ContactDataMgr keys on.
        if (ContactDataMgr.getInstance().getFriendByMd5Email(DtUtil.md5HexDigest(emailaddress)) != null) {
            callImageLL.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.icon_email_logo);

            ImageView callIconImageView = (ImageView) itemView.findViewById(R.id.contacts_info_item_call);
            ImageView messageIconImageView = (ImageView) itemView.findViewById(R.id.contacts_info_item_sms);
            callIconImageView.setVisibility(View.GONE);
            messageIconImageView.setVisibility(View.GONE);
        }

        ll.addView(itemView);
        emailViews.add(itemView);
    }

    /**
     * Adds one phone row. elraniaUserId is 0 when the number is not linked to an app account.
     * isFavor shows the favorite marker.
     */
    public final void addPhoneView(int typeResId,
                                   final String phoneNum,
                                   final long elraniaUserId, boolean isFavor) {

        TZLog.d(TAG, "initPhoneLayout, num:" + phoneNum);

        // Any phone row makes the whole section visible.
        phoneLayout.setVisibility(View.VISIBLE);

        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = li.inflate(R.layout.contacts_info_item, null);

        LinearLayout callImgLL = (LinearLayout) itemView.findViewById(R.id.contacts_info_item_call_layout);
        TextView tv_type = (TextView) itemView.findViewById(R.id.contacts_info_item_type);
        TextView tv_value = (TextView) itemView.findViewById(R.id.contacts_info_item_value);
        ImageView img = (ImageView) itemView.findViewById(R.id.contacts_info_item_img);
        ImageView callIconImageView = (ImageView) itemView.findViewById(R.id.contacts_info_item_call);
        ImageView messageIconImageView = (ImageView) itemView.findViewById(R.id.contacts_info_item_sms);

        tv_type.setText(typeResId);
        tv_value.setText(phoneNum);

        // The star image marks favorites. Rows built from cards always pass false.
        if (isFavor) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }

        callIconImageView.setVisibility(View.VISIBLE);
        messageIconImageView.setVisibility(View.VISIBLE);

        // A keypad launch leaves only the call icon on each row.
        if (launchPoint == LaunchPoint.LAUNCH_POINT_KEYPAD) {
            messageIconImageView.setVisibility(View.GONE);
        }

        callImgLL.setVisibility(View.VISIBLE);
        RelativeLayout bgLayout = (RelativeLayout) itemView.findViewById(R.id.contacts_info_item_bg_layout);

        // Tapping the row background calls onClickCall with speedDial false, so it always ends in
        // the credit popup or the country-code screen, never a direct dial.
        bgLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onClickCall(phoneNum, elraniaUserId, v, false);
            }
        });

        // The call icon passes speedDial true. A number with no linked account (id 0 or less) is
        // dialed directly, and other numbers get the credit popup.
        callIconImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onClickCall(phoneNum, elraniaUserId, view, true);
            }
        });

        messageIconImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String num = phoneNum;
                // Mexican mobile numbers lose the extra digit after the country code before an SMS
                // chat is opened. For example, "5215512345678" becomes "525512345678" and
                // "+5201..." becomes "+52...". Numbers that are not Mexican pass through
                // unchanged.
                if (PhoneNumberParser.isMexicoNumber(num) != null) {
                    if (num.startsWith("521")) {
                        num = "52" + num.substring(3);
                    } else if (num.startsWith("+521")) {
                        num = "+52" + num.substring(4);
                    } else if (num.startsWith("5201")) {
                        num = "52" + num.substring(4);
                    } else if (num.startsWith("+5201")) {
                        num = "+52" + num.substring(5);
                    }
                }

                // If the parser can reduce the number to digits, that form is used. Otherwise the
                // rewritten number is passed on as it is.
                String pureDigital = PhoneNumberParser.parserPhoneNumber(num);
                if (pureDigital != null) {
                    num = pureDigital;
                }

                SmsChatUtil.startSmsChatWithPhoneNumber(ContactInfoActivity.this, num);
            }
        });

        phoneLayout.addView(itemView);
        phoneViews.add(itemView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 5020 with RESULT_OK is handled. A card stays open and shows a "saved" toast
        // after clearing app data. Every other type returns RESULT_OK to its own caller and
        // closes, which reaches only callers that started it for result.
        if (resultCode == Activity.RESULT_OK && requestCode == 5020) {
            switch (type) {
                case CARD:
                    TZLog.d("Contact", "XXXXXX CARD begin initialize elrania");
                    DBContactManager.clearAppData();
                    Toast tempToast = Toast.makeText(this, getResources().getString(R.string.contact_saved), Toast.LENGTH_SHORT);
                    tempToast.setGravity(Gravity.CENTER, 0, 0);
                    tempToast.show();
                    break;
                default:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }

    /**
     * Asks for RECORD_AUDIO before push-to-talk. The first override starts the talk session, and
     * the second passes the denied list to the default onDenied of OnPermissionCallback.
     */
    public final void requestPttPermission() {
        XXPermissions request = XXPermissions.with(this);
        request.permission("android.permission.RECORD_AUDIO");
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean isAll) {
                startPttCall();
            }

            @Override
            public void onDenied(@NonNull List<String> denied, boolean never) {
                OnPermissionCallback.super.onDenied(denied, never);
            }
        });
    }

    /**
     * Opens the delete-friend confirmation. Confirming runs deleteFriendListener.
     */
    public final void confirmDeleteElraniaContact() {
        DialogUtil.showDeleteFriendDialog(activity, deleteFriendListener);
    }

    /**
     * Sends the delete request, drops the friend from favorites and from pending friend requests,
     * then shows the wait dialog. The server's answer arrives as ACTION_DELETE_RESULT, whose
     * handler cancels the dialog and closes the screen on success. contactModel must be set.
     */
    public DialogInterface.OnClickListener deleteFriendListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ContactManager.lastCheckTime = contactModel.getUserId();
            TpClient.getInstance().deleteFriendRelationship(0, 0, contactModel.getUserId());
            FavoriteManager.getInstance().removeElraniaFavorite(contactModel.getUserId());
            InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(contactModel.getUserId()));
            showWaitDialog();
        }
    };

    /**
     * After confirmation the user is blocked and removed from favorites, and a wait dialog shows a
     * network error if it times out. ACTION_USER_BLOCKED for this user later cancels the dialog
     * and closes the screen.
     */
    public final void confirmBlockElraniaContact() {
        final DTActivity dtActivity = (DTActivity) activity;
        DialogUtil.showBlockFriendDialog(dtActivity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnblockUserManager.getInstance().blockFriend(contactModel.getUserId());
                FavoriteManager.getInstance().removeElraniaFavorite(contactModel.getUserId());
                dtActivity.showDialogWithCallback(R.string.wait, new DTActivity.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }
                });
            }
        });
    }

    /**
     * Uses dtContact, so this works only on the unknown-user screen. That is the only screen where
     * showBlockUserInfo can reveal the unblock button.
     */
    public final void unblockUser() {
        UnblockUserManager.getInstance().unblockFriend(dtContact.getUserId());
        showWaitDialog();
    }

    /**
     * Starts the pre-call network check only after RECORD_AUDIO is handled in the first override.
     * The second override passes denied results to the default onDenied of OnPermissionCallback.
     */
    public final void callUser(final long userId) {
        XXPermissions request = XXPermissions.with(activity);
        request.permission("android.permission.RECORD_AUDIO");
        request.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean isAll) {
                startPreCall(userId);
            }

            @Override
            public void onDenied(@NonNull List<String> denied, boolean never) {
                OnPermissionCallback.super.onDenied(denied, never);
            }
        });
    }

    /**
     * Runs the network quality check for a free call to this user. It is reached only from
     * callUser's granted callback.
     */
    public final void startPreCall(long userId) {
        PreCallTestMgr.checkNetworkQualityBeforeFreeCall(activity, userId);
    }

    /**
     * Blocking wait dialog shared by delete and unblock. A timeout shows the generic network
     * error, and a matching broadcast normally cancels the dialog first.
     */
    public final void showWaitDialog() {
        showDialogWithCallback(R.string.wait, new DTActivity.TimeoutListener() {
            @Override
            public void onTimeout() {
                DialogUtil.showNetworkHttpErrorDialog();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView and findViews must come before refreshView, because every init method
        // writes to the views found here.
        setContentView(R.layout.activity_contacts_info);

        AnalyticsLogger.getInstance().logScreenView("contact_info");
        activity = this;
        intent = getIntent();
        if (intent != null) {
            // The type must be read before refreshView, which switches on it. A launch_point extra
            // overrides the default only when present.
            Serializable typeObj = intent.getSerializableExtra("type");
            type = (Type) typeObj;

            Serializable dataObj = intent.getSerializableExtra("launch_point");
            if (dataObj != null) {
                launchPoint = (LaunchPoint) dataObj;
            }
        }
        rootLayout = (LinearLayout) findViewById(R.id.id_conatct_info);
        findViews();
        // initFollowerViews hides all profile sections before any init method runs, so
        // showProfileInfo only has to reveal the ones that have data.
        initFollowerViews();

        setClickListeners();
        refreshView();

        // These six actions are registered for the activity's whole life. The three invite actions
        // are registered separately in onResume, and onDestroy unregisters the shared receiver.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_DEACTIVATE));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_DELETE_RESULT));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_REFRESH_COMPLETE));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_CONTACT_UPDATED));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_USER_BLOCKED));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_FRIEND_DELETED));

        // Registered last, once the views exist, so the listeners can read container heights after
        // the first layout pass.
        registerLayoutListeners();
    }

    public final void setClickListeners() {
        // Hidden by default. initUnknownView and initFollowerView show it again, while
        // switchUnknownToElrania hides it.
        operationView.setVisibility(View.GONE);

        // inviteLayout and sendMoneyLayout get their listener elsewhere, only when they are shown.
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        callButtonLayout.setOnClickListener(this);
        msgButtonLayout.setOnClickListener(this);
        pttButtonLayout.setOnClickListener(this);
        createLayout.setOnClickListener(this);
        editNicknameButton.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        blockBottomText.setOnClickListener(this);
        favoriteBottomText.setOnClickListener(this);
        blockScrollText.setOnClickListener(this);
        favoriteScrollText.setOnClickListener(this);
    }

    // to dynamically switch from displaying operations bar at the bottom of the screen or
    // at the bottom of the detailed information list
    public final void registerLayoutListeners() {
        rootViewTreeObserver = rootContainer.getViewTreeObserver();
        rootLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Records the container height on every layout pass. It stays 0 until the first
                // pass.
                scrollViewHeight = rootContainer.getHeight();
            }
        };
        rootViewTreeObserver.addOnGlobalLayoutListener(rootLayoutListener);

        detailViewTreeObserver = detailScrollView.getViewTreeObserver();
        detailLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                detailScrollHeight = detailScrollView.getHeight();
                // When the detail list is at least as tall as its container, the operations bar
                // moves from the screen bottom into the scrolling list. Nothing here moves it back
                // if the list later shrinks.
                if (detailScrollHeight > 0 && scrollViewHeight > 0 && detailScrollHeight >= scrollViewHeight) {
                    operationsScrollLayout.setVisibility(View.VISIBLE);
                    operationsBottomLayout.setVisibility(View.GONE);
                }
            }
        };
        detailViewTreeObserver.addOnGlobalLayoutListener(detailLayoutListener);
    }

    /**
     * Looks up every view the screen uses and wires the add-friend, SMS, unblock and photo clicks.
     * These four are not set in setClickListeners.
     */
    public final void findViews() {
        editNicknameButton = (Button) findViewById(R.id.profile_btn_edit_nickname);
        inputNickName = (EditText) findViewById(R.id.profile_et_inputnick);
        cancelLayout = (LinearLayout) findViewById(R.id.profile_btn_cancle);
        displayOperateLayout = (LinearLayout) findViewById(R.id.contact_info_display_operate);
        displayLayout = (LinearLayout) findViewById(R.id.contact_info_display_layout);
        editLayout = (LinearLayout) findViewById(R.id.contact_info_edit_layout);
        backButton = (LinearLayout) findViewById(R.id.contacts_info_back);
        titleText = (TextView) findViewById(R.id.contacts_info_title);
        statusText = (TextView) findViewById(R.id.contacts_info_status);
        editButton = (LinearLayout) findViewById(R.id.contacts_info_edit);
        photoView = (RecyclingImageView) findViewById(R.id.contacts_info_photo);
        nameText = (TextView) findViewById(R.id.contacts_info_name);
        contactCompanyText = (TextView) findViewById(R.id.contacts_info_company);
        idLayout = (LinearLayout) findViewById(R.id.contacts_info_id_layout);
        idText = (TextView) findViewById(R.id.contacts_info_id);
        elraniaBtnLayout = (LinearLayout) findViewById(R.id.contacts_info_elrania_btn_layout_ll);
        callButtonLayout = (LinearLayout) findViewById(R.id.contacts_info_elrania_btn_call);
        msgButtonLayout = (LinearLayout) findViewById(R.id.contacts_info_elrania_btn_msg);
        pttButtonLayout = (LinearLayout) findViewById(R.id.contacts_info_elrania_btn_ptt);
        inviteMoneyLayout = (LinearLayout) findViewById(R.id.contacts_info_invite_send_money);
        inviteLayout = (LinearLayout) findViewById(R.id.contacts_info_invite_layout);
        sendMoneyLayout = (LinearLayout) findViewById(R.id.contacts_info_send_money_layout);
        operationView = findViewById(R.id.ll_opration);
        profileText = (TextView) findViewById(R.id.contacts_info_elrania_profile);
        phoneLayout = (LinearLayout) findViewById(R.id.contacts_info_phone_layout);
        emailLayout = (LinearLayout) findViewById(R.id.contacts_info_email_layout);
        homepageLayout = (LinearLayout) findViewById(R.id.contacts_info_homepage_layout);
        addressLayout = (LinearLayout) findViewById(R.id.contacts_info_address_layout);
        birthdayLayout = (LinearLayout) findViewById(R.id.contacts_info_birthday_layout);
        dateLayout = (LinearLayout) findViewById(R.id.contacts_info_date_layout);
        memberLayout = (LinearLayout) findViewById(R.id.contacts_info_member_layout);
        imLayout = (LinearLayout) findViewById(R.id.contacts_info_im_layout);
        noteLayout = (LinearLayout) findViewById(R.id.contacts_info_note_layout);
        createLayout = (LinearLayout) findViewById(R.id.contacts_info_create_layout);
        rootContainer = (RelativeLayout) findViewById(R.id.scroll_view_container);
        detailScrollView = (ScrollView) findViewById(R.id.scroll_view_details);
        operationsScrollLayout = (LinearLayout) findViewById(R.id.contacts_info_operations_scroll);
        operationsBottomLayout = (LinearLayout) findViewById(R.id.contacts_info_operations_bottom);
        blockBottomText = (TextView) findViewById(R.id.contacts_info_operations_bottom_block);
        favoriteBottomText = (TextView) findViewById(R.id.contacts_info_operations_bottom_favorite);
        blockScrollText = (TextView) findViewById(R.id.contacts_info_operations_scroll_block);
        favoriteScrollText = (TextView) findViewById(R.id.contacts_info_operations_scroll_favorite);

        View btAddFriend = findViewById(R.id.ll_add_friend);
        View smsAddFriend = findViewById(R.id.ll_sms);
        View llUnBlock = findViewById(R.id.ll_un_block);

        btAddFriend.setOnClickListener(this);
        smsAddFriend.setOnClickListener(this);
        llUnBlock.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing the text leaves edit mode open. Edit mode closes only on focus loss or Enter.
        if (id == R.id.profile_btn_cancle) {
            inputNickName.setText("");
        } else if (id == R.id.profile_btn_edit_nickname) {
            enterNicknameEdit();
        } else if (id == R.id.contacts_info_back) {
            finish();
        } else if (id == R.id.contacts_info_edit) {
            // App contacts and INFO screens get the account menu, phone-book contacts get the
            // contact menu, and other types ignore the edit button.
            switch (type) {
                case TYPE_ELRANIA:
                    showEditMenu();
                    break;
                case TYPE_SYSTEM:
                    showContactEditMenu();
                    break;
                case INFO:
                    showEditMenu();
                    break;
                default:
                    break;
            }
        } else if (id == R.id.contacts_info_elrania_btn_call) {
            AnalyticsLogger.getInstance().logEventWithValue("contactInfo", "freeCallBtn", 0L);
            // Both the call and message buttons read contactModel's user id. These buttons are
            // visible only on screens that set contactModel.
            callUser(contactModel.getUserId());
        } else if (id == R.id.contacts_info_elrania_btn_msg) {
            AnalyticsLogger.getInstance().logEventWithValue("contactInfo", "messageBtn", 0L);
            TZLog.d(TAG, "contacts_info_elrania_btn_msg--------clicked");
            ChatManager.getInstance().changeViewToChat(String.valueOf(contactModel.getUserId()), this);
        } else if (id == R.id.contacts_info_elrania_btn_ptt) {
            AnalyticsLogger.getInstance().logEventWithValue("contactInfo", "pushTalkBtn", 0L);
            requestPttPermission();
        } else if (id == R.id.ll_add_friend) {
            // A follower with a positive elraniaID is invited with its own data. Otherwise
            // dtContact is used and must be non-null.
            if (null != followerInfo && followerInfo.elraniaID > 0) {
                InviteFriendUtil.startInviteElraniaUserActivity(activity, followerInfo.userID, false, followerInfo.elraniaID, 0, followerInfo.displayName);
            } else {
                // If the user is blocked, showUnblockDialog offers to unblock and returns true,
                // and no invite is sent.
                if (UnblockUserManager.showUnblockDialog(activity, dtContact.getUserId())) {
                    return;
                }
                InviteFriendUtil.startInviteElraniaUserActivity(activity, dtContact.getUserId(), false, dtContact.getElraniaId(), dtContact.getCountryCode(), dtContact.getDisplayName());
            }
        } else if (id == R.id.ll_sms) {
            // Opens a chat keyed by the userId field, which every init method sets.
            ChatManager.getInstance().changeViewToChat(String.valueOf(userId), this);
        } else if (id == R.id.contacts_info_invite_layout) {
            AnalyticsLogger.getInstance().logEventWithValue("contactInfo", "inviteBtn", 0L);

            // The invite needs the sender's own name. Without one, a name dialog is shown first,
            // and inviteAllContacts runs after it is confirmed.
            String alias = MyProfileManager.getMyProfile() != null ? MyProfileManager.getMyProfile().getFullName() : "";
            if (alias != null && !"".equals(alias)) {
                inviteAllContacts();
            } else {
                InviteFriendUtil.showNameInputDialog(this, new DoneCallback() {
                    @Override
                    public void onConfirmed() {
                        inviteAllContacts();
                    }
                });
            }
        } else if (id == R.id.contacts_info_create_layout) {
            ContactManager.insertSystemContact(this, contactBean);
        } else if (id == R.id.contacts_info_operations_bottom_block
                || id == R.id.contacts_info_operations_scroll_block) {
            confirmBlockElraniaContact();
        } else if (id == R.id.contacts_info_operations_bottom_favorite
                || id == R.id.contacts_info_operations_scroll_favorite) {
            toggleFavorite();
        } else if (id == R.id.contacts_info_photo) {
            showImageInGallery();
        } else if (id == R.id.ll_un_block) {
            unblockUser();
        } else if (id == R.id.contacts_info_send_money_layout) {
            // If top-up requires binding first, showTopUpMustBindDialog shows that prompt and
            // returns true, and the top-up flow does not start.
            if (DialogUtil.showTopUpMustBindDialog(activity)) {
                return;
            }
            openTopup();
        }
    }

    /**
     * One receiver handles every registered action. Most branches act only when the broadcast's
     * user id equals the userId field, so broadcasts about other people are ignored.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d(TAG, "onReceive, action:" + intent.getAction());
            if (intent.getAction().equals(BroadcastActions.ACTION_DEACTIVATE)) {
                long userId = intent.getLongExtra("UserId", 0L);
                TZLog.d(TAG, "deactive...userId=" + userId);
                // A deactivated account shows a dialog whose button closes the screen, but only
                // when the deactivated user is the one on screen.
                if (userId > 0 && ContactInfoActivity.this.userId == userId) {
                    showBlockedDialog();
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_DELETE_RESULT)) {
                // The wait dialog is cancelled for any delete result. A missing errorCode reads as
                // -1 and is only logged.
                cancelPendingDialog();
                int result = intent.getIntExtra("errorCode", -1);
                if (result > -1) {
                    if (contactModel == null) {
                        TZLog.e(TAG, "no contact data error");
                        return;
                    }

                    if (result == 0) {
                        // Error code 0 means success: the contact list is flagged for refresh, and
                        // the screen closes if the deleted friend is the one on screen. Any other
                        // code shows the network error dialog.
                        LayoutContacts.addUiFlags(1);
                        long friendId = intent.getLongExtra("extra_userid", 0L);

                        if (friendId > 0 && ContactInfoActivity.this.userId == friendId) {
                            AppInfo.getInstance().setConnected(true);
                            AppInfo.getInstance().setLastCallTime(friendId);
                            finish();
                        }
                    } else {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }
                } else {
                    TZLog.e(TAG, "intent parsing error");
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_REFRESH_COMPLETE)) {
                TZLog.d(TAG, "ELRANIA_REFRESH_COMPLETE... isDeletingContact = " + deletingContact);

                if (!deletingContact) {
                    refreshView();
                }
                // If the user is now a known app contact and this class is on top of the activity
                // stack, it relaunches itself with FLAG_ACTIVITY_SINGLE_TOP. That goes through
                // onNewIntent with TYPE_ELRANIA instead of creating a second screen.
                ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(userId);
                List<Activity> activList = DTActivity.getActivities();
                Activity currentActivity = activList.get(activList.size() - 1);
                if (contact != null && currentActivity instanceof ContactInfoActivity) {
                    Intent activIntent = new Intent(activity, ContactInfoActivity.class);
                    activIntent.putExtra("type", Type.TYPE_ELRANIA);
                    activIntent.putExtra("ContactModel", contact);
                    activIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(activIntent);
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_INVITE_SUCCESS)) {
                Toast.makeText(ContactInfoActivity.this, context.getResources().getString(R.string.invite_user_success), Toast.LENGTH_SHORT).show();
                stopInviteCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.ACTION_INVITE_FAILED)) {
                Toast.makeText(ContactInfoActivity.this, context.getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
                stopInviteCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.ACTION_START_INVITE_TIMER)) {
                // Invite success and failure both stop the timer, so its failure toast appears
                // only when neither broadcast arrives before it fires.
                startInviteCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.ACTION_CONTACT_UPDATED)) {
                // Reloads the saved model by contact id. A card whose first number now matches a
                // phone-book contact becomes TYPE_SYSTEM, so the refreshView call that follows
                // rebuilds it as a phone-book contact.
                if (contactModel != null) {
                    ContactListItemModel model = ContactDataMgr.getInstance().getContactListItemByContactId(contactModel.getContactId());
                    if (model != null) {
                        ContactInfoActivity.this.intent.putExtra("ContactModel", model);
                    }
                } else if (type == Type.CARD && contactBean != null) {
                    String phoneNumber = PhoneNumberParser.parserPhoneNumber(contactBean.getPhoneNumberAt(0));
                    ContactListItemModel model = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
                    if (model != null) {
                        type = Type.TYPE_SYSTEM;
                        ContactInfoActivity.this.intent.putExtra("ContactModel", model);
                    }
                }
                refreshView();
            } else if (intent.getAction().equals(BroadcastActions.ACTION_USER_BLOCKED)) {
                long friendId = intent.getLongExtra("extra_userid", 0L);
                intent.getBooleanExtra("extra_isblock", false);
                // Blocking the user on screen closes the screen after cancelling the wait dialog
                // from confirmBlockElraniaContact.
                if (friendId > 0 && ContactInfoActivity.this.userId == friendId) {
                    AppInfo.getInstance().setConnected(true);
                    AppInfo.getInstance().setLastCallTime(friendId);
                    cancelPendingDialog();
                    finish();
                }
            } else if (intent.getAction().equals(BroadcastActions.ACTION_FRIEND_DELETED)) {
                long friendId = intent.getLongExtra("extra_userid", 0L);
                TZLog.d(TAG, " delete friend received friendId " + friendId + " curUserId " + userId);

                if (friendId > 0 && ContactInfoActivity.this.userId == friendId) {
                    finish();
                }
            }
        }
    };

    /**
     * DialogUtil builds and shows the dialog. Its positive button is rewired to dismiss the dialog
     * and close this activity, so a deactivated user's screen cannot stay open behind it.
     */
    public final void showBlockedDialog() {
        final CustomDialog dialog = DialogUtil.createDeactivatedUserDialog(activity);
        if (dialog != null) {
            dialog.getBuilder().getPositiveButtonView().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    activity.finish();
                }
            });
        }
    }

    /**
     * A SINGLE_TOP relaunch lands here. The stored intent and type are replaced, the launch point
     * is replaced only if the new intent carries one, and refreshView rebuilds the screen for the
     * new type.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            this.intent = intent;
            Serializable typeObj = intent.getSerializableExtra("type");
            type = (Type) typeObj;
            Serializable dataObj = intent.getSerializableExtra("launch_point");
            if (dataObj != null) {
                launchPoint = (LaunchPoint) dataObj;
            }
        }
        refreshView();
        registerLayoutListeners();
    }

    /**
     * contactModel is replaced before switchUnknownToElrania, which must run first so that
     * showElraniaInfo's own visibility settings win.
     */
    public final void initElraniaView(Intent intent) {
        displayOperateLayout.setVisibility(View.VISIBLE);
        contactModel = (ContactListItemModel) intent.getSerializableExtra("ContactModel");
        switchUnknownToElrania();
        this.showElraniaInfo(contactModel, true);
    }

    @Override
    public void onResume() {
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_INVITE_SUCCESS));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_INVITE_FAILED));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_START_INVITE_TIMER));

        // The action code is removed from the intent right after it is read, so returning to the
        // activity does not repeat the nickname edit (10) or the delete prompt (20).
        int ACTION_CODE = this.getIntent().getIntExtra("ACTION_CODE", -1);
        this.getIntent().removeExtra("ACTION_CODE");

        if (ACTION_CODE == 10) {
            editNicknameButton.performClick();
        } else if (ACTION_CODE == 20) {
            confirmDeleteElraniaContact();
        }
        super.onResume();
    }

    /**
     * Phone-book contact path. contactModel is read from the intent and must not be null. Any
     * linked account shows the app buttons, presence and id, and otherwise the invite panel is
     * shown. The panel's visibility is set before queryContactDetails, so email rows built later
     * get the invite tap only for contacts without an account.
     */
    public void initSystemView(Intent intent) {
        contactModel = (ContactListItemModel) intent.getSerializableExtra("ContactModel");
        userId = contactModel.getUserId();
        if (contactModel.isNeedShowNum()) {
            // The number suffix is added only when the model asks for it, which helps tell apart
            // contacts that share a name.
            nameText.setText(contactModel.getContactNameForUI() + contactModel.getContactShowNumString());
        } else {
            nameText.setText(contactModel.getContactNameForUI());
        }

        HeadImgMgr.getInstance().setImageView(contactModel.getContactId(), contactModel.getUserId(), contactModel.getSocialID(),
                contactModel.getPhotoUrl(), photoView);

        if (contactModel.getUserId() != 0) {
            inviteMoneyLayout.setVisibility(View.GONE);
            statusText.setVisibility(View.VISIBLE);
            elraniaBtnLayout.setVisibility(View.VISIBLE);
            idLayout.setVisibility(View.VISIBLE);

            if (contactModel.isNeedShowNum()) {
                titleText.setText(contactModel.getContactNameForUI() + "(" + contactModel.getContactNum() + ")");
            } else {
                titleText.setText(contactModel.getContactNameForUI());
            }
            String statusTxt = ChatStatusText.getPresenceText(contactModel.getUserId(), false);
            // Only an empty presence text hides the status line. Null or any other text leaves it
            // visible, and the text is set either way.
            if (statusTxt != null && statusTxt.isEmpty()) {
                statusText.setVisibility(View.GONE);
            } else {
                statusText.setVisibility(View.VISIBLE);
            }
            statusText.setText(statusTxt);
            idText.setText("" + contactModel.getElraniaId());
        } else {
            titleText.setText(R.string.info);
            statusText.setVisibility(View.GONE);
            elraniaBtnLayout.setVisibility(View.GONE);
            idLayout.setVisibility(View.GONE);
            inviteMoneyLayout.setVisibility(View.VISIBLE);

            inviteLayout.setOnClickListener(this);
        }

        editButton.setVisibility(View.VISIBLE);
        nameText.setVisibility(View.VISIBLE);
        createLayout.setVisibility(View.GONE);

        // Favorite buttons and their text use the local (contact id) favorite state for phone-book
        // contacts.
        showFavoriteButtons(contactModel);
        updateFavoriteText(true);

        queryContactDetails("" + contactModel.getContactId());
    }

    /**
     * Unknown-user path. It hides the edit button, app buttons, status and invite panel, and shows
     * the add-friend operations. The id row appears only for a nonzero id. The profile comes from
     * the cache or, for a known follower, is downloaded and comes back through onResultReceived.
     */
    public void initUnknownView(Intent intent) {
        dtContact = (DTContact) intent.getSerializableExtra("ContactModel");
        userId = dtContact.getUserId();
        TZLog.i(TAG, "showUnknownInfo...elraniaId=" + dtContact.getElraniaId());

        editButton.setVisibility(View.GONE);
        elraniaBtnLayout.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        inviteMoneyLayout.setVisibility(View.GONE);

        operationView.setVisibility(View.VISIBLE);
        titleText.setText(R.string.info);
        if (dtContact.getElraniaId() != 0) {
            idLayout.setVisibility(View.VISIBLE);
            idText.setText(String.valueOf(dtContact.getElraniaId()));
        } else {
            idLayout.setVisibility(View.GONE);
        }

        // An empty display name leaves whatever name text the view already holds.
        if (dtContact.getDisplayName() != null && !dtContact.getDisplayName().isEmpty()) {
            nameText.setText(dtContact.getDisplayName());
        }
        HeadImgMgr.getInstance().setImageView(dtContact.getContactId(), dtContact.getUserId(), 0L, null, null, dtContact.getDisplayName(), photoView);

        DTUserProfileInfo info = UserProfileCache.getInstance().getProfile(userId);
        if (info != null) {
            showProfileInfo(info);
        } else {
            DTFollowerInfo follower = FollowListManager.getInstance().findFollower(userId);

            // Only followers can be downloaded here. An unknown user who is not a follower gets no
            // profile details.
            if (follower != null) {
                FollowListUtil.downloadProfile2(follower);
            }
        }
    }

    @Override
    public void onStart() {
        // Runs before super.onStart. A profile download is started only when contactModel is set
        // and the user is a friend.
        if (contactModel != null) {
            refreshFriend(contactModel);
        }
        super.onStart();
    }

    /**
     * Friends not found by ContactDataMgr are skipped. For the rest, ContactManager decides
     * whether a download is needed.
     */
    public final void refreshFriend(ContactListItemModel contact) {
        DTFriend friend = ContactDataMgr.getInstance().getFriend(contact.getUserId());
        if (friend == null) {
            return;
        }
        ContactManager.downloadFriendProfileIfNeeded(friend);
    }

    /**
     * Send money needs top-up enabled for this user and at least one phone row. The click listener
     * is attached only when the entry is shown.
     */
    public final void updateSendMoneyLayout() {
        if (InteTopupManager.getInstance().isUserEnabled()
                && phoneLayout != null
                && phoneLayout.getChildCount() > 0) {
            sendMoneyLayout.setVisibility(View.VISIBLE);
            sendMoneyLayout.setOnClickListener(this);
        } else {
            sendMoneyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hardware-menu version for app contacts. The six positions map, in order, to edit name,
     * delete, block, call, message and talk, and the last three are forwarded as clicks on the
     * matching buttons. The popup is placed using the bottom operations bar's height plus 3.
     */
    public final void showElraniaMenu() {
        TZLog.d(TAG, "showDTContactInfoMenu");
        String[] menuItems = null;
        int[] icons = null;
        String mItemFirst = getResources().getString(R.string.menu_edit_name);
        String mItemSecond = getResources().getString(R.string.menu_delete);
        String mItemThird = getResources().getString(R.string.menu_block);
        String mItemFourth = getResources().getString(R.string.menu_call);
        String mItemFifth = getResources().getString(R.string.menu_msg);
        String mItemSixth = getResources().getString(R.string.menu_talk);

        final PopupMenu menu = new PopupMenu(this);
        menuItems = new String[]{mItemFirst, mItemSecond, mItemThird, mItemFourth, mItemFifth, mItemSixth};
        icons = new int[]{R.drawable.popup_menu_icon_edit, R.drawable.icon_group_del,
                R.drawable.popup_menu_icon_delete, R.drawable.icon_calls_white4,
                R.drawable.icon_messages_white4, R.drawable.icon_voice_white4};
        menu.addItems(menuItems, icons);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                switch (position) {
                    case 0:
                        enterNicknameEdit();
                        break;
                    case 1:
                        confirmDeleteElraniaContact();
                        break;
                    case 2:
                        confirmBlockElraniaContact();
                        break;
                    case 3:
                        callButtonLayout.performClick();
                        break;
                    case 4:
                        msgButtonLayout.performClick();
                        break;
                    case 5:
                        pttButtonLayout.performClick();
                        break;
                }
                menu.dismiss();
            }
        });

        int top = 0;
        if (operationsBottomLayout != null) {
            top = operationsBottomLayout.getHeight();
        }

        menu.showAtLocation(rootLayout, Gravity.LEFT, top + 3);
    }

    public final void showSystemMenu() {
        TZLog.d(TAG, "showDTSystemContactInfoMenu");
        String[] menuItems = null;
        final int[] icons;
        String mItemFirst = getResources().getString(R.string.contacts_edit_title);
        String mItemSecond = getResources().getString(R.string.contacts_delete_contact);
        String mItemThird = getResources().getString(R.string.menu_block);
        String mItemFourth = getResources().getString(R.string.menu_call);
        String mItemFifth = getResources().getString(R.string.menu_msg);
        String mItemSixth = getResources().getString(R.string.menu_talk);

        final PopupMenu menu = new PopupMenu(this);
        // The item set is chosen from elraniaBtnLayout visibility, and the listener tests it
        // again, so the two must agree when the item is tapped.
        if (elraniaBtnLayout.getVisibility() == View.GONE) {
            // With exactly one phone row, call and message can be offered without asking which
            // number. For example, in the four-item menu a tap on position 2 (call) becomes 3 in
            // the listener and clicks that row's call icon.
            if (phoneLayout.getChildCount() == 1) {
                menuItems = new String[]{mItemFirst, mItemSecond, mItemFourth, mItemFifth};
                icons = new int[]{R.drawable.popup_menu_icon_edit, R.drawable.popup_menu_icon_delete, R.drawable.icon_calls_white4, R.drawable.icon_messages_white4};
            } else {
                // With zero or several rows, only edit and delete are offered, so positions 0 and
                // 1 are the only ones that reach the switch.
                menuItems = new String[]{mItemFirst, mItemSecond};
                icons = new int[]{R.drawable.popup_menu_icon_edit, R.drawable.popup_menu_icon_delete};
            }
        } else {
            menuItems = new String[]{mItemFirst, mItemSecond, mItemThird, mItemFourth, mItemFifth, mItemSixth};
            icons = new int[]{R.drawable.popup_menu_icon_edit, R.drawable.icon_group_del,
                    R.drawable.popup_menu_icon_delete, R.drawable.icon_calls_white4,
                    R.drawable.icon_messages_white4, R.drawable.icon_voice_white4};
        }

        menu.addItems(menuItems, icons);
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Without the Elrania buttons the block item is missing, so later items shift by one
                if (elraniaBtnLayout.getVisibility() == View.GONE && position >= 2 && position < 5) {
                    position++;
                }
                switch (position) {
                    case 0:
                        // Edit opens the phone-book editor for a plain contact, and nickname
                        // editing when the app buttons are showing.
                        if (elraniaBtnLayout.getVisibility() == View.GONE) {
                            ContactManager.editSystemContact(activity, contactModel);
                        } else {
                            enterNicknameEdit();
                        }
                        break;
                    case 1:
                        if (elraniaBtnLayout.getVisibility() == View.GONE) {
                            confirmDeleteSystemContact();
                        } else {
                            confirmDeleteElraniaContact();
                        }
                        break;
                    case 2:
                        if (elraniaBtnLayout.getVisibility() == View.GONE) {
                            confirmDeleteSystemContact();
                        } else {
                            confirmBlockElraniaContact();
                        }
                        break;
                    case 3:
                        if (elraniaBtnLayout.getVisibility() == View.GONE) {
                            // The single row's icon is clicked instead of acting directly, so the
                            // number goes through the same onClickCall or SMS rewriting as a
                            // manual tap.
                            if (phoneLayout.getChildCount() == 1) {
                                ImageView itemView = (ImageView) phoneLayout.getChildAt(0).findViewById(R.id.contacts_info_item_call);
                                if (itemView != null) {
                                    itemView.performClick();
                                }
                            }
                        } else {
                            callButtonLayout.performClick();
                        }
                        break;
                    case 4:
                        if (elraniaBtnLayout.getVisibility() == View.GONE) {
                            if (phoneLayout.getChildCount() == 1) {
                                ImageView itemView = (ImageView) phoneLayout.getChildAt(0).findViewById(R.id.contacts_info_item_sms);
                                if (itemView != null) {
                                    itemView.performClick();
                                }
                            }
                        } else {
                            msgButtonLayout.performClick();
                        }
                        break;
                    case 5:
                        pttButtonLayout.performClick();
                        break;
                }
                menu.dismiss();
            }
        });
        int top = 0;
        if (operationsBottomLayout != null) {
            top = operationsBottomLayout.getHeight();
        }
        menu.showAtLocation(rootLayout, Gravity.LEFT, top + 3);
    }

    public final void showFavoriteButtons(ContactListItemModel contactModel) {
        // The favorite buttons stay as the layout set them when the model has neither a phone-book
        // contact id nor a known user id. Otherwise both copies are shown.
        if (contactModel.getContactId() == 0 && !DBContactManager.isUserExist(contactModel.getUserId())) {
            return;
        }

        favoriteBottomText.setVisibility(View.VISIBLE);
        favoriteScrollText.setVisibility(View.VISIBLE);
    }

    /**
     * Follower path. userId, avatar, name and id come from the DTFollowerInfo extra, the app
     * buttons and invite panel are hidden, and the profile is shown from cache or downloaded. A
     * download result arrives later through onResultReceived as command 276.
     */
    public final void initFollowerView(Intent intent) {
        followerInfo = (DTFollowerInfo) intent.getSerializableExtra("ContactModel");
        userId = followerInfo.userID;
        HeadImgMgr.getInstance().setImageView(followerInfo.userID, HeadImgMgr.HeaderType.Elrania, photoView, followerInfo.displayName);

        elraniaBtnLayout.setVisibility(View.GONE);
        inviteMoneyLayout.setVisibility(View.GONE);
        nameText.setText(followerInfo.displayName);

        idText.setText(String.valueOf(followerInfo.elraniaID));
        operationView.setVisibility(View.VISIBLE);
        titleText.setText(R.string.info);
        statusText.setVisibility(View.GONE);

        TZLog.d(TAG, "show foller info userId = " + followerInfo.userID + " name = " + followerInfo.displayName);

        DTUserProfileInfo profileInfo = UserProfileCache.getInstance().getProfile(userId);
        if (profileInfo == null) {
            TZLog.d(TAG, "download the profile of the follower");
            FollowListUtil.downloadProfile2(followerInfo);
        } else {
            showProfileInfo(profileInfo);
        }
    }

    /**
     * Looks up the profile section views and hides every section, so later profile data can only
     * reveal sections. Text views are found after the hiding because nothing above needs them.
     */
    public final void initFollowerViews() {
        genderLayout = (RelativeLayout) findViewById(R.id.follower_gender_layout);
        genderText = (TextView) findViewById(R.id.contact_info_gender);
        genderIcon = (ImageView) findViewById(R.id.contact_info_gender_icon);
        genderDivider = findViewById(R.id.devider_gender_birthday);

        birthdayItemLayout = (RelativeLayout) findViewById(R.id.follower_birthday_layout);

        companyItemLayout = (RelativeLayout) findViewById(R.id.follower_company_layout);

        companySchoolDivider = findViewById(R.id.devider_company_school);

        schoolItemLayout = (RelativeLayout) findViewById(R.id.follower_school_layout);

        addressItemLayout = (LinearLayout) findViewById(R.id.follower_address_layout);

        aboutMeLayout = (LinearLayout) findViewById(R.id.info_about_me_layout);
        aboutMeText = (TextView) findViewById(R.id.tv_follow_info_about);

        //initial state
        genderLayout.setVisibility(View.GONE);
        birthdayItemLayout.setVisibility(View.GONE);
        companyItemLayout.setVisibility(View.GONE);
        schoolItemLayout.setVisibility(View.GONE);
        addressItemLayout.setVisibility(View.GONE);
        aboutMeLayout.setVisibility(View.GONE);

        birthdayText = (TextView) findViewById(R.id.follower_birth_text);
        companyText = (TextView) findViewById(R.id.follower_company);
        schoolText = (TextView) findViewById(R.id.follower_school);
        countryText = (TextView) findViewById(R.id.follower_country);
        cityText = (TextView) findViewById(R.id.follower_city);
        stateText = (TextView) findViewById(R.id.follower_state);
    }

    /**
     * Reveals each profile section that has data. A gender of -1 hides the gender row, 0 shows
     * male and any other value shows female. Each divider shows only when the items on both sides
     * are visible. The address block is only ever shown here, never hidden, so it keeps its
     * earlier state when all address parts are empty.
     */
    public final void showProfileInfo(DTUserProfileInfo profileInfo) {
        if (profileInfo == null) {
            return;
        }

        TZLog.d(TAG, "gender = " + profileInfo.gender);
        if (profileInfo.gender == -1) {
            genderLayout.setVisibility(View.GONE);
        } else {
            genderLayout.setVisibility(View.VISIBLE);
            if (profileInfo.gender == 0) {
                genderText.setText(getResources().getString(R.string.male));
                genderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_profile_male));
            } else {
                genderText.setText(getResources().getString(R.string.female));
                genderIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_profile_female));
            }
        }

        String birthdate = profileInfo.birthday;
        TZLog.d(TAG, "birthday = " + birthdate);
        if (birthdate == null || birthdate.isEmpty()) {
            birthdayItemLayout.setVisibility(View.GONE);
        } else {
            birthdayItemLayout.setVisibility(View.VISIBLE);
            birthdayText.setText(profileInfo.birthday);
        }

        //the boundary between the gender and the birthday item;
        if (genderLayout.getVisibility() == View.VISIBLE && birthdayItemLayout.getVisibility() == View.VISIBLE) {
            genderDivider.setVisibility(View.VISIBLE);
        } else {
            genderDivider.setVisibility(View.GONE);
        }

        String company = profileInfo.company;
        String school = profileInfo.school;
        TZLog.d(TAG, "company = " + company);
        TZLog.d(TAG, "school = " + school);

        if (company == null || company.isEmpty()) {
            companyItemLayout.setVisibility(View.GONE);
        } else {
            companyItemLayout.setVisibility(View.VISIBLE);
            companyText.setText(company);
        }

        if (school == null || school.isEmpty()) {
            schoolItemLayout.setVisibility(View.GONE);
        } else {
            schoolItemLayout.setVisibility(View.VISIBLE);
            schoolText.setText(school);
        }

        if (companyItemLayout.getVisibility() == View.VISIBLE && schoolItemLayout.getVisibility() == View.VISIBLE) {
            companySchoolDivider.setVisibility(View.VISIBLE);
        } else {
            companySchoolDivider.setVisibility(View.GONE);
        }

        String aboutme = profileInfo.aboutme;
        if (aboutme == null || aboutme.isEmpty()) {
            aboutMeLayout.setVisibility(View.GONE);
        } else {
            aboutMeLayout.setVisibility(View.VISIBLE);
            aboutMeText.setText(profileInfo.aboutme);
        }

        String country = "";
        String city = "";
        String state = "";

        if (profileInfo.address_country != null && !profileInfo.address_country.isEmpty()) {
            country = profileInfo.address_country;
        }

        if (profileInfo.address_city != null && !profileInfo.address_city.isEmpty()) {
            city = profileInfo.address_city;
        }

        if (profileInfo.address_state != null && !profileInfo.address_state.isEmpty()) {
            state = profileInfo.address_state;
        }

        // Any one non-empty part is enough to show the block. Missing parts are set to empty
        // strings so old text does not remain.
        if (!country.isEmpty() || !city.isEmpty() || !state.isEmpty()) {
            addressItemLayout.setVisibility(View.VISIBLE);
            countryText.setText(country);
            cityText.setText(city);
            stateText.setText(state);
        }
    }

    /**
     * Contact id 0 means there is no phone-book entry, and the method returns without a dialog.
     * After OK, deletingContact blocks refreshes until DBContactManager runs the callback, which
     * cancels the wait dialog and closes the screen.
     */
    public final void confirmDeleteSystemContact() {
        TZLog.d(TAG, "deleteSystemContact contactid = " + contactModel.getContactId());
        if (contactModel.getContactId() == 0) return;

        String name = contactModel.getContactName();
        CustomDialog.createWithNoteAndTwoButtons(
                this, getString(R.string.delete),
                getString(R.string.delete_contact_confirm, name, name),
                null, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                    }
                }, getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        deletingContact = true;

                        showWaitingDialog(R.string.wait);
                        DBContactManager.deleteContactThenRun(contactModel.getContactId(), new Runnable() {
                            @Override
                            public void run() {
                                cancelPendingDialog();
                                finish();
                                deletingContact = false;
                            }
                        });
                    }
                }
        );
    }

    /**
     * Account edit menu. With caller id available the positions are 0 caller id, 1 block and 2
     * delete, and without it 0 delete and 1 block. The listener re-checks canSetCallerId to map
     * position 0. Users with an id of 0 or less get no menu, only a log line.
     */
    public final void showEditMenu() {
        String[] items;
        int[] icons;
        getResources().getString(R.string.menu_edit_name);
        getResources().getString(R.string.contacts_edit_title);
        String mItemDelete = getResources().getString(R.string.menu_delete);
        String mItemTwo = this.getResources().getString(R.string.menu_block);
        String blocked = this.getResources().getString(R.string.callerid_setting_contact_edit_callerid);
        final PopupMenu dv;

        if (canSetCallerId()) {
            items = new String[]{blocked, mItemTwo, mItemDelete};
            icons = new int[]{R.drawable.icon_set_caller_id, R.drawable.popup_menu_icon_delete, R.drawable.icon_group_del};
        } else {
            items = new String[]{mItemDelete, mItemTwo};
            icons = new int[]{R.drawable.icon_group_del, R.drawable.popup_menu_icon_delete};
        }

        dv = new PopupMenu(this);

        if (contactModel.getUserId() > 0) {
            TZLog.i(TAG, "dtusermodel userid is " + contactModel.getUserId() + " contactid is " + contactModel.getContactId());
            dv.addItems(items, icons);
            dv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (position == 0) {
                        if (canSetCallerId()) {
                            showCallerIdSelector();
                        } else {
                            confirmDeleteElraniaContact();
                        }
                    } else if (position == 1) {
                        confirmBlockElraniaContact();
                    } else if (position == 2) {
                        confirmDeleteElraniaContact();
                    }
                    dv.dismiss();
                }
            });
            dv.showBelow(editButton);
        } else {
            TZLog.e(TAG, "User ID is " + contactModel.getUserId());
        }
    }

    /**
     * Phone-book edit menu, shown only for a positive contact id. Position 0 always edits. With
     * caller id, 1 opens the selector and 2 deletes, and without it 1 deletes.
     */
    public final void showContactEditMenu() {
        if (contactModel.getContactId() > 0) {
            String mItemOne = this.getResources().getString(R.string.contacts_edit_title);
            String mItemTwo = this.getResources().getString(R.string.contacts_delete_contact);
            String blocked = this.getResources().getString(R.string.callerid_setting_contact_edit_callerid);
            final String[] items;
            final int[] icons;

            if (canSetCallerId()) {
                items = new String[]{mItemOne, blocked, mItemTwo};
                icons = new int[]{R.drawable.popup_menu_icon_edit, R.drawable.icon_set_caller_id, R.drawable.popup_menu_icon_delete};
            } else {
                items = new String[]{mItemOne, mItemTwo};
                icons = new int[]{R.drawable.popup_menu_icon_edit, R.drawable.popup_menu_icon_delete};
            }

            final PopupMenu dv = new PopupMenu(this);

            dv.addItems(items, icons);
            dv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    if (position == 0) {
                        ContactManager.editSystemContact(activity, contactModel);
                    } else if (position == 1) {
                        if (canSetCallerId()) {
                            showCallerIdSelector();
                        } else {
                            confirmDeleteSystemContact();
                        }
                    } else if (position == 2) {
                        confirmDeleteSystemContact();
                    }
                    dv.dismiss();
                }
            });
            dv.showBelow(editButton);
        } else {
            TZLog.e(TAG, "Contact ID is " + contactModel.getContactId());
        }
    }

    /**
     * Fires only if the timer is not stopped first. That happens when neither
     * ACTION_INVITE_SUCCESS nor ACTION_INVITE_FAILED arrives, and the listener then shows the
     * failure toast itself.
     */
    public DTTimer.OnTimerListener inviteCallCreditListener = new DTTimer.OnTimerListener() {
        @Override
        public void onTimer(DTTimer timer) {
            Toast.makeText(ContactInfoActivity.this, ContactInfoActivity.this.getResources().getString(R.string.invite_user_failed), Toast.LENGTH_SHORT).show();
        }
    };

    public void startInviteCreditTimer() {
        TZLog.i(TAG, "invite creidt start timer");
        // stopInviteCreditTimer stops any running timer and nulls the field, so the null check
        // that follows always builds a new timer rather than restarting an old one.
        stopInviteCreditTimer();
        if (inviteCreditTimer == null) {
            inviteCreditTimer = new DTTimer(10000L, false, inviteCallCreditListener);
        }

        inviteCreditTimer.start();
    }

    public void stopInviteCreditTimer() {
        TZLog.i(TAG, "invite creidt stop timer");
        if (this.inviteCreditTimer != null) {
            this.inviteCreditTimer.stop();
            this.inviteCreditTimer = null;
        }
    }

    /**
     * Undoes onCreate and onResume registrations: pending keyboard messages, the broadcast
     * receiver, the invite timer, the command listener, the credit popup's registrations and the
     * SMS manager's indicator and listener.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        messageHandler.removeMessages(1);
        unregisterReceiver(receiver);
        stopInviteCreditTimer();

        ChatEventDispatcher.getInstance().unregisterListener(this);

        if (creditPopup != null) {
            creditPopup.unregisterAll();
        }
        SmsManager.getInstance().dismissIndicator();
        SmsManager.getInstance().setListener(null);
        TZLog.d(TAG, String.format("onDestroy"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key is consumed for every type. Only app, phone-book and INFO contacts get a
        // menu, and the others just swallow the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            TZLog.d(TAG, "onKeyDown Menu key pressed " + type);
            switch (type) {
                case TYPE_ELRANIA:
                    showElraniaMenu();
                    break;
                case TYPE_SYSTEM:
                    showSystemMenu();
                    break;
                case INFO:
                    showElraniaMenu();
                    break;
                default:
                    break;
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * A number accepted by InputValidator is returned as validated. Otherwise a leading "+" number
     * goes through getProcessedString and any other number through parserPhoneNumber. Either
     * parser may return null, and the callers then fall back to the raw number.
     */
    public final String normalizePhone(String phoneNum) {
        if (phoneNum == null) {
            return null;
        }
        String number = phoneNum;
        String parsedPhone = InputValidator.validate(number);
        if (parsedPhone != null) {
            number = parsedPhone;
            return number;
        } else {
            if (number.startsWith("+")) {
                number = PhoneNumberParser.getProcessedString(number);
            } else {
                number = PhoneNumberParser.parserPhoneNumber(number);
            }
        }

        return number;
    }

    /**
     * Single-value rows such as birthday and note. Empty values add nothing and leave the
     * section's visibility unchanged. Rows join extraViews for divider handling.
     */
    public final void addInfoItem(LinearLayout ll, String typeString, String valueText) {
        if (valueText == null || valueText.isEmpty()) {
            return;
        }

        ll.setVisibility(View.VISIBLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = li.inflate(R.layout.contacts_info_item, null);

        TextView tv_type = (TextView) itemView.findViewById(R.id.contacts_info_item_type);
        TextView tv_value = (TextView) itemView.findViewById(R.id.contacts_info_item_value);
        itemView.findViewById(R.id.deviler_view);

        tv_type.setText(typeString);
        tv_value.setText(valueText);

        ll.addView(itemView);
        extraViews.add(itemView);
    }

    /**
     * Inflates one address row into addressLayout. Each part whose value is exactly the empty
     * string keeps the layout's default state, and every other part is made visible with its text.
     */
    public final void addAddressView(int typeResId, String country, String province, String city, String street, String code) {
        addressLayout.setVisibility(View.VISIBLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = li.inflate(R.layout.contacts_info_item_address, null);

        TextView tv_type = (TextView) itemView.findViewById(R.id.contacts_info_item_address_type);
        TextView tv_country = (TextView) itemView.findViewById(R.id.contacts_info_item_address_country);
        TextView tv_province = (TextView) itemView.findViewById(R.id.contacts_info_item_address_province);
        TextView tv_city = (TextView) itemView.findViewById(R.id.contacts_info_item_address_city);
        TextView tv_street = (TextView) itemView.findViewById(R.id.contacts_info_item_address_street);
        TextView tv_code = (TextView) itemView.findViewById(R.id.contacts_info_item_address_code);

        tv_type.setText(typeResId);

        if (!"".equals(country)) {
            tv_country.setVisibility(View.VISIBLE);
            tv_country.setText(country);
        }
        if (!"".equals(province)) {
            tv_province.setVisibility(View.VISIBLE);
            tv_province.setText(province);
        }
        if (!"".equals(city)) {
            tv_city.setVisibility(View.VISIBLE);
            tv_city.setText(city);
        }
        if (!"".equals(street)) {
            tv_street.setVisibility(View.VISIBLE);
            tv_street.setText(street);
        }
        if (!"".equals(code)) {
            tv_code.setVisibility(View.VISIBLE);
            tv_code.setText(code);
        }

        addressLayout.addView(itemView);
        addressViews.add(itemView);
    }

    @Override
    public void onResultReceived(int commandId, Object result) {
        // Only command 276 is handled, and only error code 0 changes the screen. The profile is
        // cached and shown, and for an account without a phone-book entry the profile's full name
        // replaces the contact name before showElraniaInfo redraws the name.
        if (commandId == 276) {
            DTDownloadProfileResponse resp = (DTDownloadProfileResponse) result;
            if (resp.getErrCode() == 0) {
                LayoutContacts.addUiFlags(1);
                DTUserProfileInfo profileInfo = resp.profileInfo;
                //put it into cache
                UserProfileCache.getInstance().putProfile(profileInfo);
                showProfileInfo(profileInfo);
                if (contactModel != null) {
                    boolean showName = false;
                    // use the name from profile, if there is no contact bind
                    if (contactModel.getContactId() == 0) {
                        updateContactName(contactModel, profileInfo);
                        showName = true;
                    }
                    showElraniaInfo(contactModel, showName);
                }
            }
        }
    }

    /**
     * Shared by the app and INFO paths. It sets userId, optionally rebuilds the name, and shows
     * presence, id and avatar. A linked phone-book contact's details are then queried
     * asynchronously. Without a contact id, flag 1 shows the profile text and flag 16 shows a
     * profile stored in the database. Favorite state is read by user id.
     */
    public final void showElraniaInfo(ContactListItemModel contact, boolean resetName) {
        TZLog.d(TAG, "showDingoneInfo userId = " + contact.getUserId() + " name = " + contact.getContactNameForUI());
        userId = contact.getUserId();
        if (resetName) {
            this.resetElraniaNameTextView();
        }

        // Set after switchUnknownToElrania has turned the panel on, so app contacts end with it
        // hidden.
        inviteMoneyLayout.setVisibility(View.GONE);

        String statusTxt = ChatStatusText.getPresenceText(contact.getUserId(), false);
        if (statusTxt != null && statusTxt.isEmpty()) {
            statusText.setVisibility(View.GONE);
        } else {
            statusText.setVisibility(View.VISIBLE);
        }
        statusText.setText(statusTxt);

        idText.setText("" + contact.getElraniaId());
        HeadImgMgr.getInstance().setImageView(contact.getContactId(), contact.getUserId(), contact.getSocialID(), null, photoView);

        TZLog.d(TAG, "showDingoneInfo, contact id:" + contact.getContactId() + "; flag:" + contact.getFlag());
        if (contact.getContactId() != 0) {
            queryContactDetails("" + contact.getContactId());
        } else {
            int flag = contact.getFlag();
            switch (flag) {
                case 1:
                    profileText.setVisibility(View.VISIBLE);
                    break;
                case 16:
                    DTUserProfileInfo pfInfo = DBContactManager.getUserProfile(contact.getUserId());
                    TZLog.d(TAG, "DTUserProfileInfo, info:" + pfInfo);
                    if (pfInfo != null) {
                        showProfileInfo(pfInfo);
                    }
                    break;
                default:
                    break;
            }
        }

        updateOperationVisibility(contact);

        showFavoriteButtons(contact);
        updateFavoriteText(false);
    }

    /**
     * Builds the header and name text from nickname, raw name and number suffix. For example,
     * nickname "Coach" with raw name "Desk" and no number suffix gives "Coach(Desk)". When both
     * are missing, the text becomes the id label plus the account id, and the separate id row is
     * hidden so the id is not shown twice.
     */
    public final void resetElraniaNameTextView() {
        boolean noNick = contactModel.getNickName() == null || contactModel.getNickName().isEmpty();
        TZLog.d(TAG, "resetElraniaNameTextView, noNick:" + noNick);
        String contactNameRaw = contactModel.getContactNameRaw();
        String contactShowNum = contactModel.getContactShowNumString();
        String nickName = contactModel.getNickName();
        TZLog.d(TAG, "resetElraniaNameTextView, contactNameRaw:" + contactNameRaw);
        TZLog.d(TAG, "resetElraniaNameTextView, contactShowNum:" + contactShowNum);
        TZLog.d(TAG, "resetElraniaNameTextView, nickName:" + nickName);
        TZLog.d(TAG, "resetElraniaNameTextView, isNeedShowNum:" + contactModel.isNeedShowNum());
        if (contactModel.isNeedShowNum()) {
            String name;
            if (noNick) {
                name = contactModel.getContactNameRaw() + contactModel.getContactShowNumString();
            } else {
                // With a number suffix the parts are joined without separators: nickname, number
                // suffix, then raw name.
                name = contactModel.getNickName() + contactModel.getContactShowNumString() + contactModel.getContactNameRaw();
            }
            nameText.setText(name);
            titleText.setText(name);
        } else {
            String name;
            if (noNick) {
                name = contactModel.getContactNameRaw();
            } else {
                name = contactModel.getNickName() + "(" + contactModel.getContactNameRaw() + ")";
            }
            if (name == null || name.isEmpty()) {
                name = activity.getResources().getString(R.string.elrania_id) + contactModel.getElraniaId();
                if (idLayout != null) {
                    idLayout.setVisibility(View.GONE);
                }
            }
            nameText.setText(name);
            titleText.setText(name);
        }
        LayoutContacts.addUiFlags(1);
    }

    /**
     * Unknown-user screens only. A blocked user gets the unblock button in place of add-friend.
     * Otherwise unblock is hidden, and add-friend is restored only while the operations view
     * itself is visible.
     */
    public final void showBlockUserInfo() {
        if (dtContact == null) {
            return;
        }
        TZLog.d(TAG, "showBlockUserInfo " + dtContact.getUserId());
        if (dtContact != null && UnblockUserManager.getInstance().isBlocked(dtContact.getUserId())) {
            TZLog.d(TAG, "is block user " + dtContact.getUserId());
            View addFriend = operationView.findViewById(R.id.ll_add_friend);
            if (null != addFriend && addFriend.getVisibility() == View.VISIBLE) {
                addFriend.setVisibility(View.GONE);
            }

            View unBlock = operationView.findViewById(R.id.ll_un_block);
            if (null != unBlock && unBlock.getVisibility() == View.GONE) {
                unBlock.setVisibility(View.VISIBLE);
            }
        } else {
            TZLog.d(TAG, "is not block user " + dtContact.getUserId());
            View unBlock = operationView.findViewById(R.id.ll_un_block);
            if (null != unBlock && unBlock.getVisibility() == View.VISIBLE) {
                unBlock.setVisibility(View.GONE);
            }

            if (operationView.getVisibility() == View.VISIBLE) {
                View addFriend = operationView.findViewById(R.id.ll_add_friend);
                if (null != addFriend && addFriend.getVisibility() == View.GONE) {
                    addFriend.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public final void updateOperationVisibility(ContactListItemModel contact) {
        // The block buttons are hidden for any model with a phone-book contact id or a known user.
        // For other models they are left as they are.
        if ((contact.getContactId() == 0) && !DBContactManager.isUserExist(contact.getUserId())) {
            return;
        }

        blockBottomText.setVisibility(View.GONE);
        blockScrollText.setVisibility(View.GONE);
    }

    public final void updateContactName(ContactListItemModel model, DTUserProfileInfo profileInfo) {
        // Changes the in-memory model only. showElraniaInfo then redraws the name from it.
        model.setContactName(profileInfo.getFullName());
    }

    /**
     * Turns on the views initUnknownView hides. It must run before showElraniaInfo, which hides
     * the invite panel again.
     */
    public void switchUnknownToElrania() {
        TZLog.i(TAG, "switchUnknowToElrania");
        if (editButton != null && editButton.getVisibility() == View.GONE) {
            editButton.setVisibility(View.VISIBLE);
        }
        if (elraniaBtnLayout != null && elraniaBtnLayout.getVisibility() == View.GONE) {
            elraniaBtnLayout.setVisibility(View.VISIBLE);
        }
        if (statusText != null && statusText.getVisibility() == View.GONE) {
            statusText.setVisibility(View.VISIBLE);
        }

        if (inviteMoneyLayout != null && inviteMoneyLayout.getVisibility() == View.GONE) {
            inviteMoneyLayout.setVisibility(View.VISIBLE);
        }

        // The operations view holds the add-friend actions, which do not apply to an app contact.
        if (operationView != null && operationView.getVisibility() == View.VISIBLE) {
            operationView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the screen for the current type from the stored intent, then updates block state.
     * Each call registers for command 276 again and requests the balance again. INFO screens keep
     * the edit button only when the app buttons ended up visible, and followers never show it.
     */
    public void refreshView() {
        TZLog.d(TAG, "refreshView...mType=" + type);
        switch (type) {
            case TYPE_ELRANIA:
                initElraniaView(intent);
                break;
            case TYPE_SYSTEM:
                initSystemView(intent);
                break;
            case TYPE_UNKNOWN:
                initUnknownView(intent);
                break;
            case CARD:
                // A card shows only the create-contact action. The edit button, app buttons, id
                // and invite panel are hidden before binding.
                contactBean = (ContactBean) intent.getSerializableExtra("ContactModel");
                inviteMoneyLayout.setVisibility(View.GONE);
                elraniaBtnLayout.setVisibility(View.GONE);
                editButton.setVisibility(View.GONE);
                idLayout.setVisibility(View.GONE);
                createLayout.setVisibility(View.VISIBLE);
                bindContactBean(contactBean);
                break;
            case INFO:
                initElraniaView(intent);
                editButton.setVisibility(View.GONE);
                if (elraniaBtnLayout.getVisibility() == View.VISIBLE) {
                    editButton.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_FOLLOWER_INFO:
                initFollowerView(intent);
                editButton.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        showBlockUserInfo();
        ChatEventDispatcher.getInstance().registerListener(276, this);
        TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
    }

    /**
     * Phone-book contacts check the local favorite list by contact id, and others check the app
     * favorite list by user id. Both favorite texts are set to the same string.
     */
    public final void updateFavoriteText(boolean isLocalContact) {
        int stringId = R.string.contacts_operations_bar_text_add_favorite;
        if (isLocalContact) {
            if (FavoriteManager.getInstance().isLocalFavorite(contactModel.getContactId())) {
                stringId = R.string.contacts_operations_bar_text_remove_favorite;
            }
        } else {
            if (FavoriteManager.getInstance().isElraniaFavorite(contactModel.getUserId())) {
                stringId = R.string.contacts_operations_bar_text_remove_favorite;
            }
        }

        String text = activity.getResources().getString(stringId);
        favoriteBottomText.setText(text);
        favoriteScrollText.setText(text);
    }

    /**
     * Only TYPE_ELRANIA, INFO and TYPE_SYSTEM toggle anything. contactModel must be non-null for
     * all types, because its contact id is read first.
     */
    public final void toggleFavorite() {
        long contactId = contactModel.getContactId();
        long userId = this.userId;

        // App and INFO contacts toggle on the app favorite state and flag both contact-list
        // refresh groups. Phone-book contacts toggle on the local state and flag only group 2.
        // Both call the same add and remove methods with user id and contact id.
        if ((type == Type.TYPE_ELRANIA) || (type == Type.INFO)) {
            if (FavoriteManager.getInstance().isElraniaFavorite(userId)) {
                FavoriteManager.getInstance().removeFavorite(userId, contactId);
            } else {
                FavoriteManager.getInstance().addFavorite(userId, contactId);
            }
            updateFavoriteText(false);
            LayoutContacts.addUiFlags(1);
            LayoutContacts.addUiFlags(2);
        } else if (type == Type.TYPE_SYSTEM) {
            if (FavoriteManager.getInstance().isLocalFavorite(contactId)) {
                FavoriteManager.getInstance().removeFavorite(userId, contactId);
            } else {
                FavoriteManager.getInstance().addFavorite(userId, contactId);
            }
            updateFavoriteText(true);
            LayoutContacts.addUiFlags(2);
        }
    }

    /**
     * Decides what a phone-row tap does. A dialable number is stored for the popup, then dialed
     * directly (speed dial with no linked account) or offered through the credit popup. A number
     * that cannot be made dialable sends the user to the country-code setting, and this screen
     * closes.
     */
    public final void onClickCall(String phone, long userId, View v, boolean speedDial) {
        TZLog.d(TAG, "onClickCall num = " + phone);
        String number = PhoneNumberParser.parserPhoneNumber(phone);
        TZLog.d(TAG, "Parsed number " + number);

        // check if there is a country code for this phone number
        if (number == null && !"".equals(DtUtil.getCountryCodeByPhoneNumber(phone)) && phone.length() > 10) {
            number = phone;
        }

        if (DtUtil.isPureDigitalOrStartWithPlus(number)) {
            this.pendingUserId = userId;
            this.phoneNumberToCall = number;

            if (speedDial && userId <= 0) {
                CallUtil.callPhoneNumber(this.activity, number, contactModel);
            } else {
                initCreditPopup();
                // The popup is told whether the number has an app account, using the id just
                // stored, and is anchored to the tapped view.
                this.creditPopup.setupForNumber(this.pendingUserId > 0, this.phoneNumberToCall);
                this.creditPopup.show(v);
            }
        } else {
            // this is an invalid phone number, force user to set the country
            // code
            openCountryCodeSetting(phone);
        }
    }

    /**
     * The listeners read pendingUserId and phoneNumberToCall when an action is tapped, not when
     * the popup is built, so one popup serves every row.
     */
    public final void initCreditPopup() {
        if (this.creditPopup != null) {
            return;
        }

        this.creditPopup = new CreditCallPopupWindow(this.activity);
        this.creditPopup.setClickListeners(new DialogActionListener() {
            @Override
            public void onPrimaryAction() {
            }

            @Override
            public void onSecondaryAction() {
                // The screen closes only if the SMS chat actually opened.
                if (SmsChatUtil.startSmsChatWithPhoneNumber(activity, phoneNumberToCall)) {
                    activity.finish();
                }
            }

            @Override
            public void onTertiaryAction() {
                CallUtil.callPhoneNumber(activity, phoneNumberToCall, contactModel);
            }

            @Override
            public void onQuaternaryAction() {
                // Goes through callUser, so the free call still asks for the microphone permission
                // first.
                callUser(pendingUserId);
            }
        });
    }

    @Override
    public void onErrorReceived(int commandId, Object result) {
    }

    /**
     * Swaps the display layout for an edit box holding the current name, fully selected. Losing
     * focus cancels the edit. The watcher rewrites names that break the character or byte rules,
     * and Enter saves a changed name locally, on the server and in the id cache. Without a
     * contactModel, only an error is logged.
     */
    public final void enterNicknameEdit() {
        if (contactModel != null) {
            displayLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);

            inputNickName.requestFocus();
            inputNickName.setText(contactModel.getContactNameForUI());
            inputNickName.setSelection(0, inputNickName.getText().length());

            KeyboardUtil.showKeyboard(activity);

            inputNickName.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!hasFocus) {
                        editLayout.setVisibility(View.GONE);
                        displayLayout.setVisibility(View.VISIBLE);
                        KeyboardUtil.hideKeyboard(activity, inputNickName);
                    }
                }
            });
            // The previous session's watcher is removed first, so only one validator ever runs on
            // the field.
            inputNickName.removeTextChangedListener(nickNameWatcher);
            nickNameWatcher = new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    String str = sequence.toString().trim();
                    // Triggers when the trimmed text contains disallowed characters or exceeds 64
                    // bytes. validateName returns the text to keep, and the cursor moves to its
                    // end.
                    if (NameTextUtil.containsSpecialChars(str)
                            || NameTextUtil.exceedsBytes(str, 64)) {
                        CloseClickListener dv = new CloseClickListener() {
                            @Override
                            public void onCloseClick() {
                                // After the warning closes, the window switches to pan mode, and
                                // the keyboard is reopened through messageHandler after a short
                                // delay.
                                activity.getWindow().setSoftInputMode(
                                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                                messageHandler.sendEmptyMessageDelayed(1, 200L);
                            }
                        };
                        String toShow = NameTextUtil.validateName(str, activity, dv, start, count);
                        TZLog.d(TAG, "onTextChanged...str=" + sequence.toString() + "; toShow=" + toShow);
                        inputNickName.setText(toShow);
                        inputNickName.setSelection(inputNickName.getText().toString().trim().length());
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            };
            inputNickName.addTextChangedListener(nickNameWatcher);
            inputNickName.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            String inputNick = inputNickName.getText().toString();
                            // A name equal to the raw contact name or the current nickname is not
                            // sent. Either way, Enter closes edit mode and hides the keyboard.
                            if (!inputNick.equals(contactModel.getContactNameRaw()) && !inputNick.equals(contactModel.getNickName())) {
                                contactModel.setNickName(inputNick);
                                ContactDataMgr.getInstance().updateNickName(contactModel.getUserId(), inputNick);

                                resetElraniaNameTextView();
                                TpClient.getInstance().changeFriendNickname(0, 0, contactModel.getUserId(), inputNick);
                                // The id cache stores the display name computed after the nickname
                                // change, so lookups by user id show the new name.
                                ContactIdCache.getInstance().putId(contactModel.getUserId(), contactModel.getContactNameForUI());
                            } else {
                                inputNick.length();
                            }
                            editLayout.setVisibility(View.GONE);
                            displayLayout.setVisibility(View.VISIBLE);
                            KeyboardUtil.hideKeyboard(activity, inputNickName);
                        }

                        result = true;
                    }
                    return result;
                }
            });
        } else {
            TZLog.e(TAG, "model is null while mType is Elrania");
        }
    }

    /**
     * Offers an SMS invite for one chosen phone number, read back from the phone rows as label
     * plus number. Only when there are no phone rows does it offer email invites from the email
     * rows, so a contact with both never gets the email choice here.
     */
    public final void inviteAllContacts() {
        if (phoneLayout != null) {
            int count = phoneLayout.getChildCount();
            if (count > 0) {
                final String[] numbers = new String[count];
                final String[] items = new String[count];
                for (int i = 0; i < count; i++) {
                    View itemView = phoneLayout.getChildAt(i);
                    TextView tvType = (TextView) itemView.findViewById(R.id.contacts_info_item_type);
                    TextView tvValue = (TextView) itemView.findViewById(R.id.contacts_info_item_value);
                    String type = tvType.getText().toString();
                    String value = tvValue.getText().toString();
                    items[i] = type + "    " + value;
                    numbers[i] = value;
                }

                String title = activity.getResources().getString(R.string.info_btn_invite_all);
                String msg = activity.getResources().getString(R.string.info_btn_invite_all_tip);
                MenuDialogs.showMenuDialog(activity, title, msg, items, null, new MenuDialogs.MenuSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index < items.length) {
                            String num = numbers[index];
                            app.util.SmsUtil.sendInviteSms(activity, num, false);
                        }
                    }
                });
                return;
            }
        }

        if (emailLayout != null) {
            int count = emailLayout.getChildCount();
            TZLog.d(TAG, "count:" + count);
            if (count > 0) {
                final String[] ccs = new String[count];
                ArrayList<String> emails = new ArrayList<String>();
                for (int i = 0; i < count; i++) {
                    TextView tvEmail = (TextView) emailLayout.getChildAt(i).findViewById(R.id.contacts_info_item_value);
                    emails.add(tvEmail.getText().toString());
                    ccs[i] = tvEmail.getText().toString();
                }

                String title = activity.getResources().getString(R.string.info_btn_invite_all);
                MenuDialogs.showMenuDialog(activity, title, activity.getResources().getString(R.string.contact_info_invite_eamil), ccs, null, new MenuDialogs.MenuSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index < ccs.length) {
                            String email = ccs[index];
                            ToolsForEmail.sendDefaultInviteEmail(activity, new String[]{email}, false, false);
                        }
                    }
                });
            }
        }
    }

    /**
     * Opens top-up for the contact's phone numbers as shown in the rows. One row opens the
     * send-money screen at once, and several rows show a picker first. The picker repeats the bind
     * check, because time may pass between opening it and choosing.
     */
    public final void openTopup() {
        if (phoneLayout != null) {
            int count = phoneLayout.getChildCount();
            if (count > 0) {
                final String[] numbers = new String[count];
                final String[] items = new String[count];
                for (int i = 0; i < count; i++) {
                    View itemView = phoneLayout.getChildAt(i);
                    TextView tvType = (TextView) itemView.findViewById(R.id.contacts_info_item_type);
                    TextView tvValue = (TextView) itemView.findViewById(R.id.contacts_info_item_value);
                    String type = tvType.getText().toString();
                    String value = tvValue.getText().toString();
                    items[i] = type + "    " + value;
                    numbers[i] = value;
                }

                // With a single row and a contactModel, only the model is passed and no phone
                // number. Without a model, the row's number is passed instead.
                if (count == 1) {
                    if (contactModel != null) {
                        Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
                        intent.putExtra("contactModel", contactModel);
                        activity.startActivity(intent);
                    } else {
                        Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
                        intent.putExtra("phoneNumber", numbers[0]);
                        activity.startActivity(intent);
                    }
                    AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_entrance_contact_info", null, 0L);
                } else {
                    String userName = nameText.getText().toString().trim();
                    if (userName.isEmpty()) {
                        userName = numbers[0];
                    }
                    // The picker title uses the name, or the first number when the name is blank,
                    // shortened to 12 characters by KeyboardUtil.ellipsize.
                    userName = KeyboardUtil.ellipsize(userName, 12);
                    String title = activity.getResources().getString(R.string.inte_topup_recharge_for, userName);
                    String msg = activity.getResources().getString(R.string.inte_topup_contact_info_recharge_tip, userName);
                    MenuDialogs.showMenuDialog(activity, title, msg, items, null, new MenuDialogs.MenuSelectListener() {
                        @Override
                        public void onItemSelected(int index) {
                            if (DialogUtil.showTopUpMustBindDialog(activity)) {
                                return;
                            }

                            if (index < items.length) {
                                String phoneNumber = numbers[index];
                                if (contactModel != null) {
                                    Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
                                    intent.putExtra("contactModel", contactModel);
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(activity, InteTopupSendMoneyActivity.class);
                                    intent.putExtra("phoneNumber", phoneNumber);
                                    activity.startActivity(intent);
                                }
                                AnalyticsLogger.getInstance().logEventFull("inte_topup", "topup_entrance_contact_info", null, 0L);
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Broadcasts a request to open the country-code screen at layout index 2 with the failed
     * number, then closes this screen so that screen takes over.
     */
    public final void openCountryCodeSetting(String phoneNumber) {
        TZLog.d(TAG, "no country code for this phone number=" + phoneNumber);

        Intent intent = new Intent(BroadcastActions.ACTION_OPEN_COUNTRY_CODE);
        intent.putExtra("layout_index", 2);
        intent.putExtra("phone_number", phoneNumber);
        activity.sendBroadcast(intent);
        finish();
    }

    /*
     * Is it possible to set Caller id
     */
    public final boolean canSetCallerId() {
        ContactListItemModel elrania = this.contactModel;
        // contactModel must be set. Caller id needs a phone-book contact with at least one number
        // and at least one configured caller id.
        return elrania.getContactId() != 0
                && elrania.hasPhoneNumber()
                && CallerIdSettingsHelper.getCallerIds().length > 0;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Repeated menu key events from holding the key are swallowed, so the menu is opened once
        // per press. Other repeats pass through.
        if (event.getRepeatCount() > 0) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    public final void startPttCall() {
        // Push-to-talk opens only when logged in. Otherwise a network error dialog is shown, and
        // only if the app is in the foreground with a current activity to host it.
        if (AppConnectionManager.getInstance().isLogined()) {
            DeviceManager.getInstance().openWalkieTalkie(contactModel.getUserId(), false, this);
        } else if (!DTApplication.getInstance().isInBackground() && DTApplication.getInstance().getDtActivity() != null) {
            DialogUtil.showNetworkErrorDialog(DTApplication.getInstance().getDtActivity());
        }
    }

    public final void showCallerIdSelector() {
        final ContactListItemModel elrania = this.contactModel;
        // The current choice is looked up under the contact id as a string, so the dialog can
        // preselect it.
        DialogUtil.showContactCallerIdDialog(activity, CallerIdSettingsHelper.getCallerIds(), elrania,
                CallerIdStore.getCallerId(String.valueOf(elrania.getContactId())));
    }
}
