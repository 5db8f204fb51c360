/*
 * Lists favorite messages: getView recycles rows through FavoriteViewHolder and binds each row in
 * three steps, header, content and selection. bindContent picks a branch by message type. Text
 * goes to bindTextMessage, which can highlight the search keyword; media types go to
 * bindMediaContent and its thumbnail loaders; voice types go to bindVoiceMessage. Each branch sets
 * the visibility of the text, image and voice views itself, because a recycled row may carry any
 * of them from its previous message. setMode and setKeyword only store values, and rows reflect
 * them the next time getView runs.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.core.AppInfo;
import app.core.MyProfileManager;
import app.imagecache.BitmapCache;
import app.resources.AppResources;
import app.util.CallConfig;
import app.util.ChatImageSizes;
import app.util.EmojiUtils;
import app.util.KeyboardUtil;
import app.util.MessageTools;
import app.util.TimeUtils;

import java.util.ArrayList;
import java.util.Locale;

import me.elrania.app.im.datatype.FavoriteMessage;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

/**
 * Adapter that lists favorite messages.
 * <p/>
 * Each list item renders its content type: text message / picture / video / location / voice.
 * In mode 1 every item shows a selection button.
 */
public class FavoriteMessageAdapter extends BaseAdapter {

    public Context context;
    /**
     * Only 1 has a meaning here: bindSelection then shows the selection button, while 0 (the
     * default) and any other value hide it.
     */
    public int mode;
    /**
     * The adapter's own list; setMessages copies the caller's elements into it rather than keeping
     * the caller's list.
     */
    public ArrayList<FavoriteMessage> messages = new ArrayList<FavoriteMessage>();
    /**
     * Lower-cased by its caller (FavoriteSearch) and matched against a lower-cased copy of the
     * content.
     */
    public String keyword;

    public FavoriteMessageAdapter(Context context, ArrayList<FavoriteMessage> messages) {
        this.context = context;
        setMessages(messages);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }


    public void setMessages(ArrayList<FavoriteMessage> messages) {
        this.messages.clear();
        // Null or empty input leaves the adapter with no items, since the list was cleared first.
        if (messages == null || messages.isEmpty()) {
            return;
        }
        this.messages.addAll(messages);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final void loadHeadImage(DTMessage msg, FavoriteViewHolder holder) {
        HeadImgMgr.getInstance().loadMessageHeadImage(msg, holder.headView);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions at or above the size return null instead of throwing.
        if (messages.isEmpty() || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the row's child views, filled once when the row is inflated and read back from the
     * row's tag on reuse.
     */
    public static class FavoriteViewHolder {
        public ImageView headView;
        public TextView timeView;
        public TextView nameView;

        public View imageLayout;
        public ImageView contentView;
        public ImageView videoIcon;

        public TextView textView;
        public TextView voiceView;

        public RadioButton checkBox;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Each bind call below overwrites what a recycled row showed for its previous message.
        FavoriteMessage fMsg = messages.get(position);

        FavoriteViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.message_favorite_list_item, null);

            holder = new FavoriteViewHolder();

            holder.headView = (ImageView) convertView.findViewById(AppResources.IdRes.iv_head);
            holder.contentView = (ImageView) convertView.findViewById(AppResources.IdRes.iv_content);
            holder.checkBox = (RadioButton) convertView.findViewById(AppResources.IdRes.rb_edit);
            holder.textView = (TextView) convertView.findViewById(AppResources.IdRes.tv_content);
            holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.tv_name);
            holder.timeView = (TextView) convertView.findViewById(AppResources.IdRes.tv_time);
            holder.videoIcon = (ImageView) convertView.findViewById(AppResources.IdRes.iv_video_icon);
            holder.imageLayout = convertView.findViewById(AppResources.IdRes.image_layout);
            holder.voiceView = (TextView) convertView.findViewById(AppResources.IdRes.tv_voice);

            convertView.setTag(holder);
        } else {
            holder = (FavoriteViewHolder) convertView.getTag();
        }


        bindHeader(fMsg, holder);
        bindContent(fMsg, holder);
        bindSelection(fMsg, holder);

        return convertView;
    }

