/*
 * Builds a single Volley RequestQueue on the first call and hands that same queue to every caller.
 * getmInstance is synchronized so that two threads cannot build two queues, and the context passed
 * on later calls is ignored.
 */
package com.telnovan.goodspda.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** One Volley queue for the whole app, built on the application context. */
public class VolleyUtils {
	private static VolleyUtils mInstance;
	private final RequestQueue mRequestQueue;

	private VolleyUtils(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized VolleyUtils getmInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyUtils(context);
		}
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
