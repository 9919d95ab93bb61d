/*
 * Wheel-style date selector built from three NumberPickers whose labels are a window around one
 * Calendar, mDate. Each wheel's value is only an index into its label array. When a wheel moves,
 * its listener shifts mDate by the index difference, rebuilds the wheels' labels so the new date
 * sits at the centre, resets the indexes to the centre and reports the new date. In "MONTH" mode the
 * day wheel is hidden, but mDate still carries a day.
 */
package com.telnovan.goodspda.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.telnovan.bg.R;

import java.util.Calendar;

/**
 * 年、月、日滚轮日期选择控件
 */
public class DateTimePicker extends FrameLayout
{

	/**
	 * Label buffers reused on every rebuild; their sizes match the wheel ranges 0–1023, 0–11 and
	 * 0–30.
	 */
	private String[] mDateYearDisplayValues = new String[1024];
	private String[] mDateMonthDisplayValues = new String[12];
	private String[] mDateDayDisplayValues = new String[31];
	private final NumberPicker mDateYearSpinner;
	private final NumberPicker mDateMonthSpinner;
	private final NumberPicker mDateDaySpinner;
	private TextView tv_date_day;

	private OnDateTimeChangedListener mOnDateTimeChangedListener;

	private NumberPicker.OnValueChangeListener mOnDateYearChangedListener = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal)
		{
			mY = mDateYearSpinner.getValue();
			// Example: scrolling from 512 to 514 moves mDate forward two years, and the rebuild
			// then puts that year back at index 512.
			mDate.add(Calendar.YEAR, newVal - oldVal);
			updateDateYearControl();
			updateDateDayControl();
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnDateMonthChangedListener = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal)
		{

			mM = mDateMonthSpinner.getValue();
			// Calendar.add carries into the year and clamps the day to the new month's length, so the
			// year and day wheels are rebuilt with the month wheel.
			mDate.add(Calendar.MONTH, newVal - oldVal);
			updateDateYearControl();
			updateDateMonthControl();
			updateDateDayControl();
			onDateTimeChanged();
		}
	};

	private NumberPicker.OnValueChangeListener mOnDateDayChangedListener = new NumberPicker.OnValueChangeListener()
	{
		@Override
		public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal)
		{
			mD = mDateDaySpinner.getValue();
			mDate.add(Calendar.DATE, newVal - oldVal);
			updateDateYearControl();
			updateDateMonthControl();
			updateDateDayControl();
			onDateTimeChanged();

		}
	};

	/**
	 * Declared after the listeners but set before the constructor body runs, because field
	 * initialisers run first in textual order; mY, mM and mD read it on the next lines.
	 */
	private Calendar mDate = Calendar.getInstance();
	private int mY = mDate.get(Calendar.YEAR);;
	private int mM = mDate.get(Calendar.MONTH);
	private int mD = mDate.get(Calendar.DAY_OF_MONTH);

	public DateTimePicker(final Context context, String showtype)
	{
		super(context);

		inflate(context, R.layout.datedialog, this);

		mDateYearSpinner = (NumberPicker) findViewById(R.id.np_date_year);
		mDateYearSpinner.setMaxValue(1023);
		mDateYearSpinner.setMinValue(0);
		mDateYearSpinner.setValue(mY);
		updateDateYearControl();
		mDateYearSpinner.setOnValueChangedListener(mOnDateYearChangedListener);

		mDateMonthSpinner = (NumberPicker) findViewById(R.id.np_date_month);
		mDateMonthSpinner.setMaxValue(11);
		mDateMonthSpinner.setMinValue(0);
		mDateMonthSpinner.setValue(mM);
		updateDateMonthControl();
		mDateMonthSpinner.setOnValueChangedListener(mOnDateMonthChangedListener);

		mDateDaySpinner = (NumberPicker) findViewById(R.id.np_date_day);
		mDateDaySpinner.setMaxValue(30);
		mDateDaySpinner.setMinValue(0);
		mDateDaySpinner.setValue(mD);
		updateDateDayControl();
		mDateDaySpinner.setOnValueChangedListener(mOnDateDayChangedListener);

		tv_date_day = (TextView) findViewById(R.id.tv_date_day);

		// Any showtype other than "MONTH", including null, keeps all three wheels.
		if ("MONTH".equals(showtype))
		{
			// 如果是月,就隐藏日
			tv_date_day.setVisibility(View.GONE);
			mDateDaySpinner.setVisibility(View.GONE);
		}

	}

	/**
	 * 设置滚轮显示的日期
	 */
	public void setDate(long date)
	{
		mDate.setTimeInMillis(date);
		updateDateYearControl();
		updateDateMonthControl();
		updateDateDayControl();
	}

	private void updateDateYearControl()
	{
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());

		// Starts one year before the window because the loop adds a year before each label: index
		// 0 shows the current year minus 512, index 512 the current year and index 1023 the
		// current year plus 511.
		cal.add(Calendar.YEAR, -513);// 当前年份位于第512项，前后约各512年
		mDateYearSpinner.setDisplayedValues(null);

		for (int i = 0; i < 1024; ++i)
		{
			cal.add(Calendar.YEAR, +1);
			mDateYearDisplayValues[i] = (String) DateFormat.format("yyyy", cal);
		}

		mDateYearSpinner.setDisplayedValues(mDateYearDisplayValues);
		mDateYearSpinner.setValue(512);// 滚轮默认值
		mDateYearSpinner.invalidate();
	}

	private void updateDateMonthControl()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());

		// With −7 and then +1 per step, index 0 shows six months back, index 6 the current month
		// and index 11 five months ahead.
		cal.add(Calendar.MONTH, -7);// 当前月份位于第6项，前6个月，后5个月
		mDateMonthSpinner.setDisplayedValues(null);
		for (int i = 0; i < 12; ++i)
		{
			cal.add(Calendar.MONTH, +1);
			mDateMonthDisplayValues[i] = (String) DateFormat.format("MM", cal);
		}

		mDateMonthSpinner.setDisplayedValues(mDateMonthDisplayValues);
		mDateMonthSpinner.setValue(6); // 滚轮默认值
		mDateMonthSpinner.invalidate();
	}

	private void updateDateDayControl()
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mDate.getTimeInMillis());// 前半月，后半月

		// Same pattern for days: index 0 is 15 days back, index 15 the current day and index 30
		// fifteen days ahead, following real month lengths.
		cal.add(Calendar.DATE, -16);
		mDateDaySpinner.setDisplayedValues(null);
		for (int i = 0; i < 31; ++i)
		{
			cal.add(Calendar.DATE, +1);
			mDateDayDisplayValues[i] = (String) DateFormat.format("dd", cal);
		}

		mDateDaySpinner.setDisplayedValues(mDateDayDisplayValues);
		mDateDaySpinner.setValue(15); // 滚轮默认值
		mDateDaySpinner.invalidate();
	}

	/**
	 * The callback used to indicate the user is adjusting the DateTimePicker.
	 */
	public interface OnDateTimeChangedListener
	{
		void onDateTimeChanged(DateTimePicker view, int year, int month, int date);
	}

	/**
	 * Sets the callback that is invoked when the selected date changes.
	 * 
	 * @param callback
	 *            the callback, if null will do nothing
	 */
	public void setOnDateTimeChangedListener(final OnDateTimeChangedListener callback)
	{
		mOnDateTimeChangedListener = callback;
	}

	private void onDateTimeChanged()
	{
		if (mOnDateTimeChangedListener != null)
		{
			// The month is Calendar's zero-based value, so January is passed as 0.
			mOnDateTimeChangedListener.onDateTimeChanged(this, mDate.get(Calendar.YEAR),
					mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
		}
	}
}
