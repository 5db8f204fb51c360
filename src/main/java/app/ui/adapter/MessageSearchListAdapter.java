/*
 * Backs a search-results list in which each row is either a conversation or a single message from
 * the shared items list. getView reuses row views through ViewHolder and dispatches to
 * bindConversation or bindMessage; both load the avatar, set the title and time, and pass text
 * through setHighlightText. setHighlightText shortens the text with ellipsizeText so the match
 * stays visible, then colours the match. strMatched is shared state set by setSearchKey, and it
 * must be set before any row containing text is bound.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.CallHistoryDb;
import app.codes.ResultCodes;
import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.conversation.GroupConversation;
import app.core.AppInfo;
import app.core.BossPushManager;
import app.core.ContactDataMgr;
import app.core.MessageUtil;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.util.CallConfig;
import app.util.ChatStatusText;
import app.util.EmojiUtils;
import app.util.KeyboardUtil;
import app.util.MessageTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.datatype.BossPushInfo;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.GroupModel;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.secretary.UtilSecretary;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Adapter for the message search result list
 */
public class MessageSearchListAdapter extends BaseAdapter {
    public Context context;

    /**
     * Holds a mix of Conversation and DTMessage objects; getView leaves a row's views unchanged
     * for null entries or any other type.
     */
    public ArrayList<Object> items = new ArrayList<Object>();
    /**
     * Set only by setSearchKey, which lowercases it with Locale.US so that indexOfMatch can match
     * both sides without regard to case.
     */
    public String strMatched;//要高亮的搜索关键字（小写）

    /**
     * A null list leaves the adapter empty rather than failing in addAll.
     */
    public MessageSearchListAdapter(Context c, List items) {
        this.context = c;
        if (items != null) {
            addItems(items);
        }
    }

    /**
     * Appends without removing duplicates and without calling notifyDataSetChanged, so the caller
     * must refresh the list.
     */
    public void addItems(List itemList) {
        this.items.addAll(itemList);
    }

    public void clear() {
        items.clear();
    }

    /**
     * Lowercases the content the same way as setSearchKey, so a search for "ann" finds "Ann" at
     * index 0; returns -1 when there is no match.
     */
    public final int indexOfMatch(String content) {
        content = content.toLowerCase(Locale.US);
        return content.indexOf(strMatched); //result:-1 目标串中不包含指定串
    }

