/*
 * Drives the call-history panel of the main screen as a two-page ViewPager. Page 0 lists all
 * records through HistoryListAdapter and page 1 lists favorites through
 * ContactElraniaPstnCallAdapter; each page is a HistoryListHolder that owns its pull-to-refresh
 * list, loading bar, empty view and bind-phone banner. The constructor registers with EventBus,
 * builds views through initViews and starts an async reload, and CallHistoryHolder events later
 * feed items into CallHistoryManager. Taps on all-records items and the menu's call entry pass
 * through callWithAudioPermission to onClickForMenuCall, which dispatches on call type.
 * favoriteSelected is shared with the pager adapter, and unregisterBus undoes the EventBus
 * registration.
 */
package app.history.ui;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.call.PstnCallManager;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.DbWriteThread;
import app.core.AppInfo;
import app.core.BlockCallManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.DeactiveUserManager;
import app.core.DeviceManager;
import app.core.MyProfileManager;
import app.data.setting.CallHistoryHolder;
import app.data.setting.HistoryRefreshEvent;
import app.dialog2.CustomDialog;
import app.dialog2.GaldeRiaExpiredDialog;
import app.group.GroupUtils;
import app.invite.InviteFriendUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.StyleRes;
import i.a.a.a.sms.SmsUtil;
import app.ui.adapter.ContactElraniaPstnCallAdapter;
import app.ui.adapter.HistoryListAdapter;
import app.ui.guide.view.refresh.OnRefreshListener;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.activity.ApplyUKGaldeRiaActivity;
import me.elrania.app.im.activity.BlockedCallsActivity;
import me.elrania.app.im.activity.InviteFirstActivity;
import me.elrania.app.im.activity.LinkSecondPhoneActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.MoreCallSettingActivity;
import me.elrania.app.im.activity.GaldeRiaChooseActivity;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Panel controller for the history tab. The activity field is inherited rather than declared here,
 * and it must be set before initViews, because adapters, holders, dialogs and intents all use it.
 */
public class HistoryLayout extends MainActivityHolder implements MainPanel, View.OnClickListener {

    /**
     * Header of page 0; it gets the selected background whenever favoriteSelected is false.
     */
    public TextView allTab;
    /**
     * Header of page 1, the favorite list; selectFavoriteTab and onPageSelected(1) give it the
     * selected background.
     */
    public TextView missedTab;
    /**
     * Set true by selectFavoriteTab and onPageSelected(1), and false by selectAllTab and
     * onPageSelected(0); getCurrentAdapter and the long-press listener read it to pick the list
     * and decide whether to show a menu.
     */
    public Boolean favoriteSelected = false;
    /**
     * Instance field rather than a constant, so the holders log through owner.TAG.
     */
    public String TAG = "LayoutHistory";
    public LinearLayout historyRoot;
    public ViewPager viewPager;
    public HistoryPagerAdapter pagerAdapter;
    /**
     * Created in initViews; the null checks in refresh, pauseHolders, onClick and onRefreshStart
     * cover calls made before that.
     */
    public HistoryListHolder favoriteHolder;
    public HistoryListHolder allHolder;
    public LinearLayout settingButtonLayout;

    /**
     * Built in initAdapters; onEventMainThread(CallHistoryHolder) ignores events while it is still
     * null.
     */
    public HistoryListAdapter allRecordsAdapter;
    public ContactElraniaPstnCallAdapter favoriteRecordsAdapter;

    /**
     * Only onRefreshStart assigns it here, always to true; updateEmptyState reads it to choose
     * between hiding the empty view and showing it.
     */
    public boolean refreshing = false;

