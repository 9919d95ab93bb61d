/*
 * Runs one goods-receiving screen: it shows the receipt order passed in the launching intent, lets
 * the user pick a storage location, launches a barcode scanner and sends each accepted barcode to
 * the server with an optional photo. Storage locations come from the local database at startup,
 * and the first one is preselected. A scan result is checked for length, then myUpload sends it
 * either as a multipart POST with OkHttp when a photo exists or as a Volley GET when none does.
 * Both paths post the response body through mHandler to handleResult, which parses it and reports
 * the outcome with text, sound and vibration. The shared state is positionData, imageScan, the
 * progress dialog pd and the media player that the first onResume creates and onDestroy releases.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.ClientGmjlDialogAdapter;
import com.telnovan.goodspda.bean.BGRuKuWarehousePosition;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGWarehouseLocation;
import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bg--入库界面
 */
public class PDABGRukuDetailActivity extends BaseActivity implements View.OnClickListener{

    private static String TAG = PDABGRukuDetailActivity.class.getSimpleName();
    private static String LogTag = "BG--PDA入库信息";
    //中央仓库，界面相关
    private Button btn_exit, btn_bgruku_scan;
    private EditText et_ruku_barcode;
    private EditText et_barcode;

    private ImageButton ib_pz;

    //中央仓库，请求头和返回信息展示
    private TextView tv_ruku_ckrq , tv_ruku_zt , tv_deviceId, tv_departName,tv_ruku_ztcode;
    private TextView tv_ruku_guige,tv_bg_ruku_cangku;//入库信息---规格  仓库
    private TextView tv_bg_ruku_guige;//入库信息---规格 material
    /**
     * Holds at most one entry, under the key "positionData": the LOCATION_ID of the selected
     * location. Scanning is allowed only while this key is present, and its value is sent as the
     * position parameter.
     */
    private Map<String,String> positionData = new HashMap<String,String>();//用于传库位id
    private TextView tv_bg_ruku_kuno;//入库信息---库位
    private TextView bg_ruku_miaoshu;//入库信息---描述
    private TextView bg_ruku_danhao;//入库信息---单号
    private TextView bg_ruku_materail;//入库信息---物料号
    private TextView titlename;//title


    /**
     * Request code for the photo capture. The scanner uses request code 0, and onActivityResult
     * tells the two results apart by these codes.
     */
    private static int IMAGE_REQUEST_CODE = 1000;

    private HankooktiredbManager dbManager;
    private Vibrator mVibrator;
    private MediaPlayer mediaPlayer;
    public ClientGmjlDialogAdapter clientGmjlDialogAdapter;
    private ArrayList<BGRuKuWarehousePosition> positionDataBean;

    /**
     * Holds the latest photo Uri under "imageScan1" until a successful response removes it. Until
     * then, every scan attaches the same photo.
     */
    private Map<String, Uri> imageScan = new HashMap<String,Uri>();//入库照片
    private List<String> judgebarList = new ArrayList<String>();
    /**
     * rkdh, metarial, item, miaoshu and gongchang come from the launching intent's extras. The
     * request sends them as poid, material, item and targetdepart.
     */
    private String rkdh;//入库单号
    private String metarial;//入库原物料号
    private String item;//计划item
    private String miaoshu;//描述
    private String gongchang;//工厂信息
    /**
     * A new dialog instance is built on every tap of the location field.
     */
    BGWarehouseLocation bgWarehouseLocation = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        dbManager = new HankooktiredbManager(this);
        // Keeps the first four characters of the cached factory code for the location dialog. A
        // cached value shorter than four characters makes substring throw.
        factoryCode = mACache.getAsString(FACTORY_CODE).substring(0, 4);
        setContentView(R.layout.pda_activity_storeruku);

        // The photo must come before the scan because a scan reads imageScan at the moment it is
        // sent.
        showToast("若需拍照，请在扫描前先拍照111！",Toast.LENGTH_LONG);
        judgebarList.add("_");
        // initView must run first, because initData sets listeners and text on the views it finds.
        initView();//初始化界面展示数据
        initData();//加载数据

        /**
         * 从数据库中查询库位数据
         */
        List<String> ware=dbManager.getWareData(mACache.getAsString(DCODE));
        positionDataBean= dbManager.getWarehouseLocationData(ware);

