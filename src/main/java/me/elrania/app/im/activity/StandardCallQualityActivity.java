/*
 * Shows a standard-call-quality toggle above a list of rate areas and saves the toggle choice. The
 * toggle edits currentSetting, and leaving by the back key or back view compares it with
 * originalSetting. An unchanged value exits at once; a changed one is sent through
 * UserSettingManager and waits for UserSettingUpdatedEvent, whose handler stores it, closes the
 * waiting dialog and finishes. Area data arrives through EventBus, registered in onCreate and
 * unregistered in onDestroy.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ToggleButton;

import app.analytics.AnalyticsLogger;
import app.core.MultiRatesRateLevelAreaManager;
import app.core.UserSettingManager;
import app.data.setting.MultiRatesAreaUpdatedEvent;
import app.data.setting.UserSettingUpdatedEvent;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.adapter.MultiRatesCountryAdapter;
import app.util.CountryCodes;
import app.util.DialogUtil;
import app.util.VariousStatusPrefs;

import java.util.ArrayList;

import me.elrania.app.im.datatype.MultiRatesAreaItem;
import me.elrania.app.im.manager.AppConnectionManager;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StandardCallQualityActivity extends DTActivity implements View.OnClickListener {

    public ListView countryList;
    public ToggleButton qualityToggle;
    public LinearLayout backButton;
    public Activity activity;
    public MultiRatesCountryAdapter adapter;
    /**
     * The stored value when the screen opened; it stays true until onCreate reads
     * VariousStatusPrefs.
     */
    public boolean originalSetting = true;
    public boolean currentSetting = true;
    /**
     * Checked by the save-complete handler; both back paths set it false, so a completed save
     * closes the screen.
     */
    public boolean exitAfterSave;

    @Override
    public void onBackPressed() {
        exitAfterSave = false;

        if (currentSetting == originalSetting) {
            super.onBackPressed();
        } else {
            // While offline, a network error dialog appears and the screen stays open holding the
            // unsaved choice.
            if (AppConnectionManager.getInstance().isConnected() == false) {
                DialogUtil.showNetworkErrorDialog(activity);
                return;
            } else {
                // The update is asynchronous; the screen waits behind the dialog until
                // UserSettingUpdatedEvent arrives.
                UserSettingManager.getInstance().updateUserSetting(currentSetting);
                showWaitingDialog(StringIds.wait);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Same save-or-exit flow as onBackPressed, for the on-screen back view.
        if (id == IdRes.standard_call_quality_back) {
            exitAfterSave = false;

            if (currentSetting == originalSetting) {
                finish();
            } else {
                if (AppConnectionManager.getInstance().isConnected() == false) {
                    DialogUtil.showNetworkErrorDialog(activity);
                    return;
                } else {
                    UserSettingManager.getInstance().updateUserSetting(currentSetting);
                    showWaitingDialog(StringIds.wait);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_standard_call_quality);
        AnalyticsLogger.getInstance().logEventWithDetails("multi_rate", "check_rate_standard_call_quality",null,0);

        activity = this;
        countryList = (ListView) findViewById(IdRes.support_country_list);
        qualityToggle = (ToggleButton) findViewById(IdRes.standard_call_quality_button);
        backButton = (LinearLayout) findViewById(IdRes.standard_call_quality_back);
        boolean saveStatus = VariousStatusPrefs.isStandardCallQualityButtonStatus();
        originalSetting = saveStatus;
        currentSetting = saveStatus;
        qualityToggle.setChecked(saveStatus);
        qualityToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                currentSetting = isChecked;
            }
        });;
        backButton.setOnClickListener(this);
        adapter = new MultiRatesCountryAdapter(this);

        adapter.setAreaItems(namedAreaList());
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an area stores a changed toggle value in VariousStatusPrefs only, with
                // no server update and no change to originalSetting.
                if (currentSetting != originalSetting) {
                    VariousStatusPrefs.setStandardCallQualityButtonStatus(currentSetting);
                }
            }
        });
        EventBus.getDefault().register(this);
        // ensureLoaded, plus the request in onStart, leads to MultiRatesAreaUpdatedEvent, which
        // refills the adapter on the main thread.
        MultiRatesRateLevelAreaManager.getInstance().ensureLoaded();
    }

    @Override
    public void onDestroy() {
        TZLog.d("StandardCallQualityActivity", "ondestroy..");
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MultiRatesAreaUpdatedEvent event) {
        TZLog.d("StandardCallQualityActivity", "onEventMainThread MultiRatesAreaReadCompleteEvent");
        adapter.setAreaItems(namedAreaList());
        adapter.notifyDataSetChanged();
    }

    /** The rate areas, each named after its country code. */
    private static ArrayList<MultiRatesAreaItem> namedAreaList() {
        ArrayList<MultiRatesAreaItem> areaItemArrayList;
        areaItemArrayList = MultiRatesRateLevelAreaManager.getInstance().getAreaList();
        for (int i = 0; i < areaItemArrayList.size(); i++) {
            // The code goes through its string form into a short, e.g. 44 becomes "44" then 44; a
            // code outside the short range makes parseShort throw. Names are set on the items of
            // the list getAreaList returned, and that list is returned.
            short countrycode = Short.parseShort("" + areaItemArrayList.get(i).countryCode);
            String countryName = CountryCodes.getCountryNameForCode(countrycode);
            areaItemArrayList.get(i).countryName = countryName;
        }
        return areaItemArrayList;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setChecked fires the change listener when the stored state differs, which also resets
        // currentSetting to the stored value.
        qualityToggle.setChecked(VariousStatusPrefs.isStandardCallQualityButtonStatus());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests area data again each time the screen becomes visible.
        MultiRatesRateLevelAreaManager.getInstance().requestRateLevelArea();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserSettingUpdatedEvent evt) {
        TZLog.d("StandardCallQualityActivity", "onEventMainThread MultiRatesSetUserSettingSuccessEvent");
        // The value saved locally comes from currentSetting, not from the event.
        VariousStatusPrefs.setStandardCallQualityButtonStatus(currentSetting);
        cancelPendingDialog();
        if (!exitAfterSave) {
            finish();
        }
    }
}
