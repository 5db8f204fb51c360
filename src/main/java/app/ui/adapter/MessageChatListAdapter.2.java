package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.core.AppInfo;
import app.core.ChatManager;
import app.core.DownloaderMgr;
import app.core.SharingMessageManager;
import app.core.UploaderManager;
import app.group.GroupServiceManager;
import app.group.S3GroupMessageManager;
import app.imagecache.BitmapCache;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.transfer.MessageUploader;
import app.util.AppStorage;
import app.util.ContactTools;
import app.util.KeyboardUtil;
import java.util.Set;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.contact.ContactBean;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.TZBase64;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatListAdapter extends BaseAdapter {

    public Set<Integer> selectedIds = null;
    public MessageChatActivity activity;
	
	public class ViewHolder {
		public LinearLayout footerLayout;
        public TextView timeText;
        public TextView dateText;
		
		public LinearLayout rootLayout;
		public View divider;
        public View divider2;
		public RadioButton selectRadio;
		public ImageView avatarImage;
        public ImageView avatar;
		public TextView nameText;
        public TextView subtitleText;
		public TextView contentText;
		public TextView offlineTimeText;
		public TextView userNameText;
		public TextView readTimeText;
        public TextView titleText;
		
		public ImageView statusImage;
		public ImageView fileIcon;
		public ImageView failIcon;
		public ProgressBar progressBar;
		
		public LinearLayout bossPushContainer;
		public ImageView bossPushImage;
		
		public Button actionButton;
        public ToggleButton toggleButton;
        public TextView durationText;
        public TextView bodyText;
        
		public ImageView avatarImage2;
		public TextView nameText2;
		public LinearLayout progressLayout;
		
		public LinearLayout contentLayout;
		public LinearLayout bubbleLayout;
		public LinearLayout contentLayout2;
		public LinearLayout actionLayout;

        public ViewGroup contentContainer;
        public ImageView voiceIcon;

        public int viewType;

        public ViewHolder() {}
	}
	
	/**
	 * Shows a voice message by swapping the plain text view for an inflated voice layout inside
	 * contentLayout2. The sent or received layout is chosen per message. If inflation runs out of
	 * memory, the container is hidden instead of crashing the list.
	 */
	public void setSmsVoiceUI(ViewHolder holder, final DTMessage msg, final int position) {
        TZLog.d("MessageChatListAdapter", "setSMSVoiceUI position:" + position);
		holder.contentText.setVisibility(View.GONE);
		holder.contentLayout2.setVisibility(View.VISIBLE);
		
		try {
			Context context = activity;
            LayoutInflater vi = LayoutInflater.from(context);
			LinearLayout layout = null;
				// Direction is decided by checking the message against the current user's number
				// and access token.
				if (msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
					layout = (LinearLayout)vi.inflate(LayoutRes2.messages_chat_msg_voice_to, null);
				} else {
					layout = (LinearLayout)vi.inflate(LayoutRes2.messages_chat_msg_voice_from, null);
                }

	        // Rows are recycled, so contentLayout2 may still hold another message's layout;
	        // clearing it first keeps exactly one child.
	        holder.contentLayout2.removeAllViews();
	        holder.contentLayout2.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));   
	        holder.contentLayout2.setVisibility(View.VISIBLE);
			
            refreshVoiceItem(holder.contentLayout2, msg, holder, position);
		} catch (OutOfMemoryError e) {
			holder.contentLayout2.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	/**
	 * Clicking a sender name leaves this chat and opens one with that sender. Type 0 opens a
	 * direct chat. Type 3 applies only to message type 1, whose objects are cast to
	 * DtSmsTextMessage. Types 5 to 7 are group conversations. A null view is only logged.
	 */
	public void bindNameClickListener(TextView userName, final DTMessage message) {
		if (userName != null) {
			userName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int convType = message.getConversationType();
					if (convType == 0) {
                        getActivity(MessageChatListAdapter.this).finish();
                        Conversation currentConversation = ChatManager.getInstance().getCurrentConversation();
                        ChatManager.getInstance().changeViewToChatItem(message.getSenderId(), getActivity(MessageChatListAdapter.this), currentConversation.getSignature());
					} else if (convType == 3 && message.getMsgType() == 1) {
				            DtSmsTextMessage smsMsg = (DtSmsTextMessage)message;
                            ChatManager.getInstance().openChatWithRedirect(message.getConversationId(), getActivity(MessageChatListAdapter.this));
				            getActivity(MessageChatListAdapter.this).finish();
				            ChatManager.getInstance().startSmsChat(getActivity(MessageChatListAdapter.this), message.getSenderId(), smsMsg.getConversationPhoneNumber());
					} else if (ResultCodes.isTypeFiveToSeven(convType)) {
						// For group conversations the conversation id is parsed as a numeric group
						// id.
						long groupId = Long.parseLong(message.getConversationId());
						//get ownerid
						HybridGroup group = GroupServiceManager.getInstance().getGroup(groupId);
						// If the group is not known locally, the click does nothing.
						if (group != null) {
                            ChatManager.getInstance().openChatWithRedirect(message.getSenderId(), getActivity(MessageChatListAdapter.this));
                            getActivity(MessageChatListAdapter.this).finish();
                            ChatManager.getInstance().startSmsGroupChatWithConvId(getActivity(MessageChatListAdapter.this), group.getOwnerPrivateNumber(), message.getSenderId(), message.getConversationId());
						}
					}
				}
			});
		} else {
			TZLog.e("MessageChatListAdapter", "rebindNameClickListener...layout == null");
		}
	}
	
	public final void setStatusIconVisible(ViewHolder holder, boolean succ) {
		holder.fileIcon.setVisibility(succ ? View.VISIBLE : View.GONE);
		holder.failIcon.setVisibility(succ ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Binds a shared-contact bubble: its photo, its name, and the transfer state of its clip file.
	 * With a null holder, the holder is taken from the view's tag and its progress views are
	 * hidden. Any exception ends binding silently, so views not yet set keep what the recycled row
	 * had.
	 */
	public void refreshContactUIItem(View convertView, final DTMessage msg, ViewHolder holder,
			final int position) {
		if (convertView == null) {
			return;
		}
		try {
			if (holder == null) {
				holder = (ViewHolder)convertView.getTag();
				holder.contentLayout2 = (LinearLayout)convertView.findViewById(IdRes.chatting_content_layout);
				holder.progressLayout.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.GONE);
			}

			centerLayout(holder.contentLayout2);

			if (!msg.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
				if (msg.isGroupChat()) {
					holder.userNameText = (TextView)convertView.findViewById(IdRes.chatting_user_tv);
					bindNameClickListener(holder.userNameText, msg);
				}
			}
			
			ImageView contactPhotoImg = (ImageView) convertView.findViewById(IdRes.group_chat_infolist_item_photo);
			TextView contactNameTxt = (TextView) convertView.findViewById(IdRes.group_chat_infolist_item_name);
			
			// The message must be a DtSharingContentMessage; any other type throws and binding
			// stops.
			DtSharingContentMessage message = (DtSharingContentMessage)msg;
			// Without mounted storage, the clip image and transfer state are skipped; only the
			// name is set and progress is hidden.
			if(AppStorage.isStorageMounted()) {
				// Type 94 reads its photo from the big clip file; every other type uses the small
				// clip.
				if (message.getMsgType() == 94) {
					TZLog.d("MessageChatListAdapter", "refreshContactUIItem getBigClipName:" + message.getBigClipName());
					if(message.getBigClipName() != null && !"".equals(message.getBigClipName())) {
						Bitmap clipBitmap = null;
						// The same string serves as the clip's file path and as its bitmap cache
						// key.
						String mKey = KeyboardUtil.getConversationPath(message.getConversationUserId()) + message.getBigClipName();
						long currentSize = KeyboardUtil.getFileSize(mKey);
						// the contact image is only shown once the clip file is complete
						if (currentSize >= message.getBigClipSize() && message.getBigClipSize() != 0) {
							ContactBean contact = ContactTools.readContact(KeyboardUtil.getConversationPath(message.getConversationUserId()), message.getBigClipName());
							if(contact != null && contact.getImage() != null) {
								byte[] rawData = TZBase64.decode(contact.getImage(), 0);
								if (rawData != null && rawData.length > 0) {
									clipBitmap = BitmapCache.getInstance().getBitmap(mKey, rawData);
								}
							}
							
							if(clipBitmap == null) {
								long userId; 
								try{
									// A missing or non-numeric contact user id falls back to 0 for
									// the head image lookup.
									userId = Long.parseLong(contact.getUserId());
								}catch (NumberFormatException e){
									userId = 0;
								}
								HeadImgMgr.getInstance().loadHeadImage(0, userId , 0, null, contact.getPhoneNumberAt(0), contact.getDisplayName(), contactPhotoImg);
							} else {
								contactPhotoImg.setImageBitmap(HeadImgMgr.getInstance().createHeadBitmap(clipBitmap));
							}
						}
							
					}
				} else {
					if(message.getSmallClipName() != null && !"".equals(message.getSmallClipName())) {
						Bitmap clipBitmap = null;
						String mKey = KeyboardUtil.getConversationPath(message.getConversationUserId()) +message.getSmallClipName();
						long currentSize = KeyboardUtil.getFileSize(mKey);
						// As above, a size of 0 never counts as complete, so the photo waits until
						// the expected size is known and reached.
						if (currentSize >= message.getSmallClipSize() && message.getSmallClipSize() != 0) {
							ContactBean contact = ContactTools.readContact(KeyboardUtil.getConversationPath(message.getConversationUserId()), message.getSmallClipName());
							if(contact != null && contact.getImage() != null) {
								byte[] rawData = TZBase64.decode(contact.getImage(), 0);
								if (rawData != null && rawData.length > 0) {
									clipBitmap = BitmapCache.getInstance().getBitmap(mKey, rawData);
								}
							}
							if(clipBitmap != null){
								contactPhotoImg.setImageBitmap(HeadImgMgr.getInstance().createHeadBitmap(clipBitmap));
							} else {
								long userId; 
								try{
									userId = Long.parseLong(contact.getUserId());
								}catch (NumberFormatException e){
									userId = 0;
								}
								HeadImgMgr.getInstance().loadHeadImage(0, userId , 0, null, contact.getPhoneNumberAt(0), contact.getDisplayName(), contactPhotoImg);
							}
						}
						
							
					}
				}
				// The bubble's clickability, progress bar and any transfer started here all follow
				// the message state.
				int msgState = message.getMsgState();
				String mKey = ChatManager.messageKey(message);
				MessageUploader uploader = null;
				switch (msgState) {
					case 2:
					case 3:
					case 5:
					case 9:
					case 10:
						holder.bubbleLayout.setClickable(true);
						holder.progressBar.setVisibility(View.GONE);
						bindCancelWarning(holder, msg);
						break;
					case 4:
						holder.bubbleLayout.setClickable(true);
						holder.progressBar.setVisibility(View.VISIBLE);
						break;
					case 1:
						// Because bind runs on every redraw, senders are guarded against
						// duplicates where a check exists. Type 94 in conversation type 7 is
						// handed to S3GroupMessageManager on each bind. Other type 94 sends start
						// only when no uploader exists for the message.
						if(94 == message.getMsgType()){
							if(message.getConversationType() == 7){
								S3GroupMessageManager.getInstance().sendMessage2(message);
							}else{
								if(!SharingMessageManager.getInstance().hasUploader(message)){
									SharingMessageManager.getInstance().sendMessage3(message);
								}
							}
						}else{
							// Running uploaders are looked up by the same key that
							// ChatManager.messageKey builds.
							uploader = (MessageUploader)UploaderManager.uploaders.get(mKey);
							boolean uploading = (uploader != null);
							if (!uploading) {
								UploaderManager.getInstance().startUpload(message);
							} 					
						}
						holder.progressBar.setVisibility(View.VISIBLE);
						break;
					case 7:
					case 11:
						holder.bubbleLayout.setClickable(true);
						holder.bubbleLayout.setLongClickable(true);
						holder.progressBar.setVisibility(View.GONE);
						break;
					case 8:
						// Type 94 content is requested on every bind. Other types start a download
						// only if one is not already running.
						if(94 == message.getMsgType()){
							SharingMessageManager.getInstance().downloadContent(message);
						}else{
							if (!DownloaderMgr.getInstance().isDownloading(message)) {
								DownloaderMgr.getInstance().download(message);
							}
						}
							holder.progressBar.setVisibility(View.VISIBLE);
							// The bubble ignores clicks and long clicks while its content is
							// downloading.
							holder.bubbleLayout.setClickable(false);
							holder.bubbleLayout.setLongClickable(false);
						break;
					default:
						break;
				}
				rebindContentClickListener(holder.bubbleLayout, msg, position);
				// Type 94 content is JSON carrying "contactName". If parsing fails, the name view
				// is left as it was.
				if(94 == message.getMsgType()){
					try {
						TZLog.d("MessageChatListAdapter", "refreshContactUIItem content:" + message.getContent());
			            JSONObject jsonContent = new JSONObject(message.getContent());
						contactNameTxt.setText(jsonContent.getString("contactName"));
			        } catch (JSONException e) {
			        	TZLog.d("MessageChatListAdapter", "refreshContactUIItem content exception:" + e.toString());
			        }
				}else{
					contactNameTxt.setText(message.getContent());
				}
				
				markSelectedForMode(msgState, holder);
			} else {
				if(94 == message.getMsgType()){
					try {
			            JSONObject jsonContent = new JSONObject(message.getContent());
						contactNameTxt.setText(jsonContent.getString("contactName"));
			        } catch (JSONException e) {
			        	TZLog.d("MessageChatListAdapter", "refreshContactUIItem content exception:" + e.toString());
			        }
				}else{
					contactNameTxt.setText(message.getContent());
				}
				holder.progressBar.setVisibility(View.GONE);
				markRadioForMode(holder);
			}

		} catch(Exception e) {
		}		
	}

    /**
     * Same pattern as the voice bubble, using the fixed welcome layout. Out of memory during
     * inflation hides the container.
     */
    public void setSecretaryWelcomeUI(ViewHolder holder, final DTMessage msg, final int position) {
        holder.contentText.setVisibility(View.GONE);
        holder.contentLayout2.setVisibility(View.VISIBLE);

        try {
            Context context = activity;
            LayoutInflater vi = LayoutInflater.from(context);
            LinearLayout layout = null;
            layout = (LinearLayout) vi.inflate(LayoutRes2.messages_chat_msg_secretary_welcome, null);

            holder.contentLayout2.removeAllViews();
            holder.contentLayout2.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            holder.contentLayout2.setVisibility(View.VISIBLE);
            refreshSecretaryWelcomeItem(holder.contentLayout2, msg, holder, position);
        } catch (OutOfMemoryError e) {
            holder.contentLayout2.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter", "setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }
}
