/*
 * Lets the user look up outbound records either by a start/end date range or by a single barcode,
 * then shows the server's rows in a list under a horizontally scrolling header. The btn_barcode
 * toggle swaps which input panel is visible. The query button of the visible panel builds a GET
 * query string from the dates or the barcode plus cached device values, and adds it to the shared
 * Volley requestQueue. Every response clears and refills exceptchaxunList in place and then
 * notifies the adapter. Touches on the header and on the list are both forwarded to the header's
 * HorizontalScrollView.
 */
package com.telnovan.goodspda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.StoreExceptChaxunAdapter;
import com.telnovan.goodspda.bean.StoreExceptChaxunBean;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.view.DateTimePickerDialog;
import com.telnovan.goodspda.view.DateTimePickerDialog.OnDateTimeSetListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGChukuChaxunActivity extends BaseActivity implements OnClickListener {
	private static String TAG = BGChukuChaxunActivity.class.getSimpleName();
	private TextView titlename, tv_departName, tv_deviceId;
	private TextView btn_barcode;
	private Button btn_exit, btn_rkcx_chaxun, btn_rkcx_chaxun_barcode;
	private LinearLayout ll_ruku_chaxun_barcode, ll_ruku_chaxun;
	private EditText et_rkcx_barcode;
	/**
	 * The adapter is built over this same list instance, so the response callbacks must change it
	 * in place (clear, add) and then call notifyDataSetChanged; assigning a new list would leave
	 * the adapter showing stale rows.
	 */
	private List<StoreExceptChaxunBean> exceptchaxunList = new ArrayList<StoreExceptChaxunBean>();
	private StoreExceptChaxunAdapter storeExceptChaxunAdapter;
	RelativeLayout mHead;
	ListView mListView1;
	private TextView et_except_date, et_except_startdate;
	private ListView lv_except_chaxun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_chukuchaxun);
		initView();
		btn_exit.setOnClickListener(this);
		btn_rkcx_chaxun.setOnClickListener(this);
		btn_rkcx_chaxun_barcode.setOnClickListener(this);

		// The header is made focusable and clickable so it receives touch events, which its
		// listener forwards to the scroll view inside it.
		mHead = (RelativeLayout) findViewById(R.id.store_yccx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		// mListView1 and lv_except_chaxun are looked up by the same id, so they are the same
		// ListView: the touch listener is set through one field and the adapter through the other.
		mListView1 = (ListView) findViewById(R.id.lv_except_chaxun);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());

		// The adapter gets the header view as well as the row layout and the backing list.
		storeExceptChaxunAdapter = new StoreExceptChaxunAdapter(this, R.layout.store_item_ycckcx, exceptchaxunList, mHead);
		lv_except_chaxun.setAdapter(storeExceptChaxunAdapter);
	}

	/**
	 * Binds the widgets, fills both date fields with the current date, and shows the cached
	 * FACTORY_CODE and CODE values in the title bar. onCreate calls it before attaching click
	 * listeners, because it is what assigns the button fields.
	 */
	private void initView() {
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_rkcx_chaxun = (Button) findViewById(R.id.btn_rkcx_chaxun);
		btn_rkcx_chaxun_barcode = (Button) findViewById(R.id.btn_rkcx_chaxun_barcode);
		ll_ruku_chaxun_barcode = (LinearLayout) findViewById(R.id.ll_ruku_chaxun_barcode);
		ll_ruku_chaxun = (LinearLayout) findViewById(R.id.ll_ruku_chaxun);
		lv_except_chaxun = (ListView) findViewById(R.id.lv_except_chaxun);

		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText("出库查询");
		btn_barcode = (TextView) findViewById(R.id.btn_barcode);
		btn_barcode.setOnClickListener(this);
		et_rkcx_barcode = (EditText) findViewById(R.id.et_rkcx_barcode);
		et_except_date = (TextView) findViewById(R.id.et_except_date);
		et_except_date.setText(Tools.getCurrentDate());
		// TYPE_NULL keeps the soft keyboard from opening, so a date can only be changed through
		// the picker that the click listener opens.
		et_except_date.setInputType(InputType.TYPE_NULL);// 置为不能编辑状态
		et_except_date.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDate(BGChukuChaxunActivity.this, et_except_date);
			}
		});
		et_except_startdate = (TextView) findViewById(R.id.et_except_startdate);
		et_except_startdate.setText(Tools.getCurrentDate());
		et_except_startdate.setInputType(InputType.TYPE_NULL);// 置为不能编辑状态
		et_except_startdate.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				showDate(BGChukuChaxunActivity.this, et_except_startdate);
			}
		});
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);

		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));

	}

	/**
	 * 将日期字符串，转为long型日期
	 * 
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private Long dateTime(String date) {
		// Parses yyyy-MM-dd text in the device's default time zone, so the result is the epoch
		// milliseconds of local midnight for that day. Both the android.net and the java.text
		// ParseException are caught.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date d = null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return d.getTime();
	}

	/**
	 * 将long型日期,转为yyyy-MM-dd日期字符串
	 * 
	 * @param date
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long date) {
		// The reverse of dateTime: formats epoch milliseconds as yyyy-MM-dd in the default time
		// zone, dropping the time of day.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(date);
		return dateString;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_barcode:
			// isShown is true only when the date panel and all its ancestors are visible, so each
			// tap flips between the two panels.
			if (ll_ruku_chaxun.isShown()) {
				ll_ruku_chaxun.setVisibility(View.GONE);
				ll_ruku_chaxun_barcode.setVisibility(View.VISIBLE);
				// The button label names the mode the next tap will switch to, not the mode now
				// shown.
				btn_barcode.setText("日期查询");
				// Focus moves to the barcode field so that typed or scanned input goes into it
				// straight away.
				et_rkcx_barcode.requestFocus();

			} else {
				ll_ruku_chaxun.setVisibility(View.VISIBLE);
				ll_ruku_chaxun_barcode.setVisibility(View.GONE);
				btn_barcode.setText("条码查询");
			}
			break;
		case R.id.btn_exit:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;
		case R.id.btn_rkcx_chaxun:
			// Both displayed dates go through Tools.getDate before sending, and the barcode is
			// sent as an empty string, so this is a date-range query.
			String startDate = Tools.getDate(et_except_startdate.getText().toString());
			String endDate = Tools.getDate(et_except_date.getText().toString());
			chukuChaxun(startDate, endDate, "");
			break;
		case R.id.btn_rkcx_chaxun_barcode:
			// 隐藏软键盘
			InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(v.getWindowToken(), 0);
			String barcode = et_rkcx_barcode.getText().toString().trim();
			// Barcodes shorter than 3 characters after trimming get a toast and no request; a
			// valid barcode is sent with empty start and end dates.
			if (barcode.length() < 3) {
				showToast("请输入正确条码！！", Toast.LENGTH_LONG);
				return;
			} else {
				chukuChaxun("", "", barcode);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Runs the same request-and-refill flow as chukuChaxun, but with tag=2, against
	 * Constants.URL_Errors_Query, and reads the MATRN, BARCODE, DATETIME and STATUS fields.
	 */
	private void chukuQuery(String startDate, String endDate, String barcode) {
		// pd is not declared in this class, so the field comes from BaseActivity. Each query
		// replaces it with a new cancelable dialog that both callbacks dismiss.
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(true);
		pd.show();

		String rukuQueryUrl = Constants.URL_Errors_Query;
		// departcode and dcode both carry the cached FACTORY_CODE. Fields that a query does not
		// use are sent as empty values, not left out.
		String rukuParam = "type=" + 506 + "&tag=" + 2 + "&mac=" + mACache.getAsString(MAC) + "&departcode=" + mACache.getAsString(FACTORY_CODE) + "&dcode="
				+ mACache.getAsString(FACTORY_CODE) + "&barcode=" + barcode + "&startdate=" + startDate + "&enddate=" + endDate;
		Log.i("test", rukuParam);
		String url = rukuQueryUrl + "?" + rukuParam;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				// The list is cleared before parsing, so a non-success status, an empty body or
				// malformed JSON all leave an empty table. notifyDataSetChanged still runs in
				// every branch.
				exceptchaxunList.clear();
				if (response != null && !"".equals(response)) {
					try {
						JSONObject allresult = new JSONObject(response);
						String status = allresult.getString("status");
						if ("success".equals(status)) {
							JSONArray dataJsonarray = allresult.getJSONArray("data");
							for (int i = 0; i < dataJsonarray.length(); i++) {
								JSONObject itemdata = dataJsonarray.getJSONObject(i);
								String matrn = itemdata.getString("MATRN");
								String barcode = itemdata.getString("BARCODE");
								String datetime = itemdata.getString("DATETIME");
								String statuscode = itemdata.getString("STATUS");
								exceptchaxunList.add(new StoreExceptChaxunBean(matrn, barcode, datetime, statuscode));
							}
						} else {
							// On any status other than success, the server's data field is shown
							// as the message.
							showToast(allresult.getString("data"), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				storeExceptChaxunAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				showToast("网络错误！！", Toast.LENGTH_LONG);
			}
		});

		// 5000 ms timeout, one retry, backoff multiplier 1.0: the retry also waits 5000 ms, so a
		// dead server reaches the error listener after roughly 10 seconds.
		request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		// With caching off, repeating the same query always reaches the server instead of
		// replaying an earlier response.
		request.setShouldCache(false);// 不使用缓存
		requestQueue.add(request);
	}

	/**
	 * Used by both query buttons: sends tag=3 to Constants.URL_BG_Query and shows the error
	 * listener's toast when the request fails.
	 */
	private void chukuChaxun(String startDate, String endDate, String barcode) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(true);
		pd.show();

		String rukuParam = "type=" + 506 + "&tag=" + 3 + "&mac=" + mACache.getAsString(MAC) + "&departcode=" + mACache.getAsString(FACTORY_CODE) + "&dcode="
				+ mACache.getAsString(FACTORY_CODE) + "&barcode=" + Uri.encode(barcode) + "&startdate=" + startDate + "&enddate=" + endDate;

		StringRequest request = new StringRequest(Constants.URL_BG_Query + "?" + rukuParam, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				pd.dismiss();
				exceptchaxunList.clear();
				if (response != null && !"".equals(response)) {
					Log.i("test   response", response);
					try {
						JSONObject allresult = new JSONObject(response);
						String status = allresult.getString("status");
						if ("success".equals(status)) {
							JSONArray dataJsonarray = allresult.getJSONArray("data");
							for (int i = 0; i < dataJsonarray.length(); i++) {
								JSONObject itemdata = dataJsonarray.getJSONObject(i);
								Log.i("test    itemdata", itemdata.toString());
								// BGDEVICE_CD, UPDATIME and O_MSG2 fill the bean's first, third
								// and fourth constructor slots, the same slots that MATRN,
								// DATETIME and STATUS fill in chukuQuery.
								String matrn = itemdata.getString("BGDEVICE_CD");
								String barcode = itemdata.getString("BARCODE");
								String datetime = itemdata.getString("UPDATIME");
								String statuscode = itemdata.getString("O_MSG2");
								exceptchaxunList.add(new StoreExceptChaxunBean(matrn, barcode, datetime, statuscode));
							}
						} else {
							showToast(allresult.getString("data"), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				storeExceptChaxunAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				pd.dismiss();
				showToast("访问服务器发生错误！！", Toast.LENGTH_LONG);
			}
		});

		request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
		request.setShouldCache(false);// 不使用缓存
		requestQueue.add(request);
	}

	/**
	 * Click listener that opens a DateTimePickerDialog seeded with the current end date and writes
	 * the picked date into whichever date field was clicked.
	 */
	private class etReqDate implements OnClickListener {

		public void onClick(View v) {
			// The view id is captured as final so that the picker callback can tell which field to
			// update.
			final int viewId = v.getId();
			DateTimePickerDialog dialog = new DateTimePickerDialog(BGChukuChaxunActivity.this, dateTime(et_except_date.getText().toString()));
			dialog.setOnDateTimeSetListener(new OnDateTimeSetListener() {

				public void OnDateTimeSet(AlertDialog dialog, long date) {
					String selectDate = getStringDate(date);
					// 结束日期早于开始日期时重置为开始日期
					if (viewId == R.id.et_except_date) {
						et_except_date.setText(selectDate);
						if (Float.valueOf(selectDate.replace("-", "")) < Float.valueOf(et_except_startdate.getText().toString().replace("-", ""))) {
							et_except_date.setText(et_except_startdate.getText().toString());
							Toast.makeText(BGChukuChaxunActivity.this, "选择正确的日期！", Toast.LENGTH_LONG).show();
							Log.i(TAG, "选择正确的日期！");
						}

					}
					if (viewId == R.id.et_except_startdate) {
						et_except_startdate.setText(selectDate);
						if (Float.valueOf(selectDate.replace("-", "")) < Float.valueOf(et_except_startdate.getText().toString().replace("-", ""))) {
							et_except_date.setText(et_except_startdate.getText().toString());
							Toast.makeText(BGChukuChaxunActivity.this, "选择正确的日期！", Toast.LENGTH_LONG).show();
						}
					}

				}
			});
			dialog.show();
		}

	}

	/**
	 * Forwards every touch on the header or the list to the header's HorizontalScrollView, so a
	 * horizontal drag on either one scrolls the header.
	 */
	class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The scroll view is looked up again on every event, using the id
			// horizontalScrollView1 inside mHead.
			HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead.findViewById(R.id.horizontalScrollView1);
			headSrcrollView.onTouchEvent(event);
			// Returning false leaves the event unconsumed, so the touched view still handles it,
			// and the list keeps its own vertical scrolling.
			return false;
		}

	}

}
