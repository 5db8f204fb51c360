/*
 * Builds and drives a two-page contacts panel inside MainElrania. Page 0 is one merged list of app
 * users (elrania), with entry rows, a collapsible contact section and empty-state views; page 1 is
 * the device phonebook with a letter sidebar. Tab clicks and page swipes both route to
 * switchToElrania or switchToPhonebook, and these reload a page only when its bit in the static
 * uiFlags is set. Both pages share one lazily inflated top search bar: entering search attaches
 * that page's TextWatcher to the shared edit. Typing starts background filter tasks that post
 * results back through uiHandler. Contact reads started from the permission request, the
 * forbidden-permission tip or the EventBus subscription end in loadContactsInBackground once
 * access is granted.
 */
package me.elrania.app.im.layouts;

import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.OnPermissionCallback;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import kotlin.Unit;

import app.analytics.AnalyticsLogger;
import app.callhistory.db.DBContactManager;
import app.callhistory.db.DbFlags;
import app.core.AppInfo;
import app.core.ContactDataMgr;
import app.core.ContactManager;
import app.core.MyProfileManager;
import app.core.TransferGVManager;
import app.data.setting.VoidModel;
import app.dialog2.AddNameWarningDialog;
import app.followlist.FollowListManager;
import app.group.GroupServiceManager;
import app.history.ui.DoneCallback;
import app.history.ui.MainPanel;
import app.invite.InviteFriendUtil;
import app.galderia.GaldeRiaNumberManager;
import app.resources.Dimens;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.adapter.ContactAllAdapter2;
import app.ui.adapter.ContactAppUserAdapter;
import app.ui.adapter.MergeAdapter;
import app.ui.guide.DividerView;
import app.util.CallConfig;
import app.util.DebugLogger;
import app.util.ElapsedTimer;
import app.util.KeyboardUtil;
import app.util.LocalInfoPrefs;
import app.util.NetworkUtil;
import app.permission.PermissionHelper;
import app.util.TabSwitcher;
import app.util.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import kotlin.jvm.functions.Function1;

import me.elrania.app.im.activity.ContactsFindFriends;
import me.elrania.app.im.activity.FindFriendActivity;
import me.elrania.app.im.activity.FriendRequestsActivity;
import me.elrania.app.im.activity.GroupActivity;
import me.elrania.app.im.activity.InviteFirstActivity;
import me.elrania.app.im.activity.MainElrania;
import me.elrania.app.im.activity.PeopleYouMayKnowActivity;
import me.elrania.app.im.activity.GaldeRiaGetActivity;
import me.elrania.app.im.activity.ProfileActivity;
import me.elrania.app.im.activity.SharePhoneNumberActivity;
import me.elrania.app.im.activity.TransferGVNumberActivity;
import me.elrania.app.im.activity.WebViewActivity;
import me.elrania.app.im.dialog.requestcontact.ContactsScene;
import me.elrania.app.im.dialog.requestcontact.RequestContactsUtilKt;
import me.elrania.app.im.entity.ContactListItemModel;
import me.elrania.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.manager.AppConnectionManager;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;
import me.elrania.app.im.view.SliderableViewPager;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

/**
 * Implements MainPanel for visibility, refresh, back and touch handling, and View.OnClickListener
 * so that one onClick dispatches, by view id, every view that registers this instance as its
 * listener.
 */
public class LayoutContacts implements MainPanel, View.OnClickListener {
	
	
	/**
	 * Names the current page. updateTabSelection restyles the two tabs for ELRANIA and PHONEBOOK
	 * and leaves them unchanged for any other value.
	 */
	public enum LayoutContactsType {
		ELRANIA,
		PHONEBOOK,
		FACEBOOK
	}
	
	
	public MainElrania activity;
	public LayoutInflater inflater;
	public LinearLayout dataTransferLayout;
	
	/**
	 * Static gate for the connect click in onClick. A click clears it and sends uiHandler message
	 * 2 with a 5000 ms delay, which sets it back to true. Further clicks inside that window only
	 * log the analytics event.
	 */
	public static boolean facebookConnectEnabled = true;
	
	/**
	 * Static, so one slot is shared by all instances. refreshPhonebookSections starts a section
	 * scan only while this is null, and the scan's onPostExecute sets it back to null. A call made
	 * while a scan is running is dropped, not queued.
	 */
	public static AsyncTask catalogTask;
	/**
	 * Sidebar letters for the elrania list. refreshElraniaAdapter computes them only when the
	 * adapter holds 20 or more rows; applyElraniaSideBarRule and the divider click reuse the
	 * stored value without recomputing it.
	 */
	public String[] catalogs;
	/**
	 * Phonebook sidebar letters. The catalog task writes them on its worker thread, and its
	 * onPostExecute reads them back on the UI thread.
	 */
	public String[] catalogsCache;
	
	public ViewGroup rootView;
	public View topView;
	public TextView contactsTab; 
	public TextView elraniaTab; 
	public ImageView addElraniaButton;
	public ImageView addPhonebookButton;
	public ImageView elraniaHeaderImage;

	public View dividerView;

	//header elrania search
	public View elraniaSearchHeader;
	public TextView elraniaSearchNullTip;
	public LinearLayout elraniaSearchDefault;
	public ListView elraniaSearchResultList;
	public View elraniaSearchResultView;
	public View searchBackView;
	public ContactAppUserAdapter elraniaSearchAdapter;
	/**
	 * Text field of the shared top search bar. Both watchers and both search tasks read or clear
	 * it, whichever page is searching, so its text always belongs to the page that last entered
	 * search.
	 */
	public EditText elraniaSearchEdit;
	//footer elrania invite item
	public RelativeLayout galdeRiaLayout;
	public RelativeLayout gvNumberLayout;

	public RelativeLayout findAddFriendsLayout;
	public RelativeLayout inviteFriendsLayout;
	public TextView elraniaPop;
	public DividerView pstnDivider;
	public DividerView friendsDivider;
	public LinearLayout peopleYouMayKnowItem;
	public LinearLayout friendRequestItem;
	public LinearLayout groupItem;
	public ImageView groupRedTip;
	public ImageView friendRequestRedTip;
	public ImageView peopleYouMayKnowRedTip;
	public ContactAppUserAdapter elraniaAdapter;
	public ReconnectingLayout reconnectingLayout;
	/**
	 * Fixed rows of the merged elrania list. getHeaderLayout inflates headerLayout once.
	 * footerLayout and noUserContainer start as empty LinearLayouts, and updateNoUserLayout fills
	 * each one only when it first needs it, which it detects by a child count of 0.
	 */
	public LinearLayout headerLayout;
	public LinearLayout footerLayout;
	public LinearLayout noUserContainer;
	public RelativeLayout noUserGaldeRiaLayout;
	public RelativeLayout noUserAddLayout;
	public ImageView galdeRiaImage;
	public TextView galdeRiaTip;
	public ImageView galdeRiaArrow;
	public TextView noUserTip;
	public ProgressBar uploadProgress;

	/**
	 * Search field inside the list header. It takes focus with the cursor hidden and the keyboard
	 * held down, and a click on it enters search; the actual typing happens in elraniaSearchEdit.
	 */
	public EditText elraniaHeaderSearchEdit;
	
	/**
	 * Top search bar shared by both pages, inflated once from a ViewStub in the activity.
	 * isSearchVisible and onBackPressed decide whether a search is open by testing its visibility.
	 */
	public View elraniaSearchLayout;
	public View searchClearView;
	public View elraniaView;
	//phonebook
	public EditText phonebookSearchEdit;
	/**
	 * Header row placed at the top of the phonebook list by setHeaderView. Its edit opens search
	 * when clicked instead of accepting text.
	 */
	public View phonebookSearchHeader;
	public ContactAllAdapter2 phonebookAdapter;
	public LinearLayout phonebookContentLayout;
	public View phonebookView;
	public LinearLayout phonebookAllSearchDefault;
	public LinearLayout phonebookSearchDefault;
	public TextView phonebookSearchNullTip;
	public TextView phonebookSearchNullView;
	public View phonebookSearchResultView;
	public ListView phonebookSearchResultList;
	public TextView noContactTip;
	public ListView phonebookListView;
	public ProgressBar phonebookLoading;
	public LinearLayout elraniaOtherLayout;
	public NewContactsSideBar phonebookSideBar;
	public TextView phonebookPop;
	/**
	 * Set once by initPermissionForbiddenView. loadContactsInBackground hides it as soon as a
	 * contact read starts.
	 */
	public ViewStub permissionForbidStub;
	
	public NewContactsSideBar phonebookSearchSideBar;
	public TextView phonebookSearchPop;
	public ContactAllAdapter2 phonebookSearchAdapter;

	//-------------------adapter-----------------//
	//elrania listview
	public MergeAdapter elraniaSectionAdapter;
	public ListView elraniaListView;
	
	//phonebook listview 
	public ListView phonebookSearchList;
	/**
	 * Built in initPhonebookViews. enterPhonebookSearch attaches it to the shared
	 * elraniaSearchEdit, and initElraniaSearchViews detaches it again.
	 */
	public TextWatcher phonebookWatcher;
	//elrania and contacts alternative View
	public SliderableViewPager viewPager;
	public ContactsPagerAdapter pagerAdapter;
	
	//elrania search
	public NewContactsSideBar elraniaSideBar;
	
	public TextWatcher elraniaSearchWatcher;
	/**
	 * At most one elrania search runs at a time. elraniaSearchTask is the running one, and
	 * pendingElraniaSearchTask holds only the newest keyword typed meanwhile. The running task's
	 * UI callback starts the pending one, so keystrokes in between are skipped. For example,
	 * typing a, ab, abc quickly runs a and then abc; ab never runs.
	 */
	public ElraniaSearchTask elraniaSearchTask = null;
	public ElraniaSearchTask pendingElraniaSearchTask = null;

	//phonebook search
	public PhonebookSearchTask phonebookSearchTaskRunning = null;
	/**
	 * Same running-and-pending pair for the phonebook search. PhonebookSearchWatcher and
	 * PhonebookSearchTask follow the rule described for the elrania pair.
	 */
	public PhonebookSearchTask pendingPhonebookSearchTask = null;
	
	//edit name
	public AddNameWarningDialog addNameDialog;
	/**
	 * Read only by the add_name_continue branch of onClick. Both this field and addNameDialog must
	 * be set by whatever shows that dialog before the button can be clicked.
	 */
	public EditText fullNameInput;
	//--------------------	//--------------------
	public static String friendRequestRedTipKey = "RED_TIP_STATUS_FRIEND_REQUEST"; 
	/**
	 * Preference keys read through LocalInfoPrefs. The three red-tip keys drive the dots on the
	 * friend request, people-you-may-know and group rows, and clicking a row stores false under
	 * its key. The display-tag key defaults to true; while it is false, the people-you-may-know
	 * row stays inactive. saveDividerState writes contactsPopKey.
	 */
	public static String contactsPopKey = "DEVIDER_STATUS_ELRANIA";
	public static String peopleYouMayKnowRedTipKey = "RED_TIP_STATUS_PEOPLE_YOU_MAY_KNOW";
	public static String groupRedTipKey = "RED_TIP_STATUS_GROUP";
	public static String peopleYouMayKnowDisplayTagKey = "ITEM_DISPLAY_TAG_PEOPLE_YOU_MAY_KNOW";
	
	// refresh flags: 1 elrania list, 2 phonebook list, 4 facebook list
	public static int uiFlags = 0;
	
	/**
	 * Ids given with setId to views built in code, so that onClick can route them in the same
	 * chain as resource ids. Because the first matching branch wins, they must not equal any
	 * resource id tested earlier in that chain.
	 */
	private static final int FIXED_ID_DIVIDER_PSTN_FREE_CALL 	= 112;
	private static final int FIXED_ID_DIVIDER_ELRANIA   		= 111;
	private static final int FIXED_ID_PEOPLE_YOU_MAY_KNOW 		= 113;
	private static final int FIXED_ID_FRIEND_REQUEST 			= 114;
	private static final int FIXED_ID_GROUP 					= 115;
	
