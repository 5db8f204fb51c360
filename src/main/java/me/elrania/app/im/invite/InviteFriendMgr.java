/*
 * Tracks incoming add-friend requests in two places: an in-memory list that callers read, and a
 * map keyed by user ID that is saved to a file in the app's files directory. A new request goes
 * into both and replaces an older one from the same user. Loading the file fills the list from the
 * map. Removal, or a decision synced from another device, takes the entry out of both and
 * broadcasts FRIEND_REQUEST_UPDATED. Every change to the map is followed by an asynchronous save
 * of the whole map, which takes the same instance lock as the map methods.
 */
package me.elrania.app.im.invite;

import android.content.Intent;
import android.os.AsyncTask;

import app.analytics.AnalyticsLogger;
import app.core.MultipleDeviceSyncManager;
import app.dialog2.FriendRequestReceivedController;
import app.util.BroadcastActions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.entity.FriendRequestData;
import me.elrania.app.im.manager.DTApplication;
import me.syvovik.app.im.datatype.message.DtRequestToBeFriendMessage;
import me.syvovik.app.im.log.TZLog;

/**
 * Keeps the pending add friend requests in memory and stores them in a file.
 */
public class InviteFriendMgr {
	public final static String TAG = "InviteFriendMgr";

	/**
	 * Lookups by user ID scan this list from the start and return the first match.
	 */
	public ArrayList<FriendRequestData> mFriendRequestQueue = new ArrayList<FriendRequestData>();

	public FriendRequestReceivedController mLastFriendRequest;
	/**
	 * Holds one entry per user ID, so putting a request for a user who is already present
	 * overwrites the old entry.
	 */
	public HashMap<Long, FriendRequestData> mFriendRequest2FileMap = new HashMap<Long, FriendRequestData>();

	private synchronized void addMsg2Map(FriendRequestData requestData) {
		if (requestData != null)
			mFriendRequest2FileMap.put(requestData.userId, requestData);

		saveInviteFriendRequestAsync(mFriendRequest2FileMap);
	}

	/**
	 * Dismisses only when the open dialog belongs to the same user, so a decision about one user
	 * leaves another user's dialog open.
	 */
	private void closeShowingFriendRequestDialog(long userId) {
		if (mLastFriendRequest != null && userId == mLastFriendRequest.getUserId()) {
			mLastFriendRequest.dismiss();
			mLastFriendRequest = null;
		}
	}
	
	/**
	 * The instance is created once, when the holder class is first used; JVM class initialisation
	 * makes that thread-safe.
	 */
	public static final class SingletonHolder {		
		public static final InviteFriendMgr instance = new InviteFriendMgr();
		
		public static InviteFriendMgr getInstance() {
			return instance;
		}		
	}
	
	public InviteFriendMgr() {
	}

	public static InviteFriendMgr getInstance() {
		return SingletonHolder.getInstance();
	}

	private String getSavedPath() {
		return DTApplication.getInstance().getFilesDir().getAbsolutePath() + "/InviteFriendRequest";
	}

	private synchronized void removeMsgFromMap(final long userId) {
		mFriendRequest2FileMap.remove(userId);

		saveInviteFriendRequestAsync(mFriendRequest2FileMap);
	}

