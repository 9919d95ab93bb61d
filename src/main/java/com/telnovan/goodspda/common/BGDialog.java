/*
 * A dialog that takes a code typed by the user, sends it to a server over Volley together with the
 * plant and MAC values from ACache, and lists the BgMasterSapBgno records returned in a ListView
 * through XiuliRukuListAdapter. onCreate builds the views and binds the adapter to rukuList.
 * AgentClickQuery then checks the input and calls queryRukudan, whose response callback passes the
 * text to factoryRuku to refill that list. AgentClickQuery reads the EditText, so it only works
 * after onCreate has run.
 */
package com.telnovan.goodspda.common;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.XiuliRukuListAdapter;
import com.telnovan.goodspda.api.VolleyUtils;
import com.telnovan.goodspda.bean.BgMasterSapBgno;
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGDialog extends Dialog {


    /**
     * Taken from the VolleyUtils instance built with the application context, so every dialog
     * shares one queue.
     */
    public RequestQueue requestQueue;
    public ACache mACache;
    public ProgressDialog pd;
    private ListView lv_rukudan;
    private Button iv_back;//返回按钮
    private EditText  et_agent_ruku_ckdh;
    private Context context;

    /**
     * The adapter holds this same list object, so it is only changed in place with clear and add.
     * Assigning a new list would leave the adapter showing stale rows.
     */
    private List<BgMasterSapBgno> rukuList = new ArrayList<>();//入库单列表


    private XiuliRukuListAdapter agentRukuAdapter;


    /**
     * This field is static, so every BGDialog shares it and it outlives a dismissed dialog. -1
     * means no row is selected.
     */
    public static int currentCkdhIndex = -1;
    public static Gson gson = new Gson();

    private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<>();


    /**
     * Only the queue and cache are set up here; the views do not exist until onCreate.
     */
    public BGDialog(Context context) {
        super(context);
        this.context=context;
        requestQueue = VolleyUtils.getmInstance(context.getApplicationContext())
                .getRequestQueue();
        mACache= ACache.get(context);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_addbg,null);
        setContentView(view);
        // initView must run before initEvent, because initEvent attaches the adapter to
        // lv_rukudan.
        initView();
        initEvent();
        init();
    }
    private void initView() {
        lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
        iv_back = (Button) findViewById(R.id.btn_exit);
        et_agent_ruku_ckdh = (EditText) findViewById(R.id.et_agent_ruku_ckdh);

        et_agent_ruku_ckdh.requestFocus();
        Utils.closeKeybord(et_agent_ruku_ckdh,context);
    }

    private void initEvent() {
        agentRukuAdapter = new XiuliRukuListAdapter(context, rukuList);
        lv_rukudan.setAdapter(agentRukuAdapter);
        lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String currentrkdh = "8000000000";

                if (position != currentCkdhIndex) {
                    currentCkdhIndex = position;
                    agentRukuAdapter.notifyDataSetChanged();
                }

                currentCkdhIndex = position;
                agentRukuAdapter.notifyDataSetChanged();
                Bundle bundle = new Bundle();
                bundle.putString("gongchang", Constants.FACTORYCODE);
                bundle.putString("rkdh", currentrkdh);
                bundle.putString("item", "10");
                // The clicked position indexes rukuList directly, which works because the adapter
                // draws its rows from that same list.
                bundle.putString("metarial", rukuList.get(currentCkdhIndex).getMatnr());
                bundle.putString("miaoshu", rukuList.get(currentCkdhIndex).getTxz01());
            }
        });
    }

    public void init(){
        getWindow().setGravity(Gravity.CENTER);
    }

    /**
     * Input that is empty or shorter than five characters only shows a toast; for example "1234"
     * is rejected and "12345" is queried. The selection is reset because old row indexes would
     * point into the list that is about to be replaced.
     */
    public void AgentClickQuery(View view) {
        String rkd;
        rkd = et_agent_ruku_ckdh.getText().toString().trim();
        if ("".equals(rkd) || rkd.length() < 5) {
            showToast("请输入规格编号", Toast.LENGTH_LONG);
        } else {
            currentCkdhIndex = -1;
            AgentGuigeList.clear();
            Utils.closeKeybord(view,context);
            queryRukudan();
        }
    }
    /**
     * 查询入库单
     */
    private void queryRukudan() {
        // The progress dialog cannot be cancelled, so both the success and the error callback must
        // dismiss it or the screen stays blocked.
        pd= new ProgressDialog(context);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();
        String factoryRukuUrl = Constants.URL_Ruku_Query;
        StringBuffer factoryRukuParam = new StringBuffer();
        try {
            // Each parameter value is URL-encoded as UTF-8 and joined into a GET query string.
            factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
            factoryRukuParam.append("&tag=" + URLEncoder.encode("5", "UTF-8"));
            factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString("PLANT"), "UTF-8"));
            factoryRukuParam.append("&mac=");
            factoryRukuParam.append(URLEncoder.encode(mACache
                    .getAsString("MAC"), "UTF-8"));
            factoryRukuParam.append("&rkdh=");
            factoryRukuParam.append(URLEncoder.encode(et_agent_ruku_ckdh.getText().toString().trim(), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = factoryRukuUrl + "?" + factoryRukuParam.toString();
        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pd.dismiss();
                //处理获取到的数据
                factoryRuku(response);
                agentRukuAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        });
        // Sets a 5000 ms timeout, one retry and a backoff multiplier of 1. Volley adds timeout ×
        // multiplier before retrying, so the retry waits 10000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                1, 1));
        // Response caching is off, so every query goes to the server.
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Expects an object with "status" and "data" keys. If either key is missing, getString throws
     * a JSONException; it is printed, rukuList is emptied and the server error is shown. When
     * status is not "success", the data text itself is shown as the message.
     */
    public void factoryRuku(String result) {
        try {
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");
            if ("success".equals(status)) {
                if (data == null || "".equals(data) || "[]".equals(data)) {
                    rukuList.clear();
                    agentRukuAdapter.notifyDataSetChanged();
                    showToast("无此时间段的入库单信息!", Toast.LENGTH_SHORT);
                } else {
                    JSONArray resultArray = new JSONArray(data);
                    // The list is cleared before it is refilled, so new results replace the old
                    // ones instead of being appended. The caller refreshes the adapter afterwards.
                    rukuList.clear();
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resJsonObject = resultArray
                                .getJSONObject(i);
                        // Each array element is turned back into a JSON string and mapped by Gson
                        // onto BgMasterSapBgno fields.
                        BgMasterSapBgno ruKuDan = gson.fromJson(
                                resJsonObject.toString(), BgMasterSapBgno.class);
                        rukuList.add(ruKuDan);

                    }
                }
            } else {
                rukuList.clear();
                agentRukuAdapter.notifyDataSetChanged();
                showToast(data, Toast.LENGTH_SHORT);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            rukuList.clear();
            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
        }
    }
    /**
     * time is passed straight through as the Toast duration.
     */
    public void showToast(String message,int time)
    {
        Toast.makeText(context,message,time).show();
    }
}
