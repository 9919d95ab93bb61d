/*
 * Runs a goods-receiving screen where the operator takes a photo, picks a warehouse location, then
 * scans a barcode. Each accepted scan uploads the photo with the receipt details to a server and
 * shows the parsed reply. onCreate reads the receipt fields from the launching Intent and the
 * location list from the local database. onClick keeps the scanner locked until imageScan holds a
 * photo and positionData holds a location. The scan branch of onActivityResult builds a query URL
 * and calls myUpload; its OkHttp callback passes the body to MyHandler, so handleResult runs on
 * the main thread, and a successful reply drops the stored photo so every scan needs a fresh one.
 */
package com.telnovan.goodspda;

import android.app.Activity;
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

import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.ClientGmjlDialogAdapter;
import com.telnovan.goodspda.bean.BGRuKuWarehousePosition;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.view.BGWarehouseLocation;
import com.squareup.okhttp.Callback;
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

public class PDAFixRukuDetailActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = PDABGRukuDetailActivity.class.getSimpleName();
    private static String LogTag = "BG--PDA入库信息";
    /**
     * Separates the photo result from the scanner result, which uses request code 0, inside
     * onActivityResult.
     */
    private static int IMAGE_REQUEST_CODE = 1000;
    private Button btn_exit, btn_bgruku_scan;
    private EditText et_barcode, et_ruku_barcode;
    private TextView titlename, tv_departName, tv_deviceId, bg_ruku_miaoshu, bg_ruku_danhao, bg_ruku_materail, tv_bg_ruku_guige,
            tv_ruku_guige, tv_ruku_ztcode, tv_ruku_zt, tv_ruku_ckrq, tv_bg_ruku_cangku, tv_bg_ruku_kuno;
    private ImageButton ib_pz;
    private ArrayList<BGRuKuWarehousePosition> positionDataBean;
    private HankooktiredbManager dbManager;
    private Vibrator mVibrator;
    private MediaPlayer mediaPlayer;
    public ClientGmjlDialogAdapter clientGmjlDialogAdapter;

    private String rkdh, metarial, item, miaoshu, gongchang;
    /**
     * Holds the photo Uri under the key "imageScan1". Its presence is what unlocks scanning: it is
     * added when a photo returns and removed after a successful upload.
     */
    private Map<String, Uri> imageScan = new HashMap<String, Uri>();
    /**
     * Holds only the chosen LOCATION_ID under the key "positionData". It is seeded with the first
     * location in onCreate, replaced on a pick in the dialog, and sent as the "position"
     * parameter.
     */
    private Map<String, String> positionData = new HashMap<String, String>();
    private List<String> judgebarList = new ArrayList<String>();
    /**
     * A new dialog is built on every tap of the location text; the list item listener dismisses
     * it.
     */
    BGWarehouseLocation bgWarehouseLocation = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //     让 EditText 显示光标，但是不弹出键盘。
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // 数据库
        dbManager = new HankooktiredbManager(this);
        // Keeps the first four characters of the cached factory code for the location dialog, so
        // the cached value must be at least four characters long or substring throws.
        factoryCode = mACache.getAsString(FACTORY_CODE).substring(0, 4);

        setContentView(R.layout.pda_activity_storeruku);

        showToast("扫描前请先拍照！", Toast.LENGTH_LONG);

        judgebarList.add("_");
        initView();
        initData();

        // Locations are loaded for the warehouses linked to the cached DCODE. A default is set
        // only when that list is non-empty; otherwise the scan button keeps showing the
        // choose-location toast.
        List<String> ware = dbManager.getWareData(mACache.getAsString(DCODE));
        positionDataBean = dbManager.getWarehouseLocationData(ware);

        if (positionDataBean.size() > 0) {

            tv_bg_ruku_kuno.setText(positionDataBean.get(0).toString());
            positionData.put("positionData", positionDataBean.get(0).getLOCATION_ID());
        }

        //防止虚拟软键盘弹出
        et_barcode.setInputType(InputType.TYPE_NULL);
        et_barcode.setFocusable(false);
        et_barcode.clearFocus();

        et_ruku_barcode.requestFocus();

        // 设置文本框不拉起软键盘
        et_ruku_barcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the soft keyboard on every touch. Returning false lets the touch still
                // reach the EditText, so the cursor and focus behave normally.
                InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(v.getWindowToken(), 0);

                return false;
            }
        });


    }


    @Override
    protected void onResume() {
        super.onResume();

        //振动对象
        mVibrator = (Vibrator) getApplication().getSystemService(Context.VIBRATOR_SERVICE);

        if (mediaPlayer != null) {
            return;
        }
        //提示音文件存放在assets文件夹下
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            // One MediaPlayer is prepared with this asset sound on the first resume and kept until
            // onDestroy. The sound serves as the alert for bad barcodes and for feedback levels 2
            // to 4.
            assetFileDescriptor = getResources().getAssets().openFd("1262.mp3");
        } catch (IOException e) {
            e.printStackTrace();
        }

        mediaPlayer = new MediaPlayer();

        if (mediaPlayer.isPlaying()) {
            mediaPlayer.reset();
        }
        try {
            mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Empties the scan field and gives it focus back so the next scan lands there. It is called
     * after a photo, after a rejected barcode and right after each upload starts.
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

    private void initData() {
        btn_exit.setOnClickListener(this);
        btn_bgruku_scan.setOnClickListener(this);
        ib_pz.setOnClickListener(this);
        tv_bg_ruku_kuno.setOnClickListener(this);

        tv_departName.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceId.setText(mACache.getAsString(CODE));
        titlename.setText("新品修理入库");

        // The launching Intent must carry these five extras. They are echoed in the views and
        // later sent as poid, item, material and targetdepart.
        Bundle bundle = this.getIntent().getExtras();
        rkdh = bundle.getString("rkdh");
        metarial = bundle.getString("metarial");
        item = bundle.getString("item");
        miaoshu = bundle.getString("miaoshu");
        gongchang = bundle.getString("gongchang");


        bg_ruku_danhao.setText(rkdh);
        bg_ruku_miaoshu.setText(miaoshu);
        bg_ruku_materail.setText(item);
        tv_bg_ruku_guige.setText(metarial);
        tv_bg_ruku_cangku.setText(gongchang);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_exit:
                finish();
                overridePendingTransition(R.anim.in_from_left,
                        R.anim.out_to_right);

                break;

            case R.id.btn_bgruku_scan:

                // The checks run in order: photo first, then location. For example, with a photo
                // taken but no locations loaded, the user gets the choose-location toast and the
                // scanner never opens.
                if (!imageScan.containsKey("imageScan1")) {
                    showToast("扫描请拍照！！", Toast.LENGTH_LONG);
                } else if (!positionData.containsKey("positionData")) {
                    showToast("请先选择仓库库位！！", Toast.LENGTH_LONG);
                } else {

                    Intent openCameraIntent = new Intent(PDAFixRukuDetailActivity.this,
                            CaptureActivity.class);
                    // Request code 0 sends the scanner's reply to the barcode branch of
                    // onActivityResult.
                    startActivityForResult(openCameraIntent, 0);

                }

                break;
            case R.id.pda_ib_pz:

                captureImage(PDAFixRukuDetailActivity.this, IMAGE_REQUEST_CODE);

                break;
            case R.id.tv_bg_ruku_kuno:
                bgWarehouseLocation = new BGWarehouseLocation(PDAFixRukuDetailActivity.this, factoryCode);
                bgWarehouseLocation.show();
                ListView wareList = (ListView) bgWarehouseLocation.findViewById(R.id.lv_client_gmjl_list);

                // The dialog's list is filled from the same positionDataBean loaded in onCreate,
                // so list positions index straight into it.
                clientGmjlDialogAdapter = new ClientGmjlDialogAdapter(PDAFixRukuDetailActivity.this, positionDataBean);
                clientGmjlDialogAdapter.notifyDataSetChanged();
                wareList.setAdapter(clientGmjlDialogAdapter);
                wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The map is cleared before put, so it never holds more than the one
                        // current location.
                        positionData.clear();
                        tv_bg_ruku_kuno.setText(positionDataBean.get(position).toString());
                        positionData.put("positionData", positionDataBean.get(position).getLOCATION_ID());

                        bgWarehouseLocation.dismiss();
                        clientGmjlDialogAdapter.notifyDataSetChanged();


                    }
                });


                break;

        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == IMAGE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Records the current fileUri as the photo for the next upload. The previous reply
            // fields are blanked so old results don't appear beside the new photo.
            imageScan.put("imageScan1", fileUri);
            clearData();

            tv_ruku_guige.setText("");
            tv_ruku_ckrq.setText("");
            tv_ruku_zt.setText("");
            et_barcode.setText("");
            tv_ruku_ztcode.setText("");
            previewCapturedImage(ib_pz);

        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {

            Bundle bundle = data.getExtras();
            //扫描条码回传
            String scanResult = bundle.getString("result");
            scanResult = scanResult.trim();
            HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
            et_barcode.setText(scanResult);

            // Accepts trimmed lengths 8 through 18 inclusive. A 7-character code is rejected with
            // sound and vibration; an 18-character code is uploaded.
            if (scanResult.length() < 8 || scanResult.length() > 18) {

                showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
                mediaPlayer.start();
                // With repeat -1 the pattern runs once: wait 500 ms, buzz 200 ms, pause 500 ms,
                // buzz 200 ms, pause 500 ms, buzz 200 ms, giving three short buzzes.
                mVibrator.vibrate(new long[]{500, 200, 500, 200, 500, 200}, -1);
                clearData();

            } else {
                // The dialog cannot be cancelled by the user; only the upload callback or
                // handleResult dismisses it.
                pd = new ProgressDialog(this);
                pd.setMessage("正在入库，请稍候...");
                pd.setCancelable(false);
                pd.show();

                // tag is always 1. position reads positionData, which the scan button has already
                // ensured is set.
                String rukuParam = "type=504" + "&mac=" + mACache.getAsString(MAC) +
                        "&departcode=" + mACache.getAsString(FACTORY_CODE) +
                        "&dcode=" + mACache.getAsString(CODE) +
                        "&tag=" + 1 + "&barcode=" + Uri.encode(scanResult) + "&poid=" + Uri.encode(rkdh) +
                        "&item=" + Uri.encode(item) + "&material=" + Uri.encode(metarial) +
                        "&position=" + Uri.encode(positionData.get("positionData")) +
                        "&targetdepart=" + Uri.encode(gongchang);
                //构造包含参数的URL
                String url = Constants.URL_Ruku_Barcode + "?" + rukuParam;

                // The photo is sent from the file path of the stored Uri.
                myUpload(url, new File(imageScan.get("imageScan1").getPath()));

                // Runs right after the request is queued, not after the reply, so the field is
                // ready again while the upload is still pending.
                clearData();
            }


        }
    }


    /**
     * Expects JSON with "status" and "data", where "data" is itself a JSON string holding "msg",
     * "addnumber" and "showMsg". A missing key raises JSONException, which is caught and only
     * printed.
     */
    public void handleResult(String result) {
        if (result == null || "".equals(result)) {
            showToast("返回结果为空！！", Toast.LENGTH_LONG);
        } else {
            HankookLog.info(LogTag, "中央仓库入库返回信息：" + result);
            try {
                JSONObject allresult = new JSONObject(result);
                String status = allresult.getString("status");
                String data = allresult.getString("data");

                //判断是否扫描成功
                if ("success".equals(status)) {
                    pd.dismiss();

                    // Dropping the photo here means the next scan is refused until a new photo is
                    // taken.
                    imageScan.remove("imageScan1");

                    JSONObject datajson = new JSONObject(data);
                    String msg_res = datajson.getString("msg");
                    String addnumber = datajson.getString("addnumber");
                    String showMsg = datajson.getString("showMsg");

                    // msg is split at fixed positions and must be at least 18 characters.
                    // Characters 0–11 are the date, 12–13 are skipped, 14–17 are the status code,
                    // and the rest is the status text. A 25-character msg, for example, gives a
                    // 12-character date, a 4-character code and a 7-character text.
                    String date = msg_res.substring(0, 12);
                    String statuscode = msg_res.substring(14, 18);
                    String statusms = msg_res.substring(18, msg_res.length());
                    // The first character of showMsg picks the feedback. 1 shows a toast only; 2
                    // adds the sound; 3 adds sound and vibration; 4 gives sound and vibration with
                    // no toast. Any other digit gives no feedback.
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
                    // On failure the photo stays in imageScan, so the operator can scan again
                    // without taking another photo.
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
     * Sends one multipart part named "file" with filename "myfile" and no media type, while all
     * receipt parameters travel in the URL query. The call is asynchronous, and its callbacks run
     * off the main thread.
     */
    public void myUpload(String url, File image) {
        OkHttpClient client = new OkHttpClient();
        MultipartBuilder multipartBuilder = new MultipartBuilder()
                .type(MultipartBuilder.FORM);

        multipartBuilder.addPart(
                Headers.of("Content-Disposition", " form-data; name=\"file\"; " +
                        "filename=\"myfile\""),
                RequestBody.create(null, image));

        RequestBody requestBody = multipartBuilder.build();
        Request request = new Request.Builder().url(url).post(requestBody).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // On a network failure the dialog is closed and the failure shown on the main
                // thread; no message reaches handleResult, so the result fields stay as they were
                // cleared.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        pd.dismiss();
                        showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                    }
                });
            }
            @Override
            public void onResponse(Response response)
                    throws IOException {
                pd.dismiss();
                // The body is read on the callback thread and carried to the handler under the key
                // "test" with what = 1.
                String result = response.body().string();
                Log.i(TAG, "入库返回详情"+result);
                Bundle bundle = new Bundle();
                bundle.putString("test", result);
                Message message = new Message();
                message.setData(bundle);
                message.what = 1;
                mHandler.sendMessage(message);

            }
        });
    }


    /**
     * Receives the reply on the thread whose Looper it was created on and passes what = 1 messages
     * to handleResult, where views can be updated.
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

    /**
     * Created as a field initializer, so it binds to the thread that constructs the activity.
     */
    MyHandler mHandler = new MyHandler();

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(dbManager != null){
            dbManager.closeDatabase();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The sound stops; the player stays for the next resume and is released in onDestroy.
        if(mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0);
        }
    }
}
