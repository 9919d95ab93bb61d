/*
 * Lets an operator scan a barcode, see its stock record, and change the PO, item and material (BG
 * number) linked to that barcode. A scan result from CaptureActivity goes to queryBarcode, which
 * sends a type 506 request; handleResult fills the detail views and sets cheFlag. Pressing the
 * modify button then opens the ModifyBarcodeInfo list. Choosing an entry calls modifyInfo, which
 * sends a type 504 request, or first calls addBG when the entry's material is too short.
 * dataStockDetail and cheFlag are shared across these steps, so a query must finish before a
 * modification can start.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGDataStockDetail;
import com.telnovan.goodspda.bean.BGRuKuDan;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.HankookLog;
import com.telnovan.goodspda.view.ModifyBarcodeInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 备胎管理--新品信息变更
 */
public class BGModifyInfoActivity extends BaseActivity implements OnClickListener {
	private static String TAG = "BGModifyInfoActivity";
	private static String LogTag = "BG退货";
	private static int tmflag = 0;
	/**
	 * Detail views filled by handleResult and emptied by clear(); the status views (date, code,
	 * description, scanned barcode) are filled only by a modifyInfo response.
	 */
	private TextView tv_opration_date, tv_status_code, tv_scan_barcode,
			tv_status_desc, tv_barquery_warehouse, tv_barquery_plant,
			tv_barquery_bgcontent, tv_barquery_bgcode, tv_barquery_po,
			tv_barquery_scandevice, tv_barquery_scantime, tv_barquery_emp,
			tv_barquery_warelocation, tv_barquery_warehousecode,tv_item_po,
			tv_barquery_datastatus,tv_barquery_dataitem,tv_sparestatus,tv_stockflag;
	// 更改相关信息
	private TextView tv_edit_po, tv_edit_item, tv_edit_mtrn;
	private Button btn_chexiao;
	private Dialog m_dialog;
	public ModifyBarcodeInfo modifyBarcodeInfo;
	private Button iv_barquery_image;
	private String photoURL = "";
	private Vibrator mVibrator;
	private MediaPlayer mediaPlayer;
	/**
	 * Gate for the modify button: 0 means the barcode can be modified, 1 means a list entry was
	 * already chosen, and 2 means the server record forbids changes. queryBarcode resets it to 0,
	 * handleResult may raise it to 2, and the list click sets it to 1.
	 */
	private int cheFlag = 0;
	private EditText et_barcode,tk_et_barcode;
	/**
	 * Record of the last successful query; it is null before any query and after clear(), and the
	 * modify flow reads its barcode.
	 */
	private BGDataStockDetail dataStockDetail;
	private String barcode = "";
	private List<String> judgebarList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_modifyinfo);
		initView();
		// The scanned-code field cannot be typed into, because TYPE_NULL with no focus means it
		// only shows what the scanner returns.
		et_barcode.setInputType(InputType.TYPE_NULL);
		et_barcode.clearFocus();
		et_barcode.setFocusable(false);
		// Returning false hides the keyboard and still lets the field handle the touch normally.
		et_barcode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager im = (InputMethodManager) BGModifyInfoActivity.this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.hideSoftInputFromWindow(v.getWindowToken(), 0);
				return false;
			}
		});
		tk_et_barcode.requestFocus();
		judgebarList.add("_");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The vibrator is set up on every resume, the MediaPlayer only on the first; it is kept
		// across pauses and released in onDestroy.
		mVibrator = (Vibrator) getApplication().getSystemService(
				VIBRATOR_SERVICE);
		if (mediaPlayer != null) {
			return;
		}
		AssetFileDescriptor assetFileDescriptor = null;
		try {
			assetFileDescriptor = this.getResources().getAssets().openFd("1262.mp3");
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer = new MediaPlayer();
		if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
			mediaPlayer.reset();
		}
		// If openFd failed, the descriptor is still null; the resulting exception is caught here,
		// and the player is left without a data source.
		try {
			// 资源文件位于安装包内，需指定偏移和长度
			mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
					assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
			assetFileDescriptor.close();
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		TextView title_tv = (TextView) findViewById(R.id.titleName); // 标题
		TextView tv_departname = (TextView) findViewById(R.id.tv_departName);
		TextView tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		Button iv_back = (Button) findViewById(R.id.back); // 返回按钮
		Button btn_modifyinfo_scan = (Button) findViewById(R.id.btn_modifyinfo_scan); // 扫描按钮
		tk_et_barcode = (EditText) findViewById(R.id.tk_et_barcode);
		et_barcode = (EditText) findViewById(R.id.et_barcode);
		btn_chexiao = (Button) findViewById(R.id.btn_chexiao);
		btn_chexiao.setText("修改");
		title_tv.setText("新品信息变更");
		tv_barquery_warehouse = (TextView) findViewById(R.id.tv_barquery_warehouse);
		tv_barquery_plant = (TextView) findViewById(R.id.tv_barquery_plant);
		tv_barquery_bgcontent = (TextView) findViewById(R.id.tv_barquery_bgcontent);
		tv_barquery_bgcode = (TextView) findViewById(R.id.tv_barquery_bgcode);
		tv_barquery_po = (TextView) findViewById(R.id.tv_barquery_po);
		tv_barquery_scandevice = (TextView) findViewById(R.id.tv_barquery_scandevice);
		tv_barquery_scantime = (TextView) findViewById(R.id.tv_barquery_scantime);
		tv_barquery_emp = (TextView) findViewById(R.id.tv_barquery_emp);
		tv_barquery_warelocation = (TextView) findViewById(R.id.tv_barquery_warelocation);
		tv_barquery_warehousecode = (TextView) findViewById(R.id.tv_barquery_warehousecode);
		tv_stockflag = (TextView) findViewById(R.id.tv_stockflag);
		tv_sparestatus = (TextView) findViewById(R.id.tv_sparestatus);
		tv_item_po = (TextView) findViewById(R.id.tv_item_po);
		tv_barquery_datastatus = (TextView) findViewById(R.id.tv_barquery_datastatus);
		tv_barquery_dataitem = (TextView) findViewById(R.id.tv_barquery_dataitem);
		tv_status_desc = (TextView) findViewById(R.id.tv_status_desc);
		tv_status_code = (TextView) findViewById(R.id.tv_status_code);
		tv_opration_date = (TextView) findViewById(R.id.tv_opration_date);
		tv_scan_barcode = (TextView) findViewById(R.id.tv_scan_barcode);
		// 信息更改
		tv_edit_po = (TextView) findViewById(R.id.tv_edit_po);
		tv_edit_item = (TextView) findViewById(R.id.tv_edit_item);
		tv_edit_mtrn = (TextView) findViewById(R.id.tv_edit_mtrn);
		//照片
		iv_barquery_image = (Button) findViewById(R.id.iv_barquery_image);
		// The photo button stays inert until handleResult sets this activity as its listener after
		// a successful query.
		iv_barquery_image.setOnClickListener(null);
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));
		iv_back.setOnClickListener(this);
		btn_modifyinfo_scan.setOnClickListener(this);
		btn_chexiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			break;

		case R.id.btn_chexiao:// 修改条码
			modifyBarcodeInfo = new ModifyBarcodeInfo(this); // 弹出框
			// With cheFlag 0 but no queried record, nothing happens. For example, after a failed
			// query, clear() has nulled dataStockDetail.
			if (cheFlag==0 && dataStockDetail != null) {
				// Clearing FLAG_ALT_FOCUSABLE_IM lets text fields inside the dialog bring up the
				// soft keyboard.
				modifyBarcodeInfo.getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				modifyDialog();
			} else if (cheFlag==1) {
				clearData();
				clear();
				clearStatus();
				clearModify();
				et_barcode.setText("");
				showToast("条码已经操作！！！", Toast.LENGTH_LONG);
			} else if (cheFlag==2) {
				showToast("当前条码不可修改！！！", Toast.LENGTH_LONG);
			}
			break;
		case R.id.btn_modifyinfo_scan: // 扫描
			Intent openCameraIntent = new Intent(BGModifyInfoActivity.this,
					CaptureActivity.class);
			// The result arrives in onActivityResult; the request code 0 is not checked there.
			startActivityForResult(openCameraIntent, 0);
			break;
		case R.id.iv_barquery_image: // 高清照片
			Intent photoIntent = new Intent(BGModifyInfoActivity.this, BGBarcodePhoto.class);
			// photoURL is the IMAGE value with its first two characters removed by handleResult.
			photoIntent.putExtra("photo", photoURL);
			startActivity(photoIntent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			break;
		default:
			break;
		}
	}

	// 获取返回信息
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 处理扫描结果（在界面上显示）
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			String scanResult = bundle.getString("result").trim();
			HankookLog.info(LogTag, "BG出库扫描结果：" + scanResult);
			et_barcode.setText(scanResult);
			// 查询更新表的信息
			if ((scanResult.length() >= 8) && (scanResult.length() <= 18)) {
				queryBarcode(scanResult);
			} else {
				showToast("请检查条码是否正确！！", Toast.LENGTH_LONG);
			}
		}
	}
	
	// 输入BG号码
	public void addBG(final String barcode, final String poid, final String mntr,
			final String item) {
		m_dialog = new Dialog(this);
		m_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		m_dialog.setCanceledOnTouchOutside(true);
		View m_view = LayoutInflater.from(BGModifyInfoActivity.this).inflate(
				R.layout.dialog_myaddbg, null);
		Button m_btnOk = (Button) m_view.findViewById(R.id.button2);
		Button m_btnCancel = (Button) m_view.findViewById(R.id.button);
		final EditText addbg = (EditText) m_view.findViewById(R.id.et_addbg);
		m_btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tmpbg = addbg.getText().toString();
				// More than 4 trimmed characters are needed, the same at-least-5 rule modifyDialog
				// uses. The value passed on is the untrimmed text.
				if (tmpbg.trim().length() > 4) {
					tv_edit_mtrn.setText(tmpbg);
					modifyInfo(barcode, poid, tmpbg, item);
				} else {
					Toast.makeText(BGModifyInfoActivity.this, "填写的BG号不规范",
							Toast.LENGTH_SHORT).show();
				}
				// The dialog closes on both paths, so a rejected entry submits nothing, and the
				// list must be opened again to retry.
				m_dialog.dismiss();
			}
		});
		m_btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_dialog.dismiss();
			}
		});
		m_dialog.setContentView(m_view);
		m_dialog.getWindow().setGravity(Gravity.CENTER);
		m_dialog.show();
	}

	// 最近入库单 弹出框
	public void modifyDialog() {
		modifyBarcodeInfo.setCanceledOnTouchOutside(true);
		modifyBarcodeInfo.show();
		ListView lv_agentruku_rukudan = (ListView) modifyBarcodeInfo
				.findViewById(R.id.lv_agentruku_rukudan);
		Button btn_modify_exit = (Button) modifyBarcodeInfo
				.findViewById(R.id.btn_modify_exit);
		btn_modify_exit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				modifyBarcodeInfo.dismiss();
			}
		});
		lv_agentruku_rukudan.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				modifyBarcodeInfo.dismiss(); // 关闭弹出框
				// The flag is set before the request is sent, so a failed request still makes the
				// next button press clear the screen instead of offering the list.
				cheFlag = 1;
				BGRuKuDan bgRuKuDan = modifyBarcodeInfo.rukuList.get(position);
				// A material of at least 5 characters is submitted as is. For example, "12345"
				// goes straight to modifyInfo, while null or "1234" opens addBG for manual entry,
				// keeping the row's PO and item.
				if(bgRuKuDan.getBG_MATERIAL()!=null && bgRuKuDan.getBG_MATERIAL().length()>=5){
					String currentrkdh = modifyBarcodeInfo.rukuList.get(position)
							.getBG_PO();
					String currentmatrn = modifyBarcodeInfo.rukuList.get(position)
							.getBG_MATERIAL();
					String currenitem = modifyBarcodeInfo.rukuList.get(position)
							.getBG_ITEM();

					tv_edit_po.setText(currentrkdh);
					tv_edit_item.setText(currenitem); 	// 关联项
					tv_edit_mtrn.setText(currentmatrn); // 规格编号
					// dataStockDetail is not null here, because the list is only opened when it is
					// set.
					String barcode = dataStockDetail.getBARCODE();
					modifyInfo(barcode, currentrkdh, currentmatrn, currenitem);
				}else{
					//BG号不足5位，重新填写BG号
					String currentrkdh = modifyBarcodeInfo.rukuList.get(position)
							.getBG_PO();
					String currenitem = modifyBarcodeInfo.rukuList.get(position)
							.getBG_ITEM();
					tv_edit_po.setText(currentrkdh);
					tv_edit_item.setText(currenitem); 	// 关联项
					String barcode = dataStockDetail.getBARCODE();
					addBG(barcode, currentrkdh, "", currenitem);
				}
			}
		});
	}

	/*
	 * 504 新品信息变更
	 */
	private void modifyInfo(String barcode, String poid, String mntr,
			String item) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在修改中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		String rukuSaveUrl = Constants.URL_Ruku_Barcode;
		// The values are concatenated into the URL without encoding; the MAC, factory and device
		// codes come from the shared cache.
		String rukuParam = "type="
				+ 504
				+ "&mac="
				+ mACache.getAsString(MAC) + "&departcode="
				+ mACache.getAsString(FACTORY_CODE) + "&dcode="
				+ mACache.getAsString(CODE) + "&tag="
				+ 7 + "&barcode="
				+ barcode + "&poid="
				+ poid + "&item="
				+ item + "&material="
				+ mntr + "&position="
				+ "" + "&targetdepart="
				+ "";
		String url = rukuSaveUrl + "?" + rukuParam;
		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						if (response != null && !"".equals(response)) {
							HankookLog.info(LogTag, "修改新品信息返回信息：" + response);
							try {
								JSONObject allresult = new JSONObject(response);
								String status = allresult.getString("status");
								// The data field holds a JSON object encoded as a string, so it is
								// parsed a second time below.
								String data = allresult.getString("data");
								if ("success".equals(status)) {
									pd.dismiss();
									JSONObject datajson = new JSONObject(data);
									String msg_res = datajson.getString("msg");
									String addnumber = datajson
											.getString("addnumber");
									String showMsg = datajson
											.getString("showMsg");
									// 操作时间、状态码、状态描述
									String date = msg_res.substring(0, 14);
									String statuscode = msg_res.substring(14, 18);
									String statusms = msg_res.substring(18,
											msg_res.length());
									// The first character of showMsg selects the feedback: 1 is a
									// toast, 2 adds the sound, 3 adds vibration, and 4 gives sound
									// and vibration without a toast. Any other digit gives
									// nothing.
									int control = Integer.parseInt(showMsg
											.substring(0, 1));
									tv_opration_date.setText(date);
									tv_status_code.setText(statuscode);
									tv_status_desc.setText(statusms);
									tv_scan_barcode.setText(dataStockDetail.getBARCODE());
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
											mVibrator
													.vibrate(
															new long[] { 500, 200,
																	500, 200, 500, 200 },
															-1);
											break;
										case 4:
											mediaPlayer.start();
											mVibrator
													.vibrate(
															new long[] { 500, 200,
																	500, 200, 500, 200 },
															-1);
											break;
										default:
											break;
									}
								} else {
									showToast("修改失败！！！！！", Toast.LENGTH_LONG);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							showToast("返回结果为空！！", Toast.LENGTH_LONG);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
						HankookLog.info(LogTag, "网络异常或者服务器异常!" + error.getMessage());
					}
				});
		// Each attempt has a 5 second timeout with Volley's default retry count and backoff.
		// Caching is off so every change reaches the server.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		stringRequest.setShouldCache(false);
		requestQueue.add(stringRequest);
	}

	/**
	 * 
	 @Title: openOkDialog
	 @Description: 询问对话框
	 */
	private void openOkDialog() {
		if (dataStockDetail == null) {
			showToast("还没有选择条码！！", Toast.LENGTH_LONG);
		} else {
			String barcode = dataStockDetail.getBARCODE();
			String delivery = dataStockDetail.getMATNR();
			new AlertDialog.Builder(this)
					.setTitle("   确认更改")
					.setMessage(
							"条码：" + barcode + "\n" + "规格编号：" + delivery + "\n"
									+ "\n" + "确认该条码要修改吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String barcode = dataStockDetail
											.getBARCODE();
									Bundle bundle=new Bundle();
									bundle.putString("barcode", barcode);
									startSubActivity(BGModifyInfoOKActivity.class,bundle);
									overridePendingTransition(R.anim.in_from_right,
											R.anim.out_to_left);
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
		}
	}
	
	/*
	 * 条码查询
	 * 
	 */
	private void queryBarcode(String bar) {
		pd = new ProgressDialog(this);
		pd.setMessage("正在查询中，请稍候...");
		pd.setCancelable(false);
		pd.show();
		clearStatus();
		// Resetting the gate makes each new barcode modifiable unless handleResult finds
		// otherwise.
		cheFlag = 0;
		String factoryRukuUrl = Constants.URL_BG_Query;
		String code = mACache.getAsString(CODE);
		String mac = mACache.getAsString(MAC);
		String url = factoryRukuUrl
				+ "?"
				+ "type="
				+ 506
				+ "&tag=1"
				+ "&dcode=" + code
				+ "&mac=" + mac
				+ "&departcode=" + mACache.getAsString(FACTORY_CODE)
				+ "&barcode=" + bar
				+ "&item=" + "item";
		barcode = bar;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						pd.dismiss();
						handleResult(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						pd.dismiss();
						showToast("网络异常或者服务器异常", Toast.LENGTH_SHORT);
					}
				});
		request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000,
				DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setShouldCache(false);// 是否缓存
		requestQueue.add(request);
	}

	/*
	 * 处理页面返回信息
	 */
	public void handleResult(String result) {
		if (result != null && (!"".equals(result))) {
			HankookLog.info(LogTag, "返回信息：" + result);
			try {
				JSONObject allresult = new JSONObject(result);
				String status = allresult.getString("status");
				if ("success".equals(status)) {
					String data = allresult.getJSONArray("data")
							.getJSONObject(0).toString();
					dataStockDetail = gson.fromJson(data,
							BGDataStockDetail.class);
					Log.i(TAG, dataStockDetail.toString());
					tv_barquery_warehouse.setText(dataStockDetail
							.getSWAREHOUSE_NAME()); // 仓库名称
					tv_barquery_plant.setText(dataStockDetail.getPLANT()); // 工厂
					tv_barquery_bgcontent.setText(dataStockDetail.getBGCONTENT()); // BG 内容
					tv_barquery_bgcode.setText(dataStockDetail.getMATNR()); // BG 号码
					tv_barquery_po.setText(dataStockDetail.getEBELN()); // BG 的PO
					tv_barquery_scandevice.setText(dataStockDetail.getBGDEVICE_ID()); // 生码设备
					tv_barquery_scantime.setText(dataStockDetail.getSCANTIME()); // 入库时间
					tv_barquery_emp.setText(dataStockDetail.getCREATE_EMPID()); // 入库人员
					tv_barquery_warelocation.setText(dataStockDetail.getLOCATION_CD()); // 货位
					tv_barquery_warehousecode.setText(dataStockDetail.getSWAREHOUSE_CD()); // 仓库编号
					String spareStatus=dataStockDetail.getSTOCKFLAG();
					tv_stockflag.setText(spareStatus);
					// Only the first letter of STOCKFLAG picks the label; any letter other than M,
					// S, D or F shows the fallback.
					if (spareStatus.startsWith("M")) {
						tv_sparestatus.setText("移动库存");
					}else if (spareStatus.startsWith("S")) {
						tv_sparestatus.setText("仓库库存");
					}else if (spareStatus.startsWith("D")) {
						tv_sparestatus.setText("条码删除");
					}else if (spareStatus.startsWith("F")){
						tv_sparestatus.setText("备品作废");
					}else{
						tv_sparestatus.setText("其他状态");
					}
					tv_item_po.setText(dataStockDetail.getITEM());
					//删除标记
					if(!dataStockDetail.getDELEFLAG().startsWith("Y")){
						tv_barquery_datastatus.setText("正确");
						}else{
							tv_barquery_datastatus.setText("错误");
					}
					// cheFlag=0:可修改  cheFlag=1:已操作  cheFlag=2:不可修改
					if(dataStockDetail.getDELEFLAG().startsWith("N") && dataStockDetail.getSTOCKFLAG().substring(1).startsWith("N")){
						
					}else{
						cheFlag =2;
					}
					tv_barquery_dataitem.setText(dataStockDetail.getJID());
					// IMAGE with its first two characters dropped; for example, "ab/p.jpg" becomes
					// "/p.jpg". Only now does the photo button open BGBarcodePhoto.
					photoURL= dataStockDetail.getIMAGE().substring(2);
					iv_barquery_image.setOnClickListener(this);
				} else {
					clear();
					clearData();
					showToast("查询失败！！！", Toast.LENGTH_LONG);
				}
			} catch (JSONException e) {
				clear();
				clearData();
				e.printStackTrace();
			}
		} else {
			clear();
			clearData();
			showToast("请确定此条码是否是新品入库！！", Toast.LENGTH_LONG);
		}
	}

	// 清空扫描状态信息
	public void clearStatus() {
		tv_opration_date.setText("");
		tv_status_code.setText("");
		tv_scan_barcode.setText("");
		tv_status_desc.setText("");
	}

	// 清空信息更改
	public void clearModify() {
		tv_edit_po.setText("");
		tv_edit_item.setText("");
		tv_edit_mtrn.setText("");
	}

	// 清空查询信息
	public void clear() {
		tv_barquery_warehouse.setText("");
		tv_barquery_plant.setText("");
		tv_barquery_bgcontent.setText("");
		tv_barquery_bgcode.setText("");
		tv_barquery_po.setText("");
		tv_barquery_scandevice.setText("");
		tv_barquery_scantime.setText("");
		tv_barquery_emp.setText("");
		tv_barquery_warelocation.setText("");
		tv_barquery_warehousecode.setText("");
		tv_stockflag.setText("");
		tv_sparestatus.setText("");
		tv_item_po.setText("");
		tv_barquery_datastatus.setText("");
		tv_barquery_dataitem.setText("");
		tv_scan_barcode.setText("");
		iv_barquery_image.setOnClickListener(null);
		dataStockDetail = null;
	}

	// 条码输入框清空 获取焦点
	public void clearData() {
		tk_et_barcode.setText("");// 条码内容
		tk_et_barcode.setFocusable(true);
		tk_et_barcode.setFocusableInTouchMode(true);
		tk_et_barcode.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The sound is stopped only when playing or looping; the player is kept for the next
		// resume and released in onDestroy.
		if (mediaPlayer.isLooping() || mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			mediaPlayer.seekTo(0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
