/*
 * Lets the user gift part of their credit balance to a chosen contact, with amounts typed on a
 * custom digit keypad. The balance is read from AppInfo and stored in myGiftBalance when the
 * balance broadcast arrives, and this enables or disables the amount field and the send button.
 * Choosing a contact goes through SelectElraniaUserActivity and a feature check, then a confirm
 * dialog leads to a gift command sent through TpClient. The result comes back through
 * onResultReceived as event 1287; there it is mapped to a dialog and, on success, to a saved
 * notice message. The main-thread handler, the status flag and the fields captured in
 * onSendClicked tie these steps together.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ChatEventListener;
import app.core.ChatManager;
import app.core.MessageUtil;
import app.core.SmsSendLimiter;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.dialog2.CustomDialog;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.DialogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.appfeature.AppFeatureManager;
import me.elrania.app.im.datatype.DTGiftSendCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTGiftSendResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftCreditsActivity extends DTActivity implements View.OnClickListener, ChatEventListener {

    public static String TAG = "GiftCreditsActivity";

    public LinearLayout backLayout;
    public LinearLayout okLayout;
    public Button okButton;
    public TextView amountEdit;
    public LinearLayout chooseLayout;
    public RecyclingImageView choosePhoto;
    public TextView chooseName;
    public TextView tipText;

    public ImageView keypadOneView;
    public ImageView keypadTwoView;
    public ImageView keypadThreeView;
    public ImageView keypadFourView;
    public ImageView keypadFiveView;
    public ImageView keypadSixView;
    public ImageView keypadSevenView;
    public ImageView keypadEightView;
    public ImageView keypadNineView;
    public ImageView keypadZeroView;
    public ImageView keypadDeleteView;

    /**
     * onStart sets this to 0 and onDestroy sets it to 1; the repeat-delete timer, the confirm
     * dialog and onSendClicked all check it.
     */
    public int status = 0; //0: active, 1: destroyed
    /**
     * Created on first use; holds each user id already sent a low-version prompt, so this instance
     * prompts a user at most once.
     */
    public ArrayList<String> sentLowVersionUserIds;
    /**
     * Set only by refreshMyBalance; 0 when the app reports no positive scale.
     */
    public float myGiftBalance;
    /**
     * Set in onActivityResult only when the picked user supports gift send; null otherwise, which
     * keeps the send button disabled.
     */
    public ContactListItemModel chosenContact;
    /**
     * Filled by onSendClicked, or by onActivityResult when the picked user is rejected;
     * onResultReceived uses it for analytics and the result dialog.
     */
    public String chosenContactName;
    /**
     * Filled by onSendClicked and read later by sendGiftChatMessage and resetChosenContact, after
     * the server replies.
     */
    public long chosenUserId;
    /**
     * Amount captured by onSendClicked and reused when the asynchronous gift-send result arrives.
     */
    public int giftQuantity;


    // 1: delete a digit, 2: contact chosen, 3: balance refreshed
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    deleteLastDigit();
                    break;
                }
                case 2: {
                    refreshContactView();
                    updateSendButtonState();
                    break;
                }
                case 3: {
                    refreshMyBalance();
                    break;
                }
            }
        }
    };

    public BroadcastReceiver balanceReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, but the check keeps stray intents from triggering a
            // refresh.
            if (intent.getAction().equals(
                    BroadcastActions.GET_BALANCE_SUCCESS)) {
                TZLog.d(TAG,
                        "mBroadcastReceiver...GET_BALANCE_SUCCESS");
                // Refreshing through the handler runs refreshMyBalance on the main thread, where
                // the views it updates live.
                handler.sendEmptyMessage(3);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TZLog.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_gift);
        // The chat listener and balance receiver are registered before the views are bound; their
        // callbacks run on the main thread and so cannot run before onCreate returns.
        onActivityChanged(this);

        // Loads the records that sendGiftWithChecks later queries.
        SmsSendLimiter.getInstance().loadSentNumbers();

        // 1287: gift send rest call
        ChatEventDispatcher.getInstance().registerListener(
                1287, this);
        registerReceiver(balanceReceiver, new IntentFilter(
                BroadcastActions.GET_BALANCE_SUCCESS));
        // bindViews must come first: setupListeners calls refreshMyBalance, which touches the
        // bound views.
        bindViews();
        setupListeners();
        AnalyticsLogger.getInstance().logScreenView("gift_credits");
        // This runs after setupListeners has refreshed the balance, so the logged value is
        // current; the cast truncates it, e.g. 7.9 is logged as 7.
        AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_view", "myGiftBalance", (long)myGiftBalance);
        // Shows the head image stored for id 0, without auto-download, until a contact is chosen.
        choosePhoto.setImageBitmap(HeadImgMgr.getInstance().getHeadImgBitmap(false, 0L));
    }

    @Override
    public void onDestroy() {
        // Set before teardown so a pending repeat-delete timer task cancels itself on its next
        // tick.
        status = 1;
        TZLog.i(TAG, "onDestory...");
        super.onDestroy();
        ChatEventDispatcher.getInstance().unregisterListener(this);
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(balanceReceiver);
    }

    @Override
    public void onPause() {
        TZLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onRestart() {
        TZLog.i(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    public void onResume() {
        TZLog.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        TZLog.i(TAG, "onStart");
        super.onStart();
        // Marks the screen active again after a stop, so delete repeats and dialogs resume.
        status = 0;
    }

    @Override
    public void onStop() {
        TZLog.i(TAG, "onStop");
        super.onStop();
    }

    public void bindViews() {
        backLayout = (LinearLayout) findViewById(IdRes.gift_credits_back);
        okLayout = (LinearLayout) findViewById(IdRes.gift_credits_ok);
        okButton = (Button) findViewById(IdRes.gift_credits_ok_btn);
        amountEdit = (TextView) findViewById(IdRes.gift_credits_edit);
        chooseLayout = (LinearLayout) findViewById(IdRes.gift_credits_choose_layout);
        choosePhoto = (RecyclingImageView) findViewById(IdRes.gift_credits_choose_photo);
        chooseName = (TextView) findViewById(IdRes.gift_credits_choose_name);
        tipText = (TextView) findViewById(IdRes.gift_credits_tip);

        keypadOneView = (ImageView) findViewById(IdRes.gift_keypad_one);
        keypadTwoView = (ImageView) findViewById(IdRes.gift_keypad_two);
        keypadThreeView = (ImageView) findViewById(IdRes.gift_keypad_three);
        keypadFourView = (ImageView) findViewById(IdRes.gift_keypad_four);
        keypadFiveView = (ImageView) findViewById(IdRes.gift_keypad_five);
        keypadSixView = (ImageView) findViewById(IdRes.gift_keypad_six);
        keypadSevenView = (ImageView) findViewById(IdRes.gift_keypad_seven);
        keypadEightView = (ImageView) findViewById(IdRes.gift_keypad_eight);
        keypadNineView = (ImageView) findViewById(IdRes.gift_keypad_nine);
        keypadZeroView = (ImageView) findViewById(IdRes.gift_keypad_zero);
        keypadDeleteView = (ImageView) findViewById(IdRes.gift_keypad_delete);
    }

    public void setupListeners() {
        backLayout.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);
        // Any change to the amount text, from keypad or code, re-evaluates whether sending is
        // allowed.
        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButtonState();
            }


        });


        // Initial balance load; it also sets the edit and send-button state before any broadcast
        // arrives.
        refreshMyBalance();
        setupKeypadListeners();
    }

    public void setupKeypadListeners() {
        keypadOneView.setOnClickListener(this);
        keypadTwoView.setOnClickListener(this);
        keypadThreeView.setOnClickListener(this);
        keypadFourView.setOnClickListener(this);
        keypadFiveView.setOnClickListener(this);
        keypadSixView.setOnClickListener(this);
        keypadSevenView.setOnClickListener(this);
        keypadEightView.setOnClickListener(this);
        keypadNineView.setOnClickListener(this);
        keypadZeroView.setOnClickListener(this);
        keypadDeleteView.setOnClickListener(this);

        // holding the delete key keeps deleting digits
        keypadDeleteView.setOnTouchListener(new View.OnTouchListener() {
            // A new Timer is made on every press and cancelled on release or cancel. Its task only
            // posts message 1.
            public Timer timer = null;
            public TimerTask timerTask = null;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press, any earlier timer is cancelled and a new one starts. The first repeat
                // comes after 500 ms, then one every 100 ms while held, e.g. a 1 s hold gives
                // about six repeat deletes.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    final Timer pressTimer = new Timer();
                    timer = pressTimer;
                    timerTask = new TimerTask() {

                        @Override
                        public void run() {
                            // Runs on the timer thread; if the activity is no longer active, the
                            // timer stops itself instead of posting.
                            if (status != 0) {
                                pressTimer.cancel();
                                return;
                            }
                            // The delete is posted to the main-thread handler because TimerTask
                            // runs off the UI thread.
                            handler.sendEmptyMessage(1);
                        }
                    };
                    timer.schedule(timerTask, 500, 100);
                } else if ((event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) && timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                    timerTask = null;
                }
                // Returning false leaves the event to the view, so a tap still reaches onClick and
                // deletes one digit.
                return false;
            }
        });
    }

    /**
     * Starts fully disabled and enables only when a contact is chosen, the balance is positive and
     * the amount is in 1..balance. Example: with balance 12.5, an amount of 12 enables sending; 13
     * or an empty field does not.
     */
    public final void updateSendButtonState() {
        okLayout.setEnabled(false);
        // Removing the listener, not only disabling, keeps onSendClicked unreachable while the
        // state is invalid.
        okLayout.setOnClickListener(null);
        okButton.setEnabled(false);
        okButton.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));

        if (chosenContact == null) {
            return;
        }
        TZLog.d(TAG, "setSendBtnEnable...myGiftBalance=" + myGiftBalance);
        if (myGiftBalance > 0.0f) {
            int quantity = this.getEnteredAmount();
            if (quantity > 0 && quantity <= myGiftBalance) {
                okButton.setEnabled(true);
                okButton.setTextColor(getResources().getColor(ColorRes.white));
                okLayout.setEnabled(true);
                okLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * With no balance the field is cleared and disabled, which also fires the text watcher and
     * disables sending.
     */
    public final void updateEditState() {
        if (myGiftBalance > 0.0F) {
            amountEdit.setEnabled(true);
            amountEdit.setFocusable(true);
            amountEdit.setFocusableInTouchMode(true);
            amountEdit.requestFocus();
        } else {
            amountEdit.setText("");
            amountEdit.setEnabled(false);
        }
    }

    public final void showWaitDialog() {
        // After 30 s without a result, the timeout listener shows the gift timeout error.
        int timeoutMills = 30000;
        this.showTimedDialogSimple(timeoutMills, StringIds.wait, new TimeoutListener() {
            @Override
            public void onTimeout() {
                DialogUtil.showGiftErrorTimeoutDialog(GiftCreditsActivity.this);
            }

        });
    }

    /**
     * Nothing is shown while the app is in the background or when this activity is not active.
     * Confirming picks the send path by build type.
     */
    public void showTransferDialog(final Activity activity, final String chosenContactName, final long chosenUserId, final int quantity) {
        if (DTApplication.getInstance().isInBackground()) {
            return;
        }
        if (activity != null && status == 0) {
            CustomDialog.createWithNoteAndTwoButtons(activity, activity.getString(StringIds.more_gift_dialog_transfer_title), activity.getString(StringIds.more_gift_dialog_transfer_text, String.valueOf(quantity), chosenContactName), null, activity.getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            }, activity.getString(StringIds.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // build type 1 sends without the local limit checks
                    if (TpClient.getBuildType() == 1) {
                        requestGiftSend(chosenUserId, quantity);
                    } else {
                        sendGiftWithChecks(chosenUserId, quantity);
                    }

                }

            });

        }
    }



    /**
     * Trims, then drops the last character; an empty field is left as is. Called from the delete
     * key and from the hold-to-repeat timer.
     */
    public final void deleteLastDigit() {
        if (amountEdit != null) {
            String entered = amountEdit.getText().toString().trim();
            if (entered.length() > 0) {
                entered = entered.substring(0, entered.length() - 1);
                amountEdit.setText(entered);
                updateSendButtonState();
            }
        }
    }

    /**
     * The length is not capped, so long entries are possible; getEnteredAmount maps values that do
     * not fit an int to Integer.MAX_VALUE.
     */
    public final void appendDigit(String digit) {
        if (amountEdit != null) {
            String entered = amountEdit.getText().toString().trim();
            entered = entered + digit;
            amountEdit.setText(entered);
            updateSendButtonState();
        }
    }

    /**
     * Empty or missing text gives 0. Text too large for an int, e.g. "9999999999", gives
     * Integer.MAX_VALUE, which fails the balance check against any realistic balance.
     */
    public final int getEnteredAmount() {
        int quantity = 0;
        if (amountEdit != null) {
            String entered = amountEdit.getText().toString().trim();
            if (entered != null && !entered.isEmpty()) {
                try {
                    quantity = Integer.parseInt(entered);
                } catch (NumberFormatException e) {
                    quantity = Integer.MAX_VALUE;
                }
            }
        }

        return quantity;
    }

    /**
     * Clears the shown name and loads the head image for chosenUserId without download; any
     * exception is swallowed.
     */
    public final void resetChosenContact() {
        try {
            chooseName.setText("");
            boolean bAutoDownload = false;
            Bitmap bmp = HeadImgMgr.getInstance().getHeadImgBitmap(bAutoDownload, chosenUserId);
            choosePhoto.setImageBitmap(bmp);
            updateSendButtonState();
        } catch (Exception e) {

        }
    }

    /**
     * Called through handler message 2 after a supported contact is stored; it fills the photo and
     * name from chosenContact.
     */
    public final void refreshContactView() {
        if (chosenContact == null) {
            return;
        }
        if (choosePhoto != null) {
            HeadImgMgr.getInstance().loadHeadImg(chosenContact.getContactId(),
                    chosenContact.getUserId(),
                    chosenContact.getSocialID(),
                    chosenContact.getPhotoUrl(),
                    choosePhoto);
        }
        if (chooseName != null) {
            chooseName.setText(chosenContact.getContactNameForUI());
        }
    }

    /**
     * Same rule the send button applies: balance above 0 and amount within 1..balance.
     */
    public final boolean isValidAmount(int amount) {
        if (myGiftBalance > 0.0F) {
            if (amount > 0 && amount <= myGiftBalance) {
                return true;
            }
        }
        return false;
    }

    public final boolean isGiftSendSupported(long userId) {
        return AppFeatureManager.isUserSupportGiftSend(userId);
    }

    /**
     * Request code 11 matches the contact picker started in onClick; anything other than RESULT_OK
     * is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean bret = false;
        if (resultCode == Activity.RESULT_OK) {
            bret = true;
        }
        switch (requestCode) {
            case 11: {
                if (bret) {
                    final ContactListItemModel contactModel = (ContactListItemModel) data
                            .getSerializableExtra("ContactModel");

                    // Users that fail the feature check are not stored; the user sees an error and
                    // the recipient gets a one-time prompt message.
                    boolean verifySupported = isGiftSendSupported(contactModel.getUserId());
                    if (verifySupported) {
                        chosenContact = contactModel;
                        handler.sendEmptyMessage(2);
                    } else {
                        chosenContact = null;
                        chosenContactName = contactModel
                                .getContactNameForUI();
                        DialogUtil.showGiftUserErrorDialog
                                (GiftCreditsActivity.this, chosenContactName);
                        sendLowVersionPrompt(String.valueOf(contactModel.getUserId()));
                    }

                    // This runs now, before message 2 is handled, so refreshContactView then fills
                    // in the supported contact's name and photo afterwards.
                    resetChosenContact();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dispatches by view id; the send layout only reaches here while updateSendButtonState has
     * attached the listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.gift_credits_back) {

            finish();

        } else if (id == IdRes.gift_credits_ok) {

            onSendClicked();

        } else if (id == IdRes.gift_credits_choose_layout) {

            Intent intent = new Intent(GiftCreditsActivity.this, SelectElraniaUserActivity.class);
            startActivityForResult(intent, 11);

        } else if (id == IdRes.gift_keypad_one) {

            appendDigit("1");

        } else if (id == IdRes.gift_keypad_two) {

            appendDigit("2");

        } else if (id == IdRes.gift_keypad_three) {

            appendDigit("3");

        } else if (id == IdRes.gift_keypad_four) {

            appendDigit("4");

        } else if (id == IdRes.gift_keypad_five) {

            appendDigit("5");

        } else if (id == IdRes.gift_keypad_six) {

            appendDigit("6");

        } else if (id == IdRes.gift_keypad_seven) {

            appendDigit("7");

        } else if (id == IdRes.gift_keypad_eight) {

            appendDigit("8");

        } else if (id == IdRes.gift_keypad_nine) {

            appendDigit("9");

        } else if (id == IdRes.gift_keypad_zero) {

            appendDigit("0");

        } else if (id == IdRes.gift_keypad_delete) {

            deleteLastDigit();

        }
    }

    /**
     * Captures the recipient id, name and amount into fields, because the server reply handled in
     * onResultReceived reads them later. An amount outside 1..balance shows the allowed-amount
     * dialog instead of the confirm dialog.
     */
    public final void onSendClicked() {
        if (chosenContact == null) {
            return;
        }
        if (status != 0) {
            return;
        }
        chosenUserId = chosenContact.getUserId();
        // The display name is read from chosenContact, not from the name view.
        chosenContactName = chosenContact.getContactNameForUI();
        giftQuantity = getEnteredAmount();
        boolean bValid = isValidAmount(giftQuantity);
        if (bValid) {
            showTransferDialog(GiftCreditsActivity.this, chosenContactName, chosenUserId, giftQuantity);
        } else {
            DialogUtil.showGiftAllowDialog(GiftCreditsActivity.this, myGiftBalance);
        }

    }

    /**
     * Both limiter checks are done before branching. The daily limit is checked first; an allowed
     * daily limit with a disallowed recipient shows the three-friends error instead.
     */
    public final void sendGiftWithChecks(long userId, int quantity) {
        String entity = String.valueOf(userId);
        boolean canSendRet = SmsSendLimiter.getInstance().isDailyLimitOk();
        boolean numberAllowed = SmsSendLimiter.getInstance().isNumberAllowed(entity);
        if (canSendRet) {
            if (numberAllowed) {
                AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_gift_send", entity, quantity);
                requestGiftSend(userId, quantity);
            } else {
                AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_error_three_friends", entity, quantity);
                DialogUtil.showGiftErrorThreeFriendsDialog(
                        GiftCreditsActivity.this);
            }
        } else {
            AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_error_one_time", entity, quantity);
            DialogUtil.showGiftErrorOneTimeDialog(GiftCreditsActivity.this);
        }
    }

    /**
     * Shows the wait dialog, then sends a type-1 gift command; the reply arrives asynchronously as
     * event 1287.
     */
    public final void requestGiftSend(long userIdReceiver, int quantity) {
        TZLog.i(TAG, "requestGiftSend...userIdReceiver=" + userIdReceiver + "&quantity=" + quantity);
        this.showWaitDialog();
        DTGiftSendCmd giftCmd = new DTGiftSendCmd();
        giftCmd.eGiftType = 1;
        giftCmd.userIdReceiver = userIdReceiver;
        giftCmd.quantity = quantity;
        TpClient.getInstance().giftSend(giftCmd);
    }

    public final void showTipText(String balance) {
        // The balance text is wrapped in a font tag, and Html.fromHtml renders it colored inside
        // the tip string.
        String text = String.format(this.getString(StringIds.more_gift_tip_allow), "<font color=\"#FFA500\">" + balance + "</font>");
        tipText.setText(Html.fromHtml(text));
    }

    /**
     * A positive scale is formatted for display and converted to gift units; otherwise the balance
     * is 0 and "0.00" is shown. Edit and send state are then recomputed from the new value.
     */
    public void refreshMyBalance() {
        String balStr;
        float scale = AppInfo.getInstance().getScale();
        if (scale > 0.0f) {
            balStr = CallRatesUtil.formatUnits(scale);
            myGiftBalance = CallRatesUtil.calcUnitsRounded(scale);
        } else {
            myGiftBalance = 0.0f;
            balStr = "0.00";
        }
        TZLog.d(TAG, "refreshMyBalance...myGiftBalance=" + myGiftBalance);
        this.showTipText(balStr);
        updateEditState();
        updateSendButtonState();
    }

    @Override
    public void onResultReceived(int type, Object info) {
        // 1287: gift send rest call
        if (type == 1287) {
            // The wait dialog is dismissed before the null check, so a null response still clears
            // it.
            this.cancelPendingDialog();
            DTGiftSendResponse giftResp = (DTGiftSendResponse) info;
            if (giftResp == null) {
                return;
            }
            TZLog.d(TAG, "DTRESTCALL_TYPE_GIFT_SEND...ErrCode=" + giftResp.getErrCode());

            int errCode = giftResp.getErrCode();
            // Code 0 is success, 21 shows the one-time error, 22 the three-friends error, 20 the
            // allowed-amount dialog, and any other code the timeout error.
            if (errCode == 0) {
                sendGiftChatMessage();
                this.resetChosenContact();
                showGiftSentResult(chosenContactName, giftQuantity);
            } else if (errCode == 21) {
                AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_error_one_time", chosenContactName, giftQuantity);
                DialogUtil.showGiftErrorOneTimeDialog(GiftCreditsActivity.this);
            } else if (errCode == 22) {
                AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_error_three_friends", chosenContactName, giftQuantity);
                DialogUtil.showGiftErrorThreeFriendsDialog(GiftCreditsActivity.this);
            } else if (errCode == 20) {
                AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_error_max_amount", chosenContactName, giftQuantity);
                DialogUtil.showGiftAllowDialog(GiftCreditsActivity.this, myGiftBalance);
            } else {
                AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_error", chosenContactName, giftQuantity);
                DialogUtil.showGiftErrorTimeoutDialog(GiftCreditsActivity.this);
            }
        }
    }

    @Override
    public void onErrorReceived(int type, Object info) {

    }

    /**
     * Records the send in SmsSendLimiter, then builds a notice message from the quantity and sets
     * it as the system conversation's last message if that conversation loads.
     */
    public void sendGiftChatMessage() {
        String userId = String.valueOf(chosenUserId);
        SmsSendLimiter.getInstance().recordSent(userId);
        TZLog.d(TAG, "sendChatMessage...userId=" + userId);
        String transContent = String.valueOf(giftQuantity);
        DTMessage dtMsg = MessageUtil.createNoticeMessage(transContent, userId);

        // "10000" is the system conversation
        Conversation sysConv = ConversationManager.getInstance().getConversationOrLoad(
                "10000");
        if (sysConv != null) {
            sysConv.setLastMessage(dtMsg);
        }
        // sendMessage is called before the conversation fields and content are changed; the same
        // object is then rewritten for the database save.
        TpClient.getInstance().sendMessage(dtMsg);

        dtMsg.setConversationId("10000");
        dtMsg.setConversationUserId("10000");
        dtMsg.setConversationType(4);

        String content;

        JSONObject json = new JSONObject();
        try {
            // Example: 5 credits to user 123 saves the content {"credit":5,"receiverId":123}; if
            // building the JSON fails, the saved content is just the quantity text.
            json.put("credit", giftQuantity);
            json.put("receiverId", chosenUserId);

            content = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            content = String.valueOf(giftQuantity);
        }
        dtMsg.setContent(content);

        ChatManager.getInstance().saveMessageToDb(dtMsg);
    }

    /**
     * Sends a one-to-one type-1 text message from the local user number, with a freshly allocated
     * message id, to a user who failed the feature check.
     */
    public final void sendLowVersionPrompt(String userId) {
        if (sentLowVersionUserIds == null) {
            sentLowVersionUserIds = new ArrayList<String>();
        } else if (sentLowVersionUserIds.contains(userId)) {
            return;
        }
        sentLowVersionUserIds.add(userId);

        DTMessage msg = new DTMessage();
        msg.setMsgType(1);
        msg.setConversationId(userId);
        msg.setContent(this.getString(StringIds.gift_transfer_lowversion_prompt));
        msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        msg.setGroupChat(false);
        msg.setConversationUserId(userId);
        msg.setSenderId(AppInfo.getInstance().getUserNumber());
        TpClient.getInstance().sendMessage(msg);
        TZLog.i(TAG, "sendGiftTransferLowVersionPromptMessage to user=" + userId);
    }

    /**
     * Logs the success event and shows the count dialog, using the name and quantity captured in
     * onSendClicked.
     */
    public void showGiftSentResult(String chosenNumber, int giftQuantity) {
        AnalyticsLogger.getInstance().logEventWithDetails("gift_credits", "gift_credits_ok", chosenNumber, giftQuantity);
        DialogUtil.showGiftOkCountDialog(GiftCreditsActivity.this, chosenNumber, giftQuantity);
    }
}
