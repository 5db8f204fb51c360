/*
 * Shows the blocked inbound SMS held in the BlockInboundSmsManager cache as an expandable list,
 * grouped first by short date and then by target/from number pair, and lets the user clear them
 * all or spend credits to retrieve one conversation. inflateListView rebuilds groupTitles and
 * childMessages from the cache and either builds the adapter or notifies it. Results come back as
 * SmsMessageHolder events on the EventBus: one kind triggers a rebuild, and the other opens the
 * SMS chat and closes the screen. The EventBus registration made in onCreate is removed in
 * onDestroy.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import app.ui.adapter.BlockedMessagesAdapter;
import app.telos.galderia.GaldeRiaHelper;
import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.core.ChatManager;
import app.util.TimeUtils;
import app.util.RefreshPreferences;
import app.util.NetworkUtil;
import app.conversation.ConversationUtil;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.resources.IdRes;
import app.dialog2.CustomDialog;
import app.data.setting.SmsMessageHolder;
import app.core.BlockInboundSmsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class BlockedMessageActivity extends DTActivity implements View.OnClickListener {

	private static final String TAG = "BlockedMessageActivity";

	/**
	 * Set to this in onCreate and set to null in onDestroy; the dialogs, the network check and the
	 * chat launch all use it as their Context.
	 */
	public DTActivity currentActivity;

	public LinearLayout backButton;
	public LinearLayout clearButton;
	public LinearLayout loadingLayout;

	public ExpandableListView messageListView;
	public List<String> groupTitles = new ArrayList<String>();
	/**
	 * Parallel to groupTitles by index: each entry holds one day's conversations, and each
	 * conversation is a list of messages ordered newest first.
	 */
	public ArrayList<ArrayList<ArrayList<DtSmsToAppMessage>>> childMessages = new ArrayList<>();
	public BlockedMessagesAdapter messageAdapter;

	/**
	 * Runs on the main looper because it is created when the activity is built; a message with
	 * what == 1 rebuilds the list, and any other code is ignored.
	 */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					inflateListView();
					break;
			}
		}
	};

	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	};

	/**
	 * Yes dismisses the dialog and clears every blocked message; No only dismisses it. Here the
	 * positive button is passed before the negative one, the reverse of the order in the retrieve
	 * dialog.
	 */
	public final void showClearConfirmDialog() {
		CustomDialog.createWithNoteAndTwoButtons(currentActivity,
				currentActivity.getString(StringIds.blocked_messages_clear_messages),
				currentActivity.getString(StringIds.blocked_messages_clear_messages_tip),
				null,
				currentActivity.getString(StringIds.yes),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						clearBlockedMessages();
					}
				},
				currentActivity.getString(StringIds.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
	}

	/**
	 * Sums the credit cost of every message in the conversation and compares it with the balance.
	 * For example, three messages at 0.5 credits each give 1.5, so a balance of 1 shows the
	 * low-balance dialog, while a balance of 2 shows the confirm dialog with "1.5" and "3"
	 * formatted into the tip. A null or empty list shows nothing.
	 */
	public final void showRetrieveDialog(final ArrayList<DtSmsToAppMessage> messageList) {
		if (messageList == null || messageList.isEmpty()) {
			return;
		}

		float totalFee = 0;
		for (DtSmsToAppMessage message : messageList) {
			totalFee += BlockInboundSmsManager.getInstance().convertFeeToCredits(message.getSmsFee());
		}

		if (totalFee > AppInfo.getInstance().getBalance()) {
			GaldeRiaHelper.createLowBalanceDialog(
					currentActivity, currentActivity.getString(StringIds.blocked_messages_retrieve_low_balance_tip));
		} else {
			CustomDialog.createWithNoteAndTwoButtons(currentActivity,
					currentActivity.getString(StringIds.blocked_messages_retrieve_title),
					currentActivity.getString(StringIds.blocked_messages_retrieve_tip, String.valueOf(totalFee), String.valueOf(messageList.size())),
					null,
					currentActivity.getString(StringIds.no),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					},
					currentActivity.getString(StringIds.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Only the Yes button starts the retrieval; No just closes the dialog.
							retrieveBlockedMessages(messageList);
						}
					});
		}
	}

	/**
	 * Buckets one day's messages by the joined target/from number key, then sorts the buckets so
	 * the one holding the newest message comes first. The HashMap loses the input order, so that
	 * order comes from the sort alone. Each bucket gets at least one message when it is created,
	 * so get(0) in the comparator always has an element.
	 */
	public final ArrayList<ArrayList<DtSmsToAppMessage>> groupByNumberPair(ArrayList<DtSmsToAppMessage> messagesList) {
		HashMap<String, ArrayList<DtSmsToAppMessage>> hashMap = new HashMap<String, ArrayList<DtSmsToAppMessage>>();

		for (DtSmsToAppMessage message : messagesList) {
			String numbers = ConversationUtil.joinPhoneNumbers(message.getTargetNumber(), message.getFromNumber());
			if (hashMap.containsKey(numbers)) {
				hashMap.get(numbers).add(message);
			} else {
				ArrayList<DtSmsToAppMessage> newList = new ArrayList<DtSmsToAppMessage>();
				newList.add(message);
				hashMap.put(numbers, newList);
			}
		}

		ArrayList<ArrayList<DtSmsToAppMessage>> resultList = new ArrayList<ArrayList<DtSmsToAppMessage>>();
		for (Map.Entry<String, ArrayList<DtSmsToAppMessage>> entry : hashMap.entrySet()) {
			resultList.add(entry.getValue());
		}

		// Newest conversation first; each conversation is sorted newest message first
		Collections.sort(resultList, new Comparator<ArrayList<DtSmsToAppMessage>>() {
			@Override
			public int compare(ArrayList<DtSmsToAppMessage> ia, ArrayList<DtSmsToAppMessage> ib) {
				// Both lists are sorted newest first inside the comparator so that element 0 is
				// each bucket's newest message. A single bucket never reaches the comparator, but
				// it is still ordered because inflateListView passes messages already sorted
				// newest first.
				Collections.sort(ia, new Comparator<DtSmsToAppMessage>() {

					@Override
					public int compare(DtSmsToAppMessage lhs,
					                   DtSmsToAppMessage rhs) {
						return Long.valueOf(rhs.getMsgTime()).compareTo(lhs.getMsgTime());
					}
				});

				Collections.sort(ib, new Comparator<DtSmsToAppMessage>() {

					@Override
					public int compare(DtSmsToAppMessage lhs,
					                   DtSmsToAppMessage rhs) {
						return Long.valueOf(rhs.getMsgTime()).compareTo(lhs.getMsgTime());
					}

				});

				// Descending by newest time: a bucket whose newest message is at 2000 ms sorts
				// before one at 1500 ms.
				return Long.valueOf(ib.get(0).getMsgTime()).compareTo(ia.get(0).getMsgTime());
			}
		});

		return resultList;
	}

	/**
	 * The waiting dialog is shown before the clear request, and nothing in this method dismisses
	 * it.
	 */
	public final void clearBlockedMessages() {
		AnalyticsLogger.getInstance().logEventFull("blocked_messages", "blocked_messages_detail_clear", null, 0L);

		showWaitingDialog(StringIds.wait);
		BlockInboundSmsManager.getInstance().clearAllBlockedMessages(true);
	}

	/**
	 * Returns without any feedback when the network is down; otherwise it hands the whole
	 * conversation list to the manager.
	 */
	public final void retrieveBlockedMessages(final ArrayList<DtSmsToAppMessage> messageList) {
		boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(currentActivity);
		if (!isNetworkAvailable) {
			return;
		}

		TZLog.i(TAG, "handleRetrieveBlockedMessage");

		// Reached only from showRetrieveDialog, which has already returned on null or empty lists,
		// so get(0) has an element.
		DtSmsToAppMessage firstMessage = messageList.get(0);
		BlockInboundSmsManager.getInstance().retrieveBlockedSmsForConversation(messageList);
	}

	/**
	 * Finishes the activity when the cache is null or empty, so a rebuild after the last message
	 * is cleared or retrieved closes this screen. The sort reorders, in place, the list object the
	 * manager returned.
	 */
	public final void inflateListView() {
		ArrayList<DtSmsToAppMessage> blockedMessagesList = (ArrayList<DtSmsToAppMessage>) BlockInboundSmsManager.getInstance().getBlockedMessagesCache();
		if (blockedMessagesList == null || blockedMessagesList.isEmpty()) {
			finish();
			return;
		}

		Collections.sort(blockedMessagesList, new Comparator<DtSmsToAppMessage>() {

			@Override
			public int compare(DtSmsToAppMessage lhs,
			                   DtSmsToAppMessage rhs) {
				return Long.valueOf(rhs.getMsgTime()).compareTo(lhs.getMsgTime());
			}
		});
		TZLog.d(TAG, "inflateListView, blockedMessagesList size:" + blockedMessagesList.size());

		// Group the messages by day, keeping the newest-first order
		LinkedHashMap<String, ArrayList<DtSmsToAppMessage>> groupMessages = new LinkedHashMap<String, ArrayList<DtSmsToAppMessage>>();
		// Two messages share a day group when formatDateShort gives the same string for both. Keys
		// enter the LinkedHashMap in sorted order, so the newest day comes first.
		for (DTMessage message : blockedMessagesList) {
			long msgTime = message.getMsgTime();
			String timestring = TimeUtils.formatDateShort(new Date(msgTime));
			if (groupMessages.containsKey(timestring)) {
				groupMessages.get(timestring).add((DtSmsToAppMessage) message);
			} else {
				ArrayList<DtSmsToAppMessage> newList = new ArrayList<DtSmsToAppMessage>();
				newList.add((DtSmsToAppMessage) message);
				groupMessages.put(timestring, newList);
			}
		}

		// Both lists are cleared and refilled in place; the adapter built on the first call was
		// given these same objects and is only notified on later calls.
		groupTitles.clear();
		childMessages.clear();
		for (Map.Entry<String, ArrayList<DtSmsToAppMessage>> entry : groupMessages.entrySet()) {
			String group = entry.getKey();
			groupTitles.add(group);
			ArrayList<ArrayList<DtSmsToAppMessage>> childList = groupByNumberPair(entry.getValue());
			childMessages.add(childList);
		}

		loadingLayout.setVisibility(View.GONE);
		messageListView.setVisibility(View.VISIBLE);

		TZLog.d(TAG, "inflateListView, groupList size:" + groupTitles.size() + ", childList size:" + childMessages.size());

		// The first call creates the adapter, adds the note footer and expands every day when
		// there are at most five. For example, 4 days all start open, while 6 days all start
		// collapsed.
		if (messageAdapter == null) {
			messageAdapter = new BlockedMessagesAdapter(this, groupTitles, childMessages);

			LayoutInflater mInflater1 = LayoutInflater.from(currentActivity);
			View footerView = mInflater1.inflate(LayoutRes2.layout_activity_blocked_message_note, null);

			// Keeps a later rebuild from adding a second footer when one is already attached.
			if (messageListView.getFooterViewsCount() == 0) {
				messageListView.addFooterView(footerView, null, true);
			}

			messageListView.setAdapter(messageAdapter);

			if (groupTitles.size() <= 5) {
				for (int i = 0; i < groupTitles.size(); i++) {
					messageListView.expandGroup(i);
				}
			}
		} else {
			messageAdapter.notifyDataSetChanged();
			// On later rebuilds, the first day is expanded when the adapter reports exactly one
			// child for it.
			if (groupTitles.size() > 0 && messageAdapter.getChildrenCount(0) == 1) {
				messageListView.expandGroup(0);
			}
		}

		// The listener is set again on every rebuild. Tapping a conversation row offers retrieval
		// of all its messages, and every path returns true, so the click is always consumed here.
		messageListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
			                            int groupPosition, int childPosition, long id) {
				TZLog.i(TAG, "click Get to retrive message");
				ArrayList<DtSmsToAppMessage> messageArrayList = (ArrayList<DtSmsToAppMessage>) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
				if (messageArrayList != null && messageArrayList.size() > 0) {
					AnalyticsLogger.getInstance().logEventFull("blocked_messages", "blocked_messages_detail_click", null, 0L);
					DtSmsToAppMessage conversationMessage = messageArrayList.get(0);
					String fromNumber = conversationMessage.getFromNumber();
					conversationMessage.getTargetNumber();

					// A conversation whose first message comes from this fixed number gets no
					// retrieve dialog.
					if ("99999999999".equals(fromNumber)) {
						TZLog.i(TAG, "from number is anonymous");
						return true;
					}

					showRetrieveDialog(messageArrayList);
				} else {
					TZLog.i(TAG, " blocked message list size is 0 or null ?" + (messageArrayList == null));
				}

				return true;
			}
		});

		// Refresh the balance when the last refresh is older than two minutes
		if (RefreshPreferences.isTimeExpired(RefreshPreferences.getCreditsRefreshTime(), 120000L)) {
			TpClient.getInstance().getMyBalance();
		}
	}

	public final void findViews() {
		backButton = (LinearLayout) this.findViewById(IdRes.blocked_messages_back);
		clearButton = (LinearLayout) this.findViewById(IdRes.blocked_messages_clear);
		loadingLayout = (LinearLayout) this.findViewById(IdRes.blocked_messages_loading);
		messageListView = (ExpandableListView) this.findViewById(IdRes.blocked_messages_listview);
	}

	public final void setListeners() {
		backButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == IdRes.blocked_messages_back) {
			this.finish();
		} else if (id == IdRes.blocked_messages_clear) {
			showClearConfirmDialog();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(LayoutRes2.activity_blocked_message);
		currentActivity = this;
		org.greenrobot.eventbus.EventBus.getDefault().register(this);
		// The views must be looked up first, because setListeners and inflateListView dereference
		// the button, loading and list fields.
		findViews();
		setListeners();
		inflateListView();

		AnalyticsLogger.getInstance().logEventFull("blocked_messages", "blocked_messages_detail_page", null, 0L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
		currentActivity = null;
	}

	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(SmsMessageHolder messageholder) {
		if (messageholder == null) {
			return;
		}

		int kind = messageholder.getKind();
		if (kind == SmsMessageHolder.TYPE_FIRST) {
			inflateListView();
		} else if (kind == SmsMessageHolder.TYPE_SECOND) {
			DtSmsToAppMessage conversationMessage = messageholder.getMessage();
			if (conversationMessage != null) {
				cancelPendingDialog();

				ChatManager.getInstance().startSmsChat(currentActivity, conversationMessage.getTargetNumber(), conversationMessage.getFromNumber());
				this.finish();
			}
		}
	}
}
