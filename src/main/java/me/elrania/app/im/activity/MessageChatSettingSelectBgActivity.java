/*
 * Lets the user pick a chat background for one conversation from a grid, and downloads a
 * background when no local copy is recorded. onCreate looks up the conversation by the id passed
 * from launch and finishes if it is missing; setupViews then preselects the stored choice. A click
 * on a non-local item asks for confirmation, then starts BackgroundLoadTask together with a
 * delayed timeout message. The task and the timer both report back through the main-thread
 * handler, which either confirms the new selection or rolls back to pendingBgId. Done writes
 * currentBgId and its path into the conversation and returns RESULT_OK.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import app.conversation.Conversation;
import app.conversation.ConversationManager;
import app.core.AppInfo;
import app.core.ChatSettingMgr;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.ui.adapter.ChatBackgroundAdapter;
import app.util.CallConfig;
import app.util.DialogUtil;
import app.util.ImageTools;

import java.io.InputStream;

import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.NetworkMonitor;

public class MessageChatSettingSelectBgActivity extends DTActivity implements View.OnClickListener {
    private static final String TAG = "MessageChatSettingSelectBgActivity";

    public LinearLayout backButton;
    public LinearLayout doneButton;
    public GridView bgGridView;
    
    public ChatBackgroundAdapter bgAdapter;
    public DTActivity hostActivity;
    public BackgroundLoadTask loadTask;
    
    /**
     * 0 from onStart on and 1 once onDestroy runs; the timeout branch of the handler only touches
     * the grid and shows the failure dialog while it is 0.
     */
    public int activityStatus = 0;
    /**
     * Background index of the current selection, which is the grid position minus one; -1 means no
     * background.
     */
    public int currentBgId = -1;
    /**
     * Selection held before a download started, restored if that download fails or times out.
     */
    public int pendingBgId = -1;
    // True from the start of a download until its first TIME_OUT_MSG has been handled
    public boolean awaitingDownload = false;
    
    public String conversationId;
    public Conversation conversation;
    
    /**
     * Passes the conversation id under the "ChatSettingModel" extra and starts this screen for a
     * result, so the caller gets RESULT_OK only after Done.
     */
    public static void launch(Activity activity, String conId, int requestCode) {
    	ChatSettingMgr settingMgr = ChatSettingMgr.getInstance();
    	
        Intent intent = new Intent(activity, MessageChatSettingSelectBgActivity.class);
        intent.putExtra("ChatSettingModel", conId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes2.chat_menu_setting_bg_select);
        hostActivity = this;
        
        Intent intent = getIntent();
        conversationId = intent.getStringExtra("ChatSettingModel");
        
        // Without an id or a matching conversation the screen closes before any view is bound, so
        // onDestroy then runs with no download task.
        if (conversationId == null || conversationId.isEmpty()) {
        	TZLog.e(TAG, "onStart conId is null or isEmpty");
        	finish();
        	return;
        }
        
        conversation = ConversationManager.getInstance().getConversationById(conversationId);
        if (conversation == null) {
        	TZLog.e(TAG, "onStart conversaiton is null");
        	finish();
        	return;
        }
        
        bindViews();
        setupViews();        
    }
    
    public void bindViews() {
    	this.backButton = (LinearLayout) findViewById(IdRes.chat_setting_bg_select_back);
    	this.doneButton = (LinearLayout) findViewById(IdRes.chat_setting_bg_select_done);
    	this.bgGridView = (GridView) findViewById(IdRes.chat_setting_bg_select_gridView);
    }
    
    public void setupViews() {
    	this.backButton.setOnClickListener(this);
    	this.doneButton.setOnClickListener(this);
    	
    	// get the num of the bg used
    	String bgPath = conversation.getReservedText();
    	int bgIndex = conversation.getReservedInt1();
    	
    	// A stored path means the conversation has its own background, so its saved index wins;
    	// otherwise the AppInfo value is used, e.g. an empty path with getState() of 2 preselects
    	// index 2.
    	if (bgPath == null || bgPath.isEmpty()) {
    		currentBgId = AppInfo.getInstance().getState();
    	}
    	
    	if (bgPath != null && !bgPath.isEmpty()) {
    		currentBgId = conversation.getReservedInt1();
    	}    	
    	
    	bgAdapter = new ChatBackgroundAdapter(this.hostActivity);    	
    	bgAdapter.setSelectedPosition(currentBgId);    	
    	bgGridView.setAdapter(bgAdapter);
    	bgGridView.setOnItemClickListener(itemClickListener);
    }
    
    @Override
    public void onStart() {
    	activityStatus = 0;
    	TZLog.d(TAG, "onStart..." + "activityStatus=" + this.activityStatus);
    	super.onStart();
    }
        
    @Override
    public void onDestroy() {
    	activityStatus = 1;
    	TZLog.d(TAG, "onDestroy..." + "activityStatus=" + this.activityStatus);
    	// Cancels a download still in progress; a cancelled AsyncTask gets onCancelled instead of
    	// onPostExecute, so Done is not re-enabled by it.
    	if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
    		loadTask.cancel(true);
    	}
    	super.onDestroy();
    	// BACKGROUND_DOWNLOADING_TIME_OUT_MSG has the same value as TIME_OUT_MSG, so this drops
    	// the pending timer as well as any failure message not yet handled.
    	handler.removeMessages(BACKGROUND_DOWNLOADING_TIME_OUT_MSG);
    }

    @Override
    public void onClick(View v) {
    	int viewId = v.getId();
    	if (viewId == IdRes.chat_setting_bg_select_back) {
			// Back saves the manager's settings but leaves the conversation unchanged and sets no
			// result.
			ChatSettingMgr.getInstance().saveSettings();			
	    	finish();
    	} else if (viewId == IdRes.chat_setting_bg_select_done) {
    		TZLog.d(TAG, "done...currentID=" + this.currentBgId);
    		ChatSettingMgr.getInstance().saveSettings();
    		// The index and its local path are stored together on the conversation; setupViews
    		// reads them back from the same two reserved fields.
    		this.conversation.setReservedInt1(this.currentBgId);
    		this.conversation.setReservedText(ChatSettingMgr.getInstance().getBackground(this.currentBgId));
	    	
	    	Intent data = new Intent();
			setResult(RESULT_OK, data);
    		finish();    		    		
    	}        
    }
    
	public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {
			doneButton.setEnabled(true);
			
			// the first item means no background
			if (position == 0) {
				currentBgId = -1;
				bgAdapter.setSelectedPosition(currentBgId);
				bgAdapter.notifyDataSetChanged();
				return;
			}
			
			// Grid positions are shifted by one because of the empty first item: position 3
			// selects background index 2.
			final int realPosition = position - 1;
			ChatSettingMgr settingMgr = ChatSettingMgr.getInstance();
			final String bgPath = settingMgr.getBackground(realPosition);
			// not stored locally yet: ask before downloading it
			if (bgPath == null || bgPath.isEmpty() || bgPath.startsWith(ChatSettingMgr.keySeparator)) {				
				// If no dialog can be built the click does nothing and Done stays enabled.
				final CustomDialog customDialog = DialogUtil.createBackgroundSettingDialog(hostActivity);
				if (customDialog == null) {
					return;
				}		
				
				customDialog.getBuilder().getPositiveButtonView().setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						if (!NetworkMonitor.Companion.getInstance().isReachable()) {
			        		DialogUtil.showBackgroundFailedDialog(hostActivity);
			        		doneButton.setEnabled(true);
			        		return;
			        	} else {
			        		// Selects the new item before the download finishes and keeps the old
			        		// index so the handler can roll back; the refresh goes through the
			        		// handler like every later update.
			        		pendingBgId = currentBgId;
			        		currentBgId = realPosition;
			        		handler.sendEmptyMessage(REFHRESH_MSG);
			        		awaitingDownload = true;
			        		// The timer runs for twice the connect timeout; its message carries
			        		// the value 0x0001 and is handled by the TIME_OUT_MSG branch.
			        		handler.sendEmptyMessageDelayed(BACKGROUND_DOWNLOADING_TIME_OUT_MSG, CallConfig.connectTimeoutMs * 2);
			        		loadTask = new BackgroundLoadTask();
			        		// The index is passed as a string and parsed back in doInBackground.
			        		loadTask.execute(realPosition + "", null, null);
			        	}
					}
				});
				
				customDialog.getBuilder().getNegativeButtonView().setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						customDialog.dismiss();
						doneButton.setEnabled(true);						
					}
				});			
			} else {
				currentBgId = realPosition;
				bgAdapter.setSelectedPosition(currentBgId);
				bgAdapter.notifyDataSetChanged();
				return;
			}
			// Only reached while the dialog is shown; Cancel, no network or the end of the download
			// task enables Done again.
			doneButton.setEnabled(false);
		}
	};
    
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {						
			switch (msg.what) {
			case REFHRESH_MSG:
				bgAdapter.setSelectedPosition(currentBgId);
				bgAdapter.notifyDataSetChanged();
				break;
			case TIME_OUT_MSG:
				TZLog.d(TAG, "TIME_OUT..." + "activityStatus=" + activityStatus);
				// Only the first TIME_OUT_MSG of a download rolls back; a later one is ignored.
				if (!awaitingDownload) {
					break;
				}
				awaitingDownload = false;
				// Drops the pending timer when the failure came from the task; when the timer
				// itself fired this finds nothing to remove.
				handler.removeMessages(BACKGROUND_DOWNLOADING_TIME_OUT_MSG);				
				// select the previous background again
				currentBgId = pendingBgId;
				// After onDestroy the index is still rolled back, but no view or dialog is
				// touched.
				if (activityStatus == 0) {
					bgAdapter.setSelectedPosition(currentBgId);
					bgAdapter.notifyDataSetChanged();
					DialogUtil.showBackgroundFailedDialog(hostActivity);
				}
				break;
			case DOWN_OK_MSG:
				TZLog.d(TAG, "DOWN_OK...");
				// A successful download cancels the timer; currentBgId already holds the new index
				// set by the click.
				handler.removeMessages(BACKGROUND_DOWNLOADING_TIME_OUT_MSG);
				bgAdapter.setSelectedPosition(currentBgId);
				bgAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};	
	
	/**
	 * Downloads one background image, decodes it, stores a resized copy and records its path;
	 * every failure is reported as TIME_OUT_MSG, so the handler rolls the selection back.
	 */
	public class BackgroundLoadTask extends AsyncTask<String, Void, Void> {		
		@Override
		public Void doInBackground(String... params) {			
			try {
				int bgNum = Integer.parseInt(params[0]);
				// File names are one-based: index 2 fetches defaultUrl plus "3.jpg", and its local
				// path is looked up with "3".
				String url = ChatSettingMgr.getInstance().getDefaultUrl() + (bgNum + 1) + ".jpg";
				TZLog.d(TAG, "url=" + url);
				
				InputStream inputStream = ImageTools.getStreamFromUrl(url);				
				if (inputStream == null) {
					TZLog.d(TAG, "...InputStream...result=null");
					handler.sendEmptyMessage(TIME_OUT_MSG);
					TZLog.d(TAG, "SettingPrepareTask...exit");
					return null;
				}
								
	            // save & resize
	            String path = ChatSettingMgr.getInstance().getBackgroundPath((bgNum + 1) + "");
	            TZLog.d(TAG, "Task...filePath=" + path);
	            Bitmap bitmap;
	            try {
	            	// The stream is closed whether or not decoding succeeds.
	            	bitmap = BitmapFactory.decodeStream(inputStream);
	            } finally {
	            	inputStream.close();
	            }
	            
	            if (bitmap != null) {
	            	boolean isSave = ImageTools.resizeBitmapForChatBg(path, bitmap, CallConfig.mode, CallConfig.state);
	            	
	            	if (isSave) {
	            		// Stored under the zero-based index, so a later click on the same item
	            		// finds a local path and skips the download.
	            		ChatSettingMgr.getInstance().putBackground(bgNum, path);	 
	            		handler.sendEmptyMessage(DOWN_OK_MSG);
	            	} else {
	            		TZLog.d(TAG, "...isSave=flase");
						handler.sendEmptyMessage(TIME_OUT_MSG);
	            	}
	            } else {
	            	TZLog.d(TAG, "...bitmap=null");
					handler.sendEmptyMessage(TIME_OUT_MSG);
	            }	            
			} catch (Exception e) {
				TZLog.d(TAG, "SettingPrepareTask...Exception...");
				e.printStackTrace();
				handler.sendEmptyMessage(TIME_OUT_MSG);
			} catch (OutOfMemoryError ex) {
				TZLog.e(TAG, "SettingPrepareTask...OutOfMemoryError...");
				ex.printStackTrace();
				handler.sendEmptyMessage(TIME_OUT_MSG);
			}
			
			TZLog.d(TAG, "SettingPrepareTask...exit");			
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Runs on the main thread after doInBackground returns on any path, re-enabling the
			// Done button that the click disabled.
			doneButton.setEnabled(true);
		}
	}
	
	private static final int REFHRESH_MSG = 0x0003;
	private static final int TIME_OUT_MSG = 0x0001;
	private static final int DOWN_OK_MSG = 0x0002;
	/**
	 * Shares the value 0x0001 with TIME_OUT_MSG, so sending or removing either affects the same
	 * messages.
	 */
	private static final int BACKGROUND_DOWNLOADING_TIME_OUT_MSG = 0x0001;
}
