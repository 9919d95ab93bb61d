/*
 * Shows a dialog that searches inbound receipt records, either by a date range or by a typed
 * receipt number, and lists the results. Two mode buttons switch which input panel is visible.
 * Both the search validation and queryRukudan read that visibility to choose which parameters to
 * send. A search sends a request through the shared Volley queue, factoryRuku parses the JSON
 * reply into rukuList, and the adapter, which wraps that same list object, redraws the rows. The
 * date fields are filled only from a calendar picker dialog.
 */
package com.telnovan.goodspda.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.AgentRukuListAdapter;
import com.telnovan.goodspda.api.VolleyUtils;
import com.telnovan.goodspda.bean.BGRuKuDan;
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyBarcodeInfo extends AlertDialog {
	/**
	 * Holds the selected row position, where -1 means no row is selected. It is reset to -1 before
	 * every search so an old position is not kept against a new result list. Because it is static,
	 * every instance shares it.
	 */
	public static int currentCkdhIndex = -1;
	/**
	 * Cache key used to read the plant code when the query string is built.
	 */
	public static String FACTORY_CODE = "PLANT";

	private TextView et_ruku_date_start;
	private TextView et_ruku_date_end;
	private Button btn_modifyok_query;
	private Button btn_modify_exit;
	private Button btn_modify_rkdh;

	private Button btn_agent_chaxun;

	private Button btn_wuliu_ruku_searchckd;

	private ListView lv_rukudan;

	private LinearLayout ll_chaxun_ckd;
	private LinearLayout ll_chaxun_data;

	private EditText et_agent_ruku_ckdh;
	/**
	 * This list object is handed to the adapter in the constructor, so it is always cleared and
	 * refilled in place rather than reassigned; a new list would no longer be shown.
	 */
	public List<BGRuKuDan> rukuList = new ArrayList<BGRuKuDan>();
	private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<Factory_Delivery_Detail>();
	public static Gson gson = new Gson();

	public RequestQueue requestQueue;
	public ACache mACache;
	public Context context;

	private AgentRukuListAdapter agentRukuAdapter;

	/**
	 * The cache, request queue and adapter are ready once the constructor returns, but the views
	 * exist only after onCreate inflates the layout.
	 */
	public ModifyBarcodeInfo(Context context) {
		super(context);
		this.context = context;
		mACache = ACache.get(context);
		requestQueue = VolleyUtils.getmInstance(context).getRequestQueue();
		agentRukuAdapter = new AgentRukuListAdapter(context, rukuList);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_modify_barcode);
		initView();
		initEvent();
	}

	private void initView() {
		et_ruku_date_start = (TextView) findViewById(R.id.et_agent_date_start);
		et_ruku_date_end = (TextView) findViewById(R.id.et_agent_date_end);
		lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
		btn_modifyok_query = (Button) findViewById(R.id.btn_modifyok_query);
		btn_modify_exit = (Button) findViewById(R.id.btn_modify_exit);
		btn_modify_rkdh = (Button) findViewById(R.id.btn_modify_rkdh);
		ll_chaxun_data = (LinearLayout) findViewById(R.id.agent_ll_chaxun_data);
		ll_chaxun_ckd = (LinearLayout) findViewById(R.id.agent_ll_chaxun_ckd);
		et_agent_ruku_ckdh = (EditText) findViewById(R.id.et_agent_ruku_ckdh);
		btn_agent_chaxun = (Button) findViewById(R.id.btn_agent_chaxun);
		btn_wuliu_ruku_searchckd = (Button) findViewById(R.id.btn_wuliu_ruku_searchckd);
		// Seeds the range with Tools.getLastDate as the start and today as the end, both in the
		// display format that Tools.getDate later converts.
		et_ruku_date_start.setText(Tools.getLastDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());
	}

	private void initEvent() {
		// TYPE_NULL keeps the keyboard from opening on tap, so the value can only come from
		// showDate.
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);
		et_ruku_date_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showDate(context, et_ruku_date_start);
			}
		});

		et_ruku_date_end.setInputType(InputType.TYPE_NULL);
		et_ruku_date_end.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDate(context, et_ruku_date_end);
			}
		});

		btn_wuliu_ruku_searchckd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

				im.hideSoftInputFromWindow(btn_wuliu_ruku_searchckd.getWindowToken(), 0);

				// The receipt number is checked only in receipt-number mode, and it must be at
				// least 5 characters after trimming. For example, "AB12" is rejected, and the
				// length test also rejects empty input.
				if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
					String rkd = et_agent_ruku_ckdh.getText().toString().trim();
					if ("".equals(rkd) || rkd.length() < 5) {
						Toast.makeText(context, "请输入入库单号", Toast.LENGTH_LONG).show();
						return;
					}
				}

				currentCkdhIndex = -1;
				AgentGuigeList.clear();
				// The dates are converted even in receipt-number mode, but queryRukudan ignores
				// them there.
				String datastart = Tools.getDate(et_ruku_date_start.getText().toString().trim());
				String dataend = Tools.getDate(et_ruku_date_end.getText().toString().trim());

				queryRukudan(datastart, dataend);
			}
		});

		btn_agent_chaxun.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 隐藏键盘
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// 隐藏软键盘
				im.hideSoftInputFromWindow(btn_agent_chaxun.getWindowToken(), 0);

				// Applies the same checks as the other search button; each of the two buttons is
				// visible only in its own mode.
				if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
					String rkd = et_agent_ruku_ckdh.getText().toString().trim();
					if ("".equals(rkd) || rkd.length() < 5) {
						Toast.makeText(context, "请输入入库单号", Toast.LENGTH_LONG).show();
						return;
					}
				}

				currentCkdhIndex = -1;
				AgentGuigeList.clear();
				String datastart = Tools.getDate(et_ruku_date_start.getText().toString().trim());
				String dataend = Tools.getDate(et_ruku_date_end.getText().toString().trim());

				queryRukudan(datastart, dataend);
			}
		});

		btn_modifyok_query.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to date mode and clears the current rows, so results from the other
				// mode do not stay on screen.
				ll_chaxun_data.setVisibility(View.VISIBLE);
				btn_agent_chaxun.setVisibility(View.VISIBLE);
				btn_wuliu_ruku_searchckd.setVisibility(View.GONE);
				ll_chaxun_ckd.setVisibility(View.GONE);
				rukuList.clear();
				agentRukuAdapter.notifyDataSetChanged();
			}
		});
		btn_modify_rkdh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches to receipt-number mode, mirroring the date-mode handler, and also
				// clears the rows.
				ll_chaxun_data.setVisibility(View.GONE);
				ll_chaxun_ckd.setVisibility(View.VISIBLE);
				btn_agent_chaxun.setVisibility(View.GONE);
				btn_wuliu_ruku_searchckd.setVisibility(View.VISIBLE);
				rukuList.clear();
				agentRukuAdapter.notifyDataSetChanged();
			}
		});
		btn_modify_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		lv_rukudan.setAdapter(agentRukuAdapter);
		lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				rukuList.get(position).getBG_PO();
				// Stores the tapped position as the selection and redraws the list.
				if (position != currentCkdhIndex) {
					currentCkdhIndex = position;
					agentRukuAdapter.notifyDataSetChanged();
				}
				currentCkdhIndex = position;
				agentRukuAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Builds the query, shows a progress dialog that cannot be cancelled, and sends the request.
	 * Both the success and error callbacks dismiss the dialog, so every reply path must keep its
	 * dismiss call or the dialog would block the screen.
	 */
	private void queryRukudan(String start, String end) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);

		pd.show();

		String factoryRukuUrl = Constants.URL_Ruku_Query;
		StringBuffer factoryRukuParam = new StringBuffer();

		try {
			factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
			factoryRukuParam.append("&tag=" + URLEncoder.encode("1", "UTF-8"));
			// The plant and MAC values are read from ACache, so they must have been stored there
			// before any search.
			factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
			factoryRukuParam.append("&mac=");
			factoryRukuParam.append(URLEncoder.encode(mACache.getAsString("MAC"), "UTF-8"));

			// The mode comes from the visibility of the receipt panel: the request carries either
			// rkdh or startDate and endDate, never both.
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

		// Produces a URL of the form base +
		// "?type=503&tag=1&plant=...&mac=...&startDate=...&endDate=...", or ending with
		// "&rkdh=..." in receipt-number mode.
		String url = factoryRukuUrl + "?" + factoryRukuParam.toString();
		// 将请求加入队列
		StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				pd.dismiss();
				factoryRuku(response);
				// On success factoryRuku refills rukuList without notifying the adapter, so this
				// call is what redraws the rows.
				agentRukuAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				Toast.makeText(context, "网络异常或者服务器异常", Toast.LENGTH_SHORT).show();
			}
		});

		requestQueue.add(stringRequest);
	}

	/**
	 * Expects a JSON object with "status" and "data" keys. If either is missing, or the reply is
	 * not JSON, a JSONException is thrown and caught, and the list and text field stay as they
	 * were.
	 */
	public void factoryRuku(String result) {
		try {
			JSONObject allresult = new JSONObject(result);

			String status = allresult.getString("status");
			String data = allresult.getString("data");
			if ("success".equals(status)) {
				// An empty string or "[]" counts as no results: the list is cleared, a message is
				// shown, and the receipt field is emptied.
				if (data == null || "".equals(data) || "[]".equals(data)) {
					rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();
					Toast.makeText(context, "无此时间段的入库单信息", Toast.LENGTH_SHORT).show();
					et_agent_ruku_ckdh.setText("");
					return;
				}
				// The data value is a JSON array in string form. It is parsed before the list is
				// cleared, so malformed data throws here and leaves the old rows intact.
				JSONArray resultArray = new JSONArray(data);
				rukuList.clear();
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject resJsonObject = resultArray.getJSONObject(i);
					// Each element is passed back to text and mapped by Gson onto BGRuKuDan fields
					// by key name.
					BGRuKuDan ruKuDan = gson.fromJson(resJsonObject.toString(), BGRuKuDan.class);

					rukuList.add(ruKuDan);
				}
			} else {
				// When the status is not "success", the data text itself is shown as the message.
				Toast.makeText(context, data, Toast.LENGTH_SHORT).show();
				rukuList.clear();
				agentRukuAdapter.notifyDataSetChanged();
			}
			// The receipt field is emptied after every reply that parses, whatever its status.
			et_agent_ruku_ckdh.setText("");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opens a plain AlertDialog and replaces its content with a single-selection DatePicker that
	 * starts at the current year and month. The picked date string is written as-is into the
	 * target view, and the dialog then closes.
	 */
	public void showDate(Context context, final TextView view) {
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		// The dialog is shown first so its window exists before its content is replaced below.
		dialog.show();
		final Calendar calendar = Calendar.getInstance();
		Date date = new Date();
		calendar.setTime(date);
		DatePicker picker = new DatePicker(context);
		// Calendar.MONTH is zero-based, so January is passed as 0.
		picker.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));
		picker.setMode(DPMode.SINGLE);
		picker.setTodayDisplay(true);
		picker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {

			@Override
			public void onDatePicked(String date) {
				view.setText(date);
				dialog.dismiss();
			}
		});
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.getWindow().setContentView(picker, params);
		dialog.getWindow().setGravity(Gravity.CENTER);
	}
}
