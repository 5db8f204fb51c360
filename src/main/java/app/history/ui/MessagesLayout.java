/*
 * Drives the messages tab panel. It decides whether to show the empty-state layout or the
 * conversation list, builds that layout inside a lazily inflated ViewStub container, and routes
 * taps, long-press menus and button clicks to chat, call, compose, search and web screens.
 * changeViewManager is the central step, reached from refresh, onBackPressed and the inbound SMS
 * event. It works out whether any conversation has content and then calls initMessageFirst,
 * initMessageFirstList or retListenersForMessageFirst. The layout on screen is tracked both in
 * currentLayout and in the shared static TabSwitcher.keypadStack, which each init method clears
 * and refills. The instance registers with EventBus in its constructor and stays registered until
 * unregisterEventBus; ad views are paused and resumed through setPanelVisibility and the start,
 * stop and resume calls.
 */
package app.history.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.ads.MediabrixManager;
import app.analytics.AnalyticsLogger;
import app.callhistory.db.DatabaseHelper;
import me.syvovik.im.core.connect.NetworkMonitor;
import app.callhistory.db.DbWriteThread;
import app.callsetup.CallSetupManager;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.core.UnblockUserManager;
import app.core.BlockInboundSmsManager;
import app.core.ChatEventDispatcher;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactIdCache;
import app.core.ContactManager;
import app.core.FreeSmsManager;
import app.core.MultipleDeviceSyncManager;
import app.core.NotificationSettings;
import app.core.UnreadManager;
import app.data.setting.Count;
import app.data.setting.Level;
import app.data.setting.MessageProvider;
import app.data.setting.SettingChangeEvent;
import app.data.setting.SmsMessageHolder;
import app.dialog2.CustomDialog;
import app.galderia.GaldeRiaDataManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.lorvilor.LorviLorManager;
import app.tips.TipInfo;
import app.tips.TipsUtil;
import app.telos.galderia.CallRateInfo;
import app.telos.galderia.GaldeRiaHelper;
import app.ui.adapter.MessageFirstListAdapter;
import app.ui.guide.ListScrollUtil;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.MessageTools;
import app.util.ModeConstants;
import app.util.PopularizeTips;
import app.util.TabSwitcher;
import app.util.ToolsForNotification;
import app.util.VariousStatusPrefs;
import app.util.BroadcastActions;
import app.call.CallManager;

import java.util.ArrayList;

import me.elrania.app.im.activity.BlockedMessageActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.DTSearchActivity;
import me.elrania.app.im.activity.FirstClickHowToUseElraniaActivity;
import me.elrania.app.im.activity.MessageComposeActivity;
import me.elrania.app.im.activity.MessageFavoriteListActivity;
import me.elrania.app.im.activity.MoreSetupPasswordActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.ad.AdConfig;
import me.elrania.app.im.call.CallUtil;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.layouts.ReconnectingLayout;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.ad.AdBannerView;
import me.elrania.app.im.view.drag.DragTopLayout;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * As the View.OnClickListener, this instance is the click target for every button the init methods
 * bind, and onClick tells them apart by view id.
 */
public class MessagesLayout implements MainPanel, View.OnClickListener {

    public View topView;
    /**
     * The layout shown in the panel. Each init method leaves it as the only entry of
     * TabSwitcher.keypadStack, and onBackPressed replaces it with whatever popLayout returns.
     */
    public LinearLayout currentLayout;
    public ListView listView;
    public MessageFirstListAdapter adapter;
    /**
     * Set only by changeViewManager and always ends at 0 or 1, because its scan stops at the first
     * conversation with content. refreshAdBanner reads it to decide whether to attach the offer
     * wall.
     */
    public int conversationCount;
    public LinearLayout composeLayout;
    public ImageView composeImageView;
    public ImageView tipsComposeView;
    public LinearLayout dataTransferLayout;
    public LinearLayout setupPasswordLayout;
    public LinearLayout setupPasswordClearLayout;
    public DragTopLayout dragLayout;
    public ReconnectingLayout reconnectingLayout;
    public ReconnectingLayout listReconnectingLayout;
    public AdBannerView adBanner;
    public DTActivity activity;
    /**
     * True between pauseAdView and resume. While it is true, the Level event handler skips its
     * dialogs and toasts but still resets ad positions.
     */
    public boolean hidden = false;
    /**
     * Container inflated once from the main_messages ViewStub. It stays null until the first init
     * call, and setPanelVisibility does nothing before then.
     */
    public ViewGroup mainMessagesView;

    public MessagesLayout(DTActivity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
    }


    /**
     * Reached from setPanelVisibility when the panel becomes visible. It clears hidden before
     * reloading the adapter's ad and resuming the banner; either view may still be null if the
     * list layout was never built.
     */
    public void resume() {
        hidden = false;
        if (adapter != null) {
            adapter.loadAd();
        }

        if (adBanner!= null) {
            adBanner.resume();
        }
    }

    /**
     * Forwards the host's start signal: the adapter is told to pause its ad and the banner to
     * start. Each call is skipped while its view is null.
     */
    public void start() {
        if (adapter != null) {
            adapter.pauseAd();
        }
        if (adBanner != null) {
            adBanner.start();
        }
    }

    /**
     * Counterpart of start: it stops the banner and calls resumeAd on the adapter, again skipping
     * null views.
     */
    public void stop() {
        if (adBanner != null) {
            adBanner.stop();
        }
        if (adapter != null) {
            adapter.resumeAd();
        }

    }

    /**
     * Only the first target phone number is called, so the conversation must be a
     * GroupConversation with at least one target number, or the cast or get(0) throws. With sync
     * enabled, the contact is looked up by that number, an analytics event is logged and
     * PreCallTestMgr.placeCall runs. Otherwise the call goes through CallUtil: by dial-in when
     * supported, and by callNumber with a null second argument when not.
     */
    public final void callGroup(Conversation conversation) {
        String phoneNumber = (String) ((GroupConversation)conversation).getTargetPhoneNumbers().get(0);
        if (AppInfo.getInstance().getSyncEnabled()) {
            ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(phoneNumber);
            AnalyticsLogger.getInstance().logEventFull("pstn_call",
                    "pstn_call_entrance_msg_list_long_click", null, 0L);
            PreCallTestMgr.placeCall(activity, phoneNumber, contact);
        } else {
            if (AppInfo.getInstance().isDialInSupported()) {
				/*
				 * dial in
				 */
                CallUtil.callFromActivity(activity, phoneNumber);
            } else {
				/*
				 * call out
				 */
                CallUtil.callNumber(phoneNumber, null);
            }
        }
    }


    public void refreshAdBanner() {

        // The non-short-circuit | evaluates both getters, and the rule holds when either is true.
        // Example: permission false and callback true gives true, so with a non-null adapter and
        // conversationCount 1, the result of findBannerOffer(7) is set as the offer wall.
        boolean channelUserRule = AppInfo.getInstance().getHasPermission() | AppInfo.getInstance().getCallback();
        TZLog.d("LayoutMessages", "refreshAdBanner has sent sms " +
                AppInfo.getInstance().getHasPermission() + " has sent app to app message " + AppInfo.getInstance().getCallback());
        if (channelUserRule) {
            if (adapter != null && conversationCount > 0) {
                adapter.setOfferWall(LorviLorManager.getInstance().findBannerOffer(7));
            }
        }
        // The banner refresh does not depend on the rule above and runs whenever the banner view
        // exists.
        if (adBanner != null) {
            adBanner.refresh();
        }
    }

