/*
 * Shows the answer screen for one feedback topic chosen by index. onCreate inflates the layout,
 * loadTitle reads the index passed as the extra "extra_which" and looks up its title in the
 * more_feedback string array, and setupViews then sets that title, places the fragment the factory
 * builds for the same index, and wires both header buttons to close the screen.
 */
package me.elrania.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.resources.ArrayResIds;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import i.a.a.a.supplier.FeedbackFragmentFactory;

public class FeedbackAnswerActivity extends DTActivity implements View.OnClickListener{

	private String selectedTitle;
	private int selectedIndex;
	
	private void loadTitle() {
		Intent data = getIntent();
		// -1 is the default when the extra is missing; the early return leaves selectedTitle null,
		// so setupViews keeps the layout's own title text.
		selectedIndex = data.getIntExtra("extra_which", -1);
		if(selectedIndex == -1) {
			return;
		}
		
		String[] titles = getResources().getStringArray(ArrayResIds.more_feedback);
		selectedTitle = titles[selectedIndex];
	}

	private void setupViews() {
		View backbtn = findViewById(IdRes.feedback_back);
		View doneBtn = findViewById(IdRes.tv_done);
		
		TextView tvTitle = (TextView) findViewById(IdRes.tv_title);
		if(selectedTitle != null) {
			tvTitle.setText(selectedTitle);
		}
		
		Fragment fragment = FeedbackFragmentFactory.createFragment(selectedIndex);
		if(fragment != null) {
			FragmentManager fm = this.getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			ft.replace(IdRes.container, fragment);
			ft.commit();
		}
		
		backbtn.setOnClickListener(this);
		doneBtn.setOnClickListener(this);
		
		// Index 2 swaps the back button for the done button; both buttons only finish the
		// activity.
		if(selectedIndex == 2) {
			backbtn.setVisibility(View.GONE);
			doneBtn.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if(vid == IdRes.feedback_back) {
			finish();
		} else if(vid == IdRes.tv_done) {
			finish();
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.activity_feedback_answer);
		
		loadTitle();
		setupViews();
	}

}
