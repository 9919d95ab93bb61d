/*
 * Runs a barcode stock-in screen. It shows order details taken from the launching Intent, lets the
 * user pick a warehouse location and optionally take a photo, and sends each scanned barcode to a
 * server endpoint. The chosen location is kept in positionData and the photo Uri in imageScan, and
 * both are read when a scan result arrives in onActivityResult. A barcode of valid length becomes
 * a query string for myUpload, which posts a multipart photo with OkHttp when a photo exists and
 * otherwise sends a Volley GET. Both paths pass the response text to MyHandler as message 1, and
 * handleResult then parses the JSON and chooses the screen feedback.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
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
 * BG入库
 *
 */
public class PDANewDirectRukuDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * TAG labels Logcat output, while LogTag labels entries written through the app's own logging
     * helper.
     */
    private static String TAG = PDANewDirectRukuDetailActivity.class.getSimpleName();
    private static String LogTag = "BG--PDA入库信息";
    private Button btn_exit, btn_bgruku_scan;
    /**
     * Request code passed to captureImage, so onActivityResult can tell a photo result apart from
     * a scanner result, which uses request code 0.
     */
    private static int IMAGE_REQUEST_CODE = 1000;
    private EditText et_ruku_barcode;
    private TextView tv_ruku_guige, tv_ruku_ckrq, tv_ruku_zt, tv_ruku_ztcode, tv_departName, tv_deviceId,
            titlename, bg_ruku_miaoshu, bg_ruku_danhao, bg_ruku_materail, tv_bg_ruku_guige,
            tv_bg_ruku_cangku, tv_bg_ruku_kuno;
    private String gongchang;
    private EditText et_barcode;            // 条码
    private ImageButton ib_pz;
    /**
     * Holds at most one entry, under the key "imageScan1". It is set after a photo is taken and
     * removed only on a "success" server status, so the same photo is sent with every scan until a
     * scan succeeds.
     */
    private Map<String, Uri> imageScan = new HashMap<String, Uri>();
    private HankooktiredbManager dbManager;
    private ArrayList<BGRuKuWarehousePosition> positionDataBean;
    /**
     * Uses the single key "positionData" for the selected location id; onClick allows scanning
     * only when that key is present.
     */
    private Map<String, String> positionData = new HashMap<String, String>();
    public ClientGmjlDialogAdapter clientGmjlDialogAdapter;
    private String rkdh, metarial, item, miaoshu;
    private List<String> judgebarList = new ArrayList<>();//判断条码
    /**
     * Prepared in the first onResume from a bundled asset, released in onDestroy, and started on
     * scan errors and on server feedback levels 2 to 4.
     */
    private MediaPlayer mediaPlayer;    //扫描错误声音提示
    private Vibrator mVibrator;            //震动
    BGWarehouseLocation bgWarehouseLocation = null;
    /**
     * Built on the main thread together with the activity, so it posts to the main looper and lets
     * network callbacks reach the UI.
     */
    MyHandler mHandler = new MyHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pans instead of resizing and starts with the keyboard hidden, because barcodes arrive
        // from the scanner screen rather than from typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dbManager = new HankooktiredbManager(this);
        // Keeps only the first four characters of the cached factory code, so the cached value
        // must be at least four characters long; the result is passed to the location dialog.
        factoryCode = mACache.getAsString(FACTORY_CODE).substring(0, 4);
        setContentView(R.layout.pda_activity_storeruku);
        showToast("若需拍照，请在扫描前先拍照！", Toast.LENGTH_LONG);
        judgebarList.add("_");
        initView();
        initData();

        // Builds the location list from the warehouses linked to the cached DCODE, then preselects
        // the first entry so scanning works without opening the picker; with no entries
        // positionData stays empty and the scan button refuses to start.
        String dcode = mACache.getAsString(DCODE);
        List<String> ware = dbManager.getWareData(dcode);
        positionDataBean = dbManager.getWarehouseLocationData(ware);
        if (positionDataBean.size() > 0) {
            tv_bg_ruku_kuno.setText(positionDataBean.get(0).toString());
            positionData.put("positionData", positionDataBean.get(0).getLOCATION_ID());
        }

        // et_barcode only displays the last scan: typing is switched off and focus moves to
        // et_ruku_barcode.
        et_barcode.setInputType(InputType.TYPE_NULL);  //关闭软键盘
        et_barcode.setFocusable(false);
        et_barcode.clearFocus();
        et_ruku_barcode.requestFocus();
        // Hides the soft keyboard on every touch and returns false, so the EditText still handles
        // the touch itself (focus, cursor).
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
        // The vibrator is set up again on every resume; the player only on the first one, since
        // onPause only stops its sound.
        mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        if (mediaPlayer != null) {
            return;
        }
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer = new MediaPlayer();
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            // Prepares synchronously, so later calls to start() can play at once without waiting
            // for an async prepare.
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the scan field and makes it focusable and focused again, ready for the next scan.
     */
    public void clearData() {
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
        tv_ruku_ckrq = (TextView) findViewById(R.id.tv_ruku_ckrq);
        tv_ruku_zt = (TextView) findViewById(R.id.tv_ruku_zt);
        tv_ruku_ztcode = (TextView) findViewById(R.id.tv_ruku_ztcode);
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

    /**
     * Needs the extras rkdh, metarial, item, miaoshu and cangku from the launching Intent. cangku
     * is mapped through the database to gongchang, which is shown here and later sent as
     * targetdepart.
     */
    private void initData() {
        btn_exit.setOnClickListener(this);
        btn_bgruku_scan.setOnClickListener(this);
        ib_pz.setOnClickListener(this);
        tv_bg_ruku_kuno.setOnClickListener(this);

        tv_departName.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceId.setText(mACache.getAsString(CODE));
        titlename.setText("新品PM入库");
        Bundle bundle = getIntent().getExtras();
        rkdh = bundle.getString("rkdh");
        metarial = bundle.getString("metarial");
        item = bundle.getString("item");
        miaoshu = bundle.getString("miaoshu");
        gongchang = dbManager.getWarehouseCOde(bundle.getString("cangku"));

        bg_ruku_danhao.setText(rkdh);
        bg_ruku_miaoshu.setText(miaoshu);
        bg_ruku_materail.setText(item);
        tv_bg_ruku_guige.setText(metarial);
        tv_bg_ruku_cangku.setText(gongchang);

    }

    @Override
    public void onClick(View v) {
        // Exit closes with a slide animation, the photo button opens the camera, the scan button
        // opens the scanner, and tapping the location label opens the picker.
        switch (v.getId()) {
            case R.id.btn_exit:
                this.finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.pda_ib_pz:
                captureImage(this, IMAGE_REQUEST_CODE);
                break;
            case R.id.btn_bgruku_scan:
                if (!positionData.containsKey("positionData")) {
                    showToast("请先选择仓库库位！！", Toast.LENGTH_LONG);
                    return;
                }


                // Launched with request code 0; its result is handled by the non-photo branch of
                // onActivityResult.
                Intent openCameraIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(openCameraIntent, 0);
                break;
            case R.id.tv_bg_ruku_kuno:
                // A new dialog and adapter over positionDataBean are built on every tap; choosing
                // a row replaces the stored location id, updates the label and closes the dialog.
                bgWarehouseLocation = new BGWarehouseLocation(this, factoryCode);
                bgWarehouseLocation.show();
                ListView wareList = (ListView) bgWarehouseLocation.findViewById(R.id.lv_client_gmjl_list);
                clientGmjlDialogAdapter = new ClientGmjlDialogAdapter(this, positionDataBean);
                clientGmjlDialogAdapter.notifyDataSetChanged();
                wareList.setAdapter(clientGmjlDialogAdapter);
                wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        //先清楚数据在添加
                        positionData.clear();
                        tv_bg_ruku_kuno.setText(positionDataBean.get(i).toString());
                        positionData.put("positionData", positionDataBean.get(i).getLOCATION_ID());
                        Log.i(TAG, "positionData.get(\"positionData\")" + positionData.get("positionData"));
                        bgWarehouseLocation.dismiss();
                        clientGmjlDialogAdapter.notifyDataSetChanged();
                    }
                });

                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // fileUri is set by captureImage before the camera starts. The previous scan's display is
        // cleared so it is not mixed up with the new photo.
        if (requestCode == IMAGE_REQUEST_CODE && resultCode == RESULT_OK) {
            imageScan.put("imageScan1", fileUri);
            clearData();
            tv_ruku_guige.setText("");
            tv_ruku_ckrq.setText("");
            tv_ruku_zt.setText("");
            et_barcode.setText("");
            tv_ruku_ztcode.setText("");
            previewCapturedImage(ib_pz);    //在预览框中显示照片
        } else if (resultCode == RESULT_OK) {


            // Any other OK result is treated as a scan, and its extras must hold "result";
            // cancelled results fall through both branches and are ignored.
            String scanResult = data.getExtras().getString("result").trim();
            HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
            et_barcode.setText(scanResult);
            // The progress dialog is shown before the length check; a bad length dismisses it at
            // once, otherwise whichever network callback handles the request dismisses it.
            pd = new ProgressDialog(this);
            pd.setMessage("正在入库，请稍候...");
            pd.setCancelable(false);
            pd.show();
            // Accepts lengths 8 through 18 inclusive: a 7-character code is rejected with a toast,
            // sound and vibration, while an 18-character code is sent.
            if (scanResult.length() < 8 || scanResult.length() > 18) {
                pd.dismiss();
                showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
                mediaPlayer.start();
                //宽窄交错
                mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                clearData();
            } else {
                //单据
                String rukuParam = "type=504&" + "mac=" + this.mACache.getAsString(MAC)
                        + "&departcode=" + this.mACache.getAsString(FACTORY_CODE) + "&dcode=" + this.mACache.getAsString(CODE)
                        + "&tag=6&barcode=" + Uri.encode(scanResult) + "&poid=" + Uri.encode(rkdh) + "&item=" + Uri.encode(item)
                        + "&material=" + Uri.encode(metarial) + "&position=" + Uri.encode(positionData.get("positionData"))
                        + "&targetdepart=" + Uri.encode(gongchang);
                String url = Constants.URL_Ruku_Barcode + "?" + rukuParam;
                //调API接口
                File imgfile = null;
                // The file is built from the stored Uri's path; its presence is what makes
                // myUpload use the multipart OkHttp branch.
                if (imageScan.containsKey("imageScan1")) {
                    imgfile = new File(imageScan.get("imageScan1").getPath());
                }
                this.myUpload(url, imgfile);
                // The field is cleared right after the request is queued; the reply is handled
                // later and asynchronously through handleResult.
                clearData();
            }

        }
    }

    @SuppressWarnings("deprecation")
    public void handleResult(String result) {
        // Always called on the main thread through MyHandler, so it can touch views directly.
        pd.dismiss();
        if (result != null && !"".equals(result)) {
            HankookLog.info(LogTag, "中央仓库入库返回信息：" + result);
            try {
                JSONObject allresult = new JSONObject(result);
                // getString throws JSONException when status or data is missing; the catch below
                // only prints it and leaves the fields unchanged.
                String status = allresult.getString("status");
                String data = allresult.getString("data");
                if ("success".equals(status)) {
                    //清除拍照
                    imageScan.remove("imageScan1");
                    JSONObject datajson = new JSONObject(data);
                    String msg_res = datajson.getString("msg");
                    String addnumber = datajson.getString("addnumber");
                    String showMsg = datajson.getString("showMsg");

                    //截取msg信息 0-11 查询时间
                    String date = msg_res.substring(0, 12);
                    //14-18 状态码
                    String statuscode = msg_res.substring(14, 18);
                    //其他  状态值
                    String statusms = msg_res.substring(18, msg_res.length());
                    //截取showMsg  显示内容
                    int control = Integer.parseInt(showMsg.substring(0, 1));

                    tv_ruku_ckrq.setText(date);
                    tv_ruku_ztcode.setText(statuscode);
                    tv_ruku_zt.setText(statusms);

                    et_ruku_barcode.setText("");
                    // Feedback grows with the level: 1 shows a toast, 2 adds the sound, 3 adds
                    // vibration, and 4 gives sound and vibration without a toast.
                    switch (control) {
                        //正常状态
                        case 1:
                            showToast(addnumber, Toast.LENGTH_LONG);
                            break;

                        //状态错误  并显示信息
                        case 2:
                            showToast(addnumber, Toast.LENGTH_LONG);
                            mediaPlayer.start();
                            break;

                        //状态不对  并显示信息  震动
                        case 3:
                            showToast(addnumber, Toast.LENGTH_LONG);
                            mediaPlayer.start();
                            //宽窄交错
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            break;
                        //状态不对  震动
                        case 4:

                            mediaPlayer.start();
                            //宽窄交错
                            mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                            break;
                        default:
                            break;
                    }

                } else {
                    // On a non-success status the photo entry is kept, so the photo goes out again
                    // with the next scan.
                    tv_ruku_guige.setText("");
                    tv_ruku_ckrq.setText("");
                    tv_ruku_ztcode.setText("");
                    tv_ruku_zt.setText("入库失败！");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tv_ruku_zt.setText("入库异常！");
            }
        } else {
            // Reached for both a null and an empty response string.
            showToast("返回结果为空！！", Toast.LENGTH_LONG);
        }
    }

    /**
     * 发送入库信息，有照片时用okhttp上传
     */
    public void myUpload(String url, File image) {
        // Sends one form part named "file" with filename "myfile" and no media type, posted to the
        // same URL whose query string carries the stock-in fields.
        if (image != null) {
            OkHttpClient client = new OkHttpClient();
            MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
            multipartBuilder.addPart(
                    Headers.of("Content-Disposition", " form-data; name=\"file\"; filename=\"myfile\""),
                    RequestBody.create(null, image));
            RequestBody requestBody = multipartBuilder.build();
            Request request = new Request.Builder().url(url).post(requestBody).build();
            // OkHttp runs these callbacks on a background thread, so UI work goes through
            // mHandler: failure by post, success as message 1.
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
                    // Reads the whole body whatever the HTTP status code, so error pages also
                    // reach handleResult and end in its JSON catch.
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
        } else {
            // Volley path: a plain GET of the same URL. Its reply is still routed through
            // mHandler, so handleResult has a single entry point for both paths.
            StringRequest stringRequest = new StringRequest(
                    url,
                    new com.android.volley.Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            //响应成功时调用
                            pd.dismiss();
                            HankookLog.info(LogTag, "入库返回详情：" + response);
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
                public void onErrorResponse(VolleyError error) {
                    //响应失败时调用
                    pd.dismiss();
                    showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                }
            });
            // Uses a 5000 ms timeout with one retry. With a backoff multiplier of 1.0 the retry's
            // timeout grows to 5000 + 5000 × 1.0 = 10000 ms, so the worst case is about 15 s
            // before the error listener runs.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0f));
            // Caching is off so that every scan reaches the server instead of reusing an earlier
            // reply.
            stringRequest.setShouldCache(false);
            requestQueue.add(stringRequest);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The sound is stopped and rewound when it is playing or looping at pause time; the player
        // stays for the next resume.
        if (mediaPlayer.isLooping() || mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate, which getWareData, getWarehouseLocationData and
        // getWarehouseCOde used, and releases the player.
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    /**
     * Both network paths send message 1 with the response text under the key "test"; any other
     * what value is ignored.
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
}
