package com.telnovan.goodspda;

import android.app.ActivityManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

/** Hands out the running services as an ArrayList, as a device does (the app casts the list). */
@Implements(ActivityManager.class)
public class ShadowServiceList extends ShadowActivityManager {
	@Implementation
	@Override
	protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
		return new ArrayList<>(super.getRunningServices(maxNum));
	}
}
