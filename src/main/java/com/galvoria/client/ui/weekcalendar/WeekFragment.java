/*
 * Builds one week row in code: seven centred day labels of equal width, starting at the week-start
 * time in the arguments. newInstance sets that time; without it the row starts at the current
 * moment. The seven dates go into one DateHolder that every label shares, and each label's
 * DayClickListener gets that holder together with the label's index.
 */
package com.galvoria.client.ui.weekcalendar;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Date;

import ui.week.DayClickListener;

/**
 * One week as a row of seven days, from the start day in its arguments; a click on a day reports
 * it to {@link #dateSelectedListener}.
 */
public class WeekFragment extends Fragment {

    /**
     * Argument key for the first day's time, in epoch milliseconds.
     */
    public static final String ARG_WEEK_START = "week_start";

    public interface OnDateSelectedListener {
        void onDateSelected(@NonNull Date date);
    }

    @Nullable
    public OnDateSelectedListener dateSelectedListener;

    public static WeekFragment newInstance(long weekStartMillis) {
        WeekFragment fragment = new WeekFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_WEEK_START, weekStartMillis);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The days of the shown week.
     */
    public static class DateHolder {
        public final WeekFragment fragment;
        public final Date[] dates;

        public DateHolder(WeekFragment fragment, Date[] dates) {
            this.fragment = fragment;
            this.dates = dates;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Starts from now, so a fragment made without arguments, or with arguments lacking the
        // key, shows the seven days from the current moment.
        Calendar day = Calendar.getInstance();
        if (getArguments() != null) {
            day.setTimeInMillis(getArguments().getLong(ARG_WEEK_START, day.getTimeInMillis()));
        }
        Date[] dates = new Date[7];
        for (int i = 0; i < dates.length; i++) {
            dates[i] = day.getTime();
            // Adding to DAY_OF_MONTH carries into the next month and year, e.g. 30 June is
            // followed by 1 July.
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        DateHolder holder = new DateHolder(this, dates);
        LinearLayout row = new LinearLayout(inflater.getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < dates.length; i++) {
            TextView dayView = new TextView(inflater.getContext());
            dayView.setGravity(Gravity.CENTER);
            // Two lines: the short weekday name, then the day of the month, e.g. "Mon" above "7",
            // in the device's locale.
            dayView.setText(DateFormat.format("EEE\nd", dates[i]));
            dayView.setOnClickListener(new DayClickListener(holder, i));
            // Width 0 with weight 1 splits the row's width equally among the seven labels.
            row.addView(dayView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return row;
    }
}
