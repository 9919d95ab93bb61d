/*
 * Screen for looking up inbound records, either by a start and end date or by a barcode, with two
 * input panels that one button switches between. Both query buttons lead to rukuChaxun, which
 * sends a Volley GET request built from the cached MAC and factory code and parses the JSON reply
 * into StoreExceptChaxunBean rows. The activity owns exceptchaxunList and hands that same instance
 * to the adapter once, in onCreate. Each later query clears and refills the list in place and then
 * notifies the adapter. Touches on the list and on the header row are both forwarded to the
 * header's horizontal scroll view.
 */
package com.telnovan.goodspda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.ParseException;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.StoreExceptChaxunAdapter;
import com.telnovan.goodspda.bean.StoreExceptChaxunBean;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.view.DateTimePickerDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BGRukuChaxunActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_exit, btn_rkcx_chaxun;
	private Button btn_rkcx_chaxun_barcode;
	private TextView et_except_date;
	private TextView et_except_startdate;
	private EditText et_rkcx_barcode;
	private LinearLayout ll_ruku_chaxun;
	private LinearLayout ll_ruku_chaxun_barcode;
	private ListView lv_except_chaxun;
	private StoreExceptChaxunAdapter storeExceptChaxunAdapter;
	private TextView btn_barcode;
	private TextView tv_deviceId;
	private TextView tv_departName;
	private TextView titlename;
	/**
	 * Created in the constructor so it already exists when onCreate gives it to the adapter; it is
	 * never reassigned, so the adapter always sees the live contents.
	 */
	private List<StoreExceptChaxunBean> exceptchaxunList;
	
	private static String TAG = "BGRukuChaxunActivity";
	
	 /**
	  * Header row of the result table; it is passed to the adapter and receives forwarded touch
	  * events.
	  */
	 RelativeLayout mHead;
	 ListView mListView1;
	
	public BGRukuChaxunActivity(){
		exceptchaxunList = new ArrayList<>();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg_rukuchaxun);
		//实例化aCache对象
		mACache = ACache.get(this);
		// Must run after mACache is set, because initView reads FACTORY_CODE and CODE from the
		// cache.
		initView();
		
		
		btn_exit.setOnClickListener(this);
		btn_rkcx_chaxun.setOnClickListener(this);
		btn_rkcx_chaxun_barcode.setOnClickListener(this);

		mHead = (RelativeLayout) findViewById(R.id.store_yccx_head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(getResources().getColor(R.color.head_bg));
		// The header and the list share one listener type, so a drag on either one is also fed to
		// the header's horizontal scroll view.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());


		// Same view as lv_except_chaxun, since it is looked up by the same id.
		mListView1 = (ListView) findViewById(R.id.lv_except_chaxun);
		mListView1.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		//设置适配器
		storeExceptChaxunAdapter = new StoreExceptChaxunAdapter(BGRukuChaxunActivity.this,R.layout.store_item_ycckcx,exceptchaxunList,mHead);
		lv_except_chaxun.setAdapter(storeExceptChaxunAdapter);

	}
	
	private void initView(){
		btn_exit = (Button) findViewById(R.id.btn_exit);
		btn_rkcx_chaxun = (Button) findViewById(R.id.btn_rkcx_chaxun);
		btn_rkcx_chaxun_barcode = (Button) findViewById(R.id.btn_rkcx_chaxun_barcode);
		lv_except_chaxun = (ListView) findViewById(R.id.lv_except_chaxun);
		
		//设定标题
		titlename = (TextView) findViewById(R.id.titlename);
		titlename.setText("入库查询");
		
		ll_ruku_chaxun_barcode = (LinearLayout) findViewById(R.id.ll_ruku_chaxun_barcode);
		ll_ruku_chaxun = (LinearLayout) findViewById(R.id.ll_ruku_chaxun);
		
		btn_barcode = (TextView) findViewById(R.id.btn_barcode);
		btn_barcode.setOnClickListener(this);
		
		//条码输入
		et_rkcx_barcode = (EditText) findViewById(R.id.et_rkcx_barcode);
		
		//日期检索输入
		et_except_date = (TextView) findViewById(R.id.et_except_date);
		et_except_date.setText(Tools.getCurrentDate());
		// TYPE_NULL stops the soft keyboard from opening, so the date changes only through the
		// showDate picker set on the next line.
		et_except_date.setInputType(InputType.TYPE_NULL);  
		et_except_date.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDate(BGRukuChaxunActivity.this, et_except_date);
				
				
			}
			
		});
		
		et_except_startdate = (TextView) findViewById(R.id.et_except_startdate);
		et_except_startdate.setText(Tools.getCurrentDate());
		et_except_startdate.setInputType(InputType.TYPE_NULL);  
		et_except_startdate.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				showDate(BGRukuChaxunActivity.this, et_except_startdate);
			}
			
		});
		
		
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
        tv_deviceId.setText(mACache.getAsString(CODE));
	}
  
	@SuppressLint("SimpleDateFormat")
	private Long dateTime(String date){
		Date d=null;  
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd");
		try {
			d = sdf.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}  
		return d.getTime();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getStringDate(long currentTime) {
	      //设置日期格式
	      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
	      String dateString = formatter.format(currentTime);
	      return dateString;
	  }
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_exit:
				//添加退出页面的动画效果
				finish();
				overridePendingTransition(R.anim.in_from_left,R.anim.out_to_right);
				break;
			case R.id.btn_rkcx_chaxun:
				//日期入库查询
				String starttime = Tools.getDate(et_except_startdate.getText().toString());
				String endtime = Tools.getDate(et_except_date.getText().toString());
				rukuChaxun(starttime,endtime,"");
				break;
			case R.id.btn_barcode:
				// The date panel's visibility decides the direction of the switch, and the button
				// label is set to name the other mode.
				if(ll_ruku_chaxun.isShown()){
					//切换条码界面
					et_rkcx_barcode.requestFocus();
					ll_ruku_chaxun.setVisibility(View.GONE);
					ll_ruku_chaxun_barcode.setVisibility(View.VISIBLE);
					btn_barcode.setText("日期查询");
				}else{
					//切换日期界面
					ll_ruku_chaxun.setVisibility(View.VISIBLE);
					ll_ruku_chaxun_barcode.setVisibility(View.GONE);
					btn_barcode.setText("条码查询");
				}
				break;
			case R.id.btn_rkcx_chaxun_barcode:
				// 关闭软键盘
				InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
				// The keyboard is hidden before validation, so it closes even when the barcode is
				// rejected.
				im.hideSoftInputFromWindow(v.getWindowToken(),0);
				
				//检查条码
				String barcode = et_rkcx_barcode.getText().toString().trim();
				// The value is trimmed first, so empty or whitespace-only input and codes shorter
				// than 3 characters show a toast, and return skips the request.
				if(barcode.length() < 3){
					showToast("请输入正确条码！！",Toast.LENGTH_LONG);
					return;
				}
				
				//条码入库查询
				rukuChaxun("","",barcode);
				
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * 方法：rukuChaxun
	 * 描述：从服务器查询入库记录
	 * 参数：starttime，endtime，barcode
	 */
	private void rukuChaxun(String starttime,String endtime,String barcode)
	{
        //进度条
        pd = new ProgressDialog(BGRukuChaxunActivity.this);
        pd.setMessage("正在查询中，请稍候...");
        // Cancelable, so the user can dismiss the dialog while the request keeps running; both
        // callbacks still call dismiss.
        pd.setCancelable(true);
        pd.show();
        
        // 创建一个Request
        String rukuParam = "type=506&tag=2" 
        		+ "&mac=" + mACache.getAsString(MAC)
        		+ "&departcode=" + mACache.getAsString(FACTORY_CODE)
        		+ "&dcode=" + mACache.getAsString(FACTORY_CODE) 
        		+ "&barcode=" + Uri.encode(barcode)
        		+ "&startdate=" + starttime
        		+ "&enddate=" + endtime ;
        
        
        // type and tag are fixed, while departcode and dcode both carry FACTORY_CODE; the
        // parameters go on the URL of a GET request.
        StringRequest request = new StringRequest(Constants.URL_BG_Query + "?" + rukuParam, new Response.Listener<String>(){

			@Override
			public void onResponse(String response) {
				pd.dismiss();
				// The list is cleared before parsing, so an empty, non-success or unparseable
				// reply leaves an empty table once the adapter is notified.
				exceptchaxunList.clear();
				
				if (response != null && !"".equals(response)) {
					
					Log.i("test   response",response);
					try {
						JSONObject Allresult = new JSONObject(response);
						String status = Allresult.getString("status");
						// Only a "success" status reads "data" as an array of records; any other
						// status treats "data" as message text for the toast.
						if("success".equals(status))
						{
							//解析data获取入库记录
							JSONArray datajsonarray = Allresult.getJSONArray("data");
							// Each record maps BGDEVICE_CD, BARCODE, UPDATIME and O_MSG2 into one
							// bean. A missing key throws JSONException, which ends the loop but
							// keeps the rows already added.
							for (int i = 0; i < datajsonarray.length(); i++) {
								JSONObject itemdata = datajsonarray.getJSONObject(i);
								Log.i("test    itemdata",itemdata.toString());
								String matrn = itemdata.getString("BGDEVICE_CD");
								String barcode = itemdata.getString("BARCODE");
								String datetime = itemdata.getString("UPDATIME");
								String statuscode = itemdata.getString("O_MSG2");
								exceptchaxunList.add(new StoreExceptChaxunBean(matrn,barcode,datetime,statuscode));
							}
						}else
						{
							showToast(Allresult.getString("data"),Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						// After a parse error, execution still reaches notifyDataSetChanged, so
						// the list shows whatever was added before the failure, with a message.
						e.printStackTrace();
						showToast("访问服务器发生错误！！",Toast.LENGTH_LONG);
					}
				}
				
				//刷新列表
				storeExceptChaxunAdapter.notifyDataSetChanged();
			}
        }, new Response.ErrorListener(){

			@Override
			public void onErrorResponse(VolleyError error) {
				//出错提示
				pd.dismiss();
				// A network failure does not clear the list or notify the adapter, so the previous
				// results stay on screen.
				showToast("访问服务器发生错误！！",Toast.LENGTH_LONG);
			}
        });
        
        // The first attempt times out after 5000 ms. With one retry and a backoff multiplier of
        // 1.0, Volley raises the timeout to 10000 ms for the second attempt, so the error callback
        // can come about 15 seconds after the request starts.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,1,1.0f));//设定请求超时时间  
        // Turning off caching makes every query reach the server, even when the URL repeats.
        request.setShouldCache(false);//设定不使用缓存 
        requestQueue.add(request);
	}
	
	//日期选择
	  private class etReqDate implements View.OnClickListener{
		  
			@Override
			public void onClick(final View v) {
				{
					final int viewId = v.getId();
					// The picker always opens at the end date's value, whichever field was tapped.
					DateTimePickerDialog dateTimePicKDialog = new DateTimePickerDialog(BGRukuChaxunActivity.this, dateTime(et_except_date.getText().toString()));
					dateTimePicKDialog.setOnDateTimeSetListener(new DateTimePickerDialog.OnDateTimeSetListener() {
						
							@Override
							public void OnDateTimeSet(AlertDialog dialog, long date) {
								String dateString = getStringDate(date);
								if (viewId == R.id.et_except_date) {
									et_except_date.setText(dateString);
									// Removing the dashes turns yyyy-MM-dd into a yyyyMMdd number.
									// If the chosen end date is numerically below the start date,
									// the end date is reset to the start date.
									if (Float.valueOf(dateString.replace("-", ""))
											< Float.valueOf(et_except_startdate.getText().toString().replace("-", ""))) {
										et_except_date.setText(et_except_startdate.getText().toString());
										Toast.makeText(BGRukuChaxunActivity.this, "选择正确的日期！", Toast.LENGTH_LONG).show();
									}
								}
								if (viewId == R.id.et_except_startdate) {
									et_except_startdate.setText(dateString);
									if (Float.valueOf(dateString.replace("-", ""))
											< Float.valueOf(et_except_startdate.getText().toString().replace("-", ""))) {
										et_except_date.setText(et_except_startdate.getText().toString());
										Toast.makeText(BGRukuChaxunActivity.this,
												"选择正确的日期！", Toast.LENGTH_LONG).show();
									}
								}
							}
					 });
					dateTimePicKDialog.show();
				}
	          
			}
		}
	 
	 /**
	  * Every touch on the list or the header is also passed to the header's horizontal scroll
	  * view. Returning false lets the touched view handle the event too, so the list still scrolls
	  * vertically.
	  */
	 class ListViewAndHeadViewTouchLinstener implements View.OnTouchListener{


			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
					
				HorizontalScrollView headSrcrollView = (HorizontalScrollView) mHead
							.findViewById(R.id.horizontalScrollView1);
					headSrcrollView.onTouchEvent(arg1);
					
					
				return false;
			}

		}

}
