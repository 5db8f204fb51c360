package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.callhistory.db.DBContactManager;
import app.core.ContactDataMgr;
import app.core.InviteContactCache;
import app.resources.IdRes;
import app.resources.StringIds;
import app.ui.adapter.InviteContactAdapter;
import app.util.BroadcastActions;
import app.util.SmsUtil;
import app.util.ToolsForEmail;

import me.elrania.app.im.entity.InviteContactListItemModel;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.log.TZLog;

/**
 * Lets the user pick friends to invite through one channel (the Type): phone contacts for SMS,
 * email addresses for EMAIL, Facebook friends for FACEBOOK. The invite button hands the picked
 * ones to the SMS app or the mail app (which record the invite with the server), or, for
 * Facebook, to the leave-a-message screen. "bonus" says whether the invite earns credits;
 * a group id and name make it an invitation into that group; "share" sends the share text instead
 * of an invitation.
 */
public class InviteActivity extends DTActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "InviteActivity";

    public enum Type {
        SMS, EMAIL, FACEBOOK
    }

    public Type type;
    public boolean bonus;
    public boolean share;
    public boolean forSendMoney;
    public long groupId;
    public String groupName;

    public ListView listView;
    public TextView emptyView;
    public Button inviteButton;
    public InviteContactAdapter adapter;

    public final ArrayList<InviteContactListItemModel> contacts = new ArrayList<>();
    public final ArrayList<InviteContactListItemModel> selectedContacts = new ArrayList<>();
    public final ArrayList<DTSocialContactElement> facebookContacts = new ArrayList<>();
    public final ArrayList<DTSocialContactElement> selectedFacebookContacts = new ArrayList<>();

    public static void startInvite(Activity activity, Type type, boolean bonus) {
        start(activity, type, bonus, false, false, 0L, null);
    }

    public static void startShareInvite(Activity activity, Type type, boolean bonus) {
        start(activity, type, bonus, true, false, 0L, null);
    }

    public static void startInviteWithOptions(Activity activity, Type type, boolean bonus, boolean forSendMoney) {
        start(activity, type, bonus, false, forSendMoney, 0L, null);
    }

    public static void launchInvite(Activity activity, Type type, boolean bonus, long groupId, String groupName) {
        start(activity, type, bonus, false, false, groupId, groupName);
    }

    private static void start(Activity activity, Type type, boolean bonus, boolean share, boolean forSendMoney, long groupId, String groupName) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, InviteActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("bonus", bonus);
        intent.putExtra("share", share);
        intent.putExtra("forSendMoney", forSendMoney);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        type = (Type) intent.getSerializableExtra("type");
        if (type == null) {
            type = Type.SMS;
        }
        bonus = intent.getBooleanExtra("bonus", false);
        share = intent.getBooleanExtra("share", false);
        forSendMoney = intent.getBooleanExtra("forSendMoney", false);
        groupId = intent.getLongExtra("groupId", 0L);
        groupName = intent.getStringExtra("groupName");
        TZLog.i(TAG, "invite type=" + type + " bonus=" + bonus + " share=" + share + " groupId=" + groupId);

        setContentView(buildContentView());
        loadContacts();
        registerReceiver(contactsLoaded, new IntentFilter(BroadcastActions.INVITE_CONTACTS_LOADED));
        // As the credits invite screen does before it opens this one: an empty cache is read now.
        if (type == Type.EMAIL && InviteContactCache.getInstance().getSelectedContacts() != null
                && InviteContactCache.getInstance().getSelectedContacts().isEmpty()) {
            DBContactManager.readEmailArrayAsync();
        } else if (type == Type.SMS && InviteContactCache.getInstance().getCandidateContacts() != null
                && InviteContactCache.getInstance().getCandidateContacts().isEmpty()) {
            DBContactManager.readPinyinSortedContacts();
        }
    }

    /** The cache is read in the background; its broadcast brings the list up to date. */
    private final BroadcastReceiver contactsLoaded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadContacts();
        }
    };

    @Override
    public void onDestroy() {
        unregisterReceiver(contactsLoaded);
        super.onDestroy();
    }

    /**
     * Back row, the list (or a "no contacts" line when it is empty) and the invite button.
     */
    private View buildContentView() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView back = new TextView(this);
        back.setId(IdRes.invite_back);
        back.setText(StringIds.back);
        back.setOnClickListener(this);
        root.addView(back, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(this);
        emptyView.setId(IdRes.invite_no_contacts);
        emptyView.setText(StringIds.no_contact);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        inviteButton = new Button(this);
        inviteButton.setId(IdRes.invite_button);
        inviteButton.setText(StringIds.invite_user);
        inviteButton.setOnClickListener(this);
        root.addView(inviteButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }

    /**
     * Phone contacts and email addresses come from the invite contact cache the invite screens
     * fill; Facebook friends who are not users yet come from the contact data.
     */
    public final void loadContacts() {
        Object list;
        if (type == Type.FACEBOOK) {
            facebookContacts.clear();
            facebookContacts.addAll(ContactDataMgr.getInstance().getSocialContactsWithoutUser());
            list = facebookContacts;
        } else {
            contacts.clear();
            ArrayList<InviteContactListItemModel> cached = type == Type.EMAIL
                    ? InviteContactCache.getInstance().getSelectedContacts()
                    : InviteContactCache.getInstance().getCandidateContacts();
            if (cached != null) {
                contacts.addAll(cached);
            }
            list = contacts;
        }
        if (adapter == null) {
            adapter = new InviteContactAdapter(this, list, type);
            listView.setAdapter(adapter);
        } else {
            adapter.refresh(list);
            adapter.notifyDataSetChanged();
        }
        boolean empty = adapter.getCount() == 0;
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        listView.setVisibility(empty ? View.GONE : View.VISIBLE);
        updateInviteButton();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = adapter.getItem(position);
        if (type == Type.FACEBOOK) {
            DTSocialContactElement elem = (DTSocialContactElement) item;
            if (!selectedFacebookContacts.remove(elem)) {
                selectedFacebookContacts.add(elem);
            }
            adapter.setSelectedFacebookContacts(selectedFacebookContacts);
        } else {
            InviteContactListItemModel model = (InviteContactListItemModel) item;
            InviteContactListItemModel found = null;
            for (InviteContactListItemModel selected : selectedContacts) {
                if (adapter.isSameContact(selected, model)) {
                    found = selected;
                    break;
                }
            }
            if (found != null) {
                selectedContacts.remove(found);
            } else {
                selectedContacts.add(model);
            }
            adapter.otherSelected.clear();
            adapter.otherSelected.addAll(selectedContacts);
        }
        adapter.notifyDataSetChanged();
        updateInviteButton();
    }

    private void updateInviteButton() {
        int count = type == Type.FACEBOOK ? selectedFacebookContacts.size() : selectedContacts.size();
        inviteButton.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.invite_back) {
            finish();
        } else if (id == IdRes.invite_button) {
            sendInvites();
        }
    }

    /**
     * SMS numbers are joined with ";" for the SMS app; emails go as the recipients of one mail.
     */
    public final void sendInvites() {
        if (type == Type.FACEBOOK) {
            if (selectedFacebookContacts.isEmpty()) {
                return;
            }
            Intent intent = new Intent(this, InviteLeaveMessageActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("bonus", Boolean.valueOf(bonus));
            startActivity(intent);
            finish();
            return;
        }
        if (selectedContacts.isEmpty()) {
            return;
        }
        if (type == Type.SMS) {
            StringBuilder numbers = new StringBuilder();
            for (InviteContactListItemModel model : selectedContacts) {
                numbers.append(model.getRawData()).append(';');
            }
            if (share) {
                SmsUtil.sendShareSms(this, numbers.toString());
            } else if (groupId != 0) {
                SmsUtil.sendGroupInviteSms(this, numbers.toString(), groupId);
            } else {
                SmsUtil.sendInviteSms(this, numbers.toString(), bonus);
            }
        } else {
            String[] emails = new String[selectedContacts.size()];
            for (int i = 0; i < emails.length; i++) {
                emails[i] = selectedContacts.get(i).getRawData();
            }
            if (share) {
                ToolsForEmail.shareAppByEmail(this, emails);
            } else {
                ToolsForEmail.sendInviteEmail(this, emails, bonus, groupId, groupId != 0 ? groupName : null, forSendMoney);
            }
        }
    }
}
