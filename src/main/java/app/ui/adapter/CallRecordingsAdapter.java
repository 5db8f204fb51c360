/*
 * Shows call recordings in a list, sorted with CallRecordingTimeComparator, and binds each row in
 * one of three states: processing timed out, all files downloaded and playable, or still
 * processing. Playback goes through the shared CallRecordingPlayMgr singleton, which holds the
 * current item, the segment position and the paused flag. A recording is a list of RecordingModel
 * segments, and the previous and next buttons step between them. Before a play tap acts,
 * stopOtherPlayback resets the manager if a different recording held it. startPlayingItem and
 * stopPlayingItem then set the item's playing flag, start or cancel the timer, and broadcast
 * progress.
 */
package app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.analytics.AnalyticsLogger;
import app.call.CallManager;
import app.call.recording.CallRecordingPlayMgr;
import app.call.recording.CallRecordingTimeComparator;
import app.call.recording.RecordingDialogs;
import app.call.recording.RecordingFileUtil;
import app.resources.R;
import app.util.BroadcastActions;
import app.util.CallRatesUtil;
import app.util.TimeUtils;
import app.util.ToolsForEmail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import me.elrania.app.im.activity.CallRecordingsForwardActivity;
import me.elrania.app.im.call.recording.CallRecordingItem;
import me.elrania.app.im.call.recording.RecordingModel;
import me.elrania.app.im.manager.DTApplication;

public class CallRecordingsAdapter extends BaseAdapter {
	/**
	 * The adapter's own list, which setRecordings refills; every position used by this class
	 * indexes it after sorting.
	 */
	public ArrayList<CallRecordingItem> recordings = new ArrayList<CallRecordingItem>();
	public Activity activity;

	public CallRecordingsAdapter(Activity activity, ArrayList<CallRecordingItem> recordings) {
		this.activity = activity;
		// Copies the given items into the adapter's list and sorts them, so positions never follow
		// the caller's order.
		setRecordings(recordings);
	}

	@Override
	public int getCount() {
		return this.recordings.size();
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an id names a different recording after setRecordings
		// re-sorts the list.
		return position;
	}

	@Override
	public CallRecordingItem getItem(int position) {
		return this.recordings.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflated with no parent; bindItem sets every field that differs between rows.
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_call_recordings_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bindItem(holder, position);

		return convertView;
	}

	/**
	 * Find item position by {@code CallRecordingItem.recordingId}
	 *
	 * @param recordingId
	 * @return -1 if not found.
	 */
	public int findPositionById(long recordingId) {
		// Linear scan that returns the first match, so when ids repeat, the lowest index wins.
		final int len = recordings.size();
		for (int i=0; i<len; i++) {
			if (recordings.get(i).recordingId == recordingId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Looks up every row view once so that later binds reuse the references; each id must exist in
	 * activity_call_recordings_item.
	 */
	public final ViewHolder createViewHolder(View convertView) {
		ViewHolder holder = new ViewHolder();
		holder.callImage = (ImageView) convertView.findViewById(R.id.item_call_img);
		holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
		holder.dayTimeText = (TextView) convertView.findViewById(R.id.item_day_time);
		holder.playTimeText = (TextView) convertView.findViewById(R.id.item_play_time);
		holder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_progress);

		holder.anchorLayout = (LinearLayout) convertView.findViewById(R.id.item_anchor_layout);
		holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.item_bottem_layout);
		holder.bottomText = (TextView) convertView.findViewById(R.id.item_bottem_text);
		holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.item_btn_layout);

		holder.msgLayout = (LinearLayout) convertView.findViewById(R.id.item_msg_layout);
		holder.payLayout = (LinearLayout) convertView.findViewById(R.id.item_pay_layout);
		holder.previousLayout = (LinearLayout) convertView.findViewById(R.id.item_previous_layout);
		holder.playLayout = (LinearLayout) convertView.findViewById(R.id.item_play_layout);
		holder.nextLayout = (LinearLayout) convertView.findViewById(R.id.item_next_layout);

		holder.playImage = (ImageView) convertView.findViewById(R.id.item_play);
		holder.payImage = (ImageView) convertView.findViewById(R.id.item_pay);
		return holder;
	}

