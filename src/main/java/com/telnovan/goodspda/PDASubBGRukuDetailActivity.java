/*
 * Runs one warehouse put-away screen on a handheld scanner: it shows the chosen warehouse and a
 * storage location, scans barcodes with a camera activity, and submits each barcode with a Volley
 * GET request. onCreate loads the location list from the local database and preselects the first
 * location. onActivityResult checks the barcode length and calls rukuSave, whose response goes to
 * handleResult. handleResult fills the detail fields and then either plays a sound and vibrates,
 * or asks before resubmitting a barcode that is already stored (poid 2 instead of 1). The selected
 * location (positionData), the last barcode (scanBarcode) and the media player are shared by these
 * steps.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
import com.telnovan.goodspda.adapter.ClientGmjlDialogAdapter;
import com.telnovan.goodspda.bean.BGRuKuWarehousePosition;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGWarehouseLocation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks for the back button, the scan button and the location field through the single
 * onClick switch.
 */
public class PDASubBGRukuDetailActivity extends BaseActivity implements View.OnClickListener {
    /** TAG */
    public static String TAG = PDASubBGRukuDetailActivity.class
            .getSimpleName();

    /** log  tag */
    private static String LogTag = "BG仓库入库详细信息：";

    /** sqlite */
    private HankooktiredbManager dbManager;
    /**
     * Warehouse name passed in by the starting Intent under the extra key "cangku"; it is used to
     * look up targetWarehouseCode.
     */
    private String bg_ruku_cangku;

    // 标题名称
    private TextView titlename;

    // 工厂
    private TextView tv_departName;
    // 设备编码
    private TextView tv_deviceId;

    // 仓库名称
    private TextView tv_bg_ruku_cangku;
    // 仓库编码
    private TextView tv_bg_ruku_materail;

    // 扫描条码
    private EditText et_ruku_barcode;
    // 显示扫描条码
    private EditText et_barcode;

    // 产品编码
    private TextView tv_bg_ruku_guige;
    // 产品描述
    private TextView tv_bg_ruku_miaoshu;
    // 保存时间
    private TextView tv_subruku_ckrq;
    // 保存状态编码
    private TextView tv_subruku_ztcode;
    // 存储状态
    private TextView tv_subruku_zt;

    // 存库位
    private TextView tv_subruku_kuwei;
    // 返回
    private Button btn_exit;
    // 扫描
    private Button btn_subruku_scan;

    // 发送震动
    private Vibrator mVibrator;
    // 声音
    private MediaPlayer mediaPlayer;

    // 仓库编码
    private String targetWarehouseCode = "";

    private List<String> judgebarList = new ArrayList<String>();

    /**
     * Location picker dialog; it is created again on every tap of the location field.
     */
    private BGWarehouseLocation bgWarehouseLocation = null;
    public ClientGmjlDialogAdapter clientGmjlDialogAdapter;

    // 存库位数据
    private ArrayList<BGRuKuWarehousePosition> positionDataBean;

    /**
     * Only ever holds the key "positionData", whose value is the LOCATION_ID of the selected
     * location that rukuSave sends as the position parameter.
     */
    private HashMap<String,String> positionData = new HashMap<String,String>();

    /**
     * Barcode of the last submission, kept so the duplicate-confirmation dialog can show it and
     * resubmit it with poid 2.
     */
    private String scanBarcode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 默认隐藏软键盘，并平移界面
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        setContentView(R.layout.pda_activity_subrukudetail);

        dbManager = new HankooktiredbManager(this);

        // Set up the views first, because initData writes into them and reads the Intent extras.
        judgebarList.add("_");
        initView();
        initData();

        // The location list comes from the warehouses returned for the cached DCODE value. If it
        // is empty, no location is preselected, positionData stays empty, and rukuSave then
        // appends the text "null" as the position.
        String dcode = mACache.getAsString(DCODE);
        List<String> ware = dbManager.getWareData(dcode);
        positionDataBean = dbManager.getWarehouseLocationData(ware);
        if (positionDataBean.size() > 0) {
            if(positionData.containsKey("positionData")){
                positionData.remove("positionData");
            }
            positionData.put("positionData", positionDataBean.get(0).getLOCATION_ID());
            tv_subruku_kuwei.setText(positionDataBean.get(0).toString());
        }




