/*
 * Lets the user choose the app language from a list built from a string-array resource, with
 * entries hidden according to AppConfig's blocked-language list. displayedLanguageNames is what
 * the list shows, while allLanguageNames keeps the whole array so that its positions serve as the
 * language index stored by LanguagePrefs. On save, the selected displayed name is mapped back to
 * its full-list index and stored. The app is then recreated, or, on the oldest platform levels,
 * the user is told to restart.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.ui.adapter.LanguageAdapter;
import app.analytics.AnalyticsLogger;
import app.core.AppConfig;
import app.dialog2.CustomDialog;
import app.resources.R;
import app.util.LanguagePrefs;

import java.util.ArrayList;
import java.util.Locale;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class MoreSettingsLanguageActivity extends DTActivity implements View.OnClickListener {
    public LinearLayout backLayout;
    public LinearLayout saveLayout;
    public LanguageAdapter languageAdapter;
    public ListView languageListView;
    /**
     * Filtered copy shown by the adapter; entries are removed by value, so positions here differ
     * from those in allLanguageNames.
     */
    public ArrayList<String> displayedLanguageNames = new ArrayList<>();
    /**
     * Unfiltered resource array; a position here is the index passed to LanguagePrefs.
     */
    public ArrayList<String> allLanguageNames = new ArrayList<>();
    /**
     * Checked in order and the first code contained in the device language wins, so "en" is tested
     * before the others.
     */
    public String[] supportedLanguageCodes = {"en", "zh", "tr", "fr", "es", "pt"};

    // Matches the device language against the supported codes and checks it against the block list.
    public final boolean isLocaleBlocked(String blockedLanguageList) {
        // Matching uses substring tests in both directions. For device language "zh" and block
        // list "zh-Hans", "zh" matches the second code and the list contains "zh", so the result
        // is true. A device language containing none of the codes leaves the match empty and
        // returns false.
        String lang = Locale.getDefault().getLanguage();
        int i = 0;
        String matchingSupportedLanguage = "";
        while (true) {
            String[] strArr = this.supportedLanguageCodes;
            if (i >= strArr.length) {
                break;
            } else if (lang.contains(strArr[i])) {
                matchingSupportedLanguage = this.supportedLanguageCodes[i];
                break;
            } else {
                i++;
            }
        }
        return !matchingSupportedLanguage.isEmpty() && blockedLanguageList.contains(matchingSupportedLanguage);
    }

    /**
     * index is a position in allLanguageNames. Above API level 10 every activity is recreated in
     * place and this screen closes; otherwise a dialog's OK button exits the app.
     */
    public final void changeLanguage(int index) {
        LanguagePrefs.setCurrentLanguage(index);
        if (Build.VERSION.SDK_INT > 10) {
            DTApplication.getInstance().setNotified(true);
            DTActivity.recreateAll();
            finish();
            return;
        }
        CustomDialog.createWithNoteAndThreeButtons(this, getResources().getString(R.string.change_language_dialog_title), getResources().getString(R.string.change_language_restart_elrania), null, null, null, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                DtUtil.exit();
                MoreSettingsLanguageActivity.this.finish();
            }
        }, null, null);
    }

    public final void bindClickListeners() {
        this.backLayout.setOnClickListener(this);
        this.saveLayout.setOnClickListener(this);
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE.
     */
    public void setSaveLayoutVisible(boolean isVisible) {
        if (isVisible) {
            this.saveLayout.setVisibility(0);
        } else {
            this.saveLayout.setVisibility(8);
        }
    }

    /**
     * Rebuilds both lists from the resource, then removes blocked entries from the displayed list
     * only, by value, so the fixed indices into allLanguageNames stay valid.
     */
    public final void init() {
        this.displayedLanguageNames.clear();
        this.allLanguageNames.clear();
        String[] langSupported = getResources().getStringArray(R.array.more_select_language);
        String blockList = AppConfig.getInstance().getBlockedLanguageList();
        TZLog.d("MoreSettingsLanguageActivity", "blockList:" + blockList);
        for (String s : langSupported) {
            this.displayedLanguageNames.add(s);
            this.allLanguageNames.add(s);
        }
        // With no block list every language is shown.
        if (blockList == null || blockList.isEmpty()) {
            return;
        }
        // When the device's own language is blocked, the first entry is hidden, whichever code
        // matched.
        if (isLocaleBlocked(blockList)) {
            this.displayedLanguageNames.remove(this.allLanguageNames.get(0));
        }
        // Each check below uses a fixed position from 2 to 7, so the array must have at least
        // eight entries whenever the matching code appears in the block list. The checks are
        // substring tests on the raw list string.
        if (blockList.contains("es")) {
            this.displayedLanguageNames.remove(this.allLanguageNames.get(2));
        }
        TZLog.d("MoreSettingsLanguageActivity", "mLanguageNameList:" + this.displayedLanguageNames);
        if (blockList.contains("fr")) {
            this.displayedLanguageNames.remove(this.allLanguageNames.get(3));
        }
        if (blockList.contains("pt")) {
            this.displayedLanguageNames.remove(this.allLanguageNames.get(4));
        }
        if (blockList.contains("tr")) {
            this.displayedLanguageNames.remove(this.allLanguageNames.get(5));
        }
        if (blockList.contains("zh-Hans")) {
            this.displayedLanguageNames.remove(this.allLanguageNames.get(6));
        }
        if (blockList.contains("zh-Hant")) {
            this.displayedLanguageNames.remove(this.allLanguageNames.get(7));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.more_language_back) {
            finish();
        } else if (id == R.id.more_select_language_save) {
            AnalyticsLogger.getInstance().logEventWithDetails("set_language", "languageSaveLanguage", null, 0L);
            // The adapter's selected position indexes the displayed list; the loop maps that name
            // back to its full-list index. A name appearing twice in the array would call
            // changeLanguage once for each match.
            String name = this.displayedLanguageNames.get(this.languageAdapter.getSelectedPosition());
            for (int i = 0; i < this.allLanguageNames.size(); i++) {
                if (this.allLanguageNames.get(i).equals(name)) {
                    changeLanguage(i);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings_language_detail);
        TZLog.d("MoreSettingsLanguageActivity", "oncreate");
        this.backLayout = (LinearLayout) findViewById(R.id.more_language_back);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.more_select_language_save);
        this.saveLayout = linearLayout;
        // The save button starts hidden.
        linearLayout.setVisibility(8);
        this.languageListView = (ListView) findViewById(R.id.lv_language);
        init();
        // -1 means no language is saved and is treated as index 0.
        int position = LanguagePrefs.getCurrentLanguage();
        if (position == -1) {
            position = 0;
        }
        String name = this.allLanguageNames.get(position);
        int selectedPosition = 0;
        // Finds where the saved language sits in the filtered list. For example, full index 3 with
        // entry 2 hidden becomes position 2. If the saved language is hidden, nothing matches and
        // row 0 is preselected.
        for (int i = 0; i < this.displayedLanguageNames.size(); i++) {
            if (this.displayedLanguageNames.get(i).equals(name)) {
                selectedPosition = i;
            }
        }
        this.languageAdapter = new LanguageAdapter(this, selectedPosition);
        this.languageAdapter.setLanguages(this.displayedLanguageNames);
        this.languageListView.setAdapter(this.languageAdapter);
        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
