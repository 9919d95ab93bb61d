/*
 * Small Android helpers: a check for an available active network, a device identifier, formatting
 * epoch milliseconds as a date, and hiding the soft keyboard.
 */
package com.telnovan.goodspda.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {

	/****
	 * 判断PDA是否打开了网络
	 */
	public static boolean isNetWorkConnected(Context context) {
		// A null context returns false without any system call.
		if (context != null) {
			/*
			 * 1.获取到系统的连接服务，这里就指WIFI和网络
			 */
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			/*
			 * 通过调用ConnectivityManager的getActiveNetworkInfo()方法获取NetworkInfo实例
			 * , 正在活动的网络的状态
			 */
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			/*
			 * 判断当前是否有正在活动的网络连接 , 注意：这个连接包括网络和wifi
			 */
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * Starts with ANDROID_ID. Below Android Q (API 29), it substitutes the telephony device ID
	 * when READ_PHONE_STATE is granted and that ID is non-null. Without the permission, it shows a
	 * toast and returns an empty string. On Q and later, ANDROID_ID is always returned.
	 */
	@SuppressLint("MissingPermission")
	public static  String getImieStatus(Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String android_id = Settings.System.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
				Toast.makeText(context, "请设置获取Mac权限", Toast.LENGTH_SHORT)
						.show();
				android_id = "";
			} else if (tm.getDeviceId() != null) {
				android_id = tm.getDeviceId();
			}
		}

		return android_id;
	}

	/**
	 * Formats epoch milliseconds in the default time zone, e.g. 0 gives "1970-01-01" when the zone
	 * is UTC.
	 */
	public static  String getStringDate(long date) {


		SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");

		String dateString = formatter.format(new Date(date));
		return dateString;
	}


	/**
	 * Hides any soft keyboard attached to the view's window, using no flags.
	 */
	public static void closeKeybord(View view, Context mContext) {
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
