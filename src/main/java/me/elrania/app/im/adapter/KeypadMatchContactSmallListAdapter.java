/*
 * Builds the rows of a list of contacts matched while typing on the keypad. updateMatches takes
 * the typed keyword and the matched name ids and phone ids, and orders them into matchedItems. It
 * drops contacts that ContactDataMgr no longer has, and phone matches already present as name
 * matches. getView inflates or reuses a row, and bindView asks buildItemModel for a fresh model
 * each time. It then paints the name, pinyin and number with highlight spans and a favorite star.
 * updateMatches must run before the list is drawn, since getCount reads only matchedItems.
 */
package me.elrania.app.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.ContactDataMgr;
import app.util.PinyinUtil;
import app.util.PhoneTypeUtil;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.callhistory.db.FavoriteManager;

import java.util.ArrayList;
import java.util.Vector;

import me.elrania.app.im.activity.ContactInfoActivity;
import me.elrania.app.im.database.ContactSearchManager;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class KeypadMatchContactSmallListAdapter extends BaseAdapter {

	public Context context;
	/**
	 * Typed digits; buildItemModel highlights their first occurrence in the shown number. With an
	 * empty keyword, indexOf gives 0 and no digit indices are stored, though highlight type 2 is
	 * still added.
	 */
	public String keyword = "";
	/**
	 * updateMatches replaces this with the caller's Vector rather than a copy, so a later
	 * clearMatches empties the caller's object too. buildItemModel reads it to drop phone items
	 * whose contact is also a name match.
	 */
	public Vector matchedNameIds = new Vector();
	public Vector matchedPhoneIds = new Vector();
    // name and phone matches kept in one list, favorites first
    public ArrayList<MatchedItem> matchedItems=new ArrayList<MatchedItem>();
    public enum MatchedItemType{
        TYPE_NAME,
        TYPE_PHONE
    };
    /**
     * One row: whether the contact matched by name or by phone, and the contact id passed to
     * ContactDataMgr.getSplitContact.
     */
    public class MatchedItem{
        public MatchedItemType type;
        public Integer id;
        public MatchedItem(MatchedItemType type,Integer id){
            this.type=type;
            this.id=id;
        }

        public Integer getId(){
            return this.id;
        }

        public MatchedItemType getType(){
            return this.type;
        }

    }
	public ArrayList<InviteContactListItemModel> contacts = new ArrayList<InviteContactListItemModel>();
	
	public KeypadMatchContactSmallListAdapter (Context context,ArrayList<InviteContactListItemModel> model) {
		this.context = context;
		setContactList(model);
	}
	
	/**
	 * Counts spaces among characters 0 through n inclusive, and returns 0 for a null or empty
	 * string or for n of 0 or less. For "Anne Lee" and n 5 it checks "Anne L" and returns 1.
	 */
	public final int countSpaces(String s, int n) {
        if(s == null || s.length() == 0)
            return 0;
          int result = 0;
          if(n > 0)
          {
              for (int  i = 0; i <= n; i++)
                  if (s.charAt(i) == ' ')
                      result++;

          }
          return result;
    }
	
	public void clearMatches() {
		matchedNameIds.clear();
		matchedPhoneIds.clear();
        matchedItems.clear();
	}

    /**
     * Looks the contact up by id on every call, so the result reflects ContactDataMgr at draw
     * time; a position at or past the item count gives null.
     */
    public final ContactListItemModel getContactModel(int position){
        if(position < matchedItems.size()){
            final MatchedItem matchedItem = matchedItems.get(position);
            return ContactDataMgr.getInstance().getSplitContact(matchedItem.getId());
        }
        return null;

    }

    /**
     * Highlight type 1 marks name or pinyin letters and type 2 marks digits of the shown number.
     * Returns null when the contact is gone.
     */
    public final InviteContactListItemModel buildItemModel(int position){
        final ContactListItemModel m = getContactModel(position);
        ArrayList<Integer> hilightLetters=null;
        InviteContactListItemModel item=null;
        MatchedItem matchedItem = matchedItems.get(position);
        // Name match: ContactSearchManager.getPinyin fills nameHilightLetters with the matched
        // letter indices and returns the pinyin. The indices are copied into an Integer list as
        // type 1 highlights.
        if(matchedItem.getType()==MatchedItemType.TYPE_NAME){
            int nameId = matchedItem.getId();
              String pinyin = null;
              if (m != null) {
                  item = new InviteContactListItemModel();          
                  Vector nameHilightLetters = new Vector();
                  pinyin = ContactSearchManager.getInstance().getPinyin(nameId, nameHilightLetters);
                  String name = m.getContactNameRaw();
                  hilightLetters=new ArrayList<Integer>();
                  for(int j=0;j<nameHilightLetters.size();j++){
                     Integer i =(Integer) nameHilightLetters.get(j);
                     hilightLetters.add(i.intValue());
                  }
                  item.addHilightType((byte) 1);
                  item.setHilightLetters((byte) 1, hilightLetters);
                  item.setContactName(name);
                  item.setPinyin(pinyin);
                  item.setContactId(m.getContactId());
                  //set Phone to show
                  ArrayList<ContactListItemModel.ContactDataEntry> numArray = m.getPhoneNumberArray();
                  // Only the first number is shown. When the keyword occurs in its raw digits,
                  // each index from the match start, for the keyword's length, becomes a type 2
                  // highlight: for 5551234 and keyword 123, index is 3 and 3, 4, 5 are stored.
                  if (numArray != null && numArray.size() > 0) {
                        ContactListItemModel.ContactDataEntry entry = (ContactListItemModel.ContactDataEntry) m.getPhoneNumberArray().get(0);
                        String num = entry.getData();
                        item.setData(entry.getmOriginalData());
                        item.setRawData(num);
                        item.setDataType(entry.getType());
                        int index = num.indexOf(keyword);
                        if (index >= 0) {
                            hilightLetters = new ArrayList<Integer>();
                            for(int i=0;i<keyword.length();i++)
                                hilightLetters.add(Integer.valueOf(index+i));
                            item.addHilightType((byte) 2);
                            item.setHilightLetters((byte) 2, hilightLetters);
                        }
                  }
              } 

        }else if(matchedItem.getType()==MatchedItemType.TYPE_PHONE){            
            // Phone match: only a type 2 highlight can be added here, so bindView marks digits and
            // no name letters.
            int phoneContactId = matchedItem.getId();            
            // A contact matched by both name and phone is listed once, by updateMatches, as a name
            // match.
            if (!matchedNameIds.contains(phoneContactId)) { // not match contact
                // name  or
                // pinyin
                if (m != null  ) {
                    ArrayList<Integer> nameHilightLetters = new ArrayList<Integer>();                
                    String name = m.getContactNameRaw();
                    item = new InviteContactListItemModel();
                    item.setContactName(name);  
                    item.setContactId(m.getContactId());
                    ContactListItemModel.ContactDataEntry entry = (ContactListItemModel.ContactDataEntry) m.getPhoneNumberArray().get(0);
                    String num = entry.getData();
                    item.setData(entry.getmOriginalData());
                    item.setRawData(num);
                    item.setDataType(entry.getType());
                    int phoneIndex = num.indexOf(keyword);
                    if (phoneIndex >= 0) {
                        hilightLetters=new ArrayList<Integer>();
                        for(int i=0;i<keyword.length();i++)
                            hilightLetters.add(Integer.valueOf(phoneIndex+i));
                        item.addHilightType((byte) 2);
                        item.setHilightLetters((byte) 2, hilightLetters);
                    }
                }
            }
        }
        // Null when the contact is gone or the phone item duplicates a name match; bindView then
        // leaves the row as it was, and getItem passes the null on.
        return item;
  
    }
	
	/**
	 * A null list keeps the previous contents; otherwise the contents are replaced by the given
	 * entries.
	 */
	public void setContactList(ArrayList<InviteContactListItemModel> model) {
		if (model == null)
			return;
		this.contacts.clear();
		this.contacts.addAll(model);
	}
	
	@Override
	public int getCount() {
		int count = 0;
        count=matchedItems.size();
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Builds a new model on every call rather than returning a cached one.
		return buildItemModel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public TextView nameView;
		public TextView pinyinView;
		public TextView numberView;
		public ImageView  detailButton;
	}
	
    
    
	/**
	 * Returns without touching the row when the view, its built model or its ViewHolder tag is
	 * missing.
	 */
	public void bindView(View view, int position) {
		if (view == null) {
			return;
		}
		
		InviteContactListItemModel model = buildItemModel(position);
		if (model == null) {
			return;
		}
		
		ViewHolder holder = (ViewHolder) view.getTag();
		if (holder == null) {
			return;
		}
		
		// A second lookup for the detail button; if the contact is gone the listener gets null,
		// and a click then only logs.
		ContactListItemModel contact = getContactModel(position);
		setDetailClickListener(holder.detailButton, contact);
		
		Resources res = DTApplication.getInstance().getResources();
        int hilightColor = 0;
        
        boolean isChinese = PinyinUtil.containsChinese(model.getContactName());
		holder.nameView.setText(model.getContactName());
		// Pinyin is shown in parentheses only for names with Chinese characters. Otherwise the
		// view is blanked, so a reused row keeps no old text.
		if (isChinese  && model.getPinyin() != null) {
			holder.pinyinView.setText("(" + model.getPinyin() + ")");
		} else {
			holder.pinyinView.setText("");
		}
		
		// The label prefix is kept because its length is later the offset of the digits in
		// numberView. The number is shown only when the original data is set, yet the raw data is
		// what gets printed.
		String dataType = res.getString(PhoneTypeUtil.getLabelResId(model.getDataType())) + ": ";
		if (model.getData() != null) {
			holder.numberView.setText(dataType + model.getRawData());
		} else {
			holder.numberView.setText("");
		}
        
        if(DtUtil.isSmallScreen()){
              hilightColor = res.getColor(ColorRes.keypad_match_hilight_4small);
          }else {
              hilightColor = res.getColor(ColorRes.keypad_match_hilight);
          }
		
		if(model.getHilightLetters((byte) 1) != null) {
			// For Chinese names the indices point into the pinyin, shifted by 1 for the opening
			// parenthesis: index 0 of "zhang" colors the z in "(zhang)".
			if (isChinese) {
				String str = holder.pinyinView.getText().toString();
				SpannableStringBuilder ss = new SpannableStringBuilder(str);
		        for (Integer i : (ArrayList<Integer>)model.getHilightLetters((byte) 1)) {
		            ss.setSpan(new ForegroundColorSpan(hilightColor), i+1, i+2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		            holder.pinyinView.setText(ss);
		        }
        	} else {
        		// Other names: each index is shifted by the spaces counted up to it. For "Anne
        		// Lee" and index 4, the space at 4 is counted, so the span lands on index 5, the
        		// L.
        		String str = holder.nameView.getText().toString();
        		SpannableStringBuilder ss = new SpannableStringBuilder(str);
                for (Integer i : (ArrayList<Integer>)model.getHilightLetters((byte) 1)) {
                	int j = countSpaces(str, i);
                    ss.setSpan(new ForegroundColorSpan(hilightColor), i+j, i+j+1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    holder.nameView.setText(ss);
                }
        	}
        }
		
		if(model.getHilightLetters((byte) 2) != null) {
			String numberText = holder.numberView.getText().toString();
			SpannableStringBuilder sss = new SpannableStringBuilder(numberText);
			// Digits start after the label, so each index is offset by the label length. With the
			// label "Mobile: " (8 characters) and index 3 of 5551234, the span covers position 11,
			// the 1. Indices past the end, as when numberView was blanked, are logged and skipped.
			int startIndex = dataType.length();
            for (Integer i : (ArrayList<Integer>) model.getHilightLetters((byte) 2)) {
            	if(i + startIndex >= numberText.length()) {
            		TZLog.e("KeypadMatchContactSmallListAdapter", "index out of boundary - str=" + numberText + ", startIndex=" + startIndex + ", i=" + i);
            		continue;
            	}
            	
                sss.setSpan(new ForegroundColorSpan(hilightColor), i+startIndex, i + startIndex + 1,
                            Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                holder.numberView.setText(sss);
            }
		}
		
		// The star goes on the pinyin view when pinyin is shown, and on the name view otherwise,
		// with the other view cleared. Non-favorites clear both views, since a reused row could
		// still hold a star.
		if (FavoriteManager.getInstance().isLocalFavorite(model.getContactId()))
        {
            if (isChinese  && model.getPinyin() != null)
            {
                FavoriteManager.getInstance().showFavoriteStar((TextView) holder.pinyinView, 10);
                FavoriteManager.getInstance().clearDrawables((TextView) holder.nameView);
            }
            else
            {
                FavoriteManager.getInstance().showFavoriteStar((TextView) holder.nameView, 10);
                FavoriteManager.getInstance().clearDrawables((TextView) holder.pinyinView);
            }
            
        }
        else
        {
            FavoriteManager.getInstance().clearDrawables((TextView) holder.nameView);
            FavoriteManager.getInstance().clearDrawables((TextView) holder.pinyinView);
        }
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A new row is inflated in the small or normal layout, and its views are cached in a
		// ViewHolder tag, which bindView needs. A reused row keeps its tag.
		if (view == null) {
			if (DtUtil.isSmallScreen()) {
				view = LayoutInflater.from(context).inflate(LayoutRes2.keypad_match_contact_small_item_4small, null);
			} else {
				view = LayoutInflater.from(context).inflate(LayoutRes2.keypad_match_contact_small_item, null);
			}
			ViewHolder holder = new ViewHolder();
			holder.nameView = (TextView) view.findViewById(IdRes.keypad_match_contact_small_name);
			holder.pinyinView = (TextView) view.findViewById(IdRes.keypad_match_contact_pinyin);
			holder.numberView = (TextView) view.findViewById(IdRes.keypad_match_contact_small_num);
			holder.detailButton = (android.widget.ImageView) view.findViewById(IdRes.ib_detail);
			view.setTag(holder);
		} else {
			view.getTag();
		}
		bindView(view, position);
		return view;
	}
    
	
	/**
	 * The context given to the constructor must be an Activity, because it is cast on click. Each
	 * bind replaces the previous listener, so a reused row opens the contact it now shows.
	 */
	public final void setDetailClickListener(View detailButton,final ContactListItemModel model) {
		detailButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View paramView)
			{
				TZLog.i("KeypadMatchContactSmallListAdapter", "on detail btn click model: " + model);
				if (model != null) {
					ContactInfoActivity.startContactInfoWithPoint((Activity) context, 
							ContactInfoActivity.Type.TYPE_SYSTEM, 
							model, 
							5020, 
							ContactInfoActivity.LaunchPoint.LAUNCH_POINT_KEYPAD);
				}
				
			}
		});
	}
	
	/**
	 * Favorites go straight into matchedItems while other items collect in favSection, which is
	 * appended at the end; within each group, names precede phones. Ids with no contact and phone
	 * ids already in nameIds are skipped. Example: names [7, 9] and phones [9, 4], with only 4 a
	 * favorite, give 4 (phone), 7 (name), 9 (name).
	 */
	public void updateMatches(String keyword, Vector nameIds, Vector phoneIds) {
		this.keyword = keyword;
		this.matchedNameIds = nameIds;
		this.matchedPhoneIds = phoneIds;
        this.matchedItems.clear();
        
        ArrayList<MatchedItem> favSection=new ArrayList<MatchedItem>();        
  
          for (Integer i : (Vector<Integer>)nameIds){
             int contactId=i.intValue();            
             ContactListItemModel m = ContactDataMgr.getInstance().getSplitContact(contactId);
             if(m==null){               
                continue;
             }
             if(FavoriteManager.getInstance().isLocalFavorite(m.getContactId())){
                   this.matchedItems.add(new MatchedItem(MatchedItemType.TYPE_NAME,i));
             }else{
            	 favSection.add(new MatchedItem(MatchedItemType.TYPE_NAME,i));
             }             
          }
          for (Integer i : (Vector<Integer>)phoneIds){
             if(nameIds.contains(i)){
                continue;
             }
             int contactId=i.intValue();
             ContactListItemModel m = ContactDataMgr.getInstance().getSplitContact(contactId);
             if(m==null){               
                continue;
             }
              if(FavoriteManager.getInstance().isLocalFavorite(m.getContactId())){
                   this.matchedItems.add(new MatchedItem(MatchedItemType.TYPE_PHONE,i));
              }else{
            	  favSection.add(new MatchedItem(MatchedItemType.TYPE_PHONE,i));
              } 
          }
          this.matchedItems.addAll(favSection);
          favSection.clear();
             
	}
	
	public void reset() {
	}
}
