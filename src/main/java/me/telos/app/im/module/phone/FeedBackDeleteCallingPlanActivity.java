/*
 * Lists the user's private numbers that have calling plans and, once the user confirms one, sends
 * a delete request as a feedback email with optional logs. On each resume, local numbers and their
 * plans are loaded on a worker thread, matched by phone number in updateAdapter, and shown. A
 * private-number-list request is also sent when the network is up. Event 1102 clears the
 * auto-suspend flag of numbers the server lists as not suspended. After the email task finishes,
 * the next onStop closes the screen and posts an EmptyPhoneItemTag on the EventBus.
 */
package me.telos.app.im.module.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.calling.adapter.GaldeRiaAdapter2;
import app.phone.model.EmptyPhoneItemTag;
import app.phone.model.PhoneItemSlot;
import app.telos.plan.PlanDao;
import app.analytics.AnalyticsLogger;
import app.dialog2.CustomDialog;
import app.core.AppInfo;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.galderia.GaldeRiaDataManager;
import app.galderia.GaldeRiaDbUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.TextHelper;
import app.util.ToolsForEmail;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.telos.model.PhoneNumberPlan;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.telos.app.im.config.base.BaseTelosActivity;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class FeedBackDeleteCallingPlanActivity extends BaseTelosActivity implements ResponseCallback, View.OnClickListener, AdapterView.OnItemClickListener {

    public ListView planListView;
    public GaldeRiaAdapter2 adapter;
    /**
     * Numbers shown in the list. updateAdapter trims this list in place to the numbers that have a
     * plan, and the adapter receives this same list object.
     */
    public ArrayList<GaldeRiaItemOfMine> privatePhones;
    public ArrayList<PhoneNumberPlan> phonePlans;

    public String title = "";
    public String emailContent = "";
    /**
     * Whether logs go with the email; read from the launching intent, and true when the extra is
     * missing.
     */
    public boolean logChecked = true;
    /**
     * Number taken from the plan of the confirmed row and used in the email text.
     */
    public String selectedNumber = "";

    /**
     * Set on the main thread when SendEmailTask completes; onStop checks it.
     */
    public boolean emailSent = false;

    /**
     * Message 3 updates the adapter from the current lists.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case 3:
                    updateAdapter();
                    break;
            }

            return false;
        }
    });

    private String getSelectedNumber() {
        return selectedNumber;
    }

    private String setSelectedNumber(String selectedNumber) {
        this.selectedNumber =  selectedNumber;
        return selectedNumber;
    }

    private ArrayList<GaldeRiaItemOfMine> getPrivatePhones() {
        return privatePhones;
    }

    private ArrayList<GaldeRiaItemOfMine> setPrivatePhones(ArrayList<GaldeRiaItemOfMine> phones) {
        this.privatePhones = phones;
        return phones;
    }

    private ArrayList<PhoneNumberPlan> getPhonePlans() {
        return phonePlans;
    }

    private ArrayList<PhoneNumberPlan> setPhonePlans(ArrayList<PhoneNumberPlan> plans) {
        this.phonePlans = plans;
        return plans;
    }

    private void loadPhoneData() {
        loadDataInBackground();
    }

    private String getFeedbackTitle() {
        return title;
    }

    private String getEmailContent() {
        return emailContent;
    }

    private String setEmailContent(String emailContent) {
        this.emailContent = emailContent;
        return emailContent;
    }

    private boolean setEmailSent(boolean emailSent) {
        this.emailSent = emailSent;
        return emailSent;
    }

    public boolean isLogChecked() {
        return logChecked;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_feedback_delete_calling_plan);
        AnalyticsLogger.getInstance().logEventFull("delete_calling_plan", "select_calling_plan_in_feedback_more", null, 0L);
        ChatEventDispatcher.getInstance().registerListener(1102, this);
        ChatEventDispatcher.getInstance().registerListener(2052, this);
        // This registration lets onEventMainThread receive PhoneItemSlot events on the main
        // thread; onDestroy undoes both registrations.
        EventBus.getDefault().register(this);
        setupViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatEventDispatcher.getInstance().unregisterListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResultReceived(int eventType, Object result) {
        switch (eventType) {
            case 1102: {
                DTGetPrivateNumberListResponse listResponse = (DTGetPrivateNumberListResponse) result;
                // A null response or a nonzero error code leaves the auto-suspend data unchanged.
                if (listResponse != null && listResponse.getErrCode() == 0) {
                    ArrayList<GaldeRiaItemOfMine> privatePhones = listResponse.a_phone_list;
                    ArrayList<GaldeRiaItemOfMine> mAutoList = GaldeRiaDataManager.getInstance().getAutoSuspendList();

                    // For each auto-suspended number that appears among the server's numbers with
                    // the suspend flag clear, the flag is cleared both in memory and in the
                    // database. Example: auto list [A, B] with server list [A not suspended, B
                    // suspended] clears only A.
                    if (mAutoList != null && mAutoList.size() > 0 && privatePhones != null && privatePhones.size() > 0) {
                        TZLog.i("Telos", "autoSuspendList size:" + mAutoList.size());
                        for (GaldeRiaItemOfMine phone : mAutoList) {
                            for (GaldeRiaItemOfMine item : privatePhones) {
                                if (!item.isSuspendFlag()) {
                                    if (phone.getPhoneNumber().equals(item.getPhoneNumber())) {
                                        GaldeRiaDataManager.getInstance().updateAutoSuspend(phone.getPhoneNumber(), false);
                                        GaldeRiaDbUtil.updateAutoSuspend(phone.getPhoneNumber(), false);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onErrorReceived(int errorType, Object result) {

    }

    public final void updateAdapter() {
        ArrayList<GaldeRiaItemOfMine> newPrivatePhones = new ArrayList<>();
        // Keeps, in plan order, every phone whose number equals a plan's number, and adds a phone
        // once per matching plan. Example: plans for A and B with phones B and C give [B].
        for (int i = 0; i < phonePlans.size(); i++) {
            for (int j = 0; j < privatePhones.size(); j++) {
                if (phonePlans.get(i).getPhoneNumber().equals(privatePhones.get(j).getPhoneNumber())) {
                    newPrivatePhones.add(privatePhones.get(j));
                }
            }
        }

        // Clearing and refilling keeps the same list object that the adapter already holds.
        privatePhones.clear();
        privatePhones.addAll(newPrivatePhones);

        if (adapter == null) {
            adapter = new GaldeRiaAdapter2(this, privatePhones, phonePlans);
            planListView.setAdapter(adapter);
        } else {
            adapter.setData(privatePhones, phonePlans);
        }

        // The click listener is attached once data has loaded, after the adapter exists for
        // onItemClick to query.
        planListView.setOnItemClickListener(this);
    }

    public final void requestPrivateNumbers() {
        // With no network, nothing is requested and the list shows local data only.
        if(NetworkUtil.isNetworkAvailable()) {
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
        }
    }

    public final void setupViews() {
        initViews();
        setTitleResource(StringIds.delete_calling_plan_title, null);
        planListView = (ListView) findViewById(IdRes.activity_private_phone_list);
        Intent intent = getIntent();
        if (intent != null) {
            // The title is set only when an intent is present, and it comes from the same string
            // resource as the screen title.
            logChecked = intent.getBooleanExtra("isLogChecked", true);
            title = getString(StringIds.delete_calling_plan_title);
        }
    }

    public final void loadDataInBackground() {
        new Thread() {
            @Override
            public void run() {
                // Locks the TelosGaldeRiaActivity class, so this read does not overlap other code
                // holding that lock.
                synchronized (TelosGaldeRiaActivity.class) {
                    final ArrayList<GaldeRiaItemOfMine> phones = GaldeRiaDataManager.getInstance().getSortedLocalList();
                    // Plans matched to the local numbers come first, then all phone-number plans
                    // from PlanDao are appended to the same list.
                    final ArrayList<PhoneNumberPlan> plans = PlanDao.getPlansForPhoneNumbers(phones);
                    plans.addAll(PlanDao.getPhoneNumberPlans());
                    // Results are handed back through the handler, so the fields and the adapter
                    // change on its thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setPrivatePhones(phones);
                            setPhonePlans(plans);
                            updateAdapter();
                        }
                    });
                }
            }
        }.start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PhoneItemSlot slot) {
        // Slot index 4 reloads local data after 500 ms, index 9 closes the screen, and any other
        // index is ignored.
        if (slot.getIndex() == 4) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPhoneData();
                }
            }, 500);

        } else if (slot.getIndex() == 9) {
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here refreshes the list each time the screen returns, not only when it is
        // first created.
        loadPhoneData();
        requestPrivateNumbers();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

        // The screen closes only after an email task has finished, and then an EmptyPhoneItemTag
        // is posted to EventBus subscribers.
        if (emailSent) {
            finish();
            EventBus.getDefault().post(new EmptyPhoneItemTag());
        }
    }

    /**
     * Starts this screen from context, passing the log-attachment flag, the issue type and the
     * feedback text as extras.
     */
    public static void launch(Activity context, boolean isLogChecked, String issueType, String feedbackContent) {
        Intent intent = new Intent(context, FeedBackDeleteCallingPlanActivity.class);
        intent.putExtra("isLogChecked", isLogChecked);
        intent.putExtra("issueTypeForEmailNotTranslate", issueType);
        intent.putExtra("feedbackContent", feedbackContent);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The row's phone and plan come from the adapter at the clicked position; when the phone
        // item is null, no dialog appears.
        final GaldeRiaItemOfMine phoneItem = adapter.getPhoneItem(position);
        final PhoneNumberPlan plan = adapter.getPlan(position);
        AnalyticsLogger.getInstance().logEventFull("delete_calling_plan", "delete_calling_plan_dialog_show", null, 0L);
        if (phoneItem != null) {
            CustomDialog.createWithNoteAndTwoButtons(this, getString(StringIds.delete_calling_plan), String.format(getString(StringIds.delete_calling_plan_confim_content), DtUtil.getFormatedGaldeRiaNumber(phoneItem.phoneNumber)), null, getString(StringIds.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    AnalyticsLogger.getInstance().logEventFull("delete_calling_plan", "delete_calling_plan_dialog_cancel", null, 0L);
                }
            }, getString(StringIds.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    // The stored number comes from the row's plan, while the dialog text shows the
                    // phone item's number.
                    setSelectedNumber(plan.getPhoneNumber());
                    setEmailContent(String.format(getString(StringIds.delete_calling_plan_email_tip), DtUtil.getFormatedGaldeRiaNumber(getSelectedNumber())));
                    // The waiting dialog stays up until SendEmailTask's onPostExecute cancels it.
                    showWaitingDialog(StringIds.wait);
                    new SendEmailTask().execute();
                    AnalyticsLogger.getInstance().logEventFull("delete_calling_plan", "delete_calling_plan_dialog_sure", null, 0L);
                }
            });
        }
    }

    /**
     * Prepares logs and sends the email on a worker thread, then on the main thread dismisses the
     * waiting dialog and marks the email as sent.
     */
    public class SendEmailTask extends AsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            TZLog.i("FeedBackDeleteCallingPlanActivity", "SendEmailTaskForZipLogTask");
            // Temporary files are cleared and the log directory is made to exist before previous
            // logs are zipped.
            KeyboardUtil.clearTempFiles();
            KeyboardUtil.ensureLogDirectory();
            TZLog.zipPreviousLogs(TZLog.getLogDirPath(), false, false);
            Date d = new Date();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = df.format(d);
            // The subject is the account id, a space and the local time in "yyyy-MM-dd HH:mm:ss"
            // form.
            String feedbackEmailSubject = AppInfo.getInstance().getAccountId() + " " + time;
            try {
                // Non-empty content is URL-encoded as UTF-8 and normalized. A null result from
                // normalize keeps the unencoded text, and an encoding failure leaves the text
                // unchanged too.
                if (getEmailContent() != null && !getEmailContent().isEmpty()) {

                    String tranStr = TextHelper.normalize(URLEncoder.encode(getEmailContent(), "UTF-8"));
                    if (tranStr != null) {
                        setEmailContent(tranStr);
                    } else {
                        TZLog.i("FeedBackDeleteCallingPlanActivity", "not translate");
                    }
                }
            } catch (UnsupportedEncodingException e) {
                TZLog.i("FeedBackDeleteCallingPlanActivity", "UnsupportedEncodingException " + "auto translate");
                e.printStackTrace();
            }

            // The body prefixes the content with "Feedback or issue:", and the log flag and title
            // are passed in from the fields.
            ToolsForEmail.sendLogReportEmail(FeedBackDeleteCallingPlanActivity.this, feedbackEmailSubject, "Feedback or issue:" + getEmailContent(), isLogChecked(), getFeedbackTitle());
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            cancelPendingDialog();
            // Setting this flag lets the next onStop close the screen.
            setEmailSent(true);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }
    }
}