    public final void loadVideoThumbnail(DTMessage msg, FavoriteViewHolder holder) {
        // Only this loader shows the icon; the picture and map loaders hide it, so a recycled row
        // loses the icon when it switches type.
        holder.videoIcon.setVisibility(View.VISIBLE);
        DtSharingContentMessage mediaMessage = (DtSharingContentMessage) msg;
        Bitmap mediaBmp = null;
        // The thumbnail path is the conversation's media directory plus the small clip name.
        // Without a name, or when the cache returns no bitmap, a placeholder drawable is shown
        // instead.
        if (mediaMessage.getSmallClipName() != null
                && !"".equals(mediaMessage.getSmallClipName())) {
            final String mediaImagePath = KeyboardUtil.getChatMediaDir(mediaMessage
                    .getConversationUserId())
                    + mediaMessage.getSmallClipName();
            mediaBmp = BitmapCache.getInstance().getBitmapForPath(mediaImagePath,
                    ChatImageSizes.chatVideoImgWidth, ChatImageSizes.chatVideoImgMinHeight,
                    true);
        }

        if (mediaBmp != null) {
            holder.contentView.setImageBitmap(mediaBmp);
        } else {
            holder.contentView
                    .setImageResource(AppResources.DrawableRes.img_mov);
        }
    }

    public final void loadMapThumbnail(DTMessage msg, FavoriteViewHolder holder) {
        holder.videoIcon.setVisibility(View.GONE);
        DtSharingContentMessage mediaMessage = (DtSharingContentMessage) msg;

        Bitmap mediaBmp = null;
        // Both branches build the same path and request a bitmap with chatLocationImgWidth as both
        // dimensions, so type 93 and the other map types load alike.
        if (msg.getMsgType() == 93) {
            if (mediaMessage.getSmallClipName() != null
                    && !"".equals(mediaMessage.getSmallClipName())) {
                final String locationPath = KeyboardUtil.getChatMediaDir(mediaMessage
                        .getConversationUserId())
                        + mediaMessage.getSmallClipName();
                mediaBmp = BitmapCache.getInstance().getBitmapForPath(
                        locationPath, ChatImageSizes.chatLocationImgWidth,
                        ChatImageSizes.chatLocationImgWidth, true);
            }
        } else {
            if (mediaMessage.getSmallClipName() != null
                    && !"".equals(mediaMessage.getSmallClipName())) {
                final String mediaImagePath = KeyboardUtil.getChatMediaDir(mediaMessage
                        .getConversationUserId())
                        + mediaMessage.getSmallClipName();
                mediaBmp = BitmapCache.getInstance().getBitmapForPath(
                        mediaImagePath, ChatImageSizes.chatLocationImgWidth,
                        ChatImageSizes.chatLocationImgWidth, true);
            }
        }

        if (mediaBmp != null) {
            holder.contentView.setImageBitmap(mediaBmp);
        } else {
            holder.contentView.setImageResource(AppResources.DrawableRes.img_map);
        }
    }

    public final void loadPictureContent(DTMessage msg, FavoriteViewHolder holder) {
        holder.videoIcon.setVisibility(View.GONE);

        DtSharingContentMessage mediaMessage =(DtSharingContentMessage) msg;

        Bitmap mediaBmp = null;
        if (mediaMessage.getSmallClipName() != null
                && !"".equals(mediaMessage.getSmallClipName())) {
            // Loading only starts when a small clip name exists, and the small clip is the one
            // loaded.
            String mediaImagePath = KeyboardUtil.getChatMediaDir(mediaMessage
                    .getConversationUserId())
                    + mediaMessage.getSmallClipName();
            // The minimum dimensions are CallConfig.mode less 40 dp and CallConfig.state less 150
            // dp. For example, if CallConfig.mode is 1080 and dpToPx returns 120 for 40 dp,
            // minWidth is 960. The last argument here is false, unlike in the video and map
            // loaders.
            int minWidth = CallConfig.mode
                    - KeyboardUtil.dpToPx(context, 40.0F);
            int minHeight = CallConfig.state
                    - KeyboardUtil.dpToPx(context, 150.0F);
            mediaBmp = BitmapCache.getInstance().getBitmapForPath(mediaImagePath,
                    minWidth, minHeight, false);
        }

        if (mediaBmp != null) {
            holder.contentView.setImageBitmap(mediaBmp);
        } else {
            holder.contentView.setImageResource(AppResources.DrawableRes.img_pic);
        }
    }

