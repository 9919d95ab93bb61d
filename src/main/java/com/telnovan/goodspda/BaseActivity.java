package com.telnovan.goodspda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.telnovan.goodspda.api.VolleyUtils;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.common.Utils;

import org.afinal.simplecache.ACache;

import java.io.File;
import java.util.Calendar;

/**
 * Base of every screen: the shared cache, request queue and JSON parser, the cache keys, and the
 * helpers for toasts, network state, dates, sub-screens and the camera.
 */
public class BaseActivity extends Activity {
	// Cache keys; FACTORY_CODE, MAC, CODE and MEMBER_CODE are also read under these names by
	// view/ModifyBarcodeInfo, common/BGDialog and the background service.
	protected static final String PHONE_MODEL = "PHONE_MODEL";
	protected static final String PHONE_MANUFACTURER = "PHONE_MANUFACTURER";
	protected static final String PHONE_BRAND = "PHONE_BRAND";
	protected static final String PHONE_TYPE = "PHONE_TYPE";
	protected static final String APP_VERSION = "APP_VERSION";
	protected static final String MAC = "MAC";
	protected static final String MEMBER_CODE = "MEMBER_CODE";
	protected static final String PERSON_TEL = "PERSON_TEL";
	protected static final String FACTORY_CODE = "PLANT";
	protected static final String CODE = "CODE";
	protected static final String EMPNAME = "EMPNAME";
	protected static final String QR = "QR";
	protected static final String DCODE = "DCODE";

	protected ACache mACache;
	protected ProgressDialog pd;
	protected Gson gson = new Gson();
	protected RequestQueue requestQueue;
	protected String factoryCode;
	/** file:// Uri of the photo that captureImage asked the camera to write. */
	protected Uri fileUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mACache = ACache.get(this);
		requestQueue = VolleyUtils.getmInstance(getApplicationContext()).getRequestQueue();
	}

	protected void showToast(String msg, int duration) {
		Toast.makeText(this, msg, duration).show();
	}

	public String getVersion() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return Constants.appVersion;
		}
	}

	public boolean isOnline() {
		NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnectedOrConnecting();
	}

	protected boolean isConnected() {
		return Utils.isNetWorkConnected(this);
	}

	public boolean isWifi(Context context) {
		NetworkInfo ni = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Asks, then closes this screen. */
	protected void quitSystem() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage("确定要退出系统吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** Lets the user pick a date and writes it into target as yyyy-MM-dd. */
	protected void showDate(Context context, final TextView target) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				Calendar picked = Calendar.getInstance();
				picked.set(year, month, day);
				target.setText(Utils.getStringDate(picked.getTimeInMillis()));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	protected void startSubActivity(Class<? extends Activity> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	/** Opens the camera app, which writes the photo to a new file under SAVED_IMAGE_DIR_PATH. */
	protected void captureImage(Activity activity, int requestCode) {
		File dir = new File(Constants.SAVED_IMAGE_DIR_PATH);
		dir.mkdirs();
		fileUri = Uri.fromFile(new File(dir, "IMG_" + Tools.getCurrentTime() + ".jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		activity.startActivityForResult(intent, requestCode);
	}

	/** Shows the photo at fileUri, scaled down, in the preview view. */
	protected void previewCapturedImage(ImageView preview) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 8;
		preview.setImageBitmap(BitmapFactory.decodeFile(fileUri.getPath(), options));
	}

	public static String getImieStatus(Context context) {
		return Utils.getImieStatus(context);
	}
}
