/*
 * Looks up repair-goods inbound records for the number typed into the field and lists them;
 * tapping a row opens a detail screen. AgentClickQuery checks the input, clears the selection and
 * calls queryRukudan, which sends a GET through the shared request queue behind a progress dialog.
 * The success callback passes the body to factoryRuku, which refills rukuList in place, and then
 * refreshes the adapter. The selected row is kept in the static currentCkdhIndex: a new query and
 * the back key set it to -1, and a row click sets it before that row is read.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.XiuliRukuListAdapter;
import com.telnovan.goodspda.bean.BgMasterSapBgno;
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：修理品入库 <br>
 */
public class FixActivity extends BaseActivity {

    private EditText et_agent_ruku_ckdh;
    private ListView lv_rukudan;
    private Button iv_back;
    private TextView title_tv;
    private TextView tv_departname;
    private TextView tv_deviceid;
    private static String TAG = BGRukuActivity.class.getSimpleName();
    private static String LogTag = "修理品入库：";
    /**
     * Public and static, so it outlives any one activity instance and other classes can read it.
     * -1 means no row is selected.
     */
    public static int currentCkdhIndex = -1;
    private XiuliRukuListAdapter agentRukuAdapter;

    /**
     * This same instance is handed to the adapter in initEvent, so it is always cleared and
     * refilled, never reassigned. A new list object would leave the adapter showing the old rows.
     */
    private List<BgMasterSapBgno> rukuList = new ArrayList<BgMasterSapBgno>();
    private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<Factory_Delivery_Detail>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays hidden when the screen opens, and the window pans instead of resizing
        // when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_fix);
        initView();
        initEvent();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.titlename);
        lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
        tv_departname = (TextView) findViewById(R.id.tv_departName);
        tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
        iv_back = (Button) findViewById(R.id.btn_exit);
        et_agent_ruku_ckdh = (EditText) findViewById(R.id.et_agent_ruku_ckdh);
        title_tv.setText("新品修理入库");
        tv_departname.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceid.setText(mACache.getAsString(CODE));
        // The number field takes focus so typed input lands there, while the keyboard is closed
        // straight away.
        et_agent_ruku_ckdh.requestFocus();
        Utils.closeKeybord(et_agent_ruku_ckdh, this);
    }

    private void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        agentRukuAdapter = new XiuliRukuListAdapter(this, rukuList);
        lv_rukudan.setAdapter(agentRukuAdapter);
        lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Every row sends this same fixed number and item "10" to the detail screen. Only
                // the material and description come from the tapped row.
                String currentrkdh ="8000000000";
                if (position != currentCkdhIndex) {
                    currentCkdhIndex = position;
                    agentRukuAdapter.notifyDataSetChanged();
                }
                currentCkdhIndex = position;
                agentRukuAdapter.notifyDataSetChanged();
                HankookLog.info(LogTag, "入库单详细信息：" + rukuList.get(position).toString());
                Bundle bundle = new Bundle();
                bundle.putString("gongchang", Constants.FACTORYCODE);
                bundle.putString("rkdh", currentrkdh);
                bundle.putString("item", "10");
                // currentCkdhIndex was just set to position, so this reads the tapped row.
                bundle.putString("metarial", rukuList.get(currentCkdhIndex).getMatnr());
                bundle.putString("miaoshu", rukuList.get(currentCkdhIndex).getTxz01());
                startSubActivity(PDAFixRukuDetailActivity.class, bundle);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute needs. Trimmed
     * input shorter than five characters is rejected: "1234" only shows the toast, while "12345"
     * starts a query. An empty string is also caught by the length test.
     */
    public void AgentClickQuery(View view) {
        String rkd = et_agent_ruku_ckdh.getText().toString().trim();
        if ("".equals(rkd) || rkd.length() < 5) {
            showToast("请输入规格编号", Toast.LENGTH_LONG);
        } else {
            currentCkdhIndex = -1;
            AgentGuigeList.clear();
            Utils.closeKeybord(view, this);
            queryRukudan();
        }
    }

    private void queryRukudan() {
        // Not cancelable, so the screen stays blocked until one of the two callbacks dismisses it.
        pd = new ProgressDialog(FixActivity.this);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();

        String factoryRukuUrl = Constants.URL_Ruku_Query;
        StringBuffer factoryRukuParam = new StringBuffer();
        try {
            // Each value is URL-encoded as a query parameter. If encoding throws, the stack trace
            // is printed and the request is still sent with whatever parameters were appended
            // before the failure.
            factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
            factoryRukuParam.append("&tag=" + URLEncoder.encode("5", "UTF-8"));
            factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
            factoryRukuParam.append("&mac=");
            factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
            factoryRukuParam.append("&rkdh=");
            factoryRukuParam.append(URLEncoder.encode(et_agent_ruku_ckdh.getText().toString().trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        String url = factoryRukuUrl + "?" + factoryRukuParam.toString();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        factoryRuku(response);
                        agentRukuAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        }
        );
        // 5000 ms timeout, one retry and a backoff multiplier of 1.0, so the retry also waits 5000
        // ms. That allows at most two attempts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                1,
                1.0f
        ));
        // Caching is off, so every query goes to the server instead of reusing an earlier
        // response.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects a JSON object with string fields status and data, where data holds a JSON array as
     * text. On success each element is mapped with gson into a BgMasterSapBgno, and the caller
     * refreshes the adapter afterwards. A missing key or malformed JSON prints the trace, shows a
     * toast and leaves the list as it was.
     */
    public void factoryRuku(String result) {
        JSONObject allresult;
        try {
            allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");
            if ("success".equals(status)) {
                // An empty string or "[]" counts as no records, so the list is cleared and a toast
                // is shown instead of parsing.
                if (data != null && !"".equals(data) && !"[]".equals(data)) {
                    JSONArray resultArray = new JSONArray(data);
                    // Clearing only once parsing has begun means a bad response does not wipe the
                    // previous results.
                    rukuList.clear();
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resJsonObject = resultArray.getJSONObject(i);
                        BgMasterSapBgno ruKuDan = gson.fromJson(resJsonObject.toString(), BgMasterSapBgno.class);
                        rukuList.add(ruKuDan);
                    }
                } else {
                    rukuList.clear();
                    agentRukuAdapter.notifyDataSetChanged();
                    showToast("无此时间段的入库单信息!", Toast.LENGTH_SHORT);
                }
            } else {
                rukuList.clear();
                agentRukuAdapter.notifyDataSetChanged();
                // When status is not success, data is shown to the user as the error message.
                showToast(data, Toast.LENGTH_SHORT);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
        }

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The static selection would otherwise carry over to the next time this screen opens,
            // so back resets it to -1 before normal back handling runs.
            currentCkdhIndex = -1;
        }
        return super.onKeyDown(keyCode, event);
    }
}