    public final void bindMediaContent(FavoriteMessage msg, FavoriteViewHolder holder) {
        holder.textView.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);
        holder.imageLayout.setVisibility(View.VISIBLE);
        // Type codes follow the groups in bindContent: 2, 17 and 91 load a picture, 6, 19 and 92 a
        // video thumbnail, and 3, 18 and 93 a map thumbnail.
        switch (msg.msg.getMsgType()) {
            case 2:
            case 17:
            case 91:
                loadPictureContent(msg.msg, holder);
                break;
            case 6:
            case 19:
            case 92:
                loadVideoThumbnail(msg.msg, holder);
                break;
            case 3:
            case 18:
            case 93:
                loadMapThumbnail(msg.msg, holder);
                break;
        }
    }

    public final void bindVoiceMessage(FavoriteMessage msg, FavoriteViewHolder holder) {
        holder.textView.setVisibility(View.GONE);
        holder.imageLayout.setVisibility(View.GONE);

        holder.voiceView.setVisibility(View.VISIBLE);

        // Types 9 and 336 show the voice message label and 592 the voice mail label. bindContent
        // routes only these three types here, so one of the labels is always set.
        switch (msg.msg.getMsgType()) {
            case 9:
            case 336:
                holder.voiceView.setText(AppResources.StringIds.favorite_voice_msg);
                break;
            case 592:
                holder.voiceView.setText(AppResources.StringIds.favorite_voice_mail);
                break;
        }
    }

    public final void bindTextMessage(FavoriteMessage msg, FavoriteViewHolder holder) {
        holder.imageLayout.setVisibility(View.GONE);
        holder.voiceView.setVisibility(View.GONE);

        holder.textView.setVisibility(View.VISIBLE);

        // With no keyword, the content goes through the emoji spannable. If that returns null, the
        // plain text is shown, truncated at the end.
        if (keyword == null || keyword.isEmpty()) {
            SpannableString emojiText = EmojiUtils.buildEmojiSpannable(context, msg.msg.getContent());
            if (emojiText == null) {
                holder.textView.setEllipsize(TextUtils.TruncateAt.END);
                holder.textView.setText(msg.msg.getContent());
            } else {
                holder.textView.setText(emojiText);
            }
        } else {
            // Only the first match is highlighted. Example: content "Hello World" with keyword
            // "world" gives index 6 and end 11, coloring "World". The span is applied to the
            // unchanged content, so its original case is kept.
            int index = msg.msg.getContent().toLowerCase(Locale.US).indexOf(keyword);
            if (index < 0) {
                // With no match, the plain content is shown without emoji spans.
                holder.textView.setText(msg.msg.getContent());
                return;
            }

            int end = index + keyword.length();

            SpannableStringBuilder ssb = new SpannableStringBuilder(msg.msg.getContent());

            // highlight the matched keyword
            int blue = context.getResources().getColor(AppResources.ColorRes.blue_deep);
            ForegroundColorSpan fcs = new ForegroundColorSpan(blue);
            // SPAN_INCLUSIVE_EXCLUSIVE extends the color to text inserted at the start of the span
            // but not at its end.
            ssb.setSpan(fcs, index, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            holder.textView.setText(ssb);
        }
    }

    public final void bindContent(FavoriteMessage msg, FavoriteViewHolder holder) {
        // Types outside these lists match no case, so nothing in the content area is set for them.
        switch (msg.msg.getMsgType()) {
            case 1:
                bindTextMessage(msg, holder);
                break;
            case 2:
            case 3:
            case 6:
            case 17:
            case 18:
            case 19:
            case 91:
            case 92:
            case 93:
                bindMediaContent(msg, holder);
                break;
            case 9:
            case 336:
            case 592:
                bindVoiceMessage(msg, holder);
                break;

        }
    }

    public final void bindHeader(FavoriteMessage msg, FavoriteViewHolder holder) {
        loadHeadImage(msg.msg, holder);
        bindSenderName(msg.msg, holder);
        // Shows only the date of the favorite's timestamp, not the time.
        holder.timeView.setText(TimeUtils.formatDateOnly(msg.timestamp));
    }

    public final void bindSenderName(DTMessage msg, FavoriteViewHolder holder) {
        String senderNameTxt;

        // Messages sent by the current account, checked against the user number and access token,
        // show the profile's full name; others use the sender name from MessageTools.
        if (msg.isSentBySelf(AppInfo.getInstance().getUserNumber(), AppInfo.getInstance().getAccessTokenValue())) {
            senderNameTxt = MyProfileManager.getMyProfile().getFullName();
        } else {
            senderNameTxt = MessageTools.getMessageSenderName(msg);
        }

        holder.nameView.setText(senderNameTxt);
    }

    public final void bindSelection(FavoriteMessage msg, FavoriteViewHolder holder){
        // mode 1: items can be selected
        if(mode == 1){
            holder.checkBox.setVisibility(View.VISIBLE);
            if(msg.isSelected){
                holder.checkBox.setChecked(true);
            }else{
                holder.checkBox.setChecked(false);
            }
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
    }
}
