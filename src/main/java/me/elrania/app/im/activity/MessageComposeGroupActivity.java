/*
 * Lets the user pick contacts or groups and then does one of three things, depending on the
 * integer group type from the launching intent: opens an existing group chat, asks the group
 * manager to create a chat group, or hands the recipients to the SMS or broadcast group service.
 * The done button drives everything. onClick validates the selection, forwardSingleGroup
 * short-circuits to a single selected group, and otherwise createGroupFromSelection or
 * sendToSelectedContacts runs. Results arrive asynchronously, through the add-group callback
 * matched by cookie or through EventBus holder events, and each successful path finishes the
 * activity.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.group.GroupServiceManager;
import app.group.GroupUtils;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.GroupManager;
import app.core.GroupResponseListener;
import app.util.BroadcastActions;
import app.util.ComposeSmsUtil;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NetworkUtil;
import app.util.SmsTipsPrefs;
import app.util.ToastUtil;
import app.conversation.Conversation;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.data.setting.GroupHolder;
import app.data.setting.StringListHolder;
import app.conversation.ConversationManager;
import app.galderia.GaldeRiaDataManager;
import app.sms.SmsChatUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import me.elrania.app.im.datatype.ContactAndGroupModel;
import me.elrania.app.im.datatype.DTAddGroupCmd;
import me.elrania.app.im.datatype.DTUpdateGroupUsersCmd;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.view.ContactsListView;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageComposeGroupActivity extends DTActivity  implements View.OnClickListener, GroupResponseListener {
    /**
     * Read once in onCreate from the "group_type" extra, defaulting to 2; later branches test it
     * against 2, 7, 8 and 9 and through GroupUtils.isSpecialGroupType.
     */
    public int groupType;
    public TextView titleView;
    public ContactsListView contactsList;
    public Button doneButton;
    /**
     * Cookies of group-creation requests sent from this screen; onAddGroupResponse lets a response
     * proceed only when its cookie is in here.
     */
    public Vector<Integer> pendingCookies;
    public TextView tipView;
    /**
     * Owns the delayed runnables posted by the receiver, so onDestroy can cancel them all with one
     * call.
     */
    public Handler handler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_message_compose_group);
        groupType = getIntent().getIntExtra("group_type", 2);
        initViews();
        // From TIRAMISU on, the receiver must declare its export state; NOT_EXPORTED limits it to
        // broadcasts from this app. Below it, ContextCompat sets the same limit through the
        // manifest's signature permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_COMPOSE_TRIGGER),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(this, receiver, new IntentFilter(BroadcastActions.ACTION_COMPOSE_TRIGGER),
                    ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Types 9 and 7 switch the list to mode 2 and the SMS view, and all other types to mode 1
        // with the search hint. In each branch only type 9 or type 8 skips setGroupShowFlag(2).
        if(groupType == 9 
            || groupType == 7) { // SMS broadcast or SMS group
            if(groupType != 9){
                contactsList.setGroupShowFlag(2);
            }
            contactsList.setMode(2);  
            contactsList.setIsFromSMSView(true);
        }else {
            if(groupType != 8){
                contactsList.setGroupShowFlag(2);
            }
            contactsList.setMode(1);          
            contactsList.setSearchBarHint(getString(StringIds.compose_elrania_search_hint));
        }
        
        updateTitleForGroupType();
        
        // Created before the listener registration on the next line, so an add-group callback
        // never reads a null vector.
        pendingCookies = new Vector<Integer>();
        GroupManager.getInstance().addGroupListener(this);
        EventBus.getDefault().register(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
        		WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the receiver's pending runnables so the delayed performClick cannot run after
        // the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        contactsList.clearInput();
        GroupManager.getInstance().removeGroupListener(this);
        EventBus.getDefault().unregister(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }
    
    /**
     * On ACTION_COMPOSE_TRIGGER it schedules two steps on the main handler. After 1000 ms an
     * ACTION_COMPOSE_RESULT broadcast goes out through the application, and after 2000 ms the done
     * button is clicked, taking the same path as a user tap.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.d("MessageComposeGroupActivity","onReceive, action:" + intent.getAction());   
            if (BroadcastActions.ACTION_COMPOSE_TRIGGER.equals(intent.getAction())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DTApplication.getInstance()
                                .sendBroadcast(new Intent(BroadcastActions.ACTION_COMPOSE_RESULT));
                    }
                }, 1000);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doneButton.performClick();
                    }
                }, 2000);
            }
        }
    };
    
    /**
     * Receives a created group through EventBus on the main thread; holder.group must be a
     * HybridGroup or the cast throws. Both branches open the group chat and finish, and the flag
     * stays false when the sub user list is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupHolder holder) {
        final HybridGroup group = (HybridGroup) holder.group;
        group.isFirstEnterChat = true;
        setResult(RESULT_OK);
        boolean hasSpecialUser = false;
        if(group.getSubUserList() != null) {
            // a sub user with id -2 switches on the chat flag
            for(ContactListItemModel user : group.getSubUserList()) {
                if(user.getUserId() == -2L) {
                    hasSpecialUser = true;
                    break;
                }
            }
            
            ChatManager.getInstance().changeViewToGroupChatWithFlag(String.valueOf(group.getGroupId()), group, this, hasSpecialUser);
            this.finish();
        } else {
            ChatManager.getInstance().changeViewToGroupChatWithFlag(String.valueOf(group.getGroupId()), group, this, hasSpecialUser);
            this.finish();
        }
    }
    
    /**
     * Ends this screen and opens an SMS chat with holder.name and holder.names; the waiting dialog
     * is shown only when the launching intent carries an action.
     */
    @Subscribe
    (threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StringListHolder holder) {
        ChatManager.getInstance().redirectToLoginAndFinish(this);
        if(getIntent().getAction() != null) {
            showWaitingDialog(StringIds.wait);
        }
        this.setResult(RESULT_OK);
        this.finish();
        SmsChatUtil.openSmsChatWithNumbers(this, holder.name, holder.names);
    }
    
    /**
     * Drops the final character of a string resource, e.g. "Tip." becomes "Tip"; an empty resource
     * string would make substring(0, -1) throw.
     */
    public final String getStringWithoutLastChar(int resId){
        String originString = getString(resId);
        return originString.substring(0, originString.length() - 1);
    }
    
    /**
     * Flattens the selection into user ids and returns null when nothing is selected. A group adds
     * all its users except the one whose id string equals the own user number, a contact adds its
     * own id, and null entries are skipped. Ids are not de-duplicated, so a user in two selected
     * groups appears twice.
     */
    public final ArrayList<Long> getSelectedUserIds() {
    	ArrayList<ContactAndGroupModel> list = contactsList.getSelectedList();
    	
        if((list == null) || (list.isEmpty())) {
        	return null;
        }
        ArrayList<Long> userIds = new ArrayList<Long>();
        for(int i = 0; i < list.size(); i++) {
        	ContactAndGroupModel model = list.get(i);
        	if(model != null ) {
	        	if(model.groupModel != null) {
	        		for(ContactListItemModel users : model.groupModel.getAllUserList()) {
	        			if(!AppInfo.getInstance().getUserNumber().equals(String.valueOf(users.getUserId()))) {
	        				userIds.add(users.getUserId());
	        			}
	        		}
	        	} else if(model.contactModel != null) {
	        		userIds.add(model.contactModel.getUserId());
	        	}
        	}
        }
        
        return userIds;
    }
    
    /**
     * Flattens the selection into contact models the same way as getSelectedUserIds. Outside type
     * 8, the contact built from the last typed input is also used: with an empty selection it
     * becomes the only result, otherwise it is appended at the end. An empty selection with no
     * typed contact, or in type 8, gives null.
     */
    public final ArrayList<ContactListItemModel> getSelectedContacts(){
        ArrayList<ContactAndGroupModel> list = contactsList.getSelectedList();     
        if((list == null) || (list.isEmpty())) {
            if(groupType != 8) {
                ContactListItemModel contact = contactsList.getLastInputTextModel();
                if(contact == null) {
                    return null;
                }else{
                    ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
                    contacts.add(contact);
                    return contacts;
                }
            }
            return null;
        }
        ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
        for(ContactAndGroupModel model : list){
            if(model.groupModel != null) {
                for(ContactListItemModel user : model.groupModel.getAllUserList()) {
                    if(!AppInfo.getInstance().getUserNumber().equals(String.valueOf(user.getUserId()))) {
                        contacts.add(user);
                    }
                }
            }else if(model.contactModel != null) {
                contacts.add(model.contactModel);
            }         
        }
        if(groupType != 8) {
            ContactListItemModel contact = contactsList.getLastInputTextModel();
            if(contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }
    
    public final void initViews() {
        View backView = findViewById(IdRes.v_back);
        titleView = (TextView)findViewById(IdRes.tv_title);
        tipView = (TextView)findViewById(IdRes.tv_compose_broadcast_tip);
        doneButton = (Button)findViewById(IdRes.btn_done);
        contactsList = (ContactsListView)findViewById(IdRes.v_contacts_list);
        contactsList.setShowSelectTipEnable(true);
        doneButton.setOnClickListener(this);
        backView.setOnClickListener(this);
    }
    
    // Opens the group chat directly when exactly one fitting group is selected
    public final boolean forwardSingleGroup(){
        ArrayList<ContactAndGroupModel> list = contactsList.getSelectedList();     
        if((list != null) && !(list.isEmpty()) && (list.size() == 1)){
            ContactAndGroupModel model = list.get(0);
           boolean isForward = model.groupModel != null;
           if(isForward){
               // For special group types the selected group must have this screen's type; for
               // other types any single group qualifies. A mismatch falls through to the normal
               // create path.
               if(((GroupUtils.isSpecialGroupType(groupType))&&groupType == model.groupModel.getGroupType()) ||
                       !GroupUtils.isSpecialGroupType(groupType)){
                   setResult(RESULT_OK);  
                   finish(); 
                   ChatManager.getInstance().changeViewToGroupChat(String.valueOf(model.groupModel.getGroupId()), model.groupModel, this);                  
                   return true;
               }          
           }
        }
        return false;
    }
    
    /**
     * Path for non-special types. An empty selection just closes the screen. Otherwise the current
     * epoch milliseconds as a string go to createGroup with contacts built from the ids, and the
     * returned cookie is recorded so onAddGroupResponse recognises the reply and dismisses the
     * waiting dialog.
     */
    public final void createGroupFromSelection() {
        if(forwardSingleGroup()){
            return;
        }
        ArrayList<Long> userIds = getSelectedUserIds();
        if(userIds == null) {
        	finish();
        	return;
        }
        
        String currentDate = String.valueOf((new Date()).getTime());
	    ArrayList<DTGroupContact> groupContacts = GroupManager.getInstance().buildGroupContacts(userIds);
	    int cookie = GroupManager.getInstance().createGroup(currentDate, groupContacts, 2,false);
	    pendingCookies.add(cookie);
	    showWaitingDialog(StringIds.wait);
    }
    
    /**
     * Path for special types. Without recipients, non-empty typed text shows the invalid number
     * dialog and anything else closes the screen. Type 8 goes straight to the group service with
     * an empty phone number. Other types first update the SMS tip counters and then branch on how
     * many unsuspended own numbers exist.
     */
    public final void sendToSelectedContacts(){
        if(forwardSingleGroup()){
            return;
        }
        ArrayList<ContactListItemModel> models = getSelectedContacts();
        if(models == null) {
            if(groupType != 8) {
                String inputText = contactsList.getLastInputText();
                if(inputText != null && !inputText.isEmpty()) {
                    DialogUtil.showInvalidNumberDialog(this, inputText);
                } else {
                    finish();
                }
            } else {
                finish();
            }
            return;
        }
        
        if(groupType != 8) {
            updateSmsTipCount(models);
            ArrayList<String> myPhoneNumbers = GaldeRiaDataManager.getInstance().getUnsuspendedPhoneNumbers();
            // With no own number, the flow to get one starts. With exactly one, the group service
            // creates the group only when that number's package service id equals "DT01001", else
            // the contacts are sent to directly. With several, another activity picks the number
            // under request code 7000.
            if(myPhoneNumbers.size() == 0) {
                ComposeSmsUtil.startGaldeRiaGet(this);
            } else if(myPhoneNumbers.size() == 1){
                String currentDate = String.valueOf((new Date()).getTime());
                String phoneNumber = myPhoneNumbers.get(0);
                if("DT01001".equals(GaldeRiaDataManager.getInstance().getItemByPhoneNumber(phoneNumber).getPackageServiceId())) {
                    GroupServiceManager.getInstance().createGroup(currentDate, models, groupType, phoneNumber);
                } else {
                    ComposeSmsUtil.sendToContacts(this, models,"",false);
                }

            } else {
                Intent intent = ComposeSmsUtil.createSmsSelectIntent(this);
                intent.putExtra("messageForward", false);
                intent.putExtra("createGroup", true);
                intent.putExtra("targetContactList", models);
                intent.putExtra("groupType", groupType);
                startActivityForResult(intent, 7000);
            }
            
        } else {
            String currentDate = String.valueOf((new Date()).getTime());
            GroupServiceManager.getInstance().createGroup(currentDate, models, groupType, "");
        }         
    }

    /**
     * Only a successful result with data for request 7000, the number picker from
     * sendToSelectedContacts, closes this screen with RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK 
            && data != null
            && requestCode == 7000) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back cancels. Done hides the keyboard and returns silently without a network. Otherwise it
     * validates with the same getter the chosen path uses and shows a toast when nothing is
     * selected, so typed input counts only for special types.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.v_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (v.getId() == IdRes.btn_done) {
            KeyboardUtil.hideKeyboard(this);
            if(!NetworkUtil.isNetworkAvailable(this)) {
                return;
            }
            
            if(GroupUtils.isSpecialGroupType(groupType)) {
                ArrayList<ContactListItemModel> models = getSelectedContacts();
                if((models == null) || (models.size() <= 0)) {
                    ToastUtil.showToastWithDuration(MessageComposeGroupActivity.this, StringIds.message_compose_group_no_select_user, 1);
                } else {
                    sendToSelectedContacts();
                }
                
                
            } else {
                ArrayList<Long> userIds = getSelectedUserIds();
                if((userIds == null) || (userIds.size() <=0)) {
                    ToastUtil.showToastWithDuration(MessageComposeGroupActivity.this, StringIds.message_compose_group_no_select_user, 1);
                } else {
                    createGroupFromSelection();
                }
            }
        } 
    }

    /**
     * Sets the title for types 9, 8, 7 and 2; types 9 and 8 also show the tip with its last
     * character removed. Any other type keeps the layout's title.
     */
    public final void updateTitleForGroupType() {
        switch(groupType) {        
            case 9: // SMS broadcast
                titleView.setText(StringIds.message_compose_sms_broadcast);
                tipView.setText(getStringWithoutLastChar(StringIds.broadcast_sms_tip));
                tipView.setVisibility(View.VISIBLE);
                break;
            case 8: // Elrania broadcast
                titleView.setText(StringIds.message_compose_elrania_broadcast);
                tipView.setText(getStringWithoutLastChar(StringIds.dialog_broadcast_tip));
                tipView.setVisibility(View.VISIBLE);
                break;
            case 7: // SMS group
                titleView.setText(StringIds.message_compose_sms_group);
                break;
            case 2: // Elrania group
                titleView.setText(StringIds.message_compose_elrania_group);
                break;
        }
    }
    
   

    /**
     * The pending dialog is dismissed before the cookie check, so any add-group response closes
     * it. A matching response with error code 0 marks the group as first-entered and finishes,
     * opening its chat and setting RESULT_OK only when the conversation is found. A nonzero code
     * leaves the screen open, and matched cookies stay in the vector.
     */
    @Override
    public void onAddGroupResponse(DTAddGroupResponse resp, DTAddGroupCmd cmd) {
        TZLog.d("MessageComposeGroupActivity", String.format("onAddGroupResponse errCode(%d) cookie(%d)", resp.getErrCode(), resp.getCommandCookie()));
        cancelPendingDialog();
        if(pendingCookies.contains(resp.getCommandCookie()) == false) {
            TZLog.d("MessageComposeGroupActivity", String.format("onAddGroupResponse can't find cookie"));
            return;
        }
        if(resp.getErrCode() == 0) {
            final String groupId = String.valueOf(resp.groupID);
            final Conversation item = ConversationManager.getInstance().getConversationById(groupId) ;
            
            GroupModel groupModel = item == null ? null : item.getGroupModel();
            if(groupModel != null) {
                groupModel.isFirstEnterChat = true;
            }
            
            if(item != null){
                ChatManager.getInstance().changeViewToGroupChat(groupId, null, this);
                setResult(RESULT_OK);
            }
           
            this.finish();
        }
    }

    /**
     * Required by GroupResponseListener; this screen reacts only to add-group responses, so this
     * and the next three callbacks do nothing.
     */
    @Override
    public void onUpdateGroupNameResponse(DTUpdateGroupNameResponse resp) {
        
    }

    @Override
    public void onUpdateGroupUsersResult(DTUpdateGroupUsersResponse resp, DTUpdateGroupUsersCmd cmd) {
        
    }

    @Override
    public void onGroupUsersUpdated(DTUpdateGroupUsersResponse resp, ArrayList<Long> updatedUsers) {
        
    }

    @Override
    public void onDeleteGroupResponse(DTDelGroupResponse resp) {
        
    }
    
    /**
     * Updates the SMS tip counters for the chosen recipients.
     */
    public final void updateSmsTipCount(ArrayList<ContactListItemModel> models) {
        if (models == null) {
            return;
        }
        // The first-use counter rises by at most one per call and never past 2. The first
        // recipient that is not a local short number and has no contact id above 0 bumps it, and
        // hasContact then skips the rest. Example: count 0, a saved contact with id 5, then two
        // unsaved numbers gives 1.
        int firstUseCount = SmsTipsPrefs.getFirstUseCount();
        short countryCode = DTSystemContext.getCountryCode();
        boolean hasContact = false;
        for (ContactListItemModel listItem : models) {
            String phoneNumber = listItem.getContactNum();
            listItem.getContactShowNumString();
            TZLog.d("MessageComposeGroupActivity", "updateSmsTipsFirstUseCount phoneNumber = " + listItem.getContactNum());
            boolean isLocalCall = false;
            // Only for country code 1 or 44 is a number shorter than 7 characters, such as
            // "12345", treated as local and skipped.
            if (countryCode == 1 || countryCode == 44) {
                isLocalCall = phoneNumber.length() < 7;
            }
            
            if (isLocalCall || firstUseCount >= 2 || hasContact || listItem.getContactId() > 0) {
                continue;
            }
            hasContact = true;
            ++firstUseCount;
        }
        // After the loop the counter is saved, a not-input-country-code count of exactly 1 is
        // reset to 0, and the last use time is stamped.
        SmsTipsPrefs.setFirstUseCount(firstUseCount);
        if (SmsTipsPrefs.getNotInputCountryCodeCount() == 1) {
            SmsTipsPrefs.setNotInputCountryCodeCount(0);
        }
        SmsTipsPrefs.setLastUseTime(System.currentTimeMillis());
    }
}
