/*
 * Looks up goods-receipt documents (入库单), either by a date range or by a typed document number,
 * and shows them in a list. When a row is tapped, it sends a modify request that ties the barcode
 * from the launching Intent to that row's PO, material and item. onCreate sets up the views,
 * listeners, a vibrator and a media player that is preloaded with an asset sound. AgentClickQuery
 * resets the selection and calls queryRukudan, which sends a Volley request; factoryRuku then
 * refills rukuList, the list the adapter draws from. The visibility of ll_chaxun_ckd is the shared
 * mode flag: it decides both the input check and which parameters the query carries.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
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
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.common.Utils;
import com.telnovan.goodspda.view.DateTimePickerDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGModifyInfoOKActivity extends BaseActivity {
    /**
     * Rows of the latest query result. The adapter is built on this same list object, so it is
     * always cleared and refilled in place and never reassigned.
     */
    private List<BGRuKuDan> rukuList = new ArrayList<BGRuKuDan>();
    /**
     * Cleared at the start of every query by AgentClickQuery.
     */
    private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<>();
    private AgentRukuListAdapter agentRukuAdapter;
    private ListView lv_rukudan;
    private TextView et_ruku_date_start, et_ruku_date_end;
    private Button btn_modifyok_query, btn_agent_chaxun, btn_wuliu_ruku_searchckd;
    private TextView title_tv, tv_departname, tv_deviceid;
    private Button iv_back;
    private LinearLayout ll_chaxun_data, ll_chaxun_ckd;
    private EditText et_agent_ruku_ckdh;
    /**
     * Position of the selected row, where -1 means no row is selected. Being public static, it
     * outlives this activity instance, so the back key and each new query reset it to -1.
     */
    public static int currentCkdhIndex = -1;
    private TextView fangdatishi;
    /**
     * Replaced in onCreate by the launching Intent's extras, whose "barcode" string is sent with
     * every modify request.
     */
    Bundle bundle = new Bundle();
    private MediaPlayer mediaPlayer;
    private Vibrator mVibrator;
    /**
     * Tag used for HankookLog entries, while TAG is used for plain Log calls.
     */
    private static String LogTag = "BG入库：";
    private static String TAG = BGModifyInfoOKActivity.class.getSimpleName();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens and pans the window rather than
        // resizing it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_bg_ruku_modify);
        initView();
        initEvent();
        //振动
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        // 音频文件
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // If the asset cannot be opened, the descriptor stays null, so setDataSource below
            // throws and the catch leaves the player unprepared.
            assetFileDescriptor = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        //初始化
        mediaPlayer = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // Prepared synchronously here so that the start() calls in modifyInfo can play the
            // sound at once.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //获取条码信息
        bundle = getIntent().getExtras();
    }

    private void initView() {
        title_tv = (TextView) findViewById(R.id.titleName);
        et_ruku_date_start = (TextView) findViewById(R.id.et_agent_date_start);
        et_ruku_date_end = (TextView) findViewById(R.id.et_agent_date_end);
        lv_rukudan = (ListView) findViewById(R.id.lv_agentruku_rukudan);
        tv_departname = (TextView) findViewById(R.id.tv_departName);
        tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
        iv_back = (Button) findViewById(R.id.back);
        ll_chaxun_data = (LinearLayout) findViewById(R.id.agent_ll_chaxun_data);
        ll_chaxun_ckd = (LinearLayout) findViewById(R.id.agent_ll_chaxun_ckd);
        et_agent_ruku_ckdh = (EditText) findViewById(R.id.et_agent_ruku_ckdh);
        btn_modifyok_query = (Button) findViewById(R.id.btn_modifyok_query);
        btn_agent_chaxun = (Button) findViewById(R.id.btn_agent_chaxun);
        btn_wuliu_ruku_searchckd = (Button) findViewById(R.id.btn_wuliu_ruku_searchckd);
        title_tv.setText("新品信息确认");
        tv_departname.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceid.setText(mACache.getAsString(CODE));
        // The default range runs from Tools.getLastDate() to today, so a date query can be made
        // without picking dates first.
        et_ruku_date_start.setText(Tools.getLastDate());
        et_ruku_date_end.setText(Tools.getCurrentDate());

    }

    private void initEvent() {
        //查询入库单号——给日期选择事件注册
        et_ruku_date_start.setInputType(InputType.TYPE_NULL);
        et_ruku_date_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDate(BGModifyInfoOKActivity.this, et_ruku_date_start);
            }
        });
        et_ruku_date_end.setInputType(InputType.TYPE_NULL);
        et_ruku_date_end.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDate(BGModifyInfoOKActivity.this, et_ruku_date_end);
            }
        });
        //返回按钮
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });

        //查询方式切换按钮 事件
        btn_modifyok_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between date mode and number mode; the button label always names the
                // mode the next tap will switch to.
                if (ll_chaxun_data.getVisibility() == View.VISIBLE) {
                    //切换到按入库单号查询
                    btn_modifyok_query.setText("日期查询");
                    ll_chaxun_data.setVisibility(View.GONE);
                    ll_chaxun_ckd.setVisibility(View.VISIBLE);
                    btn_agent_chaxun.setVisibility(View.GONE);
                    btn_wuliu_ruku_searchckd.setVisibility(View.VISIBLE);
                    // Rows found in one mode are dropped on switching, and the adapter must be
                    // told, or it would keep drawing the old rows.
                    rukuList.clear();
                    agentRukuAdapter.notifyDataSetChanged();
                } else {
                    //切换到按日期查询
                    btn_modifyok_query.setText("入库单查询");
                    ll_chaxun_data.setVisibility(View.VISIBLE);
                    btn_agent_chaxun.setVisibility(View.VISIBLE);
                    btn_wuliu_ruku_searchckd.setVisibility(View.GONE);
                    ll_chaxun_ckd.setVisibility(View.GONE);
                    rukuList.clear();
                    agentRukuAdapter.notifyDataSetChanged();
                }
            }
        });

        //入库单列表
        agentRukuAdapter = new AgentRukuListAdapter(this, rukuList);
        lv_rukudan.setAdapter(agentRukuAdapter);
        lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's BG_PO is sent as the poid parameter of the modify request.
                final String currentrkdh = rukuList.get(position).getBG_PO();

                // Redraws only when the selection moves, but the lines below repeat the assignment
                // and redraw on every tap, so tapping the same row again still redraws it and
                // sends another modify request.
                if (position != currentCkdhIndex) {
                    currentCkdhIndex = position;
                    agentRukuAdapter.notifyDataSetChanged();
                    Log.i(TAG, "当前选择出库单item：" + currentCkdhIndex);
                    Log.i(TAG, "出库单号：" + currentrkdh);
                }
                currentCkdhIndex = position;
                agentRukuAdapter.notifyDataSetChanged();

                HankookLog.info(LogTag,"入库单详细信息："+rukuList.get(position).toString());

                String barcode = bundle.getString("barcode");
                // currentCkdhIndex equals position at this point, so material and item come from
                // the tapped row.
                modifyInfo(barcode, currentrkdh, rukuList.get(currentCkdhIndex).getBG_MATERIAL(),rukuList.get(currentCkdhIndex).getBG_ITEM());
            }
        });
    }

    public void AgentClickQuery(View v) {
        if (ll_chaxun_ckd.getVisibility() == View.VISIBLE) {
            String rkd = et_agent_ruku_ckdh.getText().toString().trim();
            // Applies only in number mode: the trimmed input must be at least 5 characters long,
            // so both "" and "1234" are rejected with a toast and no request is sent.
            if ("".equals(rkd) || rkd.length() < 5) {
                showToast("请输入入库单号", Toast.LENGTH_LONG);
                return;
            }
        }

        // Clears the old selection so that it cannot point into the list that the new query will
        // bring back.
        currentCkdhIndex = -1;

        AgentGuigeList.clear();

        // The dates are always converted and passed on, even in number mode, where queryRukudan
        // does not use them.
        String datastart = Tools.getDate(et_ruku_date_start.getText().toString().trim());
        String dataend = Tools.getDate(et_ruku_date_end.getText().toString().trim());

        queryRukudan(datastart, dataend);

    }


    //修改信息
    private void modifyInfo(String barcode, String poid, String mntr,String item) {
        // pd is a shared dialog field; a new non-cancelable one is shown for each request and is
        // dismissed by either the response or the error listener.
        pd = new ProgressDialog(BGModifyInfoOKActivity.this);
        pd.setMessage("正在修改中，请稍候...");
        pd.setCancelable(false);
        pd.show();

        String rukuSaveUrl = Constants.URL_Ruku_Barcode;
        // Values are appended as they are, with no URL encoding; position and targetdepart are
        // always sent empty.
        String rukuParam = "type=504"
                +"&mac="+mACache.getAsString(MAC)
                +"&departcode="+mACache.getAsString(FACTORY_CODE)
                +"&dcode="+mACache.getAsString(CODE)
                +"&tag=7"+"&barcode="+barcode
                +"&poid="+poid
                +"&item="+item
                +"&material="+mntr
                +"&position="+""
                +"&targetdepart="+"";
        String url = rukuSaveUrl+"?"+rukuParam;

        StringRequest stringRequest = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed first, so the dialog closes on every path, including empty replies and
                // JSON errors.
                pd.dismiss();
                if(response != null && !"".equals(response)){

                    HankookLog.info(LogTag,"修改新品信息返回信息："+response);

                    JSONObject allresult = null;
                    try {
                        allresult = new JSONObject(response);
                        String status = allresult.getString("status");
                        String data = allresult.getString("data");
                        // Only a "success" status makes data be parsed as a nested JSON object;
                        // any other status shows a generic failure toast.
                        if("success".equals(status)){
                            pd.dismiss();
                            JSONObject datajson = new JSONObject(data);
                            // The msg value is read and then dropped, but getString still throws
                            // if it is missing, which sends control to the catch before any
                            // feedback is given.
                            datajson.getString("msg");
                            String addnumber = datajson.getString("addnumber");
                            String showMsg = datajson.getString("showMsg");
                            /*声音提示*/
                            int control = Integer.parseInt(showMsg.substring(0,1));
                            switch (control){
                                case 1:
                                    showToast(addnumber,Toast.LENGTH_LONG);
                                    break;
                                case 2:
                                    showToast(addnumber,Toast.LENGTH_LONG);
                                    mediaPlayer.start();
                                    break;
                                case 3:
                                    showToast(addnumber,Toast.LENGTH_LONG);
                                    mediaPlayer.start();
                                    // Android reads the pattern as delay, on, off, and so on: it
                                    // waits 500 ms, vibrates 200 ms, pauses 500, vibrates 200,
                                    // pauses 500, then vibrates 200. The -1 means the pattern does
                                    // not repeat.
                                    mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                                    break;
                                case 4:
                                    mediaPlayer.start();
                                    mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                                    break;
                                default:
                                    break;
                            }
                        }else{
                            showToast("修改失败！！！！！",Toast.LENGTH_LONG);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    showToast("返回结果为空！！",Toast.LENGTH_LONG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                HankookLog.info(LogTag,"网络异常或者服务器异常!" + error.getMessage());
            }
        });

        // Each attempt times out after 5 s, using Volley's default retry count and backoff;
        // caching is off, so every request goes to the server.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    //查询入库单
    private void queryRukudan(String start, String end) {
        pd = new ProgressDialog(BGModifyInfoOKActivity.this);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();
        String factoryRukuUrl = Constants.URL_Ruku_Query;
        StringBuffer factoryRukuParam = new StringBuffer();
        try {
            //503查询入库单抬头
            factoryRukuParam.append("type=" + URLEncoder.encode("503", "UTF-8"));
            factoryRukuParam.append("&tag=" + URLEncoder.encode("1", "UTF-8"));
            factoryRukuParam.append("&plant=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE), "UTF-8"));
            factoryRukuParam.append("&mac=");
            factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
            // The mode decides the filter: number mode sends only rkdh, and date mode sends
            // startDate and endDate.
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
            public void onResponse(String result) {
                pd.dismiss();
                // factoryRuku does not notify the adapter on the success path, so this call is
                // what redraws the newly filled list.
                factoryRuku(result);
                agentRukuAdapter.notifyDataSetChanged();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        });

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        stringRequest.setShouldCache(false);
        requestQueue.add(stringRequest);
    }

    /**
     * Parses the query response. A success with a non-empty array replaces rukuList, while "",
     * "[]" or a failure status empties it. On failure, data is shown as the message. The number
     * field is cleared whenever parsing gets that far; if the JSON is invalid, the list is left as
     * it was.
     */
    public void factoryRuku(String result) {
        try {
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            String data = allresult.getString("data");
            if ("success".equals(status)) {
                if (data != null && !"".equals(data) && !"[]".equals(data)) {
                    JSONArray resultArray = new JSONArray(data);
                    rukuList.clear();
                    for (int i = 0; i < resultArray.length(); i++) {
                        JSONObject resJsonObject = resultArray.getJSONObject(i);
                        // The gson instance maps each array element to a BGRuKuDan field by field.
                        BGRuKuDan ruKuDan = gson.fromJson(resJsonObject.toString(), BGRuKuDan.class);
                        rukuList.add(ruKuDan);
                    }
                } else {
                    rukuList.clear();
                    agentRukuAdapter.notifyDataSetChanged();
                    showToast("无此时间段的入库单信息", Toast.LENGTH_SHORT);
                    String datastart = et_ruku_date_start.getText().toString().trim();
                    String dataend = et_ruku_date_end.getText().toString().trim();
                    // Logs the date fields and factory code even when the query was made by
                    // document number.
                    HankookLog.info(LogTag, "查询入库单，" + datastart + "到" + dataend + " " + mACache.getAsString(FACTORY_CODE));
                    et_agent_ruku_ckdh.setText("");
                }
            } else {
                showToast(data, Toast.LENGTH_SHORT);
                rukuList.clear();
                agentRukuAdapter.notifyDataSetChanged();

            }
            et_agent_ruku_ckdh.setText("");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 响应手机物理键
     *
     * @param keyCode 按键码
     * @param event   事件
     * @return 父类的处理结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Clears the static selection before the normal back handling finishes the screen, so a
        // later instance does not start with a stale index.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BGModifyInfoOKActivity.currentCkdhIndex = -1;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止播放，播放器留到onDestroy释放
        if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


    /**
     * A touch listener that opens a DateTimePickerDialog set to the current time and writes the
     * formatted date into whichever date field was touched. It returns false, so the touch is not
     * consumed and other handling still runs.
     */
    private class etReqDate implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int viewId = v.getId();

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                DateTimePickerDialog dialog = new DateTimePickerDialog(BGModifyInfoOKActivity.this, System.currentTimeMillis());
                dialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {

                    @Override
                    public void OnDateTimeSet(AlertDialog dialog, long date) {
                        // The id of the touched view, captured before the dialog opens, decides
                        // which of the two date fields receives the picked date.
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
