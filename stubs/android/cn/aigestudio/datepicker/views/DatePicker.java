/*
 * Stand-in for the month-grid picker of the outside date-picker library (cn.aigestudio.datepicker),
 * which no registry serves: only the members this app calls. It shows a month label between
 * previous/next buttons, a row of weekday names and one button per day; tapping a day reports it
 * as "yyyy-MM-dd".
 */
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import cn.aigestudio.datepicker.cons.DPMode;

public class DatePicker extends LinearLayout {
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final TextView monthLabel;
    private final LinearLayout days;
    private int year;
    private int month; // 0-based, as Calendar.MONTH
    private DPMode mode = DPMode.SINGLE;
    private boolean todayDisplay;
    private OnDatePickedListener listener;

    public DatePicker(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout head = new LinearLayout(context);
        head.addView(navButton("<", -1));
        monthLabel = new TextView(context);
        monthLabel.setGravity(Gravity.CENTER);
        monthLabel.setTextColor(Color.BLACK);
        head.addView(monthLabel, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        head.addView(navButton(">", 1));
        addView(head);

        LinearLayout week = row();
        for (String w : WEEK) {
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextColor(Color.BLACK);
            tv.setText(w);
            week.addView(tv, cell());
        }
        addView(week);

        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);

        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH));
    }

    /** Shows the given month; month is 0-based like Calendar.MONTH. */
    public void setDate(int year, int month) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, 1);
        this.year = c.get(Calendar.YEAR);
        this.month = c.get(Calendar.MONTH);
        build();
    }

    public void setMode(DPMode mode) {
        this.mode = mode;
    }

    /** Marks today's button in the shown month. */
    public void setTodayDisplay(boolean display) {
        todayDisplay = display;
        build();
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        this.listener = listener;
    }

    private void build() {
        monthLabel.setText(String.format(Locale.US, "%d-%02d", year, month + 1));
        days.removeAllViews();
        Calendar c = Calendar.getInstance();
        int todayYear = c.get(Calendar.YEAR);
        int todayMonth = c.get(Calendar.MONTH);
        int today = c.get(Calendar.DAY_OF_MONTH);
        c.clear();
        c.set(year, month, 1);
        int blanks = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int count = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout line = null;
        for (int i = 0; i < blanks + count; i++) {
            if (i % 7 == 0) {
                line = row();
                days.addView(line);
            }
            if (i < blanks) {
                line.addView(new View(getContext()), cell());
                continue;
            }
            final int day = i - blanks + 1;
            Button b = new Button(getContext());
            b.setText(String.valueOf(day));
            b.setMinWidth(0);
            b.setMinimumWidth(0);
            b.setPadding(0, 0, 0, 0);
            if (todayDisplay && year == todayYear && month == todayMonth && day == today) {
                b.setTextColor(Color.RED);
            }
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mode == DPMode.SINGLE && listener != null) {
                        listener.onDatePicked(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }
            });
            line.addView(b, cell());
        }
        // Pads the last week so its day buttons keep the same width as the rows above.
        while (line != null && line.getChildCount() < 7) {
            line.addView(new View(getContext()), cell());
        }
    }

    private Button navButton(String text, final int step) {
        Button b = new Button(getContext());
        b.setText(text);
        b.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setDate(year, month + step);
            }
        });
        return b;
    }

    private LinearLayout row() {
        LinearLayout l = new LinearLayout(getContext());
        l.setOrientation(HORIZONTAL);
        return l;
    }

    private static LayoutParams cell() {
        return new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
