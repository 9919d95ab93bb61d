/*
 * Lets the user choose a warehouse, look up inbound orders from the server either by a date range
 * or by an order number, and open a detail screen for the tapped order. onCreate builds the views
 * and wires listeners; the query button runs AgentClickQuery, which calls queryRukudan to send a
 * Volley GET, and the response goes to factoryRuku, which refills rukuList. rukuList backs the
 * list adapter, positionData holds the chosen warehouse, and the static currentCkdhIndex marks the
 * selected row, reset to -1 on each new query and on the back key. A warehouse must be chosen
 * before an order can be opened.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.AgentRukuListAdapter;
import com.telnovan.goodspda.adapter.GmjlDialogAdapter;
import com.telnovan.goodspda.bean.BGRuKuDan;
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.common.Utils;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGChuKuWarehouse;
import com.telnovan.goodspda.view.DateTimePickerDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGNewDirectRKNoPicActivity extends BaseActivity {
    private static String TAG = BGRukuActivity.class.getSimpleName();// 日志tag标示
    private static String LogTag = "BG入库：";

    private LinearLayout ll_chaxun_data, ll_chaxun_ckd;
    private EditText et_agent_ruku_ckdh;
    private TextView et_ruku_date_start, et_ruku_date_end, fangdatishi;
    private Button iv_back;
    private TextView title_tv;
    private TextView tv_departname, tv_deviceid, tv_bg_subruku_gongchang;
    private ListView lv_rukudan;
    private AgentRukuListAdapter agentRukuAdapter;

    /**
     * Bundle keys for the detail screen; the values are the literal strings, so the receiving
     * activity must read the same keys.
     */
    private String CANGKU = "cangku", GONGCHANG = "gongchang", ITEM = "item", RKDH = "rkdh", METARIAL = "metarial", MIAOSHU = "miaoshu";
    /**
     * Static, so the selection outlives this activity instance; -1 means no row is selected, which
     * is why a new query and the back key both reset it.
     */
    public static int currentCkdhIndex = -1;

    /**
     * Only cleared and refilled, never reassigned, so the adapter built from it at setup keeps
     * seeing the same list instance.
     */
    private List<BGRuKuDan> rukuList = new ArrayList<>();
    private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<>();

    private List<String> factoryData = new ArrayList<>();
    /**
     * Holds the chosen warehouse under the CANGKU key; whether that key is present is the check
     * that lets an order row be opened.
     */
    private HashMap<String, String> positionData = new HashMap<>();
    private HankooktiredbManager dbManager;
    /**
     * Read once in onCreate, before initEvent, because the warehouse dialog built in initEvent
     * captures this value when its listener is created.
     */
    private String factoryCode = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans the window instead of resizing it when the keyboard appears, and keeps the keyboard
        // hidden when the screen first opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_newdirect_ruku);
        factoryCode = mACache.getAsString(FACTORY_CODE);
        dbManager = new HankooktiredbManager(this);
        initView();
        initEvent();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.titleName);
        et_ruku_date_start = (TextView) findViewById(R.id.et_agent_date_start);
        et_ruku_date_end = (TextView) findViewById(R.id.et_agent_date_end);
        lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
        tv_departname = (TextView) findViewById(R.id.tv_departName);
        tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
        iv_back = (Button) findViewById(R.id.back);
        fangdatishi = (TextView) findViewById(R.id.fangdatishi);
        tv_bg_subruku_gongchang = (TextView) findViewById(R.id.tv_bg_subruku_gongchang);
        ll_chaxun_data = (LinearLayout) findViewById(R.id.agent_ll_chaxun_data);
        ll_chaxun_ckd = (LinearLayout) findViewById(R.id.agent_ll_chaxun_ckd);
        et_agent_ruku_ckdh = (EditText) findViewById(R.id.et_agent_ruku_ckdh);

        //默认是新品PM入库单
        fangdatishi.setVisibility(View.VISIBLE);
        title_tv.setText("新品PM入库");

        tv_departname.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceid.setText(mACache.getAsString(CODE));

        // The default range runs from Tools.getLastDate() to the current date, so a query works
        // without touching the pickers.
        et_ruku_date_start.setText(Tools.getLastDate());
        et_ruku_date_end.setText(Tools.getCurrentDate());
    }

    private void initEvent() {
        // TYPE_NULL keeps the soft keyboard from opening, so a tap only triggers the click
        // listener that shows the date picker.
        et_ruku_date_start.setInputType(InputType.TYPE_NULL);
        et_ruku_date_start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(BGNewDirectRKNoPicActivity.this, et_ruku_date_start);
            }
        });
        et_ruku_date_end.setInputType(InputType.TYPE_NULL);
        et_ruku_date_end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(BGNewDirectRKNoPicActivity.this, et_ruku_date_end);
            }
        });

        iv_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // 工厂选择库位，弹出选择框
        tv_bg_subruku_gongchang.setOnClickListener(new OnClickListener() {
            // Created once, when the listener object is built, and then shown again on every click
            // rather than rebuilt.
            BGChuKuWarehouse bgChuKuWarehouse = new BGChuKuWarehouse(BGNewDirectRKNoPicActivity.this, factoryCode);
            private List<String> data;
            public GmjlDialogAdapter clientGmjlDialogAdapter;

            @Override
            public void onClick(View v) {
                // Reloaded on each click so the tap handler below indexes the same warehouse list
                // that the dialog's adapter shows; position 2 in the dialog maps to
                // factoryData.get(2).
                factoryData = dbManager.getWareforcenterData(factoryCode);
                bgChuKuWarehouse.show();
                ListView wareList = (ListView) bgChuKuWarehouse.findViewById(R.id.lv_client_gmjl_list);
                data = dbManager.getWareforcenterData(factoryCode);
                clientGmjlDialogAdapter = new GmjlDialogAdapter(BGNewDirectRKNoPicActivity.this, data);
                wareList.setAdapter(clientGmjlDialogAdapter);
                wareList.setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tv_bg_subruku_gongchang.setText(factoryData.get(position));
                        // The newly chosen warehouse replaces any earlier one, so only one
                        // warehouse is ever held under CANGKU.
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

        agentRukuAdapter = new AgentRukuListAdapter(this, rukuList);
        lv_rukudan.setAdapter(agentRukuAdapter);
        lv_rukudan.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The order number sent to the detail screen comes from the row's BG_PO field.
                String currentrkdh = rukuList.get(position).getBG_PO();

                // Without a chosen warehouse the tap shows a toast and does nothing else: no
                // selection change and no navigation.
                if (!positionData.containsKey(CANGKU)) {
                    showToast("请选择入库仓库！", Toast.LENGTH_LONG);
                    return;
                }

                // The log lines are written only when the tapped row differs from the one already
                // marked.
                if (position != currentCkdhIndex) {
                    currentCkdhIndex = position;
                    agentRukuAdapter.notifyDataSetChanged();
                    Log.i(TAG, "当前选择出库单item：" + currentCkdhIndex);
                    Log.i(TAG, "出库单号：" + currentrkdh);
                }

                currentCkdhIndex = position;
                agentRukuAdapter.notifyDataSetChanged();

                HankookLog.info(LogTag, "入库单详细信息：" + rukuList.get(position).toString());
                // Carries the tapped row's plant, order number, item, material and quantity
                // fields, plus the chosen warehouse, to the detail screen under the keys declared
                // above.
                Bundle bundle = new Bundle();
                bundle.putString(GONGCHANG, rukuList.get(position).getBG_PLANT());
                bundle.putString(RKDH, currentrkdh);
                bundle.putString(ITEM, rukuList.get(currentCkdhIndex).getBG_ITEM());
                bundle.putString(METARIAL, rukuList.get(currentCkdhIndex).getBG_MATERIAL());
                bundle.putString(MIAOSHU, rukuList.get(currentCkdhIndex).getBG_QTY());
                bundle.putString(CANGKU, positionData.get(CANGKU));
                // 跳转至新品入库详细界面
                startSubActivity(PDANewDirectRukuDetailNoPicActivity.class, bundle);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });

        // 切换日期查询与单号查询
        fangdatishi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible panel decides the query mode: the date panel means a date query, and
                // the number panel means an order-number query. Each switch empties the list so
                // results from one mode are not left on screen under the other.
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

    // 查询入库单按钮
    public void AgentClickQuery(View view) {
        // In number mode the trimmed input must be at least 5 characters; for example "1234" is
        // rejected with a toast and no request is sent.
        if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {// 单号查询
            String rkd = et_agent_ruku_ckdh.getText().toString().trim();
            if ("".equals(rkd) || rkd.length() < 5) {
                showToast("请输入入库单号", Toast.LENGTH_LONG);
                return;
            }
        }
        // Cleared before the request so the old highlight does not land on a row of the new result
        // list.
        currentCkdhIndex = -1;
        AgentGuigeList.clear();
        // Both dates are converted even in number mode; queryRukudan then ignores them and sends
        // rkdh instead.
        String datastart = Tools.getDate(et_ruku_date_start.getText().toString().trim());
        String dataend = Tools.getDate(et_ruku_date_end.getText().toString().trim());
        queryRukudan(datastart, dataend);
    }

    /**
     * 查询入库单
     */
    private void queryRukudan(final String start, final String end) {
        // Not cancelable, so the user cannot start a second query; both Volley callbacks dismiss
        // it, and without that the screen would stay blocked.
        pd = new ProgressDialog(this);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();

        String factoryRukuUrl = Constants.URL_Ruku_Query;
        StringBuffer factoryRukuParam = new StringBuffer();
        try {
            // Every value is URL-encoded as UTF-8, which Java always supports, so the catch below
            // is only there to satisfy the checked exception.
            factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
            factoryRukuParam.append("&tag=" + URLEncoder.encode("1", "UTF-8"));
            factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
            factoryRukuParam.append("&mac=");
            factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
            // Checks the same visibility test as AgentClickQuery. Number mode sends only rkdh, and
            // date mode sends startDate and endDate, so a request never carries both.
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
        // With no method argument, Volley's StringRequest sends a GET, so all parameters travel in
        // this query string.
        String url = factoryRukuUrl + "?" + factoryRukuParam.toString();
        StringRequest stringRequest = new StringRequest(url, new Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                Log.i(TAG, "volley==================" + response);
                factoryRuku(response);
                // Needed because the success path of factoryRuku refills rukuList without
                // notifying the adapter itself.
                agentRukuAdapter.notifyDataSetChanged();
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        });
        // Sets a 5-second timeout with Volley's default retry count; with a backoff multiplier of
        // 1.0, Volley adds the full current timeout on each retry, so one retry waits 10 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        // Response caching is turned off so every query reaches the server and never shows stale
        // orders.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    // 入库单
    public void factoryRuku(String result) {
        try {
            // Expects an object with "status" and "data". If either key is missing, or the JSON
            // cannot be parsed, the catch leaves rukuList and the input box as they were.
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");
            if ("success".equals(status)) {
                // Treats a null, empty or "[]" data value as no results, so an empty array shows
                // the "no orders" toast instead of a blank list.
                if (data != null && !"".equals(data) && !"[]".equals(data)) {
                    JSONArray resultArray = new JSONArray(data);
                    // Cleared before the loop so rows from the previous query never mix with the
                    // new ones.
                    rukuList.clear();
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resJsonObject = resultArray.getJSONObject(i);
                        // Each array element is re-serialized and mapped by Gson into a BGRuKuDan;
                        // its field names must match the server's JSON keys.
                        BGRuKuDan ruKuDan = gson.fromJson(resJsonObject.toString(), BGRuKuDan.class);
                        rukuList.add(ruKuDan);
                    }
                    String datastart = et_ruku_date_start.getText().toString().trim();
                    String dataend = et_ruku_date_end.getText().toString().trim();
                    HankookLog.info(LogTag, "查询入库单，"
                            + datastart + "到" + dataend + " " + mACache.getAsString(FACTORY_CODE) + " 共 " + rukuList.size() + " 条入库单！");
                } else {
                    rukuList.clear();
                    agentRukuAdapter.notifyDataSetChanged();
                    showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
                    String datastart = et_ruku_date_start.getText().toString().trim();
                    String dataend = et_ruku_date_end.getText().toString().trim();
                    HankookLog.info(LogTag, "查询入库单，" + datastart + "到" + dataend + " " + mACache.getAsString(FACTORY_CODE));
                    et_agent_ruku_ckdh.setText("");
                }
            } else {
                // On a non-success status the server's data text is shown directly as the error
                // message.
                showToast(data, Toast.LENGTH_SHORT);
                rukuList.clear();
                agentRukuAdapter.notifyDataSetChanged();
            }
            // Runs after every parsed response, whatever the status, so the order-number box is
            // always empty for the next lookup.
            et_agent_ruku_ckdh.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Resetting here matters because the index is static; without it, the next time this
        // screen opened the old row would still be marked.
        if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回时当前选中的出库单置为-1
            currentCkdhIndex = -1;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class etReqDate implements OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int viewId = v.getId();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DateTimePickerDialog dialog = new DateTimePickerDialog(
                        BGNewDirectRKNoPicActivity.this, System.currentTimeMillis());
                dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
                    @Override
                    public void OnDateTimeSet(AlertDialog dialog, long date) {
                        if (viewId == R.id.et_agent_date_start) {
                            et_ruku_date_start.setText(Utils.getStringDate(date));
                        } else if (viewId == R.id.et_agent_date_end) {
                            et_ruku_date_end.setText(Utils.getStringDate(date));
                        }
                    }
                });
                dialog.show();
            }
            return false;
        }
    }
}
