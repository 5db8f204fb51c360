package app.ui.adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.conversation.PrivateNumberSmsCloseAdCache;
import app.core.AppInfo;
import app.core.CallingPlanManager;
import app.core.ChatEventDispatcher;
import app.core.ChatManager;
import app.core.DownloaderMgr;
import app.core.FreeSmsManager;
import app.core.SharingMessageManager;
import app.core.UnreadManager;
import app.core.UploaderManager;
import app.data.setting.LoadHistoryEvent;
import app.data.setting.LoadUnreadEvent;
import app.group.S3GroupMessageManager;
import app.resources.AppResources;
import i.a.a.a.sms.SmsMessageRouter;
import app.transfer.MessageUploader;
import app.util.AppStorage;
import app.util.DialogUtil;
import app.util.FormatUtil;
import app.util.NetworkUtil;
import app.util.TimeUtils;
import app.util.WakeLockHelper;
import app.voicemail.VoicemailMgr;
import java.util.ArrayList;
import java.util.Iterator;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.elrania.app.im.datatype.message.DTSmsMmsMessage;
import me.elrania.app.im.datatype.message.DtSmsTextMessage;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.view.TextViewFixTouchConsume;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageChatListAdapter extends BaseAdapter {

	public int chatMode;
	public boolean showUnread;
	public String searchKey;
	public int selectState = -1;
	public ArrayList<DTMessage> messages = new ArrayList<>();
	public boolean editMode = false;
	public int pageCount = 0;
	public WakeLockHelper audioPlayer = null;
	public com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;
	public MessageChatActivity activity;
	public Resources resources;
	public int highlightMsgSqlId;

	public class ViewHolder {
		public ImageView statusImage;
		public View dividerView;
		public TextView loadHintText;
		public TextView unreadHintText;
		public TextView nameText;
		public ViewGroup extraContainer;
		public LinearLayout groupInfoLayout;
		public TextView groupInfoText;
		public ImageView groupInfoImage;
		public TextView footerText;
		public LinearLayout rootLayout;
		public int viewType;
		public LinearLayout bubbleLayout;
		public ImageView headImage;
		public TextView timeText;
		public TextView contentText;
		public LinearLayout contentLayout;
		public RadioButton selectButton;
		public ImageView unreadIcon;
		public LinearLayout unreadLayout;
		public TextView senderNameText;
		public TextView stateText;
		public TextView sizeText;
		public ImageView resendImage;
		public LinearLayout progressLayout;
		public ProgressBar progressBar;
		public LinearLayout sendStateLayout;
		public ToggleButton toggleButton;
		public ImageView sendingImage;
		public TextView readTimeText;
		public Button actionButton;
		public ImageView uploadImage;
		public ImageView downloadImage;
		public LinearLayout bottomLayout;
		public TextView tipText;
		public View headerView;

		public ViewHolder() {}
	}

	public final void bindLoadHint(final DTMessage message, ViewHolder viewholder, View view) {
		// content holds "<unloaded count>#<unread count>"
		String[] counts = message.getContent().split("#");
		int unloadedCount = Integer.parseInt(counts[0]);
		int unreadCount = Integer.parseInt(counts[1]);
		if (chatMode != 0) {
			view.setVisibility(View.GONE);
			viewholder.unreadHintText.setVisibility(View.GONE);
			viewholder.loadHintText.setVisibility(View.GONE);
			return;
		}
		view.setVisibility(View.VISIBLE);
		viewholder.loadHintText.setVisibility(View.VISIBLE);
		if (message.getMsgType() == 1048589) {
			String hint = String.format(resources.getString(AppResources.StringIds.messages_chat_unload_hint), Integer.valueOf(unloadedCount));
			viewholder.loadHintText.setText(hint);
			if (unreadCount > 0) {
				viewholder.unreadHintText.setVisibility(View.VISIBLE);
				viewholder.unreadHintText.setText(resources.getString(AppResources.StringIds.messages_chat_unread_hint, Integer.valueOf(unreadCount)));
				viewholder.unreadHintText.setTextColor(-65536);
			} else {
				viewholder.unreadHintText.setVisibility(View.GONE);
			}
		} else if (message.getMsgType() == 1048590) {
			viewholder.loadHintText.setText(resources.getString(AppResources.StringIds.messages_chat_unread_hint, Integer.valueOf(unreadCount)));
			viewholder.unreadHintText.setVisibility(View.VISIBLE);
			viewholder.unreadHintText.setText(resources.getString(AppResources.StringIds.message_chat_recent_hint));
			viewholder.unreadHintText.setTextColor(resources.getColor(AppResources.ColorIds.messages_time_text));
		}
		viewholder.loadHintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getMsgType() == 1048589) {
					org.greenrobot.eventbus.EventBus.getDefault().post(new LoadHistoryEvent());
				}
			}
		});
		viewholder.unreadHintText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (message.getMsgType() == 1048589) {
					org.greenrobot.eventbus.EventBus.getDefault().post(new LoadUnreadEvent());
				} else if (message.getMsgType() == 1048590) {
					MessageChatListAdapter.setShowUnread(MessageChatListAdapter.this, false);
					MessageChatListAdapter.this.setEditMode(false);
					MessageChatListAdapter.this.setDisplayMessages(ChatManager.getInstance().getCurrentMessages());
					MessageChatListAdapter.this.notifyDataSetChanged();
				}
			}
		});
	}

	public final void removeSystemMsg(ArrayList<DTMessage> messages) {
		if (messages == null || messages.isEmpty()) {
			return;
		}
		Conversation conv = ChatManager.getInstance().getCurrentConversation();
		boolean shouldRemoveMsg = (!FreeSmsManager.getInstance()
				.isFreeSmsSupported(conv))
				|| (!FreeSmsManager.getInstance().isFreeMode());

		boolean shouldShowPlanNoti = (!CallingPlanManager.getInstance()
				.hasBoughtPlans())
				|| (!FreeSmsManager.getInstance().isBandwidthSupported(conv));
		if (shouldRemoveMsg && shouldShowPlanNoti) {
			return;
		}
		Iterator<DTMessage> iterator = messages.iterator();
		while (iterator.hasNext()) {
			DTMessage message = iterator.next();
			if (message.getMsgType() == 10008) {
				messages.remove(message);
				break;
			}
		}
	}

	public void setMessages(ArrayList<DTMessage> messages) {
		if (messages == null) {
			this.messages.clear();
			return;
		}
		this.messages.clear();
		this.messages.addAll(messages);
		Conversation conversation = ChatManager.getInstance().getCurrentConversation();
		if(conversation!=null){
			String conversationId = conversation.getConversationId();
			addGroupNotifyMsg(UnreadManager.getInstance().getUnreadNum(conversationId), conversationId);
		}
	}

	public void updateReadStatus(ViewHolder viewholder, DTMessage message) {
		if (message.getIsRead() == 0) {
			if (viewholder.unreadLayout != null) {
				if (!message.isGroupChat()
						|| ((isGroupReadReceiptType(message) || isReceiverReadReceiptType(message)) && !message.isSentMsg(
								AppInfo.getInstance().getUserNumber(),
								AppInfo.getInstance().getAccessTokenValue()))) {
					viewholder.unreadLayout.setVisibility(View.VISIBLE);
				}
			}
			if (viewholder.unreadIcon != null) {
				if (!message.isGroupChat()
						|| isGroupReadReceiptType(message)
						|| (isReceiverReadReceiptType(message) && !message.isSentMsg(
								AppInfo.getInstance().getUserNumber(),
								AppInfo.getInstance().getAccessTokenValue()))) {
					viewholder.unreadIcon.setVisibility(View.VISIBLE);
				}
			}
			if (!message.isSentMsg(AppInfo.getInstance().getUserNumber(),
					AppInfo.getInstance().getAccessTokenValue())) {
				if (1 == message.getMsgType()
						|| 14 == message.getMsgType()
						|| 2 == message.getMsgType()
						|| 8300 == message.getMsgType()
						|| 8298 == message.getMsgType()) {
					if (viewholder.unreadLayout != null) {
						viewholder.unreadLayout.setVisibility(View.GONE);
					}
					if (viewholder.unreadIcon != null) {
						viewholder.unreadIcon.setVisibility(View.GONE);
					}
				}
			} else {
				if (viewholder.readTimeText != null) {
					viewholder.readTimeText.setVisibility(View.GONE);
				}
			}
			if (message.getConversationType() == 1) {
				if (viewholder.unreadLayout != null) {
					viewholder.unreadLayout.setVisibility(View.GONE);
				}
				if (viewholder.unreadIcon != null) {
					viewholder.unreadIcon.setVisibility(View.GONE);
				}
			}
			if (message.getConversationType() == 3
					&& message.isSentMsg(
							AppInfo.getInstance().getUserNumber(),
							AppInfo.getInstance().getAccessTokenValue())) {
				if (viewholder.unreadLayout != null) {
					viewholder.unreadLayout.setVisibility(View.GONE);
				}
				if (viewholder.unreadIcon != null) {
					viewholder.unreadIcon.setVisibility(View.GONE);
				}
			}
		} else {
			if (viewholder.unreadLayout != null) {
				viewholder.unreadLayout.setVisibility(View.GONE);
			}
			if (viewholder.unreadIcon != null) {
				viewholder.unreadIcon.setVisibility(View.GONE);
			}
			if (message.isSentMsg(AppInfo.getInstance().getUserNumber(),
					AppInfo.getInstance().getAccessTokenValue())) {
				final boolean showReadTime = TimeUtils.shouldShowReadTime(
						message.getMsgReadTime(), message.getMsgTimestamp());
				if (viewholder.readTimeText != null) {
					if (showReadTime
							&& 14 != message.getMsgType()) {
						viewholder.readTimeText
								.setText(TimeUtils.formatTimeWithPattern(
										message.getMsgReadTime(),
										resources.getString(AppResources.StringIds.messages_chat_read_time)));
						viewholder.readTimeText.setVisibility(View.VISIBLE);
					} else {
						viewholder.readTimeText.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	public final void removeRunoutMsg() {
		if (messages.isEmpty()) {
			return;
		}
		int size = messages.size() - 1;
		int type = messages.get(size).getMsgType();
		if (type == 1048587 || type == 1048588 || type == 1048586) {
			messages.remove(size);
			TZLog.d("MessageChatListAdapter", "removeRunoutMsg...");
		}
	}

	public void bindTouchAction(final int msgType, final ViewHolder viewholder,
			final ImageView uploadingBtn,
			final ImageView chatImgResend, final TextView chatImgSize, final ProgressBar chatPro,
			final DTMessage message, final int position) {
		switch (msgType) {
		case 8:
			chatImgResend.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						if (message.getMsgType() == 19) {
							SmsMessageRouter.routeCancelDownload((DTSmsMmsMessage) message);
						} else if (message.getMsgType() == 92) {
							SharingMessageManager.getInstance().cancelDownload((DtSharingContentMessage) message);
						} else if (DownloaderMgr.getInstance().isDownloading(message)) {
							DownloaderMgr.getInstance().pauseDownload(message);
							MessageChatListAdapter.refreshMessageState(MessageChatListAdapter.this, viewholder, message);
							resetProgressViews(uploadingBtn, chatImgResend, chatImgSize, chatPro);
						}
						viewholder.bubbleLayout.setClickable(true);
						rebindContentClickListener(viewholder.bubbleLayout,
								message, position);
						return true;
					}
					return false;
				}
			});
			break;
		case 1:
			chatImgResend.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						boolean isTouch = true;
						if (message.getMsgType() == 19) {
							SmsMessageRouter.routeCancelUpload((DTSmsMmsMessage) message);
						} else if (message.getMsgType() == 92) {
							if(message.getConversationType()==7){
								S3GroupMessageManager.getInstance().cancelUpload((DtSharingContentMessage) message);
							}else{
								SharingMessageManager.getInstance().cancelUpload((DtSharingContentMessage) message);
							}
						} else {
							MessageUploader uploader = UploaderManager.uploaders.get(ChatManager.messageKey(message));
							if (uploader != null) {
								uploader.cancelUpload();
								MessageChatListAdapter.refreshMessageState(MessageChatListAdapter.this, viewholder, message);
								resetProgressViews(uploadingBtn, chatImgResend, chatImgSize, chatPro);
							}
						}
						viewholder.bubbleLayout.setClickable(true);
						viewholder.bubbleLayout.setLongClickable(true);
						rebindContentClickListener(viewholder.bubbleLayout, message, position);
						return isTouch;
					} else {
						return false;
					}
				}
			});
			break;
		default:
			break;
		}
	}

	public void resendMessage(DTMessage message) {
		TZLog.d("MessageChatListAdapter", "user resend the message msgId = "+message.getMsgId()+" msgType = "+message.getMsgType());
		if( message instanceof DtSmsVoicemailMessage ) {
			DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage)message;
			if ( voicemailMessage.getMsgState() == 3
					&& AppStorage.isStorageMounted()
					&& NetworkUtil.isNetworkReady(activity) ) {

				voicemailMessage.setMsgState(1);
				VoicemailMgr.getInstance().downloadVoicemail(voicemailMessage);
				ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
			}
			return ;
		}

		switch(message.getMsgState()) {
		case 2:
		case 3:
			if (AppStorage.isStorageMounted()) {
				if(NetworkUtil.isNetworkReady(activity)){
					message.setMsgState(1);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
					if (message.getMsgType() == 17
							|| message.getMsgType() == 19
							|| message.getMsgType() == 18
							|| message.getMsgType() == 336 ) {
						SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) message);
					}else if(message.getMsgType() == 91
							|| message.getMsgType() == 93
							|| message.getMsgType() == 92
							|| message.getMsgType() == 94 ){
						if(message.getConversationType()==7){
							S3GroupMessageManager.getInstance().sendMessage((DtSharingContentMessage) message);
						}else{
							SharingMessageManager manager = SharingMessageManager.getInstance();
							DtSharingContentMessage sharingMessage = (DtSharingContentMessage) message;
							if(!manager.hasUploader(sharingMessage)){
								SharingMessageManager.getInstance().sendMessage(sharingMessage);
							}
						}
					}else{
						UploaderManager.getInstance().startUpload((DtSharingContentMessage) message);
					}
				}
			}
			break;
		case 9:
		case 10:
			if (AppStorage.isStorageMounted()) {
				if(NetworkUtil.isNetworkReady(activity)){
					message.setMsgState(8);
					if (message.getMsgType() == 17
							|| message.getMsgType() == 19
							|| message.getMsgType() == 18
							|| message.getMsgType() == 336 ) {
						SmsMessageRouter.routeRetryDownload((DTSmsMmsMessage) message);
					}else if(message.getMsgType() == 94
							|| message.getMsgType() == 93
							|| message.getMsgType() == 91
							|| message.getMsgType() == 92){
						SharingMessageManager.getInstance().downloadContent((DtSharingContentMessage) message);
					}else{
						DownloaderMgr.getInstance().startDownload((DtSharingContentMessage) message);
					}
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
				}
			}
			break;
		case 5:
			if(NetworkUtil.isNetworkReady(activity)){
				if( message.getConversationType()==1){
					message.setMsgState(4);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
				}else if( message.getConversationType()==0){
					message.setMsgState(4);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
					TpClient.getInstance().sendMessage(message);
				}else if(message.getConversationType()==3){
					Conversation curConversation = ChatManager.getInstance().getCurrentConversation();
					boolean proxyNumberFree = false;
					if(!curConversation.isGroup()
							&& PrivateNumberSmsCloseAdCache.getInstance().getPrivateNumberSms(curConversation.getConversationId()) == 1L){
						proxyNumberFree = true;
					}

					float smsRate;
					if(curConversation instanceof GroupConversation){
						GroupConversation groupConversation = (GroupConversation) curConversation;
						smsRate = Float.parseFloat(CallingPlanManager.getInstance().getSmsRateText(groupConversation));
					} else {
						smsRate = 0.5f;
					}
					if (!(AppInfo.getInstance().computeRatio() >= smsRate)
							&& !FreeSmsManager.getInstance().needsFreeSmsOrBandwidth(curConversation)
							&& !proxyNumberFree) {
						DialogUtil.showSmsCostDialog(activity, curConversation);
					} else {
						message.setMsgState(4);
						ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
						if (message.getMsgType() == 1) {
							SmsMessageRouter.routeSendTextMessage((DtSmsTextMessage) message);
						} else	if (message.getMsgType() == 17
									|| message.getMsgType() == 19
									|| message.getMsgType() == 18
									|| message.getMsgType() == 336 ) {
							SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) message);
						}
					}
				}else if(ResultCodes.isSmsConversationType(message.getConversationType())){
					message.setMsgState(4);
					ChatEventDispatcher.getInstance().notifyMessageUpdated(message.getConversationUserId(), message);
					if (message.getMsgType() == 1) {
						SmsMessageRouter.routeSendTextMessage((DtSmsTextMessage) message);
					} else	if (message.getMsgType() == 17
								|| message.getMsgType() == 19
								|| message.getMsgType() == 18
								|| message.getMsgType() == 336 ) {
						SmsMessageRouter.routeSendMessage((DTSmsMmsMessage) message);
					}
				}
			}
			break;
		}
	}

	public void showSendingProgress(DtSharingContentMessage messageTemp,
			ImageView uploadingBtn, ImageView chatImgResend,
			TextView chatImgSize, ProgressBar chatPro) {
		uploadingBtn.setVisibility(View.VISIBLE);
		uploadingBtn.setBackgroundResource(AppResources.DrawableRes.ellipse_bg_chat_sending);
		chatImgResend.setVisibility(View.VISIBLE);
		String showSize = FormatUtil.formatSize(messageTemp.getBigClipSize());
		chatImgSize.setText(showSize);
		chatImgSize.setVisibility(View.VISIBLE);
		chatPro.setVisibility(View.VISIBLE);
		chatPro.setProgress(messageTemp.getProgressImg());
	}

	public final void showSelectForType(int type, ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT && selectState == 0) {
			switch (type) {
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 8:
			case 9:
			case 10:
				updateSelectButton(viewholder.selectButton);
				break;
			default:
				break;
			}
		}
	}

	public void resetProgressViews(ImageView uploadingBtn, ImageView chatImgResend, TextView chatImgSize, ProgressBar chatPro) {
		uploadingBtn.setVisibility(View.GONE);
		chatImgResend.setVisibility(View.GONE);
		chatImgSize.setVisibility(View.VISIBLE);
		chatPro.setVisibility(View.GONE);
	}

	@Override
	public int getCount() {
		if (editMode) {
			return pageCount;
		}
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		if (messages == null || messages.isEmpty()) {
			return null;
		}
		return messages.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (messages.isEmpty()) {
			return convertView;
		}
		DTMessage message = messages.get(position);
		ViewHolder viewholder = new ViewHolder();
		int viewType = getMessageViewType(message);
		View itemView = obtainItemView(convertView, viewholder, viewType, message);
		viewholder.viewType = viewType;
		if (viewType == 2) {
			bindSystemMessage(message, viewholder);
			if (message.getMsgType() != 1048608 && message.getMsgType() != 1048626) {
				updateTimeHeader(viewholder, message, position);
			}
		} else if (viewType == 3) {
			bindLoadHint(message, viewholder, itemView);
		} else {
			bindCommonViews(position, viewholder, message, itemView);
			updateTimeHeader(viewholder, message, position);
			updateReadStatus(viewholder, message);
			bindSendState(message, viewholder);
			viewholder.bubbleLayout.setGravity(19);
			viewholder.contentLayout.setClickable(false);
			ToggleButton toggleButton = viewholder.toggleButton;
			if (toggleButton != null) {
				toggleButton.setVisibility(View.GONE);
			}
			bindMessageContent(message, viewholder, position, itemView);
			rebindContentClickListener(viewholder.bubbleLayout, message, position);
			bindMessageExtras(message, viewholder);
			if (highlightMsgSqlId != -1 && message.getMsgSqlId() == highlightMsgSqlId
					&& message.getMsgType() != 1048602 && message.getMsgType() != 1048601) {
				if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
					viewholder.bubbleLayout.setBackgroundResource(AppResources.DrawableRes.ele_pop_red_right);
				} else {
					viewholder.bubbleLayout.setBackgroundResource(AppResources.DrawableRes.ele_pop_red_left);
				}
			}
		}
		if (message.isGroupChat() && viewType != 2) {
			bindGroupSender(viewholder, message, position);
		}
		TextView contentText = viewholder.contentText;
		if (contentText != null) {
			contentText.setMovementMethod(TextViewFixTouchConsume.TouchMovementMethod.getInstance());
		}
		return itemView;
	}

	public final void showSelectForState(int state, ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT && selectState == 0) {
			updateSelectButton(viewholder.selectButton);
		} else if (chatMode == MessageChatActivity.MODE_SINGLE_SELECT && selectState > -1
				&& (state == 0 || state == 2 || state == 5)) {
			updateSelectButton(viewholder.selectButton);
		}
	}

	public void setVideoUI(ViewHolder viewholder, DTMessage message, int position) {
		viewholder.contentText.setVisibility(View.GONE);
		viewholder.contentLayout.setVisibility(View.VISIBLE);
		try {
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(activity)
					.inflate(AppResources.LayoutIds.messages_chat_msg_video_ing, null);
			viewholder.contentLayout.removeAllViews();
			viewholder.contentLayout.addView(layout, new LinearLayout.LayoutParams(-2, -2));
			viewholder.contentLayout.setVisibility(View.VISIBLE);
			if (!message.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
					&& message.isGroupChat()) {
				int bottomPadding = (int) (activity.getResources().getDisplayMetrics().density * 5.0F);
				viewholder.contentLayout.setPadding(0, 0, 0, bottomPadding);
			}
			bindVideoView(viewholder.contentLayout, message, viewholder, position);
		} catch (OutOfMemoryError e) {
			viewholder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVideoUI...OutOfMemoryError...");
		}
	}

	public final void showSelectInMultiMode(ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT) {
			updateSelectButton(viewholder.selectButton);
		}
	}

	public void setVoiceUI(ViewHolder viewholder, DTMessage message, int position) {
		viewholder.contentText.setVisibility(View.GONE);
		viewholder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			LinearLayout layout = message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())
					? (LinearLayout) inflater.inflate(AppResources.LayoutIds.messages_chat_msg_voice_to, null)
					: (LinearLayout) inflater.inflate(AppResources.LayoutIds.messages_chat_msg_voice_from, null);
			viewholder.contentLayout.removeAllViews();
			viewholder.contentLayout.addView(layout, new LinearLayout.LayoutParams(-1, -1));
			viewholder.contentLayout.setVisibility(View.VISIBLE);
			bindVoiceView(viewholder.contentLayout, message, viewholder, position);
		} catch (OutOfMemoryError e) {
			viewholder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoiceUI...OutOfMemoryError...");
		}
	}

	public final void showSelectIfIdle(ViewHolder viewholder) {
		if (chatMode == MessageChatActivity.MODE_MULTI_SELECT && selectState == 0) {
			updateSelectButton(viewholder.selectButton);
		}
	}

	public void setVoicemailUI(ViewHolder viewholder, DTMessage message, int position) {
		viewholder.contentText.setVisibility(View.GONE);
		viewholder.contentLayout.setVisibility(View.VISIBLE);
		try {
			LayoutInflater inflater = LayoutInflater.from(activity);
			if (message.isSentMsg(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
				return;
			}
			LinearLayout layout = (LinearLayout) inflater.inflate(AppResources.LayoutIds.messages_chat_msg_voicemail_from, null);
			viewholder.contentLayout.removeAllViews();
			viewholder.contentLayout.addView(layout, new LinearLayout.LayoutParams(-1, -1));
			viewholder.contentLayout.setVisibility(View.VISIBLE);
			bindVoicemailView(viewholder.contentLayout, message, viewholder, position);
		} catch (OutOfMemoryError e) {
			viewholder.contentLayout.setVisibility(View.GONE);
			TZLog.e("MessageChatListAdapter", "setVoicemailUI...OutOfMemoryError...");
		}
	}

}
