/*
 * Moves scanned goods from one warehouse to another. The launching Intent supplies the source and
 * target warehouses, the item and its description, and these are shown on screen. The scan button
 * opens CaptureActivity. onActivityResult checks the returned code against the previous scan and
 * its length, then yikuSave sends it in a Volley GET request, with warehouse names turned into
 * codes by dbManager. handleResult splits the JSON reply into date, status and location fields and
 * signals the outcome by toast, sound and vibration. The sound player comes from onResume, so it
 * must run before any scan result or reply arrives.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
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

/**
 * 子仓库－BG子仓库出库－BG子仓库移库－详细信息
 */
public class PDASubBGYikuDetailActivity extends BaseActivity implements View.OnClickListener {
	private HankooktiredbManager dbManager;
	private EditText et_ruku_barcode;
	private EditText et_barcode;
	private TextView tv_bg_yiku_miaoshu;
	private TextView tv_bg_yiku_guige;
	private TextView tv_bg_yiku_original;
	private TextView tv_bg_yiku_target;
	private TextView tv_ruku_ckrq;
	private TextView tv_ruku_ztcode;
	private TextView tv_ruku_zt;
	private TextView bg_ruku_guige;
	private TextView tv_bg_yiku_kw;
	// 退出按钮
	private Button btn_exit;
	// BG子仓库移库-确定扫描
	private Button btn_subyiku_scan;

	private String barcode = "";

	public static String TAG = PDASubBGYikuDetailActivity.class.getSimpleName();
	private static String LogTag = "BG子仓库移库详细信息  ";