	/**
	 * Created without a Looper argument, so it uses the constructing thread's looper; background
	 * work posts here to touch views. Message 1 refreshes the soft keyboard and is sent 100 ms
	 * after a clear click. Message 2 re-enables the connect click. Message 4 refreshes the
	 * people-you-may-know dot and row, and is sent 200 ms after that row is clicked.
	 */
	public Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				KeyboardUtil.refreshSoftInput(getActivity(LayoutContacts.this));
				break;
			case 2:
				facebookConnectEnabled = true;
				break;
			case 4:
				updatePeopleYouMayKnowTip();
				updateFollowEntry();
				break;
			default:
				break;
			}	
		}
	};
		
	public LayoutContacts(MainElrania activity) {
		new ElapsedTimer();
		this.activity = activity;
		this.inflater = activity.getLayoutInflater();
		// TabSwitcher inflates the main_contacts layout into the main container. topView holds the
		// tabs and both add buttons, which later lookups find there.
		this.rootView = TabSwitcher.inflateIntoGroup(activity, IdRes.main_contacts, LayoutRes2.main_contacts);
		this.topView = rootView.findViewById(IdRes.contacts_elrania_top);
		
		this.viewPager = (SliderableViewPager) rootView.findViewById(IdRes.contact_viewpager);
	
		// Must run first. It creates elraniaView, elraniaSectionAdapter, the
		// header/footer/no-user containers, elraniaSideBar and addElraniaButton, all of which
		// later steps in this constructor use.
		initElraniaViews();
		initPhonebookViews();
		
		//init view pager
		List<View> views = new ArrayList<View>();
		// Page order is fixed: index 0 is elrania and index 1 is phonebook. getCurrentType and
		// ContactsPagerAdapter.onPageSelected rely on these indices.
		views.add(elraniaView);
		views.add(phonebookView);
		// The same adapter object is both the pager adapter and the page change listener, so a
		// swipe reaches switchToElrania or switchToPhonebook through onPageSelected.
		pagerAdapter = new ContactsPagerAdapter(views, this);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pagerAdapter);
		
		//init tab
		elraniaTab = (TextView) topView.findViewById(IdRes.contact_elrania_tv);
		contactsTab = (TextView) topView.findViewById(IdRes.contact_contacts_tv);
		elraniaTab.setOnClickListener(this);
		contactsTab.setOnClickListener(this);
		
		addElraniaButton.setVisibility(View.VISIBLE);
		addElraniaButton.setOnClickListener(this);
		
		// initElraniaList fills elraniaSectionAdapter. initElraniaSideBar then installs that
		// adapter as the list's scroll listener, so the list comes first.
		initElraniaList();
		initElraniaSideBar();
				
		// Registers this instance for VoidModel events, which triggerRefreshUIByEventBus handles.
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Static accessors that take the instance. The inner classes and anonymous callbacks reach
	 * this object's fields and methods through them.
	 */
	public static String[] setCatalogsCache(LayoutContacts instance, String[] catalogs) {
		instance.catalogsCache = catalogs;	
		return catalogs;
	}
	
	public static void onContactsPermissionGranted(LayoutContacts instance) {
		instance.loadContactsInBackground();
	}
	
	public static AsyncTask setCatalogTask(AsyncTask task) {
		catalogTask = task;
		return task;
	}
	
	public static void onContactsLoaded(LayoutContacts instance) {
		instance.onContactsLoadedDelayed();
	}
	
	public static ContactAppUserAdapter getElraniaAdapter(LayoutContacts instance) {
		return instance.elraniaAdapter;
	}
	
	public static void switchToElraniaFromPager(LayoutContacts instance) {
		instance.switchToElrania();
	}
	
	public static void switchToPhonebookFromPager(LayoutContacts instance) {
		instance.switchToPhonebook();
	}
	
	public static Handler getUiHandler(LayoutContacts instance) {
		return instance.uiHandler;
	}
	
	public static View getSearchClearView(LayoutContacts instance) {
		return instance.searchClearView;
	}
	
	public static NewContactsSideBar getElraniaSideBar(LayoutContacts instance) {
		return instance.elraniaSideBar;
	}
	
	public static ListView getElraniaListView(LayoutContacts instance) {
		return instance.elraniaListView;
	}
	
	/**
	 * uiFlags is static and shared by all instances. Bits: 1 elrania, 2 phonebook, 4 facebook.
	 * Adding an existing bit is harmless.
	 */
	public static void addUiFlags(int flag) {
		uiFlags |= flag;
	}
	
	/**
	 * Clears only the given bits. With uiFlags 3 and flag 1, 3 & ~1 leaves 2, so a pending
	 * phonebook refresh survives clearing the elrania bit.
	 */
	public static void clearUiFlags(int flag) {
		uiFlags &= (~flag);
	}	
	
	public static MainElrania getActivity(LayoutContacts instance) {
		return instance.activity;
	}
	
	public static LinearLayout getElraniaSearchDefault(LayoutContacts instance) {
		return instance.elraniaSearchDefault;
	}	

	public static ListView getElraniaSearchResultList(LayoutContacts instance) {
		return instance.elraniaSearchResultList;
	}
	
	public static TextView getElraniaSearchNullTip(LayoutContacts instance) {
		return instance.elraniaSearchNullTip;
	}

	public static ContactAppUserAdapter getElraniaSearchAdapter(LayoutContacts instance) {
		return instance.elraniaSearchAdapter;
	}

	public static ContactAppUserAdapter setElraniaSearchAdapter(LayoutContacts instance, ContactAppUserAdapter adapter) {
		instance.elraniaSearchAdapter = adapter;
		return adapter;
	}
	
	public static ElraniaSearchTask getPendingElraniaSearchTask(LayoutContacts instance) {
		return instance.pendingElraniaSearchTask;
	}
	
	public static ElraniaSearchTask setPendingElraniaSearchTask(LayoutContacts instance, ElraniaSearchTask task) {
		instance.pendingElraniaSearchTask = task;
		return task;
	}
	
	public static ElraniaSearchTask getElraniaSearchTask(LayoutContacts instance) {
		return instance.elraniaSearchTask;
	}
	
	public static ElraniaSearchTask setElraniaSearchTask(LayoutContacts instance, ElraniaSearchTask task) {
		instance.elraniaSearchTask = task;
		return task;
	}	
	
	public static void onElraniaSearchBack(LayoutContacts instance) {
		instance.exitElraniaSearch();
	}
	
	public static void onPhonebookSearchBack(LayoutContacts instance) {
		instance.exitPhonebookSearch();
	}
	
	public static void onPhonebookSearchClicked(LayoutContacts instance) {
		instance.enterPhonebookSearch();
	}
	
	public static void requestContactsPermission(LayoutContacts instance) {
		instance.requestContactsPermissionNow();
	}
	
	public static ContactAllAdapter2 getPhonebookAdapter(LayoutContacts instance) {
		return instance.phonebookAdapter;
	}
	
	public static ListView getPhonebookListView(LayoutContacts instance) {
		return instance.phonebookListView;
	}
	
	public static ContactAllAdapter2 getPhonebookSearchAdapter(LayoutContacts instance) {
		return instance.phonebookSearchAdapter;
	}	
	
	public static ContactAllAdapter2 setPhonebookSearchAdapter(LayoutContacts instance, ContactAllAdapter2 adapter) {
		instance.phonebookSearchAdapter = adapter;
		return adapter;
	}
	
	public static ListView getPhonebookSearchList(LayoutContacts instance) {
		return instance.phonebookSearchList;
	}
	
	public static NewContactsSideBar getPhonebookSideBar(LayoutContacts instance) {
		return instance.phonebookSideBar;
	}
	
	public static LinearLayout getPhonebookSearchDefault(LayoutContacts instance) {
		return instance.phonebookSearchDefault;
	}
	
	public static TextView getPhonebookSearchNullTip(LayoutContacts instance) {
		return instance.phonebookSearchNullTip;
	}	

	public static ListView getPhonebookSearchResultList(LayoutContacts instance) {
		return instance.phonebookSearchResultList;
	}	
	
	public static String[] getCatalogsCache(LayoutContacts instance) {
		return instance.catalogsCache;
	}

	/**
	 * Shows the phonebook list from ContactDataMgr's current contacts. The adapter is created on
	 * the first non-empty call and reused afterwards; refreshPhonebook is the variant that also
	 * calls setContacts on an existing adapter. With no contacts, the empty tip appears only once
	 * the read is complete.
	 */
	public void refreshPhonebookListView() {
		TZLog.i("NewLayoutContacts", "refreshPhoneBookList begin");
		
		// Returns when the phonebook views were never built, because every later step uses them.
		if (phonebookContentLayout == null) return;
		
		//phone book
		ArrayList<ContactListItemModel> contacts = ContactDataMgr.getInstance().getContactList();
		if (contacts.size() > 0) {
			this.noContactTip.setVisibility(View.GONE);
			this.phonebookContentLayout.setVisibility(View.VISIBLE);
			
			if (phonebookAdapter == null) {
				phonebookAdapter = new ContactAllAdapter2(activity, contacts);
				phonebookAdapter.setHeaderView(phonebookSearchHeader);
				this.phonebookListView.setAdapter(phonebookAdapter);
				phonebookListView.setOnScrollListener(phonebookAdapter);			
			} 
			phonebookLoading.setVisibility(View.GONE);
			refreshPhonebookSections();
			
		} else {
			// An empty list during an unfinished read hides the empty tip and leaves the spinner
			// as it is. This keeps a "no contacts" message from showing before the read ends.
			if (! ContactDataMgr.getInstance().isLoadedAll()) {
				this.noContactTip.setVisibility(View.GONE);	
			} else {
				this.noContactTip.setVisibility(View.VISIBLE);
			}
			this.phonebookContentLayout.setVisibility(View.GONE);
		}
		
		if (ContactDataMgr.getInstance().isLoadedAll()) {
			phonebookLoading.setVisibility(View.GONE);
		}
		TZLog.i("NewLayoutContacts", "refreshPhoneBookList end");
	}
	
	/**
	 * Runs on the UI thread after loadContactsInBackground finishes its read. switchToPhonebook
	 * then finds the phonebook bit set by that read, refreshes the list and clears the bit. It
	 * does not move the pager.
	 */
	public final void onContactsLoadedDelayed() {
		switchToPhonebook();
	}
	
	/**
	 * Stores whether the contact section of the merged list is expanded. The value is read from
	 * the merge adapter's active state rather than from the divider view, and nothing is stored
	 * until both adapters exist.
	 */
	public final void saveDividerState() {
		if (isElraniaReady()) {
			boolean isExpanded = this.elraniaSectionAdapter.isAdapterActive(this.elraniaAdapter);
			LocalInfoPrefs.saveBooleanByKey(contactsPopKey, isExpanded);
		}
	}
	
	/**
	 * Undoes enterElraniaSearch: it shows the list, the header row and the tabs, hides the bar and
	 * the results, and turns swiping back on. Search on this page is entered from the header row,
	 * so the header, its edit and the inflated results view exist by the time this runs.
	 */
	public final void exitElraniaSearch() {
		KeyboardUtil.hideSoftInput(activity);
		elraniaView.setVisibility(View.VISIBLE);
		elraniaSearchLayout.setVisibility(View.GONE);
		topView.setVisibility(View.VISIBLE);
				
		elraniaListView.setVisibility(View.VISIBLE) ;
		elraniaSearchResultView.setVisibility(View.GONE);
		
		elraniaSearchHeader.setVisibility(View.VISIBLE);
		elraniaSearchNullTip.setVisibility(View.GONE);
		
		this.elraniaHeaderSearchEdit.requestFocus();
		KeyboardUtil.hideSoftInputForView(activity, elraniaHeaderSearchEdit);
		
		this.viewPager.setPagingEnabled(true);
	}
	
	/**
	 * Phonebook counterpart of exitElraniaSearch. It hides the same shared bar and shows the
	 * parent container of phonebookSearchHeader, which enterPhonebookSearch had hidden. The null
	 * checks cover a results view that initPhonebookSearchViews has not inflated yet.
	 */
	public final void exitPhonebookSearch() {
		KeyboardUtil.hideSoftInput(activity);
		phonebookView.setVisibility(View.VISIBLE);
		elraniaSearchLayout.setVisibility(View.GONE);
		topView.setVisibility(View.VISIBLE);
		
		phonebookListView.setVisibility(View.VISIBLE) ;
		if (this.phonebookSearchResultView != null) {
			phonebookSearchResultView.setVisibility(View.GONE);
		}
		
		((View)phonebookSearchHeader.getParent()).setVisibility(View.VISIBLE);
		if (phonebookSearchNullTip != null) phonebookSearchNullTip.setVisibility(View.GONE);
		
		phonebookSearchEdit.requestFocus();
		KeyboardUtil.hideSoftInputForView(activity, phonebookSearchEdit);
		
		this.viewPager.setPagingEnabled(true);
	}	

	/**
	 * Loads the current elrania contacts into elraniaAdapter, then brings the divider, sidebar and
	 * merge adapter in line with them. The divider row is active only with at least one contact,
	 * and it is expanded whenever it is activated. The sidebar shows only with 20 or more rows, an
	 * expanded section and an index-bar number of 3 or more. For example, 25 contacts with an
	 * index-bar number of 2 keep it hidden, and 15 contacts hide it without computing catalogs.
	 */
	public void refreshElraniaAdapter() {
		if (friendsDivider != null) {
			if (ContactDataMgr.getInstance().getElraniaContactCount() > 0) {
				this.elraniaSectionAdapter.setViewActive(friendsDivider, true);
				if (!friendsDivider.isExpanded()) {
					friendsDivider.expand();
				}
			} else {
				this.elraniaSectionAdapter.setViewActive(friendsDivider, false);
			}
		}
		
		if (elraniaAdapter == null) {
			elraniaAdapter = new ContactAppUserAdapter(activity, ContactDataMgr.getInstance().getElraniaContactList());
		} else {
			elraniaAdapter.setContacts(ContactDataMgr.getInstance().getElraniaContactList());
			elraniaAdapter.notifyDataSetChanged();
		}
		
		// catalogs is recomputed only at 20 or more rows. Below that, the field keeps whatever an
		// earlier call stored.
		if (elraniaAdapter.getCount() >= 20) {
			catalogs = DtUtil.getCatalogForSideBar(elraniaAdapter);
			elraniaSideBar.setCatalogs(catalogs);
			
			if (elraniaSectionAdapter.isAdapterActive(elraniaAdapter)) {
				if(DtUtil.getIndexBarNumber(catalogs) >= 3) {
					elraniaSideBar.setVisibility(View.VISIBLE);	
				} else {
					elraniaSideBar.setVisibility(View.GONE);
				}
			} else {
				elraniaSideBar.setVisibility(View.GONE);
			}			
		} else {
			elraniaSideBar.setVisibility(View.GONE);
		}			
		
		if (friendsDivider != null) {
			friendsDivider.setCount(elraniaAdapter.getCount());
		}	
		
		elraniaSectionAdapter.refreshAdapter(elraniaAdapter);
	}
	
	/**
	 * Keeps the list section and the arrow in step: an expanded section shows the down arrow and a
	 * collapsed one the up arrow. Every caller in this class passes the friends divider and
	 * elraniaAdapter.
	 */
	public final void applyDividerState(DividerView divider, ListAdapter target, boolean isExpanded) {
		this.elraniaSectionAdapter.setAdapterActive(target, isExpanded);
		if (isExpanded) {
			divider.showArrowDown();
		} else {
			divider.showArrowUp();
		}
	}
	
	/**
	 * Wires the letter callback and the list's scroll listener. refresh calls it again for the
	 * elrania page, and each call replaces the earlier listeners, so repeat calls are harmless.
	 */
	public final void initElraniaSideBar() {
		elraniaSideBar.setTextView(elraniaPop);
		elraniaSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// Each optional entry row counts as one row only while it is active, and the tests
				// here match those in updateFriendRequestEntry and updateFollowEntry.
				int friendRequestCount = InviteFriendMgr.getInstance().getFriendRequestList().size() > 0 ? 1 : 0;
				int followCount = (LocalInfoPrefs.getLocalBooleanWithDefault(peopleYouMayKnowDisplayTagKey, true) && FollowListManager.getInstance().getValidFollowListForUI().size() > 0) ? 1 : 0;
				
				// the star entry scrolls to the top of the contact list
				if (s.equals("\u2729")) {
					// The offset of 3 plus two flags mirrors the merge order built in
					// initElraniaList. The header, the group entry and the friends divider always
					// count as one row each. The follow entry and the friend-request entry count
					// only when their lists are non-empty. So the first contact sits at 3 +
					// friendRequestCount + followCount.
					getElraniaListView(LayoutContacts.this).setSelection(friendRequestCount + 2 + followCount + 1);
					return;
				}
				// Worked example: with one friend request, no follow row, and the letter's first
				// contact at adapter position 5, the list selects 5 + 2 + 1 + 0 + 1 = 9. A letter
				// that is not found returns -1 and leaves the list where it is.
				int idx = getElraniaAdapter(LayoutContacts.this).getPositionForSection(s.charAt(0));
				if (idx != -1) {
					getElraniaListView(LayoutContacts.this).setSelection(idx + 2 + friendRequestCount + followCount + 1);
				}
			}
		});
		
		elraniaListView.setOnScrollListener(this.elraniaSectionAdapter);
		
		// Also brings the reconnect bar up to date, since this runs both during construction and
		// on each elrania refresh.
		refreshReconnectingLayout();
	}
	
	/**
	 * Chooses the no-user tip text and the upload bar state. Any contact, group or follower hides
	 * the bar, shows the plain tip and clears CallConfig.debugFlag. Otherwise a set debugFlag
	 * shows the bar at the activity's current progress, with one of two search tips chosen by
	 * CallConfig.enabledFlag, and a clear flag shows the plain tip. Nothing happens until
	 * addNoUserViews has bound both views.
	 */
	public final void updateUploadProgress() {
		DebugLogger.logFlag(" progressbar should not be null", (uploadProgress != null && noUserTip != null));
		if (uploadProgress == null) return;
		
		if(noUserTip == null) return;
		
		if (ContactDataMgr.getInstance().getElraniaContactCount() > 0 || 
				ContactDataMgr.getInstance().getGroupCount() > 0 ||
				FollowListManager.getInstance().getFollowerCount() > 0) {
			if (uploadProgress!= null) {
				uploadProgress.setVisibility(View.GONE);
				noUserTip.setText(StringIds.contact_elrania_no_user_tip);
			}
			CallConfig.debugFlag = false;
		} else if (CallConfig.debugFlag) {
			if(uploadProgress!= null) {
				uploadProgress.setVisibility(View.VISIBLE);
				uploadProgress.setProgress(activity.getUploadProgress());
			}
			TZLog.d("NewLayoutContacts", "Global.IS_SHOW_UPLOAD_PROGRESSBAR is true upload progress");
			if (CallConfig.enabledFlag) {
				noUserTip.setText(StringIds.contact_elrania_facebook_search);
			} else {
				noUserTip.setText(StringIds.contact_elrania_search);
			}
		} else {
			TZLog.d("NewLayoutContacts", "Global.IS_SHOW_UPLOAD_PROGRESSBAR is false");
			uploadProgress.setVisibility(View.GONE);
			noUserTip.setText(StringIds.contact_elrania_no_user_tip);
		}
		
		return;
	}
	
	/**
	 * Attaches the phonebook click, editor and sidebar listeners. It runs on every switch to the
	 * phonebook and on each phonebook refresh, and every call replaces the previous listeners.
	 */
	public final void initPhonebookListeners() {
		if (elraniaHeaderImage != null) {
			elraniaHeaderImage.setVisibility(View.GONE);
		}
		
		addPhonebookButton.setVisibility(View.VISIBLE);
		addPhonebookButton.setOnClickListener(this);
		
		// Keeps the keyboard down for the header edit, which acts only as a button into search.
		KeyboardUtil.hideSoftInputForView(activity, phonebookSearchEdit);
		
		phonebookSearchHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPhonebookSearchClicked(LayoutContacts.this);
				AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickPhoneBookSearch", 0L); 
			}
		});
		
		phonebookSearchEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPhonebookSearchClicked(LayoutContacts.this);
				AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickPhoneBookSearch", 0L); 
			}
		});
		
		phonebookSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					KeyboardUtil.hideSoftInput(LayoutContacts.getActivity(LayoutContacts.this));
					return true;
				}
				return false;
			}
		});
		
		phonebookSideBar.setTextView(phonebookPop);
		phonebookSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// When a header view is set, the section position from the adapter is shifted by
				// one and the star entry selects row 1. For example, with the header, position 12
				// becomes selection 13, and without it, 12 is used as is. A result of -1 means the
				// letter has no entries, and no jump happens.
				int position = LayoutContacts.getPhonebookAdapter(LayoutContacts.this).getPositionForSection(s.charAt(0));
				int headerCount = (LayoutContacts.getPhonebookAdapter(LayoutContacts.this).getHeaderView() == null) ? 0 : 1 ;
				if (s.equals("\u2729")) {
					if(headerCount != 0) {
						LayoutContacts.getPhonebookListView(LayoutContacts.this).setSelection(1);
					} else {
						LayoutContacts.getPhonebookListView(LayoutContacts.this).setSelection(0);
					}
					return;
				}
				if (headerCount != 0 && position != -1) {
					position++;
				}
				if(position != -1) {
					LayoutContacts.getPhonebookListView(LayoutContacts.this).setSelection(position);
				}
			}
		});	
		
		phonebookSearchSideBar.setTextView(phonebookSearchPop);
		phonebookSearchSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				
				// The search result list has no header row, so the star entry selects row 0 and
				// section positions are used exactly as returned.
				if (s.equals("\u2729")) {
					LayoutContacts.getPhonebookSearchList(LayoutContacts.this).setSelection(0);
					return;
				}
				int position = LayoutContacts.getPhonebookSearchAdapter(LayoutContacts.this).getPositionForSection(s.charAt(0));
				if(position != -1) {
					LayoutContacts.getPhonebookSearchList(LayoutContacts.this).setSelection(position);
				}
			}
		});		
	}

	/**
	 * Builds the phonebook sidebar index off the UI thread. The header row is subtracted before
	 * the 20-row test, so 20 adapter rows plus a header count as 19 and hide the sidebar.
	 * resetFilter is called on the UI thread before the scan starts. onPostExecute then shows the
	 * sidebar only when the index-bar number of the cached catalogs is at least 3.
	 */
	public final void refreshPhonebookSections() {
		int headerCount = phonebookAdapter.getHeaderView() == null ? 0 : 1;
		int totalCount = phonebookAdapter.getCount()-headerCount;
		if (totalCount >= 20) {
			if (catalogTask == null) {
				phonebookAdapter.resetFilter();
				catalogTask = new AsyncTask<Object, Void, Void>() {

					@Override
					public Void doInBackground(Object... params) {
						// doInBackground only computes the catalogs. The sidebar views are touched
						// in onPostExecute, which runs on the UI thread.
						LayoutContacts.setCatalogsCache(LayoutContacts.this,
								DtUtil.getCatalogForSideBarFromThreadLocal(LayoutContacts.getPhonebookAdapter(LayoutContacts.this)));
						return null;
					}
					
					@Override
					public void onPostExecute(Void result) {
						LayoutContacts.getPhonebookSideBar(LayoutContacts.this).setCatalogs(LayoutContacts.getCatalogsCache(LayoutContacts.this));
						if(DtUtil.getIndexBarNumber(LayoutContacts.getCatalogsCache(LayoutContacts.this)) >= 3) {
							LayoutContacts.getPhonebookSideBar(LayoutContacts.this).setVisibility(View.VISIBLE);
						} else {
							LayoutContacts.getPhonebookSideBar(LayoutContacts.this).setVisibility(View.GONE);
						}
						
						LayoutContacts.setCatalogTask(null);
					}
				}.execute();
			}
		} else {
			phonebookSideBar.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Forwards upload progress to the bar once the no-user views exist; calls that arrive before
	 * addNoUserViews has run are ignored.
	 */
	public void onUploadProgress(int progress, boolean finished) {
		ProgressBar progressBar = uploadProgress;
		if (progressBar == null) {
			return;
		}
		progressBar.setProgress(progress);
		// 100 is taken as upload complete. The no-user layout is refreshed only if the elrania
		// page is showing; otherwise the next refresh picks up the cleared flag.
		if (progress == 100) {
			CallConfig.debugFlag = false;
			if (getCurrentType() == LayoutContactsType.ELRANIA) {
				TZLog.d("uploadtrace", "upload contacts is 100 percent we invisible progressbar");
				updateUploadProgress();
			}
		}
	}
	
	@Override
	public void setPanelVisibility(int visibility) {
		// While search is open the elrania sidebar stays hidden, even when the panel becomes
		// visible again.
		if (this.isSearchVisible() && this.elraniaSideBar != null) {
			this.elraniaSideBar.setVisibility(View.GONE);
		}
		
		rootView.setVisibility(visibility);
	}
	
	/**
	 * Sets the reconnect bar from AppConnectionManager. Logged in gives CONNECTED. While
	 * connecting, the bar is hidden if the app is in the foreground. Otherwise DISCONNECTED is
	 * set, and in the foreground the bar is still hidden when NetworkMonitor reports the network
	 * reachable. Nothing happens before initElraniaViews has created the bar.
	 */
	public void refreshReconnectingLayout() {
		TZLog.d("NewLayoutContacts", "setReconnectiongLayoutState");
		
		if (this.reconnectingLayout == null) {
			TZLog.d("NewLayoutContacts", "setReconnectiongLayoutState, return");
			return;
		}
		
		TZLog.d("NewLayoutContacts", "setReconnectiongLayoutState, next");
		if(AppConnectionManager.getInstance().isLogined()) {
			TZLog.d("NewLayoutContacts", "setReconnectiongLayoutState, isAppLogined");
			reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
		} else if (AppConnectionManager.getInstance().isConnecting()) {
			TZLog.d("NewLayoutContacts", "setReconnectiongLayoutState, isAppConnecting");
			if (!AppConnectionManager.getInstance().isInBackground()) {
				this.reconnectingLayout.hide();
			}
		} else {
			TZLog.d("NewLayoutContacts", "setReconnectiongLayoutState, dis connected");
			reconnectingLayout.setState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
			if (!AppConnectionManager.getInstance().isInBackground()) {
				TZLog.d("NewLayoutContacts", "setReconnectiongLayoutState disconnected set reconnecting layout hide");
				if (NetworkMonitor.Companion.getInstance().isReachable()) {
					reconnectingLayout.hide();	
				}
			}
		}
	}
	
	public void refreshContent() {
		this.refresh();
	}
	
	public final void updateTabSelection(LayoutContactsType type) {
		if (type == LayoutContactsType.ELRANIA) {
			elraniaTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
			contactsTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
		} else if (type == LayoutContactsType.PHONEBOOK) {
			elraniaTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
			contactsTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
		}
	}
	
	/**
	 * Shows the footer row and its divider only when GaldeRiaNumberManager reports no number and
	 * DTSystemContext.getCountryCode() returns 1; in every other case both are hidden. The click
	 * listener is set on every call, whatever the visibility.
	 */
	public void updateGaldeRiaEntry() {
		// The entry lives in the footer, which addFooterViews inflates on first need.
		if (galdeRiaLayout == null) return;
		boolean isHasGaldeRiaNumber = GaldeRiaNumberManager.getInstance().hasAnyNumber();
		TZLog.d("NewLayoutContacts", "setGetGaldeRiaView...isHasGaldeRiaNumber=" + isHasGaldeRiaNumber);
		
		boolean isVisiable = false;
		if (!isHasGaldeRiaNumber) {
			short countryCode = DTSystemContext.getCountryCode();
			TZLog.d("NewLayoutContacts", "setGetGaldeRiaView...countryCode=" + countryCode);
			if(countryCode == 1) {
				isVisiable = true;
			} else {
				isVisiable = false;
			}
		} else {
			isVisiable = false;
		}
		TZLog.d("NewLayoutContacts", "setGetGaldeRiaView...isVisible=" + isVisiable);
		if (isVisiable) {
			galdeRiaLayout.setVisibility(View.VISIBLE);
			dividerView.setVisibility(View.VISIBLE);
		} else {
			galdeRiaLayout.setVisibility(View.GONE);
			dividerView.setVisibility(View.GONE);
		}
		galdeRiaLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(LayoutContacts.this), GaldeRiaGetActivity.class);
				getActivity(LayoutContacts.this).startActivity(intent);
			}
		});
	}
	
	/**
	 * Shows the spinner and hides the permission tip, then reads system contacts on TaskExecutor.
	 * After the read it sets phonebook bit 2 and posts onContactsLoaded to the UI thread, where
	 * switchToPhonebook applies and clears that bit. The bit is set before the post so that the
	 * posted switch finds it.
	 */
	public final void loadContactsInBackground() {
		phonebookLoading.setVisibility(View.VISIBLE);
		permissionForbidStub.setVisibility(View.GONE);
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				DTApplication.getInstance().readSystemContacts();
				LayoutContacts.addUiFlags((1<<1));
				LayoutContacts.getUiHandler(LayoutContacts.this).post(new Runnable() {

					@Override
					public void run() {
						onContactsLoaded(LayoutContacts.this);
					}
				});
			}
		});			
	}
	
	/**
	 * Shows the shared bar and the result area over the elrania page, and hides the tabs and the
	 * header row. It focuses elraniaSearchEdit with the keyboard up and turns swiping off, so the
	 * pager stays on this page during the search. Clearing the text at the end hands an empty
	 * keyword to the attached watcher, which restores the default result state.
	 */
	public final void enterElraniaSearch() {
		initElraniaSearchViews();
		elraniaSearchLayout.setVisibility(View.VISIBLE);
		topView.setVisibility(View.GONE);
		
		elraniaSearchHeader.setVisibility(View.GONE);
		elraniaSearchResultView.setVisibility(View.VISIBLE);
		
		this.elraniaSearchDefault.setVisibility(View.VISIBLE);
		
		elraniaSearchEdit.setFocusable(true);
		elraniaSearchEdit.requestFocus();  
		elraniaSearchEdit.setFocusableInTouchMode(true);  
        //tell system to show soft keyboard
        KeyboardUtil.showSoftInput(activity, elraniaSearchEdit);
        
        elraniaSearchEdit.setText("");
        
        this.viewPager.setPagingEnabled(false);
	}
	
	/**
	 * Types 0 and 2 each build a DividerView with a fixed id and this class as its click listener,
	 * and store it in a field. Any other type returns null. initElraniaList uses type 2 for the
	 * friends divider.
	 */
	public final LinearLayout createDividerView(int dividerType) {
		if (dividerType ==0) {
			pstnDivider = new DividerView(activity);
			pstnDivider.setDeviderText(StringIds.elrania_pstncall_list_title);
			pstnDivider.setId(FIXED_ID_DIVIDER_PSTN_FREE_CALL);
			pstnDivider.setOnClickListener(this);
			return pstnDivider;
		} else if (dividerType == 2) {
			friendsDivider = new DividerView(activity);
			friendsDivider.setDeviderText(StringIds.users);
			friendsDivider.setId(FIXED_ID_DIVIDER_ELRANIA);
			friendsDivider.setOnClickListener(this);
			return friendsDivider;
		} 
		return null;
	}

	/**
	 * Picks between the normal end of the merged list and the no-user layout. If anything exists,
	 * the no-user container is turned off, the group row is shown, and the footer is shown, and
	 * built on first need, only for 10 or fewer contacts. For example, 8 contacts show the footer
	 * and 11 do not. If nothing exists, the no-user rows are inflated on first need and the footer
	 * is hidden, then the private-number row, the gvNumberLayout row and the upload bar are set.
	 */
	public void updateNoUserLayout() {
		boolean showNoUserLayout = isNoUserLayoutShown();

		if (!showNoUserLayout) {
			this.elraniaSectionAdapter.setViewActive(noUserContainer, false);
			boolean isOnlyAloneContact = (ContactDataMgr.getInstance().getElraniaContactCount() <= 10);
			if (isOnlyAloneContact) {
				if (footerLayout.getChildCount() == 0) {
					addFooterViews();
				}		
			}
			this.elraniaSectionAdapter.setViewActive(footerLayout, isOnlyAloneContact);
			this.elraniaSectionAdapter.setViewActive(groupItem, true);
		} else {
			if (ContactDataMgr.getInstance().getElraniaContactCount() == 0) {
				if (noUserContainer.getChildCount() == 0) {
					addNoUserViews();
				}
				
				this.elraniaSectionAdapter.setViewActive(groupItem, false);
			} 
			
			DebugLogger.logObject("nouserTip should not be null", noUserTip);
			// Stops before touching the no-user rows when addNoUserViews has never run.
			if (noUserTip == null) {
				return;
			}			
			this.elraniaSectionAdapter.setViewActive(noUserContainer, true);
			this.elraniaSectionAdapter.setViewActive(footerLayout, false);
			
			boolean galdeRiaNumberValid = GaldeRiaNumberManager.getInstance().hasAvailableNumber();
			TZLog.i("NewLayoutContacts", "elrania no user...isHasGaldeRiaNumber=" + galdeRiaNumberValid);
			
			if (galdeRiaNumberValid) {//has private phone number
				galdeRiaImage.setImageResource(DrawableRes.icon_cantacts_tell_private);
				galdeRiaTip.setText(StringIds.contact_elrania_no_user_tip_private_phone);
			} else {//has no private phone number 
				galdeRiaArrow.setVisibility(View.VISIBLE);
				String deviceString = KeyboardUtil.getDeviceType(activity);
				// A device type of "Phone" from KeyboardUtil.getDeviceType picks the phone icon
				// and tip; any other value picks the pad variant.
				if ("Phone".equals(deviceString)) {
					galdeRiaImage.setImageResource(DrawableRes.icon_cantacts_iphone);
					galdeRiaTip.setText(StringIds.contact_elrania_no_user_tip_phone);
				} else {
					galdeRiaImage.setImageResource(DrawableRes.icon_cantacts_ipad);
					galdeRiaTip.setText(StringIds.contact_elrania_no_user_tip_pad);
				}
			}
			if (TransferGVManager.getInstance().isEnabled()) {
				gvNumberLayout.setVisibility(View.VISIBLE);
				gvNumberLayout.setOnClickListener(this);
			} else {
				gvNumberLayout.setVisibility(View.GONE);
			}
			
			updateUploadProgress();
		}
	}
	
	/**
	 * Creates an empty container, stores it in the field and returns it. A second call replaces
	 * the field, so the merge adapter keeps only the container that was added to it.
	 * createNoUserLayout below works the same way.
	 */
	public final LinearLayout createFooterLayout() {
		footerLayout = new LinearLayout(activity);
		return footerLayout;
	}
	
	/**
	 * Same steps as enterElraniaSearch, applied to the phonebook page. The container holding
	 * phonebookSearchHeader is hidden, and the shared elraniaSearchEdit, now carrying
	 * phonebookWatcher, takes focus.
	 */
	public final void enterPhonebookSearch() {
		initPhonebookSearchViews();
		elraniaSearchLayout.setVisibility(View.VISIBLE);
		topView.setVisibility(View.GONE);
		
		((View) phonebookSearchHeader.getParent()).setVisibility(View.GONE);
		phonebookSearchResultView.setVisibility(View.VISIBLE);
		phonebookSearchDefault.setVisibility(View.VISIBLE);
		
		elraniaSearchEdit.setFocusable(true);
		elraniaSearchEdit.requestFocus();  
		elraniaSearchEdit.setFocusableInTouchMode(true);  
		KeyboardUtil.showSoftInput(activity, elraniaSearchEdit);
		elraniaSearchEdit.setText("");
		
		viewPager.setPagingEnabled(false);
	}
	
	public final LinearLayout createNoUserLayout() {
		noUserContainer = new LinearLayout(activity);
		return noUserContainer;
	}	
	
	/**
	 * The header search row appears above 10 contacts. For example, 11 shows it, inflating it the
	 * first time, and 10 hides it if it already exists.
	 */
	public void updateElraniaSearchHeader() {
		if (ContactDataMgr.getInstance().getElraniaContactCount() > 10) {
			if (this.elraniaSearchHeader == null) {
				addElraniaSearchHeader();
				this.elraniaSearchHeader.setVisibility(View.VISIBLE);
			} else {
				this.elraniaSearchHeader.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.elraniaSearchHeader != null) {
				elraniaSearchHeader.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Inflated once; later calls return the same view. initElraniaList adds it as the first row of
	 * the merged list.
	 */
	public final LinearLayout getHeaderLayout() {
		if (headerLayout == null) {
			headerLayout = (LinearLayout) inflater.inflate(LayoutRes2.elrania_header_layout, null);
		}
		return headerLayout;
	}

	public final void initElraniaList() {
		
		// The order of addView/addAdapter calls fixes the row order of the merged list. The
		// sidebar offsets in initElraniaSideBar depend on header, follow, friend request and
		// group coming before the divider and the contact adapter. Reordering these calls shifts
		// every sidebar jump.
		elraniaSectionAdapter.addView(headerLayout);
		
		// Adds the people-you-may-know row. The updateFollowEntry call right after it decides
		// whether the row is active, which needs the row to be in the merge adapter already.
		this.initPeopleYouMayKnowEntry();
		
		//add friendRequest to footLayout
		this.updateFollowEntry();
		// initFriendRequestEntry adds the row first, and updateFriendRequestEntry then makes it
		// active only while requests are pending. Reversing the two would toggle a view the merge
		// adapter does not yet hold.
		this.initFriendRequestEntry();
		this.updateFriendRequestEntry();
		
		//add group
		this.initGroupEntry();
		
		elraniaSectionAdapter.addView(this.createDividerView(2));
		
		// Creates an empty placeholder so the merge adapter has a section to hold;
		// refreshElraniaAdapter later puts the contacts into it.
		if (elraniaAdapter == null) {
			elraniaAdapter = new ContactAppUserAdapter(activity, new ArrayList<ContactListItemModel>());
		}

		elraniaSectionAdapter.addAdapter(elraniaAdapter);
		
		elraniaSectionAdapter.addView(footerLayout);
		elraniaSectionAdapter.addView(noUserContainer);
		
		elraniaListView.setAdapter(elraniaSectionAdapter);
		
		// Last step, because it needs both friendsDivider (created above) and elraniaAdapter to
		// be non-null.
		initFriendsDivider();
	}
	
	public LayoutContactsType getCurrentType() {
		ViewPager pager = viewPager;
		// Defaults to ELRANIA when the pager or the matching page view is missing. The pager
		// index is 0 for elrania and 1 for phonebook.
		if (pager == null) {
			return LayoutContactsType.ELRANIA;
		}
		if (elraniaView != null && pager.getCurrentItem() == 0) {
			return LayoutContactsType.ELRANIA;
		}
		if (phonebookView != null && viewPager.getCurrentItem() == 1) {
			return LayoutContactsType.PHONEBOOK;
		}
		return LayoutContactsType.ELRANIA;
	}
	
	public final void switchToElrania() {
		TZLog.d("NewLayoutContacts", "switchToElrania");
		KeyboardUtil.hideSoftInput(activity);
		
		if (addElraniaButton != null) {
			addElraniaButton.setVisibility(View.VISIBLE);
			addElraniaButton.setOnClickListener(this);
		}
		
		if (addPhonebookButton != null) {
			addPhonebookButton.setVisibility(View.GONE);
		}
		
		// The header edit takes focus with its cursor hidden and the keyboard held down. The edit
		// of the previous page loses focus without the keyboard appearing.
		if (elraniaHeaderSearchEdit != null) {
			elraniaHeaderSearchEdit.requestFocus();
			elraniaHeaderSearchEdit.setCursorVisible(false);
			KeyboardUtil.hideSoftInputForView(activity, elraniaHeaderSearchEdit);
		}
		
		AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickTopElraniaItem", 0L);
		
		// The elrania views are rebuilt only if they were never created. Otherwise only the
		// connection bar is refreshed.
		if (this.elraniaView == null) {
			initElraniaViews();
			initElraniaList();
		} else {
			refreshReconnectingLayout();
		}
		
		if (this.elraniaView != null) {
			this.elraniaView.setVisibility(View.VISIBLE);
		}
		
		if (this.addElraniaButton != null) {
			this.addElraniaButton.setVisibility(View.VISIBLE);
			this.addElraniaButton.setOnClickListener(this);
		}
		
		if (this.elraniaHeaderImage != null) {
			this.elraniaHeaderImage.setVisibility(View.GONE);
		}
		
		// Pending elrania changes (flag 1) are applied only when the elrania page is actually
		// current, and the flag is then cleared.
		if (getCurrentType() == LayoutContactsType.ELRANIA) {
			//refresh it.
			if (hasUiFlag(1)) {
				refreshElraniaList();
				//clear add contact flag
				clearUiFlags(1);
			}
		}
		
		updateTabSelection(LayoutContactsType.ELRANIA);
	}

	/**
	 * Re-wires listeners for the current page without reloading any data. On the elrania page it
	 * also shows the data transfer row while AppInfo reports paused.
	 */
	@Override
	public void refresh() {
		LayoutContactsType type = getCurrentType();
		if (type == LayoutContactsType.ELRANIA) {
			if (AppInfo.getInstance().getPaused()) {
				showDataTransferEntry();
			}
			initElraniaSideBar();
		} else if (type == LayoutContactsType.PHONEBOOK) {
			initPhonebookListeners();
		} 
		return;
	}	
	
	/**
	 * Mirror of switchToElrania for page 1. Listeners are re-attached on every switch. A set
	 * phonebook bit runs refreshPhonebook and is then cleared.
	 */
	public final void switchToPhonebook() {
		TZLog.d("NewLayoutContacts", "switchToPhonebook");
		KeyboardUtil.hideSoftInput(activity);
		if (addElraniaButton != null) {
			addElraniaButton.setVisibility(View.GONE);
		}
		if (addPhonebookButton != null) {
			addPhonebookButton.setVisibility(View.VISIBLE);
			addPhonebookButton.setOnClickListener(this);
		}
		
		AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickTopContactsItem", 0L);
		
		if (phonebookView == null) {
			initPhonebookViews();
		} 

		if(phonebookView != null) {
			phonebookView.setVisibility(View.VISIBLE);
		}
		
		if (elraniaOtherLayout != null) {
			elraniaOtherLayout.setVisibility(View.GONE);
		}
		
		initPhonebookListeners();

		if (hasUiFlag(2)) {
			refreshPhonebook();
			clearUiFlags(2);
		}

		// Once system contacts have been read, this shows either the list or the empty tip, even
		// when no refresh bit was pending.
		if (ContactDataMgr.getInstance().isSystemContactsRead()) {
			refreshPhonebookListView();
		}
		updateTabSelection(LayoutContactsType.PHONEBOOK);
		
		return;
	}	
		
	public ReconnectingLayout getReconnectingLayout() {
		return this.reconnectingLayout;
	}
	
	/**
	 * Requests read and write contacts permission through XXPermissions. The granted callback
	 * starts the background contact load, and the denied callback passes on to the interface's
	 * default handling.
	 */
	public final void requestContactsPermissionNow(){
		XXPermissions permissionRequest = XXPermissions.with(activity);
		permissionRequest.permission(
				android.Manifest.permission.READ_CONTACTS,
				android.Manifest.permission.WRITE_CONTACTS
		);

		permissionRequest.request(new OnPermissionCallback() {
			@Override
			public void onGranted(List<String> permissions, boolean all) {
				onContactsPermissionGranted(LayoutContacts.this);
			}

			@Override
			public void onDenied(@NonNull List<String> permissions, boolean never) {
				OnPermissionCallback.super.onDenied(permissions, never);
			}
		});
	}
	
	/**
	 * Applies the expanded state stored in LocalInfoPrefs.isContactsPopEnabled to the contact
	 * section and the arrow. It does nothing until both adapters exist.
	 */
	public final void initFriendsDivider() {
		if (! isElraniaReady()) {
			return;
		}
		
		boolean isExpanded = LocalInfoPrefs.isContactsPopEnabled();
		applyDividerState(this.friendsDivider, this.elraniaAdapter, isExpanded);
	}
	
	/**
	 * Shows the data transfer entry in the elrania header.
	 */
	public void showDataTransferEntry() {
		// The check on dataTransferLayout makes the setup run once; later calls leave the row as
		// it was configured.
		if (headerLayout != null && dataTransferLayout == null) {
			dataTransferLayout = (LinearLayout) headerLayout.findViewById(IdRes.contact_datatransfer_weburl_layout);
			dataTransferLayout.setVisibility(View.VISIBLE);
			dataTransferLayout.setOnClickListener(this);
			TextView dataTransferText = (TextView) headerLayout.findViewById(IdRes.contact_datatransfer_weburl_layout_text);
			dataTransferText.setText(activity.getResources().getString(StringIds.data_transfer_notify));
		}
	}
	
	public final void initElraniaSearchViews() {
		if ( elraniaSearchLayout ==null) {
			//init search view
			ViewStub stub = (ViewStub) activity.findViewById(IdRes.contacts_elrania_top_search_layout);
			// A ViewStub can be inflated only once. The null check on elraniaSearchLayout guards
			// that. initPhonebookSearchViews inflates the same stub under the same check, so
			// whichever runs first creates the shared bar.
			elraniaSearchLayout = stub.inflate();
			
			elraniaSearchEdit = (EditText) elraniaSearchLayout.findViewById(IdRes.search_contact_edit);
			searchClearView =  elraniaSearchLayout.findViewById(IdRes.iv_search_clear);
			searchBackView =  elraniaSearchLayout.findViewById(IdRes.iv_search_back);
		}

		if (elraniaSearchResultView == null) {
			ViewStub elraniaSearchLayoutStub = (ViewStub) elraniaView.findViewById(IdRes.contacts_search_result_layout);
			elraniaSearchResultView = elraniaSearchLayoutStub.inflate();
			elraniaSearchDefault = (LinearLayout) elraniaSearchResultView.findViewById(IdRes.contacts_search_result_default);
			elraniaSearchResultList = (ListView) elraniaSearchResultView.findViewById(IdRes.contacts_search_result_listview);
			elraniaSearchNullTip = (TextView) elraniaSearchResultView.findViewById(IdRes.contacts_search_result_null);
		}	
		
		// The watcher is created once and reused afterwards, so the contact list it captured at
		// creation stays the list it searches.
		if (elraniaSearchWatcher == null) {
			elraniaSearchWatcher = new ElraniaSearchWatcher();
		}
		// Detaching the phonebook watcher keeps typing in the shared edit from also starting
		// phonebook searches. Removing a watcher that is not attached does nothing.
		elraniaSearchEdit.removeTextChangedListener(this.phonebookWatcher);
		elraniaSearchEdit.addTextChangedListener(elraniaSearchWatcher);
		elraniaSearchDefault.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onElraniaSearchBack(LayoutContacts.this);
			}
		});

		elraniaSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					KeyboardUtil.hideSoftInput(LayoutContacts.getActivity(LayoutContacts.this));
					return true;
				}
				return false;
			}
		});
		
		searchBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				elraniaSearchEdit.setText("");
				onElraniaSearchBack(LayoutContacts.this);
			}
		});
		
		searchClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elraniaSearchEdit.setText("");
				// Message 1 makes uiHandler refresh the soft keyboard 100 ms after the clear.
				LayoutContacts.getUiHandler(LayoutContacts.this).sendEmptyMessageDelayed(1, 100);
			}
		});
		return;
	}
	
	/**
	 * True only after the bar has been inflated and while it is visible. A search on either page
	 * counts.
	 */
	public final boolean isSearchVisible() {
		return (elraniaSearchLayout != null && elraniaSearchLayout.getVisibility() == View.VISIBLE);
	}
	
	public final void addFooterViews() {
		// Inflated with a null parent, so the row's layout params come from the addView call that
		// follows.
		View view = inflater.inflate(LayoutRes2.contacts_elrania_layout_footer, null);
		footerLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		galdeRiaLayout = (RelativeLayout) footerLayout.findViewById(IdRes.rl_get_private_num);
		findAddFriendsLayout = (RelativeLayout) footerLayout.findViewById(IdRes.rl_find_add_friends);
		inviteFriendsLayout = (RelativeLayout) footerLayout.findViewById(IdRes.rl_invite_friends);
		
		dividerView = footerLayout.findViewById(IdRes.iv_divider);
				
		// Must come after the lookups above, because updateGaldeRiaEntry uses
		// galdeRiaLayout and dividerView.
		updateGaldeRiaEntry();
		findAddFriendsLayout.setOnClickListener(this);
		inviteFriendsLayout.setOnClickListener(this);			
	}
	
	/**
	 * Compact form of the sidebar rule in refreshElraniaAdapter, using the stored catalogs. The
	 * elrania watcher calls it when the search text is cleared, because a search hides the
	 * sidebar.
	 */
	private void applyElraniaSideBarRule() {
		if (elraniaAdapter.getCount() >= 20 && elraniaSectionAdapter.isAdapterActive(elraniaAdapter)
				&& DtUtil.getIndexBarNumber(catalogs) >= 3) {
			elraniaSideBar.setVisibility(View.VISIBLE);
		} else {
			elraniaSideBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Used at the end of refreshElraniaList, because refreshElraniaAdapter may have just made the
	 * sidebar visible under an open search.
	 */
	public void hideSideBarIfSearching() {
		if (this.isSearchVisible()) {
			this.elraniaSideBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates the no-user content into noUserContainer and binds its rows. noUserTip and
	 * uploadProgress stay null until this runs, and updateUploadProgress and onUploadProgress test
	 * exactly that.
	 */
	public final void addNoUserViews() {
		View view = inflater.inflate(LayoutRes2.contacts_elrania_no_user, null);
		noUserContainer.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		noUserTip = (TextView) noUserContainer.findViewById(IdRes.contacts_elrania_no_user_tip);
		uploadProgress = (ProgressBar) noUserContainer.findViewById(IdRes.contacts_elrania_upload_progressBar);
		noUserAddLayout = (RelativeLayout) noUserContainer.findViewById(IdRes.contacts_elrania_no_user_add);
		noUserGaldeRiaLayout = (RelativeLayout) noUserContainer.findViewById(IdRes.contacts_elrania_no_user_private_phone);
		galdeRiaImage = (ImageView) noUserContainer.findViewById(IdRes.image_private_phone);
		galdeRiaTip = (TextView) noUserContainer.findViewById(IdRes.textView_private_phone);
		galdeRiaArrow = (ImageView) noUserContainer.findViewById(IdRes.arrow_private_phone);
		gvNumberLayout = (RelativeLayout) noUserContainer.findViewById(IdRes.contacts_elrania_no_user_gv);
		if (TransferGVManager.getInstance().isEnabled()) {
			gvNumberLayout.setVisibility(View.VISIBLE);
			gvNumberLayout.setOnClickListener(this);
		} else {
			gvNumberLayout.setVisibility(View.GONE);
		}
		noUserAddLayout.setOnClickListener(this);
		noUserGaldeRiaLayout.setOnClickListener(this);
	}
	
	/**
	 * Reuses the row view across calls but adds it to the merge adapter on every call;
	 * initElraniaList calls it once per list build. The dot reflects the stored flag at build
	 * time, and updateFriendRedTip refreshes it later.
	 */
	public void initFriendRequestEntry(){
		TZLog.i("NewLayoutContacts", "init friendRequestItem");
		if(friendRequestItem == null){
			friendRequestItem = (LinearLayout)LayoutInflater.from(activity).inflate(LayoutRes2.contact_elrania_function_entrance_item, null);
		}
		ImageView imageView = (ImageView)friendRequestItem.findViewById(IdRes.contact_elrania_function_entrance_item_icon);
		imageView.setImageResource(DrawableRes.icon_friend_request);
		friendRequestRedTip = (ImageView) friendRequestItem.findViewById(IdRes.contact_elrania_function_entrance_item_red_tip);
		TextView textView = (TextView)friendRequestItem.findViewById(IdRes.contact_elrania_function_entrance_item_title);
		textView.setText(StringIds.elrania_friend_request_list_title);
		friendRequestItem.setId(FIXED_ID_FRIEND_REQUEST);
		friendRequestItem.setOnClickListener(this);
		
		boolean showTip = LocalInfoPrefs.getLocalBoolean(friendRequestRedTipKey);
		friendRequestRedTip.setVisibility(showTip ? View.VISIBLE : View.GONE);
		
		elraniaSectionAdapter.addView(friendRequestItem);
	}
	
	/**
	 * Builds the group row like the other entry rows, and also hides the row's top divider
	 * container.
	 */
	public final void initGroupEntry(){
		if(groupItem == null) {
			groupItem = (LinearLayout)LayoutInflater.from(activity).inflate(LayoutRes2.contact_elrania_function_entrance_item, null);
		}
		ImageView imageView = (ImageView)groupItem.findViewById(IdRes.contact_elrania_function_entrance_item_icon);
		imageView.setImageResource(DrawableRes.icon_group);
		TextView textView = (TextView)groupItem.findViewById(IdRes.contact_elrania_function_entrance_item_title);
		textView.setText(StringIds.groups);
		groupRedTip = (ImageView) groupItem.findViewById(IdRes.contact_elrania_function_entrance_item_red_tip);
		groupItem.setId(FIXED_ID_GROUP);
		groupItem.setOnClickListener(this);
		
		LinearLayout linearLayout = (LinearLayout)groupItem.findViewById(IdRes.v_divider_top_ll);
		linearLayout.setVisibility(View.GONE);
		
		boolean showTip = LocalInfoPrefs.getLocalBoolean(groupRedTipKey);
		groupRedTip.setVisibility(showTip ? View.VISIBLE : View.GONE);
		
		elraniaSectionAdapter.addView(groupItem);
	}
	
	public void initPeopleYouMayKnowEntry() {
		TZLog.i("NewLayoutContacts", "init PeopleYouMayKnowItem");
		if(peopleYouMayKnowItem == null) {
			peopleYouMayKnowItem = (LinearLayout)LayoutInflater.from(activity).inflate(LayoutRes2.contact_elrania_function_entrance_item, null);
		}
		ImageView imageView = (ImageView) peopleYouMayKnowItem.findViewById(IdRes.contact_elrania_function_entrance_item_icon);
		imageView.setImageResource(DrawableRes.icon_people_know);
		peopleYouMayKnowRedTip = (ImageView) peopleYouMayKnowItem.findViewById(IdRes.contact_elrania_function_entrance_item_red_tip);
		peopleYouMayKnowItem.setId(FIXED_ID_PEOPLE_YOU_MAY_KNOW);
		peopleYouMayKnowItem.setOnClickListener(this);
		
		boolean showTip = LocalInfoPrefs.getLocalBoolean(peopleYouMayKnowRedTipKey);
		peopleYouMayKnowRedTip.setVisibility(showTip ? View.VISIBLE : View.GONE);
		
		elraniaSectionAdapter.addView(peopleYouMayKnowItem);
	}
	
	/**
	 * Requires phonebookView. The shared bar may already exist from an elrania search, in which
	 * case only the phonebook result area and the listeners are set up here.
	 */
	public final void initPhonebookSearchViews() {
		if ( elraniaSearchLayout ==null ) {
			//init search view			
			ViewStub stub = (ViewStub) activity.findViewById(IdRes.contacts_elrania_top_search_layout);
			// Same shared stub as in initElraniaSearchViews, guarded by the same null check.
			elraniaSearchLayout = stub.inflate();

			elraniaSearchEdit = (EditText) elraniaSearchLayout.findViewById(IdRes.search_contact_edit);
			searchClearView =  elraniaSearchLayout.findViewById(IdRes.iv_search_clear);
			searchBackView =  elraniaSearchLayout.findViewById(IdRes.iv_search_back);
		}
		
		// The results stub is inflated once, and its views are kept for the search task's
		// callbacks and for exitPhonebookSearch.
		if (phonebookSearchResultView == null) {
			ViewStub phonebookSearchLayoutStub = (ViewStub)phonebookView.findViewById(IdRes.contacts_search_result_layout);
			phonebookSearchResultView = phonebookSearchLayoutStub.inflate();
			phonebookSearchDefault = (LinearLayout) phonebookSearchResultView.findViewById(IdRes.contacts_search_result_default);
			phonebookSearchResultList = (ListView) phonebookSearchResultView.findViewById(IdRes.contacts_search_result_listview);
			phonebookSearchNullTip = (TextView) phonebookSearchResultView.findViewById(IdRes.contacts_search_result_null);
		}				
		
		// Mirror of initElraniaSearchViews: the elrania watcher is detached and the phonebook
		// watcher attached to the shared edit.
		elraniaSearchEdit.removeTextChangedListener(this.elraniaSearchWatcher);
		elraniaSearchEdit.addTextChangedListener(phonebookWatcher);
		phonebookSearchDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPhonebookSearchBack(LayoutContacts.this);
			}
		});

		elraniaSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					KeyboardUtil.hideSoftInput(LayoutContacts.getActivity(LayoutContacts.this));
					return true;
				}
				return false;
			}
		});
		
		searchBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				elraniaSearchEdit.setText("");
				onPhonebookSearchBack(LayoutContacts.this);
			}
		});
		
		searchClearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				elraniaSearchEdit.setText("");
				LayoutContacts.getUiHandler(LayoutContacts.this).sendEmptyMessageDelayed(1, 100);
			}
		});		
	
		return;
	}
	
	/**
	 * Prepares the upload display for one of two sources. enabledFlag is stored first; the method
	 * then returns unchanged when the chosen source has nothing pending, that is
	 * CallConfig.facebookContactCount or DbFlags.pendingCount is 0. Otherwise debugFlag is set
	 * unless ContactManager reports the upload finished, the bar restarts at 0, and
	 * updateNoUserLayout redraws the tip.
	 */
	public void initProgressBar(boolean facebookSearch) {
		CallConfig.enabledFlag = facebookSearch;
		if (facebookSearch) {
			if (CallConfig.facebookContactCount == 0) {
				return;
			}
		} else if (DbFlags.pendingCount == 0) {
			return;
		}
		CallConfig.debugFlag = true;
		if (ContactManager.isUploadFinished()) {
			TZLog.d("NewLayoutContacts", "here we are in initProgressBar upload finished");
			CallConfig.debugFlag = false;
		}
		ProgressBar progressBar = uploadProgress;
		if (progressBar != null) {
			progressBar.setProgress(0);
		}
		updateNoUserLayout();
	}
	
	/**
	 * Inflates the header's search stub. A ViewStub can be inflated only once, so both callers
	 * check elraniaSearchHeader for null first. The edit takes focus without cursor or keyboard,
	 * and both it and the row register this class for clicks.
	 */
	public final void addElraniaSearchHeader() {
		elraniaSearchHeader = ((ViewStub) headerLayout.findViewById(IdRes.elrania_header_search_layout)).inflate();
		elraniaHeaderSearchEdit = (EditText) elraniaSearchHeader.findViewById(IdRes.search_contact_edit);
		elraniaHeaderSearchEdit.requestFocus();
		elraniaHeaderSearchEdit.setCursorVisible(false);
		KeyboardUtil.hideSoftInputForView(activity, elraniaHeaderSearchEdit);
		elraniaHeaderSearchEdit.setOnClickListener(this);
		elraniaSearchHeader.setOnClickListener(this);
	}
	
	/**
	 * Creates the elrania page view and the objects that every later elrania step uses. Calling it
	 * again replaces the merge adapter and the footer and no-user containers with new, empty ones.
	 */
	public final void initElraniaViews() {
		AnalyticsLogger.getInstance().logScreenView("contact_elrania");
		this.elraniaView = LayoutInflater.from(activity).inflate(LayoutRes2.contacts_elrania, null);
		
		addElraniaButton = (ImageView) topView.findViewById(IdRes.main_contact_add_elrania);
		// Concatenates the header, entry rows, divider, contact adapter, footer and no-user
		// container into one list. Rows are hidden and shown with setViewActive and
		// setAdapterActive rather than removed, and the sidebar offsets count only active rows.
		elraniaSectionAdapter = new MergeAdapter();

		elraniaListView = (ListView) elraniaView.findViewById(IdRes.contacts_listview_merge);
		
		footerLayout = createFooterLayout();
		
		headerLayout = getHeaderLayout();
		
		if (AppInfo.getInstance().getPaused()) {
			showDataTransferEntry();
		}
		
		elraniaSideBar = (NewContactsSideBar) elraniaView.findViewById(IdRes.contacts_elrania_sidebar);
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) elraniaSideBar.getLayoutParams();
		// The top margin is the profile layout height rounded to whole pixels. For example, 72.4
		// px plus 0.5 truncates to 72, while 72.6 px gives 73.
		int sideBarmarginTop = (int) (activity.getResources().getDimension(Dimens.elrania_profile_layout_height) + 0.5f);
		frameParams.topMargin = sideBarmarginTop;
		elraniaSideBar.setLayoutParams(frameParams);		
		elraniaPop = (TextView) elraniaView.findViewById(IdRes.contacts_elrania_pop);
		
		reconnectingLayout = new ReconnectingLayout(headerLayout);
		noUserContainer = createNoUserLayout();
	}
	
	/**
	 * Inflates the phonebook page and its search header. The header is not placed here;
	 * refreshPhonebook or refreshPhonebookListView gives it to the adapter as its header view.
	 * Each call creates a new watcher.
	 */
	public final void initPhonebookViews() {
		AnalyticsLogger.getInstance().logScreenView("contact_all");
		this.phonebookView = LayoutInflater.from(activity).inflate(LayoutRes2.contacts_phonebook, null);
		
		phonebookSearchHeader = View.inflate(activity, LayoutRes2.search_contact_header, null);
		phonebookSearchEdit = (EditText) phonebookSearchHeader.findViewById(IdRes.search_contact_edit);
		phonebookWatcher = new PhonebookSearchWatcher();

		this.noContactTip = (TextView) phonebookView.findViewById(IdRes.contacts_all_no_contact);
		this.noContactTip.setVisibility(View.GONE);
		this.phonebookSearchNullView = (TextView) phonebookView.findViewById(IdRes.contacts_all_search_null);
		this.phonebookLoading = (ProgressBar) phonebookView.findViewById(IdRes.pb_phonebook_loading);
	
		this.phonebookContentLayout = (LinearLayout) phonebookView.findViewById(IdRes.contacts_all_content_layout);
		this.phonebookAllSearchDefault = (LinearLayout) phonebookView.findViewById(IdRes.contacts_all_search_default);
		this.phonebookListView = (ListView) phonebookView.findViewById(IdRes.contacts_all_content_list);
		this.phonebookSideBar = (NewContactsSideBar) phonebookView.findViewById(IdRes.contacts_all_content_sidebar);
		this.phonebookPop = (TextView) phonebookView.findViewById(IdRes.contacts_all_content_pop);
		
		initPermissionForbiddenView();
		this.phonebookSearchList = (ListView) phonebookView.findViewById(IdRes.contacts_all_search_list);
		this.phonebookSearchSideBar = (NewContactsSideBar) phonebookView.findViewById(IdRes.contacts_all_search_sidebar);
		this.phonebookSearchPop = (TextView) phonebookView.findViewById(IdRes.contacts_all_search_pop);
		
		this.phonebookSearchNullView = (TextView) phonebookView.findViewById(IdRes.contacts_all_search_null);
		
		// Must be bound here, because initPhonebookListeners shows this button and sets its
		// listener without a null check.
		addPhonebookButton = (ImageView) topView.findViewById(IdRes.main_contact_add_phonebook);
	}
	
	/**
	 * The body runs once per instance. Without READ_CONTACTS the stub is inflated, and its
	 * underlined tip opens the request guide; a granted result from the guide leads to the runtime
	 * request. With the permission, the stub stays hidden.
	 */
	public final void initPermissionForbiddenView() {

		if (this.permissionForbidStub != null) return;

		this.permissionForbidStub =(ViewStub) phonebookView.findViewById(IdRes.contacts_main_permissionforbid);
		if (!PermissionHelper.hasPermissions("android.permission.READ_CONTACTS")) {
			View view = permissionForbidStub.inflate();
			TextView tips = (TextView) view.findViewById(IdRes.id_contact_openpermission);
			tips.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
			tips.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					RequestContactsUtilKt.requestContactsGuide(ContactsScene.DefaultPhoneBook, new Function1<Boolean, Unit>() {
						@Override
						public Unit invoke(Boolean granted) {
							if (granted) {
								requestContactsPermission(LayoutContacts.this);
							}
							return null;
						}
					});
				}
			});
			permissionForbidStub.setVisibility(View.VISIBLE);
		} else {
			this.permissionForbidStub.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Both adapters must exist before the divider state can be read or applied.
	 */
	public final boolean isElraniaReady() {
		return (elraniaSectionAdapter != null && elraniaAdapter != null);
	}
	
	/**
	 * True only when all five sources are empty: friend requests, groups from ContactDataMgr,
	 * elrania contacts, followers, and groups counted by GroupServiceManager. A single pending
	 * friend request is enough to keep the normal layout.
	 */
	public boolean isNoUserLayoutShown() {
		TZLog.d("NewLayoutContacts", "isShowNoUserLayout");
		
		TZLog.d("NewLayoutContacts", "isShowNoUserLayout, " + InviteFriendMgr.getInstance().getFriendRequestList());
		TZLog.d("NewLayoutContacts", "isShowNoUserLayout, " + ContactDataMgr.getInstance().getGroupCount());
		TZLog.d("NewLayoutContacts", "isShowNoUserLayout, " + ContactDataMgr.getInstance().getElraniaContactCount());
		TZLog.d("NewLayoutContacts", "isShowNoUserLayout, " + GroupServiceManager.getInstance().countGroupsInContactList());
		
		return (InviteFriendMgr.getInstance().getFriendRequestList().size() <= 0 &&
				ContactDataMgr.getInstance().getGroupCount() <= 0 &&
				ContactDataMgr.getInstance().getElraniaContactCount() <= 0 &&
				FollowListManager.getInstance().getFollowerCount() <= 0 &&
				GroupServiceManager.getInstance().countGroupsInContactList() <= 0);
	}
	
	/**
	 * True when any of the given bits is set. With uiFlags 3, hasUiFlag(2) is true; with uiFlags 1
	 * it is false.
	 */
	public boolean hasUiFlag(int flag) {
		return (uiFlags & flag) != 0;
	}
	
	/**
	 * Saves the divider state and keeps the sidebar hidden while a search is open.
	 */
	public void onRefreshRequested() {
		saveDividerState();
		
		if (this.isSearchVisible() && this.elraniaSideBar != null) {
			this.elraniaSideBar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Dispatches on view id, comparing both resource ids and the FIXED_ID values set on rows built
	 * in code. The first branch that matches handles the click.
	 */
	@Override
	public void onClick(View view) {		
		if (view.getId() == IdRes.main_contact_add_elrania) {
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickFindAddFriendsButton", 0L); 
			Intent intent = new Intent(activity, FindFriendActivity.class);
			activity.startActivity(intent);	
		} else if (view.getId() == IdRes.main_contact_add_phonebook) {
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickContactsAddBtn", 0L);
			ContactManager.openSystemContactInsert(activity);
			return;
		} else if (view.getId() == IdRes.rl_invite_friends){
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickInviteFriendsItem", 0L);
			String userNickName = MyProfileManager.getMyProfile().getFullName();
			// An empty profile name opens the name dialog first, and the invite screen launches
			// only after the user confirms.
			if(userNickName.isEmpty()) {
				InviteFriendUtil.showNameInputDialog(activity, new DoneCallback() {
					@Override
					public void onConfirmed() {
						InviteFirstActivity.launch(getActivity(LayoutContacts.this));
					}
				});
			} else {
				InviteFirstActivity.launch(activity);
			}
		} else if (view.getId() == IdRes.contacts_elrania_profile_layout) {
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickMyProfile", 0L);
			ProfileActivity.launch(activity, 1);
		} else if(view.getId() == IdRes.contacts_elrania_no_user_private_phone) {
			if (GaldeRiaNumberManager.getInstance().hasAvailableNumber()) {
				GaldeRiaItemOfMine privateNum = GaldeRiaNumberManager.getInstance().getUsableNumber();
				if(privateNum!=null){
				    DtUtil.getFormatedGaldeRiaNumber(privateNum.getPhoneNumber());
				}
				SharePhoneNumberActivity.start(activity);
			} else {
				Intent intent = new Intent(activity, GaldeRiaGetActivity.class);
				activity.startActivity(intent);
				return;
			}
		} else if(view.getId() == IdRes.rl_find_add_friends || view.getId() == IdRes.contacts_elrania_no_user_add){
			Intent intent = new Intent(activity, FindFriendActivity.class);
			activity.startActivity(intent);			
		} else if(view.getId() == IdRes.contacts_facebook_connect_to_facebook_layout) {
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickFacebookConnectBtn", 0L); 
			if(facebookConnectEnabled) {
				TZLog.d("NewLayoutContacts", "click connect to facebook");
				
				// Switches the window to pan mode when NetworkUtil.shouldAdjustPan says so, before
				// the refresh runs.
				if (NetworkUtil.shouldAdjustPan(activity)) {
					activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				}
				
				refresh();				
				facebookConnectEnabled = false;
				Message msg=new Message();
				msg.what=2;
				uiHandler.sendMessageDelayed(msg, 5000);
			}
		} else if (view.getId() == IdRes.contacts_elrania_no_user_gv) {
			Intent intent = new Intent(activity, TransferGVNumberActivity.class);
			activity.startActivity(intent);
			return;
		} else if(view.getId() == IdRes.iv_profile_share) {
			InviteFirstActivity.launch(activity);
		} else if(view.getId() == FIXED_ID_DIVIDER_ELRANIA){
			int sizeOfElraniaList = elraniaAdapter.getCount();
			// The divider toggles the contact adapter's active state. The sidebar appears on
			// expand only under the same rule as refreshElraniaAdapter: at least 20 contacts and
			// an index-bar number of at least 3.
			boolean dividerIsExpanded = elraniaSectionAdapter.isAdapterActive(elraniaAdapter);
			if (dividerIsExpanded) {
				if (sizeOfElraniaList >= 20) {
					elraniaSideBar.setVisibility(View.GONE);
				}
				
				applyDividerState(friendsDivider, elraniaAdapter, false);
			} else {
				if (sizeOfElraniaList >= 20) {
					// catalogs is the value refreshElraniaAdapter stored, which it computes
					// whenever the adapter holds 20 or more contacts, the same condition tested
					// here.
					if(DtUtil.getIndexBarNumber(catalogs) >= 3) {
						elraniaSideBar.setVisibility(View.VISIBLE);	
					} else {
						elraniaSideBar.setVisibility(View.GONE);
					}
				}

				applyDividerState(friendsDivider, elraniaAdapter, true);
			}
		} else if (view.getId() == FIXED_ID_FRIEND_REQUEST){
			Intent intent = new Intent(activity, FriendRequestsActivity.class);
			activity.startActivity(intent);
			// Clearing the stored flag before updateFriendRedTip removes the dot straight away,
			// not only on the next list build.
			LocalInfoPrefs.saveBooleanByKey(friendRequestRedTipKey, false);
			updateFriendRedTip();
		} else if(view.getId() == IdRes.search_contact_layout || view.getId() == IdRes.search_contact_edit) {
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickElraniaSearch", 0L);
			enterElraniaSearch();
		} else if(view.getId() == IdRes.main_contact_logout_facebook) {
			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickFacebookLogoutBtn", 0L);
		} else if(view.getId() == IdRes.add_name_continue) {
			KeyboardUtil.hideSoftInput(activity);
			// Writes the typed name to the profile, uploads it, dismisses the dialog and opens
			// ContactsFindFriends.
			MyProfileManager.getMyProfile().fullName = fullNameInput.getText().toString();
			ContactManager.uploadMyProfile2();
			addNameDialog.dismiss();
			Intent intent = new Intent(activity, ContactsFindFriends.class);
			activity.startActivity(intent);
		} else if(view.getId() == IdRes.contact_datatransfer_weburl_layout){
            Intent intent = new Intent(this.activity, WebViewActivity.class);
            intent.putExtra("title_text", this.activity.getResources().getString(StringIds.data_transfer_web_title));
            intent.putExtra("URL", AppInfo.getInstance().getRegisterCode());
            this.activity.startActivity(intent);
		} else if(view.getId() == FIXED_ID_PEOPLE_YOU_MAY_KNOW) {
			Intent intent = new Intent(activity, PeopleYouMayKnowActivity.class);
			activity.startActivity(intent);
			LocalInfoPrefs.saveBooleanByKey(peopleYouMayKnowRedTipKey, false);
			LocalInfoPrefs.saveBooleanByKey(peopleYouMayKnowDisplayTagKey, false);
			
			// The row update waits 200 ms through message 4 and runs after the new activity has
			// been started.
			uiHandler.sendEmptyMessageDelayed(4, 200);
		} else if(view.getId() == FIXED_ID_GROUP) {
			Intent intent = new Intent(activity, GroupActivity.class);
			activity.startActivity(intent);
			LocalInfoPrefs.saveBooleanByKey(groupRedTipKey, false);
			updateGroupRedTip();
		} else if(view.getId() == IdRes.contact_elrania_tv) {
			// The switch runs before setCurrentItem. If the page actually changes, onPageSelected
			// calls switchToElrania again, so the switch methods must stay safe to repeat.
			switchToElrania();
			viewPager.setCurrentItem(0, true);
		} else if(view.getId() == IdRes.contact_contacts_tv) {
			switchToPhonebook();
			viewPager.setCurrentItem(1, true);
		}
	}
	
	/**
	 * With more than one view on TabSwitcher's stack, it refreshes and returns false so the caller
	 * handles the back press. Otherwise an open search on the current page is closed and its text
	 * cleared. When no search is open, the app is marked as in background and the task is moved
	 * back instead of finishing.
	 */
	@Override
	public boolean onBackPressed() {
		
		if (TabSwitcher.viewStack.size()> 1) {
			refresh();
			return false;
		}
		
		LayoutContactsType currentType = getCurrentType();
		
		if (currentType == LayoutContactsType.ELRANIA) {
			if(elraniaSearchLayout != null &&
					elraniaSearchLayout.getVisibility() == View.VISIBLE) {
				KeyboardUtil.hideSoftInput(activity);
				elraniaSearchEdit.setText("");
				exitElraniaSearch();
				return true;
			}
		}
		if (currentType == LayoutContactsType.PHONEBOOK) {
			if(elraniaSearchLayout != null &&
					elraniaSearchLayout.getVisibility() == View.VISIBLE) {
				KeyboardUtil.hideSoftInput(activity);
				elraniaSearchEdit.setText("");
				exitPhonebookSearch();
				return true;
			}
		}	
		
		DTApplication.getInstance().setInBackground(true);
		activity.moveTaskToBack(true);
		return true;
	}
	
	/**
	 * Applies the pending refresh bit that matches the current page, then clears it. Bits for
	 * other pages stay set until that page is shown or switched to.
	 */
	public void onTabShown() {
		if (getCurrentType() == LayoutContactsType.FACEBOOK) {
			if (hasUiFlag(1<<2)) {
				refreshFacebookList();
				clearUiFlags(1<<2);
			}	
		} else if (getCurrentType() == LayoutContactsType.PHONEBOOK) {
			if (hasUiFlag(1<<1)) {
				refreshPhonebook();
				clearUiFlags(1<<1);
			}
		} else if (getCurrentType() == LayoutContactsType.ELRANIA) {
			if (hasUiFlag(1)) {
				refreshElraniaList();
				// The connected-flag cleanup runs only while a elrania refresh is pending. The
				// stored last call time is passed as the id to remove, then reset to 0.
				if (AppInfo.getInstance().isConnected()) {
					AppInfo.getInstance().setConnected(false);
					if (AppInfo.getInstance().getLastCallTime() > 0) {
						removeContactById(AppInfo.getInstance().getLastCallTime());
						AppInfo.getInstance().setLastCallTime(0);
					}
				}
				//clear add contact flag
				clearUiFlags(1);
			}
			
			if (this.isSearchVisible()) {
				this.elraniaSideBar.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Full elrania refresh, in this order: adapter and sidebar, then the header search row, then
	 * the no-user layout. Finally it hides the sidebar again if a search is open, since
	 * refreshElraniaAdapter may have shown it.
	 */
	public void refreshElraniaList(){
		new ElapsedTimer();
		
		TZLog.d("NewLayoutContacts", "refreshElraniaList...");
		
		if (elraniaHeaderImage != null) {
			elraniaHeaderImage.setVisibility(View.GONE);
		}
		
		refreshElraniaAdapter();
		
		int sizeOfElraniaList = ContactDataMgr.getInstance().getElraniaContactCount();

		if(sizeOfElraniaList  > 10) {
			// The header is inflated once. An existing header keeps its current visibility here,
			// unlike updateElraniaSearchHeader which always shows it above 10 contacts.
			if (this.elraniaSearchHeader == null) {
				addElraniaSearchHeader();
				this.elraniaSearchHeader.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.elraniaSearchHeader != null) {
				elraniaSearchHeader.setVisibility(View.GONE);
			} 
		} 
		
		this.updateNoUserLayout();
		
		this.hideSideBarIfSearching();
	}
	
	/**
	 * Removes the first search result whose user id matches, working on a copy of the adapter's
	 * list and setting that copy back. The break right after the removal stops the for-each loop
	 * from going on over the changed list. Nothing happens before a search has produced an
	 * adapter.
	 */
	public void removeContactById(long userId) {
		ContactAppUserAdapter searchAdapter = this.elraniaSearchAdapter;
		if (searchAdapter != null) {
			ArrayList<ContactListItemModel> contactListItemModels = searchAdapter.copyContacts();
			for (ContactListItemModel contactListItemModel : contactListItemModels) {
				if (contactListItemModel.getUserId() == userId) {
					contactListItemModels.remove(contactListItemModel);
					break;
				}
			}
			this.elraniaSearchAdapter.setContacts(contactListItemModels);
			this.elraniaSearchAdapter.notifyDataSetChanged();
		}
	}
	
	public void refreshFacebookList() {
		TZLog.d("NewLayoutContacts", "refreshFacebookList");
	}
	
	/**
	 * Any posted VoidModel event reruns the contact permission guide. When the guide reports
	 * granted, the runtime request follows, and a grant there loads the phonebook.
	 */
	@Subscribe
	public void triggerRefreshUIByEventBus(VoidModel event) {
		RequestContactsUtilKt.requestContactsGuide(ContactsScene.DefaultPhoneBook, new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean granted) {
				if (granted) {
					requestContactsPermission(LayoutContacts.this);
				}
				return null;
			}
		});
	}

	/**
	 * Shows the friend request row only while the request list is non-empty. initElraniaSideBar
	 * uses the same test when it computes its row offset.
	 */
	public void updateFriendRequestEntry() {
		if (InviteFriendMgr.getInstance().getFriendRequestList().size() > 0) {
			elraniaSectionAdapter.setViewActive(friendRequestItem, true);
		} else {
			elraniaSectionAdapter.setViewActive(friendRequestItem, false);
		}
	}
	
	/**
	 * These tip methods reapply a stored red-tip flag to its dot. They assume the matching
	 * init*Entry method has already bound the dot view.
	 */
	public void updateFriendRedTip() {
		boolean showTip = LocalInfoPrefs.getLocalBoolean(friendRequestRedTipKey);
		friendRequestRedTip.setVisibility(showTip ? View.VISIBLE : View.GONE);
	}
	
	public void updateGroupRedTip() {
		boolean showTip = LocalInfoPrefs.getLocalBoolean(groupRedTipKey);
		groupRedTip.setVisibility(showTip ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * The people-you-may-know row is active only while the display tag, which defaults to true, is
	 * set and the follow list for the UI is non-empty.
	 */
	public void updateFollowEntry(){
		TZLog.i("NewLayoutContacts", "FollowListMgr.getInstance().getValidFollowListForUI().size() = " + FollowListManager.getInstance().getValidFollowListForUI().size());
		if (LocalInfoPrefs.getLocalBooleanWithDefault(peopleYouMayKnowDisplayTagKey, true) && FollowListManager.getInstance().getValidFollowListForUI().size() > 0) {
			elraniaSectionAdapter.setViewActive(peopleYouMayKnowItem, true);
		} else {
			elraniaSectionAdapter.setViewActive(peopleYouMayKnowItem, false);
		}
	}
	
	public void updatePeopleYouMayKnowTip() {
		boolean showTip = LocalInfoPrefs.getLocalBoolean(peopleYouMayKnowRedTipKey);
		peopleYouMayKnowRedTip.setVisibility(showTip ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Puts the latest contact list into the phonebook adapter, creating the adapter on first use,
	 * and rebuilds the sidebar index. With no contacts, the empty tip shows at once, without the
	 * loading check that refreshPhonebookListView makes. The spinner is hidden on every path past
	 * the null check.
	 */
	public void refreshPhonebook() {
		TZLog.i("NewLayoutContacts", "refreshPhoneBook begin");
		
		if (phonebookContentLayout == null) return;
		
		ArrayList<ContactListItemModel> contacts = ContactDataMgr.getInstance().getContactList();
		if (contacts.size() > 0) {
			this.noContactTip.setVisibility(View.GONE);
			this.phonebookContentLayout.setVisibility(View.VISIBLE);
			
			ContactAllAdapter2 adapter = this.phonebookAdapter;
			if (adapter == null) {
				phonebookAdapter = new ContactAllAdapter2(activity, contacts);
				phonebookAdapter.setHeaderView(phonebookSearchHeader);
				this.phonebookListView.setAdapter(phonebookAdapter);
				phonebookListView.setOnScrollListener(phonebookAdapter);
			} else {
				adapter.setContacts(contacts);
				this.phonebookAdapter.notifyDataSetChanged();
			}
			refreshPhonebookSections();
		} else {
			TZLog.d("NewLayoutContacts", "refreshPhoneBookList = 0");
			this.noContactTip.setVisibility(View.VISIBLE);
			this.phonebookContentLayout.setVisibility(View.GONE);
		}
		phonebookLoading.setVisibility(View.GONE);
	}

	/**
	 * Returns false, so touches passed here are not consumed.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		return false;
	}
	
	
	/**
	 * Serves the fixed list of page views built by the constructor. instantiateItem adds the
	 * stored view at child index 0 and returns the view itself as the page key, so
	 * isViewFromObject compares references.
	 */
	public static class ContactsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener	{
		public List<View> pages;
		public LayoutContacts owner;
		
		public ContactsPagerAdapter(List<View> pages, LayoutContacts owner) {
			this.pages = pages;
			this.owner = owner;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// position indexes the constructor's list, 0 for the elrania view and 1 for the
			// phonebook view.
			View v = pages.get(position);
			((ViewPager) container).addView(v, 0);
			return v;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (View) object;
		}

		@Override
		public void onPageSelected(int index) {
			// Page 0 maps to elrania and page 1 to phonebook, matching the order the constructor
			// adds them.
			if (index == 0) {
				LayoutContacts.switchToElraniaFromPager(owner);
			} else if (index == 1){
				LayoutContacts.switchToPhonebookFromPager(owner);
			}
		}
		
		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
		}
	}

	//phonebook search thread
	public class PhonebookSearchTask implements Runnable {
		/**
		 * results is written on the worker thread and read in the posted runnable; the post makes
		 * the UI thread see the finished list.
		 */
		public ArrayList<ContactListItemModel> results;
		public String key;
		public ArrayList<ContactListItemModel> contacts;
		
		public PhonebookSearchTask(String s, ArrayList<ContactListItemModel> contacts) {
			this.key = s;
			this.contacts = contacts;
		}
		
		@Override
		public void run() {
			TZLog.i("NewLayoutContacts", "SearchPhoneBookThread, run..." + key);
			// Filters off the UI thread, on the list reference the watcher captured when it was
			// created.
			results = DBContactManager.filterContacts(contacts, key);		
			
			LayoutContacts.getUiHandler(LayoutContacts.this).post(new Runnable() {

				@Override
				public void run() {
					// The search text was cleared while this search ran; keep the restored content.
					if (elraniaSearchEdit.getText().toString().trim().length() == 0) {
						phonebookSearchTaskRunning = null;
						return;
					}
					LayoutContacts.getSearchClearView(LayoutContacts.this).setVisibility(View.VISIBLE);
					LayoutContacts.getPhonebookSideBar(LayoutContacts.this).setVisibility(View.GONE);
					if(results.size() == 0) {
						LayoutContacts.getPhonebookListView(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getPhonebookSearchDefault(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getPhonebookSearchResultList(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getPhonebookSearchNullTip(LayoutContacts.this).setVisibility(View.VISIBLE);
					} else {
						LayoutContacts.getPhonebookListView(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getPhonebookSearchDefault(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getPhonebookSearchResultList(LayoutContacts.this).setVisibility(View.VISIBLE);
						LayoutContacts.getPhonebookSearchNullTip(LayoutContacts.this).setVisibility(View.GONE);

						// Each result set gets a new adapter, which replaces whatever an earlier
						// search showed.
						LayoutContacts.setPhonebookSearchAdapter(LayoutContacts.this,
								new ContactAllAdapter2(LayoutContacts.getActivity(LayoutContacts.this), results));
						LayoutContacts.getPhonebookSearchResultList(LayoutContacts.this).setAdapter(LayoutContacts.getPhonebookSearchAdapter(LayoutContacts.this));
						// Scrolling the results hides the keyboard.
						LayoutContacts.getPhonebookSearchResultList(LayoutContacts.this).setOnScrollListener(new AbsListView.OnScrollListener() {
							
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								KeyboardUtil.hideSoftInput(LayoutContacts.getActivity(LayoutContacts.this));								
							}
							
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							}
						});
					}
					
					// Starts the newest pending keyword if there is one, keeping a single search
					// in flight. Otherwise it marks the page idle, so the next keystroke starts a
					// search directly.
					if (pendingPhonebookSearchTask != null) {
						phonebookSearchTaskRunning = pendingPhonebookSearchTask;
						pendingPhonebookSearchTask = null;
						TaskExecutor.getInstance().execute(phonebookSearchTaskRunning);
					} else {
						phonebookSearchTaskRunning = null;
					}
				}
			});			
		}
	}
	
	/**
	 * Turns each change in the shared edit into either a reset of the phonebook page or a queued
	 * search.
	 */
	public class PhonebookSearchWatcher implements TextWatcher {
		public String keyword;
		/**
		 * The contact list reference is captured once, when initPhonebookViews builds the watcher.
		 */
		public ArrayList<ContactListItemModel> contacts = ContactDataMgr.getInstance().getContactList();
		
		public PhonebookSearchWatcher() {
		}
			
		@Override
		public void afterTextChanged(Editable s) {
			System.currentTimeMillis();
			keyword = s.toString().trim();
			
			// An empty keyword drops any pending search and restores the full list. The reset goes
			// through TaskExecutor and is then posted to uiHandler, so it runs later on the UI
			// thread, not inside this callback. A search still in flight then finds the edit empty
			// and leaves the restored list alone.
			if (keyword == null || keyword.length() == 0) {
				//show all contacts;
				pendingPhonebookSearchTask = null;
				TaskExecutor.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						LayoutContacts.getUiHandler(LayoutContacts.this).post(new Runnable() {
							
							@Override
							public void run() {
								LayoutContacts.getSearchClearView(LayoutContacts.this).setVisibility(View.GONE);
								refreshPhonebookSections();
								
								LayoutContacts.getPhonebookListView(LayoutContacts.this).setVisibility(View.VISIBLE);
								LayoutContacts.getPhonebookSearchDefault(LayoutContacts.this).setVisibility(View.VISIBLE);
								LayoutContacts.getPhonebookSearchNullTip(LayoutContacts.this).setVisibility(View.GONE);
								LayoutContacts.getPhonebookSearchResultList(LayoutContacts.this).setVisibility(View.GONE);
							}
						});
					}
				});
			} else {
				//keep only the latest keyword pending while a search is running
				pendingPhonebookSearchTask = new PhonebookSearchTask(keyword, contacts);
				// While a search is running, a keystroke only replaces the pending task; the
				// running task's callback starts it later.
				if (phonebookSearchTaskRunning == null) {
					phonebookSearchTaskRunning = pendingPhonebookSearchTask;
					pendingPhonebookSearchTask = null;

					TZLog.i("NewLayoutContacts", "post run ..." + keyword);
					TaskExecutor.getInstance().execute(phonebookSearchTaskRunning);
				}
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			System.currentTimeMillis();
		}
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	/**
	 * Elrania counterpart of PhonebookSearchWatcher. Its reset path also reapplies the sidebar
	 * rule, because a search hides the sidebar.
	 */
	public class ElraniaSearchWatcher implements TextWatcher {
		public String keyword;
		/**
		 * Same as the phonebook watcher: the elrania list reference is taken once at
		 * construction.
		 */
		public ArrayList<ContactListItemModel> contacts = ContactDataMgr.getInstance().getElraniaContactList();
		
		public ElraniaSearchWatcher() {
		}

		@Override
		public void afterTextChanged(Editable s) {
			keyword = s.toString().trim();
			TZLog.d("NewLayoutContacts", "afterTextChanged, inputContent:" + keyword);
			// Keeps focus in the shared edit after every change.
			elraniaSearchEdit.requestFocus();

			if (keyword == null || keyword.isEmpty()) {
				//show all contacts;
				LayoutContacts.setPendingElraniaSearchTask(LayoutContacts.this, null);
				TaskExecutor.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
				
						LayoutContacts.getUiHandler(LayoutContacts.this).post(new Runnable() {
							
							@Override
							public void run() {
								// The reset hides the clear button, restores the sidebar by rule,
								// and shows the list and the default area in place of any results.
								LayoutContacts.getSearchClearView(LayoutContacts.this).setVisibility(View.GONE);
								applyElraniaSideBarRule();
								
								LayoutContacts.getElraniaListView(LayoutContacts.this).setVisibility(View.VISIBLE);
								LayoutContacts.getElraniaSearchDefault(LayoutContacts.this).setVisibility(View.VISIBLE);
								LayoutContacts.getElraniaSearchNullTip(LayoutContacts.this).setVisibility(View.GONE);
								LayoutContacts.getElraniaSearchResultList(LayoutContacts.this).setVisibility(View.GONE);
							}
						});
					}
				});

			} else {
				//keep only the latest keyword pending while a search is running
				LayoutContacts.setPendingElraniaSearchTask(LayoutContacts.this, new ElraniaSearchTask(keyword, contacts));
				if (LayoutContacts.getElraniaSearchTask(LayoutContacts.this) == null) {
					LayoutContacts.setElraniaSearchTask(LayoutContacts.this, LayoutContacts.getPendingElraniaSearchTask(LayoutContacts.this));
					LayoutContacts.setPendingElraniaSearchTask(LayoutContacts.this, null);
					TaskExecutor.getInstance().execute(LayoutContacts.getElraniaSearchTask(LayoutContacts.this));
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

	//elrania search thread
	public class ElraniaSearchTask implements Runnable {
		/**
		 * The elrania counterpart of PhonebookSearchTask, filtering in the background and
		 * updating views only in the posted runnable.
		 */
		public ArrayList<ContactListItemModel> results;
		public String key;
		public ArrayList<ContactListItemModel> contacts;

		public ElraniaSearchTask(String s, ArrayList<ContactListItemModel> contacts) {
			this.key = s;
			this.contacts = contacts;
		}

		@Override
		public void run() {
			// Filters the list that ElraniaSearchWatcher captured at creation, on the worker
			// thread.
			results = DBContactManager.filterContacts(contacts, key);		
			TZLog.d("NewLayoutContacts", "searchedList size:" + results.size());

			LayoutContacts.getUiHandler(LayoutContacts.this).post(new Runnable() {
				@Override
				public void run() {
					// The search text was cleared while this search ran; keep the restored content.
					if (elraniaSearchEdit.getText().toString().trim().length() == 0) {
						LayoutContacts.setElraniaSearchTask(LayoutContacts.this, null);
						return;
					}

					LayoutContacts.getSearchClearView(LayoutContacts.this).setVisibility(View.VISIBLE);
					LayoutContacts.getElraniaSideBar(LayoutContacts.this).setVisibility(View.GONE);
					
					if(results.size() == 0) {
						LayoutContacts.getElraniaListView(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getElraniaSearchDefault(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getElraniaSearchResultList(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getElraniaSearchNullTip(LayoutContacts.this).setVisibility(View.VISIBLE);
						
					} else {
						LayoutContacts.getElraniaListView(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getElraniaSearchDefault(LayoutContacts.this).setVisibility(View.GONE);
						LayoutContacts.getElraniaSearchResultList(LayoutContacts.this).setVisibility(View.VISIBLE);
						LayoutContacts.getElraniaSearchNullTip(LayoutContacts.this).setVisibility(View.GONE);
						
						// A new adapter per result set replaces whatever an earlier search showed,
						// and removeContactById later edits this adapter.
						LayoutContacts.setElraniaSearchAdapter(LayoutContacts.this, new ContactAppUserAdapter(LayoutContacts.getActivity(LayoutContacts.this), results));
						LayoutContacts.getElraniaSearchResultList(LayoutContacts.this).setAdapter(LayoutContacts.getElraniaSearchAdapter(LayoutContacts.this));
						LayoutContacts.getElraniaSearchResultList(LayoutContacts.this).setOnScrollListener(new AbsListView.OnScrollListener() {
							
							@Override
							public void onScrollStateChanged(AbsListView view, int scrollState) {
								KeyboardUtil.hideSoftInput(LayoutContacts.getActivity(LayoutContacts.this));
							}
							
							@Override
							public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
							}
						});
					}
					
					// Starts the newest pending keyword if there is one; otherwise it clears the
					// running slot, so the next keystroke starts a search directly.
					if (LayoutContacts.getPendingElraniaSearchTask(LayoutContacts.this) != null) {
						LayoutContacts.setElraniaSearchTask(LayoutContacts.this, LayoutContacts.getPendingElraniaSearchTask(LayoutContacts.this));
						LayoutContacts.setPendingElraniaSearchTask(LayoutContacts.this, null);
						TaskExecutor.getInstance().execute(LayoutContacts.getElraniaSearchTask(LayoutContacts.this));
					} else {
						LayoutContacts.setElraniaSearchTask(LayoutContacts.this, null);
					}
				}
			});	
		}	
	}
}
