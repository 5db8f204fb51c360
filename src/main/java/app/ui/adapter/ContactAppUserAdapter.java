/*
 * Backs a list of contacts who are app users. setContacts fills the adapter's own list with
 * favorites placed first, and getView binds each row: avatar, highlighted name, number,
 * unread-message and call-history badges, the current-call icon and the favorite star. getView
 * also wires the click handlers. The call area runs a microphone permission request and then a
 * pre-call check, and the message area opens chat. Tapping a row opens a detail screen, and a long
 * press offers favorite, edit, delete and block actions. Every method reads the shared contacts
 * list and activity, and getView writes the badge counts back into each model on every bind.
 */
package app.ui.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.callhistory.db.FavoriteManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.UnblockUserManager;
import app.core.UnreadManager;
import app.dialog2.CustomDialog;
import app.resources.AppResources;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.activity.FacebookDetailActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.elrania.app.im.entity.HilightType;
import me.syvovik.app.im.log.TZLog;

/**
 * Only getPositionForSection does section work. getSections and getSectionLabel return null, and
 * getSectionForPosition maps every position to section 0.
 */
public class ContactAppUserAdapter extends BaseAdapter  implements ContactBaseAdapter, SectionIndexer
{
    /**
     * setContacts fills this list in place and never replaces the reference, so getCount, getItem
     * and getView all read this instance.
     */
    public ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
    public Activity activity;
    public static String CONTACTS_TAG = "ContactElraniaAdapter";
    
    /**
     * setContacts goes through FavoriteManager, so a list built here is already reordered with
     * favorites first.
     */
    public ContactAppUserAdapter(Activity activity, ArrayList<ContactListItemModel> contacts){
        this.activity = activity;
        setContacts(contacts);
    }
    
    @Override
    public Object[] getSections() {
        return null;
    }
    
