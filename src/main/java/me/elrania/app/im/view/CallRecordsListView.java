/*
 * Shows one call record's history as a list under a title row that holds the call type and the
 * query period, with a popup picker for choosing a week or a month. setCallRecord stores the
 * record and its day as a "yyyy/MM/dd" queryDate, then updateRecords builds or requeries the
 * adapter. queryRecordsWeek and queryRecordsMonth turn a date string into a time span, load it
 * into the adapter, then hide this view when nothing is found or grow it to fit every row. The
 * popup's done button requeries and tells the QueryRecordsTimeListener. Two mode numberings exist:
 * the picker's hide-day mode (1 month, 2 week) and datePickerMode.
 */
package me.elrania.app.im.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapter.CallHistoryDetailAdapter;
import app.ui.datepicker.DateTimePicker;
import app.util.ContactListUtils;
import app.util.TimeUtils;
import app.resources.IdRes;
import app.resources.LayoutRes2;
import app.resources.StringIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import me.elrania.app.im.history.CallRecord;

public class CallRecordsListView extends FrameLayout implements View.OnClickListener {

    /** Call history detail list view.*/
    public ListView recordsListView;
    
    public TextView queryTimeView;
    
    public TextView callTypeView;
    
    /** The adapter for the call history detail.*/
    public CallHistoryDetailAdapter adapter;
    
    /** Date picker.*/
    public DateTimePicker datePicker;
    
    public View queryTimeLayout;
    
    public PopupWindow popupWindow;
    
    /**
     * Set by setCallRecord and setQueryDate. Week and month requeries in updateRecords read it, so
     * it must match the current record first.
     */
    public String queryDate;
    
    public CallRecord callRecord;
    
    public RelativeLayout titleLayout;
    
    public TextView monthTextView;
    public TextView weekTextView;
    
    /**
     * Starts at 1, so updateRecords loads a single day until setDatePickerMode changes it.
     */
    public int datePickerMode = 1;// 1: day, 2: week, 3: month
    
    /**
     * Kept by setType. The adapter sees it only when first built; afterwards it only travels with
     * the listener callbacks.
     */
    public int callType;
    
    public QueryRecordsTimeListener timeChangedListener;
    
    public CallRecordsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Builds the full-screen focusable popup and routes its done, cancel, month and week clicks to
     * onClick. The week tab starts selected.
     */
    public final void initDatePicker() {
        View timePickerView = LayoutInflater.from(getContext()).inflate(
                LayoutRes2.date_pick_both, null);
        Button btnDone = (Button) timePickerView.findViewById(IdRes.btn_done);
        Button btnCancel = (Button) timePickerView.findViewById(IdRes.btn_cancel);
        monthTextView = (TextView) timePickerView.findViewById(IdRes.tv_month);
        weekTextView = (TextView) timePickerView.findViewById(IdRes.tv_week);

        btnDone.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        
        monthTextView.setOnClickListener(this);
        weekTextView.setOnClickListener(this);
        
        datePicker = new DateTimePicker(timePickerView.findViewById(IdRes.time_picker),
                IdRes.year, IdRes.month, IdRes.day, 2);
        popupWindow = new PopupWindow(timePickerView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        
        monthTextView.setSelected(false);
        weekTextView.setSelected(true);
    }
    
    /**
     * Does nothing until callRecord is set. The adapter is also needed by the query methods, so
     * they rely on this having run once with a record.
     */
    public final void updateRecords(){
    	if(null != callRecord){
    		if(null == adapter){
    			// The adapter is built only on the first call; later calls point it at the
    			// current record and requery it by datePickerMode.
    			adapter = new CallHistoryDetailAdapter(getContext(),callRecord.getCallId() ,callRecord.getStartTime(),callType == 1, false, callRecord.isGroupCall());
    	        recordsListView.setAdapter(adapter);
    	        adapter.setShowFullDate(true);
    		}else{
    			adapter.accountFilter = callRecord.getCallId();
    			adapter.dateMillis = callRecord.getStartTime();
    			adapter.showParticipants = callRecord.isGroupCall();
    			// Mode 1 reloads the record's start day. Modes 2 and 3 use queryDate instead of
    			// the record's time.
    			switch (datePickerMode) {
				case 1:
					adapter.loadRecordsForDay(this.callRecord.getStartTime());
					adapter.notifyDataSetChanged();
					break;
				case 2:
					queryRecordsWeek(queryDate);
					break;
				case 3:
					queryRecordsMonth(queryDate);
					break;	
				}
    		}
    		
            // An empty result hides the whole view. Otherwise the list and this view are resized
            // so the list's rows all show without the list scrolling itself.
            if(adapter.getCount() == 0){
        		setVisibility(View.GONE);
        	}else{
        		setVisibility(View.VISIBLE);
        		ContactListUtils.setListViewHeightByChildren(recordsListView);
        		updateLayoutHeight();
        	}
    	}
    }
    
    /**
     * Runs from the constructor, so the fields found here and the popup exist before any other
     * method uses them.
     */
    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(LayoutRes2.call_records_list_view, this);
        callTypeView = (TextView)findViewById(IdRes.tv_call_type);
        queryTimeView = (TextView)findViewById(IdRes.tv_query_time);
        recordsListView = (ListView)findViewById(IdRes.list_call_records);
        titleLayout = (RelativeLayout)findViewById(IdRes.rl_title);
        queryTimeLayout = findViewById(IdRes.ll_query_time);
        
        initDatePicker();
        
        queryTimeLayout.setOnClickListener(this);
    }
    
