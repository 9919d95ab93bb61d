/*
 * Runs one inbound-storage screen: it shows the order, item, material, description and target
 * factory passed in the launching Intent, and loads warehouse locations from the local database
 * for the cached device code. A location must be chosen before the scan button opens
 * CaptureActivity. Each scan comes back through onActivityResult, is length-checked, and is sent
 * as a GET query by myUpload. The Volley response is posted to MyHandler, which passes it to
 * handleResult to fill the status views and give toast, sound or vibration feedback. The media
 * player is built in the first onResume, and it and the database manager are released in
 * onDestroy.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.ClientGmjlDialogAdapter;
import com.telnovan.goodspda.bean.BGRuKuWarehousePosition;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGWarehouseLocation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PDABGRukuNoPicDetailActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = PDABGRukuNoPicDetailActivity.class.getSimpleName();
    private static String LogTag = "BG--PDA入库信息";
    private static int IMAGE_REQUEST_CODE = 1000;
    private Button btn_exit;
    private TextView titlename;
    private TextView tv_departName;
    private TextView tv_deviceId;
    private EditText et_ruku_barcode;
    private ImageButton ib_pz;
    private TextView tv_ruku_ckrq;
    private TextView tv_ruku_zt;
    private TextView tv_ruku_ztcode;
    private TextView tv_ruku_guige;
    private EditText et_barcode;
    private Vibrator mVibrator;
    private MediaPlayer mediaPlayer;
    private HankooktiredbManager dbManager;
    private Button btn_bgruku_scan;
    private TextView bg_ruku_miaoshu;
    private TextView bg_ruku_danhao;
    private TextView bg_ruku_materail;
    private TextView tv_bg_ruku_guige;
    private TextView tv_bg_ruku_cangku;
    private TextView tv_bg_ruku_kuno;
    private Map<String, Uri> imageScan = new HashMap<>();
    /**
     * Holds at most one entry, under the key "positionData", with the selected location ID. The
     * presence of that key gates scanning, and its value is sent as the position parameter.
     */
    private Map<String, String> positionData = new HashMap<>();
    private List<String> judgebarList = new ArrayList<>();
    BGWarehouseLocation bgWarehouseLocation = null;
    /**
     * Read from the launching Intent's extras in initData, shown in the header views, and sent
     * unchanged with every scan request.
     */
    private String rkdh, item, metarial, miaoshu, gongchang;
    /**
     * Locations loaded once in onCreate and shared with the selection dialog's adapter, so a
     * tapped row's position indexes this list directly.
     */
    private ArrayList<BGRuKuWarehousePosition> positionDataBean;
    public ClientGmjlDialogAdapter clientGmjlDialogAdapter;
    /**
     * Constructed with the activity on the thread that creates it, so handleMessage and therefore
     * handleResult run on that thread's looper.
     */
    MyHandler mHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dbManager = new HankooktiredbManager(this);
        // Keeps only the first four characters of the cached factory code, which are later passed
        // to the location dialog; substring throws if the cached value is shorter than four
        // characters.
        factoryCode = mACache.getAsString(FACTORY_CODE).substring(0, 4);
        setContentView(R.layout.pda_activity_storeruku);
        judgebarList.add("_");
        initView();
        initData();
        // Locations are found in two steps: first the warehouses for the cached DCODE, then the
        // locations of those warehouses.
        List<String> ware = dbManager.getWareData(mACache.getAsString(DCODE));
        positionDataBean = dbManager.getWarehouseLocationData(ware);
        // Preselects the first location so scanning works at once; with an empty list no key is
        // set and the scan button keeps showing the toast.
        if (positionDataBean.size() > 0) {
            tv_bg_ruku_kuno.setText(positionDataBean.get(0).toString());
            positionData.put("positionData", positionDataBean.get(0).getLOCATION_ID());
        }
        // et_barcode only displays the last scan result; blocking typing and focus keeps input
        // focus on et_ruku_barcode.
        et_barcode.setInputType(InputType.TYPE_NULL);
        et_barcode.setFocusable(false);//条码输入框禁止获取焦点
        et_barcode.clearFocus();
        et_ruku_barcode.requestFocus();
        //触摸输入框时立即隐藏软键盘
        et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                // Returning false leaves the touch unconsumed, so the EditText still handles it
                // normally once the keyboard is hidden.
                return false;
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        if (mediaPlayer != null) {
            return;
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // An open failure is only printed and the activity continues.
            assetFileDescriptor = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // One player serves the screen from here until onDestroy; onPause only stops its sound.
        mediaPlayer = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            // Preparing synchronously here lets later start() calls play the alert without
            // waiting.
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after every scan, whether it is accepted or rejected, to ready et_ruku_barcode for
     * the next input.
     */
    public void clearData() {
        //清空数据
        et_ruku_barcode.setText("");
        et_ruku_barcode.setFocusable(true);
        et_ruku_barcode.setFocusableInTouchMode(true);
        et_ruku_barcode.requestFocus();
    }

    private void initView() {
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_bgruku_scan = (Button) findViewById(R.id.btn_bgruku_scan);
        tv_ruku_guige = (TextView) findViewById(R.id.tv_ruku_guige);
        et_ruku_barcode = (EditText) findViewById(R.id.et_ruku_barcode);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        ib_pz = (ImageButton) findViewById(R.id.pda_ib_pz);
        tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);//出库日期
        tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);  //状态描述
        tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);//状态代码
        tv_departName = (TextView) findViewById(R.id.tv_departName);
        tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
        titlename = (TextView) findViewById(R.id.titlename);

        bg_ruku_miaoshu = (TextView) findViewById(R.id.tv_bg_ruku_miaoshu);
        bg_ruku_danhao = (TextView) findViewById(R.id.tv_bg_ruku_danhao);
        bg_ruku_materail = (TextView) findViewById(R.id.tv_bg_ruku_materail);
        tv_bg_ruku_guige = (TextView) findViewById(R.id.tv_bg_ruku_guige);
        tv_bg_ruku_cangku = (TextView) findViewById(R.id.tv_bg_ruku_cangku);
        tv_bg_ruku_kuno = (TextView) findViewById(R.id.tv_bg_ruku_kuno);

    }

    private void initData() {
        btn_exit.setOnClickListener(this);
        btn_bgruku_scan.setOnClickListener(this);
        ib_pz.setOnClickListener(this);
        ib_pz.setVisibility(View.GONE);
        tv_bg_ruku_kuno.setOnClickListener(this);
        tv_departName.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceId.setText(mACache.getAsString(CODE));
        titlename.setText("新品中央入库");

        // The launching Intent must carry these extras; without a Bundle, getExtras returns null
        // and the getString calls throw.
        Bundle bundle = getIntent().getExtras();
        rkdh = bundle.getString("rkdh");
        metarial = bundle.getString("metarial");
        item = bundle.getString("item");
        miaoshu = bundle.getString("miaoshu");
        gongchang = bundle.getString("gongchang");
        bg_ruku_danhao.setText(rkdh);
        bg_ruku_miaoshu.setText(miaoshu);
        // The item extra fills the materail view and metarial fills the guige view, as the names
        // stand.
        bg_ruku_materail.setText(item);
        tv_bg_ruku_guige.setText(metarial);
        tv_bg_ruku_cangku.setText(gongchang);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bgruku_scan:
                // Scanning stays blocked until a location ID has been stored, either by the
                // default in onCreate or by the dialog.
                if (!positionData.containsKey("positionData")) {
                    showToast("请先选择仓库库位！！", Toast.LENGTH_LONG);
                } else {
                    Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                    // Request code 0 is the value onActivityResult checks for.
                    startActivityForResult(openCameraIntent, 0);
                }
                break;
            case R.id.btn_exit:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.tv_bg_ruku_kuno:  //弹出选择框，显示仓库的对应库位
                // A new dialog is built on each tap and filled with the list loaded in onCreate.
                bgWarehouseLocation = new BGWarehouseLocation(this, factoryCode);
                bgWarehouseLocation.show();
                ListView wareList = (ListView) bgWarehouseLocation.findViewById(R.id.lv_client_gmjl_list);
                clientGmjlDialogAdapter = new ClientGmjlDialogAdapter(this, positionDataBean);
                clientGmjlDialogAdapter.notifyDataSetChanged();
                wareList.setAdapter(clientGmjlDialogAdapter);
                wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clearing before the put keeps the map at a single entry, so the next
                        // request uses only the newly chosen location.
                        positionData.clear();
                        tv_bg_ruku_kuno.setText(positionDataBean.get(position).toString());
                        positionData.put("positionData", positionDataBean.get(position).getLOCATION_ID());
                        bgWarehouseLocation.dismiss();
                        clientGmjlDialogAdapter.notifyDataSetChanged();
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理扫描结果（在界面上显示）
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();
                // The "result" extra must be present; it is trimmed before the length check so
                // surrounding spaces don't count.
                String scanResult = bundle.getString("result").trim();
                HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
                et_barcode.setText(scanResult);//将扫描结果放入条形码框中
                // Accepts 8 to 18 characters: a 12-character code is uploaded, while a 7-character
                // code triggers the toast, the sound and the vibration instead.
                if ((scanResult.length() >= 8) && (scanResult.length() <= 18)) {
                    pd = new ProgressDialog(this);
                    pd.setMessage("正在入库，请稍候...");
                    pd.setCancelable(false);
                    pd.show();
                    // Builds a fixed type=504 and tag=1 query from cached device values, the
                    // scanned code, the Intent extras and the selected location ID.
                    String rukuParam = "type=504" + "&mac=" + mACache.getAsString(MAC) +
                            "&departcode=" + mACache.getAsString(FACTORY_CODE) + "&dcode=" + mACache.getAsString(CODE) +
                            "&tag=1" + "&barcode=" + Uri.encode(scanResult) + "&poid=" + Uri.encode(rkdh) + "&item=" + Uri.encode(item) +
                            "&material=" + Uri.encode(metarial) + "&position=" + Uri.encode(positionData.get("positionData")) + "&targetdepart=" + Uri.encode(gongchang);
                    String url = Constants.URL_Ruku_Barcode + "?" + rukuParam;
                    myUpload(url, null);
                    // Runs right after queuing, without waiting for the server, so the field is
                    // ready again while the request is in flight.
                    clearData();
                } else {
                    showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
                    mediaPlayer.start();
                    // Waits 500 ms, then vibrates for 200 ms, three times in all, about 2.1 s in
                    // total; -1 means the pattern does not repeat.
                    mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                    clearData();
                }
            }
        }
    }


    //处理服务器返回信息
    public void handleResult(String result) {
        if (result == null || "".equals(result)) {
            showToast("返回结果为空！！", Toast.LENGTH_LONG);
        } else {
            JSONObject allresult = null;
            try {
                allresult = new JSONObject(result);
                String status = allresult.getString("status");
                String data = allresult.getString("data");
                // Only a status of exactly "success" parses the data object; any other status
                // takes the failure branch.
                if ("success".equals(status)) {
                    pd.dismiss();
                    JSONObject datajson = new JSONObject(data);
                    String msg_res = datajson.getString("msg");
                    String addnumber = datajson.getString("addnumber");
                    String showMsg = datajson.getString("showMsg");
                    // msg is read at fixed positions: characters 0–11 are the date, 12–13 are
                    // skipped, 14–17 are the status code, and the rest is the description. For
                    // example, a 25-character msg yields a 12-character date, a 4-character code
                    // and a 7-character description; a msg shorter than 18 characters throws
                    // StringIndexOutOfBoundsException, which the JSONException catch does not
                    // handle.
                    String date = msg_res.substring(0, 12);
                    String statuscode = msg_res.substring(14, 18);
                    String statusms = msg_res.substring(18, msg_res.length());
                    // The first character of showMsg selects the feedback: 1 toast, 2 toast and
                    // sound, 3 toast, sound and vibration, 4 sound and vibration with no toast.
                    // Other digits give no feedback, and a non-digit throws NumberFormatException.
                    int control = Integer.parseInt(showMsg.substring(0, 1));
                    tv_ruku_ckrq.setText(date);
                    tv_ruku_ztcode.setText(statuscode);
                    tv_ruku_zt.setText(statusms);
                    et_ruku_barcode.setText("");
                    switch (control) {
                        case 1:
                            showToast(addnumber, Toast.LENGTH_LONG);
                            break;
                        case 2:
                            showToast(addnumber, Toast.LENGTH_LONG);
                            mediaPlayer.start();
                            break;
                        case 3:
                            showToast(addnumber, Toast.LENGTH_LONG);
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            break;
                        case 4:
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            break;
                    }
                } else {
                    // On failure the result views are emptied and only the failure text remains;
                    // the progress dialog was already dismissed in onResponse.
                    tv_ruku_guige.setText("");
                    tv_ruku_ckrq.setText("");
                    tv_ruku_ztcode.setText("");
                    tv_ruku_zt.setText("入库失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tv_ruku_zt.setText("入库异常！");
            }
        }
    }


    /**
     * Sends url as a GET request and forwards the raw response body to mHandler as a message with
     * what=1 and the key "test".
     */
    public void myUpload(String url, final File image) {


        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closes the progress dialog opened in onActivityResult on both success
                        // and error.
                        pd.dismiss();
                        Bundle bundle = new Bundle();
                        bundle.putString("test", response);
                        Message message = new Message();
                        message.setData(bundle);
                        message.what = 1;
                        mHandler.sendMessage(message);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                    }
                });

        // Uses a 5-second timeout and one retry; the backoff multiplier of 1.0 keeps the retry's
        // timeout at 5 seconds as well.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000 * 5, 1, 1.0f));
        /* 禁用缓存机制，每次都从网络获取数据 **/
        stringRequest.setShouldCache(false);
        // Volley delivers the callbacks on the main thread, from which the result is handed on to
        // mHandler.
        requestQueue.add(stringRequest);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check covers a pause before any resume; the player stays for the next resume.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what=1, sent by myUpload's success listener, is handled; other codes are
            // ignored.
            switch (msg.what) {
                case 1:
                    Bundle data = msg.getData();
                    String result = data.getString("test");
                    handleResult(result);
                    break;
                default:
                    break;
            }
        }

    }
}
