/*
 * Keeps one chosen day as a Calendar and redraws three NumberPicker wheels from it through
 * refresh(), whose ranges and labels depend on the mode flag. Every wheel change reads the wheels
 * back through readPickers() into that Calendar, redraws them, and then notifies the listener.
 * Mode switches also read the wheels first, in the old mode, and only then flip the flag, because
 * readPickers() interprets the wheel values by that flag.
 */
package com.wx.alarm.ontime.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarYear;
import com.nlf.calendar.Solar;
import com.nlf.calendar.util.SolarUtil;

import java.util.Calendar;
import java.util.List;

/**
 * Year / month / day wheels that show one day either in the Gregorian calendar or in the Chinese
 * lunar calendar (leap months included). Despite its name it is a view, held by the date dialogs.
 * Whatever the mode, the picked day is handed out as a Gregorian Calendar.
 */
public class GregorianLunarCalendarDialog extends LinearLayout {
    /**
     * Bounds of the year wheel in Gregorian mode; lunar mode starts one year earlier.
     */
    private static final int MIN_YEAR = 1901;
    private static final int MAX_YEAR = 2099;

    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker dayPicker;
    private boolean gregorian = true;
    /**
     * The kept day, held as a Gregorian date whatever the mode; refresh() draws from it.
     */
    private Calendar calendar = Calendar.getInstance();
    private OnDateChangedListener listener;

    public GregorianLunarCalendarDialog(Context context) {
        this(context, null);
    }

    public GregorianLunarCalendarDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        yearPicker = addPicker(context);
        monthPicker = addPicker(context);
        dayPicker = addPicker(context);
        // Fills the wheels with today in Gregorian mode.
        refresh();
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        // Keeps the picker's text field from taking focus, so values change only by scrolling.
        picker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener((p, oldVal, newVal) -> {
            calendar = readPickers();
            refresh();
            if (listener != null) {
                listener.onDateChanged(getCalendarData());
            }
        });
        // Zero width with weight 1 gives the three wheels equal shares of the row.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return picker;
    }

    public void setDate(Calendar calendar) {
        setGregorianDate(calendar);
    }

    public void setGregorianDate(Calendar calendar) {
        // Cloned so later changes to the caller's Calendar do not move the wheels.
        this.calendar = (Calendar) calendar.clone();
        gregorian = true;
        refresh();
    }

    /** Shows the day of this lunar date, in the Gregorian wheels if isGregorian, else the lunar ones. */
    public void setLunarDate(Lunar lunar, boolean isGregorian) {
        Solar solar = lunar.getSolar();
        // The time of day stays the current time; only year, month and day are set.
        calendar = Calendar.getInstance();
        calendar.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
        gregorian = isGregorian;
        refresh();
    }

    public void switchToLunar() {
        // Read before the flag flips, since the wheels still hold values of the old mode.
        calendar = readPickers();
        gregorian = false;
        refresh();
    }

    public void switchToGregorian() {
        calendar = readPickers();
        gregorian = true;
        refresh();
    }

    public void setNumberPickerYearVisibility(int visibility) {
        yearPicker.setVisibility(visibility);
    }

    /** The day the wheels show now. */
    public CalendarData getCalendarData() {
        // Read from the wheels, a new Calendar each call, so each CalendarData holds its own.
        return new CalendarData(readPickers());
    }

    public void setOnDateChangedListener(OnDateChangedListener listener) {
        this.listener = listener;
    }

    /** Reads the day off the wheels; a day past the month's end is taken as its last day. */
    private Calendar readPickers() {
        // Cloning keeps the kept day's time of day.
        Calendar picked = (Calendar) calendar.clone();
        int year = yearPicker.getValue();
        if (gregorian) {
            int month = monthPicker.getValue();
            // E.g. day wheel on 31 and month scrolled to 2 in 2021: min(31, 28) gives 28.
            int day = Math.min(dayPicker.getValue(), SolarUtil.getDaysOfMonth(year, month));
            picked.set(year, month - 1, day);
        } else {
            // In lunar mode the month wheel holds an index into this year's months, not a month
            // number, since a year with a leap month has one more.
            List<LunarMonth> months = LunarYear.fromYear(year).getMonthsInYear();
            // Clamps the index when the year wheel moved to a year with fewer months, e.g. index
            // 12 becomes 11.
            LunarMonth month = months.get(Math.min(monthPicker.getValue(), months.size() - 1));
            int day = Math.min(dayPicker.getValue(), month.getDayCount());
            // Converted back, so the kept Calendar stays Gregorian.
            Solar solar = Lunar.fromYmd(year, month.getMonth(), day).getSolar();
            picked.set(solar.getYear(), solar.getMonth() - 1, solar.getDay());
        }
        return picked;
    }

    /** Sets the wheels' ranges and values to the kept day in the current mode. */
    private void refresh() {
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (gregorian) {
            // Null names make the year wheel show plain numbers.
            setRange(yearPicker, MIN_YEAR, MAX_YEAR, null, year);
            String[] monthNames = new String[12];
            for (int i = 0; i < 12; i++) {
                monthNames[i] = (i + 1) + "月";
            }
            setRange(monthPicker, 1, 12, monthNames, month);
            // E.g. 2024, month 2 gives 29 days, labelled 1日 to 29日.
            int days = SolarUtil.getDaysOfMonth(year, month);
            String[] dayNames = new String[days];
            for (int i = 0; i < days; i++) {
                dayNames[i] = (i + 1) + "日";
            }
            setRange(dayPicker, 1, days, dayNames, day);
        } else {
            Lunar lunar = Solar.fromYmd(year, month, day).getLunar();
            // One year below MIN_YEAR, since a day in early 1901 can still fall in lunar year
            // 1900.
            setRange(yearPicker, MIN_YEAR - 1, MAX_YEAR, null, lunar.getYear());
            List<LunarMonth> months = LunarYear.fromYear(lunar.getYear()).getMonthsInYear();
            String[] monthNames = new String[months.size()];
            int monthIndex = 0;
            for (int i = 0; i < months.size(); i++) {
                int m = months.get(i).getMonth();
                monthNames[i] = Lunar.fromYmd(lunar.getYear(), m, 1).getMonthInChinese() + "月";
                // Marks the wheel position of the kept day's month.
                if (m == lunar.getMonth()) {
                    monthIndex = i;
                }
            }
            // Wheel values are indices 0 to size - 1, matching readPickers().
            setRange(monthPicker, 0, months.size() - 1, monthNames, monthIndex);
            int days = months.get(monthIndex).getDayCount();
            String[] dayNames = new String[days];
            for (int i = 0; i < days; i++) {
                dayNames[i] = Lunar.fromYmd(lunar.getYear(), lunar.getMonth(), i + 1).getDayInChinese();
            }
            setRange(dayPicker, 1, days, dayNames, lunar.getDay());
        }
    }

    private static void setRange(NumberPicker picker, int min, int max, String[] names, int value) {
        // The names are cleared first: NumberPicker checks them against the range being set.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setDisplayedValues(names);
        picker.setValue(value);
    }

    /**
     * Called after each wheel value change, once the wheels are redrawn.
     */
    public interface OnDateChangedListener {
        void onDateChanged(CalendarData calendarData);
    }

    public static class CalendarData {
        private final Calendar calendar;

        public CalendarData(Calendar calendar) {
            this.calendar = calendar;
        }

        public Calendar getCalendar() {
            return calendar;
        }
    }
}
