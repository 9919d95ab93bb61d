/*
 * Lets an operator scan a barcode, look up its stock record on the server, and then send a
 * cancellation for that barcode after confirming it in a dialog. A scanner result arrives in
 * onActivityResult, which calls queryBarcode; that response goes to handleResult, which fills the
 * detail views, stores dataStockDetail and sets cheFlag. The cancel button reads cheFlag: at 0 it
 * opens the confirmation dialog, whose OK calls tuikuSave, and that response goes to
 * handleTuikuResult to fill the result views and give sound or vibration feedback. Both requests
 * share the pd field for their progress dialog, and handleTuikuResult relies on the mediaPlayer
 * and mVibrator that onResume creates.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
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
import com.telnovan.goodspda.bean.BGDataStockDetail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BG新品撤销：先扫描条码查询信息，再对该条码执行撤销
 */
public class BGTuikuActivityTest extends BaseActivity implements View.OnClickListener{
	private static String TAG = BGQueryBarcodeActivity.class.getSimpleName();
	private static String LogTag = "BG退货";
	private static  int tmflag = 0;
	private TextView title_tv,tv_departname;
	private TextView tv_deviceid;
	private Button iv_back;
	private Button btn_querybarcode_scan;
	private EditText tk_et_barcode;
	private EditText et_barcode;
	private Button btn_chexiao;

	private MediaPlayer mediaPlayer;
	private Vibrator mVibrator;
	
		/**
		 *条码查询信息：
		 */
	private TextView tv_barquery_bgcode,tv_barquery_po,tv_barquery_scandevice,tv_barquery_scantime,tv_barquery_emp,
	tv_barquery_warehousecode,tv_item_po,tv_stockflag,tv_sparestatus,
	tv_barquery_datastatus,tv_barquery_dataitem,tv_barquery_bgcontent,
	tv_barquery_warehouse,tv_barquery_plant,tv_barquery_warelocation;
	private Button iv_barquery_image;
	/**
	 * Filled in handleResult from the record's image path minus its first two characters, and
	 * passed to BGBarcodePhoto under the "photo" key.
	 */
	private String photoURL="";
	/**
	 * 后台查询信息：
	 * 
	 */
	private BGDataStockDetail dataStockDetail;//接收返回条码相关信息
	
	
	/**
	 * 操作结果相关信息
	 */
	private TextView tv_opration_date,tv_status_code,tv_scan_barcode,tv_status_desc;
	
