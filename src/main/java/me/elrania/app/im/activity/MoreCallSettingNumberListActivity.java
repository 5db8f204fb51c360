/*
 * Lists the user's GaldeRia numbers in one of three modes (voicemail, block or forwarding) and
 * opens that mode's settings screen for the tapped number. Boolean extras on the launching intent
 * choose the mode. onCreate reads the mode, fills NumberAdapter from GaldeRiaDataManager's local
 * list and registers a receiver. A galdeRiaChanged broadcast posts message 1 to the handler, which
 * reloads the list through refreshNumbers and reloadNumbers; onRestart reloads it the same way.
 * The adapter draws status icons for the active mode only, and the static helpers let the handler,
 * receiver and adapter reach the activity's fields and methods.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringIds;
import app.util.BroadcastActions;
import app.util.CallConfig;
import app.galderia.GaldeRiaDataManager;

import java.util.ArrayList;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DtUtil;
import me.elrania.app.im.datatype.GaldeRiaItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class MoreCallSettingNumberListActivity extends DTActivity{
    public static String TAG = "MoreCallSettingNumberListActivity";
    /**
     * The three flags come from the AutoSetVoiceMail, AutoSetBlockCall and AutoSetCallForward
     * extras. Every check tests them in the order voicemail, block, forward, so the first true one
     * wins. If none is true, no icons are drawn, the title and tip keep their layout text, and
     * tapping a row closes the screen.
     */
    public boolean voicemailMode = false;
    public boolean blockMode = false;
    public boolean forwardMode = false;
    public NumberAdapter adapter;
    public ListView listView;
    public LinearLayout backLayout;
    public TextView titleView;
    /**
     * Set to this in onCreate and used as the context for intents, inflating rows and toasts; it
     * is null until onCreate runs.
     */
    public Activity activity;
    public TextView tipView;
    
    /**
     * Created with the default constructor, so it is tied to the looper of the thread that builds
     * the activity. A what of 1 reloads the list, 6 and 7 show the save-succeeded and save-failed
     * toasts, and any other value is ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 1:
                refreshNumbers(MoreCallSettingNumberListActivity.this);
                break;
                
            case 6:
                Activity activity = getActivity(MoreCallSettingNumberListActivity.this);
                // A duration of 0 is Toast.LENGTH_SHORT; the text is read through the activity but
                // the toast is shown on the application context.
                Toast.makeText(DTApplication.getInstance().getApplicationContext(), activity.getString(StringIds.private_phone_dialog_setting_save_ok_text), 0).show();
                break;
            case 7:
                Activity activity2 = getActivity(MoreCallSettingNumberListActivity.this);
                Toast.makeText(DTApplication.getInstance().getApplicationContext(), activity2.getString(StringIds.private_phone_dialog_setting_save_failed_text), 0).show();
                break;
            }
        }
    };
    
    /**
     * Registered in onCreate and unregistered in onDestroy; it does no work itself and only hands
     * the reload to the handler as message 1.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(BroadcastActions.galdeRiaChanged)){
                TZLog.d(TAG, "onReceive, intent action:" + intent.getAction());
                handler.sendEmptyMessage(1);
            }
            
        }
    };
    
    /**
     * Replaces the adapter's rows with a fresh copy of the local list and redraws them. The null
     * check makes this a no-op if it is called before onCreate has built the adapter.
     */
    public final void reloadNumbers() {
        
        if(adapter != null){
            ArrayList<GaldeRiaItemOfMine> list = GaldeRiaDataManager.getInstance().getLocalList();
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Picks the target screen from the mode flags, passes the tapped item under the
     * GaldeRiaItemOfMine extra and starts that screen. A null item does nothing, and with no mode
     * set there is no target, so the screen closes instead.
     */
    public final void openNumberSettings(GaldeRiaItemOfMine item) {
        if (item != null) {
            Intent intent = null;
            if (voicemailMode) {
                intent = new Intent(activity, GaldeRiaVoiceMailActivity.class);
                // The voicemail and block screens each get a type extra of 2; the forwarding
                // screen gets none.
                intent.putExtra("VoicemailType", 2);
            } else if(blockMode){
                intent = new Intent(activity, GaldeRiaSettingMuteActivity.class);
                intent.putExtra("IncomingType", 2);
            } else if(forwardMode){
                intent = new Intent(activity, GaldeRiaSettingActivity.class);
            }
            
            if (intent != null) {
                intent.putExtra("GaldeRiaItemOfMine", item);
                activity.startActivity(intent);
            } else {
                finish();
            }
            
        }
    }
    
    public class NumberAdapter extends BaseAdapter{
        public ArrayList<GaldeRiaItemOfMine> items = new ArrayList<GaldeRiaItemOfMine>();
        
        public class ViewHolder {
            public TextView numberText;
            public LinearLayout delimiterLine;
            public LinearLayout delimiterLongLine;
            public LinearLayout iconLayout;
        }

        /**
         * position is the list index from the click listener and indexes items directly.
         */
        public void handleItemClick(View view, int position) {
            GaldeRiaItemOfMine item = items.get(position);
            dispatchNumberClick(MoreCallSettingNumberListActivity.this, item);
        }

        /**
         * Copies the entries into this adapter's own list, so later changes to the caller's list
         * appear only after another setItems call. The caller still has to call
         * notifyDataSetChanged.
         */
        public void setItems(ArrayList<GaldeRiaItemOfMine> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * The row index doubles as the id, so ids do not stay tied to a number across reloads.
         */
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Appends one square icon sized by CallConfig.ratio. With a ratio of 1.5 the icon is 36 by
         * 36 px with 4 px on each side (4.5 truncated by the cast); with a ratio of 2 it is 48 px
         * with 6 px margins.
         */
        public final void addIcon(LinearLayout layout, int resourceId) {
            ImageView icon = new ImageView(getActivity(MoreCallSettingNumberListActivity.this));
            icon.setImageResource(resourceId);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)(CallConfig.ratio * 24), (int)(CallConfig.ratio * 24));
            params.setMargins((int)(CallConfig.ratio * 3), 0, (int)(CallConfig.ratio * 3), 0);
            layout.addView(icon, params);
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated once and its child views are cached in a ViewHolder stored as
            // the view's tag; a recycled row reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity(MoreCallSettingNumberListActivity.this)).inflate(LayoutRes.more_call_setting_private_number_list_item, null);
                holder = new ViewHolder();
                holder.numberText = (TextView) convertView.findViewById(IdRes.private_pn_tv);
                holder.delimiterLine = (LinearLayout)convertView.findViewById(IdRes.delimiter_line);
                holder.delimiterLongLine = (LinearLayout)convertView.findViewById(IdRes.delimiter_line_longer);
                holder.iconLayout = (LinearLayout)convertView.findViewById(IdRes.item_icon_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final GaldeRiaItemOfMine item = items.get(position);
            // Recycled rows still hold the icons of the item they showed before, so they are
            // cleared first.
            holder.iconLayout.removeAllViews();
            
            ArrayList<Integer> iconList = new ArrayList<Integer>();
            String phoneNumber = DtUtil.getFormatedGaldeRiaNumber(item.getPhoneNumber());
            holder.numberText.setText(phoneNumber);
            if(isVoicemailMode(MoreCallSettingNumberListActivity.this)){
                // Voicemail mode shows its icon only when both the use flag and the status are 1.
                if(item.getUseVoicemail() == 1 && item.getVoicemailStatus() == 1){
                    iconList.add(DrawableRes.icon_phonenumber_voicemail);
                }
                
                
            }else if(isBlockMode(MoreCallSettingNumberListActivity.this)){
                // Reject needs handle 3 with setting 1, and silent needs handle 2 with any nonzero
                // setting. Because the handle can't be both values, a row gets at most one block
                // icon; for example, handle 2 with setting 1 shows only silent.
                if(item.getCallBlockHandle() == 3 && item.getCallBlockSetting() == 1){
                    iconList.add(DrawableRes.icon_phonenumber_rejectcalls);
                }
                
                if(item.getCallBlockSetting() != 0 && item.getCallBlockHandle() == 2){
                    iconList.add(DrawableRes.icon_phonenumber_silent);
                }
                
            }else if(isForwardMode(MoreCallSettingNumberListActivity.this)){
                // Any non-empty forward number marks the row as forwarding; a null or empty number
                // shows nothing.
                if(item.getForwardNumber() != null && item.getForwardNumber().length() > 0){
                    iconList.add(DrawableRes.icon_phonenumber_forwarding);
                }
            }
            
            for(Integer resID: iconList){
                addIcon(holder.iconLayout, resID);
            }
            
            
            // The last row shows the long delimiter and every other row shows the short one; with
            // three items, only position 2 gets the long line. Both branches set both views
            // because a recycled row may carry either state.
            if(position == (items.size() - 1)){
                holder.delimiterLongLine.setVisibility(View.VISIBLE);
                holder.delimiterLine.setVisibility(View.GONE);
            }else{
                holder.delimiterLongLine.setVisibility(View.GONE);
                holder.delimiterLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
    
    /**
     * These static accessors only read fields of the given instance or call its methods, so the
     * handler, receiver and adapter code can reach them.
     */
    public static Activity getActivity(MoreCallSettingNumberListActivity currentActivity){
        return currentActivity.activity;
    }
    
    public static void refreshNumbers(MoreCallSettingNumberListActivity currentActivity){
        currentActivity.reloadNumbers();
    }
    
    public static String getTag(){
        return TAG;
    }

    public static NumberAdapter getAdapter(MoreCallSettingNumberListActivity currentActivity) {
        return currentActivity.adapter;
    }
    
    public static boolean isVoicemailMode(MoreCallSettingNumberListActivity currentActivity){
        return currentActivity.voicemailMode;
    }
    
    public static boolean isBlockMode(MoreCallSettingNumberListActivity currentActivity){
        return currentActivity.blockMode;
    }
    
    public static boolean isForwardMode(MoreCallSettingNumberListActivity currentActivity){
        return currentActivity.forwardMode;
    }

    public static void dispatchNumberClick(MoreCallSettingNumberListActivity currentActivity, GaldeRiaItemOfMine item) {
        currentActivity.openNumberSettings(item);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(LayoutRes.more_call_setting_private_phone_list);
        activity = this;
        Intent intent = getIntent();
        if(intent != null){
            // Missing extras default to false, which leaves the screen in the no-mode state.
            voicemailMode = intent.getBooleanExtra("AutoSetVoiceMail", false);
            blockMode = intent.getBooleanExtra("AutoSetBlockCall", false);
            forwardMode = intent.getBooleanExtra("AutoSetCallForward", false);
        }
     // Register to receive messages.
        IntentFilter filter = new IntentFilter(BroadcastActions.galdeRiaChanged);
        // Paired with unregisterReceiver in onDestroy.
        this.registerReceiver(receiver, filter);
        
        backLayout = (LinearLayout) findViewById(IdRes.select_pn_back);
        titleView = (TextView) findViewById(IdRes.select_pn_title);
        tipView = (TextView) findViewById(IdRes.more_call_setting_tip);
        adapter = new NumberAdapter();
        // The first contents come straight from the local list; later refreshes go through
        // reloadNumbers.
        ArrayList<GaldeRiaItemOfMine> items = GaldeRiaDataManager.getInstance().getLocalList();
        adapter.setItems(items);
        listView = (ListView) findViewById(IdRes.private_phone_number_listview);
        listView.setAdapter(adapter);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are forwarded to the adapter, which maps the position to an item and then
                // calls openNumberSettings through dispatchNumberClick.
                getAdapter(MoreCallSettingNumberListActivity.this).handleItemClick(view, position);
            }
        });
        backLayout.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                finish();
            }
        });
        // The title and tip follow the same mode order as the rest of the class.
        if(voicemailMode){
            titleView.setText(StringIds.more_setup_call_voicemail);
            tipView.setText(StringIds.more_setup_call_apply_tip_voicemail);
        }else if(blockMode){
            titleView.setText(StringIds.more_setup_call_block);
            tipView.setText(StringIds.more_setup_call_apply_tip_block);
        }else if(forwardMode){
            titleView.setText(StringIds.more_setup_call_forwarding);
            tipView.setText(StringIds.more_setup_call_apply_tip_callforwarding);
        }
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Drops any reload still queued so it does not run after teardown; the toast messages 6
        // and 7 are not removed.
        this.handler.removeMessages(1);
        if(this.receiver != null){
            this.unregisterReceiver(receiver);
        }
        
    }
    
    @Override
    public void onRestart() {
        super.onRestart();
        // Reloads when the user returns, for example from a settings screen opened by
        // openNumberSettings, so the icons show what was saved there.
        reloadNumbers();
    }
}
