/*
 * Builds a date-and-time picker from six wheel views found under a root view, starting from a
 * supplied Calendar, and turns the wheel positions back into a Date. The constructor calls
 * initWheels, which fills each wheel with a NumericWheelAdapter, selects the calendar's values and
 * then attaches listeners to the year and month wheels. Those listeners use the longMonths and
 * shortMonths lists and baseYear, through computeDaysInMonth, to rebuild the day wheel whenever
 * the month or year changes. getDate reads the wheel indices and adds back the value each adapter
 * starts from.
 */
package app.ui.datepicker;

import android.view.View;

import app.util.CallConfig;
import app.resources.StringIds;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.datepicker.WheelView;

public class ConferenceCallTimePicker
{
    public View rootView;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public WheelView amPmWheel;

    public WheelView hourWheel;
    public WheelView minuteWheel;

    /**
     * Month numbers 1 to 12 are held as strings, so computeDaysInMonth looks them up with
     * String.valueOf; both lists stay null until initWheels fills them.
     */
    public List<String> longMonths;
    public List<String> shortMonths;

    /**
     * The year at index 0 of the year wheel, taken from the supplied calendar; getDate and the
     * year listener add it to the wheel index to get the real year.
     */
    public int baseYear = 0;

    /**
     * Takes a 1-based month. Months in neither list fall through to the Gregorian leap-year test,
     * so for month 2 the year 2012 (divisible by 4, not by 100) gives 29 and 1900 (divisible by
     * 100, not by 400) gives 28; any number outside 1 to 12 is handled the same way as February.
     */
    public final int computeDaysInMonth(int month, int year)
    {
        int maxDays;
        if (longMonths.contains(String.valueOf(month)))
        {
            maxDays = 31;

        }
        else if (shortMonths.contains(String.valueOf(month)))
        {
            maxDays = 30;
        }
        else if(year%4 == 0 && year%100 !=0|| year%400 == 0)
        {
            maxDays = 29;
        }
        else maxDays = 28;

        return maxDays;
    }

    public ConferenceCallTimePicker(View rootView, int yearWheelId, int monthWheelId,  int dayWheelId,  int hourWheelId,  int minuteWheelId, int amPmWheelId, Calendar calendar)
    {
        this.rootView = rootView;
        initWheels(yearWheelId, monthWheelId, dayWheelId, hourWheelId, minuteWheelId, amPmWheelId, calendar);
    }

    /**
     * Calendar.set takes a 0-based month, which matches the month wheel index directly, while the
     * day index needs +1 because the day adapter starts at 1. The hour comes from the 0 to 23 hour
     * wheel, so the AM/PM wheel's selection does not enter the result; seconds and milliseconds
     * keep the current time's values from Calendar.getInstance.
     */
    public Date getDate()
    {
        Calendar cal = Calendar.getInstance();

        cal.set(baseYear + yearWheel.getCurrentItem(), monthWheel.getCurrentItem(), dayWheel.getCurrentItem() + 1, hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());

        return cal.getTime();
    }

    public final void initWheels(int yearWheelId, int monthWheelId,  int dayWheelId,  int hourWheelId,  int minuteWheelId, int amPmWheelId, Calendar calendar){

        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentAm = calendar.get(Calendar.AM_PM);
        int currentMin = calendar.get(Calendar.MINUTE);

        baseYear = currentYear;
        //need to judge the days in this month
        String[] monthLong = {"1","3","5","7","8","10","12"};
        String[] monthShort = {"4", "6", "9", "11"};

        longMonths = Arrays.asList(monthLong);
        shortMonths = Arrays.asList(monthShort);

        yearWheel = (WheelView)this.rootView.findViewById(yearWheelId);
        // The year adapter spans 21 values, baseYear through baseYear + 20, and index 0, selected
        // below, is the calendar's own year.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(baseYear, baseYear + 20);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        String yearText = DTApplication.getInstance().getString(StringIds.conference_call_year);
        yearWheel.setLabel(yearText);
        yearWheel.setCurrentItem(0);

        //showing months
        monthWheel = (WheelView)this.rootView.findViewById(monthWheelId);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        String monthText = DTApplication.getInstance().getString(StringIds.conference_call_month);
        monthWheel.setLabel(monthText);
        // Calendar.MONTH is 0-based, so it is already the right index for an adapter that shows 1
        // to 12.
        monthWheel.setCurrentItem(currentMonth); // set curMonth as default month

        //showing days
        dayWheel = (WheelView)this.rootView.findViewById(dayWheelId);
        // The month is converted to the 1-based form computeDaysInMonth expects; Calendar.MONTH 1
        // becomes month 2 and yields 28 or 29 days.
        int daysInCurMonth = computeDaysInMonth(currentMonth + 1, currentYear);
        dayWheel.setCyclic(true);
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, daysInCurMonth);
        dayWheel.setAdapter(dayAdapter);
        dayWheel.setLabel(DTApplication.getInstance().getString(StringIds.conference_call_day));
        dayWheel.setCurrentItem(currentDay - 1); // set curDay as default day


