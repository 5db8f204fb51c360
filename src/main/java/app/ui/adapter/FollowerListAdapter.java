/*
 * Shows the follow list taken from FollowListManager, one row per follower with head image, name,
 * id label and either an invite button or an added label. Tapping a row opens the follower's
 * contact info; a long press offers to ignore the follower, which removes them from
 * FollowListManager and the follower table, broadcasts the change, reloads the list and syncs the
 * removal to other devices. Inviting shows a 15-second wait dialog owned by the activity before
 * the pairing request starts. The adapter holds its own copy of the list, so it only changes
 * through reloadFollowers.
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

import app.analytics.AnalyticsLogger;
import app.core.MultipleDeviceSyncManager;
import app.dialog2.CustomDialog;
import app.followlist.FollowListManager;
import app.followlist.FollowerDbHelper;
import app.invite.InviteFriendUtil;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.NetworkUtil;

import java.util.ArrayList;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTFollowerInfo;
import me.syvovik.app.im.datatype.DTUserItem;

public class FollowerListAdapter extends BaseAdapter {
    public ArrayList<DTFollowerInfo> followers = new ArrayList<DTFollowerInfo>();
    
    public DTActivity activity;
    public CustomDialog dialog;
    /**
     * Prefix for each row's id text, picked once in the constructor by screen size; the trailing
     * space separates it from the number.
     */
    public String idLabel;
    
    public FollowerListAdapter(DTActivity parentActivity) {
        this.activity = parentActivity;
        if (DtUtil.isSmallScreen()) {
            idLabel = this.activity.getResources().getString(StringIds.elrania_followlist_id) + " ";
        }else {
            idLabel = this.activity.getResources().getString(StringIds.elrania_followlist_dingtoneid) + " ";
        }
        // No view is attached yet, so the constructor loads data without calling
        // notifyDataSetChanged.
        reloadFollowers();
        
    }
    public class ViewHolder{
        public ImageView photo;
        public TextView name;
        public TextView id;
        public Button inviteButton;
        public TextView addedLabel;
        public LinearLayout divider;
    }
    
    /**
     * Only the dialog from the latest long press is tracked, since each long press overwrites the
     * dialog field.
     */
    public void dismissDialog(){
        if (dialog != null && dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
    
    /**
     * Clears and refills the local list from FollowListManager; callers must call
     * notifyDataSetChanged afterwards for the list view to redraw.
     */
    public void reloadFollowers(){
        followers.clear();
        followers.addAll(FollowListManager.getInstance().getValidFollowListForUI());
    }
    
    @Override
    public int getCount() {
        return followers.size();
    }

    @Override
    public Object getItem(int pos) {
        return followers.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        // Ids are positions, so they shift whenever the list is reloaded.
        return pos;
    }

    @Override
    public View getView(int pos, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(this.activity).inflate(LayoutRes2.contacts_elrania_followlist_item,null);
            holder = new ViewHolder();
            holder.photo = (ImageView) view.findViewById(IdRes.iv_follow_item_photo);
            holder.name = (TextView) view.findViewById(IdRes.tv_follower_name);
            holder.id = (TextView) view.findViewById(IdRes.tv_follower_elrania_id);
            holder.inviteButton = (Button) view.findViewById(IdRes.btn_follow_invite);
            holder.addedLabel = (TextView) view.findViewById(IdRes.tv_follow_added);
            holder.divider = (LinearLayout) view.findViewById(IdRes.v_divider_top_ll);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        final DTFollowerInfo follower = followers.get(pos);
        if(follower != null){
            holder.name.setText(follower.displayName);
            holder.id.setText(idLabel + String.valueOf(follower.elraniaID));
            
            // With MergeAdapter.useCachedHeadOnly set, a follower whose head image is not cached
            // gets the default drawable instead of starting a load; otherwise the image is loaded
            // by user id, with the name passed along.
            if (MergeAdapter.useCachedHeadOnly && !HeadImgMgr.getInstance().isHeadImageCached(0L, follower.userID , null, follower.displayName)) {
                holder.photo.setImageResource(DrawableRes.img_head);
            }else {
                HeadImgMgr.getInstance().loadHeadImageWithName(follower.userID, HeadImgMgr.HeaderType.Elrania, holder.photo, follower.displayName);
            }
            
            // status 2: the follower is already added
            if (follower.inviteStatus == 2) {
                holder.addedLabel.setVisibility(View.VISIBLE);
                holder.inviteButton.setVisibility(View.GONE);
            }else {
                holder.addedLabel.setVisibility(View.GONE);
                holder.inviteButton.setVisibility(View.VISIBLE);
                // The listener is set only when the button is visible; in the added branch the
                // button is hidden, so a stale listener from a recycled row cannot be tapped.
                holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // Without a network the tap does nothing: no dialog, no analytics, no
                        // request.
                        if (NetworkUtil.isNetworkAvailable(FollowerListAdapter.this.activity)) {
                            // 15000 ms is 15 seconds; if the dialog is still pending then, it is
                            // cancelled and a toast reports the server as unreachable.
                            FollowerListAdapter.this.activity.showTimedDialogSimple(15000, StringIds.wait, new DTActivity.TimeoutListener() {
                                
                                @Override
                                public void onTimeout() {
                                    FollowerListAdapter.this.activity.cancelPendingDialog();
                                    Toast.makeText(FollowerListAdapter.this.activity, StringIds.server_response_unreached, Toast.LENGTH_SHORT).show();
                                }
                            });
                            AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "follwerInivte", 0L);
                            // The pairing request is started after the wait dialog so the dialog
                            // is already up while it runs.
                            InviteFriendUtil.setupBuddyPair2(new DTUserItem(follower.userID,follower.elraniaID, follower.displayName));
                        }
                    }
                });
            }
            view.setOnLongClickListener(new View.OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View v) {
                    // The note text is formatted with the follower's display name. The "no" button
                    // only dismisses; the "yes" button performs the ignore.
                    dialog = CustomDialog.createWithNoteAndTwoButtons(FollowerListAdapter.this.activity,activity.getString(StringIds.tip) ,
                            activity.getString(StringIds.elrania_followlist_ignore_content,follower.displayName),
                            null, activity.getString(StringIds.no), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }, activity.getString(StringIds.yes), new DialogInterface.OnClickListener() {
                                
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "followerIgnore", 0L);
                                    // status 3: the follower is ignored
                                    follower.inviteStatus = 3;
                                    ArrayList<String> followerIds = new ArrayList<String>();
                                    followerIds.add(String.valueOf(follower.userID));
                                    // The follower is removed from FollowListManager before
                                    // reloadFollowers, which reads from that manager; in the other
                                    // order the ignored row would come back. The table delete
                                    // takes a list of id strings, here holding one.
                                    FollowListManager.getInstance().removeFollower(follower.userID);
                                    FollowerDbHelper.deleteFollowers(followerIds);
                                    
                                    DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FOLLOWER_LIST_CHANGED));
                                    reloadFollowers();
                                    notifyDataSetChanged();
                                    
                                    // The false flag is the value this ignore path sends for the
                                    // follower's id to the other devices.
                                    MultipleDeviceSyncManager.getInstance().syncFollowListOperate(String.valueOf(follower.userID),false);
                                }
                            });
                    // Returning true consumes the long press.
                    return true;
                }
            });
            
            // Re-set on every bind so the tap opens info for this row's follower, not a recycled
            // one.
            view.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickFollowerListItem", 0L);
                    ContactInfoActivity.startContactInfo(FollowerListAdapter.this.activity, me.elrania.app.im.activity.ContactInfoActivity.Type.TYPE_FOLLOWER_INFO, follower, 0);
                }
            });
        }
        return view;
    }

}
