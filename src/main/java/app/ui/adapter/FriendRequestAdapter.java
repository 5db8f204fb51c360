/*
 * Binds the friend requests held by InviteFriendMgr to rows that show a photo, a name, a public id
 * and an action that depends on status. requests is a snapshot filled by reloadRequests, so the
 * list changes only after reloadRequests followed by notifyDataSetChanged. A pending request
 * (status 0) gets an accept button, a tap that opens the request dialog and a long press that
 * offers to ignore it. Accepted (2) and rejected (3) requests show a label and open the sender's
 * profile through bindProfileClick. Accepting either sends agreement directly or, when the user's
 * own full name is empty, first opens FriendRequestReceivedController.
 */
package app.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.R;
import app.analytics.AnalyticsLogger;
import app.core.ContactDataMgr;
import app.core.ContactUtil;
import app.core.MyProfileManager;
import app.dialog2.CustomDialog;
import app.dialog2.FriendRequestReceivedController;
import app.invite.InviteFriendUtil;
import user.profile.UserProfileCache;
import app.util.BroadcastActions;
import app.util.ContactTools;
import app.util.NetworkUtil;
import app.util.ToolsForNotification;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.FriendRequestData;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.DTUserItem;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

public class FriendRequestAdapter extends BaseAdapter {
    private DTActivity activity;
    private ArrayList<FriendRequestData> requests = new ArrayList<FriendRequestData>();
    /**
     * Prefix text, read once in the constructor and placed before each public id.
     */
    String idLabel;
    /**
     * Scratch values overwritten for every row that is bound; listeners must use the final copies
     * made in getView, not these fields.
     */
    private String currentName = "";
    private long publicId;
    
    public FriendRequestAdapter(DTActivity aAct) {
        super();

        activity =  aAct;
        idLabel = activity.getResources().getString(R.string.elrania_id_id);
        // The list is loaded at construction so getCount is correct before the first layout.
        reloadRequests();
    }
    
    public void reloadRequests() {
        // Clearing first keeps entries from being duplicated, because addAll appends the manager's
        // current list.
        requests.clear();
        requests.addAll(InviteFriendMgr.getInstance().getFriendRequestList());
    }
    
    @Override
    public int getCount() {
        return requests.size();
    }
    
    @Override
    public Object getItem(int i) {
        return requests.get(i);
    }
    