    @Override
    public int getPositionForSection(int section) {
        // Scans rows in order and returns the first row whose title starts with the character
        // whose code equals section. For example, section 65 matches the first title beginning
        // with 'A'. Returns -1 when nothing matches, which includes an empty list.
        int listCount = getCount();
        for (int i = 0; i < listCount; i++) {
            String name = getSectionTitle(i);
            // skip titles that have no first letter to compare
            if (FavoriteManager.isFavoritesCatalog(name)) {
                continue;
            }
            // The comparison widens the char to int, so section must be a character code, not an
            // index into getSections.
            char firstChar = name.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
    
    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
    
    @Override
    public String getSectionTitle(int position) {
        // The whole list is passed together with the position, so FavoriteManager decides the
        // title, including the favorites catalog title that getPositionForSection skips.
        return FavoriteManager.getInstance().getContactDisplayName(contacts, position);
    }
    
    @Override
    public String getSectionLabel(int section) {
        return null;
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TZLog.d(CONTACTS_TAG, "getView is called****************");
        final ViewHolder holder;
        final ContactListItemModel model;
        
        // Views are inflated and looked up only for a new row. A recycled row reuses the
        // ViewHolder stored in its tag, so every widget below is set on both branches of each
        // condition: a recycled view otherwise keeps the previous row's state.
        if(convertView == null){
            convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.contacts_elrania_item, null);
            holder = new ViewHolder();
            holder.photoView = (RecyclingImageView)convertView.findViewById(AppResources.IdRes.elrania_item_photo);
            holder.facebookIcon = (ImageView)convertView.findViewById(AppResources.IdRes.iv_fb);
            holder.nameText = (TextView)convertView.findViewById(AppResources.IdRes.elrania_item_name);
            holder.numberText = (TextView)convertView.findViewById(AppResources.IdRes.elrania_item_num);
            holder.rightLayout = (LinearLayout)convertView.findViewById(AppResources.IdRes.elrania_item_right_layout);
            holder.callButton = (ImageView)convertView.findViewById(AppResources.IdRes.elrania_item_phone);
            holder.callCountBadge = (Button)convertView.findViewById(AppResources.IdRes.elrania_item_phone_num);
            holder.messageButton = (ImageView)convertView.findViewById(AppResources.IdRes.elrania_item_msg);
            holder.messageCountBadge = (Button)convertView.findViewById(AppResources.IdRes.elrania_item_msg_num);
            holder.callLayout = (RelativeLayout)convertView.findViewById(AppResources.IdRes.elrania_item_call_layout);
            holder.messageLayout = (RelativeLayout)convertView.findViewById(AppResources.IdRes.elrania_item_msg_layout);
            holder.dividerLayout = (LinearLayout) convertView.findViewById(AppResources.IdRes.v_divider_top_ll);
            convertView.setTag(holder);
        }
        else{
            holder = (ViewHolder)convertView.getTag();
        }
        
        model = contacts.get(position);
        // When MergeAdapter.useCachedHeadOnly is set and no cached head image exists, the
        // placeholder is shown and no load starts. Otherwise loadHeadImg fills the view from the
        // ids and photo URL.
        if (MergeAdapter.useCachedHeadOnly && !HeadImgMgr.getInstance().hasCachedHeadImg(model.getContactId(), model.getUserId(), null, model.getContactNameForUI())) {
            holder.photoView.setImageResource(AppResources.DrawableRes.img_head);
        }else{
            HeadImgMgr.getInstance().loadHeadImg(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), holder.photoView);
        }

        // Rows with a positive social id show the social icon. The same test later chooses which
        // detail screen a tap opens.
        if(model.getSocialID() > 0)
        {
            holder.facebookIcon.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.facebookIcon.setVisibility(View.GONE);
        }
        holder.nameText.setText(model.getDisplayName());
        holder.nameText.setTextColor(activity.getResources().getColor(AppResources.ColorRes.black));
        HilightType type = model.getHilightType();
        // Highlighting applies only when a highlight type exists and it has letters for key 1. The
        // plain name already set in the view is then re-read and replaced with the highlighted
        // text.
        if((type!=null) && (type.getHilightLetters((byte) 1) != null)){
            String displayText = holder.nameText.getText().toString();
            holder.nameText.setText(HilightType.getHilightText(displayText, type));
        }

        if(model.isNeedShowNum())
        {
            holder.numberText.setVisibility(View.VISIBLE);
            String number = model.getContactShowNumString();
            holder.numberText.setText(number);
        }else{
            holder.numberText.setVisibility(View.GONE);
        }
        
        holder.rightLayout.setVisibility(View.VISIBLE);
        // Unread messages are looked up by the user id as a string. A null or non-positive result
        // stores 0 in the model, so the badge test below sees either a real count or zero.
        Integer unReadNum = UnreadManager.getInstance().getUnreadNum("" + model.getUserId());
        if (unReadNum != null && unReadNum > 0) {
            model.setMsgCount(unReadNum);
        }else{
            model.setMsgCount(0);
        }

        if(model.getMsgCount() != 0)
        {
            holder.messageCountBadge.setVisibility(View.VISIBLE);
            // Counts above 99 show the badge_max_num string instead of the number. For example,
            // 150 shows that cap text, while 42 shows "42".
            if(model.getMsgCount() > 99)
            {
                holder.messageCountBadge.setText(activity.getResources().getString(AppResources.StringRes.badge_max_num));
            }
            else
            {
                holder.messageCountBadge.setText(""+model.getMsgCount());
            }
        }
        else
        {
            holder.messageCountBadge.setVisibility(View.GONE);
        }

        // Call-history unread counts follow the same rule as messages: any non-positive value is
        // stored as 0, and the badge hides.
        int callHistoryUnreadNum = CallHistoryManager.getInstance().getUnreadCountOfUser("" + model.getUserId());
        if (callHistoryUnreadNum > 0) {
            model.setCallCount(callHistoryUnreadNum);
        }else{
            model.setCallCount(0);
        }

        if(model.getCallCount() != 0)
        {
            if(model.getCallCount() > 99)
            {
                holder.callCountBadge.setText(activity.getResources().getString(AppResources.StringRes.badge_max_num));
            }
            else
            {
                holder.callCountBadge.setText(""+model.getCallCount());
            }
            holder.callCountBadge.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.callCountBadge.setVisibility(View.GONE);
        }
        
        DTCall currentCall = CallManager.getInstance().getCurrentCall();
        // The calling icon appears only when a current call exists, its user id converted with
        // Long.valueOf equals this row's user id, and the call is in progress, calling or
        // answering. Any other row gets the normal call icon.
        if (currentCall != null && Long.valueOf(currentCall.getUserId()) == model.getUserId() && 
                (currentCall.isCallInProgress() || currentCall.getCallState() == DTCall.CallState.CALLING || currentCall.getCallState() == DTCall.CallState.ANSWERING)) {
            holder.callButton.setImageResource(AppResources.DrawableRes.contacts_calling);
        } else {
            holder.callButton.setImageResource(AppResources.DrawableRes.contacts_calls);
        }
        
        // Listeners are set again on every bind because a recycled view would otherwise keep
        // closures that capture an earlier row's model. Both the button and its surrounding layout
        // lead to the same action.
        holder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCallPermission(model);
            }
        });

        holder.messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(model);
            }
        });
        holder.callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCallPermission(model);
            }
        });
        holder.messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(model);
            }
        });
        // Rows with a social id open showContactDetail with request code -1. Other rows log an
        // analytics event and open the contact info screen directly with 5020.
        if(model.getSocialID() > 0)
        {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showContactDetail(model, -1);
                }
            });
        }
        else
        {
            convertView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickElraniaListItem", 0L);
                    ContactInfoActivity.startContactInfo(getActivity(ContactAppUserAdapter.this), ContactInfoActivity.Type.TYPE_ELRANIA, model, 5020);
                }
            });
        }
        // A new long-click listener is attached per bind so the menu acts on this row's model.
        convertView.setOnLongClickListener(new ItemLongClickListener(convertView, holder, model));
        
        // The star's bounds are set by hand because setCompoundDrawables draws a drawable at its
        // own bounds. Non-favorites clear the drawable so a recycled row loses a stale star.
        if (FavoriteManager.getInstance().isElraniaFavorite(model.getUserId())) {
            Drawable rightImg = activity.getResources().getDrawable(AppResources.DrawableRes.icon_favorites_star);
            rightImg.setBounds(0, 0, rightImg.getIntrinsicWidth(), rightImg.getIntrinsicHeight());
            holder.nameText.setCompoundDrawables(null, null, rightImg, null);
            holder.nameText.setCompoundDrawablePadding(10);
        } else {
            holder.nameText.setCompoundDrawables(null, null, null, null);
        }
        
        // the last row hides its divider
        if (contacts.size()-1 == position) {
            holder.dividerLayout.setVisibility(View.GONE);
        }else{
            holder.dividerLayout.setVisibility(View.VISIBLE);
        }
        
        return convertView;
    }
    
    /**
     * Holds the child views looked up once when a row is inflated; it is stored as the row's tag.
     */
    public class ViewHolder{
        public RecyclingImageView photoView;
        public TextView nameText;
        public TextView numberText;
        public LinearLayout rightLayout;
        public ImageView callButton;
        public Button callCountBadge;
        public ImageView messageButton;
        public Button messageCountBadge;
        public ImageView facebookIcon;
        public RelativeLayout callLayout;
        public RelativeLayout messageLayout;
        public LinearLayout dividerLayout;
    }

    /**
     * Reached from the granted-permission callback in requestCallPermission. It logs the click,
     * then hands the user id to PreCallTestMgr before any call starts.
     */
    public void callContact(ContactListItemModel model) {
        AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "callElraniaButton", 0L);
        PreCallTestMgr.checkNetworkQualityBeforeFreeCall(activity, model.getUserId());
    }
    
    /**
     * Returns a new list with the same model references. Callers can reorder or trim it without
     * touching the adapter's list, but changes to the models themselves are shared.
     */
    public ArrayList<ContactListItemModel> copyContacts(){
        ArrayList<ContactListItemModel> temp = new ArrayList<ContactListItemModel>();
        synchronized (temp) {
            temp.addAll(contacts);
            return temp;
        }
    }
    
    /**
     * Builds the long-press menu for one row; the model is captured when the row is bound.
     */
    public class ItemLongClickListener implements View.OnLongClickListener {
        public View itemView;
        public ContactListItemModel model;
        
        public ItemLongClickListener(View itemView, ViewHolder holder, ContactListItemModel model) {
            this.itemView = itemView;
            this.model = model;
        }
        
        @Override
        public boolean onLongClick(View v) {
            String addFavoriteContact = getActivity(ContactAppUserAdapter.this).getString(AppResources.StringRes.contacts_operations_bar_text_add_favorite);
            String deleteFavoriteContact = getActivity(ContactAppUserAdapter.this).getString(AppResources.StringRes.contacts_operations_bar_text_remove_favorite);
            // The favorite state is read once at press time. The first menu label and the action
            // taken for item 0 both use this snapshot.
            final boolean isFavorite = FavoriteManager.getInstance().isElraniaFavorite(model.getUserId());
            String favoriteMenuItemText = addFavoriteContact;
            if (isFavorite) {
                favoriteMenuItemText = deleteFavoriteContact;
            }
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(ContactAppUserAdapter.this));
            builder.setTitle(model.getContactNameForUI());
            builder.setItems(new String[]{
                    favoriteMenuItemText,
                    getActivity(ContactAppUserAdapter.this).getString(AppResources.StringRes.menu_edit_name),
                    getActivity(ContactAppUserAdapter.this).getString(AppResources.StringRes.menu_delete),
                    getActivity(ContactAppUserAdapter.this).getString(AppResources.StringRes.menu_block)
            }, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // which is the index into the items array: 0 toggles favorite, 1 opens the
                    // detail screen with request code 10, 2 asks to delete the friend, and 3 asks
                    // to block.
                    switch (which) {
                    case 0:{
                        if (isFavorite) {
                            FavoriteManager.getInstance().removeFavorite(model.getUserId(), model.getContactId());
                        }else{
                            FavoriteManager.getInstance().addFavorite(model.getUserId(), model.getContactId());
                        }

                        // Rebinding refreshes the star on visible rows, and the FAVORITE_CHANGED
                        // broadcast lets other receivers update their own lists.
                        ContactAppUserAdapter.this.notifyDataSetChanged();
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FAVORITE_CHANGED));
                        break;
                    }
                    case 1:{
                        showContactDetail(model, 10);
                        break;
                    }
                    case 2:{
                        // The app-wide DTActivity is passed here because the confirm flows need
                        // DTActivity for showDialogWithCallback, which a plain Activity lacks.
                        deleteFriendFromAdapter(ContactAppUserAdapter.this, DTApplication.getInstance().getDtActivity(), model);
                        break;
                    }
                    case 3:{
                        confirmRemoveContact(DTApplication.getInstance().getDtActivity(),model);
                        break;
                    }
                    }
                }
            });
            CustomDialog dialog = builder.showDialog();
            dialog.setCanceledOnTouchOutside(true);
            // Returning true consumes the long press, so the row's click listener does not also
            // fire.
            return true;
        }
    }
    
    public void setContacts(ArrayList<ContactListItemModel> contacts){
        // The adapter's own list is the target, and no notifyDataSetChanged happens here, so
        // callers must refresh the view after calling this.
        FavoriteManager.getInstance().moveFavoritesFirstContacts(contacts, this.contacts);
    }
    
    public void confirmRemoveContact(final DTActivity ac, final ContactListItemModel model) {
        // The block flow runs only when the user confirms. It blocks the user, drops them from
        // favorites, then shows a wait dialog whose timeout shows a network error dialog.
        DialogUtil.showBlockFriendDialog(ac, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnblockUserManager.getInstance().blockUser2(model.getUserId());
                FavoriteManager.getInstance().removeElraniaFavorite(model.getUserId());
                ac.showDialogWithCallback(AppResources.StringRes.wait, new DTActivity.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }

                });

            }
        });
    }
    
    public void showContactDetail(ContactListItemModel model, int requestCode){
        // A social contact found for the user id opens the social detail screen, and requestCode
        // is then unused. Without one, the contact info screen opens with 5020 and the given
        // request code.
        DTSocialContactElement fbcontact = ContactDataMgr.getInstance().findSocialByUserId(model.getUserId());
        if(fbcontact == null)
        {
            ContactInfoActivity.startWithActionCode(activity, ContactInfoActivity.Type.TYPE_ELRANIA, model, 5020, requestCode);
        }
        else
        {
            FacebookDetailActivity.start(activity, fbcontact);
        }
    }
    
    public void requestCallPermission(final ContactListItemModel model){
        // Requests RECORD_AUDIO. Only the granted callback is handled here, and it leads to
        // callContact.
        XXPermissions request = XXPermissions.with(activity);
        request.permission(Manifest.permission.RECORD_AUDIO);
        request.request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> list, boolean isAllGranted) {
                callContact(model);
            }
        });
    }
    
    public void sendMessage(ContactListItemModel model) {
        AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "messageElraniaButton", 0L);
        // Chat is opened by user id as a string. The soft keyboard is then hidden using the decor
        // view's window token, so no focused field needs to be found.
        ChatManager.getInstance().changeViewToChat(String.valueOf(model.getUserId()), activity);
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public final void confirmDeleteFriend(final DTActivity ac,
            final ContactListItemModel model) {
        // Runs only after confirmation. It stores the user id in ContactManager.lastCheckTime,
        // asks TpClient to delete the relationship, and removes the favorite and any pending
        // friend request. It then waits under a dialog that shows a network error on timeout.
        DialogUtil.showDeleteFriendDialog(ac, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactManager.lastCheckTime = model.getUserId();
                TpClient.getInstance().deleteFriendRelationship(0, 0, model.getUserId());
                FavoriteManager.getInstance().removeElraniaFavorite(model.getUserId());
                InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(model.getUserId()));
                ac.showDialogWithCallback(AppResources.StringRes.wait, new DTActivity.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }

                });
            }
        });
    }
    
    /**
     * Static helpers let the inner listener classes reach the adapter's activity and delete flow
     * through the outer instance.
     */
    public static Activity getActivity(ContactAppUserAdapter adapter){
        return adapter.activity;
    }
    
    public static void deleteFriendFromAdapter(ContactAppUserAdapter adapter, DTActivity ac, ContactListItemModel model){
        adapter.confirmDeleteFriend(ac, model);
    }
}
