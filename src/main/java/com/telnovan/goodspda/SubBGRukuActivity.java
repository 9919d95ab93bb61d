/*
 * Lets the user pick a warehouse for inbound work, and can refresh the local warehouse table from
 * the server. Tapping the warehouse field shows a dialog whose adapter is rebuilt from the
 * database on every tap. The chosen entry is stored in positionData and passed to the inbound
 * detail activity under the "cangku" key. The refresh path runs updateWarehouse(), which clears
 * the table and sends a Volley GET. On success it continues in updateWarehouse(String), which
 * writes each returned row back to the table and reloads factoryData. Because the table is emptied
 * before the request, a failed request leaves no warehouses to list.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.GmjlDialogAdapter;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubBGRukuActivity extends BaseActivity implements View.OnClickListener {

	private static String LogTag = "BG子仓库入库：";
	private static String TAG = "SubBGRukuActivity";
	private TextView tv_departname, tv_deviceid, title_tv,
			tv_bg_subruku_gongchang;
	private Button iv_back;
	private List<String> factoryData = new ArrayList<String>();
	private HankooktiredbManager dbManager = null;
	private String factoryCode = "";
	// 存储位置信息
	private HashMap<String, String> positionData = new HashMap<String, String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_bgsub_ruku);
		dbManager = new HankooktiredbManager(this);
		factoryCode = mACache.getAsString(FACTORY_CODE);
		// Requires a cached code of at least four characters; the prefix is the key for every
		// warehouse query in this screen.
		factoryCode = factoryCode.substring(0, 4);
		initView();
		initEvent();
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);

		tv_bg_subruku_gongchang = (TextView) findViewById(R.id.tv_bg_subruku_gongchang);
		iv_back = (Button) findViewById(R.id.back);

		title_tv.setText("仓库入库");
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));

	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SubBGRukuActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 跳转动画
			}
		});
		tv_bg_subruku_gongchang.setOnClickListener(new View.OnClickListener() {
			public GmjlDialogAdapter clientGmjlDialogAdapter;
			// One dialog per listener, reused across taps; unlike the other screens, this dialog
			// fills no list itself, so the adapter is set here on every tap.
			BGChuKuWarehouse bgChuKuWarehouse = new BGChuKuWarehouse(
					SubBGRukuActivity.this, factoryCode);
			private List<String> data;

			@Override
			public void onClick(View v) {
				factoryData = dbManager.getWarehouseData(factoryCode);
				// The dialog must be shown first so that its layout exists and findViewById can
				// find the list.
				bgChuKuWarehouse.show();
				ListView wareList = (ListView) bgChuKuWarehouse
						.findViewById(R.id.lv_client_gmjl_list);
				// Queried a second time with the same key as factoryData, so the adapter rows and
				// the lookup list line up by position.
				data = dbManager.getWarehouseData(factoryCode);
				clientGmjlDialogAdapter = new GmjlDialogAdapter(
						SubBGRukuActivity.this, data);
				wareList.setAdapter(clientGmjlDialogAdapter);
				wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						tv_bg_subruku_gongchang.setText(factoryData.get(position));
						if (positionData.containsKey("cangku")) {
							positionData.remove("cangku");
						}
						// put overwrites any earlier value, so the map keeps one entry under
						// "cangku".
						positionData.put("cangku", factoryData.get(position));
						bgChuKuWarehouse.dismiss();
						HankookLog.info(LogTag, "子仓库入库工厂："
								+ factoryData.get(position));
						// 启动下一个Activity，并有传递工厂到bg单查询
						Bundle bundle = new Bundle();
						bundle.putString("cangku", factoryData.get(position));
						startSubActivity(PDASubBGRukuDetailActivity.class,
								bundle);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);// 跳转动画
					}
				});
			}
		});
	}

	/**
	 * Takes a View so it can serve as a click handler; the view is ignored and the refresh runs.
	 */
	public void updateWarehouse(View view) {
		updateWarehouse();
	}

	/**
	 * 向服务器申请工厂的信息
	 */
	private void updateWarehouse() {
		// Not cancelable, so the user waits until the response or error callback dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();

		String url = "";
		try {
			String factoryRukuUrl = Constants.URL_Ruku_Query;
			StringBuffer factoryRukuParam = new StringBuffer();
			// Builds the query string; every value is URL-encoded as UTF-8, and rkdh carries the
			// same four-character factory prefix used for the local queries.
			factoryRukuParam.append("type="
					+ URLEncoder.encode("503", "UTF-8"));
			factoryRukuParam.append("&tag="
					+ URLEncoder.encode("3", "UTF-8"));
			factoryRukuParam.append("&mac="
					+ URLEncoder.encode(mACache.getAsString(MAC),
							"UTF-8"));
			factoryRukuParam
					.append("&rkdh="
							+ URLEncoder.encode(mACache
									.getAsString(FACTORY_CODE).substring(0, 4),
									"UTF-8"));

			url = factoryRukuUrl + "?" + factoryRukuParam.toString();

			HankookLog.info("BG出库更新工厂信息：", factoryRukuParam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sent as a GET to url; Volley calls both listeners on the main thread, so they may touch
		// the dialog and views directly.
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						updateWarehouse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						HankookLog.info("Volley网络请求\t", error.getMessage());
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					}
				});
		// 设置超时时间
		request.setRetryPolicy(new DefaultRetryPolicy(5000,
				1,
				1.0F));

		// Caching is off so every refresh reaches the server.
		request.setShouldCache(false);
		// 加入的请求队列中
		requestQueue.add(request);
	}

	/**
	 * 更新工厂信息,成功码没有细分
	 * 
	 * @param result
	 */
	public void updateWarehouse(String result) {
		// Expects a JSON object with string fields status and data; data holds a JSON array
		// encoded as a string. A missing key throws JSONException, which is only printed. If it is
		// thrown partway through the loop, rows already inserted stay in the table.
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				Log.i(TAG, "更新工厂数据：：：" + data);
				// The old table is emptied only once the server has answered with success, so a
				// network or server failure keeps the warehouses already stored.
				dbManager.deleteWarehouseData();
				// A data value of "[]" passes this check, so the loop runs zero times: nothing is
				// inserted and no toast is shown. Only an empty string reaches the "no factory"
				// branch.
				if (data != null && !"".equals(data)) {
					JSONArray resultArray = new JSONArray(data);
					int j = resultArray.length();
					for (int i = 0; i < j; i++) {
						JSONObject resJsonObject = resultArray
								.getJSONObject(i);
						String plant = resJsonObject.getString("PLANT");
						String material = resJsonObject.getString("MATERIAL");
						String item = resJsonObject.getString("ITEM");
						String warehouseid = resJsonObject
								.getString("SWAREHOUSEID");
						// Arguments go in the order plant, item, material, warehouseid, which
						// differs from the order the fields are read above.
						dbManager.addDatatoWarehouse(plant, item, material,warehouseid);
					}
					// The list is re-queried with the same prefix so the picker shows the fresh rows.
					factoryData = dbManager.getWarehouseData(mACache
							.getAsString(FACTORY_CODE).substring(0, 4));
				} else {
					showToast("没有工厂信息！", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "查询BG出库规格，出库单位："
							+ mACache.getAsString(FACTORY_CODE));
				}
			} else {
				// On a non-success status, data is taken to be the server's message and shown as
				// is.
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, "服务器返回error信息！  " + data);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onDestroy() {
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
		super.onDestroy();
	}

	/**
	 * A plain holder for the list layout; the caller supplies its adapter after show(), and
	 * storecode is kept but not used here.
	 */
	class BGChuKuWarehouse extends AlertDialog {
		private ListView lv_client_gmjl_list;
		private Context context;
		private String storecode;

		public BGChuKuWarehouse(Context context, String storecode) {
			super(context);
			this.context = context;
			this.storecode = storecode;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_bg_warehouse);
			lv_client_gmjl_list = (ListView) findViewById(R.id.lv_client_gmjl_list);
		}
	}
}