	/**
	 * Order matters: activity is assigned before initViews, because initAdapters and the holders
	 * build from it. The history-updated broadcast and the async reload are issued only after the
	 * views and adapters exist.
	 */
	public HistoryLayout(MainElrania mainActivity, KeypadPanel keypadPanel, ViewGroup rootView) {
		super();

		EventBus.getDefault().register(this);
		activity = mainActivity;
		this.initViews(mainActivity, rootView);

		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.HISTORY_UPDATED_ACTION));
		CallHistoryManager.getInstance().reloadRecordListAsync();
	}

	/**
	 * Moves the pager to page 1 and swaps the tab backgrounds. When the page actually changes,
	 * ViewPager also calls HistoryPagerAdapter.onPageSelected, which refreshes holder 1 and
	 * applies the same flag and background updates again.
	 */
	public void selectFavoriteTab(boolean isSmooth) {
        AnalyticsLogger.getInstance().logEventFull("historyTabView", "FavoriteBtn", null, 0);
        favoriteSelected = true;
        viewPager.setCurrentItem(1, isSmooth);

        allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
        missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
	}

	public void unregisterBus() {
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void setPanelVisibility(int vis) {
		historyRoot.setVisibility(vis);
	}

	/**
	 * Reloads both pages through HistoryListHolder.refresh, which also re-checks each page's empty
	 * state and bind-phone banner.
	 */
	@Override
	public void refresh() {
		if (favoriteHolder != null )
		{
			favoriteHolder.refresh();
		}
		
		if (allHolder != null) {
			allHolder.refresh();
		}
	}
	
	/**
	 * Only re-evaluates the bind-phone banner. For the favorite holder this returns at once,
	 * because updateBindPhoneVisibility acts only on a HistoryListAdapter.
	 */
	public void pauseHolders() {
		if (favoriteHolder != null)
		{
			favoriteHolder.updateBindPhoneVisibility();
		}
		if (allHolder != null)
		{
			allHolder.updateBindPhoneVisibility();
		}
	}
	
	/**
	 * Decides what a tap on a history item does, checked in this order: a null item does nothing;
	 * call type 5 opens BlockedCallsActivity; types 1, 4 and 6 with a number id take the PSTN
	 * path; then come group and deactivated-user checks, the dedicated type 2 and type 3 calls, a
	 * free call for numeric ids, and chat for chat items.
	 */
	public final void onClickForMenuCall(HistoryCallItem record) {
		if(null == record){
			return;
		}

	    if(record.getCallRecord().getCallType() == 5){//go to blocked view
	        Intent startBlockCalls = new Intent(this.activity, BlockedCallsActivity.class);
	        activity.startActivity(startBlockCalls);
	        return;
	    }
		
		// Chat items take their id from the conversation and clear isNumber, so they skip the PSTN
		// and number branches and reach only the final chat branch.
		boolean isNumber = true;
		String uidString = null;
		if (!record.isChatItem())
		{
			uidString = record.getCallRecord().getCallId();
		} else {
			uidString = record.getChatMessage().getConversationUserId();
			isNumber = false;
		}
		
		// The PSTN branch ends in an unconditional return, so none of the free-call handling below
		// applies to types 1, 4 or 6.
		if (isNumber && (record.getCallRecord().getCallType() == 1
                || record.getCallRecord().getCallType() == 4
                || record.getCallRecord().getCallType() == 6)) {
            TZLog.i(TAG, "CALL_RECORD_PHONE_TYPE_PSTN************************");
            // A call id equal to this literal string is refused with the invalid-number warning
            // instead of being dialed.
            if(!uidString.equals("99999999999")) {
                ContactListItemModel contact = DBContactManager.getFirstContactByPhone(uidString);

				// pPNumber is the record's getToGaldeRiaNumber. itemOfMine is looked up from the
				// same value, and a null itemOfMine makes both flags below false, so the call goes
				// straight through.
				String pPNumber = record.getCallRecord().getToGaldeRiaNumber();
				String myPhoneNumber = AppInfo.getInstance().getVoipNumber();
				String myfreeVoipNumber = AppInfo.getInstance().getLastMessage();
			    GaldeRiaItemOfMine itemOfMine = GaldeRiaNumberManager.getInstance()
                        .findMineByNumber(record.getCallRecord().getToGaldeRiaNumber());

                // self or free Voip can call even it expired
                boolean selfCallOpen = false;
                // selfCallOpen becomes true when pPNumber equals either the voip number or the
                // getLastMessage value; either match lifts the expiry and suspension blocks below.
                if (myPhoneNumber != null && myPhoneNumber.equals(pPNumber)) {
					selfCallOpen = true;
				}
				if (myfreeVoipNumber != null && myfreeVoipNumber.equals(pPNumber)) {
					selfCallOpen = true;
				}

                // Example: itemOfMine has isExpire 1 and pPNumber matches neither own number, so
                // the expired dialog opens. isExpire 0 with suspendFlag set opens the suspended
                // warning instead. If pPNumber matches an own number, the call is placed despite
                // either state.
                boolean isExpiredWithoutFreeVoip = itemOfMine != null
						&& itemOfMine.getIsExpire() == 1
						&& !selfCallOpen;

				boolean isSuspendedWithoutFreeVoip = itemOfMine != null
						&& itemOfMine.getIsExpire() == 0
						&& itemOfMine.isSuspendFlag()
						&& !selfCallOpen;

                // A suspended number only gets an OK dialog; no call is placed and nothing else
                // changes.
                if (isSuspendedWithoutFreeVoip) {
					String formatedNumber = DtUtil.getFormatedGaldeRiaNumber(itemOfMine.getPhoneNumber());
					CustomDialog.createWithNoteAndPrimaryButton(activity,
							activity.getString(StringIds.warning),
							activity.getString(StringIds.cannot_make_phone_call_cause_phone_number_suspend, formatedNumber),
							null,
							activity.getString(StringIds.ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
                } else if (isExpiredWithoutFreeVoip) {
                    // The expired dialog offers the active numbers that share the expired number's
                    // country code. Picking one of them places the call with that number as the
                    // callback number.
                    final GaldeRiaExpiredDialog dialog =
                            new GaldeRiaExpiredDialog(activity, StyleRes.KeyPadWarningDialog);
                    String number = record.getCallRecord().getToGaldeRiaNumber();
                    String formatedNumber = DtUtil.getFormatedPhoneNumber(number);
                    final int countryCode = itemOfMine.getCountryCode();
                    final ArrayList<GaldeRiaItemOfMine> numbers =
                            GaldeRiaNumberManager.getInstance().getActiveNumbersByCountry(countryCode);
                    String msg;
                    String continueButton;
                    // The wording depends on whether the user still has an active number in that
                    // country: one message asks to call with another number, and the other leads
                    // to getting a new one, with a different continue label.
                    if (numbers != null && numbers.size() > 0) {
                        msg = activity.getResources()
                                .getString(StringIds.private_phone_expired_when_call_another, formatedNumber);
                        continueButton = activity.getResources().getString(StringIds.get_new_private_phone_number);
                    } else {
                        // need to purchase number one
                        msg = activity.getResources()
                                .getString(StringIds.private_phone_expired_when_call_new, formatedNumber);
                        continueButton = activity.getResources().getString(StringIds.btn_continue);
                    }

                    // numberStrings keeps the order of numbers, so the position i passed to the
                    // list click below maps directly to numberStrings.get(i).
                    final ArrayList<String> numberStrings = new ArrayList<>();
                    for (GaldeRiaItemOfMine num : numbers) {
                        numberStrings.add(num.getPhoneNumber());
                    }
                    dialog.setNumbers(numberStrings);
                    dialog.setMessage(msg);
                    dialog.show();
                    dialog.getCloseButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    // The continue label and handler are set after show(), on the dialog's own
                    // button views.
                    dialog.getContinueButton().setText(continueButton);
                    dialog.getContinueButton().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (NetworkUtil.isNetworkAvailable(activity)) {
                                // Country code 1 goes to GaldeRiaChooseActivity and every
                                // other code goes to ApplyUKGaldeRiaActivity. With no network
                                // nothing starts, but the dialog is still dismissed.
                                if (countryCode == 1) {
                                    Intent intent = new Intent(activity, GaldeRiaChooseActivity.class);
                                    intent.putExtra("from_phone_expired_dialog", true);
                                    activity.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(activity, ApplyUKGaldeRiaActivity.class);
                                    intent.putExtra("from_phone_expired_dialog", true);
                                    activity.startActivity(intent);
                                }
                            }
                            dialog.dismiss();
                        }
                    });

                    // uidString is assigned more than once, so it is not effectively final; this
                    // copy lets the anonymous listener capture it.
                    final String finalUidString = uidString;
                    dialog.getNumberList().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            String phoneNumber = numberStrings.get(i);
                            // The callback number is set just before placeCall and reset to null
                            // right after, so it stays set only around this one call; the direct
                            // path further down follows the same pattern.
                            PstnCallManager.getInstance().setCallbackNumber(phoneNumber);
                            AnalyticsLogger.getInstance().logEventWithDetails("pstn_call",
                                    "pstn_call_entrance_history", null, 0);
                            PreCallTestMgr.placeCall(activity, finalUidString, contact);
                            PstnCallManager.getInstance().setCallbackNumber(null);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // No expiry or suspension block applies, so the call uses the record's own
                    // getToGaldeRiaNumber as the callback number.
                    PstnCallManager.getInstance().setCallbackNumber(record.getCallRecord().getToGaldeRiaNumber());
                    AnalyticsLogger.getInstance().logEventWithDetails("pstn_call",
							"pstn_call_entrance_history", null, 0);
                    PreCallTestMgr.placeCall(activity, uidString, contact);
                    PstnCallManager.getInstance().setCallbackNumber(null);
                }
            } else {
                showWarning(activity.getResources().getString(StringIds.call_failed),
                            activity.getResources().getString(StringIds.call_failed_invalid_number));
            }

			return;
		}
		
		// Non-PSTN handling for number records; an empty id skips both this branch and the chat
		// branch, so the tap does nothing.
		if (!uidString.isEmpty() && isNumber) {
			//判断是否为群id,普通dt用户的Id则无子用户，所有不会走到此分支。
			if(record.getCallRecord().isGroupCall()){
			    String uid = record.getCallRecord().getCallId();
                TZLog.d(TAG, "getSubUserCountByGId---" + ContactDataMgr.getInstance().getGroupSubUserCount(Long.valueOf(uid)));
                long typeBits = GroupUtils.getGroupTypeBits(Long.valueOf(uid));

                //跳过个人账号的群，群类型为2.
                if (typeBits != 2) {
                    if (ContactDataMgr.getInstance().getGroupSubUserCount(Long.valueOf(uid)) == 0) {//屏蔽无群成员的群
                        // The warning appears only while the app is in the foreground, but the
                        // return below happens either way, so no call is placed for an empty
                        // group.
                        if ( !DTApplication.getInstance().isInBackground() ){
                            CustomDialog.createWithNoteAndPrimaryButton(activity,
                                    activity.getResources().getString(StringIds.warning),
                                    activity.getResources().getString(StringIds.history_warning_nogroup_member),
                                    null,
                                    activity.getResources().getString(StringIds.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.dismiss();
                                        }
                                    });
                        }
                        return;
                    }
                }
            }

			//屏蔽打非Dingtone用户,提示警告框
			if (!record.getCallRecord().isGroupCall()	&& DeactiveUserManager.getInstance().hasDeactiveUser(uidString)){
			    // As with empty groups, the dialog is shown only in the foreground, while the call
			    // is always abandoned.
			    if ( !DTApplication.getInstance().isInBackground() ){
			        CustomDialog.createWithNoteAndPrimaryButton(activity, activity.getResources().getString(StringIds.warning),
			                activity.getResources().getString(StringIds.history_item_warning_no_elrania), 
			                null, activity.getResources().getString(StringIds.ok),
			                new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int whichButton) {
			                        dialog.dismiss();
			                    }
			                });
			    }
			    return;
			}
			
			// Types 2 and 3 return right after their dedicated call helpers, so the read-state
			// update below never runs for them.
			if (record.getCallRecord().getCallType() == 2) {
				CallUtil.startCall(record.getCallRecord().getCallId(), null, record.getCallRecord().getToGaldeRiaNumber());
				return;
			} else if (record.getCallRecord().getCallType() == 3) {
				TZLog.i(TAG, "CALL_RECORD_PHONE_TYPE_CALLBACK************************");
				CallUtil.makeCallbackCall(record.getCallRecord().getCallId(), record.getCallRecord().getToGaldeRiaNumber());
				return;
			}


            // The regex accepts 1 to 19 digits before Long.valueOf. Example: "12345" passes and is
            // checked with canCallUser, while "+1555" fails, so nothing happens and the record
            // stays unread.
            if(uidString.matches("^\\d{1,19}$") && CallManager.getInstance().canCallUser(Long.valueOf(uidString))) {
				TZLog.i(TAG, "canCallUser(dtUser)-------" + uidString);
				PreCallTestMgr.checkNetworkQualityBeforeFreeCall(activity, Long.valueOf(uidString));
				//更新已读、未读状态
				CallRecord cr = record.getCallRecord();
				// Only a free call that actually starts marks the record read, and
				// updateCallIsRead persists that change.
				cr.setIsRead(1);
				record.setItemKey(record.getItemKey());
				DatabaseHelper.getInstance().updateCallIsRead(cr);
            }
		} else if(!uidString.isEmpty() && !isNumber) {
			//goto chatting
			ChatManager.getInstance().changeViewToChat(uidString, activity);
		}
	}
	
	/**
	 * Returning false leaves touch events to the normal view handling.
	 */
	@Override
	public boolean  onTouch(View v, MotionEvent event) {
		return false;
    }
	
	//--------------- onClick Listener --------------
	@Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.history_no_bottom_text_layout) { // onClick invite event
		String stat="historyTabView";
		AnalyticsLogger.getInstance().logEventWithValue(stat,"inviteFriends", 0);
		// With an empty profile name, the name-input dialog comes first, and the invite screen
		// launches only from its onConfirmed callback.
		if (MyProfileManager.getMyProfile().getFullName().isEmpty()) {
			InviteFriendUtil.showNameInputDialog(activity, new DoneCallback() {
                @Override
                public void onConfirmed() {
                    InviteFirstActivity.launch(HistoryLayout.this.activity);
                }
            });
		} else {
			InviteFirstActivity.launch(activity);
		}

	} else if (id == IdRes.history_first_setting) { // setting button
		Intent callSetting = new Intent(activity, MoreCallSettingActivity.class);
		activity.startActivity(callSetting);

	} else if (id == IdRes.history_list_layout_bind_phone) {
		//开启绑定 副号码的界面
		Bundle bundle = new Bundle();
		bundle.putInt("TypeLinkPhone", 1);
		Intent intent = new Intent(activity, LinkSecondPhoneActivity.class);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		if (allHolder != null) {
			allHolder.bindPhoneLayout.setVisibility(View.GONE);
		}

		if (favoriteHolder != null) {
			favoriteHolder.bindPhoneLayout.setVisibility(View.GONE);
		}
		AppInfo.getInstance().updateOpen(false);

	} else if (id == IdRes.histroy_list_layout_bind_phone_clear_layout) {
		//清除绑定 副号码的界面
		if (allHolder != null) {
			allHolder.bindPhoneLayout.setVisibility(View.GONE);
		}

		if (favoriteHolder != null) {
			favoriteHolder.bindPhoneLayout.setVisibility(View.GONE);
		}
		AppInfo.getInstance().updateOpen(false);
	} else if (id == IdRes.history_first_all_tv) {
		selectAllTab(true);
	} else if (id == IdRes.history_first_missed_tv) {
		selectFavoriteTab(true);
	}
    }

	/**
	 * for refresh favorite records
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(HistoryRefreshEvent histroyRefresh){
		if (favoriteRecordsAdapter!= null)
		{
			favoriteRecordsAdapter.refresh();
			favoriteRecordsAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Returns the adapter behind the selected page; showItemMenu resolves long-press positions
	 * against it.
	 */
	public BaseAdapter getCurrentAdapter() {

		if (favoriteSelected) {
			return favoriteRecordsAdapter;
		} else {
			return allRecordsAdapter;
		}
	}

	@Override
	public boolean onBackPressed() {
		// While more than one layout sits on TabSwitcher.messageStack, back pops one layout,
		// rebinds historyRoot and returns false. With a single layout left, it marks the app as in
		// background, moves the task back and returns true.
		if (TabSwitcher.messageStack.size() > 1) {
			historyRoot = TabSwitcher.popLayout(TabSwitcher.messageStack, historyRoot, activity);
			refresh();
		}else{
			DTApplication.getInstance().setInBackground(true);
			activity.moveTaskToBack(true);
			return true;
		}

		return false;
	}

	/**
	 * historyRoot must already be set, which is why initViews calls this only after its lookup.
	 * The adapters are created here, before the holders that wrap them.
	 */
	public void initAdapters() {
		settingButtonLayout = (LinearLayout) historyRoot.findViewById(IdRes.history_first_setting);
		this.allRecordsAdapter = new HistoryListAdapter(activity, false, this);
		this.favoriteRecordsAdapter = new ContactElraniaPstnCallAdapter(activity);
		settingButtonLayout.setOnClickListener(this);
	}

	/**
	 * Once CallHistoryManager reports its load complete, pull-up is turned off on both lists, so
	 * further pull-ups do not start another load.
	 */
	public void onRefreshStart() {
		refreshing = true;
		refresh();
		if (CallHistoryManager.getInstance().isLoadCompleted()) {
			if (favoriteHolder != null) {
				favoriteHolder.listView.setPullUpEnable(false);
			}
			if (allHolder != null) {
				allHolder.listView.setPullUpEnable(false);
			}
		}
	}
	
	/**
	 * Pushes historyRoot onto TabSwitcher.messageStack, which onBackPressed pops. Holders are
	 * added as all, then favorite, so their list positions 0 and 1 match the tab headers and the
	 * branches in onPageSelected.
	 */
	public final void initViews(MainElrania homeActivity, ViewGroup rootView) {
		historyRoot = (LinearLayout) rootView.findViewById(IdRes.keypad_histroy_vg);
		TabSwitcher.pushLayout(TabSwitcher.messageStack, historyRoot);
		initAdapters();
		
		allTab = (TextView) historyRoot.findViewById(IdRes.history_first_all_tv);
		missedTab = (TextView) historyRoot.findViewById(IdRes.history_first_missed_tv);

        // favoriteSelected is still false on first construction, so normally the all tab starts
        // highlighted.
        if (favoriteSelected) {
            allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
            missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
        } else {
            allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
            missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
        }

		allTab.setOnClickListener(this);
		missedTab.setOnClickListener(this);
		
		viewPager = (ViewPager) historyRoot.findViewById(IdRes.history_viewpager);
		List<HistoryListHolder> holders = new ArrayList<HistoryListHolder>();
		allHolder = new HistoryListHolder(this, activity, allRecordsAdapter);
		favoriteHolder = new HistoryListHolder(this, activity, favoriteRecordsAdapter);
		holders.add(allHolder);
		holders.add(favoriteHolder);
		pagerAdapter = new HistoryPagerAdapter(activity, holders, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pagerAdapter);
	}


    /**
     * Non-static so it can read allRecordsAdapter; HistoryListHolder creates it with owner.new and
     * sets it only on the all-records list.
     */
    public class AllItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			AnalyticsLogger.getInstance().logEventWithValue("historyTabView", "clickAllHistoryItem", 0);
			HistoryCallItem historyItem = (HistoryCallItem) allRecordsAdapter.getItem(position);
			callWithAudioPermission(historyItem);
		}
	}

	/**
	 * Returning true consumes the long press, so no click follows it. The menu opens only while
	 * the all tab is selected.
	 */
	public class AllItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
			if (!favoriteSelected) {
				showItemMenu(i);
			}
			return true;
		}
	}

	/**
	 * Requests RECORD_AUDIO through XXPermissions. Only onGranted is implemented, so the item is
	 * dialed only after the permission is granted, and a denial leaves nothing to do here.
	 */
	public final void callWithAudioPermission(final HistoryCallItem i){
        XXPermissions permissions = XXPermissions.with(activity);
        permissions.permission(Manifest.permission.RECORD_AUDIO);
        permissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                onClickForMenuCall(i);
            }
        });
    }

	/**
	 * Type 0 opens an in-app chat with the call id, and types 1 to 4 open an SMS chat unless the
	 * id is the refused literal. Other types, including 5 and 6, do nothing.
	 */
	public final void sendMessageToRecord(HistoryCallItem i) {
		CallRecord r = i.getCallRecord();
		if (r.getCallType() == 0) {
			ChatManager.getInstance().changeViewToChat(r.getCallId(), activity);
		} else if (r.getCallType() == 1
				|| r.getCallType() == 4
				|| r.getCallType() == 2
				|| r.getCallType() == 3) {
            if (!r.getCallId().equals("99999999999")) {
                SmsUtil.startSmsChatWithPhoneNumber(activity, r.getCallId());
            } else {
                showWarning(activity.getResources().getString(StringIds.send_failed),
                            activity.getResources().getString(StringIds.sms_failed_sms_provider_number_anonymous));
            }
        }


	}

	/**
	 * Types 0 to 4 and 6 delete through CallHistoryManager and broadcast the update. An
	 * IndexOutOfBoundsException is only logged, and refresh runs in both cases. Type 5 clears
	 * every blocked call at once rather than one record.
	 */
	public final void deleteRecordAt(HistoryCallItem i, int pos) {
		CallRecord r = i.getCallRecord();
		if (r.getCallType() == 0
				|| r.getCallType() == 1
				|| r.getCallType() == 2
				|| r.getCallType() == 3
				|| r.getCallType() == 4
				|| r.getCallType() == 6) {
			try {
				CallHistoryManager.getInstance().deleteOneDayCallRecord(i, false);
				DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.HISTORY_UPDATED_ACTION));
			} catch (IndexOutOfBoundsException e) {
				DebugLogger.logFlag("onClickForMenuDelete exceptoin = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
			}
			refresh();
		}else if(r.getCallType() == 5){
            AnalyticsLogger.getInstance().logEventFull("blocked_calls", "blocked_calls_item_delete", null, 0);
            BlockCallManager.getInstance().clearAllBlockCalls();
        }
	}

	/**
	 * Acts only for type 0. When logged in, it opens walkie-talkie with the id parsed as a long;
	 * otherwise it shows a network error dialog, but only in the foreground and only if an
	 * activity is available.
	 */
	public final void openChatForRecord(HistoryCallItem i) {
		CallRecord r = i.getCallRecord();
		if (r.getCallType() == 0) {
			if(AppConnectionManager.getInstance().isLogined()){
				DeviceManager.getInstance().openWalkieTalkie(Long.valueOf(r.getCallId()), r.isGroupCall(), activity);
			}
			else{
				if(!DTApplication.getInstance().isInBackground() && DTApplication.getInstance().getDtActivity()!=null){
					DialogUtil.showNetworkErrorDialog(DTApplication.getInstance().getDtActivity());
				}
			}
		}

	}

	/**
	 * Menu entries depend on the record. Type 0 gets Call, Message, Talk and Delete, or only
	 * Delete for a deactivated user. Type 2 gets Call and Delete, type 5 gets Delete, and every
	 * other type gets Call, Message and Delete. A choice is matched by label text, because the
	 * index differs from one array to another.
	 */
	public final void showItemMenu(final int position){
		final HistoryCallItem item = (HistoryCallItem) getCurrentAdapter().getItem(position);
		CallRecord r = item.getCallRecord();
        String title = item.getTitle();
        final String callLabel = activity.getResources().getString(StringIds.menu_call);
		final String msgLabel = activity.getResources().getString(StringIds.menu_msg);
		final String talkLabel = activity.getResources().getString(StringIds.menu_talk);
		final String deleteLabel = activity.getResources().getString(StringIds.menu_delete);

        final String [] menuLabels;
		if (r.getCallType() == 0) {
			if (DeactiveUserManager.getInstance().hasDeactiveUser(r.getCallId())){
				menuLabels = new String[] {deleteLabel};
			}else{
				menuLabels = new String[]{callLabel, msgLabel, talkLabel, deleteLabel};
			}
		} else if (r.getCallType() == 2){
            menuLabels = new String[]{callLabel, deleteLabel};
        } else if (r.getCallType() == 5){
            menuLabels = new String[]{deleteLabel};
        } else {
            menuLabels = new String[]{callLabel, msgLabel, deleteLabel};
        }

        final CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(menuLabels, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int itemIndex) {
                String selectedItem = menuLabels[itemIndex];
                if (selectedItem.equals(callLabel)) {
                    callWithAudioPermission(item);
                } else if (selectedItem.equals(msgLabel)) {
                    sendMessageToRecord(item);
                } else if (selectedItem.equals(talkLabel)) {
                    openChatForRecord(item);
                } else if (selectedItem.equals(deleteLabel)) {
                    deleteRecordAt(item, position);
                }
            }
        });
        // The menu can be dismissed by touching outside it.
        builder.showDialog().setCanceledOnTouchOutside(true);
	}

	/**
	 * Shared one-button warning used for invalid numbers and failed SMS; the button only dismisses
	 * the dialog.
	 */
	public final void showWarning(String title, String message) {
		CustomDialog.createWithNoteAndPrimaryButton(this.activity,
				title, message,
				null,
				activity.getResources().getString(StringIds.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.dismiss();
					}
				});
	}
    /**
     * Mirror of selectFavoriteTab for page 0; onPageSelected(0) repeats these updates and
     * refreshes holder 0 when the page changes.
     */
    public void selectAllTab(boolean smooth) {
        AnalyticsLogger.getInstance().logEventWithValue("historyTabView","AllBtn", 0);
        favoriteSelected = false;
        viewPager.setCurrentItem(0, smooth);

        allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
        missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);

    }

    /**
     * One page of the pager. The MainPanel methods onTouch, setPanelVisibility and onBackPressed
     * are no-ops here, and refresh does the real work.
     */
    public static class HistoryListHolder implements MainPanel{

		/**
		 * Created with the no-argument Handler constructor, so it runs on the thread that built
		 * the holder, which is the main thread via initViews. It carries the message sent 500 ms
		 * after a pull-to-refresh, which ends the refresh and scrolls the inner list by the outer
		 * scroll offset. It also posts the database results back to the UI.
		 */
		public Handler scrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				int height = listView.getScrollY();
				listView.onRefreshComplete();
				listViewInner.smoothScrollBy(height, 0);
				super.handleMessage(msg);
			}	
		};

		public FrameLayout rootView;
		public PullToRefreshListView listView;
		public LinearLayout emptyLayout;
        public LinearLayout listLayout;
        public ProgressBar loadingBar;
        public BaseAdapter adapter;
		public ListView listViewInner;
		public LinearLayout bindPhoneLayout;
		public LinearLayout bindPhoneClearLayout;
		public LinearLayout inviteLayout;
		public ViewTreeObserver viewTreeObserver;
		/**
		 * Needed to create the owner's inner click listeners, to read owner.refreshing and TAG,
		 * and to receive banner and invite clicks.
		 */
		public HistoryLayout owner;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}

		@Override
		public void setPanelVisibility(int vis) {
		}

		/**
		 * The adapter is stored before initListViews, because that method binds listViewInner to
		 * it. The layout is inflated with no parent, and the pager attaches it later in
		 * instantiateItem.
		 */
		public HistoryListHolder(HistoryLayout owner, Context context, BaseAdapter adapter) {
            this.owner = owner;
			this.adapter = adapter;
			rootView = (FrameLayout) LayoutInflater.from(context).inflate(LayoutRes2.history_viewpager_layout, null);
			initListViews();
		}

		/**
		 * The favorite list reloads through its adapter and has its click listeners removed, so
		 * taps there do nothing. The all list reloads call items and gets new click and long-click
		 * listeners on every refresh. Both pages then update their empty state, the bind-phone
		 * banner and the history titles.
		 */
		@Override
		public void refresh() {
			if (adapter instanceof ContactElraniaPstnCallAdapter) {
                ((ContactElraniaPstnCallAdapter)adapter).refresh();
				adapter.notifyDataSetChanged();
				listViewInner.setOnItemClickListener(null);
				listViewInner.setOnItemLongClickListener(null);
                updateEmptyState(adapter.getCount() == 0);
			} else if(adapter instanceof HistoryListAdapter){
				((HistoryListAdapter)adapter).loadCallItems();
				adapter.notifyDataSetChanged();
				updateEmptyState(adapter.getCount() == 0);
				listViewInner.setOnItemClickListener(owner.new AllItemClickListener());
				listViewInner.setOnItemLongClickListener(owner.new AllItemLongClickListener());
			}

			updateBindPhoneVisibility();
			CallHistoryManager.getInstance().refreshTitles();

			bindPhoneLayout.setOnClickListener(owner);
			bindPhoneClearLayout.setOnClickListener(owner);
		}
		
		/**
		 * Shows the bind-phone banner only on the all page, only if a type 1 or 4 record exists
		 * and only if no voip number is set. Example: endTime is 0, so it records the time and
		 * shows the banner. If daysBetween to endTime is not 0 and now is past endTime, a
		 * startTime of 0 is set, opened and shown. A startTime with nonzero daysBetween is hidden,
		 * and a zero daysBetween follows getOpen. A zero daysBetween to endTime also follows
		 * getOpen. An endTime in the future with nonzero daysBetween leaves visibility unchanged.
		 */
		public void updateBindPhoneVisibility() {
			if (adapter == null || !(adapter instanceof HistoryListAdapter)) {
                return;
            }
            if(null == bindPhoneLayout) {
                return;
            }
			boolean havePstnCallRecord = false;
			for (int i = 0; i < adapter.getCount(); ++i) {
				HistoryCallItem item = (HistoryCallItem)adapter.getItem(i);
				if (item.getCallRecord().getCallType() == 1 ||
						item.getCallRecord().getCallType() == 4) {
					havePstnCallRecord = true;
					TZLog.i(owner.TAG, "HAVE_CALL_RECORD_PHONE_TYPE_PSTN************************");
					break;
				}
			}

			if (!havePstnCallRecord || (AppInfo.getInstance().getVoipNumber() != null && !AppInfo.getInstance().getVoipNumber().isEmpty())) {
				bindPhoneLayout.setVisibility(View.GONE);
				return;
			}

			if (AppInfo.getInstance().getEndTime() == 0) {
				AppInfo.getInstance().syncRecordTime(System.currentTimeMillis());
				bindPhoneLayout.setVisibility(View.VISIBLE);
				return;
			} else if (DtUtil.daysBetween(System.currentTimeMillis(), AppInfo.getInstance().getEndTime()) != 0 &&
					System.currentTimeMillis() > AppInfo.getInstance().getEndTime()) {
				if (AppInfo.getInstance().getStartTime() == 0) {
					AppInfo.getInstance().syncStartTime(System.currentTimeMillis());
					AppInfo.getInstance().updateOpen(true);
					bindPhoneLayout.setVisibility(View.VISIBLE);
					return;
				} else if (DtUtil.daysBetween(System.currentTimeMillis(), AppInfo.getInstance().getStartTime()) != 0) {
					bindPhoneLayout.setVisibility(View.GONE); // not show it
					return;
				} else {
                    if (AppInfo.getInstance().getOpen()) {
                        bindPhoneLayout.setVisibility(View.VISIBLE); // refresh UI
                    } else {
                        bindPhoneLayout.setVisibility(View.GONE); // not show it
                    }
				}
			} else if (DtUtil.daysBetween(System.currentTimeMillis(), AppInfo.getInstance().getEndTime()) == 0) {
				// ignore if user click clear btn
				if (AppInfo.getInstance().getOpen()) {
					bindPhoneLayout.setVisibility(View.VISIBLE); // refresh UI
				} else {
					bindPhoneLayout.setVisibility(View.GONE); // not show it
				}
			}
		}
		
		/**
		 * Starts with the loading bar visible and both the list and empty layouts hidden; the
		 * first updateEmptyState call decides what replaces the loading bar.
		 */
		public final void initListViews() {
			
			loadingBar = (ProgressBar) rootView.findViewById(IdRes.history_loading);
            loadingBar.setVisibility(View.VISIBLE);
			bindPhoneLayout = (LinearLayout)rootView.findViewById(IdRes.history_list_layout_bind_phone);
			bindPhoneClearLayout = (LinearLayout)rootView.findViewById(IdRes.histroy_list_layout_bind_phone_clear_layout);
			listLayout = (LinearLayout) rootView.findViewById(IdRes.history_list_layout);
            listView = (PullToRefreshListView) rootView.findViewById(IdRes.history_all_listview);
            listView.setId(IdRes.temp_id_for_history_listview);

            // The layout listener runs on every layout pass, so the refreshing height keeps
            // following the bottom view's current height.
            LinearLayout bottom = (LinearLayout) listView.findViewById(IdRes.refresh_loading_bottom);
            if (null != bottom) {
                viewTreeObserver = bottom.getViewTreeObserver();
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int bottomHeight = bottom.getHeight();
                        listView.setRefreshingHeight(bottomHeight);
                    }
                });
            }
            listLayout.setVisibility(View.GONE);
			emptyLayout = (LinearLayout)rootView.findViewById(IdRes.ll_no_history);
			emptyLayout.setVisibility(View.GONE);

			inviteLayout = (LinearLayout) rootView.findViewById(IdRes.history_no_bottom_text_layout);
			inviteLayout.setOnClickListener(owner);
			inviteLayout.setClickable(true);

			TextView empty1 = (TextView) rootView.findViewById(IdRes.no_history_underline_orange_tv);
			TextView empty2_1 = (TextView) rootView.findViewById(IdRes.no_history_tip_one);
			TextView empty2_2 = (TextView) rootView.findViewById(IdRes.no_history_tip_two);
			TextView empty2_3 = (TextView) rootView.findViewById(IdRes.no_history_tip_three);
			String allText = rootView.getResources().getString(StringIds.no_history_bottom_text);
            String underLine = "<u>" + allText + "</u>";

			String language = Locale.getDefault().getLanguage();
			// For French, each of the four empty-state texts shrinks by 4 px from its current
			// size.
			if(language.equalsIgnoreCase("fr")) {
				empty1.setTextSize(TypedValue.COMPLEX_UNIT_PX, empty1.getTextSize() - 4);
				empty2_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, empty2_1.getTextSize() - 4);
				empty2_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, empty2_2.getTextSize() - 4);
				empty2_3.setTextSize(TypedValue.COMPLEX_UNIT_PX, empty2_3.getTextSize() - 4);
			}

			empty1.setText(Html.fromHtml(underLine));

			listViewInner = listView.getRefreshableView();
			listViewInner.setAdapter(adapter);

			// Pull-to-refresh loads history from the database on DbWriteThread, then posts to the
			// main thread to merge the items, refresh and broadcast. The delayed message, sent
			// independently, ends the refresh animation after 500 ms, whether or not the load has
			// finished.
			listView.setOnRefreshListener(new OnRefreshListener() {
				@Override
				public void onRefresh() {
					DbWriteThread.getInstance().post(new Runnable() {
						@Override
						public void run() {
							final HashMap historyItems = CallHistoryManager.getInstance().loadHistoryFromDb();
							if (CallHistoryManager.getInstance().isLoadCompleted()) {
								listView.setPullUpEnable(false);
							}

							scrollHandler.post(new Runnable() {
								@Override
								public void run() {
									CallHistoryManager.getInstance().addHistoryItems(historyItems);
									refresh();
									DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.HISTORY_UPDATED_ACTION));
								}
							});
						}
					});

					scrollHandler.sendEmptyMessageDelayed(0, 500);
				}
			});
		}
		
		/**
		 * Non-empty: hide the loading bar and empty view and show the list. Empty while
		 * owner.refreshing is true: hide the loading bar and show the empty view. Empty while it
		 * is false: hide the list and empty view and leave the loading bar as it is, so the first
		 * empty refresh still shows loading.
		 */
		public final void updateEmptyState(boolean isEmpty) {
			if(isEmpty) {
                if (!owner.refreshing) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
				listLayout.setVisibility(View.GONE);
			} else{
                loadingBar.setVisibility(View.GONE);
				listLayout.setVisibility(View.VISIBLE);
				emptyLayout.setVisibility(View.GONE);
			}
			
		}


		@Override
		public boolean onBackPressed() {
			return false;
		}
		
	}
	
	/**
	 * Maps pager positions to holders by list index and also listens for page changes to keep
	 * favoriteSelected and the tab headers in step with swipes. The context argument is not
	 * stored.
	 */
	public static class HistoryPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener{
		public List<HistoryListHolder> holders;
        public HistoryLayout owner;

		public HistoryPagerAdapter(Context context, List<HistoryListHolder> holders, HistoryLayout owner) {
			this.holders = holders;
            this.owner = owner;
		}
		
		@Override
		public int getCount() {
			return holders.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			HistoryListHolder holder = holders.get(position);
			((ViewPager)container).addView(holder.rootView, 0 );
			return holder.rootView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((View)object);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		/**
		 * Swiping or setCurrentItem lands here: the selected page's holder is refreshed, the
		 * shared flag is updated and the headers are swapped. Only positions 0 and 1 are handled,
		 * matching the two holders.
		 */
		@Override
		public void onPageSelected(int position) {
			if (position == 0) {
                AnalyticsLogger.getInstance().logEventWithValue("historyTabView","AllBtn", 0);
                owner.favoriteSelected = false;
				holders.get(0).refresh();
                owner.allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
                owner.missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);

            } else if (position == 1 ) {
                AnalyticsLogger.getInstance().logEventFull("historyTabView", "FavoriteBtn", null, 0);
                owner.favoriteSelected = true;
				holders.get(1).refresh();

                owner.allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
                owner.missedTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);

            }
		}
	}
	
	/**
	 * Events that arrive before allRecordsAdapter exists, or that carry a null list, are dropped.
	 * Otherwise each item is stored in CallHistoryManager, and the all-records adapter reloads
	 * from there. This does not update the holder's empty state or the favorite page.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(CallHistoryHolder holder) {
		if (allRecordsAdapter != null) {
			ArrayList<HistoryCallItem> items = holder.getItems();
			if (items != null) {
				for (HistoryCallItem item : items) {
					CallHistoryManager.getInstance().putHistoryItem(item);
				}
				allRecordsAdapter.loadCallItems();
				allRecordsAdapter.notifyDataSetChanged();
			}
		}
	}


}