	public void setRecordings(ArrayList<CallRecordingItem> recordings) {
		try {
			// The list is cleared and refilled rather than replaced, so the caller's list object
			// is never held or sorted here.
			this.recordings.clear();
			this.recordings.addAll(recordings);
			// Sorting happens after the copy; indexes passed to getItem and bindItem refer to this
			// sorted order.
			Collections.sort(this.recordings, new CallRecordingTimeComparator());
		}catch (ArrayIndexOutOfBoundsException e){

		}

	}

	/**
	 * Picks the row state in priority order: a processing timeout wins over downloaded files, and
	 * any other case shows the processing text.
	 */
	public final void bindItem(ViewHolder holder, final int position) {

		final CallRecordingItem item = this.recordings.get(position);

		final String recordingIdText =String.valueOf(item.recordingId);
		// Narrowed to int because ProgressBar.setMax and formatDurationOrZero take an int.
		final int maxDuration = (int) item.duration;
		String nameText = RecordingFileUtil.formatNameWithContact(item.getUserId(), item.phoneNum);
		holder.nameText.setText(nameText);
		// createTime is multiplied by 1000.0 in double arithmetic and then truncated, e.g. 12.345
		// gives 12345.
		String dayTimeText = TimeUtils.formatDateTimeLong((long) (item.createTime * 1000.0));
		holder.dayTimeText.setText(dayTimeText);

		// The max is set before any setProgress so that progress is not clamped against the
		// previous row's max.
		holder.progressBar.setMax(maxDuration);

		if (item.isProcessingTimeOut()) {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.bottomText.setText(R.string.call_recordings_processing_timeout);
			// A tap on the timeout bar logs an event and opens an email carrying this recording's
			// id.
			holder.bottomLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Report analytics event.
					AnalyticsLogger.getInstance().logEventWithDetails(
							"call_recordings", "call_recordings_processing_timeout",
							null, 0L);

					ToolsForEmail.sendCallRecordingUnavailableEmail(activity, item.recordingId);
				}
			});

			// Hides controls and clears text and progress because a recycled view may still show
			// another row's playable state.
			holder.buttonLayout.setVisibility(View.GONE);
			holder.playTimeText.setText("");
			holder.progressBar.setProgress(0);
			holder.anchorLayout.setVisibility(View.GONE);

		} else if (RecordingFileUtil.hasAllFilesDownloaded(item)) {

			holder.bottomLayout.setVisibility(View.GONE);
			holder.buttonLayout.setVisibility(View.VISIBLE);

			// With progress 0 the text reads "00:00 / " followed by the formatted duration; a
			// positive progress is formatted with formatDuration.
			String durationText = RecordingFileUtil.formatDurationOrZero(maxDuration);
			int progress = item.getProgress();
			String playTimeText = "";
			if(progress >0){
				playTimeText = RecordingFileUtil.formatDuration(progress);
			}else {
				playTimeText = "00:00";
			}
			holder.playTimeText.setText(String.format(Locale.US, "%s / %s", playTimeText, durationText));
			holder.progressBar.setProgress(progress);
			holder.anchorLayout.setVisibility(View.GONE);

			if (item.isPlaying()) {
				holder.playImage.setBackgroundResource(R.drawable.icon_stop);
			} else {
				holder.playImage.setBackgroundResource(R.drawable.icon_record_play);
			}

			// The same paid-or-ccVersion test also decides, in the message button's listener,
			// between forwarding and the purchase dialog.
			if (item.isPaid || item.ccVersion > 0) {
				holder.payImage.setBackgroundResource(R.drawable.icon_recordpay_no);
				holder.payLayout.setEnabled(false);
			} else {
				holder.payImage.setBackgroundResource(R.drawable.icon_recordpay);
				holder.payLayout.setEnabled(true);
			}

			// Computed once per bind and captured by both listeners below.
			final String priceText = CallRatesUtil.formatUnitsAsInt(item.price);

			holder.msgLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Paid recordings open CallRecordingsForwardActivity with the id under
					// "ItemId" and request code 123; unpaid ones show the purchase dialog.
					if (item.isPaid || item.ccVersion > 0) {
						Bundle b = new Bundle();
						b.putLong("ItemId", item.recordingId);
						Intent intent = new Intent(activity, CallRecordingsForwardActivity.class);
						intent.putExtras(b);
						activity.startActivityForResult(intent, 123);
					} else {
						RecordingDialogs.showPurchaseDialog(activity, priceText, recordingIdText);
					}
				}
			});
			holder.payLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// This checks only isPaid; when ccVersion > 0 the layout was disabled above,
					// so a disabled view does not deliver this click.
					if (!item.isPaid) {
						RecordingDialogs.showPurchaseDialog(activity, priceText, recordingIdText);
					}
				}
			});

			holder.previousLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Acts only while this item plays. It asks for the segment before the
					// manager's current one, and playModelAt ignores index -1.
					if (item.isPlaying()) {
						int playPosition = CallRecordingPlayMgr.getInstance().getPosition();
						playModelAt(item, playPosition - 1, position);
					}
				}
			});
			// Playback can only be started while no call is active.
			if(CallManager.getInstance().getCurrentCall() == null) {
				holder.playLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs first so that when another recording held the player, the shared
						// position is 0 and the paused flag is cleared before the checks below.
						stopOtherPlayback(item);

						// Pausing sets the paused flag before suspending, so the next tap takes
						// the resumePlayer branch.
						if (item.isPlaying()) {
							CallRecordingPlayMgr.getInstance().setPaused(true);
							CallRecordingPlayMgr.getInstance().suspendPlayer();
							stopPlayingItem(position);
						} else {
							// A paused player resumes where it was; otherwise playback is prepared
							// at the manager's current position, which is 0 after a switch.
							boolean isPause = CallRecordingPlayMgr.getInstance().isPaused();
							String message = "play...isPause=" + isPause;
							if (isPause) {
								CallRecordingPlayMgr.getInstance().resumePlayer();
							} else {
								List<RecordingModel> modelList = item.getModelList();
								if (modelList != null && modelList.size() > 0) {
									int playPosition = CallRecordingPlayMgr.getInstance().getPosition();
									CallRecordingPlayMgr.getInstance().prepareToPlay(item, playPosition);
								}
							}
							// Reached on both the resume and the fresh-start path.
							startPlayingItem(position);
						}
					}
				});
			} else {
				// Cleared because a recycled view could still hold a play listener from an earlier
				// bind made while no call was active.
				holder.playLayout.setOnClickListener(null);
			}
			holder.nextLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (item.isPlaying()) {
						int playPosition = CallRecordingPlayMgr.getInstance().getPosition();
						// Mirrors the previous button: index size() is ignored by playModelAt, so
						// on the last segment nothing happens.
						playModelAt(item, playPosition + 1, position);
					}
				}
			});
		} else {
			holder.bottomLayout.setVisibility(View.VISIBLE);
			holder.bottomText.setText(R.string.call_recordings_processing);
			// Cleared so that a recycled timeout row's email listener does not stay attached.
			holder.bottomLayout.setOnClickListener(null);

			holder.buttonLayout.setVisibility(View.GONE);
			holder.playTimeText.setText("");
			holder.progressBar.setProgress(0);
			holder.anchorLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the item at the given position to an existing item view.
	 */
	public void bindViewHolder(View parent, ViewHolder vh, int position) {
		// Rebinds a row view in place. It uses the holder stored in the view's tag and creates and
		// stores one when the tag is empty.
		if (parent == null) {
			return;
		}

		ViewHolder holder = (ViewHolder) parent.getTag();
		if (holder == null) {
			holder = createViewHolder(parent);
			parent.setTag(holder);
		}
		bindItem(holder, position);
	}

	/**
	 * Static holder of cached row views, filled by createViewHolder and stored in the row's tag.
	 */
	public static class ViewHolder {
		public ImageView callImage;
		public TextView nameText;
		public TextView dayTimeText;
		public TextView playTimeText;
		public ProgressBar progressBar;

		public LinearLayout anchorLayout;
		public LinearLayout bottomLayout;
		public TextView bottomText;
		public LinearLayout buttonLayout;

		public LinearLayout msgLayout;
		public LinearLayout payLayout;
		public LinearLayout previousLayout;
		public LinearLayout playLayout;
		public LinearLayout nextLayout;

		public ImageView playImage;
		public ImageView payImage;

	}

	/**
	 * position is a segment index within the item's model list, not an adapter index. For example,
	 * with 3 segments, index 1 stops the player, prepares segment 1 and marks the row playing,
	 * while index 3 or -1 does nothing.
	 */
	public final void playModelAt(CallRecordingItem item, int position, int indexInAdapter) {
		List<RecordingModel> modelList = item.getModelList();
		if (modelList == null || modelList.size() <= 0) {
			return;
		}
		if (position >= 0 && position < modelList.size()) {
			// The current player is stopped before preparing the new segment, so two segments
			// never play at once.
			CallRecordingPlayMgr.getInstance().stopPlayer();
			CallRecordingPlayMgr player = CallRecordingPlayMgr.getInstance();
			player.prepareToPlay(item, position);
			startPlayingItem(indexInAdapter);
		}
	}



	// To make sure only one recording is playing at one time.
	public final void stopOtherPlayback(CallRecordingItem item) {
		// Acts only when the manager's current item is a different recording; a null current item
		// or the same id leaves state untouched.
		final CallRecordingItem curItem = CallRecordingPlayMgr.getInstance().getCurrentItem();
		if (curItem == null) {
			return;
		}
		if (curItem.recordingId != item.recordingId) {
			CallRecordingPlayMgr.getInstance().setPosition(0);
			String message = "resetCurPlayPosition...curId="
					+ curItem.recordingId
					+ "; clickId="
					+ item.recordingId;
			if (curItem.isPlaying()) {
				CallRecordingPlayMgr.getInstance().suspendPlayer();
			} else {
				// Clearing the paused flag makes the next play tap prepare the new item instead of
				// resuming the old one's player.
				CallRecordingPlayMgr.getInstance().setPaused(false);
			}
			// The broadcast carries the old item's id under "ItemId" so that its progress can be
			// updated elsewhere.
			Intent intentProgress = new Intent(BroadcastActions.ACTION_CALL_RECORDING_PROGRESS);
			intentProgress.putExtra("ItemId", curItem.recordingId);
			DTApplication.getInstance().sendBroadcast(intentProgress);
		}
	}

	/**
	 * Marks the row as not playing, cancels the progress timer, then broadcasts this item's
	 * progress.
	 */
	public final void stopPlayingItem(int position) {
		CallRecordingItem item = getItem(position);
		item.setPlaying(false);
		CallRecordingPlayMgr.getInstance().cancelTimer();
		CallRecordingPlayMgr.getInstance().sendProgressBroadcast(item);
	}

	/**
	 * The playing flag is set before the timer starts and the broadcast goes out, so both see the
	 * new state.
	 */
	public final void startPlayingItem(int position) {
		CallRecordingItem item = getItem(position);
		item.setPlaying(true);
		CallRecordingPlayMgr.getInstance().startTimer();
		CallRecordingPlayMgr.getInstance().sendProgressBroadcast(item);
	}
}
