/*
 * Lets the user pick a US dial-in number by typing a three-digit area code, a six-digit area code
 * plus exchange, or a city name matched against US area codes. Typing runs the text watcher, which
 * toggles helper views through showOnlyViews and fills the city hint list; the OK button or a hint
 * tap sends a manual number request and starts a search timer. Search results, the result of
 * choosing a number and the timeout all return as EventBus events handled on the main thread,
 * between register in onCreate and unregister in onDestroy. The picked entry waits in
 * selectedNumber until the server confirms it.
 */
package me.elrania.app.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.areacode.manager.AreaCodeEntry;
import app.areacode.manager.AreaCodeManager;
import call.dialin.DialInNumberManager;
import app.data.setting.DialInNumberHolder;
import app.data.setting.RestCallHolder;
import app.data.setting.SpareModelI;
import app.core.AppInfo;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.elrania.app.im.util.DTTimer;
import me.elrania.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseDinActivity extends DTActivity implements View.OnClickListener {

    private static final String TAG = "ChooseDinActivity";

	public ListView filterListView;

	public ListView numberListView;

    /**
     * The progress bar while the user is looking for private numbers.
     */
    public ProgressBar progressBar;

    /**
     * Only message 1 is handled; the clear icon posts it after a delay so focus and keyboard
     * return after the text reset.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                focusInputAndShowKeyboard();
            }
        }

    };

	/**
	 * The adapter reads this field on every call, so replacing the list reference, as the result
	 * handler does, is enough for the next redraw.
	 */
	public ArrayList<DTDialInNumberInfo> dialInNumbers;
	
	public NumberAdapter numberAdapter;
	
	public ArrayAdapter<String> filterAdapter;
	
	/**
	 * hint list for area code
	 */
	public ArrayList<String>  hintList;

    public EditText inputEditText;

    public TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any edit shows the filter list first, so a new keystroke hides earlier number
			// results.
			switchListViews(filterListView, numberListView);
			
			// For one or two non-digit characters the branch below overrides this with the "please
			// more" text; empty text matches no later branch, so only the tip stays.
			if (s.length() < 3) {
				showOnlyViews(tipDetailLayout);
			}
			
        	if (s.toString().matches("[0-9]{1,}")) {//数字
        		
        		// "212" shows OK so the area-code search can be sent; "21" keeps only the tip.
        		if (s.length() > 2) {
        			showOnlyViews(okButton, clearButton, tipDetailLayout);
        		}
        		
        	} else { //非数字
        		
				if (s.length() > 2) {
					String str = s.toString();
					// Non-digit input of three or more characters, such as a city name, is looked
					// up among US area codes, and each match's text becomes one hint row.
					ArrayList<AreaCodeEntry> usaAreaCodeList = AreaCodeManager.getInstance().getUsAreaCodes(str);
					hintList.clear();
					for (AreaCodeEntry entry : usaAreaCodeList) {
						hintList.add(entry.toString());
					}
					// With no matches the filter list keeps its old adapter, but the no-match text
					// is what is shown.
					if (hintList.size() > 0) {
						filterAdapter = new ArrayAdapter<String>(ChooseDinActivity.this, LayoutRes.ls_simple_text_item, hintList);
						TZLog.i(TAG, "afterTextChanged called, the hintList Length is:   " + hintList.size());
						filterListView.setAdapter(filterAdapter);
						switchListViews(filterListView, numberListView);

						showOnlyViews(clearButton);
					} else {
						showOnlyViews(clearButton, noMatchCityText);
					}
        		} else if (s.length() > 0){
        			showOnlyViews(clearButton, pleaseMoreText);
        			filterListView.setAdapter(null);
        		}
        	}
			
		}
	};

	public TextView pleaseSelectText;

	public Button okButton;

	public TextView noResultText;

    /**
     * The timer that ends the wait when the user searches for a private number.
     */
	public DTTimer timer;

    public Button doneButton;

    public DTDialInNumberInfo selectedNumber;

    public TextView pleaseMoreText;

    public TextView noMatchCityText;

    public LinearLayout tipDetailLayout;

    public ImageView clearButton;

    public LinearLayout backLayout;
    
    /**
     * The views showOnlyViews may hide; the two lists, the input box and the back layout are left
     * out, so their visibility is handled separately.
     */
    public ArrayList<View> allViews;

	/**
	 * Static, so it holds no reference to the activity; the timeout reaches the activity only as a
	 * SpareModelI event.
	 */
	public static class SearchTimeoutListener implements DTTimer.OnTimerListener {

        @Override
		public void onTimer(DTTimer timer) {
            EventBus.getDefault().post(new SpareModelI());
		}
	}

    /**
     * Returns the first run of digits, or an empty string when there is none; "abc 212 x 9" gives
     * "212".
     */
    public final String extractFirstNumber(String str) {
    	
    	String ret = "";
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(str);
        if (matcher.find()) {
            ret = matcher.group(0);
        }
        
        return ret;
    }

    /**
     * Must run before anything else touches the view fields.
     */
    public final void initViews() {
        
        setContentView(LayoutRes.ls_activity_choose_din);
        
        allViews = new ArrayList<View>();
        tipDetailLayout = (LinearLayout) findViewById(IdRes.tipDetailMore);
        allViews.add(tipDetailLayout);
        
        pleaseSelectText = (TextView) findViewById(IdRes.textViewDINPleaseSelect);
        allViews.add(pleaseSelectText);
        
        noResultText = (TextView) findViewById(IdRes.textViewDINNoResult);
        allViews.add(noResultText);
        
        backLayout = (LinearLayout)findViewById(IdRes.din_ll_back);
        backLayout.setOnClickListener(this);

        doneButton = (Button) findViewById(IdRes.button_done_din);
        allViews.add(doneButton);
        
        doneButton.setOnClickListener(this);

        okButton = (Button) findViewById(IdRes.buttonOkDIN);
        allViews.add(okButton);
        
        okButton.setOnClickListener(this);

        inputEditText = (EditText) findViewById(IdRes.editTextDIN);

        clearButton = (ImageView) findViewById(IdRes.imageViewClearDIN);
        allViews.add(clearButton);
        
        clearButton.setOnClickListener(this);

        numberListView = (ListView) findViewById(IdRes.listViewDIN);
        filterListView = (ListView)findViewById(IdRes.listViewDINFilt);
        progressBar = (ProgressBar) findViewById(IdRes.progressBarDIN);
        allViews.add(progressBar);
        
        pleaseMoreText = (TextView) findViewById(IdRes.textViewPleaseMore);
        allViews.add(pleaseMoreText);
        
        noMatchCityText = (TextView) findViewById(IdRes.textViewNoMatchCity);
        allViews.add(noMatchCityText);
        
    }

    /**
     * Three to five digits send only the first three as an area code, exactly six send area code
     * plus exchange, and other input sends its first digit run if that has at least three digits.
     * "21255" sends "212", "212555" sends "212555", "Area 415" sends "415".
     */
    public void queryByInput() {
        AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "choose_din_by_code", null, 0L);
        String str = inputEditText.getText().toString();

        if (str.matches("[0-9]{1,}")) {//纯数字
        	if (str.length() == 3 || str.length() == 4 || str.length() == 5) {
        		quaryDINList(str.substring(0, 3));
        	} else if (str.length() == 6) {
        		quaryDINList(str);
        	}
        } else {
			String firstNumber = extractFirstNumber(str);
			if (firstNumber.length() > 2) {
				quaryDINList(firstNumber);
			}
        }
        // The progress bar and timer start whichever branch ran, including input that sent no
        // request; the timer's event later brings the OK button back.
        showOnlyViews(progressBar);
        startSearchTimeout();
    }

    /**
     * Needs at least three digits: with fewer, areaCode stays empty and Integer.parseInt throws
     * NumberFormatException, so every caller checks the length first.
     */
    public final void quaryDINList(String str) {

        tipDetailLayout.setVisibility(View.GONE);
        String areaCode = "";
        String prefix = "";
        
        if (str.length() > 2) {
        	areaCode = str.substring(0, 3);
        }
        
        // "212555" gives npa "212" and npanxx "212555"; a longer digit run such as "2125551234"
        // gives npa "212" and an empty npanxx.
        if (str.length() == 6) {
        	areaCode = str.substring(0, 3);
        	prefix = str;
        }
        
        int areaCodeInt = Integer.parseInt(areaCode); 
        String nearBy = AreaCodeManager.getInstance().getNeighborhoodAreaCode(areaCodeInt);

        TZLog.w(TAG, "quaryDINList(String str), str= " + str + "--nearBy=" 
				+ nearBy + "--npa=" + areaCode + "--npanxx=" + prefix);
        
        // The answer arrives later as a DialInNumberHolder event.
        DialInNumberManager.requestDialInNumberManual("1", areaCode, prefix, nearBy, 1);
    }

    /**
     * An index of -1 means no row is selected; notifyDataSetChanged redraws the check icons.
     */
    public final void updateSelection(int pos) {

        numberAdapter.selectedIndex = pos;
        numberAdapter.notifyDataSetChanged();
    }

    /**
     * selectedNumber is set before the choice is sent because the success handler saves that
     * field.
     */
    public final void submitSelectedDin() {

        TZLog.d(TAG, "selectDIN() order is: " + numberAdapter.selectedIndex);

        if(numberAdapter.selectedIndex > -1){

            selectedNumber = dialInNumbers.get(numberAdapter.selectedIndex);

            DialInNumberManager.chooseDialInNumber(selectedNumber.countryCode + "", selectedNumber.areaCode + "",
													selectedNumber.phoneNumber, selectedNumber.type, 1, 0);
        }

    }

    /**
     * Each call puts a new DTTimer in the field; the results handler checks this timer and
     * onDestroy stops it.
     */
    public final void startSearchTimeout() {

        progressBar.setVisibility(View.VISIBLE);
        timer = new DTTimer(8100L, false, new SearchTimeoutListener());
        timer.start();
    }

    /**
     * Hides every view in allViews, then shows only the given ones, so the arguments are the whole
     * visible set among those views.
     */
    public final void showOnlyViews(View... views) {
    	TZLog.e(TAG, "setShowingViews---called");
        for(View v : allViews){
        	v.setVisibility(View.GONE);
        }
        
        View vv;
        for (int i = 0; i < views.length; i++) {
        	vv = views[i];
        	TZLog.w(TAG, vv.getId() + "可见");
        	vv.setVisibility(View.VISIBLE);
        }
    }

    public final void focusInputAndShowKeyboard() {

        if(inputEditText != null){
            inputEditText.setFocusable(true);
            inputEditText.requestFocus();
            KeyboardUtil.showKeyboard(this);
        }

    }
    public final void showToast(int textId){
    	Toast toast = Toast.makeText(this, textId, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    /**
     * The "please select" text is visible only while the number list is the one shown.
     */
    public final void switchListViews(ListView a, ListView b) {
    	a.setVisibility(View.VISIBLE);
    	b.setVisibility(View.GONE);
    	if (a.getId() == IdRes.listViewDIN) {
    		pleaseSelectText.setVisibility(View.VISIBLE);
    	} else {
    		pleaseSelectText.setVisibility(View.GONE);
    	}
    }

	@Override
	public void onClick(View v) {

		int id = v.getId();
        
        if(id == IdRes.din_ll_back){
            finish();
        } else if (id == IdRes.button_done_din) {
        	// Done acts only while results are on screen, non-empty and one row is picked.
        	if (numberListView.getVisibility() == View.VISIBLE && dialInNumbers.size() > 0 && numberAdapter.selectedIndex > -1) {
				submitSelectedDin();
				startSearchTimeout();
				
			}
        } else if (id == IdRes.buttonOkDIN) {
        	
        	queryByInput();
        	
        } else if (id == IdRes.imageViewClearDIN) {
			// Clearing runs the watcher with empty text, which leaves only the tip; the switch
			// below then shows the empty filter list.
			inputEditText.setText("");
			numberListView.setVisibility(View.GONE);
			filterListView.setVisibility(View.GONE);
			// Message 1 after 300 ms focuses the input and shows the keyboard.
			handler.sendEmptyMessageDelayed(1, 300);
			switchListViews(filterListView, numberListView);
		}
	}

    /**
     * hintList is created before the watcher is attached because the watcher fills it, and
     * dialInNumbers exists before setAdapter because getCount reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        initViews();

        EventBus.getDefault().register(this);

        hintList = new ArrayList<String>();
        
        String usa = getString(StringIds.usa);
        inputEditText.setHint(getString(StringIds.search_us_private_phone_input_hint, usa));
        inputEditText.addTextChangedListener(textWatcher);
        
        numberAdapter = new NumberAdapter();
        dialInNumbers = new ArrayList<DTDialInNumberInfo>();
        numberListView.setAdapter(numberAdapter);
        // Tapping a result shows Done and marks that row.
        numberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TZLog.i(TAG, "listViewNumber onItemClick, position= " + String.valueOf(position));
				showOnlyViews(clearButton, doneButton);
				updateSelection(position);
			}
		});
        
        filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				TZLog.i(TAG, "call quaryDINList(String str)");
				
				// The watcher leaves hintList alone for digit-only text, so the second
				// hintList.get(position) reads the same row; queryByInput runs after setText so
				// its progress view is the one left showing.
				inputEditText.setText(extractFirstNumber(hintList.get(position)));
				inputEditText.setSelection(extractFirstNumber(hintList.get(position)).length());
				queryByInput();
				
				// filterAdapter wraps hintList, so notifying it removes the old city rows.
				hintList.clear();
				filterAdapter.notifyDataSetChanged();
				
				AnalyticsLogger.getInstance().logEventWithDetails("pstn_call", "choose_din_by_city", null, 0L);
			}
		});
        
    }
    
    @Override
	public void onDestroy() {

		super.onDestroy();

        // Stopping here ends any pending search timer before the activity unregisters.
        if(timer != null){
            timer.stop();
            timer = null;
        }

		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {

		super.onResume();
        inputEditText.requestFocus();
        // After a 300 delay the soft keyboard is toggled through InputMethodManager.
        new DTTimer(300, false, new DTTimer.OnTimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
                InputMethodManager inputManager =
                        (InputMethodManager)getApplication().
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);

            }
        }).start();
	}

	@Override
	public void onStart() {

		super.onStart();

	}
	
	public final class ViewHolder {
		
		public ImageView icon;
		
		public TextView phoneText;
	}
	
	/**
	 * Shows each entry as a formatted phone number with a selected or unselected icon.
	 */
	public class NumberAdapter extends BaseAdapter {

        public int selectedIndex = -1;

        public LayoutInflater inflater;

        public NumberAdapter() {

            inflater = LayoutInflater.from(ChooseDinActivity.this);
        }

		/**
		 * Returns the raw phone number string, not the DTDialInNumberInfo.
		 */
		@Override
		public String getItem(int position) {
			return dialInNumbers.get(position).phoneNumber;
		}

		@Override
		public int getCount() {
			return dialInNumbers.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// Recycled rows reuse the ViewHolder in their tag instead of calling findViewById
			// again.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = inflater.inflate(LayoutRes.ls_dinlist_item, null);
				holder.icon = (ImageView) convertView.findViewById(IdRes.imageViewChooseDinItem);
				holder.phoneText = (TextView) convertView.findViewById(IdRes.textViewChooseDinItem);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			String text = dialInNumbers.get(position).phoneNumber;

			holder.phoneText.setText(DtUtil.getFormatedGaldeRiaNumber(text));
			
			//数据绑定
			if(this.selectedIndex == position){
				holder.icon.setImageResource(DrawableRes.icon_sel);
				
			} else {
				holder.icon.setImageResource(DrawableRes.icon_sel_no);
			}
			
			return convertView;
		}

	}
	
	/**
	 * The progress bar hides on any outcome; only error code 0 saves selectedNumber, shows the
	 * toast and closes, and other codes leave the screen as it is.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(RestCallHolder event) {
		
		DTRestCallBase requestBase = event.getCall();

		progressBar.setVisibility(View.GONE);
		
		TZLog.d(TAG, "handleDinResultResponse is called: " 
				+ requestBase.getErrCode());
		
		if (requestBase.getErrCode() == 0) {			
			DialInNumberManager.saveNumberInfo(selectedNumber);
			showToast(StringIds.din_choose_success);
			finish();
			
			TZLog.i(TAG, AppInfo.getInstance().getDialInInfo().phoneNumber);
		}

	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DialInNumberHolder event) {
		
        DTRequestDialInNumberResponse response = event.getResponse();
		// Results are applied only while the current timer's remaining time is below 8.
		if (this.timer.getRemainingTime() < 8L) {
			
			this.timer.stop();
            switchListViews(numberListView, filterListView);
            TZLog.d(TAG, "handleDinListResponse is called: " + response.toString() 
                    + ". listOfNumber.length= " + String.valueOf(response.dialInNumberInfoList.size()));
            // A copy of the response list becomes the data, and updateSelection(-1) clears any
            // earlier pick and redraws.
            dialInNumbers = new ArrayList<DTDialInNumberInfo>(response.dialInNumberInfoList);
            updateSelection(-1);
            if (dialInNumbers.size() == 0) {
                showOnlyViews(noResultText, clearButton);
            } else {
            	showOnlyViews(clearButton);
            }
        }
		
	}

    /**
     * Sent by SearchTimeoutListener: OK, clear and tip return so the user can search again, and
     * the progress bar is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SpareModelI event){

        showOnlyViews(clearButton, okButton, tipDetailLayout);
    }
}
