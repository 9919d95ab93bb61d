/*
 * Checks connectivity in two ways. isNetOpen and isWIFI ask ConnectivityManager about the active
 * network, and isNetOK runs a system ping to a fixed public host and judges reachability by its
 * exit status. Each method logs its outcome under TAG.
 */
package com.telnovan.goodspda.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class NetUtils {
	private static String TAG = "NetUtils";
	public static boolean isNetOpen(Context context) {
		boolean bisConnFlag = false;
		ConnectivityManager conManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null means there is no active network, and the method returns false.
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			bisConnFlag = conManager.getActiveNetworkInfo().isAvailable();
		}
		Log.i(TAG, "isNetOpen==" + bisConnFlag);
		return bisConnFlag;
	}

	/***
	 * 判断当前接入是否为WIFI
	 * 
	 * @param context
	 * @return true 为WIFI的，否则其它
	 */
	public static boolean isWIFI(Context context) {
		boolean isWifi = false;
		// The type is checked only after isNetOpen succeeds, so with no network the result is
		// false.
		if (isNetOpen(context)) {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				isWifi = true;
			}
		}

		return isWifi;
	}

	/***
	 * 判断网络是否可畅通的连接
	 */
	public static boolean isNetOK(Context context) {
		String result = "";
		boolean isNetOk = false;
		String testIP = "www.baidu.com";

		try {
			// Sends three echo requests with a 100-second deadline. This call blocks the calling
			// thread until ping exits.
			Process process = Runtime.getRuntime().exec(
					"ping -c 3 -w 100 " + testIP);

			InputStream input = process.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));

			StringBuffer stringBuffer = new StringBuffer();
			String content;
			// Output is drained before waitFor so the child process cannot stall on a full output
			// buffer.
			while ((content = in.readLine()) != null) {
				stringBuffer.append(content);
			}
			Log.i(TAG, "result content::" + stringBuffer.toString());

			int status = process.waitFor();

			// Ping exits with 0 when at least one reply arrived. Any other status, or an
			// exception, leaves the result false.
			if (status == 0) {
				result = "successful";
				isNetOk = true;
			} else {
				result = "error";
			}
		} catch (IOException e) {
			result = "IOException";
			e.printStackTrace();
		} catch (InterruptedException e) {
			result = "InterruptedException";
			e.printStackTrace();
		} finally {
			Log.i(TAG, result);
		}
		return isNetOk;
	}
}