        if(positionDataBean.size()>0){
            tv_bg_ruku_kuno.setText(positionDataBean.get(0).toString());
            positionData.put("positionData",positionDataBean.get(0).getLOCATION_ID());
        }
        //禁止键盘弹出
        et_barcode.setInputType(InputType.TYPE_NULL);
        et_barcode.setFocusable(false);
        et_barcode.clearFocus();
        et_ruku_barcode.requestFocus();
        // Hides the soft keyboard on touch but returns false, so the touch still reaches the field
        // and can move the cursor or focus.
        et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        //振动器
        mVibrator=(Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        if (mediaPlayer != null) {
            return;
        }
        AssetFileDescriptor afd = null;
        try {
            afd = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        mediaPlayer  = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Empties the scan field and gives it focus back, so the next scan or typed code goes there.
     */
    public void clearData() {
        et_ruku_barcode.setText("");
        et_ruku_barcode.setFocusable(true);
        et_ruku_barcode.setFocusableInTouchMode(true);
        et_ruku_barcode.requestFocus();
    }


    private void initView() {
        btn_exit = (Button)findViewById(R.id.btn_exit);
        btn_bgruku_scan = (Button)findViewById(R.id.btn_bgruku_scan);
        tv_ruku_guige = (TextView) findViewById(R.id.tv_ruku_guige);
        et_ruku_barcode = (EditText) findViewById(R.id.et_ruku_barcode);
        et_barcode = (EditText) findViewById(R.id.et_barcode);
        ib_pz = (ImageButton) findViewById(R.id.pda_ib_pz);
        tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
        tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
        tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
        tv_departName = (TextView) findViewById(R.id.tv_departName);
        tv_deviceId =(TextView) findViewById(R.id.tv_deviceId);
        titlename =(TextView)findViewById(R.id.titlename);//title
        bg_ruku_miaoshu =(TextView)findViewById(R.id.tv_bg_ruku_miaoshu);//描述
        bg_ruku_danhao =(TextView)findViewById(R.id.tv_bg_ruku_danhao);//单号
        bg_ruku_materail =(TextView)findViewById(R.id.tv_bg_ruku_materail);//物料号
        tv_bg_ruku_guige =(TextView)findViewById(R.id.tv_bg_ruku_guige);//规格
        tv_bg_ruku_cangku =(TextView)findViewById(R.id.tv_bg_ruku_cangku);//仓库
        tv_bg_ruku_kuno =(TextView)findViewById(R.id.tv_bg_ruku_kuno);//库位
    }

    /**
     * The activity must be started with extras. A missing key yields null, which is shown as empty
     * text but becomes the word null when concatenated into the request query.
     */
    private void initData() {
        btn_exit.setOnClickListener(this);//退出
        btn_bgruku_scan.setOnClickListener(this);//扫描条码
        ib_pz.setOnClickListener(this);//拍照
        tv_bg_ruku_kuno.setOnClickListener(this);//库位
        tv_departName.setText(mACache.getAsString(FACTORY_CODE));//当前组织
        tv_deviceId.setText(mACache.getAsString(CODE));//当前仓库

        titlename.setText("新品中央入库");

       //来源与界面的，展示单号那些东西
        Bundle bundle=getIntent().getExtras();
        rkdh=bundle.getString("rkdh");
        metarial=bundle.getString("metarial");
        item=bundle.getString("item");
        miaoshu=bundle.getString("miaoshu");
        gongchang=bundle.getString("gongchang");
        bg_ruku_danhao.setText(rkdh);//单号
        bg_ruku_miaoshu.setText(miaoshu);//描述
        bg_ruku_materail.setText(item);//物料号
        tv_bg_ruku_guige.setText(metarial);//原物料号
        tv_bg_ruku_cangku.setText(gongchang);//中央仓库
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finish();
                //在关闭本页时，添加动画
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.btn_bgruku_scan:
                // Scanning needs a selected location; otherwise only a toast is shown.
                if (positionData.containsKey("positionData")) {
                    Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                    startActivityForResult(openCameraIntent,0);
            } else {
                showToast("请先选择仓库库位！！",Toast.LENGTH_LONG);
            }
                break;
            case R.id.pda_ib_pz:
                captureImage(this,IMAGE_REQUEST_CODE);
                break;
            case R.id.tv_bg_ruku_kuno://库位
                // The adapter wraps the same positionDataBean list, so a clicked row index maps
                // directly to a location in that list.
                bgWarehouseLocation = new BGWarehouseLocation(this, factoryCode);
                bgWarehouseLocation.show();

                ListView wareList = (ListView) bgWarehouseLocation.findViewById(R.id.lv_client_gmjl_list);
                clientGmjlDialogAdapter=new ClientGmjlDialogAdapter(this,positionDataBean);
                clientGmjlDialogAdapter.notifyDataSetChanged();
                wareList.setAdapter(clientGmjlDialogAdapter);
                wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Clearing before the put keeps exactly one selected location in the map.
                        positionData.clear();
                        tv_bg_ruku_kuno.setText(positionDataBean.get(position).toString());
                        positionData.put("positionData",positionDataBean.get(position).getLOCATION_ID());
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
        // 拍摄图片
        if (requestCode == IMAGE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                imageScan.put("imageScan1",fileUri);
                clearData();
                tv_ruku_guige.setText("");
                tv_ruku_ckrq.setText("");
                tv_ruku_zt.setText("");
                et_barcode.setText("");
                tv_ruku_ztcode.setText("");
                previewCapturedImage(ib_pz);
            }
        } else if(requestCode == 0){
            if(resultCode == RESULT_OK){
                String scanResult =data.getExtras().getString("result");
                scanResult = scanResult.trim();
                showToast("dddddd"+scanResult,Toast.LENGTH_LONG);
                HankookLog.info(LogTag, "BG出库扫描结果："+scanResult);
                //将条码填入
                et_barcode.setText(scanResult);
                //校验条码的长度
                if (scanResult.length() < 8 || scanResult.length() > 18) {
                    showToast("请检查条码是否正确！！",Toast.LENGTH_LONG);
                    //播放提示音乐
                    mediaPlayer.start();
                    // 开启振动 pattern为振动的时间 ,第二个参数 long[] pattern  中内容每两个为一组；
                    // 一个代表开启时间 一个代表关闭时间  int repeat 代表从哪开始运行若为负数则不循环播放
                    mVibrator.vibrate(new long[]{500,200,500,200,500,200}, -1);
                    clearData();
                } else {
                    // The dialog cannot be cancelled by the user. It is dismissed only in the
                    // network callbacks of myUpload.
                    pd = new ProgressDialog(this);
                    pd.setMessage("正在入库，请稍候...");
                    pd.setCancelable(false);
                    pd.show();

                        // type=504 and tag=1 are fixed. The scanned code and the order fields are
                        // URL-encoded, so they reach the server exactly as read.
                        final String rukuParam = "type=504&mac=" + mACache.getAsString(MAC) +
                         "&departcode=" + mACache.getAsString(FACTORY_CODE) +
                         "&dcode=" + mACache.getAsString(CODE) +
                         "&tag=" + 1 + "&barcode=" + Uri.encode(scanResult) +"&poid="+Uri.encode(rkdh)+"&item="+Uri.encode(item)+"&material="
                                +Uri.encode(metarial)+"&position="+Uri.encode(positionData.get("positionData"))+"&targetdepart="+Uri.encode(gongchang);

                    final String url = Constants.URL_Ruku_Barcode + "?" + rukuParam;

                    // A photo is attached only if one was captured and its Uri has a path.
                    // Otherwise imgfile stays null, which makes myUpload choose the Volley path.
                    File imgfile = null;
                    if (imageScan != null && imageScan.containsKey("imageScan1") && imageScan.get("imageScan1").getPath() != null) {
                        imgfile = new File(imageScan.get("imageScan1").getPath());
                    }


                    myUpload(url,imgfile);
                    // The scan field is reset right after sending, without waiting for the
                    // response.
                    clearData();
                }
            }
        }
    }

    /**
     * 处理入库返回结果
     * @param result
     */
    public void handleResult(String result) {
        // A null or empty body shows only a toast; the progress dialog has already been dismissed
        // by the callback.
        if(result!=null&&!"".equals(result)){
            HankookLog.info(LogTag, "中央仓库入库返回信息："+result);
            try {
                JSONObject allresult=new JSONObject(result);
                String status=allresult.getString("status");
                String data=allresult.getString("data");
                // Only on "success" is the photo dropped, so a failed request resends the same
                // photo with the next scan.
                if("success".equals(status)){
                    pd.dismiss();
                    imageScan.remove("imageScan1");
                    //解析data中信息
                    JSONObject datajson=new JSONObject(data);
                    String msg=datajson.getString("msg");
                    String addnumber=datajson.getString("addnumber");
                    String showMsg=datajson.getString("showMsg");

                    // msg is read by fixed positions: characters 0–11 are the time, 14–17 the
                    // status code and 18 onward the status text, with 12–13 skipped. For example,
                    // a 25-character msg yields 12, 4 and 7 characters. msg must be at least 18
                    // characters long for these substrings.
                    String date=msg.substring(0,12);//时间
                    String statuscode=msg.substring(14,18);//状态码
                    String statusms=msg.substring(18,msg.length());//状态信息
                    // The first character of showMsg must be a digit; anything else makes parseInt
                    // throw NumberFormatException, which the JSONException catch does not handle.
                    int control=Integer.parseInt(showMsg.substring(0,1));
                    //入库信息
                    tv_ruku_ckrq.setText(date);
                    tv_ruku_ztcode.setText(statuscode);
                    tv_ruku_zt.setText(statusms);
                    //元素清空
                    et_ruku_barcode.setText("");
                    // Control 1 shows a toast only; 2 adds the sound; 3 adds sound and vibration;
                    // 4 plays sound and vibrates with no toast. Any other value gives no alert
                    // beyond the updated fields.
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
                            mVibrator.vibrate(new long[]{500,200,500,200,500,200}, -1);
                            break;
                        case 4:
                            mediaPlayer.start();
                            mVibrator.vibrate(new long[]{500,200,500,200,500,200}, -1);
                            break;

                    }
                }else{
                    // On a non-success status, the result fields are cleared and only a failure
                    // text is shown; the server's data is not read.
                    tv_ruku_guige.setText("");
                    tv_ruku_ckrq.setText("");
                    tv_ruku_ztcode.setText("");
                    tv_ruku_zt.setText("入库失败！");
                }

            } catch (JSONException e) {
                e.printStackTrace();
                tv_ruku_zt.setText("入库异常！");
            }
        }else{
            showToast("返回结果为空！！",Toast.LENGTH_LONG);
        }
    }

