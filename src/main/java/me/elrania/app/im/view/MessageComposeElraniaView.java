/*
 * Compose screen for picking an Elrania contact: construction loads the contacts and shows an
 * empty-state view when there are none, otherwise it lists two fixed entries followed by the
 * contacts. Choosing a contact opens a chat for its user id and finishes the hosting activity,
 * while the invite button opens the first invite screen.
 */
package me.elrania.app.im.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.FavoriteManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.resources.IdRes;
import app.resources.StringIds;
import app.ui.adapter.ContactSectionAdapter3;
import app.ui.guide.MessageComposeView;

import java.util.ArrayList;

import me.elrania.app.im.activity.InviteFirstActivity;
import me.elrania.app.im.entity.ContactListItemModel;

/**
 * Compose screen listing Elrania contacts; picking one opens a chat with that contact.
 */
public class MessageComposeElraniaView extends MessageComposeView implements OnClickListener {
    /**
     * Java runs this initializer after the superclass constructor returns and before the
     * constructor body, so the superclass must already have inflated the layout, and noneView is
     * set before loadContacts uses it.
     */
    public View noneView = findViewById(IdRes.v_elrania_none);
    
    public MessageComposeElraniaView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        ((Button) findViewById(IdRes.btn_invite)).setOnClickListener(this);
        // 1 selects the Elrania contacts group type
        groupType = 1;
        composeTip.setText(StringIds.message_compose_elrania_tip);
        loadContacts();
        inputToView.setVisibility(View.GONE);
        searchIcon.setVisibility(View.VISIBLE);
        clearSearchButton.setVisibility(View.GONE);
    }
    
    @Override
    public void onContactSelected(ContactListItemModel contact) {
        // Requires the view's context to be an Activity; finishing it closes the compose screen
        // once the chat is opened.
        Activity activity = (Activity) getContext();
        ChatManager.getInstance().changeViewToChat(String.valueOf(contact.getUserId()), activity);
        activity.finish();
    }
    
    /**
     * Returns a new list and leaves originalList unchanged; for example, three contacts produce
     * five entries, with user ids 1 and 2 first.
     */
    public final ArrayList<ContactListItemModel> buildContactList(ArrayList<ContactListItemModel> originalList) {
        ArrayList<ContactListItemModel> list = new ArrayList<ContactListItemModel>();
        
        // Fixed entries for starting a group chat and a broadcast
        ContactListItemModel groupItem = new ContactListItemModel();
        groupItem.setUserId(1L);
        groupItem.setContactName(getContext().getString(StringIds.message_compose_elrania_group));
        list.add(groupItem);
        
        ContactListItemModel broadCastItem = new ContactListItemModel();
        broadCastItem.setUserId(2L);
        broadCastItem.setContactName(getContext().getString(StringIds.message_compose_elrania_broadcast));
        list.add(broadCastItem);
        
        list.addAll(originalList);
        return list;
    }
    
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.btn_invite) {
            AnalyticsLogger.getInstance().logEventWithValue("messageChooseContacts", "inviteBtn", 0L);
            Intent intent = new Intent(getContext(), InviteFirstActivity.class);
            getContext().startActivity(intent);
        }
    }
    
    public void loadContacts() {
        contacts = new ArrayList<ContactListItemModel>();
        // contacts is replaced on every call, then filled from the Elrania contact list by
        // moveFavoritesFirstContacts.
        FavoriteManager.getInstance().moveFavoritesFirstContacts(ContactDataMgr.getInstance().getElraniaContactList(), contacts);
        // With no contacts, no adapter is set and the tip and search bar are hidden; otherwise the
        // adapter gets the list with the two fixed entries prepended, so it holds contacts.size()
        // plus 2 items.
        if (contacts.size() == 0) {
            noneView.setVisibility(View.VISIBLE);
            composeTip.setVisibility(View.GONE);
            searchBar.setVisibility(View.GONE);
        }else {
            noneView.setVisibility(View.GONE);
            adapter = new ContactSectionAdapter3(getContext(), buildContactList(contacts), 1);
            listView.setAdapter(adapter);
            updateSideBar();
            contactPicker.setHint(getContext().getString(StringIds.compose_elrania_search_hint));
        }
    }
}