        // The scan field takes focus but hides the soft keyboard on touch, so input comes from the
        // scanner or from the camera result.
        et_ruku_barcode.requestFocus();
        et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(view.getWindowToken(),0);
                return false;
            }
        });

        /**
         * 给EditText 设置默认不获得焦点，只用来展示数据的显示框不需要捕获焦点
         */
        et_barcode.setFocusable(false);
        // et_barcode only echoes the last scanned value, so it is kept out of focus and also hides
        // the keyboard when touched.
        et_barcode.clearFocus();

        et_barcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager im=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(view.getWindowToken(),0);
                return false;
            }
        });

    }

    /**
     * The vibrator is set up on every resume; the prompt sound only on the first one, and the
     * player is kept until onDestroy, since onPause only stops its sound.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mVibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        if (mediaPlayer != null) {
            return;
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // If the asset cannot be opened, the descriptor stays null, setDataSource below
            // throws, and that catch logs the error and leaves the player unprepared.
            assetFileDescriptor = this.getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();
        if(mediaPlayer.isPlaying())
            mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 清空界面数据
    public void clearData() {
        // Empties the scan field and gives it focus again, so the next barcode can be entered
        // right after a submit or a dialog.
        et_ruku_barcode.setText("");
        et_ruku_barcode.setFocusable(true);
        et_ruku_barcode.setFocusableInTouchMode(true);
        et_ruku_barcode.requestFocus();
    }

    /**
     * Binds every field to its layout id; it must run before initData and before any of these
     * views are used.
     */
    private void initView() {
        et_ruku_barcode = (EditText) findViewById(R.id.et_ruku_barcode);
        et_barcode = (EditText) findViewById(R.id.et_barcode);

        tv_bg_ruku_materail = (TextView) findViewById(R.id.tv_bg_ruku_materail);
        tv_bg_ruku_miaoshu = (TextView) findViewById(R.id.tv_bg_ruku_miaoshu);
        tv_subruku_kuwei = (TextView) findViewById(R.id.tv_subruku_kuwei);
        tv_bg_ruku_cangku = (TextView) findViewById(R.id.tv_bg_ruku_cangku);
        tv_bg_ruku_guige = (TextView) findViewById(R.id.tv_bg_ruku_guige);
        tv_subruku_ckrq = (TextView) findViewById(R.id.tv_subruku_ckrq);
        tv_subruku_ztcode = (TextView) findViewById(R.id.tv_subruku_ztcode);
        tv_subruku_zt = (TextView) findViewById(R.id.tv_subruku_zt);

        titlename = (TextView) findViewById(R.id.titlename);

        tv_departName = (TextView) findViewById(R.id.tv_departName);
        tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);

        btn_exit = (Button) findViewById(R.id.btn_exit);//返回
        btn_subruku_scan = (Button) findViewById(R.id.btn_subruku_scan);//扫描
    }

    /**
     * Fills in the header from the cached factory and device codes, hooks up the click listeners,
     * and turns the warehouse name from the Intent into its code using the local database.
     */
    private void initData() {

        tv_departName.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceId.setText(mACache.getAsString(CODE));
        titlename.setText("仓库入库");
        btn_exit.setOnClickListener(this);
        btn_subruku_scan.setOnClickListener(this);

        tv_subruku_kuwei.setOnClickListener(this);

        // 获得仓库信息
        bg_ruku_cangku = getIntent().getExtras().getString("cangku");

        // targetWarehouseCode is sent as targetdepart on every submission, so it must be set
        // before any scan.
        targetWarehouseCode = dbManager.getWarehouseCOde(bg_ruku_cangku);

        tv_bg_ruku_cangku.setText(bg_ruku_cangku);
        tv_bg_ruku_materail.setText(targetWarehouseCode);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);
                break;
            // Request code 0. The barcode comes back through onActivityResult under the "result"
            // extra.
            case R.id.btn_subruku_scan://调用摄像头扫描
                Intent openCameraIntent = new Intent(PDASubBGRukuDetailActivity.this,CaptureActivity.class);
                startActivityForResult(openCameraIntent, 0);
                break;
            //存库位
            case R.id.tv_subruku_kuwei:
                // Opens a list of the same positionDataBean loaded in onCreate, so picking row n
                // selects positionDataBean.get(n).
                bgWarehouseLocation = new BGWarehouseLocation(this,"");
                bgWarehouseLocation.show();

                ((TextView) bgWarehouseLocation.findViewById(R.id.tv_wareloc)).setText("库位");
                ListView wareList = (ListView) bgWarehouseLocation.findViewById(R.id.lv_client_gmjl_list);

                clientGmjlDialogAdapter = new ClientGmjlDialogAdapter(this, positionDataBean);
                clientGmjlDialogAdapter.notifyDataSetChanged();
                wareList.setAdapter(clientGmjlDialogAdapter);
                // Picking a row updates both the shown text and the LOCATION_ID that later
                // requests send, then closes the dialog.
                wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        tv_subruku_kuwei.setText(positionDataBean.get(position).toString());
                        if(positionData.containsKey("positionData")){
                            positionData.remove("positionData");
                        }

                        positionData.put("positionData", positionDataBean.get(position).getLOCATION_ID());
                        Log.i(TAG, "positionData.get(\"positionData\")" + positionData.get("positionData"));

                        bgWarehouseLocation.dismiss();
                        clientGmjlDialogAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    /**
     * Only RESULT_OK is handled; a cancelled scan leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            Bundle bundle = data.getExtras();
            // The value is trimmed first, so spaces around the barcode do not count toward the
            // length check below.
            String scanResult = bundle.getString("result").trim();

            HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);

            et_ruku_barcode.setText(scanResult);
            et_barcode.setText(scanResult);

            // Only barcodes of 8 to 18 characters are submitted, bounds included: 7 characters
            // shows the warning toast, while 8 and 18 are sent with poid 1. The field is cleared
            // right away, before the server has replied.
            if(scanResult.length()>=8&&scanResult.length()<=18){
                rukuSave(scanResult,"1");
                clearData();
            }else {
                showToast("请检查条码是否正确！！",Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Sends one put-away request. poid is "1" for a first submission and "2" after the user
     * confirms a duplicate. A non-cancelable progress dialog stays up until the success or error
     * listener dismisses it.
     */
    private void rukuSave(String barcode,String poid){

        pd = new ProgressDialog(this);
        pd.setMessage("正在入库中，请稍候...");
        pd.setCancelable(false);
        pd.show();

        // Stored so that handleResult can resubmit this same barcode if the server reports a
        // duplicate.
        scanBarcode = barcode;

        // All values, including the fixed type 504 and tag 3, go into the query string of a GET
        // request built from this base URL.
        String rukuSaveUrl = Constants.URL_Ruku_Barcode;

        StringBuilder rukuParam = new StringBuilder();//扫码入库
        rukuParam
                .append("type=").append("504")
                .append("&mac=").append(mACache.getAsString(MAC))
                .append("&departcode=").append(mACache.getAsString(FACTORY_CODE))
                .append("&dcode=").append(mACache.getAsString(CODE))
                .append("&tag=3")
                .append("&barcode=").append(Uri.encode(barcode))
                //1 首次提交
                //2 确认后再次提交
                .append("&poid=").append(poid)
                .append("&item=").append("item")
                .append("&material=").append("material")
                .append("&position=").append(Uri.encode(positionData.get("positionData")))
                .append("&targetdepart=").append(Uri.encode(targetWarehouseCode));

        HankookLog.info(LogTag, "子仓库入库信息：" + rukuParam);

        // The scanned code and the chosen values are URL-encoded before they are joined on.
        String url = rukuSaveUrl + "?" + rukuParam.toString();

        // StringRequest without a method argument issues a GET. Both listeners dismiss pd, so the
        // progress dialog closes whether the request succeeds or fails.
        StringRequest stringRequest = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        handleResult(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pd.dismiss();
                        showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
                        HankookLog.info(LogTag, "服务器异常！");
                    }
                });
        //设置网络请求超时时间，最大失败尝试次数，退避乘数
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
        //不使用默认缓存
        stringRequest.setShouldCache(false);
        // Volley delivers the listeners on the main thread, so handleResult may update views
        // directly. The retry policy above allows one retry, and with multiplier 1.0 the retry's
        // timeout grows to 5000 + 5000 = 10000 ms.
        requestQueue.add(stringRequest);

    }

    /**
     * Parses a reply of the form {"status","data"}, where data is a JSON string holding msg,
     * addnumber and showMsg. Each of these is a fixed-position string that the code below splits
     * into parts.
     */
    public void handleResult(String result) {

        // An empty or null reply stops here with a toast, and the detail fields keep their
        // previous values.
        if(result==null || "".equals(result)){
            showToast("返回结果为空！！",Toast.LENGTH_LONG);
            return;
        }

        HankookLog.info(LogTag, "仓库入库返回信息：" + result);


        JSONObject allresult = null;
        String status="";
        String data = "";

        String msg_res= "";//状态
        String addnumber = "";//产品详细信息

        String addnum = "";
        String addControl = "";//重复入库的提示用

        String showMsg = "";

        String bgcode = "";//产品编码
        String bgmiaoshu = "";//产品描述
        try {
            allresult = new JSONObject(result);
            status = allresult.getString("status");
            data = allresult.getString("data");

            // A reply whose status is not "success", or whose data is empty, goes to the failure
            // branch at the end.
            if("success".equals(status) && data.length()>0) {

                JSONObject datajson = new JSONObject(data);
                msg_res = datajson.getString("msg");
                addnum = datajson.getString("addnumber");
                // The first character of addnumber is a flag and the rest is the message text. For
                // example, "2Saved" gives addControl "2" and addnumber "Saved".
                addnumber = addnum.substring(1, addnum.length());

                showMsg = datajson.getString("showMsg");

                // msg is split at fixed offsets: characters 0 to 13 are the save time, 14 to 17
                // the status code, and the rest the status text. A 25-character msg gives parts of
                // 14, 4 and 7 characters.
                String date = msg_res.substring(0, 14);
                String statuscode = msg_res.substring(14, 18);
                String statusms = msg_res.substring(18,msg_res.length());

                // The first character of showMsg is read as a number and chooses the feedback in
                // the switch below; for example, "3..." gives control 3.
                int control = Integer.parseInt(showMsg.substring(0, 1));
                addControl = addnum.substring(0,1);

                // 条码已存在时，确认后以 poid=2 重新入库
                if("1".equals(addControl)){
                    // Duplicate barcode: the status fields are cleared and the user is asked
                    // whether to store it anyway.
                    tv_subruku_ckrq.setText("");
                    tv_subruku_ztcode.setText("");
                    tv_subruku_zt.setText("");
                    et_ruku_barcode.setText("");
                    new AlertDialog.Builder(this)
                            .setTitle("提醒！！！")
                            .setMessage("条码："+ scanBarcode+"\n已经在仓库中存在，或者已经在其他仓库存在，确定入库？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming sends scanBarcode again with poid 2; cancelling
                                    // sends nothing.
                                    rukuSave(scanBarcode, "2");
                            }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .setCancelable(true)
                            .show();

                    // Returns without the feedback switch. The dialog is not modal to the code, so
                    // clearData runs at once while the dialog is still showing.
                    clearData();
                    return;
                }else {

                    // Product fields are updated only when showMsg is longer than 25 characters.
                    // Characters 7 to 14 are the 8-character product code, and everything from
                    // index 25 on is the description; characters 15 to 24 are not shown.
                    if(showMsg.length()>25) {
                        bgcode = showMsg.substring(7, 15);
                        bgmiaoshu = showMsg.substring(25, showMsg.length());

                        tv_bg_ruku_guige.setText(bgcode);
                        tv_bg_ruku_miaoshu.setText(bgmiaoshu);
                    }

                    // These status fields are set even when showMsg is too short to give the
                    // product fields, so product code and description can then remain from an
                    // earlier scan.
                    tv_subruku_ckrq.setText(date);
                    tv_subruku_ztcode.setText(statuscode);
                    tv_subruku_zt.setText(statusms);
                    et_ruku_barcode.setText("");

                    // Feedback levels: 1 shows the toast only, 2 adds the sound, 3 adds sound and
                    // vibration, 4 gives sound and vibration with no toast, and any other value
                    // gives no feedback.
                    switch (control){
                        case 1:
                            showToast(addnumber,Toast.LENGTH_LONG);
                            break;
                        case 2:
                            showToast(addnumber,Toast.LENGTH_LONG);
                            if (mediaPlayer.isPlaying()) {
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();
                            } else {
                                mediaPlayer.start();
                            }
                            break;
                        case 3:
                            showToast(addnumber,Toast.LENGTH_LONG);
                            if(mediaPlayer.isPlaying()){
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();
                            }else{
                                mediaPlayer.start();
                            }
                            // In the pattern, each 500 ms pause is followed by 200 ms of
                            // vibration, three times. A repeat index of -1 plays it only once.
                            mVibrator.vibrate(new long[]{500,200,500,200,500,200}, -1);
                            break;
                        case 4:
                            if(mediaPlayer.isPlaying()){
                                mediaPlayer.seekTo(0);
                                mediaPlayer.start();
                            }else{
                                mediaPlayer.start();
                            }
                            mVibrator.vibrate(new long[]{500,200,500,200,500,200}, -1);
                            break;
                        default:
                            break;
                    }
                }
            }else{
                // The failure branch keeps the last product code and description and shows the
                // failure text in the status field.
                tv_subruku_ckrq.setText("");
                tv_subruku_ztcode.setText("");
                tv_subruku_zt.setText("入库失败！");
            }

        } catch (JSONException e) {
            // A malformed reply is logged and shown as a failure. Any fields already set before
            // the failing call keep their new values.
            e.printStackTrace();
            tv_subruku_zt.setText("入库异常！");
        }
    }

    /**
     * The sound is stopped and rewound only while it is playing or looping; the player stays for
     * the next resume and is released in onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(mediaPlayer.isPlaying()||mediaPlayer.isLooping()){
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database helper that was opened in onCreate, and releases the player.
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }


}
