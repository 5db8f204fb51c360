/*
 * Runs a call-quality test screen built from three stacked pages: a first page that measures the
 * network and shows a score, a record page and a listen page for a test recording. Timers run on
 * their own threads and post messages to a main-thread Handler. Codes 1 to 3 move the seek bar,
 * the progress bar and the record clock, and code 4, sent on the network-test broadcast, forces a
 * zero result. startTest starts the monitor and the timers; onQualityResult or the broadcast stops
 * them and stores resultScore, which refreshButtonsState reads to choose the pending or the result
 * state. Pages are pushed onto the static TabSwitcher stack, and switchLayout pops back and
 * rebinds the listeners of whichever page becomes current.
 */
package me.elrania.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import app.call.PstnCallManager;
import app.call.PrecallNetworkTest;
import app.core.NetworkQualityMonitor;
import app.util.BroadcastActions;
import app.util.DialogUtil;
import app.util.NetworkUtil;
import app.util.TabSwitcher;
import app.util.TimeUtils;
import app.resources.ColorRes;
import app.resources.DrawableRes;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;
import app.dialog2.CallTestFeedbackDialog;

import java.util.Timer;
import java.util.TimerTask;

import me.elrania.app.im.call.PSTNCallPostCall;
import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.util.DTTimer;
import me.syvovik.app.im.log.TZLog;

/**
 * Receives record and playback events from the post call as its PostCallListener, and the network
 * score from NetworkQualityMonitor as its QualityCallback.
 */
public class CallTestActivity extends DTActivity implements PSTNCallPostCall.PostCallListener, app.core.NetworkQualityMonitor.QualityCallback {

	private static String TAG = "CallTestActivity";

	/**
	 * Set to 1 in onDestroy and back to 0 in onStart; showPostCallDialog shows nothing while it is
	 * nonzero.
	 */
	private int destroyFlag = 0;