    /**
     * Rebinds a list layout that is already built instead of inflating it again. It refreshes the
     * data-transfer notice and the password tip, reloads the adapter from ConversationManager,
     * refreshes the banner and then redraws. changeViewManager calls it only when the list layout
     * is current, so adapter and listView were set by initMessageFirstList.
     */
    public void retListenersForMessageFirst() {
        // composeLayout stays null until one of the init methods has run. A null value means
        // nothing is built yet, so a full list build runs instead.
        if (composeLayout == null) {
            TZLog.e("LayoutMessages", "retListenersForMessageFirstList...composeLayout == null");
            initMessageFirstList();
            return;
        }
        if (AppInfo.getInstance().isDataTransferNotifyEnabled()) {
            showDataTransferNotify();
        }
        if (setupPasswordLayout != null) {
            updateSetupPasswordTip(setupPasswordLayout);
        }
        composeLayout.setOnClickListener(this);
        // The new list data and any offer-wall change from refreshAdBanner are both in place
        // before notifyDataSetChanged redraws.
        adapter.setListData(ConversationManager.getInstance().getConversationList());
        refreshAdBanner();
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Maps connection status to a banner state. Connected gives CONNECTED. Not connected but
     * network reachable gives CONNECTING while a connect is in progress, and DISCONNECTED
     * otherwise. Unreachable gives DISCONNECTED. Only the list's banner is updated, and nothing
     * happens before the list layout has been built.
     */
    public final void refreshReconnectingLayout() {
        if (listReconnectingLayout == null) {
            return;
        }

        if (AppConnectionManager.getInstance().isConnected()) {
            listReconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
        } else if (NetworkMonitor.Companion.getInstance().isReachable()) {
            if (AppConnectionManager.getInstance().isConnecting()) {
                listReconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
            } else {
                listReconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
            }
        } else {
            listReconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
        }
    }

    /**
     * Pushes a state supplied by the caller to both banners, the list one and the empty-state one,
     * skipping whichever has not been created.
     */
    public void refreshConnectReconnectingLayout(ReconnectingLayout.ReconnectingLayoutState state) {
        if (listReconnectingLayout != null) {
            listReconnectingLayout.setState(state);
        }

        if (reconnectingLayout != null) {
            reconnectingLayout.setState(state);
        }
    }

    /**
     * Routes a tap by conversation. Types 8 and 9 open a web page built from the last message and
     * then update unread and read state. The entry with id "30000" opens the blocked-messages
     * screen, and every other entry opens its chat through openConversation. A null item from the
     * adapter is ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Conversation conversation = adapter.getItem(position);
            if (conversation == null) {
                return;
            }
            if (conversation.getConversationType() == 8
                    || conversation.getConversationType() == 9) {
                // Type 9 has a one-time detour. For a newly registered user who has not yet seen
                // it, the flag is set first and the how-to screen opens instead. The early return
                // skips the web page and the unread updates for that tap, so the next tap takes
                // the normal path.
                if(conversation.getConversationType() == 9
                		&& (!PopularizeTips.isFirstClickHowToUse())
                		&& VariousStatusPrefs.isUserNewRegister()) {
                	PopularizeTips.setFirstClickHowToUse(true);
                	Intent intent = new Intent(activity, FirstClickHowToUseElraniaActivity.class);
                	activity.startActivity(intent);
                	return;
                	
                }
            	DTMessage message = conversation.getLastMessage();
                if (message != null && message.getContent() != null) {
                	// The tip's url and title may be placeholder keys. The two known keys of each
                	// are replaced with localized strings from StringIds, and any other value goes
                	// to the web view unchanged.
                	TipInfo tipInfo = TipsUtil.getInstance().parseTipInfo(message.getContent());
                	String url = tipInfo.url;
                    String title = tipInfo.title;
                    if(url.equals("how_to_use_elrania_tips_url")) {
                    	url = DTApplication.getInstance().getBaseContext().getString(StringIds.how_to_use_elrania_tips_url);
                    } else if (url.equals("how_to_earn_digntone_credits_tips_url")) {
                    	url = DTApplication.getInstance().getBaseContext().getString(StringIds.how_to_earn_digntone_credits_tips_url);
                    }
                    
                    if (title.equals("how_to_use_elrania_tips_title")) {
    					title = DTApplication.getInstance().getBaseContext().getString(StringIds.how_to_use_elrania_tips_title);
    				} else if (title.equals("how_to_earn_digntone_credits_tips_title")) {
                    	title = DTApplication.getInstance().getBaseContext().getString(StringIds.how_to_earn_digntone_credits_tips_title);
                    }
                    showWebPage(url, title);
                }
                
                // With a pending message, the unread count for the user id is set to 0; otherwise
                // deleteUnreadMsgNum is called with 1. The read-state update uses the last
                // message's own ids and the current time, and is skipped when there is no last
                // message.
                if(conversation.getPendingMessage() != null) {
                	UnreadManager.getInstance().putUnreadNum(conversation.getUserId(), 0);
                } else {
                	UnreadManager.getInstance().deleteUnreadMsgNum(conversation.getUserId(), 1);
                }
                if (message != null) {
                    ChatManager.getInstance().updateMessageReadState(System.currentTimeMillis(), message.getConversationUserId(), message.getMsgId(), message.getSenderId());
                }
            } else if ("30000".equals(conversation.getConversationId())) {
                Intent intent = new Intent(activity, BlockedMessageActivity.class);
                activity.startActivity(intent);
            } else {

                openConversation(adapter.getItem(position));
            }

        }
    };

    /**
     * Builds a menu for the conversation's type and shows it in a dialog. Returning true consumes
     * the long press; the ad entry and type 4 return false, so the press falls through and no menu
     * appears. Types 8, 9 and 10 offer only delete, while the other branches combine mark-as-read,
     * the sticky toggle and delete.
     */
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

            final Conversation conversation = adapter.getItem(position);

            if ("me.elrania.ad.userid".equals(conversation.getConversationId())) {
                return false;
            }

            if (4 == conversation.getConversationType()) {
                return false;
            }

            final String title = MessageTools.getMessageTitle(conversation);
            Integer unreadNum = UnreadManager.getInstance().getUnreadNum(conversation.getConversationId());
            String markAsRead = activity.getResources().getString(StringIds.mark_as_read);
            boolean showMarkAsRead;
            // && binds tighter than ||. The option therefore appears when the unread count is at
            // least 1, or when notifications for this conversation are off (the group setting for
            // groups, the per-user check otherwise) and UnreadManager still reports new messages.
            // Example: unread 0, notifications off and hasNewMessage true gives true; unread 0
            // with notifications on gives false.
            if ((unreadNum != null && unreadNum >= 1) || (conversation.isGroup() ?
                    !ToolsForNotification.isGroupNotificationEnabled(conversation.getConversationId()) :
                    !ToolsForNotification.shouldPresentNotification(conversation.getUserId()))
                            && UnreadManager.getInstance().hasNewMessage(conversation.getConversationId())) {

                showMarkAsRead = true;
            } else {
                showMarkAsRead = false;
            }

            // The sticky item's label reflects the current state, so the same menu slot reads as
            // either set or cancel. setStickyOnTop toggles the flag whichever label was shown.
            final String titleName = conversation.isStickyOnTop() ? activity.getResources().getString(StringIds.chat_menu_cancel_stickyontop)
                    : activity.getResources().getString(StringIds.chat_menu_stickyontop);
            final String menuAllMsg = activity.getResources().getString(StringIds.menu_all_msg);
            // Within type 0, validState 1 gets only mark-as-read and delete. A one-to-one
            // conversation whose user id is not in ContactIdCache gets a choice dialog with the
            // sticky item, and everything else goes through showMenuDialog. Long.parseLong needs
            // the user id to be numeric.
            if (conversation.getConversationType() == 0) {
                if (conversation.getValidState() == 1) {
                    String menuAllReadItems[];
                    if (showMarkAsRead) {
                        menuAllReadItems = new String[]{markAsRead, menuAllMsg};
                    } else {
                        menuAllReadItems = new String[]{menuAllMsg};
                    }
                    showChoiceDialog(conversation, title, menuAllReadItems,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    // Listeners compare the chosen label rather than the index,
                                    // because the arrays shift by one depending on whether
                                    // mark-as-read was included. Example: without mark-as-read,
                                    // index 0 is the sticky item; with it, index 0 is
                                    // mark-as-read.
                                    if (menuAllReadItems[which].equals(menuAllMsg)) {
                                        showDeleteDialog(conversation, title);
                                    } else if (menuAllReadItems[which].equals(markAsRead)) {
                                        markAsRead(conversation);
                                    }
                                }
                            });
                } else if (!conversation.isGroup() && !ContactIdCache.getInstance().containsId(Long.parseLong(conversation.getUserId()))){
                    String menuUnknowInvitedItems[];
                    if (showMarkAsRead) {
                        menuUnknowInvitedItems = new String[]{markAsRead,
                                titleName, menuAllMsg};
                    } else {
                        menuUnknowInvitedItems = new String[]{titleName,
                                menuAllMsg};
                    }
                    showChoiceDialog(conversation, title, menuUnknowInvitedItems,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (menuUnknowInvitedItems[which].equals(titleName)) {
                                        setStickyOnTop(conversation);
                                    } else if (menuUnknowInvitedItems[which].equals(menuAllMsg)) {
                                        showDeleteDialog(conversation, title);
                                    } else if (menuUnknowInvitedItems[which].equals(markAsRead)) {
                                        markAsRead(conversation);
                                    }
                                }
                            });
                } else {
                    String items[];
                    if (showMarkAsRead) {
                        items = new String[]{markAsRead, titleName, menuAllMsg};
                    } else {
                        items = new String[]{titleName, menuAllMsg};
                    }

                    // This branch alone goes through showMenuDialog, which builds its own
                    // label-based dispatch over the same items.
                    showMenuDialog(conversation, title, items);
                }
            } else if (conversation.getConversationType() == 3) {

                if (conversation.isGroup()) {
                    String mmsMore[];
                    if (showMarkAsRead) {
                        mmsMore = new String[]{markAsRead, titleName,
                                menuAllMsg};
                    } else {
                        mmsMore = new String[]{titleName, menuAllMsg};
                    }
                    showChoiceDialog(conversation, title, mmsMore,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (mmsMore[which].equals(titleName)) {
                                        setStickyOnTop(conversation);
                                    } else if (mmsMore[which].equals(menuAllMsg)) {
                                        showDeleteDialog(conversation, title);
                                    } else if (mmsMore[which].equals(markAsRead)) {
                                        markAsRead(conversation);
                                    }
                                }
                            });
                } else {
                    String singleMms[];
                    if (showMarkAsRead) {
                        singleMms = new String[]{markAsRead, titleName,
                                menuAllMsg};
                    } else {
                        singleMms = new String[]{titleName, menuAllMsg};
                    }

                    showChoiceDialog(conversation, title, singleMms,
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    if (singleMms[which].equals(titleName)) {
                                        setStickyOnTop(conversation);
                                    } else if (singleMms[which].equals(menuAllMsg)) {
                                        showDeleteDialog(conversation, title);
                                    } else if (singleMms[which].equals(markAsRead)) {
                                        markAsRead(conversation);
                                    }

                                }
                            });
                }
            } else if (conversation.getConversationType() == 10) {
            	// A menu with one item, so index 0 is the delete entry and checking the index is
            	// enough.
            	String[] items = new String[] { menuAllMsg};
                showChoiceDialog(conversation, title, items,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which == 0) {
                                    showDeleteDialog(conversation, title);
                                }
                            }
                        });
            }else if(conversation.getConversationType() == 9 || conversation.getConversationType() == 8) {
            	String[] items = new String[] { menuAllMsg};
                showChoiceDialog(conversation, title, items,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (which == 0) {
                                    showDeleteDialog(conversation, title);
                                }
                            }
                        });
            
			} else {
                String items[];
                if (showMarkAsRead) {
                    items = new String[]{markAsRead, titleName, menuAllMsg};
                } else {
                    items = new String[]{titleName, menuAllMsg};
                }
                showChoiceDialog(conversation, title, items,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                if (items[which].equals(titleName)) {
                                    setStickyOnTop(conversation);
                                } else if (items[which].equals(markAsRead)) {
                                    markAsRead(conversation);
                                } else if (items[which].equals(menuAllMsg)) {
                                    showDeleteDialog(conversation, title);
                                }

                            }
                        });

            }

            return true;
        }
    };

    /**
     * onScroll lets the drag layout intercept touches only while ListScrollUtil.isAtTop reports
     * the list at its top; at any other position, gestures reach the list. dragLayout is set in
     * initMessageFirstList, the same method that registers this listener.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            dragLayout.setInterceptTouchEnabled(ListScrollUtil.isAtTop(view));
        }
    };

    /**
     * Asks for confirmation before removeConversation. Nothing is shown while the app is marked as
     * in the background or the activity is null. The content string is formatted with the given
     * name. "No" only dismisses; "yes" dismisses, removes the conversation and logs an analytics
     * event.
     */
    public final void showDeleteDialog(final Conversation item, final String name) {
        if (!DTApplication.getInstance().isInBackground() && activity != null) {
            int delete = StringIds.messages_delete_dialog_title;
            int content = StringIds.messages_delete_dialog_content;
            CustomDialog.createWithNoteAndTwoButtons(activity,
                    activity.getResources().getString(delete),
                    activity.getResources().getString(content, name),
                    null,
                    activity.getResources().getString(StringIds.no),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    },
                    activity.getResources().getString(StringIds.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            removeConversation(item);
							AnalyticsLogger.getInstance().logEventFull(
									"blocked_messages",
									"blocked_messages_item_delete", null, 0L);
                        }
                    });
        }
    }

    /**
     * Shows the given items and dispatches by label, like the choice dialogs, but also handles the
     * call label through callConversation. The labels are read here from the same string ids the
     * caller used, which is what lets the equals checks match the entries in items.
     */
    public final void showMenuDialog(final Conversation conversation, final String title, final String[] items) {
        final String markAsRead = activity.getResources().getString(StringIds.mark_as_read);
        final String titleName = conversation.isStickyOnTop() ? activity.getResources().getString(StringIds.chat_menu_cancel_stickyontop)
                : activity.getResources().getString(StringIds.chat_menu_stickyontop);
        final String menuCall = activity.getResources().getString(StringIds.menu_call);
        final String menuAllMsg = activity.getResources().getString(StringIds.menu_all_msg);
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String item = items[which];
                if (item.equals(titleName)) {
                    setStickyOnTop(conversation);
                } else if (item.equals(menuCall)) {
                    callConversation(conversation);
                } else if (item.equals(menuAllMsg)) {
                    showDeleteDialog(conversation, title);
                } else if (item.equals(markAsRead)) {
                    markAsRead(conversation);
                }
            }
        });
        // Tapping outside the dialog dismisses the menu without making a selection.
        builder.showDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * A generic titled list dialog; the listener decides what each index does, and the
     * conversation argument is not read inside.
     */
    public final void showChoiceDialog(Conversation conversation, String title, CharSequence[] items,
            DialogInterface.OnClickListener listener) {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);
        builder.setTitle(title);
        builder.setItems(items, listener);
        builder.showDialog().setCanceledOnTouchOutside(true);
    }

    /**
     * prepareCall runs before the permission check, so it happens even when canCallUser returns
     * false and no call follows. The user id must parse as a long.
     */
    public final void makeCall(Conversation conversation) {
        CallSetupManager.getInstance().prepareCall();
        long userId = Long.valueOf(conversation.getUserId());
        if (CallManager.getInstance().canCallUser(userId)) {
            PreCallTestMgr.checkNetworkQualityBeforeFreeCall(activity, userId);
        }
    }

    /**
     * Passes the title and URL to WebViewActivity under the "title_text" and "URL" keys; the
     * data-transfer click in onClick uses the same keys.
     */
    public final void showWebPage(String url, String title) {
        Bundle bd = new Bundle();
        bd.putString("title_text", title);
        bd.putString("URL", url);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(bd);
        activity.startActivity(intent);
    }

	/**
	 * Switches to the group or single chat view for the conversation's user id. Null conversations
	 * and the ad entry are ignored.
	 */
	public final void openConversation(final Conversation conversation) {
		if (conversation == null) {
			return;
		}
		if ("me.elrania.ad.userid".equals(conversation
				.getConversationId())) {
			return;
		}
		if (conversation.isGroup()) {
			ChatManager.getInstance().changeViewToGroupChat(
					conversation.getUserId(),
					null, activity);
		} else {
			ChatManager.getInstance().changeViewToChat(
					conversation.getUserId(), activity);

		}
		// The reserved flag is set in memory before the write is posted, so repeated opens post
		// the database save only once per conversation. The save itself runs later on
		// DbWriteThread, and markAsRead uses the same guard.
		if (conversation.getValidState() == 1
				&& !conversation.isReservedFlag()) {
			conversation.setReservedFlag(true);
			DbWriteThread.getInstance().post(new Runnable() {

						@Override
						public void run() {
							DatabaseHelper.getInstance()
									.saveConversationSettingNotify(conversation);
						}
					});
		}
	}

    /**
     * Decides how a conversation is called. A type 0 one-to-one conversation that is not in
     * ContactIdCache and has validState 0 reaches makeCall only when CallManager already holds a
     * call for that user. Without such a call, a warning dialog is shown unless
     * isBlockedConversation reports the user as blocked. Other type 0 conversations call directly.
     * Type 3 non-group conversations use callGroup, and other types do nothing.
     */
    public final void callConversation(Conversation conversation) {
        DebugLogger.logObject("conversation should not be null", conversation);
        if (conversation != null) {
            if (conversation.getConversationType() == 0) {
            	if (!ContactIdCache.getInstance().containsId(Long.parseLong(conversation.getUserId()))
                        && conversation.getValidState() == 0
                        && !conversation.isGroup()) {
                    if (CallManager.getInstance().findCallByUserId(
                            conversation.getUserId()) != null) {
                        makeCall(conversation);
                    } else {
                    	if (!isBlockedConversation(conversation)) {
                    		DialogUtil.showUnknownTalkWarningDialog(activity,
                                    Long.valueOf(conversation.getUserId()));
                        }
                        
                    }
                } else {
                    makeCall(conversation);
                }
            } else if (conversation.getConversationType() == 3) {
                if (!conversation.isGroup()) {
                    callGroup(conversation);
                }
            }
        } else {
            // A null conversation is recorded as an analytics event, and the method does nothing
            // else.
            AnalyticsLogger.getInstance().logBooleanEvent(
                    "onClickCallButton...conversation is null", false);
        }
    }

    /**
     * Deletes stored messages first, then the in-memory conversation, then sends the delete to
     * other devices, and finally reloads the adapter from ConversationManager. An
     * IndexOutOfBoundsException from any step is caught and the adapter is still reloaded, so the
     * list matches whatever state the manager ended in. The adapter must already exist.
     */
    public final void removeConversation(Conversation conversation) {
        try {
            AnalyticsLogger.getInstance().logEventWithValue("messagesTabView", "messageListItemDelete", 0L);
            DatabaseHelper.getInstance().deleteConversationMessages(conversation);
            ConversationManager.getInstance().deleteConversationAndMessage(conversation);
            MultipleDeviceSyncManager.getInstance().syncDeleteConversation(conversation);
            adapter.setListData(ConversationManager.getInstance().getConversationList());
            adapter.notifyDataSetChanged();
        } catch (IndexOutOfBoundsException e) {
            adapter.setListData(ConversationManager.getInstance().getConversationList());
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Toggles the flag in memory, saves it on DbWriteThread, syncs it to other devices, then
     * announces the change by broadcast and by event 288 on ChatEventDispatcher. The in-memory
     * flip comes first, so both the posted write and the sync see the new value. Null
     * conversations and the ad entry are ignored before anything is logged.
     */
    public final void setStickyOnTop(final Conversation conversation) {
        if (conversation == null) {
            return;
        }

        if ("me.elrania.ad.userid".equals(conversation
                .getConversationId())) {
            return;
        }

        AnalyticsLogger.getInstance().logEventFull("sticky_on_top",
                "menu_sticky_on_top", null, 0L);
        if (conversation.isStickyOnTop()) {
            conversation.setStickyOnTop(false);
        } else {
            conversation.setStickyOnTop(true);
        }
        DbWriteThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DatabaseHelper.getInstance().saveConversationSettingSignature(
                        conversation);
            }
        });
        MultipleDeviceSyncManager.getInstance().syncStickOnTop(
                conversation);
        DTApplication.getInstance().sendBroadcast(
                new Intent(BroadcastActions.STICKY_ON_TOP_CHANGED));
        ChatEventDispatcher.getInstance().dispatchEvent(
                288, null);
    }


    /**
     * Uses the same reserved-flag guard as openConversation, then records the current time as the
     * conversation's read time and sends a read notification for it. A null conversation is
     * ignored before the analytics event.
     */
    public final void markAsRead(final Conversation conversation) {
        if (conversation == null) {
            return;
        }
        AnalyticsLogger.getInstance().logEventFull("mark_as_read",
                "mark_as_read", null, 0L);
        if (conversation.getValidState() == 1
        		&& !conversation.isReservedFlag()) {
        	conversation.setReservedFlag(true);
            	DbWriteThread.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DatabaseHelper.getInstance()
                                .saveConversationSettingNotify(conversation);
                    }
                });
        }
        UnreadManager.getInstance().updateReadTime(conversation.getConversationId(), System.currentTimeMillis());
        ChatManager.getInstance().sendReadNotifyForConversation(conversation);
    }

    /**
     * Sets hidden, pauses the banner and calls destroyAd on the adapter. resume later calls
     * loadAd, so the list ad is reloaded rather than resumed.
     */
    public void pauseAdView() {
        hidden = true;
        if (adBanner != null) {
            adBanner.pause();
        }
        if (adapter != null) {
            adapter.destroyAd();
        }
    }

    /**
     * Only type 6 resets the adapter's ad positions and redraws; other types are ignored, as is
     * every event before the adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final CallRateInfo evt) {
        if (evt.getType() == 6) {
            if (adapter != null) {
                adapter.resetAdPosition();
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * All rebuilding goes through changeViewManager, which chooses the layout. Without an
     * activity, only a log line is written.
     */
    @Override
    public void refresh() {
        if (activity != null) {
            TZLog.i("LayoutMessages", "rebindListeners...activity != null");
            changeViewManager();
        } else {
            TZLog.i("LayoutMessages", "rebindListeners...activity == null");
        }
    }

    /**
     * Only type 0 one-to-one conversations can count as blocked; groups and other types return
     * false, and so does null. The user id is checked against UnblockUserManager first. Only when
     * it is not found there is ContactManager.showUnknownContactDialog consulted, and its result
     * is returned.
     */
    public final boolean isBlockedConversation(Conversation c) {
        if (c != null) {
            if (c.isGroup() | (c.getConversationType() != 0)) {
                return false;
            }
            
            boolean isBlackPerson = UnblockUserManager.getInstance()
                    .isBlocked(KeyboardUtil.parseUserId(c.getUserId()));
            if (isBlackPerson) {
                return true;
            }
            
            boolean isBlocked = ContactManager
                    .showUnknownContactDialog(activity, KeyboardUtil.parseUserId(c.getUserId()));
            if (isBlocked) {
                return true;
            }
        }
        return false;
    }

    /**
     * change view according The amount of conversation
     */
    public final void changeViewManager() {
        // The scan below only answers whether any conversation has content. It stops at the first
        // conversation with a last message or a non-empty extra, so the blocked-messages entry is
        // adjusted only if it comes before that one.
        conversationCount = 0;
        // Iterating a copy keeps the scan separate from the manager's list; the copy is cleared
        // once the scan ends.
        ArrayList<Conversation> copyList = new ArrayList<>();
        copyList.addAll(ConversationManager.getInstance().getConversationList());
        for (Conversation conversation : copyList) {
            // The blocked-messages entry only keeps a last message while blocked messages exist
        	if ("30000".equals(conversation.getConversationId())) {
        		// Entries with timestamp 0 are left untouched. Otherwise the last message is made
        		// to carry the entry's timestamp, a new DTMessage of type 1048625 being created
        		// when there is none, before the count check below may drop it.
        		if (conversation.getTimestamp() > 0) {
        			int count = BlockInboundSmsManager.getInstance().getBlockedMessagesCount();
        			if (conversation.getLastMessage() == null) {
        				DTMessage message = new DTMessage();
        				message.setMsgTimestamp(conversation.getTimestamp());
        				message.setMsgType(1048625);
        				conversation.setLastMessage(message);
        			} else {
        				conversation.getLastMessage().setMsgTimestamp(conversation.getTimestamp());
        			}
        			if (count == 0) {
        				conversation.setLastMessage(null);
        			}
        		}
            }
        	
            if (conversation.getLastMessage() != null || (conversation.getExtra() != null && !conversation.getExtra().isEmpty())) {
                conversationCount++;
                break;
            }
        }
        copyList.clear();

        // The first time a newly registered user's list has content, the secretary welcome and
        // first tip run, the empty-item flag is set, and the method returns without building any
        // layout in that call. After that, the flag is set whenever content exists, so
        // initMessageFirst later shows the old empty view.
        if (conversationCount > 0) {
        	if (!VariousStatusPrefs.isFirstShowWelcomeSecretary() && VariousStatusPrefs.isUserNewRegister()) {
        		VariousStatusPrefs.setFirstShowWelcomeSecretary(true);
        		UtilSecretary.secretaryWelcomeActivation();
        		
        		TipsUtil.getInstance().showFirstTip();
        		VariousStatusPrefs.setFirstShowNewRegisterEmptyMessageItem(true);
        		return;
        	} else {
        		VariousStatusPrefs.setFirstShowNewRegisterEmptyMessageItem(true);
        	}
        }
        
        TZLog.i("LayoutMessages", "LayoutMessages...size..."+conversationCount);
        // With content, the list layout is built or rebound. A null currentLayout, or a null
        // bottom entry of keypadStack, forces initMessageFirstList. If the list layout is current,
        // only a rebind runs, and any other layout is replaced by a fresh list build. Without
        // content, the empty layout is always rebuilt.
        if (conversationCount > 0) {
            if (currentLayout == null) {
                initMessageFirstList();
                TZLog.d("LayoutMessages", "LayoutMessages...changeViewManager...currentLayout == null--1");
                return;
            } else {
                // Re-reads the layout from the bottom of the shared stack, the slot the init
                // methods fill with the layout they built.
                currentLayout = TabSwitcher.keypadStack.get(0);

                if (currentLayout == null) {
                    initMessageFirstList();
                    TZLog.d("LayoutMessages", "LayoutMessages...changeViewManager...currentLayout == null--2");
                    return;
                }
                TZLog.i("LayoutMessages", "LayoutMessages...changeViewManager...currentLayout.getId()"
                    + currentLayout.getId());
                if (currentLayout.equals(activity.findViewById(IdRes.messages_first_list))) {
                    retListenersForMessageFirst();
                    TZLog.d("LayoutMessages", "LayoutMessages...changeViewManager...retListeners...size="+conversationCount);
                } else {
                    initMessageFirstList();
                    TZLog.d("LayoutMessages", "LayoutMessages...changeViewManager...size="+conversationCount);
                }
                
                // refreshReconnectingLayout runs only when an existing layout was found here, not
                // after the early returns above.
                refreshReconnectingLayout();
            }
            
        } else {
            TZLog.d("LayoutMessages", "LayoutMessages...changeViewManager...size == 0");
            initMessageFirst();
        }
        // Rewards check. For eligible users not in state two and on network type 16, a current
        // type 3 conversation whose hop count has reached 20 shows rewards, unless 28 is
        // blacklisted in AdConfig. The counter is reset in either case. Example: a count of 20
        // that is not blacklisted shows rewards and resets; a count of 19 does nothing.
        if (MediabrixManager.isUsUserEligible() && !AppInfo.getInstance().isStateTwo()) {
            
            if (DTSystemContext.getNetworkType() == 16) {
                TZLog.d("LayoutMessages", "ad country code is 1");
                Conversation conversation = ChatManager.getInstance().getCurrentConversation();
                if (conversation != null) {
                    TZLog.d("LayoutMessages", "current conversation id = " + conversation.getConversationId()
                        +" type = " + conversation.getConversationType());
                    if (conversation.getConversationType() == 3) {
                        // Type 3 conversations are cast to GroupConversation here, as callGroup
                        // also does.
                        GroupConversation groupConversation = (GroupConversation)conversation;
                        TZLog.d("LayoutMessages", "current sms conversation total msg count = "
                                + groupConversation.getHopNumber() + " needCalcaulate = " + groupConversation.isHopEnabled());
                        if (groupConversation.getHopNumber() >= 20) {
                        	if(!AdConfig.getInstance().isInBlackList(28)){
                        		MediabrixManager.getSharedManager().showRewards(activity, false);
                        	}
                            groupConversation.resetHopNumber();
                        }
                    }
                }
                
            }
        }
    }
    
    /**
     * Shows or hides the inflated container and pairs ad handling with it: any value other than
     * VISIBLE, such as INVISIBLE or GONE, goes to pauseAdView, and VISIBLE goes to resume. Before
     * the container exists, the whole call is ignored, including the ad calls.
     */
    @Override
    public void setPanelVisibility(int visibility) {
        if (mainMessagesView == null) {
            return;
        }
        mainMessagesView.setVisibility(visibility);
		if (visibility != View.VISIBLE) {
			pauseAdView();
		} else {
			resume();
		}
    }

    /**
     * With more than one layout on the stack, the top one is popped and the panel rebuilt through
     * refresh. Otherwise the app is marked as in the background and the task moved back. The
     * method always returns false.
     */
    @Override
    public boolean onBackPressed() {
        boolean result = false;
        if (TabSwitcher.keypadStack.size() > 1) {
            currentLayout = TabSwitcher.popLayout(TabSwitcher.keypadStack, currentLayout, activity);
            refresh();
        } else {
            DTApplication.getInstance().setInBackground(true);
            activity.moveTaskToBack(true);
            result = false;
        }
        return result;
    }

    

    /**
     * Counterpart of the registration in the constructor; after it, EventBus stops delivering the
     * events above to this instance.
     */
    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    /*
     * ************************************************** On click listener
     * ****************************************************
     */
    @Override
    public void onClick(View view) {
        // Dispatches by view id for every view this class registered itself on. The empty-state
        // items set AppInfo's page count before opening the compose screen: the phone-number item
        // sets 1, the use item sets 0, and the group item depends on numbers and contacts.
        int id = view.getId();
        if (id == IdRes.messages_first_compose
                || id == IdRes.messages_first_compose_imageview) {
            AnalyticsLogger.getInstance().logEventWithValue(
                    "messagesTabView",
                    "chooseContactsTopBtn", 0L);

            Intent intent = new Intent(activity, MessageComposeActivity.class);
            activity.startActivity(intent);
        }else if(id == IdRes.messages_first_tips_compose) {

            AnalyticsLogger.getInstance().logEventWithValue(
                    "messagesTabView",
                    "chooseContactsTipBtn", 0L);

            Intent intent = new Intent(activity, MessageComposeActivity.class);
            activity.startActivity(intent);
        } else if(id == IdRes.empty_item_phone_number) {

              AnalyticsLogger.getInstance().logEventFull("message_layout", "phone_number", null, 0L);
              AppInfo.getInstance().setPageCount(1);
              Intent intent = new Intent(activity, MessageComposeActivity.class);
              activity.startActivity(intent);

        } else if (id == IdRes.empty_item_group) {

            AnalyticsLogger.getInstance().logEventFull("message_layout", "group", null, 0L);
            // Example: no active number and 3 contacts gives hasNumber false and hasContact true,
            // so the page count is 0. An active number, or zero contacts, gives 1.
            boolean hasNumber = GaldeRiaDataManager.getInstance().hasActiveNumber();
            boolean hasContact = ContactDataMgr.getInstance().getElraniaContactCount() > 0 ? true : false;
            if (hasNumber || !hasContact) {
                AppInfo.getInstance().setPageCount(1);
            } else {
                AppInfo.getInstance().setPageCount(0);
            }
            Intent intent = new Intent(activity, MessageComposeActivity.class);
            activity.startActivity(intent);
        } else if (id == IdRes.empty_item_elrania_use) {

             AnalyticsLogger.getInstance().logEventFull("message_layout", "elrania", null, 0L);
             AppInfo.getInstance().setPageCount(0);
             Intent intent = new Intent(activity, MessageComposeActivity.class);
             activity.startActivity(intent);

        } else if (id == IdRes.messages_first_list_compose_imageview) {

            AnalyticsLogger.getInstance().logEventWithValue(
                    "messagesTabView",
                    "chooseContactsTipBtn", 0L);

            Intent intent = new Intent(activity, MessageComposeActivity.class);
            activity.startActivity(intent);

        } else if (id == IdRes.top_view || id == IdRes.search_contact_edit) {
            AnalyticsLogger.getInstance().logEventWithValue(
                    "messagesTabView",
                    "searchMessagesBtn", 0L);

            // The header and search box exist only in the list layout, where dragLayout is set.
            // The search opens with extra_type 4, and the drag layout is then collapsed with
            // false.
            Intent intent = new Intent(activity, DTSearchActivity.class);
            intent.putExtra("extra_type", 4);
            activity.startActivity(intent);
            
            dragLayout.collapse(false);

        } else if (id == IdRes.messages_first_list_favorite) {
                AnalyticsLogger.getInstance().logEventFull(
                        "messagesTabView",
                        "messageFavoriteBtn", null, 0L);
                activity.startActivity(new Intent(activity, MessageFavoriteListActivity.class));

        } else if (id == IdRes.message_datatransfer_weburl_layout) {

            // The URL passed is AppInfo's register code value, under the same extra keys that
            // showWebPage uses.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("title_text", activity.getResources().getString(StringIds.data_transfer_web_title));
            intent.putExtra("URL", AppInfo.getInstance().getRegisterCode());
            activity.startActivity(intent);


        } else if (id == IdRes.message_notify_setup_password_layout) {
            AnalyticsLogger.getInstance().logEventFull("password_protection",
                                                    "on_click_password_notify_tip", null, 0L);
            Intent intent = new Intent(activity, MoreSetupPasswordActivity.class);
            intent.putExtra("type", "setup");
            activity.startActivity(intent);
            // Hiding the tip and clearing the push flag keeps it hidden, because
            // updateSetupPasswordTip shows it on the same day only while that flag is true.
            setupPasswordLayout.setVisibility(View.GONE);
            AppInfo.getInstance().updatePushEnabled(false);


        } else if (id == IdRes.message_notify_setup_password_clear_layout) {
            // This path only dismisses the tip: it hides it and clears the flag the same way,
            // without opening the setup screen.
            setupPasswordLayout.setVisibility(View.GONE);
            AppInfo.getInstance().updatePushEnabled(false);

        }
    }

    /**
     * Always returns false, so no touch is consumed here.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }


    /*
     * ************************************************** Event bus
     * ****************************************************
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Level evt) {
		// Dialogs and toasts are skipped while the panel is hidden; otherwise the pending dialog
		// is always cancelled first. Level 0 stops there. Level 1402 shows the wait dialog, and
		// any other nonzero level shows a failure toast whose text depends on whether
		// FreeSmsManager's current mode is 1. The ad reset below runs whether or not the panel is
		// hidden.
		if (!hidden) {
			activity.cancelPendingDialog();
			if (evt.getLevel() != 0) {

				if (evt.getLevel() == 1402) {
					DialogUtil.showFreeModeWaitDialog(activity);
				} else {
					if (FreeSmsManager.getInstance().getCurrentMode() == 1) {
						Toast.makeText(
								activity,
								activity.getString(StringIds.change_to_free_failed),
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								activity,
								activity.getString(StringIds.change_to_payment_failed),
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
		if (adapter != null) {
            adapter.resetAdPosition();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Any setting change resets the ad positions and redraws the list; nothing happens before the
     * adapter exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SettingChangeEvent evt) {
        if (adapter != null) {
            adapter.resetAdPosition();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs the full changeViewManager rather than a data reload, so an inbound SMS can switch the
     * panel from the empty layout to the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final SmsMessageHolder evt) {
        TZLog.i("LayoutMessages", "receive inbound sms event");
        changeViewManager();
    }

    /**
     * Only reloads the adapter's data from ConversationManager; unlike the SmsMessageHolder
     * handler, it never switches layouts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final MessageProvider evt) {
        TZLog.i("LayoutMessages", "receive inbound sms event");
        if (adapter != null) {
            adapter.setListData(ConversationManager.getInstance().getConversationList());
            adapter.notifyDataSetChanged();
        }
    }


    /*
     * ************************************************** Init views
     * ****************************************************
     */

    public void showDataTransferNotify() {
        // Finds which layout is current by comparing currentLayout with the view found by id. With
        // a null or any other layout, nothing happens.
        LinearLayout layout = currentLayout;
        if (layout != null && layout.equals(activity.findViewById(IdRes.messages_first_list))) {
            // The list layout only binds the notify view once
            if (dataTransferLayout == null) {
                dataTransferLayout = (LinearLayout) currentLayout.findViewById(IdRes.message_datatransfer_weburl_layout);
                dataTransferLayout.setVisibility(View.VISIBLE);
                dataTransferLayout.setOnClickListener(this);
                ((TextView) currentLayout.findViewById(IdRes.message_datatransfer_weburl_layout_text))
                        .setText(activity.getResources().getString(StringIds.data_transfer_notify));
            }
        } else if (layout != null && layout.equals(activity.findViewById(IdRes.messages_first))) {
            // The empty-state branch looks the view up and binds it on every call, without the
            // once-only check of the list branch.
            dataTransferLayout = (LinearLayout) currentLayout.findViewById(IdRes.message_datatransfer_weburl_layout);
            dataTransferLayout.setVisibility(View.VISIBLE);
            dataTransferLayout.setOnClickListener(this);
            ((TextView) currentLayout.findViewById(IdRes.message_datatransfer_weburl_layout_text))
                    .setText(activity.getResources().getString(StringIds.data_transfer_notify));
        }
    }

    /**
     * Builds the empty-state layout. It hides the old layout, resets the stack to this layout
     * alone, and binds the compose, favorite, password-tip and empty-item views to this listener
     * before creating the reconnecting banner. Each id looked up must exist in the layout, or the
     * first setOnClickListener on it throws.
     */
    public void initMessageFirst() {
    	AnalyticsLogger.getInstance().logScreenView("message_no_chat");
        TZLog.d("LayoutMessages", "initMessageFirst");

        if (currentLayout != null) {
            currentLayout.setVisibility(View.GONE);
        }
        // Clearing before the push keeps the new layout as the stack's only entry, which
        // changeViewManager relies on when it reads index 0.
        TabSwitcher.keypadStack.clear();
        // mainMessagesView must be non-null for the findViewById below, so the stub is inflated
        // first if needed.
        inflateMainMessages();
        TabSwitcher.inflateIntoGroup(activity, IdRes.messages_first,
                LayoutRes2.messages_first);
        currentLayout = (LinearLayout)mainMessagesView.findViewById(IdRes.messages_first);
        TabSwitcher.pushLayout(TabSwitcher.keypadStack, currentLayout);
        if (AppInfo.getInstance().isDataTransferNotifyEnabled()) {
            showDataTransferNotify();
        }
        setupPasswordLayout = (LinearLayout)currentLayout.findViewById(IdRes.message_notify_setup_password_layout);
        setupPasswordClearLayout = (LinearLayout)currentLayout.findViewById(IdRes.message_notify_setup_password_clear_layout);
        

        composeLayout = (LinearLayout)currentLayout.findViewById(IdRes.messages_first_compose);
        composeImageView = (ImageView)currentLayout.findViewById(IdRes.messages_first_compose_imageview);

        ImageView favoriteImageView = (ImageView)currentLayout.findViewById(IdRes.messages_first_list_favorite);

        composeImageView.setOnClickListener(this);
        favoriteImageView.setOnClickListener(this);

        setupPasswordLayout.setOnClickListener(this);
        setupPasswordClearLayout.setOnClickListener(this);
        updateSetupPasswordTip(setupPasswordLayout);

	
        tipsComposeView = (ImageView)currentLayout.findViewById(IdRes.messages_first_tips_compose);

        tipsComposeView.setOnClickListener(this);

        ScrollView oldEmptyView = (ScrollView)currentLayout.findViewById(IdRes.old_empty_message_item);
        ScrollView newEmptyView = (ScrollView)currentLayout.findViewById(IdRes.new_empty_item);
        
        // A newly registered user who does not yet have the empty-item flag sees the new empty
        // view with the favorite button hidden. changeViewManager sets that flag once any
        // conversation has content, and from then on the old empty view is used.
        if (VariousStatusPrefs.isUserNewRegister() && !VariousStatusPrefs.isFirstShowNewRegisterEmptyMessageItem()) {
        	oldEmptyView.setVisibility(View.GONE);
        	newEmptyView.setVisibility(View.VISIBLE);
        	favoriteImageView.setVisibility(View.GONE);
        	AnalyticsLogger.getInstance().logEventFull("message_layout", "new_empty_page", null, 0L);
        } else {
        	oldEmptyView.setVisibility(View.VISIBLE);
        	newEmptyView.setVisibility(View.GONE);
        	favoriteImageView.setVisibility(View.VISIBLE);
        }
        
        RelativeLayout phoneNumberLayout = (RelativeLayout)currentLayout.findViewById(IdRes.empty_item_phone_number);
        RelativeLayout elraniaUseLayout = (RelativeLayout)currentLayout.findViewById(IdRes.empty_item_elrania_use);
        RelativeLayout groupUseLayout = (RelativeLayout) currentLayout.findViewById(IdRes.empty_item_group);

        phoneNumberLayout.setOnClickListener(this);
        elraniaUseLayout.setOnClickListener(this);
        groupUseLayout.setOnClickListener(this);

        // The new banner's starting state follows the same rules as refreshReconnectingLayout.
        reconnectingLayout = new ReconnectingLayout(currentLayout);
        if (AppConnectionManager.getInstance().isConnected()) {
            reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
        } else if (NetworkMonitor.Companion.getInstance().isReachable()) {
            if (AppConnectionManager.getInstance().isConnecting()) {
                reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTING);
            } else {
                reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
            }

        } else {
            reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
        }

    }

    /**
     * Builds the conversation list layout and a new adapter over ConversationManager's list each
     * time it runs. It wires the tap, long-press and scroll listeners, the search header and the
     * ad banner. If inflateIntoGroup returns null, it logs and stops, leaving the stack empty.
     */
    public void initMessageFirstList() {
        AnalyticsLogger.getInstance().logScreenView("message_list");
        if(currentLayout != null) {
            currentLayout.setVisibility(View.GONE);
        }
        TabSwitcher.keypadStack.clear();
        inflateMainMessages();
        currentLayout = (LinearLayout) TabSwitcher.inflateIntoGroup(activity, IdRes.messages_first_list, LayoutRes2.messages_first_list);

        if (currentLayout == null) {
            TZLog.e("LayoutMessages", "initMessageFirstList...currentLayout == null");
            return;
        }

        TabSwitcher.pushLayout(TabSwitcher.keypadStack, currentLayout);

        if (AppInfo.getInstance().isDataTransferNotifyEnabled()) {
            showDataTransferNotify();
        }
        currentLayout.setVisibility(View.VISIBLE);

        setupPasswordLayout = (LinearLayout)currentLayout.findViewById(IdRes.message_notify_setup_password_layout);
        setupPasswordClearLayout = (LinearLayout)currentLayout.findViewById(IdRes.message_notify_setup_password_clear_layout);
        composeLayout = (LinearLayout)currentLayout.findViewById(IdRes.messages_first_list_compose);

        ImageView composeImageView = (ImageView)currentLayout.findViewById(IdRes.messages_first_list_compose_imageview);

        ImageView favoriteImageView = (ImageView)currentLayout.findViewById(IdRes.messages_first_list_favorite);

        composeImageView.setOnClickListener(this);
        favoriteImageView.setOnClickListener(this);
        favoriteImageView.setVisibility(View.VISIBLE);

        setupPasswordLayout.setOnClickListener(this);
        setupPasswordClearLayout.setOnClickListener(this);
        updateSetupPasswordTip(setupPasswordLayout);

        listView = (ListView) currentLayout.findViewById(IdRes.messages_first_list_listview);
        dragLayout = (DragTopLayout) currentLayout.findViewById(IdRes.drag_layout);
        // The adapter field is replaced on every build, and the event handlers and refreshAdBanner
        // use whichever adapter is current.
        adapter = new MessageFirstListAdapter(activity, ConversationManager
                .getInstance().getConversationList());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        listView.setOnScrollListener(scrollListener);

        listReconnectingLayout = new ReconnectingLayout(currentLayout);
        adBanner = (AdBannerView) currentLayout.findViewById(IdRes.ad_banner);
         // The banner is initialized only when GaldeRiaHelper.isFeatureEnabled returns true.
         // Otherwise it is GONE, but the field is still set, so resume, start and stop still call
         // into it.
         if (GaldeRiaHelper.isFeatureEnabled()) {
        adBanner.setVisibility(View.VISIBLE);
         adBanner.init(activity, 6,
         true);
         } else {
        adBanner.setVisibility(View.GONE);
         }

        topView = currentLayout.findViewById(IdRes.top_view);
        // The search box acts only as a tap target: its cursor is hidden, and taps on it or on the
        // header open DTSearchActivity through onClick.
        EditText searchEditBox = (EditText) topView.findViewById(IdRes.search_contact_edit);
        topView.setOnClickListener(this);
        searchEditBox.setOnClickListener(this);
        searchEditBox.setCursorVisible(false);

        // Runs after the adapter exists so the offer wall can be attached; on the
        // changeViewManager path, conversationCount is already set by then.
        refreshAdBanner();
    }

	/**
	 * Decides whether the password tip is visible. It is hidden when a notification sound path is
	 * set or the quota is not modeOne. Otherwise two stored timestamps, read through getBalance
	 * and getExpireTime, drive a daily cycle together with the push flag. If the day difference is
	 * nonzero but now is not later than the first timestamp, no branch matches and visibility is
	 * left as it was.
	 */
	public void updateSetupPasswordTip(View view) {
		if (view == null) {
			return;
		}
		if ((NotificationSettings.getInstance().getSoundPath() != null
				&& !NotificationSettings.getInstance().getSoundPath().isEmpty())
				|| AppInfo.getInstance().getQuota() != ModeConstants.modeOne) {
			view.setVisibility(android.view.View.GONE);
		} else {
			// Trace: the first call finds the first timestamp at 0, stores now and shows the tip;
			// later that day the tip shows only while the push flag is true. On a later day, with
			// the second timestamp at 0, now is stored there, the push flag is set to true and the
			// tip shows. For the rest of that day the push flag decides, and on any day after that
			// the second timestamp falls on another day, so the tip stays hidden.
			long balance = AppInfo.getInstance().getBalance();
			long now = System.currentTimeMillis();
			if (balance == 0) {
				AppInfo.getInstance().updateBalance(System.currentTimeMillis());
				view.setVisibility(android.view.View.VISIBLE);
			} else if (DtUtil.daysBetween(now, AppInfo.getInstance().getBalance()) != 0
					&& (now > AppInfo.getInstance().getBalance())) {
				if (AppInfo.getInstance().getExpireTime() == 0) {
					AppInfo.getInstance().updateExpireTime(
							System.currentTimeMillis());
					AppInfo.getInstance().updatePushEnabled(true);
					view.setVisibility(android.view.View.VISIBLE);
				} else {
					long expireDays = DtUtil.daysBetween(now,
							AppInfo.getInstance().getExpireTime());
					if (expireDays != 0) {
						view.setVisibility(android.view.View.GONE);
					} else {
						boolean pushEnable = AppInfo.getInstance()
								.getPushEnabled();
						if (pushEnable) {
							view.setVisibility(android.view.View.VISIBLE);
						} else {
							view.setVisibility(android.view.View.GONE);
						}
					}
				}
			} else if (DtUtil.daysBetween(now,
					AppInfo.getInstance().getBalance()) == 0) {
				boolean pushEnable = AppInfo.getInstance().getPushEnabled();
				if (pushEnable) {
					view.setVisibility(android.view.View.VISIBLE);
				} else {
					view.setVisibility(android.view.View.GONE);
				}
			}
		}
	}
	
	/**
	 * Any Count event re-evaluates the offer-wall rule and refreshes the banner.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Count evt) {

        refreshAdBanner();
    }

    /**
     * A ViewStub replaces itself in the hierarchy when inflated, so a later lookup by its id no
     * longer returns the stub. The null check inflates it once and reuses the resulting container
     * afterwards.
     */
    public final void inflateMainMessages() {
        if (mainMessagesView == null) {
            mainMessagesView = (ViewGroup)((ViewStub) activity.findViewById(IdRes.main_messages)).inflate();
        }
    }
}
