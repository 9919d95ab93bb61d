/*
 * Sends an HTTP GET through Volley while showing a progress dialog the user cannot cancel. httpGet
 * builds a StringRequest for the stored url, adds it to the queue obtained from VolleyUtils with
 * the application context, and returns the result field. The response listener closes the dialog,
 * logs the body and stores it in result; the error listener closes the dialog, logs the error
 * message and shows a short toast.
 */
package com.telnovan.goodspda.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.goodspda.common.HankookLog;

public class VolleyRequest {

    private String TAG = "VolleyRequest";
    String url = "";
    ProgressDialog pd;
    Context context;
    String result = "";


    /**
     * The dialog is passed in and reused by every httpGet call.
     */
    public VolleyRequest(String url, ProgressDialog pd, Context context) {
        this.url = url;
        this.pd = pd;
        this.context = context;
    }

    public String httpGet() {
        pd.setMessage("");
        pd.setCancelable(false);
        pd.show();


        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        pd.dismiss();
                        Log.i(TAG, "volley==================" + response);
                        result = response;

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                HankookLog.info("Volley网络请求\t", error.getMessage());
                Toast.makeText(context, "网络异常或者服务器异常", Toast.LENGTH_SHORT).show();
            }
        });
        VolleyUtils.getmInstance(context.getApplicationContext()).getRequestQueue().add(stringRequest);

        return result;
    }


}
