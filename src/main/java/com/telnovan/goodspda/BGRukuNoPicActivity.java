/*
 * Android screen that fetches receiving orders from a server, either by date range or by order
 * number, lists them, and opens a detail screen for a tapped row. onCreate sets the layout, then
 * initView binds the widgets and initEvent attaches the listeners and adapter. The query button
 * handler checks the input, then queryRukudan sends a Volley GET whose response factoryRuku parses
 * into rukuList, the list the adapter shows. Which query layout is visible decides both the input
 * check and the parameters sent. The static currentCkdhIndex holds the selected row and is reset
 * to -1 on each query and on the back key.
 */
package com.telnovan.goodspda;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.AgentRukuListAdapter;
import com.telnovan.goodspda.bean.BGRuKuDan;
import com.telnovan.goodspda.bean.Factory_Delivery_Detail;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.common.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGRukuNoPicActivity extends BaseActivity {
	private static String LogTag = "BG入库：";//pda记录文本名称
	private static String TAG = BGRukuNoPicActivity.class.getSimpleName();
	/**
	 * Static, so it is not tied to one instance of the screen; -1 means no row is selected.
	 */
	public static int currentCkdhIndex = -1;//当前选中的入库单角标

	private AgentRukuListAdapter agentRukuAdapter;//入库单列表适配器
	private Button	iv_back;//返回键
    private TextView title_tv;//标题
	private TextView et_ruku_date_start;//入库单开始时间
	private TextView et_ruku_date_end;//入库单结束时间
	private ListView lv_rukudan;//入库单列表
	private TextView tv_departname;//工场代码
	private EditText et_agent_ruku_ckdh;//入库单号
	private LinearLayout  ll_chaxun_data;//按日期查询布局
	private LinearLayout  ll_chaxun_ckd;//按单号查询布局
	private TextView  fangdatishi;//放大镜提示（点击切换查询方式）
    private TextView tv_deviceid;//设备id号


    /**
     * This same list object is handed to the adapter in initEvent, so it is only changed in place
     * (clear/add) and then notifyDataSetChanged is called; assigning a new list would leave the
     * adapter showing the old one.
     */
    private List<BGRuKuDan> rukuList = new ArrayList<>();//入库单列表
    private List<Factory_Delivery_Detail> AgentGuigeList = new ArrayList<>();//规格列表


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
				|WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Must run before initView, because every findViewById lookup resolves against this
		// layout.
		setContentView(R.layout.activity_bg_ruku);

		// initView must come first, since initEvent uses the fields it assigns.
		initView();
		initEvent();
	}


	/**
	 * 初始化view
	 */
	private void initView() {
		//标题栏
		title_tv = (TextView)findViewById(R.id.titleName);
		et_ruku_date_start = (TextView)findViewById(R.id.et_agent_date_start);
		et_ruku_date_end = (TextView)findViewById(R.id.et_agent_date_end);
		lv_rukudan=(ListView)findViewById(R.id.lv_agentruku_rukudan);
		tv_departname=(TextView)findViewById(R.id.tv_departName);
        tv_deviceid=(TextView)findViewById(R.id.tv_deviceId);
		iv_back = (Button) findViewById(R.id.back);
		fangdatishi=(TextView)findViewById(R.id.fangdatishi);	
		ll_chaxun_data=(LinearLayout)findViewById(R.id.agent_ll_chaxun_data);
		ll_chaxun_ckd=(LinearLayout) findViewById(R.id.agent_ll_chaxun_ckd);
		et_agent_ruku_ckdh=(EditText)findViewById(R.id.et_agent_ruku_ckdh);

		fangdatishi.setVisibility(View.VISIBLE);
        title_tv.setText("新品中央入库");
		// The same cached factory code is later sent as the plant parameter.
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));

		// The shown text is passed through Tools.getDate before it is sent as startDate/endDate.
		et_ruku_date_start.setText(Tools.getLastDate());
		et_ruku_date_end.setText(Tools.getCurrentDate());

	}


	/**
	 * 初始化事件
	 */
	private void initEvent() {
		//顺序查询的开始日期监听
		et_ruku_date_start.setInputType(InputType.TYPE_NULL);
		// With TYPE_NULL set, no keyboard text entry is taken, so the date is set only through the
		// showDate picker opened on click.
		et_ruku_date_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {				
				showDate(BGRukuNoPicActivity.this, et_ruku_date_start);
			}
		});

		//顺序查询的结束日期监听
		et_ruku_date_end.setInputType(InputType.TYPE_NULL);
		et_ruku_date_end.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	
				showDate(BGRukuNoPicActivity.this, et_ruku_date_end);
			}
		});

		//返回按钮监听
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		//入库单列表的item点击监听
		agentRukuAdapter = new AgentRukuListAdapter(this,rukuList);
		lv_rukudan.setAdapter(agentRukuAdapter);
		lv_rukudan.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,long l) {
				//当前item的入库单号
				final String currentrkdh = rukuList.get(position).getBG_PO();
				//当前item的角标
				if( position != currentCkdhIndex ){
					currentCkdhIndex = position;
					agentRukuAdapter.notifyDataSetChanged();		
				}
				currentCkdhIndex = position;
				agentRukuAdapter.notifyDataSetChanged();	
				//跳转入库单详情
				HankookLog.info(LogTag, "入库单详细信息："+rukuList.get(position).toString());
				// By this point currentCkdhIndex always equals position, so the reads below all
				// use the tapped row.
				Bundle bundle=new Bundle();
				bundle.putString("gongchang", rukuList.get(position).getBG_PLANT());//工场
				bundle.putString("rkdh", currentrkdh);//入库单号
				bundle.putString("item", rukuList.get(currentCkdhIndex).getBG_ITEM());
				bundle.putString("metarial", rukuList.get(currentCkdhIndex).getBG_MATERIAL());
				// The quantity travels under the key "miaoshu"; the detail screen has to read
				// these exact keys.
				bundle.putString("miaoshu", rukuList.get(currentCkdhIndex).getBG_QTY());

				startSubActivity(PDABGRukuNoPicDetailActivity.class, bundle);
				overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
			}

		});


        // 查询方式的点击切换
		fangdatishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whether the date layout is visible is the only record of the query mode.
				// Switching modes clears the list so rows fetched under the other mode's criteria
				// are not shown.
				if(ll_chaxun_data.getVisibility() == View.VISIBLE){
					//放大镜提示文字的切换
					fangdatishi.setText("日期查询");
					//布局的显示隐藏切换
					ll_chaxun_data.setVisibility(View.GONE);
					ll_chaxun_ckd.setVisibility(View.VISIBLE);
					//清空列表数据，保持数据一致性
	                rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();		
				}else{
					fangdatishi.setText("单号查询");
					ll_chaxun_data.setVisibility(View.VISIBLE);
					ll_chaxun_ckd.setVisibility(View.GONE);
					//清空列表数据，保持数据一致性
                    rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 查询按钮点击事件
	 * @param view
	 */
	public void AgentClickQuery(View view) {
		//如果是入库单号查询
		if(ll_chaxun_ckd.getVisibility() == View.VISIBLE ) {
			String rkd = et_agent_ruku_ckdh.getText().toString().trim();
			// Order numbers shorter than 5 characters after trimming are rejected; for example
			// "1234" only shows the toast and sends nothing. Date mode has no check.
			if( "".equals(rkd) || rkd.length() < 5 ) {
				showToast("请输入入库单号", Toast.LENGTH_LONG);
				return;
			}
		}
        // Clears the selection so an old index does not point into the new results.
        currentCkdhIndex = -1;
		AgentGuigeList.clear();
        // The dates are computed in both modes; in order-number mode queryRukudan does not send
        // them.
        String datastart =  Tools.getDate(et_ruku_date_start.getText().toString().trim());
        String dataend = Tools.getDate(et_ruku_date_end.getText().toString().trim());

		//根据查询方式查询入库单
		queryRukudan(datastart,dataend);
	}

	/**
	 * 按当前查询方式查询入库单
	 * @param start 开始日期
	 * @param end 结束日期
	 */
	private void queryRukudan(String start,String end) {
		// The dialog cannot be cancelled, so both the success and the error callback dismiss it.
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();

		String factoryRukuUrl = Constants.URL_Ruku_Query;

		StringBuffer factoryRukuParam = new StringBuffer();
		try {
			// Each value is URL-encoded as UTF-8 before it is appended.
			factoryRukuParam.append("type=" + URLEncoder.encode( "503", "UTF-8"));
			factoryRukuParam.append("&tag=" + URLEncoder.encode( "1", "UTF-8"));
			factoryRukuParam.append("&plant=" + URLEncoder.encode( mACache.getAsString(FACTORY_CODE), "UTF-8"));
			factoryRukuParam.append("&mac=");
			factoryRukuParam.append(URLEncoder.encode(mACache.getAsString(MAC), "UTF-8"));
			// Uses the same visibility test as AgentClickQuery, so the check and the parameters
			// sent always match the visible mode.
			if( ll_chaxun_ckd.getVisibility() == View.VISIBLE ) {
				factoryRukuParam.append("&rkdh=");
				factoryRukuParam.append(URLEncoder.encode( et_agent_ruku_ckdh.getText().toString().trim(), "UTF-8"));
			} else {
				factoryRukuParam.append("&startDate=" + URLEncoder.encode(start, "UTF-8"));
				factoryRukuParam.append("&endDate=" + URLEncoder.encode(end, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}

		// Gives a GET URL such as base?type=503&tag=1&plant=…&mac=…&startDate=…&endDate=…, or
		// &rkdh=… in place of the two dates.
		String url = factoryRukuUrl+"?"+factoryRukuParam.toString();
		StringRequest stringRequest = new StringRequest(url,new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// Volley delivers responses on the main thread, so the dialog and adapter can be
				// touched here.
				pd.dismiss();
				Log.i(TAG,"volley=================="+response);
				//解析返回json数据
				factoryRuku(response);
				//设置适配器刷新显示
				agentRukuAdapter.notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				showToast("网络异常或者服务器异常",Toast.LENGTH_SHORT);
			}
		});
		// 5000 ms initial timeout with Volley's default retry count and backoff. With caching off,
		// every query reaches the server.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	/**
	 * 解析返回json数据
	 * @param result
	 */
	public  void factoryRuku(String result){
		try {
			// The server is expected to send an object with "status" and "data"; if either is
			// missing, getString throws, the catch below logs it, and the list stays as it was.
			JSONObject allresult = new JSONObject(result);
			String status = allresult.getString("status");
			String data=allresult.getString("data");
			//处理数据
			if("success".equals(status)) {//成功
				//集合不为空
				if( data!=null && !"".equals(data) && !"[]".equals(data) ){
					JSONArray resultArray  = new JSONArray(data);
					//避免重复显示
					rukuList.clear();
					for (int i=0;i<resultArray.length();i++) {
						JSONObject resJsonObject = resultArray.getJSONObject(i);

						// Each array element is mapped to a BGRuKuDan by Gson through its JSON
						// text.
						BGRuKuDan ruKuDan = gson.fromJson(resJsonObject.toString(), BGRuKuDan.class);

						rukuList.add(ruKuDan);
					}
				} else {//集合为空
					rukuList.clear();
					agentRukuAdapter.notifyDataSetChanged();
					// Also shown in order-number mode; the log line records the date fields either
					// way.
					showToast("无此时间段的入库单信息!",Toast.LENGTH_SHORT);
					String datastart =  et_ruku_date_start.getText().toString().trim();
					String dataend = et_ruku_date_end.getText().toString().trim();
					HankookLog.info(LogTag, "查询入库单，"+datastart+"到"+dataend+" "
							+mACache.getAsString(FACTORY_CODE));
				}
			} else {//失败
				// On any status other than success, the server's data string is shown as the
				// message.
				showToast(data, Toast.LENGTH_SHORT);
				rukuList.clear();
				agentRukuAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			// The caller still calls notifyDataSetChanged, which shows the unchanged list.
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听到返回按钮点击事件
		if( keyCode == KeyEvent.KEYCODE_BACK ){//返回键
			//刷新时返回键事件时需要将index置-1
            currentCkdhIndex = -1;
		}
		// Returning super keeps the default back handling, which does not play the custom exit
		// animation used by iv_back.
		return super.onKeyDown(keyCode, event);
	}

}
