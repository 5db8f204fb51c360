/*
 * Drives the dial-pad panel of the main screen. Key touches or clicks become digits in a
 * KeypadNumberTextView, the digits are searched against contacts, and matches appear in a small
 * list. The call button checks the number and picks one of several call paths. Typing goes through
 * addText or deleteOneChar into updateMatches, which starts an asynchronous search; its results
 * come back as message 2 on uiHandler and are dropped if the input changed in the meantime. The
 * fields selectedContact, lastPhoneNumber, creditText and the Boolean tag on contactNameText are
 * shared by the input, country, credit and call logic, and initViews must run before any other
 * method because it finds every view these methods touch.
 */
package app.history.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.call.CallDestination;
import app.call.CallDestinationManager;
import app.call.CallRateInfo;
import app.call.PrecallNetworkTest;
import app.call.RateManager;
import app.cache.store.CallHistoryManager;
import app.core.AppConfig;
import app.core.ContactDataMgr;
import app.core.ContactModelLoader;
import app.core.PhoneNumberInfoManager;
import app.core.AppInfo;
import app.credit.GetCreditsLauncher;
import app.dialog2.CustomDialog;
import app.dialog2.DialogActionListener;
import app.dialog2.CreditDialogUtil;
import app.dialog2.KeypadCallFailedDialogs;
import app.dialog2.KeypadDuplicateCountryCodeDialog;
import app.dialog.KeypadHistoryTip;
import app.dialog.SpecialCodeDialer;
import call.dialin.DialInNumberManager;
import app.callhistory.db.DBContactManager;
import app.galderia.GaldeRiaNumberManager;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.StringIds;
import app.resources.StyleRes;
import app.util.CountryCodes;
import app.util.DinUtil;
import app.util.DtmfPlayer;
import app.util.DupPhoneNumberManager;
import app.util.InputValidator;
import app.util.LocalInfoPrefs;
import app.util.NetworkUtil;
import app.util.TaskExecutor;
import app.util.TelephonyUtil;
import app.util.TabSwitcher;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import me.elrania.app.im.activity.CallTestActivity;
import me.elrania.app.im.activity.ChooseDinActivity;
import me.elrania.app.im.activity.IntroducingLocalCallCallActivity;
import me.elrania.app.im.activity.KeypadSelectContactActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.PhotoLookImageActivity;
import me.elrania.app.im.activity.SelectCountryActivity;
import me.elrania.app.im.adapter.KeypadMatchContactSmallListAdapter;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.database.ContactSearchManager;
import me.elrania.app.im.datatype.DTHdImageInfo;
import me.elrania.app.im.dialog.CreditCallPopupWindow;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.localcall.Switcher;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;
import me.elrania.app.im.view.KeypadNumberTextView;
import me.elrania.app.im.view.KeypadNumberTextViewOperationListener;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

