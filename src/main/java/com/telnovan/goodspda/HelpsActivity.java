/*
 * Fetches help or update description text from the server once when the screen opens. The text is
 * shown under a title with the factory code and device id from the cache. A non-cancelable
 * progress dialog covers the request. Both the exit button and the back key close the screen with
 * the same slide-out animation.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpsActivity extends BaseActivity implements View.OnClickListener {
    private static String TAG = "HelpsActivity";
    private Button btn_exit;
    private TextView titlename;
    private TextView tv_departName;
    private TextView tv_deviceId;
    private TextView tv_help_introduce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_introduce);
        initView();
        introduceAsyncTask();
    }

    private void initView() {
        btn_exit = (Button) findViewById(R.id.btn_exit);
        titlename = (TextView) findViewById(R.id.titlename);
        tv_departName = (TextView) findViewById(R.id.tv_departName);
        tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
        tv_help_introduce = (TextView) findViewById(R.id.tv_help_introduce);
        btn_exit.setOnClickListener(this);

        titlename.setText("更新信息");
        tv_departName.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceId.setText(mACache.getAsString(CODE));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_exit:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
        }
    }

    /**
     * 查询并显示更新说明
     */
    private void introduceAsyncTask() {
        // The dialog cannot be cancelled, so it blocks input until one of the two callbacks
        // dismisses it.
        pd = new ProgressDialog(this);
        pd.setMessage("正在查询中，请稍候...");
        pd.setCancelable(false);
        pd.show();

        String factoryRukuUrl = Constants.URL_BG_Query;
        // Values are appended without URL encoding. The MAC comes from Constants.MAC, while the
        // factory and DCODE values come from the cache.
        String factoryRukuParam = "type=506&mac=" + Constants.MAC + "&tag=4" + "&item=BG_HELP" + "&departcode=" + mACache.getAsString(FACTORY_CODE) + "&dcode=" + mACache.getAsString(DCODE);
        String url = factoryRukuUrl + "?" + factoryRukuParam;
        HankookLog.info("BG出库更新工厂信息：", factoryRukuParam);

        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null or empty body skips parsing but still reaches the dismiss below.
                if (response != null && !"".equals(response)) {
                    JSONObject allresult = null;
                    try {
                        allresult = new JSONObject(response);
                        String status = allresult.getString("status");    //status值
                        // Any status other than "success" leaves the text view unchanged. On
                        // success, data must be an object with an introduce string, or a
                        // JSONException is printed.
                        if (("success").equals(status)) {
                            JSONObject dataJson = allresult.getJSONObject("data");
                            String data = dataJson.getString("introduce");


                            tv_help_introduce.setText(data);
                            // The text color changes only once real content has been set.
                            tv_help_introduce.setTextColor(getResources().getColor(R.color.dark));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                pd.dismiss();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
                pd.dismiss();
            }
        });
        // Uses the same 5000 ms timeout, unchanged across retries, and no caching, as the other
        // queries.
        request.setRetryPolicy(new DefaultRetryPolicy(
                5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, 1.0f));
        request.setShouldCache(false);
        requestQueue.add(request);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles the back key here so its exit animation matches the btn_exit path. Returning
        // true stops the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
