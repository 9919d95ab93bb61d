/*
 * Handles the outbound (出库) scan screen for a sub-warehouse: it shows the target department passed
 * in by the previous screen and lets the user pick a spot site through ChukuSpotSiteActivity. It
 * then scans a barcode through CaptureActivity and sends it with the site and department to the
 * server through Volley. The reply fills in the date, status and material fields and can trigger a
 * toast, a sound and a vibration. The flow depends on shared fields: site must be set before a
 * scan is allowed, bg_ruku_cangku is set once in initData, and mediaPlayer and mVibrator are
 * prepared in onResume before any reply is handled.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PDASubBGChukuDetailActivity extends BaseActivity implements View.OnClickListener {

	private static String LogTag = "BG出库详细信息  ";
	public static String TAG = PDASubBGChukuDetailActivity.class.getSimpleName();

	private EditText et_ruku_barcode;
	private EditText et_barcode;

	private TextView tv_bg_ruku_cangku, tv_bg_ruku_kuno;// 入库仓库，对应库位
	private TextView tv_bg_ruku_materail, tv_bg_ruku_miaoshu, tv_bg_ruku_guige;
	private TextView tv_bg_chuku_kw; // 出库库位
	private TextView tv_departName, tv_deviceId;
	private Button btn_exit, btn_subchuku_scan;
	private TextView titlename;

	private TextView tv_ruku_ckrq, tv_ruku_ztcode, tv_ruku_zt;

	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;

	/**
	 * Holds only the part of the "factory" extra before its first "-", and is sent as targetdepart
	 * with every save.
	 */
	private String bg_ruku_cangku; // 入库部门

	private HankooktiredbManager dbManager;

	/**
	 * Tells the spot-site reply apart from the scan reply, which uses request code 0.
	 */
	private int SPOTSITE_REQUESTCODE = 123; // 现场位置请求码

	private List<String> judgebarList = new ArrayList<String>();
	/**
	 * Stays empty until the spot-site screen returns result code 21; the scan button refuses to
	 * open the camera while it is empty, and its value is sent as the item parameter.
	 */
	String site = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.pda_activity_bgsub_chukudetail);
		dbManager = new HankooktiredbManager(this);
		judgebarList.add("_");
		initView();
		initData();

		// 设置一个假的EditText焦点
		et_barcode.setInputType(InputType.TYPE_NULL);
		// With no input type and no focus, et_barcode can't be typed into and only mirrors the
		// text set from a scan result.
		et_barcode.clearFocus();
		et_barcode.setFocusable(false);
		et_ruku_barcode.requestFocus();

		// 触摸时隐藏软键盘
		et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 接受软键盘输入的编辑文本或其它视图
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false lets the EditText still handle the touch itself (cursor, focus)
				// after the keyboard is hidden.
				return false;
			}
		});

	}

	/**
	 * 初始化水滴声音
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// 加载asset目录下的水滴声音
		AssetFileDescriptor assetFileDescriptor = null;
		// The player is built on the first resume only, kept across pauses and released in
		// onDestroy.
		if (mediaPlayer != null) {
			return;
		}
		try {
			// If the asset can't be opened the descriptor stays null, setDataSource then throws
			// inside the next try, and the player is left unprepared.
			assetFileDescriptor = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}

		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}

		// 设置音频文件到MediaPlayer对象中
		try {
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			// 让MediaPlayer对象进入到准备状态
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除数据
	 */
	public void clearData() {
		// Restores focusability and focus so the next barcode lands in et_ruku_barcode.
		et_ruku_barcode.setText("");
		et_ruku_barcode.setFocusable(true);
		et_ruku_barcode.setFocusableInTouchMode(true);
		et_ruku_barcode.requestFocus();
	}

	private void initView() {

		et_ruku_barcode = (EditText) findViewById(R.id.et_ruku_barcode);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		tv_bg_ruku_materail = (TextView) findViewById(R.id.tv_bg_ruku_materail);
		tv_bg_ruku_miaoshu = (TextView) findViewById(R.id.tv_bg_ruku_miaoshu);
		tv_bg_ruku_cangku = (TextView) findViewById(R.id.tv_bg_ruku_cangku);
		tv_bg_ruku_guige = (TextView) findViewById(R.id.tv_bg_ruku_guige);
		tv_bg_chuku_kw = (TextView) findViewById(R.id.tv_bg_chuku_kw);// 出库库位
		tv_bg_ruku_kuno = (TextView) findViewById(R.id.tv_bg_ruku_kuno);// 对应库位
		titlename = (TextView) findViewById(R.id.titlename);
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);

		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_subchuku_scan = (Button) findViewById(R.id.btn_subchuku_scan);

		tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
		tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
		tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
	}

	private void initData() {
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));
		titlename.setText("仓库出库");
		btn_exit.setOnClickListener(this);
		btn_subchuku_scan.setOnClickListener(this);
		tv_bg_chuku_kw.setOnClickListener(this);
		// 从上个页面传过来的：入库部门--目标部门
		bg_ruku_cangku = getIntent().getExtras().getString("factory");
		tv_bg_ruku_materail.setText(bg_ruku_cangku);
		// For a "factory" extra of "A100-Main", the full text goes to tv_bg_ruku_materail and
		// bg_ruku_cangku becomes "A100".
		bg_ruku_cangku = bg_ruku_cangku.substring(0, bg_ruku_cangku.indexOf("-"));
		// 入库条码规格、描述、库位都没有
		tv_bg_ruku_miaoshu.setText("");
		tv_bg_ruku_cangku.setText(bg_ruku_cangku);
		tv_bg_ruku_guige.setText("");

		tv_bg_ruku_kuno.setText("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:// 退出
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.btn_subchuku_scan:// 扫描
			// A spot site must be chosen first; without one the field is cleared and the camera is
			// not opened.
			if (site.length() < 1) {
				showToast("请选择现场位置！！", Toast.LENGTH_LONG);
				clearData();
			} else {
				Intent openCameraIntent = new Intent(PDASubBGChukuDetailActivity.this, CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			}
			break;

		case R.id.tv_bg_chuku_kw:// 出库库位
			startActivityForResult(new Intent(this, ChukuSpotSiteActivity.class), SPOTSITE_REQUESTCODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {
			// Any RESULT_OK reply is read as a scan, whatever its request code, and the trimmed
			// text is shown in both barcode fields.
			String scanResult = data.getExtras().getString("result").trim();
			HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
			et_ruku_barcode.setText(scanResult);
			et_barcode.setText(scanResult);
			// 条码长度须在8到18位之间
			if (scanResult.length() < 8 || scanResult.length() > 18) {
				// A code of 7 or of 19 characters stops here; nothing is saved and the field keeps
				// the rejected code.
				showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
			} else {
				// clearData runs as soon as the request is queued, before any reply arrives.
				chukuSave(scanResult);
				clearData();
			}
		} else if (resultCode == 21 && requestCode == this.SPOTSITE_REQUESTCODE) {
			// Only a result code of 21 with the spot-site request code sets the site, showing the
			// machine number in the outbound location field.
			String jitai = data.getExtras().getString("jitai");// 机台号
			Log.i(TAG, jitai);
			tv_bg_chuku_kw.setText(jitai);
			site = data.getExtras().getString("site");// 现场位置
		} else {
			// Any other outcome, such as a cancelled scan, also clears the chosen site, so it must
			// be picked again before the next scan.
			tv_bg_chuku_kw.setText("");
			site = "";
		}

	}

	/**
	 * 出库传值到后台
	 */
	private void chukuSave(String barcode) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在出库...");
		pd.setCancelable(false);
		pd.show();
		String rukuSaveUrl = Constants.URL_Chuku_Barcode;
		// The parameters go in the URL of a GET request; poid and material are always empty, and
		// type 504 with tag 4 is fixed for this screen.
		String rukuParam = "type=504" + "&mac=" + mACache.getAsString(MAC) + "&dcode=" + mACache.getAsString(CODE) + "&tag=4" + "&barcode="
				+ barcode + "&departcode=" + mACache.getAsString(FACTORY_CODE) + "&poid=" + "" + "&item=" + site + "&material=" + ""
				+ "&targetdepart=" + bg_ruku_cangku;
		HankookLog.info(LogTag, "" + rukuParam);
		StringRequest stringRequest = new StringRequest(rukuSaveUrl + "?" + rukuParam, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				// The dialog is closed before parsing, so a parsing failure can't leave it on
				// screen.
				handleResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				// On a network or server error only a toast is shown; the fields from the last
				// reply stay as they were.
				HankookLog.info("Volley网络请求\t", arg0.getMessage());
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		});
		// 设置超时
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		// 设置不启用请求缓存
		stringRequest.setShouldCache(false);
		// The retry policy set above waits 5000 ms, retries once, and with a backoff multiplier of
		// 1.0 the retry also waits 5000 ms.
		requestQueue.add(stringRequest);
	}

	/**
	 * 处理出库返回结果
	 */
	public void handleResult(String result) {
		// A null or empty body only shows a toast; a body that isn't valid JSON has its exception
		// printed and changes nothing.
		if (result != null && !("".equals(result))) {
			// 请求成功执行的操作
			HankookLog.info(LogTag, "子仓库出库返回信息：" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				String data = allresult.getString("data");
				// 查询成功
				if ("success".equals(status)) {
					pd.dismiss();
					JSONObject datajson = new JSONObject(data);
					String msg_res = datajson.getString("msg"); // 返回信息--日期，入库状态码，入库状态flag或者描述
					String addnumber = datajson.getString("addnumber");// 扫入条码数量
					String showMsg = datajson.getString("showMsg"); // 后台定义：第一位是否提醒

					// msg is split by position: for "20240101123456A001Stored" the date is
					// "20240101", the status code "A001" and the description "Stored"; characters
					// 8 to 13 are not shown.
					String date = msg_res.substring(0, 14).substring(0, 8); // 日期
					String statuscode = msg_res.substring(14, 18); // 入库状态码
					String statusms = msg_res.substring(18, msg_res.length()); // 入库状态flag或者描述

					int control = Integer.parseInt(showMsg.substring(0, 1)); // 后台定义：第一位是否提醒

					// showMsg starts with a one-digit feedback control; only when longer than 25
					// characters are positions 7–14 the BG code, 15–24 the location and the rest
					// the description.
					if (showMsg.length() > 25) {
						String bgcode = showMsg.substring(7, 15); // bg码
						String kuwei = showMsg.substring(15, 25); // 对应库位
						String bgmiaoshu = showMsg.substring(25, showMsg.length()); // bg描述

						tv_bg_ruku_guige.setText(bgcode);
						tv_bg_ruku_miaoshu.setText(bgmiaoshu);
						tv_bg_ruku_kuno.setText(kuwei);
					}

					tv_ruku_ckrq.setText(date);
					tv_ruku_ztcode.setText(statuscode);
					tv_ruku_zt.setText(statusms);

					// Only the barcode field is cleared, so the details of the last save stay
					// visible.
					et_ruku_barcode.setText("");

					// Control 1 gives a toast, 2 adds the sound, 3 adds sound and vibration, 4
					// gives sound and vibration without a toast; any other digit gives no
					// feedback.
					switch (control) {
					case 1:
						showToast(addnumber, Toast.LENGTH_LONG);
						break;
					case 2: // showToast+播放声音
						showToast(addnumber, Toast.LENGTH_LONG);
						mediaPlayer.start();
						break;
					// The vibration pattern waits 500 ms, then vibrates 200 ms, three times over,
					// and -1 means it does not repeat.
					case 3: // 震动+showToast+播放声音
						showToast(addnumber, Toast.LENGTH_LONG);
						// 播放音乐
						mediaPlayer.start();
						// 震动
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 }, -1);
						break;
					case 4: // 震动+播放声音
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 }, -1);
						break;
					}
				} else {
					// On a non-success status only the spec and description are cleared; the date
					// and status fields keep their earlier values.
					tv_bg_ruku_guige.setText("");
					tv_bg_ruku_miaoshu.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showToast("返回结果为空！！", Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A sound still playing at pause time is stopped; the player stays for the next scan.
		if (mediaPlayer.isLooping() || mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// The database is closed again here as well as in onPause.
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}
}
