/*
 * Lets the user start a new message from one of two contact pages held in a ViewPager, and accepts
 * incoming image and video shares. The pager adapter is also the page listener: a page change
 * calls the static select methods, which style the two tabs, hide the keyboard and reset the
 * adapter of the other page. Tab clicks only move the pager. onDestroy stores the current page in
 * AppInfo and onCreate restores it, except that the first visit from two country codes opens the
 * SMS page. A contact-refresh broadcast reloads the Elrania page.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.AnalyticsLogger;
import app.core.AppInfo;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.settings.AppConstants;
import i.a.a.a.sms.SmsManager;
import app.ui.guide.MessageComposeView;
import app.util.BroadcastActions;
import app.util.Codes;
import app.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.util.DTSystemContext;
import me.elrania.app.im.view.MessageComposeElraniaView;
import me.syvovik.app.im.log.TZLog;

/**
 * Screen for starting a new message, with a Elrania contacts page at index 0 and an SMS page at
 * index 1 in a ViewPager. It also accepts shared images and videos.
 */
public class MessageComposeActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "MessageComposeActivity";
    
    public TextView allTab;
    public TextView elraniaTab;
    public MessageComposeView smsView;
    public MessageComposeView elraniaView;
    
    public ViewPager viewPager;
    public MessagePagerAdapter pagerAdapter;
    
    public Button cancelButton;
    public MessageComposeActivity hostActivity;

    
    /**
     * Serves a fixed list of already-built page views and routes page selection back to the
     * activity; a view counts as a page's object only if it is that same instance.
     */
    public static class MessagePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        public MessageComposeActivity host;
        public List<MessageComposeView> pages;
        public MessagePagerAdapter(List<MessageComposeView> pages, MessageComposeActivity host)
        {
            this.pages = pages;
            this.host = host;
        }

        @Override
        public int getCount()
        {
            return this.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            MessageComposeView view = pages.get(position);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == ((View) object);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }

        @Override
        public void onPageScrollStateChanged(int state)
        {
        }
        
        @Override
        public void onPageSelected(int position)
        {
            // Only positions 0 and 1 exist; any other value is ignored.
            if(position == 0)
            {
                MessageComposeActivity.selectElraniaTab(host);
            }
            else if(position == 1)
            {
                MessageComposeActivity.selectSmsTab(host);
            }
        }
    }

     /**
      * Static entry used by the pager listener; it relies on onCreate having already bound the
      * tabs and built both pages.
      */
     public static void selectElraniaTab(MessageComposeActivity host)
     {
     	host.applyElraniaTab();
     }
     
     public final void applyElraniaTab(){
         TZLog.d(TAG, "checkedRadioButtonId, elrania");
         AnalyticsLogger.getInstance().logEventWithValue("messageChooseContacts", "clickElraniaTab", 0L);
         // hide the soft input
         KeyboardUtil.hideKeyboard(hostActivity);
         elraniaTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
         allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
         
         // Resets the SMS page's adapter, the page being left when moving to the Elrania page.
         smsView.resetAdapter();
     }
     
     public static void selectSmsTab(MessageComposeActivity host)
     {
     	host.applySmsTab();
     }

     /**
      * The SMS tab is the one held in allTab, so it gets the selected style here while the Elrania
      * tab goes back to normal.
      */
     public final void applySmsTab(){
         TZLog.d(TAG, "checkedRadioButtonId, phone book");
         AnalyticsLogger.getInstance().logEventWithValue("messageChooseContacts", "clickSMSTab", 0L);
         // hide the soft input
         KeyboardUtil.hideKeyboard(hostActivity);
         elraniaTab.setBackgroundResource(DrawableRes.topbar_tag_bg_normal);
         allTab.setBackgroundResource(DrawableRes.topbar_tag_bg_select);
         // Resets the adapter of the page being left, the Elrania page.
         elraniaView.resetAdapter();
     }
     
    public void initSmsView() {
    	TZLog.d(TAG, "initUIForAll ");
    	// Inflated only once and without a parent, so the pager can add it; later calls only make
    	// it visible again.
    	if (smsView == null) {    		
    		smsView = (MessageComposeView) LayoutInflater.from(this).inflate(LayoutRes2.message_compose_sms_layout, null);            
    	}
    	smsView.setVisibility(View.VISIBLE);
    }
    
    public void bindTabs() {
    	elraniaTab = (TextView) findViewById(IdRes.messages_compose_elrania_tv);
    	elraniaTab.setOnClickListener(this);
    	
    	allTab = (TextView) findViewById(IdRes.messages_compose_all_tv);
    	allTab.setOnClickListener(this);
    	
    	// Looked up through hostActivity, so onCreate must set that field before calling this
    	// method.
    	cancelButton = (Button) (hostActivity.findViewById(IdRes.messages_compose_cancel));
    	cancelButton.setOnClickListener(this);
    }
    
    public void initElraniaView() {
        if (elraniaView == null) {
            elraniaView = (MessageComposeView) LayoutInflater.from(this).inflate(LayoutRes2.message_compose_elrania_layout, null);
        }
    	elraniaView.setVisibility(View.VISIBLE);        
    }
    
    public void refreshElraniaView() {
    	if (elraniaView != null) {
    		((MessageComposeElraniaView) elraniaView).loadContacts();
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.messages_compose);        
        
        // The receiver, the pager and the EventBus registration are all set up before the first
        // finish() in onCreate, so onDestroy can always unregister them and read the current page.
        registerReceiver(refreshReceiver, new IntentFilter(BroadcastActions.REFRESH_CONTACTS));
        Intent intent = getIntent();
            String type = null;
            String action = null;
            if(intent!=null){
                type = intent.getType();
                action = intent.getAction();
            }
            hostActivity = this;
            bindTabs();
            
            // add two pages
            initElraniaView();
            initSmsView();
            
            this.viewPager = (ViewPager) findViewById(IdRes.message_send_viewpager);
            List<MessageComposeView> viewList = new ArrayList<MessageComposeView>();
            viewList.add(this.elraniaView);
            viewList.add(this.smsView);

            pagerAdapter = new MessagePagerAdapter(viewList, this);
            this.viewPager.setAdapter(pagerAdapter);
            this.viewPager.setOnPageChangeListener(pagerAdapter);
            
            // Starts on the Elrania page without animation; the code below may still move to the
            // other page.
            this.viewPager.setCurrentItem(0, false);
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
            // Without the reward flag the user is sent to the splash screen, and this screen
            // closes before any share is handled.
            if(!AppInfo.getInstance().getRewardFlag()){
                Intent i = new Intent(this,AppConstants.splashActivityClass);
                startActivity(i);
                finish();
                return;
            }
            if (type != null && action != null) {
                // only images and videos can be shared here
                if (type.startsWith("image/") || type.startsWith("video/")) {
                    if (action.equals("android.intent.action.SEND_MULTIPLE")) {
                        ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                        // Up to nine shared files are accepted, while ten or more close the screen
                        // with a message; a single SEND is not counted.
                        if (imageUris.size() > 9) {
                            Toast.makeText(this, getString(StringIds.sms_unsupport_more_files), Toast.LENGTH_LONG).show();
                            finish();
                            return;
                        }
                    }
                } else {
                    // Any MIME type other than image or video is refused and the screen closes.
                    Toast.makeText(this, getString(StringIds.sms_unsupport_share), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
            }
            // for these country codes the SMS tab is opened the first time
            short countryCode = DTSystemContext.getCountryCode();
            // First visit for these codes: the flag is set so this happens once, the pager
            // animates to the SMS page, which fires onPageSelected and so applySmsTab, and the
            // early return skips the saved-page restore below.
            if (countryCode == Codes.codeOne || countryCode == Codes.codeTwo) 
            {
            	if (!AppInfo.getInstance().getAnswered())
        		{
                	AppInfo.getInstance().setAnswered(true);
                	this.viewPager.setCurrentItem(1, true);
                	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
                	        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                	return;
        		}
            	else
            	{
            		// Restores the page saved in onDestroy: 0 is the Elrania page, anything else
            		// the SMS page. The Elrania tab is styled directly because selecting the page already
            		// shown fires no onPageSelected; moving to the SMS page styles it through that callback.
            		if (AppInfo.getInstance().getPageCount() == 0) 
                    {
                        this.viewPager.setCurrentItem(0, false);
                        applyElraniaTab();
                    }
                    else
                    {
                        this.viewPager.setCurrentItem(1, false);
                    }
            	}
            }            
            else
            {
                // Every other country code always takes the saved-page restore, with the same
                // 0-or-other rule as above.
                if (AppInfo.getInstance().getPageCount() == 0) 
                {
                    this.viewPager.setCurrentItem(0, false);
                    applyElraniaTab();
                }
                else
                {
                    this.viewPager.setCurrentItem(1, false);
                }
            }
            // resize for the keyboard and keep it hidden
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        // Saves which page was showing, 0 or 1, for the next onCreate to restore.
        if(this.viewPager.getCurrentItem() == 0){
            AppInfo.getInstance().setPageCount(0);
        }else{
            AppInfo.getInstance().setPageCount(1);
        }
        unregisterReceiver(refreshReceiver);
        
        // Clears the SMS manager's indicator and listener and empties the SMS page input as the
        // screen goes away.
        SmsManager.getInstance().dismissIndicator();
        SmsManager.getInstance().setListener(null);
        if (this.smsView != null)
        {
        	smsView.clearInput();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 7000 or 7001 closes this screen; any other
        // result is ignored.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 7000:
                finish();
                break;
            case 7001:
                finish();
                break;
        }
    }

    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the Elrania contacts only for the refresh action the receiver was registered
            // for.
            if (BroadcastActions.REFRESH_CONTACTS.equals(intent.getAction())) {
                refreshElraniaView();
            }

        }
    };

    @Override
    public void onClick(View v) 
    {
        final int viewId = v.getId();
        // Tab clicks only move the pager with animation; the tab styling and the adapter reset
        // follow through onPageSelected.
        if(viewId==IdRes.messages_compose_cancel){
            AnalyticsLogger.getInstance().logEventWithValue("messageChooseContacts", "cancelBtn", 0L);
            finish();
        }else if(viewId==IdRes.messages_compose_elrania_tv)
            this.viewPager.setCurrentItem(0, true);
        else if(viewId==IdRes.messages_compose_all_tv)
            this.viewPager.setCurrentItem(1, true);
    }
}
