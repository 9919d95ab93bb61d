/*
 * Drives device registration and the first login against a remote server, then opens
 * MainTestActivity. onCreate fills the factory spinner from local database rows. The save button
 * checks the phone number and calls doVerify, a Volley GET. A successful verify opens a
 * confirmation dialog, which runs RegisterAsyncTask to POST the registration. A successful
 * registration calls login(), which caches the user's fields, stores menu permissions, starts the
 * background service and moves on. telephone_number, members_number and fac_code are set on the UI
 * thread before the network steps that read them, and the progress dialog field pd is shared by
 * login() and doVerify(). The camera preview path (paizhao) works separately from registration.
 */
package com.telnovan.goodspda;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.LoginBean;
import com.telnovan.goodspda.bean.RegisterErrorBean;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.common.Utils;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.db.NetHelper;
import com.telnovan.goodspda.service.HankooktirePDAService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = RegisterActivity.class.getSimpleName();
    /**
     * Prefix passed to HankookLog for every entry written by this screen.
     */
    private static String LogTag = "BG设备注册：";
    /**
     * Set by the spinner listener. RegisterAsyncTask sends only its first four characters, so a
     * null or shorter value throws inside doInBackground; the catch there turns that into a null
     * result and a connection-failure toast.
     */
    private String fac_code;
    private EditText et_telephone_number, et_members_number;
    private TextView tv_device_mac, tv_device_app_version, tv_register_loginagin;
    private Button btn_exit, btn_register_save;
    private Spinner spinner_factory_code;
    /**
     * members_number and telephone_number are captured on the save click before doVerify. The
     * verify URL, the confirmation dialog and RegisterAsyncTask all read them later.
     */
    public String members_number;
    public String telephone_number;

    private HankooktiredbManager dbManager = null;
    /**
     * Filled only from the factory list in a failed login response, then written into
     * GC_DICTIONARY.
     */
    private String[] factoryData;
    /**
     * Factory names from the database. The list backs the spinner adapter directly, so a spinner
     * position is also an index into this list.
     */
    ArrayList<String> factoryNames;
    /**
     * Maps String.valueOf(currentImgIDX), either "0" or "1", to an image file path. When an entry
     * exists, paizhao previews that file instead of starting the camera.
     */
    private Map<String, String> hasScanImgs = new HashMap<String, String>();
    /**
     * 0 for the left image slot and 1 for the right one, chosen in paizhao.
     */
    private int currentImgIDX = 0;
    /**
     * File name of the most recent capture request, built in pz.
     */
    private String photo_name;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The database manager must exist before getGCName is read. The spinner data depends on
        // it.
        dbManager = new HankooktiredbManager(RegisterActivity.this);
        factoryNames = (ArrayList<String>) dbManager.getGCName();
        // initView must run before initData and before the listeners below, because both use the
        // views it looks up.
        initView();
        initData();
        btn_exit.setOnClickListener(this);
        btn_exit.setText("退出");
        btn_register_save.setOnClickListener(this);
        tv_register_loginagin.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An online update check starts on every resume, including returns from the camera and
        // from dialogs, and not only at creation.
        if (isOnline()) {
            UpdateOnlineApp updateOnlineApp = new UpdateOnlineApp(RegisterActivity.this, 0);
            updateOnlineApp.Start();
        } else {
            showToast("请检查网络连接！！", Toast.LENGTH_LONG);
        }
    }

    private void initView() {
        et_telephone_number = (EditText) findViewById(R.id.et_telephone_number);
        et_members_number = (EditText) findViewById(R.id.et_members_number);
        tv_register_loginagin = (TextView) findViewById(R.id.tv_register_loginagin);
        tv_device_mac = (TextView) findViewById(R.id.tv_device_mac);
        tv_device_app_version = (TextView) findViewById(R.id.tv_device_app_version);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn_register_save = (Button) findViewById(R.id.btn_register_save);
        spinner_factory_code = (Spinner) findViewById(R.id.spinner_factory_code);

        // The label shows whatever Utils.getImieStatus returns for this device.
        tv_device_mac.setText("MAC地址：" + Utils.getImieStatus(RegisterActivity.this));
        tv_device_app_version.setText("APP版本号：" + getVersion());
        //给一个TextView加上下划线
        tv_register_loginagin.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

    }

    private void initData() {
        // The adapter wraps factoryNames itself, so positions in the drop-down match list indexes
        // one to one.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, factoryNames);
        spinnerAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_factory_code.setAdapter(spinnerAdapter);
        spinner_factory_code.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                       long arg3) {
                // The selected position picks the matching factory string, which RegisterAsyncTask
                // later reads.
                fac_code = factoryNames.get(arg2);
            }

            public void onNothingSelected(AdapterView<?> arg0) {
                // Falls back to the first entry, which assumes factoryNames holds at least one item.
                fac_code = factoryNames.get(0);
            }
        });
    }

    /**
     * Picks the image slot from the clicked view's id. An unknown id keeps the previous
     * currentImgIDX, so the last slot used is reused.
     */
    public void paizhao(View v) {
        switch (v.getId()) {
            case R.id.im_register_left:
                currentImgIDX = 0;
                break;
            case R.id.im_register_right:
                currentImgIDX = 1;
                break;
            default:
                break;
        }
        // A stored path means the slot already has an image, so it is shown. Without one, a new
        // photo is taken.
        if (hasScanImgs.get(String.valueOf(currentImgIDX)) != null) {

            View imgEntryView = LayoutInflater.from(this).inflate(R.layout.view_large_image, null);
            final AlertDialog dialog = new AlertDialog.Builder(this).create(); // 创建对话框
            // The file is decoded and scaled to 640 px wide with its aspect ratio kept.
            // getBitmapForFile returns null for a missing or undecodable file, and resizeBitmap
            // needs a non-null bitmap.
            Bitmap bitmaptmp = resizeBitmap(getBitmapForFile(hasScanImgs.get(String.valueOf(currentImgIDX))), 640);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setView(imgEntryView); // 自定义对话框
            dialog.show();

            // 点击布局文件（也可以理解为点击大图）后关闭dialog，这里的dialog不需要按钮
            imgEntryView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View paramView) {
                    bitmaptmp.recycle();
                    dialog.cancel();
                }
            });
        } else {
            pz();
        }
    }

    private void pz() {
        // The name is built from Tools.getCurrentTime, so captures made at different times get
        // different file names.
        photo_name = "IMG_" + Tools.getCurrentTime() + ".jpg";
        // MediaStore.ACTION_IMAGE_CAPTURE = android.media.action.IMAGE_CAPTURE
        if (this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // 判断存储卡是否可以用，可用进行存储
            if (isExternalStorageWritable()) {
                String path = Environment.getExternalStorageDirectory().getPath() + "/HankookBG/Image/";
                File file = new File(path);
                if (!file.exists()) {
                    // The directory is created first so that the camera app can write the output
                    // file into it.
                    file.mkdirs();
                }
                // EXTRA_OUTPUT tells the camera app to write the full-size photo to this file.
                // Request code 1 identifies the capture.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path + photo_name)));
                startActivityForResult(intent, 1);
            } else {
                showToast("没有多余的存储空间！！", Toast.LENGTH_LONG);
            }
        } else {
            showToast("摄像头工作不正常！！", Toast.LENGTH_LONG);
        }
    }

    /***
     * Returns true when external storage is mounted and at least 5 MB are usable.
     ***/
    public boolean isExternalStorageWritable() {
        boolean flag = false;
        String extStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
            // Usable bytes are turned into whole megabytes by integer division. For example,
            // 5,242,879 bytes / 1,048,576 = 4, which is below 5, so a toast shows and false is
            // returned; 5,242,880 bytes gives 5 and returns true. Unmounted storage returns false
            // with no toast.
            long spaceCapacity = Environment.getExternalStorageDirectory().getUsableSpace();
            long mb = 1048576;
            long minSpace = 5;
            long mSpace = spaceCapacity / mb;
            if (mSpace < minSpace) {
                Toast.makeText(this, "空间不足！", Toast.LENGTH_LONG).show();
            } else {
                flag = true;
            }
        }
        return flag;
    }

    /* Checks if external storage is available to at least read */
    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read access needs only a mounted volume, read-only or not.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results other than RESULT_OK, such as the user backing out of the camera, give
        // feedback. An OK result changes no state here.
        if (resultCode != Activity.RESULT_OK) {
            showToast("拍照不成功！！", Toast.LENGTH_LONG);
        }
    }

    /**
     * Height scales with the width ratio. Example: 1280x960 scaled to a width of 640 gives temp
     * 0.75 and newheight 480, with both scale factors 0.5. The source width must be non-zero and
     * the bitmap non-null.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int newWidth) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float temp = (float) (height) / (float) (width);
        int newheight = (int) ((float) newWidth * temp);
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newheight) / height;
        // 取得想要缩放的matrix参数
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // 得到新的图片
        Bitmap bit = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bit;
    }

    public static Bitmap getBitmapForFile(String filePath) {
        // BitmapFactory.decodeFile returns null when the path cannot be decoded, so callers get
        // null rather than an exception.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        return bitmap;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                quitSystem();
                break;
            case R.id.btn_register_save:
                String tel = et_telephone_number.getText().toString().trim();
                // After trimming, the text must be exactly 11 characters long, so a 10-character
                // entry gets the invalid-number toast. The members number is not checked at all.
                if (!"".equals(tel) && tel.length() == 11) {
                    if (isOnline()) {
                        // Both fields are stored before doVerify because its callbacks and the
                        // later registration task read them.
                        telephone_number = tel.trim();
                        members_number = et_members_number.getText().toString().trim();
                        doVerify();
                    } else {
                        showToast("未发现可用的网络，请检查网络连接！", Toast.LENGTH_LONG);
                    }
                } else {
                    showToast("请输入正确的手机号码！", Toast.LENGTH_LONG);
                }
                break;
            case R.id.tv_register_loginagin:
                login();
                break;
            default:
                break;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Back is taken over so that it runs quitSystem. Returning true stops the default back
        // handling, and every other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //退出系统
            quitSystem();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    private void confirmRegisterDialog(String members_number) {
        new AlertDialog.Builder(RegisterActivity.this)
                .setTitle("   注册确认")
                .setMessage("社号为：" + members_number + "\n\n\n确认要注册吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each confirmation starts a new task instance, since an AsyncTask can be
                        // executed only once.
                        new RegisterAsyncTask().execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    //验证后，app重新登录获取个人信息
    private void login() {
        // This replaces the shared pd field. It cannot be cancelled, so every outcome must reach
        // loginsuccess, loginfailed or the explicit dismiss below.
        pd = new ProgressDialog(this);
        pd.setMessage("正在登录中，请稍候...");
        pd.setCancelable(false);
        pd.show();
        String reqURL = "";
        String loginUrl = Constants.URL_LOGIN;
        // MAC, phone model and app version come from mACache under keys set outside this screen.
        // An uncached key becomes the text "null" in the query.
        String loginParam = "zmdcode=BGmobile&phonetype=PHONE&apptype=PHONE&mac=" + mACache.getAsString(MAC) + "&phonebrand=" + mACache.getAsString(PHONE_MODEL) + "&appversion=" + mACache.getAsString(APP_VERSION);
        HankookLog.info(LogTag, loginParam);
        try {
            // URLDecoder turns '+' into a space and the spaces are then removed. A phone model
            // sent as "Model X" therefore goes out as "ModelX". UTF-8 is always supported, so in
            // practice the catch is not reached.
            reqURL = URLDecoder.decode(loginUrl + "?" + loginParam, "UTF-8").replace(" ", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(
                reqURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject allresult = new JSONObject(response);
                            String status = allresult.getString("status");
                            if (status != null && "success".equals(status)) {
                                // The service is started only when serviceIsRun finds no instance.
                                // Constants.service_status is set to true just before it starts.
                                if (!serviceIsRun()) {
                                    Intent service = new Intent(RegisterActivity.this, HankooktirePDAService.class);
                                    Constants.service_status = true;
                                    startService(service);
                                }
                                JSONObject dataJson = allresult.getJSONObject("data");
                                LoginBean login = gson.fromJson(dataJson.toString(), LoginBean.class);
                                // The profile fields are copied into mACache so that later screens
                                // can read them without another request.
                                mACache.put(MEMBER_CODE, login.getLogin().getMEMBER_CODE());
                                mACache.put(PERSON_TEL, login.getLogin().getPERSON_TEL());
                                mACache.put(FACTORY_CODE, login.getLogin().getPLANT());
                                mACache.put(CODE, login.getLogin().getBGDEVICEID());
                                HankookLog.info(LogTag, mACache.getAsString(MEMBER_CODE) + "登录成功！设备ID为：" + login.getLogin().getBGDEVICEID());
                                String dcode = login.getLogin().getDCODE();
                                mACache.put(DCODE, dcode);
                                LoginBean.PositionBean[] arrpo = null;
                                LoginBean.SpotEntity[] arrspot = null;

                                String[] arr = null;
                                String[] arrware = null;
                                // Any absent arrays stay null and are passed to addDatatoWARE_MENU
                                // as null.
                                if (login.getWare_menu() != null) {
                                    arr = login.getWare_menu();
                                }
                                if (login.getDevice_ware() != null) {
                                    arrware = login.getDevice_ware();
                                }
                                if (login.getWare_position() != null) {
                                    arrpo = login.getWare_position();
                                }
                                if (login.getSpotEntities() != null) {
                                    arrspot = login.getSpotEntities();
                                }
                                //把服务器返回的登录成功pda上面的菜单权限存入数据库
                                dbManager.addDatatoWARE_MENU(dcode, arr, arrware, arrpo, arrspot);
                                loginsuccess();
                            } else {
                                // A non-success response carries a data object with the factory
                                // list and a message. Every GC_TYPE row is deleted first, so the
                                // list replaces the old rows rather than adding to them.
                                JSONObject dataJson = allresult.getJSONObject("data");
                                RegisterErrorBean registerErrorBean = RegisterActivity.this.gson.fromJson(dataJson.toString(), RegisterErrorBean.class);
                                factoryData = registerErrorBean.getFactory();
                                //把服务器返回的工厂名称覆盖本地数据库的下载
                                dbManager.ExecSQL("delete from GC_DICTIONARY  where CODE_TYPE_P='GC_TYPE'");
                                for (int i = 0; i < factoryData.length; i++) {
                                    // 单引号转义，防止拼接SQL出错
                                    String factoryName = String.valueOf(factoryData[i]).replace("'", "''");
                                    // Codes are "100" followed by the index, so index 0 gives
                                    // "1000" and index 12 gives "10012". Each name's single quotes
                                    // are doubled on the line above.
                                    String sql = "insert into GC_DICTIONARY(CODE_TYPE,CODE_TYPE_P,CODE,NAME,SHORTCUT,PX) values('GC','GC_TYPE','100" + i + "','" + factoryName + "','',1)";
                                    dbManager.ExecSQL(sql);
                                }
                                HankookLog.info(LogTag, "服务器返回error！" + dataJson.toString() + "登录失败！");
                                // A non-empty server message is shown directly. An empty one falls
                                // back to the generic failure toast, and both routes dismiss pd.
                                if (registerErrorBean.getMsg().length() > 0) {
                                    pd.dismiss();
                                    showToast(registerErrorBean.getMsg(), Toast.LENGTH_LONG);
                                } else {
                                    loginfailed();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            loginfailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("登录出错！！", Toast.LENGTH_LONG);
                loginfailed();
            }
        });
        // Sets a 5000 ms first timeout and one retry. With a backoff multiplier of 1.0, the
        // timeout doubles to 10000 ms for the second attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000, 1, 1.0f));
        // Caching is turned off so that every login goes to the server.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void doVerify() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在注册验证中，请稍候...");
        pd.setCancelable(false);
        pd.show();
        String reqURL = "";
        String loginUrl = Constants.URL_Verify;
        // Type 500 is the verify call. Unlike login(), it sends the typed phone number and members
        // number.
        String loginParam = "type=500&phonetype=PHONE&apptype=PHONE&mac=" + mACache.getAsString(MAC) + "&phonebrand=" + mACache.getAsString(PHONE_MODEL) + "&persontel=" + telephone_number + "&membercode=" + members_number + "&appversion=" + mACache.getAsString(APP_VERSION);
        HankookLog.info(LogTag, loginParam);
        try {
            // The same decode-then-strip-spaces step as in login(), so values typed with spaces
            // are sent without them.
            reqURL = URLDecoder.decode(loginUrl + "?" + loginParam, "UTF-8").replace(" ", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(
                reqURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // pd is dismissed before parsing, so no path leaves the dialog open. A
                        // parse failure logs a stack trace and shows the verify error message.
                        pd.dismiss();
                        try {
                            JSONObject allresult = new JSONObject(response);
                            String status = allresult.getString("status");
                            // data is read before status, so a response without data throws and
                            // falls into the catch even when it reports success.
                            String data = allresult.getString("data");
                            if (status != null && "success".equals(status)) {
                                // Registration starts only after the user confirms the members
                                // number in this dialog.
                                confirmRegisterDialog(members_number);
                            } else {
                                showToast(data, Toast.LENGTH_LONG);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("验证出错！！", Toast.LENGTH_LONG);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                showToast("验证出错！！", Toast.LENGTH_LONG);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000, 1, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void loginsuccess() {
        pd.dismiss();
        // The login screen is finished after starting the main screen, so Back from there does not
        // return here.
        Intent intent = new Intent(RegisterActivity.this, MainTestActivity.class);
        startActivity(intent);
        finish();
    }

    private void loginfailed() {
        pd.dismiss();
        showToast("重新登录失败，请稍后重试..", Toast.LENGTH_LONG);
    }

    public Boolean serviceIsRun() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningServices lists at most 100 running services. On newer Android releases it
        // reports only the caller's own services, which is enough for this check.
        ArrayList<ActivityManager.RunningServiceInfo> serverList = (ArrayList<ActivityManager.RunningServiceInfo>) activityManager.getRunningServices(100);  //获取所有运行的service
        Boolean isRunning = false;
        for (int i = 0; i < serverList.size(); i++) {
            // The match is on the fully qualified class name written as a string, so renaming or
            // moving the service class breaks this check.
            if ("com.telnovan.goodspda.service.HankooktirePDAService".equals(serverList.get(i).service.getClassName().trim())) {// 判断是否有对应service
                isRunning = true;
                HankookLog.info(LogTag, "后台服务正在运行！");
                break;
            }
        }
        return isRunning;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The database is closed on every pause and again on destroy. Both calls check only that
        // the manager exists.
        if (dbManager != null)
            dbManager.closeDatabase();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbManager != null)
            dbManager.closeDatabase();
    }

    class RegisterAsyncTask extends AsyncTask<String, Integer, String> {
        /**
         * This pd shadows the activity's field, so dismissing it here leaves the activity's dialog
         * alone. login() later creates its own.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(RegisterActivity.this);
            pd.setMessage("正在注册中，请稍候...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String resultData = null;
            try {
                Map<String, String> data = new HashMap<String, String>();
                data.put("type", "501");
                // The MAC sent here comes from BaseActivity.getImieStatus, while the label uses
                // Utils.getImieStatus.
                data.put("mac", BaseActivity.getImieStatus(RegisterActivity.this));
                data.put("dcode", Constants.DEVICEID);
                // A factory string shorter than four characters throws here, and the outer catch
                // returns null.
                data.put("factorycode", fac_code.substring(0, 4)); //截取取出前4位数字
                data.put("personname", "0");
                data.put("persontel", telephone_number);
                data.put("membercode", members_number);
                data.put("phonetype", "PHONE");
                data.put("apptype", "PHONE");
                data.put("appversion", getVersion());
                // The post carries no images, so every image argument is null. The log line after
                // it is skipped if the post throws.
                resultData = NetHelper.postByBitmap(Constants.URL_Register, data, null, null, null, null);
                HankookLog.info(LogTag, gson.toJson(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return resultData;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // Both a null result (exception) and an empty body lead to the connection-failure
            // toast.
            if (!TextUtils.isEmpty(result)) {
                Log.e("s", result);
                try {
                    JSONObject allresult = new JSONObject(result);
                    String status = allresult.getString("status");
                    // On failure, the server's data text replaces the default message. On success,
                    // login() fetches the newly registered profile.
                    if (!"success".equals(status)) {
                        String errmsg = "注册失败，请稍后再试！";
                        if (allresult.getString("data") != null)
                            errmsg = allresult.getString("data");
                        Toast.makeText(RegisterActivity.this, errmsg, Toast.LENGTH_LONG).show();
                    } else {
                        login();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                showToast("连接服务器失败！", Toast.LENGTH_LONG);
            }
        }
    }

}