	/**
	 * Writes the map as pretty-printed JSON to a ".tmp" file and only then renames it over the
	 * real file, so a failed write leaves the last saved file in place. writeUTF stores the length
	 * prefix that readUTF needs when loading, and it throws if the encoded JSON exceeds 65535
	 * bytes. That failure, like any other, is only logged.
	 */
	private synchronized void saveInviteFriendRequest(HashMap<Long, FriendRequestData> requestDataMap) {
		String filePath = getSavedPath();
		TZLog.i(TAG, "save friend request Messages to file, filePath = " + filePath);
		DataOutputStream dos = null;
		String jsonRep = "";

		try {
			dos = new DataOutputStream(new FileOutputStream(filePath + ".tmp"));

			Type type = new TypeToken<HashMap<Long, FriendRequestData>>() {
			}.getType();
			Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
			jsonRep = gson.toJson(requestDataMap, type);
			dos.writeUTF(jsonRep);
			dos.close();
			// dos is cleared after closing so that the finally block does not close it a second
			// time.
			dos = null;
			if (!new File(filePath + ".tmp").renameTo(new File(filePath))) {
				throw new IOException("rename of friend request file failed");
			}

			TZLog.i(TAG, "save JsonRep = " + jsonRep);
		} catch (Exception e) {
			TZLog.i(TAG, "save friend request Messages to file failed: " + e);
		} finally {
			if(dos != null)
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Hands the shared map itself to an AsyncTask. The background save takes the same lock, so it
	 * waits for any map change in progress to finish. Any exception from the save is swallowed.
	 */
	private synchronized void saveInviteFriendRequestAsync(HashMap<Long, FriendRequestData> requestDataMap) {
		new AsyncTask<HashMap<Long, FriendRequestData>, Void, Void>() {
			@Override
			public Void doInBackground(HashMap<Long, FriendRequestData>... params) {
				try {
					saveInviteFriendRequest(params[0]);

				} catch (Exception e) {
				}
				return null;
			}
		}.execute(requestDataMap);
	}
	
	/**
	 * add add friend request message 
	 */
	public void addFriendRequestMessage(DtRequestToBeFriendMessage dtRequestToBeFriendMessage){
		TZLog.i(TAG, "addFriendRequestMessage userId = "+dtRequestToBeFriendMessage.getConversationUserId());
		// Long.parseLong inside the conversion throws for a non-numeric sender ID, before the list
		// or the map changes.
		FriendRequestData friendRequestData = transformFriendRequestMsgFromMemory2File(dtRequestToBeFriendMessage);
		final boolean exsit = this.friendRequestExist(String.valueOf(friendRequestData.userId));
		// An existing request from this user is replaced in the list, and its map entry and file
		// are rewritten; otherwise the request is appended and saved.
		if (exsit) {
			TZLog.i(TAG, "has old friend request, remove it, add new one");
			FriendRequestData oldRequestData = this.getFriendRequestByUserId(dtRequestToBeFriendMessage.getConversationUserId());
			mFriendRequestQueue.remove(oldRequestData);
			mFriendRequestQueue.add(friendRequestData);
			TZLog.i(TAG, "mFriendRequestQueue = "+mFriendRequestQueue.toString());
			updateInviteFriendRequestMap2File(dtRequestToBeFriendMessage);
		} else {
			mFriendRequestQueue.add(friendRequestData);
			addMsg2Map(friendRequestData);
			
		}
	}
	
	/**
	 * transform friend request data model from memory to file
	 * @param dtRequestToBeFriendMessage
	 * @return FriendRequestData
	 */
	private FriendRequestData transformFriendRequestMsgFromMemory2File(DtRequestToBeFriendMessage dtRequestToBeFriendMessage) {
		FriendRequestData requestDataItem = new FriendRequestData();
		requestDataItem.userId = Long.parseLong(dtRequestToBeFriendMessage.getSenderId());
		requestDataItem.publicId = dtRequestToBeFriendMessage.getElraniaId();
		requestDataItem.name = dtRequestToBeFriendMessage.getName();
		requestDataItem.sayHelloMsg = dtRequestToBeFriendMessage.getSayHelloMsg();
		requestDataItem.city = dtRequestToBeFriendMessage.getCity();
		requestDataItem.isoCode = dtRequestToBeFriendMessage.getIsoCode();
		return requestDataItem;
	}
	
	/**
	 * transform friend request data model from file to memory 
	 * @param requestDataMap
	 */
	private void transformFriendRequestMsgFromFile2Memory(HashMap<Long, FriendRequestData> requestDataMap) {
		// Adds only those entries whose user ID is not already in the list, so loading again, or
		// loading after requests have arrived, does not create duplicates.
		if (requestDataMap != null && requestDataMap.size() > 0) {
			for (Map.Entry<Long, FriendRequestData> item : requestDataMap.entrySet()) {
				FriendRequestData requestData = item.getValue();
				TZLog.i(TAG, requestData.toString());
				final boolean exsit = this.friendRequestExist(String.valueOf(requestData.userId));
				if (exsit) {
					continue;
				} else {
					mFriendRequestQueue.add(requestData);
				}
			}
		}
	}
	
	private synchronized void updateInviteFriendRequestMap2File(FriendRequestData requestData) {
		if (requestData != null) {
			mFriendRequest2FileMap.put(requestData.userId, requestData);
		}
		saveInviteFriendRequestAsync(mFriendRequest2FileMap);
	}
	
	/**
	 * clear the friend request list 
	 */
	public void clearFrindRequest(){
		// Empties only the list; the map and the saved file keep their entries, so a later load
		// brings them back.
		mFriendRequestQueue.clear();
	}

	/**
	 * check user's add friend request is the list or not 
	 * @param userId
	 * @return boolean
	 */
	public boolean friendRequestExist(String userId) {
		for (FriendRequestData friendRequestData : mFriendRequestQueue) {
			// Parses userId on every comparison, so a non-numeric ID throws NumberFormatException.
			if (friendRequestData.userId == Long.valueOf(userId))
				return true;
		}
		return false;
	}

	/**
	 * get user add friend request data model
	 * @param userId
	 * @return FriendRequestData, or null if none
	 */
	public FriendRequestData getFriendRequestByUserId(String userId) {
		for (FriendRequestData friendRequestData : mFriendRequestQueue) {
			if (friendRequestData.userId == Long.valueOf(userId)){
				return friendRequestData;
			}
		}
		return null;
	}
	
	/**
	 * get the friend request list 
	 * @return ArrayList<FriendRequestData>
	 */
	public ArrayList<FriendRequestData> getFriendRequestList() {
		// Returns the live list, so callers see later changes, and any change a caller makes also
		// changes this manager's state.
		return mFriendRequestQueue;
	}
	
	public void handleMultiDeviceSynMsg(long senderId, boolean isAgree) {
		String userId = String.valueOf(senderId);
		FriendRequestData friendRequestData = this.getFriendRequestByUserId(userId);

		// has old request, remove local state
		if (friendRequestData == null) {
			// A sender with no request in the list is ignored, and the map and the file are left
			// as they are.
			return;
		}
		// 2: agreed, 3: rejected
		friendRequestData.inviteStatus = isAgree ? 2 : 3;
		mFriendRequestQueue.remove(friendRequestData);
		removeMsgFromMap(senderId);
		closeShowingFriendRequestDialog(senderId);
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIEND_REQUEST_UPDATED));
	}
	
