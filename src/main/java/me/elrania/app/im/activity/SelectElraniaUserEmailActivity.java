/*
 * Lets the user pick contacts that have a valid email address and returns their raw data to the
 * caller as one comma-separated "mails" extra. onCreate registers a receiver for the
 * email-contacts-loaded broadcast, binds the views with findViews and then calls initViews. Each
 * initViews call, from onCreate or the receiver, rebuilds the list through setupContactView and
 * showContacts: it copies contacts from InviteContactCache, puts favorites first and re-marks
 * earlier picks. Row taps and results from the search screen (request code 3) toggle entries in
 * selectedContacts, and the Done button joins them. findViews must run before initViews, because
 * initViews and the listeners use the view fields.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ui.adapter.SectionAdapter;
import app.ui.adapter.InviteContactAdapter2;
import app.core.InviteContactCache;
import app.util.EmailUtil;
import app.util.BroadcastActions;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.FavoriteManager;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.entity.InviteContactListItemModel;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;
import me.syvovik.app.im.log.TZLog;

public class SelectElraniaUserEmailActivity extends DTActivity implements View.OnClickListener{

    public LinearLayout backLayout;
    public LinearLayout doneLayout;
    public TextView statusText;
    public FrameLayout listLayout;
    public TextView noContactText;
    public ProgressBar progressBar;
    public ListView listView;
    
    public NewContactsSideBar sideBar;
    public TextView popText;
    public String [] sectionLabels;
    public boolean sideBarShown = false;
    private boolean layoutListenerAdded = false;
    public LinearLayout rootLayout;
    public EditText searchEdit;
    
	/**
	 * The list the adapter shows; showContacts clears and refills this same object, so the
	 * adapter's items and row positions follow it.
	 */
	public ArrayList<InviteContactListItemModel> contacts = new ArrayList<InviteContactListItemModel>();
	/**
	 * Picked contacts in tap order; after a reload showContacts swaps matching entries for the new
	 * objects in contacts, so selectContact adds and removes the same objects the rows hold.
	 */
	public ArrayList<InviteContactListItemModel> selectedContacts = new ArrayList<InviteContactListItemModel>();
    
	public InviteContactAdapter2 adapter; 
    
    
    /**
     * Reruns initViews when email loading finishes, so the progress bar is checked again and the
     * list is rebuilt from the cache.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.EMAIL_CONTACTS_LOADED)) {
                initViews();
            }
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_select_elrania_users_email);
		DTApplication.getInstance().setCurrentActivity(this);
		// Registered before the first initViews so that a load finishing later still refreshes the
		// list; onDestroy unregisters it.
		registerReceiver(refreshReceiver, new IntentFilter(BroadcastActions.EMAIL_CONTACTS_LOADED));
		findViews();
		initViews();

		// Adjust-resize shrinks rootLayout while the keyboard is open, and the global layout
		// listener in setupContactView uses that to hide the side bar.
		getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(refreshReceiver);
	}
	
	
	// Fills newContacts with the local favorites first, then the remaining contacts.
	public final void removeDulplites(ArrayList<InviteContactListItemModel> oldContacts, ArrayList<InviteContactListItemModel> newContacts) {
		// If either list is null, the method returns and newContacts is left unchanged.
		if(newContacts == null || oldContacts == null) {
			return;
		}
		newContacts.clear();
		// Holds the non-favorites so they can be appended after all favorites, keeping the order
		// inside each group: A(fav), B, C(fav) becomes A, C, B.
		ArrayList<InviteContactListItemModel> newSet = new ArrayList<InviteContactListItemModel>();
		for(InviteContactListItemModel model : oldContacts) {
			if(FavoriteManager.getInstance().isLocalFavorite(model.getContactId())) {
				newContacts.add(model);
			} else {
				newSet.add(model);
			}
		}
		
		newContacts.addAll(newSet);
		newSet.clear();
	}
	
	public final void findViews() {
        backLayout = (LinearLayout)findViewById(IdRes.select_email_back);
        doneLayout = (LinearLayout)findViewById(IdRes.select_email_done);
        statusText = (TextView)findViewById(IdRes.select_email_status);
        listLayout = (FrameLayout)findViewById(IdRes.select_email_list_layout);
        listView = (ListView)findViewById(IdRes.select_email_list);
        sideBar = (NewContactsSideBar)findViewById(IdRes.select_email_sidebar);
        popText = (TextView)findViewById(IdRes.select_email_pop_tv);
        noContactText = (TextView)findViewById(IdRes.select_email_no_contact);
        progressBar = (ProgressBar)findViewById(IdRes.select_email_progressBar);
        searchEdit = (EditText)findViewById(IdRes.search_contact_edit);
        rootLayout = (LinearLayout)findViewById(IdRes.root_view);
	}
	

    /**
     * Builds contacts from the cache, keeping only entries with data that passes the email check
     * and a non-null name, then restores the selection state of earlier picks.
     */
    public final void showContacts() {
    	contacts.clear();
        ArrayList<InviteContactListItemModel> tmpContacts = new ArrayList<InviteContactListItemModel>();
        int contactNumber = InviteContactCache.getInstance().getSelectedContacts().size();
        for (int i = 0; i < contactNumber; i++) {
            InviteContactListItemModel model = (InviteContactListItemModel) InviteContactCache.getInstance().getSelectedContacts().get(i);
            if(model != null && model.getData() != null && EmailUtil.isValidEmail(model.getData()) && model.getContactName() != null){
                // The list stores a clone of each kept entry, not the cached object itself.
                tmpContacts.add((InviteContactListItemModel)model.clone());
            }
        }
        
        // Orders the filtered copies into contacts, with local favorites ahead of the rest.
        removeDulplites(tmpContacts, contacts);
        // Each earlier pick is matched to the rebuilt list by raw data; the match is flagged
        // selected and replaces the pick. A pick with null raw data, or one with no match, stays
        // as the old object.
        for (int i = 0; i < selectedContacts.size(); i++) {
            String raw = selectedContacts.get(i).getRawData();
            for (InviteContactListItemModel c : contacts) {
                if (raw != null && raw.equals(c.getRawData())) {
                    c.setSelected(true);
                    selectedContacts.set(i, c);
                    break;
                }
            }
        }
    	
    }
    
    /**
     * The click listeners are set again on each call, replacing the earlier ones; the progress bar
     * shows only while DBContactManager.emailLoading is true.
     */
    public final void initViews() {
        backLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
    	if(DBContactManager.emailLoading) {
    		progressBar.setVisibility(View.VISIBLE);
    	} else {
    		progressBar.setVisibility(View.GONE);
    	}
       
    	
    	
    	setupContactView();
    }
    
    public final void setupContactView() {

        showContacts();

        // With nothing to show, the empty-state text replaces the list, and the search box stops
        // taking clicks.
        if (contacts == null || contacts.size() <= 0) {
            listLayout.setVisibility(View.GONE);
            noContactText.setVisibility(View.VISIBLE);
            searchEdit.setClickable(false);
        } else {
            listLayout.setVisibility(View.VISIBLE);
            noContactText.setVisibility(View.GONE);
            
            // Only the first non-empty load creates the adapter and clears the picks; later loads
            // reuse it, so the picks restored by showContacts survive.
            if (adapter == null) {
            	this.selectedContacts.clear();
                adapter = new InviteContactAdapter2(this, contacts);
                listView.setAdapter(adapter);
            } else {
            	adapter.setItems(contacts);
                adapter.notifyDataSetChanged();
            }
            
            updateSideBar(adapter, sideBar,  sectionLabels);
            
            sideBar.setTextView(popText);
            sideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(final String s) {
                	// The special marker label scrolls to the top. Any other label is treated as a
                	// section by its first character's code, so "B" gives 66; a result of -1 means
                	// no row, and the list stays where it is.
                	if(s.equals("\u2729")) {
                		listView.setSelection(0);
                	} else {
                		int section = s.charAt(0);
                        int position = adapter.getPositionForSection(section);
                        if (position != -1) {
                        	listView.setSelection(position);
                        }
                	}

                }
            });
              
            // setupContactView can run many times, and this flag makes sure only one global layout
            // listener is ever added.
            if (!layoutListenerAdded) {
            layoutListenerAdded = true;
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // A large difference means the soft keyboard covers part of the screen.
                    int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
                    // For example, a 1920-pixel root view over a 1200-pixel rootLayout gives 720,
                    // which hides the bar. Once the gap closes, the bar comes back only if
                    // updateSideBar chose to show it.
                    if (heightDiff > 100) {
                        sideBar.setVisibility(View.INVISIBLE);
                    } else if(sideBarShown){
                        sideBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            }
            searchEdit.setClickable(true);
            searchEdit.setOnClickListener(this);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                        long id) {
                    // Row positions index contacts directly, because the adapter was given that
                    // same list.
                    InviteContactListItemModel contact = contacts.get(position);
                    selectContact(view, contact);
                }

            });
        }
    }
    
	/**
	 * Shows the index bar only for 20 or more items whose catalog gives an index-bar count of at
	 * least 3; 15 items always hide it. sideBarShown records the choice for the keyboard listener.
	 * The adapter and sideBar parameters shadow the fields of the same name.
	 */
	public final void updateSideBar(SectionAdapter adapter, NewContactsSideBar sideBar,String [] sectionLabels ) {

        int intialListSize = adapter.getCount();
        if(intialListSize >= 20){
            String [] catalogArray = DtUtil.getCatalogForSideBar(adapter);
            sideBar.setCatalogs(catalogArray);
            
            if(DtUtil.getIndexBarNumber(catalogArray)>=3){
                  sideBar.setVisibility(View.VISIBLE);
                  sideBarShown = true;
            }else{
                  sideBar.setVisibility(View.GONE);
                  sideBarShown = false;
            }
        }else{
            sideBar.setVisibility(View.GONE);
            sideBarShown = false;
        }
	}
    
    /**
     * The row's radio button decides the toggle: the contact's flag and selectedContacts follow
     * the button's new state, then the status text is refreshed.
     */
    public final void selectContact(View view, InviteContactListItemModel contact) {
    	RadioButton r = (RadioButton)view.findViewById(IdRes.email_item_radio);
    	if(r.isChecked()) {
    		r.setChecked(false);
    		contact.setSelected(false);
    		selectedContacts.remove(contact);
    	} else {
    		r.setChecked(true);
    		contact.setSelected(true);
    		selectedContacts.add(contact);
    	}
    	
    	updateTextView();
    }
    
    /**
     * The count is formatted into the "selected" string resource; at zero the text is cleared and
     * hidden.
     */
    public final void updateTextView() {
    	int count = selectedContacts.size();
    	if(count > 0) {
    		String s = String.format(getResources().getString(StringIds.selected), count);
    		statusText.setText(s);
    		statusText.setVisibility(View.VISIBLE);
    	} else {
    		statusText.setVisibility(View.GONE);
    		statusText.setText("");
    	}
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 3 is the search screen started from onClick; its result names the user who
		// was clicked there.
		if(requestCode == 3 && resultCode == RESULT_OK){
			InviteContactListItemModel model = (InviteContactListItemModel) data.getSerializableExtra("ClickedUser");
			int count = adapter.getCount();
			for(int i = 0; i < count; i++){
				InviteContactListItemModel mTzContact = (InviteContactListItemModel) adapter.getItem(i);
				if(model.getRawData().equals(mTzContact.getRawData())){
					// Converts the adapter position into an index among the on-screen rows: with
					// row 10 first visible, item 12 is child 2. An off-screen row gives null, so
					// the flag and list are toggled directly.
					View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
					if(view!=null){
						selectContact(view, mTzContact);
					}else{
						if(mTzContact.isSelected()){
							mTzContact.setSelected(false);
							selectedContacts.remove(mTzContact);
						} else {
							mTzContact.setSelected(true);
							selectedContacts.add(mTzContact);
						}
						
						updateTextView();
						break;
					}
 				}
			}
		}
	}
    
	@Override
	public void onClick(View view) {
		if(view.getId() == IdRes.select_email_back) {
			finish();
		} else if(view.getId() == IdRes.select_email_done) {
			int count = selectedContacts.size();
			// Done does nothing while no contact is picked.
			if(count <= 0) {
				return;
			}
			// Joins raw data in pick order, so picks with raw data "A" and "B" become "A,B".
			String s = selectedContacts.get(0).getRawData();
			for(int i = 1; i < count; i++) {
				InviteContactListItemModel c = selectedContacts.get(i);
				s = s + "," + c.getRawData();
			}
			Intent intent = new Intent();
			intent.putExtra("mails", s);
			setResult(RESULT_OK, intent);
			finish();
		}else if(view.getId() == IdRes.search_contact_edit){
			if(contacts!=null && contacts.size()>0){
				int size = contacts.size();
				TZLog.d("SelectEmail", "sousou list size="+size);
				// The search screen is given the current contacts before it starts, and its result
				// arrives in onActivityResult with request code 3.
				SearchActivity.initSearchMode(11, contacts);
				Intent intent = new Intent(SelectElraniaUserEmailActivity.this,SearchActivity.class);
				SelectElraniaUserEmailActivity.this.startActivityForResult(intent, 3);
			}
		}
	}
}
