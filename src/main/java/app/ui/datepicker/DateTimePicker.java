/*
 * Sets up wheel pickers in one of two modes chosen by the constructor: a year/month/day date
 * picker or an hour/minute time picker, each wheel found by id under a root view. Only the wheels
 * of the chosen mode are assigned and the others stay null, so formatSelection picks its output
 * format by testing which ones exist. In date mode, listeners on the year and month wheels use
 * computeDaysInMonth and the month lists to resize the day wheel to the selected month.
 * hideDayMode is stored by the constructors, but the day wheel's visibility changes only through
 * setHideDayMode.
 */
package app.ui.datepicker;

import android.view.View;

import app.resources.StringIds;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.elrania.app.im.manager.DTApplication;
import me.elrania.app.im.view.datepicker.WheelView;

public class DateTimePicker
{
    public View rootView;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;

    public WheelView hourWheel;
    public WheelView minuteWheel;

    /**
     * 1 hides the day wheel; any other value shows it.
     */
    public int hideDayMode;
    public List<String> longMonths;
    public List<String> shortMonths;

    /**
     * Needs date mode, since dayWheel is null in an instance built with the time-picker
     * constructor; View.GONE also removes the wheel from layout, not just from sight.
     */
    public final void updateDayVisibility(int hideDayMode)
    {
        if (hideDayMode == 1) {
            this.dayWheel.setVisibility(View.GONE);
        }
        else{
            this.dayWheel.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Takes a 1-based month: 31 or 30 days from the string lists, otherwise 29 in Gregorian leap
     * years such as 2012 and 28 in others such as 1900.
     */
    public final int computeDaysInMonth(int month, int year)
    {
        int maxDays;
        if (longMonths.contains(String.valueOf(month))) {
            maxDays = 31;

        }
        else if (shortMonths.contains(String.valueOf(month))){
            maxDays = 30;
        }
        else if(year%4 == 0 && year%100 !=0|| year%400 == 0)
        {
            maxDays = 29;
        }
        else maxDays = 28;

        return maxDays;
    }

    /**
     * Defaults hideDayMode to 2; because it is not 1, updateDayVisibility treats it as showing the
     * day wheel.
     */
    public DateTimePicker(View rootView, int yearWheelId, int monthWheelId,  int dayWheelId)
    {
        this(rootView, yearWheelId, monthWheelId, dayWheelId, 2);
    }

    public DateTimePicker(View rootView, int yearWheelId, int monthWheelId,  int dayWheelId, int hideDayMode)
    {
        this.rootView = rootView;
        initDatePicker(yearWheelId, monthWheelId, dayWheelId);
        // Assigned after initDatePicker, which does not read it; the day wheel keeps its laid-out
        // visibility until setHideDayMode runs.
        this.hideDayMode = hideDayMode;
    }

    /**
     * Time-picker mode: only hourWheel and minuteWheel are set, leaving the date wheels and month
     * lists null.
     */
    public DateTimePicker(View rootView, int hourWheelId, int minuteWheelId)
    {
        this.rootView = rootView;
        initTimePicker(hourWheelId, minuteWheelId);
    }

    public int getHideDayMode()
    {
        return hideDayMode;
    }

    /**
     * Year index 0 stands for 1900 because the year adapter starts there, so index 112 prints
     * 2012; month and day indices get +1 and are padded to two digits, so month index 2 prints 03.
     * Time mode pads the raw indices, which equal hour and minute because those adapters start at
     * 0. An empty string comes back when neither wheel is set.
     */
    public String formatSelection()
    {
        StringBuffer sb = new StringBuffer();
        if (yearWheel != null) {
            sb.append(yearWheel.getCurrentItem() + 1900);
            sb.append("/");
            sb.append(String.format("%02d",monthWheel.getCurrentItem() + 1));
            sb.append("/");
            sb.append(String.format("%02d",dayWheel.getCurrentItem() + 1));
        }else if(hourWheel != null){
            sb.append(String.format("%02d",hourWheel.getCurrentItem()));
            sb.append(":");
            sb.append(String.format("%02d",minuteWheel.getCurrentItem()));
        }
        return sb.toString();
    }

    public final void initDatePicker(int yearWheelId, int monthWheelId, int dayWheelId)
    {

        // Defaults come from the device's current time rather than from a caller-supplied
        // Calendar.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

        //need to judge the days in this month
        String[] monthLong = {"1","3","5","7","8","10","12"};
        String[] monthShort = {"4", "6", "9", "11"};

        longMonths = Arrays.asList(monthLong);
        shortMonths = Arrays.asList(monthShort);

        //showing the years
        yearWheel = (WheelView)this.rootView.findViewById(yearWheelId);
        // Years run from 1900 up to the current year only, so the default index currentYear - 1900
        // selects the last item.
        NumericWheelAdapter yearAdapter = new NumericWheelAdapter(1900, currentYear);
        yearWheel.setAdapter(yearAdapter);
        yearWheel.setCyclic(true);
        yearWheel.setLabel(DTApplication.getInstance().getString(StringIds.year_y));
        yearWheel.setCurrentItem(currentYear - 1900); // set curYear as default year

        //showing months
        monthWheel = (WheelView)this.rootView.findViewById(monthWheelId);
        NumericWheelAdapter monthAdapter = new NumericWheelAdapter(1, 12);
        monthWheel.setAdapter(monthAdapter);
        monthWheel.setCyclic(true);
        monthWheel.setLabel(DTApplication.getInstance().getString(StringIds.month_m));
        monthWheel.setCurrentItem(currentMonth); // set curMonth as default month

        //showing days
        dayWheel = (WheelView)this.rootView.findViewById(dayWheelId);
        int daysInCurMonth = computeDaysInMonth(currentMonth + 1, currentYear);
        dayWheel.setCyclic(true);
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(1, daysInCurMonth);
        dayWheel.setAdapter(dayAdapter);
        dayWheel.setLabel(DTApplication.getInstance().getString(StringIds.day_y));
        dayWheel.setCurrentItem(currentDay - 1); // set curDay as default day


        // Each listener rebuilds the day adapter for the newly selected month and year, and the
        // day index survives only if it is still below the new count: index 28 (day 29) in
        // February is reset to 0 when the year becomes 1900 (28 days) but stays for 2012.
        WheelView.OnWheelChangedListener wheel_year_listener = new WheelView.OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue,
                          int newValue) {
                int year_num = newValue + 1900;
                int month_num = monthWheel.getCurrentItem() + 1;
                int day_num = computeDaysInMonth(month_num, year_num);
                int present_day = dayWheel.getCurrentItem();
                dayWheel.setAdapter(new NumericWheelAdapter(1,
                        day_num));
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
                // Only the month changed here, so the year is read from the year wheel's current
                // index.
                int year_num = yearWheel.getCurrentItem() + 1900;
                int month_num = newValue + 1;
                int day_num = computeDaysInMonth(month_num, year_num);

                int present_day = dayWheel.getCurrentItem();
                dayWheel.setAdapter(new NumericWheelAdapter(1,
                        day_num));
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

    public final void initTimePicker(int hourWheelId, int minuteWheelId)
    {
        //showing hours
        hourWheel = (WheelView)this.rootView.findViewById(hourWheelId);
        // The "%02d" format makes the adapter render 0 as "00", and the null labels leave no unit
        // text beside the time wheels.
        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23, "%02d");
        hourWheel.setAdapter(hourAdapter);
        hourWheel.setCyclic(true);
        hourWheel.setLabel(null);

        minuteWheel = (WheelView)this.rootView.findViewById(minuteWheelId);
        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59, "%02d");
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setCyclic(true);
        minuteWheel.setLabel(null);


    }

    /**
     * Takes an hour from 0 to 23, which is also its index because the adapter starts at 0; only
     * works in time-picker mode, where hourWheel is set.
     */
    public void setHour(int hour)
    {
        hourWheel.setCurrentItem(hour);
    }

    /**
     * Same as setHour: the minute 0 to 59 is its own index, and minuteWheel exists only in
     * time-picker mode.
     */
    public void setMinute(int minute)
    {
        minuteWheel.setCurrentItem(minute);
    }

    /**
     * Stores the mode and applies it at once, so a value of 1 leaves a date picker showing year
     * and month only.
     */
    public void setHideDayMode(int model)
    {
        hideDayMode = model;
        updateDayVisibility(model);
    }
}
