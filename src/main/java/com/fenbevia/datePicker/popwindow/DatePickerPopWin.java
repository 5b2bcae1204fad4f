/*
 * Builds a PopupWindow holding three LoopView wheels whose indices map to dates: the year is the
 * index plus MIN_YEAR, the month index runs 0 to 11, and the day is the index plus one. The
 * constructor fills the year and month wheels first because dayItems reads their selected items,
 * and only then the day wheel. After that, a shared listener rebuilds the day list whenever the
 * year or month wheel settles. Confirm turns the three indices into numbers and a yyyy-MM-dd
 * string, dismisses, then passes them to OnDatePickedListener.
 */
package com.fenbevia.datePicker.popwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenbevia.R;
import com.fenbevia.datePicker.LoopListener;
import com.fenbevia.datePicker.LoopView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Pop-up date picker with year, month and day wheels. Confirm reports the chosen date with a
 * 1-based month.
 */
public class DatePickerPopWin extends PopupWindow implements View.OnClickListener {

    private static final int MIN_YEAR = 2014;

    private final OnDatePickedListener listener;
    private final LoopView yearLoopView;
    private final LoopView monthLoopView;
    private final LoopView dayLoopView;
    /**
     * The current device year plus one, computed once; with MIN_YEAR, the year wheel runs from
     * 2014 to next year.
     */
    private final int maxYear;

    private DatePickerPopWin(Builder builder) {
        listener = builder.listener;
        maxYear = Calendar.getInstance().get(Calendar.YEAR) + 1;

        View contentView = LayoutInflater.from(builder.context).inflate(R.layout.layout_date_picker, null);
        Button btnCancel = (Button) contentView.findViewById(R.id.btn_cancel);
        Button btnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        yearLoopView = (LoopView) contentView.findViewById(R.id.picker_year);
        monthLoopView = (LoopView) contentView.findViewById(R.id.picker_month);
        dayLoopView = (LoopView) contentView.findViewById(R.id.picker_day);
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        Calendar chosen = Calendar.getInstance();
        // A null or unparseable start date leaves chosen at the current date and time.
        if (builder.dateChose != null) {
            try {
                chosen.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(builder.dateChose));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Clamped so the initial index stays on the wheel: a start date in 2010 starts on 2014.
        int year = Math.max(MIN_YEAR, Math.min(chosen.get(Calendar.YEAR), maxYear));

        List<String> years = new ArrayList<>();
        for (int y = MIN_YEAR; y <= maxYear; y++) {
            years.add(String.valueOf(y));
        }
        List<String> months = new ArrayList<>();
        String[] monthNames = new DateFormatSymbols().getShortMonths();
        // Only the first 12 entries of the locale's short month names are used, January to
        // December.
        for (int m = 0; m < 12; m++) {
            months.add(monthNames[m]);
        }
        yearLoopView.setItems(years);
        yearLoopView.setInitPosition(year - MIN_YEAR);
        monthLoopView.setItems(months);
        monthLoopView.setInitPosition(chosen.get(Calendar.MONTH));
        dayLoopView.setItems(dayItems());
        // Set after the day items exist: for 2016-02-29 the wheel gets 29 days and position 28.
        dayLoopView.setInitPosition(chosen.get(Calendar.DAY_OF_MONTH) - 1);

        // On a switch from January 31 to a 28-day February, setItems clamps the day index from 30
        // to 27, which is day 28.
        LoopListener monthLengthListener = new LoopListener() {
            @Override
            public void onItemSelect(int item) {
                dayLoopView.setItems(dayItems());
            }
        };
        yearLoopView.setListener(monthLengthListener);
        monthLoopView.setListener(monthLengthListener);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // Day labels for the month the year and month wheels show.
    private List<String> dayItems() {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set together with the year and month, so today's day number cannot roll the
        // date into the next month before getActualMaximum reads the month's length.
        calendar.set(MIN_YEAR + yearLoopView.getSelectedItem(), monthLoopView.getSelectedItem(), 1);
        List<String> days = new ArrayList<>();
        for (int d = 1; d <= calendar.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
            days.add(String.valueOf(d));
        }
        return days;
    }

    public void hideDay(boolean hide) {
        // A hidden wheel keeps its index, so Confirm still reads and reports a day.
        dayLoopView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void hideMonth(boolean hide) {
        monthLoopView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void showPopWin(Activity activity) {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            int year = MIN_YEAR + yearLoopView.getSelectedItem();
            int month = monthLoopView.getSelectedItem() + 1;
            int day = dayLoopView.getSelectedItem() + 1;
            // Example: year index 1, month index 1 and day index 4 give 2015, 2, 5 and 2015-02-05.
            String dateDesc = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
            dismiss();
            listener.onDatePickCompleted(year, month, day, dateDesc);
        } else {
            dismiss();
        }
    }

    public interface OnDatePickedListener {
        void onDatePickCompleted(int year, int month, int day, String dateDesc);
    }

    public static class Builder {

        private final Context context;
        private final OnDatePickedListener listener;
        private String dateChose;

        public Builder(Context context, OnDatePickedListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Sets the date the wheels start on, as yyyy-MM-dd.
         */
        public Builder dateChose(String dateChose) {
            this.dateChose = dateChose;
            return this;
        }

        public DatePickerPopWin build() {
            return new DatePickerPopWin(this);
        }
    }
}