	public boolean isFreindRequestDialogShowing() {
		for (FriendRequestData friendRequestData : mFriendRequestQueue) {
			if (friendRequestData.isShowDialog)
				return true;
		}
		return false;
	}

	/**
	 * Replaces the map with the saved JSON and appends to the list each request whose user is not
	 * already there. It broadcasts FRIEND_REQUEST_UPDATED only when the file held at least one
	 * request. A missing file is only logged. Any error while reading or parsing is reported to
	 * AnalyticsLogger together with the raw JSON.
	 */
	public synchronized void loadOlInviteFriendRequest() {
		String filePath = getSavedPath();

		if (new File(filePath).exists()) {
			DataInputStream dis = null;
			String jsonRep = "";
			try {
				dis = new DataInputStream(new FileInputStream(filePath));
				jsonRep = dis.readUTF();
				TZLog.i(TAG, "load jsonRep = " + jsonRep);

				Type type = new TypeToken<HashMap<Long, FriendRequestData>>() {
				}.getType();
				Gson gson = new GsonBuilder().enableComplexMapKeySerialization().setPrettyPrinting().create();
				mFriendRequest2FileMap = gson.fromJson(jsonRep, type);
				TZLog.i(TAG, "mFriendRequest2FileMap = " + mFriendRequest2FileMap.toString());

				if (mFriendRequest2FileMap != null && mFriendRequest2FileMap.size() > 0) {
					transformFriendRequestMsgFromFile2Memory(mFriendRequest2FileMap);
					DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIEND_REQUEST_UPDATED));
				}

			} catch (Throwable t) {
				AnalyticsLogger.getInstance().logBooleanEvent("load friend request from file failed : " + jsonRep, false);

			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			TZLog.i(TAG, " file=" + filePath + " not exist");
		}
	}

	private synchronized void updateInviteFriendRequestMap2File(DtRequestToBeFriendMessage dtRequestToBeFriendMessage) {
		if (dtRequestToBeFriendMessage != null) {
			// Keyed by the conversation user ID, so this replaces any earlier entry for that user.
			mFriendRequest2FileMap.put(Long.parseLong(dtRequestToBeFriendMessage.getConversationUserId()), transformFriendRequestMsgFromMemory2File(dtRequestToBeFriendMessage));
		}
		saveInviteFriendRequestAsync(mFriendRequest2FileMap);

	}

	public void removeFriendRequest(String userId) {
		FriendRequestData friendRequestData = this.getFriendRequestByUserId(userId);
		if (friendRequestData != null) {
			TZLog.i(TAG, "remove userId request");
			mFriendRequestQueue.remove(friendRequestData);
		}
		
		// The map, the file and the broadcast are updated even when no request was in the list,
		// and the removal is then passed to MultipleDeviceSyncManager with false.
		removeMsgFromMap(Long.parseLong(userId));
		DTApplication.getInstance().sendBroadcast(new Intent(BroadcastActions.FRIEND_REQUEST_UPDATED));
		MultipleDeviceSyncManager.getInstance().syncFriendRequestOperate(String.valueOf(userId), false);
	}
	
	public void setmLastFriendRequest(FriendRequestReceivedController ctl) {
		// Sets the controller that closeShowingFriendRequestDialog compares against; with null, no
		// dialog is dismissed there.
		mLastFriendRequest = ctl;
	}
}
