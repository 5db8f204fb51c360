/*
 * Shows a two-page contact picker. One page lists elrania contacts from ContactDataMgr. The other
 * lists phonebook contacts that load in the background once the contacts permission is granted.
 * Each page has a search box, a letter side bar and an empty view. onCreate inflates both pages,
 * opens the pager on the phonebook page and checks the permission. Each page selection, by swipe
 * or by tab tap, goes through showElraniaTab or showPhonebookTab, which fill that page. Searches
 * and loads run on TaskExecutor or an AsyncTask, and their view changes are posted back to the
 * main-thread handler. A RESULT_OK activity result is passed on as this activity's own result.
 */
package me.elrania.app.im.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.resources.R;
import app.ui.adapter.ContactSelectAdapter;
import app.ui.adapter.KeypadContactAdapter;
import app.ui.adapter.SectionAdapter;
import app.analytics.AnalyticsLogger;
import app.core.ContactDataMgr;
import app.callhistory.db.DBContactManager;
import app.util.KeyboardUtil;
import app.permission.PermissionHelper;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;
import me.syvovik.app.im.log.TZLog;

/**
 * Implements OnClickListener for the back button and the two tab labels; onClick tells them apart
 * by view id.
 */
public class KeypadSelectContactActivity extends DTActivity implements OnClickListener {

    /**
     * Tab ids compared with currentTab. They are not pager indices: pager index 0 is the elrania
     * page and 1 the phonebook page, while these ids are 1 and 2.
     */
    private static int TAB_ELRANIA = 1;
    private static int TAB_PHONEBOOK = 2;
    /**
     * Starts on the phonebook tab, matching setCurrentItem(1) in onCreate. loadAllContacts and
     * LoadContactsTask read it to decide whether a finished load may redraw the phonebook page.
     */
    private int currentTab = TAB_PHONEBOOK;
    
    private ProgressBar phonebookProgressBar;
    private ImageView elraniaSearchClear;
    private FrameLayout elraniaContent;
    private FrameLayout elraniaSearch;
    private ListView elraniaSearchList;
    private TextView elraniaSearchNull;
    private KeypadContactAdapter elraniaSearchAdapter;

    private EditText elraniaSearchEdit;
    private TextWatcher elraniaSearchWatcher;
    private NewContactsSideBar elraniaContentSideBar;
    private NewContactsSideBar elraniaSearchSideBar;
    private TextView elraniaContentPop;
    private TextView elraniaSearchPop;
    private String[] elraniaCatalogs;
    private ListView elraniaContentList;
    private KeypadContactAdapter elraniaContentAdapter;
    
    private EditText phonebookSearchEdit;
    private TextWatcher phonebookSearchWatcher;
    private ImageView phonebookSearchClear;
    private FrameLayout phonebookContent;
    private FrameLayout phonebookSearch;
    private ListView phonebookSearchList;
    private TextView phonebookSearchNull;
    private ContactSelectAdapter phonebookSearchAdapter;
    
    private NewContactsSideBar phonebookContentSideBar;
    private NewContactsSideBar phonebookSearchSideBar;
    private TextView phonebookContentPop;
    private TextView phonebookSearchPop;
    private String[] phonebookCatalogs;
    private ListView phonebookContentList;
    private ContactSelectAdapter phonebookContentAdapter;
    
    /**
     * Hold the last decision setupSideBar made for each page. The keyboard listener hides both
     * content side bars while the keyboard is open, and afterwards restores only the bars whose
     * flag is true.
     */
    private boolean elraniaSideBarShown;
    private boolean phonebookSideBarShown;

    private TextView elraniaTab;
    private TextView phonebookTab;
    private ViewPager viewPager;
    
    private LinearLayout elraniaTabLayout;
    private LinearLayout elraniaContentLayout;
    private TextView elraniaEmptyView;
    
    private LinearLayout phonebookTabLayout;
    private LinearLayout phonebookContentLayout;
    private TextView phonebookEmptyView;
    private View permissionLayout;
    
    private Activity activity;
    private Button backButton;

    private List<LinearLayout> pages;
    private ContactsPagerAdapter pagerAdapter;
    
    /**
     * setupElraniaTab clears and refills this same list object rather than replacing it. It is
     * also the list handed to elraniaContentAdapter when that adapter is first created.
     */
    private ArrayList<ContactListItemModel> elraniaContacts = new ArrayList<ContactListItemModel>();
    /**
     * Null until a background load completes. It is set by loadAllContacts or LoadContactsTask and
     * emptied and nulled in onDestroy. updatePhonebookTab treats null the same as an empty list.
     */
    private ArrayList<ContactListItemModel> phonebookContacts;
    
