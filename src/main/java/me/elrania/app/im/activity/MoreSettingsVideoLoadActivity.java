/*
 * Shows a grid of video-type messages, lets the user select some, and either copies their clips to
 * the gallery and then deletes them, or just deletes them. onCreate binds the views and starts a
 * worker thread that refills the shared messages list; the handler then builds the grid adapter on
 * the main thread. Both action buttons open a yes/no dialog whose yes branch runs
 * DeleteMessagesTask on a copy of the adapter's selection. That task removes rows and files,
 * resets conversations left with no messages, broadcasts the deletion, then clears the selection
 * and reloads the list.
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
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.PhotoMessageAdapter;
import app.core.ResponseCallback;
import app.core.ChatManager;
import app.util.MessageTools;
import app.util.BroadcastActions;
import app.util.ImageTools;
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

public class MoreSettingsVideoLoadActivity extends DTActivity implements View.OnClickListener,
		ResponseCallback {

	public GridView gridView;

	public PhotoMessageAdapter photoAdapter;

	public LinearLayout backLayout;

	public LinearLayout bottomLayout;

	public Button moveButton;

	public Button deleteButton;

	/**
	 * Shared between the loader thread, which fills it, and the adapter, which receives this same
	 * list when the handler creates it.
	 */
	public List<DTMessage> messages = new ArrayList<DTMessage>();

	public Context context;

	public TextView settingsSelectView;

	public TextView titleView;

	public Resources resources;

	public Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes2.more_settings_photo_load);
		backLayout = (LinearLayout) this.findViewById(IdRes.photo_load_back);
		gridView = (GridView) this.findViewById(IdRes.photo_load_gridView);
		bottomLayout = (LinearLayout) this.findViewById(IdRes.photo_load_bottom);
		settingsSelectView = (TextView) this.findViewById(IdRes.photo_load_settings_select);
		moveButton = (Button) this.findViewById(IdRes.photo_load_move_btn);
		deleteButton = (Button) this.findViewById(IdRes.photo_load_del_btn);
		titleView = (TextView) this.findViewById(IdRes.photo_load_settings_title);
		backLayout.setOnClickListener(this);
		context = this.getBaseContext();
		resources = getResources();
		activity = this;
		titleView.setText(resources.getString(StringIds.clear_video_messages));
		messages.clear();
		loadMessagesInBackground();
		moveButton.setOnClickListener(this);
		settingsSelectView.setOnClickListener(this);
		settingsSelectView.setVisibility(View.GONE);
		deleteButton.setOnClickListener(this);
		bottomLayout.setVisibility(View.INVISIBLE);
	}

	/**
	 * Runs a parameterised query on dt_message and returns true when the cursor is null or has
	 * zero rows. The cursor is closed on both non-null paths.
	 */
	public final boolean isConversationEmpty(String conversation) {
		String sql = "select * from dt_message where conversationId = ? ;";
		Cursor cursor = DatabaseHelper.getInstance().getDatabase().rawQuery(sql, new String[] { conversation });

		if (null == cursor) {
			return true;
		}

		if (cursor.getCount() == 0) {
			if (!cursor.isClosed()) {
				cursor.close();
			}
			return true;
		}

		cursor.close();
		return false;
	}

	/**
	 * Runs on the thread that created the activity, so the adapter is built and attached there
	 * rather than on the loader thread. The message contents are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			photoAdapter = new PhotoMessageAdapter(activity, getApplicationContext(), messages,
					LayoutRes2.more_settings_photo_grid_item);
			gridView.setAdapter(photoAdapter);
		};
	};

	/**
	 * messages is cleared before refilling, so a repeated load does not duplicate entries. The
	 * adapter exists only after this thread posts its message.
	 */
	public final void loadMessagesInBackground() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				messages.clear();
				collectVideoMessages();
				handler.sendEmptyMessage(272);
			}
		}).start();
	}

	/**
	 * Keeps only messages from MessageTools.queryLargeMediaMessages whose type is 6, 19 or 92, in
	 * query order, appending to messages.
	 */
	public final void collectVideoMessages() {
		DTMessage tempMessage;
		int tempType;
		List<DTMessage> result = MessageTools.queryLargeMediaMessages();
		for (int i = 0; i < result.size(); i++) {
			tempMessage = result.get(i);
			tempType = tempMessage.getMsgType();
			if (tempType == 6 || tempType == 19
					|| tempType == 92) {
				messages.add(tempMessage);
			}
		}
	}

	/**
	 * Rebuilds the list synchronously and hands it to the existing adapter, so photoAdapter must
	 * already have been created by the handler.
	 */
	public final void refreshMessageList() {
		messages.clear();
		collectVideoMessages();
		photoAdapter.setItems(messages);

		// Action bar and clear-selection label appear only while something is selected. INVISIBLE
		// keeps the bottom bar's space in the layout, while GONE removes the label.
		if (photoAdapter.selectedMessages.size() > 0) {
			bottomLayout.setVisibility(View.VISIBLE);
			settingsSelectView.setVisibility(View.VISIBLE);
		} else {
			bottomLayout.setVisibility(View.INVISIBLE);
			settingsSelectView.setVisibility(View.GONE);
		}
		photoAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Clears the selection before finishing; the null check covers a back press before loading
		// has finished.
		if (id == IdRes.photo_load_back) {
			if (null != photoAdapter) {
				photoAdapter.selectedMessages.clear();
			}
			this.finish();
		} else if (id == IdRes.photo_load_settings_select) {
			// Does nothing when the selection is already empty.
			if (photoAdapter.selectedMessages.size() > 0) {
				photoAdapter.selectedMessages.clear();
				photoAdapter.notifyDataSetChanged();
				bottomLayout.setVisibility(View.INVISIBLE);
				settingsSelectView.setVisibility(View.GONE);
			}
		} else if (id == IdRes.photo_load_move_btn) {

			CustomDialog.createWithNoteAndTwoButtons(this, resources.getString(StringIds.move_to_camera_roll),
					resources.getString(StringIds.move_to_camera_roll_photo_descript), null, resources.getString(StringIds.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (null != photoAdapter) {
								// Each selected message is cast to DtSharingContentMessage so its
								// big clip path can be saved before the messages are deleted.
								for (int i = 0; i < photoAdapter.selectedMessages.size(); i++) {
									ImageTools.saveVideoToGallery(((DtSharingContentMessage) photoAdapter.selectedMessages.get(i)).getBigClipPath(), context);
								}

								DeleteMessagesTask mDeleteMessagesTask = new DeleteMessagesTask();
								// A copy is passed because onPostExecute clears selectedMessages,
								// and the task must keep its own list while it runs.
								mDeleteMessagesTask.execute(new ArrayList<DTMessage>(photoAdapter.selectedMessages), null, null);
							}
						}
					}, resources.getString(StringIds.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else if (id == IdRes.photo_load_del_btn) {
			CustomDialog.createWithNoteAndTwoButtons(this, resources.getString(StringIds.delete_photos),
					resources.getString(StringIds.delete_photos_descript), null, resources.getString(StringIds.yes), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (null != photoAdapter) {
								DeleteMessagesTask mDeleteMessagesTask = new DeleteMessagesTask();
								mDeleteMessagesTask.execute(new ArrayList<DTMessage>(photoAdapter.selectedMessages), null, null);
							}
						}
					}, resources.getString(StringIds.no), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}

	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * The first argument is the list to delete. Nothing runs when the argument array is null,
	 * empty or holds null.
	 */
	public class DeleteMessagesTask extends AsyncTask<ArrayList<DTMessage>, Void, Void> {
		@Override
		public Void doInBackground(ArrayList<DTMessage>... params) {
			if (params == null || (params != null && params.length == 0) || params[0] == null) {
				return null; // illegal parms
			}

			// Rows and files are removed first, so isConversationEmpty below sees only the
			// messages that remain.
			DatabaseHelper.getInstance().deleteMessages(params[0]);
			ConversationManager.getInstance().deleteMessageFiles(params[0]);
			DTMessage tempMsg;
			String conversationId; 
			
			for (int i = 0; i < params[0].size(); i++) {
				tempMsg = params[0].get(i);
				conversationId = tempMsg.getConversationId();

				// When a conversation has no rows left, its last message and extra are set to
				// null. For example, deleting the only two clips of a conversation resets that
				// conversation.
				if (isConversationEmpty(tempMsg.getConversationId())) {
					Conversation conversation = ConversationManager.getInstance().getConversationById(conversationId);
					conversation.setLastMessage(null);
					conversation.setExtra(null);
				}
				ChatManager.getInstance().deleteMessageByUser(tempMsg);
			}
			// Sent once per batch, after every message in it has been handled.
			Intent broadcast = new Intent(BroadcastActions.MESSAGES_DELETED);
			DTApplication.getInstance().sendBroadcast(broadcast);

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Clearing the selection before refreshMessageList makes that method hide the bottom
			// bar and the clear-selection label.
			photoAdapter.selectedMessages.clear();
			refreshMessageList();
		}
	}

	@Override
	public void onResultReceived(int requestId, Object result) {
		
	}

	@Override
	public void onErrorReceived(int requestId, Object errorCode) {
		
	}

}