        //showing AM/PM
        amPmWheel = (WheelView)this.rootView.findViewById(amPmWheelId);
        amPmWheel.setCyclic(true);
        amPmWheel.setAdapter(new NumericWheelAdapter(new String[]{"AM", "PM"}));
        // Calendar.AM_PM is 0 for AM, which matches index 0 of the {"AM","PM"} array adapter.
        if (currentAm == 0) {
            amPmWheel.setCurrentItem(0);
        }else{
            amPmWheel.setCurrentItem(1);
        }


        //showing hours
        hourWheel = (WheelView)this.rootView.findViewById(hourWheelId);
        hourWheel.setCyclic(true);
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
        hourWheel.setAdapter(hourAdapter);
        hourWheel.setLabel(DTApplication.getInstance().getString(StringIds.conference_call_hour));
        hourWheel.setCurrentItem(currentHour);


        //showing minutes
        minuteWheel = (WheelView)this.rootView.findViewById(minuteWheelId);
        minuteWheel.setCyclic(true);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59);
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setLabel(DTApplication.getInstance().getString(StringIds.conference_call_min));
        minuteWheel.setCurrentItem(currentMin);

        // When CallConfig.mode is 480 or lower, the unit labels set above are cleared to empty
        // strings on every wheel except AM/PM, which never had one.
        if(CallConfig.mode <= 480)
        {
            yearWheel.setLabel("");
            monthWheel.setLabel("");
            dayWheel.setLabel("");
            hourWheel.setLabel("");
            minuteWheel.setLabel("");
        }

        // Both listeners are added only after every default selection is made. Each recomputes the
        // month length, swaps in a new day adapter and keeps the day index only if it still fits:
        // with index 30 (day 31) selected and month index 3 chosen, the count is 30, so 30 >= 30
        // resets the day to index 0.
        WheelView.OnWheelChangedListener wheel_year_listener = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                          int newValue) {
                int year_num = newValue + baseYear;
                int month_num = monthWheel.getCurrentItem() + 1;
                int day_num = computeDaysInMonth(month_num, year_num);
                int present_day = dayWheel.getCurrentItem();
                dayWheel.setAdapter(new NumericWheelAdapter(1, day_num));
                if (present_day >= day_num) // if the selected day larger than the
                {
                    // total day count of
                    // selected month, make selected day to 0
                    dayWheel.setCurrentItem(0);

                }



            }
        };

        WheelView.OnWheelChangedListener wheel_month_listener = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                          int newValue) {
                // The new month comes from newValue and the year from the year wheel's current
                // index, mirroring the year listener.
                int year_num = yearWheel.getCurrentItem() + baseYear;
                int month_num = newValue + 1;
                int day_num = computeDaysInMonth(month_num, year_num);

                int present_day = dayWheel.getCurrentItem();
                dayWheel.setAdapter(new NumericWheelAdapter(1, day_num));
                if (present_day >= day_num) // if the selected day larger than the
                {
                    // total day count of
                    // selected month, make selected day to 0
                    dayWheel.setCurrentItem(0);

                }

            }
        };



        yearWheel.addChangingListener(wheel_year_listener);
        monthWheel.addChangingListener(wheel_month_listener);

    }


}
