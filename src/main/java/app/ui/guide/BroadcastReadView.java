/*
 * Shows one user's read receipt for a broadcast message. The constructor stores the read info and
 * then inflates the layout, which formats the read time, looks up the contact's display name and
 * fills the read text. Tapping reply finishes the hosting activity and opens a one-to-one chat
 * with that user, passing the current conversation's id.
 */
package app.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.conversation.Conversation;
import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.TimeUtils;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.datatype.message.DTBroadcastReadUserInfo;

/**
 * 广播消息已读用户视图
 */
public class BroadcastReadView extends FrameLayout {

    public DTBroadcastReadUserInfo readInfo;
    public TextView readText;
    public TextView replyText;

    public BroadcastReadView(Context context,DTBroadcastReadUserInfo info) {
        super(context);

        // This must be assigned before initView runs, because initView reads readTime and userId
        // straight from it.
        this.readInfo =info;
        initView(context);
    }




    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes2.chat_inapp_broadcast_read_view, this);
        readText = (TextView)findViewById(IdRes.tv_user_read);
        replyText = (TextView)findViewById(IdRes.tv_reply);

        String date = TimeUtils.formatDateTimeShort(readInfo.readTime);
        ContactListItemModel contact = ContactDataMgr.getInstance().getElraniaUserById(readInfo.userId);


        readText.setText(context.getString(StringIds.chat_broadcast_user_read, contact.getDisplayName(), date));

        replyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入详细聊天界面
				Activity act = (Activity) getContext();
			    act.finish();
			    
				Conversation conversation = ChatManager.getInstance().getCurrentConversation();
				ChatManager.getInstance().changeViewToChatItem(String.valueOf(readInfo.userId), act, conversation.getConversationId());
            }
        });
    }

}
