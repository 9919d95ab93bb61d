/*
 * Scans a barcode through CaptureActivity, checks its length, queries the server with a Volley
 * GET, and fills the detail fields from the first record returned. Control runs from the scan
 * button through onActivityResult to queryBarcode, and then to handleResult on success or to a
 * toast on a network error. Any failed or empty answer calls clear and clearData. photoURL and the
 * image button's listener are shared state: both are set only after a good record arrives, so the
 * photo screen opens only with a loaded URL. onResume builds the tone player and onPause stops it.
 * pd, mACache, gson and requestQueue are inherited fields.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGDataStockDetail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGQueryBarcodeActivity extends BaseActivity implements
View.OnClickListener {
	private static String TAG = BGQueryBarcodeActivity.class.getSimpleName();
	/** 标题 */
	private TextView title_tv;
	private TextView tv_departname;
	/** 手机设备号 */
	private TextView tv_deviceid;
	/** 返回按钮 */
	private Button iv_back;
	private Button btn_querybarcode_scan;
	private EditText tk_et_barcode; 
	private EditText et_barcode;

	private TextView tv_barquery_warehouse;
	private TextView tv_barquery_plant;
	private TextView tv_barquery_bgcontent;
	private TextView tv_barquery_bgcode;
	private TextView tv_barquery_po;
	private TextView tv_barquery_scandevice;
	private TextView tv_barquery_scantime;
	private TextView tv_barquery_emp;
	private TextView tv_barquery_warelocation;
	private TextView tv_barquery_warehousecode;
	private TextView tv_stockflag;
	private TextView tv_sparestatus;
	private TextView tv_item_po;
	private TextView tv_barquery_datastatus; 
	private TextView tv_barquery_dataitem; 
	private Button iv_barquery_image;
	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;
	/**
	 * Empty until a successful query stores the record's image address, which is then passed to
	 * BGBarcodePhoto as the "photo" extra.
	 */
	private String photoURL = "";
	
	private static String LogTag = "BG查询条码";
	private String barcode = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setSoftInputMode(    
		 WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|    
		 WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);      
		setContentView(R.layout.activity_querybarcode);
		initView();
	}
	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		iv_back = (Button) findViewById(R.id.back);
		btn_querybarcode_scan =(Button) findViewById(R.id.btn_querybarcode_scan);
		tk_et_barcode = (EditText) findViewById(R.id.tk_et_barcode);

		et_barcode = (EditText) findViewById(R.id.et_barcode);

		tv_barquery_warehouse=(TextView) findViewById(R.id.tv_barquery_warehouse);
		tv_barquery_plant=(TextView) findViewById(R.id.tv_barquery_plant);
		tv_barquery_bgcontent=(TextView) findViewById(R.id.tv_barquery_bgcontent);
		tv_barquery_bgcode=(TextView) findViewById(R.id.tv_barquery_bgcode);
		tv_barquery_po=(TextView) findViewById(R.id.tv_barquery_po);
		tv_barquery_scandevice=(TextView) findViewById(R.id.tv_barquery_scandevice);
		tv_barquery_scantime=(TextView) findViewById(R.id.tv_barquery_scantime);
		tv_barquery_emp=(TextView) findViewById(R.id.tv_barquery_emp);
		tv_barquery_warelocation=(TextView) findViewById(R.id.tv_barquery_warelocation);
		tv_barquery_warehousecode=(TextView) findViewById(R.id.tv_barquery_warehousecode);
		tv_stockflag=(TextView) findViewById(R.id.tv_stockflag);
		tv_sparestatus=(TextView) findViewById(R.id.tv_sparestatus);
		tv_item_po=(TextView) findViewById(R.id.tv_item_po);
		tv_barquery_datastatus=(TextView) findViewById(R.id.tv_barquery_datastatus);
		tv_barquery_dataitem=(TextView) findViewById(R.id.tv_barquery_dataitem);
		
		iv_barquery_image=(Button) findViewById(R.id.iv_barquery_image);
		// The image button starts with no listener, so tapping it does nothing until handleResult
		// attaches this activity as its listener; clear removes the listener again.
		iv_barquery_image.setOnClickListener(null);

		title_tv.setText("条码查询");
		// The header shows the factory code and device code read from the cache, the same device
		// code that queryBarcode sends as dcode.
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));
		iv_back.setOnClickListener(this);
		btn_querybarcode_scan.setOnClickListener(this);
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		// One player serves the whole screen; it is kept across pauses and released in onDestroy.
		if (mediaPlayer != null) {
			return;
		}
		// If the asset cannot be opened, fileDescriptor stays null and the exception thrown at
		// setDataSource is caught below, leaving the player unprepared.
		AssetFileDescriptor fileDescriptor = null;
		try {
			fileDescriptor = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The player is created on the first resume, and onPause stops its sound.
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.reset();
		}
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.in_from_left,
					R.anim.out_to_right);
			break;
		case R.id.btn_querybarcode_scan:

			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			// Request code 0 is sent, but onActivityResult never checks it, so any RESULT_OK
			// coming back is treated as a scan.
			startActivityForResult(openCameraIntent, 0);

			break;
		// This case is only reached after handleResult has attached the listener for a loaded
		// record.
		case R.id.iv_barquery_image:
			Intent intent = new Intent(BGQueryBarcodeActivity.this,BGBarcodePhoto.class);
			intent.putExtra("photo", photoURL);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right,
					R.anim.out_to_left);
			break;

		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 处理扫描结果（在界面上显示）
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// The scanner must return a "result" extra; it is trimmed before the length check, so
			// surrounding spaces don't count.
			String bar = data.getExtras().getString("result").trim();

			HankookLog.info(LogTag, "BG出库扫描结果："
					+ bar);
			
			et_barcode.setText(bar);
			// Only the length is checked: a 7-character code is rejected with a toast, while codes
			// of 8 to 18 characters, such as a 12-character one, go to the server.
			if (bar.length() < 8 || bar.length() > 18) {  //只验证长度规则
				showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
			} else {			
				queryBarcode(bar);
				et_barcode.setText(bar);
			}
			
		
		}		

			
	}	
	
	/**==========================================================================================
	  *=========================================联网操作=========================================
	 ============================================================================================**/
	private void queryBarcode(String bar) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		String url = Constants.URL_BG_Query;
		String dcode = mACache.getAsString(CODE); 
		String mac = mACache.getAsString(MAC);
		
		// The plant code is sent as departcode and the scanned value as barcode, concatenated as-is;
		// with dcode D01, mac AA, plant 3000 and bar 12345678, the query is
		// "?type=506&tag=1&dcode=D01&mac=AA&departcode=3000&barcode=12345678".
		url += "?" + "type=506&tag=1&dcode=" + dcode + "&mac=" + mac 
				+ "&departcode=" + mACache.getAsString(FACTORY_CODE) +"&barcode=" + bar;
		barcode = bar;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener <String>() {

			

					@Override
					public void onResponse(String s) {

						// Both listeners dismiss the dialog first, because it was made
						// non-cancelable and would otherwise block the screen.
						pd.dismiss();
						handleResult(s);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						pd.dismiss();
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					}
				});

		// Each attempt times out after 5000 ms, with Volley's default retry count and backoff;
		// caching is off, so every scan reaches the server.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		stringRequest.setShouldCache(false);

		requestQueue.add(stringRequest);
	}
	
	/**
	 * Expects a body shaped like {"status":"success","data":[{...}]} and uses only the first
	 * element of data, which Gson maps onto BGDataStockDetail. An empty data array or a missing
	 * key throws JSONException, which clears the screen.
	 */
	public void handleResult(String s) {
		
        if (s !=null && !"".equals(s)) {
            HankookLog.info(LogTag, "返回信息：" + s);
            try {
                JSONObject allresult = new JSONObject(s);
                String status = allresult.getString("status");
                if ("success".equals(status)) {
                    JSONArray data = allresult.getJSONArray("data");
                    String data1 = data.getJSONObject(0).toString();
					BGDataStockDetail bgDataStockDetail = gson.fromJson(
							data1, BGDataStockDetail.class);
                    
                    Log.i(TAG, bgDataStockDetail.toString());
                    
					tv_barquery_warehouse.setText(bgDataStockDetail
							.getSWAREHOUSE_NAME());// 仓库
					tv_barquery_plant.setText(bgDataStockDetail.getPLANT());// 工厂
					tv_barquery_bgcontent.setText(bgDataStockDetail
							.getBGCONTENT());// 条码物料描述
					tv_barquery_bgcode.setText(bgDataStockDetail.getMATNR());// BG物料编码
					tv_barquery_po.setText(bgDataStockDetail.getEBELN());// PO号
					tv_barquery_scandevice
							.setText(bgDataStockDetail.getBGDEVICE_CD());// 扫描设备
					tv_barquery_scantime
							.setText(bgDataStockDetail.getSCANTIME());// 扫描时间
					tv_barquery_emp.setText(bgDataStockDetail.getCREATE_EMPID());// 扫描人
					tv_barquery_warelocation
							.setText(bgDataStockDetail.getLOCATION_CD());
					tv_barquery_warehousecode
							.setText(bgDataStockDetail.getSWAREHOUSE_CD());// 库位
					// The stock flag is shown raw, and its first letter picks the label: "S01"
					// gives 仓库库存, M gives 移动库存, D gives 条码删除, F gives 备品作废, and anything else
					// gives 其他状态.
					String sparestatus = bgDataStockDetail.getSTOCKFLAG();	// 备品状态		
					tv_stockflag.setText(sparestatus);
					if (sparestatus.startsWith("M")) {
						tv_sparestatus.setText("移动库存");
					} else if (sparestatus.startsWith("S")) {
						tv_sparestatus.setText("仓库库存");
					} else if (sparestatus.startsWith("D")){
						tv_sparestatus.setText("条码删除");
					} else if (sparestatus.startsWith("F")){
						tv_sparestatus.setText("备品作废");
					} else {
						tv_sparestatus.setText("其他状态");
					}
					tv_item_po.setText(bgDataStockDetail.getITEM());// ITEM_PO
					
					// The data status reads 错误 when DELEFLAG starts with Y, otherwise 正确.
					if (!bgDataStockDetail.getDELEFLAG().startsWith("Y")) {
						tv_barquery_datastatus.setText("正确");
					} else {
						tv_barquery_datastatus.setText("错误");
					}
					tv_barquery_dataitem.setText(bgDataStockDetail
							.getJID());
					photoURL = bgDataStockDetail.getIMAGE();
					// The photo button is enabled only now, once photoURL holds this record's
					// image.
					iv_barquery_image.setOnClickListener(this);
                } else {
                       // Any status other than "success" clears both the result fields and the
                       // input field.
                       clear();
                       clearData();
					showToast("查询失败！！！", Toast.LENGTH_LONG);
					
				}

			} catch (JSONException e) {
				clear();
				clearData();
				e.printStackTrace();
			}

		} else {
			clearData();
			clear();
			showToast("返回结果为空！！", Toast.LENGTH_LONG);

		}
	}
	/**
	 * Blanks every result field and detaches the photo button; photoURL itself keeps its last
	 * value, but the button can't be used until a new record is loaded.
	 */
	public void clear() {
		tv_barquery_warehouse.setText("");// 仓库
		tv_barquery_plant.setText("");// 工厂
		tv_barquery_bgcontent.setText("");// 条码物料描述
		tv_barquery_bgcode.setText("");// BG物料编码
		tv_barquery_po.setText("");// PO号
		tv_barquery_scandevice.setText("");// 扫描设备
		tv_barquery_scantime.setText("");// 扫描时间
		tv_barquery_emp.setText("");// 扫描人
		tv_barquery_warelocation.setText("");// 存储位置
		tv_barquery_warehousecode.setText("");// 库位
		tv_stockflag.setText("");// 库存状态
		tv_sparestatus.setText("");// 备品状态
		tv_item_po.setText("");// ITEM_PO
		tv_barquery_datastatus.setText("");// 数据状态
		tv_barquery_dataitem.setText("");
		iv_barquery_image.setOnClickListener(null);
	}
	/**
	 * Empties tk_et_barcode and makes it focusable and focused, so the next manual entry starts
	 * from a blank field.
	 */
	public void clearData() {
		tk_et_barcode.setText("");
		tk_et_barcode.setFocusable(true);
		tk_et_barcode.setFocusableInTouchMode(true);
		tk_et_barcode.requestFocus();	
	}
	 //activity暂停时停止正在播放的提示音
	@Override
	protected void onPause() {
		super.onPause();
		
		// The sound is stopped only while it is playing or looping; the player stays for the next resume.
		if(mediaPlayer.isPlaying() || mediaPlayer.isLooping()){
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
	}
	   	
	

}
