/*
 * Shows the signed-in user's call recordings as a list, fetches them from the server, downloads
 * their audio segments and reflects playback state in each row. Items are read through
 * CallRecordingDataMgr, and the list is redrawn by posting message 2 to the handler. Server
 * responses arrive in onResultReceived. Broadcasts from the player and the download code become
 * handler messages, which update single rows by recording id. Downloads run one item at a time
 * through CallRecordingMgr: parseM3u8, then onM3u8Parsed, parseKey, onKeyParsed, downMp3 and
 * onDownMp3Done, with parseNextRecording picking the next unfinished item. activityState is 0
 * while the screen is running and 1 after onDestroy, and dialogs are shown only while it is 0.
 */
package me.elrania.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.cache.store.CallHistoryManager;
import app.call.recording.CallRecordingDataMgr;
import app.call.recording.CallRecordingMgr;
import app.call.recording.CallRecordingPlayMgr;
import app.call.recording.RecordingDao;
import app.call.recording.RecordingDialogs;
import app.call.recording.RecordingFileUtil;
import app.call.recording.RecordingPositionComparator;
import app.call.recording.RecordingTimeoutTracker;
import app.core.ChatEventDispatcher;
import app.core.ResponseCallback;
import app.data.setting.DownloadFinishedEvent;
import app.data.setting.RecordingUpdatedEvent;
import app.dialog2.CustomDialog;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.ui.adapter.CallRecordingsAdapter;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.CallRecordingPool;
import app.util.DebugLogger;
import app.util.DialogUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.exception.ExceptionUtils;

import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.datatype.DTForwardCallRecordingCmd;
import me.elrania.app.im.secretary.UtilSecretary;
import me.elrania.app.im.tp.TpClient;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCallRecording;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * This instance is passed as the callback to each CallRecordingMgr stage, so every step of the
 * download pipeline reports back here and chooses the next step.
 */
public class CallRecordingsActivity extends DTActivity implements ResponseCallback, View.OnClickListener, CallRecordingMgr.ParseM3u8Callback, CallRecordingMgr.ParseKeyCallback, CallRecordingMgr.DownMp3Callback {
    public static String LOG_TAG = "CallRecordingsActivity";

    /**
     * Set to this in onCreate and read through the static getActivity, so the anonymous list
     * listeners can reach resources and build dialogs.
     */
    public Activity activity;
    // title bar
    public LinearLayout backLayout;

    // lists
    public RelativeLayout listLayout;
    public ListView listView;
    public CallRecordingsAdapter adapter;
    /**
     * Saved each time the context menu is built, and used by onContextItemSelected when the
     * selected MenuItem carries no menu info of its own.
     */
    public AdapterView.AdapterContextMenuInfo contextMenuInfo = null;
    /**
     * Holds 0 by default, so requestRecordingList, called from onCreate before onStart, is not
     * blocked; onDestroy sets it to 1, and callbacks that arrive later skip dialogs and the
     * pipeline.
     */
    public int activityState = 0; //0:running; 1:destroyed

    // error/empty
    public LinearLayout noDataLayout;

    /**
     * ===================================================================================
     * ============================== basic methods ======================================
     * ===================================================================================
     */