	private String bg_yiku_orginal;
	private String bg_yiku_target;
	private String bg_yiku_item;
	private String bg_yiku_guige;
	private TextView titlename;
	private TextView tv_departName;
	private TextView tv_deviceId;
	private Vibrator mVibrator;//震动
	private MediaPlayer mediaPlayer;//提示音
	/**
	 * Holds only the last accepted barcode, so a scan can be compared with the previous one.
	 */
	private List<String> judgebarList = new ArrayList<String>();
	private static int  tmflag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN //隐藏输入法
						|
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN//输入法弹出时，平移窗口
		);
		setContentView(R.layout.pda_activity_subyikudetail);
		dbManager = new HankooktiredbManager(PDASubBGYikuDetailActivity.this);
		// Seeds the list with one element so that get(0) in onActivityResult always has an entry,
		// even before the first accepted scan.
		judgebarList.add("_");
		initView();
		initData();
		// et_barcode shows the scanned code but never takes focus or input, which leaves
		// et_ruku_barcode as the focused field.
		et_barcode.setInputType(InputType.TYPE_NULL);//让键盘不显示出来
		et_barcode.setFocusable(false);
		et_barcode.clearFocus();
		et_ruku_barcode.requestFocus();
		et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard whenever the barcode field is touched; returning false
				// lets the EditText still handle the touch and take focus.
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}

		});
	}

	@Override
	protected  void onResume(){
		super.onResume();
		//获取震动服务
		mVibrator = (Vibrator) getApplication().getSystemService(getApplication().VIBRATOR_SERVICE);

		AssetFileDescriptor afd = null;
		// The player is built on the first resume only, kept across pauses and released in
		// onDestroy.
		if (mediaPlayer != null) {
			return;
		}
		try {
			// If the sound asset cannot be opened, afd stays null and the call on it below throws;
			// that exception is caught and only printed.
			afd = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();

		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());// 指定音频文件的路径
			afd.close();
			mediaPlayer.prepare();// 让MediaPlayer进入到准备状态
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 清空控件中的数据
	 */
	public void clearData()
	{
		et_ruku_barcode.setText("");
		et_ruku_barcode.setFocusable(true);
		et_ruku_barcode.setFocusableInTouchMode(true);
		et_ruku_barcode.requestFocus();
	}
	/**
	 * 初始化资源
	 */
	private void initView() {
		et_ruku_barcode = (EditText) findViewById(R.id.et_ruku_barcode);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		tv_bg_yiku_miaoshu = (TextView) findViewById(R.id.tv_bg_yiku_miaoshu);
		tv_bg_yiku_guige = (TextView) findViewById(R.id.tv_bg_yiku_guige);
		tv_bg_yiku_original = (TextView) findViewById(R.id.tv_bg_yiku_original);
		tv_bg_yiku_target = (TextView) findViewById(R.id.tv_bg_yiku_target);
		tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
		tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
		tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
		bg_ruku_guige = (TextView) findViewById(R.id.bg_ruku_guige);
		tv_bg_yiku_kw = (TextView) findViewById(R.id.tv_bg_yiku_kw);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_subyiku_scan = (Button) findViewById(R.id.btn_subyiku_scan);
		titlename = (TextView) findViewById(R.id.titlename);
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));
		titlename.setText("仓库移库");

		btn_exit.setOnClickListener(this);
		btn_subyiku_scan.setOnClickListener(this);
		// Expects all four extras to be in the Intent; a missing key leaves the field null and its
		// view blank.
		Bundle bundle = getIntent().getExtras();
		bg_yiku_orginal = bundle.getString("warehouse");
		bg_yiku_target = bundle.getString("targetWarehouse");
		bg_yiku_item = bundle.getString("item");
		bg_yiku_guige = bundle.getString("miaoshu");
		tv_bg_yiku_original.setText(bg_yiku_orginal);
		tv_bg_yiku_target.setText(bg_yiku_target);
		tv_bg_yiku_miaoshu.setText(bg_yiku_item);
		tv_bg_yiku_guige.setText(bg_yiku_guige);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:// 退出
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_subyiku_scan:// 扫一扫
			Intent openCameraIntent = new Intent(PDASubBGYikuDetailActivity.this,
					CaptureActivity.class);
			// Request code 0; onActivityResult does not check it and acts on any RESULT_OK reply.
			startActivityForResult(openCameraIntent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The result is trimmed before it is compared, measured and sent.
			String scanResult = bundle.getString("result").trim();
			HankookLog.info(LogTag,"BG出库扫描结果：" + scanResult);

			et_ruku_barcode.setText(scanResult);
			et_barcode.setText(scanResult);
			// A repeat of the last accepted code only rings, vibrates and warns; the length check
			// below still runs, so the repeat is submitted again.
			if(scanResult.equals(judgebarList.get(0))){
				//响铃
				mediaPlayer.start();
				//震动
				mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1);
				showToast("与上条条码重复", Toast.LENGTH_SHORT);
			}
			// Only codes of 8 to 18 characters are sent. For example, a 7-character code only
			// shows a toast, and judgebarList keeps the previous code.
			if (scanResult.length() >= 8 && scanResult.length() <= 18)
			{
				yikuSave(scanResult);

				// The list is updated before the server replies, so a code counts as "previous"
				// even if the save later fails.
				judgebarList.clear();
				judgebarList.add(scanResult);
				clearData();
			}else {
				showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
			}
		}
	}

	private void yikuSave(String param){
		// The non-cancelable dialog blocks further input until the success or error listener
		// dismisses it.
		pd = new ProgressDialog(PDASubBGYikuDetailActivity.this);
		pd.setMessage("正在移库操作，请稍后...");
		pd.setCancelable(false);
		pd.show();
		String url_tm_paidan = Constants.URL_Chuku_Barcode;
		// The incoming barcode is replaced by the full query string. item and targetdepart carry
		// the source and target warehouse codes looked up by name in dbManager, and material is
		// sent empty.
		param ="type=" + "504"
				+ "&mac=" + mACache.getAsString(MAC)
				+ "&dcode=" + mACache.getAsString(CODE)
				+ "&tag=" + "5"
				+ "&barcode=" + param
				+ "&departcode=" + mACache.getAsString(FACTORY_CODE)
				+ "&poid=poid"
				+ "&item=" + dbManager.getWarehouseCOde(bg_yiku_orginal)
				+ "&material="
				+ "&targetdepart=" + dbManager.getWarehouseCOde(bg_yiku_target);
		HankookLog.info(LogTag,"移库信息："+param);

		StringRequest stringRequest = new StringRequest(url_tm_paidan + "?" + param,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				handleResult(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				HankookLog.info(LogTag,"Volley网络请求失败"+arg0.getMessage());
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		});
		// 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the second attempt also
		// waits 5000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	public void handleResult(String result) {
		// A null or empty reply only shows a toast. A malformed JSON reply is caught below and
		// only printed.
		if (result != null && !"".equals(result)) {
			HankookLog.info(LogTag,"子仓库出库返回信息：" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				String data = allresult.getString("data");
				if ("success".equals(status)) {
					JSONObject datajson = new JSONObject(data);
					String msg_res = datajson.getString("msg");
					String addnumber = datajson.getString("addnumber");
					String showMsg = datajson.getString("showMsg");

					// msg is fixed-width: characters 0–7 are the date, 14–17 the status code and
					// 18 onward the status text, so it must be at least 18 characters long.
					String date = msg_res.substring(0, 14).substring(0, 8);
					String statuscode = msg_res.substring(14, 18);
					String statusms = msg_res.substring(18, msg_res.length());

					// The first character of showMsg must be a digit; it picks the signal in the
					// switch below.
					int control = Integer.parseInt(showMsg.substring(0,1));
					// Above 25 characters, showMsg holds code 7–14, location 15–24 and description
					// 25 to the end. A 30-character showMsg gives a 5-character description; a
					// shorter one leaves those three views unchanged.
					if(showMsg.length() > 25) {
						String bgcode = showMsg.substring(7, 15);
						String kuwei = showMsg.substring(15, 25);
						String bgmiaoshu = showMsg.substring(25, showMsg.length());
						tv_bg_yiku_guige.setText(bgcode);
						tv_bg_yiku_miaoshu.setText(bgmiaoshu);
						tv_bg_yiku_kw.setText(kuwei);
					}

					tv_ruku_ckrq.setText(date);
					tv_ruku_ztcode.setText(statuscode);
					tv_ruku_zt.setText(statusms);
					et_ruku_barcode.setText("");
					// 1 shows addnumber; 2 also plays the sound; 3 also vibrates; 4 only sounds
					// and vibrates; any other value gives no signal.
					switch (control){
						case 1:
							showToast(""+addnumber, Toast.LENGTH_LONG);
							break;
						case 2:
							showToast(""+addnumber, Toast.LENGTH_LONG);
							mediaPlayer.start();
							break;
						case 3:
							showToast(""+addnumber, Toast.LENGTH_LONG);
							mediaPlayer.start();
							// The pattern waits 500 ms, then vibrates 200 ms, three times; a
							// repeat index of -1 plays it once.
							mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1);
							break;
						case 4:
							mediaPlayer.start();
							mVibrator.vibrate(new long[]{500,200,500,200,500,200},-1);
					}
				}else{
					// On a non-success status, the result fields and date fields keep their
					// previous values.
					bg_ruku_guige.setText("");
					tv_bg_yiku_miaoshu.setText("");
					tv_bg_yiku_kw.setText("");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showToast("返回结果为空！！", Toast.LENGTH_LONG);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// A sound still playing or looping is stopped; the player is kept for the next scan.
		if(mediaPlayer.isLooping()||mediaPlayer.isPlaying())
		{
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
			// The database helper is closed only when the activity is destroyed, so the lookups in
			// yikuSave can use it across pause and resume.
			dbManager.closeDatabase();
		}
	}
}
