/*
 * Shows one stock-out item passed in through intent extras and sends a scanned barcode to the
 * server as a stock-out request. initData reads the extras, cuts the factory value down to the
 * text before its first hyphen, and fills the labels. chukuSave builds a GET query from cached
 * device values plus those fields and sends it through the shared Volley requestQueue while a
 * modal ProgressDialog is shown. handleResult parses the JSON reply, slices fixed-width fields
 * into the labels and uses a leading digit to choose toast, sound and vibration. The vibrator and
 * a MediaPlayer for the bundled sound are set up in onResume; a sound still playing is stopped in
 * onPause, and the player is released in onDestroy. The scanner types into et_ruku_barcode and
 * ends with Enter, which sends the code to chukuSave.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.KeyEvent;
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

public class PDABGChukuDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Prefix for the HankookLog entries written for the outgoing query and the server reply.
	 */
	private static String LogTag = "BG出库详细信息  ";
	public static String TAG = "PDABGChukuDetailActivity";
	private TextView titlename, tv_ruku_ckrq, tv_ruku_ztcode, tv_ruku_zt,
			tv_bg_chuku_materail, tv_bg_chuku_miaoshu, tv_bg_chuku_cangku,
			tv_bg_chuku_bianhao, tv_bg_ruku_kuno;
	private EditText et_ruku_barcode, et_barcode;
	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;
	private Button btn_exit; // 退出按钮
	private HankooktiredbManager dbManager;
	private String barcode = "";

	private String bg_ruku_materail, bg_ruku_item, bg_ruku_cangku,
			bg_ruku_location, bg_ruku_barcode, bg_ruku_location_cd;
	// 标签控件
	private TextView tv_departName, tv_deviceId;
	private List<String> judgebarList = new ArrayList<String>();
	private static int tmflag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 默认隐藏输入法
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.pda_activity_chuku_detail);

		judgebarList.add("_");
		dbManager = new HankooktiredbManager(this);
		initView();
		initData();

		// et_barcode is made unfocusable so focus and scanner input go to et_ruku_barcode, which
		// requests focus just below.
		et_barcode.setFocusable(false);
		et_barcode.clearFocus();
		et_barcode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard on touch and returns false, so the EditText still
				// receives the touch and handles it normally.
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});

		et_ruku_barcode.setFocusable(true);
		et_ruku_barcode.requestFocus();
		et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		// 扫描枪输入条码后以回车结束，提交出库
		et_ruku_barcode.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					chukuSave(et_ruku_barcode.getText().toString().trim());
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 获取震动
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);

		// 初始化语音播放
		AssetFileDescriptor file = null;
		// The player is built on the first resume only and kept until onDestroy.
		if (mediaPlayer != null) {
			return;
		}
		try {
			// An IOException is only printed.
			file = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			// If setting the source or preparing fails, the error is only printed and the player
			// is left unprepared.
			mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
			file.close();
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the scan field and gives it focus again, ready for the next scan.
	 */
	public void clearData() {
		et_ruku_barcode.setText("");
		et_ruku_barcode.setFocusable(true);
		et_ruku_barcode.setFocusableInTouchMode(true);
		et_ruku_barcode.requestFocus();
	}

	private void initView() {
		tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
		tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
		tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
		et_ruku_barcode = (EditText) findViewById(R.id.et_ruku_barcode);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		tv_bg_chuku_materail = (TextView) findViewById(R.id.tv_bg_chuku_materail);
		tv_bg_chuku_miaoshu = (TextView) findViewById(R.id.tv_bg_chuku_miaoshu);
		tv_bg_chuku_cangku = (TextView) findViewById(R.id.tv_bg_chuku_cangku);
		tv_bg_chuku_bianhao = (TextView) findViewById(R.id.tv_bg_chuku_bianhao);
		tv_bg_ruku_kuno = (TextView) findViewById(R.id.tv_bg_ruku_kuno);
		titlename = (TextView) findViewById(R.id.titlename);
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
		btn_exit = (Button) findViewById(R.id.btn_exit);
	}

	private void initData() {
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));
		titlename.setText(R.string.menu_xiaoshou);
		btn_exit.setOnClickListener(this);
		// All six extras are read, and the factory value must be present and contain a hyphen for
		// the trimming below to work.
		Bundle bundle = getIntent().getExtras();
		bg_ruku_materail = bundle.getString("materail");
		bg_ruku_item = bundle.getString("item");
		bg_ruku_cangku = bundle.getString("factory");
		bg_ruku_location = bundle.getString("location");
		bg_ruku_barcode = bundle.getString("barcode");
		bg_ruku_location_cd = bundle.getString("location_cd");

		// The full factory string goes into the material label before it is trimmed; then only the
		// text before the first "-" is kept, so "A100-Store" becomes "A100", which is shown in the
		// warehouse label and later sent as targetdepart.
		tv_bg_chuku_materail.setText(bg_ruku_cangku);
		bg_ruku_cangku = bg_ruku_cangku.substring(0,
				bg_ruku_cangku.indexOf("-"));
		tv_bg_chuku_miaoshu.setText(bg_ruku_materail);
		tv_bg_chuku_cangku.setText(bg_ruku_cangku);
		tv_bg_chuku_bianhao.setText(bg_ruku_item);
		tv_bg_ruku_kuno.setText(bg_ruku_location_cd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			// 退出
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 出库操作
	 */
	private void chukuSave(String barcode) {
		// pd is the shared dialog field and cannot be cancelled, so the screen stays blocked until
		// the response or error listener dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在上传数据...");
		pd.setCancelable(false);
		pd.show();
		String rukuSaveUrl = Constants.URL_Chuku_Barcode;
		// Parameters are appended in a fixed order, and tag and poid carry literal values. Note
		// that material carries bg_ruku_item, item carries bg_ruku_barcode, and the method's
		// barcode argument goes into barcode.
		StringBuffer ruku = new StringBuffer("type=504&mac=");
		ruku.append(mACache.getAsString(MAC));
		ruku.append("&dcode=");
		ruku.append(mACache.getAsString(CODE));
		ruku.append("&tag=2&poid=poid");
		ruku.append("&barcode=");
		ruku.append(barcode);
		ruku.append("&departcode=");
		ruku.append(mACache.getAsString(FACTORY_CODE));
		ruku.append("&material=");
		ruku.append(bg_ruku_item);
		ruku.append("&targetdepart=");
		ruku.append(bg_ruku_cangku);
		ruku.append("&position=");
		ruku.append(bg_ruku_location);
		ruku.append("&item=");
		ruku.append(bg_ruku_barcode);
		HankookLog.info(LogTag, ruku.toString());

		StringRequest stringRequest = new StringRequest(rukuSaveUrl + "?"
				+ ruku.toString(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				pd.dismiss();
				// An empty body is treated as a server failure and only a toast is shown.
				if (null == response || "".equals(response)) {
					showToast("访问服务器失败！", Toast.LENGTH_LONG);
				} else {
					handleResult(response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				HankookLog.info("Volley网络请求\t", error.getMessage());
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		});
		// A 5000 ms timeout with one retry; Volley grows the timeout by the 1.0 multiplier, so the
		// retry waits up to 10000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
				1, 1.0f));
		// Caching is off so each submission reaches the server.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	public void handleResult(String result) {
		if (null != result && !"".equals(result)) {
			HankookLog.info(LogTag, "中央仓库入库返回信息：" + result);
			try {
				// Expects a status field and a data field whose string value is itself JSON. A
				// missing key throws JSONException, which is only printed, with no toast.
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status"), data = allresult
						.getString("data");
				if ("success".equals(status)) {
					pd.dismiss();
					JSONObject datajson = new JSONObject(data);
					String msg_res = datajson.getString("msg"), addnumber = datajson
							.getString("addnumber"), showMsg = datajson
							.getString("showMsg");
					// msg is fixed-width and must be at least 18 characters long: characters 0–13
					// are the date, 14–17 the status code and the rest the description; a
					// 22-character msg splits into 14, 4 and 4.
					String date = msg_res.substring(0, 14); // 出库日期
					String statuscode = msg_res.substring(14, 18); // 状态码
					String statusms = msg_res.substring(18, msg_res.length()); // 状态描述
					// showMsg的第一位为操作标志位
					int control = Integer.parseInt(showMsg.substring(0, 1));

					// These labels are overwritten only when showMsg is longer than 25 characters:
					// characters 7–14 hold the code, 15–24 the location and the rest the
					// description. A 30-character showMsg gives 8, 10 and 5 characters; a shorter
					// one leaves the values set by initData in place.
					if (showMsg.length() > 25) {
						String bgcode = showMsg.substring(7, 15), kuwei = showMsg
								.substring(15, 25), bgmiaoshu = showMsg
								.substring(25, showMsg.length());
						tv_bg_chuku_bianhao.setText(bgcode);
						tv_bg_chuku_miaoshu.setText(bgmiaoshu);
						tv_bg_ruku_kuno.setText(kuwei);
					}
					tv_ruku_ckrq.setText(date);
					tv_ruku_ztcode.setText(statuscode);
					tv_ruku_zt.setText(statusms);
					et_ruku_barcode.setText("");

					// Any value other than 1–4 gives no feedback at all.
					switch (control) {
					case 1:// 只提示
						showToast(addnumber, Toast.LENGTH_LONG);
						break;
					case 2:// 提示和声音
						showToast(addnumber, Toast.LENGTH_LONG);
						mediaPlayer.start();
						break;
					case 3:// 提示、声音和震动
						showToast(addnumber, Toast.LENGTH_LONG);
						mediaPlayer.start();
						// Android reads the pattern as alternating off and on times starting with
						// off, so this gives three 200 ms pulses 500 ms apart; -1 means the
						// pattern does not repeat.
						long[] pattern = { 500, 200, 500, 200, 500, 200 };
						mVibrator.vibrate(pattern, -1);
						break;
					case 4:// 震动和声音
						mediaPlayer.start();
						long[] par = { 500, 200, 500, 200, 500, 200 };
						mVibrator.vibrate(par, -1);
						break;
					default:
						break;
					}
				} else {
					// On a non-success status the three item labels are cleared, no toast is shown
					// and the scan field keeps its text.
					tv_bg_chuku_bianhao.setText("");
					tv_bg_chuku_miaoshu.setText("");
					tv_bg_ruku_kuno.setText("");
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
		// A sound still playing or looping when the activity pauses is stopped; the player is kept.
		if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}
}
