/*
 * Lists social contacts in a ListView and puts a letter header above each run of contacts that
 * share a first letter. setContacts copies the given list and drops entries that have no display
 * name. getView then binds each row through a view holder kept in the row's tag. Contacts with a
 * positive publicUserId get call and message controls, each with an unread badge; all others get
 * one social-message control with its own badge. Headers and getPositionForSection both take the
 * letter from ContactListUtils.getFirstLetter of the display name, so each letter gets one header
 * only when equal letters are adjacent in the list. Every click handler logs an analytics event
 * before it starts a call check, opens a chat or opens the detail screen.
 */
package app.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import app.resources.AppResources;
import app.util.ContactListUtils;
import app.core.ChatManager;
import app.core.UnreadManager;
import app.cache.store.CallHistoryManager;
import app.call.CallManager;
import app.analytics.AnalyticsLogger;

import java.util.ArrayList;

import me.elrania.app.im.activity.FacebookDetailActivity;
import me.elrania.app.im.call.DTCall;
import me.elrania.app.im.call.PreCallTestMgr;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.view.RecyclingImageView;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.elrania.app.im.entity.HilightType;

public class FacebookContactAdapter extends BaseAdapter
        implements SectionAdapter, SectionIndexer {

    /**
     * Used to inflate rows, and passed as the context to the call, chat and detail actions started
     * from clicks.
     */
    public Activity activity;
    /**
     * The adapter's own list: setContacts copies entries into it, so the list object the caller
     * passes is never held.
     */
    public ArrayList<DTSocialContactElement> contacts = new ArrayList();

    public FacebookContactAdapter(Activity activity, ArrayList<DTSocialContactElement> contacts) {
        this.activity = activity;
        setContacts(contacts);
    }

    /**
     * Throws for a position outside the list; the result is never null because setContacts removes
     * unnamed entries.
     */
    public String getDisplayName(int position) {
        return ((DTSocialContactElement)contacts.get(position)).displayName;
    }

    @Override
    public String getSectionLabel(int sectionIndex) {
        return null;
    }

    /**
     * The argument is really an item position, as getView passes it, and the result is the first
     * letter of that item's name.
     */
    @Override
    public String getSectionTitle(int sectionIndex) {
        return ContactListUtils.getFirstLetter(getDisplayName(sectionIndex));
    }

    public void setContacts(ArrayList<DTSocialContactElement> contacts) {
        // Clearing first makes each call a full replacement rather than an append.
        this.contacts.clear();
        this.contacts.addAll(contacts);

        // Contacts without a display name are not listed
        for (int i = 0; i < this.contacts.size(); i++) {
            if (this.contacts.get(i).displayName == null) {
                this.contacts.remove(i);
                // Stepping back means the entry that shifted into slot i is also checked; with
                // nulls at 2 and 3, removing 2 moves the old 3 into slot 2, which is then tested
                // again.
                i--;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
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
    public int getPositionForSection(int sectionIndex) {
        // sectionIndex is compared with the character code of the letter, so 'B' matches 66; the
        // result is the first matching position, or -1 when none matches.
        int n = getCount();
        for (int i = 0; i < n; i++) {
            if (ContactListUtils.getFirstLetter(getDisplayName(i)).toCharArray()[0] == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * No section array is given, and getSectionForPosition maps every position to section 0.
     */
    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FacebookContactViewHolder viewHolder;
        // Inflation and view lookups run only for new rows; recycled rows reuse the holder stored
        // in their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(AppResources.LayoutRes2.contacts_facebook_item, null);
            viewHolder = new FacebookContactViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.facebook_item_name);
            viewHolder.photoView = (RecyclingImageView) convertView.findViewById(AppResources.IdRes.facebook_item_photo);
            viewHolder.callIcon = (ImageView) convertView.findViewById(AppResources.IdRes.facebook_item_call);
            viewHolder.callCountButton = (Button) convertView.findViewById(AppResources.IdRes.facebook_item_call_num);
            viewHolder.messageIcon = (ImageView) convertView.findViewById(AppResources.IdRes.facebook_item_msg);
            viewHolder.messageCountButton = (Button) convertView.findViewById(AppResources.IdRes.facebook_item_msg_num);
            viewHolder.facebookIcon = (ImageView) convertView.findViewById(AppResources.IdRes.facebook_item_facebook);
            viewHolder.facebookCountButton = (Button) convertView.findViewById(AppResources.IdRes.facebook_item_facebook_num);
            viewHolder.callLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.contact_call_layout);
            viewHolder.messageLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.contact_msg_layout);
            viewHolder.facebookLayout = (RelativeLayout) convertView.findViewById(AppResources.IdRes.contact_facebook_layout);
            viewHolder.headerText = (TextView) convertView.findViewById(AppResources.IdRes.contact_header_text);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FacebookContactViewHolder) convertView.getTag();
        }
        final DTSocialContactElement contact = contacts.get(position);
        String catalog = getSectionTitle(position);
        // A header shows only where the letter changes: titles A, A, B show "A" at 0, hide it at 1
        // and show "B" at 2. Every branch sets visibility because a recycled row may carry a
        // header from its last use.
        if (position == 0) {
            viewHolder.headerText.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText(catalog);
        } else
        if (catalog.equals(getSectionTitle(position - 1))) {
            viewHolder.headerText.setVisibility(View.GONE);
        } else {
            viewHolder.headerText.setVisibility(View.VISIBLE);
            viewHolder.headerText.setText(catalog);
        }
        viewHolder.nameView.setText(contact.displayName);
        viewHolder.nameView.setVisibility(View.VISIBLE);
        HilightType hilightType = contact.hilightType;
        // The highlight applies only when a hilightType exists and it returns letters for type 1;
        // the highlighted text is built from the name just set.
        if (hilightType != null)
        {
            if (hilightType.getHilightLetters((byte) 1) != null) {
                String str = viewHolder.nameView.getText().toString();
                viewHolder.nameView.setText(HilightType.getHilightText(str, hilightType));
            }
        }
        // The avatar is looked up by userID, socialID and photoUrl, and the display name is passed
        // along too.
        HeadImgMgr.getInstance().loadSocialContactImage(0L, contact.userID, contact.socialID, contact.photoUrl, null, contact.displayName, viewHolder.photoView);
        // A positive publicUserId selects the call and message layout and hides the social layout;
        // zero or negative does the reverse.
        if (contact.publicUserId > 0L) {
            viewHolder.callLayout.setVisibility(View.VISIBLE);
            viewHolder.messageLayout.setVisibility(View.VISIBLE);
            viewHolder.facebookLayout.setVisibility(View.GONE);
            int msgCount = 0;
            // Unread messages are keyed by userID as a string; a null or non-positive count
            // becomes 0, which hides the badge.
            Integer tempMsgCount = UnreadManager.getInstance().getUnreadNum(String.valueOf(contact.userID));
            if (tempMsgCount != null && tempMsgCount > 0) {
                msgCount = tempMsgCount;
            }
            if (msgCount != 0) {
                viewHolder.messageCountButton.setVisibility(View.VISIBLE);
                viewHolder.messageCountButton.setText(String.valueOf(msgCount));
            } else {
                viewHolder.messageCountButton.setVisibility(View.GONE);
            }
            String str = "" + contact.userID;
            int callCount = CallHistoryManager.getInstance().getUnreadCountOfUser(str);
            // A negative unread-call count is shown as no badge, the same as zero.
            if (callCount < 0) {
                callCount = 0;
            }
            if (callCount != 0) {
                viewHolder.callCountButton.setVisibility(View.VISIBLE);
                viewHolder.callCountButton.setText(String.valueOf(callCount));
            } else {
                viewHolder.callCountButton.setVisibility(View.GONE);
            }
            DTCall call = CallManager.getInstance().getCurrentCall();
            // The calling icon shows only when the current call's user id equals this contact's
            // userID and the call is in progress or in the CALLING state; otherwise the normal
            // icon is set again for recycled rows.
            if ((call != null) && (Long.valueOf(call.getUserId()).longValue() == contact.userID) && ((call.isCallInProgress()) || (call.getCallState() == DTCall.CallState.CALLING))) {
                viewHolder.callIcon.setImageResource(AppResources.DrawableRes.contacts_calling);
            } else {
                viewHolder.callIcon.setImageResource(AppResources.DrawableRes.contacts_calls);
            }
        } else {
            viewHolder.callLayout.setVisibility(View.GONE);
            viewHolder.messageLayout.setVisibility(View.GONE);
            viewHolder.facebookLayout.setVisibility(View.VISIBLE);

            int msgCount = 0;
            // For these contacts, unread messages are keyed by socialID rather than userID.
            Integer tempMsgCount = UnreadManager.getInstance().getUnreadNum(String.valueOf(contact.socialID));
            if (tempMsgCount != null && tempMsgCount > 0) {
                msgCount = tempMsgCount;
            }
            if (msgCount != 0) {
                viewHolder.facebookCountButton.setVisibility(View.VISIBLE);
                viewHolder.facebookCountButton.setText(String.valueOf(msgCount));
            } else {
                viewHolder.facebookCountButton.setVisibility(View.GONE);
            }
        }
        // Listeners are set again on each bind and capture the final contact, so a recycled row
        // acts on its current contact. Each icon and its layout run the same action, and the
        // handlers are attached even while their layout is hidden.
        viewHolder.callIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "callFacebookButton", 0L);
                PreCallTestMgr.checkNetworkQualityBeforeFreeCall(FacebookContactAdapter.this.activity, contact.userID);
            }
        });
        viewHolder.messageIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "messageElraniaButton", 0L);
                ChatManager.getInstance().changeViewToChat(String.valueOf(contact.userID), FacebookContactAdapter.this.activity);
            }
        });
        viewHolder.facebookIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "messageFacebookButton", 0L);
                ChatManager.getInstance().changeViewToChatForFacebook(
                        String.valueOf(contact.socialID),
                        String.valueOf(contact.displayName),
                        FacebookContactAdapter.this.activity);
            }
        });
        viewHolder.callLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "callFacebookButton", 0L);
                PreCallTestMgr.checkNetworkQualityBeforeFreeCall(FacebookContactAdapter.this.activity, contact.userID);
            }
        });
        viewHolder.messageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "messageElraniaButton", 0L);
                ChatManager.getInstance().changeViewToChat(String.valueOf(contact.userID), FacebookContactAdapter.this.activity);
            }
        });
        viewHolder.facebookLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "messageFacebookButton", 0L);
                ChatManager.getInstance().changeViewToChatForFacebook(
                        String.valueOf(contact.socialID),
                        String.valueOf(contact.displayName),
                        FacebookContactAdapter.this.activity);
            }
        });
        // A click anywhere else on the row opens the detail screen for this contact.
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickFacebookListItem", 0L);
                FacebookDetailActivity.start(FacebookContactAdapter.this.activity, contact);
            }
        });

        return convertView;
    }

    /**
     * Caches the child views of one row so getView skips findViewById on recycled rows.
     */
    public static class FacebookContactViewHolder {
        public ImageView callIcon;
        public Button callCountButton;
        public RelativeLayout callLayout;
        public ImageView messageIcon;
        public Button messageCountButton;
        public RelativeLayout messageLayout;
        public ImageView facebookIcon;
        public Button facebookCountButton;
        public RelativeLayout facebookLayout;
        public TextView nameView;
        public RecyclingImageView photoView;
        public TextView headerText;
    }
}
