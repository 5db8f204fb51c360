/*
 * Shows the call history tab as a two-page ViewPager: an all-calls list at index 0 and a
 * missed-calls list at index 1, with two header tabs kept in step with the selected page. The
 * constructor registers on EventBus, finds the panel's views under the tab host and builds both
 * adapters and their HistoryPage wrappers. It then asks CallHistoryManager to load history; loaded
 * items arrive through onEventMainThread and refill the all list. The missedSelected flag is
 * shared by the tab methods, the pager listener, getCurrentAdapter and the long-press listener, so
 * showItemMenu reads a position from the adapter that flag selects. Taps on the all list go
 * through onClickForCall, which hands the request to PermissionAspect under a RECORD_AUDIO check.
 * handleItemClick takes the same panel, item and join point that onClickForCall packs into its
 * closure, and holds the rules that send an entry to the blocked-calls screen, a phone call, a
 * chat, an app call or a warning dialog.
 */
package me.elrania.app.im.layouts;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import im.core.app.shared.events.HistoryItemsLoadedEvent;
import im.core.app.shared.events.MissedCallsChangedEvent;
import im.core.app.shared.group.GroupTypeUtil;
import app.cache.store.CallHistoryManager;
import im.core.app.shared.profile.FullNameDialog;
import im.core.app.shared.panel.InviteNameSetListener;
import im.core.app.shared.panel.PanelChangedListener;
import im.core.app.shared.panel.HistoryItemMenuListener;
import im.core.app.shared.panel.SuspendedNumberDialogListener;
import im.core.app.shared.panel.ExpiredDialogCloseListener;
import im.core.app.shared.panel.ExpiredDialogActionListener;
import im.core.app.shared.panel.ExpiredDialogNumberClickListener;
import im.core.app.shared.panel.NoGroupMemberDialogListener;
import im.core.app.shared.panel.NotAppUserDialogListener;
import im.core.app.shared.panel.ErrorDialogListener;
import im.core.app.shared.panel.OnClickForCallClosure;
import im.core.app.shared.panel.HistoryPageHandler;
import im.core.app.shared.panel.BottomLoadingLayoutListener;
import im.core.app.shared.panel.HistoryRefreshListener;
import im.core.app.shared.panel.BasePanel;
import im.core.app.shared.panel.Panel;
import app.core.ChatManager;
import im.core.app.shared.manager.BalanceManager;
import im.core.app.shared.manager.BlockedCallManager;
import im.core.app.shared.manager.UserStatusManager;
import im.core.app.shared.manager.AppCallManager;
import app.core.GroupManager;
import im.core.app.shared.manager.ProfileManager;
import im.core.app.shared.adapter.MissedHistoryAdapter;
import im.core.app.shared.adapter.AllHistoryAdapter;
import im.core.app.shared.sms.SmsLauncher;
import im.core.app.shared.call.UserCallChecker;
import im.core.app.shared.call.PstnCallContext;
import im.core.app.shared.analytics.AnalyticsTracker;
import im.core.app.shared.permission.aspect.PermissionAspect;
import im.core.app.shared.galderia.GaldeRiaManager;
import im.core.app.shared.util.PanelStack;
import im.core.app.shared.util.ConnectionDialogs;
import app.util.BroadcastActions;
import im.core.app.shared.util.ErrorLogger;
import app.resources.StringIds;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StyleRes;
import im.core.app.shared.database.ContactSearch;
import im.core.app.shared.database.CallRecordDao;
import im.core.app.shared.dialog.DialogHelper;
import im.core.app.shared.dialog.ExpiredNumberDialog;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.activity.BlockedCallsActivity;
import me.elrania.app.im.activity.InviteFirstActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MoreCallSettingActivity;
import me.elrania.app.im.baselib.permission.annotation.CheckPermission;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.history.HistoryCallItem;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.pulltorefresh.PullToRefreshListView;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

/**
 * The constructor registers this instance on the default EventBus and unregisterEvents is the only
 * place it is removed, so a panel that is dropped keeps receiving history events until
 * unregisterEvents is called.
 */
public class LayoutHistory extends BasePanel implements Panel, View.OnClickListener {
    /**
     * Backs pager page 0, which is held in the missedPage field, and is what getCurrentAdapter
     * returns while missedSelected is false.
     */
    public AllHistoryAdapter allAdapter;
    /**
     * Backs pager page 1, which is held in the allPage field; it is reloaded on
     * MissedCallsChangedEvent and whenever that page refreshes.
     */
    public MissedHistoryAdapter missedAdapter;
    public ViewPager viewPager;
    public HistoryPagerAdapter pagerAdapter;
    /**
     * Despite its name, this page wraps missedAdapter and sits at pager index 1.
     */
    public HistoryPage allPage;
    /**
     * Despite its name, this page wraps allAdapter and sits at pager index 0, so it is the page
     * that gets item click listeners and the bind-phone tip.
     */
    public HistoryPage missedPage;

    /**
     * Root view found under the tab host in initLayout; canGoBack replaces it with whatever
     * PanelStack.pop returns.
     */
    public LinearLayout layout;
    //all and missed switch tab
    public TextView allTab;
    public TextView missedTab;
    public LinearLayout settingLayout;
    public String tag = "LayoutHistory";
    /**
     * Boxed Boolean that is unboxed in every if test, so it must not be set to null through
     * accessSetMissedSelected. It is false at construction, which is why initLayout highlights the
     * all tab first.
     */
    public Boolean missedSelected = false;
    /**
     * Set to true only by onShow; while it is false, showEmptyState keeps the empty-history layout
     * hidden even when a list has no rows.
     */
    public boolean isActive = false;