@TargetApi(11)
public class LayoutKeypad extends MainActivityHolder implements MainPanel, View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "LayoutKeypad";
    public ImageView keyOneImage;
    public ImageView keyTwoImage;
    public ImageView keyThreeImage;
    public ImageView keyFourImage;
    public ImageView keyFiveImage;
    public ImageView keySixImage;
    public ImageView keySevenImage;
    public ImageView keyEightImage;
    public ImageView keyNineImage;
    public ImageView keyAsteriskImage;
    public LinearLayout historyLayout;
    public ImageView keyZeroImage;
    public TextView callText;
    public ImageView deleteImage;
    public ViewGroup showHideLayout;
    public ImageView showHideIcon;
    public ContactListItemModel selectedContact;
    public CreditCallPopupWindow creditPopup;
    public Switcher modeSwitcher;
    public RelativeLayout creditsHintLayout;
    public LinearLayout numbersLayout;
    public RelativeLayout switcherLayout;
    public ViewGroup keypadRoot;
    public ImageView showButton;
    public LinearLayout switcherCallLayout;
    public LinearLayout countryLayout;
    public LinearLayout tabsSwitcherLayout;
    public View dividerView;
    public ImageView tabsSwitcherImage;
    public LinearLayout smallMatchLayout;
    public View firstPopView;
    /**
     * Offsets written only through saveOffset(…, true); searchMatches reads savedOffsetX to decide
     * which call to make.
     */
    public float savedOffsetX;
    public float savedOffsetY;
    public NetworkSignalBar precallOverlay;
    public LinearLayout callLayout;
    public Button missCallButton;
    public TextView countryCodeText;
    public TextView countryNameText;
    public DtmfPlayer dtmfPlayer;
    public ImageView contactPhotoImage;
    public GestureDetector gestureDetector;
    public TextView elraniaNameText;
    public TextView contactNameText;
    public DTTimer searchTimer;
    public TextView keypadContactNameText;
    public Dialog wrongNumberDialog;
    public TextView qualityHintText;
    public KeypadNumberTextView numberInput;
    public String lastPhoneNumber;
    public TextView disconnectedText;
    public ImageView selectContactImage;
    public ListView smallMatchList;
    public KeypadMatchContactSmallListAdapter matchAdapter;
    /**
     * Country calling code shown in the country row; -1 or any value of zero or less means no
     * country, and setCountryCode then shows the country-code hint and a bare "+".
     */
    public short countryCode = -1;
    /**
     * Last credit text put into contactNameText; onClick compares the label against it to tell the
     * credit text apart from a contact name before opening the credits screen.
     */
    public String creditText = "";
    /**
     * Backing list handed to matchAdapter in initViews; searchMatches clears it before each new
     * search.
     */
    public ArrayList<InviteContactListItemModel> matchList = new ArrayList<>();
    /**
     * Read from LocalInfoPrefs in initViews; the switcher listener shows the local-call intro once
     * while this is true, then clears it and records that the intro was shown.
     */
    public boolean showLocalCallIntro = true;
    /**
     * Set by longPressRunnable when a long press fires, so the following ACTION_UP or
     * ACTION_CANCEL skips the short-press action (typing "*" or deleting one char); onTouch resets
     * it after each release.
     */
    public boolean longPressHandled = false;
    /**
     * Id of the key whose long press is pending; startLongPress sets it and cancelLongPress puts
     * it back to 0, so a late run of the runnable matches neither key.
     */
    public int longPressViewId = 0;
    public Runnable longPressRunnable = null;
    /**
     * Decided once in initViews from DtUtil.isSmallScreen(); initListeners,
     * onKeyPressed/onKeyReleased and onTouch branch on it.
     */
    public boolean smallScreenMode = false;
    /**
     * Created without a Looper, so it posts to the looper of the thread that builds this object.
     * Message 1 calls refresh, 2 applies contact search results, 3 restores the last dialed
     * number, and 4 replaces the input text with msg.obj.
     */
    public Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    refresh();
                    break;
                // Search results posted by searchContacts; msg.obj is a MatchResult whose number
                // is the digit string that was searched.
                case 2:
                    MatchResult m = (MatchResult) msg.obj;
                    String number = getFullNumber();
                    TZLog.d(TAG, "phoneNumber is " + number + " nameIds is " + m.nameIds.size() + " phoneIds is " + m.phoneIds.size());
                    // Results are used only while the input still has text and at least one id
                    // list is non-empty; otherwise the list is hidden and the call label goes back
                    // to the plain "call" text.
                    if (numberInput.getText().toString().length() > 0 && (m.nameIds.size() > 0 || m.phoneIds.size() > 0)) {
                        boolean isSinglePhone;
                        // A single match counts when exactly one phone id matched and the full
                        // number (country digits plus input) belongs to a known contact, or when
                        // exactly one name id matched; the name rule overrides the phone rule.
                        if (m.phoneIds.size() == 1 && ContactDataMgr.getInstance().findContactByPhone(number) != null) {
                            TZLog.i(TAG, "phoneIds is " + m.phoneIds);
                            isSinglePhone = true;
                        } else {
                            isSinglePhone = false;
                        }
                        if (m.nameIds.size() == 1) {
                            TZLog.i(TAG, "nameIds is " + m.nameIds);
                            isSinglePhone = true;
                        }
                        // Swaps the credit line for the match list first; for a single match the
                        // credit text is then put back and marked with tag TRUE.
                        setContactNameVisible(false);
                        if (isSinglePhone) {
                            creditText = getRemainCreditText();
                            contactNameText.setText(creditText);
                            contactNameText.setClickable(true);
                            contactNameText.setTag(Boolean.TRUE);
                            contactNameText.setVisibility(View.VISIBLE);
                            // The credits hint comes back only while the digit keys are visible,
                            // so it does not reappear over a list shown with the keypad collapsed.
                            if (numbersLayout.getVisibility() == View.VISIBLE) {
                                creditsHintLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // The adapter receives the searched digits together with both id vectors
                        // and rebuilds its rows from them.
                        matchAdapter.updateMatches(m.number, m.nameIds, m.phoneIds);
                        matchAdapter.notifyDataSetChanged();
                        updateShowHideButton();
                    } else {
                        // Covers both an empty input and a search with no hits.
                        hideMatchList();
                        setFreeCallMode(false);
                    }
                    break;
                case 3:
                    TZLog.d(TAG, "DISPLAY_PHONE_NUMBER");
                    // Posted by postDisplayPhoneNumber, so the restore runs on the next handler
                    // turn rather than inside the caller.
                    displayLastPhoneNumber();
                    break;
                case 4:
                    String text = (String) msg.obj;
                    // Sent by the "yes" button of the area-code dialog with the area code joined
                    // to the typed number; the TextWatcher then filters the new text.
                    numberInput.setText(text);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Used only through gestureDetector, which onTouch feeds for the show/hide handle and the big
     * call-button background when smallScreenMode is off.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Screen y grows downward, so e1.getY() > e2.getY() means an upward fling; a vertical
            // speed above 20 in either direction then expands the keypad. A null start or end
            // event is ignored.
            if (e1 != null && e2 != null && e1.getY() > e2.getY() && Math.abs(velocityY) > 20.0F) {
                showKeypad(true);
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            showKeypad(true);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent event) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }
    };
    /**
     * Panel switcher used to move to the history panel and to check whether a switch animation is
     * running.
     */
    public KeypadPanel tabSwitcher;

    /**
     * activity and tabSwitcher are set before initViews because initViews creates DtmfPlayer and
     * reads country prefs with activity. The phone-number info preload starts only after the views
     * exist.
     */
    public LayoutKeypad(MainElrania activity, KeypadPanel tabSwitcher, ViewGroup parent) {
        TZLog.d(TAG, "begin LayoutKeypad()");
        this.activity = activity;
        this.tabSwitcher = tabSwitcher;
        initViews(parent);
        AnalyticsLogger.getInstance().logScreenView("keypad");
        PhoneNumberInfoManager.getInstance().preloadData();
        TZLog.d(TAG, "end LayoutKeypad()");
    }

    /**
     * Clears the whole input and returns true in every case so the long click counts as handled.
     * Called both from the delete key's long-click listener and from longPressRunnable.
     */
    public final boolean onLongDelete() {
        if (numberInput.getVisibility() != View.GONE && numberInput.getText().toString().length() != 0) {
            keypadContactNameText.setText("");
            keypadContactNameText.setVisibility(View.GONE);
            // clearText is expected to empty the field; the length check that follows still
            // handles leftover text by searching again.
            numberInput.clearText();
            if (numberInput.getText().length() > 0) {
                updateMatches();
            } else if (numberInput.getText().length() == 0) {
                // On an empty input the chosen contact and the remembered last number are dropped,
                // the credit line and plain call label come back, the match list is emptied, and a
                // collapsed keypad is expanded.
                selectedContact = null;
                lastPhoneNumber = null;
                saveOffset(0.0F, 0.0F, false);
                initRemainCredit();
                setFreeCallMode(false);
                smallMatchLayout.setVisibility(View.GONE);
                matchAdapter.clearMatches();
                creditsHintLayout.setVisibility(View.VISIBLE);
                if (!isKeypadVisible()) {
                    showKeypad(true);
                }
            }
        }
        return true;
    }

    public void onContactsChanged() {
        updateMatches();
    }

    /**
     * Turns a contact's stored number into bare digits. Returns null for null input or for input
     * that parsing rejects and that DtUtil.isPureDigitalOrStartWithPlus also rejects.
     */
    public final String normalizePhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        String processedString;
        // Numbers with a leading "+" go through getProcessedString; a non-empty result of one
        // character or less is treated as no result.
        if (number.startsWith("+")) {
            processedString = PhoneNumberParser.getProcessedString(number);
            if (processedString != null && !"".equals(processedString) && processedString.length() <= 1) {
                processedString = null;
            }
        } else {
            // Other numbers go through parserPhoneNumber, which may likewise return null.
            processedString = PhoneNumberParser.parserPhoneNumber(number);
        }
        // When parsing fails, the original string is kept only if
        // DtUtil.isPureDigitalOrStartWithPlus accepts it; otherwise the parsed string replaces it.
        String parsed = processedString == null ? number : processedString;
        if (processedString == null) {
            if (!DtUtil.isPureDigitalOrStartWithPlus(number)) {
                number = null;
            }
        } else {
            number = parsed;
        }
        // Removes every non-digit run; for example "+44 20-71" becomes "442071".
        return number != null ? number.replaceAll("[^\\d]*", "") : number;
    }

    /**
     * Goes through uiHandler as message 3 instead of calling displayLastPhoneNumber directly; the
     * null check covers calls made while uiHandler is not set.
     */
    public void postDisplayPhoneNumber() {
        if (uiHandler != null) {
            Message message = Message.obtain();
            message.what = 3;
            uiHandler.sendMessage(message);
        }
    }

    public void onSearchDataReady() {
        updateMatches();
    }

    /**
     * In small-screen mode the digit keys use click listeners and keep their normal image, so
     * there is no pressed image to swap back.
     */
    public final void onKeyReleased(View view) {
        if (smallScreenMode) {
            return;
        }
        updateKeyImage((ImageView) view, false);
    }

    /**
     * The two Vectors are filled by ContactSearchManager, and the listener reports only the key it
     * searched. The current input is re-read when the search finishes, and any exception in the
     * listener is swallowed, so a failed delivery leaves the list as it was.
     */
    public final void searchContacts(String digits) {
        Vector nameIds = new Vector<>();
        Vector phoneIds = new Vector<>();
        // searchDefault may finish later than this call, so the listener posts to uiHandler
        // instead of touching views itself.
        ContactSearchManager.getInstance().searchDefault(digits, nameIds, phoneIds, new ContactSearchManager.OnSearchFinishedListener() {
            @Override
            public void onSearchFinished(String searchKey) {
                try {
                    String current = numberInput.getText().toString().trim().replaceAll("\\D", "");
                    // drop results of a search that no longer matches the input
                    if (!searchKey.equals(current)) {
                        return;
                    }
                    // The vectors are passed on as they are; MatchResult carries them to the
                    // handler together with the matching key.
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = new MatchResult(current, nameIds, phoneIds);
                    uiHandler.sendMessage(message);
                } catch (Exception e) {}
            }
        });
    }

    /**
     * Changes only the call button label and its size; true also calls saveOffset with save false,
     * which leaves the saved offsets unchanged.
     */
    public final void setFreeCallMode(boolean free) {
        if (free) {
            callText.setText(DTApplication.getInstance().getResources().getString(StringIds.free_call_keypad));
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the free-call label is 18sp and the plain
            // call label below is 23sp.
            callText.setTextSize(2, 18.0F);
            saveOffset(0.0F, 0.0F, false);
        } else {
            callText.setText(DTApplication.getInstance().getResources().getString(StringIds.call));
            callText.setTextSize(2, 23.0F);
        }
    }

    /**
     * Fills the panel from a contact chosen elsewhere, passed as the "ContactModel" serializable
     * extra. The input is cleared and the keypad expanded first, so a missing extra leaves an
     * empty keypad behind the toast.
     */
    public void setContactInfo(Intent intent) {
        clearLastInputPhoneNumberInfo();
        showKeypad(true);
        if ((selectedContact = (ContactListItemModel) intent.getSerializableExtra("ContactModel")) == null) {
            Toast.makeText(DTApplication.getInstance(), "Can not get contact info!", Toast.LENGTH_SHORT).show();
            TZLog.e(TAG, "Can not get contact info!");
            return;
        }
        TZLog.d(TAG, "setContactInfo contact=" + selectedContact.toString());
        // A pure-digit number is shown in the number input; any other contact (no number, or one
        // with other characters) is shown as avatar and name with the input hidden.
        if (selectedContact.getContactNum() != null && !selectedContact.getContactNum().isEmpty() && DtUtil.isPureDigital(selectedContact.getContactNum())) {
            showElraniaUser(false);
            setContactNameVisible(true);
            String contactNum = selectedContact.getContactNum();
            String countryCodeByPhoneNumber = DtUtil.getCountryCodeByPhoneNumber(contactNum);
            // An empty code string means no country code was recognised; the country row and
            // lastPhoneNumber then stay as they were.
            if (!"".equals(countryCodeByPhoneNumber)) {
                short shortValue = Short.valueOf(countryCodeByPhoneNumber);
                // Codes 1, 7 and 44 go to setSpecialCountry, which finds the country from the
                // whole number; setSpecialCountry updates only the two text views and does not
                // store the code.
                if (shortValue != 1 && shortValue != 7 && shortValue != 44) {
                    setCountryCode(Short.valueOf(countryCodeByPhoneNumber));
                } else {
                    setSpecialCountry(contactNum, Short.valueOf(countryCodeByPhoneNumber));
                }
                // Kept so displayLastPhoneNumber or the call button can restore this number after
                // the input has been cleared.
                lastPhoneNumber = contactNum;
            }
            disconnectedText.setVisibility(View.GONE);
            numberInput.setVisibility(View.VISIBLE);
            numberInput.setTextAndHideCursor(removeCountryCode(contactNum));
            // Tag FALSE marks contactNameText as not showing credit text, so updateRemainCredit
            // leaves it alone.
            contactNameText.setTag(Boolean.FALSE);
            keypadContactNameText.setVisibility(View.VISIBLE);
            keypadContactNameText.setText(selectedContact.getContactNameForUI());
        } else {
            // Avatar mode: getFullNumber returns "" while the input is hidden, which sends the
            // call button to the free-call path.
            disconnectedText.setVisibility(View.GONE);
            showElraniaUser(true);
            numberInput.setVisibility(View.GONE);
            hideMatchList();
            HeadImgMgr.getInstance().loadHeadImage(selectedContact.getContactId(), selectedContact.getUserId(), contactPhotoImage);
            elraniaNameText.setText(selectedContact.getContactNameForUI());
            lastPhoneNumber = null;
        }
        // The free-call label needs an Elrania id and a user id above zero, and the switcher must
        // be in internet-call status.
        if (selectedContact.getElraniaId() > 0L && selectedContact.getUserId() > 0L && modeSwitcher.getIsInternetCallStatus()) {
            setFreeCallMode(true);
        } else {
            setFreeCallMode(false);
        }
    }

    /**
     * Empties the match list, expands the keypad and puts the credit text back into
     * contactNameText with tag TRUE, so updateRemainCredit can refresh it later.
     */
    public final void hideMatchList() {
        View popView = firstPopView;
        if (popView != null) {
            popView.setVisibility(View.GONE);
        }
        matchAdapter.clearMatches();
        matchAdapter.notifyDataSetChanged();
        showKeypad(true);
        String text = creditText = getRemainCreditText();
        contactNameText.setText(text);
        contactNameText.setClickable(true);
        contactNameText.setTag(Boolean.TRUE);
        contactNameText.setVisibility(View.VISIBLE);
        creditsHintLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Showing makes only the name or credit line visible. Hiding also swaps the credit area for
     * the small match-list layout and hides the first-time pop.
     */
    public final void setContactNameVisible(boolean visible) {
        if (visible) {
            contactNameText.setVisibility(View.VISIBLE);
        } else {
            contactNameText.setVisibility(View.GONE);
            smallMatchLayout.setVisibility(View.VISIBLE);
            creditsHintLayout.setVisibility(View.GONE);
            View popView = firstPopView;
            if (popView != null) {
                popView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Variant of setCountryCode that takes the display name from the caller instead of looking it
     * up. Used by onCountrySelected.
     */
    public void setCountry(short code, String countryName) {
        String string = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        // A positive code shows "+code"; zero or negative shows the hint text and a bare "+",
        // which makes getCountryCodeText return "".
        if (code > 0) {
            // When the given name equals the default_country_name string, the code shown and
            // stored becomes 86, whatever code was passed in.
            if (string.equals(countryName)) {
                code = 86;
            }
            countryNameText.setText(countryName);
            countryCodeText.setText("+" + (int) code);
        } else {
            String hint = activity.getString(StringIds.keypad_contrycode_name);
            countryNameText.setText(hint);
            countryCodeText.setText("+");
        }
        countryCode = code;
        // The code is persisted so initCountryCode can restore it the next time the panel is
        // built.
        LocalInfoPrefs.setLastCountryCode(code);
        // Only for code 1 is the ISO code of the name stored as well.
        if (code == 1) {
            LocalInfoPrefs.setLastCountryIso(CountryCodes.getIsoForName(countryName));
        }
    }

    /**
     * Shows or hides the panel root; nothing happens before initViews has found the root.
     */
    @Override
    public void setPanelVisibility(int visibility) {
        TZLog.d(TAG, "LayoutKeypad set visible flag = " + visibility);
        ViewGroup root = this.keypadRoot;
        if (root == null) {
            return;
        }
        root.setVisibility(visibility);
        // On becoming visible, a pre-call network test starts only when connected, allowed to
        // retest and not already running. The quality bar is then refreshed from whatever result
        // exists.
        if (visibility == View.VISIBLE) {
            if (AppConnectionManager.getInstance().isConnected()) {
                TZLog.d("PrecallNetworkTest", "startPreCallTest when keypad visible ");
                if (PrecallNetworkTest.getInstance().canRetest() && !PrecallNetworkTest.getInstance().isTestRunning()) {
                    PrecallNetworkTest.getInstance().startPrecallTest();
                }
            }
            updatePreCallQuality();
            // The credit, connecting or disconnected state is chosen from the connection state;
            // any exception while updating views is swallowed.
            try {
                if (AppConnectionManager.getInstance().isConnected()) {
                    initRemainCredit();
                } else if (AppConnectionManager.getInstance().isConnecting()) {
                    showConnecting();
                } else {
                    initDisconnected();
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Restores the persisted country code; a stored value of zero or less leaves countryCode
     * unchanged.
     */
    public final void initCountryCode() {
        int code = LocalInfoPrefs.getLastCountryCode(activity);
        if (code > 0) {
            setCountryCode((short) code);
        }
    }

    /** Shows the given number in the input in place of what was there, as a number handed over to dial. */
    public final void setPhoneNumber(String phoneNumber) {
        // The input and contact state are reset first, so the number replaces the old input
        // instead of being appended to it.
        clearLastInputPhoneNumberInfo();
        addText(phoneNumber);
    }

    /**
     * Appends key text to the input. Each call first checks the length rule, drops any chosen
     * contact, switches from avatar mode back to the number input, and then searches again.
     */
    public final void addText(String text) {
        // The length is checked before the insert, so when country digits plus input are already
        // over 25 characters nothing is added and the too-long dialog is used.
        if (!checkNumberLength()) {
            return;
        }
        // Typing moves away from a chosen contact, so the contact, its name label and the avatar
        // view are cleared.
        selectedContact = null;
        contactNameText.setTag(Boolean.FALSE);
        keypadContactNameText.setText("");
        keypadContactNameText.setVisibility(View.GONE);
        showElraniaUser(false);
        disconnectedText.setVisibility(View.GONE);
        numberInput.setVisibility(View.VISIBLE);
        // null or "" inserts nothing but still triggers the search and the "#102" check below.
        if (text != null && text.length() > 0) {
            numberInput.insertText(text);
        }
        updateMatches();
        String content = numberInput.getText().toString();
        TZLog.d(TAG, "addText content = " + content);
        // The exact input "#102" opens CallTestActivity. "#" can only be typed through a long
        // press on the asterisk key or by restoring text that contains it.
        if ("#102".equals(content)) {
            Intent intent = new Intent(activity, CallTestActivity.class);
            activity.startActivity(intent);
        }
    }

    /**
     * Sets the country row from a code alone, looks up the display name, and persists the code. A
     * code of zero or less shows the hint and a bare "+".
     */
    public void setCountryCode(short code) {
        String string = DTApplication.getInstance().getResources().getString(StringIds.default_country_name);
        String countryName;
        if (code > 0) {
            // For code 1 the country index last saved in LocalInfoPrefs is preferred, because the
            // generic lookup by code returns only one name; a negative index falls back to that
            // lookup.
            if (code == 1) {
                int index = LocalInfoPrefs.getLastCountryIndex(activity);
                // An index of -1 or lower means no index was saved.
                if (index > -1) {
                    countryName = CountryCodes.getCountryNameAt(index);
                } else {
                    countryName = CountryCodes.getCountryNameForCode(code);
                }
            } else {
                countryName = CountryCodes.getCountryNameForCode(code);
            }
            // Same rule as setCountry: a name equal to default_country_name forces the code to 86.
            if (string.equals(countryName)) {
                code = 86;
            }
            countryNameText.setText(countryName);
            countryCodeText.setText("+" + (int) code);
        } else {
            String hint = activity.getString(StringIds.keypad_contrycode_name);
            countryNameText.setText(hint);
            countryCodeText.setText("+");
            countryName = "";
        }
        countryCode = code;
        LocalInfoPrefs.setLastCountryCode(code);
        if (code == 1) {
            LocalInfoPrefs.setLastCountryIso(CountryCodes.getIsoForName(countryName));
        }
    }

    /**
     * Must run after every view field is found, since it dereferences them all; initViews calls it
     * before it creates matchAdapter, so nothing reached from here may use the adapter.
     */
    public final void initListeners() {
        smallMatchLayout.setOnClickListener(this);
        smallMatchLayout.setClickable(true);
        // Refreshes the country row from the field; with the starting value -1 this shows the hint
        // until initCountryCode restores a saved code.
        setCountryCode(countryCode);
        countryLayout.setOnClickListener(this);
        selectContactImage.setOnClickListener(this);
        smallMatchList.setOnItemClickListener(this);
        numberInput.setOnClickListener(this);
        // Small screens use plain clicks for the digit keys and a long click on delete. Other
        // screens use touch listeners for pressed images, tones on touch-down and the delayed long
        // press.
        if (smallScreenMode) {
            keyOneImage.setOnClickListener(this);
            keyTwoImage.setOnClickListener(this);
            keyThreeImage.setOnClickListener(this);
            keyFourImage.setOnClickListener(this);
            keyFiveImage.setOnClickListener(this);
            keySixImage.setOnClickListener(this);
            keySevenImage.setOnClickListener(this);
            keyEightImage.setOnClickListener(this);
            keyZeroImage.setOnClickListener(this);
            keyNineImage.setOnClickListener(this);
            deleteImage.setOnClickListener(this);
            deleteImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onLongDelete();
                }
            });
            // The asterisk key gets the touch listener in both modes, so its long press for "#"
            // works on small screens too.
            keyAsteriskImage.setOnTouchListener(this);
            tabsSwitcherLayout.setOnClickListener(this);
        } else {
            keyOneImage.setOnTouchListener(this);
            keyTwoImage.setOnTouchListener(this);
            keyThreeImage.setOnTouchListener(this);
            keyFourImage.setOnTouchListener(this);
            keyFiveImage.setOnTouchListener(this);
            keySixImage.setOnTouchListener(this);
            keySevenImage.setOnTouchListener(this);
            keyEightImage.setOnTouchListener(this);
            keyZeroImage.setOnTouchListener(this);
            keyNineImage.setOnTouchListener(this);
            deleteImage.setOnTouchListener(this);
            keyAsteriskImage.setOnTouchListener(this);
            historyLayout.setOnClickListener(this);
        }
        // Either call-button view may be missing from the activity layout, hence the null checks.
        if (activity.getCallButtonImage() != null) {
            activity.getCallButtonImage().setOnClickListener(this);
        }
        if (activity.getCallButtonBackground() != null) {
            activity.getCallButtonBackground().setOnTouchListener(this);
        }
        switcherLayout.setOnClickListener(this);
        showButton.setOnClickListener(this);
        switcherCallLayout.setOnClickListener(this);
        callLayout.setOnClickListener(this);
        // The show/hide handle is a tap target on small screens and a gesture target elsewhere;
        // see onTouch and gestureListener.
        if (smallScreenMode) {
            showHideLayout.setOnClickListener(this);
        } else {
            showHideLayout.setOnTouchListener(this);
        }
        contactNameText.setOnClickListener(this);
        // Sets the first credit or disconnected state before any user input.
        initRemainCredit();
        saveOffset(0.0F, 0.0F, false);
        // Keeps the input limited to digits, "*" and "#", and keeps the delete icon in step with
        // whether there is any text.
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    String text = editable.toString().trim();
                    // For example a pasted "+1 (555) 0100" fails the pattern and is rewritten as
                    // "15550100".
                    if (!text.matches("^[0-9*#]+$")) {
                        // The rewrite is posted instead of done here, so setText does not run
                        // inside this callback. The watcher fires again for the new text and finds
                        // only allowed characters.
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                numberInput.setText(text.replaceAll("[^0-9#*]", ""));
                                try {
                                    // Moves the cursor to the end of the rewritten text; a failure
                                    // is only logged.
                                    numberInput.setSelection(numberInput.length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    TZLog.e(TAG, "editText.setSelection error");
                                }
                            }
                        });
                    }
                }
                // Non-empty input uses the active delete icon (small-screen variant if needed);
                // empty input uses the disabled icon.
                if (numberInput.getText().toString().length() > 0) {
                    if (smallScreenMode) {
                        deleteImage.setImageResource(DrawableRes.ele_keypad_12_4small);
                    } else {
                        deleteImage.setImageResource(DrawableRes.ele_keypad_12);
                    }
                } else {
                    deleteImage.setImageResource(DrawableRes.ele_keypad_12_disabled);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                sequence.toString().trim().length();
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
        });
    }

    /**
     * Switches the top row between avatar-and-name mode and the country row. Only the empty-input
     * case resets the delete icon to disabled when leaving avatar mode.
     */
    public final void showElraniaUser(boolean show) {
        if (show) {
            contactPhotoImage.setVisibility(View.VISIBLE);
            elraniaNameText.setVisibility(View.VISIBLE);
            countryLayout.setVisibility(View.GONE);
            View divider = this.dividerView;
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
            if (smallScreenMode) {
                deleteImage.setImageResource(DrawableRes.ele_keypad_12_4small);
            } else {
                deleteImage.setImageResource(DrawableRes.ele_keypad_12);
            }
        } else {
            contactPhotoImage.setVisibility(View.GONE);
            elraniaNameText.setVisibility(View.GONE);
            countryLayout.setVisibility(View.VISIBLE);
            View divider = this.dividerView;
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
            if (numberInput.getText().toString().length() == 0) {
                deleteImage.setImageResource(DrawableRes.ele_keypad_12_disabled);
            }
        }
    }

    /**
     * Removes a pending long-press run and clears the id. longPressHandled is left for onTouch to
     * reset after the release.
     */
    public final void cancelLongPress() {
        Runnable runnable = this.longPressRunnable;
        if (runnable != null) {
            uiHandler.removeCallbacks(runnable);
            longPressViewId = 0;
        }
    }

    /**
     * Works only for codes 1, 44 and 7, finding the country name through PhoneNumberParser from
     * the whole number. countryCode and the stored prefs are not changed; getCountryCodeText reads
     * the displayed text, so calls use what is shown here.
     */
    public void setSpecialCountry(String number, short code) {
        if (code == 1 || code == 44 || code == 7) {
            // An empty or null region means the number did not resolve, so the hint and a bare "+"
            // are shown and getCountryCodeText then returns "".
            String region = PhoneNumberParser.getInstance().googleLibPhoneNumberGetRegionForSpecialCountryCode(number, code);
            if (region != null && !region.isEmpty()) {
                String countryName = CountryCodes.getCountryNameForIso(region);
                countryNameText.setText(countryName);
                countryCodeText.setText("+" + (int) code);
            } else {
                String hint = activity.getString(StringIds.keypad_contrycode_name);
                countryNameText.setText(hint);
                countryCodeText.setText("+");
            }
        }
    }

    /**
     * Returns false when country digits plus input are longer than 25 characters. For example code
     * "44" with 24 typed digits gives 26 and fails.
     */
    public final boolean checkNumberLength() {
        String code = getCountryCodeText();
        String input = numberInput.getText().toString();
        if ((code + input).length() > 25) {
            String display = countryCodeText.getText().toString() + " " + input;
            // Only one dialog is built while wrongNumberDialog is non-null; its OK button
            // dismisses it and clears the field so a later failure can build a new one.
            if (wrongNumberDialog == null) {
                Dialog dialog = CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.keypad_wrong_number_dialog_title),
                        activity.getString(StringIds.keypad_wrong_number_dialog_content, display), null,
                        activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        wrongNumberDialog = null;
                    }
                });
                wrongNumberDialog = dialog;
                if (dialog != null) {
                    // Neither an outside touch nor back closes it, so OK is the only way out that
                    // clears wrongNumberDialog.
                    dialog.setCanceledOnTouchOutside(false);
                    wrongNumberDialog.setCancelable(false);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Makes the switcher its own click listener so taps toggle it.
     */
    public void enableSwitcher(boolean enable) {
        Switcher switcher = modeSwitcher;
        switcher.setOnClickListener(switcher);
    }

    /**
     * Full reset of the input area: empty text, no contact names, match list hidden, no chosen
     * contact, plain call label, then the credit or disconnected state.
     */
    public final void clearLastInputPhoneNumberInfo() {
        TZLog.d(TAG, "clearLastInputPhoneNumberInfo");
        numberInput.setTextAndHideCursor("");
        keypadContactNameText.setText("");
        keypadContactNameText.setVisibility(View.GONE);
        contactNameText.setText("");
        contactNameText.setClickable(false);
        // Runs after contactNameText was blanked and writes the credit text back with tag TRUE;
        // initRemainCredit then decides between credit and disconnected display.
        hideMatchList();
        selectedContact = null;
        setFreeCallMode(false);
        saveOffset(0.0F, 0.0F, false);
        initRemainCredit();
    }

    /**
     * Pressed image only outside small-screen mode, matching onKeyReleased.
     */
    public final void onKeyPressed(View view) {
        if (smallScreenMode) {
            return;
        }
        updateKeyImage((ImageView) view, true);
    }

    /**
     * Used by handleStartCall; the 500 ms delay keeps the dialed number on screen briefly after a
     * call starts.
     */
    public final void clearInputDelayed() {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearLastInputPhoneNumberInfo();
            }
        }, 500L);
    }

    /**
     * Hides the badge when the count is zero or less and shows the number otherwise; a layout
     * without the button is skipped.
     */
    public void updateMissedCallCount() {
        if (missCallButton == null) {
            return;
        }
        int count = CallHistoryManager.getInstance().getMissedCallCount();
        if (count > 0) {
            missCallButton.setText("" + count);
            missCallButton.setVisibility(View.VISIBLE);
        } else {
            missCallButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the missing-area-code prompt; returns null while the app is in the background or when
     * no activity is given.
     */
    public Dialog showAreaCodeDialog(Activity activity, String areaCode, String number) {
        // "Yes" sends message 4 so the input becomes the area code followed by the typed number,
        // which the user can then call; "no" only dismisses.
        if (!DTApplication.getInstance().isInBackground() && activity != null) {
            Dialog dialog = CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.warning),
                    activity.getString(StringIds.keypad_no_area_code_intelligent_prompt, areaCode, number), null,
                    activity.getString(StringIds.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    TZLog.i(TAG, "edit contact infomation, add area code for phone number.");
                    // Message.obtain with a handler, what and obj; 4 is handled by the switch at
                    // the top of uiHandler.
                    uiHandler.sendMessage(Message.obtain(uiHandler, 4, areaCode + number));
                }
            }, activity.getString(StringIds.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        return null;
    }

    /**
     * Opens the full-size avatar viewer for the chosen contact when either the database has HD
     * image info or HeadImgMgr reports an HD image.
     */
    public final void showHdHeadImage() {
        if (selectedContact != null) {
            boolean hasHdImage = HeadImgMgr.getInstance().hasHdHeadImage(selectedContact.getUserId(), HeadImgMgr.HeaderType.Elrania, 1);
            DTHdImageInfo info = DBContactManager.getHdImageInfo(selectedContact.getUserId());
            // The id from the stored info wins; otherwise the contact's user id is used.
            if (info != null || hasHdImage) {
                PhotoLookImageActivity.startWithUserId(activity, info != null ? info.userOrGroupId : selectedContact.getUserId());
            }
        }
    }

    /**
     * Removes one character from the input and searches again. When the input is hidden in avatar
     * mode, the first delete only brings the input back and removes nothing.
     */
    public final void deleteOneChar() {
        if (numberInput.getVisibility() == View.GONE) {
            selectedContact = null;
            contactNameText.setTag(Boolean.FALSE);
            showElraniaUser(false);
            disconnectedText.setVisibility(View.GONE);
            numberInput.setVisibility(View.VISIBLE);
            return;
        }
        // Any edit drops the chosen contact and its name label.
        selectedContact = null;
        keypadContactNameText.setText("");
        keypadContactNameText.setVisibility(View.GONE);
        disconnectedText.setVisibility(View.GONE);
        numberInput.backspace();
        updateMatches();
        // An input that becomes empty or only whitespace gets the credit or disconnected state
        // back.
        if (numberInput.getText().toString().trim().length() == 0) {
            initRemainCredit();
        }
    }

    /**
     * Expands or collapses the digit keys. Collapsing happens only when the match list has rows
     * and the number input is visible; otherwise a hide request does nothing.
     */
    public final void showKeypad(boolean show) {
        boolean smallScreen = DtUtil.isSmallScreen();
        if (show) {
            if (numbersLayout.getVisibility() != View.VISIBLE) {
                numbersLayout.setVisibility(View.VISIBLE);
                // When expanding and the full number is a known contact, the credit text and
                // credits hint come back, since the match branch of uiHandler had hidden them.
                if (ContactDataMgr.getInstance().findContactByPhone(getFullNumber()) != null) {
                    String text = creditText = getRemainCreditText();
                    contactNameText.setText(text);
                    contactNameText.setClickable(true);
                    contactNameText.setTag(Boolean.TRUE);
                    contactNameText.setVisibility(View.VISIBLE);
                    creditsHintLayout.setVisibility(View.VISIBLE);
                }
            }
            // Small screens keep a show/hide button whose state depends on the list; other screens
            // simply hide the handle once the keys are visible.
            if (smallScreen) {
                updateShowHideButton();
            } else {
                showHideLayout.setVisibility(View.GONE);
            }
        } else if (smallMatchList.getCount() != 0 && numberInput.getVisibility() != View.GONE) {
            // Collapsing hides the keys and credits hint; small screens switch the icon to "show",
            // others reveal the drag handle.
            numbersLayout.setVisibility(View.GONE);
            creditsHintLayout.setVisibility(View.GONE);
            if (smallScreen) {
                showHideIcon.setImageResource(DrawableRes.show_keypad_4small);
            } else {
                showHideLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Only logs; both message 1 and onBackPressed call it.
     */
    @Override
    public void refresh() {
        TZLog.d(TAG, "LayoutKeyPad rebindListeners ");
    }

    /**
     * Starts a call for a full number; an empty string does nothing. Internet-call status uses the
     * PSTN path behind the pre-call quality check; otherwise a local call is made, after a warning
     * when roaming.
     */
    public final void startCall(String number) {
        if (!number.isEmpty()) {
            if (modeSwitcher.getIsInternetCallStatus()) {
                AnalyticsLogger.getInstance().logEventFull("pstn_call", "pstn_call_entrance_keypad", null, 0L);
                PreCallTestMgr.checkQualityAndStartPstnCall(this.activity, number, selectedContact);
            } else if (!modeSwitcher.getIsInternetCallStatus()) {
                // Roaming asks first; "continue" dismisses and places the local call, "cancel"
                // only dismisses.
                if (NetworkUtil.isRoaming()) {
                    CustomDialog.createWithNoteAndTwoButtons(activity, activity.getResources().getString(StringIds.warning),
                            activity.getResources().getString(StringIds.roaming_alert), null,
                            activity.getResources().getString(StringIds.Continue_call),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            makeLocalCall(number);
                        }
                    }, activity.getResources().getString(StringIds.Cancle_call), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    });
                } else {
                    makeLocalCall(number);
                }
            }
        }
    }

    /**
     * Puts lastPhoneNumber back into an empty input once and then forgets it; input that already
     * has text is left alone.
     */
    public final void displayLastPhoneNumber() {
        if (numberInput.length() == 0) {
            String last = lastPhoneNumber;
            if (last != null && !last.isEmpty()) {
                TZLog.d(TAG, "displayLastPhoneNumber phone number = " + lastPhoneNumber + " countyCode = " + (int) countryCode);
                numberInput.setTextAndHideCursor(lastPhoneNumber);
                numberInput.setVisibility(View.VISIBLE);
                disconnectedText.setVisibility(View.GONE);
                updateMatches();
                lastPhoneNumber = null;
            }
        }
    }

    /**
     * Opens the dial-in number chooser only after READ_PHONE_STATE is granted; no denial callback
     * is given, so a refusal does nothing.
     */
    public final void chooseDin() {
        XXPermissions permissions = XXPermissions.with(activity);
        permissions.permission("android.permission.READ_PHONE_STATE");
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                Intent intent = new Intent(LayoutKeypad.this.activity, ChooseDinActivity.class);
                LayoutKeypad.this.activity.startActivity(intent);
            }
        });
    }

    /**
     * Entry point of the call button, reached only after the record-audio permission is granted.
     * It either restores a number, hands off a special code, or runs a chain of checks that each
     * may show a dialog and stop, ending in startCall.
     */
    public final void onClickCallButton() {
        // An empty input with a remembered last number only restores that number; a second press
        // is needed to call it.
        if (numberInput.length() == 0) {
            String last = lastPhoneNumber;
            if (last != null && !last.isEmpty()) {
                TZLog.d(TAG, "onClickCallButton phone number = " + lastPhoneNumber + " countyCode = " + (int) countryCode);
                numberInput.setTextAndHideCursor(lastPhoneNumber);
                numberInput.setVisibility(View.VISIBLE);
                disconnectedText.setVisibility(View.GONE);
                updateMatches();
                lastPhoneNumber = null;
                return;
            }
        }
        // The trimmed input becomes lastPhoneNumber here, and any "*" sends it to
        // SpecialCodeDialer instead of a call.
        if ((lastPhoneNumber = numberInput.getText().toString().trim()).contains("*")) {
            SpecialCodeDialer.dial(this.activity, lastPhoneNumber);
            return;
        }
        // Too long: the length dialog is shown and nothing else happens.
        if (!checkNumberLength()) {
            return;
        }
        // fullNumber is "" while the input is hidden in avatar mode; code is "" when no country is
        // shown.
        String fullNumber = getFullNumber();
        String code = getCountryCodeText();
        ContactListItemModel model = selectedContact;
        long userId;
        if (model != null) {
            userId = model.getUserId();
        } else {
            userId = 0L;
        }
        TZLog.d(TAG, "onClickCallButton userId = " + userId + " switch call status = " + modeSwitcher.getIsInternetCallStatus());
        // A chosen contact with a user id above zero gets the credit-call popup for its number, or
        // the free-call check when there is no visible number. The switcher status is only logged
        // here.
        if (userId > 0L) {
            if (!modeSwitcher.getIsInternetCallStatus()) {
                TZLog.i(TAG, "Elrania user is trying to make a phone call with calling type callback");
            }
            if (!fullNumber.isEmpty()) {
                if (creditPopup == null) {
                    createCreditPopup();
                }
                creditPopup.setupForNumber(true, fullNumber);
                creditPopup.show(callText);
            } else {
                // selectedContact is non-null here because userId came from it.
                PreCallTestMgr.checkNetworkQualityBeforeFreeCall(this.activity, selectedContact.getUserId());
            }
        } else {
            // No country selected: a dialog asks for one.
            if (code == null || code.isEmpty()) {
                CreditDialogUtil.showNoCountryCodeDialog(this.activity);
                return;
            }
            String input = numberInput.getText().toString();
            // Inputs of one or two characters are ignored without any message.
            if (input.length() < 3) {
                return;
            }
            // For code "1", inputs shorter than ten digits are refused. A seven-digit input on a
            // device whose system country code is 1 first tries to offer an area code taken from
            // the user's own numbers.
            if (code.equals("1") && input.length() < 10) {
                TZLog.i(TAG, "PhoneNum = " + input.length());
                // The VoIP number is tried first; checkUsAreaCode shows the area-code dialog and
                // returns true when it can read an area code from it.
                if (DTSystemContext.getCountryCode() == 1 && input.length() == 7) {
                    String mainNumber = AppInfo.getInstance().getVoipNumber();
                    if (mainNumber != null && !mainNumber.equals("")) {
                        TZLog.i(TAG, "mainWholePhoneNum = " + mainNumber);
                        if (checkUsAreaCode(mainNumber)) {
                            TZLog.i(TAG, "mainWholePhoneNum is a US User");
                            return;
                        }
                    }
                    // Next the primary GaldeRia number is tried; if PhoneNumberParser recognises
                    // it, its stored area code is offered.
                    if (GaldeRiaNumberManager.getInstance().hasAnyNumber()) {
                        GaldeRiaItemOfMine mine = GaldeRiaNumberManager.getInstance().getPrimaryNumber();
                        if (mine != null) {
                            TZLog.i(TAG, "hasGaldeRiaNumber, galdeRia.phoneNumber = " + mine.phoneNumber);
                            if (PhoneNumberParser.isAmericaNumber(mine.phoneNumber) != null) {
                                TZLog.i(TAG, "galdeRia is a US User");
                                showAreaCodeDialog(this.activity, "" + mine.areaCode, lastPhoneNumber);
                                return;
                            }
                        }
                    }
                }
                // Reached when no area code could be offered, including every input of three to
                // nine digits outside the seven-digit case.
                KeypadCallFailedDialogs.showInvalidNumberDialog(this.activity);
                return;
            }
            // getWrongPrefix returns a leading dialing prefix it objects to, or null. A prefix
            // that makes up the whole input is let through.
            String prefix = InputValidator.getWrongPrefix(lastPhoneNumber);
            // For example, if getWrongPrefix returned "00" for "00442071" with code "44", the
            // branch below would strip "0044" and leave "2071" after OK.
            if (prefix != null && prefix.length() != lastPhoneNumber.length()) {
                // Prefix followed by the selected code: OK removes both, provided the number is at
                // least that long.
                if (lastPhoneNumber.startsWith(prefix + code)) {
                    CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.important_notice),
                            activity.getString(StringIds.keypad_call_international_prefix), null, activity.getString(StringIds.ok),
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            // Re-checks the length because lastPhoneNumber may have changed
                            // between showing the dialog and the click.
                            if (lastPhoneNumber.length() >= (prefix + code).length()) {
                                lastPhoneNumber = lastPhoneNumber.substring((prefix + code).length());
                                numberInput.setTextAndHideCursor(lastPhoneNumber);
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    return;
                }
                // Prefix followed by something other than the code: OK removes only the prefix.
                // Neither dialog starts the call, so the user presses call again.
                CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getString(StringIds.important_notice), activity.getString(StringIds.keypad_call_international_prefix),
                        null, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reads lastPhoneNumber at click time, so a number changed by another
                        // press in between is the one trimmed.
                        String number = lastPhoneNumber.startsWith(prefix) ? lastPhoneNumber.substring(prefix.length()) : lastPhoneNumber;
                        numberInput.setTextAndHideCursor(number);
                        dialogInterface.dismiss();
                    }
                });
                return;
            }
            // The input begins with the selected code's digits, so the country code may have been
            // typed twice. For example code "1" with "15551234567" is silently trimmed to
            // "5551234567" and called.
            if (lastPhoneNumber.startsWith(code)) {
                String withoutCode;
                // Only codes "1" and "86" are trimmed without asking; other codes keep the number
                // as typed until the user chooses in the dialog.
                if (!"1".equals(code) && !"86".equals(code)) {
                    withoutCode = lastPhoneNumber;
                } else {
                    withoutCode = lastPhoneNumber.substring(code.length());
                }
                // codeDigits comes from the same text view as code, so numberWithoutCode is the
                // typed input minus the code: "44" with "442071" gives "2071".
                if (!"1".equals(code) && !"86".equals(code)) {
                    String codeDigits = countryCodeText.getText().toString().replace("+", "");
                    String countryName = countryNameText.getText().toString();
                    String typedNumber = numberInput.getText().toString();
                    String numberWithoutCode = typedNumber.substring(codeDigits.length());
                    String displayWithoutCode = "+" + codeDigits + "(" + countryName + ") " + numberWithoutCode;
                    String displayWithCode = "+" + codeDigits + "(" + countryName + ") " + typedNumber;
                    // A number the user earlier chose to call with its code is called again
                    // without asking.
                    if (DupPhoneNumberManager.getInstance().isDupCDPhoneNumber(typedNumber)) {
                        lastPhoneNumber = numberInput.getText().toString();
                        startCall(getFullNumber());
                    } else {
                        // the number seems to repeat the country code: let the user pick which one to call
                        KeypadDuplicateCountryCodeDialog dialog = new KeypadDuplicateCountryCodeDialog(this.activity, StyleRes.KeyPadWarningDialog);
                        dialog.initCancel(false, true);
                        dialog.setWarningTitle(this.activity.getResources().getString(StringIds.warning));
                        dialog.setNumberWithoutCode(codeDigits, countryName, numberWithoutCode);
                        dialog.setNumberWithCode(codeDigits, countryName, typedNumber);
                        dialog.show();
                        dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                        dialog.getDividerView().setVisibility(View.GONE);
                        dialog.getWithoutCodeText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                // The "without code" choice replaces the input with the trimmed
                                // number before startCall reads it through getFullNumber.
                                lastPhoneNumber = numberWithoutCode;
                                numberInput.setTextAndHideCursor(numberWithoutCode);
                                startCall(getFullNumber());
                            }
                        });
                        dialog.getWithoutCodeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                lastPhoneNumber = numberWithoutCode;
                                numberInput.setTextAndHideCursor(numberWithoutCode);
                                startCall(getFullNumber());
                            }
                        });
                        dialog.getWithCodeText().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                lastPhoneNumber = numberInput.getText().toString();
                                // Recording happens before the call, so the number is marked even
                                // if the call path later fails.
                                DupPhoneNumberManager.getInstance().addDupCDPhoneNumber(lastPhoneNumber);
                                startCall(getFullNumber());
                            }
                        });
                        dialog.getWithCodeButton().setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                                lastPhoneNumber = numberInput.getText().toString();
                                DupPhoneNumberManager.getInstance().addDupCDPhoneNumber(lastPhoneNumber);
                                startCall(getFullNumber());
                            }
                        });
                    }
                } else {
                    // Codes "1" and "86": the input is rewritten without the code and called
                    // directly.
                    lastPhoneNumber = withoutCode;
                    numberInput.setTextAndHideCursor(withoutCode);
                    startCall(getFullNumber());
                }
                return;
            }
            // Code "52" with an input not starting with "1": a number already accepted once is
            // called directly, otherwise the user is asked.
            if ("52".equals(code) && !lastPhoneNumber.startsWith("1")) {
                // isMexicoPhoneNumber checks the DupPhoneNumberManager store, which the first
                // dialog button fills.
                if (DupPhoneNumberManager.getInstance().isMexicoPhoneNumber(lastPhoneNumber)) {
                    startCall(getFullNumber());
                } else {
                    // The first button, labelled with the "no" string, accepts the number as
                    // typed, remembers it and calls. The second, labelled "yes", puts "1" in front
                    // of the number without calling, so the user presses call again.
                    CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.important_notice),
                            activity.getString(StringIds.mexico_phone_number_not_startwith_1), null,
                            activity.getString(StringIds.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Stored before calling so the next call of the same number skips this
                            // dialog.
                            DupPhoneNumberManager.getInstance().addMexicoPhoneNumber(lastPhoneNumber);
                            startCall(getFullNumber());
                        }
                    }, activity.getString(StringIds.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            // Only the input text changes; lastPhoneNumber keeps the unprefixed
                            // number until the next press re-reads the input.
                            numberInput.setTextAndHideCursor("1" + lastPhoneNumber);
                        }
                    });
                }
                return;
            }
            // Same pattern as code "52", here for code "54" and a missing leading "9", with its
            // own store in DupPhoneNumberManager.
            if ("54".equals(code) && !lastPhoneNumber.startsWith("9")) {
                if (DupPhoneNumberManager.getInstance().isArgentinaPhoneNumber(lastPhoneNumber)) {
                    startCall(getFullNumber());
                } else {
                    CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.important_notice),
                            activity.getString(StringIds.argentina_phone_number_not_startwith_9), null,
                            activity.getString(StringIds.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            DupPhoneNumberManager.getInstance().addArgentinaPhoneNumber(lastPhoneNumber);
                            startCall(getFullNumber());
                        }
                    }, activity.getString(StringIds.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            numberInput.setTextAndHideCursor("9" + lastPhoneNumber);
                        }
                    });
                }
                return;
            }
            // Every check passed: call the country digits plus the input.
            startCall(getFullNumber());
        }
    }

    /**
     * Local-call path. The two log lines record computeVolume() and getBrightness(). DIN mode
     * calls through an existing dial-in number, offers the chooser when dial-in is supported but
     * no number exists, and otherwise shows the no-DIN dialog.
     */
    public final void makeLocalCall(String number) {
        TZLog.d(TAG, "balance" + AppInfo.getInstance().computeVolume());
        TZLog.d(TAG, "getCreditExchangeRatio" + AppInfo.getInstance().getBrightness());
        // Outside DIN mode the number goes straight to CallUtil.startLocalCall.
        if (modeSwitcher.getIsDinMode()) {
            if (AppInfo.getInstance().hasDialInNumber()) {
                CallUtil.startDinCall(number, null, null);
            } else if (AppInfo.getInstance().isDialInSupported()) {
                chooseDin();
            } else {
                DinUtil.showNoDinDialog(activity);
            }
        } else {
            CallUtil.startLocalCall(number, null);
        }
    }

    /**
     * Small screens only: the button is enabled with the active "hide" icon while the list has
     * rows and the input is visible, and disabled on a gray background otherwise.
     */
    public final void updateShowHideButton() {
        if (DtUtil.isSmallScreen()) {
            // Same condition that showKeypad uses to allow collapsing, so the button is enabled
            // exactly when a hide would take effect.
            if (smallMatchList.getCount() != 0 && numberInput.getVisibility() != View.GONE) {
                showHideIcon.setImageResource(DrawableRes.hide_keypad_4small);
                showHideLayout.setBackgroundResource(DrawableRes.keypad_switcher_del_bg_xml_4small);
                showHideLayout.setEnabled(true);
            } else {
                showHideLayout.setEnabled(false);
                showHideLayout.setBackgroundColor(activity.getResources().getColor(ColorRes.gray_cbcbcb));
                showHideIcon.setImageResource(DrawableRes.hide_keypad_4small_invalid);
            }
        }
    }

    /**
     * Closes the credit-call popup if one was ever created.
     */
    public void dismissCreditPopup() {
        CreditCallPopupWindow window = creditPopup;
        if (window != null) {
            window.close();
        }
    }

    /**
     * Arms the long press for the touched key to fire after 500 ms; onTouch cancels it on release,
     * so only a hold of at least that long triggers it.
     */
    public final void startLongPress(int viewId) {
        Runnable runnable = this.longPressRunnable;
        if (runnable != null) {
            this.longPressViewId = viewId;
            // Removing first means repeated touch-downs keep only one pending run.
            uiHandler.removeCallbacks(runnable);
            uiHandler.postDelayed(this.longPressRunnable, 500L);
        }
    }

    /**
     * Sets the normal or pressed drawable for a key. The delete key shows the disabled drawable
     * whenever the input is empty, pressed or not; an unknown id gives 0 and leaves the image
     * unchanged.
     */
    public final void updateKeyImage(ImageView view, boolean pressed) {
        int id = view.getId();
        int resId;
        if (id == IdRes.keypad_one) {
            if (pressed) {
                resId = DrawableRes.num_1_p;
            } else {
                resId = DrawableRes.num_1;
            }
        } else if (id == IdRes.keypad_two) {
            if (pressed) {
                resId = DrawableRes.num_2_p;
            } else {
                resId = DrawableRes.num_2;
            }
        } else if (id == IdRes.keypad_three) {
            if (pressed) {
                resId = DrawableRes.num_3_p;
            } else {
                resId = DrawableRes.num_3;
            }
        } else if (id == IdRes.keypad_four) {
            if (pressed) {
                resId = DrawableRes.num_4_p;
            } else {
                resId = DrawableRes.num_4;
            }
        } else if (id == IdRes.keypad_five) {
            if (pressed) {
                resId = DrawableRes.num_5_p;
            } else {
                resId = DrawableRes.num_5;
            }
        } else if (id == IdRes.keypad_six) {
            if (pressed) {
                resId = DrawableRes.num_6_p;
            } else {
                resId = DrawableRes.num_6;
            }
        } else if (id == IdRes.keypad_seven) {
            if (pressed) {
                resId = DrawableRes.num_7_p;
            } else {
                resId = DrawableRes.num_7;
            }
        } else if (id == IdRes.keypad_eight) {
            if (pressed) {
                resId = DrawableRes.num_8_p;
            } else {
                resId = DrawableRes.num_8;
            }
        } else if (id == IdRes.keypad_nine) {
            if (pressed) {
                resId = DrawableRes.num_9_p;
            } else {
                resId = DrawableRes.num_9;
            }
        } else if (id == IdRes.keypad_zero) {
            if (pressed) {
                resId = DrawableRes.num_0_p;
            } else {
                resId = DrawableRes.num_0;
            }
        } else if (id == IdRes.keypad_asterisk) {
            if (pressed) {
                resId = DrawableRes.num_fh_p;
            } else {
                resId = DrawableRes.num_fh;
            }
        } else if (id == IdRes.keypad_del_image) {
            // The delete key's pressed art depends on there being text to delete.
            if (numberInput.getText().toString().length() > 0) {
                if (pressed) {
                    resId = DrawableRes.ele_keypad_12_p;
                } else {
                    resId = DrawableRes.ele_keypad_12;
                }
            } else {
                resId = DrawableRes.ele_keypad_12_disabled;
            }
        } else {
            resId = 0;
        }
        // Resource ids generated by aapt are positive, so 0 marks "no drawable".
        if (resId > 0) {
            view.setImageResource(resId);
        }
    }

    /**
     * After the country changes the search runs again, because the single-match rule in uiHandler
     * uses the full number, which includes the new code.
     */
    public void onCountrySelected(short code, String countryName) {
        setCountry(code, countryName);
        updateMatches();
    }

    /**
     * Returns the displayed code digits; with no country the text is "+" and this returns "",
     * which onClickCallButton treats as missing.
     */
    public final String getCountryCodeText() {
        return countryCodeText.getText().toString().replace("+", "");
    }

    /**
     * Shows the latest pre-call quality as a signal bar. When there is no result the bar is hidden
     * and the hint text is left unchanged.
     */
    public final void updatePreCallQuality() {
        PrecallNetworkTest.NetworkQualityResult result = PrecallNetworkTest.getInstance().getCurrentQuality();
        if (result == null) {
            NetworkSignalBar signalBar = this.precallOverlay;
            if (signalBar != null) {
                signalBar.setSignalBarVisible(false);
            }
            return;
        }
        // For example rttMs 120, jitter 8 and lossRate 0.02 give "R:120 J:8 L:20.0"; the loss is
        // scaled by 1000.
        String hint = "R:" + result.rttMs + " J:" + result.jitter + " L:" + result.lossRate * 1000.0F;
        // The bar is created once, on first use, over keypadRoot.
        if (this.precallOverlay == null) {
            this.precallOverlay = new NetworkSignalBar(keypadRoot);
        }
        this.precallOverlay.setSignalBarVisible(true);
        this.precallOverlay.setSignalLevel(result.quality);
        qualityHintText.setText(hint);
    }

    /**
     * Formats the credit line: the computeVolume() value, with negatives clamped to 0, divided by
     * getBrightness(). For example 5.0 over 2.0 shows 2.5.
     */
    public String getRemainCreditText() {
        float balance = AppInfo.getInstance().computeVolume();
        // A negative value such as -0.3 is shown as 0.
        float credit = balance < 0.0F ? 0.0F : balance;
        return activity.getString(StringIds.keypad_credit_remain, Float.valueOf(credit / AppInfo.getInstance().getBrightness()));
    }

    /**
     * Reads an area code from a number recognised by PhoneNumberParser.isAmericaNumber and offers
     * it through showAreaCodeDialog. Returns true only when a dialog was offered; other lengths
     * return false.
     */
    public final boolean checkUsAreaCode(String number) {
        String americaNumber = PhoneNumberParser.isAmericaNumber(number);
        if (americaNumber != null) {
            // With a "+", length 12 ("+1" plus ten digits) takes the three characters after "+1":
            // "+12125550100" gives "212". Length 11 takes the three after the "+".
            if (americaNumber.startsWith("+")) {
                if (americaNumber.length() == 12) {
                    String areaCode = americaNumber.substring(2, 5);
                    showAreaCodeDialog(activity, areaCode, lastPhoneNumber);
                    return true;
                }
                if (americaNumber.length() == 11) {
                    String areaCode = americaNumber.substring(1, 4);
                    showAreaCodeDialog(activity, areaCode, lastPhoneNumber);
                    return true;
                }
            } else {
                // Without "+", length 11 skips the leading digit and length 10 takes the first
                // three: "2125550100" gives "212".
                if (americaNumber.length() == 11) {
                    String areaCode = americaNumber.substring(1, 4);
                    showAreaCodeDialog(activity, areaCode, lastPhoneNumber);
                    return true;
                }
                if (americaNumber.length() == 10) {
                    String areaCode = americaNumber.substring(0, 3);
                    showAreaCodeDialog(activity, areaCode, lastPhoneNumber);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Strips the country code that DtUtil finds in the number when the number is longer than it:
     * "442071" with code "44" gives "2071". An empty code leaves the number unchanged.
     */
    public final String removeCountryCode(String number) {
        String countryCodeByPhoneNumber = DtUtil.getCountryCodeByPhoneNumber(number);
        return number.startsWith(countryCodeByPhoneNumber)
                && number.length() > String.valueOf(countryCodeByPhoneNumber).length()
                ? number.substring(String.valueOf(countryCodeByPhoneNumber).length(), number.length()) : number;
    }

    public Switcher getSwitcher() {
        return modeSwitcher;
    }

    /**
     * Country digits followed by the input, e.g. "+44" and "2071" give "442071". Returns "" while
     * the input is not visible, which onClickCallButton treats as "no number".
     */
    public final String getFullNumber() {
        if (numberInput.getVisibility() == View.VISIBLE) {
            String number = numberInput.getText().toString();
            return countryCodeText.getText().toString().replace("+", "") + number;
        }
        return "";
    }

    /**
     * Shows a number whose country is unknown: the country row is cleared to the hint and a bare
     * "+", so the call button will ask for a country. countryCode and the stored prefs are not
     * changed.
     */
    public void handleCallPhoneNumberWithoutCountryCode(String number) {
        TZLog.d(TAG, "handleCallPhoneNumberWithoutCountryCode " + number);
        clearLastInputPhoneNumberInfo();
        showElraniaUser(false);
        selectedContact = null;
        String hint = activity.getString(StringIds.keypad_contrycode_name);
        // clearLastInputPhoneNumberInfo has already run, so only the country row and the input are
        // set here.
        countryNameText.setText(hint);
        countryCodeText.setText("+");
        disconnectedText.setVisibility(View.GONE);
        numberInput.setVisibility(View.VISIBLE);
        numberInput.setTextAndHideCursor(number);
        updateMatches();
    }

    /**
     * Refreshes the credit text only while contactNameText is visible and tagged TRUE. A null tag
     * (never set) or FALSE (a contact is shown) leaves the label untouched.
     */
    public void updateRemainCredit() {
        View popView = firstPopView;
        if (popView != null) {
            popView.setVisibility(View.GONE);
        }
        TextView nameText = contactNameText;
        if (nameText == null) {
            return;
        }
        if (nameText.getVisibility() == View.GONE) {
            return;
        }
        // The tag is the only record of what the label currently shows; see the TRUE and FALSE
        // assignments across the class.
        Boolean tag = (Boolean) contactNameText.getTag();
        if (tag == null) {
            return;
        }
        if (tag) {
            String text = creditText = getRemainCreditText();
            contactNameText.setText(text);
            contactNameText.setClickable(true);
            contactNameText.setTag(Boolean.TRUE);
            checkShowFirstPop();
        }
    }

    /**
     * Called when a pre-call test finishes, so the bar shows the new result.
     */
    public void handlePreCallTestComplete() {
        TZLog.d(TAG, "handlePreCallTestComplete ");
        updatePreCallQuality();
    }

    /**
     * After a call starts: leave avatar mode, clear the input after 500 ms and tell the activity.
     */
    public void handleStartCall() {
        TZLog.d(TAG, "handleStartCall ");
        showElraniaUser(false);
        clearInputDelayed();
        activity.onKeypadCallStarted();
    }

    /**
     * Stores the offsets only when save is true; calls with false leave both fields as they are.
     */
    public final void saveOffset(float offsetX, float offsetY, boolean save) {
        if (save) {
            savedOffsetX = offsetX;
            savedOffsetY = offsetY;
        }
    }

    /**
     * A ViewStub is replaced by its layout on inflate and cannot be found by id afterwards, so a
     * second call leaves firstPopView unchanged.
     */
    public final void inflateFirstPopView() {
        ViewStub stub = (ViewStub) keypadRoot.findViewById(IdRes.keypad_first_pop_layout);
        if (stub != null) {
            firstPopView = stub.inflate();
        }
    }

    /**
     * Skipped in avatar mode so a shown contact is not replaced. Otherwise the input is hidden
     * behind the connecting text and the credit line is made non-clickable.
     */
    public void showConnecting() {
        if (contactPhotoImage.getVisibility() == View.VISIBLE) {
            return;
        }
        numberInput.setVisibility(View.GONE);
        disconnectedText.setVisibility(View.VISIBLE);
        setContactNameVisible(true);
        disconnectedText.setText(StringIds.dialog_disconnected_connecting);
        contactNameText.setClickable(false);
    }

    /**
     * Builds the credit-call popup once, on the first call-button press for a contact with a user
     * id. Each action logs a keypadTabView event before acting.
     */
    public final void createCreditPopup() {
        (creditPopup = new CreditCallPopupWindow(activity)).setClickListeners(new DialogActionListener() {
            @Override
            public void onPrimaryAction() {
                AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "cancelCallBtn", 0L);
            }

            @Override
            public void onSecondaryAction() {
                AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "regularCallBtn", 0L);
                // getFullNumber never returns null, so this check always passes; an empty number
                // gives "tel:".
                String number = getFullNumber();
                if (number != null) {
                    try {
                        // ACTION_CALL needs the CALL_PHONE permission; a refusal or a missing
                        // dialer throws, and the exception is only logged.
                        LayoutKeypad.this.activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
                    } catch (Exception e) {
                        TZLog.e(TAG, "tel " + number + " error\n" + e + " " + java.util.Arrays.toString(e.getStackTrace()));
                    }
                }
            }

            @Override
            public void onTertiaryAction() {
                AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "cheapCallBtn", 0L);
                // When dial-in is supported, the PSTN path runs only when isSyncEnabled; otherwise
                // a dial-in number is requested if none exists, and no call is placed. Without
                // dial-in support, isSyncEnabled chooses between the PSTN path and a local call.
                if (AppInfo.getInstance().isDialInSupported()) {
                    if (AppInfo.getInstance().isSyncEnabled()) {
                        AnalyticsLogger.getInstance().logEventFull("pstn_call", "pstn_call_entrance_keypad", null, 0L);
                        PreCallTestMgr.checkQualityAndStartPstnCall(LayoutKeypad.this.activity, getFullNumber(), selectedContact);
                    } else if (!AppInfo.getInstance().hasDialInNumber()) {
                        DialInNumberManager.requestDialInNumber();
                    }
                } else if (AppInfo.getInstance().isSyncEnabled()) {
                    AnalyticsLogger.getInstance().logEventFull("pstn_call", "pstn_call_entrance_keypad", null, 0L);
                    PreCallTestMgr.checkQualityAndStartPstnCall(LayoutKeypad.this.activity, getFullNumber(), selectedContact);
                } else {
                    CallUtil.startLocalCall(getFullNumber(), null);
                }
            }

            @Override
            public void onQuaternaryAction() {
                AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "freeCallBtn", 0L);
                if (selectedContact != null) {
                    PreCallTestMgr.checkNetworkQualityBeforeFreeCall(LayoutKeypad.this.activity, selectedContact.getUserId());
                }
            }
        });
    }

    /**
     * Shows the disconnected text in place of the input and keeps the credit text, tagged TRUE,
     * below it. Avatar mode is left untouched.
     */
    public final void showDisconnected() {
        if (contactPhotoImage.getVisibility() == View.VISIBLE) {
            return;
        }
        numberInput.setVisibility(View.GONE);
        disconnectedText.setVisibility(View.VISIBLE);
        setContactNameVisible(true);
        disconnectedText.setText(StringIds.keypad_disconnected);
        String text = creditText = getRemainCreditText();
        contactNameText.setText(text);
        contactNameText.setClickable(true);
        contactNameText.setTag(Boolean.TRUE);
    }

    /**
     * Finds every view, then wires listeners and state in a fixed order. smallScreenMode is set
     * before initListeners reads it, and matchAdapter is created last.
     */
    public final void initViews(ViewGroup parent) {
        // Every lookup below searches inside keypadRoot, so this id must exist in the parent.
        keypadRoot = (ViewGroup) parent.findViewById(IdRes.keypad_first);
        smallScreenMode = DtUtil.isSmallScreen();
        // Pushes the root onto TabSwitcher.rootGroups; onBackPressed pops it when more than one
        // group is stacked.
        TabSwitcher.pushGroup(TabSwitcher.rootGroups, keypadRoot);
        callLayout = (LinearLayout) keypadRoot.findViewById(IdRes.ll_call);
        smallMatchLayout = (LinearLayout) keypadRoot.findViewById(IdRes.ll_small_match_list);
        countryLayout = (LinearLayout) keypadRoot.findViewById(IdRes.keypad_first_top_country_layout);
        dividerView = keypadRoot.findViewById(IdRes.keyapd_top_divider_line);
        countryCodeText = (TextView) keypadRoot.findViewById(IdRes.keypad_first_top_code_text);
        countryNameText = (TextView) keypadRoot.findViewById(IdRes.keypad_first_top_country_text);
        (contactPhotoImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_first_top_elrania_photo)).setOnClickListener(this);
        elraniaNameText = (TextView) keypadRoot.findViewById(IdRes.keypad_first_top_elrania_name);
        numberInput = (KeypadNumberTextView) keypadRoot.findViewById(IdRes.keypad_first_top_contact_num);
        // Selectable text keeps the cursor and copy and paste working. Before Honeycomb, input
        // type 0 (InputType.TYPE_NULL) keeps the soft keyboard from opening over the keypad.
        if (DtUtil.hasHoneycomb()) {
            numberInput.setTextIsSelectable(true);
        } else {
            numberInput.setInputType(0);
        }
        // Paste and cut bypass addText, so they start a 200 ms debounced search instead.
        numberInput.setOperationListener(new KeypadNumberTextViewOperationListener() {
            @Override
            public void onOperation(KeypadNumberTextViewOperationListener.OperationCode code) {
                if (code == KeypadNumberTextViewOperationListener.OperationCode.PASTE
                        || code == KeypadNumberTextViewOperationListener.OperationCode.CUT) {
                    startSearchTimer();
                }
            }
        });
        disconnectedText = (TextView) keypadRoot.findViewById(IdRes.keypad_first_top_disconnect);
        contactNameText = (TextView) keypadRoot.findViewById(IdRes.tv_contact_name);
        qualityHintText = (TextView) keypadRoot.findViewById(IdRes.tv_quality_hint);
        // The quality hint text is visible only when TpClient.getBuildType() returns 1.
        if (TpClient.getBuildType() == 1) {
            qualityHintText.setVisibility(View.VISIBLE);
        } else {
            qualityHintText.setVisibility(View.GONE);
        }
        keypadContactNameText = (TextView) keypadRoot.findViewById(IdRes.keypad_contact_name);
        selectContactImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_first_select_contact);
        smallMatchList = (ListView) keypadRoot.findViewById(IdRes.keypad_first_result_small);
        keyOneImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_one);
        keyTwoImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_two);
        keyThreeImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_three);
        keyFourImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_four);
        keyFiveImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_five);
        keySixImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_six);
        keySevenImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_seven);
        keyEightImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_eight);
        keyNineImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_nine);
        keyAsteriskImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_asterisk);
        historyLayout = (LinearLayout) keypadRoot.findViewById(IdRes.keypad_histroy);
        keyZeroImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_zero);
        // The detector uses the application's base context, not the activity.
        gestureDetector = new GestureDetector(DTApplication.getInstance().getBaseContext(), gestureListener);
        deleteImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_del_image);
        showHideLayout = (LinearLayout) keypadRoot.findViewById(IdRes.keypad_show_hide);
        showHideIcon = (ImageView) keypadRoot.findViewById(IdRes.keypad_show_hide_icon);
        callText = (TextView) keypadRoot.findViewById(IdRes.keypad_call_text);
        modeSwitcher = (Switcher) keypadRoot.findViewById(IdRes.keypad_mode);
        dtmfPlayer = new DtmfPlayer(activity);
        numbersLayout = (LinearLayout) keypadRoot.findViewById(IdRes.keypad_numbers);
        switcherLayout = (RelativeLayout) keypadRoot.findViewById(IdRes.keypad_switcher);
        showButton = (ImageView) keypadRoot.findViewById(IdRes.keypad_show_button);
        switcherCallLayout = (LinearLayout) keypadRoot.findViewById(IdRes.keypad_switcher_call);
        // onTouch returns true for this layout, so touches in the gaps between keys are consumed.
        numbersLayout.setOnTouchListener(this);
        creditsHintLayout = (RelativeLayout) keypadRoot.findViewById(IdRes.keypad_signal_credits_hint);
        tabsSwitcherLayout = (LinearLayout) keypadRoot.findViewById(IdRes.keypad_tabs_switcher);
        tabsSwitcherImage = (ImageView) keypadRoot.findViewById(IdRes.keypad_tabs_switcher_image);
        // long press on the asterisk key types "#", on the delete key clears the input
        longPressRunnable = new Runnable() {
            @Override
            public void run() {
                // Set before acting so the release in onTouch skips its own short-press action.
                longPressHandled = true;
                if (longPressViewId == IdRes.keypad_asterisk) {
                    addText("#");
                } else if (longPressViewId == IdRes.keypad_del_image) {
                    onLongDelete();
                }
            }
        };
        missCallButton = (Button) keypadRoot.findViewById(IdRes.keypad_miss_num);
        updateMissedCallCount();
        smallMatchList.setOnTouchListener(this);
        initSwitchUI();
        // Read before initListeners and initSwitchUI's listener can run.
        showLocalCallIntro = LocalInfoPrefs.isFirstLocalCallSwitch();
        // Runs after initSwitchUI and before initCountryCode; matchAdapter does not exist yet at
        // this point.
        initListeners();
        initCountryCode();
        // The adapter wraps matchList, so clearing matchList in searchMatches changes what the
        // adapter holds.
        KeypadMatchContactSmallListAdapter adapter = matchAdapter = new KeypadMatchContactSmallListAdapter(activity, matchList);
        smallMatchList.setAdapter(adapter);
    }

    /**
     * Click handler. Digit keys reach it only in small-screen mode, each playing a tone and then
     * adding its character. The three call views ask for the record-audio permission, which leads
     * to onClickCallButton.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == IdRes.keypad_one) {
            dtmfPlayer.playTone(1);
            addText("1");
        } else if (id == IdRes.keypad_two) {
            dtmfPlayer.playTone(2);
            addText("2");
        } else if (id == IdRes.keypad_three) {
            dtmfPlayer.playTone(3);
            addText("3");
        } else if (id == IdRes.keypad_four) {
            dtmfPlayer.playTone(4);
            addText("4");
        } else if (id == IdRes.keypad_five) {
            dtmfPlayer.playTone(5);
            addText("5");
        } else if (id == IdRes.keypad_six) {
            dtmfPlayer.playTone(6);
            addText("6");
        } else if (id == IdRes.keypad_seven) {
            dtmfPlayer.playTone(7);
            addText("7");
        } else if (id == IdRes.keypad_eight) {
            dtmfPlayer.playTone(8);
            addText("8");
        } else if (id == IdRes.keypad_nine) {
            dtmfPlayer.playTone(9);
            addText("9");
        } else if (id == IdRes.keypad_asterisk) {
            // Tone 10 is the value passed for the asterisk key; 0 to 9 are passed for the digits.
            dtmfPlayer.playTone(10);
            addText("*");
        } else if (id == IdRes.keypad_zero) {
            dtmfPlayer.playTone(0);
            addText("0");
        } else if (id == IdRes.keypad_first_top_contact_num) {
            numberInput.setCursorVisible(true);
            showKeypad(true);
        } else if (id == IdRes.keypad_first_top_country_layout) {
            AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "selectCountry", 0L);
            // 2050 and 2030 are the request codes the activity receives back with the chosen
            // country or contact.
            SelectCountryActivity.startForResult(activity, countryNameText.getText().toString(), 2050);
            AnalyticsLogger.getInstance().logEventFull("keypad", "keypad_select_country", null, 0L);
        } else if (id == IdRes.keypad_first_select_contact) {
            AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "selectContact", 0L);
            Intent intent = new Intent(activity, KeypadSelectContactActivity.class);
            activity.startActivityForResult(intent, 2030);
            AnalyticsLogger.getInstance().logEventFull("keypad", "keypad_select_contact", null, 0L);
        } else if (id != IdRes.keypad_switcher_call && id != IdRes.ll_call
                && id != IdRes.keypad_call_btn_big_img) {
            // Everything from here on is neither a digit key, the number field, the country row,
            // the contact picker nor a call view.
            if (id == IdRes.keypad_del_image) {
                deleteOneChar();
            } else if (id == IdRes.ll_small_match_list) {
                // A tap on the list area hides the list and then asks to collapse the keypad;
                // showKeypad ignores the collapse once the list is empty.
                hideMatchList();
                showKeypad(false);
            } else if (id == IdRes.keypad_show_button) {
                showKeypad(true);
            } else if (id == IdRes.keypad_show_hide) {
                if (isKeypadVisible()) {
                    showKeypad(false);
                } else {
                    showKeypad(true);
                }
            } else if (id == IdRes.tv_contact_name) {
                String text = contactNameText.getText().toString();
                // Only a label showing the current credit text opens the credits screen; a contact
                // name does nothing.
                if (creditText.equalsIgnoreCase(text)) {
                    GetCreditsLauncher.open(activity);
                }
            } else if (id == IdRes.keypad_tabs_switcher) {
                tabSwitcher.showHistoryPanel();
                activity.toggleKeypadSlider(false);
                activity.toggleHistorySlider(true);
                tabSwitcher.onSwitched();
            } else if (id == IdRes.keypad_first_top_elrania_photo) {
                showHdHeadImage();
            } else if (id == IdRes.keypad_histroy && !tabSwitcher.isAnimating()) {
                if (smallScreenMode) {
                    tabSwitcher.showHistoryPanel();
                    activity.toggleKeypadSlider(false);
                    activity.toggleHistorySlider(true);
                    tabSwitcher.onSwitched();
                } else {
                    tabSwitcher.switchToHistoryAnimated();
                    activity.toggleKeypadSlider(false);
                    activity.toggleHistorySlider(true);
                    tabSwitcher.onSwitched();
                }
                KeypadHistoryTip.hide();
            }
        } else {
            // All three call views go through the permission request, which calls
            // onClickCallButton once granted.
            AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "callBtn", 0L);
            requestRecordAudioPermission();
        }
    }

    /**
     * Fills the input from a tapped match. The number is normalised to digits, the country row is
     * set from its code, and the contact model is loaded on a background thread.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == IdRes.keypad_first_result_small) {
            InviteContactListItemModel item = (InviteContactListItemModel) matchAdapter.getItem(position);
            if (item == null) {
                return;
            }
            String rawData = item.getRawData();
            // getRawData goes to the input only when no code is found; otherwise the normalised
            // getData value is used.
            String wholeNumber = normalizePhoneNumber(item.getData());
            String countryCodeByPhoneNumber = DtUtil.getCountryCodeByPhoneNumber(wholeNumber);
            TZLog.d(TAG, "onItemClick wholePhoneNumber " + wholeNumber + " strCountryCode = " + countryCodeByPhoneNumber);
            // No recognised code: the country is cleared to -1 and the raw stored number is shown
            // as it is.
            if ("".equals(countryCodeByPhoneNumber)) {
                setCountryCode((short) -1);
                disconnectedText.setVisibility(View.GONE);
                numberInput.setVisibility(View.VISIBLE);
                numberInput.setTextAndHideCursor(rawData);
                contactNameText.setTag(Boolean.FALSE);
            } else {
                short shortValue = Short.valueOf(countryCodeByPhoneNumber);
                // Codes 1, 7 and 44 go through setSpecialCountry, so countryCode and the prefs
                // keep their previous value for them.
                if (shortValue != 1 && shortValue != 7 && shortValue != 44) {
                    setCountryCode(shortValue);
                } else {
                    setSpecialCountry(wholeNumber, Short.valueOf(countryCodeByPhoneNumber));
                }
                // "442071" with code "44" leaves "2071"; a number equal to its code leaves "".
                String numberWithoutCode = wholeNumber.length() > countryCodeByPhoneNumber.length()
                        ? wholeNumber.substring(countryCodeByPhoneNumber.length()) : "";
                // ContactModelLoader.load runs on TaskExecutor and the result is applied on
                // uiHandler. Until that post runs, selectedContact still holds its previous value.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ContactListItemModel model = ContactModelLoader.load(item.getContactId(), wholeNumber);
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A null model leaves the call label and name label unchanged; a
                                // user id above zero switches to the free-call label.
                                selectedContact = model;
                                if (selectedContact != null) {
                                    if (selectedContact.getUserId() > 0L) {
                                        setFreeCallMode(true);
                                    } else {
                                        setFreeCallMode(false);
                                    }
                                    keypadContactNameText.setText(selectedContact.getContactNameForUI());
                                }
                            }
                        });
                    }
                });
                disconnectedText.setVisibility(View.GONE);
                numberInput.setVisibility(View.VISIBLE);
                numberInput.setTextAndHideCursor(numberWithoutCode);
                contactNameText.setTag(Boolean.FALSE);
            }
        }
    }

    /**
     * Touch handler. Digit keys play their tone on ACTION_DOWN and add their digit on ACTION_UP or
     * ACTION_CANCEL. Each key branch returns true so the rest of the gesture is delivered here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        TZLog.d(TAG, "event action is " + event.getAction());
        // Touching the match list while the keypad is open collapses the keypad and consumes that
        // touch.
        if (view.getId() == IdRes.keypad_first_result_small && isKeypadVisible()) {
            showKeypad(false);
            return true;
        }
        // Consumes touches on the key container so they do not fall through to views behind it.
        if (view.getId() == IdRes.keypad_numbers) {
            return true;
        }
        // ACTION_UP and ACTION_CANCEL both restore the image and add the digit, so a cancelled
        // touch still types it.
        if (view.getId() == IdRes.keypad_one) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(1);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("1");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_two) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(2);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("2");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_three) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(3);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("3");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_four) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(4);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("4");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_five) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(5);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("5");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_six) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(6);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("6");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_seven) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(7);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("7");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_eight) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(8);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("8");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_nine) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(9);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("9");
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_zero) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(0);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                onKeyReleased(view);
                addText("0");
            }
            return true;
        }
        // Holding for 500 ms types "#" through longPressRunnable; a shorter touch types "*" on
        // release.
        if (view.getId() == IdRes.keypad_asterisk) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                dtmfPlayer.playTone(10);
                startLongPress(view.getId());
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                cancelLongPress();
                onKeyReleased(view);
                // longPressHandled is reset after every release so the next touch starts clean.
                if (!longPressHandled) {
                    addText("*");
                }
                longPressHandled = false;
            }
            return true;
        }
        if (view.getId() == IdRes.keypad_del_image) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                onKeyPressed(view);
                startLongPress(view.getId());
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                cancelLongPress();
                onKeyReleased(view);
                if (!longPressHandled) {
                    deleteOneChar();
                }
                longPressHandled = false;
            }
            return true;
        }
        // Only the show/hide handle and the big call-button background go to gestureDetector, and
        // only outside small-screen mode; other views are left unhandled.
        if ((view.getId() != IdRes.keypad_show_hide && view.getId() != IdRes.keypad_call_btn_big_bg)
                || smallScreenMode) {
            return false;
        }
        // Returns true whatever the detector decides, so this view keeps receiving the gesture's
        // events.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Back first unwinds stacked view groups, returning false; with only the root left it marks
     * the app as in background and moves the task back, returning true.
     */
    @Override
    public boolean onBackPressed() {
        // popGroup returns the root to use next, which replaces keypadRoot.
        if (TabSwitcher.rootGroups.size() > 1) {
            keypadRoot = TabSwitcher.popGroup(TabSwitcher.rootGroups, keypadRoot, activity);
            refresh();
            return false;
        }
        DTApplication.getInstance().setInBackground(true);
        activity.moveTaskToBack(true);
        return true;
    }

    /**
     * Single entry point for re-running the contact search after the input or country changes.
     */
    public final void updateMatches() {
        searchMatches();
    }

    /**
     * Restarts a 200 ms one-shot timer on each paste or cut, so a burst of edits leads to one
     * search.
     */
    public final void startSearchTimer() {
        DTTimer timer = this.searchTimer;
        if (timer == null) {
            (this.searchTimer = new DTTimer(200L, false, new DTTimer.OnTimerListener() {
                @Override
                public void onTimer(DTTimer dtTimer) {
                    updateMatches();
                }
            })).start();
        } else {
            timer.stop();
            this.searchTimer.start();
        }
    }

    /**
     * Searches on the digits of the input; "*" and "#" are stripped first, so "*12#" searches
     * "12". With no digits left, the panel goes back to its empty state.
     */
    public final void searchMatches() {
        String digits = numberInput.getText().toString().trim().replaceAll("\\D", "");
        if (digits.length() >= 1) {
            if (Float.compare(savedOffsetX, 0.0F) == 0) {
                saveOffset(0.0F, 0.0F, false);
            } else {
                saveOffset(savedOffsetX, savedOffsetY, true);
            }
            // Cleared before each search so old rows do not mix with the new results.
            matchList.clear();
            searchContacts(digits);
            numberInput.setCursorVisible(true);
        } else {
            // Hides the list, restores the plain call label and the credits hint, hides the cursor
            // and expands a collapsed keypad.
            hideMatchList();
            saveOffset(savedOffsetX, savedOffsetY, false);
            setFreeCallMode(false);
            smallMatchLayout.setVisibility(View.GONE);
            creditsHintLayout.setVisibility(View.VISIBLE);
            numberInput.setCursorVisible(false);
            if (!isKeypadVisible()) {
                showKeypad(true);
            }
            matchAdapter.clearMatches();
        }
    }

    /**
     * Logged in: the input is shown unless avatar mode is active, then the credit state is built.
     * Not logged in: the disconnected state is shown.
     */
    public void initRemainCredit() {
        TZLog.d(TAG, "initRemainCredit");
        if (AppConnectionManager.getInstance().isLogined()) {
            if (elraniaNameText.getVisibility() == View.GONE) {
                numberInput.setVisibility(View.VISIBLE);
            }
            initRemainCreditWhenLogined();
        } else {
            initDisconnected();
        }
    }

    /**
     * With a chosen contact that has a number, the input is refilled without its country code and
     * the label is tagged FALSE. Without a contact, the credit text is shown with tag TRUE. The
     * name line and the credit pop are handled in both cases.
     */
    public void initRemainCreditWhenLogined() {
        TZLog.d(TAG, "initRemainCreditWhenLogined");
        disconnectedText.setVisibility(View.GONE);
        ContactListItemModel model = selectedContact;
        if (model != null) {
            if (model.getContactNum() != null && !selectedContact.getContactNum().isEmpty()) {
                String contactNum = selectedContact.getContactNum();
                disconnectedText.setVisibility(View.GONE);
                if (elraniaNameText.getVisibility() == View.GONE) {
                    numberInput.setVisibility(View.VISIBLE);
                    numberInput.setTextAndHideCursor(removeCountryCode(contactNum));
                }
                contactNameText.setTag(Boolean.FALSE);
            }
        } else {
            String text = creditText = getRemainCreditText();
            contactNameText.setText(text);
            contactNameText.setClickable(true);
            contactNameText.setTag(Boolean.TRUE);
        }
        setContactNameVisible(true);
        checkShowFirstPop();
    }

    /**
     * Hides the credit pop before showing the disconnected state.
     */
    public final void initDisconnected() {
        View popView = firstPopView;
        if (popView != null) {
            popView.setVisibility(View.GONE);
        }
        showDisconnected();
    }

    /**
     * Sets the switcher from AppInfo (dial-in support and isSyncEnabled) and reacts to each
     * toggle.
     */
    public void initSwitchUI() {
        enableSwitcher(true);
        TZLog.i(TAG, "initSwitchUI Is internet call " + AppInfo.getInstance().isSyncEnabled());
        modeSwitcher.setDinMode(AppInfo.getInstance().isDialInSupported());
        modeSwitcher.useInternetCall(AppInfo.getInstance().isSyncEnabled());
        // Each toggle may show the intro, requests a dial-in number when none exists, resets the
        // free-call label, and then persists the new call state.
        modeSwitcher.setMyActionListener(new Switcher.SwitcherListener() {
            @Override
            public void onSwitched() {
                TZLog.d(TAG, "onActionSwitch ");
                // The intro appears on the first toggle only; the flag and the stored pref both
                // prevent it from showing again.
                if (showLocalCallIntro) {
                    Intent intent = new Intent(LayoutKeypad.this.activity, IntroducingLocalCallCallActivity.class);
                    LayoutKeypad.this.activity.startActivity(intent);
                    showLocalCallIntro = false;
                    LocalInfoPrefs.setLocalCallIntroShown();
                    AnalyticsLogger.getInstance().logEventFull("pstn_call", "local_call_switcher_action_switch", null, 0L);
                }
                // Asked for on every toggle while no dial-in number exists.
                if (!AppInfo.getInstance().hasDialInNumber()) {
                    DialInNumberManager.requestDialInNumber();
                }
                if (modeSwitcher.getIsInternetCallStatus()) {
                    if (selectedContact != null && selectedContact.getUserId() > 0L) {
                        setFreeCallMode(true);
                    } else {
                        setFreeCallMode(false);
                    }
                } else {
                    setFreeCallMode(false);
                }
                TZLog.d(TAG, "Is internet call " + AppInfo.getInstance().isSyncEnabled());
                // Stores 1 when isSyncEnabled() is false and 0 when it is true, then saves
                // LocalInfoPrefs.
                AppInfo.getInstance().setCallState(!AppInfo.getInstance().isSyncEnabled() ? 1 : 0);
                LocalInfoPrefs.save();
            }

            @Override
            public void onHelpRequested() {
                Intent intent = new Intent(LayoutKeypad.this.activity, IntroducingLocalCallCallActivity.class);
                LayoutKeypad.this.activity.startActivity(intent);
                AnalyticsLogger.getInstance().logEventFull("pstn_call", "local_call_switcher_action_help", null, 0L);
            }
        });
    }

    /**
     * The keypad counts as open when the digit-key layout is VISIBLE.
     */
    public final boolean isKeypadVisible() {
        return numbersLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the low-credit pop while the keypad is open, unless the user closed the hint before.
     * The pop is hidden first, then shown again if the rules below hold.
     */
    public final void checkShowFirstPop() {
        View popView = firstPopView;
        if (popView != null) {
            popView.setVisibility(View.GONE);
        }
        // A closed hint stays closed; the flag is set by a tap on the pop.
        if (!AppConfig.getInstance().isFreeCreditHintClosed()) {
            float ratio = AppInfo.getInstance().getBrightness();
            // A getBrightness() value of zero or less stops here, before any division by it.
            if (!(ratio <= 0.0F)) {
                // Rounded to two decimals: 7.456 over 1.0 gives round(745.6) = 746, shown as 7.46.
                float credits = Math.round(AppInfo.getInstance().computeVolume() * 100.0F / AppInfo.getInstance().getBrightness()) / 100.0F;
                CallDestination destination = CallDestinationManager.getInstance().getDefaultDestination();
                if (destination != null) {
                    CallRateInfo rate = RateManager.getInstance().queryCallRateByNumberWithCallback(destination.getCode(), null);
                    // credits needed for a five minute call
                    float fiveMinuteCost = (rate != null ? Math.round(rate.getRate() * 100.0F / AppInfo.getInstance().getBrightness()) / 100.0F : 0.0F) * 5.0F;
                    // Credits under 10 show the pop. Otherwise it appears when five minutes cost
                    // at least 10 and the credits do not cover them, e.g. a rate of 2.5 gives 12.5
                    // and 11 credits show it.
                    if (credits < 10.0F && isKeypadVisible()) {
                        if (firstPopView == null) {
                            inflateFirstPopView();
                        }
                        View pop = firstPopView;
                        if (pop != null) {
                            pop.setVisibility(View.VISIBLE);
                        }
                    } else if (fiveMinuteCost >= 10.0F && credits < fiveMinuteCost && isKeypadVisible()) {
                        if (firstPopView == null) {
                            inflateFirstPopView();
                        }
                        View pop = firstPopView;
                        if (pop != null) {
                            pop.setVisibility(View.VISIBLE);
                        }
                    }
                    // The click listener is attached whenever the pop exists; a tap opens the
                    // credits screen, hides the pop and closes the hint for good.
                    View pop = firstPopView;
                    if (pop != null) {
                        pop.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AnalyticsLogger.getInstance().logEventWithValue("keypadTabView", "getFreeCredit", 0L);
                                GetCreditsLauncher.open(LayoutKeypad.this.activity);
                                firstPopView.setVisibility(View.GONE);
                                AppConfig.getInstance().setFreeCreditHintClosed(true);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The call button needs RECORD_AUDIO; onClickCallButton runs only after it is granted, and a
     * refusal does nothing.
     */
    public final void requestRecordAudioPermission() {
        XXPermissions permissions = XXPermissions.with(activity);
        permissions.permission("android.permission.RECORD_AUDIO");
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> granted, boolean all) {
                onClickCallButton();
            }
        });
    }

    /**
     * Carries one finished search from searchContacts to uiHandler: the searched digits plus the
     * name-id and phone-id vectors that ContactSearchManager filled.
     */
    public class MatchResult {
        public String number;
        public Vector nameIds;
        public Vector phoneIds;

        public MatchResult(String number, Vector nameIds, Vector phoneIds) {
            this.number = number;
            this.nameIds = nameIds;
            this.phoneIds = phoneIds;
        }
    }
}