    @Override
    public long getItemId(int i) {
        return i;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup group) {
        View v = null;
        FriendRequestViewHolder viewHolder = null;
        
        if (convertView == null) {
            v = LayoutInflater.from(activity).inflate(
                    R.layout.contacts_elrania_friend_request_list_item, null);
            
            viewHolder = new FriendRequestViewHolder();
            
            viewHolder.photo = (ImageView) v.findViewById(R.id.friend_request_item_photo);
            viewHolder.name = (TextView) v.findViewById(R.id.friend_request_item_name);
            viewHolder.id = (TextView) v.findViewById(R.id.friend_request_item_id);
            viewHolder.city = (TextView) v.findViewById(R.id.friend_request_item_city);
            viewHolder.acceptButton = (Button) v.findViewById(R.id.friend_request_item_accept);
            viewHolder.addedLabel = (TextView) v.findViewById(R.id.friend_request_item_added);
            viewHolder.dividerTop = (LinearLayout) v.findViewById(R.id.v_divider_top_ll);



            // The holder is stored as the tag so a recycled row reuses the views it already looked
            // up.
            v.setTag(viewHolder);
        } else {
            v = convertView;
            viewHolder = (FriendRequestViewHolder) v.getTag();
        }

        final FriendRequestData data = requests.get(position);
        // The last row hides its top divider; this runs before the null check, so even a null
        // entry's row gets the divider right.
        if (position == requests.size()-1) {
            viewHolder.dividerTop.setVisibility(View.GONE);
        } else {
            viewHolder.dividerTop.setVisibility(View.VISIBLE);
        }
        if(data == null){
            // For a null entry the row is returned with its other views and listeners as they were
            // last bound.
            return v;
        }
        
        currentName = data.name;
        final long userId = data.userId;
        publicId = data.publicId;
        // A null or empty name falls back to the elrania_id string followed by the public id. For
        // example, public id 12345 gives that label followed by 12345.
        if(currentName == null || currentName.equals("")){
            currentName = DTApplication.getInstance().getResources().getString(R.string.elrania_id)
                    + publicId;
        }
        // values of this row, for use by its listeners
        final String requestName = currentName;
        final long requestPublicId = publicId;
        // The photo is loaded unless MergeAdapter.useCachedHeadOnly is set and HeadImgMgr has no
        // head image for this user, in which case the default head drawable is shown.
        if (!MergeAdapter.useCachedHeadOnly
                || HeadImgMgr.getInstance().hasHeadImage(0, userId, null,
                        currentName)) {
            HeadImgMgr.getInstance().loadHeadImage(userId, HeadImgMgr.HeaderType.Elrania,
                    viewHolder.photo, currentName);
        } else {
            viewHolder.photo.setImageResource(R.drawable.img_head);
        }
        
        String city = data.city;
        
        viewHolder.name.setText(currentName);
        viewHolder.id.setText(idLabel + String.valueOf(publicId));
        
        if (city == null || city.contains("N/A")) {
            
        }
        // The city text is cleared on every row, whatever data.city holds.
        viewHolder.city.setText("");
        int status = data.inviteStatus;
        // Visibility, label and listeners are set per status; a status other than 0, 2 or 3 leaves
        // them as last set on this view.
        if (status == 0){
            viewHolder.acceptButton.setVisibility(View.VISIBLE);
            viewHolder.addedLabel.setVisibility(View.GONE);
                viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Without a network the tap does nothing: no log and no dialog.
                        if(!NetworkUtil.isNetworkAvailable(activity)){
                            return;
                        }
                        AnalyticsLogger.getInstance().logEventWithDetails("friend", "add_friend_agree", null, 0L);
                        
                        // Wait dialog with a 15000 ms timeout; on timeout the listener cancels the
                        // pending dialog and shows a toast saying the server was not reached.
                        activity.showTimedDialogSimple(15000, R.string.wait, new DTActivity.TimeoutListener() {
                            
                            @Override
                            public void onTimeout() {
                                activity.cancelPendingDialog();
                                Toast.makeText(activity, R.string.server_response_unreached, Toast.LENGTH_SHORT).show();
                            }
                        });
                        String firstName = MyProfileManager.getMyProfile().getFullName();
                        // With no full name in the user's own profile, the controller dialog takes
                        // over instead of agreement being sent here, and it is shown only while
                        // the app is not in the background.
                        if(firstName == null || firstName.isEmpty()){
                            if(activity != null && !DTApplication.getInstance().isInBackground()){
                                FriendRequestReceivedController controller = new FriendRequestReceivedController(activity, R.style.dialog, requestName, userId, requestPublicId);
                                controller.show();
                                controller.setCancelOnTouchOutside(false);
                            }
                            
                        }else{
                            // Sends agreement for this user id, then sets up a buddy pair only
                            // when ContactUtil has no latest contact item for the user.
                            InviteFriendUtil.sendAgreeToBeFriend(String.valueOf(userId), false);
                            ContactListItemModel contactModel =  ContactUtil.getLatestContactItem(userId);
                            boolean bContact = (contactModel ==null);
                            if(bContact){ // if not contact already
                                InviteFriendUtil.setupBuddyPair2( new DTUserItem(userId,requestPublicId,requestName));
                            }
                        }
                    }
                });
     
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reference is made from the activity field at tap time and checked
                        // before the request dialog is shown with this row's data.
                        WeakReference<DTActivity> activityReference = new WeakReference<DTActivity>(activity);

                        if (activityReference.get() != null) {
                            InviteFriendUtil.showFriendRequestDialog(activityReference.get(), data);
                        }

                    }
                });
                v.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // Confirmation dialog naming the requester; the No button only dismisses
                        // it.
                        CustomDialog.createWithNoteAndTwoButtons(activity,
                                activity.getString(R.string.tip),
                                activity.getString(R.string.invite_friend_ignore_friend,requestName),
                                null,activity.getString(R.string.no),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, activity.getString(R.string.yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AnalyticsLogger.getInstance().logEventWithDetails("friend", "add_friend_reject", null, 0L);
                                        // Yes removes the request from InviteFriendMgr, broadcasts
                                        // the change and cancels the notification, then reloads
                                        // the snapshot and redraws, so the row disappears.
                                        InviteFriendUtil.ignoreMessage("");
                                        InviteFriendMgr.getInstance().removeFriendRequest(String.valueOf(userId));
                                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.ACTION_FRIEND_REQUEST_CHANGED));
                                        ToolsForNotification.cancelFriendRequestNotification();
                                        reloadRequests();
                                        notifyDataSetChanged();
                                    }
                                });

                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            
        }else if(status == 2){
            viewHolder.acceptButton.setVisibility(View.GONE);
            viewHolder.addedLabel.setText(R.string.added);
            viewHolder.addedLabel.setVisibility(View.VISIBLE);
            // data.userId is passed by value, so the listener keeps this row's user even after the
            // view is recycled.
            bindProfileClick(v, data.userId);
        }else if(status == 3){
            viewHolder.acceptButton.setVisibility(View.GONE);
            viewHolder.addedLabel.setText(R.string.rejected);
            viewHolder.addedLabel.setVisibility(View.VISIBLE);
            bindProfileClick(v, data.userId);
        }
        
        return v;
        
    }

    /**
     * Opens ContactInfoActivity when the user is a known Elrania contact, or else the cached
     * profile. If neither exists, the click does nothing.
     */
    private void bindProfileClick(View v, final long userId) {
        // Clears the ignore long press that a recycled status-0 row may still carry.
        v.setOnLongClickListener(null);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lookup happens at tap time, so a contact added after the row was bound is
                // still found.
                final ContactListItemModel contactModel = ContactDataMgr.getInstance().getElraniaUserById(userId);
                if (null != contactModel) {
                    ContactInfoActivity.startContactInfo(activity, ContactInfoActivity.Type.TYPE_ELRANIA, contactModel, -1);
                } else {
                    DTUserProfileInfo userProfile = UserProfileCache.getInstance().getProfile(userId);
                    if (userProfile != null) {
                        ContactTools.openContactProfile(activity, userProfile);
                    }
                }
            }
        });
    }
    
    /**
     * Views of one row, looked up once at inflation and reused each time the row is recycled.
     */
    public class FriendRequestViewHolder {
        ImageView photo;
        TextView name;
        TextView id;
        TextView city;
        Button acceptButton;
        TextView addedLabel;
        LinearLayout dividerTop;
    }
}
