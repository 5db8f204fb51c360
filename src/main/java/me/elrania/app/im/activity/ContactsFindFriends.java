/*
 * Searches for other users from a single text box and shows each match as a row with invite, call
 * and chat actions. startSearch sorts the input into phone, email or free text, builds typed
 * search items and sends them with ContactManager.searchUsers2. The reply comes back through
 * onResultReceived as event 516 and is drawn by showSearchResults and addResultView. Head images
 * arrive as event 275 or through HeadImageCallback, and the main-thread Handler maps each one back
 * to its row through resultItems. Broadcasts and an EventBus LongValueHolder event refresh row
 * buttons, redraw saved results or mark an invite as sent. onDestroy unregisters the dispatcher
 * listener, receiver and EventBus subscription that onCreate registers.
 */
package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import i.a.a.a.sms.SmsManager;
import app.call.CallManager;
import app.core.MyProfileManager;
import app.core.AppInfo;
import app.core.ResponseCallback;
import app.core.HdImageManager;
import app.core.ChatEventDispatcher;
import app.core.ContactManager;
import app.core.ContactUtil;
import app.core.ChatManager;
import app.util.DialogUtil;
import app.util.EmailUtil;
import app.util.KeyboardUtil;
import app.util.ContactTools;
import app.util.CountryCodes;
import app.util.CountryCodePrefs;
import app.util.BroadcastActions;
import app.ui.guide.CountdownProgressDialog;
import app.resources.StringIds;
import app.resources.IdRes;
import app.resources.DrawableRes;
import app.resources.LayoutRes2;
import user.profile.BitUtils;
import user.profile.UserProfileCache;
import app.data.setting.LongValueHolder;
import app.headimg.DownloadHeadImgTask;
import app.invite.InviteFriendUtil;
import app.analytics.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.datatype.DTHdImageVer;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.task.DTTask;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTSearchItem;
import me.syvovik.app.im.datatype.DTSearchItemReponse;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTUserInfo;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickListener for the header and search views and ResponseCallback so
 * ChatEventDispatcher can deliver the search and head-image replies registered in onCreate.
 */
public class ContactsFindFriends extends DTActivity implements OnClickListener, ResponseCallback {

    private LinearLayout backLayout;             // go back btn
    private LinearLayout searchLayout;
    private EditText searchEdit;
    private ImageView searchIcon;
    private LinearLayout clearLayout;
    private LinearLayout noMatchingLayout;
    private TextView tipText;
    private Button searchButton;
    private LinearLayout resultAllLayout;
    private TextView resultNoticeText;
    private LinearLayout resultContentLayout;
    private LinearLayout findLayout;
    private TextView titleText;
    private TextView inviteOthersText;

    /**
     * Holds one holder per row built by addResultView and is cleared on each redraw. It lets an
     * image that finishes downloading find the ImageView of its row by user id.
     */
    private ArrayList<SearchResultHolder> resultItems = new ArrayList<>();

    private Activity activity;
    private static final String TAG = "ContactsFindFriends";
    /**
     * Created in onCreate and shown while a search is pending. It is dismissed when the search
     * reply arrives, when Handler message 2 fires, or in onDestroy.
     */
    private CountdownProgressDialog loadingDialog;
    /**
     * Stays null while no invite timeout is pending. stopInviteCreditTimer resets it to null so
     * the next start builds a fresh timer.
     */
    private DTTimer inviteTimer = null;

    /**
     * Passed to startGetHdImageUrl when a newer HD image version is found. The completion work is
     * posted to handler so the row's ImageView is updated on the thread that owns handler.
     */
    private class HeadImageCallback implements HdImageManager.DownloadCallback {

