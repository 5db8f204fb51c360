/*
 * Walks through a port-out request for one number, passed in as a serialized item. A guide page,
 * an input page for name and zip code, and a page showing stored port-out details are inflated on
 * demand and recorded in pageLayouts through TabSwitcher. Back navigation asks
 * TabSwitcher.popLayout for the page to show. Edits go to a clone of the item, which
 * PortoutManager submits under a timed wait dialog. The DTApplyPortoutNumberResponse event copies
 * the returned details into both copies and shows the details page. With one page left, back
 * finishes and returns the original item when requestCode is 100.
 */
package me.elrania.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.analytics.AnalyticsLogger;
import app.billing3.InteTopupManager;
import app.galderia.PortoutManager;
import app.galderia.GaldeRiaUtil;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.util.DialogUtil;
import app.util.KeyboardUtil;
import app.util.NameTextUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;
import app.util.TimeUtils;

import org.apache.commons.lang.StringUtils;

import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.datatype.DTApplyPortoutNumberResponse;
import me.elrania.app.im.datatype.DTGetPrivateNumberListCmd;
import me.elrania.app.im.tp.TpClient;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ApplyPortoutNumberActivity extends DTActivity implements View.OnClickListener{
	public final static String TAG = ApplyPortoutNumberActivity.class.getSimpleName();
	public Map<Integer, LinearLayout> pageLayouts;
	public LinearLayout currentLayout;
	public DTActivity activity;
    
    public GaldeRiaItemOfMine phoneItem;
    public GaldeRiaItemOfMine editingItem;
    public boolean resubmit;
    
    public int requestCode;
    
    /**
     * Message 0 shows the soft keyboard and message 1 hides it. Callers post these with delays of
     * 200 ms and 10 ms instead of calling KeyboardUtil inline.
     */
    public Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case 0:
		    	KeyboardUtil.showKeyboard(activity);
				break;
			case 1:
		    	KeyboardUtil.hideKeyboard(activity);
				break;
			}
		}
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_apply_portout_number);

		activity = this;
		pageLayouts = new HashMap<Integer, LinearLayout>();
		EventBus.getDefault().register(this);
		
		Intent intent = this.getIntent();
		if (intent != null) {
			phoneItem = (GaldeRiaItemOfMine) intent.getSerializableExtra("GaldeRiaItemOfMine");
			resubmit = intent.getBooleanExtra("reSubmit", false);
			requestCode = intent.getIntExtra("requestCode", 0);
		}
		// Without an item there is nothing to submit, so the activity closes before any page is
		// built.
		if (phoneItem == null) {
			finish();
			return;
		}
		
		// Edits go to this clone, while phoneItem is only changed by a successful response, and
		// phoneItem is what handleBack returns.
		editingItem = (GaldeRiaItemOfMine) phoneItem.clone();
        // The page built here is the first one pushed. Back from it finishes the activity, because
        // only one page is then recorded.
        if (StringUtils.isEmpty(editingItem.subscriberName) || StringUtils.isEmpty(editingItem.zipCode)) {
        	// Displays guide tips and introductions
        	setupTipPage();
		} else {
			if (resubmit) {
				// Step on input info page directly
				setupInputPage();
			} else {
				setupDisplayInfoPage();
			}
		}
    }
    
    public void handleBack() {
    	// More than one recorded page means there is a page to return to. The keyboard is hidden,
    	// popLayout picks the page to show, and refreshCurrentPage binds that page's listeners
    	// again.
    	if (pageLayouts.size() > 1) {
    		handler.sendEmptyMessageDelayed(1, 10);
			showPageLayout();
			refreshCurrentPage();
		} else {
			// Only a caller that passed requestCode 100 gets the item back as the result,
			// including any details updated by a successful submit.
			if (requestCode == 100) {
				Intent data = new Intent();
				if (phoneItem != null) {
					data.putExtra("GaldeRiaItemOfMine", phoneItem);
				}
				setResult(RESULT_OK, data);
			}
			finish();
		}
    }
    
	public final void showPageLayout() {
		currentLayout = TabSwitcher.popLayout(pageLayouts, currentLayout, activity);
	}
	
	public final SpannableString createGrayValueText (String fullText) {
		// Everything after the first colon is grayed. For example, "Label: value" grays " value".
		// With no colon, indexOf gives -1, so start is 0 and the whole text turns gray.
		int start = fullText.indexOf(":") + 1;
		int end = fullText.length();
		SpannableString sb = new SpannableString(fullText);
		sb.setSpan(new ForegroundColorSpan(this.getResources().getColor(ColorRes.gray_text)), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return sb;
	}
    
	public TextView numberText;
	public TextView nameText;
	public TextView zipCodeText;
	public TextView accountNumberText;
	public TextView pinText;
	public TextView expiredNoteText;
	public LinearLayout displayBackButton;
	public LinearLayout displayEditButton;
	public final void setupDisplayInfoPage(){
		TabSwitcher.inflateIntoGroup(this, IdRes.portout_number_display_info_layout, LayoutRes.activity_portout_number_display_info);
		currentLayout = (LinearLayout) findViewById(IdRes.portout_number_display_info_layout);
		TabSwitcher.pushLayout(pageLayouts, currentLayout);
		displayBackButton = (LinearLayout) findViewById(IdRes.portout_number_display_info_back);
		displayEditButton = (LinearLayout) findViewById(IdRes.portout_number_display_info_edit);
		numberText = (TextView) findViewById(IdRes.portout_number_display_info_number);
		nameText = (TextView) findViewById(IdRes.portout_number_display_info_name);
		zipCodeText = (TextView) findViewById(IdRes.portout_number_display_info_zipcode);
		accountNumberText = (TextView) findViewById(IdRes.portout_number_display_info_account_number);
		pinText = (TextView) findViewById(IdRes.portout_number_display_info_pin);
		expiredNoteText = (TextView) findViewById(IdRes.portout_number_display_info_expired_note);
		
		// The other rows append ": " themselves, so createGrayValueText has a colon to split label
		// from value.
		numberText.setText(createGrayValueText(activity.getString(StringIds.ported_out_phone_number, DtUtil.getFormatedGaldeRiaNumber(editingItem.phoneNumber))));
		nameText.setText(createGrayValueText(activity.getString(StringIds.ported_out_subscriber_name) +  ": " + editingItem.subscriberName));
		zipCodeText.setText(createGrayValueText(activity.getString(StringIds.zip_code) + ": " + editingItem.zipCode));
		accountNumberText.setText(createGrayValueText(activity.getString(StringIds.ported_out_account_number) + ": " + editingItem.accountNumber));
		pinText.setText(createGrayValueText(activity.getString(StringIds.ported_out_pin) + ": " + editingItem.pin));
		
		String strDate = TimeUtils.formatLongDateLocale(editingItem.portoutExpireTime);
		expiredNoteText.setText(activity.getString(StringIds.ported_out_pin_expire_note, strDate));
		
		setDisplayPageListeners();
	}
    
	public LinearLayout tipBackButton;
    public TextView guideTip1Text;
    public TextView guideTip2Text;
    public final void setupTipPage() {
        TabSwitcher.inflateIntoGroup(this, IdRes.portout_number_tip_layout, LayoutRes.activity_portout_number_guide);
        currentLayout = (LinearLayout) findViewById(IdRes.portout_number_tip_layout);
        TabSwitcher.pushLayout(pageLayouts, currentLayout);
        tipBackButton = (LinearLayout) currentLayout.findViewById(IdRes.portout_number_back);
        guideTip1Text = (TextView) currentLayout.findViewById(IdRes.portout_number_guide_tip1);
        guideTip2Text = (TextView) currentLayout.findViewById(IdRes.portout_number_guide_tip2);
        int chargedCredits = editingItem.portoutPrice;
        // A price of zero or less falls back to 500 credits, the same default the input page uses.
        if (chargedCredits <= 0) {
        	chargedCredits = 500;
        }
        guideTip1Text.setText(activity.getString(StringIds.port_out_guide_steps_tip_1, chargedCredits, chargedCredits));
        String linkText1 = activity.getString(StringIds.port_out_enter_name_zipcode);
        String fullText = activity.getString(StringIds.port_out_guide_steps_tip_2)+"\n"+linkText1;
        
        // Only the linkText1 part becomes clickable and opens the input page. LinkMovementMethod
        // lets the span receive clicks, and the transparent highlight hides the pressed color.
        SpannableString ss = GaldeRiaUtil.setSpanOnText(new TipClickSpan(), fullText, linkText1);
        
        guideTip2Text.setText(ss);
        guideTip2Text.setHighlightColor(Color.TRANSPARENT);
        guideTip2Text.setMovementMethod(LinkMovementMethod.getInstance());
        setTipPageListeners();
    }
    
    public class TipClickSpan extends ClickableSpan {
    	public TipClickSpan() {
    	}

    	@Override
    	public void onClick(View widget) {
    		// The input page is pushed as a further page, so back then has the guide page to
    		// return to.
    		setupInputPage();
    	}
    }
    
    public class ZipCodeLengthFilter implements InputFilter {
        public int maxLength;
		public Toast maxLengthToast;
        
        public ZipCodeLengthFilter(int maxLength){
            this.maxLength = maxLength;
			// One toast is built per filter and reused for every overflow.
			maxLengthToast = Toast.makeText(ApplyPortoutNumberActivity.this, ApplyPortoutNumberActivity.this.getString(StringIds.ported_out_zip_code_max_length), Toast.LENGTH_SHORT);
        }
        
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the room left once the replaced range dend-dstart is removed from the
            // current text. For example, with maxLength 32, 30 characters present, nothing
            // selected and 5 pasted, keep is 2, so the toast shows and only the first 2 are
            // inserted. A keep of 0 or less drops the input, and a keep at least the input length
            // returns null, which accepts the input unchanged.
            int keep = this.maxLength - (dest.length() - (dend - dstart));
            int realInputLength = end - start;
            if( keep < realInputLength ) {
				maxLengthToast.show();
            }
            if (keep <= 0) {
                return "";
            }else if (keep >= realInputLength) {
                return null;
            }else {
                return source.subSequence(start, start + keep);
            }
        }
    }
    
	public TextView inputNoteText;
    public EditText nameEdit;
    public EditText zipCodeEdit;
    public Button submitButton;
    public LinearLayout inputBackButton;
    public String inputName;
    public String inputZipCode;
    public class InputTextWatcher implements TextWatcher {
		public EditText editText;
		
		public InputTextWatcher(EditText e) {
			editText = e;
		}
		
		@Override
		public void onTextChanged(final CharSequence s, final int start, int before, final int count) {
			// The same watcher type serves both the name and zip code fields. When the new text
			// holds special characters, a dialog opens. On confirm, the text is rebuilt by
			// NameTextUtil.removeSpecialChars from this change's start and count, the cursor moves
			// to the end, and the keyboard is shown again after 200 ms.
			String name = s.toString();
			if (NameTextUtil.containsSpecialChars(name)) {
				DialogUtil.showGroupNameSpecialCharDialog(activity, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						final String newName = NameTextUtil.removeSpecialChars(s.toString(), start, count);
						editText.setText(newName);
						editText.setSelection(newName.length());
						handler .sendEmptyMessageDelayed(0, 200);
					}
				});
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Re-evaluated after every edit of either field.
			updateSubmitEnabled();
		}
	}
    
	public final void setupInputPage(){
		TabSwitcher.inflateIntoGroup(this, IdRes.portout_number_input_layout, LayoutRes.activity_portout_number_input_info);
		currentLayout = (LinearLayout) findViewById(IdRes.portout_number_input_layout);
		TabSwitcher.pushLayout(pageLayouts, currentLayout);
		inputBackButton = (LinearLayout) currentLayout.findViewById(IdRes.portout_number_input_back);
		nameEdit = (EditText) currentLayout.findViewById(IdRes.portout_number_name_et);
		zipCodeEdit = (EditText) currentLayout.findViewById(IdRes.portout_number_zipcode_et);
		submitButton = (Button) currentLayout.findViewById(IdRes.portout_number_submit);
		inputNoteText = (TextView) currentLayout.findViewById(IdRes.portout_number_input_note);
		
		nameEdit.setText(editingItem.subscriberName);
		zipCodeEdit.setText(editingItem.zipCode);
		
		int chargedCredits = editingItem.portoutPrice;
		if (chargedCredits <= 0) {
			chargedCredits = 500;
		}
		// The same fallback of 500 applies as on the guide page, and the price goes into the
		// string as text.
		inputNoteText.setText(activity.getString(StringIds.port_out_charge_credits_tip, chargedCredits + ""));
		
		setInputPageListeners();
	}
	
	public final void refreshCurrentPage() {
		if (currentLayout != null) {
			// The id of the page now showing decides which listeners are bound again. Any other id
			// does nothing.
			int id = currentLayout.getId();
			if (id == IdRes.portout_number_tip_layout) {
				setTipPageListeners();
			} else if (id == IdRes.portout_number_input_layout) {
				setInputPageListeners();
			} else if (id == IdRes.portout_number_display_info_layout) {
				setDisplayPageListeners();
			}
		}
	}
	
	public final void onSubmitClicked() {
		AnalyticsLogger.getInstance().logEventFull("port_out", "click_submit", null, 0L);
		
		// When the network check fails, no request is made, but the click event above has already
		// been logged.
		if (!NetworkUtil.checkNetworkAvailable(activity)) {
			return;
		}
		TZLog.i(TAG, "onClickSubmit");
		handler.sendEmptyMessageDelayed(1, 10);
		inputName = nameEdit.getText().toString().trim();
		inputZipCode = zipCodeEdit.getText().toString().trim();
		
		// Only an empty zip code blocks submission, so an empty trimmed name is still sent.
		if (StringUtils.isEmpty(inputZipCode)) {
			return;
		}
		
		// If the 20000 ms dialog times out, a poor-network toast is shown. The response handler
		// cancels the pending dialog when the result arrives.
		activity.showTimedDialogSimple(20000, StringIds.wait, new TimeoutListener() {
			@Override
			public void onTimeout() {
				InteTopupManager.getInstance().showNetworkPoorToast();
			}
		});
		PortoutManager.getInstance().submitPortout(editingItem, inputName, inputZipCode);
	}
	
	public final void setDisplayPageListeners() {
		TZLog.d(TAG, "setListenerForDisplayInfoPage");
		displayBackButton.setOnClickListener(this);
		displayEditButton.setOnClickListener(this);
	}
	
	public final void setTipPageListeners(){
		tipBackButton.setOnClickListener(this);
	}
	
	public final void setInputPageListeners(){
		inputBackButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);

		// Each call focuses the zip code field with the cursor at the end and shows the keyboard
		// after 200 ms.
		zipCodeEdit.requestFocus();
		zipCodeEdit.setSelection(zipCodeEdit.length());
		handler .sendEmptyMessageDelayed(0, 200);

		nameEdit.addTextChangedListener(new InputTextWatcher(nameEdit));
		zipCodeEdit.addTextChangedListener(new InputTextWatcher(zipCodeEdit));
		
		updateSubmitEnabled();
		
		TextView.OnEditorActionListener listener = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Action id 5 moves focus to the zip code field and Done submits. Returning false
				// leaves the editor's default handling in place as well.
				if (actionId == 5) {
					zipCodeEdit.requestFocus();
				} else if (actionId == EditorInfo.IME_ACTION_DONE) {
					onSubmitClicked();
				}
				return false;
			}
		};
		
		nameEdit.setOnEditorActionListener(listener);
		zipCodeEdit.setOnEditorActionListener(listener);
		// setFilters replaces any filters already on the field with the 32-character limit.
		zipCodeEdit.setFilters(new InputFilter[]{ new ZipCodeLengthFilter(32) });
	}
	
	public final void showSubmitFailed() {
		Toast.makeText(activity, activity.getString(StringIds.failed_submit), Toast.LENGTH_SHORT).show();
	}
	
	public final void showSubmitSuccess() {
		Toast.makeText(activity, activity.getString(StringIds.subbessfully_submit), Toast.LENGTH_SHORT).show();
	}

	public final void updateSubmitEnabled() {
		// The button is disabled first and enabled only for a zip code that is not blank after
		// trimming. The name is not checked.
		submitButton.setEnabled(false);
		String zipcode = zipCodeEdit.getText().toString().trim();
		if (!StringUtils.isEmpty(zipcode)) {
			submitButton.setEnabled(true);
		}
	}

    @Override
    public void onClick(View view) {
        int clickedId = view.getId();
        
        // The back buttons of all three pages share one path with the hardware back key.
        if (clickedId == IdRes.portout_number_back 
        		|| clickedId == IdRes.portout_number_input_back
        		|| clickedId == IdRes.portout_number_display_info_back) {
			TZLog.d(TAG, "onClick back.");
			handleBack();
        } else if (clickedId == IdRes.portout_number_submit) {
        	onSubmitClicked();
        } else if (clickedId == IdRes.portout_number_display_info_edit) {
        	// Editing from the details page pushes the input page on top of it, so back returns to
        	// the details.
        	setupInputPage();
        }
    }
    
    @Override
    public void onDestroy() {
		super.onDestroy();
		// Ends the EventBus subscription made in onCreate.
		EventBus.getDefault().unregister(this);
		activity = null;
	}
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back is consumed and goes through handleBack; other keys get the default handling.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleBack();
			return true;
		}
    	return super.onKeyDown(keyCode, event);
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(DTApplyPortoutNumberResponse res) {
    	// The wait dialog is closed first, whether the submit succeeded or failed.
    	activity.cancelPendingDialog();
		int errCode = res.getErrCode();
		if (errCode == 0) {
			AnalyticsLogger.getInstance().logEventFull("port_out", "submit_success", null, 0L);
			// The returned values overwrite both copies. editingItem feeds the details page built
			// next, and phoneItem is what handleBack hands back to the caller.
			editingItem.subscriberName = res.subscriberName;
			editingItem.zipCode = res.zipCode;
			editingItem.accountNumber = res.accountNumber;
			editingItem.pin = res.pin;
			editingItem.portoutExpireTime = res.portoutExpireTime;

			phoneItem.subscriberName = res.subscriberName;
			phoneItem.zipCode = res.zipCode;
			phoneItem.accountNumber = res.accountNumber;
			phoneItem.pin = res.pin;
			phoneItem.portoutExpireTime = res.portoutExpireTime;

			setupDisplayInfoPage();
			showSubmitSuccess();
			TabSwitcher.resetLayoutStack(pageLayouts, currentLayout);
			
			// refresh the private number list
	        DTGetPrivateNumberListCmd cmd = new DTGetPrivateNumberListCmd();
			TpClient.getInstance().GetPrivateNumberList(cmd);
		} else {
			// On failure both items and the current page stay unchanged, so the user can submit
			// again.
			AnalyticsLogger.getInstance().logEventFull("port_out", "submit_failed", null, 0L);
			showSubmitFailed();
		}
	}
}
