package app.ui.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import app.util.KeyboardUtil;
import app.util.WakeLockHelper;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.conversation.Conversation;
import app.conversation.PrivateNumberSmsCloseAdCache;
import app.core.AppInfo;
import app.core.BossPushManager;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.core.FreeSmsManager;
import app.group.GroupServiceManager;
import app.codes.ResultCodes;
import i.a.a.a.linkpreview.LinkPreviewInfo;
import i.a.a.a.linkpreview.UrlDownloadManager;
import java.util.ArrayList;
import java.util.Set;
import me.elrania.app.im.activity.MessageChatActivity;
import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.group.HybridGroup;
import me.elrania.app.im.group.HybridGroupMember;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.enums.VoiceMessageWaveState;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

public class MessageChatListAdapter extends BaseAdapter {
    public Set<Integer> selectedIds = null;
    public ArrayList<DTMessage> messages = new ArrayList<DTMessage>();
    public int pageCount = 0;
    public int selectedPosition = -1;
    public Handler uiHandler = new Handler();
    public MessageChatActivity activity;
    public int chatMode;
    public boolean hasSelection = false;
    public DisplayImageOptions displayOptions;
    public int chatType;
    public WakeLockHelper audioPlayer = null;

	public void setVoiceWidth(DtVoiceMessage messageInfo, LinearLayout voiceDurationLayout) {
    	// Duration is in milliseconds and is cut to whole seconds, so 2999 ms counts as 2 s.
    	int duration = messageInfo.getDuration() / 1000;
    	
    	// A negative duration leaves the current layout params untouched.
    	if (duration < 0) {
    		return;
    	}
    	
    	// scaledDensity includes the user's font scale, so voice bubbles widen with larger system
    	// text.
    	float density = activity.getResources().getDisplayMetrics().scaledDensity;
    	float width = 0f;
    	// Width grows by 4 per second, from 46 at 0 s up to 86 at 10 s, and stays at 86 beyond
    	// that. For example, 3 s gives 58 x scaledDensity 2.0 = 116 px.
    	if (duration >= 0 && duration <= 10) {
			width = ( 46f + duration * 4f) ;
		} else if (duration > 10) {
			width =  86f;
		} 
    	
    		LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    		params.width=(int)(width * density);
    		voiceDurationLayout.setLayoutParams(params);
	}
	
	public void centerLayout(LinearLayout voiceDurationLayout) {
		if (voiceDurationLayout == null) {
			return;
		}
		// New params replace the old ones, so any width set by setVoiceWidth is dropped and the
		// layout wraps its content.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_VERTICAL;
		voiceDurationLayout.setLayoutParams(lp);
		voiceDurationLayout.setGravity(Gravity.CENTER_VERTICAL);
	}
	
	/**
	 * Same rule as setVoiceWidth, but the duration is already in whole seconds.
	 */
	public void setVoiceWidthByDuration(int duration, LinearLayout voiceDurationLayout) {
        if (duration < 0) {
            return;
        }

        float density = activity.getResources().getDisplayMetrics().scaledDensity;
        float width = 0f;
        if (duration >= 0 && duration <= 10) {
            width = ( 46f + duration * 4f) ;
        } else if (duration > 10) {
            width =  86f;
        }

        LinearLayout.LayoutParams params =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.width=(int)(width * density);
        voiceDurationLayout.setLayoutParams(params);
    }
	
	public void setEditMode(boolean editMode) {
        this.editMode2 = editMode;
     }

    public boolean editMode2 = false;
    
    @Override
    public void notifyDataSetChanged() {
        // Every refresh passes false to setEditable before the list redraws, including refreshes
        // done only to update content.
        setEditable(false);
        super.notifyDataSetChanged();
    }
    
    public class ViewHolder {

        public LinearLayout contentLayout;
        public LinearLayout footerLayout;
        public ImageView statusImage;
        public ImageView bossPushImage;

        public ImageView failIcon;
        public TextView readTimeText;