    /**
     * Created while the activity is constructed on the main thread, so it runs on that thread's
     * looper. Runnables posted from worker threads therefore touch views on the UI thread. Message
     * what 1 closes the keyboard; both search clear buttons send it with a delay.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                KeyboardUtil.closeKeyboard(KeypadSelectContactActivity.this);
            }
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_select_contact);
		activity = KeypadSelectContactActivity.this;
        // Must run before the pages are built, because the tab labels and back button are wired to
        // this activity's onClick here.
        bindTabViews();
        viewPager = (ViewPager) findViewById(R.id.keypad_contact_viewpager);
        pages = new ArrayList<LinearLayout>();
        // Both page layouts are inflated before setupPermissionPrompt, which looks up the
        // permission view inside phonebookTabLayout.
        createElraniaTab();
        createPhonebookTab();
        setupPermissionPrompt();
        // Page order is fixed: index 0 is the elrania tab and index 1 the phonebook tab.
        // onPageSelected and onClick depend on these indices.
        pages.add(elraniaTabLayout);
        pages.add(phonebookTabLayout);
        pagerAdapter = new ContactsPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(pagerAdapter);
        // Opens on the phonebook page, index 1, with no scroll animation, in line with the initial
        // currentTab.
        viewPager.setCurrentItem(1, false);
        // With ADJUST_RESIZE the root view shrinks while the keyboard is open, and the height
        // comparison in listenKeyboardVisibility depends on that. STATE_ALWAYS_HIDDEN keeps the
        // keyboard closed when the window first gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        listenKeyboardVisibility();
        // Runs last because it reads permissionLayout, which setupPermissionPrompt sets.
        checkContactsPermission();
    }
	
	private void bindTabViews() {
		backButton = (Button) this.findViewById(R.id.keypad_select_contact_back_btn);
		elraniaTab = (TextView) this.findViewById(R.id.keypad_select_contact_elrania_tv);
		phonebookTab = (TextView) this.findViewById(R.id.keypad_select_contact_phonebook_tv);
		
		elraniaTab.setOnClickListener(this);
		phonebookTab.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}
	
	private void createElraniaTab() {
        // Inflated with no parent; ContactsPagerAdapter attaches it to the pager in
        // instantiateItem.
        elraniaTabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.keypad_contacts_call_elrania_content_layout, null);
        elraniaEmptyView = (TextView)elraniaTabLayout.findViewById(R.id.messages_compose_no_contacts);
        elraniaContentLayout = (LinearLayout) elraniaTabLayout.findViewById(R.id.call_elrania_content_layout);
        elraniaSearchEdit =  (EditText) elraniaContentLayout.findViewById(R.id.search_contact_edit);
        // The watcher's constructor takes the elrania list reference now, during onCreate, and
        // every later search uses that reference.
        elraniaSearchWatcher = new ElraniaSearchWatcher();
        elraniaSearchEdit.addTextChangedListener(elraniaSearchWatcher);
        elraniaSearchNull = (TextView) elraniaContentLayout.findViewById(R.id.call_elrania_search_null);
        elraniaSearchClear = (ImageView) elraniaContentLayout.findViewById(R.id.iv_search_clear);
        elraniaContent = (FrameLayout) elraniaContentLayout.findViewById(R.id.call_elrania_content);
        elraniaSearch = (FrameLayout) elraniaContentLayout.findViewById(R.id.call_elrania_search);
        elraniaContentList = (ListView) elraniaContentLayout.findViewById(R.id.call_elrania_content_list);
        elraniaContentSideBar = (NewContactsSideBar) elraniaContentLayout.findViewById(R.id.call_elrania_content_sidebar);
        elraniaContentPop = (TextView) elraniaContentLayout.findViewById(R.id.call_elrania_content_pop);
        elraniaSearchList = (ListView) elraniaContentLayout.findViewById(R.id.call_elrania_search_list);
        elraniaSearchSideBar = (NewContactsSideBar) elraniaContentLayout.findViewById(R.id.call_elrania_search_sidebar);
        elraniaSearchPop = (TextView) elraniaContentLayout.findViewById(R.id.call_elrania_search_pop);
        elraniaSearchNull = (TextView) elraniaContentLayout.findViewById(R.id.call_elrania_search_null);
    }

    private void createPhonebookTab() {
        phonebookTabLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.keypad_contacts_call_phonebook_content_layout, null);
        phonebookEmptyView = (TextView)phonebookTabLayout.findViewById(R.id.messages_compose_no_contacts);
        phonebookContentLayout = (LinearLayout) phonebookTabLayout.findViewById(R.id.call_phonebook_content_layout);
        phonebookSearchEdit =  (EditText) phonebookContentLayout.findViewById(R.id.search_contact_edit);
        // Building the watcher here evaluates its field initializer, so it takes
        // ContactDataMgr.getContactList() at this point, not phonebookContacts.
        phonebookSearchWatcher = new PhonebookSearchWatcher();
        phonebookSearchEdit.addTextChangedListener(phonebookSearchWatcher);
        // Only the phonebook page has a progress bar. It is shown by startPhonebookLoad and hidden
        // by updatePhonebookTab.
        phonebookProgressBar = (ProgressBar) phonebookContentLayout.findViewById(R.id.call_phonebook_progressBar);
        phonebookSearchNull = (TextView) phonebookContentLayout.findViewById(R.id.call_phonebook_search_null);
        phonebookSearchClear = (ImageView) phonebookContentLayout.findViewById(R.id.iv_search_clear);
        phonebookContent = (FrameLayout) phonebookContentLayout.findViewById(R.id.call_phonebook_content);
        phonebookSearch = (FrameLayout) phonebookContentLayout.findViewById(R.id.call_phonebook_search);
        phonebookContentList = (ListView) phonebookContentLayout.findViewById(R.id.call_phonebook_content_list);
        phonebookContentSideBar = (NewContactsSideBar) phonebookContentLayout.findViewById(R.id.call_phonebook_content_sidebar);
        phonebookContentPop = (TextView) phonebookContentLayout.findViewById(R.id.call_phonebook_content_pop);
        phonebookSearchList = (ListView) phonebookContentLayout.findViewById(R.id.call_phonebook_search_list);
        phonebookSearchSideBar = (NewContactsSideBar) phonebookContentLayout.findViewById(R.id.call_phonebook_search_sidebar);
        phonebookSearchPop = (TextView) phonebookContentLayout.findViewById(R.id.call_phonebook_search_pop);
        phonebookSearchNull = (TextView) phonebookContentLayout.findViewById(R.id.call_phonebook_search_null);
    }

    /**
     * Returns early if permissionLayout is already set, so a second call changes nothing.
     * Otherwise it finds the permission prompt inside the phonebook page, underlines its link text
     * and makes a tap on it start the contacts guide.
     */
    private void setupPermissionPrompt() {
        DTApplication.getInstance().getCurrentActivity();
        if(this.permissionLayout != null) {
            return;
        }
        this.permissionLayout = phonebookTabLayout.findViewById(R.id.keypad_select_contact_permission);
        TextView request = (TextView) this.permissionLayout.findViewById(R.id.id_contact_openpermission);
        request.setPaintFlags(TextPaint.UNDERLINE_TEXT_FLAG);
        request.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
			    // The guide reports through the callback whether to go on. Only true leads to the
			    // system request in requestContactsAccess. Kotlin ignores the Unit result, so
			    // returning null is enough.
			    RequestContactsUtilKt.requestContactsGuide(ContactsScene.Call, new Function1<Boolean, Unit>(){
					@Override
					public Unit invoke(Boolean aBoolean) {
						if(aBoolean){
							requestContactsAccess();
						}
						return null;
					}
				});
            }
        });
    }

    /**
     * Acts only while the permission prompt is visible. The prompt is hidden when READ_CONTACTS is
     * already granted or there is no current DTActivity. Otherwise the contacts guide is shown,
     * and its true answer leads to the system permission request.
     */
    private void checkContactsPermission() {
        DTActivity act = DTApplication.getInstance().getDtActivity();
        if (permissionLayout.getVisibility() == View.VISIBLE) {
            if (act == null || PermissionHelper.hasPermissions(Manifest.permission.READ_CONTACTS)) {
                permissionLayout.setVisibility(View.GONE);
            } else{
			    RequestContactsUtilKt.requestContactsGuide(ContactsScene.Call, new Function1<Boolean, Unit>(){
					@Override
					public Unit invoke(Boolean aBoolean) {
						if(aBoolean){
							requestContactsAccess();
						}
						return null;
					}
				});
			}
        }
    }
    
    /**
     * Runs after the permission is granted. It swaps the prompt for the list area with a spinner,
     * prepares contacts on a worker thread, and then hands over on the main thread to
     * loadAllContacts, which starts a second background step.
     */
    private void startPhonebookLoad() {
        phonebookEmptyView.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
        phonebookContentLayout.setVisibility(View.VISIBLE);
        if (phonebookProgressBar != null) {
            phonebookProgressBar.setVisibility(View.VISIBLE);
        }
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DTApplication.getInstance().prepareContacts();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadAllContacts();
                    }
                });
            }
        });
    }

    /**
     * Reads the phonebook list on a worker thread, then on the main thread passes it to
     * ContactDataMgr.resetPendingContacts. showPhonebookTab starts a fresh load only when
     * getPendingContacts() is empty.
     */
    private void loadAllContacts(){
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                DTApplication.getInstance().prepareContacts();
                phonebookContacts = DBContactManager.loadSmsComposeListFromMemory();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ContactDataMgr.getInstance().resetPendingContacts(phonebookContacts);
                        // If the user has moved to the elrania tab, the list is kept but the UI
                        // is left alone. showPhonebookTab builds it on return.
                        if (currentTab == getPhonebookTabId()) {
                            // true makes updatePhonebookTab build a new adapter over the list just
                            // loaded instead of keeping an older one.
                            updatePhonebookTab(true);
                        }
                    }
                });
            }
        });
    }

    /**
     * The listener runs on every global layout pass of the root view, so it reacts to each
     * keyboard open and close. It stays registered for the life of the view tree.
     */
    private void listenKeyboardVisibility() {
    	final View rootView = findViewById(R.id.view_root);
    	rootView.getViewTreeObserver().addOnGlobalLayoutListener(
        		new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
		                 // A large height difference means the soft keyboard is shown.
		                 int heightDiff = rootView.getRootView().getHeight()-rootView.getHeight();
		                 // The threshold is in raw pixels. For example, a 1920 px window with a
		                 // 1200 px root view gives 720 > 100, so both content side bars become
		                 // INVISIBLE. When the difference is 100 or less, each bar comes back only
		                 // if setupSideBar marked it shown.
		                 if (heightDiff > 100) {
		                	 getElraniaContentSideBar().setVisibility(View.INVISIBLE);
		                	 getPhonebookContentSideBar().setVisibility(View.INVISIBLE);
		                 } else {
		                	 if (isElraniaSideBarShown()) {
		                		 getElraniaContentSideBar().setVisibility(View.VISIBLE);
		                	 }
		                	 if (isPhonebookSideBarShown()) {
		                		 getPhonebookContentSideBar().setVisibility(View.VISIBLE);
		                	 }
		                 }
					}
        		});
    }
    
    /**
     * Rebuilds the elrania page from ContactDataMgr on every visit. It refills elraniaContacts,
     * switches between the list and the empty view, resets and focuses the search field, opens the
     * keyboard, sets up the side bar, and installs the field, clear and side bar listeners.
     */
    private void setupElraniaTab() {
    	TZLog.d("KeypadSelectContactActivity", "setListenerForElraniaTab");
    	elraniaContacts.clear();
    	elraniaContacts.addAll(ContactDataMgr.getInstance().getElraniaContactList());
    	    	
    	// With no elrania contacts the empty view is shown and the rest of setup, including the
    	// listeners, is skipped.
    	if (elraniaContacts.size() == 0) {
            elraniaContentLayout.setVisibility(View.GONE);
            elraniaEmptyView.setVisibility(View.VISIBLE);
            return;
    	} else {
            elraniaEmptyView.setVisibility(View.GONE);
    	}
		
		elraniaContentLayout.setVisibility(View.VISIBLE);
		elraniaContent.setVisibility(View.VISIBLE);
		elraniaSearch.setVisibility(View.GONE);
		
		// Clearing the text fires ElraniaSearchWatcher with an empty keyword, which drops any
		// queued search and posts the restore of the full list.
		elraniaSearchEdit.setText("");
        elraniaSearchEdit.setFocusable(true);
        elraniaSearchEdit.setFocusableInTouchMode(true);
        elraniaSearchEdit.requestFocus();
        elraniaSearchEdit.requestFocusFromTouch();
    	KeyboardUtil.showKeyboard(this, elraniaSearchEdit);
    	
		TZLog.d("KeypadSelectContactActivity", "setListenerForElraniaTab, mElraniaDisplayAdapter:" + elraniaContentAdapter);
		// Only the first visit that has contacts builds the adapter; later visits keep it.
		if (elraniaContentAdapter == null) {
			elraniaContentAdapter = new KeypadContactAdapter(activity, elraniaContacts);
			elraniaContentList.setAdapter(elraniaContentAdapter);
			elraniaContentAdapter.notifyDataSetChanged();
		}

		// Runs after the adapter exists, because setupSideBar decides from the adapter's row
		// count.
		setupSideBar(elraniaContentAdapter, elraniaContentSideBar, elraniaCatalogs);
		
		// setOn... calls replace the listeners from an earlier visit, so repeated tab switches do
		// not stack them.
		elraniaSearchEdit.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {        		
        		KeyboardUtil.showKeyboardForView(getActivity(), elraniaSearchEdit);
        		AnalyticsLogger.getInstance().logEventWithValue("contactTabView", 
        				"clickPhoneBookSearch", 0L);
        	}
        });
        
        // Only the keyboard's search action is handled, by hiding the keyboard. Returning false
        // for other actions leaves them to default handling.
        elraniaSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	KeyboardUtil.hideKeyboard(getActivity());
                	return true;
                }
            	return false;
            }
        });
        
        elraniaSearchClear.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		// Setting empty text runs the watcher's empty-keyword path. Message 1 then closes
        		// the keyboard 100 ms later through handler.
        		elraniaSearchEdit.setText("");
                getHandler().sendEmptyMessageDelayed(1, 100);
        	}
        });
        
    	elraniaContentSideBar.setTextView(elraniaContentPop);
    	elraniaContentSideBar.setOnTouchingLetterChangedListener(
    		new NewContactsSideBar.OnTouchingLetterChangedListener() {
		    	@Override
		    	public void onTouchingLetterChanged(String s){
				    // The star entry jumps straight to row 0. Every other entry is looked up by
				    // its first character.
				    if (s.equals("✩")) {
				        getElraniaContentList().setSelection(0);
				        return;
				    }
					// A result of -1 means no row starts with that letter, and the list stays
					// where it is.
					int position = getElraniaContentAdapter().getPositionForSection(s.charAt(0));
					if(position != -1){
						getElraniaContentList().setSelection(position);
					}
		    	}
    	});

    	elraniaSearchSideBar.setTextView(elraniaSearchPop);
    	elraniaSearchSideBar.setOnTouchingLetterChangedListener(
    		new NewContactsSideBar.OnTouchingLetterChangedListener() {
		    	@Override
		    	public void onTouchingLetterChanged(String s) {
					// Unlike the content bar there is no star case here; each entry is looked up
					// in the search adapter by its first character.
					int position = getElraniaSearchAdapter().getPositionForSection(s.charAt(0));
					if(position != -1){
						getElraniaSearchList().setSelection(position);
					}
		    	}
    	});
    }
    
    /**
     * Does the same steps as setupElraniaTab for the phonebook page, on phonebookContacts.
     * isFirstTime true always builds a new adapter over the current list, which both loaders need
     * after replacing it. false keeps an existing adapter and builds one only when none exists
     * yet.
     */
    private void updatePhonebookTab(boolean isFirstTime) {
    	// Hidden before the empty check so the spinner also goes away when the load found nothing.
    	phonebookProgressBar.setVisibility(View.GONE);
    	if (phonebookContacts == null || phonebookContacts.size() == 0) {
    		phonebookContentLayout.setVisibility(View.GONE);
            phonebookEmptyView.setVisibility(View.VISIBLE);
            return;
    	} else {
            phonebookEmptyView.setVisibility(View.GONE);
    	}
    	
    	phonebookContentLayout.setVisibility(View.VISIBLE);
		phonebookContent.setVisibility(View.VISIBLE);
		phonebookSearch.setVisibility(View.GONE);

    	// Empty text runs PhonebookSearchWatcher's restore path, so a reopened page starts without
    	// search results.
    	phonebookSearchEdit.setText("");
        phonebookSearchEdit.setFocusable(true);
        phonebookSearchEdit.setFocusableInTouchMode(true);
        phonebookSearchEdit.requestFocus();
        phonebookSearchEdit.requestFocusFromTouch();
    	KeyboardUtil.showKeyboard(this, phonebookSearchEdit);
    	
    	if (isFirstTime) {
    		phonebookContentAdapter = new ContactSelectAdapter(activity, phonebookContacts);
    		phonebookContentList.setAdapter(phonebookContentAdapter);
    	} else {
    		if (phonebookContentAdapter == null) {
    			phonebookContentAdapter = new ContactSelectAdapter(activity, phonebookContacts);
        		phonebookContentList.setAdapter(phonebookContentAdapter);
        	}
    	}
    	
		setupSideBar(phonebookContentAdapter, phonebookContentSideBar, phonebookCatalogs);
		
		phonebookSearchEdit.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {        		
        		KeyboardUtil.showKeyboardForView(getActivity(), phonebookSearchEdit);
        		AnalyticsLogger.getInstance().logEventWithValue("contactTabView", 
        				"clickPhoneBookSearch", 0L);
        	}
        });
        
        phonebookSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            	if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                	KeyboardUtil.hideKeyboard(getActivity());
                	return true;
                }
            	return false;
            }
        });
        
        phonebookSearchClear.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		phonebookSearchEdit.setText("");
                // Same as the elrania clear, but the keyboard closes after 200 ms.
                getHandler().sendEmptyMessageDelayed(1, 200);
        	}
        });
        
        phonebookContentSideBar.setTextView(phonebookContentPop);
        phonebookContentSideBar.setOnTouchingLetterChangedListener(
    		new NewContactsSideBar.OnTouchingLetterChangedListener() {
		    	@Override
		    	public void onTouchingLetterChanged(String s){
                    if (s.equals("✩")) {
                        getPhonebookContentList().setSelection(0);
                        return;
                    }
					int position = getPhonebookContentAdapter().getPositionForSection(s.charAt(0));
					if(position != -1){
						getPhonebookContentList().setSelection(position);
					}
		    	}
    	});

        phonebookSearchSideBar.setTextView(phonebookSearchPop);
        phonebookSearchSideBar.setOnTouchingLetterChangedListener(
    		new NewContactsSideBar.OnTouchingLetterChangedListener() {
		    	@Override
		    	public void onTouchingLetterChanged(String s) {
					int position = getPhonebookSearchAdapter().getPositionForSection(s.charAt(0));
					if(position != -1){
						getPhonebookSearchList().setSelection(position);
					}
		    	}
    	});
    }
    
    /**
     * Shows the bar only for lists of at least 20 rows whose catalog gives at least 3 index
     * entries by DtUtil.getIndexBarNumber. For example, 15 rows stay hidden, 40 rows with 2
     * entries stay hidden, and 40 rows with 5 entries are shown.
     */
    private void setupSideBar(SectionAdapter adapter, NewContactsSideBar sideBar, String[] catalogs) {
    	boolean showSideBar =  false;
    	if (adapter.getCount() >= 20) {
			catalogs = DtUtil.getCatalogForSideBar(adapter);
			sideBar.setCatalogs(catalogs);
			int sideNum = DtUtil.getIndexBarNumber(catalogs);
			if(sideNum >= 3){
				showSideBar = true;
				sideBar.setVisibility(View.VISIBLE);
			} else {
				sideBar.setVisibility(View.GONE);
			}
		} else {
			sideBar.setVisibility(View.GONE);
		}
    	
    	// The adapter class tells which page this is: KeypadContactAdapter is the elrania page and
    	// ContactSelectAdapter the phonebook page. listenKeyboardVisibility reads both flags.
    	if (adapter instanceof KeypadContactAdapter) {
    		elraniaSideBarShown = showSideBar;
    	} else if (adapter instanceof ContactSelectAdapter) {
    		phonebookSideBarShown = showSideBar;
    	}
    }
    
    /**
     * Turns each edit of the elrania search field into at most one running filter task plus one
     * queued task. An empty field restores the full list.
     */
    private class ElraniaSearchWatcher implements TextWatcher {
    	private String keyword;
    	private ArrayList<ContactListItemModel> contacts = new ArrayList<ContactListItemModel>();
    	
    	/**
    	 * The list reference is taken once, when createElraniaTab builds the watcher during
    	 * onCreate. Every search task reuses it.
    	 */
    	public ElraniaSearchWatcher() {
    		// This replaces the empty list from the field initializer.
    		contacts = ContactDataMgr.getInstance().getElraniaContactList();
    	}
    	
    	@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// trim makes a field of only spaces count as empty.
			keyword = s.toString().trim();
			if (keyword == null || keyword.length() == 0) {
				// Dropping the queued task keeps an old keyword from running after the field is
				// cleared. A search already running is caught by the empty-text check in
				// ElraniaSearchTask.
				pendingElraniaSearchTask = null;
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// The view changes are posted to handler, so they run on the main thread
						// after the current text event.
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								getElraniaSearch().setVisibility(View.GONE);
								getElraniaSearchClear().setVisibility(View.GONE);
								getElraniaContent().setVisibility(View.VISIBLE);
							}	
						});
					}
				});
			} else {
				// Only one search runs at a time; the latest keyword waits as pending.
				pendingElraniaSearchTask = new ElraniaSearchTask(keyword, contacts);
				// A search starts here only when none is running. Otherwise the task just stored
				// as pending waits until the running one posts its results (see
				// ElraniaSearchTask). Each further keystroke overwrites the pending task, so of
				// several quick edits only the newest keyword is searched. These fields are read
				// and written only on the main thread: here in afterTextChanged, and in the
				// runnable posted to handler.
				if (elraniaSearchTask == null) {
					elraniaSearchTask = pendingElraniaSearchTask;
					pendingElraniaSearchTask = null;
					TaskExecutor.getInstance().execute(elraniaSearchTask);
				}
			}
		}
    }
    
    /**
     * Filters the elrania list for one keyword on a worker thread, then shows the outcome on the
     * main thread. The keyword is held in the task, so later edits do not change what this run
     * searches for.
     */
    private class ElraniaSearchTask implements Runnable {
    	private String keyword;
    	private ArrayList<ContactListItemModel> contacts;
    	private ArrayList<ContactListItemModel> results;
    	
    	public ElraniaSearchTask(String keyword, ArrayList<ContactListItemModel> contacts) {
    		this.keyword = keyword;
    		this.contacts = contacts;
    	}
    	
		@Override
		public void run() {
			// Runs off the main thread; only the posted runnable below touches views.
			results = DBContactManager.filterContacts(contacts, keyword);
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					// The search text was cleared while this search ran; keep the restored content.
					if (elraniaSearchEdit.getText().toString().trim().length() == 0) {
						setElraniaSearchTask(null);
						return;
					}
					// Showing results swaps the full list for the search frame and shows the clear
					// button.
					getElraniaSearchClear().setVisibility(View.VISIBLE);
					getElraniaContent().setVisibility(View.GONE);
					getElraniaSearch().setVisibility(View.VISIBLE);
					
					// An empty result shows the no-result text in place of the list.
					if (results.size() == 0) {
						getElraniaSearchList().setVisibility(View.GONE);
						getElraniaSearchNull().setVisibility(View.VISIBLE);
					} else {
						getElraniaSearchNull().setVisibility(View.GONE);
						getElraniaSearchList().setVisibility(View.VISIBLE);
						// The search adapter is created on the first non-empty result and
						// afterwards refreshed in place with updateContacts.
						if (getElraniaSearchAdapter() == null) {							
							setElraniaSearchAdapter(new KeypadContactAdapter(getActivity(), results));
							getElraniaSearchList().setAdapter(getElraniaSearchAdapter());
						} else {
							getElraniaSearchAdapter().updateContacts(results);
							getElraniaSearchAdapter().notifyDataSetChanged();
						}
					}
					
					// Chain to the newest pending keyword, or clear the running slot so the next
					// edit in afterTextChanged starts a search directly. Leaving
					// elraniaSearchTask non-null here would block every later search.
					if (getPendingElraniaSearchTask() != null) {
						setElraniaSearchTask(getPendingElraniaSearchTask());
						setPendingElraniaSearchTask(null);
						TaskExecutor.getInstance().execute(getElraniaSearchTask());
					} else {
						setElraniaSearchTask(null);
					}
				}	
			});
		}
    }
    
    /**
     * Phonebook copy of ElraniaSearchWatcher. It searches ContactDataMgr's contact list, not
     * phonebookContacts.
     */
    private class PhonebookSearchWatcher implements TextWatcher {

    	private String keyword;
    	private ArrayList<ContactListItemModel> contacts = ContactDataMgr.getInstance().getContactList();
    	
    	@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			keyword = s.toString().trim();
			if (keyword == null || keyword.length() == 0) {
				// Same as the elrania watcher: the queued keyword is dropped, and any running
				// search is stopped by its empty-text check.
				pendingPhonebookSearchTask = null;
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						getHandler().post(new Runnable() {
							@Override
							public void run() {
								getPhonebookSearch().setVisibility(View.GONE);
								getPhonebookSearchClear().setVisibility(View.GONE);
								getPhonebookContent().setVisibility(View.VISIBLE);
							}	
						});
					}
				});
			} else {
				pendingPhonebookSearchTask = new PhonebookSearchTask(keyword, contacts);
				// Same scheme as the elrania watcher: one search runs, and only the latest
				// keyword waits. PhonebookSearchTask starts or clears the next one when its
				// results are shown.
				if (phonebookSearchTask == null) {
					phonebookSearchTask = pendingPhonebookSearchTask;
					pendingPhonebookSearchTask = null;
					TaskExecutor.getInstance().execute(phonebookSearchTask);
				}
			}
		}
    }
    
    /**
     * Mirrors ElraniaSearchTask for the phonebook page. It refreshes an existing search adapter
     * with setContacts and reads the public task fields directly instead of through accessors.
     */
    private class PhonebookSearchTask implements Runnable {
    	private String keyword;
    	private ArrayList<ContactListItemModel> contacts;
    	private ArrayList<ContactListItemModel> results;
    	
    	public PhonebookSearchTask(String keyword, ArrayList<ContactListItemModel> contacts) {
    		this.keyword = keyword;
    		this.contacts = contacts;
    	}
    	
		@Override
		public void run() {
			// Filtering happens on the worker thread; the views are only touched inside the
			// runnable posted to handler.
			results = DBContactManager.filterContacts(contacts, keyword);
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					// The search text was cleared while this search ran; keep the restored content.
					if (phonebookSearchEdit.getText().toString().trim().length() == 0) {
						phonebookSearchTask = null;
						return;
					}
					getPhonebookSearchClear().setVisibility(View.VISIBLE);
					getPhonebookContent().setVisibility(View.GONE);
					getPhonebookSearch().setVisibility(View.VISIBLE);

					if (results.size() == 0) {
						getPhonebookSearchList().setVisibility(View.GONE);
						getPhonebookSearchNull().setVisibility(View.VISIBLE);
					} else {
						getPhonebookSearchNull().setVisibility(View.GONE);
						getPhonebookSearchList().setVisibility(View.VISIBLE);
						if (getPhonebookSearchAdapter() == null) {
							setPhonebookSearchAdapter(new ContactSelectAdapter(getActivity(), results));
							getPhonebookSearchList().setAdapter(getPhonebookSearchAdapter());
						} else {
							getPhonebookSearchAdapter().setContacts(results);
							getPhonebookSearchAdapter().notifyDataSetChanged();
						}
					}
					
					// Chains to the queued keyword or frees the running slot. Leaving
					// phonebookSearchTask set would stop afterTextChanged from ever starting
					// another search.
					if (pendingPhonebookSearchTask != null) {
						phonebookSearchTask = pendingPhonebookSearchTask;
						pendingPhonebookSearchTask = null;
						TaskExecutor.getInstance().execute(phonebookSearchTask);
					} else {
						phonebookSearchTask = null;
					}
				}	
			});
		}
    }
    
    /**
     * Used by showPhonebookTab when ContactDataMgr has no pending contacts. It reads the list in
     * doInBackground and applies it in onPostExecute on the main thread.
     */
    private class LoadContactsTask extends AsyncTask<Void,Void,ArrayList<ContactListItemModel>> {		 
		@Override
		public ArrayList<ContactListItemModel> doInBackground(Void... params) {
			return DBContactManager.loadSmsComposeListFromMemory();
		}
		
		@Override
		public void onPostExecute(ArrayList<ContactListItemModel> results) {
			// Once the activity is finishing, the result is dropped and neither views nor
			// ContactDataMgr are touched.
			if (isFinishing()) {
				return;
			}
			phonebookContacts = results;
			ContactDataMgr.getInstance().resetPendingContacts(results);
			
			// Off the phonebook tab only the data is stored; the page is redrawn when the tab is
			// shown again.
			if (currentTab != getPhonebookTabId()) {
				return;
			}
			
			updatePhonebookTab(true);
			getPhonebookProgressBar().setVisibility(View.GONE);
		}
    }
    
    /**
     * Called from onPageSelected. The keyboard is hidden first; setupElraniaTab opens it again on
     * the search field when there are contacts.
     */
    private void showElraniaTab() {
		KeyboardUtil.hideKeyboard(this.activity);
		AnalyticsLogger.getInstance().logEventWithValue("keypadChooseContacts", "free", 0L);
		// Set before the page is filled, so loads that finish later in loadAllContacts or
		// LoadContactsTask compare against the new tab.
		currentTab = TAB_ELRANIA;
		if (elraniaContentLayout == null) {
			createElraniaTab();
        }
        setupElraniaTab();
		AnalyticsLogger.getInstance().logScreenView("keypad_contact_free");
		elraniaTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
		phonebookTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
	}

	/**
	 * Called from onPageSelected for page 1. It reloads with LoadContactsTask when ContactDataMgr
	 * has no pending contacts, and otherwise redraws with updatePhonebookTab(false), keeping an
	 * existing adapter.
	 */
	private void showPhonebookTab() {
		KeyboardUtil.hideKeyboard(this.activity);
		AnalyticsLogger.getInstance().logEventWithValue("keypadChooseContacts", "free", 0L);
		currentTab = TAB_PHONEBOOK;
		if (phonebookContentLayout == null) {
			createPhonebookTab();
        }
        // Shown before any data arrives; updatePhonebookTab later swaps in the empty view if the
        // list turns out empty.
        phonebookContentLayout.setVisibility(View.VISIBLE);
        
        TZLog.d("KeypadSelectContactActivity", "switchToPhoneBookTab, size:" + ContactDataMgr.getInstance().getPendingContacts().size());
        if (ContactDataMgr.getInstance().getPendingContacts().size() == 0) {
        	LoadContactsTask loadingContactsTask = new LoadContactsTask();
            loadingContactsTask.execute(null, null, null);
        } else {
            updatePhonebookTab(false);
        }
		
		AnalyticsLogger.getInstance().logScreenView("keypad_contact_cheapcall");
		elraniaTab.setBackgroundResource(R.drawable.topbar_tag_bg_normal);
		phonebookTab.setBackgroundResource(R.drawable.topbar_tag_bg_select);
	}

    /**
     * Asks for read and write contacts permissions through XXPermissions. Only onGranted is
     * handled, and it starts the phonebook load whatever the value of all. Nothing happens if the
     * activity is already finishing.
     */
    private void requestContactsAccess() {
        if (isFinishing()) {
            return;
        }
        XXPermissions callForPermissions = XXPermissions.with(this);
        callForPermissions.permission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        callForPermissions.request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                startPhonebookLoad();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any request code is accepted. On RESULT_OK the ContactModel extra is copied into a new
        // Intent, returned as this activity's result, and the activity finishes.
        if(resultCode == RESULT_OK){
            ContactListItemModel item = (ContactListItemModel)intent.getSerializableExtra("ContactModel");
            Intent data=new Intent();
            data.putExtra("ContactModel",item);
            setResult(RESULT_OK,data);
            KeypadSelectContactActivity.this.finish();
        }
    }

	/**
	 * Tab labels only move the pager, with animation. The page setup itself runs in
	 * onPageSelected, so tapping a tab and swiping take the same path.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.keypad_select_contact_back_btn) {
			finish();
		} else if (v.getId() == R.id.keypad_select_contact_elrania_tv) {
			viewPager.setCurrentItem(0, true);
		} else if (v.getId() == R.id.keypad_select_contact_phonebook_tv) {
			viewPager.setCurrentItem(1, true);
		}
	}
	
	/**
	 * Empties and drops the phonebook list, then clears ContactDataMgr's pending contacts.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.phonebookContacts != null) {
			this.phonebookContacts.clear();
			this.phonebookContacts = null;
		}
        ContactDataMgr.getInstance().clearPendingContacts();
	}
	
	/**
	 * Serves the two prebuilt page layouts and also listens for page changes, mapping page 0 to
	 * showElraniaTab and page 1 to showPhonebookTab.
	 */
	private class ContactsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private List<LinearLayout> pages;
		
		public ContactsPagerAdapter(List<LinearLayout> pages) {
			this.pages = pages;
		}
	
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int pageNo) {
			if (pageNo == 0) {
				showElraniaTab();
			} else if (pageNo == 1) {
				showPhonebookTab();
			}
		}
	    
	    @Override
	    public int getCount() {
	        return this.pages.size();
	    }

		@Override
	    public Object instantiateItem(ViewGroup ViewPager, int position) {
			LinearLayout page = this.pages.get(position);
			((ViewPager) ViewPager).addView(page, 0);
			return page;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
        	// Identity check: a page view matches only the object that instantiateItem returned
        	// for it.
        	return view == ((View)object);
        }
	}
	
	private Handler getHandler() {
		return handler;
	}

	//Elrania Pages getter/setter
	private NewContactsSideBar getElraniaContentSideBar() {
		return elraniaContentSideBar;
	}

	private ListView getElraniaContentList() {
		return elraniaContentList;
	}

	private KeypadContactAdapter getElraniaContentAdapter() {
		return elraniaContentAdapter;
	}	

	/**
	 * Null means no elrania search is running, so afterTextChanged starts the next keyword at
	 * once. Otherwise the keyword waits in pendingElraniaSearchTask.
	 */
	private ElraniaSearchTask elraniaSearchTask = null;
	private void setElraniaSearchTask(ElraniaSearchTask task) {
		this.elraniaSearchTask = task;
	}
	private ElraniaSearchTask getElraniaSearchTask() {
		return this.elraniaSearchTask;
	}
	
	/**
	 * Holds at most one queued task; each new keyword replaces it, and ElraniaSearchTask starts it
	 * when the running search posts its results.
	 */
	private ElraniaSearchTask pendingElraniaSearchTask = null;
	private void setPendingElraniaSearchTask(ElraniaSearchTask task) {
		this.pendingElraniaSearchTask = task;
	}
	private ElraniaSearchTask getPendingElraniaSearchTask() {
		return this.pendingElraniaSearchTask;
	}
	
	private ImageView getElraniaSearchClear() {
		return elraniaSearchClear;
	}

	private FrameLayout getElraniaContent() {
		return elraniaContent;
	}

	private FrameLayout getElraniaSearch() {
		return elraniaSearch;
	}
	
	private ListView getElraniaSearchList() {
		return elraniaSearchList;
	}

	private TextView getElraniaSearchNull() {
		return elraniaSearchNull;
	}

	private KeypadContactAdapter getElraniaSearchAdapter() {
		return elraniaSearchAdapter;
	}
	
	private void setElraniaSearchAdapter(KeypadContactAdapter adapter) {
		this.elraniaSearchAdapter = adapter;
	}
	
	private NewContactsSideBar getPhonebookContentSideBar() {
		return phonebookContentSideBar;
	}
	
	/**
	 * Like the elrania task fields, these are accessed only on the main thread.
	 */
	public PhonebookSearchTask phonebookSearchTask = null;

	/**
	 * Queued phonebook search, replaced by every new keyword. PhonebookSearchTask starts it, and
	 * the empty-keyword path clears it.
	 */
	public PhonebookSearchTask pendingPhonebookSearchTask = null;
	
	private ImageView getPhonebookSearchClear() {
		return phonebookSearchClear;
	}
	
	private FrameLayout getPhonebookContent() {
		return phonebookContent;
	}
	
	private FrameLayout getPhonebookSearch() {
		return phonebookSearch;
	}

	private TextView getPhonebookSearchNull() {
		return phonebookSearchNull;
	}
	
	private ListView getPhonebookContentList() {
		return phonebookContentList;
	}
	
	private ListView getPhonebookSearchList() {
		return phonebookSearchList;
	}

	private ContactSelectAdapter getPhonebookContentAdapter() {
		return phonebookContentAdapter;
	}
	
	private ProgressBar getPhonebookProgressBar() {
		return phonebookProgressBar;
	}

	private ContactSelectAdapter getPhonebookSearchAdapter() {
		return phonebookSearchAdapter;
	}
	
	private void setPhonebookSearchAdapter(ContactSelectAdapter adapter) {
		this.phonebookSearchAdapter = adapter;
	}
	
	private boolean isElraniaSideBarShown() {
		return elraniaSideBarShown;
	}
	
	private boolean isPhonebookSideBarShown() {
		return phonebookSideBarShown;
	}
	
	private Activity getActivity() {
		return activity;
	}
	
	/**
	 * Returns TAB_PHONEBOOK, which is 2, for comparison with currentTab.
	 */
	private static int getPhonebookTabId() {
		return TAB_PHONEBOOK;
	}
}
