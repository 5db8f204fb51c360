/*
 * Lets the user pick recipients for messages and sends them; the messages arrive as a
 * colon-separated string of ChatManager keys in the "contents" extra. A radio group chooses
 * between two contact lists. forwardMode 1 uses the in-app list, forwards through ChatManager to
 * each contact or group and then finishes. forwardMode 2 uses the system list: it checks every
 * message type against the targets, forwards to groups and hands the contacts to ComposeSmsUtil.
 * Numbers that come back, through a StringListHolder event or onActivityResult, are normalised and
 * sent with sendForwardSms before the screen finishes.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import app.data.setting.Counter;
import app.data.setting.StringListHolder;
import app.core.ChatManager;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import i.a.a.a.sms.SmsUtil;
import app.util.ComposeSmsUtil;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.ContactsListView;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageForwardActivity extends DTActivity implements View.OnClickListener {
    public Button cancelButton;
    public Button sendButton;
    public ContactsListView appContactsList;
    public ContactsListView systemList;
    public RadioGroup radioGroup;
    /**
     * Colon-joined message keys such as "k1:k2:". They are passed unchanged to every ChatManager
     * forward call and split again in checkMessageTypes.
     */
    public String contents;
    /**
     * 1 selects in-app contacts and 2 selects system contacts; the radio group sets it and
     * sendSelected reads it.
     */
    public int forwardMode;

    public void initViews() {
        this.cancelButton = (Button) this.findViewById(IdRes.forward_users_cancel);
        this.sendButton = (Button) this.findViewById(IdRes.forward_users_send);
        this.appContactsList = (ContactsListView) this.findViewById(IdRes.v_contact_elrania_list);
        this.systemList = (ContactsListView) this.findViewById(IdRes.v_contact_system_list);
        this.radioGroup = (RadioGroup) this.findViewById(IdRes.forward_radio_group);
        // Only the in-app list gets a mode here. The system list gets mode 2 later, the first time
        // the SMS option is picked before its data has loaded.
        this.appContactsList.setMode(1);
        this.forwardMode = 1;
    }

    public void bindListeners() {
        this.cancelButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
        this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(final RadioGroup radioGroup, final int n) {
                if (n == IdRes.forward_free_rb) {
                    appContactsList.setVisibility(View.VISIBLE);
                    systemList.setVisibility(View.GONE);
                    // Switching lists clears the hidden list's selection, so only choices in the
                    // visible list can be sent.
                    systemList.clearSelectedContacts();
                    forwardMode = 1;
                    KeyboardUtil.hideSoftKeyboard(MessageForwardActivity.this);
                } else if (n == IdRes.forward_sms_rb) {
                    systemList.setVisibility(View.VISIBLE);
                    appContactsList.setVisibility(View.GONE);
                    appContactsList.clearSelectedContacts();
                    forwardMode = 2;
                    if (!systemList.isDataLoaded()) {
                        systemList.setMode(2);
                    }
                    KeyboardUtil.hideSoftKeyboard(MessageForwardActivity.this);
                }
            }
        });
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(LayoutRes2.activity_messages_forward);
        this.contents = this.getIntent().getStringExtra("contents");
        TZLog.i("ChatApp", "MessageForwardActivity......contents=" + this.contents);
        this.initViews();
        this.bindListeners();
        // Subscribes to StringListHolder events, which carry chosen numbers back and end the
        // screen; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final StringListHolder stringListHolder) {
        // names holds the target numbers, and name is passed to sendForwardSms as its first
        // argument.
        this.forwardToPhoneNumbers(stringListHolder.names, stringListHolder.name);
        this.finish();
    }

    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        super.onActivityResult(n, n2, intent);
        // Accepts only RESULT_OK (-1) with data for request code 7000. An absent or empty
        // targetPNList leaves the screen open.
        if (n2 == -1 && intent != null && n == 7000) {
            final ArrayList<String> stringArrayListExtra = intent.getStringArrayListExtra("targetPNList");
            final String stringExtra = intent.getStringExtra("selectedPPN");
            if (stringArrayListExtra != null && !stringArrayListExtra.isEmpty()) {
                this.forwardToPhoneNumbers(stringArrayListExtra, stringExtra);
                this.finish();
            }
        }
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == IdRes.forward_users_cancel) {
            this.finish();
        } else if (id == IdRes.forward_users_send) {
            this.sendSelected();
        }
    }

    /**
     * n is set only in mode 1, so mode 1 forwards and finishes at once while mode 2 goes through
     * forwardMessages. In mode 2 the text last typed into the system list becomes one more
     * contact, and the list is created if nothing was selected. Any other mode sends nothing.
     */
    public final void sendSelected() {
        ArrayList<ContactAndGroupModel> list = null;
        int n = 0;
        if (this.forwardMode == 1) {
            list = this.appContactsList.getSelectedList();
            n = 1;
        } else if (this.forwardMode == 2) {
            list = this.systemList.getSelectedList();
            final ContactListItemModel lastInputTextModel = this.systemList.getLastInputTextModel();
            if (lastInputTextModel != null) {
                if (list == null) {
                    list = new ArrayList<ContactAndGroupModel>();
                }
                final ContactAndGroupModel e = new ContactAndGroupModel();
                e.contactModel = lastInputTextModel;
                list.add(e);
            }
        }
        if (n != 0) {
            this.forwardToTargets(list);
            this.finish();
        } else if (this.forwardMode == 2) {
            this.forwardMessages(list);
        }
    }

    /**
     * A null target set (nothing usable selected) or a blocking message type ends the screen
     * without sending. Groups are forwarded first. If contacts remain, the screen stays open after
     * handing them to ComposeSmsUtil; otherwise it finishes.
     */
    public final void forwardMessages(final ArrayList<ContactAndGroupModel> list) {
        final ForwardTargets buildTargets = this.buildTargets(list);
        if (buildTargets == null) {
            this.finish();
            return;
        }
        if (!this.checkForwardable(buildTargets)) {
            this.finish();
            return;
        }
        if (buildTargets.groups != null && !buildTargets.groups.isEmpty()) {
            for (int i = 0; i < buildTargets.groups.size(); ++i) {
                final ChatManager instance = ChatManager.getInstance();
                final GroupModel groupModel = buildTargets.groups.get(i);
                final String contents = this.contents;
                instance.forwardToGroupType(groupModel, contents);
            }
        }
        if (buildTargets.contacts == null || buildTargets.contacts.isEmpty()) {
            this.finish();
        } else {
            ComposeSmsUtil.sendToContacts(this, buildTargets.contacts, "", true);
        }
    }

    /**
     * On failure posts a Counter that carries the blocking type, or -1 for a missing message, for
     * any subscriber to report. It returns true only for code 0.
     */
    public final boolean checkForwardable(final ForwardTargets compoundMessagesForwardTargets) {
        final int checkMessageTypes = this.checkMessageTypes(this.contents, compoundMessagesForwardTargets);
        if (checkMessageTypes == 0) {
            return true;
        }
        final Counter counter = new Counter();
        counter.count = checkMessageTypes;
        EventBus.getDefault().post(counter);
        return false;
    }

    // Returns the type of the first message that cannot be forwarded to these targets, -1 if a message is missing, else 0
    public final int checkMessageTypes(final String s, final ForwardTargets compoundMessagesForwardTargets) {
        int n = 0;
        String[] split;
        for (int length = (split = s.split(":")).length, i = 0; i < length; ++i) {
            final String s2 = split[i];
            DTMessage cachedMessage = ChatManager.getInstance().getMessageByKey(s2);
            if (cachedMessage == null) {
                cachedMessage = ChatManager.getInstance().getCachedMessage(s2);
            }
            if (cachedMessage != null) {
                if (cachedMessage.getMsgType() == 9 || cachedMessage.getMsgType() == 5 || cachedMessage.getMsgType() == 94) {
                    n = cachedMessage.getMsgType();
                    break;
                }
                if (compoundMessagesForwardTargets.contacts != null) {
                    if (compoundMessagesForwardTargets.contacts.size() > 1) {
                        if (cachedMessage.getMsgType() == 2 || cachedMessage.getMsgType() == 6 || cachedMessage.getMsgType() == 3 || cachedMessage.getMsgType() == 17 || cachedMessage.getMsgType() == 18 || cachedMessage.getMsgType() == 19) {
                            return cachedMessage.getMsgType();
                        }
                        if (cachedMessage.getMsgType() == 91 || cachedMessage.getMsgType() == 92 || cachedMessage.getMsgType() == 93) {
                            return cachedMessage.getMsgType();
                        }
                    }
                }
            } else {
                n = -1;
            }
        }
        return n;
    }

    /**
     * Sorts the selections into groups and contacts. An entry with a group goes to groups even if
     * it also has a contact, and an entry with neither is skipped. Each list stays null until its
     * first entry, so a non-empty input can still produce both lists null.
     */
    public final ForwardTargets buildTargets(final ArrayList<ContactAndGroupModel> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        final ForwardTargets compoundMessagesForwardTargets = new ForwardTargets();
        for (final ContactAndGroupModel contactAndGroupModel : list) {
            if (contactAndGroupModel.groupModel != null) {
                if (compoundMessagesForwardTargets.groups == null) {
                    compoundMessagesForwardTargets.groups = new ArrayList<GroupModel>();
                }
                compoundMessagesForwardTargets.groups.add(contactAndGroupModel.groupModel);
            } else {
                if (contactAndGroupModel.contactModel == null) {
                    continue;
                }
                if (compoundMessagesForwardTargets.contacts == null) {
                    compoundMessagesForwardTargets.contacts = new ArrayList<ContactListItemModel>();
                }
                compoundMessagesForwardTargets.contacts.add(contactAndGroupModel.contactModel);
            }
        }
        return compoundMessagesForwardTargets;
    }

    /**
     * For an entry holding both a group and a contact, the group is used; entries with neither are
     * ignored. Null or empty input sends nothing.
     */
    public final void forwardToTargets(final ArrayList<ContactAndGroupModel> list) {
        if (list != null) {
            if (list.isEmpty()) {
                return;
            }
            for (int i = 0; i < list.size(); ++i) {
                final ContactAndGroupModel contactAndGroupModel = list.get(i);
                if (contactAndGroupModel.groupModel != null) {
                    ChatManager.getInstance().forwardToGroup(contactAndGroupModel.groupModel, this.contents);
                } else if (contactAndGroupModel.contactModel != null) {
                    ChatManager.getInstance().forwardToContact(contactAndGroupModel.contactModel, this.contents);
                }
            }
            return;
        }
    }

    /**
     * Numbers are first processed by SmsUtil, then each result goes through DtUtil's
     * normalisation. A single sendForwardSms call then carries all of them together with s and
     * contents.
     */
    public final void forwardToPhoneNumbers(final ArrayList<String> list, final String s) {
        final ArrayList<String> processPhoneNumbers = SmsUtil.processPhoneNumbers(list);
        final ArrayList<String> list2 = new ArrayList<String>();
        final Iterator<String> iterator = processPhoneNumbers.iterator();
        while (iterator.hasNext()) {
            list2.add(DtUtil.removePrefixZeroAndNonDigialCharacterOfPhoneNumber(iterator.next()));
        }
        ChatManager.getInstance().sendForwardSms(s, list2, this.contents);
    }

    /**
     * Result of buildTargets. Either list is null rather than empty when no entry of that kind was
     * selected.
     */
    public static class ForwardTargets {
        public ArrayList<GroupModel> groups;
        public ArrayList<ContactListItemModel> contacts;
    }

}
