/*
 * Signs the device in automatically at launch. It checks runtime permissions, caches device
 * details, then sends a login request; on success it starts a background service, stores the
 * returned account and menu data, and fetches warehouse rows before opening the main screen. Every
 * failure ends in loginfailed, which either shows a login button when offline or forwards to
 * registration with the factory list the server sent. The server address is kept in the "ip"
 * preferences and switched through fixed addresses after failed requests, with login calling
 * itself again until RetryCount is reached.
 */
package com.telnovan.goodspda;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.telnovan.goodspda.common.PermissionsChecker;
import com.telnovan.goodspda.common.Utils;
import com.telnovan.goodspda.db.HankooktiredbManager;
import com.telnovan.goodspda.service.HankooktirePDAService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//此处检查是否登录，若未登录，则
// 自动登录,若自动登录失败则跳转到注册界面
public class WelcomeActivity extends BaseActivity implements View.OnClickListener {
    public static final String LogTag = "BG登录：";
    public static String TAG = "WelcomeActivity";
    private Button btn_login;
    private Button btn_register;
    /**
     * Counts error-triggered login attempts for this activity instance; it is only ever increased
     * and is compared with RetryCount in the error listener.
     */
    private int currentRetryCount = 0;
    protected int RetryCount = 4;
    /**
     * Created only after permissions are settled (or on devices below API 23), so it stays null if
     * the activity closes after the permission screen; onDestroy checks for that.
     */
    private HankooktiredbManager dbManager = null;
    /**
     * Factory names from a refused login reply, handed to registration by loginfailed; still null
     * when failure came from a network error or a malformed reply.
     */
    private String[] factoryData;

    /**
     * Preferences file holding the server address chosen after a failed request, read at every
     * login so later launches start from it.
     */
    private SharedPreferences share_ip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be loaded before login() can run in the branches just below.
        share_ip = getSharedPreferences("ip", Context.MODE_PRIVATE);