        @Override
        public void onDownloadComplete2(long userId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The row may be gone if a new search redrew the list in the meantime, so a
                    // null holder is skipped.
                    SearchResultHolder holder = findResultItem(userId);
                    if (holder != null) {
                        TZLog.d(TAG, "user  small image download finish!" + userId);
                        HeadImgMgr.getInstance().setResultHeaderImageView(userId, HeadImgMgr.HeaderType.Elrania, holder.photoView);
                        // Setting the tag is what lets a tap on the photo open the gallery,
                        // because the photo click listener does nothing while the tag is null.
                        holder.photoView.setTag(userId);
                    }
                }
            });

        }

        @Override
        public void onDownloadCanceled(long userId) {
        }

    }

    /**
     * Registered in onCreate for the nine actions added to the filter there; each branch below
     * matches one or more of those actions.
     */
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // These three actions only change whether users are contacts or in a call, so the
            // existing rows are re-evaluated in place instead of being rebuilt.
            if (intent.getAction().equals(BroadcastActions.e)
                    || intent.getAction().equals(BroadcastActions.R)
                    || intent.getAction().equals(BroadcastActions.y0)) {
                updateFindResultButtons();
            } else if (intent.getAction().equals(BroadcastActions.y)) {
                Toast.makeText(ContactsFindFriends.this, context.getResources().getString(StringIds.invite_user_success), Toast.LENGTH_SHORT).show();
                // A success or failure broadcast stops the invite timer so its own failure toast
                // does not also appear later.
                stopInviteCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.z)) {
                Toast.makeText(ContactsFindFriends.this, context.getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                stopInviteCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.B)) {
                startInviteCreditTimer();
            } else if (intent.getAction().equals(BroadcastActions.C1)) {
                cancelPendingDialog();
            } else if (intent.getAction().equals(BroadcastActions.h)
                    || intent.getAction().equals(BroadcastActions.g)) {
                // Rebuilds the rows from the last stored reply without sending a new search.
                showSavedResults();
            }
        }

    };

    /**
     * Walks every result row and reads the user id back from the row's find_Userid text, which
     * addResultView fills with the internal user id. Long.parseLong therefore relies on that text
     * always holding a decimal number. Non-contacts get an invite button unless the row is the
     * user's own number; contacts get call and chat actions.
     */
    public void updateFindResultButtons() {
        for (int i = 0; i < resultContentLayout.getChildCount(); i++) {
            View childView = resultContentLayout.getChildAt(i);
            Button inviteBtn = (Button) childView.findViewById(IdRes.find_result_invite);
            ImageView callIcon = (ImageView) childView.findViewById(IdRes.find_result_phone);
            ImageView smsIcon = (ImageView) childView.findViewById(IdRes.find_result_msg);
            final String userIdString = ((TextView) childView.findViewById(IdRes.find_Userid)).getText().toString();

            ContactListItemModel contactItem = ContactUtil.getLatestContactItem(Long.parseLong(userIdString));
            if (contactItem == null) {
                if (userIdString.equals(AppInfo.getInstance().getUserNumber())) {
                    inviteBtn.setVisibility(View.GONE);
                } else {
                    inviteBtn.setVisibility(View.VISIBLE);
                }
            } else {
                // For a contact, the call and chat listeners are rebound with the id string
                // captured for this row, so each row acts on its own user.
                LinearLayout layout = (LinearLayout) childView.findViewById(IdRes.find_result_btn_layout);
                if (!userIdString.equals(AppInfo.getInstance().getUserNumber())) {
                    layout.setVisibility(View.VISIBLE);
                }

                inviteBtn.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);

                callIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestAudioPermissionThenCall(Long.parseLong(userIdString));
                    }
                });

                smsIcon.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatManager.getInstance().changeViewToChat(String.valueOf(userIdString), ContactsFindFriends.this);
                    }
                });

                // The call icon shows the calling image only when the current call is with this
                // row's user and is either in progress or still dialing; otherwise it shows the
                // normal call image.
                DTCall currentCall = CallManager.getInstance().getCurrentCall();
                if (currentCall != null && Long.valueOf(currentCall.getUserId()).longValue() == Long.parseLong(userIdString) &&
                        (currentCall.isCallInProgress() || currentCall.getCallState() == DTCall.CallState.CALLING)) {
                    callIcon.setImageResource(DrawableRes.contacts_calling);
                } else {
                    callIcon.setImageResource(DrawableRes.contacts_calls);
                }
            }
        }
    }

    @Override
    public void onResultReceived(int event, Object response) {
        switch (event) {
            // A non-zero error code leaves the previous rows untouched, but the dialog is still
            // dismissed and the pending timeout message is still removed below.
            case 516:
                cancelPendingDialog();
                final DTSearchUserResponse searchUserResponse = (DTSearchUserResponse) response;
                System.out.println("===DTSearchUserResponse====" + searchUserResponse.getErrCode());
                if (searchUserResponse.getErrCode() == 0) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }

                    tipText.setVisibility(View.GONE);

                    // Removing message 2 stops the timeout handler from showing a network error
                    // after a reply has already arrived.
                    handler.removeMessages(2);
                    if (searchUserResponse.searchResult != null) {
                        setNoMatchingVisible(false);
                        // The reply is kept so showSavedResults can redraw it later when a
                        // broadcast asks for it.
                        searchResults = searchUserResponse.searchResult;
                        showSearchResults(searchResults);
                    } else {
                        setNoMatchingVisible(true);
                    }
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }

                handler.removeMessages(2);
                break;

            // The head photo comes back Base64-encoded. It is decoded here and handed to handler,
            // with the user id in a Bundle, so that saving and drawing happen in handleMessage.
            case 275:
                final DTDownloadHeadImgResponse diResponse = (DTDownloadHeadImgResponse) response;
                if (diResponse.getErrCode() == 0) {
                    byte[] decodeBm = TZBase64.decode(diResponse.headPhoto, 0);

                    final long userId = diResponse.uesrID;

                    Message msg = Message.obtain();
                    msg.what = HEADIMG_FINISH_DOWNLOAD;
                    msg.obj = decodeBm;
                    Bundle data = new Bundle();
                    data.putLong(HEAD_RESULT_USER_ID_KEY, userId);
                    msg.setData(data);
                    handler.sendMessage(msg);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Uses a different value from the timeout message 2, so both kinds of message can be removed
     * on their own in onDestroy.
     */
    public static final int HEADIMG_FINISH_DOWNLOAD = 3;
    private static final String HEAD_RESULT_USER_ID_KEY = "tag_result_head_userid";

    @Override
    public void onErrorReceived(int event, Object response) {
    }

    /**
     * Holds the last successful non-null search result list. removeDuplicateResults changes this
     * same list in place when the rows are drawn.
     */
    private ArrayList<DTSearchItemReponse> searchResults;

    /**
     * Asks for RECORD_AUDIO first; only the granted callback is handled, so the pre-call network
     * check runs only after permission is given.
     */
    private void requestAudioPermissionThenCall(final long userId) {
        XXPermissions requestHelper = XXPermissions.with(this);
        requestHelper.permission(Manifest.permission.RECORD_AUDIO);
        requestHelper.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted, boolean isPass) {
                startPreCallTest(userId);
            }
        });
    }

    private void startPreCallTest(long userId) {
        PreCallTestMgr.checkNetworkQualityBeforeFreeCall(this, userId);
    }

    /**
     * Removes later entries that share a publicUserId with an earlier one, keeping the first, and
     * returns the same list it changed. After a removal, j-- makes up for the shift of the
     * following elements. Example: ids [5,7,5,5] with i=0 gives j=2 removed → [5,7,5], then j goes
     * back to 1, steps to 2, and that entry is removed too → [5,7].
     */
    private ArrayList<DTSearchItemReponse> removeDuplicateResults(ArrayList<DTSearchItemReponse> responses) {
        for (int i = 0; i < responses.size(); i++) {
            for (int j = i + 1; j < responses.size(); j++) {
                if (responses.get(i).searchedUser.publicUserId == responses.get(j).searchedUser.publicUserId) {
                    if (i != j) {
                        responses.remove(j);
                        j--;
                    }
                }
            }


        }
        return responses;
    }

    /**
     * Turns the input into one or more typed search items. Type 1 is an MD5 of a lowercased email,
     * type 2 an MD5 of a number without its plus, type 3 the raw digits, type 6 a comma-joined
     * list of MD5s, and type 7 the raw text. Empty input only shows a toast, and it returns before
     * the waiting dialog opens.
     */
    private void startSearch(String input) {
        if (input == null || input.isEmpty()) {
            Toast.makeText(this, StringIds.input_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        showWaitingDialog(StringIds.wait);
        ArrayList<DTSearchItem> searchList = new ArrayList<DTSearchItem>();

        if (KeyboardUtil.isPhoneNumberInput(input)) {
            if (input.startsWith("+")) {
                // A leading plus with at most 10 characters in total is sent as plain text. For
                // example, "+123456789" has 10 characters and becomes type 7.
                if (input.length() <= 10) {
                    addSearchItem(searchList, 7, input);
                } else {
                    // Only the first plus is stripped. If another plus remains, the text goes as
                    // type 7 with the plus put back; otherwise the digits are hashed. For example,
                    // "+8613800000000" becomes the MD5 of "8613800000000" as type 2.
                    String number = input.replaceFirst("[+]", "");
                    TZLog.i(TAG, "input" + number);
                    if (number.contains("+")) {
                        addSearchItem(searchList, 7, "+" + number);
                    } else {
                        addSearchItem(searchList, 2, DtUtil.md5HexDigest(number));
                    }
                }
            } else {
                // A plus that is not at the start makes the input unusable as a number, so it is
                // searched as plain text.
                if (input.contains("+")) {
                    addSearchItem(searchList, 7, input);
                } else {
                    // Digit strings shorter than 7 characters go as type 7. Exactly 7 characters
                    // go as type 3 only. Eight or more characters go as type 3 plus a type 6 list
                    // of hashed variants with country prefixes.
                    if (input.length() >= 7) {
                        if (input.length() >= 8) {
                            addSearchItem(searchList, 3, input);
                            // Hashes of the number alone and prefixed with each known country code
                            String currentCountryCode = DtUtil.getCountryCodeByPhoneNumber(input);
                            // Each hash is followed by a comma, so the joined string ends with a
                            // trailing comma. For example, "5551234567" with a derived code of "1"
                            // starts as "md5(5551234567),md5(15551234567)," before the stored
                            // codes are appended.
                            StringBuilder phoneNumbers = new StringBuilder();
                            phoneNumbers.append(DtUtil.md5HexDigest(input));
                            phoneNumbers.append(",");

                            // An empty code would hash the same string as the bare number, so a
                            // null or empty derived code adds nothing.
                            if (currentCountryCode != null && !currentCountryCode.isEmpty()) {
                                phoneNumbers.append(DtUtil.md5HexDigest(currentCountryCode + input));
                                phoneNumbers.append(",");
                            }

                            // Every stored key in the country code preferences is prepended to the
                            // input and hashed, in the map's iteration order. The derived code can
                            // therefore appear twice if it is also stored.
                            Map<String, ?> countryCodePrefs = CountryCodePrefs
                                    .getCountryCodePrefs().getAll();
                            for (Map.Entry<String, ?> curCountryCode : countryCodePrefs.entrySet()) {
                                TZLog.d(TAG, "countryCode " + curCountryCode.getKey());
                                phoneNumbers.append(DtUtil.md5HexDigest(curCountryCode.getKey() + input));
                                phoneNumbers.append(",");
                            }
                            addSearchItem(searchList, 6,
                                    phoneNumbers.toString());

                        } else {
                            addSearchItem(searchList, 3, input);
                        }
                    } else {
                        addSearchItem(searchList, 7, input);
                    }
                }
            }
        } else {
            TZLog.i(TAG, "input without plus" + input);
            // A valid email is lowercased with Locale.US before hashing, so the hash does not
            // depend on the device's locale rules for case. Text that only contains "@" is sent
            // unhashed as type 7.
            if (input.contains("@")) {
                if (EmailUtil.isValidEmail(input)) {
                    addSearchItem(searchList, 1, DtUtil.md5HexDigest(input.toLowerCase(Locale.US)));
                } else {
                    addSearchItem(searchList, 7, input);
                }
            } else {
                addSearchItem(searchList, 7, input);
            }
        }

        // The reply is delivered later as event 516 to onResultReceived.
        ContactManager.searchUsers2(searchList);
    }

    /**
     * Does a linear scan and returns the first holder with this user id, or null when no row holds
     * it.
     */
    private SearchResultHolder findResultItem(long userId) {
        for (int i = 0; i < resultItems.size(); i++) {
            SearchResultHolder holder = resultItems.get(i);
            if (userId == holder.userId) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Builds one result row. It starts a head-image fetch if needed, inflates the row, fills in
     * the name and id, chooses which buttons are visible, wires the click listeners and appends
     * the row to resultContentLayout.
     */
    private void addResultView(DTSearchItemReponse aResult) {
        DTUserInfo resultUser = aResult.searchedUser;
        final long userId = resultUser.userId;
        final String userName = resultUser.displayName;

        final long accountId = resultUser.publicUserId;

        final int searchMethod = aResult.searchItem.searchType;
        String searchValue = aResult.searchItem.searchKey;
        String countryKey = String.valueOf(resultUser.countryCode);
        String iso = CountryCodes.getIsoForCode(countryKey);

        // Becomes true only when the server's HD version is positive and the cached version is at
        // least as new. In that case the photo is tagged straight away so a tap can open the
        // gallery.
        boolean bCurrent = false;
        TZLog.d(TAG, "user " + resultUser.userId + " hdimage version " + resultUser.hdHeadImageVersion);
        DTHdImageVer hdImageVersion = HdImageManager.getInstance().getHdImageVersion(userId);

        // If the server reports a newer HD version than the cache, or there is no cached version,
        // the new version is recorded and a URL fetch is started. The photo tag is then set later
        // by HeadImageCallback.
        if (resultUser.hdHeadImageVersion > 0) {
            if (hdImageVersion == null || resultUser.hdHeadImageVersion > hdImageVersion.hdVer) {
                HdImageManager.getInstance().updateVersion(userId, resultUser.hdHeadImageVersion, resultUser.hdHeadImageVersion);
                HeadImageCallback headImageCallback = new HeadImageCallback();
                HdImageManager.getInstance().startGetHdImageUrl(userId, 3, headImageCallback);
            } else if (hdImageVersion != null) {
                bCurrent = true;
            }
        } else {
            // Without an HD image, a download task is queued only when nothing is cached and no
            // DOWNLOAD_HEADIMG task for this user already exists. The third byte of
            // profileVersionCode is passed as the version, and the result returns as event 275.
            if (HeadImgMgr.getInstance().getCacheHeadImg(userId) == null) {
                TZLog.i(TAG, "no cache head image");
                DTTask oldTask = DTApplication.getInstance().getNetworkHelper().findTask(Long.valueOf(userId), DTTask.TaskType.DOWNLOAD_HEADIMG);
                if (oldTask == null) {
                    int localHeadPhotoVer = BitUtils.getThirdByte(resultUser.profileVersionCode);
                    DownloadHeadImgTask t = new DownloadHeadImgTask(userId, localHeadPhotoVer);
                    DTApplication.getInstance().getNetworkHelper().addTask(t);
                } else {
                    TZLog.d(TAG, "User userId " + userId + " userName = " + userName + " has download head image already");
                }
            }
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(LayoutRes2.find_result_item, null);
        ImageView photoView = (ImageView) layout.findViewById(IdRes.find_result_photo);

        // The holder is registered before the row is filled in, so an image callback that lands
        // during the rest of the setup can already find the photo view.
        SearchResultHolder holder = new SearchResultHolder();
        holder.userId = userId;
        holder.photoView = photoView;
        resultItems.add(holder);

        TextView nameView = (TextView) layout.findViewById(IdRes.find_result_name);
        LinearLayout result_name_id_layout = (LinearLayout) layout.findViewById(IdRes.find_result_name_id_layout);
        TextView valueKeyView = (TextView) layout.findViewById(IdRes.find_result_key);
        TextView valueView = (TextView) layout.findViewById(IdRes.find_result_value);
        TextView countryView = (TextView) layout.findViewById(IdRes.find_result_country_key);
        TextView countryValueView = (TextView) layout.findViewById(IdRes.find_result_country_value);

        LinearLayout btnLayout = (LinearLayout) layout.findViewById(IdRes.find_result_btn_layout);

        RelativeLayout callLayout = (RelativeLayout) layout.findViewById(IdRes.find_result_phone_layout);
        RelativeLayout smsLayout = (RelativeLayout) layout.findViewById(IdRes.find_result_msg_layout);

        ImageView callIcon = (ImageView) layout.findViewById(IdRes.find_result_phone);
        ImageView smsIcon = (ImageView) layout.findViewById(IdRes.find_result_msg);

        Button inviteBtn = (Button) layout.findViewById(IdRes.find_result_invite);
        TextView findUserIdView = (TextView) layout.findViewById(IdRes.find_Userid);
        TextView find_result_name_id_text = (TextView) layout.findViewById(IdRes.find_result_name_id_text);
        find_result_name_id_text.setText(DTApplication.getInstance().getString(StringIds.elrania_id));
        // The user's own result is found by comparing publicUserId with the account id. It gets
        // the "me" label and no invite, call or chat actions, and the notice text is replaced.
        if (resultUser.publicUserId == Long.parseLong(AppInfo.getInstance().getAccountId())) {
            nameView.setText(StringIds.me);
            nameView.setVisibility(View.VISIBLE);
            inviteBtn.setVisibility(View.GONE);
            callLayout.setVisibility(View.GONE);
            smsLayout.setVisibility(View.GONE);
            // The hidden find_Userid text stores the internal user id, which
            // updateFindResultButtons parses back later.
            findUserIdView.setText(String.valueOf(userId));
            resultNoticeText.setText(StringIds.find_yourself);
            HeadImgMgr.getInstance().setHeaderImageView(MyProfileManager.getMyProfile().getUserID(), HeadImgMgr.HeaderType.Elrania, photoView, MyProfileManager.getMyProfile().getFullName());
        } else {
            findUserIdView.setText(String.valueOf(userId));

            ContactListItemModel contactItem = ContactUtil.getLatestContactItem(userId);
            // A non-contact with an empty display name shows the id label followed by the public
            // account id, for example the label text, a space and then 12345. The key and value
            // lines are hidden in that case.
            if (contactItem == null) {
                if ("".equals(userName)) {
                    String tempStr = find_result_name_id_text.getText().toString();
                    tempStr += " " + accountId;
                    find_result_name_id_text.setText(tempStr);

                    valueKeyView.setVisibility(View.GONE);
                    valueView.setVisibility(View.GONE);
                    result_name_id_layout.setVisibility(View.VISIBLE);
                } else {
                    nameView.setText(userName);
                    nameView.setVisibility(View.VISIBLE);
                }

                inviteBtn.setVisibility(View.VISIBLE);

                HeadImgMgr.getInstance().setHeaderImageView(userId, HeadImgMgr.HeaderType.Elrania, photoView, userName);

            } else {
                // Known contacts use the contact's own display name and photo. The call icon
                // switches to the calling image only while a call with this contact is active or
                // dialing.
                nameView.setText(contactItem.getContactNameForUI());
                nameView.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.VISIBLE);

                DTCall currentCall = CallManager.getInstance().getCurrentCall();
                if (currentCall != null && Long.valueOf(currentCall.getUserId()).longValue() == contactItem.getUserId() &&
                        (currentCall.isCallInProgress() || currentCall.getCallState() == DTCall.CallState.CALLING)) {
                    callIcon.setImageResource(DrawableRes.contacts_calling);
                }

                HeadImgMgr.getInstance().setContactHeaderImageView(contactItem.getContactId(), contactItem.getUserId(), contactItem.getSocialID(), contactItem.getPhotoUrl(), photoView);
            }
        }
        if (bCurrent) {
            photoView.setTag(userId);
        }

        // The tag holds a Long user id when an HD image is current. Without a tag, a tap only
        // writes a log line.
        photoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (null != tag) {
                    TZLog.d(TAG, "tag object is " + tag);
                    showImageInGallery((Long) tag);
                } else {
                    TZLog.d(TAG, "tag object is null!");
                }
            }
        });

        callLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestAudioPermissionThenCall(userId);
            }
        });

        smsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatManager.getInstance().changeViewToChat(String.valueOf(userId), ContactsFindFriends.this);
            }
        });

        // Opens the invite flow for this user. Its outcome returns through the invite broadcasts
        // and the LongValueHolder event handled in onEventMainThread.
        inviteBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // User goto invite user
                InviteFriendUtil.startInviteElraniaUserActivity(ContactsFindFriends.this, resultUser.userId, false, resultUser.publicUserId, resultUser.countryCode, resultUser.displayName);
            }
        });

        // Opens the cached full profile when one exists; otherwise it opens the info carried in
        // the search result.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DTUserProfileInfo userProfile = UserProfileCache.getInstance().getProfile(userId);
                if (userProfile != null) {
                    ContactTools.openContactProfile(activity, userProfile);
                } else {
                    ContactTools.openContactInfo(activity, resultUser);
                }
            }
        });

        // The row tag is the boxed user id, which onEventMainThread casts back to Long to find the
        // invited user's row.
        layout.setTag(resultUser.userId);
        resultContentLayout.addView(layout);

        // This covers each search type that startSearch builds. The row shows the public account
        // id and a country name found through the ISO code for the user's numeric country code.
        if (searchMethod == 1 || searchMethod == 2
                || searchMethod == 3 || searchMethod == 6
                || searchMethod == 7) {
            valueKeyView.setText(DTApplication.getInstance().getString(StringIds.elrania_id));
            valueView.setText(String.valueOf(accountId));
            countryView.setText(DTApplication.getInstance().getString(StringIds.country_code));
            countryValueView.setText(CountryCodes.getCountryNameForIso(iso));
        }
    }

    /**
     * Clears the old rows and holders and sets the notice text, then adds one row per result in
     * list order.
     */
    private void showSearchResults(ArrayList<DTSearchItemReponse> searchResults) {
        backLayout.setOnClickListener(this);
        resultAllLayout.setVisibility(View.VISIBLE);
        resultNoticeText.setVisibility(View.VISIBLE);
        resultContentLayout.removeAllViews();

        String uiString = getResources().getString(StringIds.contacts_find_add_result_notice);
        // A single result that is the user's own number gets a special notice and skips removing
        // duplicates. Otherwise duplicates are removed first so the count in the notice matches
        // the rows. For example, 3 results where two share a publicUserId give a count of 2.
        if (searchResults.size() == 1 && searchResults.get(0).searchedUser.userId == Long.parseLong(AppInfo.getInstance().getUserNumber())) {
            resultNoticeText.setText(StringIds.contacts_find_add_result_notice_myself);
        } else {
            removeDuplicateResults(searchResults);
            resultNoticeText.setText(String.format(uiString, searchResults.size()));
        }

        // Clearing the holders stops image callbacks from matching photo views of rows that have
        // just been removed.
        resultItems.clear();
        for (DTSearchItemReponse aResult : searchResults) {
            addResultView(aResult);
        }
    }

    /**
     * Does nothing until a search has returned a non-null result list.
     */
    private void showSavedResults() {
        if (searchResults != null) {
            showSearchResults(searchResults);
        }
    }

    /**
     * Created without an explicit Looper, so it is bound to the thread that builds the activity.
     * Message 2 is the search timeout and HEADIMG_FINISH_DOWNLOAD carries decoded image bytes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // The network error dialog appears only if the waiting dialog is still
                    // showing, meaning no reply has dismissed it yet.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                        DialogUtil.showNetworkErrorDialog(ContactsFindFriends.this);
                    }
                    break;

                case HEADIMG_FINISH_DOWNLOAD: {
                    Bundle bundle = msg.getData();
                    long userId = bundle.getLong(HEAD_RESULT_USER_ID_KEY);
                    byte[] data = (byte[]) msg.obj;

                    // Bytes are saved and drawn only when they decoded to something and their row
                    // still exists in resultItems.
                    if (data != null) {
                        SearchResultHolder holder = findResultItem(userId);
                        if (holder != null) {
                            HeadImgMgr.getInstance().saveHeadImageData(userId, HeadImgMgr.HeaderType.Elrania, data);
                            HeadImgMgr.getInstance().setResultHeaderImageView(userId, HeadImgMgr.HeaderType.Elrania, holder.photoView);
                        }
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };

    /**
     * Receives the country extras from onActivityResult for request 2020; as a protected hook a
     * subclass can override it.
     */
    protected void onCountrySelected(String countryName, String countryCode) {

    }

    public void initCountryCode() {
        String countryName = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        short myCountryCode = DTSystemContext.getCountryCode();
        countryName = CountryCodes.getCountryNameForCode(myCountryCode);
        String countryCode = String.valueOf(myCountryCode);
    }

    /**
     * setOnClickListener makes a view clickable, so setClickable(false) has to come after it for
     * the search layout to stay unclickable.
     */
    private void setupListeners() {
        backLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);
        searchLayout.setClickable(false);
        searchIcon.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        inviteOthersText.setOnClickListener(this);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the box holds text.
                if (s == null || s.toString().isEmpty()) {
                    clearLayout.setVisibility(View.GONE);
                } else {
                    clearLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Wraps one type and key pair into a search item and appends it; the type numbers are the ones
     * chosen in startSearch.
     */
    private void addSearchItem(ArrayList<DTSearchItem> searchList, int type, String value) {
        DTSearchItem si = new DTSearchItem();
        si.searchType = type;
        si.searchKey = value;
        searchList.add(si);
    }

    private void showImageInGallery(Long userId) {
        TZLog.d("ContactsFindFriends", "showImageInGalley:" + userId);
        PhotoLookImageActivity.startWithUserId(this, userId);
    }

    /**
     * Passing true hides the whole result area, while false only hides the no-match view and
     * leaves the result area to showSearchResults.
     */
    private void setNoMatchingVisible(boolean bNoMatching) {
        if (bNoMatching) {
            resultAllLayout.setVisibility(View.GONE);
            noMatchingLayout.setVisibility(View.VISIBLE);
        } else {
            noMatchingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stops any running timer first, which also sets inviteTimer to null, so a fresh 10-second
     * timer is always built. When it fires it shows the failure toast, unless a success or failure
     * broadcast stopped it before then.
     */
    protected void startInviteCreditTimer() {
        TZLog.i(TAG, "invite creidt start timer");
        stopInviteCreditTimer();
        if (inviteTimer == null) {
            inviteTimer = new DTTimer(10000L, false, new DTTimer.OnTimerListener() {

                @Override
                public void onTimer(DTTimer timer) {
                    Toast.makeText(ContactsFindFriends.this, getResources().getString(StringIds.invite_user_failed), Toast.LENGTH_SHORT).show();
                }
            });
        }

        inviteTimer.start();
    }

    /**
     * Setting the field to null after stopping is what makes the next start build a new timer.
     */
    protected void stopInviteCreditTimer() {
        TZLog.i(TAG, "invite creidt stop timer");
        if (inviteTimer != null) {
            inviteTimer.stop();
            inviteTimer = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Country picker results come back with request code 2020 and the extras "CountryName" and
        // "CountryCode".
        if (resultCode == RESULT_OK && requestCode == 2020) {
            String countryName = data.getStringExtra("CountryName");
            String countryCode = data.getStringExtra("CountryCode");
            onCountrySelected(countryName, countryCode);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == IdRes.contacts_find_add_back) {
            finish();
        } else if (viewId == IdRes.search_friends_name_clear_btn) {
            searchEdit.setText("");

            if (resultContentLayout != null) {
                resultContentLayout.removeAllViews();
            }

            if (resultNoticeText != null) {
                resultNoticeText.setVisibility(View.GONE);
            }

            if (resultAllLayout != null) {
                resultAllLayout.setVisibility(View.GONE);
            }

            if (tipText != null) {
                tipText.setVisibility(View.VISIBLE);
            }

            if (noMatchingLayout != null) {
                noMatchingLayout.setVisibility(View.GONE);
            }

        } else if (viewId == IdRes.search_friends_name_search_btn || viewId == IdRes.contacts_find_add_search_layout) {
            // The search icon and the search layout both start a search with the trimmed text of
            // the box.
            AnalyticsLogger.getInstance().logEventWithValue("addFriends", "searchBtn", 0L);
            String text1 = searchEdit.getText().toString().trim();
            startSearch(text1);

        } else if (viewId == IdRes.search_result_invite_others) {
            InviteFirstActivity.launch(this);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are bound before setupListeners runs, because that method uses them directly.
        super.onCreate(savedInstanceState);
        AnalyticsLogger.getInstance().logScreenView("find_friends");
        setContentView(LayoutRes2.contacts_find_add);

        activity = this;

        backLayout = (LinearLayout) findViewById(IdRes.contacts_find_add_back);
        searchLayout = (LinearLayout) findViewById(IdRes.contacts_find_add_search_layout);
        searchButton = (Button) findViewById(IdRes.contacts_find_add_search);

        resultAllLayout = (LinearLayout) findViewById(IdRes.search_result_layout_all);
        resultNoticeText = (TextView) findViewById(IdRes.search_result_layout_text);
        resultContentLayout = (LinearLayout) findViewById(IdRes.search_result_layout_search_content);

        titleText = (TextView) findViewById(IdRes.tv_contacts_find_title);
        findLayout = (LinearLayout) findViewById(IdRes.ll_find);

        searchEdit = (EditText) this.findViewById(IdRes.search_friends_name_edit);
        // The search box gets focus and the soft keyboard so typing can begin at once.
        searchEdit.requestFocus();
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        KeyboardUtil.showSoftKeyboard(this, searchEdit);

        searchIcon = (ImageView) this.findViewById(IdRes.search_friends_name_search_btn);
        clearLayout = (LinearLayout) findViewById(IdRes.search_friends_name_clear_btn);
        noMatchingLayout = (LinearLayout) findViewById(IdRes.search_result_no_matching_layout);
        inviteOthersText = (TextView) findViewById(IdRes.search_result_invite_others);
        tipText = (TextView) findViewById(IdRes.search_tip_text);

        initCountryCode();
        setupListeners();

        loadingDialog = new CountdownProgressDialog(this);

        // These event numbers must match the cases in onResultReceived.
        ChatEventDispatcher.getInstance().registerListener(516, this);
        ChatEventDispatcher.getInstance().registerListener(275, this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.e);
        filter.addAction(BroadcastActions.R);
        filter.addAction(BroadcastActions.y0);
        filter.addAction(BroadcastActions.y);
        filter.addAction(BroadcastActions.z);
        filter.addAction(BroadcastActions.B);
        filter.addAction(BroadcastActions.C1);
        filter.addAction(BroadcastActions.h);
        filter.addAction(BroadcastActions.g);
        registerReceiver(actionReceiver, filter);
        DtUtil.preSaveCountryCode();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed and pending handler messages are removed so that no timeout
        // dialog or image update runs after the screen has been destroyed.
        super.onDestroy();

        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        unregisterReceiver(actionReceiver);
        stopInviteCreditTimer();
        handler.removeMessages(2);
        handler.removeMessages(HEADIMG_FINISH_DOWNLOAD);
        ChatEventDispatcher.getInstance().unregisterListener(this);
        SmsManager.getInstance().dismissIndicator();
        SmsManager.getInstance().setListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final LongValueHolder valueHolder) {
        final long inviteSendUserId = valueHolder.getValue();
        //Notify UI to modify invite status
        if (inviteSendUserId == -1) {
            return;
        }
        int childCount = resultContentLayout.getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View childView = resultContentLayout.getChildAt(i);
            long userId = (Long) childView.getTag();
            if (userId == inviteSendUserId) {
                Button inviteBtn = (Button) childView.findViewById(IdRes.find_result_invite);
                inviteBtn.setEnabled(false);
                inviteBtn.setText(StringIds.invited);
                return;
            }
        }

    }

    /**
     * Links a result row's internal user id to its photo view so that asynchronous image results
     * can update the right row.
     */
    private class SearchResultHolder {
        long userId;
        ImageView photoView;
    }
}
