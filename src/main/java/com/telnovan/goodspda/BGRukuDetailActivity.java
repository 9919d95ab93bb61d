/*
 * Screen for recording one inbound receipt by barcode. The receipt fields come from intent extras
 * and are shown on screen, and they are reused in the save request. The required order is: take a
 * photo, whose Uri is stored in imageScan and unlocks the scan button, then scan with
 * CaptureActivity. In onActivityResult, a scan of exactly 18 characters starts RukuSaveAsyncTask.
 * That task posts the barcode and receipt fields on a background thread and reports success or
 * failure on the UI thread.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.NetHelper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BGRukuDetailActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_exit;
	private Button btn_ruku_wtfk,btn_ruku_scan;
	private TextView tv_ruku_guige, tv_ruku_barcode, tv_ruku_ckrq, tv_ruku_zt, tv_ruku_ztcode;
	private TextView tv_departName;
	private TextView tv_deviceId;
	private TextView titlename;
	private TextView bg_ruku_danhao,bg_ruku_miaoshu,bg_ruku_materail,tv_bg_ruku_guige,tv_bg_ruku_cangku;
	private static String TAG = BGRukuDetailActivity.class.getSimpleName();
	private static String LogTag="BG入库信息";
    /**
     * Filled from intent extras in initData and sent again as poid, material, item and
     * targetdepart when saving.
     */
    private String rkdh,metarial,item,miaoshu,gongchang;
    private ImageButton ib_pz;

	private static int IMAGE_REQUEST_CODE = 1;
	/**
	 * Holds the captured photo Uri under "imageScan1"; the scan button checks only whether that
	 * key is present.
	 */
	private Map<String,Uri> imageScan = new HashMap<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storeruku);
		initView();
		
		initData();
		showToast("扫描之前请先拍照！", Toast.LENGTH_LONG);
	}
	
	
	private void initView(){
		//问题反馈
		btn_ruku_wtfk = (Button) findViewById(R.id.btn_ruku_wtfk);
		//退出按键
		btn_exit = (Button) findViewById(R.id.btn_exit);
		//扫描
		btn_ruku_scan = (Button) findViewById(R.id.btn_ruku_scan);
		//规格
		tv_ruku_guige = (TextView) findViewById(R.id.tv_ruku_guige);
		tv_ruku_barcode = (TextView) findViewById(R.id.tv_ruku_barcode);
		tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
		tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
		tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
		titlename = (TextView) findViewById(R.id.titlename);

		bg_ruku_miaoshu= (TextView) findViewById(R.id.tv_bg_ruku_miaoshu);
		bg_ruku_danhao= (TextView) findViewById(R.id.tv_bg_ruku_danhao);
		bg_ruku_materail= (TextView) findViewById(R.id.tv_bg_ruku_materail);
		tv_bg_ruku_guige= (TextView) findViewById(R.id.tv_bg_ruku_guige);
		tv_bg_ruku_cangku= (TextView) findViewById(R.id.tv_bg_ruku_cangku);

		ib_pz= (ImageButton) findViewById(R.id.pda_ib_pz);
	}
	
	private void initData(){
		//事件
		btn_ruku_wtfk.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		btn_ruku_scan.setOnClickListener(this);

		ib_pz.setOnClickListener(this);

		//设置部门和设备号
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));
		
		titlename.setText(getResources().getString(R.string.menu_ruku));

		// The starting intent is expected to carry rkdh, metarial, item, miaoshu and gongchang; a
		// missing key leaves the field null.
		Bundle bundle = getIntent().getExtras();
		rkdh=bundle.getString("rkdh");
		metarial=bundle.getString("metarial");
		item=bundle.getString("item");
		miaoshu=bundle.getString("miaoshu");
		gongchang=bundle.getString("gongchang");
		bg_ruku_danhao.setText(rkdh);
		bg_ruku_miaoshu.setText(miaoshu);
		bg_ruku_materail.setText(item);
		tv_bg_ruku_guige.setText(metarial);
		tv_bg_ruku_cangku.setText(gongchang);
	}
	
	@Override
	public void onClick(View v) {
		Intent openCameraIntent;
		switch (v.getId()) {
		case R.id.btn_exit:
			//退出
			finish();
			break;
		case R.id.btn_ruku_scan:
				// Scanning is refused until a photo has been taken in this activity instance,
				// because the map is never filled anywhere else.
				if(!imageScan.containsKey("imageScan1")){
					showToast("请先拍照！！",Toast.LENGTH_LONG);
					return;
				}
			openCameraIntent = new Intent(BGRukuDetailActivity.this,CaptureActivity.class);
			// The scanner uses request code 0, while the camera uses IMAGE_REQUEST_CODE, which is
			// 1.
			startActivityForResult(openCameraIntent,0);
			break;
		case R.id.pda_ib_pz:
			captureImage(this,IMAGE_REQUEST_CODE);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			HankookLog.info(LogTag,"入库扫描结果："+scanResult);
			tv_ruku_barcode.setText(scanResult);
			//判断条码长度
			if(scanResult.length() != 18){
				tv_ruku_guige.setText("");
				tv_ruku_ckrq.setText("");
				tv_ruku_zt.setText("该条码不是韩泰轮胎条码！");
			} else {
				// 上传数据到服务器
				new RukuSaveAsyncTask().execute();
			}
		}
		// A successful camera result stores the base activity's fileUri under the key that unlocks
		// scanning, then previews the image on the photo button.
		if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
			imageScan.put("imageScan1",fileUri);
			previewCapturedImage(ib_pz);
		}
	}
	
	class RukuSaveAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 出现等待对话框
			pd = new ProgressDialog(BGRukuDetailActivity.this);
			pd.setMessage("正在入库保存中，请稍候...");
			// Not cancelable, so the dialog blocks the screen until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = "";
			try {

				// 服务器URL地址
				String rukuSaveUrl =  Constants.URL_Ruku_Barcode;
				// The barcode is read from the view that onActivityResult has just set. Here dcode
				// is CODE, while departcode is FACTORY_CODE.
				String rukuParam = "type=504" + "&mac" + "=" + mACache.getAsString(MAC)
						+ "&departcode=" + mACache.getAsString(FACTORY_CODE)
						+ "&dcode=" + mACache.getAsString(CODE) + "&barcode"
						+ "="+ URLEncoder.encode(tv_ruku_barcode.getText().toString(), "UTF-8") + "&poid="
						+ URLEncoder.encode(rkdh, "UTF-8")  + "&item"
						+ "="+ URLEncoder.encode(item, "UTF-8") + "&material"
						+ "="+ URLEncoder.encode(metarial, "UTF-8")  + "&targetdepart"
						+ "="+ URLEncoder.encode(gongchang, "UTF-8");

				Log.i(TAG,rukuParam);
				// 发送Http请求，同步服务器，并返回结果
				resultData = NetHelper.httpStringPost(rukuSaveUrl, rukuParam);

				HankookLog.info(LogTag,rukuParam);
				HankookLog.info(LogTag,"BG入库结果："+resultData);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				HankookLog.info(LogTag,"BG入库失败信息："+e.getMessage());
			}
			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG,"ruku  save result=" + result);

			// 进度条取消
			pd.dismiss();

			// 返回结果为空
			if (result == null || "".equals(result)) {
				showToast("返回结果为空！！",Toast.LENGTH_LONG);
				return;
			}
			try {
				JSONObject results = new JSONObject(result);
				String status = results.getString("status");
				
				//判断成功
				if("success".equals(status)){
					showToast("成功！！！！！",Toast.LENGTH_LONG);
					return;
				}else{
					tv_ruku_guige.setText("");
					tv_ruku_ckrq.setText("");
					tv_ruku_ztcode.setText("");
					tv_ruku_zt.setText("入库失败！");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				tv_ruku_guige.setText("");
				tv_ruku_ckrq.setText("");
				tv_ruku_zt.setText("入库异常！");
			}
		}
	}
}
