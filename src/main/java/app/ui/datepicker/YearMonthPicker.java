/*
 * Builds a year and month picker from two wheel views found under a root view and formats the
 * selection as "year-month". initWheels, called from the constructor, fills both wheels and
 * selects the current year and month; getDateString turns the indices back into values by adding
 * the adapters' first values, 2012 and 1.
 */
package app.ui.datepicker;

import android.view.View;

import app.resources.StringIds;

import java.util.Calendar;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.datepicker.WheelView;
import me.syvovik.app.im.log.TZLog;

public class YearMonthPicker
{
    public View rootView;
    public WheelView yearWheel;
    public WheelView monthWheel;
    /**
     * Tag passed to TZLog.d when the picker is constructed.
     */
    public static String TAG = "CallRecordsActivity";


    public YearMonthPicker(View rootView, int yearWheelId, int monthWheelId)
    {
        this.rootView = rootView;
        TZLog.d(TAG,"DatePickerNoDay is contructed");
        initWheels(yearWheelId, monthWheelId);



    }


    public String getDateString()
    {
        StringBuffer sb = new StringBuffer();

        // 2012 has to match the first value of the year adapter in initWheels; index 3 therefore
        // gives 2015.
        int year = yearWheel.getCurrentItem() + 2012;
        int month = monthWheel.getCurrentItem() + 1;
        String monthStr = String.valueOf(month);
        // Months below 10 get a leading zero, so month index 2 yields "03" and the result reads
        // "2015-03".
        if (month < 10)
        {
            monthStr = String.format("0%s",String.valueOf(month));
        }else monthStr = String.valueOf(month);

        sb.append(year);
        sb.append("-");
        sb.append(monthStr);
        return sb.toString();
    }

    public final void initWheels(int yearWheelId, int monthWheelId)
    {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // Clamping to 2012 keeps the default index currentYear - 2012 at zero or above, since the
        // wheel has no year before 2012.
        if (currentYear < 2012) {
            currentYear = 2012;
        }

        int currentMonth = calendar.get(Calendar.MONTH);

        yearWheel = (WheelView)this.rootView.findViewById(yearWheelId);
        // The range ends ten years past the clamped current year.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(2012, currentYear + 10);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        String yearText = DTApplication.getInstance().getString(StringIds.year_y);
        yearWheel.setLabel(yearText);
        yearWheel.setCurrentItem(currentYear - 2012); // set curYear as default year

        //showing months
        monthWheel = (WheelView)this.rootView.findViewById(monthWheelId);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        String monthText = DTApplication.getInstance().getString(StringIds.month_m);
        monthWheel.setLabel(monthText);
        monthWheel.setCurrentItem(currentMonth); // set curMonth as default month
    }

}
