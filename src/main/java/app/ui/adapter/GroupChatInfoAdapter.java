/*
 * Lists the members of one conversation and binds each row by conversationType: 0 is a normal
 * chat, types accepted by ResultCodes.isTypeFiveToSeven use raw members with group-suspension
 * filtering, and 3 uses local phone contacts. The adapter registers with EventBus when built, so
 * release must be called to unregister it and drop clickedHolder. Invites run in two steps:
 * tapping a row's invite button records that row's holder in clickedHolder and tags the button
 * with the user id. A later LongValueHolder event carrying that id then marks clickedHolder's
 * button as invited and disables it.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.conversation.ConversationMember;
import app.conversation.RawConversationMember;
import app.codes.ResultCodes;
import app.core.ContactDataMgr;
import app.core.ContactIdCache;
import app.core.UnknownUserManager;
import app.data.setting.LongValueHolder;
import app.group.GroupServiceManager;
import app.invite.InviteFriendUtil;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.DebugLogger;
import app.util.MessageTools;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupChatInfoAdapter extends BaseAdapter {
    public ArrayList<ConversationMember> items = new ArrayList<ConversationMember>();
    public Activity activity;
    public int conversationType;
    /**
     * Holder of the row whose invite button was tapped last; read by the event handler and cleared
     * by release.
     */
    public ViewHolder	clickedHolder;
    public static class ViewHolder{
        public ImageView photo;
        public TextView name;
        public Button actionButton;
        public ImageView arrow;
    }
    
	public GroupChatInfoAdapter(Activity activity, ArrayList<ConversationMember> itemMember, int conversationType) {
		this.activity = activity;
		// conversationType is passed in directly because the field is not yet set at this point.
		filterItems(itemMember, conversationType);
		this.conversationType = conversationType;
		EventBus.getDefault().register(this);
	}
	
	public void release() {
		EventBus.getDefault().unregister(this);
		clickedHolder = null;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ConversationMember getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup group) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(LayoutRes2.messages_group_chat_infolist_item,null);
			holder = new ViewHolder();
			holder.photo = (ImageView) view.findViewById(IdRes.group_chat_infolist_item_photo);
			holder.name = (TextView) view.findViewById(IdRes.group_chat_infolist_item_name);
			holder.actionButton = (Button) view.findViewById(IdRes.group_chat_infolist_item_invite);
			holder.arrow = (ImageView) view.findViewById(IdRes.group_chat_infolist_item_arrow);
			view.setTag(holder);
		}else {
			holder = (ViewHolder) view.getTag();
		}
		final ConversationMember item = items.get(position);
		// Types are checked in this order, so type 0 never reaches the raw-member branch; a type
		// matching none only logs and leaves the recycled row as it was.
		if (conversationType == 0) {
		    bindNormalChat(item, holder);
		} else if (ResultCodes.isTypeFiveToSeven(conversationType)) {
		    RawConversationMember rawItem = (RawConversationMember) item;
            bindContactItem(rawItem, holder);
		} else if (conversationType == 3) {
		    bindLocalItem(item, holder);
		} else {
		    DebugLogger.logFlag("Unknown conversation type "+this.conversationType, false);
		}
		return view;

	}

	/**
	 * Refills the items from the list; for group conversation types, members suspended in the group are skipped.
	 * 
	 * @param list			新的缓存用户列表
	 * @param conversationType 		会话的类型
	 */
	public void filterItems(ArrayList<ConversationMember> list, int conversationType) {
		items.clear();
		// For these types every element must be a RawConversationMember or the cast throws. Each
		// member's conversation id is parsed as a long, and the group returned for it is used
		// without a null check.
		if (ResultCodes.isTypeFiveToSeven(conversationType)) {
			for (ConversationMember conversationMember : list) {
				RawConversationMember rawConversationMember = (RawConversationMember)conversationMember;
			    if (!GroupServiceManager.getInstance().getGroup(Long.valueOf(conversationMember.getConversationId())).isGroupMemberSuspend(rawConversationMember.getSrcRawId())) {
			        items.add((rawConversationMember));
			    } else {
			    	TZLog.d("MessageChatGroupInfoAdapter", " user is suspend " +rawConversationMember.getSrcRawId());
			    }
			}
		} else {
			// Other types keep every member, unfiltered.
			items.addAll(list);
		}
		
	}
	
	private void bindNormalChat(final ConversationMember item, final ViewHolder holder) {
	    
	    // The member's user id must be a numeric string; it is parsed here and used for every
	    // lookup below.
	    final long userId = Long.parseLong(item.getUserId());
	    boolean isDtContact = ContactIdCache.getInstance().containsId(userId);
	    // Known contacts show an arrow and no button. Unknown users held by UnknownUserManager get
	    // an invite button. Anyone else shows neither.
	    if (!isDtContact) {
	        UnknownUserManager unknownUserManager = UnknownUserManager.getInstance();
	        if (unknownUserManager.containsContact(userId)) {
	            holder.actionButton.setVisibility(View.VISIBLE);
	            // A recycled row keeps the invited state only for the user its button was tapped for.
	            if (!Long.valueOf(userId).equals(holder.actionButton.getTag())) {
	                holder.actionButton.setText(StringIds.invite);
	                holder.actionButton.setEnabled(true);
	            }
	            holder.actionButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Recording the holder lets the invite result event update this row's
						// button later. The tag is boxed to a Long, which is what the Long.valueOf
						// comparison above needs to match on rebind.
						clickedHolder = holder;
						InviteFriendUtil.openInviteElraniaUser(activity, userId, false);
						holder.actionButton = (Button) v;
						((Button)v).setTag(userId);
					}
				});

	        } else {
	            holder.actionButton.setVisibility(View.GONE);
	        }
	        holder.arrow.setVisibility(View.GONE);
	    } else {
	        holder.actionButton.setVisibility(View.GONE);
	        holder.arrow.setVisibility(View.VISIBLE);
	    }
	    holder.name.setText(MessageTools.getNameForUserId(userId));
	    
	    ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(userId);
	    if (contact != null) {	
	    	HeadImgMgr.getInstance().loadContactHeadImageWithName(contact.getContactId(), 
					contact.getUserId(), contact.getSocialID(), contact.getPhotoUrl(), contact.getContactNum(), MessageTools.getNameForUserId(userId),
					holder.photo);
	    } else {
	        // With no contact record, the head image is loaded by user id alone, with zero contact
	        // and social ids and no photo URL or number.
	        HeadImgMgr.getInstance().loadContactHeadImageWithName(0, userId, 0, null, 
					null, MessageTools.getNameForUserId(userId), holder.photo);
	    }
	}
	
    private void bindContactItem(final RawConversationMember item, final ViewHolder holder) {
        final long userId = Long.parseLong(item.getUserId());
        holder.actionButton.setVisibility(View.GONE);
		holder.arrow.setVisibility(View.VISIBLE);
        // Raw members are matched to a phone contact by their source raw id; contactId falls back
        // to 0 when none is found.
        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(item.getSrcRawId());
        long contactId = contact != null ? contact.getContactId() : 0;
        HeadImgMgr.getInstance().loadUserHeadImage(contactId, userId, holder.photo);
        
		// The name depends on the conversation type and id, so the same raw id can show different
		// names in different conversations.
		String xtsNickName = MessageTools.getConversationMemberName(conversationType, item.getConversationId(), item.getSrcRawId());
		holder.name.setText(xtsNickName);
    }
    
    private void bindLocalItem(final ConversationMember item, final ViewHolder holder) {
        // In local conversations the user id is looked up as a phone number.
        ContactListItemModel contact = ContactDataMgr.getInstance().findContactByPhone(item.getUserId());
        
        String nickName = null;
        if (contact != null) {	
        	HeadImgMgr.getInstance().loadContactHeadImage(contact.getContactId(), contact.getUserId(), 
					contact.getSocialID(), contact.getPhotoUrl(),holder.photo);
        	nickName = contact.getDisplayName();
        }else {
           // Without a matching contact, the raw user id is parsed for the local head image and
           // also shown as the name.
           HeadImgMgr.getInstance().loadHeadImageByType(Long.valueOf(item.getUserId()), HeadImgMgr.HeaderType.Local, holder.photo);
           nickName = item.getUserId();
        }
        
        holder.name.setText(nickName);
    }
    
    /**
     * Runs on the main thread because it changes button views. An id of -1 means no invited user
     * and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongValueHolder holder) {
    	long invitedUserId = holder.getValue();
    	if (invitedUserId != -1) {
			for (ConversationMember member : this.items) {
				// Only checks that the invited id belongs to this conversation; the button changed
				// is always clickedHolder's, so a match needs an earlier invite tap to have set
				// it.
				if (Long.parseLong(member.getUserId()) == invitedUserId) {
					clickedHolder.actionButton.setText(activity.getResources().getString(StringIds.invited));
					clickedHolder.actionButton.setEnabled(false);
					clickedHolder.actionButton.setText(StringIds.invited);
				}
			}
		}
    }
}
