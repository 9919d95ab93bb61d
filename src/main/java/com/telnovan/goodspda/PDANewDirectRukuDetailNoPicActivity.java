/*
 * Books a scanned barcode into a chosen warehouse location against an order whose details arrive
 * in the launching intent's extras. onCreate reads those extras, loads the location list from the
 * local database and preselects its first entry; tapping the location label opens a picker dialog
 * that replaces the choice. The scan button starts CaptureActivity only once a location is held in
 * positionData, and onActivityResult length-checks the result and sends it as a Volley GET. The
 * reply goes through MyHandler to handleResult, which fills the result views and picks sound and
 * vibration feedback, using the MediaPlayer prepared in the first onResume.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.ClientGmjlDialogAdapter;
import com.telnovan.goodspda.bean.BGRuKuWarehousePosition;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGWarehouseLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PDANewDirectRukuDetailNoPicActivity extends BaseActivity
		implements View.OnClickListener {
	private static String TAG = PDANewDirectRukuDetailNoPicActivity.class
			.getSimpleName();
	private static String LogTag = "BG--PDA入库信息";
	private static int IMAGE_REQUEST_CODE = 1000;

	private Button btn_exit, btn_bgruku_scan;
	private TextView tv_ruku_guige, tv_ruku_ckrq, tv_ruku_zt;
	private ImageButton ib_pz;
	private EditText et_ruku_barcode, et_barcode;
	/**
	 * Only written here by its initializer; nothing in this class reads or fills it.
	 */
	private Map<String, Uri> imageScan = new HashMap<String, Uri>();

	private HankooktiredbManager dbManager;

	// 界面绑定
	private TextView titlename;// 标题
	private TextView tv_departName;// 区域
	private TextView tv_deviceId;// 区域代码
	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;
	private TextView tv_ruku_ztcode;// 状态代码显示
	private TextView tv_bg_ruku_kuno;// 库位
	/**
	 * Holds at most one entry, under the key "positionData": the LOCATION_ID of the selected
	 * location. Its presence is what enables scanning in onClick, and its value is sent as the
	 * position parameter.
	 */
	private Map<String, String> positionData = new HashMap<String, String>();
	/**
	 * Filled once in onCreate and shared by the preselection, the picker adapter and the picker's
	 * item-click handler, so a picker index maps straight into this list.
	 */
	private ArrayList<BGRuKuWarehousePosition> positionDataBean;
	private List<String> judgebarList = new ArrayList<String>();
	public ClientGmjlDialogAdapter clientGmjlDialogAdapter;
	private TextView bg_ruku_miaoshu;// 描述文本框
	private TextView bg_ruku_danhao;// 单号
	private TextView bg_ruku_materail;// 物料描述

	private TextView tv_bg_ruku_guige;// 规格型号
	private TextView tv_bg_ruku_cangku;// 仓库

	/**
	 * These four values are set from the intent extras in initData and copied unchanged into every
	 * upload request as poid, material, item and targetdepart.
	 */
	private String rkdh;
	private String metarial;
	private String gongchang;
	private String item;
	private String miaoshu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN|
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		dbManager = new HankooktiredbManager(this);
		// FACTORY_CODE must be cached with at least four characters, or substring throws here
		// before the layout is even set.
		factoryCode = mACache.getAsString(FACTORY_CODE).substring(0, 4);
		setContentView(R.layout.pda_activity_storeruku);
		judgebarList.add("_");
		initView();
		initData();
		String dcode = mACache.getAsString(DCODE);
		// Locations are found in two steps: warehouses for the cached DCODE, then their locations.
		// With an empty result nothing is preselected, and scanning stays blocked until one is
		// picked.
		List<String> ware = dbManager.getWareData(dcode);
		positionDataBean = dbManager.getWarehouseLocationData(ware);
		if (positionDataBean.size() > 0) {
			tv_bg_ruku_kuno.setText(positionDataBean.get(0).toString());
			positionData.put("positionData",
					positionDataBean.get(0).getLOCATION_ID());
		}
		//设置不调用系统键盘
		et_barcode.setInputType(InputType.TYPE_NULL);
		//禁止获得焦点
		et_barcode.setFocusable(false);
		et_barcode.clearFocus();

		et_ruku_barcode.requestFocus();
		et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 得到InputMethodManager的实例
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				//隐藏软键盘
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false lets the EditText still handle the touch normally (cursor
				// placement, focus) after the keyboard is hidden.
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		if (mediaPlayer != null) {
			return;
		}
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// One player is built on the first resume and kept until onDestroy. If openFd failed,
		// fileDescriptor is null and the resulting exception is caught below, leaving this player
		// unprepared.
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			// 资源位于安装包内，需按偏移量和长度读取
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),
					fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called right after each scan is handled, whether or not it was sent, so the screen is ready
	 * for the next barcode.
	 */
	public void clearData() {
		et_ruku_barcode.setText("");
		et_ruku_barcode.setFocusable(true);
		et_ruku_barcode.setFocusableInTouchMode(true);
		et_ruku_barcode.requestFocus();
	}

	private void initView() {
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_bgruku_scan = (Button) findViewById(R.id.btn_bgruku_scan);
		tv_ruku_guige = (TextView) findViewById(R.id.tv_ruku_guige);
		et_ruku_barcode = (EditText) findViewById(R.id.et_ruku_barcode);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		ib_pz = (ImageButton) findViewById(R.id.pda_ib_pz);
		tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
		tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
		tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
		titlename = (TextView) findViewById(R.id.titlename);
		bg_ruku_miaoshu = (TextView) findViewById(R.id.tv_bg_ruku_miaoshu);
		bg_ruku_danhao = (TextView) findViewById(R.id.tv_bg_ruku_danhao);
		bg_ruku_materail = (TextView) findViewById(R.id.tv_bg_ruku_materail);
		tv_bg_ruku_guige = (TextView) findViewById(R.id.tv_bg_ruku_guige);
		tv_bg_ruku_cangku = (TextView) findViewById(R.id.tv_bg_ruku_cangku);
		tv_bg_ruku_kuno = (TextView) findViewById(R.id.tv_bg_ruku_kuno);

	}

	private void initData() {
		btn_exit.setOnClickListener(this);
		btn_bgruku_scan.setOnClickListener(this);
		ib_pz.setOnClickListener(this);
		// The photo button is wired up but hidden, so its case never fires from this screen.
		ib_pz.setVisibility(View.GONE);
		tv_bg_ruku_kuno.setOnClickListener(this);
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));
		titlename.setText("新品PM入库");
		// The launching intent must carry extras with rkdh, metarial, item, miaoshu and cangku.
		// The cangku value is not shown directly; it is translated through the database into
		// gongchang first.
		Bundle bundle = getIntent().getExtras();
		rkdh = bundle.getString("rkdh");
		metarial = bundle.getString("metarial");
		item = bundle.getString("item");
		miaoshu = bundle.getString("miaoshu");
		gongchang = dbManager.getWarehouseCOde(bundle.getString("cangku"));

		bg_ruku_danhao.setText(rkdh);
		bg_ruku_miaoshu.setText(miaoshu);
		bg_ruku_materail.setText(item);
		tv_bg_ruku_guige.setText(metarial);
		tv_bg_ruku_cangku.setText(gongchang);
	}

	/**
	 * Kept as a field so the item-click listener created in onClick can dismiss the same dialog it
	 * was opened from.
	 */
	BGWarehouseLocation bgWarehouseLocation = null;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回主页面
		case R.id.btn_exit:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		// 条形码扫码
		case R.id.btn_bgruku_scan:
			if (positionData.containsKey("positionData")) {
				Intent openCameraIntent = new Intent(this,
						CaptureActivity.class);
				startActivityForResult(openCameraIntent, 0);
			} else {
				showToast("请先选择仓库库位！！", Toast.LENGTH_LONG);
			}
			break;
		case R.id.tv_bg_ruku_kuno:
			// A fresh dialog and adapter are built on every tap, both over the same
			// positionDataBean list loaded in onCreate.
			bgWarehouseLocation = new BGWarehouseLocation(
					PDANewDirectRukuDetailNoPicActivity.this, factoryCode);
			bgWarehouseLocation.show();
			ListView wareList = (ListView) bgWarehouseLocation
					.findViewById(R.id.lv_client_gmjl_list);
			clientGmjlDialogAdapter = new ClientGmjlDialogAdapter(this,
					positionDataBean);
			clientGmjlDialogAdapter.notifyDataSetChanged();
			wareList.setAdapter(clientGmjlDialogAdapter);
			wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Clearing first keeps the map to a single selection before the new
					// LOCATION_ID is stored.
					positionData.clear();
					tv_bg_ruku_kuno.setText(positionDataBean.get(position)
							.toString());
					positionData.put("positionData",
							positionDataBean.get(position).getLOCATION_ID());
					Log.i(TAG, "positionData.get(\"positionData\")"
							+ positionData.get("positionData"));
					bgWarehouseLocation.dismiss();
					clientGmjlDialogAdapter.notifyDataSetChanged();
				}
			});
			break;
		}

	}

	/**
	 * 处理活动结果的回调函数，接收 二维码扫描结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked; any RESULT_OK reply is treated as a scan carrying a "result"
		// extra.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result").trim();
			HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
			et_barcode.setText(scanResult);
			pd = new ProgressDialog(this);
			pd.setMessage("正在入库，请稍候...");
			pd.setCancelable(false);
			pd.show();

			// Only barcodes of 8 to 18 characters after trimming are sent: a 10-character code is
			// uploaded, while a 7-character one takes the warning branch with sound and vibration.
			if (scanResult.length() >= 8
					&& scanResult.length() <= 18) {

				String rukuParam = "type=504" 
									+ "&mac=" + mACache.getAsString(MAC) + "&departcode="
										+ mACache.getAsString(FACTORY_CODE) + "&dcode="
										+ mACache.getAsString(CODE) + "&tag=6"
										+ "&barcode=" + Uri.encode(scanResult) + "&poid=" + Uri.encode(rkdh)
										+ "&item=" + Uri.encode(item) + "&material=" + Uri.encode(metarial)
										+ "&position=" + Uri.encode(positionData.get("positionData"))
										+ "&targetdepart=" + Uri.encode(gongchang);
				String url = Constants.URL_Ruku_Barcode + "?" + rukuParam;
				// myUpload is asynchronous, so clearData runs immediately, before the server
				// replies; the reply is applied later by handleResult.
				myUpload(url, null);
				clearData();
			} else {
				pd.dismiss();
				showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
				mediaPlayer.start();
				// 震动效果
				mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500, 200 },
						-1);
				clearData();
			}
		}
	}

	/**
	 * Runs on the main thread through MyHandler. Expects JSON with "status" and "data", where data
	 * is itself a JSON string holding msg, addnumber and showMsg.
	 */
	public void handleResult(String result) {
		pd.dismiss();
		if (null != result && !"".equals(result)) {
			HankookLog.info(LogTag, "中央仓库入库返回信息：" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				String data = allresult.getString("data");
				if ("success".equals(status)) {
					JSONObject datajson = new JSONObject(data);
					String msg_res = datajson.getString("msg");
					String addnumber = datajson.getString("addnumber");
					String showMsg = datajson.getString("showMsg");
					// msg is cut by fixed positions: characters 0–11 are the date, 14–17 the
					// status code and 18 onward the status text; characters 12–13 are skipped. A
					// 22-character msg gives a 4-character status text, and msg must have at least
					// 18 characters or substring throws.
					String date = msg_res.substring(0, 12);
					String statuscode = msg_res.substring(14, 18);
					String statusms = msg_res.substring(18, msg_res.length());
					// The first character of showMsg selects the feedback. 1 shows a toast, 2 a
					// toast plus sound, 3 a toast plus sound and vibration, and 4 sound and
					// vibration without a toast. Any other digit gives no feedback beyond the
					// updated views.
					int control = Integer.parseInt(showMsg.substring(0, 1));
					tv_ruku_ckrq.setText(date);
					tv_ruku_ztcode.setText(statuscode);
					tv_ruku_zt.setText(statusms);
					et_ruku_barcode.setText("");
					switch (control) {
					case 1:
						showToast(addnumber, Toast.LENGTH_LONG);
						break;
					case 2:
						showToast(addnumber, Toast.LENGTH_LONG);
						mediaPlayer.start();
						break;
					case 3:
						showToast(addnumber, Toast.LENGTH_LONG);
						mediaPlayer.start();
						// 震动效果
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,
								200 }, -1);
						break;
					case 4:
						mediaPlayer.start();
						mVibrator.vibrate(new long[] { 500, 200, 500, 200, 500,
								200 }, -1);
						break;
					}
				} else {
					tv_ruku_guige.setText("");
					tv_ruku_ckrq.setText("");
					tv_ruku_ztcode.setText("");
					tv_ruku_zt.setText("入库失败！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				tv_ruku_zt.setText("入库异常！");
			}
		} else {
			showToast("返回结果为空！！", Toast.LENGTH_LONG);
		}
	}

	/**
	 * The request is a GET whose parameters are already in the URL; the image argument is not used
	 * in building it.
	 */
	public void myUpload(String url, final File image) {
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						HankookLog.info(LogTag,
								"中央仓库入库返回信息：" + response);
						Log.i(TAG, "入库返回详情" + response);
						Bundle bundle = new Bundle();
						bundle.putString("test", response);
						Message message = new Message();
						message.setData(bundle);
						message.what = 1;
						// The response is passed on as message code 1 under the bundle key "test";
						// MyHandler relies on both to route it to handleResult.
						mHandler.sendMessage(message);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					}
				});
		// Each attempt waits 5000 ms, with Volley's default retry count and backoff.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(
				5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// Caching is off so that a repeat scan of the same barcode, which yields an identical URL,
		// still reaches the server.
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	/**
	 * An inner class created during field initialization on the UI thread, so it is bound to the
	 * main looper and handleResult runs there.
	 */
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				String result = msg.getData().getString("test");
				handleResult(result);
				break;
			default:
				break;
			}
		}
	}


	MyHandler mHandler = new MyHandler();

	@Override
	protected void onPause() {
		super.onPause();
		// The sound is stopped and rewound only if it is still playing or looping; the player
		// stays for the next resume and is released in onDestroy.
		if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
		// The database is needed only while onCreate and initData run, so it is closed here and
		// again in onDestroy.
		if (dbManager != null)
			dbManager.closeDatabase();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null)
			dbManager.closeDatabase();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
