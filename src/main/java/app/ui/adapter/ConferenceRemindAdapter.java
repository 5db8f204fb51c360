/*
 * Lists a conference's contacts, each with a photo, a name, an identifier line, an optional remind
 * button and a notification-state label. The contacts are copied into the adapter. The conference,
 * the notification list and the remind flag are set separately and are all read in getView.
 * setConference must be called before rows are drawn while remind is enabled, because that check
 * reads conference.creatorId. For the creator, each contact's label starts from the state the
 * layout was inflated with and switches to "read" when a notification matches the contact by user
 * id, email or phone number. Section lookup finds the first row whose display title starts with a
 * given character.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.graphics.drawable.Drawable;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.util.DialogUtil;
import app.callhistory.db.FavoriteManager;
import app.core.AppInfo;
import app.resources.AppResources;

import me.elrania.app.im.activity.DTActivity;
import me.elrania.app.im.datatype.conference.Conference;
import me.elrania.app.im.datatype.conference.ConferenceCallContactModel;
import me.elrania.app.im.datatype.conference.ConferenceNotifycation;
import me.elrania.app.im.datatype.conference.ElraniaUser;
import me.elrania.app.im.datatype.conference.EmailUser;
import me.elrania.app.im.datatype.conference.PhoneUser;
import me.elrania.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;

/**
 * Adapter of a ListView showing the conference's contacts, with their notification state at the right.
 */
public class ConferenceRemindAdapter extends BaseAdapter implements ContactBaseAdapter, SectionIndexer {
    /**
     * The adapter's own copy, filled by setContacts; rows are read from it by position.
     */
    private ArrayList<ConferenceCallContactModel> contacts = new ArrayList<>();
    private Context context;
    /**
     * Held by reference, not copied. While it is null or empty, no contact is shown as read.
     */
    private ArrayList<ConferenceNotifycation> notifications;
    /**
     * False by default; remind buttons appear only when this is true and the current user created
     * the conference.
     */
    private boolean remindEnabled;
    private Conference conference;

    public ConferenceRemindAdapter(Context context, ArrayList<ConferenceCallContactModel> contacts) {
        this.context = context;
        setContacts(contacts);
    }

    /**
     * Replaces the contents, not the list object. Clear and add run under the lock on this adapter
     * so the two steps are not interleaved with another setContacts call.
     */
    public void setContacts(ArrayList<ConferenceCallContactModel> keypadContacts) {
        synchronized (this) {
            this.contacts.clear();
            this.contacts.addAll(keypadContacts);
        }
    }

