/*
 * Searches one of several static contact lists by name and hands the picked entry back to the
 * calling activity. The static mode, inviteType and lists must be filled before the activity is
 * created, because onCreate reads them to choose which adapter fills the result list. Each edit of
 * the search field reruns a case-insensitive substring filter for that mode, then swaps or updates
 * the adapter and toggles the result list against the no-result text. A click stores the chosen
 * item in a field and posts a message, and messageHandler then packs that field into a result
 * Intent and finishes.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.ContactAllAdapter;
import app.ui.adapter.ContactComposeAdapter;
import app.ui.adapter.ContactAppUserAdapter;
import app.ui.adapter.ContactPickerAdapter;
import app.ui.adapter.ContactSelectAdapter;
import app.ui.adapter.ContactsSelectAdapter;
import app.ui.adapter.FacebookContactAdapter;
import app.ui.adapter.InviteContactAdapter;
import app.ui.adapter.InviteContactAdapter2;
import app.ui.adapter.KeypadContactAdapter;
import app.util.KeyboardUtil;

import java.util.ArrayList;

import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.syvovik.app.im.datatype.DTSocialContactElement;
import me.syvovik.app.im.log.TZLog;

public class SearchActivity extends DTActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * Static, so it outlives any one instance; message 1 returns it as the CountryName extra.
	 */
	public static String countryName;
	public String countryCode;
	/**
	 * Selects the adapter built in onCreate, the filter run in the text watcher and the click
	 * handling in onItemClick; it is read on every text change, so it must not change while the
	 * screen is open.
	 */
	public static int mode;
	//for invite type
	public static int inviteType;
	/**
	 * Shared by all modes that show ContactListItemModel rows; adapters receive this list itself
	 * in onCreate, and only filtered copies afterwards.
	 */
	public static ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
	
	public static ArrayList<DTSocialContactElement> socialContacts = new ArrayList<DTSocialContactElement>();
	/**
	 * Filled by initSearchMode for mode 11; the same static list object is kept and only its
	 * contents are replaced.
	 */
	public static ArrayList<InviteContactListItemModel> inviteContacts = new ArrayList<InviteContactListItemModel>();
	
	public ContactAppUserAdapter contactAdapter;
	public ContactAllAdapter plainAdapter;
	public ContactsSelectAdapter selectAdapter;
	public ContactComposeAdapter groupAdapter;
	public ContactPickerAdapter frequentAdapter;
	public FacebookContactAdapter socialAdapter;
	public InviteContactAdapter2 emailAdapter;
	public KeypadContactAdapter favoriteAdapter;
	public ContactSelectAdapter recentAdapter;
	public InviteContactAdapter inviteAdapter;
	
	public Activity activity;
	
	public Button backButton;
	public ImageView clearButton;
	public ListView resultList;
	public LinearLayout darkView;
	public TextView hintView;
	public TextView noResultView;
	public EditText lastSearchEdit;
	public EditText searchEdit;
	
	/**
	 * The selected fields are written by onItemClick just before a message is posted, and
	 * messageHandler reads them when building the result.
	 */
	public ContactListItemModel selectedContact;
	public DTSocialContactElement selectedSocialContact;
	public InviteContactListItemModel selectedInvite;
	/**
	 * Position within the adapter shown at click time, which after filtering is the filtered list,
	 * not the full contacts list.
	 */
	public int selectedPosition;
	
	
	/**
	 * Sets the mode; the list is used only for mode 11, where its entries are copied into
	 * inviteContacts, so for other modes it may be null, while for mode 11 a null list makes
	 * addAll throw.
	 */
	public static void initSearchMode(int searchMode, ArrayList<InviteContactListItemModel> list) {
		mode = searchMode;
		if(mode == 11) {
			inviteContacts.clear();
			inviteContacts.addAll(list);
			TZLog.d("SelectEmail", "InitSearchForEmail list size=" + inviteContacts.size());
		}
	}
	
	/**
	 * Messages 1 to 4 each build a result Intent from fields set earlier, set RESULT_OK and
	 * finish; message 7 handles the keyboard.
	 */
	public Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent data = new Intent();
				data.putExtra("CountryName", getCountryName());
				data.putExtra("CountryCode", countryCode);
				setResult(RESULT_OK, data);
				finish();
				break;
			case 2:
				Intent data1 = new Intent();
				data1.putExtra("ClickedUser", getSelectedContact(SearchActivity.this));
				data1.putExtra("Clickednumber", getSelectedPosition(SearchActivity.this));
				setResult(RESULT_OK, data1);
				finish();
				break;
			case 3:
				Intent data2 = new Intent();
				// The TYPE extra tells the receiver which field was sent: 1 carries the social
				// contact, 2 carries the invite model, matching the branch onItemClick took.
				if(getInviteType() == 1) {
					data2.putExtra("TYPE", 1);
					data2.putExtra("ClickedUser", getSelectedSocialContact(SearchActivity.this));
					setResult(RESULT_OK, data2);
					finish();
				}else {
					data2.putExtra("TYPE", 2);
					data2.putExtra("ClickedUser", getSelectedInvite(SearchActivity.this));
					setResult(RESULT_OK, data2);
					finish();
				}
				break;
			case 4:
				Intent data4 = new Intent();
				data4.putExtra("ClickedUser", getSelectedInvite(SearchActivity.this));
				setResult(RESULT_OK, data4);
				finish();
				break;
			case 7:
				// Shows the keyboard once bindSearchInput has remembered a field, and hides it otherwise.
				if(getLastSearchEdit(SearchActivity.this) != null) {
					KeyboardUtil.showKeyboard(SearchActivity.this, getLastSearchEdit(SearchActivity.this));
				}else {
					KeyboardUtil.hideKeyboard(SearchActivity.this);
				}
				break;
			default:
				break;
			}
		}
	};
	
	// Remembers the field and schedules the keyboard handling for it
	public void bindSearchInput(EditText edit) {
		lastSearchEdit = edit;
		// The 300 ms delay posts the keyboard step to the main thread so it runs after onCreate
		// has returned and the field is laid out.
		messageHandler.sendEmptyMessageDelayed(7, 300);
	}
	
	/**
	 * Keeps entries whose UI name contains the typed text, ignoring case; for example "an" keeps
	 * "Anna" and "Dan", and an empty text keeps every entry because indexOf of an empty string is
	 * 0. A null name makes toLowerCase throw here. It also sets view visibility, and returns null
	 * instead of an empty list, so callers must check for null and then leave the old adapter in
	 * place.
	 */
	public final ArrayList<ContactListItemModel> filterContactList(Editable edit, ArrayList<ContactListItemModel> originList) {
		ArrayList<ContactListItemModel> newList = new ArrayList<ContactListItemModel>();
		for (int i = 0; i < originList.size(); i++) {
			if(originList.get(i).getContactNameForUI().toLowerCase().indexOf(edit.toString().toLowerCase()) != -1) {
				newList.add(originList.get(i));
			}
		}
		darkView.setVisibility(View.GONE);
		if(newList.size() == 0) {
			resultList.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			return null;
		}else {
			resultList.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			return newList;
		}
	}
	
	/**
	 * Same rule as filterContactList, applied to displayName of the static socialContacts.
	 */
	public final ArrayList<DTSocialContactElement> filterSocialContacts(Editable edit) {
		ArrayList<DTSocialContactElement> newList = new ArrayList<DTSocialContactElement>();
		for (int i = 0; i < socialContacts.size(); i++) {
			if(socialContacts.get(i).displayName.toLowerCase().indexOf(edit.toString().toLowerCase()) != -1) {
				newList.add(socialContacts.get(i));
			}
		}
		darkView.setVisibility(View.GONE);
		if(newList.size() == 0) {
			resultList.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			return null;
		}else {
			resultList.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			return newList;
		}
	}
	
	/**
	 * Same rule as filterContactList, applied to getContactName of the static inviteContacts.
	 */
	public final ArrayList<InviteContactListItemModel> filterInviteContacts(Editable edit) {
		ArrayList<InviteContactListItemModel> newList = new ArrayList<InviteContactListItemModel>();
		for (int i = 0; i < inviteContacts.size(); i++) {
			if(inviteContacts.get(i).getContactName().toLowerCase().indexOf(edit.toString().toLowerCase()) != -1) {
				newList.add(inviteContacts.get(i));
			}
		}
		darkView.setVisibility(View.GONE);
		if(newList.size() == 0) {
			resultList.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
			return null;
		}else {
			resultList.setVisibility(View.VISIBLE);
			noResultView.setVisibility(View.GONE);
			return newList;
		}		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && resultCode == RESULT_OK){
			ContactListItemModel model =(ContactListItemModel)data.getSerializableExtra("ContactModel");
			Intent returnData = new Intent();
			returnData.putExtra("ContactModel", model);
			setResult(RESULT_OK, returnData);
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.search_layout);
		initViews();
		activity = this;
		darkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// In most modes an adapter is created only when the source list has entries, so an empty
		// list leaves the ListView without one until a search finds matches.
		switch (mode) {
		case 11:
			hintView.setVisibility(View.GONE);
			TZLog.d("SelectEmail", "onCreate list size=" + inviteContacts.size());
			// The click listener is attached only together with the adapter, so with an empty list
			// no click is handled in this mode.
			if(inviteContacts.size() > 0) {
				emailAdapter = new InviteContactAdapter2(activity, inviteContacts);
				resultList.setAdapter(emailAdapter);
				resultList.setOnItemClickListener(this);
			}
			break;
		case 6:
			hintView.setVisibility(View.GONE);
			if(contacts.size() > 0) {
				groupAdapter = new ContactComposeAdapter(activity, contacts);
				resultList.setAdapter(groupAdapter);
			}
			break;
		case 7:
			hintView.setVisibility(View.GONE);
			// inviteType 1 draws from socialContacts; every other value draws from inviteContacts,
			// with 3 choosing EMAIL and anything else SMS.
			if(inviteType != 1) {
				if(inviteType == 3) {
					inviteAdapter = new InviteContactAdapter(activity, inviteContacts, InviteActivity.Type.EMAIL);
				}else {
					inviteAdapter = new InviteContactAdapter(activity, inviteContacts, InviteActivity.Type.SMS);
				}
				resultList.setAdapter(inviteAdapter);
			}else {
				inviteAdapter = new InviteContactAdapter(activity, socialContacts, InviteActivity.Type.FACEBOOK);
				resultList.setAdapter(inviteAdapter);
			}
			// Set whatever the list sizes are, unlike modes 4 and 11.
			resultList.setOnItemClickListener(this);
			break;
		case 1:
			if(contacts.size() > 0) {
				contactAdapter = new ContactAppUserAdapter(this, contacts);
				resultList.setAdapter(contactAdapter);
			}
			break;
		case 2:
			hintView.setVisibility(View.GONE);
			if(contacts.size() > 0) {
				plainAdapter = new ContactAllAdapter(this, contacts);
				resultList.setAdapter(plainAdapter);
			}
			break;
		case 8:
			hintView.setVisibility(View.GONE);
			if(contacts.size() > 0) {
				favoriteAdapter = new KeypadContactAdapter(activity, contacts);
				resultList.setAdapter(favoriteAdapter);
			}
			break;
			
	    case 9:
				hintView.setVisibility(View.GONE);
				if(contacts.size() > 0) {
					recentAdapter = new ContactSelectAdapter(activity, contacts);
					resultList.setAdapter(recentAdapter);
				}
				break;
	    case 10:
				hintView.setVisibility(View.GONE);
				if(contacts.size() > 0) {
					frequentAdapter = new ContactPickerAdapter(activity, contacts);
					resultList.setAdapter(frequentAdapter);
				}
				break;
		case 4:
			hintView.setVisibility(View.GONE);
			if(contacts.size() > 0) {
				selectAdapter = new ContactsSelectAdapter(this, contacts, true);
				resultList.setAdapter(selectAdapter);
				resultList.setOnItemClickListener(this);
			}
			break;
		case 5:
			hintView.setVisibility(View.GONE);
			if(socialContacts.size() > 0) {
				socialAdapter = new FacebookContactAdapter(this, socialContacts);
				resultList.setAdapter(socialAdapter);
			}
			break;
		default:
			break;
		}
		// Focus is requested before bindSearchInput so the delayed message 7 finds a focused field
		// to open the keyboard on.
		searchEdit.requestFocus();
		bindSearchInput(searchEdit);
	}

	/**
	 * Finds the views, forces focus onto the search field, and wires the clear, back and
	 * text-change listeners; it must run after setContentView or the lookups find nothing.
	 */
	public final void initViews() {
		backButton = (Button) findViewById(IdRes.SearchLayout_Button);
		resultList = (ListView) findViewById(IdRes.SearchLayout_users_list);
		searchEdit = (EditText) findViewById(IdRes.search_contact_edit);
		searchEdit.setFocusable(true);
		searchEdit.setFocusableInTouchMode(true);
		searchEdit.requestFocus();
		searchEdit.requestFocusFromTouch();
		darkView = (LinearLayout) findViewById(IdRes.SearchLayout_DarkView);
		hintView = (TextView) findViewById(IdRes.SearchLayout_TextView);
		noResultView = (TextView) findViewById(IdRes.SearchLayout_No_result_textview);
		clearButton = (ImageView) findViewById(IdRes.iv_search_clear);
		// Hidden at start; the text watcher only ever shows it, and only the clear click hides it
		// again.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which refilters with an empty query
				// and so brings back every entry.
				searchEdit.setText("");
				clearButton.setVisibility(View.GONE);
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		searchEdit.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}			
			@Override
			public void afterTextChanged(Editable s) {
				// The trimmed text decides only whether the clear button appears; filtering uses
				// the untrimmed text, so "  " shows no button but still filters on two spaces.
				String searchStr = s.toString().trim();
				if(searchStr != null && !searchStr.isEmpty()) {
					clearButton.setVisibility(View.VISIBLE);
				}
				switch (mode) {
				case 1:
				case 2:
					// Modes 1 and 2 filter inline instead of through filterContactList.
					ArrayList<ContactListItemModel> dingtones = new ArrayList<ContactListItemModel>();					
					for (int i = 0; i < contacts.size(); i++) {
						String contactName = contacts.get(i).getContactNameForUI();						
						// A null name stops the whole loop, so contacts after the first null-named
						// one are never matched.
						if(contactName == null) {
							break;
						}
						if(contactName.toLowerCase().indexOf(s.toString().toLowerCase()) != -1) {
							dingtones.add(contacts.get(i));
						}
					}
					darkView.setVisibility(View.GONE);
					if(dingtones.size() == 0) {
						resultList.setVisibility(View.GONE);
						noResultView.setVisibility(View.VISIBLE);
						// With no match this leaves the previous adapter and its rows in place,
						// hidden behind the no-result text.
						break;
					}else {
						resultList.setVisibility(View.VISIBLE);
						noResultView.setVisibility(View.GONE);
					}
					// Mode 1 refreshes the existing adapter in place, which assumes onCreate built
					// it; mode 2 replaces the adapter with a new one each time.
					if(mode == 1) {
						contactAdapter.setContacts(dingtones);
						contactAdapter.notifyDataSetChanged();
					}else {
						plainAdapter = new ContactAllAdapter(activity, dingtones);
						resultList.setAdapter(plainAdapter);
					}
					break;
				case 10:
					// A null result means nothing matched; filterContactList has already switched
					// to the no-result view, so the old adapter is kept.
					ArrayList<ContactListItemModel> contactList = filterContactList(s, contacts);
					if(contactList == null) {
						break;
					}
					frequentAdapter = new ContactPickerAdapter(activity, contactList);
					resultList.setAdapter(frequentAdapter);
					break;
				case 4:
					ArrayList<ContactListItemModel> selectorList = filterContactList(s, contacts);
					if(selectorList == null) {
						break;
					}
					selectAdapter = new ContactsSelectAdapter(activity, selectorList, true);
					resultList.setAdapter(selectAdapter);
					break;
				case 6:
					ArrayList<ContactListItemModel> listUser = filterContactList(s, contacts);
					if(listUser == null) {
						break;
					}
					groupAdapter = new ContactComposeAdapter(activity, listUser);
					resultList.setAdapter(groupAdapter);
					break;
				case 8:
					ArrayList<ContactListItemModel> sharelist1 = filterContactList(s, contacts);
					if(sharelist1 == null) {
						break;
					}
					favoriteAdapter = new KeypadContactAdapter(activity, sharelist1);
					resultList.setAdapter(favoriteAdapter);
					break;
				case 9:
					ArrayList<ContactListItemModel> sharelist2 = filterContactList(s, contacts);
					if(sharelist2 == null) {
						break;
					}
					recentAdapter = new ContactSelectAdapter(activity, sharelist2);
					resultList.setAdapter(recentAdapter);
					break;
					
				case 5:
					ArrayList<DTSocialContactElement> socialList = filterSocialContacts(s);
					if(socialList == null) {
						break;
					}
					socialAdapter = new FacebookContactAdapter(activity, socialList);
					resultList.setAdapter(socialAdapter);
					break;
				case 7:
					// Values other than 1, 2 and 3 leave the list as it is.
					switch (inviteType) {
					case 1:
						ArrayList<DTSocialContactElement> facebookList = filterSocialContacts(s);
						if(facebookList == null) {
							break;
						}
						inviteAdapter = new InviteContactAdapter(activity, facebookList, InviteActivity.Type.FACEBOOK);
						resultList.setAdapter(inviteAdapter);
						break;
					case 2:
						ArrayList<InviteContactListItemModel> smsList = filterInviteContacts(s);
						if(smsList == null) {
							break;
						}
						inviteAdapter = new InviteContactAdapter(activity, smsList, InviteActivity.Type.SMS);
						resultList.setAdapter(inviteAdapter);
						break;
					case 3:
						ArrayList<InviteContactListItemModel> emails = filterInviteContacts(s);
						if(emails == null) {
							break;
						}
						inviteAdapter = new InviteContactAdapter(activity, emails, InviteActivity.Type.EMAIL);
						resultList.setAdapter(inviteAdapter);
						break;
					default:
						break;
					}
					break;
				case 11:
					ArrayList<InviteContactListItemModel> emails = filterInviteContacts(s);
					if(emails == null) {
						break;
					}
					// The adapter is reused once it exists, so the click handler in onItemClick
					// reads items from the list currently shown.
					if(emailAdapter == null) {
						emailAdapter = new InviteContactAdapter2(activity, emails);
						resultList.setAdapter(emailAdapter);
					}else {
						emailAdapter.setItems(emails);
						emailAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	public static int getMode() {
		return mode;
	}

	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public static ArrayList getContacts() {
		return contacts;
	}

	public static LinearLayout getDarkView(SearchActivity activity) {
		return activity.darkView;
	}

	public static ListView getResultList(SearchActivity activity) {
		return activity.resultList;
	}

	public static TextView getNoResultView(SearchActivity activity) {
		return activity.noResultView;
	}

	public static ContactAppUserAdapter getContactAdapter(SearchActivity activity) {
		return activity.contactAdapter;
	}

	public static ContactAllAdapter getPlainAdapter(SearchActivity activity) {
		return activity.plainAdapter;
	}

	/**
	 * The static setters store the adapter on the given instance and return the same adapter for
	 * chaining.
	 */
	public static ContactAllAdapter setPlainAdapter(SearchActivity activity,ContactAllAdapter plainAdapter) {
		activity.plainAdapter = plainAdapter;
		return plainAdapter;
	}

	public static Activity getActivity(SearchActivity activity) {
		return activity.activity;
	}

	/**
	 * Delegates to filterContactList, so callers also get its visibility changes and its null on
	 * no match.
	 */
	public static ArrayList runContactFilter(SearchActivity activity,Editable s, ArrayList contacts) {
		return activity.filterContactList(s, contacts);
	}

	public static ContactsSelectAdapter getSelectAdapter(SearchActivity activity) {
		return activity.selectAdapter;
	}

	public static ContactsSelectAdapter setSelectAdapter(SearchActivity activity,ContactsSelectAdapter selectAdapter) {
		activity.selectAdapter = selectAdapter;
		return selectAdapter;
	}

	public static String getCountryName() {
		return countryName;
	}

	public static String getCountryCode(SearchActivity activity) {
		return activity.countryCode;
	}

	public static ContactListItemModel getSelectedContact(SearchActivity activity) {
		return activity.selectedContact;
	}

	public static ArrayList runSocialFilter(SearchActivity activity,Editable s) {
		return activity.filterSocialContacts(s);
	}

	public static FacebookContactAdapter getSocialAdapter(SearchActivity activity) {
		return activity.socialAdapter;
	}

	public static FacebookContactAdapter setSocialAdapter(SearchActivity activity,FacebookContactAdapter socialAdapter) {
		activity.socialAdapter = socialAdapter;
		return socialAdapter;
	}

	public static ContactComposeAdapter getGroupAdapter(SearchActivity activity) {
		return activity.groupAdapter;
	}

	public static ContactComposeAdapter setGroupAdapter(SearchActivity activity,ContactComposeAdapter groupAdapter) {
		activity.groupAdapter = groupAdapter;
		return groupAdapter;
	}

	public static ContactPickerAdapter getStarAdapter(SearchActivity activity) {
		return activity.frequentAdapter;
	}

	public static ContactPickerAdapter setStarAdapter(SearchActivity activity,ContactPickerAdapter frequentAdapter) {
		activity.frequentAdapter = frequentAdapter;
		return frequentAdapter;
	}

	public static ArrayList runInviteFilter(SearchActivity activity,Editable s) {
		return activity.filterInviteContacts(s);
	}

	public static InviteContactAdapter2 getEmailAdapter(SearchActivity activity) {
		return activity.emailAdapter;
	}

	public static InviteContactAdapter2 setEmailAdapter(SearchActivity activity,InviteContactAdapter2 emailAdapter) {
		activity.emailAdapter = emailAdapter;
		return emailAdapter;
	}

	public static KeypadContactAdapter getFavoriteAdapter(SearchActivity activity) {
		return activity.favoriteAdapter;
	}

	public static KeypadContactAdapter setFavoriteAdapter(SearchActivity activity,KeypadContactAdapter favoriteAdapter) {
		activity.favoriteAdapter = favoriteAdapter;
		return favoriteAdapter;
	}

	public static ContactSelectAdapter getRecentAdapter(SearchActivity activity) {
		return activity.recentAdapter;
	}

	public static ContactSelectAdapter setRecentAdapter(SearchActivity activity,ContactSelectAdapter recentAdapter) {
		activity.recentAdapter = recentAdapter;
		return recentAdapter;
	}

	public static InviteContactAdapter getInviteAdapter(SearchActivity activity) {
		return activity.inviteAdapter;
	}

	public static InviteContactAdapter setInviteAdapter(SearchActivity activity,InviteContactAdapter inviteAdapter) {
		activity.inviteAdapter = inviteAdapter;
		return inviteAdapter;
	}

	public static int getSelectedPosition(SearchActivity activity) {
		return activity.selectedPosition;
	}

	public static int getInviteType() {
		return inviteType;
	}

	public static DTSocialContactElement getSelectedSocialContact(
			SearchActivity activity) {
		return activity.selectedSocialContact;
	}

	public static InviteContactListItemModel getSelectedInvite(SearchActivity activity) {
		return activity.selectedInvite;
	}

	public static EditText getLastSearchEdit(SearchActivity activity) {
		return activity.lastSearchEdit;
	}

	public static EditText getSearchEdit(SearchActivity activity) {
		return activity.searchEdit;
	}

	public static ImageView getClearButton(SearchActivity activity) {
		return activity.clearButton;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (mode) {
		case 4:
			// Modes 4 and 7 act only on clicks from the result ListView; mode 11 does not check
			// the parent.
			if(parent.getId() == IdRes.SearchLayout_users_list) {
				selectedContact = (ContactListItemModel)selectAdapter.getItem(position);
				selectedPosition = position;
				Message msg = new Message();
				msg.what = 2;
				messageHandler.sendMessageDelayed(msg, 10);
			}
			break;
		case 7:
			if(parent.getId() == IdRes.SearchLayout_users_list) {
				// The adapter holds social contacts only when inviteType is 1, so the cast has to
				// follow the same test onCreate used.
				if(inviteType != 1) {
					selectedInvite = (InviteContactListItemModel)inviteAdapter.getItem(position);
					Message msg = new Message();
					msg.what =  3;
					messageHandler.sendMessageDelayed(msg, 10);
				}else {
					selectedSocialContact = (DTSocialContactElement)inviteAdapter.getItem(position);
					Message msg = new Message();
					msg.what =  3;
					messageHandler.sendMessageDelayed(msg, 10);
				}
			}
			break;
		case 11:
			// emailAdapter is the adapter last set by onCreate or the text watcher, so position
			// indexes the filtered email list.
			selectedInvite = (InviteContactListItemModel)emailAdapter.getItem(position);
			Message msg = new Message();
			msg.what = 4;
			messageHandler.sendMessageDelayed(msg, 10);
			break;
		default:
			break;
		}
	}
}