        mPermissionsChecker = new PermissionsChecker(this);
        // Below API 23 permissions are granted at install, so login starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
                // Login is deferred to onActivityResult, which repeats the setup below once the
                // permission screen returns.
                startPermissionsActivity();
            } else {
                dbManager = new HankooktiredbManager(this);
                mACache.put(PHONE_MODEL, android.os.Build.MODEL);
                mACache.put(PHONE_MANUFACTURER, android.os.Build.MANUFACTURER);
                mACache.put(PHONE_BRAND, android.os.Build.BRAND);
                mACache.put(PHONE_TYPE, "0");
                mACache.put(APP_VERSION, getVersion());
                Constants.MAC = Utils.getImieStatus(getApplicationContext());
                mACache.put(MAC, Constants.MAC);
                Constants.appVersion = getVersion();
                Constants.PHONE_TYPE = "0";
                login();
            }
        } else {
            dbManager = new HankooktiredbManager(this);
            mACache.put(PHONE_MODEL, android.os.Build.MODEL);
            mACache.put(PHONE_MANUFACTURER, android.os.Build.MANUFACTURER);
            mACache.put(PHONE_BRAND, android.os.Build.BRAND);
            mACache.put(PHONE_TYPE, "0");
            mACache.put(APP_VERSION, getVersion());
            Constants.MAC = Utils.getImieStatus(getApplicationContext());
            mACache.put(MAC, Constants.MAC);
            Constants.appVersion = getVersion();
            Constants.PHONE_TYPE = "0";
            login();
        }

        // Runs after login() has only queued its request, so the views exist before any Volley
        // callback, which is delivered later on the main thread.
        setContentView(R.layout.activity_welcome);
        isConnected();
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isOnline()) {
            showToast("请检查网络连接！！", Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                // A manual retry keeps the saved address and the current retry count, so the
                // address rotation is not restarted.
                login();
                break;
            case R.id.btn_register:
                //注册，跳转到注册界面
                startActivity(new Intent(WelcomeActivity.this, RegisterActivity.class));
                // Finishing keeps back navigation from returning to this screen.
                finish();
                break;
        }

    }

    private void initData() {
        btn_login.setOnClickListener(this);
        btn_register.setOnClickListener(this);
    }

    private void initView() {

        btn_login = (Button) findViewById(R.id.btn_login);
        btn_register = (Button) findViewById(R.id.btn_register);
    }

    private PermissionsChecker mPermissionsChecker; // 权限检测器
    /**
     * Checked in onActivityResult together with the result code to decide whether to close or
     * continue.
     */
    private static final int REQUEST_CODE = 0; // 系统权限管理页面的参数
    /**
     * Checked as a set by lacksPermissions; one missing entry sends the user to the permission
     * screen.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CHANGE_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE
    };

    // 启动权限请求页面
    private void startPermissionsActivity() {
        PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
    }

    private void login() {
        pd = new ProgressDialog(this);
        pd.setMessage("正在登录中，请稍候...");
        // Not cancelable, so the user stays on this screen until a callback dismisses it through
        // loginsuccess or loginfailed.
        pd.setCancelable(false);
        pd.show();
        String reqURL = "";
        // An empty saved address leaves the defaults in Constants; otherwise setUrl runs before
        // URL_LOGIN is read, so any change it makes applies to this request.
        String ip = share_ip.getString("ip","");
        if(!ip.isEmpty()){
            Constants.setUrl(ip);
        }
        String loginUrl = Constants.URL_LOGIN;
        // phonetype and apptype are sent as the literal PHONE, not the cached PHONE_TYPE of 0, and
        // phonebrand carries the model rather than the brand.
        String param ="zmdcode=BGmobile&mac="+mACache.getAsString(MAC)
                +"&phonetype="+"PHONE"+"&apptype="+"PHONE"
                +"&phonebrand="+mACache.getAsString(PHONE_MODEL)
                +"&appversion="+mACache.getAsString(APP_VERSION);
        try {
            // The whole URL is percent-decoded and every space removed, so a model such as "SM G9"
            // is sent as "SMG9".
            reqURL = URLDecoder.decode(loginUrl+"?"+ param, "UTF-8").replace(" ", "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(reqURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject allresult = new JSONObject(response);
                    // getString throws JSONException when status is absent, which ends in
                    // loginfailed like any malformed reply.
                    String status = allresult.getString("status");
                    if (status != null && "success".equals(status)) {
                        // Checked so a repeated login does not start the service again while it is
                        // already running.
                        if (!serviceIsRun()) {
                            Intent intent = new Intent(WelcomeActivity.this, HankooktirePDAService.class);
                            Constants.service_status = true;
                            startService(intent);
                        }
                        JSONObject dataJson = allresult.getJSONObject("data");
                        LoginBean loginBean = gson.fromJson(dataJson.toString(), LoginBean.class);
                        // Logged before the cache is updated below, so the member code shown is
                        // the one cached earlier, not the one in this reply.
                        HankookLog.info(LogTag, mACache.getAsString(MEMBER_CODE) + "登录成功！设备ID为：" + loginBean.getLogin().getBGDEVICEID());
                        mACache.put(MEMBER_CODE, loginBean.getLogin().getMEMBER_CODE());//会员号
                        mACache.put(PERSON_TEL, loginBean.getLogin().getPERSON_TEL());
                        mACache.put(FACTORY_CODE, loginBean.getLogin().getPLANT());
                        mACache.put(CODE, loginBean.getLogin().getBGDEVICEID()); //设备id
                        // A null employee name is stored as an empty string; the other fields are
                        // cached exactly as returned.
                        mACache.put(EMPNAME, loginBean.getLogin().getEMPNAME() == null ? "" : loginBean.getLogin().getEMPNAME()); //员工名
                        mACache.put(QR, loginBean.getQr());
                        String dcode = loginBean.getLogin().getDCODE();
                        mACache.put(DCODE, dcode);
                        String[] menu = null;
                        String[] ware = null;
                        LoginBean.PositionBean[] positionBeans = null;
                        LoginBean.SpotEntity[] spotEntities = null;
                        // Absent arrays are passed on as null rather than as empty arrays.
                        if (loginBean.getWare_menu() != null) {
                            menu = loginBean.getWare_menu();
                        }
                        if (loginBean.getDevice_ware() != null) {
                            ware = loginBean.getDevice_ware();
                        }
                        if (loginBean.getWare_position() != null) {
                            positionBeans = loginBean.getWare_position();
                        }
                        if (loginBean.getSpotEntities() != null) {
                            spotEntities = loginBean.getSpotEntities();
                        }
                        // Menu data is keyed by the DCODE from this reply; the dialog stays open
                        // while updateWarehouse chains a second request.
                        dbManager.addDatatoWARE_MENU(dcode, menu, ware, positionBeans, spotEntities);
                        //更新出库单位信息
                        updateWarehouse();
                    } else {
                        // A refused reply must still carry a data object with the factory list and
                        // message; if it does not, the JSONException path calls loginfailed with
                        // factoryData unchanged.
                        JSONObject dataJson = allresult.getJSONObject("data");
                        RegisterErrorBean errorBean = gson.fromJson(dataJson.toString(), RegisterErrorBean.class);
                        factoryData = errorBean.getFactory();
                        // Old factory entries are cleared first so the dictionary matches this
                        // reply exactly.
                        dbManager.ExecSQL("delete from GC_DICTIONARY  where CODE_TYPE_P='GC_TYPE'");
                        for (int i = 0; i < factoryData.length; i++) {
                            // 转义单引号，防止SQL注入
                            String name = String.valueOf(factoryData[i]).replace("'", "''");
                            // Codes are built by concatenation: index 0 gives 1000, index 9 gives
                            // 1009, index 10 gives 10010.
                            String sql = "insert into GC_DICTIONARY(CODE_TYPE,CODE_TYPE_P,CODE,NAME,SHORTCUT,PX) values('GC','GC_TYPE','100" + i + "','" + name + "','',1)";
                            dbManager.ExecSQL(sql);
                        }
                        // Dismissed here only so the message is visible; loginfailed dismisses it
                        // again right after.
                        if (errorBean.getMsg().length() > 0) {
                            pd.dismiss();
                            showToast(errorBean.getMsg(), Toast.LENGTH_LONG);
                        }
                        // Reached even when the message is empty, so every refused reply leads to
                        // registration when online.
                        loginfailed();
                    }
                } catch (JSONException e) {
                    loginfailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                    if (error != null) {
                        // The counter is raised after the checks, so the first failure selects
                        // IP_3G, the second IP_3G_2, the third IP_WIFI, the fourth IP_WIFI_2; the
                        // next failure gives up.
                        if (currentRetryCount < RetryCount) {
                            SharedPreferences.Editor editor = share_ip.edit();
                            if (currentRetryCount == 0) {
                                Constants.setUrl(Constants.IP_3G);
                                editor.putString("ip", Constants.IP_3G);
                            } else if (currentRetryCount == 1) {
                                Constants.setUrl(Constants.IP_3G_2);
                                editor.putString("ip", Constants.IP_3G_2);
                            } else if (currentRetryCount == 2) {
                                Constants.setUrl(Constants.IP_WIFI);
                                editor.putString("ip", Constants.IP_WIFI);
                            } else if (currentRetryCount == 3) {
                                Constants.setUrl(Constants.IP_WIFI_2);
                                editor.putString("ip", Constants.IP_WIFI_2);
                            }
                            currentRetryCount++;
                            // commit writes synchronously, so the new address is saved before the
                            // retry and is what the next launch reads first.
                            editor.commit();
                            // Each retry builds a new request and dialog, so this one is closed
                            // first; Volley's own retries under the policy below finish before
                            // this listener is called.
                            pd.dismiss();
                            login();
                        } else {
                            loginfailed();
                            showToast("登录出错！！", Toast.LENGTH_LONG);
                        }
                    }
            }
        });
        // Five-second timeout with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Caching is off so a login reply is never served from Volley's cache.
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    private void loginsuccess() {
        pd.dismiss();
        // Finishing removes this screen so back from the main screen does not return here.
        startActivity(new Intent(WelcomeActivity.this, MainTestActivity.class));
        finish();
    }

    private void loginfailed() {
        pd.dismiss();
        // Offline failures keep the user here with the login button shown for a manual retry;
        // online failures of any kind go to registration.
        if (!isOnline()) {
            showToast("未发现可用的网络，请检查网络连接！", Toast.LENGTH_LONG);
            btn_login.setVisibility(View.VISIBLE);        //登录按钮
        } else {
            //若是登录失败，跳转到注册界面激活
            Intent inte = new Intent(WelcomeActivity.this, RegisterActivity.class);
            Bundle bundle = new Bundle();
            bundle.putStringArray("gcdata", factoryData);
            inte.putExtras(bundle);
            startActivity(inte);
            finish();
        }
    }

    private void updateWarehouse() {
        String url = "";
        try {
            String factoryRukuUrl = Constants.URL_Ruku_Query;
            StringBuffer factoryRukuParam = new StringBuffer();
            factoryRukuParam.append("type=" + "503");
            factoryRukuParam.append("&tag=3");
            factoryRukuParam.append("&mac=" + URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
            // Only the first four characters of the cached plant code are sent; a plant of 12345
            // sends 1234.
            factoryRukuParam.append("&rkdh=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE).substring(0, 4), "UTF-8"));
            url = factoryRukuUrl + "?" + factoryRukuParam.toString();
            HankookLog.info("BG出库更新工厂信息：", factoryRukuParam.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hands the reply text to the overload below, which finishes the login flow.
                updateWarehouse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                // A warehouse failure fails the whole login even though the login request itself
                // succeeded.
                loginfailed();
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * On success with non-empty data it stores each row and opens the main screen; an empty data
     * string, a server error or malformed JSON all end in loginfailed.
     */
    public void updateWarehouse(String result) {
        try {
            JSONObject allresult = new JSONObject(result);
            String status = allresult.getString("status");
            // Read as text and parsed again below; a missing data key throws before status is
            // considered.
            String data = allresult.getString("data");
            //查询成功
            if ("success".equals(status)) {
                // Existing warehouse rows are deleted only once a successful reply has come, so a
                // failed request keeps them.
                dbManager.deleteWarehouseData();
                // An empty string counts as no factory information, but an empty array "[]" passes
                // this check and completes login with no rows stored.
                if (data != null && !"".equals(data)) {
                    JSONArray resultArray = new JSONArray(data);
                    int j = resultArray.length();
                    for (int i = 0; i < j; i++) {
                        JSONObject resJsonObject = resultArray.getJSONObject(i);
                        String plant = resJsonObject.getString("PLANT");
                        String material = resJsonObject.getString("MATERIAL");
                        String item = resJsonObject.getString("ITEM");
                        String warehouseid = resJsonObject.getString("SWAREHOUSEID");
                        // Argument order is plant, item, material, warehouseid, which differs from
                        // the order the fields are read above.
                        dbManager.addDatatoWarehouse(plant, item, material, warehouseid);
                    }
                    loginsuccess();
                } else {
                    showToast("没有工厂信息！", Toast.LENGTH_SHORT);
                    HankookLog.info(LogTag, "查询BG出库规格，出库单位：" + mACache.getAsString(FACTORY_CODE));
                    loginfailed();
                }
            } else {
                // On a non-success status, data holds the server's message and is shown as the
                // toast text.
                showToast(data, Toast.LENGTH_SHORT);
                HankookLog.info(LogTag, "服务器返回error信息！  " + data);
                loginfailed();
            }
        } catch (JSONException e1) {
            loginfailed();
        }
    }

    /**
     * Scans up to 100 running services for the exact class name and returns false when it is not
     * among them.
     */
    public Boolean serviceIsRun() {
        Boolean isRun = false;
        ActivityManager manager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ArrayList<ActivityManager.RunningServiceInfo> info = (ArrayList<ActivityManager.RunningServiceInfo>) manager.getRunningServices(100);
        for (int i = 0; i < info.size(); i++) {
            if ("com.telnovan.goodspda.service.HankooktirePDAService".equals(
                    info.get(i).service.getClassName().trim())) {
                isRun = true;
                HankookLog.info(LogTag, "后台服务正在运行！");
                break;
            }
        }
        return isRun;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the activity closed after the permission screen without setup having run.
        if (dbManager != null) {
            dbManager.closeDatabase();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拒绝时, 关闭页面, 缺少主要权限, 无法运行
        if (requestCode == REQUEST_CODE && resultCode == PermissionsActivity.PERMISSIONS_DENIED) {
            finish();
        } else {
            // Same setup as in onCreate; login runs here because onCreate skipped it while
            // permissions were missing.
            dbManager = new HankooktiredbManager(this);
            mACache.put(PHONE_MODEL, android.os.Build.MODEL);
            mACache.put(PHONE_MANUFACTURER, android.os.Build.MANUFACTURER);
            mACache.put(PHONE_BRAND, android.os.Build.BRAND);
            mACache.put(PHONE_TYPE, "0");
            mACache.put(APP_VERSION, getVersion());
            Constants.MAC = Utils.getImieStatus(getApplicationContext());
            mACache.put(MAC, Constants.MAC);
            Constants.appVersion = getVersion();
            Constants.PHONE_TYPE = "0";
            login();
        }
    }
}
