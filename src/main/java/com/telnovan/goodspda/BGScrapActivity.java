/*
 * Runs a single-barcode scrap workflow: a camera scan returns a barcode, a query request fetches
 * its stock detail, and a confirmed scrap request posts the barcode and shows the server's status.
 * Scan results arrive in onActivityResult, go to queryBarcode, and the response is parsed in
 * handleResult into dataStockDetail and the detail TextViews. The scrap button then reads cheFlag
 * and, from openOkDialog, calls tuikuSave; its response is handled in handleTuikuResult, which
 * fills the status row and plays sound or vibration. The progress dialog, request queue, cache and
 * JSON parser all come from the inherited base activity.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.telnovan.goodspda.bean.BGDataStockDetail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BGScrapActivity extends BaseActivity implements View.OnClickListener{
	private static String TAG=BGQueryBarcodeActivity.class.getSimpleName();
	private static String LogTag="BG退货";
	private static int tmflag=0;
	private TextView title_tv,tv_departname,tv_deviceid;
	private Button iv_back;
	private Button btn_querybarcode_scan;
	private EditText tk_et_barcode;
	private EditText et_barcode;//扫描后显示的条码
	private Button btn_chexiao;
	//信息
	private TextView tv_barquery_warehouse,tv_barquery_plant,tv_barquery_bgcontent,tv_barquery_bgcode,
	tv_barquery_po,tv_barquery_scandevice,tv_barquery_scantime,
	tv_barquery_emp,tv_barquery_warelocation,tv_barquery_warehousecode,
	tv_stockflag,tv_sparestatus,tv_item_po;
	private TextView tv_barquery_datastatus,tv_barquery_dataitem,tv_status_desc;
	private TextView tv_status_code,tv_opration_date,tv_scan_barcode;
	
	private Button iv_barquery_image;
	/**
	 * Set by handleResult from the detail's IMAGE field and passed to the photo screen when the
	 * image button is tapped.
	 */
	private String photoURL="";
	
	/**
	 * Reset to 0 by queryBarcode, set to 2 by handleResult when DELEFLAG does not start with "N",
	 * and set to 1 once a scrap is confirmed; onClick reads it to decide what the scrap button
	 * does.
	 */
	private int cheFlag=0;//0可操作,1条码已操作,2条码不可修改
	/**
	 * Stays null until a query succeeds, and clear() sets it back to null; openOkDialog refuses to
	 * run while it is null.
	 */
	private BGDataStockDetail dataStockDetail;
	private String barcode="";
	
	private Vibrator mVibrator;//震动
	private MediaPlayer mediaPlayer;
	private List<String> judgebarList=new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_chexiaotest);
		initView();
		// 禁止软键盘输入
		et_barcode.setInputType(InputType.TYPE_NULL);
		et_barcode.clearFocus();
		et_barcode.setFocusable(false);
		et_barcode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// Returning false lets the touch go on to the view's default handling after the
				// keyboard is hidden.
				return false;// 关掉虚拟键盘
			}
		});
		// Focus starts on the other barcode field, which clearData also empties and focuses again
		// later.
		tk_et_barcode.requestFocus();
		judgebarList.add("_");
	}
	@Override
	protected void onResume() { //声音
		super.onResume();
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		if (mediaPlayer != null) {
			return;
		}
		AssetFileDescriptor fileDescriptor = null;
		try {
			// If the asset cannot be opened, fileDescriptor stays null and setDataSource below
			// throws, which the generic catch absorbs.
			fileDescriptor=getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
        // The player is built on the first resume and prepared here, so start() in
        // handleTuikuResult can play the sound at once; it is kept until onDestroy.
        mediaPlayer= new MediaPlayer(); //创建播放器对象,如果播放器正在播放先置为重置状态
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
	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		iv_back = (Button) findViewById(R.id.back);
		btn_querybarcode_scan = (Button) findViewById(R.id.btn_querybarcode_scan);
		tk_et_barcode = (EditText) findViewById(R.id.tk_et_barcode);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		btn_chexiao = (Button) findViewById(R.id.btn_chexiao);
		
        tv_barquery_warehouse=(TextView)findViewById(R.id.tv_barquery_warehouse);
        tv_barquery_plant=(TextView)findViewById(R.id.tv_barquery_plant);
        tv_barquery_bgcontent=(TextView)findViewById(R.id.tv_barquery_bgcontent);
        tv_barquery_bgcode=(TextView)findViewById(R.id.tv_barquery_bgcode);
        tv_barquery_po=(TextView)findViewById(R.id.tv_barquery_po);
        tv_barquery_scandevice=(TextView)findViewById(R.id.tv_barquery_scandevice);
        tv_barquery_scantime=(TextView)findViewById(R.id.tv_barquery_scantime);
        tv_barquery_emp=(TextView)findViewById(R.id.tv_barquery_emp);
        tv_barquery_warelocation=(TextView)findViewById(R.id.tv_barquery_warelocation);
        tv_barquery_warehousecode=(TextView)findViewById(R.id.tv_barquery_warehousecode);
        tv_stockflag=(TextView)findViewById(R.id.tv_stockflag);
        tv_sparestatus=(TextView)findViewById(R.id.tv_sparestatus);
        tv_item_po=(TextView)findViewById(R.id.tv_item_po);
		
        tv_barquery_datastatus=(TextView)findViewById(R.id.tv_barquery_datastatus);
        tv_barquery_dataitem=(TextView)findViewById(R.id.tv_barquery_dataitem);
        //状态
        tv_status_desc=(TextView)findViewById(R.id.tv_status_desc);
        tv_status_code=(TextView)findViewById(R.id.tv_status_code);
        tv_opration_date=(TextView)findViewById(R.id.tv_opration_date);
        tv_scan_barcode=(TextView)findViewById(R.id.tv_scan_barcode);
        
        iv_barquery_image=(Button)findViewById(R.id.iv_barquery_image);
        // The image button does nothing until handleResult registers this activity as its listener
        // after a successful query.
        iv_barquery_image.setOnClickListener(null);
        
        title_tv.setText("备品报废");
        btn_chexiao.setText("报废");
        
        // Department and device code come from the cache the base activity provides; the same CODE
        // and FACTORY_CODE keys are sent with the requests.
        tv_departname.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceid.setText(mACache.getAsString(CODE));
        
		iv_back.setOnClickListener(this);
		btn_querybarcode_scan.setOnClickListener(this);
		btn_chexiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_chexiao:
			// State 0 opens the confirm dialog; state 1 wipes the screen and says the barcode was
			// already handled; state 2 only warns that the barcode cannot be changed.
			if(cheFlag==0){
				openOkDialog();
			}else if(cheFlag==1){
				clearData();
				clear();
				clearStatus();
				 et_barcode.setText("");
				showToast("条码已经操作！！！", Toast.LENGTH_LONG);
			}else if(cheFlag==2){
				showToast("当前条码不可修改！！！", Toast.LENGTH_LONG);
			}
			break;
		case R.id.btn_querybarcode_scan:
			Intent openCameraIntent = new Intent(BGScrapActivity.this,
					CaptureActivity.class);
			// The scanner's answer comes back through onActivityResult.
			startActivityForResult(openCameraIntent, 0);
			break;
		// This case is reached only after handleResult has attached the click listener to the
		// image button.
		case R.id.iv_barquery_image:
			Intent photoIntent=new Intent(BGScrapActivity.this,BGBarcodePhoto.class);
			photoIntent.putExtra("photo", photoURL);
			startActivity(photoIntent);
			overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			break;
		default:
			break;
		}
	}
	// 扫描结果返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so any activity result with RESULT_OK is treated as a
		// scan.
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result").trim();
			HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
			et_barcode.setText(scanResult);
			// Only codes of 8 to 18 characters are queried; for example, a 7-character scan only
			// shows the warning, while an 18-character one is sent.
			if (scanResult.length() >= 8 && scanResult.length() <= 18) {
				queryBarcode(scanResult);
			} else {
				showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * 确认报废 是
	 */
	private void openOkDialog(){
		// The barcode and order number shown in the dialog come from the last successful query,
		// not from the text fields.
		if(dataStockDetail==null){
			showToast("还没有选择条码！！", Toast.LENGTH_LONG);
			return;
		}
		String barcode=dataStockDetail.getBARCODE();
		String delivery=dataStockDetail.getEBELN();
		new AlertDialog.Builder(this).setTitle("   确认报废操作").setMessage("条码："+barcode+"\n单号："+delivery+"\n\n确认该条码要报废吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
					String barcode=dataStockDetail.getBARCODE();
					tuikuSave(barcode);
					// The state moves to 1 as soon as the request is sent, before any reply, so
					// pressing the scrap button again takes the already-handled branch.
					cheFlag=1;
			}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				return;
			}
			}).show();
	}
	/**
	 * 提交报废请求
	 */
	private void tuikuSave(String barcode){
		pd = new ProgressDialog(this);
		pd.setMessage("正在操作中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		// 调用接口
		String factoryRukuUrl = Constants.URL_Ruku_Barcode;
		String code = mACache.getAsString(CODE);
		String mac = mACache.getAsString(MAC);
		String departcode = mACache.getAsString(FACTORY_CODE);
		// The scrap call is a GET with type 504 and tag 8; the order, item, material, target and
		// position parameters are sent empty.
		String urlAPI = factoryRukuUrl + "?"
				+ "type=504&tag=8&dcode="+code+"&mac="+mac
				+"&departcode="+departcode
				+"&barcode="+barcode
				+"&poid=&item=&material=&targetdepart=&position=";
		StringRequest stringRequest = new StringRequest(urlAPI,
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
		// The first attempt waits up to 5000 ms, and one retry is allowed; with the default
		// backoff multiplier of 1, the retry waits 5000 + 5000 × 1 = 10000 ms.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
	/**
	 * 扫描完毕请求
	 */
	private void queryBarcode(String bar) {
		// pd is the inherited dialog field, so each request replaces the one shown by the previous
		// call.
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		clearStatus();
		// The status row is cleared and the state set back to 0 before each query, so a new scan
		// can be scrapped unless handleResult raises it to 2.
		cheFlag=0;
		// 调用接口
		String query_picking_po_url = Constants.URL_BG_Query;
		String code = mACache.getAsString(CODE);
		String mac = mACache.getAsString(MAC);
		String urlAPI = query_picking_po_url + "?"
				+ "type=506&tag=1&dcode="+code+"&mac="+mac
				+"&departcode="+mACache.getAsString(FACTORY_CODE)
				+"&barcode="+bar;
		// The barcode field is overwritten with every query, even if the query later fails.
		this.barcode=bar;
		StringRequest stringRequest = new StringRequest(urlAPI,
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
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		// 设为false就不缓存了
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}
	/**
	 * 查询请求结果
	 */
	public void handleResult(String result) {
		if (result != null && !"".equals(result)) {
			HankookLog.info(LogTag, "返回信息：" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				if ("success".equals(status)) {
					// Only the first element of the data array is used; any further rows are
					// ignored.
					String data = allresult.getJSONArray("data").getJSONObject(0).toString();
					dataStockDetail=gson.fromJson(data, BGDataStockDetail.class);
					Log.i(TAG, dataStockDetail.toString());
					tv_barquery_warehouse.setText(dataStockDetail.getSWAREHOUSE_NAME());
					tv_barquery_plant.setText(dataStockDetail.getPLANT());;
					tv_barquery_bgcontent.setText(dataStockDetail.getBGCONTENT());
					tv_barquery_bgcode.setText(dataStockDetail.getMATNR());
					tv_barquery_po.setText(dataStockDetail.getEBELN());
					tv_barquery_scandevice.setText(dataStockDetail.getBGDEVICE_ID());
					tv_barquery_scantime.setText(dataStockDetail.getSCANTIME());
					tv_barquery_emp.setText(dataStockDetail.getCREATE_EMPID());
					tv_barquery_warelocation.setText(dataStockDetail.getLOCATION_CD());
					tv_barquery_warehousecode.setText(dataStockDetail.getSWAREHOUSE_CD());
					String spareStatus=dataStockDetail.getSTOCKFLAG();
					tv_stockflag.setText(spareStatus);
					// The stock-flag label is chosen by its first letter: M means moving stock, S
					// warehouse stock, D deleted barcode, F voided spare, and anything else shows
					// "other status".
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
					
					// A DELEFLAG of "Y" shows the error label and sets state 2; a flag of "X"
					// shows the correct label but still sets state 2, because only a leading "N"
					// keeps the barcode open to scrapping.
					if(!dataStockDetail.getDELEFLAG().startsWith("Y")){
						tv_barquery_datastatus.setText("正确");
					}else{
						tv_barquery_datastatus.setText("错误");
					}
					if(!dataStockDetail.getDELEFLAG().startsWith("N")){
						cheFlag=2;
					}
					tv_barquery_dataitem.setText(dataStockDetail.getJID());
					//图片地址
					photoURL=dataStockDetail.getIMAGE().substring(2);
					// Registering the listener here is what makes the image case in onClick
					// reachable.
					iv_barquery_image.setOnClickListener(this);
				} else {  
					// On a failed query, clearing also nulls dataStockDetail, so the scrap dialog
					// refuses until a later query succeeds.
					clear();clearData();
					showToast("查询失败！！！", Toast.LENGTH_LONG);
				}
			} catch (JSONException e) {
				clear();clearData();
				e.printStackTrace();
			}
		} else {
			clear();clearData();
			showToast("返回结果为空！！", Toast.LENGTH_LONG);
		}
	}
	/**
	 * 报废请求结果
	 */
	public void handleTuikuResult(String result) {
		if (result != null && !"".equals(result)) {
			HankookLog.info(LogTag, "返回信息：" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				String data = allresult.getString("data");
				if ("success".equals(status)) {
					pd.dismiss();
					JSONObject datajson = new JSONObject(data);
					String msg_res=datajson.getString("msg");
					String addnumber=datajson.getString("addnumber");
					String showMsg=datajson.getString("showMsg");
					// The reply message is split by position: characters 0–13 are shown as the
					// date, 14–17 as the status code, and the rest as the description; a
					// 30-character message gives 14, 4 and 12 characters.
					String date=msg_res.substring(0, 14);
					String statuscode=msg_res.substring(14, 18);
					String statusms=msg_res.substring(18,msg_res.length());
					// The first character of showMsg picks the feedback: 1 shows a toast; 2 adds
					// the sound; 3 adds sound and vibration; 4 gives sound and vibration without a
					// toast; any other digit gives none.
					int control=Integer.parseInt(showMsg.substring(0, 1));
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
						// With repeat -1, the pattern runs once: it waits 500 ms, vibrates 200 ms,
						// and does this three times, about 2.1 seconds in all.
						mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200 }, -1); 
						break;
					case 4:
						mediaPlayer.start();
						mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200 }, -1); 
						break;
					default:
						break;
					} 
				} else {
					// On a non-success status the detail panel stays filled and only the status
					// row and barcode input are reset.
					clearData();
					tv_opration_date.setText("");
					tv_status_code.setText("");
					tv_scan_barcode.setText("");
					tv_status_desc.setText("操作失败！！！");
					showToast("操作失败！！！", Toast.LENGTH_LONG);
				}
			} catch (JSONException e) {
				clear();clearData();
				e.printStackTrace();
			}
		} else {
			clear();clearData();
			showToast("返回结果为空！！", Toast.LENGTH_LONG);
		}
	}
	/**
	 * Empties only the result row of the last scrap; the detail panel is left as it is.
	 */
	public void clearStatus() {
		tv_opration_date.setText("");
		tv_status_code.setText("");
		tv_scan_barcode.setText("");
		tv_status_desc.setText("");
	}
	/**
	 * Wipes the detail panel, turns off the image button and drops the loaded detail, which
	 * returns the screen to its no-barcode state for openOkDialog.
	 */
	public void clear(){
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
        dataStockDetail=null;
	}
	
	/**
	 * Clears the barcode input and makes it focusable again, then gives it focus so the next entry
	 * lands there.
	 */
	public void clearData(){//清空条码输入框
		tk_et_barcode.setText("");
		tk_et_barcode.setFocusable(true);
		tk_et_barcode.setFocusableInTouchMode(true);  
		tk_et_barcode.requestFocus();
	}
	@Override
	protected void onPause() {//停止正在播放的提示音
		super.onPause();
		// The sound is stopped only if it is looping or playing at pause time; the player stays
		// for the next resume and is released in onDestroy.
		if(mediaPlayer.isLooping()||mediaPlayer.isPlaying()){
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
