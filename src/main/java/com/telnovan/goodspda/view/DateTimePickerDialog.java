/*
 * Dialog wrapping a DateTimePicker that keeps its own Calendar in step with the picker. The
 * picker's change callback copies year, month and day into mDate. When the confirm button is
 * pressed, mDate is handed to the OnDateTimeSetListener as milliseconds.
 */
package com.telnovan.goodspda.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

/**
 * A date picker dialog
 */
public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener 
{

	private DateTimePicker mDateTimePicker;
	private OnDateTimeSetListener mOnDateTimeSetListener;
	/**
	 * Starts at the given date, and only year, month and day are overwritten, so the result
	 * keeps that time of day. If no wheel moves, the given date is reported.
	 */
	private Calendar mDate = Calendar.getInstance();

	/**
	 * The callback interface used to indicate the user is done filling in the
	 * time (pressed the 'Set' button).
	 */
	public interface OnDateTimeSetListener {
		void OnDateTimeSet(AlertDialog dialog, long date);
	}

	public DateTimePickerDialog(Context context, long date) 
	{
		super(context);

		mDateTimePicker = new DateTimePicker(context,null);
		mDate.setTimeInMillis(date);
		mDateTimePicker.setDate(date);
		setView(mDateTimePicker);
		mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() 
		{
			public void onDateTimeChanged(DateTimePicker view, int year, int month, int date) 
			{
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DATE, date);
				
			}
		});
		
		setButton("确定", this);
		// The cancel button has no listener, so it only closes the dialog and nothing is reported.
		setButton2("取消", (DialogInterface.OnClickListener) null);
		
		setTitle("请选择时间");
	}
	
	public DateTimePickerDialog(Context context, long date,String showtype) 
	{
		super(context);

		mDateTimePicker = new DateTimePicker(context,showtype);
		mDate.setTimeInMillis(date);
		mDateTimePicker.setDate(date);
		setView(mDateTimePicker);
		mDateTimePicker.setOnDateTimeChangedListener(new DateTimePicker.OnDateTimeChangedListener() 
		{
			public void onDateTimeChanged(DateTimePicker view, int year, int month, int date) 
			{
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, month);
				mDate.set(Calendar.DATE, date);
				
			}
		});
		
		setButton("确定", this);
		setButton2("取消", (DialogInterface.OnClickListener) null);
		
		setTitle("请选择时间");
	}
	

	public void setOnDateTimeSetListener(OnDateTimeSetListener callBack) {
		mOnDateTimeSetListener = callBack;
	}

	/**
	 * Only the confirm button is registered with this handler, so the button id is not checked.
	 */
	public void onClick(DialogInterface arg0, int arg1) {
		if (mOnDateTimeSetListener != null) {
			mOnDateTimeSetListener.OnDateTimeSet(this, mDate.getTimeInMillis());
		}
	}
}
