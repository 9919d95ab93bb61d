/*
 * Looks up goods-receipt orders for the cached factory, either by a date range or by an order
 * number, and lists them for the user to pick from. The user first picks a target sub-warehouse,
 * then taps an order to open PDANewDirectRukuDetailActivity. The list flow is AgentClickQuery,
 * then queryRukudan(start, end), then a Volley response parsed by factoryRuku into rukuList, which
 * the adapter displays. When the tapped row's material is too short, addBG asks for a BG number
 * instead. queryRukudan(code) then fetches the material and description before opening the same
 * detail screen. Both paths write into the one shared Bundle, and both depend on the warehouse
 * stored in positionData.
 */
package com.telnovan.goodspda;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.AgentRukuListAdapter;
import com.telnovan.goodspda.adapter.GmjlDialogAdapter;
import com.telnovan.goodspda.bean.BGRuKuDan;
import com.telnovan.goodspda.bean.BgMasterSapBgno;
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGChuKuWarehouse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新品PM入库：查询入库单，选择入库仓库后进入入库明细
 */
public class BGNewDirectRKActivity extends BaseActivity {
	/**
	 * TAG tags the raw response written with Log.i; LogTag prefixes every HankookLog entry from
	 * this screen.
	 */
	private static String TAG = "BGRukuActivity";
	private static String LogTag = "BG入库：";
	private Button iv_back;
	private TextView et_ruku_date_start;
	private TextView et_ruku_date_end;
	/**
	 * Index of the selected order row, where -1 means none. It is static, so it outlives a
	 * finished instance and is shared between instances. AgentClickQuery and the back key reset it
	 * to -1.
	 */
	public static int currentCkdhIndex = -1;
	private AgentRukuListAdapter agentRukuAdapter;
	private ListView lv_rukudan;
	private TextView title_tv;
	/**
	 * These strings are keys for the shared bundle and for positionData. The CANGKU key also acts
	 * as the flag that a warehouse has been chosen.
	 */
	private String CANGKU = "cangku";
	private String GONGCHANG = "gongchang";
	private String ITEM = "item";
	private String RKDH = "rkdh";
	private String METARIAL = "metarial";
	/**
	 * Set from the tapped row's material, or from the server lookup in queryRukudan(code);
	 * bgdetail is only set by that lookup.
	 */
	private String bg;	//BG号
	private String bgdetail;
	private String MIAOSHU = "miaoshu";
	private TextView tv_departname;
	private TextView tv_deviceid;
	private List<BGRuKuDan> rukuList = new ArrayList<BGRuKuDan>();	//入库单
	private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<Factory_Delivery_Detail>();
	private List<String> factoryData = new ArrayList<String>();
	/**
	 * Only the CANGKU key is ever stored here, and the list click refuses to proceed until that
	 * key is present.
	 */
	private HashMap<String, String> positionData = new HashMap<String, String>();
	private HankooktiredbManager dbManager;
	private TextView tv_bg_subruku_gongchang;
	private String factoryCode = "";
	private TextView fangdatishi;
	private LinearLayout ll_chaxun_ckd;
	private LinearLayout ll_chaxun_data;
	private EditText et_agent_ruku_ckdh;
	private Dialog m_dialog;
	/**
	 * One Bundle is reused for every navigation, so keys from an earlier selection stay in it
	 * until overwritten. For example, METARIAL always holds the last material sent.
	 */
	Bundle bundle = new Bundle();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_newdirect_ruku);
		bg = "";
		bgdetail = "";
		// Read once when the activity is created; the warehouse picker uses this value to load its
		// rows.
		factoryCode = mACache.getAsString(FACTORY_CODE);
		dbManager = new HankooktiredbManager(this);
		initView();
		initEvent();
	}
	// 初始化界面
	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		et_ruku_date_start = (TextView) findViewById(R.id.et_agent_date_start);	//入库单时间
		et_ruku_date_end = (TextView) findViewById(R.id.et_agent_date_end);	//入库单时间
		lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);	//入库单列表
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		iv_back = (Button) findViewById(R.id.back);
		fangdatishi = (TextView) findViewById(R.id.fangdatishi);	//查询方式切换
		tv_bg_subruku_gongchang = (TextView) findViewById(R.id.tv_bg_subruku_gongchang);
		ll_chaxun_data = (LinearLayout) findViewById(R.id.agent_ll_chaxun_data);	//查询区域
		ll_chaxun_ckd = (LinearLayout) findViewById(R.id.agent_ll_chaxun_ckd);	
		et_agent_ruku_ckdh = (EditText) findViewById(R.id.et_agent_ruku_ckdh);	//单号文本
		fangdatishi.setVisibility(View.VISIBLE);
		title_tv.setText("新品PM入库");
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));
		//初始化入库开始结束日期
		et_ruku_date_start.setText(Tools.getLastDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());
	}

	// 初始化事件监听
	private void initEvent() {
		//查询开始日期点击事件
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);
		et_ruku_date_start.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDate(BGNewDirectRKActivity.this, et_ruku_date_start);
			}
		});
		//查询日期选择
		et_ruku_date_end.setInputType(InputType.TYPE_NULL);
		et_ruku_date_end.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDate(BGNewDirectRKActivity.this, et_ruku_date_end);
			}
		});
		//返回键
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
		//子仓库选择点击事件
		tv_bg_subruku_gongchang.setOnClickListener(new OnClickListener() {
			java.util.List<String> data;
			public GmjlDialogAdapter clientGmjlDialogAdapter;
			// Created once per listener and reused on every tap; only its list contents are
			// rebuilt each time.
			BGChuKuWarehouse bgChuKuWarehouse = new BGChuKuWarehouse(BGNewDirectRKActivity.this, factoryCode);
			@Override
			public void onClick(View v) {
				// Reloaded on each tap, so the item click indexes the same rows the adapter shows,
				// as long as the database returns them in the same order for both calls.
				factoryData = dbManager.getWareforcenterData(factoryCode);
				bgChuKuWarehouse.show();
				ListView wareList = (ListView) bgChuKuWarehouse.findViewById(R.id.lv_client_gmjl_list);
				data = dbManager.getWareforcenterData(factoryCode);
				clientGmjlDialogAdapter = new GmjlDialogAdapter(BGNewDirectRKActivity.this, data);
				wareList.setAdapter(clientGmjlDialogAdapter);
				wareList.setOnItemClickListener(new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						tv_bg_subruku_gongchang.setText(factoryData.get(position));
						// A later choice replaces the earlier one, so only the most recent
						// warehouse is put into the bundle.
						if (positionData.containsKey(CANGKU)) {
							positionData.remove(CANGKU);
						}
						positionData.put(CANGKU, factoryData.get(position));
						bgChuKuWarehouse.dismiss();

						HankookLog.info(LogTag, "子仓库入库工厂：" + factoryData.get(position));
					}
				});
			}
		});
		//设置适配器
		agentRukuAdapter = new AgentRukuListAdapter(this, rukuList);	
		lv_rukudan.setAdapter(agentRukuAdapter);
		//入库单列表点击
		lv_rukudan.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The order number is read before the warehouse check, but it is only used once a
				// warehouse has been chosen.
				String currentrkdh = rukuList.get(position).getBG_PO();
				if (!positionData.containsKey(CANGKU)) {
					showToast("请选择入库仓库！", Toast.LENGTH_LONG);
				} else {
					// The index is set and the adapter refreshed whether or not the position
					// changed, so the highlight always redraws.
					if(position != currentCkdhIndex) {
						currentCkdhIndex = position;
						agentRukuAdapter.notifyDataSetChanged();
					} 
					currentCkdhIndex = position;
					agentRukuAdapter.notifyDataSetChanged();
					bg = rukuList.get(currentCkdhIndex).getBG_MATERIAL();
					HankookLog.info(LogTag, "入库单详细信息：" + rukuList.get(position).toString());
					// Plant, order, item and warehouse go into the bundle before the branch, so
					// the direct path and the addBG lookup path both carry them to the detail
					// screen.
					bundle.putString(GONGCHANG, rukuList.get(position).getBG_PLANT());
					bundle.putString(RKDH, currentrkdh);
					bundle.putString(ITEM, rukuList.get(currentCkdhIndex).getBG_ITEM());
					bundle.putString(CANGKU, positionData.get(CANGKU));
					// A material of at least five non-blank characters counts as usable. For
					// example, "12345" opens the details directly, while null or "  12 " opens the
					// BG-number dialog. On this path MIAOSHU is filled with the row's BG_QTY
					// value.
					if (bg != null && bg.trim().length() >= 5) {
						bundle.putString(METARIAL, bg);
						bundle.putString(MIAOSHU, rukuList.get(currentCkdhIndex).getBG_QTY());
						startSubActivity(PDANewDirectRukuDetailActivity.class, bundle);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					} else {
						addBG();
					}
				}
			}
		});
		//文字点击切换区域
		fangdatishi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ll_chaxun_data.getVisibility() == View.VISIBLE) {
					fangdatishi.setText("日期查询");
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();
				} else {
					fangdatishi.setText("单号查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * 添加BG界面
	 */
	public void addBG() {
		// A new dialog is built on every call, and m_dialog holds the latest one so the button
		// handlers can dismiss it.
		m_dialog = new Dialog(BGNewDirectRKActivity.this);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setCanceledOnTouchOutside(true);
		View m_view = LayoutInflater.from(this).inflate(
				R.layout.dialog_myaddbg, null);
		Button m_btnOk = (Button) m_view.findViewById(R.id.button2);
		Button m_btnCancel = (Button) m_view.findViewById(R.id.button);
		final EditText addbg = (EditText) m_view.findViewById(R.id.et_addbg);
		m_btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String tmpbg = addbg.getText().toString();
				// More than four trimmed characters are required, which matches the five-character
				// rule in the list click. The dialog closes whether or not the input was accepted.
				if (tmpbg.trim().length() > 4) {
					queryRukudan(tmpbg);
				} else {
					Toast.makeText(BGNewDirectRKActivity.this, "填写的BG号不规范", Toast.LENGTH_SHORT).show();
				}
				m_dialog.dismiss();
			}
		});
		m_btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				m_dialog.dismiss();
			}
		});
		m_dialog.setContentView(m_view);
		m_dialog.getWindow().setGravity(Gravity.CENTER);
		m_dialog.show();
	}
	/**
	 * 网络查询传入的BG号
	 * 
	 */
	private void queryRukudan(String code) {
		// 显示正在查询
		pd = new ProgressDialog(this);
		// Non-cancelable, so the user waits until the success or error callback dismisses it.
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		// 拼接URL
		String factoryRukuUrl = Constants.URL_Ruku_Query;
		StringBuffer factoryRukuParam = new StringBuffer();
		try {
			// Uses the same endpoint and type as the list query, but with tag 5, and the entered
			// BG number is sent in the rkdh parameter.
			factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
			factoryRukuParam.append("&tag=" + URLEncoder.encode("5", "UTF-8"));
			factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
			factoryRukuParam.append("&mac=");
			factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC),"UTF-8"));
			factoryRukuParam.append("&rkdh=");
			factoryRukuParam.append(URLEncoder.encode(code.trim(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported on the Java platform, so this branch is not reached in
			// practice.
			e.printStackTrace();
		}
		String url = factoryRukuUrl + "?" + factoryRukuParam.toString();
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				// 当有响应的时候，回调此方法
				try {
					// The response must be a JSON object with string fields status and data. If
					// either is missing, getString throws, the trace is printed and no navigation
					// happens; pd has already been dismissed.
					JSONObject allresult = new JSONObject(response);
					String status = allresult.getString("status");
					String data = allresult.getString("data");
					if ("success".equals(status)) {
						if (data == null || "".equals(data) || "[]".equals(data)) {
							showToast("没有入库单信息!", Toast.LENGTH_SHORT);
						} else {
							JSONArray resultArray = new JSONArray(data);
							BgMasterSapBgno ruKuDan;
							// Each element overwrites bg and bgdetail, so only the last element
							// counts. With three results, the third one's matnr and txz01 are what
							// get sent.
							for (int i = 0; i < resultArray.length(); i++) {
								JSONObject resJsonObject = resultArray.getJSONObject(i);
								ruKuDan = gson.fromJson(resJsonObject.toString(), BgMasterSapBgno.class);
								bg = ruKuDan.getMatnr();
								bgdetail = ruKuDan.getTxz01();
							}
							// The material is uppercased before it is passed to the detail screen.
							bundle.putString(METARIAL, bg.toUpperCase());
							bundle.putString(MIAOSHU, bgdetail);
							startSubActivity(PDANewDirectRukuDetailActivity.class, bundle);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}
					} else {
						// On a non-success status, data carries the server's message, which is
						// shown to the user.
						showToast(data, Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				// 当错误的时候，回调此方法
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		});
		// Five-second timeout, one retry, and a backoff multiplier of 1.0, so the retry waits the
		// same five seconds.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		// Caching is off, so every lookup reaches the server.
		stringRequest.setShouldCache(false);
		// 将请求添加到队列中
		requestQueue.add(stringRequest);
	}

	/**
	 * 查询入库单
	 * 
	 * @param view
	 */
	public void AgentClickQuery(View view) {
		// In order-number mode, input shorter than five characters is rejected before any request
		// is sent. Date mode has no such check.
		if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
			String rkd = et_agent_ruku_ckdh.getText().toString().trim();
			if ("".equals(rkd) || rkd.length() < 5) {
				showToast("请输入入库单号", Toast.LENGTH_LONG);
				return;
			}
		}
		// The selection is cleared before a new list arrives, so a stale index cannot point into
		// the replaced rukuList.
		currentCkdhIndex = -1;
		AgentGuigeList.clear();
		// Tools.getDate converts the displayed dates into the request format. They are computed
		// even in order-number mode, where queryRukudan ignores them.
		String datastart = Tools.getDate(et_ruku_date_start.getText().toString().trim());
		String dataend = Tools.getDate(et_ruku_date_end.getText().toString().trim());
		queryRukudan(datastart, dataend);
	}

	//按单号或日期查询入库单列表
	private void queryRukudan(String start, String end) {
		// 显示正在查询
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		// 拼接URL
		String factoryRukuUrl = Constants.URL_Ruku_Query;
		StringBuffer factoryRukuParam = new StringBuffer();
		try {
			factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
			factoryRukuParam.append("&tag=" + URLEncoder.encode("1", "UTF-8"));
			factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
			factoryRukuParam.append("&mac=");	
			factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC),"UTF-8"));
			// The query mode is chosen again by visibility, so the request always matches the
			// search area the user can see.
			if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
				factoryRukuParam.append("&rkdh=");
				factoryRukuParam.append(URLEncoder.encode(et_agent_ruku_ckdh.getText().toString().trim(), "UTF-8"));
			} else {
				factoryRukuParam.append("&startDate=" + URLEncoder.encode(start, "UTF-8"));
				factoryRukuParam.append("&endDate=" + URLEncoder.encode(end, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String url = factoryRukuUrl + "?" + factoryRukuParam.toString();
		StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				// 当有响应的时候，回调此方法
				Log.i(TAG, "volley==================" + response);
				// factoryRuku rebuilds rukuList, and the notify afterwards refreshes the list even
				// if parsing stopped partway.
				factoryRuku(response);
				agentRukuAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				// 当错误的时候，回调此方法
				showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
			}
		});
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		// 是否缓存此请求
		stringRequest.setShouldCache(false);
		// 将请求添加到队列中
		requestQueue.add(stringRequest);
	}
	
	/**
	 * 入库单解析显示
	 * 
	 * @param response
	 */
	public void factoryRuku(String response) {
		try {
			JSONObject allresult = new JSONObject(response);
			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// A blank data string or "[]" counts as no orders: the list is emptied and the
				// search is logged.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();
					showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
					String datastart = et_ruku_date_start.getText().toString().trim();
					String dataend = et_ruku_date_end.getText().toString().trim();
					HankookLog.info(LogTag, "查询入库单，" + datastart + "到" + dataend +" "+ mACache.getAsString(FACTORY_CODE));
					et_agent_ruku_ckdh.setText("");
				} else {
					JSONArray resultArray = new JSONArray(data);
					BGRuKuDan ruKuDan;
					// The list is cleared before parsing, so rows from the previous search never
					// mix with new ones. A parse error partway leaves only the rows read up to
					// that point.
					rukuList.clear();
					for (int i = 0; i < resultArray.length(); i++) {
						JSONObject resJsonObject = resultArray.getJSONObject(i);
						ruKuDan = gson.fromJson(resJsonObject.toString(), BGRuKuDan.class);
						rukuList.add(ruKuDan);
					}
					String datastart = et_ruku_date_start.getText().toString().trim();
					String dataend = et_ruku_date_end.getText().toString().trim();
					HankookLog.info(LogTag, "查询入库单，" + datastart + "到" + dataend + " "+ mACache.getAsString(FACTORY_CODE) +" 共 " + rukuList.size() + " 条入库单！");
				}
			} else {
				showToast(data, Toast.LENGTH_SHORT);
				rukuList.clear();
				agentRukuAdapter.notifyDataSetChanged();
			}
			// Runs for both success and failure statuses, so the order-number field is emptied
			// after every response that parses.
			et_agent_ruku_ckdh.setText("");
		} catch (JSONException e) {
			e.printStackTrace();
			showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the selection before the default handling closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//按返回键时执行操作
			currentCkdhIndex = -1;
		}
		return super.onKeyDown(keyCode, event);
	}
}
