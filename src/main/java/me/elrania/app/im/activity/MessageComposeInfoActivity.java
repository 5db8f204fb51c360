/*
 * Shows one contact's details from the "contactModel" intent extra. Name, photo and in-app id come
 * straight from the model, while company text and phone numbers are loaded from the system
 * contacts provider through two asynchronous queries. Each returned phone row becomes a view
 * through addInfoItem. That view offers an in-app chat button when the number maps to a positive
 * user id, and otherwise an SMS button wired through ContactActionListener.
 */
package me.elrania.app.im.activity;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.AppInfo;
import app.core.ChatManager;
import app.util.PhoneTypeUtil;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.util.PhoneNumberParser;
import me.syvovik.app.im.util.PhoneNumberParserForJNI;

public class MessageComposeInfoActivity extends DTActivity implements View.OnClickListener{
    
    /**
     * Deserialized from the "contactModel" extra in onCreate; it must be present, since every
     * following line dereferences it, and InfoQueryHandler reads its contact id when phone rows
     * arrive.
     */
    public ContactListItemModel contact;
    public ImageView photoView;
    public TextView nameView;
    public TextView companyView;
    public TextView idView;
    public LinearLayout backLayout;
    public LinearLayout phoneLayout;
    public LinearLayout idLayout;
    public AsyncQueryHandler queryHandler;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.messages_compose_all_info);
        initViews();
        bindListeners();
        contact = (ContactListItemModel) getIntent().getSerializableExtra("contactModel");
        // When the model asks for it, the shown number is appended directly after the display
        // name.
        if (((ContactListItemModel)contact).isNeedShowNum()) {
            nameView.setText(((ContactListItemModel)contact).getContactNameForUI()+((ContactListItemModel)contact).getContactShowNumString());
        }else {
            nameView.setText(((ContactListItemModel)contact).getContactNameForUI());
        }
        
        if (((ContactListItemModel)contact).getPhoto() != null) {
            photoView.setImageBitmap(BitmapFactory.decodeByteArray(((ContactListItemModel)contact).getPhoto(), 0, ((ContactListItemModel)contact).getPhoto().length));
        }
        
        // A zero user id hides the whole id row instead of showing an id.
        if (((ContactListItemModel)contact).getUserId() != 0) {
            idView.setText("" +((ContactListItemModel)contact).getElraniaId());
        }else {
            idLayout.setVisibility(View.GONE);
        }
        
        // The contact id, turned into a string, keys both provider queries.
        queryContactDetails("" + ((ContactListItemModel)contact).getContactId());
    }

    public final void initViews() {
        backLayout = (LinearLayout) findViewById(IdRes.messages_compose_all_info_back);
        photoView = (ImageView) findViewById(IdRes.messages_compose_all_info_photo);
        nameView = (TextView) findViewById(IdRes.messages_compose_all_info_name);
        companyView = (TextView) findViewById(IdRes.messages_compose_all_info_company);
        idLayout = (LinearLayout) findViewById(IdRes.messages_compose_all_info_id_layout);
        idView = (TextView) findViewById(IdRes.messages_compose_all_info_id);
        phoneLayout = (LinearLayout) findViewById(IdRes.messages_compose_all_info_phone_layout);
    }
    
    /**
     * Builds one phone row, appends it to phoneLayout and makes that section visible. The shown
     * number is the parser's result on the digits-only form, falling back to the raw number when
     * the parser returns null.
     */
    public final void addInfoItem(int typeRes, String number, long userId, boolean isFavorite) {
        phoneLayout.setVisibility(View.VISIBLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View view = inflater.inflate(LayoutRes.messages_compose_all_info_item, null);
        RelativeLayout bgLayout = (RelativeLayout) view.findViewById(IdRes.messages_compose_add_info_item_bg_layout);
        TextView typeView = (TextView) view.findViewById(IdRes.messages_compose_add_info_item_type);
        TextView numberView = (TextView) view.findViewById(IdRes.messages_compose_add_info_item_value);
        Button smsButton = (Button) view.findViewById(IdRes.messages_compose_add_info_item_msg);
        Button dtmsButton = (Button) view.findViewById(IdRes.messages_compose_add_info_item_elrania_msg);
        ImageView favoriteImage = (ImageView) view.findViewById(IdRes.messages_compose_add_info_item_call_favorite);
        typeView.setText(typeRes);
        
        PhoneNumberParser.getInstance();
        PhoneNumberParserForJNI parserForJNI = new PhoneNumberParserForJNI();
        PhoneNumberParserForJNI.DTPhoneNumber phoneNumber = parserForJNI.new DTPhoneNumber(); 
        phoneNumber.areaCode = AppInfo.getInstance().getDialMode();
        phoneNumber.countryCode = AppInfo.getInstance().getPinnedFlag();
        phoneNumber.localNumLen = AppInfo.getInstance().getPriorityLevel();
        phoneNumber.wholePhoneNumber =  AppInfo.getInstance().getVoipNumber();
        
        // The regex removes every non-digit before parsing, e.g. "+1 (555) 010-9999" becomes
        // "15550109999".
        String parserNumer = PhoneNumberParser.parserPhoneNumber(number.replaceAll("[^\\d]*", ""));
        
        if (null == parserNumer) {
            numberView.setText(number);
        }else {
            numberView.setText(parserNumer);
        }       
        
        // A positive user id opens an in-app chat with that user. Anything else, including 0,
        // shows the SMS button, which goes through the free message dialog carrying both the
        // parsed and the raw number.
        if (userId > 0) {
            dtmsButton.setVisibility(View.VISIBLE);           
            dtmsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ChatManager.getInstance().changeViewToChat(String.valueOf(userId), MessageComposeInfoActivity.this);
                }
                
            });
            
        }else {
            smsButton.setVisibility(View.VISIBLE);
            smsButton.setOnClickListener(new ContactActionListener(MessageComposeInfoActivity.this, parserNumer, number));
        }
        
        if (isFavorite) {
            favoriteImage.setVisibility(View.VISIBLE);
        }     
        
        // The background depends on the rows already present, since the new row is added only at
        // the end. A first row gets the single-table shape. A later row gets the foot shape, and
        // earlier rows are restyled, index 0 as top and the rest as middle, so adding a third row
        // gives top, middle, foot.
        if (phoneLayout.getChildCount() == 0) {
            bgLayout.setBackgroundResource(DrawableRes.ele_table);
        }else {
            bgLayout.setBackgroundResource(DrawableRes.ele_listfoot);
            for (int i = 0; i < phoneLayout.getChildCount(); i++) {
                RelativeLayout layout = (RelativeLayout) phoneLayout.getChildAt(i).findViewById(IdRes.messages_compose_add_info_item_bg_layout);
                if (i == 0) {
                    layout.setBackgroundResource(DrawableRes.ele_listtop);
                }else {
                    layout.setBackgroundResource(DrawableRes.ele_listmid);
                }
            }
        }
               
        phoneLayout.addView(view);
    }
    
    /**
     * Starts two asynchronous queries on the Data table with one selection that matches the id
     * against RAW_CONTACT_ID and a MIME type. Token 1 asks for organization title, company and
     * department, and token 2 for phone type and number; InfoQueryHandler tells the results apart
     * by token.
     */
    public final void queryContactDetails(String id) {
        queryHandler = new InfoQueryHandler(getContentResolver());       
        String select = ContactsContract.Data.RAW_CONTACT_ID + "=?" + " and "
                + ContactsContract.Contacts.Data.MIMETYPE + " =?";
        queryHandler.startQuery(1,
                null,
                ContactsContract.Data.CONTENT_URI,
                new String[] { ContactsContract.CommonDataKinds.Organization.TITLE,
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        ContactsContract.CommonDataKinds.Organization.DEPARTMENT },
                select,
                new String[] { id, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE },
                null);
        
        queryHandler.startQuery(2,
                null,
                ContactsContract.Data.CONTENT_URI,
                new String[] {
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, },
                select,
                new String[] { id, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
                null);
    }
    
    /**
     * AsyncQueryHandler delivers onQueryComplete on the thread that created it, here the main
     * thread in onCreate, so the views can be updated directly.
     */
    public class InfoQueryHandler extends AsyncQueryHandler {

        public InfoQueryHandler(ContentResolver resolver) {
            super(resolver);
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
                case 1: // organization
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            // Each organization row joins title, company and department with
                            // single spaces and skips null parts, e.g. "Engineer", null, "Sales"
                            // gives "Engineer Sales". Blank results are ignored, and with several
                            // rows the last non-blank one stays shown.
                            String tit = "";
                            String com = "";
                            String dep = "";
                            String text = "";
                            if (cursor.getString(0) != null) {
                                tit = cursor.getString(0) + " ";
                            }

                            if (cursor.getString(1) != null) {
                                com = cursor.getString(1) + " ";
                            }

                            if (cursor.getString(2) != null) {
                                dep = cursor.getString(2);
                            }

                            text = tit + com + dep;

                            if (!text.trim().equals("")) {
                                companyView.setText(text);
                                companyView.setVisibility(View.VISIBLE);
                            }
                        }
                        cursor.close();
                    }
                    
                    break;
                    
                case 2: // phone numbers
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            int typeCode = cursor.getInt(0);
                            String number = cursor.getString(1);
                            // Rows with a null number are skipped. Every other row adds one item
                            // with its type label, its favorite status for this contact and the
                            // user id looked up from the number.
                            if (number != null) {
                                boolean isFavorite = FavoriteManager.isContactFavorite(
                                        contact.getContactId(), number);
                                addInfoItem(
                                        PhoneTypeUtil.getPhoneTypeResId(typeCode),
                                        number,DBContactManager.getUserIdByPhoneNum(number), isFavorite);
                            }
                        }
                        cursor.close();
                    }
                    
                    break;
            }
        }

    }
    
  
    
    public final void bindListeners() {
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is bound to this listener, and a click on it just closes the
        // screen.
        if (v.getId() == IdRes.messages_compose_all_info_back) {
            finish();
        }
    }
    
    
    
}