    public void setRemindEnabled(boolean remindEnabled) {
        this.remindEnabled = remindEnabled;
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
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public String getSectionTitle(int sectionIndex) {
        // The index is used as a row position: getPositionForSection passes row indexes here, and
        // FavoriteManager derives the title from the contact at that index.
        return FavoriteManager.getInstance().getConferenceDisplayName(contacts, sectionIndex);
    }

    @Override
    public int getPositionForSection(int section) {
        // Scans rows in order and returns the first one whose title's first character equals the
        // section value, or -1 if none does. Favorites catalog titles and the "selected" title are
        // skipped. Example: section 'B' (char code 66) returns the first row whose title starts
        // with "B". Each call is a linear pass that builds a title per row.
        int count = getCount();

        for (int i = 0; i < count; ++i) {
            String title = getSectionTitle(i);
            if (!FavoriteManager.isFavoritesCatalog(title) && !title.equals(context.getString(AppResources.StringIds.conference_call_selected))) {
                char[] letters = title.toCharArray();
                char letter = letters[0];
                if (letter == section) {
                    return i;
                }
            }

        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position maps to section 0, and getSections returns an empty array, so only
        // getPositionForSection carries section logic.
        return 0;
    }

    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(AppResources.LayoutRes2.conference_remind_item, null);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(AppResources.IdRes.compose_all_item_photo);
            holder.nameView = (TextView) convertView.findViewById(AppResources.IdRes.compose_all_item_name);
            holder.phoneView = (TextView) convertView.findViewById(AppResources.IdRes.compose_all_item_phone_number);
            holder.remindView = (TextView) convertView.findViewById(AppResources.IdRes.compose_all_item_remind);
            holder.notifyStateView = (TextView) convertView.findViewById(AppResources.IdRes.conference_call_notify_state);
            // The label's text and compound drawables are captured right after inflation, before
            // any row changes them, so the creator branch can restore the original state on
            // recycled rows.
            holder.defaultStateText = holder.notifyStateView.getText();
            holder.defaultStateDrawables = holder.notifyStateView.getCompoundDrawables();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ConferenceCallContactModel contact = contacts.get(position);

        // A contact with neither a contact id nor a user id gets a local header generated from its
        // name; all others load by ids, social id and photo URL.
        if (contact.getContactModel().getContactId() == 0
                && contact.getContactModel().getUserId() == 0) {
            HeadImgMgr.getInstance().loadHeadImageByType(0L, HeadImgMgr.HeaderType.Local, holder.photoView, contact.getContactModel().getContactName());
        } else {
            HeadImgMgr.getInstance().loadHeadImage(contact.getContactModel().getContactId(), contact.getContactModel().getUserId(), contact.getContactModel().getSocialID(), contact.getContactModel().getPhotoUrl(), holder.photoView);
        }

        if (remindEnabled) {
            if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
                holder.remindView.setVisibility(View.VISIBLE);
                holder.remindView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EmailUser emailUser = null;
                        ElraniaUser elraniaUser = null;
                        PhoneUser phoneUser = null;
                        // The attendee object is chosen by type: 1 builds a Elrania user, 2 a
                        // phone user, 3 an email user. Any other type sends null to the dialog.
                        if (contact.getType() == 1) {
                            elraniaUser = new ElraniaUser();
                            elraniaUser.userId = contact.getUserId();
                            elraniaUser.userName = contact.getUserName();
                        } else if (contact.getType() == 2){
                            phoneUser = new PhoneUser();
                            phoneUser.phoneNumber = contact.getPhoneNum();
                            // The contact's own country code is used if it is non-empty. Otherwise
                            // one is derived from the phone number. If that is null or empty, the
                            // system country code is used, converted to a string.
                            if (contact.getCountryCode() != null && contact.getCountryCode().isEmpty() == false) {
                                phoneUser.countryCode = contact.getCountryCode();
                            } else {
                                String countryCode = DtUtil.getCountryCodeByPhoneNumber(contact.getPhoneNum());
                                phoneUser.countryCode = countryCode == null || countryCode.isEmpty() ?
                                        String.valueOf(DTSystemContext.getCountryCode()) : countryCode;
                            }
                        } else if (contact.getType() == 3) {
                            emailUser = new EmailUser();
                            emailUser.email = contact.getEmail();
                        }
                        // Only one of the three objects is ever built, so the nested conditional
                        // passes that object, or null for an unknown type. The context must be a
                        // DTActivity, or the cast fails when the button is tapped.
                        DialogUtil.showRemindAttendeesDialog((DTActivity)context, conference.conferenceId, false,
                                elraniaUser != null ? elraniaUser : phoneUser != null ? phoneUser : emailUser);
                    }
                });
            } else {
                holder.remindView.setVisibility(View.GONE);
            }
        } else {
            holder.remindView.setVisibility(View.GONE);
        }

        // The name always comes from the wrapped contact model, whatever the contact's type.
        holder.nameView.setText(contact.getContactModel().getContactNameForUI());

        // Elrania users show their numeric id when it is positive, otherwise their user name.
        if (contact.getType() == 1) {
            if (contact.getContactModel().getElraniaId() > 0) {
                holder.phoneView.setText(context.getString(AppResources.StringIds.conference_call_contact_list_elrania_id)
                        + String.valueOf(contact.getContactModel().getElraniaId()));
            } else {
                holder.phoneView.setText(context.getString(AppResources.StringIds.conference_call_contact_list_elrania_name)
                        + contact.getUserName());
            }
        } else if (contact.getType() == 2){
            // Phone contacts show the label followed by the raw phone number; email contacts show
            // the label followed by the address.
            holder.phoneView.setText(context.getString(AppResources.StringIds.conference_call_contact_list_phone)
                    + contact.getPhoneNum());
        } else if (contact.getType() == 3) {
            holder.phoneView.setText(context.getString(AppResources.StringIds.conference_call_contact_list_email)
                    + contact.getEmail());
        }

        // There are three cases. With no conference, or when this contact is the creator, the
        // label reads "creator" with no icon. When the current user is the creator, the read or
        // unread state is shown. Otherwise the label is hidden. The null check comes first, so the
        // creatorId comparisons after it cannot hit a null conference.
        if (conference == null || conference.creatorId.equals(contact.getUserId())) {
            holder.notifyStateView.setVisibility(View.VISIBLE);
            holder.notifyStateView.setText(context.getString(AppResources.StringIds.conference_call_creator));
            holder.notifyStateView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        } else if (conference.creatorId.equals(AppInfo.getInstance().getUserNumber())) {
            // setCompoundDrawables (not the intrinsic-bounds variant) is used so the captured
            // drawables keep the bounds they had after inflation.
            holder.notifyStateView.setText(holder.defaultStateText);
            holder.notifyStateView.setCompoundDrawables(holder.defaultStateDrawables[0],
                    holder.defaultStateDrawables[1],
                    holder.defaultStateDrawables[2],
                    holder.defaultStateDrawables[3]);
            // Returns before any read-state change, so the state view keeps its inflated
            // unread state.
            if (notifications == null || notifications.size() <= 0) return convertView;
            // The first notification that matches the contact marks it read and stops the loop.
            // Elrania users match on user id, emails on exact equality, and phone contacts on
            // containment.
            for (ConferenceNotifycation item : notifications) {
                if (contact.getType() == 1) {
                    if (contact.getUserId().equals(item.userId)) {
                        holder.notifyStateView.setText(context.getString(AppResources.StringIds.conference_notify_state_read));
                        holder.notifyStateView.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(AppResources.DrawableRes.icon_conference_notify_read),
                                null,
                                null,
                                null);
                        break;
                    }
                } else if (contact.getType() == 3) {
                    if (contact.getEmail().equals(item.email)) {
                        holder.notifyStateView.setText(context.getString(AppResources.StringIds.conference_notify_state_read));
                        holder.notifyStateView.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(AppResources.DrawableRes.icon_conference_notify_read),
                                null,
                                null,
                                null);
                        break;
                    }
                } else if (contact.getType() == 2){
                    // Containment lets a notification number with extra leading digits match.
                    // Example: a notification "0012345" contains a contact's "12345", so that
                    // contact shows as read. A notification with no phone number is skipped.
                    if (item.phoneNum != null && item.phoneNum.contains(contact.getPhoneNum())) {
                        holder.notifyStateView.setText(context.getString(AppResources.StringIds.conference_notify_state_read));
                        holder.notifyStateView.setCompoundDrawablesWithIntrinsicBounds(
                                context.getResources().getDrawable(AppResources.DrawableRes.icon_conference_notify_read),
                                null,
                                null,
                                null);
                        break;
                    }
                }
            }
        } else {
            // The drawables are cleared along with hiding the label, so a recycled row does not
            // carry the read icon.
            holder.notifyStateView.setVisibility(View.GONE);
            holder.notifyStateView.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    null,
                    null);
        }

        return convertView;
    }

    /**
     * Besides the child views, keeps the label's inflated text and drawables so the unread state
     * can be restored.
     */
    private static class ViewHolder {
        public ImageView photoView;
        public TextView nameView;
        public TextView phoneView;
        public TextView remindView;
        public TextView notifyStateView;
        public CharSequence defaultStateText;
        public Drawable[] defaultStateDrawables;
    }

    @Override
    public String getSectionLabel(int position) {
        // No section labels are provided.
        return null;
    }

    /**
     * Stored as given. The rows reflect it only after the list view redraws them.
     */
    public void setNotifications(ArrayList<ConferenceNotifycation> notifications) {
        this.notifications = notifications;
    }

    /**
     * Also read by the remind check and the creator comparisons in getView.
     */
    public void setConference(Conference conference) {
        this.conference = conference;
    }
}
