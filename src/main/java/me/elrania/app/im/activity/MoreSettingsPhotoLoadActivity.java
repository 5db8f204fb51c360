/*
 * Shows a grid of photo-type messages taken from the shared messages and lets the user delete
 * selected ones, or save them to the gallery and then delete them. onCreate starts a worker thread
 * that refills the shared photos list and then signals the main-thread handler, which creates the
 * adapter on that list and attaches it to the grid. The selection lives in the adapter's
 * selectedMessages. Both dialog actions pass a copy of that selection to DeletePhotosTask, whose
 * onPostExecute clears the selection and calls refreshPhotoList, which re-queries the photos and
 * shows or hides the bottom bar based on the selection.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.PhotoMessageAdapter;
import app.core.ResponseCallback;
import app.core.ChatManager;
import app.util.MessageTools;
import app.util.ImageTools;
import app.util.BroadcastActions;
import app.conversation.ConversationManager;
import app.conversation.Conversation;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.callhistory.db.DatabaseHelper;
import app.dialog2.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

public class MoreSettingsPhotoLoadActivity extends DTActivity implements View.OnClickListener, ResponseCallback {

	public LinearLayout backLayout;
	public GridView gridView;
	public LinearLayout bottomLayout;
	public TextView selectTextView;
	public Button moveButton;
	public Button deleteButton;	
	public PhotoMessageAdapter photoAdapter;
	/**
	 * Base context, used later when saving selected images to the gallery from the move dialog.
	 */
	public Context context;
	public Activity activity;
	public Resources resources;

	/**
	 * Shared by the worker thread, the handler and refreshPhotoList. The same list object is
	 * passed to the adapter's constructor and to setItems.
	 */
	public List<DTMessage> photos = new ArrayList<DTMessage>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes2.more_settings_photo_load);
		backLayout = (LinearLayout) findViewById(IdRes.photo_load_back);	
		gridView = (GridView) findViewById(IdRes.photo_load_gridView);
		bottomLayout = (LinearLayout) findViewById(IdRes.photo_load_bottom);
		selectTextView = (TextView) findViewById(IdRes.photo_load_settings_select);
		moveButton = (Button) findViewById(IdRes.photo_load_move_btn);
		deleteButton = (Button) findViewById(IdRes.photo_load_del_btn);
					
		backLayout.setOnClickListener(this);
		context = getBaseContext();
		resources = getResources();
		activity = MoreSettingsPhotoLoadActivity.this;	
		
		photos.clear();
		// The adapter does not exist until the worker thread finishes and the handler runs, so
		// photoAdapter stays null for a short time after onCreate.
		loadPhotosInBackground();

		moveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		selectTextView.setOnClickListener(this);		
		
		// Both start hidden because nothing is selected yet. INVISIBLE keeps the bar's space in
		// the layout, while GONE removes the text's space.
		selectTextView.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResultReceived(int requestId, Object datas) {
		
	}

	@Override
	public void onErrorReceived(int requestId, Object datas) {		
	 
	}

	/**
	 * Counts the dt_message rows for one conversation with a parameterized query. A null cursor or
	 * zero rows gives true. DeletePhotosTask calls it after deleting rows, so true means the
	 * conversation has no messages left.
	 */
	public final boolean isConversationEmpty(String conversationId) {
		DatabaseHelper helper = DatabaseHelper.getInstance();
		String sql = "select * from dt_message where conversationId = ? ;";
		String args[] = new String[] {conversationId};
		Cursor c = helper.getDatabase().rawQuery(sql, args);
		if (c == null) {
			return true;
		}
		
		int count = c.getCount();
		if (count == 0) {
			c.close();
			return true;
		}else{
			c.close();
			return false;
		}
		
	}
	
	// Builds the grid adapter on the main thread once the photos are loaded
	public Handler handler = new Handler() {
        // The message's what value is not read, so any message sent here rebuilds the adapter from
        // the current photos list.
        public void handleMessage(Message msg) {
	        photoAdapter = new PhotoMessageAdapter(activity, getApplicationContext(), photos, LayoutRes2.more_settings_photo_grid_item);
			gridView.setAdapter(photoAdapter);
        }
	};
	
	/**
	 * Deletes the given messages, their files and their per-user chat entries off the main thread,
	 * then refreshes the grid on the main thread. The list passed in is a copy of the adapter's
	 * selection, which onPostExecute empties on the main thread.
	 */
	public class DeletePhotosTask extends AsyncTask<ArrayList<DTMessage>, Void, Void> {
		
		@Override
		public Void doInBackground(ArrayList<DTMessage>...messageLists) {
			
			// Only the first list is used. Null or empty varargs, or a null first list, end the
			// task with nothing deleted and no broadcast sent.
			if (messageLists == null || (messageLists != null && messageLists.length == 0) || messageLists[0] == null) {
				return null;
			}
			
			// The rows are deleted before the loop so that isConversationEmpty sees the state
			// after deletion.
			DatabaseHelper.getInstance().deleteMessages(messageLists[0]);
			ConversationManager.getInstance().deleteMessageFiles(messageLists[0]);
			for (int i = 0; i < messageLists[0].size(); i++) {
				DTMessage msg = messageLists[0].get(i);
				String conversationId = msg.getConversationId();
				// For example, if both messages of a two-message conversation are in the list, the
				// count is 0 and the conversation's last message and extra are cleared. If one of
				// its messages is kept, the conversation is left unchanged.
				if (isConversationEmpty(msg.getConversationId())) {
					Conversation conv = ConversationManager.getInstance().getConversationById(conversationId);
					conv.setLastMessage(null);
					conv.setExtra(null);
				}
				ChatManager.getInstance().deleteMessageByUser(msg);
			}	
			
			// Sent once, after every message is handled, so receivers see the final state.
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.photoChangedAction));
			return null;
		}
		
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);			
			// Runs on the main thread. The selection is cleared before refreshing, so
			// refreshPhotoList finds it empty and hides the bottom bar and the select text.
			photoAdapter.selectedMessages.clear();
			refreshPhotoList(); 
		}
	}							
	
	public final void loadPhotosInBackground( ) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				photos.clear();
				collectPhotoMessages();
				// The handler ignores the what value. The signal is sent only after
				// collectPhotoMessages has finished filling photos.
				handler.sendEmptyMessage(272);			
			}
		}).start();
	}	
	
	/**
	 * Appends to photos without clearing it first. Every caller clears the list beforehand, so
	 * entries are not duplicated.
	 */
	public final void collectPhotoMessages( ) {
		List<DTMessage> messages = MessageTools.getSharingMessages();
		
		for (int i = 0; i < messages.size(); i++) {
			DTMessage msg = messages.get(i);
			int type = msg.getMsgType();
			// Keep only the message types shown in the photo grid
			if (type == 2 || type == 17 || type == 91) {
				photos.add(msg);
			}
		}		
	}
	
	/**
	 * Rebuilds the list synchronously on the main thread. It calls photoAdapter directly, so the
	 * handler must already have created the adapter.
	 */
	public final void refreshPhotoList( ) {			
		photos.clear();
		collectPhotoMessages();			
		photoAdapter.setItems(photos);
		int selected = photoAdapter.selectedMessages.size();
		if (selected > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			selectTextView.setVisibility(View.VISIBLE);
		}else{
			bottomLayout.setVisibility(View.INVISIBLE);
			selectTextView.setVisibility(View.GONE);
		}
		photoAdapter.notifyDataSetChanged();	
	}
	
	@Override
	public void onClick(View v) {
		// The selection is cleared before finishing. The null check covers a back press that
		// happens before the handler has built the adapter.
		if (v.getId() == IdRes.photo_load_back) {
			if (photoAdapter != null) {
				photoAdapter.selectedMessages.clear();
			}
			finish();
		}else if (v.getId() == IdRes.photo_load_settings_select) {
			// The select text works as "clear selection". It does nothing when the selection is
			// already empty.
			int selected = photoAdapter.selectedMessages.size();
			if (selected > 0) {
				photoAdapter.selectedMessages.clear();
				photoAdapter.notifyDataSetChanged();
    			bottomLayout.setVisibility(View.INVISIBLE);
    			selectTextView.setVisibility(View.GONE);
    		}			
		} else if ( v.getId() == IdRes.photo_load_move_btn) {
			CustomDialog.createWithNoteAndTwoButtons(this,
					resources.getString(StringIds.move_to_camera_roll),
					resources.getString(StringIds.move_to_camera_roll_photo_descript),
					null,
					resources.getString(StringIds.yes),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							if (photoAdapter != null) {
								for (int i = 0; i < photoAdapter.selectedMessages.size(); i++) {									
									// Each selected message is cast to DtSharingContentMessage to
									// read its big clip path, which is then saved to the gallery.
									String path = ((DtSharingContentMessage) photoAdapter.selectedMessages.get(i)).getBigClipPath();
									ImageTools.saveImageToGalleryQuietly(path, context);																
								}

								// The task is created every time but only executed when something
								// is selected. The gallery saves above run first, on the main
								// thread.
								DeletePhotosTask task = new DeletePhotosTask();
								if (photoAdapter.selectedMessages.size() > 0) {
									// The copy is the first vararg, and the two trailing nulls are
									// ignored by doInBackground.
									task.execute(new ArrayList<DTMessage>(photoAdapter.selectedMessages), null, null);
								}							
							}
						}
					}, 
					resources.getString(StringIds.no), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
						
					});
		} else if (v.getId() == IdRes.photo_load_del_btn) {
			
			CustomDialog.createWithNoteAndTwoButtons(this,
					resources.getString(StringIds.delete_photos),
					resources.getString(StringIds.delete_photos_descript), 
					null,  
					resources.getString(StringIds.yes),
					new DialogInterface.OnClickListener() {							
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();														
							// Unlike the move dialog, this path calls photoAdapter without a null
							// check.
							DeletePhotosTask task = new DeletePhotosTask();
							if (photoAdapter.selectedMessages.size() > 0) {
								task.execute(new ArrayList<DTMessage>(photoAdapter.selectedMessages), null, null);
							}																	
						}
					}, 
					resources.getString(StringIds.no), 
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	}
}
