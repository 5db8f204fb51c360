/*
 * Lists the members of the conversation whose id arrives as the "ConversationId" intent extra, and
 * opens a contact screen for a tapped member, chosen by conversation type. onCreate loads the
 * members, builds the adapter and registers a broadcast receiver and an EventBus subscriber. A
 * conversation-changed broadcast or a LabelHolder event naming this conversation reloads the
 * members into the same adapter. A friend-deactivated broadcast hides that friend's invite button
 * in the visible rows. onDestroy unregisters both listeners and releases the adapter, so the
 * registration in onCreate and the cleanup there must stay paired.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.ConversationMember;
import app.conversation.RawConversationMember;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.data.setting.LabelHolder;
import app.ui.adapter.GroupChatInfoAdapter;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.DebugLogger;
import app.util.MessageTools;
import contacts.ContactFieldKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.activity.ContactInfoActivity.Type;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class MessageChatGroupInfoActivity extends DTActivity implements View.OnClickListener {
    public Activity activity;
    public LinearLayout backLayout;
    public TextView numberText;
    public ListView memberList;
    public GroupChatInfoAdapter adapter;
    /**
     * Replaced in onCreate by the intent extra; the receiver and the event handler compare
     * incoming ids against it.
     */
    public String conversationId = "";
    public ArrayList<ConversationMember> members;
    public Button createGroupButton;
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (BroadcastActions.ACTION_FRIEND_DEACTIVATED.equals(intent.getAction())) {
                // -1 is the default when the extra is absent, and such broadcasts are ignored.
                long friendId = intent.getLongExtra("extra_userid", -1);
                if (friendId != -1) {
                    hideInviteButton(friendId);
                }
            } else if (BroadcastActions.ACTION_CONVERSATION_CHANGED.equals(intent.getAction())) {
                String conversationId = intent.getStringExtra(BroadcastActions.EXTRA_CONVERSATION_ID);
                if (MessageChatGroupInfoActivity.this.conversationId.equals(conversationId)) {
                    // Members are read by an id lookup of this screen's conversation. The id check above
                    // only decides whether to reload.
                    Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
                    members = conversation.getMembers();
                    // A null member list becomes an empty one so the adapter always receives a
                    // list.
                    if (members == null) {
                        members = new ArrayList<>();
                    }
                    // The type comes from the conversation loaded in onCreate, while the members
                    // come from the lookup just made.
                    adapter.filterItems(members, MessageChatGroupInfoActivity.this.conversation.getConversationType());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    public Conversation conversation;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.messages_group_chat_infolist);
        activity = this;
        conversationId = getIntent().getStringExtra("ConversationId");
        // The conversation and its members come from two lookups by the same id; a null member
        // list is replaced by an empty one.
        conversation = ConversationManager.getInstance()
                .getConversationById(conversationId);
        members = ConversationManager.getInstance()
                .getConversationById(conversationId).getMembers();
        if (members == null) {
            members = new ArrayList<>();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastActions.ACTION_CONVERSATION_CHANGED);
        filter.addAction(BroadcastActions.ACTION_FRIEND_DEACTIVATED);
        registerReceiver(this.receiver, filter);

        initViews();
        setupList();

        // Subscribes onEventMainThread; onDestroy unregisters it.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(this.receiver);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        if (adapter != null) {
            adapter.release();
        }
    }

    public void initViews() {
        backLayout = (LinearLayout) findViewById(IdRes.group_chat_infolist_back);
        numberText = (TextView) findViewById(IdRes.group_chat_infolist_num);
        memberList = (ListView) findViewById(IdRes.group_chat_infolist_list);
        createGroupButton = (Button) findViewById(IdRes.btn_create_group);
    }

    public void setupList() {
        backLayout.setOnClickListener(this);
        createGroupButton.setOnClickListener(this);
        // The count is shown in parentheses, for example 3 members gives "(3)". An empty list
        // shows no text.
        if (members.size() > 0) {
            numberText.setText("(" + members.size() + ")");
        } else {
            numberText.setText("");
        }

        adapter = new GroupChatInfoAdapter(this, members, conversation.getConversationType());
        memberList.setAdapter(adapter);
        memberList.setOnItemClickListener(itemClickListener);
        if (conversation != null) {
            String userNumber = AppInfo.getInstance().getUserNumber();
            // Only the current user, when matched as the group owner, gets the create button made
            // visible. Any other user keeps the visibility set by the layout.
            if (userNumber.equals(conversation.getGroupOwnerId())) {
                createGroupButton.setVisibility(View.VISIBLE);

                // For types 6 and 7 the button reads create broadcast; other types keep the
                // layout's text.
                if( conversation.getConversationType() == 7
                		|| conversation.getConversationType() == 6){
                	createGroupButton.setText(StringIds.create_broadcast);
                }
            }
        }
    }

    /**
     * getChildAt indexes only the row views the ListView currently holds, so the loop stops at the
     * first missing child even when the adapter has more items. Only non-clickable invite buttons
     * are checked, and their tag is read as a Long user id. The first match hides the button,
     * shows the arrow and ends the search.
     */
    public final void hideInviteButton(long friendId) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View convertView = memberList.getChildAt(i);
            if (convertView == null) {
                return;
            }
            Button inviteBtn = (Button) convertView.findViewById(IdRes.group_chat_infolist_item_invite);
            if (!inviteBtn.isClickable()) {
                long userId = (Long) inviteBtn.getTag();
                TZLog.d("MessageChatGroupInfoActivity", "invite userId: " + userId + ", friendId: " + friendId);
                if (friendId == userId) {
                    inviteBtn.setVisibility(View.GONE);
                    ImageView arrowImage = (ImageView) convertView.findViewById(IdRes.group_chat_infolist_item_arrow);
                    arrowImage.setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onMemberClick(position);
        }
    };

    /**
     * Ignores taps past the adapter's count or on a null item, then dispatches by conversation
     * type: 0 opens the member's contact info, types accepted by ResultCodes.isTypeFiveToSeven
     * open group member info, and 3 opens a card member. Any other type is only logged.
     */
    public final void onMemberClick(int index) {
        DebugLogger.logFlag("onClickMemberItem index " + index + " < " + adapter.getCount(), index  < adapter.getCount());
        if (index >= adapter.getCount()) {
            return;
        }
        ConversationMember member = adapter.getItem(index);
        DebugLogger.logObject("onClickMemberItem member should not be null", member);
        if (member == null) {
            return;
        }

        if (conversation.getConversationType() == 0) {
            openMemberInfo(member);
        } else if (ResultCodes.isTypeFiveToSeven(conversation.getConversationType())) {
            // For these types the member is cast to RawConversationMember, so the members of such
            // conversations must be of that class.
            openGroupMemberInfo((RawConversationMember) member);
        } else if (conversation.getConversationType() == 3) {
            openCardMember(member);
        } else {
            DebugLogger.logFlag(" Unknonw conversation type", false);
        }
    }

    /**
     * The member's user id must parse as a long. If no contact matches, nothing opens. A contact
     * with a positive social id and a found social element opens FacebookDetailActivity; every
     * other found contact opens the contact info screen.
     */
    public final void openMemberInfo(ConversationMember member) {
        long userId = Long.parseLong(member.getUserId());
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
        if (contact != null) {
            if (contact.getSocialID() > 0) {
                DTSocialContactElement socialContact = ContactDataMgr.getInstance().findSocialByUserId(contact.getUserId());
                if (socialContact == null) {
                    ContactInfoActivity.startContactInfo(activity, Type.INFO, contact, -1);
                } else {
                    FacebookDetailActivity.start(activity, socialContact);
                }
            } else {
                ContactInfoActivity.startContactInfo(activity, Type.INFO, contact, -1);
            }
        }
    }

    /**
     * Tries three targets in order. First the app contact with this user id, then a system contact
     * whose phone is the member's raw source id (request code 5020). Otherwise it builds a card
     * holding that phone under the main label, with a name from MessageTools.
     */
    public final void openGroupMemberInfo(RawConversationMember member) {
        long userId = Long.parseLong(member.getUserId());
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaContactByUserId(userId);
        if (contact != null) {
            ContactInfoActivity.startContactInfo(activity, Type.INFO, contact, -1);
        } else {
            String phone = member.getSrcRawId();
            ContactListItemModel systmContact = ContactDataMgr.getInstance().findContactByPhone(phone);
            if (systmContact != null) {
                TZLog.d("MessageChatGroupInfoActivity", "onClickMemberItem navigate to system contact");
                ContactInfoActivity.startContactInfo(activity, Type.TYPE_SYSTEM, systmContact, 5020);
            } else {
                String name = MessageTools.getConversationMemberName(conversation.getConversationType(), member.getConversationId(), member.getSrcRawId());
                ContactBean contactBean = new ContactBean();
                ArrayList<Map<String, String>> numbers = new ArrayList<Map<String, String>>();
                Map<String, String> numberItem = new HashMap<String, String>();
                numberItem.put(ContactFieldKeys.personPhoneLabel, DTApplication.getInstance().getString(StringIds.contacts_type_main));
                numberItem.put(ContactFieldKeys.personPhone, phone);
                contactBean.setDisplayName(name);
                numbers.add(numberItem);
                contactBean.setPhoneArray(numbers);
                ContactInfoActivity.startContactInfo(activity, Type.CARD, contactBean, 0);
            }
        }
    }

    /**
     * The member's user id is used as the phone number.
     */
    public final void openCardMember(ConversationMember member) {
        String phone = member.getUserId();
        // throws NumberFormatException for a non-numeric id
        Long.parseLong(phone);

        // A system contact with this phone opens with request code 5020. Otherwise a card is built
        // that uses the id as both display name and phone.
        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(member.getUserId());
        if (contact != null) {
            ContactInfoActivity.startContactInfo(activity, Type.TYPE_SYSTEM, contact, 5020);
        } else {
            ContactBean contactBean = new ContactBean();
            ArrayList<Map<String, String>> numbers = new ArrayList<Map<String, String>>();
            Map<String, String> numberItem = new HashMap<String, String>();
            numberItem.put(ContactFieldKeys.personPhoneLabel, DTApplication.getInstance().getString(StringIds.contacts_type_main));
            numberItem.put(ContactFieldKeys.personPhone, phone);
            contactBean.setDisplayName(member.getUserId());
            numbers.add(numberItem);
            contactBean.setPhoneArray(numbers);
            ContactInfoActivity.startContactInfo(activity, Type.CARD, contactBean, 0);
        }
    }

    /**
     * Routes the back layout and the create button, the two views given this listener in
     * setupList.
     */
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.group_chat_infolist_back) {
            finish();
        } else if (id == IdRes.btn_create_group) {
            createGroup();
        }
    }

    /**
     * The conversation id must parse as a long; it is passed as the "conversation_id" extra.
     * Finishing afterwards keeps this screen out of the back stack.
     */
    public final void createGroup() {
        long conversationId = Long.parseLong(conversation.getConversationId());
        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra("conversation_id", conversationId);
        startActivity(intent);
        finish();
    }

    /**
     * Runs on the main thread; only an event whose label equals this conversation's id reloads the
     * list, using the same steps as the broadcast receiver.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LabelHolder holder) {
        TZLog.d("MessageChatGroupInfoActivity", "handle temporary group refresh event, conversation id = " + holder.label);
        if (conversationId.equals(holder.label)) {
            members = ConversationManager.getInstance()
                    .getConversationById(conversationId).getMembers();
            if (members == null) {
                members = new ArrayList<ConversationMember>();
            }
            adapter.filterItems(members, conversation.getConversationType());
            adapter.notifyDataSetChanged();
        }
    }
}
