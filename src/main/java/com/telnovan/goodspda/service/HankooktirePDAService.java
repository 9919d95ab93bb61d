/*
 * Runs a long-lived background service that uploads finished log files to a server and moves
 * accepted ones into a backup folder. onCreate starts an UploadFileThread, which every six hours
 * sends each log except today's through FileUploadTask, and a success reply triggers moveLogFile.
 * The thread keeps looping while Constants.service_status is true, and PhoneReceiver sets that
 * flag before it starts the service. onDestroy and stopService broadcast to PhoneReceiver so the
 * service is started again, and START_STICKY asks the system to recreate it after it is killed.
 */
package com.telnovan.goodspda.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.db.NetHelper;
import com.telnovan.goodspda.receiver.PhoneReceiver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class HankooktirePDAService extends Service {

	private final static String tag = "HankooktirePDAService";

	/**
	 * Written by CheckServiceAsyncTask: true after a non-empty server reply, false after an empty
	 * or failed one.
	 */
	boolean lastservciestatus = true;

	private static String LogTag = "后台服务";
	private ACache mACache;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i(tag, "service onCreate!!");
		
		mACache = ACache.get(getApplicationContext());
		// Runs on the main thread, which has a Looper, so getImieStatus may show its permission
		// Toast here.
		HankookLog.settmac(getImieStatus(getApplicationContext()));
		new UploadFileThread().start();
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		super.onStartCommand(intent, flag, startId);
		return START_STICKY;
	}
	
	public boolean isOnline() {  
		ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network, ni is null and the method returns false instead of throwing.
		return ni != null && ni.isConnectedOrConnecting();
	}

	public class UploadFileThread extends Thread{

		@Override
		public void run(){
			while(Constants.service_status){

				File dir = new File(Constants.LogPath);
				File[] files = dir.listFiles();

				// listFiles returns null when the log directory is missing or is not a directory,
				// and the thread then exits for good instead of retrying after the sleep.
				if (files == null){
					break;
				}

				String mac = HankooktirePDAService.getImieStatus(getApplicationContext());
				// Today's log is still being written, so it is skipped. With device id D and date
				// T the skipped name is D_T_log.txt, and an empty id from getImieStatus gives
				// _T_log.txt.
				String todaylog = mac + "_" + Tools.getCurrentDate() + "_log.txt";
				for (File file : files){
					if (!file.getName().equals(todaylog)){
						StringBuilder filecontent = new StringBuilder();
						try{
							BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
							String temp;
							// Lines are rejoined with CRLF; a read failure is only printed, and
							// whatever was read so far is still uploaded.
							while ((temp = reader.readLine()) != null) {
								filecontent.append(temp);
								filecontent.append("\r\n");
							}
							reader.close();
						}catch(Exception e){
							e.printStackTrace();
						}

						String tname = file.getName();
						// Cuts the name at its first dot, so D_T_log.txt is sent as D_T_log, and
						// moveLogFile appends .txt again to rebuild the path.
						FileUploadTask(tname.substring(0, tname.indexOf(".")), filecontent.toString());
					}
				}

				try{
					// 1000*60*60*6 is 21,600,000 ms, or six hours between passes; an interrupt
					// only ends the wait early, and the loop continues.
					sleep(1000*60*60*6);
				}catch(InterruptedException e){		
					e.printStackTrace();
				}			
			}
		}
	}

	/**
	 * Called from the upload thread, which keeps the blocking HTTP post off the main thread. It
	 * posts the cached codes, device id, file name, trimmed contents and a millisecond timestamp.
	 * The file moves to backup only when the JSON reply has status "success"; an empty reply,
	 * another status or any exception leaves it in place to be sent again on the next pass.
	 */
	public void FileUploadTask(String fileName,String fileData) {

		try {
			String smsubmitUrl = Constants.URL_Upload_Log;

			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams
			.add(new BasicNameValuePair("type", "004"));
			postParams.add(new BasicNameValuePair("dcode", mACache
					.getAsString(Constants.CODE)));
			postParams.add(new BasicNameValuePair("mac",
					HankooktirePDAService.getImieStatus(getApplicationContext())));
			postParams.add(new BasicNameValuePair("depart_code", mACache
					.getAsString(Constants.MEMBER_CODE)));

			//上传文件
			postParams.add(new BasicNameValuePair("filename", fileName.trim()));
			postParams.add(new BasicNameValuePair("data", fileData.trim()));
			postParams.add(new BasicNameValuePair("x", new Date().getTime() + ""));

			String currentLogfilename = fileName.trim();
			Log.i("test","1:"+new Date().getTime());
			Log.i("test", "file:" + currentLogfilename);
			String resultData = NetHelper.httpObjectDoPost(smsubmitUrl, postParams);		
			Log.i("test","2:"+new Date().getTime());

			if (null != resultData && !"".equals(resultData)) {
				JSONObject resultjson = new JSONObject(resultData);
				String status = resultjson.getString("status");
				if ("success".equals(status)) {	
					//移至backup
					moveLogFile(currentLogfilename);
					HankookLog.info(LogTag, "系统日志备份成功！" + currentLogfilename);

					Log.i("test", "file:" + currentLogfilename + "|success");
				} else {
					HankookLog.info(LogTag, "系统日志备份失败！" + currentLogfilename);
				
					Log.i("test", "file:" + currentLogfilename + "|error");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("test","3:"+new Date().getTime());
		}
	}
	
	public void moveLogFile(String filename){
		String filetype = ".txt";
		// Joins directory and name directly, so Constants.LogPath must end with a separator for
		// this path to point into the log folder.
		File logfile=new File(Constants.LogPath+filename+filetype);
		File moveDir =new File(Constants.LogPathBak);
		if (!moveDir.exists()){
			moveDir.mkdirs();
		}
	    File moveFile=new File(moveDir.getPath()+"/"+filename+filetype);
    
        String mac = getImieStatus(getApplicationContext());
        String todaylog = mac+"_"+Tools.getCurrentDate()+"_log.txt"; 
        // Repeats the today's-log check, so the file still being written is never renamed even if
        // this is called for it.
        if (!logfile.getName().equals(todaylog)){
        	logfile.renameTo(moveFile);
        }
	}

	@Override
	public void onDestroy() {
		stopForeground(true);//停止前台服务--参数：表示是否移除之前的通知
		//如果Service被终止
		//当资源允许情况下，重启service
		Intent intent = new Intent(this,PhoneReceiver.class);
		// This explicit PhoneReceiver intent makes the receiver set service_status and start the
		// service again, so a destroyed service restarts itself.
		intent.setAction("android.intent.relodingservice");
		sendBroadcast(intent);
		
		super.onDestroy();
	}
	
	@Override
	public boolean stopService(Intent name) {
		//如果Service被终止
		//当资源允许情况下，重启service
		Intent intent = new Intent(this,PhoneReceiver.class);
		// Runs only when stopService is called on this service object; it asks PhoneReceiver to
		// restart the service before passing the stop request on.
		intent.setAction("android.intent.restartservice");
		sendBroadcast(intent);
		
		return super.stopService(name);
	}
	
	//检查服务器服务状态 
	class CheckServiceAsyncTask extends AsyncTask<String, Integer, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Gives this worker thread a Looper, so getImieStatus finds one and may show its
			// Toast.
			Looper.prepare();
			String resultData = null;
			try{
				String loginUrl = Constants.URL_CHECKSERVICE;
				//检查服务
				String loginParam = "mac="+getImieStatus(getApplicationContext());
				resultData = NetHelper.httpStringPost(loginUrl, loginParam);
			}catch(Exception e){
				Log.e(tag, e.getMessage());
				e.printStackTrace();
			}

			Looper.loop();

			return resultData; 
		} 

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Any non-empty reply counts as the server being up; null from a caught exception or
			// an empty body marks it down.
			if (result!=null && !"".equals(result)){
				lastservciestatus=true;
				Log.i(tag, "当前服务状态："+lastservciestatus);
			}else{
				lastservciestatus=false;
				Log.i(tag, "当前服务状态："+lastservciestatus);
			}
		}
	}

	// Device id below API 29 when permitted, otherwise the Android ID
	public static String getImieStatus(Context context) {
		TelephonyManager tm = (TelephonyManager) context .getSystemService(Context.TELEPHONY_SERVICE);
		String android_id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Below API 29, a denied READ_PHONE_STATE yields an empty string rather than the Android
		// ID, and a null device id keeps the Android ID. Callers build names from this value, so
		// an empty result gives log names like _T_log.txt.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// 上传线程没有Looper，不能弹出提示
				if (Looper.myLooper() != null) {
					Toast.makeText(context, "请设置获取Mac权限", Toast.LENGTH_SHORT).show();
				}
				android_id = "";
			} else if (tm.getDeviceId()!=null){
				android_id = tm.getDeviceId();
			}
		}
		return android_id;
	}
}
