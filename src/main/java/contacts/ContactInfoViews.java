/*
 * Helpers for a contact detail screen. startContactDataQueries starts one asynchronous query per
 * kind of detail of a raw contact, tagged with tokens 1 to 10 through the caller's
 * AsyncQueryHandler, which tells the results apart by token in its completion callback. The add
 * methods each make the given container visible and append one inflated row: phone rows with chat
 * and SMS actions, email rows marked when the address belongs to a friend, address rows, and plain
 * label-value rows. hideLastDivider hides the divider of whichever row ends up last in a
 * container.
 */
package contacts;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.ChatManager;
import app.core.ContactDataMgr;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import i.a.a.a.sms.SmsUtil;

import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.util.PhoneNumberParser;

/**
 * 联系人views
 */

public class ContactInfoViews {


    /**
     * 开始获取联系人的信息
     *
     * @param rawId 原始Id
     */
    public static void startContactDataQueries(String rawId, AsyncQueryHandler queryHandler) {
        // Each query selects Data rows by RAW_CONTACT_ID and MIMETYPE through bound arguments,
        // with a null cookie and no sort order. The tokens map to these kinds: 1 organization
        // title, company and department; 2 phone type and number; 3 email type and address; 4
        // website type and URL; 5 postal type, country, region, city, street and postcode; 6
        // birthday start date; 7 every other event's type and date; 8 relation type and name; 9 IM
        // type and data1; 10 note. Tokens 6 and 7 also filter the event type as equal or not equal
        // to TYPE_BIRTHDAY, so a birthday lands only in token 6.
        queryHandler.startQuery(1, null, android.provider.ContactsContract.Data.CONTENT_URI,
                new String[]{
                        android.provider.ContactsContract.CommonDataKinds.Organization.TITLE,
                        android.provider.ContactsContract.CommonDataKinds.Organization.COMPANY,
                        android.provider.ContactsContract.CommonDataKinds.Organization.DEPARTMENT
                },
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE
                        + " =?", new String[]{rawId,
                        android.provider.ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}, null);

        // 获取联系人电话信息
        queryHandler.startQuery(2, null, android.provider.ContactsContract.Data.CONTENT_URI, new String[]{
                        android.provider.ContactsContract.CommonDataKinds.Phone.TYPE, android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =?",
                new String[]{rawId,
                        android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        // 获取电邮信息
        queryHandler.startQuery(3, null, android.provider.ContactsContract.Data.CONTENT_URI, new String[]{
                        android.provider.ContactsContract.CommonDataKinds.Email.TYPE, android.provider.ContactsContract.CommonDataKinds.Email.DATA},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =?",
                new String[]{rawId, android.provider.ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}, null);

        /** 获取联系人站点信息 */
        queryHandler.startQuery(4, null, android.provider.ContactsContract.Data.CONTENT_URI, new String[]{
                        android.provider.ContactsContract.CommonDataKinds.Website.TYPE, android.provider.ContactsContract.CommonDataKinds.Website.URL},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =?",
                new String[]{rawId,
                        android.provider.ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE}, null
        );

        /** 获取联系人地址信息 */
        queryHandler.startQuery(5, null, android.provider.ContactsContract.Data.CONTENT_URI, new String[]{
                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.REGION,
                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CITY,
                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.STREET,
                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =?",
                new String[]{rawId,
                        android.provider.ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE}, null);

        /** 获取联系人生日信息 */
        queryHandler.startQuery(6, null, android.provider.ContactsContract.Data.CONTENT_URI,
                new String[]{android.provider.ContactsContract.CommonDataKinds.Event.START_DATE},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =? and " + android.provider.ContactsContract.CommonDataKinds.Event.TYPE
                        + "=?", new String[]{rawId, android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, Integer.toString(android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null);

        /** 获取联系人其他日期 */
        queryHandler.startQuery(7, null, android.provider.ContactsContract.Data.CONTENT_URI, new String[]{
                        android.provider.ContactsContract.CommonDataKinds.Event.TYPE,
                        android.provider.ContactsContract.CommonDataKinds.Event.START_DATE},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =? and " + android.provider.ContactsContract.CommonDataKinds.Event.TYPE
                        + "<>?", new String[]{rawId, android.provider.ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE, Integer.toString(android.provider.ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY)}, null);

        /** 获取联系人亲属关系 */
        queryHandler.startQuery(8, null, android.provider.ContactsContract.Data.CONTENT_URI, new String[]{
                        android.provider.ContactsContract.CommonDataKinds.Relation.TYPE,
                        android.provider.ContactsContract.CommonDataKinds.Relation.NAME},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =?",
                new String[]{rawId, android.provider.ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE}, null);

        /** 获取联系人IM */
        queryHandler.startQuery(9, null, android.provider.ContactsContract.Data.CONTENT_URI, new String[]{
                        android.provider.ContactsContract.CommonDataKinds.Im.TYPE,
                        android.provider.ContactsContract.CommonDataKinds.Im.DATA1},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =?",
                new String[]{rawId, android.provider.ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE}, null);

        /** 获取联系人备注信息 */
        queryHandler.startQuery(10, null, android.provider.ContactsContract.Data.CONTENT_URI,
                new String[]{android.provider.ContactsContract.CommonDataKinds.Note.NOTE},
                android.provider.ContactsContract.Data.RAW_CONTACT_ID + "=? and " + android.provider.ContactsContract.Data.MIMETYPE + " =?",
                new String[]{rawId, android.provider.ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE}, null);
    }

    /**
     * 添加地址项数据
     *
     * @param stringResId
     */
    public static void addAddressItem(ViewGroup parent, Context mContext, int stringResId, String Country, String Province, String City, String Street, String Code) {
        // The container is made visible before the row is added, so an empty container stays
        // hidden until its first address arrives.
        parent.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes2.contacts_info_item_address, null);
        TextView address_type = (TextView) view.findViewById(IdRes.contacts_info_item_address_type);
        TextView address_country = (TextView) view.findViewById(IdRes.contacts_info_item_address_country);
        TextView address_province = (TextView) view.findViewById(IdRes.contacts_info_item_address_province);
        TextView address_city = (TextView) view.findViewById(IdRes.contacts_info_item_address_city);
        TextView address_street = (TextView) view.findViewById(IdRes.contacts_info_item_address_street);
        TextView address_code = (TextView) view.findViewById(IdRes.contacts_info_item_address_code);
        // stringResId is a string resource id, so setText resolves it to the localized type label.
        address_type.setText(stringResId);
        // Each part is shown only when it is not the empty string, and otherwise keeps the
        // visibility it has in the layout. The checks compare only against "", so a null part also
        // takes the visible branch.
        if (!"".equals(Country)) {
            address_country.setVisibility(View.VISIBLE);
            address_country.setText(Country);
        }
        if (!"".equals(Province)) {
            address_province.setVisibility(View.VISIBLE);
            address_province.setText(Province);
        }
        if (!"".equals(City)) {
            address_city.setVisibility(View.VISIBLE);
            address_city.setText(City);
        }
        if (!"".equals(Street)) {
            address_street.setVisibility(View.VISIBLE);
            address_street.setText(Street);
        }
        if (!"".equals(Code)) {
            address_code.setVisibility(View.VISIBLE);
            address_code.setText(Code);
        }
        // Appended after any rows already in the container, so rows appear in call order.
        parent.addView(view);
    }

    /**
     * Expects three address parts in columns 0 to 2 and reads from the cursor's current position
     * onward. Each row overwrites the same view, so the last row decides the result: if it is
     * blank, the view is hidden even when an earlier row had text. An empty cursor leaves the view
     * untouched. The cursor is not closed here.
     */
    public static void bindAddressText(Cursor cursor, TextView accountView) {
        while (cursor.moveToNext()) {
            // A null part contributes nothing, and each of the first two parts gets a trailing
            // space. For example, ("12 Oak Rd", null, "Paris") gives "12 Oak Rd " + "" + "Paris" =
            // "12 Oak Rd Paris".
            String address = (cursor.getString(0) == null ? "" : cursor.getString(0) + " ")
                    + (cursor.getString(1) == null ? "" : cursor.getString(1) + " ")
                    + (cursor.getString(2) == null ? "" : cursor.getString(2));
            // Trimming makes a row made only of the joining spaces count as blank.
            if (!address.trim().equals("")) {
                accountView.setText(address);
                accountView.setVisibility(View.VISIBLE);
            } else {
                accountView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 添加number项数据
     *
     * @param stringResId
     * @param text
     */
    public static void addInfoItem(LinearLayout linearLayout, Context context, final int stringResId, final String text) {
        // A plain label-value row with no action buttons; the call layout keeps its visibility
        // from the inflated layout.
        linearLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes2.contacts_info_item, null);
        TextView dialType = (TextView) view.findViewById(IdRes.contacts_info_item_type);
        TextView dialValue = (TextView) view.findViewById(IdRes.contacts_info_item_value);
        // Here the label comes from a string resource id, unlike addInfoItemIfNotEmpty, which
        // takes literal text.
        dialType.setText(stringResId);
        dialValue.setText(text);
        linearLayout.addView(view);
    }

    /**
     * 添加email项数据
     *
     * @param stringResId
     * @param text
     */
    public static void addEmailItem(LinearLayout linearLayout, Context context, int stringResId, String text) {
        linearLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes2.contacts_info_item, null);
        LinearLayout callLayout = (LinearLayout) view.findViewById(IdRes.contacts_info_item_call_layout);
        TextView dialType = (TextView) view.findViewById(IdRes.contacts_info_item_type);
        TextView dialValue = (TextView) view.findViewById(IdRes.contacts_info_item_value);
        ImageView emailImg = (ImageView) view.findViewById(IdRes.contacts_info_item_img);
        dialType.setText(stringResId);
        dialValue.setText(text);

        // The address is hashed with DtUtil.md5HexDigest and looked up among friends by that hash.
        // On a match, the action area shows the email logo while the chat and SMS icons are
        // hidden, so the row carries only the marker. Without a match, the row looks like one from
        // addInfoItem.
        if (null != ContactDataMgr.getInstance().getFriendByMd5(DtUtil.md5HexDigest(text))) {
            callLayout.setVisibility(View.VISIBLE);
            emailImg.setVisibility(View.VISIBLE);
            emailImg.setImageResource(DrawableRes.icon_email_logo);
            ImageView chatImg = (ImageView) view.findViewById(IdRes.contacts_info_item_call);
            ImageView smsImg = (ImageView) view.findViewById(IdRes.contacts_info_item_sms);
            chatImg.setVisibility(View.GONE);
            smsImg.setVisibility(View.GONE);
        }

        linearLayout.addView(view);
    }

    /**
     * 添加非空的数据
     *
     * @param linearLayout
     * @param stringResId
     * @param text
     */
    public static void addInfoItemIfNotEmpty(LinearLayout linearLayout, Context context, final String stringResId, final String text) {
        // Null or empty text adds nothing and leaves the container's visibility as it was.
        if (text != null && !text.isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(LayoutRes2.contacts_info_item, null);
            TextView dialType = (TextView) view.findViewById(IdRes.contacts_info_item_type);
            TextView dialValue = (TextView) view.findViewById(IdRes.contacts_info_item_value);
            // stringResId is a String here, so it is shown as given rather than resolved as a
            // resource.
            dialType.setText(stringResId);
            dialValue.setText(text);
            linearLayout.addView(view);
        }
    }

    /**
     * 添加number项数据
     *
     * @param stringResId
     * @param number
     */
    public static void addPhoneItem(ViewGroup linearLayout, final Activity mContext, int stringResId, final String number, final long userId, final boolean register, View.OnClickListener listener) {
        linearLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(LayoutRes2.contacts_info_item, null);
        LinearLayout callLayout = (LinearLayout) view.findViewById(IdRes.contacts_info_item_call_layout);
        TextView dialType = (TextView) view.findViewById(IdRes.contacts_info_item_type);
        TextView dialValue = (TextView) view.findViewById(IdRes.contacts_info_item_value);
        ImageView dialLogImg = (ImageView) view.findViewById(IdRes.contacts_info_item_img);
        ImageView chatImg = (ImageView) view.findViewById(IdRes.contacts_info_item_call);
        ImageView smsImg = (ImageView) view.findViewById(IdRes.contacts_info_item_sms);
        dialType.setText(stringResId);
        dialValue.setText(number);
        // register decides whether the leading icon shows; the chat and SMS icons are always shown
        // for phone rows.
        dialLogImg.setVisibility(register ? View.VISIBLE : View.GONE);
        chatImg.setVisibility(View.VISIBLE);
        smsImg.setVisibility(View.VISIBLE);
        callLayout.setVisibility(View.VISIBLE);
        // The chat icon and the whole row share the caller's listener, so a tap on either runs the
        // same handler.
        chatImg.setOnClickListener(listener);
        view.setOnClickListener(listener);

        // The SMS icon's action depends on userId. A value of 0 sends the number through
        // PhoneNumberParser, falls back to the number as given when parsing returns null, and
        // opens an SMS chat by number. Any other value opens the in-app chat for that user id as a
        // string.
        smsImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (0 == userId) {
                    String parsedNumber = PhoneNumberParser.parserPhoneNumber(number);
                    if (null == parsedNumber) {
                        parsedNumber = number;
                    }
                    SmsUtil.startSmsChatWithPhoneNumber(mContext, parsedNumber);
                } else {
                    ChatManager.getInstance().changeViewToChat(String.valueOf(userId), mContext);
                }
            }
        });
        linearLayout.addView(view);
    }

    /**
     * Does nothing when the container is not visible or has no children. Otherwise it hides the
     * view with id deviler_view inside the last child, and is meant to be called after all rows
     * are added.
     */
    public static void hideLastDivider(ViewGroup allInfoFrame){
        if (allInfoFrame.getVisibility() != View.VISIBLE) {
            return;
        }
        // getChildCount is a count, so the last row sits at count minus one; with 3 rows it is
        // index 2.
        int lastChildPos = allInfoFrame.getChildCount();
        if (lastChildPos > 0) {
            View lastChild = allInfoFrame.getChildAt(lastChildPos - 1);
            View deviler = lastChild.findViewById(IdRes.deviler_view);
            deviler.setVisibility(View.GONE);
        }
    }


}
