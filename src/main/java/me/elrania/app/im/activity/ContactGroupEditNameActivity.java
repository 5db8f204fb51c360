/*
 * Lets the user edit a contact group's name and returns it to the caller. The starting name
 * arrives in the "groupName" extra and is put in the input field. A text watcher keeps the clear
 * and save controls in step with the text and passes bad input to NameTextUtil for correction.
 * Save returns the trimmed name as RESULT_OK, or just closes if the name did not change; cancel
 * returns RESULT_CANCELED.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.util.NameTextUtil;
import app.util.KeyboardUtil;
import app.resources.ColorRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.dialog2.CloseClickListener;

import me.elrania.app.im.util.ToolsForGroupName;
import me.syvovik.app.im.log.TZLog;

public class ContactGroupEditNameActivity extends DTActivity implements View.OnClickListener
{
	public EditText inputEditText;
	public Button cancelButton;
	public String groupName;
	public Button saveButton;
	public LinearLayout saveLayout;
	/**
	 * The name as it was when the screen opened. Save compares the trimmed input against it to
	 * decide whether a result is needed.
	 */
	public String originalName;
	public LinearLayout clearLayout;
	/**
	 * Main-thread handler used for the delayed focus and keyboard work.
	 */
	public Handler handler = new Handler();
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_contacts_elrania_groups_editname);
		// This must run before init(), because init() writes groupName into the field and reads
		// its length.
		initGroupName();
		init();
	}

	public final void initGroupName()
	{
		groupName = getIntent().getStringExtra("groupName");
		// A missing extra becomes "", so later length() and equals() calls never see null.
		if(groupName == null) groupName = "";
		originalName = groupName;
		TZLog.i("ContactGroupEditNameActivity", "ContactGroupEditNameActivity.mStrGroupName=" + groupName);
	}
	
	/**
	 * After 300 ms, hides the keyboard, focuses the field and puts the cursor at the trimmed
	 * length. For example, "Team  " gets the cursor at 4.
	 */
	public void focusInputDelayed(final EditText editText) {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				KeyboardUtil.hideKeyboard(ContactGroupEditNameActivity.this);
				editText.requestFocus();
				editText.setSelection(editText.getText().toString().trim().length());
			}
		}, 300);
	}
	
	public final void init()
	{
		inputEditText = (EditText) findViewById(IdRes.et_input_groupname);
		// The watcher is attached before the buttons are looked up, but its callbacks first run
		// from the setText below, after every view field has been assigned.
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				String str = s.toString().trim();
				clearLayout.setVisibility(str.length() > 0 ? View.VISIBLE : View.GONE);
				// Replace the text when it has special characters or is longer than 64 bytes
				if(NameTextUtil.containsSpecialChars(str) || NameTextUtil.exceedsBytes(str, 64))
				{
					// When the warning shown by validateName is closed, the window switches to pan
					// mode and the keyboard is hidden 200 ms later.
					CloseClickListener close = new CloseClickListener() {
						@Override
						public void onCloseClick() {
							getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
							handler.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									KeyboardUtil.hideKeyboard(ContactGroupEditNameActivity.this);
								}
							}, 200);
						}
					};
					String toShow = NameTextUtil.validateName(str, ContactGroupEditNameActivity.this, close, start, count);
					TZLog.d("ContactGroupEditNameActivity", "onTextChanged...str="+s.toString()+"; toShow="+toShow);
					inputEditText.setText(toShow);
					// The replaced text moves the cursor, so it is put back at the trimmed length
					// of the new text.
					inputEditText.setSelection(inputEditText.getText().toString().trim().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An all-blank name greys the save text and removes the save listener, so a tap or
				// an Enter press does nothing until real text is entered.
				if("".equals(s.toString().trim()))
				{
					saveButton.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));
					saveLayout.setOnClickListener(null);
				}else{
					saveButton.setTextColor(getResources().getColor(ColorRes.white));
					saveLayout.setOnClickListener(ContactGroupEditNameActivity.this);
				}
			}
		});
		inputEditText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					if(event.getAction() == KeyEvent.ACTION_DOWN)
					{
						saveLayout.performClick();
					}
					// Enter is consumed on both down and up, so it never reaches the field. Only
					// the down event triggers save.
					return true;
				}
				return false;
			}
		});
		cancelButton = (Button) findViewById(IdRes.group_editname_cancel);
		cancelButton.setOnClickListener(this);
		saveButton = (Button) findViewById(IdRes.group_editname_save);
		saveLayout = (LinearLayout) findViewById(IdRes.group_chat_save);
		saveLayout.setOnClickListener(this);
		clearLayout = (LinearLayout) findViewById(IdRes.et_group_et_name_clear);
		clearLayout.setOnClickListener(this);
		// This fires the watcher, which sets the save state and the clear button for the starting
		// name.
		inputEditText.setText(groupName);
		clearLayout.setVisibility(groupName.length() > 0 ? View.VISIBLE : View.GONE);
		focusInputDelayed(inputEditText);
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if(id == IdRes.group_editname_cancel)
		{
			setResult(RESULT_CANCELED);
			this.finish();
		}else if(id == IdRes.group_editname_save || id == IdRes.group_chat_save)
		{
			String tmp = inputEditText.getText().toString().trim();
			// If the name check fails, the screen stays open.
			if (!ToolsForGroupName.checkGroupNameAllowExisting(tmp,ContactGroupEditNameActivity.this)) return;
			// An unchanged name finishes without setResult, so the caller gets the default
			// RESULT_CANCELED. For example, an original "Friends" and typed " Friends " trim to
			// the same string.
			if (originalName.equals(tmp)) {
				this.finish();
			} else {
				KeyboardUtil.hideKeyboardFor(this, inputEditText);
				Intent i = new Intent();
				i.putExtra("groupName", ToolsForGroupName.trimLeadingSpaces(tmp));
				setResult(RESULT_OK, i);
				this.finish();
			}
		}else if(id == IdRes.et_group_et_name_clear)
		{
			if(inputEditText != null)
			{
				inputEditText.setText("");
			}
		}
		
	}
}