    public static String getTag() {
        return LOG_TAG;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.i(LOG_TAG, "onCreate...");

        setContentView(LayoutRes2.activity_call_recordings);
        // Called before the views and listeners are set up, so it runs first in this method.
        onActivityChanged(this);
        activity = this;

        AnalyticsLogger.getInstance().logScreenView("more_call_recordings");
        AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_view", null, 0);

        // Event types 1536, 1537 and 1538 are handled by the matching cases in onResultReceived,
        // and all three are removed together by unregisterListener in onDestroy.
        ChatEventDispatcher.getInstance().registerListener(1536, this);
        ChatEventDispatcher.getInstance().registerListener(1537, this);
        ChatEventDispatcher.getInstance().registerListener(1538, this);

        //broadcast
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.RECORDING_PROGRESS));
        // Every action is routed to the same recordingReceiver, whose onReceive tells them apart
        // by comparing intent.getAction().
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.RECORDING_PROGRESS_UPDATE));
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.RECORDING_PLAY_STOP));
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.RECORDING_PLAY_END));
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.RECORDING_PROCESSING_TIMEOUT));
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.RECORDING_CAN_PLAY));
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.CALL_RECORDING_READ_DB_FINISH));
        registerReceiver(recordingReceiver, new IntentFilter(BroadcastActions.CALL_RECORDING_READ_DB_AND_CHECK_FINISH));

        // Must run before loadFromDb and setBackListener, because loadRecordingList and showNoData
        // use listLayout, listView and noDataLayout, and setBackListener uses backLayout.
        initViews();
        // The list is drawn when CALL_RECORDING_READ_DB_FINISH arrives, through refreshList in the
        // receiver.
        CallRecordingDataMgr.getInstance().loadFromDb(1);
        // Paired with destroyPlayer in onDestroy; onPause and onStop only pause or stop playback,
        // so the player lives for the whole activity.
        CallRecordingPlayMgr.getInstance().initPlayer();

        //request data
        requestRecordingList();

        // After this call the two onEventMainThread methods receive DownloadFinishedEvent and
        // RecordingUpdatedEvent on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStart() {
        // Set before super.onStart, so code reached from the super call already sees the running
        // state.
        activityState = 0;
        super.onStart();
        TZLog.i(LOG_TAG, "onStart...");

        // Safe here because initViews has already filled backLayout in onCreate.
        setBackListener();
    }

    @Override
    public void onPause() {
        // Pauses the shared player before the system pause, so playback does not continue while
        // the screen is covered.
        CallRecordingPlayMgr.getInstance().pausePlayer();
        super.onPause();
        TZLog.i(LOG_TAG, "onPause...");
    }

    @Override
    public void onResume() {
        super.onResume();
        TZLog.i(LOG_TAG, "onResume...");

        //update progressBar
        CallRecordingItem currentRecording = CallRecordingPlayMgr.getInstance().getCurrentItem();
        if (currentRecording != null) {
            // Type 4 matches no case in handlePlaybackState, so the only effect is
            // refreshItemView, which redraws the playing row with its stored progress after the
            // screen returns.
            sendPlayMessage(currentRecording.recordingId, 4);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TZLog.i(LOG_TAG, "onStop...");
        // Stopping may lead the player to send RECORDING_PLAY_STOP, which becomes type 2 and
        // resets the row's progress to 0.
        CallRecordingPlayMgr.getInstance().stopPlayback();
    }

    @Override
    public void onDestroy() {
        // Marked as destroyed before anything else, so callbacks that arrive during teardown skip
        // their dialogs and the download pipeline.
        activityState = 1;
        super.onDestroy();
        TZLog.i(LOG_TAG, "onDestory...");

        CallRecordingPlayMgr.getInstance().destroyPlayer();
        unregisterReceiver(recordingReceiver);
        // Drops queued refresh (2), play-state (3) and progress (5) messages, so the handler does
        // not touch views after teardown.
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(5);
        ChatEventDispatcher.getInstance().unregisterListener(this);

        // clear cache
        CallRecordingDataMgr.getInstance().clearCache();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadFinishedEvent event) {

        // Looked up by the id carried in the event; findPositionById returns -1 when the item is
        // not in the adapter, and the row is then left alone.
        long itemId = event.getItemId();

        if (adapter != null && activityState == 0) {
            int pos = adapter.findPositionById(itemId);
            TZLog.i(LOG_TAG, "DownMP3Task...exit...pos=" + pos);
            if (pos > -1) {
                refreshItemView(pos);
            }
        }

        // Runs even when the activity is destroyed or the row was not found, so CallRecordingPool
        // learns about each finished item; the long id is converted to a string, the key type used
        // by getItemById.
        CallRecordingPool.onItemFinished(CallRecordingDataMgr.getInstance().getItemById(String.valueOf(event.getItemId())));

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RecordingUpdatedEvent event) {
        // Only tells the pool that the item finished; no row is redrawn for this event.
        CallRecordingPool.onItemFinished(CallRecordingDataMgr.getInstance().getItemById(String.valueOf(event.getItemId())));
    }

    /**
     * ===================================================================================
     * ======================== get info from server ===================================
     * ===================================================================================
     */

    // get Call Recording list
    public void requestRecordingList() {
        // Does nothing once the activity is destroyed, so no wait dialog is attached to a finished
        // screen.
        if (activityState != 0) {
            TZLog.d(LOG_TAG, "requestCallRecordingList activity is finishing");
            return;
        }
        // Without a network nothing is sent and no dialog or timer starts, so the list keeps
        // whatever the local store gave.
        if (NetworkUtil.isNetworkAvailable(this)) {
            try {
                // The 30-second wait dialog starts before the request; the 1536 response closes it
                // through reloadRecordings, or the timer shows the network error if no response
                // arrives.
                startLoadingTimer();
                AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_get_list", null, 0);
                TZLog.i(LOG_TAG, "request user call recordings");
                TpClient.getInstance().getUserCallRecordings();
            } catch (Exception e) {
                // Any exception thrown while starting the request is only logged, and the wait
                // dialog started above stays up until its timer ends.
                DebugLogger.logFlag("requestCallRecordingList Exception occured", false);
                TZLog.e(LOG_TAG, "requestCallRecordingList exception = " + ExceptionUtils.getFullStackTrace(e));
            }
        }
    }

    @Override
    public void onResultReceived(int eventType, Object result) {
        // Each case first logs analytics and, for 1536 and 1537, closes the wait dialog through
        // reloadRecordings, before it looks at the response.
        switch (eventType) {
			case 1536:
				AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_get_list_response", null, 0);
				reloadRecordings();
				DTGetUserCallRecordingsResponse cmd = (DTGetUserCallRecordingsResponse) result;
				// A null or failed list response only closes the dialog. When the response has a
				// non-null recordings list, this method does nothing further with it.
				if (cmd == null || cmd.getErrCode() != 0) {
					reloadRecordings();
				} else if (cmd.recordings == null) {
					TZLog.i(LOG_TAG, "ListResponse...lists == null");
					reloadRecordings();
					// A successful response with no recordings posts message 2, so
					// loadRecordingList runs again and shows the empty layout if the store holds
					// no items.
					Message message = new Message();
					message.what = 2;
					handler.sendMessage(message);
				}

                break;
			case 1537:
				AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_buy_record_response", null, 0);
				reloadRecordings();
				DTBuyUserCallRecordingResponse cmd2 = (DTBuyUserCallRecordingResponse) result;
				if (cmd2 == null) {
				} else {
					TZLog.i(LOG_TAG, "BuyResponse...result=" + cmd2.result + "; errCode=" + cmd2.getErrCode());
					// A result of 1 is the only case treated as a successful purchase; any other
					// result is handled as an error by its errCode.
					if (cmd2.result == 1) {
						DTCallRecording recordInfo = cmd2.recordInfo;
						// An unpaid record is handled like a missing one: nothing is stored and no
						// dialog is shown.
						if (recordInfo == null || !recordInfo.isPaid) {
							TZLog.i(LOG_TAG, "BuyResponse...recordInfo == null");
							break;
						}
						// A recording of at most 60 keeps its in-memory item and downloaded
						// segments through updateAfterBuy. A longer one is deleted and fetched
						// again. For example, duration 45 goes to updateAfterBuy and duration 120
						// goes to downloadNewRecording.
						if (recordInfo.duration <= 60) {
							updateAfterBuy(recordInfo, cmd2.userId, "BuyResponse");
						} else {
							downloadNewRecording(recordInfo, cmd2.userId, "BuyResponse");
						}

						// The stored data is updated before this check, so a purchase that
						// completes after onDestroy is still saved; only the dialog and the
						// secretary message are skipped.
						if (activityState != 0) {
							break;
						}
						RecordingDialogs.showBuyOkDialog(this);
						UtilSecretary.sendSecretaryForDeductedCredits(String.valueOf(recordInfo.recordingId));
					} else {
						int errCode = cmd2.getErrCode();
						AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_error", "Buy ErrCode", errCode);
						if (activityState != 0) {
							break;
						}
						// Error code 431 gets the low-balance dialog, and every other error code
						// gets the generic buy-error dialog.
						if (errCode == 431) {
							RecordingDialogs.showLowBalanceDialog(this);
						} else {
							RecordingDialogs.showBuyErrorDialog(this);
						}
					}
				}
                break;
            case 1538:
				AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_resign_url_response", null, 0);
				DTResignCallRecordingURLResponse cmd3 = (DTResignCallRecordingURLResponse) result;
				if (cmd3 == null) {
				} else {
					TZLog.i(LOG_TAG, "ResignResponse result=" + cmd3.result + "; errCode=" + cmd3.getErrCode());
					// On success the re-signed record replaces the stored one through
					// downloadNewRecording, which deletes the old row and restarts the download
					// for this id.
					if (cmd3.result == 1) {
						DTCallRecording recordInfo = cmd3.recordInfo;
						if (recordInfo == null) {
							TZLog.i(LOG_TAG, "ResignResponse...recordInfo == null");
							break;
						}
						TZLog.i(LOG_TAG, "ResignResponse...id=" + recordInfo.recordingId + "; status=" + recordInfo.status);
						downloadNewRecording(recordInfo, cmd3.userId, "ResignResponse");
					} else {
						AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_error", "Resign ErrCode", cmd3.getErrCode());
					}
				}
                break;
            default:
                break;
        }
    }

    @Override
    public void onErrorReceived(int eventType, Object error) {
    }

    /**
     * ===================================================================================
     * ===================================== init views ====================================
     * ===================================================================================
     */

    public final void initViews() {
        // Finds the layout views; every method that uses these fields depends on this having run
        // first.
        backLayout = (LinearLayout) this.findViewById(IdRes.recordings_back);
        noDataLayout = (LinearLayout) this.findViewById(IdRes.recordings_no_data_layout);
        listLayout = (RelativeLayout) this.findViewById(IdRes.recordings_list_layout);
        listView = (ListView) this.findViewById(IdRes.recordings_list);
    }

    public final void setBackListener() {
        // The click is handled in onClick, which finishes the activity when the id is
        // recordings_back.
        backLayout.setOnClickListener(this);
    }

    public final void hideNoDataLayout() {
        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * ===================================================================================
     * ===================================== init data =====================================
     * ===================================================================================
     */
    public final void loadRecordingList() {
        // Reads the current items from CallRecordingDataMgr. It then shows either the list or the
        // empty layout, restarts processing timeouts for items still missing files, and finally
        // starts the download pipeline.
        ArrayList<CallRecordingItem> listData = CallRecordingDataMgr.getInstance().getItems();
        if (listData != null && listData.size() > 0) {
            TZLog.i(LOG_TAG, "setListenerForList...listData=" + listData.size());

            hideNoDataLayout();
            setupList(listData);

            int size = listData.size();
            for (int i = 0; i < size; i++) {
                CallRecordingItem recordItem = listData.get(i);
                // Only items still missing files get a timeout; the tracker later sends
                // RECORDING_PROCESSING_TIMEOUT, which becomes type 3, or RECORDING_CAN_PLAY
                // cancels it.
                if (!RecordingFileUtil.hasAllFilesDownloaded(recordItem)) {
                    String itemId = String.valueOf(recordItem.recordingId);
                    TZLog.d(LOG_TAG, "timeout...i=" + i + "; id=" + recordItem.recordingId);
                    // Cancelling before starting means the timeout for this id counts from this
                    // refresh, even when the list is reloaded many times.
                    RecordingTimeoutTracker.cancelTimeout(itemId);
                    RecordingTimeoutTracker.startTimeout(itemId);

                } else {
                    TZLog.d(LOG_TAG, "timeout...no...i=" + i + "; id=" + recordItem.recordingId);
                }
            }
        } else {
            TZLog.i(LOG_TAG, "setListenerForList...NoData");
            listLayout.setVisibility(View.GONE);
            showNoData();
        }

        // Runs whether or not there are items, and starts the parse pipeline with argument 0.
        CallRecordingMgr.getInstance().parseRecordingUrl(0);
    }

    public final void showNoData() {
        listLayout.setVisibility(View.GONE);
        // The no-data content is inflated into its group first, because the three text views
        // looked up next exist only after this inflation.
        TabSwitcher.inflateIntoGroup(this, IdRes.recordings_no_data_layout, LayoutRes2.activity_call_recordings_no_data);

        TextView recordings_tap_place = (TextView) noDataLayout.findViewById(IdRes.no_data_tap_place);
        TextView recordings_tap = (TextView) noDataLayout.findViewById(IdRes.no_data_tap);
        TextView recordings_tap_listen = (TextView) noDataLayout.findViewById(IdRes.no_data_tap_listen);
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("fr")) {
            // Each size drops by COMPLEX_UNIT_DIP * 3 * 2 pixels; that constant is 1, so 6 px in
            // total, for example 42 px becomes 36 px.
            recordings_tap_place.setTextSize(TypedValue.COMPLEX_UNIT_PX, recordings_tap_place.getTextSize() - TypedValue.COMPLEX_UNIT_DIP * 3 * 2);
            recordings_tap.setTextSize(TypedValue.COMPLEX_UNIT_PX, recordings_tap.getTextSize() - TypedValue.COMPLEX_UNIT_DIP * 3 * 2);
            recordings_tap_listen.setTextSize(TypedValue.COMPLEX_UNIT_PX, recordings_tap_listen.getTextSize() - TypedValue.COMPLEX_UNIT_DIP * 3 * 2);
        }

        noDataLayout.setVisibility(View.VISIBLE);
        LinearLayout howLayout = (LinearLayout) findViewById(IdRes.no_data_top_how);
        LinearLayout recordLayout = (LinearLayout) findViewById(IdRes.no_data_top_record);
        // Only the "how" section is shown in the empty state, and the record section is hidden.
        howLayout.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
    }

    /**
     * The adapter is built once. Later calls swap its data and notify it, so scroll position and
     * the views bound to the adapter are kept. Both listeners are set again on every call and
     * replace the previous ones.
     */
    public void setupList(ArrayList<CallRecordingItem> listData) {
        if (listData != null && listData.size() > 0) {
            listLayout.setVisibility(View.VISIBLE);

            if (adapter == null) {
                adapter = new CallRecordingsAdapter(this, listData);
                listView.setAdapter(adapter);
            } else {
                adapter.setRecordings(listData);
                adapter.notifyDataSetChanged();
            }

            //set listener for list item long click
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                    // The labels are read at click time in the current locale, and the chosen item
                    // is matched against deleteLabel by its text, not by its index.
                    final String deleteLabel = getActivity(CallRecordingsActivity.this).getResources().getString(StringIds.delete);
                    final String[] items = new String[]{
                            deleteLabel,
                            getActivity(CallRecordingsActivity.this).getResources().getString(StringIds.cancel)};

                    // The item is looked up through the current adapter when the press happens; if
                    // there is none, the press is consumed and no dialog is shown.
                    final CallRecordingItem recordItem = getAdapter(CallRecordingsActivity.this).getItem(position);
                    if (recordItem == null) {
                        return true;
                    }

                    // The dialog title comes from the item's user id and phone number, as
                    // formatted by RecordingFileUtil.
                    String title = RecordingFileUtil.formatNameWithContact(recordItem.getUserId(), recordItem.phoneNum);

                    CustomDialog.Builder builder = new CustomDialog.Builder(getActivity(CallRecordingsActivity.this));
                    builder.setTitle(title);
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            String label = items[which];
                            if (deleteLabel.equals(label)) {
                                if (recordItem != null) {
                                    // A recording that is playing cannot be deleted; the error
                                    // dialog is only shown while the screen is running, and the
                                    // item is kept either way.
                                    if (recordItem.isPlaying()) {
                                        if (getActivityState(CallRecordingsActivity.this) == 0) {
                                            RecordingDialogs.showDeleteErrorDialog();
                                        }
                                    } else {
                                        deleteRecording(CallRecordingsActivity.this, recordItem);
                                    }
                                }
                            }
                        }
                    });
                    CustomDialog dialog = builder.showDialog();
                    dialog.setCanceledOnTouchOutside(true);
                    // Returning true marks the long press as handled by this listener.
                    return true;
                }
            });

            listView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                    // Item ids 1 and 2 are the ones onContextItemSelected treats as delete and
                    // cancel.
                    menu.add(0, 1, 0, StringIds.delete);
                    menu.add(0, 2, 0, StringIds.cancel);

                    // Keeps the menu info so onContextItemSelected can still find the position
                    // when the MenuItem has none.
                    setContextMenuInfo(CallRecordingsActivity.this, (AdapterView.AdapterContextMenuInfo) menuInfo);
                }
            });

        } else {
            listLayout.setVisibility(View.GONE);
        }
    }

    public final void deleteItem(CallRecordingItem deleteItem) {
        // Deletion needs a network, because the server is told in the same step; without one
        // nothing is removed locally either.
        if (NetworkUtil.isNetworkAvailable(this)) {
            String deleteRecordingId = String.valueOf(deleteItem.recordingId);
            // The local row and the in-memory item are removed first, and message 2 redraws the
            // list at once; the server delete follows.
            RecordingDao.deleteRecording(deleteRecordingId);
            CallRecordingDataMgr.getInstance().removeItem(deleteItem);
            handler.sendEmptyMessage(2);

            CallRecordingDataMgr.getInstance().deleteRecordsOnServer(deleteRecordingId);
            // The call history counter is keyed by the recording's transactionId, not by its
            // recordingId.
            CallHistoryManager.getInstance().decrementRecordingCount(String.valueOf(deleteItem.transactionId));
        }
    }

    public void reloadRecordings() {
        // Only closes the pending wait dialog; the list itself is redrawn by message 2.
        cancelPendingDialog();
    }

    public void startLoadingTimer() {

        if (activityState == 0) {
            // 30 * 1000 is 30000 ms. If no response has closed the dialog by then, the network
            // error dialog appears, but only while the activity is still running.
            showTimedDialogSimple(30 * 1000, StringIds.wait, new TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (getActivityState(CallRecordingsActivity.this) == 0) {
                        DialogUtil.showNetworkHttpErrorDialog();
                    }

                }
            });
        }
    }

    public void refreshItemView(int pos) {
        if (adapter != null && listView != null) {
            if (pos > -1) {
                // Adapter positions are turned into child indexes of the visible rows. For
                // example, pos 12 with first visible 9 gives child 3. A row off screen gives a
                // null child and is skipped, and the adapter draws it again when it scrolls into
                // view.
                int firstVisibleItem = listView.getFirstVisiblePosition();
                int curPos = pos - firstVisibleItem;
                View convertView = listView.getChildAt(curPos);
                if (convertView != null) {
                    adapter.bindViewHolder(convertView, null, pos);
                }
            } else {
                // A negative position redraws the whole list through the adapter.
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Wraps the id and type in message 3, so every play-state change is handled by
     * handlePlaybackState through the handler, in the order it was posted.
     */
    public final void sendPlayMessage(long itemId, int type) {
        Bundle bundle = new Bundle();
        bundle.putLong("ItemId", itemId);
        bundle.putInt("Type", type);
        Message progressMsg = new Message();
        progressMsg.setData(bundle);
        progressMsg.what = 3;
        handler.sendMessage(progressMsg);
    }


    /**
     * ===================================================================================
     * ==================================== download ======================================
     * ===================================================================================
     */
    @Override
    public void onDownMp3Done(CallRecordingItem item) {
        if (item == null) {
            return;
        }
        // Only an item with every file present is finished here. Its timeout is cancelled, its
        // progress reset and its anchors saved. An incomplete item is only logged.
        if (RecordingFileUtil.hasAllFilesDownloaded(item)) {
            RecordingTimeoutTracker.cancelTimeout(String.valueOf(item.recordingId));
            // The models are sorted with RecordingPositionComparator before insertAnchors, so they
            // are stored in that order.
            Collections.sort(item.getModelList(), new RecordingPositionComparator());
            item.setProgress(0);
            if (adapter != null && activityState == 0) {
                int pos = adapter.findPositionById(item.recordingId);
                TZLog.i(LOG_TAG, "DownMP3Task...exit...pos=" + pos);
                if (pos > -1) {
                    refreshItemView(pos);
                }
            }
            RecordingDao.insertAnchors(item.getModelList(), item.recordingId);
            TZLog.i(LOG_TAG, "DownMP3Task...exit...id=" + item.recordingId);
        } else {
            TZLog.i(LOG_TAG, "DownMP3Task...isShowBtnLayout() = false...id=" + item.recordingId);
        }

        // The pipeline moves on whether or not this item completed, passing its id so
        // parseNextRecording does not pick the same item again.
        parseNextRecording(item.recordingId);
    }

    @Override
    public void onM3u8Parsed(CallRecordingItem item) {
        if (item == null) {
            return;
        }
        List<RecordingModel> lists = item.getModelList();
        // With segments present the pipeline continues to key parsing for the same item; with
        // none, the item is left as it is and the next one is tried.
        if (lists != null && lists.size() > 0) {
            //...get encryptKey
            CallRecordingMgr.getInstance().parseKey(item, this);
        } else {
            TZLog.i(LOG_TAG, "ParseM3U8...lists=null...id=" + item.recordingId);


            parseNextRecording(item.recordingId);
        }

    }


    @Override
    public void onKeyParsed(CallRecordingItem item) {
        if (item == null) {
            return;
        }
        List<RecordingModel> lists = item.getModelList();
        // The segment download starts only when the models are still there after key parsing;
        // otherwise the pipeline moves to the next item.
        if (lists != null && lists.size() > 0) {
            // ...download mp3 file(ts)
            CallRecordingMgr.getInstance().downMp3(item, this);
        } else {
            TZLog.i(LOG_TAG, "ParseKeyTask...lists=null...id=" + item.recordingId);

            parseNextRecording(item.recordingId);
        }
    }

    public void parseNextRecording(long id) {
        // After onDestroy the chain stops here, so no new download starts for a closed screen.
        if (activityState != 0)
            return;
        TZLog.i(LOG_TAG, "toNextParseURLForTask...recordingId=" + id);

        // Copied into a new list, so the loop walks a snapshot even if callbacks change the
        // manager's list meanwhile.
        ArrayList<CallRecordingItem> listData = new ArrayList<>();
        listData.addAll(CallRecordingDataMgr.getInstance().getItems());
        int count = listData.size();
        TZLog.i(LOG_TAG, "toNextParseURLForTask...listData=" + listData.size());
        for (int i = 0; i < count; i++) {
            CallRecordingItem item = listData.get(i);
            // Items with all files and the item that just reported are skipped. The loop stops at
            // the first item parseUrlForTask accepts. For example: A done, B just reported, C
            // status 0, D status 1 with a valid signature. Here only D is started.
            if (RecordingFileUtil.hasAllFilesDownloaded(item) || id == item.recordingId)
                continue;

            TZLog.i(LOG_TAG, "toNextParseURLForTask...status=" + item.status);

            if (item.status > 0) {
                TZLog.i(LOG_TAG, "toNextParseURLForTask...id=" + item.recordingId);
                if (parseUrlForTask(item))
                    break;
            }
        }
    }

    /**
     * Returns true only when parseM3u8 was started. A null item, status 0 or an expired signature
     * returns false, so callers can try the next item.
     */
    public boolean parseUrlForTask(CallRecordingItem item) {
        if (item == null)
            return false;

        if (item.status == 0)
            return false;

        if (CallRecordingDataMgr.isSignLifeTimeValid(item)) {
            TZLog.d(LOG_TAG, "parseURLForTask...id=" + item.recordingId);
            CallRecordingMgr.getInstance().parseM3u8(item, this);
            return true;
        }

        return false;
    }

    public final void markItemForRetry(CallRecordingItem recordItem) {
        // Status 1 is set on the given item, in the database and on the manager's copy, or the
        // item is added to the list when the manager has none. This lets parseUrlForTask and
        // parseNextRecording pick it up.
        recordItem.status = 1;
        String id = String.valueOf(recordItem.recordingId);
        RecordingDao.updateStatus(id);

        CallRecordingItem dtRecord = CallRecordingDataMgr.getInstance().getItemById(id);
        if (dtRecord != null) {
            dtRecord.status = 1;
        } else {
            CallRecordingDataMgr.getInstance().addToList(recordItem);
        }

        parseUrlForTask(recordItem);
    }

    /**
     * Type codes come from the receiver and onResume: 0 retries the download, 1 ends playback, 2
     * stops it, and 3 is a processing timeout. Any other code, such as 4, only redraws the row.
     */
    public final void handlePlaybackState(long itemId, int type) {
        if (adapter == null) {
            return;
        }

        int pos = adapter.findPositionById(itemId);

        if (pos > -1) {
            try {
                CallRecordingItem item = adapter.getItem(pos);
                if (item != null) {
                    switch (type) {
                        case 1:
                            startPlayback(item, itemId);
                            break;
                        case 2:
                            //update ui progress : 0
                            CallRecordingPlayMgr.getInstance().setPosition(0);
                            item.setProgress(0);
                            item.setPlaying(false);
                            break;
                        case 0:
                            markItemForRetry(item);
                            break;
                        case 3://timeout
                            //update ui progress : 0
                            item.setProgress(0);
                            item.setPlaying(false);
                            break;
                        default:
                            break;
                    }
                    refreshItemView(pos);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
    }

    public final void startPlayback(CallRecordingItem item, long itemId) {
        // Reached on play end. The player position is reset, and the row's progress is set to
        // where playback stopped.
        CallRecordingPlayMgr.getInstance().setPosition(0);

        int duration = (int) item.duration;
        if (item.isPaid) {
            item.setProgress(duration);
        } else {
            // Unpaid recordings longer than 60 stop at 60 and offer a purchase. For example,
            // unpaid duration 90 sets progress 60 and shows the dialog with the formatted price;
            // paid or short ones show the full duration.
            if (duration > 60) {
                item.setProgress(60);

                String priceStr = CallRatesUtil.formatUnitsAsInt(item.price);
                if (activityState == 0) {
                    RecordingDialogs.showPurchaseDialog(this, priceStr, String.valueOf(itemId));
                }

            } else {
                item.setProgress(duration);
            }
        }

        item.setPlaying(false);
    }

    public final void setPlayProgress(long itemId, int curPosition) {

        if (adapter == null) {
            return;
        }

        int pos = adapter.findPositionById(itemId);

        if (pos > -1) {
            try {
                CallRecordingItem item = adapter.getItem(pos);
                if (item != null) {
                    int duration = (int) item.duration;
                    // Progress is clamped to the duration. For example, duration 50 with
                    // curPosition 53 stores 50.
                    if (curPosition > duration) {
                        curPosition = duration;
                    }

                    item.setProgress(curPosition);
                    refreshItemView(pos);
                }
            } catch (IndexOutOfBoundsException e) {

            }
        }
    }

    public void downloadNewRecording(DTCallRecording dtItem, long userId, String caller) {
        // The same curTime is used for the database row and the in-memory item, so both carry the
        // same time.
        long curTime = System.currentTimeMillis();
        String itemId = String.valueOf(dtItem.recordingId);
        TZLog.i(LOG_TAG, caller + "...downloadNewMP3...RecordingId=" + itemId);

        // The old row is deleted before the new one is inserted, and the old in-memory item is
        // removed before the new one is added, so each id appears at most once.
        RecordingDao.deleteRecording(itemId);
        CallRecordingDataMgr.getInstance().insertSingleIntoDb(dtItem, userId, curTime);
        CallRecordingItem oldItem = CallRecordingDataMgr.getInstance().getItemById(itemId);
        if (oldItem != null) {
            CallRecordingDataMgr.getInstance().removeItem(oldItem);
        }

        CallRecordingItem newItem = CallRecordingDataMgr.getInstance().convertToItem(dtItem, userId, curTime);
        CallRecordingDataMgr.getInstance().addToList(newItem);
        handler.sendEmptyMessage(2);

        // The pipeline starts directly for this item; it is skipped when its status is 0 or its
        // signature lifetime is not valid.
        parseUrlForTask(newItem);
    }

    public void updateAfterBuy(DTCallRecording dtItem, long userId, String caller) {
        long curTime = System.currentTimeMillis();
        String itemId = String.valueOf(dtItem.recordingId);
        TZLog.i(LOG_TAG, caller + "...updateForBuy...RecordingId=" + itemId);

        // The database is updated even when the item is not in memory; in that case nothing else
        // changes and no redraw is posted.
        RecordingDao.updateRecording(dtItem, userId, curTime);

        CallRecordingItem oldItem = CallRecordingDataMgr.getInstance().getItemById(itemId);
        if (oldItem == null) {
            return;
        }

        CallRecordingItem newItem = CallRecordingDataMgr.getInstance().convertToItem(dtItem, userId, curTime);

        //copy models and playback state from oldItem
        newItem.setModelList(oldItem.getModelList());
        newItem.setProgress(oldItem.getProgress());
        newItem.setPlaying(oldItem.isPlaying());
        newItem.setProcessingTimeOut(oldItem.isProcessingTimeOut());


        if (oldItem != null) {
            CallRecordingDataMgr.getInstance().removeItem(oldItem);
        }

        CallRecordingDataMgr.getInstance().addToList(newItem);
        handler.sendEmptyMessage(2);

        // Checked on the old item, whose segments the new item now shares; parsing restarts only
        // when files are still missing.
        if (!RecordingFileUtil.hasAllFilesDownloaded(oldItem)) {
            parseUrlForTask(newItem);
        }
    }

    /**
     * ===================================================================================
     * ================================= forward =====================================
     * ===================================================================================
     */
    public void requestForwardRecording(String recordID, String mails, String title, String content) {
        // All four values must be non-empty, or the request is dropped with only a log line and no
        // dialog.
        if (recordID == null || recordID.isEmpty()) {
            TZLog.i(LOG_TAG, "requestForwardCallRecording...recordID == null");
            return;
        }

        if (mails == null || mails.isEmpty()) {
            TZLog.i(LOG_TAG, "requestForwardCallRecording...mails == null");
            return;
        }

        if (title == null || title.isEmpty()) {
            TZLog.i(LOG_TAG, "requestForwardCallRecording...title == null");
            return;
        }

        if (content == null || content.isEmpty()) {
            TZLog.i(LOG_TAG, "requestForwardCallRecording...content == null");
            return;
        }

        // Two extra strings are appended after blank lines, newlines become <br>, and the result
        // is URL-encoded as UTF-8. For example, "Hi\nthere" becomes "Hi<br>there" before the
        // encoding.
        content = String.format("%s\n\n%s\n\n%s", content, getString(StringIds.record_forward_best), getString(StringIds.record_forward_disclaimer));
        content = content.replaceAll("\n", "<br>");
        try {
            content = URLEncoder.encode(content, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Without a network nothing is sent and no dialog appears.
        if (NetworkUtil.isNetworkAvailable(this)) {
            TZLog.i(LOG_TAG, "requestForwardCallRecording...start");
            AnalyticsLogger.getInstance().logEventWithDetails("call_recordings", "call_recordings_forward", null, 0);
            DTForwardCallRecordingCmd cmd = new DTForwardCallRecordingCmd();
            cmd.recordID = recordID;
            cmd.mails = mails;
            cmd.title = title;
            cmd.content = content;
            TpClient.getInstance().forwardCallRecording(cmd);

            if (activityState == 0) {
                RecordingDialogs.showForwardingDialog(this);
            }
        }
    }

    /**
     * ===================================================================================
     * ============================= broadcastReceiver =====================================
     * ===================================================================================
     */
    public BroadcastReceiver recordingReceiver = new BroadcastReceiver() {
        // Each action is turned into a handler message or a direct refresh. A missing ItemId extra
        // reads as 0, which findPositionById will not match unless a recording has id 0.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastActions.RECORDING_PROGRESS)
                    || intent.getAction().equals(BroadcastActions.RECORDING_PROGRESS_UPDATE)) {
                // Both progress actions carry the same extras and become message 5, which clamps
                // and stores the position through setPlayProgress.
                int progress = intent.getIntExtra("Progress", 0);
                long itemId = intent.getLongExtra("ItemId", 0);
                Bundle bundle = new Bundle();
                bundle.putInt("Progress", progress);
                bundle.putLong("ItemId", itemId);
                Message progressMsg = new Message();
                progressMsg.setData(bundle);
                progressMsg.what = 5;
                handler.sendMessage(progressMsg);

            } else if (intent.getAction().equals(BroadcastActions.RECORDING_PLAY_END)) { //play end
                long itemId = intent.getLongExtra("ItemId", 0);
                forwardPlayState(CallRecordingsActivity.this, itemId, 1);

            } else if (intent.getAction().equals(BroadcastActions.RECORDING_PLAY_STOP)) { //play stop
                long itemId = intent.getLongExtra("ItemId", 0);
                forwardPlayState(CallRecordingsActivity.this, itemId, 2);

            } else if (intent.getAction().equals(BroadcastActions.CALL_RECORDING_READ_DB_FINISH)) {
                TZLog.i(LOG_TAG, "mBroadcastReceiver...READ_RECORDING_DB_INIT");
                // Reading the store has finished, so the list is drawn here for the first time, as
                // onCreate expects.
                refreshList(CallRecordingsActivity.this);

            } else if (intent.getAction().equals(BroadcastActions.CALL_RECORDING_READ_DB_AND_CHECK_FINISH)) {
                TZLog.i(LOG_TAG, "mBroadcastReceiver...READ_RECORDING_DB_REREAD");
                // After a re-read, the wait dialog is closed and the list redrawn through message
                // 2.
                reloadRecordings();
                handler.sendEmptyMessage(2);

            } else if (intent.getAction().equals(BroadcastActions.RECORDING_PROCESSING_TIMEOUT)) {
                long itemId = intent.getLongExtra("ItemId", 0);
                forwardPlayState(CallRecordingsActivity.this, itemId, 3);

            } else if (intent.getAction().equals(BroadcastActions.RECORDING_CAN_PLAY)) {
                long itemId = intent.getLongExtra("ItemId", 0);
                // The processing timeout is cancelled first, so type 0 can mark the item for retry
                // without a later timeout resetting its row.
                RecordingTimeoutTracker.cancelTimeout(String.valueOf(itemId));
                forwardPlayState(CallRecordingsActivity.this, itemId, 0);
            }
        }
    };

    /**
     * ===================================================================================
     * ==================================== handler ========================================
     * ===================================================================================
     */
    public Handler handler = new Handler() {
        // Created in a field initializer on the thread that builds the activity, so messages are
        // handled there. Code 2 redraws the list, 5 updates progress and 3 applies a play-state
        // type.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    refreshList(CallRecordingsActivity.this);
                    break;

                case 5:
                    Bundle progressBundle = msg.getData();
                    if (progressBundle != null) {
                        int curPosition = progressBundle.getInt("Progress");
                        long itemId = progressBundle.getLong("ItemId");
                        updateProgress(CallRecordingsActivity.this, itemId, curPosition);
                    }
                    break;

                case 3:
                    Bundle playBundle = msg.getData();
                    if (playBundle != null) {
                        long itemId = playBundle.getLong("ItemId");
                        int type = playBundle.getInt("Type");
                        handlePlayState(CallRecordingsActivity.this, itemId, type);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * These static helpers give the anonymous receiver, handler and list listeners access to the
     * activity's methods and fields.
     */
    public static void refreshList(CallRecordingsActivity callRecordingsActivity) {
        callRecordingsActivity.loadRecordingList();
    }

    public static void updateProgress(CallRecordingsActivity callRecordingsActivity, long itemId, int curPosition) {
        callRecordingsActivity.setPlayProgress(itemId, curPosition);
    }

    public static void handlePlayState(CallRecordingsActivity callRecordingsActivity, long itemId, int type) {
        callRecordingsActivity.handlePlaybackState(itemId, type);
    }

    public static Activity getActivity(CallRecordingsActivity callRecordingsActivity) {
        return callRecordingsActivity.activity;
    }

    public static CallRecordingsAdapter getAdapter(CallRecordingsActivity callRecordingsActivity) {
        return callRecordingsActivity.adapter;
    }

    public static int getActivityState(CallRecordingsActivity callRecordingsActivity) {
        return callRecordingsActivity.activityState;
    }

    public static void deleteRecording(CallRecordingsActivity callRecordingsActivity, CallRecordingItem recordItem) {
        callRecordingsActivity.deleteItem(recordItem);
    }

    public static AdapterView.AdapterContextMenuInfo setContextMenuInfo(CallRecordingsActivity callRecordingsActivity, AdapterView.AdapterContextMenuInfo contextMenuInfo) {
        // Stores the menu info on the activity and returns the same value.
        return callRecordingsActivity.contextMenuInfo = contextMenuInfo;
    }

    public static void forwardPlayState(CallRecordingsActivity callRecordingsActivity, long itemId, int type) {
        callRecordingsActivity.sendPlayMessage(itemId, type);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // When the MenuItem has no menu info, the value saved in onCreateContextMenu is used
        // instead.
        AdapterView.AdapterContextMenuInfo itemInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (itemInfo == null) {
            itemInfo = contextMenuInfo;
            TZLog.i(LOG_TAG, "onContextItemSelected...itemInfo=null");
        }

        switch (item.getItemId()) {
            case 1:
                if (itemInfo != null) {
                    // The position is resolved through the adapter at selection time; a null item,
                    // or a playing one, is not deleted.
                    final CallRecordingItem recordItem = adapter.getItem(itemInfo.position);
                    TZLog.i(LOG_TAG, "onContextItemSelected...position=" + itemInfo.position);

                    if (recordItem != null) {
                        if (recordItem.isPlaying()) {
                            if (activityState == 0) {
                                RecordingDialogs.showDeleteErrorDialog();
                            }
                        } else {
                            deleteItem(recordItem);
                        }
                    }
                } else {
                    TZLog.i(LOG_TAG, "onContextItemSelected...itemInfo=null...");
                }
                break;

            case 2:
                // Cancel is consumed without action, and other ids are passed to the superclass.
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back layout is registered with this listener, so any other id is ignored.
        if (id == IdRes.recordings_back) {
            finish();
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TZLog.i(LOG_TAG, "onActivityResult...requestCode=" + requestCode + "; resultCode=" + resultCode);
        // Request code 123 with RESULT_OK carries the forward form's four extras;
        // requestForwardRecording checks that each is present and non-empty.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK) {
            String recordID = data.getStringExtra("recordID");
            String mails = data.getStringExtra("mails");
            String title = data.getStringExtra("title");
            String content = data.getStringExtra("content");
            requestForwardRecording(recordID, mails, title, content);
        }
    }
}
