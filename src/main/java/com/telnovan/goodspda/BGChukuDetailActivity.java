/*
 * Shows one outbound order line passed in through the launching Intent, lets the user scan a
 * barcode with CaptureActivity, and posts the scan together with the order fields to the server.
 * The scan result arrives in onActivityResult. A 10-character code starts ChukuSaveAsyncTask,
 * which sends the POST off the main thread and reports success or failure in a toast. Any other
 * length is rejected on screen and no request is made.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.NetHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class BGChukuDetailActivity extends BaseActivity implements View.OnClickListener {
	private static String LogTag = "BG中央仓库出库详细信息  ";
	public static String TAG = BGChukuDetailActivity.class.getSimpleName();
	private TextView titlename, tv_departName, tv_deviceId;
	private Button btn_ruku_scan, btn_exit;
	private TextView tv_ruku_barcode, tv_ruku_guige, tv_ruku_ckrq, tv_ruku_ztcode, tv_ruku_zt;

	private TextView tv_bg_ruku_danhao, tv_bg_ruku_materail, tv_bg_ruku_miaoshu, tv_bg_ruku_cangku, tv_bg_ruku_guige;
	/**
	 * Filled from Intent extras in initData and reused as request parameters when saving.
	 */
	private String bg_ruku_danhao, bg_ruku_materail, bg_ruku_miaoshu, bg_ruku_cangku;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storeruku);
		initView();
		initData();
	}

	private void initView() {
		tv_ruku_barcode = (TextView) findViewById(R.id.tv_ruku_barcode);
		tv_ruku_guige = (TextView) findViewById(R.id.tv_ruku_guige);
		tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
		tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
		tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
		tv_bg_ruku_danhao = (TextView) findViewById(R.id.tv_bg_ruku_danhao);
		tv_bg_ruku_materail = (TextView) findViewById(R.id.tv_bg_ruku_materail);
		tv_bg_ruku_miaoshu = (TextView) findViewById(R.id.tv_bg_ruku_miaoshu);
		tv_bg_ruku_cangku = (TextView) findViewById(R.id.tv_bg_ruku_cangku);
		tv_bg_ruku_guige = (TextView) findViewById(R.id.tv_bg_ruku_guige);

		titlename = (TextView) findViewById(R.id.titlename);
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_ruku_scan = (Button) findViewById(R.id.btn_ruku_scan);

	}

	private void initData() {
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));
		titlename.setText(R.string.menu_xiaoshou);
		btn_exit.setOnClickListener(this);
		btn_ruku_scan.setOnClickListener(this);

		// The Intent must carry extras; without them bundle is null and the getString calls that
		// follow throw.
		Bundle bundle = this.getIntent().getExtras();

		bg_ruku_danhao = bundle.getString("rkdh");
		bg_ruku_materail = bundle.getString("materail");
		bg_ruku_miaoshu = bundle.getString("item");
		bg_ruku_cangku = bundle.getString("kunnr");

		// The extras are shown in shifted views: the materail value goes in the miaoshu view, the
		// item value in the guige view, and the materail view gets fixed text.
		tv_bg_ruku_danhao.setText(bg_ruku_danhao);
		tv_bg_ruku_materail.setText("行项");
		tv_bg_ruku_miaoshu.setText(bg_ruku_materail);
		tv_bg_ruku_cangku.setText(bg_ruku_cangku);
		tv_bg_ruku_guige.setText(bg_ruku_miaoshu);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:// 返回主界面
			finish();
			break;

		case R.id.btn_ruku_scan:// 扫描
			// 跳转的代码
			Intent openCameraIntent = new Intent(this, CaptureActivity.class);
			// The request code 0 is not checked on return; any RESULT_OK result is treated as a
			// scan.
			startActivityForResult(openCameraIntent, 0);
			break;

		default:
			break;
		}

	}

	// 返回扫描结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result");
			HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
			tv_ruku_barcode.setText(scanResult);
			// Only a barcode of exactly 10 characters is saved. Any other length clears the detail
			// fields and shows a message in the status view.
			if (scanResult.length() != 10) {
				tv_ruku_guige.setText("");
				tv_ruku_ckrq.setText("");
				tv_ruku_ztcode.setText("");
				tv_ruku_zt.setText("该条码不是示例厂商条码！");
			} else {
				new ChukuSaveAsyncTask().execute();
			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity directly, the same as btn_exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	// 出库保存
	class ChukuSaveAsyncTask extends AsyncTask<String, Integer, String> {
		ProgressDialog pd;

		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(BGChukuDetailActivity.this);
			pd.setMessage("正在保存中，请稍候...");
			// The dialog cannot be dismissed, so the user waits until onPostExecute closes it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(String... params) {
			String resultData = "";
			try {
				String rukuSaveUrl = Constants.URL_Chuku_Barcode;
				// departcode here is MEMBER_CODE and dcode is CODE. The barcode is read from
				// tv_ruku_barcode, which onActivityResult set just before starting the task. item
				// carries bg_ruku_materail and material carries bg_ruku_miaoshu.
				String rukuParam = "type=" + 504 + "&mac=" + mACache.getAsString(MAC) + "&departcode=" + mACache.getAsString(MEMBER_CODE) + "&dcode=" + mACache.getAsString(CODE)
						+ "&barcode=" + tv_ruku_barcode.getText().toString() + "&poid=" + bg_ruku_danhao + "&item=" + bg_ruku_materail + "&material=" + bg_ruku_miaoshu
						+ "&targetdepart=" + bg_ruku_cangku;
				HankookLog.info(LogTag, rukuParam);
				Log.i(TAG, rukuParam);
				// Any exception leaves resultData empty, and onPostExecute then reports it as a
				// server access failure.
				resultData = NetHelper.httpStringPost(rukuSaveUrl, rukuParam);
				HankookLog.info(LogTag, "出库返回信息：" + resultData);
			} catch (Exception e) {
				Log.e(TAG, String.valueOf(e.getMessage()));
				e.printStackTrace();
				HankookLog.info(LogTag, "出库失败信息：" + e.getMessage());
			}

			return resultData;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "chuku  result=" + result);
			pd.dismiss();

			// An empty result shows the server-failure toast. Parsed JSON gives a success or
			// failure toast depending on status. Unparsable JSON, or JSON without a status, is
			// logged and shown as a failure.
			if (result != null && !"".equals(result)) {
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("status");
					if ("success".equals(status)) {
						showToast("success!!!", Toast.LENGTH_LONG);
					} else {
						showToast("failure", Toast.LENGTH_LONG);
					}

				} catch (JSONException e) {
					Log.e(TAG, e.getMessage());
					e.printStackTrace();
					showToast("failure", Toast.LENGTH_LONG);
				}

			} else {
				showToast("访问服务器失败！", Toast.LENGTH_LONG);
			}
		}
	}

}