    /**
     * Cuts characters from the front of content so that the end of the match, at offset, fits
     * within totalWidth pixels. It estimates one average character width from the full text
     * bounds. offset must not exceed content.length().
     */
    public final String ellipsizeText(TextView tv, String content, int totalWidth, int offset) {
        TextPaint tp = tv.getPaint();
        String sub = content.substring(0, offset);
        Rect bounds = new Rect();
        tp.getTextBounds(content, 0, content.length(), bounds);
        int width = bounds.width();
        int len = content.length();
        // Average pixel width per character, rounded down by integer division. For example, 400 px
        // over 40 characters gives 10.
        int everyWidth = width / len;
        int subLen = sub.length();

        // Text is cut only when the part up to the match end is wider than the row. For example,
        // 30 characters at 10 px give 300 px, which is more than 200 px.
        if (everyWidth * subLen > (totalWidth)) {
            // The start is chosen so that about half the width sits before the match end. For
            // example, 30 - (200/2)/10 = 20.
            int beginIndex = subLen - (totalWidth / 2) / everyWidth;
            // Counts how many characters past the match end would be left once half a width is
            // reserved after it. It is negative when the text ends sooner. For example, length 35
            // gives 35 - (30 + 10) = -5.
            int offSetLen = content.length() - (subLen + (totalWidth / 2) / everyWidth);
            if (offSetLen < 0) {
                // When the tail is short, the start moves further left so the freed space shows
                // more leading text. Continuing the example: 20 + (-5 - 5/2) = 13.
                beginIndex = beginIndex + (offSetLen - (content.length() - subLen) / 2);
                String forLastWidth = content.substring(beginIndex, offset);
                Rect forLastWidthRect = new Rect();
                tp.getTextBounds(forLastWidth, 0, forLastWidth.length(), forLastWidthRect);
                int lastWidth = totalWidth - forLastWidthRect.width();
                // If less than two average characters of room would remain after measuring the
                // kept prefix, the start moves two more characters right, so the text does not
                // overflow the row.
                beginIndex = ((lastWidth < 2 * everyWidth) ? beginIndex + 2 : beginIndex);
            } else {
                String forLastWidth = content.substring(beginIndex, offset);
                Rect forLastWidthRect = new Rect();
                tp.getTextBounds(forLastWidth, 0, forLastWidth.length(), forLastWidthRect);
                int lastWidth = totalWidth - forLastWidthRect.width();
                beginIndex = ((lastWidth < 2 * everyWidth) ? beginIndex + 2 : beginIndex);
            }
            // Keeps everything from beginIndex to the end. setHighlightText must search again
            // afterwards, because the indices have shifted.
            content = content.substring(beginIndex);
        }
        return content;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable across clear or addItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard view recycling: a new row is inflated only when there is no convertView.
        // Otherwise the ViewHolder stored in the tag is reused, so the bind methods must reset
        // every view they may have changed.
        View v = convertView;
        ViewHolder holder;

        if (v == null) {
            LayoutInflater inflate = LayoutInflater.from(context);
            // Inflated with a null parent, so layout parameters in the root of the layout are not
            // applied against the list.
            v = inflate.inflate(LayoutRes2.message_search_list_item, null);
            holder = new ViewHolder();
            holder.avatar = (ImageView) v
                    .findViewById(IdRes.messages_first_listitem_headphoto);
            holder.name = (TextView) v
                    .findViewById(IdRes.messages_first_listitem_name);
            holder.status = (TextView) v
                    .findViewById(IdRes.messages_first_listitem_status);
            holder.time = (TextView) v
                    .findViewById(IdRes.messages_first_listitem_time);
            holder.text = (TextView) v
                    .findViewById(IdRes.messages_first_listitem_text);
            holder.timeLayout = v
                    .findViewById(IdRes.messages_first_listitem_time_layout);
            holder.dividerTop = (LinearLayout) v.findViewById(IdRes.v_divider_top_ll);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }


        Object item = items.get(position);

        if (item != null) {
            if (item instanceof Conversation) {
                bindConversation((Conversation) item, holder);
            } else if (item instanceof DTMessage) {
                bindMessage((DTMessage) item, holder);
            }
        }
        return v;
    }

    //Compute the width available for text in a list item
    public final int computeAvailableWidth(ImageView avatar, View timeLayout, int availableMarginDp) {
        float density = avatar.getResources().getDisplayMetrics().density;

        int allRowWidth = 0;

        if (avatar != null) {
            int avatarFixedWidthDp = 40;
            // Adding 0.5 before the int cast rounds dp-to-pixel values to the nearest pixel
            // instead of truncating them.
            allRowWidth += (int) (avatarFixedWidthDp * density + 0.5);      //Add the avatar size to the width

            int messageListItemLeftMarginPx = (int) (20 * density + 0.5);
            allRowWidth += messageListItemLeftMarginPx;
        }

        if (timeLayout != null) {
            // The view is measured with unspecified specs, so its natural width counts even if it
            // has not been laid out yet.
            timeLayout.measure(0, 0);       //Get the measure of the timeLayout
            allRowWidth += timeLayout.getMeasuredWidth();
        }

        int availableMarginWidthPx = (int) (density * availableMarginDp + 0.5);
        allRowWidth += availableMarginWidthPx;      //Add up the margins

        int availableWidth = CallConfig.mode - allRowWidth;

        return availableWidth;
    }

    /**
     * Turns each literal backslash-n sequence in the content into a space, so the preview stays on
     * one line.
     */
    public final void setEmojiText(ViewHolder holder, String content) {
        // The regex matches a backslash followed by n, not a real newline character.
        String newString = content.replaceAll("\\\\n", " ");
        SpannableString sp = EmojiUtils.buildEmojiSpannable(context, newString);
        // When no emoji spannable is built, the plain text is shown in full, without the
        // 44-character limit.
        if (sp == null) {
            holder.text.setText(newString);
            return;
        }
        int len = sp.length();
        int max = 44;
        if (len > max) {
            // Previews longer than 44 characters are cut to the first 44, counted on the
            // spannable.
            holder.text.setText(sp.subSequence(0, max));
        } else {
            holder.text.setText(sp);
        }
    }

