/*
 * Static helpers that keep two call-record list views, their date pickers and a shared date label
 * in step when records are filtered by date. filterAllCallRecords is the main path: it sets the
 * query date on both lists, then calls toggleDatePicker, showDatePickerIfFirstVisible and
 * updateDateLabel in that order, and finally posts a scroll to the top. Which picker or label
 * appears depends only on the current visibility of the two lists. The class keeps no state of its
 * own.
 */
package app.util;

import android.os.Handler;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.callhistory.db.CallHistoryDb;
import app.ui.datepicker.DateTimePicker;
import me.elrania.app.im.history.CallRecord;
import me.elrania.app.im.view.CallRecordsListView;

/**
 * 通话记录业务逻辑的工具类。
 */
public class CallRecordHelper {
    /**
     * 获取对应的CallRecord是否在界面显示。
     */
    public static boolean isCallRecordVisible(CallRecord call) {
        // Types 2 and 4 are shown for any motion. Type 0 is shown only when CallHistoryDb reports
        // its motion as incoming. Every other type is hidden.
        switch (call.getCallType()) {
            case 2:
            case 4:
                return true;
            case 0:
                return CallHistoryDb.isIncomingMotion(call.getCallMotion());
            default:
                return false;
        }
    }

    /**
     * 查询通话记录时，使一个对应的RecordsAvailableView恰好是在显示状态。
     *
     * @param availableView  查询时，这个控件恰好是在显示状态
     * @param otherView 查询时，这个控件恰好是在不显示状态
     */
    public static void showDatePickerIfFirstVisible(CallRecordsListView availableView, CallRecordsListView otherView) {
        // The first list's picker is shown only when that list is VISIBLE and the other list is
        // INVISIBLE or GONE; in any other case nothing changes.
        if (availableView.getVisibility() == View.VISIBLE && otherView.getVisibility() != View.VISIBLE) {
            availableView.setDatePickerVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示日期标签的方法。
     */
    public static void showDateLabel(View dateLabelContainer, TextView dateLabel, int hideDayMode, String queryDate) {
        // The container is made visible before parsing, so it stays visible even when the date
        // fails to parse.
        dateLabelContainer.setVisibility(View.VISIBLE);
        // The query date must use the year/month/day pattern with slashes, parsed with the default
        // locale.
        SimpleDateFormat tempSdf = new SimpleDateFormat("yyyy/MM/dd");
        try {
            Date tempDate = tempSdf.parse(queryDate);
            String label = TimeUtils.formatDateShort(tempDate);
            // 按月显示时去掉日
            if (hideDayMode == 1) {
                // Drops the last number and the separator before it, so "x/y/z" becomes "x/y"
                // and "x.y.z" becomes "x.y".
                label = label.replaceFirst("[^\\p{Nd}]+\\p{Nd}+[^\\p{Nd}]*$", "");
            }
            dateLabel.setText(label);
        } catch (ParseException e) {
            e.printStackTrace();
            // On a parse failure the raw query string is shown, and the month-only trimming is not
            // applied.
            dateLabel.setText(queryDate);
        }
    }

    /**
     * 更新日期标签内容的方法。
     */
    public static void updateDateLabel(CallRecordsListView availableView,
                                       CallRecordsListView secondCallView,
                                       View dateLabelContainer,
                                       TextView dateLabel,
                                       int hideDayMode,
                                       String queryDate) {
        // The label appears only when both lists are GONE. A list that is only INVISIBLE still
        // makes the label hide.
        if (availableView.getVisibility() == View.GONE
                && secondCallView.getVisibility() == View.GONE) {
            showDateLabel(dateLabelContainer, dateLabel, hideDayMode, queryDate);
        } else {
            dateLabelContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 显示或隐藏日期筛选器。
     */
    public static void toggleDatePicker(
            CallRecordsListView availableView,
            CallRecordsListView secondCallView) {
        // Only the second list's picker is changed, and only while that list is VISIBLE. It is
        // hidden when the first list is also visible and shown otherwise. When the second list is
        // not visible, nothing happens.
        if (secondCallView.getVisibility() == View.VISIBLE) {
            if (availableView.getVisibility() == View.VISIBLE) {
                // 隐藏日期筛选器。
                secondCallView.setDatePickerVisibility(View.GONE);
            } else {
                // 显示日期筛选器。
                secondCallView.setDatePickerVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 修改日期按钮的hideMode，并切换日期标签的选中状态。
     */
    public static void setTabSelection(DateTimePicker datePicker, TextView dayTab, TextView monthTab, int mode) {
        // The mode is stored on the picker first, so later getHideDayMode calls, as in
        // filterCallRecords, see it. Mode 1 selects the day tab and any other value selects the
        // month tab.
        datePicker.setHideDayMode(mode);
        if (mode == 1) {
            dayTab.setSelected(true);
            monthTab.setSelected(false);
        } else {
            dayTab.setSelected(false);
            monthTab.setSelected(true);
        }
    }

    /**
     * 将用户选择的查询日期传给ListView进行查询，并更新日期标签和滚动位置。
     */
    public static void filterCallRecords(final CallRecordsListView availableView,
                                         final ScrollView scrollView,
                                         View dateLabelContainer,
                                         TextView dateLabel,
                                         DateTimePicker datePicker,
                                         android.os.Handler handler,
                                         String queryDate) {
        availableView.setQueryDate(queryDate);
        availableView.setDatePickerVisibility(View.VISIBLE);
        //在显示某一条已经筛选出来的数据的时候，不需要日期标签。
        if (availableView.getVisibility() == View.GONE) {
            showDateLabel(dateLabelContainer, dateLabel, datePicker.getHideDayMode(), queryDate);
        } else {
            dateLabelContainer.setVisibility(View.GONE);
        }
        // The scroll is posted to the handler rather than run here, so it happens after the
        // current work on that handler's thread instead of at once.
        handler.post(new Runnable() {
            @Override
            public void run() {
                //使得列表显示在最顶端。
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * 同时对两个通话记录列表按日期筛选。
     */
    public static void filterAllCallRecords(CallRecordsListView cellularCallRecordListView,
                                            CallRecordsListView phoneSystemCallRecordListView,
                                            final ScrollView scrollView,
                                            View dateLabelContainer,
                                            TextView dateLabel,
                                            DateTimePicker datePicker,
                                            Handler handler,
                                            String queryDate) {
        cellularCallRecordListView.setQueryDate(queryDate);
        phoneSystemCallRecordListView.setQueryDate(queryDate);
        // With the date set on both lists, these three calls combine as follows. If both lists are
        // visible, the second list's picker is hidden. If only the second is visible, its picker
        // is shown. If only the first is visible, its picker is shown. If neither is visible, no
        // picker changes and the date label is shown.
        toggleDatePicker(cellularCallRecordListView, phoneSystemCallRecordListView);
        showDatePickerIfFirstVisible(cellularCallRecordListView, phoneSystemCallRecordListView);
        updateDateLabel(cellularCallRecordListView, phoneSystemCallRecordListView, dateLabelContainer, dateLabel, datePicker.getHideDayMode(), queryDate);
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }
}
