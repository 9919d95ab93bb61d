/*
 * Starts the background upload service for three broadcast actions: boot, plus two custom restart
 * actions that the service itself sends. Each branch first sets Constants.service_status to true,
 * because that flag is the loop condition of the upload thread. The boot branch also launches
 * WelcomeActivity.
 */
package com.telnovan.goodspda.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.service.HankooktirePDAService;

public class PhoneReceiver extends BroadcastReceiver
{
	private static String TAG = "PhoneReceiver";

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) // for boot
		{											
			Log.i(TAG, "test开机启动");

			Constants.service_status =true;

			Intent service =new Intent(context,HankooktirePDAService.class);
			context.startService(service);

			// 启动应用，参数为需要自动启动的应用的包名
			Intent intentapp = new Intent();  
			String pkg = "com.telnovan.goodspda";
			intentapp .setClassName(pkg, pkg + ".WelcomeActivity");
			intentapp.setAction("android.intent.action.MAIN");
			intentapp.addCategory("android.intent.category.LAUNCHER");
			// NEW_TASK is required because a receiver's Context is not an activity, and starting
			// an activity from it without this flag throws.
			intentapp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intentapp); 

		}else if(intent.getAction().equals("android.intent.relodingservice")){
			Constants.service_status =true;
			Intent service =new Intent(context,HankooktirePDAService.class);
			context.startService(service);
		}else if(intent.getAction().equals("android.intent.restartservice")){
			Constants.service_status =true;

			Intent service =new Intent(context,HankooktirePDAService.class);
			context.startService(service);
		}
	}
}