        public View divider;
        public View divider2;
        public TextView bodyText;
        public Button actionButton;
        public TextView subtitleText;
        public TextView dateText;

        public LinearLayout actionLayout;
        public ImageView fileIcon;

        public int viewType;

        public ImageView voiceIcon;
        public TextView durationText;
        public LinearLayout voiceDurationLayout;

        public RadioButton selectRadio;
        public LinearLayout contentLayout2;

        public TextView contentText;
        public TextView timeText;
        public TextView nameText;
        public ImageView avatarImage;
        public ImageView avatar;

        public LinearLayout progressLayout;
        public ProgressBar progressBar;
        public TextView offlineTimeText;

        public LinearLayout rootLayout;

        public TextView titleText;

        public TextView nameText2;
        public TextView userNameText;
        public LinearLayout bossPushContainer;

        public ImageView stateIcon;
        public ViewGroup containerView;
        public ToggleButton playToggle;

        public ViewHolder() {}
    }

    public void addFreeSmsTip() {
        Conversation conversation = ChatManager.getInstance().getCurrentConversation();
        if (conversation == null) {
            return;
        }
        TZLog.d("MessageChatListAdapter", "addFreeSmsModeMessage...");
        // A type 3 conversation that is not a private number, and whose close state is 1, returns
        // before any tip is added or removed, so an existing runout message stays in the list.
        if (conversation.getConversationType() == 3 && !conversation.isPrivateNumber()) {
            if (PrivateNumberSmsCloseAdCache.getInstance().getCloseState(conversation.getConversationId()) == 1L) {
                return;
            }
        }

        if (conversation.getConversationType() == 3 || ResultCodes.isGroupType(conversation.getConversationType())) {
            if (FreeSmsManager.getInstance().isFreeSmsEnabled() && FreeSmsManager.getInstance().isFreeSmsConversation(conversation)) {
                if (ResultCodes.isGroupType(conversation.getConversationType())) {
                    // Group conversation ids must be numeric, or parseLong throws.
                    long gid = Long.parseLong(conversation.getConversationId());
                    HybridGroup group = GroupServiceManager.getInstance().findGroup(gid);
                    // Only the group owner gets a group runout tip; other members leave the list
                    // unchanged.
                    if (AppInfo.getInstance().getUserId().equals(conversation.getOwnerId())) {
                        // The over-limit tip applies only in large volume mode and the runout tip
                        // only outside it, so at most one of them is added per call.
                        if (FreeSmsManager.getInstance().isGroupSmsOverLimit() && group.isGroupInLargeVolumnMode()) {
                            addGroupSmsOverRunoutMsg(conversation.getConversationId());
                        } else if (FreeSmsManager.getInstance().isGroupFreeSmsRunout() && !group.isGroupInLargeVolumnMode()) {
                            addGroupFreeSmsRunoutMsg(conversation.getConversationId());
                        } else {
                            removeRunoutMsg();
                        }
                    }
                } else {
                    if (FreeSmsManager.getInstance().isFreeSmsRunout()) {
                        addFreeSmsRunoutMsg(conversation.getConversationId());
                    } else {
                        removeRunoutMsg();
                    }
                }
            }
        }
    }

    public final void addFreeSmsRunoutMsg(String peerUserId) {
        removeRunoutMsg();
        DTMessage m = FreeSmsManager.getInstance().createFreeSmsRunoutMsg(peerUserId);
        messages.add(m);
        TZLog.d("MessageChatListAdapter", "addFreeSmsRunoutMsg...");
    }

    public final void addGroupSmsOverRunoutMsg(String peerUserId) {
        if (!messages.isEmpty()) {
            int msgType = messages.get(messages.size() - 1).getMsgType();
            // Only the trailing message is checked. It is dropped when its type is 1048586 or
            // 1048587 and kept for any other type, so earlier tips are never touched.
            if (msgType != 1048588) {
                if (msgType == 1048586 || msgType == 1048587) {
                    messages.remove(messages.size() - 1);
                }
            }
        }

        DTMessage m = FreeSmsManager.getInstance().createGroupSmsOverRunoutMsg(peerUserId);
        messages.add(m);
        TZLog.d("MessageChatListAdapter", "addGroupSmsOverRunoutMsg...");
    }