	/**
	 * Last seek bar value, either from the animation ticks or from the scaled result score;
	 * clamping happens only inside updateSeekBar.
	 */
	private int currentProgress = 0;
	// 记录动画进度
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Timer threads cannot touch views, so they send codes here: 1 from
			// startProgressAnimation, 2 from startProgressTimer, 3 from startRecordingTimer, and 4
			// from the broadcast receiver.
			switch (msg.what) {
				case 1: // 接收seekbar动画timer的progress
					if (null != msg.getData()) {
						currentProgress = msg.getData().getInt("Progress");
					}
					updateSeekBar(currentProgress);
					break;
				case 2: // 接收进度timer的progress
					if (null != msg.getData()) {
						int progress = msg.getData().getInt("Progress");
						setProgressBarValue(progress);
					}
					break;
				case 3: // 接收录音时间
					if(null != msg.getData()) {
						int duration = msg.getData().getInt("Progress");
						setTimeText(duration);
					}
					break;
				case 4: // 接收ACTION_NETWORK_TEST广播
					if (null != currentLayout) {
						// Acts only while the first page is current; on the record or listen page
						// the broadcast is dropped.
						if (null == currentLayout || currentLayout.getId() != IdRes.call_test_first) {
							break;
						}
					// Reports score 0 with zero metrics, so isResultBad is true and the right
					// button switches to its end text.
					updateNetworkQuality(0, 0, 0, 0.0f);
					}
					break;
				default:
					break;
			}
		}
	};

	// 设置录音时间
	private void setTimeText(int duration) {
		// Null until the record page has been inflated at least once.
		if (recordTimeText == null) {
			return;
		}
		String text = TimeUtils.formatDurationSeconds(duration);
		recordTimeText.setText(text);
	}

	// 播放录音时间回调
	@Override
	public void onPlayTimeChanged(int playTime) {
		String strPlayTime = TimeUtils.formatDurationSeconds(playTime);
		PSTNCallPostCall mPostCall = postCall;
		if (null == mPostCall) {
			TZLog.d(TAG, "onPlayTimeChanged...mPostCall == null");
			return;
		}
		int recordTime = mPostCall.getRecordTime();
		// Integer percent of the recording already played, truncated; for example playTime 3 and
		// recordTime 12 give 300 / 12 = 25.
		int percent = (playTime*100)/recordTime;
		if (null != listenTimeRightText) {
			listenTimeRightText.setText("-" + strPlayTime);
		}
		if (null != listenProgressBar) {
			listenProgressBar.setProgress(percent);
		}
	}

	// 改变seekbar的状态
	private void startProgressAnimation() {
		animTimer = new Timer();
		TimerTask task = new TimerTask() {
			// progress and progressUp belong to this task, so every new animation starts again at
			// 0 and moves upward.
			int progress = 0;
			boolean progressUp = true;
			public void run() {
				// Direction flips only at the ends: 10, 20 … 100, then 90 … 0, then up again. The
				// first tick already yields 10.
				if (progress == 0) {
					progressUp = true;
				} else if (progress == 100) {
					progressUp = false;
				}

				if (progressUp) {
					progress += 10;
				} else {
					progress -= 10;
				}

				Bundle bundle = new Bundle();
				bundle.putInt("Progress", progress);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};

		// First tick runs at once, then one every 160 ms, so a sweep from 0 to 100 takes ten
		// ticks, about 1.6 s.
		animTimer.schedule(task, 0, 160);
	}

	// 设置seekbar的进度
	private void updateSeekBar(int progress) {
		// Keeps the thumb inside [4, 96]; the animation's 0 and 100, or a result score of 0 or 5,
		// land on 4 and 96.
		if (null != seekBar){
			// [4, 96]
			if (progress < 5 - 1) {
				progress = 5 - 1;
			}else if (progress > 95 + 1) {
				progress = 95 + 1;
			}
			seekBar.setProgress(progress);
		}
	}

	/**
	 * Called again after every result and whenever the first page is popped back to.
	 * setOnClickListener replaces the earlier listener, so repeat calls do not stack handlers.
	 */
	private void bindFirstLayoutEvents() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 重新测试
				// Retests only when NetworkUtil.checkNetwork passes; otherwise the click changes
				// nothing.
				if (NetworkUtil.checkNetwork(CallTestActivity.this)) {

					// startTest puts resultScore back to -1, so the refresh below shows the
					// pending state with both buttons disabled.
					startTest();
					// 刷新按钮状态
					refreshButtonsState();
				}
			}
		});
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On a bad result the button carries the end text set in showResultState and opens
				// the network error dialog instead of moving on.
				if (isResultBad()) {
					DialogUtil.showNetworkErrorDialog(CallTestActivity.this);
				} else { // 录个音，记录问题
					showRecordLayout();
					// 开始Post Call
					postCall = PstnCallManager.getInstance().startPostCall(CallTestActivity.this);
				}
			}
		});

		refreshButtonsState();
	}

	// 禁用第一个activity界面的按钮
	private void disableFirstButtons() {
		leftBtn.setEnabled(false);
		// Alpha 180 of 255 dims the background to mark the button disabled; enableFirstButtons
		// restores 255.
		leftBtn.getBackground().setAlpha(180);
		leftBtn.setTextColor(getResources().getColor(ColorRes.gray));

		rightBtn.setEnabled(false);
		rightBtn.getBackground().setAlpha(180);
		rightBtn.setTextColor(getResources().getColor(ColorRes.gray));
	}

	// 启用第一个activity界面的按钮
	private void enableFirstButtons() {
		leftBtn.setEnabled(true);
		leftBtn.getBackground().setAlpha(255);
		leftBtn.setTextColor(getResources().getColor(ColorRes.white));

		rightBtn.setEnabled(true);
		rightBtn.getBackground().setAlpha(255);
		rightBtn.setTextColor(getResources().getColor(ColorRes.white));
	}

	// 录音播放完成回调
	@Override
	public void onPlayFinished() {
		TZLog.d(TAG, "onPlayStop");
		// Re-enables the buttons that were disabled when playback started, then asks for feedback.
		enableListenButtons();
		showPostCallDialog();
	}

	// 录音限制时间的timer
	private DTTimer recordLimitTimer ;
	private Timer progressTimer ;
	private Timer animTimer;
	/**
	 * -1 means no result yet. updateNetworkQuality replaces it with the monitor's score, which is
	 * compared against MAX_SCORE and scaled by Proportion onto the 0 to 100 seek bar.
	 */
	private int resultScore = -1;
	private static final int MAX_SCORE = 5;
	private static final int Proportion = 100;

	/**
	 * Makes the listen page's right button two-step: the first press opens the feedback dialog and
	 * any later press finishes the activity.
	 */
	private boolean pendingFinish = false;

	private LinearLayout currentLayout;
	private LinearLayout backLayout;
	private TextView dn1Text;
	private LinearLayout progressLayout;
	private TextView resultText;
	private SeekBar seekBar;

	private ProgressBar progressBar;
	private TextView leftBtn;
	private TextView rightBtn;

	private void showPendingState() {
		progressLayout.setVisibility(View.VISIBLE);
		resultText.setVisibility(View.GONE);
		rightBtn.setText(StringIds.call_test_btn_next);
		disableFirstButtons();
	}

	// 显示测试结果
	private void showResultState() {
		progressLayout.setVisibility(View.GONE);
		resultText.setVisibility(View.VISIBLE);

		// Maps the score onto the seek bar; for example 3 * 100 / 5 = 60, and 0 gives 0, which
		// updateSeekBar raises to 4.
		currentProgress = resultScore * Proportion / MAX_SCORE;
		updateSeekBar(currentProgress);
		if (isResultBad()) {
			rightBtn.setText(StringIds.end);
			resultText.setText(StringIds.call_test_result_bad_text);
		} else {
			rightBtn.setText(StringIds.call_test_btn_next);
			resultText.setText(StringIds.call_test_result_good_text);
		}
		enableFirstButtons();
	}

	/**
	 * Uses resultScore alone to decide: any negative value means a test is still running.
	 */
	private void refreshButtonsState() {
		if (resultScore < 0) {
			showPendingState();
		} else {
			showResultState();
		}
	}

	// 第二个activity中的录音试听界面的后退按钮启用或禁用
	private void disableListenBack() {
		listenBackLayout.setEnabled(false);
	}

	private void enableListenBack() {
		listenBackLayout.setEnabled(true);
	}

	// 第二个activity中的录音试听界面的按钮启用或禁用
	private void disableListenButtons() {
		disableListenBack();
		listenLeftBtn.setEnabled(false);
		listenLeftBtn.getBackground().setAlpha(180);
		listenLeftBtn.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));

		listenRightBtn.setEnabled(false);
		listenRightBtn.getBackground().setAlpha(180);
		listenRightBtn.setTextColor(getResources().getColor(ColorRes.btn_top_blue_gray_text_color));
	}

	private void enableListenButtons() {
		enableListenBack();
		listenLeftBtn.setEnabled(true);
		listenLeftBtn.getBackground().setAlpha(255);
		listenLeftBtn.setTextColor(getResources().getColor(ColorRes.white));

		listenRightBtn.setEnabled(true);
		listenRightBtn.getBackground().setAlpha(255);
		listenRightBtn.setTextColor(getResources().getColor(ColorRes.white));
	}

	private TextView recordLeftBtn;
	private TextView recordRightBtn;
	private LinearLayout listenBackLayout;
	private TextView listenTimeText;
	private TextView listenTimeRightText;
	private ProgressBar listenProgressBar;
	private TextView listenLeftBtn;
	private TextView listenRightBtn;
	private LinearLayout recordBackLayout;
	private TextView recordTimeText;
	private ImageView recordImage;
	private TextView recordBtnText;

	private void bindListenEvents() {
		PSTNCallPostCall mPostCall = postCall;
		// Stays 0 when there is no post call, so the label shows a zero duration.
		int totalTime = 0;
		if (null != mPostCall) {
			totalTime = mPostCall.getRecordTime();
		} else {
			TZLog.d(TAG, "setListenListener...mPostCall == null");
		}
		String strTotalTime = TimeUtils.formatDurationSeconds(totalTime);
		listenTimeText.setText(strTotalTime);
		listenBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops the listen page and rebinds the page now on top of the stack.
				switchLayout();
			}
		});
		listenLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				disableListenButtons();
				playRecord();
			}
		});
		listenRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set after the check, so the first press only shows the dialog.
				// onPlayFinished also shows the dialog without setting the flag.
				if (pendingFinish) {
					finish();
				} else {
					showPostCallDialog();
				}
				pendingFinish = true;
			}
		});
	}

	// 第二个activity中的录音播放界面的按钮启用或禁用
	private void enableRecordButtons() {
		if (null != recordLeftBtn) {
			recordLeftBtn.setEnabled(true);
			recordLeftBtn.getBackground().setAlpha(255);
			recordLeftBtn.setTextColor(getResources().getColor(ColorRes.white));
		}
		if (null != recordRightBtn) {
			recordRightBtn.setEnabled(true);
			recordRightBtn.getBackground().setAlpha(255);
			recordRightBtn.setTextColor(getResources().getColor(ColorRes.white));
		}
	}

	private void disableRecordButtons() {
		// Also disables the stop button, so after a re-record nothing is clickable until the limit
		// timer or onRecordEnded enables it.
		disableRecordBtnText();
		if (null != recordLeftBtn) {
			recordLeftBtn.setEnabled(false);
			recordLeftBtn.getBackground().setAlpha(180);
			recordLeftBtn.setTextColor(getResources().getColor(ColorRes.gray));
		}
		if (null != recordRightBtn) {
			recordRightBtn.setEnabled(false);
			recordRightBtn.getBackground().setAlpha(180);
			recordRightBtn.setTextColor(getResources().getColor(ColorRes.gray));
		}
	}

	private void bindRecordEvents() {
		recordBackLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the first page, stops both record timers and hangs up the post call;
				// postCall keeps its reference until the first page's right button replaces it.
				switchLayout();
				stopRecordingTimer();
				stopRecordLimitTimer();
				endPostCall();
			}
		});
		recordBtnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so the stop cannot be sent twice; onRecordEnded later enables
				// the re-record and play buttons.
				disableRecordBtnText();
				endRecord();
			}
		});
		recordLeftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 重新录制
				TZLog.d(TAG, "begin reRecord");
				if (null != postCall) {
					// onRecordStarted restarts the limit timer and the clock for the new take; the
					// buttons stay disabled until onRecordEnded.
					postCall.beginRecord();
					disableRecordButtons();
				} else {
					TZLog.d(TAG, "begin reRecord...mPostCall == null");
				}
			}
		});
		recordRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { // 播放
				// The listen page starts with its buttons disabled, and onPlayFinished enables
				// them again.
				showListenLayout();
				playRecord();
			}
		});
	}

	// 禁用录音界面的录制界面按钮
	private void disableRecordBtnText() {
		if (null != recordBtnText) {
			recordBtnText.setEnabled(false);
			recordBtnText.getBackground().setAlpha(180);
			recordBtnText.setTextColor(getResources().getColor(ColorRes.gray));
		}
	}

	@Override
	public void onPlayStarted() {
		TZLog.d(TAG, "onPlayBegin ");
		if (null != listenTimeRightText) {
			// Resets the label and the bar before the first onPlayTimeChanged tick arrives.
			listenTimeRightText.setText("00:00");
		}
		if (null != listenProgressBar) {
			listenProgressBar.setProgress(0);
		}
	}

	// 开启录音界面的录制界面按钮
	private void enableRecordBtnText() {
		if (null != recordBtnText) {
			recordBtnText.setEnabled(true);
			recordBtnText.getBackground().setAlpha(255);
			recordBtnText.setTextColor(getResources().getColor(ColorRes.white));
		}
	}

	private PSTNCallPostCall postCall;
	private void showPostCallDialog() {
		// No dialog while the app is in the background, before a post call exists, or after
		// onDestroy.
		if (DTApplication.getInstance().isInBackground()){
			return;
		}

        if (null == postCall) {
            return;
        }

        if(destroyFlag != 0){
        	return;
        }

		new CallTestFeedbackDialog(this, postCall.getCallResult()).show();
    }

	private void startTest() {
		// -1 keeps the first page in the pending state until a score arrives.
		resultScore = -1;

		// Clears any earlier precall test before the monitor starts; the listener is then set so
		// the score reaches onQualityResult.
		PrecallNetworkTest.getInstance().stopPrecallTest();
		PrecallNetworkTest.getInstance().resetPrecallTest();
		NetworkQualityMonitor.getInstance().startTest();
		NetworkQualityMonitor.getInstance().setListener(this);

		// Cancels the old timers first, so a retest or a second onStart never leaves two timers
		// posting to the handler.
		stopAnimTimer();
		stopProgressTimer();
		startProgressAnimation();
		startProgressTimer();
	}

	public void bindLayoutEvents() {
		if (null == currentLayout) {
			return;
		}

		// Chooses the binder by the current page's id; any other id binds nothing.
		int layoutId = currentLayout.getId();
		if (layoutId == IdRes.call_test_first) {
			bindFirstLayoutEvents();
		} else if (layoutId == IdRes.call_test_record) {
			bindRecordEvents();
		} else if (layoutId == IdRes.call_test_listen) {
			bindListenEvents();
		}
	}

	/**
	 * Reached from onQualityResult with real figures, or from handler code 4 with zeros.
	 */
	private void updateNetworkQuality(int score, long rtt, long jitter, float loss) {
		stopAnimTimer();
		stopProgressTimer();

		// 显示结果
		resultScore = score;
		// bindFirstLayoutEvents ends in refreshButtonsState, which sees a score of 0 or more and
		// switches to the result state.
		bindFirstLayoutEvents();

		// For example rtt 120, jitter 15 and loss 0.5 give "R:120,J:15,L:0.5".
		String content = String.format("R:%s,J:%s,L:%s", "" + rtt, "" + jitter , "" + loss);
		if (null != dn1Text) {
			dn1Text.setText(content);
		}
	}

	@Override
	public void onRecordStarted() {
		TZLog.d(TAG, "onRecordBeginNotify ");
		// The limit timer keeps the stop button disabled for a while, and the recording clock
		// drives the time label through handler code 3.
		startRecordLimitTimer();
		startRecordingTimer();
		if (null != recordImage) {
			recordImage.setImageResource(DrawableRes.bnt_postcall_recording);
		}
	}

	public void switchLayout() {
		// popLayout returns the page to show next; it is stored before rebinding so
		// bindLayoutEvents dispatches on the right id.
		currentLayout = TabSwitcher.popLayout(TabSwitcher.pageLayoutStack, currentLayout, this);

		bindLayoutEvents();
	}

	// 初始化进度
	private void startProgressTimer() {
		progressTimer = new Timer();

		TimerTask task = new TimerTask() {
			int progress = 0;
			public void run() {
				// Grows by 9 each second with no upper bound here: 9 at once, 99 after ten more
				// seconds. Only stopProgressTimer ends it when a result arrives.
				progress += 9;

				Bundle bundle = new Bundle();
				bundle.putInt("Progress", progress);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 2;
				handler.sendMessage(msg);
			}
		};

		progressTimer.schedule(task, 0, 1000);
	}

	// 开启录音限制时间任务
	private void startRecordLimitTimer() {
		// Stops any earlier limit timer so a re-record cannot leave two of them running.
		stopRecordLimitTimer();
		recordLimitTimer = new DTTimer(10 * 1000, false, new DTTimer.OnTimerListener(){

			@Override
			public void onTimer(DTTimer timer) {
				TZLog.d(TAG, "createRecordDTTimer finish...");
				// Enables the stop button that disableRecordButtons turned off, so a recording
				// cannot be stopped before this fires.
				enableRecordBtnText();
			}
		});
		recordLimitTimer.start();
	}

	private void stopProgressTimer() {
		if (null != progressTimer) {
			progressTimer.cancel();
			// A cancelled java.util.Timer cannot be scheduled again, so the field is cleared. The
			// next start then builds a new one, and repeated stop calls do nothing.
			progressTimer.purge();
			progressTimer = null;
		}
	}

	private void stopRecordLimitTimer() {
		if (null != recordLimitTimer) {
			recordLimitTimer.stop();
			recordLimitTimer = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TZLog.i(TAG, "onActivityResult...requestCode=" + requestCode);

		// Either of these two request codes ends the activity whatever the result code is.
		if (requestCode == 5310 ||
				requestCode == 5311) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TZLog.i(TAG, "onCreate...");
		setContentView(LayoutRes2.activity_call_test);

		// The stack is static and outlives the activity. Clear it so layouts from an earlier instance
		// are never popped back.
		TabSwitcher.pageLayoutStack.clear();
		// Registered here and unregistered in onDestroy; its broadcasts reach the handler as code
		// 4.
		registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_NETWORK_TEST));

		showFirstLayout();
	}

	@Override
	public void onDestroy() {
		// Set before teardown so any later showPostCallDialog call returns without opening a
		// dialog.
		destroyFlag = 1;
		super.onDestroy();
		TZLog.i(TAG, "onDestory...");

		TabSwitcher.pageLayoutStack.clear();
		stopAnimTimer();
		stopProgressTimer();
		stopRecordLimitTimer();
		stopRecordingTimer();
		endPostCall();
		// Detached so later monitor results no longer reach this activity.
		NetworkQualityMonitor.getInstance().setListener(null);
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onStart() {
		// A new test runs every time the activity becomes visible, but only if checkNetwork
		// passes.
		destroyFlag = 0;
		super.onStart();
		TZLog.i(TAG, "onStart...");
		if (NetworkUtil.checkNetwork(CallTestActivity.this)) {
			startTest();
			refreshButtonsState();
		}
	}

	private void stopRecordingTimer() {
		if (null != recordingTimer) {
			recordingTimer.cancel();
			recordingTimer.purge();
			recordingTimer = null;
		}
	}

	@Override
	public void onQualityResult(int quality, long rtt, long jitter, float loss) {
		TZLog.i(TAG, "onNotifyNetworkQuality...quality="+quality);
		updateNetworkQuality(quality, rtt, jitter, loss);
	}

	private void stopAnimTimer() {
		if (null != animTimer) {
			animTimer.cancel();
			animTimer.purge();
			animTimer = null;
		}
	}

	private void endPostCall() {
		if (null != postCall) {
			postCall.hangUp();
		} else {
			TZLog.d(TAG, "endPostCall...mPostCall == null");
		}
	}

	private void endRecord() {
		TZLog.d(TAG, "end record...");
		if (null != postCall) {
			postCall.endRecord();
		} else {
			TZLog.d(TAG, "endRecord...mPostCall == null");
		}
	}

	private void showFirstLayout() {
		TabSwitcher.inflateIntoGroup(this, IdRes.call_test_first, LayoutRes2.activity_call_test_first);

		currentLayout = (LinearLayout) findViewById(IdRes.call_test_first);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);

		backLayout = (LinearLayout) findViewById(IdRes.call_test_back);
		seekBar = (SeekBar) findViewById(IdRes.call_test_seekBar);
		dn1Text = (TextView) findViewById(IdRes.call_test_dn1_text);
		progressLayout = (LinearLayout) findViewById(IdRes.call_test_progress_layout);
		progressBar = (ProgressBar) findViewById(IdRes.call_test_progress);
		resultText = (TextView) findViewById(IdRes.call_test_result_text);
		leftBtn = (TextView) findViewById(IdRes.call_test_btn_left);
		rightBtn = (TextView) findViewById(IdRes.call_test_btn_right);
		bindFirstLayoutEvents();
	}

	private void showListenLayout() {
		TabSwitcher.inflateIntoGroup(this, IdRes.call_test_listen, LayoutRes2.activity_call_test_listen);

		currentLayout = (LinearLayout) findViewById(IdRes.call_test_listen);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);

		listenBackLayout = (LinearLayout) findViewById(IdRes.call_test_listen_back);
		listenTimeText = (TextView) findViewById(IdRes.call_test_listen_time);
		listenTimeRightText = (TextView) findViewById(IdRes.call_test_listen_time_right);
		listenProgressBar = (ProgressBar) findViewById(IdRes.call_test_listen_progress);

		listenLeftBtn = (TextView) findViewById(IdRes.call_test_listen_btn_left);
		listenRightBtn = (TextView) findViewById(IdRes.call_test_listen_btn_right);
		bindListenEvents();
		disableListenButtons();
	}

	private void showRecordLayout() {
		TabSwitcher.inflateIntoGroup(this,IdRes.call_test_record, LayoutRes2.activity_call_test_record);

		currentLayout = (LinearLayout) findViewById(IdRes.call_test_record);
		TabSwitcher.pushLayout(TabSwitcher.pageLayoutStack, currentLayout);

		recordBackLayout = (LinearLayout) findViewById(IdRes.call_test_record_back);
		recordTimeText = (TextView) findViewById(IdRes.call_test_record_time);
		recordImage = (ImageView) findViewById(IdRes.call_test_record_img);
		recordBtnText = (TextView) findViewById(IdRes.call_test_record_btn_text);
		recordLeftBtn = (TextView) findViewById(IdRes.call_test_record_btn_left);
		recordRightBtn = (TextView) findViewById(IdRes.call_test_record_btn_right);
		bindRecordEvents();
		disableRecordButtons();
	}

	/**
	 * MAX_SCORE * 3 / 5 is 3 in integer math, so scores 0 to 2 are bad, 3 to 5 are good, and the
	 * pending -1 also counts as bad.
	 */
	private boolean isResultBad() {
		return (resultScore < MAX_SCORE * 3 /5);
	}

	private void playRecord() {
		if (null != postCall) {
			postCall.startPlay();
		} else {
			TZLog.d(TAG, "recordPlay...mPostCall == null");
		}
	}

	private void setProgressBarValue(int progress) {
		if (null != progressBar) {
			progressBar.setProgress(progress);
		}
	}

	@Override
	public void onRecordEnded() {
		TZLog.d(TAG, "onRecordEndNotify ");
		stopRecordingTimer();
		if (null != recordImage) {
			recordImage.setImageResource(DrawableRes.bnt_postcall_recording_p);
		}
		enableRecordButtons();
	}

	private Timer recordingTimer;
	// 开启录音时间的
	private void startRecordingTimer() {
		recordingTimer = new Timer();
		TimerTask task = new TimerTask() {
			int progress = 0;
			public void run() {
				progress++;
				// At 120 ticks, about two minutes at one per second, the task cancels its own
				// timer and ends the recording. The message for 120 is still sent after that.
				if (progress >= 60 * 2) {
					stopRecordingTimer();
					endRecord();
				}

				Bundle bundle = new Bundle();
				bundle.putInt("Progress", progress);
				Message msg = new Message();
				msg.setData(bundle);
				msg.what = 3;
				handler.sendMessage(msg);
			}
		};

		// progress is incremented before sending, so the clock shows 1 second on the very first
		// tick.
		recordingTimer.schedule(task, 0, 1000);
	}

	// 接收网络环境通知的ACTION_NETWORK_TEST
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is handled; it is forwarded to the main thread as handler code 4.
			if (intent.getAction().equals(BroadcastActions.ACTION_NETWORK_TEST)) {
				handler.sendEmptyMessage(4);
			}
		}
	};
}
