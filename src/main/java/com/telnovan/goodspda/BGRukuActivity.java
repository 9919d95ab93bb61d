/*
 * Lists stock-in documents fetched from Constants.URL_Ruku_Query, either by a date range or by a
 * document number, with the fangdatishi label switching between the two search panels. Tapping a
 * row stores its plant, document number and item in the shared bundle. If the row's material is
 * usable, the row's values open PDABGRukuDetailActivity directly; otherwise a dialog asks for a BG
 * number, a second query (tag 5) resolves it, and its result opens the same screen. Both queries
 * show a non-cancelable progress dialog that both Volley callbacks dismiss. The static
 * currentCkdhIndex tracks the selected row and is reset to -1 by a new search and by the back key.
 */
package com.telnovan.goodspda;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import com.telnovan.goodspda.adapter.AgentRukuListAdapter;
import com.telnovan.goodspda.bean.BGRuKuDan;
import com.telnovan.goodspda.bean.BgMasterSapBgno;
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGRukuActivity extends BaseActivity {
    /**
     * Prefix passed to HankookLog so entries from this screen can be grouped.
     */
    private static String LogTag = "BG入库：";
    private static String TAG = BGRukuActivity.class.getSimpleName();

    private Button iv_back;
    private TextView fangdatishi;
    private TextView title_tv;
    private TextView et_ruku_date_start;
    private TextView et_ruku_date_end;
    private TextView tv_departname;
    private TextView tv_deviceid;
    private ListView lv_rukudan;
    /**
     * Backing list handed to the adapter once in initEvent; it is always cleared and refilled in
     * place, never replaced, so the adapter keeps seeing it after notifyDataSetChanged.
     */
    private List<BGRuKuDan> rukuList = new ArrayList<>();
    private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<>();
    private AgentRukuListAdapter agentRukuAdapter;
    /**
     * Static and public, so the selection outlives this instance; -1 means no row is selected.
     */
    public static int currentCkdhIndex = -1;
    /**
     * One bundle is reused for every tap, so keys from an earlier row stay until overwritten;
     * "metarial" and "miaoshu" are set only on the paths that open the detail screen.
     */
    Bundle bundle = new Bundle();
    private LinearLayout ll_chaxun_data;
    private LinearLayout ll_chaxun_ckd;
    private EditText et_agent_ruku_ckdh;

    /**
     * Material number of the tapped row, or the one returned by the BG lookup; bgdetail is filled
     * only by that lookup.
     */
    private String bg;
    private String bgdetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry and pans rather than resizes the layout when it
        // opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_bg_ruku);

        // Cleared on each creation, so no material carries over from an earlier visit.
        bg = "";
        bgdetail = "";

        initView();
        initEvent();
    }

    private Dialog m_dialog;

    /**
     * Binds the views and pre-fills the header from mACache and the search range from
     * Tools.getLastDate to Tools.getCurrentDate.
     */
    private void initView() {
        title_tv = (TextView) findViewById(R.id.titleName);
        et_ruku_date_start = (TextView) findViewById(R.id.et_agent_date_start);
        et_ruku_date_end = (TextView) findViewById(R.id.et_agent_date_end);
        lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
        tv_departname = (TextView) findViewById(R.id.tv_departName);
        tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
        iv_back = (Button) findViewById(R.id.back);
        fangdatishi = (TextView) findViewById(R.id.fangdatishi);
        ll_chaxun_data = (LinearLayout) findViewById(R.id.agent_ll_chaxun_data);
        ll_chaxun_ckd = (LinearLayout) findViewById(R.id.agent_ll_chaxun_ckd);
        et_agent_ruku_ckdh = (EditText) findViewById(R.id.et_agent_ruku_ckdh);

        // Makes the mode toggle visible; the date panel is treated as the starting mode.
        fangdatishi.setVisibility(View.VISIBLE);

        title_tv.setText("新品中央入库");

        // The same cached FACTORY_CODE is later sent as the plant parameter of both queries.
        tv_departname.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceid.setText(mACache.getAsString(CODE));
        et_ruku_date_start.setText(Tools.getLastDate());
        et_ruku_date_end.setText(Tools.getCurrentDate());
    }

    private void initEvent() {
        // TYPE_NULL keeps the soft keyboard from opening, so dates change only through the
        // showDate picker opened on click.
        et_ruku_date_start.setInputType(InputType.TYPE_NULL);
        et_ruku_date_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(BGRukuActivity.this, et_ruku_date_start);
            }
        });
        // Returning false leaves the touch unconsumed, so the click listener above still fires.
        et_ruku_date_start.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        et_ruku_date_end.setInputType(InputType.TYPE_NULL);
        et_ruku_date_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDate(BGRukuActivity.this, et_ruku_date_end);
            }
        });

        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        // The adapter wraps the same rukuList instance that factoryRuku refills.
        agentRukuAdapter = new AgentRukuListAdapter(this, rukuList);
        lv_rukudan.setAdapter(agentRukuAdapter);
        lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes rukuList directly, so the list must not change between the
                // redraw and this tap.
                String currentrkdh = rukuList.get(position).getBG_PO();
                if (position != currentCkdhIndex) {
                    currentCkdhIndex = position;
                    agentRukuAdapter.notifyDataSetChanged();
                }
                // Whatever the earlier check did, the selection always ends at this position and
                // the list is redrawn.
                currentCkdhIndex = position;
                agentRukuAdapter.notifyDataSetChanged();
                bg = rukuList.get(currentCkdhIndex).getBG_MATERIAL();
                HankookLog.info(LogTag, "入库单详细信息：" + rukuList.get(position).toString());
                bundle.putString("gongchang", rukuList.get(position).getBG_PLANT());
                bundle.putString("rkdh", currentrkdh);
                bundle.putString("item", rukuList.get(currentCkdhIndex).getBG_ITEM());
                // A null material, or fewer than 5 characters after trimming, sends the user to
                // the BG dialog; for example "AB12" has 4 characters and opens the dialog. This
                // matches the dialog's own length check of more than 4.
                if (bg == null || bg.trim().length() < 5) {
                    addBG();
                } else {
                    bundle.putString("metarial", bg);
                    // On this path "miaoshu" carries the row's BG_QTY, whereas the lookup path
                    // puts the description text under the same key.
                    bundle.putString("miaoshu", rukuList.get(currentCkdhIndex).getBG_QTY());
                    startSubActivity(PDABGRukuDetailActivity.class, bundle);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
        });

        // Switching modes clears the results so a list from one mode is never shown under the
        // other mode's search fields.
        fangdatishi.setOnClickListener(new View.OnClickListener() {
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
     * Shows a dialog for entering a BG number. OK runs the number lookup only when the input is
     * long enough, and the dialog closes in every case; Cancel and taps outside just close it.
     */
    public void addBG() {
        m_dialog = new Dialog(this);
        m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_dialog.setCanceledOnTouchOutside(true);
        View m_view = LayoutInflater.from(this).inflate(R.layout.dialog_myaddbg, null);
        Button m_btnOk = (Button) m_view.findViewById(R.id.button2);
        Button m_btnCancel = (Button) m_view.findViewById(R.id.button);
        final EditText addbg = (EditText) m_view.findViewById(R.id.et_addbg);

        m_btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tmpbg = addbg.getText().toString();
                // The input is trimmed before counting, so "  12345 " counts as 5 characters and
                // is queried, while "1234" only shows a toast.
                if (tmpbg.trim().length() > 4) {
                    queryRukudan(tmpbg);
                } else {
                    Toast.makeText(BGRukuActivity.this, "填写的BG号不规范", Toast.LENGTH_SHORT).show();
                }
                m_dialog.dismiss();
            }
        });
        m_btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dialog.dismiss();
            }
        });
        m_dialog.setContentView(m_view);
        m_dialog.getWindow().setGravity(Gravity.CENTER);
        m_dialog.show();
    }

    /**
     * BG number lookup sent with tag 5. It parses its own response instead of calling factoryRuku,
     * leaves rukuList untouched and, on success, goes straight to the detail screen with the
     * bundle filled by the earlier row tap.
     */
    private void queryRukudan(String code) {
        pd = new ProgressDialog(this);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();

        String factoryRukuUrl = Constants.URL_Ruku_Query;
        StringBuffer factoryRukuParam = new StringBuffer();
        try {
            // Both queries send type 503 and differ in the tag value and in the filter parameters
            // that follow.
            factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
            factoryRukuParam.append("&tag=" + URLEncoder.encode("5", "UTF-8"));
            factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
            factoryRukuParam.append("&mac=");
            factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
            factoryRukuParam.append("&rkdh=");
            factoryRukuParam.append(URLEncoder.encode(code.trim(), "UTF-8"));


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = factoryRukuUrl + "?" + factoryRukuParam.toString();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the progress dialog closes even when the JSON cannot
                // be read.
                pd.dismiss();
                try {
                    JSONObject allresult = new JSONObject(response);
                    String status = allresult.getString("status");
                    String data = allresult.getString("data");
                    if ("success".equals(status)) {
                        if (data != null && !"".equals(data) && !"[]".equals(data)) {
                            JSONArray resultArray = new JSONArray(data);
                            // Each element overwrites bg and bgdetail, so with several records the
                            // last one wins; with two, the second's matnr and txz01 are used.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject resJsonObject = resultArray.getJSONObject(i);
                                BgMasterSapBgno ruKuDan =
                                        gson.fromJson(resJsonObject.toString(), BgMasterSapBgno.class);
                                bg = ruKuDan.getMatnr();
                                bgdetail = ruKuDan.getTxz01();
                            }
                            // The material is upper-cased before being handed to the detail
                            // screen.
                            bundle.putString("metarial", bg.toUpperCase());
                            bundle.putString("miaoshu", bgdetail);
                            startSubActivity(PDABGRukuDetailActivity.class, bundle);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                        } else {
                            showToast("没有入库单信息!", Toast.LENGTH_SHORT);
                        }
                    } else {
                        // On a non-success status the server's data text is shown as the message.
                        showToast(data, Toast.LENGTH_SHORT);
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed; the user sees nothing beyond the progress
                    // dialog closing.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        });
        //设置连接超时5秒，失败重试一次
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        //设置不需要缓存
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }


    /**
     * Search action. In number mode it refuses input shorter than 5 trimmed characters; in date
     * mode the dates are not validated here. It clears the selection before querying so the old
     * index cannot point into the new list.
     */
    public void AgentClickQuery(View view) {
        if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
            String rkd = et_agent_ruku_ckdh.getText().toString().trim();
            if ("".equals(rkd) || rkd.length() < 5) {
                showToast("请输入入库单号", Toast.LENGTH_LONG);
                return;
            }
        }
        currentCkdhIndex = -1;
        AgentGuigeList.clear();
        // Both dates are converted even in number mode, where queryRukudan ignores them.
        String datastart = Tools.getDate(et_ruku_date_start.getText().toString().trim());
        String dataend = Tools.getDate(et_ruku_date_end.getText().toString().trim());
        queryRukudan(datastart, dataend);
    }


    /**
     * List query sent with tag 1. Whether the number panel is visible decides whether it sends
     * rkdh or startDate and endDate, so the panel state must not change between the click and this
     * call.
     */
    private void queryRukudan(String start, String end) {
        pd = new ProgressDialog(this);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();

        String factoryRukuUrl = Constants.URL_Ruku_Query;
        StringBuffer factoryRukuParam = new StringBuffer();
        try {
            factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
            factoryRukuParam.append("&tag=" + URLEncoder.encode("1", "UTF-8"));
            factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
            factoryRukuParam.append("&mac=");
            factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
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
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                // factoryRuku only edits the list on success, so this redraw shows the new rows.
                factoryRuku(response);
                agentRukuAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        });
        //设置连接超时5秒，失败重试一次
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 1, 1.0f));
        //设置不需要缓存
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }


    /**
     * Applies a list response. On success with data the list is replaced with the parsed rows;
     * with empty data or a failure status the list is emptied and a toast shown. The number field
     * is cleared afterwards unless the JSON fails to parse.
     */
    public void factoryRuku(String result) {
        try {
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");
            if ("success".equals(status)) {
                if (data != null && !"".equals(data) && !"[]".equals(data)) {
                    JSONArray resultArray = new JSONArray(data);
                    // The JSONArray is built before clearing, so malformed data throws first and
                    // leaves the previous results in place.
                    rukuList.clear();
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resJsonObject = resultArray.getJSONObject(i);
                        BGRuKuDan ruKuDan = gson.fromJson(resJsonObject.toString(), BGRuKuDan.class);
                        rukuList.add(ruKuDan);
                    }
                } else {
                    rukuList.clear();
                    et_agent_ruku_ckdh.setText("");
                    agentRukuAdapter.notifyDataSetChanged();
                    showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
                    // Logs the dates as shown on screen, not the Tools.getDate values that were
                    // sent.
                    String datastart = et_ruku_date_start.getText().toString().trim();
                    String dataend = et_ruku_date_end.getText().toString().trim();
                    HankookLog.info(LogTag, "查询入库单，" + datastart + "到" + dataend + " " + mACache.getAsString(FACTORY_CODE));
                }
            } else {
                rukuList.clear();
                agentRukuAdapter.notifyDataSetChanged();
                showToast(data, Toast.LENGTH_SHORT);
            }
            // Runs after every parsed response, so a searched number never stays in the field.
            et_agent_ruku_ckdh.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Clears the static selection so the next visit starts with no row marked; the default
            // back handling still runs below.
            currentCkdhIndex = -1;
        }

        return super.onKeyDown(keyCode, event);
    }
}