    /**
     * Parses "yyyy/MM", so any trailing day is ignored: "2024/03/15" queries March 2024. The span
     * runs from the 1st at 00:00:00 to the month's actual last day at 23:59:59, so "2024/02" ends
     * on Feb 29. On a parse error the stack trace is printed and the list and label stay as they
     * were.
     */
    public void queryRecordsMonth(String month){
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM");
    	try {
			Date date = format.parse(month);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			calendar.set(Calendar.DAY_OF_MONTH, 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			
			long beginTime = calendar.getTimeInMillis();
			
			String beginDate = format.format(calendar.getTime());
			
			calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
			
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			
			long endTime = calendar.getTimeInMillis();
			
			String endDate = format.format(calendar.getTime());
			
			adapter.loadRecordsBetween(beginTime, endTime);
			adapter.notifyDataSetChanged();
			
			if(adapter.getCount() == 0){
        		setVisibility(View.GONE);
        	}else{
        		setVisibility(View.VISIBLE);
        		ContactListUtils.setListViewHeightByChildren(recordsListView);
        		updateLayoutHeight();
        	}
			
			String queryTime = TimeUtils.formatDateShort(date);
			// Drops the last number and the separator before it, whatever the locale's separator:
			// "2024/03/01" gives "2024/03" and "01.03.24" gives "01.03".
			String newQueryTime = queryTime.replaceFirst("[^\\p{Nd}]+\\p{Nd}+[^\\p{Nd}]*$", "");
			queryTimeView.setText(newQueryTime);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * The span runs from Sunday 00:00:00 to Saturday 23:59:59 of the week holding the date. For
     * example, Wednesday "2024/03/13" gives Sun 03/10 to Sat 03/16.
     */
    public void queryRecordsWeek(String week) {
    	SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
    	try {
			Date date = format.parse(week);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			
			// This must come before setting DAY_OF_WEEK, because the calendar picks which Sunday
			// and Saturday to use from its first day of week. Without it, a Monday-first locale
			// would move Sunday to the end of the week.
			calendar.setFirstDayOfWeek(Calendar.SUNDAY);
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMinimum(Calendar.DAY_OF_WEEK));
			
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			
			long beginTime = calendar.getTimeInMillis();
			
			String beginDate = format.format(calendar.getTime());
			
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getActualMaximum(Calendar.DAY_OF_WEEK));
			
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			
			long endTime = calendar.getTimeInMillis();
			
			String endDate = format.format(calendar.getTime());
			
			adapter.loadRecordsBetween(beginTime, endTime);
			adapter.notifyDataSetChanged();
			
			if(adapter.getCount() == 0){
        		setVisibility(View.GONE);
        	}else{
        		setVisibility(View.VISIBLE);
        		ContactListUtils.setListViewHeightByChildren(recordsListView);
        		updateLayoutHeight();
        	}
			
			// The label shows the chosen date, not the Sunday the span starts on.
			queryTimeView.setText(TimeUtils.formatDateShort(date));
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
    
    /**
     * A picker mode of 2 queries by week and anything else by month. datePickerMode is left
     * unchanged.
     */
    public void setQueryDate(String date) {
    	queryDate = date;
    	if (datePicker.getHideDayMode() == 2) { 
    		queryRecordsWeek(queryDate);
    	} else {
    		queryRecordsMonth(queryDate);
    	}
    }
    
    public void setCallRecord(CallRecord callRecord, boolean isRecord){
    	this.callRecord = callRecord;
    	
    	SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
    	queryDate = formatter.format(new Date(this.callRecord.getStartTime()));
    	
    	// This runs after queryDate is updated above, so week or month mode here queries the
    	// new record's date.
    	updateRecords();
    	// This overwrites any label the month query set, so the full start date shows in every
    	// mode.
    	queryTimeView.setText(TimeUtils.formatDateShort(new Date(callRecord.getStartTime())));
    }
    
    /**
     * Returns the picker's numbering (1 month, 2 week), not datePickerMode.
     */
    public int getDatePikerMode() {
    	return datePicker.getHideDayMode();
    }
    
    /** Sizes this view to the title plus the list height, so the whole list is shown.*/
    public final void updateLayoutHeight() {
    	// Expects this view to already have layout params from its parent. The title is measured
    	// with unspecified specs to get its natural height. The list height is read as the
    	// caller's setListViewHeightByChildren call left it.
    	ViewGroup.LayoutParams layoutParams = getLayoutParams();
    	titleLayout.measure(0, 0);
    	layoutParams.height = titleLayout.getMeasuredHeight() + recordsListView.getLayoutParams().height + 50;
    	setLayoutParams(layoutParams);
	}

    public void refreshAdapter(){
    	if(null != adapter){
    		adapter.notifyDataSetChanged();
    	}
    }
    
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		if (id == IdRes.ll_query_time) {
			// Opens the picker at the bottom of the window that holds the title row.
			popupWindow.showAtLocation(titleLayout, Gravity.BOTTOM, 0, 0);
		} else if (id == IdRes.tv_month) {
			setDatePickerMode(1);
			
		} else if (id == IdRes.tv_week) {
			setDatePickerMode(2);
			
		} else if (id == IdRes.btn_done) {
			
			// Only the picker's own mode picks month or week here; datePickerMode is not
			// consulted. The popup closes after the query and the callback.
			String date = datePicker.formatSelection();
			
			if(datePicker.getHideDayMode() == 1){//month
				queryRecordsMonth(date);
				
				if (null != timeChangedListener) {
					timeChangedListener.onMonthChanged(date, callType);
				}
				
			}else{
				queryRecordsWeek(date);
				
				if (null != timeChangedListener) {
					timeChangedListener.onWeekChanged(date, callType);
				}
			}
			
			popupWindow.dismiss();
			
		} else if (id == IdRes.btn_cancel) {
			popupWindow.dismiss();
			
		}
		
	}
	
	/**
	 * Picker mode 2 maps to datePickerMode 2 (week), and any other value maps to 3 (month). For
	 * example, the month tab passes 1, which gives 3. Nothing is requeried until done or the next
	 * updateRecords.
	 */
	public void setDatePickerMode(int mode) {
		datePicker.setHideDayMode(mode);
		
		if (mode == 2) {//week
			datePickerMode = 2;
			monthTextView.setSelected(false);
			weekTextView.setSelected(true);
		}else{//month
			datePickerMode = 3;
			monthTextView.setSelected(true);
			weekTextView.setSelected(false);
		}
	}
	
	/**
	 * Shows or hides only the query-time row; the list and title stay as they are.
	 */
	public void setDatePickerVisibility(int visibility) {
		queryTimeLayout.setVisibility(visibility);
	}
	
	public void setOnQueryRecordsTimeChangedListener(QueryRecordsTimeListener queryRecordsTimeListener) {
		timeChangedListener = queryRecordsTimeListener;
	}
	
	/**
	 * Called only from the done button, after the list has been requeried. Neither setQueryDate
	 * nor setCallRecord calls it.
	 */
	public interface QueryRecordsTimeListener {
		public void onMonthChanged(String date, int callType);
		public void onWeekChanged(String date, int callType);
	}

	/**
	 * 
	 * @param callType 1 for incoming calls, any other value for outgoing calls
	 */
	public void setType(int callType) {
		// Updates the label at once. An adapter that already exists keeps the callType it was
		// built with.
		this.callType = callType;
		
		if (callType == 1) {
			callTypeView.setText(StringIds.history_detail_call_in);
		}else {
			callTypeView.setText(StringIds.history_detail_call_out);
		}
	}
}
