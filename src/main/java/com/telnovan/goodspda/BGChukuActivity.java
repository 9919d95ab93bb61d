/*
 * Shows an outbound-stock screen: the user types a spec code, picks a warehouse, and a Volley GET
 * returns matching rows. Those rows are parsed into rukuList and shown through BGChukuListAdapter.
 * Tapping a row records its index in the static currentCkdhIndex and opens
 * PDABGChukuDetailActivity with that row's fields in a Bundle. A separate refresh path,
 * updateWarehouse, rebuilds the local warehouse table through dbManager and reloads factoryData.
 * onCreate must run initView before initEvent, because initEvent uses the ListView it finds;
 * dbManager lives from onCreate until onDestroy.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.BGChukuListAdapter;
import com.telnovan.goodspda.bean.BGChuKuGuiGe;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGChuKuWarehouse;
import com.telnovan.goodspda.view.CangkuOnClickListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BG出库界面
 *
 */
public class BGChukuActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Prefix for HankookLog entries from this screen; it ends in a tab character.
	 */
	private static String LogTag = "BG出库单查询	";
	private static String TAG = BGChukuActivity.class.getSimpleName();
	/**返回按钮*/
	private Button back;
	private BGChukuListAdapter bgChukuAdapter;
	/**工厂编码、标题*/
	private TextView tv_departname, title_tv;
	/**设备号*/
	private TextView tv_deviceid;
	/**车胎信息列表*/
	private ListView lv_rukudan;
	/**搜索出库单按钮*/
	private Button btn_chuku_searchckd;
	/**切换出库配置按钮*/
	private TextView switch_config;
	/**工厂*/
	private TextView tv_chuku_gongchang_biaozhun;
	/**仓库库位*/
	private TextView tv_chuku_cangku_kuwei;
	/**出库单号*/
	private EditText et_bg_chuku_ggbh;
	/**标准出库配置*/
	private LinearLayout bg_ll_chuku_config_biaozhun;
	/**库位出库配置*/
	private LinearLayout bg_ll_chuku_config_kuwei;
	
	/**
	 * Backs the list adapter directly, so clearing or adding to this list and then notifying the
	 * adapter is enough to redraw the rows.
	 */
	private List<BGChuKuGuiGe> rukuList = new ArrayList<BGChuKuGuiGe>();
	/**
	 * The same list instance is handed to both CangkuOnClickListener objects when they are built.
	 */
	private ArrayList<String> factoryData = new ArrayList<String>();
	//dbManager
	private HankooktiredbManager dbManager = null;
	/**
	 * Index of the selected row, where -1 means nothing is selected; it is public and static, so
	 * its value outlives this activity instance.
	 */
	public static int currentCkdhIndex = -1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Starts with the soft keyboard hidden and pans the window rather than resizing it when
		// the keyboard opens.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_bg_chuku);
		dbManager = new HankooktiredbManager(this);
		factoryCode = mACache.getAsString(FACTORY_CODE);
		// Keeps only the first four characters, so the cached factory code must be at least four
		// characters long or substring throws.
		factoryCode = factoryCode.substring(0, 4);
		initView();
		initEvent();
	}
	
	private void initView() {
		back = (Button) findViewById(R.id.back);
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
		btn_chuku_searchckd = (Button) findViewById(R.id.btn_chuku_searchckd);
		switch_config = (TextView) findViewById(R.id.switch_config);
		tv_chuku_gongchang_biaozhun = (TextView) findViewById(R.id.tv_chuku_gongchang_biaozhun);
		tv_chuku_cangku_kuwei = (TextView) findViewById(R.id.tv_chuku_cangku_kuwei);
		et_bg_chuku_ggbh = (EditText) findViewById(R.id.et_bg_chuku_ggbh);
		bg_ll_chuku_config_biaozhun = (LinearLayout) findViewById(R.id.bg_ll_chuku_config_biaozhun);
		bg_ll_chuku_config_kuwei = (LinearLayout) findViewById(R.id.bg_ll_chuku_config_kuwei);
		title_tv.setText(R.string.chuku);
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));
		btn_chuku_searchckd.setOnClickListener(this);
		// Both listeners share one warehouse view, the factory prefix, factoryData and dbManager;
		// they differ only in the target TextView and the final int (1 or 2).
		BGChuKuWarehouse bgChuKuWarehouse = new BGChuKuWarehouse(this);
		tv_chuku_gongchang_biaozhun
		.setOnClickListener(new CangkuOnClickListener(tv_chuku_gongchang_biaozhun, BGChukuActivity.this, factoryCode,
				factoryData, dbManager, bgChuKuWarehouse,1));
		tv_chuku_cangku_kuwei
		.setOnClickListener(new CangkuOnClickListener(tv_chuku_cangku_kuwei, BGChukuActivity.this, factoryCode,
				factoryData, dbManager, bgChuKuWarehouse,2));
		switch_config.setOnClickListener(this);
		back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn_chuku_searchckd://查询出库单
			//隐藏软键盘
			InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
			// Uses the edit field's window token, so the keyboard closes whichever field last
			// opened it.
			im.hideSoftInputFromWindow(et_bg_chuku_ggbh.getWindowToken(), 0);
			String ckd = et_bg_chuku_ggbh.getText().toString().trim();
			// After trimming, input shorter than three characters is rejected; for example "AB"
			// only shows a toast and sends no request.
			if("".equals(ckd) || ckd.length() < 3){
				showToast("请输入出库规格！", Toast.LENGTH_LONG);
				break;
			}
			// A warehouse must be chosen first, because factoryRuku copies this TextView's text
			// into every result row.
			if(tv_chuku_cangku_kuwei.getText().toString().trim().length()<1){
				showToast("请选择要出库的仓库!", Toast.LENGTH_LONG);
				break;
			}
			// Clears the selection before the list contents are replaced by the new query.
			currentCkdhIndex = -1;
			queryChukudan();
			break;
		case R.id.switch_config:
			//切换出库配置
			if(bg_ll_chuku_config_biaozhun.isShown()){
				switch_config.setText("标准出库");
				lv_rukudan.setAdapter(bgChukuAdapter);
				bg_ll_chuku_config_biaozhun.setVisibility(View.GONE);
				bg_ll_chuku_config_kuwei.setVisibility(View.VISIBLE);
			}else{
				switch_config.setText("库位出库");
				lv_rukudan.setAdapter(null);
				bg_ll_chuku_config_biaozhun.setVisibility(View.VISIBLE);
				bg_ll_chuku_config_kuwei.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 初始化事件
	 */
	private void initEvent() {
		//绑定适配器
		bgChukuAdapter = new BGChukuListAdapter(this, rukuList);
		// Both the adapter and the item listener read the same rukuList.
		lv_rukudan.setAdapter(bgChukuAdapter);
		lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//当前item出库单号
				String currentrkdh = rukuList.get(position).getBG_ITEM();
				// This check only gates the logging; the selection and notify below run on every
				// tap.
				if (position != currentCkdhIndex) {
					currentCkdhIndex = position;
					bgChukuAdapter.notifyDataSetChanged();
					Log.i(TAG, "当前选择出库单item：" + currentCkdhIndex);
					Log.i(TAG, "出库单号：" + currentrkdh);
				}
				currentCkdhIndex = position;
				bgChukuAdapter.notifyDataSetChanged();
				HankookLog.info("BG出库单信息是：", rukuList.get(position).toString());
				// The detail screen gets these keys spelled exactly as written here, including
				// "materail", so a rename must be matched where they are read.
				Bundle bundle=new Bundle();
				bundle.putString("factory",rukuList.get(position).getBG_PLANT());
				bundle.putString("location", rukuList.get(position).getLOCATION_ID());
				bundle.putString("location_cd",rukuList.get(position).getLOCATION_CD());
				// currentCkdhIndex equals position at this point, so item and material come from
				// the tapped row.
				bundle.putString("item", rukuList.get(currentCkdhIndex).getBG_ITEM());
				bundle.putString("barcode", rukuList.get(position).getBARCODE());
				bundle.putString("materail",rukuList.get(currentCkdhIndex).getBG_MATERIAL());
				startSubActivity(PDABGChukuDetailActivity.class,bundle);
			}
		});
	}
	
	/**
	 * Public overload with a View parameter, matching a click-handler signature; it simply runs
	 * the refresh.
	 */
	public void updateWarehouse(View v){
		updateWarehouse();
	}
	
	/**
	 * 更新工厂和仓库库位信息
	 */
	private void updateWarehouse() {

		// A non-cancelable dialog blocks input until one of the two listeners dismisses it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		String url = "";
		try {
			String factoryRukuUrl = Constants.URL_Ruku_Query;
			StringBuffer factoryRukuParam = new StringBuffer();
			factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
			// tag 3 asks for warehouse data; queryChukudan sends tag 2 for spec rows. Here rkdh
			// carries the four-character factory prefix.
			factoryRukuParam.append("&tag=" + URLEncoder.encode("3","UTF-8"));
			factoryRukuParam.append("&mac="
					+ URLEncoder.encode(mACache.getAsString(MAC),"UTF-8"));
			factoryRukuParam.append("&rkdh="
					+ URLEncoder.encode(mACache.getAsString(FACTORY_CODE).substring(0, 4),"UTF-8"));
			// If building the parameters throws, the exception is only printed and url keeps its
			// empty value.
			url = factoryRukuUrl + "?"+ factoryRukuParam.toString();
			HankookLog.info("BG出库更新工厂信息：", factoryRukuParam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 获取数据成功监听
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				updateWarehouse(response);
				bgChukuAdapter.notifyDataSetChanged();
			}
		};
		// 获取数据失败监听
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				HankookLog.info("Volley网络请求	", error.getMessage());
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		};
		StringRequest request = new StringRequest(url, listener, error);
		// Sets a 5000 ms timeout with one retry, and the 1.0 multiplier gives the retry the same
		// timeout. Caching is off, so every call reaches the server.
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		request.setShouldCache(false);
		requestQueue.add(request);
	}
	
	/**
	 * 更新工厂和仓库库位信息
	 */
	public void updateWarehouse(String result) {
		try {
			// Expects an object with string fields "status" and "data". A missing key raises
			// JSONException, which is only printed, so nothing is added and no toast appears.
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {// 请求成功
				Log.i(TAG, "更新工厂数据：：："+ data);
				//先删除历史工厂数据
				dbManager.deleteWarehouseData();
				if(data!=null&&!"".equals(data)){
					JSONArray resultArray  = new JSONArray(data); 
					int count = resultArray.length();
					// Each array element becomes one warehouse row. The call passes item before
					// material, which differs from the order they are read.
					for(int i=0;i<count;i++){
						JSONObject resJsonObject = resultArray.getJSONObject(i);
						String plant=resJsonObject.getString("PLANT");
						String material = resJsonObject.getString("MATERIAL");
						String item = resJsonObject.getString("ITEM");
						String warehouseid = resJsonObject.getString("SWAREHOUSEID");
						dbManager.addDatatoWarehouse(plant, item, material, warehouseid);
					}
					// Reloads factoryData from the database for the four-character factory prefix.
					// The cast requires the returned list to be an ArrayList.
					factoryData = (ArrayList<String>)dbManager.getWarehouseData(mACache.getAsString(FACTORY_CODE).substring(0,4));					
				}else{
					showToast("没有工厂信息！", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "查询BG出库规格，出库单位："
							+mACache.getAsString(FACTORY_CODE));
				}

			} else {// 请求失败
				// On a non-success status, the data field is shown to the user as the message.
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, "服务器返回error信息！  " + data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查询出库单
	 */
	private void queryChukudan() {

		// Uses the same blocking-dialog pattern as the warehouse refresh.
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();

		String url = "";
		try {
			String factoryRukuUrl = Constants.URL_Ruku_Query;
			StringBuffer factoryRukuParam = new StringBuffer();
			factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
			factoryRukuParam.append("&tag=" + URLEncoder.encode("2","UTF-8"));
			factoryRukuParam.append("&mac="
					+ URLEncoder.encode(mACache.getAsString(MAC),"UTF-8"));
			factoryRukuParam.append("&rkdh="
					+ URLEncoder.encode(et_bg_chuku_ggbh.getText().toString().trim(),"UTF-8"));
			factoryRukuParam.append("&startDate="
					+ URLEncoder.encode("19970101","UTF-8"));
			factoryRukuParam.append("&plant="
					+ URLEncoder.encode(mACache.getAsString(FACTORY_CODE),"UTF-8"));
			// The range runs from a fixed start to today. Dashes are stripped from the current
			// date so it is sent as digits only.
			factoryRukuParam.append("&endDate="+ URLEncoder.encode(Tools.getCurrentDate().replace("-", ""),"UTF-8"));
			url = factoryRukuUrl + "?"+ factoryRukuParam.toString();
			HankookLog.info("BG出库查询规格：", factoryRukuParam.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// 获取数据成功监听
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				// The old rows are cleared before parsing, and the adapter is notified at the end
				// on every branch, so stale results never stay on screen.
				rukuList.clear();//清除之前的数据
				if (response != null && !"".equals(response)) {
					factoryRuku(response);
				} else {
					HankookLog.info(LogTag, "中央仓库出库查询出库规格， 出库单位："
							+ mACache.getAsString(MEMBER_CODE)
							+ " 网络异常或者服务器异常！");
					showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
				}
				bgChukuAdapter.notifyDataSetChanged();
			}
		};
		// 获取数据失败监听
		Response.ErrorListener error = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				HankookLog.info("Volley网络请求	", error.getMessage());
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		};

		StringRequest request = new StringRequest(url, listener, error);
		request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
		request.setShouldCache(false);
		requestQueue.add(request);
	}
	
	/**
	 * 工厂出库规格
	 */
	public void factoryRuku(String result) {
		try {
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {// 请求成功
				// An empty string or "[]" counts as no results and only shows a toast.
				if(data!=null&&!"".equals(data)&&!"[]".equals(data)){
					JSONArray resultArray  = new JSONArray(data); 
					for(int i=0;i<resultArray.length();i++){
						JSONObject resJsonObject = resultArray.getJSONObject(i);
						String item=resJsonObject.getString("BG_ITEM");
						String material=resJsonObject.getString("BG_MATERIAL");
						String location_cd=resJsonObject.getString("LOCATION_CD");
						String location_id=resJsonObject.getString("LOCATION_ID");
						String barcode=resJsonObject.getString("BARCODE");
						// Only the first eight characters of UPDATIME are kept. Rows added before
						// a JSONException stay in the list.
						String UPDATIME=resJsonObject.getString("UPDATIME").substring(0,8);
						// The warehouse column takes the currently displayed warehouse text rather
						// than a field from the response.
						rukuList.add(new BGChuKuGuiGe(item, material, tv_chuku_cangku_kuwei.getText().toString(), location_cd, location_id, barcode, UPDATIME));
					}
				}else{
					showToast("没有出库规格信息！", Toast.LENGTH_SHORT);
					HankookLog.info(LogTag, "查询BG出库规格，出库单位："+mACache.getAsString(FACTORY_CODE));
				}
			} else {// 请求失败
				showToast(data, Toast.LENGTH_SHORT);
				HankookLog.info(LogTag, "服务器返回error信息！  " + data);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the static selection before normal key handling runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			currentCkdhIndex = -1;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database helper opened in onCreate.
		if(dbManager != null){
			dbManager.closeDatabase();
		}
		super.onDestroy();
	}
}