    /**
     * 入库请求
     * @param url
     * @param image
     * 图片为空的时候：直接采用Volley 进行网络访问
     * 图片不为空的时候：使用的是OKHttp
     */
    public void myUpload(String url,File image){
        // Both paths end the same way: the body is put under the key "test" in a message with
        // what=1 and sent to mHandler, so that handleResult runs on the thread that created
        // mHandler. OkHttp calls its callback on a background thread, which is why the handler is
        // used.
        if(image!=null){
            //上传照片
            OkHttpClient client = new OkHttpClient();
            MultipartBuilder multipartBuilder = new MultipartBuilder()
                    .type(MultipartBuilder.FORM);
            // The photo is sent as a single form part named "file" with the filename "myfile" and
            // no media type.
            multipartBuilder.addPart(
                    Headers.of("Content-Disposition", " form-data; name=\"file\"; filename=\"myfile\""),
                    RequestBody.create(null, image));
            RequestBody requestBody = multipartBuilder.build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();
            client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    // 回到主线程关闭进度框
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            pd.dismiss();
                            showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    pd.dismiss();
                    // The body can be read only once, so it is read into a string here before it
                    // is handed on.
                    String result = response.body().string();
                    Log.i(TAG, "入库返回详情" + result);
                    Bundle bundle = new Bundle();
                    bundle.putString("test", result);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = 1;
                    mHandler.sendMessage(message);
                }
            });
        }else{
            //没有照片
            StringRequest stringRequest = new StringRequest(url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            pd.dismiss();
                            HankookLog.info(LogTag, "入库返回详情："+response);
                            Log.i(TAG, "入库返回详情" + response);
                            Bundle bundle = new Bundle();
                            bundle.putString("test", response);
                            Message message = new Message();
                            message.setData(bundle);
                            message.what = 1;
                            mHandler.sendMessage(message);
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    pd.dismiss();
                    showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                }
            });
            // The initial timeout is 5000 ms with one retry and a multiplier of 1.0. Volley grows
            // the timeout by timeout × multiplier, so the retry waits 10000 ms, up to about 15 s
            // in total.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            // Caching is off, so a repeated URL for the same barcode still reaches the server.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }
    }

    /**
     * Unpacks the response body stored under "test" by myUpload and passes it to handleResult.
     * Messages with any other what value are ignored.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String result = msg.getData().getString("test");
                    handleResult(result);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate and releases the sound player.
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
        // The sound stops here; the player stays for the next resume and is released in onDestroy.
        if (mediaPlayer != null && mediaPlayer.isPlaying()){
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }


    /**
     * Created with the activity instance, so the handler is bound to the looper of the thread that
     * constructs the activity, and handleResult runs there.
     */
    MyHandler mHandler = new MyHandler();
}
