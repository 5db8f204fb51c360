/*
 * Shows a searchable list of countries parsed from a string-array resource, lets the user pick
 * one, and returns the chosen name and code to the caller as the activity result. Callers launch
 * it through one of the static start methods, which put the current selection into the intent.
 * onCreate loads the list, reads those extras, then builds views and listeners in that order,
 * because the content adapter needs both the loaded list and the selection. Typing in the search
 * box hands a SearchTask to TaskExecutor, and its matches come back through the handler, which
 * also sets the result and finishes the activity after a row is clicked. Static accessors give the
 * inner classes and anonymous listeners their way to the activity's fields.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.ui.adapter.CountryAdapter;
import app.ui.adapter.ContactBaseAdapter;
import app.analytics.AnalyticsLogger;
import app.util.KeyboardUtil;
import app.util.TaskExecutor;
import app.resources.ArrayResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import java.util.ArrayList;
import java.util.Iterator;

import me.elrania.app.im.datatype.DTCountryCode;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.view.NewContactsSideBar;
import me.syvovik.app.im.log.TZLog;

public class SelectCountryActivity extends DTActivity {
    public LinearLayout backLayout;
    public EditText searchEdit;
    public TextWatcher searchWatcher;
    public TextView searchEmptyView;
    public ImageView clearButton;
    public FrameLayout contentFrame;
    public FrameLayout searchFrame;
    public ListView contentList;
    public NewContactsSideBar contentSideBar;
    public TextView contentPopView;
    public ListView searchList;
    public NewContactsSideBar searchSideBar;
    public TextView searchPopView;
    public LinearLayout rootLayout;

    public AdapterView.OnItemClickListener searchItemClickListener;

    public CountryAdapter contentAdapter;
    public CountryAdapter searchAdapter;
    public Activity activity;

    /**
     * Selected country name; it starts from the intent extra and is overwritten by a row click
     * just before the result is built.
     */
    public String countryName;
    public String countryCode;

    /**
     * Every parsed entry from the resource, including those marked G20; the content adapter shows
     * this list and each search task filters it.
     */
    public ArrayList<DTCountryCode> countryList;
    public String[] catalogs;

    /**
     * Written by updateSideBar; the layout listener reads it to decide whether the content side
     * bar may reappear once the keyboard closes.
     */
    public boolean sideBarVisible = false;

    /**
     * Extra keys shared by the start methods, onCreate and the result intent, so the caller reads
     * its result under the same keys it sent.
     */
    private static String SELECT_COUNTRY_NAME = "CountryName";
    private static String SELECT_COUNTRY_CODE = "CountryCode";
    private static String REQUEST_CODE = "RequestCode";
    private static String COUNTRY_NAME_ONLY = "countryNameOnly";

    /**
     * Passed to every setTopUpEnabled call on both adapters, and chooses the first side-bar label
     * in initViews.
     */
    public boolean isG20Request = false;

    //start the select country activity
    public static void startForResult(Activity activity, String curCountryName, int requestCode) {
        // Only the name is sent, so onCreate reads a null country code and a request code of -1
        // until the user clicks a row.
        TZLog.d("SelectCountryActivity", "SelectContryActivity start countryName = " + curCountryName);
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra(SELECT_COUNTRY_NAME, curCountryName);
        activity.startActivityForResult(intent, requestCode);
    }
    
    /**
     * Sends the current name plus the isBlindCheck flag under the name-only key; no code or
     * request-code extra is added, so both take their defaults in onCreate.
     */
    public static void startCountryNameOnly(Activity activity, String curCountryName, int requestCode, boolean isBlindCheck) {
        TZLog.d("SelectCountryActivity", "SelectContryActivity start countryName = " + curCountryName);
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra(SELECT_COUNTRY_NAME, curCountryName);
        intent.putExtra(COUNTRY_NAME_ONLY, isBlindCheck);
        activity.startActivityForResult(intent, requestCode);
    }

    //start the select country activity with user current country code
    public static void startWithCode(Activity activity, String curCountryName, String curCountryCode, int requestCode) {
        // Unlike the other starters, this one also writes the request code as an extra, so
        // onCreate can compare it with 200; the same number is used as the activity request code.
        TZLog.d("SelectCountryActivity", "SelectContryActivity start countryName = " + curCountryName + " countryCode = " + curCountryCode);
        Intent intent = new Intent(activity, SelectCountryActivity.class);
        intent.putExtra(SELECT_COUNTRY_NAME, curCountryName);
        intent.putExtra(SELECT_COUNTRY_CODE, curCountryCode);
        intent.putExtra(REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Countries are loaded before extras are read and views are built, because setListeners
     * creates the content adapter from countryList, countryName and countryCode. The soft input
     * mode keeps the keyboard hidden on entry and resizes the window when it opens, so the root
     * layout's height changes with the keyboard.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.activity_select_country);

        loadCountries();

        Intent intent = getIntent();
        countryName = intent.getStringExtra(SELECT_COUNTRY_NAME);
        countryCode = intent.getStringExtra(SELECT_COUNTRY_CODE);
        // Falls back to -1 when the extra is absent, as with startForResult and
        // startCountryNameOnly.
        int requestCode = intent.getIntExtra(REQUEST_CODE, -1);
        isG20Request = (requestCode == 200);
        isG20Request = false;
        boolean countryNameOnly = intent.getBooleanExtra(COUNTRY_NAME_ONLY, false);
		// Kept so the static getActivity accessor can hand this activity to adapters and keyboard
		// helpers from inner classes.
		activity = this;
        initViews();
        setListeners();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

    /**
     * Finds every view and attaches the click listener; it has to run before setListeners, which
     * dereferences these fields.
     */
    public final void initViews() {
        backLayout = (LinearLayout)findViewById(IdRes.select_country_back);

        searchEdit = (EditText)findViewById(IdRes.search_contact_edit);
        searchWatcher = new SearchWatcher();
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.addTextChangedListener(new SearchWatcher());
        searchEmptyView = (TextView)findViewById(IdRes.select_country_search_null);

        clearButton = (ImageView)findViewById(IdRes.iv_search_clear);

        contentFrame = (FrameLayout)findViewById(IdRes.select_country_content);
        searchFrame = (FrameLayout)findViewById(IdRes.select_country_search);

        contentList = (ListView)findViewById(IdRes.select_country_content_list);
        contentSideBar = (NewContactsSideBar) findViewById(IdRes.select_country_content_sidebar);
        String[] sideBarCatalogs = contentSideBar.getCataLogs();
        // Sets the first entry of the side bar's catalog array to "*" for a G20 request and to
        // "G20" otherwise.
        if (isG20Request) {
            sideBarCatalogs[0] = "*";
        } else {
            sideBarCatalogs[0] = "G20";
        }
        contentPopView = (TextView)findViewById(IdRes.select_country_content_pop);
        searchList = (ListView)findViewById(IdRes.select_country_search_list);
        searchSideBar = (NewContactsSideBar)findViewById(IdRes.select_country_search_sidebar);
        searchPopView = (TextView)findViewById(IdRes.select_country_search_pop);
        searchEmptyView = (TextView)findViewById(IdRes.select_country_search_null);
        rootLayout = (LinearLayout)findViewById(IdRes.root_view);

        // A single listener instance serves both the full list and the search list.
        searchItemClickListener = new ItemClickListener();
        contentList.setOnItemClickListener(searchItemClickListener);
        searchList.setOnItemClickListener(searchItemClickListener);
    }

    //load countries from the country code string array
    public final void loadCountries(){

        // Each non-empty resource line has the form name#code, and a leading '*' marks a G20
        // country; for example "*Alpha#12" gives name "Alpha", code "12" and isG20 true, while
        // "Beta#7" gives isG20 false. A non-empty line without '#' throws
        // ArrayIndexOutOfBoundsException at split("#")[1].
        countryList = new ArrayList<DTCountryCode>();

        Resources res = getResources();
        String [] countryLines = res.getStringArray(ArrayResIds.country_codes);

        for(int i = 0;i < countryLines.length;i++) {
            String countryLine = countryLines[i];

            // Null or empty entries are skipped rather than parsed, so they never produce a list
            // item.
            if ((countryLine == null) || (countryLine.isEmpty())) {
                continue;
            }

            DTCountryCode countryCode = new DTCountryCode();
            if (countryLine.startsWith("*")) {
                countryCode.isG20 = true;
                countryCode.countryName = countryLine.split("#")[0].substring(1);
            } else {
                countryCode.isG20 = false;
                countryCode.countryName = countryLine.split("#")[0];
            }
            // With more than one '#', only the text between the first and second separator becomes
            // the code.
            countryCode.countryCode = countryLine.split("#")[1];
            countryList.add(countryCode);
        }

        // Logs each parsed name for debugging; the list itself is not changed.
        for (Iterator<DTCountryCode> iterator = countryList.iterator(); iterator.hasNext();) {
            DTCountryCode country = iterator.next();
            TZLog.d("SelectCountryActivity", "name:" + country.countryName);
        }
    }

    /**
     * Wires all user interaction and creates the content adapter; it expects initViews to have set
     * every view field and loadCountries to have filled countryList.
     */
    public final void setListeners(){
    	backLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                KeyboardUtil.hideSoftInput(getActivity(SelectCountryActivity.this), getSearchEdit(SelectCountryActivity.this));
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
            }
        });

    	// Focus goes to the search box, but the keyboard is hidden straight away; it opens only
    	// when the box is clicked.
    	searchEdit.setFocusable(true);	
    	searchEdit.requestFocus();
    	searchEdit.setFocusableInTouchMode(true);
    	KeyboardUtil.hideSoftInput(activity, searchEdit);
    	
    	searchEdit.setHint(StringIds.select_country_hint);
    	searchEdit.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
    			KeyboardUtil.showSoftInput(getActivity(SelectCountryActivity.this), getSearchEdit(SelectCountryActivity.this));
    			AnalyticsLogger.getInstance().logEventWithValue("contactTabView", "clickContactsSearch", 0L);
    		}	
    	});

    	// setup select country display adapter for listview
    	if (contentAdapter == null) {
            // The null check keeps a second call from replacing the adapter that the list already
            // shows.
            TZLog.d("SelectCountryActivity", "setListener, mSelectCountryDisplayAdapter == null");
            contentAdapter = new CountryAdapter(activity, countryList);
            contentAdapter.setTopUpEnabled(isG20Request);
            contentAdapter.setSelectedCountryName(countryName);
            contentAdapter.setSelectedCountryCode(countryCode);
			contentList.setAdapter(contentAdapter);
		}

        // Runs after the adapter is set because updateSideBar counts its rows.
        updateSideBar(contentAdapter,contentSideBar,catalogs);

    	searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed; returning false for any other action leaves
				// it to the editor's default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    KeyboardUtil.hideActivitySoftInput(getActivity(SelectCountryActivity.this));
                    return true;
                }
				return false;
			}
		});
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text triggers the watchers' empty-query path, which restores the
                // full list; message 2 then reopens the keyboard after 100 ms.
                getSearchEdit(SelectCountryActivity.this).setText("");
                getSearchEdit(SelectCountryActivity.this).setHint(StringIds.select_country_hint);
                getHandler(SelectCountryActivity.this).sendEmptyMessageDelayed(2, 100);
            }
        });
        searchEdit.addTextChangedListener(new SearchWatcher());

        contentSideBar.setTextView(contentPopView);
        contentSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // A position of -1 leaves the list where it is.
                int position = getContentAdapter(SelectCountryActivity.this).getPositionForSectionName(s);
                if (position != -1) {
                    getContentList(SelectCountryActivity.this).setSelection(position);
                }
            }
        });
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // hide the side bar while the soft keyboard takes up the screen
                int heightDiff = getRootLayout(SelectCountryActivity.this).getRootView().getHeight() - getRootLayout(SelectCountryActivity.this).getHeight();
                // If the root view is 1920 pixels tall and rootLayout 1100, the difference of 820
                // exceeds 100 and the side bar is hidden. Otherwise it is shown again only if
                // updateSideBar last marked it visible, so a side bar hidden for a short list
                // stays hidden after the keyboard closes.
                if (heightDiff > 100) {
                    getContentSideBar(SelectCountryActivity.this).setVisibility(View.INVISIBLE);
                } else {
                    if(isSideBarVisible(SelectCountryActivity.this)) {
                        getContentSideBar(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        searchSideBar.setTextView(searchPopView);
        searchSideBar.setOnTouchingLetterChangedListener(new NewContactsSideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {

                // Same lookup as the content side bar, made against the search adapter and list.
                int position = getSearchAdapter(SelectCountryActivity.this).getPositionForSectionName(s);
                if (position != -1) {
                    getSearchList(SelectCountryActivity.this).setSelection(position);
                }

            }
        });
    }

    /**
     * Hides the side bar when the adapter has fewer than 20 rows, for example 15, and also when
     * DtUtil counts fewer than 3 index entries in the catalogs built from the adapter; otherwise
     * it shows it. sideBarVisible records the outcome for the layout listener.
     */
    public final void updateSideBar(ContactBaseAdapter adapter,NewContactsSideBar sideBar,String [] catalogs) {
        if(adapter.getCount() < 20){
            sideBar.setVisibility(View.GONE);
            sideBarVisible = false;
            return;
        }

        String [] catalogsTemp = DtUtil.getCatalogForSideBar(adapter);

        catalogs = catalogsTemp;
        sideBar.setCatalogs(catalogs);
        // "G20" is placed in front of the catalogs computed from the adapter.
        sideBar.prependCatalog("G20");

        if (DtUtil.getIndexBarNumber(catalogs) < 3) {
            sideBar.setVisibility(View.GONE);
            sideBarVisible = false;
        } else {
            sideBar.setVisibility(View.VISIBLE);
            sideBarVisible = true;
        }
    }

    /**
     * Created while the activity is constructed, so it is bound to the main thread's looper.
     * Message 1 returns the current selection and closes; message 2 opens the keyboard. Search
     * tasks also post their view updates here.
     */
    public Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
                case 1: {
                    // The result carries whatever countryName and countryCode hold when the
                    // message is handled; ItemClickListener sets both right before it sends
                    // message 1.
                    Intent intent = new Intent();
                    intent.putExtra(SELECT_COUNTRY_NAME, getCountryName(SelectCountryActivity.this));
                    intent.putExtra(SELECT_COUNTRY_CODE, getCountryCode(SelectCountryActivity.this));
                    setResult(Activity.RESULT_OK, intent);
                    KeyboardUtil.hideSoftInput(SelectCountryActivity.this, getSearchEdit(SelectCountryActivity.this));
                    finish();
                }break;
                case 2:{
                    KeyboardUtil.showActivitySoftInput(SelectCountryActivity.this);
                }break;
            }
        }
    };

    /**
     * currentSearch is the task whose result may update the views; pendingSearch holds at most one
     * newer query and is replaced on every keystroke, so intermediate queries are dropped rather
     * than queued.
     */
    public SearchTask currentSearch = null;
    public SearchTask pendingSearch =null;

    /**
     * Filters a country list by one query and posts the outcome to the handler; only the task
     * equal to currentSearch may update the views, and it starts the pending task when it
     * finishes.
     */
    public class SearchTask implements Runnable {
        public String query;
        public ArrayList<DTCountryCode> countries;
        public ArrayList<DTCountryCode> results = new ArrayList<DTCountryCode>();

        public SearchTask(String query, ArrayList<DTCountryCode> countries) {
            this.query = query;
            this.countries = countries;
        }

        public void run() {
            // Emptied first so a run never shows matches left from an earlier run of the same
            // task.
            results.clear();

            boolean isNumber = false;
            String pattern = "\\d+";
            // A query made only of digits is matched against codes, anything else against names;
            // for example "44" searches codes, while "ger" or "4a" search names.
            if(query.matches(pattern)) {
                isNumber = true;
            } else {
                isNumber = false;
            }
            for (DTCountryCode oneCountry : countries) {
                DTCountryCode clone = (DTCountryCode) oneCountry.clone();
                String code = clone.countryCode;
                String name = clone.countryName;
                // Entries marked G20 are left out of search results, so they can be chosen only
                // from the full list.
                if (clone.isG20) {
                    continue;
                }
                if(isNumber) {
                    // Matching is a case-insensitive substring test, so "IA" and "ia" match the
                    // same names.
                    if (code.toLowerCase().indexOf(query.toLowerCase()) != -1) {
                        results.add(clone);
                    }
                } else {
                    if (name.toLowerCase().indexOf(query.toLowerCase()) != -1) {
                        results.add(clone);
                    }
                }
            }

            // The filtering finishes before anything is posted, so the views are touched only
            // inside the runnable that runs on the handler's thread.
            getHandler(SelectCountryActivity.this).post(new Runnable() {
                @Override
                public void run() {
                    // A superseded task returns here without touching the views or starting the
                    // pending one; clearing the text, which sets currentSearch to null, causes
                    // this.
                    if (currentSearch != SearchTask.this) {
                        return;
                    }
                    getClearButton(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                    getContentFrame(SelectCountryActivity.this).setVisibility(View.GONE);
                    getSearchFrame(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                    // With no matches the empty view replaces the list; in both branches the
                    // search side bar stays hidden.
                    if (results.size() == 0) {
                        getSearchList(SelectCountryActivity.this).setVisibility(View.GONE);
                        getSearchEmptyView(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                        getSearchSideBar(SelectCountryActivity.this).setVisibility(View.GONE);
                    } else {
                        getSearchEmptyView(SelectCountryActivity.this).setVisibility(View.GONE);
                        getSearchList(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                        getSearchSideBar(SelectCountryActivity.this).setVisibility(View.GONE);

                        // The first search with matches creates the search adapter with headers
                        // off; later searches reuse it, swap in the new results and refresh it.
                        if (getSearchAdapter(SelectCountryActivity.this) == null) {
                            setSearchAdapter(SelectCountryActivity.this, new CountryAdapter(getActivity(SelectCountryActivity.this), results));
                            getSearchAdapter(SelectCountryActivity.this).setTopUpEnabled(isG20Request(SelectCountryActivity.this));
                            getSearchAdapter(SelectCountryActivity.this).setSelectedCountryName(getCountryName(SelectCountryActivity.this));
                            getSearchAdapter(SelectCountryActivity.this).setSelectedCountryCode(getCountryCode(SelectCountryActivity.this));
                            getSearchAdapter(SelectCountryActivity.this).setShowHeaders(false);
                            getSearchList(SelectCountryActivity.this).setAdapter(getSearchAdapter(SelectCountryActivity.this));
                        }else{
                            getSearchAdapter(SelectCountryActivity.this).setTopUpEnabled(isG20Request(SelectCountryActivity.this));
                            getSearchAdapter(SelectCountryActivity.this).setCountries(results);
                            getSearchAdapter(SelectCountryActivity.this).setSelectedCountryName(getCountryName(SelectCountryActivity.this));
                            getSearchAdapter(SelectCountryActivity.this).setSelectedCountryCode(getCountryCode(SelectCountryActivity.this));
                            getSearchAdapter(SelectCountryActivity.this).setShowHeaders(false);
                            getSearchAdapter(SelectCountryActivity.this).notifyDataSetChanged();
                        }
                    }

                    // Runs the newest query typed while this task was filtering; without this step
                    // a query entered mid-search would never run.
                    if (pendingSearch != null) {
                        currentSearch = pendingSearch;
                        pendingSearch = null;
                        TaskExecutor.getInstance().execute(currentSearch);
                    } else {
                        currentSearch = null;
                    }
                }
            });
        }
    }

    /**
     * Turns each text change into either a new search or a reset to the full list.
     */
    public class SearchWatcher implements TextWatcher{
        public String lastQuery;
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            lastQuery = editable.toString();
            lastQuery = lastQuery.trim();
            // Trimming makes a query made only of spaces count as empty.
            if (lastQuery == null || lastQuery.length() == 0) {
                //no query, we change the content to default
                pendingSearch = null;
                currentSearch = null;
                // Clearing both task fields makes any running search discard its result when it
                // posts back; the reset of the views then reaches the handler by way of
                // TaskExecutor.
                TaskExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        getHandler(SelectCountryActivity.this).post(new Runnable() {
                            @Override
                            public void run() {
                                getSearchFrame(SelectCountryActivity.this).setVisibility(View.GONE);
                                getClearButton(SelectCountryActivity.this).setVisibility(View.GONE);
                                getContentFrame(SelectCountryActivity.this).setVisibility(View.VISIBLE);
                                getContentAdapter(SelectCountryActivity.this).setTopUpEnabled(isG20Request(SelectCountryActivity.this));
                                getContentAdapter(SelectCountryActivity.this).setSelectedCountryName(getCountryName(SelectCountryActivity.this));
                                getContentAdapter(SelectCountryActivity.this).setSelectedCountryCode(getCountryCode(SelectCountryActivity.this));
                                getContentAdapter(SelectCountryActivity.this).notifyDataSetChanged();
                            }
                        });
                    }
                });
            } else {
                // Each non-empty change replaces any waiting task; a new one starts at once only
                // when no search is running, otherwise the running task starts it when it posts
                // back.
                pendingSearch = new SearchTask(lastQuery, getCountryList(SelectCountryActivity.this));
                if (currentSearch == null) {
                    currentSearch = pendingSearch;
                    pendingSearch = null;
                    TaskExecutor.getInstance().execute(currentSearch);
                }
            }
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> emptyAdapterView, View view, int position, long l) {
            // The adapter is taken from the clicked list, so the same code works for full-list and
            // search-result rows.
            CountryAdapter adapter = (CountryAdapter) emptyAdapterView.getAdapter();
            Object object = adapter.getItem(position);
            // Items that are not DTCountryCode objects are ignored, and no result is sent.
            if (!(object instanceof DTCountryCode)) {
                return;
            }

            DTCountryCode code = (DTCountryCode) object;
            RadioButton radioButton = (RadioButton)view.findViewById(IdRes.country_item_radio);
            // Checks the row and refreshes the adapter at once so the choice shows before the
            // activity closes.
            if (!radioButton.isChecked()) {
				radioButton.setChecked(true);
				//set current selected country name
				adapter.setSelectedCountryName(code.countryName);
				adapter.notifyDataSetChanged();
			}
            // Both fields are set before message 1 is sent because the handler reads them to build
            // the result intent.
            setCountryName(SelectCountryActivity.this, code.countryName);
            setCountryCode(SelectCountryActivity.this, code.countryCode);
            Message msg = new Message();
            msg.what = 1;
            getHandler(SelectCountryActivity.this).sendMessage(msg);
        }
    }

    /**
     * Static accessors through which the inner classes and listeners reach the activity's fields;
     * each reads or writes one field, and each setter returns the value it assigns.
     */
    public static String getCountryName(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.countryName;
    }

    public static String setCountryName(SelectCountryActivity selectCountryActivity, String countryName) {
        return selectCountryActivity.countryName = countryName;
    }

    public static String getCountryCode(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.countryCode;
    }

    public static Handler getHandler(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.handler;
    }

    public static String setCountryCode(SelectCountryActivity selectCountryActivity, String countryCode) {
        return selectCountryActivity.countryCode = countryCode;
    }

    /**
     * Returns the raw ArrayList type; SearchTask's constructor takes it as
     * ArrayList<DTCountryCode> through an unchecked conversion.
     */
    public static ArrayList getCountryList(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.countryList;
    }

    public static ListView getSearchList(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.searchList;
    }

    public static TextView getSearchEmptyView(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.searchEmptyView;
    }

    public static NewContactsSideBar getSearchSideBar(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.searchSideBar;
    }

    /**
     * Null until the first search with matches creates the search adapter.
     */
    public static CountryAdapter getSearchAdapter(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.searchAdapter;
    }

    public static CountryAdapter setSearchAdapter(SelectCountryActivity selectCountryActivity, CountryAdapter countryAdapter) {
        return selectCountryActivity.searchAdapter = countryAdapter;
    }

    public static Activity getActivity(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.activity;
    }

    public static ListView getContentList(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.contentList;
    }

    public static LinearLayout getRootLayout(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.rootLayout;
    }

    public static EditText getSearchEdit(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.searchEdit;
    }

    public static NewContactsSideBar getContentSideBar(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.contentSideBar;
    }

    /**
     * Reflects the last updateSideBar decision, not the side bar's current visibility, which the
     * layout listener may have changed.
     */
    public static boolean isSideBarVisible(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.sideBarVisible;
    }

    public static FrameLayout getSearchFrame(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.searchFrame;
    }

    public static ImageView getClearButton(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.clearButton;
    }

    public static FrameLayout getContentFrame(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.contentFrame;
    }

    public static boolean isG20Request(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.isG20Request;
    }

    public static CountryAdapter getContentAdapter(SelectCountryActivity selectCountryActivity) {
        return selectCountryActivity.contentAdapter;
    }
}