    /**
     * Registration comes first so that a HistoryItemsLoadedEvent posted as a result of loadHistory
     * can reach this panel. The activity field is assigned before initLayout because initViews
     * passes it to both adapters and the pages use it to inflate their views.
     */
    public LayoutHistory(MainElrania mainElrania, PanelChangedListener panelChangedListener, ViewGroup tabHost) {
        EventBus.getDefault().register(this);
        activity = mainElrania;
        initLayout(mainElrania, tabHost);
        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.HISTORY_CHANGED));
        CallHistoryManager.getInstance().loadHistory();
    }

    // Static accessors used by the listener classes of this panel.
    public static void accessOnClickForCall(LayoutHistory history, HistoryCallItem item) {
        history.onClickForCall(item);
    }

    public static String accessTag(LayoutHistory history) {
        return history.tag;
    }

    public static AllHistoryAdapter accessAllAdapter(LayoutHistory history) {
        return history.allAdapter;
    }

    public static TextView accessAllTab(LayoutHistory history) {
        return history.allTab;
    }

    public static TextView accessMissedTab(LayoutHistory history) {
        return history.missedTab;
    }

    public static boolean accessIsActive(LayoutHistory history) {
        return history.isActive;
    }

    public static void accessHandleRecord(LayoutHistory history, HistoryCallItem item) {
        history.handleRecord(item);
    }

    public static void accessCallRecord(LayoutHistory history, HistoryCallItem item) {
        history.callRecord(item);
    }

    public static void accessDeleteItem(LayoutHistory history, HistoryCallItem item, int position) {
        history.deleteItem(item, position);
    }

    public static Boolean accessMissedSelected(LayoutHistory history) {
        return history.missedSelected;
    }

    /**
     * Returns the value just passed in, not the previous value of the flag.
     */
    public static Boolean accessSetMissedSelected(LayoutHistory history, Boolean missedSelected) {
        history.missedSelected = missedSelected;
        return missedSelected;
    }

    public static void accessShowItemMenu(LayoutHistory history, int position) {
        history.showItemMenu(position);
    }

    /**
     * isActive is set before refresh so that the showEmptyState call inside each page's refresh
     * can show the empty layout instead of leaving the spinner up. Once the manager reports that
     * all history is loaded, pull-up is turned off on both lists; nothing here turns it back on.
     */
    public void onShow() {
        isActive = true;
        refresh();
        if (CallHistoryManager.getInstance().isAllHistoryLoaded()) {
            if (allPage != null) allPage.listView.setPullUpEnable(false);
            if (missedPage != null) missedPage.listView.setPullUpEnable(false);
        }
    }

    /**
     * Runs from initLayout before the pager is built, because both HistoryPage constructors take
     * these adapters. AllHistoryAdapter also receives this panel.
     */
    public void initViews() {
        settingLayout = (LinearLayout) layout.findViewById(IdRes.history_first_setting);

        allAdapter = new AllHistoryAdapter(activity, false, this);
        missedAdapter = new MissedHistoryAdapter(activity);
        settingLayout.setOnClickListener(this);

    }

    /**
     * This panel is the click listener for both tab headers, the settings row, and each page's
     * bind-phone, clear-tip and bottom-text rows, so every branch is chosen by view id.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == IdRes.history_no_bottom_text_layout) {
            AnalyticsTracker.getInstance().sendEvent("historyTabView", "inviteFriends", 0);
            // With an empty full name, FullNameDialog is shown first and InviteNameSetListener
            // takes over; otherwise the invite screen opens at once.
            if (ProfileManager.getMyProfile().getFullName().isEmpty()) {
                FullNameDialog.show(activity, new InviteNameSetListener(LayoutHistory.this));
            } else {
                InviteFirstActivity.start(activity);
            }
        } else if (id == IdRes.history_first_setting) {
            activity.startActivity(new Intent(activity, MoreCallSettingActivity.class));
        } else if (id == IdRes.history_list_layout_bind_phone) {
            // Opens the link-phone screen with TypeLinkPhone set to 1, hides the tip on both
            // pages, and stores showBindPhoneTip as false. updateBindPhoneVisibility reads that
            // flag on later same-day refreshes.
            Bundle bundle = new Bundle();
            bundle.putInt("TypeLinkPhone",1);
            Intent linkIntent = new Intent(activity, LinkSecondPhoneActivity.class);
            linkIntent.putExtras(bundle);
            activity.startActivity(linkIntent);
            if (missedPage != null) missedPage.bindPhoneLayout.setVisibility(View.GONE);
            if (allPage != null) allPage.bindPhoneLayout.setVisibility(View.GONE);
            BalanceManager.getInstance().setShowBindPhoneTip(false);

        } else if (id == IdRes.histroy_list_layout_bind_phone_clear_layout) {
            // Same hiding and stored flag as the bind branch, but no screen is opened.
            if (missedPage != null) missedPage.bindPhoneLayout.setVisibility(View.GONE);
            if (allPage != null) allPage.bindPhoneLayout.setVisibility(View.GONE);
            BalanceManager.getInstance().setShowBindPhoneTip(false);
        } else if (id == IdRes.history_first_all_tv) {
            selectAllTab(true);
        } else if (id == IdRes.history_first_missed_tv) {
            showMissedTab(true);
        }
    }

    /**
     * The flag is set before setCurrentItem. ViewPager calls onPageSelected only when the index
     * actually changes, so the tab backgrounds are also set here to stay correct when page 1 is
     * already showing.
     */
    public void showMissedTab(boolean needSmoothScroll) {
        AnalyticsTracker.getInstance().trackEvent("historyTabView", "FavoriteBtn", null, 0);
        missedSelected = true;
        viewPager.setCurrentItem(1, needSmoothScroll);
        allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
        missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
    }

    /**
     * Mirror of showMissedTab for index 0; onPageSelected repeats the same flag and background
     * changes and also refreshes page 0 when the index changes.
     */
    public void selectAllTab(boolean needSmoothScroll) {
        AnalyticsTracker.getInstance().sendEvent("historyTabView", "AllBtn", 0);
        missedSelected = false;
        viewPager.setCurrentItem(0, needSmoothScroll);
        allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
        missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
    }

    /**
     * Pushes the root layout onto PanelStack.panelList, which canGoBack later inspects and pops.
     * The adapters are created by initViews before the pages that receive them, and the tab
     * backgrounds follow missedSelected, which is false here.
     */
    public final void initLayout(MainElrania mainElrania, ViewGroup tabHost) {
        layout = (LinearLayout) tabHost.findViewById(IdRes.keypad_histroy_vg);
        PanelStack.push(PanelStack.panelList, layout);
        initViews();

        allTab = (TextView) layout.findViewById(IdRes.history_first_all_tv);
        missedTab = (TextView) layout.findViewById(IdRes.history_first_missed_tv);

        if (missedSelected) {
            allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
            missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
        } else {
            allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
            missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
        }
        allTab.setOnClickListener(this);
        missedTab.setOnClickListener(this);
        
        /**initialize ViewPager**/
        viewPager = (ViewPager) layout.findViewById(IdRes.history_viewpager);
        // List order fixes the pager indices: the page holding allAdapter becomes index 0 and the
        // page holding missedAdapter becomes index 1, matching setCurrentItem(0) in selectAllTab
        // and setCurrentItem(1) in showMissedTab.
        List<HistoryPage> pages = new ArrayList<HistoryPage>();
        missedPage = new HistoryPage(this, activity, allAdapter);
        allPage = new HistoryPage(this, activity, missedAdapter);
        pages.add(missedPage);
        pages.add(allPage);

        // The same object serves as pager adapter and page-change listener, so page swipes reach
        // onPageSelected and update missedSelected.
        pagerAdapter = new HistoryPagerAdapter(activity, pages, this);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
    }

    /**
     * The position is resolved against getCurrentAdapter, so it must be an index into whichever
     * adapter missedSelected picks. Menu entries depend on the call type. Type 0 gives only Delete
     * when the peer is not an app user, otherwise Call, Message, Talk and Delete. Type 2 gives
     * Call and Delete, type 5 gives only Delete, and any other type gives Call, Message and
     * Delete.
     */
    public final void showItemMenu(final int position) {
        final HistoryCallItem item = (HistoryCallItem) getCurrentAdapter().getItem(position);
        final CallRecord callRecord = item.getCallRecord();
        final String name = item.getDisplayName();

        final String menuItemTittleCall = activity.getResources().getString(StringIds.menu_call);
        final String menuItemTittleTextMessage = activity.getResources().getString(StringIds.menu_msg);
        final String menuItemTittleTalk = activity.getResources().getString(StringIds.menu_talk);
        final String menuItemTittleDelete = activity.getResources().getString(StringIds.menu_delete);

        String[] tempStr;
        if (callRecord.getCallType() == 0) {
            if (UserStatusManager.getInstance().isNotAppUser(callRecord.getCallId())) {
                tempStr = new String[]{menuItemTittleDelete};
            } else {
                tempStr = new String[]{
                        menuItemTittleCall,
                        menuItemTittleTextMessage,
                        menuItemTittleTalk,
                        menuItemTittleDelete};
            }
        } else if (callRecord.getCallType() == 2) {
            tempStr = new String[]{menuItemTittleCall, menuItemTittleDelete};
        } else if (callRecord.getCallType() == 5) {
            tempStr = new String[]{menuItemTittleDelete};
        } else {
            tempStr = new String[]{
                    menuItemTittleCall,
                    menuItemTittleTextMessage,
                    menuItemTittleDelete};
        }
        final String[] menuItemTitles = tempStr;

        DialogHelper.Builder builder = new DialogHelper.Builder(activity);
        builder.setTitle(name);
        // The listener gets the shown titles together with each possible title and the position,
        // so it can tell which action the tapped entry stands for.
        builder.setItems(menuItemTitles, new HistoryItemMenuListener(this, menuItemTitles, menuItemTittleCall, item,
                menuItemTittleTextMessage, menuItemTittleTalk, menuItemTittleDelete, position));
        Dialog historyItemMenuDialog =  builder.show();
        historyItemMenuDialog.setCanceledOnTouchOutside(true);
    }

    /**
     * Acts only on type 0 records; other types return without doing anything. The call id is
     * parsed with Long.valueOf, which throws NumberFormatException for a non-numeric id. When
     * offline, the not-connected dialog is shown on the current foreground activity, or nothing
     * happens if the app is in the background or there is no current activity.
     */
    public final void callRecord(HistoryCallItem item) {
        CallRecord record = item.getCallRecord();
        if (record.getCallType() == 0) {
            if (AppConnectionManager.getInstance().isConnected()) {
                AppCallManager.getInstance().makeCall(Long.valueOf(record.getCallId()).longValue(), record.isGroupCall(), activity);
            } else {
                if (DTApplication.getInstance().isAppInBackground() || DTApplication.getInstance().getCurrentActivity() == null) {
                    return;
                } else {
                    ConnectionDialogs.showNotConnectedDialog(DTApplication.getInstance().getCurrentActivity());
                }
            }
        }
    }

    /**
     * Builds a JoinPoint from the static joinPoint set up in the class's static block, with this
     * panel as target and the item as argument. It packs panel, item and join point into
     * OnClickForCallClosure and passes it to PermissionAspect.checkPermission. Any Throwable,
     * checked or not, leaves through rethrow unchanged.
     */
    @CheckPermission(permissions = {Manifest.permission.RECORD_AUDIO})
    private void onClickForCall(HistoryCallItem item) {
        try {
            JoinPoint callJoinPoint = Factory.makeJP(joinPoint, this, this, item);
            PermissionAspect permissionAspect = PermissionAspect.aspectOf();
            Object[] closureArgs = {this, item, callJoinPoint};
            permissionAspect.checkPermission(new OnClickForCallClosure(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    @Override
    public void setPanelVisibility(int visible) {
        layout.setVisibility(visible);
    }

    /**
     * Type 0 opens the chat for the call id. Types 1 to 4 open an SMS conversation unless the id
     * equals the fixed literal, in which case a send-failed dialog is shown. Types 5, 6 and any
     * others do nothing.
     */
    public final void handleRecord(HistoryCallItem item) {
        CallRecord record = item.getCallRecord();
        if (record.getCallType() == 0) {
            ChatManager.getInstance().openChat(record.getCallId(), activity);
        } else if (record.getCallType() == 1
                || record.getCallType() == 4
                || record.getCallType() == 2
                || record.getCallType() == 3) {
            if (!record.getCallId().equals("99999999999")) {
                SmsLauncher.openSmsChat(activity, record.getCallId());
            } else {
                showErrorDialog(activity.getResources().getString(StringIds.send_failed),
                        activity.getResources().getString(StringIds.sms_failed_sms_provider_number_anonymous));
            }
        }
    }

    /**
     * Only a positive OK button is shown; the null argument leaves out the other button, and
     * ErrorDialogListener handles the press.
     */
    public final void showErrorDialog(String title, String message) {
        DialogHelper.showDialog(
                activity, title, message,
                null, activity.getResources().getString(StringIds.ok), 
                new ErrorDialogListener(this));
    }

    /**
     * With at most one entry on PanelStack.panelList, the whole task is sent to the back, the
     * application is marked as moved to back, and the method returns true. Otherwise the stack is
     * popped, layout becomes the returned view, both pages refresh, and it returns false.
     */
    @Override
    public boolean canGoBack() {
        if (PanelStack.panelList.size() <= 1) {
            DTApplication.getInstance().setMovedToBack(true);
            activity.moveTaskToBack(true);
            return true;
        } else {
            layout = PanelStack.pop(PanelStack.panelList, layout, activity);
            refresh();
            return false;
        }
    }

    /**
     * Types 0 to 4 and 6 are removed through CallHistoryManager and a HISTORY_CHANGED broadcast
     * follows. An IndexOutOfBoundsException from those two steps is logged and swallowed, and the
     * pages refresh either way. Type 5 clears blocked calls instead and does not refresh here. Any
     * other type is ignored.
     */
    public final void deleteItem(HistoryCallItem item, final int position) {
        CallRecord record = item.getCallRecord();
        if (record.getCallType() == 0
                || record.getCallType() == 1
                || record.getCallType() == 2
                || record.getCallType() == 3
                || record.getCallType() == 4
                || record.getCallType() == 6) {
            try {
                CallHistoryManager.getInstance().deleteHistoryItem(item, false);
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.HISTORY_CHANGED));
            } catch (IndexOutOfBoundsException ex) {
                ErrorLogger.log("onClickForMenuDelete exceptoin = " + i.a.a.a.a.a_2.g(ex), false);
            }
            
            refresh();
        } else if (record.getCallType() == 5) {
            AnalyticsTracker.getInstance().trackEvent("blocked_calls", "blocked_calls_item_delete", null, 0L);
            BlockedCallManager.getInstance().deleteBlockedCalls();
        }
    }

    /**
     * Each page reloads its own adapter, so this reloads both lists and re-evaluates the empty
     * state and bind-phone tip on both.
     */
    @Override
    public void refresh() {
        if (allPage != null) allPage.refresh();
        if (missedPage != null) missedPage.refresh();
    }

    /**
     * Re-evaluates only the bind-phone tip, without reloading adapter data. The page holding
     * missedAdapter returns at once, so only page 0 can change.
     */
    public void refreshPages() {
        if (allPage != null) allPage.updateBindPhoneVisibility();
        if (missedPage != null) missedPage.updateBindPhoneVisibility();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Example: after showMissedTab the flag is true and missedAdapter is returned; after
     * selectAllTab or a swipe to index 0 it is false and allAdapter is returned.
     */
    public BaseAdapter getCurrentAdapter() {
        if (missedSelected) {
            return missedAdapter;
        }
        return allAdapter;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // With erasure the cast to T is not checked at run time, and T is inferred as an unchecked
        // type at the call site, so the original throwable propagates as is.
        throw (T) thrown;
    }

    /** refresh adapter and setAdapter to listview */
    public static class HistoryPage implements Panel {
        public LayoutHistory history;
        public FrameLayout pageView;
        public Context context;
        public PullToRefreshListView listView;
        public ListView refreshableList;
        public LinearLayout listLayout;
        public ProgressBar loadingBar;
        public LinearLayout noHistoryLayout;
        public LinearLayout bindPhoneLayout;
        public LinearLayout clearBindPhoneLayout;
        public LinearLayout bottomTextLayout;
        public BaseAdapter adapter;
        public ViewTreeObserver viewTreeObserver;
        /**
         * Created during field initialisation, so the handler exists before the constructor body
         * runs initViews and the listeners that can reach it through accessHandler.
         */
        public Handler handler = new HistoryPageHandler(this);
        
        /**
         * Inflating with a null parent returns a detached view; HistoryPagerAdapter attaches it to
         * the ViewPager later in instantiateItem.
         */
        public HistoryPage(LayoutHistory history, Context context, BaseAdapter adapter) {
            this.history = history;
            this.context = context;
            this.adapter = adapter;
            pageView = (FrameLayout) LayoutInflater.from(context).inflate(LayoutRes2.history_viewpager_layout, null);
            initViews();
        }

        // Static accessors used by the listener classes of this page.
        public static LinearLayout accessBindPhoneLayout(HistoryPage page) {
            return page.bindPhoneLayout;
        }

        public static FrameLayout accessPageView(HistoryPage page) {
            return page.pageView;
        }

        public static ListView accessRefreshableList(HistoryPage page) {
            return page.refreshableList;
        }

        public static Handler accessHandler(HistoryPage page) {
            return page.handler;
        }

        public final void initViews() {
            loadingBar = (ProgressBar) pageView.findViewById(IdRes.history_loading);
            // Starts in the loading state with the list and empty layouts hidden; the first
            // showEmptyState call decides what replaces the spinner.
            loadingBar.setVisibility(View.VISIBLE);
            //add bind phone top layout
            bindPhoneLayout = (LinearLayout) pageView.findViewById(IdRes.history_list_layout_bind_phone);
            
            clearBindPhoneLayout = (LinearLayout) pageView.findViewById(IdRes.histroy_list_layout_bind_phone_clear_layout);
            
            listLayout = (LinearLayout) pageView.findViewById(IdRes.history_list_layout);
            listView = (PullToRefreshListView) pageView.findViewById(IdRes.history_all_listview);
            // Both pages inflate the same layout, and after this reassignment the list can no
            // longer be found by history_all_listview; the same replacement id is set on both
            // pages.
            listView.setId(IdRes.temp_id_for_history_listview);
            LinearLayout bottomRefreshLoading = (LinearLayout) listView.findViewById(IdRes.refresh_loading_bottom);
            // The bottom loading row may be absent, in which case no global layout listener is
            // attached and viewTreeObserver stays null.
            if (null != bottomRefreshLoading) {
                viewTreeObserver = bottomRefreshLoading.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new BottomLoadingLayoutListener(HistoryPage.this, bottomRefreshLoading));
            }

            listLayout.setVisibility(View.GONE);
            noHistoryLayout = (LinearLayout) pageView.findViewById(IdRes.ll_no_history);
            noHistoryLayout.setVisibility(View.GONE);

            bottomTextLayout = (LinearLayout)pageView.findViewById(IdRes.history_no_bottom_text_layout);
            // Taps on the bottom text reach the panel's onClick invite branch.
            bottomTextLayout.setOnClickListener(history);
            bottomTextLayout.setClickable(true);

            TextView bottomText = (TextView) pageView.findViewById(IdRes.no_history_underline_orange_tv);
            TextView tipOne = (TextView) pageView.findViewById(IdRes.no_history_tip_one);
            TextView tipTwo = (TextView) pageView.findViewById(IdRes.no_history_tip_two);
            TextView tipThree = (TextView) pageView.findViewById(IdRes.no_history_tip_three);

            String orign_str = pageView.getResources().getString(StringIds.no_history_bottom_text);
            // The plain resource string is wrapped in u tags so that Html.fromHtml turns it into
            // an underlined span.
            String underLinedStr = "<u>" + orign_str + "</u>";
            // For French only, the four texts shrink by 4 pixels each. getTextSize returns pixels,
            // so the size is set back with COMPLEX_UNIT_PX; for example 42 px becomes 38 px. This
            // runs once per page, when it is built.
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
               bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomText.getTextSize() -4);
               tipOne.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipOne.getTextSize() -4);
               tipTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipTwo.getTextSize() -4);
               tipThree.setTextSize(TypedValue.COMPLEX_UNIT_PX, tipThree.getTextSize() -4);
            }

            /* Fill it with text */
            Spanned sp = Html.fromHtml(underLinedStr);
            bottomText.setText(sp);


            // The adapter goes on the inner ListView returned by getRefreshableView, not on the
            // pull-to-refresh wrapper.
            refreshableList = listView.getRefreshableView();
            
            refreshableList.setAdapter(adapter);
            listView.setOnRefreshListener(new HistoryRefreshListener(this));
        }

        /** Reloads the adapter, updates the empty state and the item listeners. */
        @Override
        public void refresh() {
            // The page holding the missed adapter clears both item listeners, so its rows react to
            // neither taps nor long presses. !(count != 0) is simply count == 0.
            if (adapter instanceof MissedHistoryAdapter) {
                ((MissedHistoryAdapter) adapter).reloadData();
                adapter.notifyDataSetChanged();
                refreshableList.setOnItemClickListener(null);
                refreshableList.setOnItemLongClickListener(null);
                showEmptyState(!(adapter.getCount() != 0));
            } else if (adapter instanceof AllHistoryAdapter) {
                ((AllHistoryAdapter) adapter).reloadData();
                adapter.notifyDataSetChanged();
                showEmptyState(!(adapter.getCount() != 0));
                refreshableList.setOnItemClickListener(history.new AllItemClickListener());
                refreshableList.setOnItemLongClickListener(history.new AllItemLongClickListener());
            }
            // After reloading, the tip is re-evaluated, CallHistoryManager is told the history was
            // shown, and the bind-phone and clear rows are bound to the panel's onClick again.
            updateBindPhoneVisibility();
            CallHistoryManager.getInstance().onHistoryShown();
            bindPhoneLayout.setOnClickListener(history);
            clearBindPhoneLayout.setOnClickListener(history);
        }

        /**
         * Runs only for the page holding AllHistoryAdapter, and only if some row has call type 1
         * or 4 while no number is stored in BalanceManager. Example: on the first qualifying day
         * the first-time stamp is 0, so it is recorded and the tip shows. Later that day it shows
         * only while showBindPhoneTip is true. On the next qualifying day the second stamp is
         * recorded, the flag is set true and the tip shows. On any later day, the second stamp
         * differs and the tip stays hidden.
         */
        public void updateBindPhoneVisibility() {
            if (adapter == null || !(adapter instanceof AllHistoryAdapter)) {
                return;
            }

            if (null == bindPhoneLayout) {
                return;
            }

            boolean bHasPstnCall = false;
            // The scan stops at the first row of type 1 or 4, so its cost is bounded by the
            // position of that row.
            for (int i = 0; i < adapter.getCount(); i++) {
                HistoryCallItem historyCallItem = (HistoryCallItem)adapter.getItem(i);
                if (historyCallItem.getCallRecord().getCallType() == 1
                        || historyCallItem.getCallRecord().getCallType() == 4) {
                    bHasPstnCall = true;
                    TZLog.i(history.tag, "HAVE_CALL_RECORD_PHONE_TYPE_PSTN************************");
                    break;
                }
            }

            if (bHasPstnCall && (BalanceManager.getInstance().getGaldeRiaNumber() == null
                    || BalanceManager.getInstance().getGaldeRiaNumber().isEmpty())) {
                if (BalanceManager.getInstance().getBindPhoneTipFirstTime() == 0) {
                    BalanceManager.getInstance().setBindPhoneTipFirstTime(System.currentTimeMillis());
                    bindPhoneLayout.setVisibility(View.VISIBLE);
                } else if (DtUtil.daysBetween(System.currentTimeMillis(), BalanceManager.getInstance().getBindPhoneTipFirstTime()) != 0
                        && System.currentTimeMillis() > BalanceManager.getInstance().getBindPhoneTipFirstTime()) {
                    if (BalanceManager.getInstance().getBindPhoneTipSecondTime() == 0) {
                        BalanceManager.getInstance().setBindPhoneTipSecondTime(System.currentTimeMillis());
                        BalanceManager.getInstance().setShowBindPhoneTip(true);
                        bindPhoneLayout.setVisibility(View.VISIBLE);
                    } else if (DtUtil.daysBetween(System.currentTimeMillis(), BalanceManager.getInstance().getBindPhoneTipSecondTime()) != 0) {
                        bindPhoneLayout.setVisibility(View.GONE);
                    } else {
                        if (BalanceManager.getInstance().isShowBindPhoneTip()) {
                            bindPhoneLayout.setVisibility(View.VISIBLE);
                        } else {
                            bindPhoneLayout.setVisibility(View.GONE);
                        }
                    }
                } else if (DtUtil.daysBetween(System.currentTimeMillis(), BalanceManager.getInstance().getBindPhoneTipFirstTime()) == 0) {
                    if (BalanceManager.getInstance().isShowBindPhoneTip()) {
                        bindPhoneLayout.setVisibility(View.VISIBLE);
                    } else {
                        bindPhoneLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                bindPhoneLayout.setVisibility(View.GONE);
            }
        }

        /**
         * When the list is empty and the panel is active, the spinner gives way to the empty
         * layout. When it is empty and not yet active, the empty layout is hidden and the spinner
         * keeps its state; so a load that finishes before onShow leaves the spinner visible until
         * onShow refreshes. A non-empty list hides both the spinner and the empty layout.
         */
        public final void showEmptyState(boolean isEmpty) {
            if (isEmpty) {
                if (history.isActive) {
                    loadingBar.setVisibility(View.GONE);
                    noHistoryLayout.setVisibility(View.VISIBLE);
                } else {
                    noHistoryLayout.setVisibility(View.GONE);
                }
                listLayout.setVisibility(View.GONE);
            } else {
                loadingBar.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                noHistoryLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return false;
        }

        @Override
        public boolean canGoBack() {
            // Pages never handle back; LayoutHistory.canGoBack does that for the whole panel.
            return false;
        }

        @Override
        public void setPanelVisibility(int visibility) {
            
        }
    }
    
    /**
     * Serves a fixed list of pre-built pages. Each page's pageView is both the view added and the
     * key returned, so isViewFromObject compares by identity.
     */
    private static class HistoryPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public Context context;
        public List<HistoryPage> pages;
        public LayoutHistory history;
        
        public HistoryPagerAdapter(Context context, List<HistoryPage> pages, LayoutHistory history) {
            this.context = context;
            this.pages = pages;
            this.history = history;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is added at child index 0 and is the same instance every time, so it must
            // not already have a parent when this is called again.
            HistoryPage page = pages.get(position);
            ((ViewPager) container).addView(page.pageView, 0);
            return page.pageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == (View)object;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Runs for swipes as well as setCurrentItem calls that change the index. It sets the same
         * flag and backgrounds as selectAllTab and showMissedTab, and also refreshes the newly
         * selected page: index 0 is the page holding allAdapter, index 1 the one holding
         * missedAdapter.
         */
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                AnalyticsTracker.getInstance().sendEvent("historyTabView", "AllBtn", 0);
                history.missedSelected = false;
                pages.get(0).refresh();
                history.allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
                history.missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
            } else if (position == 1) {
                AnalyticsTracker.getInstance().trackEvent("historyTabView", "FavoriteBtn", null, 0);
                history.missedSelected = true;
                pages.get(1).refresh();
                history.allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
                history.missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
            }
        }
    }

    /**
     * Installed only on the page holding allAdapter, so the position always indexes allAdapter.
     * Taps go through onClickForCall and therefore through the RECORD_AUDIO permission check.
     */
    private class AllItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            AnalyticsTracker.getInstance().sendEvent("historyTabView", "clickAllHistoryItem", 0);
            HistoryCallItem item = (HistoryCallItem) allAdapter.getItem(position);
            onClickForCall(item);
        }
    }

    /**
     * Returns true even when no menu is shown, which consumes the long press so no item click
     * follows. The missedSelected test matches showItemMenu, which reads the position through
     * getCurrentAdapter and gets allAdapter only while the flag is false.
     */
    private class AllItemLongClickListener implements AdapterView.OnItemLongClickListener {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            if (!missedSelected) {
                showItemMenu(position);
            }
            return true;
        }
    }

    /**
     * Delivered on the main thread. Each loaded item is added to CallHistoryManager before
     * allAdapter reloads, and only the page holding allAdapter updates its empty state. A null
     * list leaves everything unchanged, and the missed list is not reloaded here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HistoryItemsLoadedEvent event) {
        if (allAdapter != null) {
            ArrayList<HistoryCallItem> dbHistoryList = event.getHistoryItems();
            if (dbHistoryList != null) {
                for (HistoryCallItem historyItem : dbHistoryList) {
                    CallHistoryManager.getInstance().addHistoryItem(historyItem);
                }
                
                allAdapter.reloadData();
                allAdapter.notifyDataSetChanged();
                // missedPage is the pager page that wraps allAdapter.
                if (missedPage != null) missedPage.showEmptyState(allAdapter.getCount() == 0);
            }
        }
    }

    /**
     * Reloads only the missed list's data; the empty state of its page is not updated here and
     * changes only when that page next refreshes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MissedCallsChangedEvent event) {
        if (missedAdapter != null) {
            missedAdapter.reloadData();
            missedAdapter.notifyDataSetChanged();
        }
    }

    public void unregisterEvents() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Static part of the join point that onClickForCall combines with the instance and item; the
     * static block fills it once, when the class loads, before any call can read it.
     */
    public static JoinPoint.StaticPart joinPoint;

    /**
     * Describes the private onClickForCall method with its single HistoryCallItem parameter named
     * item and its void return, under the source file name and class given to Factory.
     */
    public static void initJoinPoints(){
        Factory factory = new Factory("LayoutHistory.java", LayoutHistory.class);
        joinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("2", "onClickForCall",
                "me.elrania.app.im.layouts.LayoutHistory",
                "me.elrania.app.im.history.HistoryCallItem", "item", "", "void"), 609);

    }

    static {
        initJoinPoints();
    }

    /**
     * A null item is ignored, and type 5 opens the blocked-calls screen. Without a conversation,
     * the call id is used with type 1 and the phone-call rules apply to call types 1, 4 and 6.
     * With a conversation, the conversation user id is used with type 0 and only a chat can open.
     * Group calls with no members and non-app users get warning dialogs. Call types 2 and 3 start
     * their own calls, and anything else may start a free app call.
     */
    public static final void handleItemClick(LayoutHistory layoutHistory, HistoryCallItem item, JoinPoint joinPoint){
        if (item == null) {
            return;
        }
        if (item.getCallRecord().getCallType() == 5) {
            Intent intent = new Intent(layoutHistory.activity, BlockedCallsActivity.class);
            layoutHistory.activity.startActivity(intent);
            return;
        }

        int type = 0;
        String id ;
        // type records only whether a conversation exists: 1 without one, 0 with one. Either way
        // id is non-null only if the getter returns non-null.
        if (!item.hasConversation()) {
            id = item.getCallRecord().getCallId();
            type = 1;
        } else {
            id = item.getConversation().getConversationUserId();
        }


        // Every path inside this block ends at the return below, so phone-type records never reach
        // the chat, group or app-call steps.
        if (type != 0 && (item.getCallRecord().getCallType() == 1
                || item.getCallRecord().getCallType() == 4
                || item.getCallRecord().getCallType() == 6
        )) {
            TZLog.i(layoutHistory.tag, "CALL_RECORD_PHONE_TYPE_PSTN************************");
            // An id equal to the fixed literal skips every call attempt and shows the call-failed
            // dialog instead.
            if (!id.equals("99999999999")) {
                ContactListItemModel contact = ContactSearch.findContactByNumber(id);

                boolean bMyGaldeRia = false;
                boolean bShowExpiredDialog = false;

                String toPrivateNumber = item.getCallRecord().getToGaldeRiaNumber();
                String curPrivateNumber = BalanceManager.getInstance().getGaldeRiaNumber();
                String tempPrivateNumber = BalanceManager.getInstance().getTempGaldeRiaNumber();
                GaldeRiaItemOfMine galdeRiaNumber = GaldeRiaManager.getInstance()
                        .findGaldeRia(item.getCallRecord().getToGaldeRiaNumber());
                // A record counts as the user's own when its target number equals the current or
                // the temporary number stored in BalanceManager; own numbers never trigger the
                // expired or suspended dialogs.
                if (curPrivateNumber != null && curPrivateNumber.equals(toPrivateNumber)) {
                    bMyGaldeRia = true;
                }
                if (tempPrivateNumber != null && tempPrivateNumber.equals(toPrivateNumber)) {
                    bMyGaldeRia = true;

                }
                // getIsExpire of 1 selects the expired dialog and 0 with the suspend flag selects
                // the suspended one, so at most one of the two flags can be true; a target not
                // found by GaldeRiaManager sets neither.
                if (galdeRiaNumber != null
                        && galdeRiaNumber.getIsExpire() == 1
                        && !bMyGaldeRia) {
                    bShowExpiredDialog = true;
                }

                boolean bPrivateNumberSuspend = false;
                if (galdeRiaNumber != null && galdeRiaNumber.getIsExpire() == 0
                        && galdeRiaNumber.isSuspendFlag() && !bMyGaldeRia) {
                    bPrivateNumberSuspend = true;
                }

                if (bPrivateNumberSuspend) {
                    String galdeRiaNumberFormat = DtUtil.getFormatedGaldeRiaNumber(galdeRiaNumber.getPhoneNumber());

                    DialogHelper.showDialog(layoutHistory.activity,
                                    layoutHistory.activity.getString(StringIds.warning),
                                    layoutHistory.activity.getString(StringIds.cannot_make_phone_call_cause_phone_number_suspend, galdeRiaNumberFormat),
                                    null,
                                    layoutHistory.activity.getString(StringIds.ok),
                                    new SuspendedNumberDialogListener(layoutHistory));
                } else if (bShowExpiredDialog) {
                    // The wording depends on whether the user holds any private numbers with the
                    // same country code: with some, the message offers a new number and lists them
                    // for the dialog; with none, it shows the continue text and an empty list.
                    final ExpiredNumberDialog dialog = new ExpiredNumberDialog(layoutHistory.activity, StyleRes.KeyPadWarningDialog);
                    String phoneNumber = DtUtil.getFormatedPhoneNumber(item.getCallRecord().getToGaldeRiaNumber());
                    int countryId = galdeRiaNumber.getCountryCode();
                    String expiredText = "";
                    String expiredButtonText = "";
                    ArrayList<GaldeRiaItemOfMine> curPrivateNumbers = GaldeRiaManager.getInstance().getPrivatePhonesByCountryCode(countryId);
                    if (curPrivateNumbers != null && curPrivateNumbers.size() > 0) {
                        expiredText = layoutHistory.activity.getResources().getString(StringIds.private_phone_expired_when_call_another, phoneNumber);
                        expiredButtonText = layoutHistory.activity.getResources().getString(StringIds.get_new_private_phone_number);
                    } else {
                        expiredText = layoutHistory.activity.getResources().getString(StringIds.private_phone_expired_when_call_new, phoneNumber);
                        expiredButtonText = layoutHistory.activity.getResources().getString(StringIds.btn_continue);

                    }
                    ArrayList<String> privateNumbers = new ArrayList<String>();
                    if (curPrivateNumbers != null) {
                        for (GaldeRiaItemOfMine privateNumber : curPrivateNumbers) {
                            privateNumbers.add(privateNumber.getPhoneNumber());
                        }
                    }
                    dialog.setPrivateNumbers(privateNumbers);
                    dialog.setMessage(expiredText);
                    dialog.show();
                    dialog.getCancelView().setOnClickListener(new ExpiredDialogCloseListener(layoutHistory, dialog));

                    dialog.getActionButton().setText(expiredButtonText);
                    final int finalCountryId = countryId;
                    // Close, action button and number-list taps each get their own listener; the
                    // number-list listener also receives the dialed id and the looked-up contact
                    // so that it can place the call from a chosen number.
                    dialog.getActionButton().setOnClickListener(new ExpiredDialogActionListener(layoutHistory, finalCountryId, dialog));

                    final String finalId = id;
                    final ArrayList<String> finalPrivateNumbers = privateNumbers;
                    final ContactListItemModel finalContact = contact;
                    dialog.getNumberListView().setOnItemClickListener(
                            new ExpiredDialogNumberClickListener(layoutHistory, finalPrivateNumbers, finalId, finalContact, dialog));
                } else {
                    // The target number is placed in PstnCallContext only for the duration of
                    // startPstnCall and cleared right after, so it is visible only to work done
                    // synchronously inside that call.
                    PstnCallContext.getInstance().setToGaldeRiaNumber(item.getCallRecord().getToGaldeRiaNumber());
                    AnalyticsTracker.getInstance().sendEvent("pstn_call", "pstn_call_entrance_history", null, 0L);
                    PreCallTestMgr.startPstnCall(layoutHistory.activity, id, contact);
                    PstnCallContext.getInstance().setToGaldeRiaNumber(null);
                }
            } else {

                layoutHistory.showErrorDialog(layoutHistory.activity.getResources().getString(StringIds.call_failed),
                        layoutHistory.activity.getResources().getString(StringIds.call_failed_invalid_number));
            }
            return;
        }


        // Reached with type 0 or an empty id. A conversation with a non-empty id opens the chat;
        // an empty id does nothing.
        if (id.isEmpty() || type == 0) {
            if (!id.isEmpty() && type == 0) {
                ChatManager.getInstance().openChat(id, layoutHistory.activity);
            }

            return;
        }
        // For group calls the call id is parsed with Long.valueOf, so a non-numeric id throws
        // NumberFormatException. A group whose type is not 2 and whose member count is 0 shows the
        // no-member warning and stops, and the dialog is skipped while the app is in the
        // background.
        if (item.getCallRecord().isGroupCall()) {
            String contactId = item.getCallRecord().getCallId();
            TZLog.d(layoutHistory.tag, "getSubUserCountByGId---" + GroupManager.getInstance().getSubUserCountByGId(Long.valueOf(contactId)));
            if (GroupTypeUtil.getGroupType(Long.valueOf(contactId).longValue()) != 2
                    && GroupManager.getInstance().getSubUserCountByGId(Long.valueOf(contactId)) == 0) {
                if (!DTApplication.getInstance().isAppInBackground()) {
                    DialogHelper.showDialog(
                            layoutHistory.activity, 
                            layoutHistory.activity.getResources().getString(StringIds.warning),
                            layoutHistory.activity.getResources().getString(StringIds.history_warning_nogroup_member),
                            null, 
                            layoutHistory.activity.getResources().getString(StringIds.ok), 
                            new NoGroupMemberDialogListener(layoutHistory));
                }
                return;
            }
        }

        // A one-to-one peer who is not an app user stops here, with a warning shown only in the
        // foreground.
        if (!item.getCallRecord().isGroupCall() && UserStatusManager.getInstance().isNotAppUser(id)) {
            if (!DTApplication.getInstance().isAppInBackground()) {
                DialogHelper.showDialog(
                        layoutHistory.activity,
                        layoutHistory.activity.getResources().getString(StringIds.warning),
                        layoutHistory.activity.getResources().getString(StringIds.history_item_warning_no_elrania),
                        null,
                        layoutHistory.activity.getResources().getString(StringIds.ok),
                        new NotAppUserDialogListener(layoutHistory));
            }
            return;
        }
        // Types 2 and 3 place their calls through CallUtil with the record's target number and
        // skip the free-call step.
        if (item.getCallRecord().getCallType() == 2) {
            CallUtil.startCall(item.getCallRecord().getCallId(), null, item.getCallRecord().getToGaldeRiaNumber());
            return;
        } else if(item.getCallRecord().getCallType() == 3){
            TZLog.i(layoutHistory.tag, "CALL_RECORD_PHONE_TYPE_CALLBACK************************");
            CallUtil.startCallbackCall(item.getCallRecord().getCallId(), item.getCallRecord().getToGaldeRiaNumber());
            return;
        }

        // The regex admits up to 19 digits, yet values above Long.MAX_VALUE still make
        // Long.valueOf throw NumberFormatException. An id that fails the regex, or a user
        // canCallUser rejects, ends the method without a call.
        if (id.matches("^\\d{1,19}$") && UserCallChecker.getInstance().canCallUser(Long.valueOf(id).longValue())) {
            TZLog.i(layoutHistory.tag, "canCallUser(dtUser)-------" + id);
            PreCallTestMgr.startFreeCall(layoutHistory.activity, Long.valueOf(id).longValue());
            // After a free call starts, the record is marked read and written back through
            // CallRecordDao.
            CallRecord recordTmp = item.getCallRecord();
            recordTmp.setIsRead(1);
            item.setCallRecords(item.getCallRecords());
            CallRecordDao.getInstance().updateCallRecord(recordTmp);
        }
    }
}