    public final void addGroupFreeSmsRunoutMsg(String peerUserId) {
        removeRunoutMsg();
        DTMessage m = FreeSmsManager.getInstance().createGroupFreeSmsRunoutMsg(peerUserId);
        messages.add(m);
        TZLog.d("MessageChatListAdapter", "addGroupFreeSmsRunoutMsg...");
    }
    
    public int updateMessageStatus(DTMessage message) {
        int pos = 0;
        // pos counts every entry, unload messages included, so the returned index matches the
        // adapter position. -1 means no message has that id.
        for (DTMessage m : messages) {
            // Unload messages are skipped before comparing ids, so they are never updated here.
            if (!m.isUnloadMSG() && m.getMsgId().equals(message.getMsgId())) {
                m.setMsgState(message.getMsgState());
                m.setIsRead(message.getIsRead());
                m.setMsgReadTime(message.getMsgReadTime());
                TZLog.d("MessageChatListAdapter", "updateMessageStatus msg id: " + m.getMsgId() + ", new state: " + m.getMsgState() + ", isRead: " + m.getIsRead());
                return pos;
            }
            pos++;
        }
        return -1;
    }

    public void updateFirstMessageContent(int freeRemain, int totalFree) {
        if (messages.isEmpty()) {
            return;
        }
        DTMessage message = messages.get(0);
        // Only an unload message at the head of the list is rewritten; any other first message
        // keeps its content.
        if (message.isUnloadMSG()) {
            // The content has the form "remain#total". For example, 3 and 10 give "3#10".
            String content = String.format("%d#%d", freeRemain, totalFree);
            message.setContent(content);
        }
    }
    
    public void addNotifyMsg(int currentOnline, int onlineLimit, String currentConvInfo){
        DTMessage message = new DTMessage() ;
        // For example, 4 online with a limit of 20 gives "4#20".
        message.setContent(String.format("%d#%d", currentOnline,onlineLimit));
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgType(1048589);
        message.setConversationId(currentConvInfo);
        message.setConversationUserId(currentConvInfo);
        
        // The notice is added only at the top of a non-empty list. On an empty list it is dropped.
        if (messages != null && !messages.isEmpty()) {
            messages.add(0,message);
        }
    }
    
    public void addGroupNotifyMsg(int currentType, String currentConvInfo){
        DTMessage message = new DTMessage() ;
        // The first field is always 0. For example, type 2 gives "0#2".
        message.setContent(String.format("%d#%d", 0,currentType));
        message.setMsgTimestamp(System.currentTimeMillis());
        message.setMsgType(1048590);
        message.setConversationId(currentConvInfo);
        message.setConversationUserId(currentConvInfo);
        
        if (messages != null && !messages.isEmpty()) {
            messages.add(0,message);
        }
    }