    /**
     * Caches the row's child views in the row's tag, so findViewById runs only when a row is first
     * inflated.
     */
    public static class ViewHolder {
        public ImageView avatar;
        public TextView name;
        public TextView status;
        public TextView time;
        public TextView text;
        public View timeLayout;
        public LinearLayout dividerTop;
    }

    /**
     * Chooses the avatar source from the conversation type. Types not handled here leave whatever
     * image a recycled row already showed.
     */
    public final void loadAvatar(Conversation adapterItem, ViewHolder holder) {
        if (adapterItem.getConversationType() == 0) {
            long mId = 0L;
            try {
                // An id that is not numeric leaves mId at 0 instead of throwing, so a default
                // avatar is requested for id 0.
                mId = Long.parseLong(adapterItem.getConversationId());
            } catch (NumberFormatException e) {
            }
            if (adapterItem.isGroup()) {
                GroupModel model = ContactDataMgr.getInstance().getGroupById(mId);
                if (model != null) {
                    HeadImgMgr.getInstance().displayHeadImage(model.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.avatar);
                } else {
                    HeadImgMgr.getInstance().displayHeadImage(mId, HeadImgMgr.HeaderType.Elrania, holder.avatar);
                }
            } else {
                ContactListItemModel model = ContactDataMgr.getInstance().getElraniaUserById(mId);
                if (model != null) {
                    HeadImgMgr.getInstance().displayHeadImg(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), null, model.getContactNameForUI(), holder.avatar);
                } else {
                    HeadImgMgr.getInstance().displayHeadImage(mId, HeadImgMgr.HeaderType.Elrania, holder.avatar);
                }
            }
        } else if (adapterItem.getConversationType() == 3) {

            // Type 3 conversations are cast to GroupConversation and need at least one target
            // phone number. The first number is looked up even for groups, which use it nowhere.
            String phone = (String) ((GroupConversation) adapterItem).getTargetPhoneNumbers().get(0);
            if (adapterItem.isGroup()) {
                HeadImgMgr.getInstance().displayHeadImage(Long.parseLong(adapterItem.getConversationId()), HeadImgMgr.HeaderType.Local, holder.avatar);
            } else {
                ContactListItemModel contactItem = ContactDataMgr.getInstance()
                        .findContactByPhone(phone);
                // A known contact gets its stored avatar and name. An unknown number falls back to
                // loading an image by phone number alone.
                if (contactItem != null) {
                    //there is a contacter
                    HeadImgMgr.getInstance().displayHeadImg(contactItem.getContactId(),
                            contactItem.getUserId(), 0, null, phone,
                            contactItem.getContactNameForUI(), holder.avatar);
                } else {
                    HeadImgMgr.getInstance().loadPhoneHeadImg(phone, holder.avatar);
                }
            }
        } else if (ResultCodes.isTypeFiveToSeven(adapterItem.getConversationType())) {
            long mId = 0L;
            try {
                // For these types the avatar is keyed by the user id, not the conversation id as
                // for type 0.
                mId = Long.parseLong(adapterItem.getUserId());
            } catch (NumberFormatException e) {
            }
            HeadImgMgr.getInstance().displayHeadImage(mId, HeadImgMgr.HeaderType.Elrania, holder.avatar);

        } else if (adapterItem.getConversationType() == 1) {

            long mId = 0L;
            long userId = 0L;
            try {
                mId = Long.parseLong(adapterItem.getUserId());
            } catch (NumberFormatException e) {
            }
            // userId is always 0 here; only mId, parsed from the conversation's user id, varies.
            HeadImgMgr.getInstance().displayHeadImage(0, userId, mId, null, holder.avatar);
        }
    }

    /**
     * Fills the preview text for the latest message of a conversation. A non-empty draft stored in
     * the conversation's extra field replaces the message text shown.
     */
    public final void setMessageContent(DTMessage message, ViewHolder holder, String username, Conversation conversation) {

        //draft saved on the conversation
        String draft = null;
        // The draft is trimmed, so an extra field made only of whitespace counts as no draft.
        if (conversation.getExtra() != null) {
            draft = conversation.getExtra().trim();
        }

        String content = null;
        String moGift = context.getString(StringIds.more_gift_chat_message_send);
        String giftReceiver = context.getString(StringIds.more_gift_chat_message_receiver);

        //get is send
        boolean isSend = message.isSentMsg(
                AppInfo.getInstance().getUserNumber(),
                AppInfo.getInstance().getAccessTokenValue());
        //get msg type
        int msgType = message.getMsgType();


        switch (msgType) {
            case 1:
            case 266:
            case 308:
            case 8298:
            case 8300: {
                // Text-like messages are rendered only when there is no draft. Otherwise the draft
                // block at the end sets the text, and writing it here first would be wasted work.
                if (draft == null || draft.isEmpty()) {
                    String msgContent = MessageUtil.getMessageContent(message);
                    if (null != msgContent) {
                        setEmojiText(holder, msgContent);
                    }
                }
                break;
            }
            case 9: {
                if (isSend) {
                    // Media types show a fixed label resource, which differs between sent and
                    // received.
                    holder.text.setText(StringIds.message_content_voice_send);
                } else {
                    holder.text.setText(StringIds.message_content_voice_get);
                }
                break;
            }
            case 2:
            case 17:
            case 91: {
                if (isSend) {
                    holder.text.setText(StringIds.message_content_image_send);
                } else {
                    holder.text.setText(StringIds.message_content_image_get);
                }
                break;
            }
            case 3:
            case 18:
            case 93: {
                if (isSend) {
                    holder.text.setText(StringIds.message_content_location_send);
                } else {
                    holder.text.setText(StringIds.message_content_location_get);
                }
                break;
            }
            case 14: {
                content = message.getContent();
                if (content == null) {
                    break;
                }
                if (isSend) {
                    // The sent template takes the gift content, then the name. The received
                    // template takes the name, then the content. The outer "%s" format returns the
                    // inner result unchanged.
                    content = String.format("%s", String.format(moGift, content, username));
                } else {
                    content = String.format("%s", String.format(giftReceiver, username, content));
                }

                SpannableString sp = new SpannableString(content);
                int len = sp.length();
                int max = 44;
                if (len > max) {
                    holder.text.setText(sp.subSequence(0, max));
                } else {
                    holder.text.setText(sp);
                }
                break;
            }

            case 5:
            case 94: {
                if (isSend) {
                    holder.text.setText(StringIds.message_content_contact_send);
                } else {
                    holder.text.setText(StringIds.message_content_contact_get);
                }
                break;
            }

            case 6:
            case 19:
            case 92: {
                if (isSend) {
                    holder.text.setText(StringIds.message_content_video_send);
                } else {
                    holder.text.setText(StringIds.message_content_video_get);
                }
                break;
            }

            case 1048601:
            case 1048602: {
                // Calls toString on the result directly, so this type needs getMessageContent to
                // return non-null.
                content = MessageUtil.getMessageContent(message).toString();
                holder.text.setText(content);
                break;
            }

            case 592: {
                // Sent messages of this type leave the text as it was, which in a recycled row is
                // the previous row's text.
                if (!isSend) {
                    holder.text.setText(StringIds.message_content_voicemail_get);
                }
                break;
            }

            default:
                break;
        }

        // Runs after the switch so that the draft always wins. For example, the draft "see you"
        // becomes "[<draft label>] see you" before the draft style is applied.
        if (draft != null && !draft.isEmpty()) {
            content = String.format("[%s] %s", DTApplication.getInstance().getString(StringIds.draft), draft);

            SpannableString sp = EmojiUtils.buildEmojiSpannable(context, content);
            // Without an emoji spannable, the styled draft is shown in full and the 44-character
            // cut below is skipped.
            if (sp == null) {
                SpannableString sp_bs = new SpannableString(content);
                KeyboardUtil.applyDraftStyle(content, sp_bs);
                holder.text.setText(sp_bs);
                return;
            }

            KeyboardUtil.applyDraftStyle(content, sp);
            int len = sp.length();
            int max = 44;
            if (len > max) {
                holder.text.setText(sp.subSequence(0, max));
            } else {
                holder.text.setText(sp);
            }
        }
    }

    public void setSearchKey(String text) {
        // Throws on a null key. An empty key makes setHighlightText show text unhighlighted.
        strMatched = text.toLowerCase(Locale.US);
    }

    /**
     * Shows content in tv with the first case-insensitive match coloured, after shortening it to
     * fit totalWidth. If there is no match, the text is shown as it is.
     */
    public final void setHighlightText(TextView tv, String content, int totalWidth) {
        TZLog.d("MessageSearchListAdapter", "setStrHighLight content = " + content + ", strMatched = " + strMatched);
        if ("".equals(strMatched)) {
            tv.setText(content);
            return;
        }

        int startOffset = indexOfMatch(content);

        if (startOffset < 0) {
            tv.setText(content);
            return;
        }

        int endOffset = startOffset + strMatched.length();
        if (endOffset >= 0) {
            // Passes the match end so that ellipsizing keeps the whole match, not just its start,
            // inside the visible width.
            content = ellipsizeText(tv, content, totalWidth, endOffset);
            // Searches again in the shortened string. If the cut removed part of the match, the
            // text is shown without a highlight.
            startOffset = indexOfMatch(content);
            endOffset = startOffset + strMatched.length();
            if (startOffset == -1 || endOffset > content.length()) {
                tv.setText(content);
                return;
            }
            SpannableStringBuilder style = new SpannableStringBuilder(content);
            // SPAN_INCLUSIVE_EXCLUSIVE covers exactly startOffset up to, but not including,
            // endOffset.
            style.setSpan(new ForegroundColorSpan(context.getResources().getColor(ColorRes.blue_deep)),
                    startOffset, endOffset,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            tv.setText(style);
        } else {
            tv.setText(content);
        }
    }


    //This method will update the view of one row according to the input conversation
    public final void bindConversation(Conversation inputConversation, ViewHolder holder) {

        Conversation adapterItem = inputConversation;

        DTMessage message = adapterItem.getLatestMessage();
        if (inputConversation.getConversationType() == 0) {
            // A type 0 conversation whose user id is not all digits is changed in place to type 3.
            // This lasts beyond this row, and the change is logged.
            if (!inputConversation.getUserId().matches("[\\d]+")) {
                inputConversation.setConversationType(3);
                AnalyticsLogger.getInstance().logBooleanEvent("Conversaiton type is elrania conversation userId not correct conversationId = " + inputConversation.getUserId() + " elraniaId = " + AppInfo.getInstance().getAccountId(), false);
            }
        }

        if (inputConversation.getConversationType() == 4) {
            holder.name.setTextColor(context.getResources().getColor(ColorRes.app_theme_base_blue));
        } else {
            holder.name.setTextColor(context.getResources().getColor(ColorRes.black));
        }
        // Resets single-line mode, because a recycled secretary row may have been set to three
        // lines.
        holder.text.setSingleLine();
        //Load the user's avatar
        loadAvatar(inputConversation, holder);


        String state = "";
        // A status label is shown only for type 0 conversations with valid state 1. For groups the
        // label becomes the dissolved-group string.
        if (inputConversation.getConversationType() == 0 && inputConversation.getValidState() == 1) {
            state = String.format("(%s)", ChatStatusText.getPresenceDisabledText(inputConversation.isGroup()));
            if (inputConversation.isGroup()) {
                state = DTApplication.getInstance().getString(StringIds.group_dissolved);
            }
            holder.status.setText(state);

            // The reserved flag picks a grey status colour instead of red.
            if (inputConversation.isReservedFlag()) {
                holder.status.setTextColor(context.getResources().getColor(ColorRes.light_gray_text));
            } else {
                holder.status.setTextColor(Color.RED);
            }

            holder.status.setVisibility(View.VISIBLE);
        } else {
            holder.status.setText("");
            holder.status.setVisibility(View.GONE);
        }

        //make sure the title/name of the ConversationData item
        String title;
        title = MessageTools.getMessageTitle(inputConversation);


        String content;
        //if the ConversationData item doesn't have message, then get draft from ConversationData
        if (message == null && inputConversation.getExtra() != null) {
            TZLog.d("MessageSearchListAdapter", "getView, message is null, has draft");
            String draft = inputConversation.getExtra().trim();

            if (draft != null && !draft.isEmpty()) {
                content = String.format("[%s] %s", DTApplication.getInstance().getString(StringIds.draft), draft);

                SpannableString sp = EmojiUtils.buildEmojiSpannable(context, content);
                if (sp == null) {
                    SpannableString sp_bs = new SpannableString(content);
                    KeyboardUtil.applyDraftStyle(content, sp_bs);
                    holder.text.setText(sp_bs);
                } else {
                    KeyboardUtil.applyDraftStyle(content, sp);
                    holder.text.setText(sp);
                }
                holder.time.setText(CallHistoryDb.formatCallDate(inputConversation.getReservedLong()));

            }
            // The title is highlighted using a 20dp margin plus the measured time layout, the same
            // width as in the message path.
            setHighlightText(holder.name, title, computeAvailableWidth(holder.avatar, holder.timeLayout, 20));

            return;
        }

        //set the finial contain message
        //if draft is not empty, contain content is draft.
        TZLog.i("MessageSearchListAdapter", "getView, message not null");
        // With no message and no extra, the row's name, time and text keep the values of any
        // recycled row.
        if (message == null) {
            return;
        }

        holder.time.setText(CallHistoryDb.formatCallDate(message.getMsgTimestamp()));

        setHighlightText(holder.name, title, computeAvailableWidth(holder.avatar, holder.timeLayout, 20));
        //Set the text content for message search list item
        setMessageContent(message, holder, title, inputConversation);


        //处理订阅号消息显示
        if (UtilSecretary.isSecretaryMsg(message)) {
            // Secretary messages replace the avatar just loaded, and the text setMessageContent
            // just wrote.
            holder.avatar.setImageResource(DrawableRes.head_secretary);
            Object obj = UtilSecretary.getConversationContent(message);
            if (obj instanceof SpannableString) {
                // For these message types the spannable's plain text is rebuilt with emoji. Other
                // types show the plain string without spans.
                if (message.getMsgType() == 14
                        || message.getMsgType() == 532
                        || message.getMsgType() == 595
                        || message.getMsgType() == 596
                        || message.getMsgType() == 597
                        || message.getMsgType() == 10003
                        || message.getMsgType() == 2301
                        || message.getMsgType() == 2302
                        || message.getMsgType() == 10000
                        || message.getMsgType() == 10004
                        || message.getMsgType() == 2001) {

                    SpannableString spannableString = (SpannableString) obj;
                    SpannableString sp = EmojiUtils.buildEmojiSpannable(DTApplication.getInstance(), spannableString.toString());
                    holder.text.setText(sp);
                } else {
                    SpannableString spannableString = (SpannableString) obj;
                    holder.text.setText(((SpannableString) spannableString).toString());
                }

            } else {
                if (message.getMsgType() == 1813
                        || message.getMsgType() == 1814) {
                    // These types take their preview from the push info. If that info is null, the
                    // text from setMessageContent stays.
                    BossPushInfo bossPushInfo = BossPushManager.getInstance().getBossPushInfo(message);
                    if (null != bossPushInfo) {
                        String content1 = bossPushInfo.pushContent;
                        holder.text.setText(content1);
                    }
                } else {
                    holder.text.setText((String) obj);
                }

            }

            // Replaces the highlighted title with a fixed secretary title, so no search highlight
            // shows on the name.
            holder.name.setText(holder.name.getResources().getString(StringIds.secretary_title));
            // Secretary previews may wrap to three lines. Every later bind resets this with
            // setSingleLine.
            holder.text.setSingleLine(false);
            holder.text.setMaxLines(3);
        }

    }


    //This method will update the view of one message
    public final void bindMessage(DTMessage message, ViewHolder holder) {
        String title;

        holder.text.setSingleLine();
        // Resets the name colour, bold text and status that a recycled conversation row may have
        // changed.
        holder.name.setTextColor(holder.name.getResources().getColor(ColorRes.black));
        holder.name.getPaint().setFakeBoldText(false);
        holder.status.setText("");
        holder.status.setVisibility(View.GONE);

        String conversationId = message.getConversationId();
        // Looks up the owning conversation for its title and avatar. loadAvatar reads it directly,
        // so the id must resolve to a conversation.
        Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
        title = MessageTools.getMessageTitle(conversation);
        holder.name.setText(title);

        //Load the user's avatar
        loadAvatar(conversation, holder);


        // The width excludes the time layout but uses a larger 35dp margin, which gives the
        // message text its own budget.
        setHighlightText(holder.text, message.getContent(), computeAvailableWidth(holder.avatar, null, 35));
        holder.time.setText(CallHistoryDb.formatCallDate(message.getMsgTimestamp()));
    }

}
