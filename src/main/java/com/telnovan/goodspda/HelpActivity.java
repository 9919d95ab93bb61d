/*
 * Shows an about screen with the device's factory, warehouses, user, app version and network type,
 * and offers maintenance actions. Buttons and list rows open a confirmation dialog that either
 * refreshes the local warehouse table or repeats the login request to reload menus, locations and
 * positions into the local database. One button probes four server addresses in turn through a
 * chain of Volley callbacks (test and TestUrl) and collects a status for each address. It then
 * lets the user pick one address, which is stored under the "ip" preference and read back to label
 * the current server. The activity owns its database manager and closes it in onDestroy.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.LoginBean;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpActivity extends BaseActivity implements View.OnClickListener{
    private static String TAG = "HelpActivity";
    private Button btn_exit;
    private Button btn0;
    private Button btn1;
    private Button btn2;
    private Button btn3;
    private Button btn4;
    private Button btn5;
    private Button btn6; //测试服务器是否正常
    private TextView tv_fwq_name;
    private TextView titlename;
    private TextView tv_departName;
    private TextView tv_deviceId;
    private TextView tv_app_version;
    private TextView tv_help_plant;
    private TextView tv_help_device;
    private ListView help_list;
    private TextView tv_help_personal;
    private ArrayAdapter helpSettingListAdapter;
    private HankooktiredbManager dbManager;

    /**
     * Index of the address being probed. It advances in TestUrl and is reset on each press of the
     * test button, and it also decides which str_type slot a probe result goes into.
     */
    private int currentRetryCount = 0;
    //最多尝试4次
    protected int RetryCount = 4;
    /**
     * Holds one status label for each entry of str_ip, at the same index. A slot stays empty until
     * a probe result for that index arrives.
     */
    String[] str_type={"","","",""}; //服务器状态：正常，未知
    /**
     * Candidate server addresses. Their order must match str_type, the 服务器1..4 labels in initView
     * and TestUrl, and the setUrl chain in TestUrl.
     */
    final String[] str_ip ={Constants.IP_3G,Constants.IP_3G_2,Constants.IP_WIFI,Constants.IP_WIFI_2};
    SharedPreferences share_ip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbManager = new HankooktiredbManager(this);
        setContentView(R.layout.activity_help);
        // Must run before initView, which reads the stored "ip" value from this preference file.
        share_ip= HelpActivity.this.getSharedPreferences("ip",Context.MODE_PRIVATE);
        initView();
        // The cached factory code selects the warehouse codes. A trailing comma is dropped, so
        // "A01,A02," is shown as "(A01,A02)".
        String ware = dbManager.getWarehouseCode(mACache.getAsString(FACTORY_CODE));
        if (ware.endsWith(",")) ware = ware.substring(0,ware.length() - 1);

        String helpPlant = "工厂信息：" + mACache.getAsString(FACTORY_CODE) + "(" +
                ware + ")";
        String tmpNet;
        if (isWifi(this)) {
            tmpNet = "WIFI";
        } else {
            tmpNet = "移动网络";
        }
        String helpVer = "工厂备件系统版本号：" + getVersion() + " 当前网络：" + tmpNet;
        String helpPersonal = mACache.getAsString(EMPNAME) + "(" + mACache.getAsString(MEMBER_CODE) + ")";
        String helpDevice = "设备标识：" + mACache.getAsString(MAC);
        tv_app_version.setText(helpVer);
        tv_help_plant.setText(helpPlant);
        tv_help_personal.setText(helpPersonal);
        tv_help_device.setText(helpDevice);

        helpSettingListAdapter = new ArrayAdapter(this, R.layout.item_help_update, getData());
        help_list.setAdapter(helpSettingListAdapter);
        help_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getData supplies only three rows. Row 0 leads to the warehouse refresh, and rows
                // 1 and 2 lead to the login reload, both through showMessage.
                switch (position) {
                    case 0:
                        showMessage(0);
                        break;
                    case 1:
                        showMessage(1);
                        break;
                    case 2:
                        showMessage(2);
                        break;
                    case 3:
                        showMessage(3);
                        break;
                }
            }
        });
    }

    /**
     * Asks for confirmation and shows the cached factory and member codes. Position 0 runs
     * updateWarehouse and any other position runs login; cancel does nothing.
     */
    private void showMessage(final int position){
        new AlertDialog.Builder(this)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(position == 0) {
                    updateWarehouse();
                } else {
                    login();
                }
            }
        }).setMessage("设备所属工厂：\t" + mACache.getAsString(FACTORY_CODE) + "\n设备所属人员：\t" + mACache.getAsString(MEMBER_CODE) + "\n确定进行更新信息？").show();
    }

    private void initView(){
        btn_exit = (Button) findViewById(R.id.btn_exit);
        btn0 = (Button) findViewById(R.id.btn0);
        btn1 = (Button) findViewById(R.id.btn1);
        btn2 = (Button) findViewById(R.id.btn2);
        btn3 = (Button) findViewById(R.id.btn3);
        btn4 = (Button) findViewById(R.id.btn4);
        btn5 = (Button) findViewById(R.id.btn5);
        btn6 = (Button) findViewById(R.id.btn6);
        tv_fwq_name= (TextView) findViewById(R.id.tv_fwq_name);
        titlename = (TextView) findViewById(R.id.titlename);
        tv_departName = (TextView) findViewById(R.id.tv_departName);
        tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
        tv_app_version = (TextView) findViewById(R.id.tv_app_version);
        tv_help_plant = (TextView) findViewById(R.id.tv_help_plant);
        tv_help_device = (TextView) findViewById(R.id.tv_help_device);
        tv_help_personal = (TextView) findViewById(R.id.tv_help_personal);
        help_list = (ListView) findViewById(R.id.help_list);
        btn_exit.setOnClickListener(this);
        btn0.setOnClickListener(this);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
        btn3.setOnClickListener(this);
        btn4.setOnClickListener(this);
        btn5.setOnClickListener(this);
        btn6.setOnClickListener(this);
        titlename.setText("关于");
        tv_departName.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceId.setText(mACache.getAsString(CODE));
        // The labels follow str_ip order. If the stored address matches none of the entries, the
        // server name text keeps its layout value.
        String[] items = {"服务器1","服务器2","服务器3","服务器4"};
            //记录原有ip
            String ip=share_ip.getString("ip","");
            for (int i = 0; i < str_ip.length; i++) {

                if(str_ip[i].equals(ip)){
                    tv_fwq_name.setText("韩泰备件(ANDROID"+":PHONE"+items[i]+")");
                }
            }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn0:
                UpdateOnlineApp update = new UpdateOnlineApp(HelpActivity.this, 0);
                // 显示检查更新
                update.showMess = true;
                update.getAPK();
                break;
            case R.id.btn1:
                // btn1 to btn3 reuse the list's confirmation dialog, so btn2 and btn3 both end in
                // login.
                showMessage(0);
                break;
            case R.id.btn2:
                showMessage(1);
                break;
            case R.id.btn3:
                showMessage(2);
                break;
            case R.id.btn4:
                startActivity(new Intent(this, HelpsActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.btn5:
                startActivity(new Intent(this, HelpPhotoActivity.class));
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                break;
            case R.id.btn6:
                // The non-cancelable dialog stays up for the whole probe chain. It is dismissed
                // only in TestUrl once every address has been tried.
                pd = new ProgressDialog(this);
                pd.setMessage("请稍候...");
                pd.setCancelable(false);
                pd.show();
                currentRetryCount = 0;
                test();
                break;
            case R.id.btn_exit:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }
    /**
     * Sends one probe request. Both the success and the error callback record a status for the
     * current index and hand control to TestUrl, so each call drives the next probe.
     */
    public void test() {
        // 获取登录所需的URL和参数
        String loginUrl = "";
        // Only the first probe builds IP_3G's login URL explicitly. Later probes use
        // Constants.URL_LOGIN after TestUrl has passed the next address to Constants.setUrl.
        if (currentRetryCount == 0){
            loginUrl = Constants.IP_3G + "hankookpda/bg/dobglogin";
        }
        else loginUrl = Constants.URL_LOGIN;
        String RequestURL = "";
        String loginParam = "zmdcode=" + "BGmobile" + "&mac=" + "testmac";

        try {
            //生成URL
            RequestURL = URLDecoder.decode(loginUrl + "?" + loginParam, "UTF-8").replace(" ", "");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        StringRequest request = new StringRequest(RequestURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String result) {
                        // The guard keeps the index inside the four slots. The extra probe sent
                        // once the index has reached 4 is not recorded.
                        if (currentRetryCount < 4) {
                            str_type[currentRetryCount] = "正常";
                        }
                        TestUrl();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (currentRetryCount < 4) {
                    str_type[currentRetryCount]="未知";
                }
                TestUrl();
            }
        });
        // No retry policy is set here, so each probe uses Volley's default timeout.
        requestQueue.add(request);
    }

    /**
     * Advances to the next address and probes again while the counter is below RetryCount. On a
     * first press, probes at indexes 0 to 3 fill str_type[0..3]. After the fourth result the
     * counter becomes 4, no setUrl branch matches, one more probe runs, and its callback reaches
     * the else branch, which points the requests back at the stored address.
     */
    private void TestUrl() {
        if (currentRetryCount < RetryCount) {
            currentRetryCount ++;
            share_ip.edit();
            if(currentRetryCount == 0)
            {
                Constants.setUrl(Constants.IP_3G);
            }
            else if(currentRetryCount == 1)
            {
                Constants.setUrl(Constants.IP_3G_2);
            }
            else if(currentRetryCount == 2)
            {
                Constants.setUrl(Constants.IP_WIFI);
            }
            else if(currentRetryCount == 3)
            {
                Constants.setUrl(Constants.IP_WIFI_2);
            }
            test();
        } else {
            pd.dismiss();
            String title="单选框";
            // Each label is the server name plus its status; for example, "服务器2未知" means the
            // second probe failed.
            final String[]	items =new String[]{"服务器1"+str_type[0],"服务器2"+str_type[1],"服务器3"+str_type[2],"服务器4"+str_type[3]};
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            //记录原有ip
            String ip=share_ip.getString("ip","");
            if(!ip.isEmpty()){
                Constants.setUrl(ip);
            }
            // Defaults to the first entry when the stored address matches none of str_ip. A match
            // also marks the title with (当前).
            int selected=0;
            for (int i = 0; i <str_ip.length ; i++) {
                if(str_ip[i].equals(ip)){
                    title=items[i]+"(当前)";
                    selected=i;
                }
            }
            builder.setTitle(title);
            builder.setNegativeButton("取消", null);
            builder.setSingleChoiceItems(items,selected, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Choosing an entry passes that address to Constants.setUrl and persists it
                    // with commit, which writes synchronously. initView therefore shows it as the
                    // current server next time.
                    Constants.setUrl(str_ip[which]);
                    SharedPreferences.Editor editor = share_ip.edit();
                    editor.putString("ip", str_ip[which]);
                    editor.commit();
                    dialog.dismiss();
                }
            }).show();//设置完成后要弹出对话框
        }
    }
    /**
     * The item click handler relies on this row order.
     */
    private List<String> getData() {
        List<String> data = new ArrayList<String>();
        data.add("更新仓库信息");
        data.add("更新库位信息");
        data.add("更新现场位置信息");
        return data;
    }

    private void updateWarehouse(){
        pd = new ProgressDialog(this);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();
        String url = "";
        try {
            String factoryRukuUrl = Constants.URL_Ruku_Query;
            StringBuffer factoryRukuParam = new StringBuffer();
            factoryRukuParam.append("type=503");
            factoryRukuParam.append("&tag=3");
            factoryRukuParam.append("&mac=" + URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
            // Only the first four characters of the cached factory code are sent. A shorter or
            // missing code throws, the exception is caught, and the request is queued with an
            // empty URL.
            factoryRukuParam.append("&rkdh=" + URLEncoder.encode(mACache.getAsString(FACTORY_CODE).substring(0,4), "UTF-8"));

            url = factoryRukuUrl + "?" + factoryRukuParam.toString();
            HankookLog.info("BG出库更新工厂信息：", factoryRukuParam.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        StringRequest request = new StringRequest(url, new Response.Listener<String>(){
            @Override
            public void onResponse(String response){
                pd.dismiss();
                updateWarehouse(response);
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                pd.dismiss();
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
            }
        });

        // Each attempt waits 5000 ms, and the backoff multiplier of 1.0 keeps that timeout
        // unchanged across retries. Caching is off, so every refresh reaches the server.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }

    /**
     * Expects a JSON object with status and data. On "success", data must be JSON array text whose
     * objects each carry PLANT, MATERIAL, ITEM and SWAREHOUSEID. A missing key or malformed text
     * throws a JSONException, which is only printed, and rows inserted before the failure stay in
     * the table. Any other status shows data as the message.
     */
    public void updateWarehouse(String result){
        try {
            JSONObject allresult = new JSONObject(result);

            String status = allresult.getString("status");    //status值
            String data = allresult.getString("data");
            if ("success".equals(status)) {

                Log.i(TAG, "更新工厂数据：：："+data);
                // Local warehouse rows are cleared only once a successful reply has come, so a
                // failed request keeps them.
                dbManager.deleteWarehouseData();
                if (data != null && !"".equals(data)) {
                    JSONArray resultArray = new JSONArray(data);

                    int count = resultArray.length();
                    for (int i = 0; i < count; i++) {
                        JSONObject resJsonObject = resultArray.getJSONObject(i);
                        String plant = resJsonObject.getString("PLANT");
                        String material = resJsonObject.getString("MATERIAL");
                        String item = resJsonObject.getString("ITEM");
                        String warehouseid = resJsonObject.getString("SWAREHOUSEID");

                        // The argument order is plant, item, material, warehouse id, which differs
                        // from the order in which the fields are read.
                        dbManager.addDatatoWarehouse(plant,item,material,warehouseid);
                    }
                } else {
                    showToast("没有工厂信息！", Toast.LENGTH_SHORT);
                    HankookLog.info(TAG, "查询BG出库规格，出库单位："+mACache.getAsString(FACTORY_CODE));
                }
            } else {
                showToast(data, Toast.LENGTH_SHORT);
                HankookLog.info(TAG, "服务器返回error信息！  "+ data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the login request to refresh the cached member, phone, factory, device and DCODE
     * values, and the menu, warehouse, position and spot data stored under that DCODE.
     */
    private void login(){
        // 获取登录所需的URL和参数
        pd = new ProgressDialog(this);
        pd.setMessage("正在更新数据中，请稍候...");
        pd.setCancelable(false);
        pd.show();
        String RequestURL = "";
        String loginUrl = Constants.URL_LOGIN;
        // Unlike the probe in test, this request carries the cached MAC, phone model and app
        // version.
        String loginParam = "zmdcode=" + "BGmobile" + "&mac=" + mACache.getAsString(MAC)+
                "&phonetype=" + "PDA" + "&apptype=" + "PDA" + "&phonebrand=" + mACache.getAsString(PHONE_MODEL)
                + "&appversion=" + mACache.getAsString(APP_VERSION);

        try {
            //生成URL
            RequestURL = URLDecoder.decode(loginUrl + "?" + loginParam, "UTF-8").replace(" ", "");

        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        StringRequest request = new StringRequest(RequestURL,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        JSONObject allresult = null;
                        try {
                            allresult = new JSONObject(response);
                            String status = allresult.getString("status");
                            if (status != null && ("success").equals(status)) {
                                JSONObject dataJson = allresult.getJSONObject("data");
                                // Gson maps the data object onto LoginBean, and the cache keys
                                // below are overwritten from its login section.
                                LoginBean loginBean = gson.fromJson(dataJson.toString(), LoginBean.class);
                                mACache.put(MEMBER_CODE, loginBean.getLogin().getMEMBER_CODE());
                                mACache.put(PERSON_TEL, loginBean.getLogin().getPERSON_TEL());
                                mACache.put(FACTORY_CODE, loginBean.getLogin().getPLANT());
                                mACache.put(CODE, loginBean.getLogin().getBGDEVICEID());

                                String dcode = loginBean.getLogin().getDCODE();
                                mACache.put(DCODE, dcode);

                                String[] menu = null;
                                String[] ware = null;
                                LoginBean.PositionBean[] positionBeans = null;
                                LoginBean.SpotEntity[] spotEntities = null;

                                // Any of the four arrays may be null when the response omits it,
                                // and addDatatoWARE_MENU receives them as they are.
                                if (loginBean.getWare_menu() != null) {
                                    menu = loginBean.getWare_menu();
                                }
                                if(loginBean.getDevice_ware() != null){
                                    ware = loginBean.getDevice_ware();
                                }
                                if (loginBean.getWare_position()!= null) {
                                    positionBeans = loginBean.getWare_position();
                                }
                                if (loginBean.getSpotEntities()!= null){
                                    spotEntities = loginBean.getSpotEntities();
                                }
                                dbManager.addDatatoWARE_MENU(dcode,menu,ware,positionBeans,spotEntities);
                            }
                            else{
                                showToast("没有要更新的数据！", Toast.LENGTH_LONG);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try block so the dialog closes on success, on a
                        // non-success status and on a JSON error alike.
                        pd.dismiss();

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                showToast("更新数据出错！！", Toast.LENGTH_LONG);
            }
        });
        // 超时5秒，重试1次，不缓存
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }


    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Releases the database manager created in onCreate.
        if(dbManager != null){
            dbManager.closeDatabase();
        }
    }

}