	/**
	 * 0 means the queried barcode may be cancelled, 1 means a cancellation has already been sent
	 * for it, and 2 means its deletion flag forbids cancelling.
	 */
	private int cheFlag = 0;//操作标志：标志初始查询与退货动作
	private String barcode = "";//扫描的条码号
	private List<String> judgebarList = new ArrayList<>();
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden when the screen opens and pans the window rather than resizing
		// it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_chexiaotest);
		initView();
		// et_barcode only displays the scan result, so typing and focus are turned off; the touch
		// listener hides any open keyboard and returns false so the view still gets the touch.
		et_barcode.setInputType(InputType.TYPE_NULL);
		et_barcode.clearFocus();
		et_barcode.setFocusable(false);
		et_barcode.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				//隐藏软键盘
	            im.hideSoftInputFromWindow(v.getWindowToken(), 0);
					return false;
			}
		});
		// Input focus starts on tk_et_barcode, and clearData puts it back there after each scan.
		tk_et_barcode.requestFocus();//获得焦点
		
		judgebarList.add("_");
	}
	
	
	@Override
	protected void onResume() {

		super.onResume();
		// The player for the beep asset is built on the first resume only and kept until
		// onDestroy.
		mVibrator =(Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		AssetFileDescriptor fileDescriptor = null;
		if(mediaPlayer != null){
			return;
		}
		try {
			fileDescriptor = getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();
		if(mediaPlayer.isPlaying()){
			mediaPlayer.reset(); 
		}
		try {
			mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			// Prepared synchronously here so that handleTuikuResult can call start() and play at
			// once; load errors are only printed.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	
	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		iv_back = (Button) findViewById(R.id.back);
		btn_querybarcode_scan = (Button) findViewById(R.id.btn_querybarcode_scan);
		tk_et_barcode = (EditText) findViewById(R.id.tk_et_barcode);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		btn_chexiao = (Button) findViewById(R.id.btn_chexiao);
		tv_barquery_warehouse = (TextView) findViewById(R.id.tv_barquery_warehouse);
		tv_barquery_plant = (TextView) findViewById(R.id.tv_barquery_plant);
		tv_barquery_bgcontent = (TextView) findViewById(R.id.tv_barquery_bgcontent);
		tv_barquery_bgcode = (TextView) findViewById(R.id.tv_barquery_bgcode);//1
		tv_barquery_po = (TextView) findViewById(R.id.tv_barquery_po);//2
		tv_barquery_scandevice = (TextView) findViewById(R.id.tv_barquery_scandevice);//3
		tv_barquery_scantime = (TextView) findViewById(R.id.tv_barquery_scantime);//4
		tv_barquery_emp = (TextView) findViewById(R.id.tv_barquery_emp);//5
		tv_barquery_warelocation = (TextView) findViewById(R.id.tv_barquery_warelocation);//6
		tv_barquery_warehousecode = (TextView) findViewById(R.id.tv_barquery_warehousecode);//7
		
		tv_stockflag = (TextView) findViewById(R.id.tv_stockflag);
		tv_sparestatus = (TextView) findViewById(R.id.tv_sparestatus);
		
		tv_item_po = (TextView) findViewById(R.id.tv_item_po);//8
		tv_barquery_datastatus = (TextView) findViewById(R.id.tv_barquery_datastatus);//9
		tv_barquery_dataitem = (TextView) findViewById(R.id.tv_barquery_dataitem);//10
		
		tv_status_desc = (TextView) findViewById(R.id.tv_status_desc);
		tv_status_code = (TextView) findViewById(R.id.tv_status_code);
		tv_opration_date = (TextView) findViewById(R.id.tv_opration_date);
		tv_scan_barcode = (TextView) findViewById(R.id.tv_scan_barcode);

		iv_barquery_image = (Button) findViewById(R.id.iv_barquery_image);

		// The photo button stays inactive until handleResult sets photoURL and attaches this
		// listener.
		iv_barquery_image.setOnClickListener(null);
		title_tv.setText("新品撤销");
		// The header shows the factory code and device code held in mACache.
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));
		iv_back.setOnClickListener(this);
		btn_querybarcode_scan.setOnClickListener(this);
		btn_chexiao.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		Intent photoIntent;
		Intent scanIntent;
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_querybarcode_scan:
			scanIntent = new Intent(BGTuikuActivityTest.this,
					CaptureActivity.class);
			startActivityForResult(scanIntent, 0);
			break;
		case R.id.iv_barquery_image:
			photoIntent = new Intent(BGTuikuActivityTest.this,
					BGBarcodePhoto.class);
			photoIntent.putExtra("photo", photoURL);
			startActivity(photoIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		// With cheFlag 1 the screen is cleared and a toast says the barcode was already handled;
		// with 2 only a toast says it cannot be changed.
		case R.id.btn_chexiao:
			if(cheFlag ==0){
				//展示撤销确认框
				openOkDialog();
			}else if(cheFlag ==1){
				clearData();
				clear();
				clearStatus();
				et_barcode.setText("");
				showToast("条码已经操作！！！", Toast.LENGTH_LONG);
			}else if(cheFlag ==2){
				showToast("当前条码不可修改！！！", Toast.LENGTH_LONG);
			}
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Request code 0 is the scanner started from btn_querybarcode_scan.
			if (requestCode == 0) {
				String scanResult = data.getExtras().getString("result")
						.trim();
				HankookLog.info(LogTag, "BG出库扫描结果："+scanResult);
				et_barcode.setText(scanResult);
				// Only lengths from 8 through 18 are queried; for example a 12-character scan is
				// looked up, while a 7-character one only gets a toast.
				if(scanResult.length()>=8&&scanResult.length()<=18){
					//先显示查询信息：方便知道点击退货那个条码
					queryBarcode(scanResult);
					//清空退货文本
					clearData();
				}else{
					showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
				}

			}

		}
	}
	
	
	private void openOkDialog() {
		// Null when no query has succeeded yet or after clear() wiped the last one.
		if (dataStockDetail == null) {
			showToast("还没有选择条码！！", Toast.LENGTH_LONG);
		} else {
			String barcode = dataStockDetail.getBARCODE();
			String delivery = dataStockDetail.getEBELN();
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle("   确认撤销")
					.setMessage("条码：" + barcode + "\n单号：" + delivery + "\n\n确认该条码要撤销此条码吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The barcode is read again from dataStockDetail at the moment
									// OK is pressed.
									String barcode = dataStockDetail.getBARCODE();
									tuikuSave(barcode);
									// Set as soon as the request is queued rather than when it
									// answers, so a second press clears the screen whatever the
									// server replied.
									cheFlag = 1;
								}
							});

			builder.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
						}
					});
			builder.show();
		}
	
	}

	
	private void tuikuSave(String barcode){
		pd = new ProgressDialog(this);
		pd.setMessage("正在退货中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		String factoryRukuUrl = Constants.URL_Ruku_Barcode;
		String code = mACache.getAsString(CODE);
		String mac = mACache.getAsString(MAC);
		String departcode = mACache.getAsString(FACTORY_CODE);
		// Sends type=504 and tag=9 with the cached device code, MAC and department code; poid,
		// item, material, targetdepart and position go out empty.
		String url = factoryRukuUrl
				+ "?"
				+ "type=504&tag=9&dcode="
				+ code
				+ "&mac=" + mac + "&departcode="
				+ departcode + "&barcode="+barcode+"&poid="+"&item="+"&material="+"&targetdepart="+"&position=";

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						handleTuikuResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					}
				});
		// 5000 ms timeout with Volley's default retry count and a backoff multiplier of 1.0, so
		// every retry keeps the same 5-second timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		// Not cached, so each cancellation reaches the server.
		request.setShouldCache(false);
		requestQueue.add(request);
		
	}
	
	
	public void handleTuikuResult(String result) {
		if (result != null && !"".equals(result)) {
			HankookLog.info(LogTag, "返回信息：" + result);
			try {//JSON里面嵌JSON：data 为包含 msg、addnumber、showMsg 的对象
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				String data = allresult.getString("data");
				if("success".equals(status)){
					pd.dismiss();
					JSONObject datajson = new JSONObject(data);
					String msg_res = datajson.getString("msg");
					String addnumber = datajson.getString("addnumber");
					String showMsg = datajson.getString("showMsg");
					// msg is split at fixed positions and must be at least 18 characters long: a
					// 25-character msg gives a 14-character date, a 4-character status code and a
					// 7-character description.
					String date = msg_res.substring(0, 14);
					String statuscode = msg_res.substring(14, 18);
					String statusms = msg_res.substring(18, msg_res.length());
					// The first digit of showMsg picks the feedback: 1 is a toast, 2 adds the
					// sound, 3 adds sound and vibration, 4 is sound and vibration without a toast,
					// and any other digit gives none.
					int control = Integer.parseInt(showMsg.substring(0, 1));
					tv_opration_date.setText(date);
					tv_status_code.setText(statuscode);
					tv_status_desc.setText(statusms);
					tv_scan_barcode.setText(dataStockDetail.getBARCODE());
					switch(control){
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
						//震动
						mVibrator.vibrate(new long[]{500,200,500,200,500,200} ,-1);
						break;
					case 4:
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500,200,500,200,500,200} ,-1);
						break;
					}
				}else{
					// A non-success status empties the input field and the result area and reports
					// the failure, but it keeps the queried details.
					clearData();
					tv_opration_date.setText("");
					tv_status_code.setText("");
					tv_scan_barcode.setText("");
					tv_status_desc.setText("操作失败！！！");
					showToast("操作失败！！！", Toast.LENGTH_LONG);
				}
			}catch(JSONException e){
				// Unparseable JSON clears the details and the input without any toast.
				clear();
				clearData();
				e.printStackTrace();
			}
		}else{
			clear();
			clearData();
			showToast("返回结果为空！！", Toast.LENGTH_LONG);
		}
	}
	
	
	
	private void queryBarcode(String bar) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		// Resets the result area and cheFlag before querying, so a new scan can be cancelled
		// unless handleResult sets cheFlag to 2.
		clearStatus();
		cheFlag = 0;
		String factoryRukuUrl = Constants.URL_BG_Query;
		String code = mACache.getAsString(CODE);
		String mac = mACache.getAsString(MAC);
		// Sends type=506 and tag=1, with the plant code as departcode and the scanned barcode.
		String url = factoryRukuUrl
				+ "?"
				+ "type=506&tag=1&dcode="
				+ code
				+ "&mac=" + mac + "&departcode="
				+ mACache.getAsString(FACTORY_CODE) + "&barcode="+bar;
		barcode = bar;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						handleResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
		request.setShouldCache(false);
		requestQueue.add(request);
		
	}
	
	
	public void handleResult(String result) {

		if (result != null && !"".equals(result)) {
			HankookLog.info(LogTag, "返回信息：" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				if ("success".equals(status)) {
					// Only the first element of the data array is used.
					JSONArray dataarray = allresult.getJSONArray("data");
					String data = dataarray.getJSONObject(0).toString();
					// The object is mapped onto BGDataStockDetail by gson, and its getters then
					// feed the views.
					dataStockDetail = gson.fromJson(data,
							BGDataStockDetail.class);
					tv_barquery_warehouse.setText(dataStockDetail.getSWAREHOUSE_NAME());//仓库名称
					tv_barquery_plant.setText(dataStockDetail.getPLANT());//工厂代码
					tv_barquery_bgcontent.setText(dataStockDetail.getBGCONTENT());//BG描述
					tv_barquery_bgcode.setText(dataStockDetail.getMATNR());//BG代码
					tv_barquery_po.setText(dataStockDetail.getEBELN());
					tv_barquery_scandevice.setText(dataStockDetail.getBGDEVICE_ID());
					tv_barquery_scantime.setText(dataStockDetail.getSCANTIME());
					tv_barquery_emp.setText(dataStockDetail.getCREATE_EMPID());
					tv_barquery_warelocation.setText(dataStockDetail.getLOCATION_CD());
					tv_barquery_warehousecode.setText(dataStockDetail.getSWAREHOUSE_CD());
					String spareStatus = dataStockDetail.getSTOCKFLAG();
					tv_stockflag.setText(spareStatus);
					// Only the first letter of the stock flag picks the label: M, S, D and F each
					// have their own text, and anything else shows the generic one.
					if(spareStatus.startsWith("M")){
						tv_sparestatus.setText("移动库存");
					}else if(spareStatus.startsWith("S")){
						tv_sparestatus.setText("仓库库存");
					}else if(spareStatus.startsWith("D")){
						tv_sparestatus.setText("条码删除");
					}else if(spareStatus.startsWith("F")){
						tv_sparestatus.setText("备品作废");
					}else{
						tv_sparestatus.setText("其他状态");
					}
					tv_item_po.setText(dataStockDetail.getITEM());
					if(!dataStockDetail.getDELEFLAG().startsWith("Y")){//删除标志以Y开头时显示错误
						tv_barquery_datastatus.setText("正确");
					}else{
						tv_barquery_datastatus.setText("错误");
					}
					// Together with the check above, this gives three cases: "Y" shows error and
					// blocks cancelling, "N" shows correct and leaves cheFlag at 0, and any other
					// value, such as "X", shows correct but still blocks cancelling.
					if(!dataStockDetail.getDELEFLAG().startsWith("N")){//删除标志不以N开头时不可撤销
						cheFlag = 2;
					}
					tv_barquery_dataitem.setText(dataStockDetail.getJID());
					// Drops the first two characters of the image path; for example "abcdef"
					// becomes "cdef".
					photoURL = dataStockDetail.getIMAGE().substring(2);
					// The photo button becomes active only once photoURL holds this record's
					// image.
					iv_barquery_image.setOnClickListener(this);
				} else {
					// clear() also nulls dataStockDetail, so a failed query leaves the cancel
					// dialog refusing to open.
					clear();
					showToast("查询失败！！！", Toast.LENGTH_SHORT);
				}
			} catch (JSONException e) {
				clear();
				clearData();
				e.printStackTrace();
			}
		} else {
			clear();
			showToast("返回结果为空！！", Toast.LENGTH_SHORT);
		}
		
	}
	
	
	/**
	 * Empties only the operation-result area and leaves the queried details in place.
	 */
	public void clearStatus() {
		tv_opration_date.setText("");
		tv_status_code.setText("");
		tv_scan_barcode.setText("");
		tv_status_desc.setText("");
	}

	
	/**
	 * Besides emptying the detail views, this detaches the photo button and drops dataStockDetail,
	 * which makes openOkDialog ask for a barcode.
	 */
	public void clear() {
		tv_barquery_warehouse.setText("");
		tv_barquery_plant.setText("");
		tv_barquery_bgcontent.setText("");
		tv_barquery_bgcode.setText("");
		tv_barquery_po.setText("");
		tv_barquery_scandevice.setText("");
		tv_barquery_scantime.setText("");
		tv_barquery_emp.setText("");
		tv_barquery_warelocation.setText("");
		tv_barquery_warehousecode.setText("");
		tv_stockflag.setText("");
		tv_sparestatus.setText("");
		tv_item_po.setText("");
		tv_barquery_datastatus.setText("");
		tv_barquery_dataitem.setText("");
		tv_scan_barcode.setText("");
		iv_barquery_image.setOnClickListener(null);
		dataStockDetail = null;
	}
	
	
	/**
	 * Empties tk_et_barcode and makes it focusable and focused again, ready for the next input.
	 */
	public void clearData() {
		tk_et_barcode.setText("");
		tk_et_barcode.setFocusable(true);
		tk_et_barcode.setFocusableInTouchMode(true);
		tk_et_barcode.requestFocus();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// A sound still playing or looping is stopped; the player is kept for the next scan.
		if(mediaPlayer.isPlaying()||mediaPlayer.isLooping()){
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}
	
}