    public void showBossPushCoupon(final ViewHolder holder, final DTMessage message,int position) {
        TZLog.d("MessageChatListAdapter","setBossPushCouponUI, content:"+ message.getContent());
        holder.contentText.setVisibility(View.GONE);
        holder.bossPushContainer.setVisibility(View.VISIBLE);
        try {
            WebView view=  new WebView(activity);
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                        
            BossPushInfo info = BossPushManager.getInstance().parseBossPushInfo(message);
            
            DisplayMetrics display = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(display);
            float density = display.density;
            
            int intWidth = info.longDescWidth;
            int intHeight = info.longDescheight;
            // Clearing first stops a recycled holder from stacking one WebView per bind.
            holder.bossPushContainer.removeAllViews();
            // The long description size is in dp. For example, 300 x 150 at density 2.0 gives 600
            // x 300 px.
            holder.bossPushContainer.addView(view, new LinearLayout.LayoutParams((int)(intWidth*density), (int)(intHeight*density)));
            holder.bossPushContainer.setVisibility(View.VISIBLE);
            view.loadDataWithBaseURL(null, (String) UtilSecretary.getConversationContent(message), "text/html", "UTF-8", null);
            view.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                    if (url!=null && url.equals("http://messenger.example/innerLink/")) {
                        BossPushInfo info = BossPushManager.getInstance().parseBossPushInfo(message);
                        // The inner link dispatches a chat action only for action 19; for any
                        // other action, tapping it does nothing.
                        if (info.action == 19) {
                            dispatchChatAction(MessageChatListAdapter.this, -1);
                        }
                    } else {
                        BossPushManager.getInstance().openLink(getActivity(MessageChatListAdapter.this), StringIds.checkin_coupon, url);
                    }
                    // Returning true keeps every navigation inside the app, so the WebView never
                    // loads a tapped link itself.
                    return true;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    holder.progressBar.setVisibility(View.GONE);
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    holder.progressBar.setVisibility(View.GONE);
                    super.onPageFinished(view, url);
                }
            });
            setMessageIcon(holder, message);
            setBubbleBackground(holder, message,position);
        }catch(java.lang.OutOfMemoryError e){
            holder.bossPushContainer.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter","setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }

    public void showBossPushAdvance(final ViewHolder holder, final DTMessage message,int position) {
        TZLog.d("MessageChatListAdapter","setBossPush181Advance, content:"+ message.getContent());
        holder.contentText.setVisibility(View.GONE);
        holder.bossPushContainer.setVisibility(View.VISIBLE);
        try {
            BossPushInfo info = BossPushManager.getInstance().parseBossPushInfo(message);

            LayoutInflater layoutInflater = activity.getLayoutInflater();
            View addressDebugView = layoutInflater.inflate(LayoutRes2.boss_push_advance, null);

            //show icon
            ImageView iconView = (ImageView) addressDebugView.findViewById(IdRes.boss_pop_icon);
            // An unknown showType falls back to the same icon as 0.
            switch (info.showType) {
                case 0:
                    iconView.setBackgroundResource(DrawableRes.img_xms);
                    break;
                case 1:
                    iconView.setBackgroundResource(DrawableRes.img_xms_cux);
                    break;
                case 2:
                    iconView.setBackgroundResource(DrawableRes.img_xms_hd);
                    break;
                case 3:
                    iconView.setBackgroundResource(DrawableRes.img_xms_gift);
                    break;
                default:
                    iconView.setBackgroundResource(DrawableRes.img_xms);
                    break;
            }

            //close
            ImageView iconClose = (ImageView) addressDebugView.findViewById(IdRes.boss_pop_close);
            // INVISIBLE rather than GONE keeps the header layout the same as when the close icon
            // is shown.
            iconClose.setVisibility(View.INVISIBLE);

            //title
            TextView titleView = (TextView) addressDebugView.findViewById(IdRes.boss_pop_title);
            // A null title removes the title row, so the web content moves up.
            if (info.title == null) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(info.title);
            }

            WebView view = (WebView) addressDebugView.findViewById(IdRes.boss_pop_content);
            WebSettings settings = view.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            
            DisplayMetrics display = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(display);

            float density = display.density;

            int intWidth = info.shortDescWidth;            
            // Only the height is scaled from dp; the width fills the parent. For example, a height
            // of 80 at density 3.0 gives 240 px.
            int intHeight = (int)(info.shortDescheight*density);            
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, intHeight));
            
            holder.bossPushContainer.removeAllViews();

            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Outside mode 0, the card is capped at the screen width minus 50 dp. For example,
            // 1080 px at density 3.0 gives 1080 - 150 = 930 px.
            if (chatMode != 0) {
                int width = display.widthPixels;
                param.width = width - KeyboardUtil.dpToPx(activity, 50.0F);
            }

            holder.bossPushContainer.addView(addressDebugView, param);
            holder.bossPushContainer.setVisibility(View.VISIBLE);

            view.loadDataWithBaseURL(null, info.shortDescription, "text/html", "UTF-8", null);
            final String msgMeta = info.msgMeta;
            final String pushContent = info.pushContent;
            final String title = info.title;
          
            view.setWebViewClient(new PageLoadClient(holder, message));
                      

            setMessageIcon(holder, message);
            setBubbleBackground(holder, message,position);
        }catch(java.lang.OutOfMemoryError e){
            holder.bossPushContainer.setVisibility(View.GONE);
            TZLog.e("MessageChatListAdapter","setSecretaryWelcomeActivationUI...OutOfMemoryError...");
        }
    }

    public void updateVoicePlayState(int showType, VoiceMessageWaveState state, ViewHolder holder, int selectPos) {
        // These voice-state handlers act only while a selection is active; with selectedPosition
        // at -1 they change nothing.
        if (selectedPosition > -1) {
            if (chatMode == MessageChatActivity.MODE_NORMAL) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    // The int is boxed, so this removes the id equal to selectPos from the set,
                    // not an element at an index.
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            } else if (chatMode == MessageChatActivity.cameraPickType) {
                // After both checks, the radio's visibility follows the wave state alone, because
                // the second check always sets it again. showType only decides whether selectPos
                // is also removed from selectedIds.
                if (showType != 2) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void updateVoiceWaveState(VoiceMessageWaveState state, ViewHolder holder, int selectPos) {
        if (selectedPosition > -1) {
            if (chatMode == MessageChatActivity.MODE_NORMAL) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            } else if (chatMode == MessageChatActivity.cameraPickType) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    
    public void resetVoiceWaveState(int showType, VoiceMessageWaveState state, ViewHolder holder, int selectPos) {
        if (selectedPosition > -1) {
            if (chatMode == MessageChatActivity.MODE_NORMAL) {
                if (state != VoiceMessageWaveState.STOP) {
                    hideRadioButton(holder.selectRadio);
                    selectedIds.remove(selectPos);
                } else {
                    holder.selectRadio.setVisibility(View.VISIBLE);
                }
            } else if (chatMode == MessageChatActivity.cameraPickType) {
                // In this mode the radio is always hidden and the id deselected, whatever the wave
                // state or showType.
                hideRadioButton(holder.selectRadio);
                selectedIds.remove(selectPos);
            }
        }
    }

    public final void bindSenderAvatar(final ViewHolder holder, final DTMessage message, final int position) {
        // A sent message shows the avatar and a received one shows divider2. Neither branch hides
        // the other view.
        if (message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber())) {
            holder.avatar.setVisibility(View.VISIBLE);
        } else {
            holder.divider2.setVisibility(View.VISIBLE);
        }

        holder.avatar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only received messages can be mentioned. Returning true consumes the long press,
                // so no click follows it.
                if (!message.isSentMsg(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber())) {
                    MessageChatActivity messageChatActivity = getActivity(MessageChatListAdapter.this);
                    messageChatActivity.mentionSender(message, position);
                }
                return true;
            }
        });
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageChatActivity messageChatActivity = getActivity(MessageChatListAdapter.this);
                messageChatActivity.openProfile(message, position);
            }
        });

        if (message.getConversationType() == 0) {
            // In conversation type 0 the sender id must be a numeric user id.
            long uid = Long.parseLong(message.getSenderId());
            ContactListItemModel item = ContactDataMgr.getInstance().findContactByUserId(uid);
            if (item != null) {
                HeadImgMgr.getInstance().showContactHead(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), holder.avatar);
            } else {
                HeadImgMgr.getInstance().showHeadByUserId(uid, HeadImgMgr.HeaderType.Elrania, holder.avatar);
            }
			if (holder.divider != null) {
				holder.divider.setVisibility(View.GONE);
			}
        }else {
			if (holder.divider != null) {
				holder.divider.setVisibility(View.GONE);
			}
			if (message.getConversationType() == 5) {
                // In conversation type 5 the conversation id is the numeric group id.
                long gid = Long.parseLong(message.getConversationId());
                HybridGroup g = GroupServiceManager.getInstance().findGroup(gid);// 群对象
                if (g != null) {
                    HybridGroupMember founder = g.getGroupMemberByRawId(message.getSenderId());
                    if (founder != null) {
                        ContactListItemModel senderItem = ContactDataMgr.getInstance().findContactByRawId(founder.getRawId());
                        long contactId = 0l;
                        if (senderItem != null) {
                            contactId = senderItem.getContactId();
                        }
                        HeadImgMgr.getInstance().showMemberHead(contactId, founder.getUserId(), 0L, null, founder.getRawId(), founder.getContactNameForUI(), holder.avatar);
                        // The divider is shown only for messages from others whose member has a
                        // positive user id.
                        if (!message.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber()) && founder.getUserId() > 0l) {
                            holder.divider.setVisibility(View.VISIBLE);
                        }

                        return; //返回 不执行下面的
                    }
                }
            } 
            // Reached when the type is neither 0 nor 5, or when the group or member lookup finds
            // nothing.
            String memberSid = message.getSenderId();
            
            if (message.isSentBySelf(AppInfo.getInstance().getUserId(), AppInfo.getInstance().getPhoneNumber())) { //是我发送的
                long myUid = Long.parseLong(AppInfo.getInstance().getUserId());  
                HeadImgMgr.getInstance().showHeadByUserId(myUid, HeadImgMgr.HeaderType.Elrania, holder.avatar);
            } else {
                ContactListItemModel item = ContactDataMgr.getInstance().findContactByRawId(memberSid); 
                if (item != null) {
                    HeadImgMgr.getInstance().showMemberHead(item.getContactId(), item.getUserId(), 0L, null, memberSid, item.getContactNameForUI(), holder.avatar);
                } else {
                    HeadImgMgr.getInstance().showHeadByRawId(memberSid, holder.avatar);
                }
            }
            
        }
    }

    public void showLinkPreview(final ViewHolder holder, final LinkPreviewInfo item) {
        holder.contentLayout.setVisibility(View.VISIBLE);
        // The preview bubble takes no clicks or long clicks, so bubble actions cannot fire on it.
        holder.contentLayout.setLongClickable(false);
        holder.contentLayout.setClickable(false);
        holder.contentText.setVisibility(View.GONE);
        holder.timeText.setText(item.title);
        // description must be non-null. When it is empty, the url is shown instead.
        if (!item.description.isEmpty()) {
            holder.nameText.setText(item.description);
        } else {
            holder.nameText.setText(item.url);
        }
        
        // The placeholder is set before any load, so a recycled view never shows the previous
        // preview's image.
        holder.avatarImage.setImageResource(DrawableRes.url_link_preview_default);
        TZLog.d("MessageChatListAdapter", "refresh in showLinkPreviewr item imgLinkPath:" + item.imageLinkPath + " item imgpath:" + item.imagePath);
        if (item.imagePath != null && !item.imagePath.isEmpty()) {
        	// The local path is wrapped in the file scheme so the image loader reads it from disk.
        	String uri = ImageDownloader.Scheme.FILE.wrap(item.imagePath);
            ImageLoader.getInstance().displayImage(uri, holder.avatarImage, displayOptions, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
		
					
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					// A failed load falls back to the same placeholder.
					holder.avatarImage.setImageResource(DrawableRes.url_link_preview_default);
					
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							
					
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
			
					
				}
			});
            
            
        } else if ((item.imagePath == null || item.imagePath.isEmpty()) && !item.imageLinkPath.isEmpty()) {
            // Downloads are queued only while the failure count is below 11, so at most 11
            // attempts (counts 0 to 10) are made. After that, the placeholder stays.
            if (item.imgDownloadFailedTime < 11) {
                UrlDownloadManager.getInstance().enqueue(item);
            }
            TZLog.i("MessageChatListAdapter", "imgLinkPath:" + item.imageLinkPath + "imgDownloadFailedTime:" + item.imgDownloadFailedTime);
            holder.avatarImage.setImageResource(DrawableRes.url_link_preview_default);            
        }
    }
}
