/*
 * Lets the user choose a source warehouse and a target warehouse, then opens the transfer detail
 * screen with both. Each field has its own listener and its own reused dialog. The source list
 * comes from getWarehouseData, and the target list comes from getAllWarehouseData for the same
 * four-character factory prefix. The source choice is kept in originalWarehouse. The check and the
 * navigation run only when a target is chosen, so the source must be picked first.
 */
package com.telnovan.goodspda;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.GmjlDialogAdapter;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.util.ArrayList;
import java.util.List;

public class SubBGYikuActivity extends BaseActivity  {

	private static String LogTag = "仓库移库：";
	private static String TAG = "SubBGYikuActivity";
	private TextView tv_departname, tv_deviceid,title_tv,auto_bg_chuku_gongchang,et_bg_subtarget_gongchang;
	private Button iv_back;
	private List<String> factoryData = new ArrayList<String>();
	private HankooktiredbManager dbManager = null;
	private String factoryCode = "";
	/**
	 * Empty until a source row is chosen; the target handler reads its length to tell whether a
	 * source was picked.
	 */
	private String originalWarehouse="";
	private String targetWarehouse = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_bgsub_yiku);
		dbManager = new HankooktiredbManager(this);
		factoryCode= mACache.getAsString(FACTORY_CODE);
		// The cached factory code must be at least four characters long, or substring throws
		// during onCreate.
		factoryCode = factoryCode.substring(0, 4);

		initView();
		initEvent();
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		iv_back = (Button) findViewById(R.id.back);
		
		auto_bg_chuku_gongchang = (TextView) findViewById(R.id.et_bg_chuku_gongchang);
		et_bg_subtarget_gongchang = (TextView)  findViewById(R.id.et_bg_subtarget_gongchang);
		
		title_tv.setText("仓库移库");
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));
	}

	private void initEvent() {
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SubBGYikuActivity.this.finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 跳转动画
				
			}
		});
		auto_bg_chuku_gongchang.setOnClickListener(new View.OnClickListener() {
			// Each picker owns a separate dialog instance, created once and reused on later taps.
			BGChuKuWarehouse bgChuKuWarehouse = new BGChuKuWarehouse(
					SubBGYikuActivity.this,
					factoryCode);
			public GmjlDialogAdapter clientGmjlDialogAdapter;
			
			private List<String> data;
			@Override
			public void onClick(View v) {
				// factoryData is shared by both pickers and holds whichever list was loaded last.
				// Each handler reloads it before showing, so positions match the list currently on
				// screen.
				factoryData = dbManager.getWarehouseData(factoryCode);
				// show() has to run before findViewById, because the dialog sets its layout in
				// onCreate on first show.
				bgChuKuWarehouse.show();
			
				data =dbManager. getWarehouseData(factoryCode);
				clientGmjlDialogAdapter = new GmjlDialogAdapter(
						SubBGYikuActivity.this, data);
				ListView wareList = (ListView) bgChuKuWarehouse
						.findViewById(R.id.lv_client_gmjl_list);
				wareList.setAdapter(clientGmjlDialogAdapter);
				wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						auto_bg_chuku_gongchang.setText(factoryData.get(position));
						// Only stores the choice; nothing is validated and no screen opens until a
						// target is picked.
						originalWarehouse=factoryData.get(position);
						bgChuKuWarehouse.dismiss();
					}
				});
			}
		});
		et_bg_subtarget_gongchang.setOnClickListener(new View.OnClickListener() {
			BGChuKuWarehouse bgChuKuWarehouse = new BGChuKuWarehouse(
					SubBGYikuActivity.this,
					factoryCode);
			public GmjlDialogAdapter clientGmjlDialogAdapter;
			
			private List<String> data;
			@Override
			public void onClick(View v) {
				// Uses getAllWarehouseData, so the target list may contain rows the source list
				// does not.
				factoryData = dbManager.getAllWarehouseData(factoryCode);
				bgChuKuWarehouse.show();
			
				data =dbManager. getAllWarehouseData(factoryCode);
				clientGmjlDialogAdapter = new GmjlDialogAdapter(
						SubBGYikuActivity.this, data);
				ListView wareList = (ListView) bgChuKuWarehouse
						.findViewById(R.id.lv_client_gmjl_list);
				wareList.setAdapter(clientGmjlDialogAdapter);
				wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						et_bg_subtarget_gongchang.setText(factoryData.get(position));
						targetWarehouse=factoryData.get(position);
						// The dialog closes before validation, so on a rejected choice the user
						// must tap the field again.
						bgChuKuWarehouse.dismiss();
						//判断仓库是否正确
						if (originalWarehouse.length()<1) {
							showToast("请选择移出仓库！！", Toast.LENGTH_LONG);
						}else if (originalWarehouse.substring(0, 4).equalsIgnoreCase(targetWarehouse.substring(0, 4))) {
							showToast("移入移出仓库是一样的！！", Toast.LENGTH_LONG);
						}else {
							// 启动下一个Activity，并有传递工厂到bg单查询
							Bundle bundle = new Bundle();
							// The detail screen receives the source under "warehouse" and the
							// target under "targetWarehouse".
							bundle.putString("warehouse", originalWarehouse);
							bundle.putString("targetWarehouse", targetWarehouse);
							startSubActivity(PDASubBGYikuDetailActivity.class,
									bundle);
							overridePendingTransition(R.anim.in_from_right,
									R.anim.out_to_left);// 跳转动画
						}
					}
				});
			}
		});
	}

	public void AgentClickQuery(View view) {
		view.getId();

	}

	
	@Override
	protected void onDestroy() {
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
		super.onDestroy();
	}
	
	/**
	 * Only inflates the shared list layout; each caller sets the adapter and the item listener
	 * after show().
	 */
	class BGChuKuWarehouse extends AlertDialog {
		public GmjlDialogAdapter clientGmjlDialogAdapter;
		private ListView lv_client_gmjl_list;
		private Context context;
		private String storecode;

		public BGChuKuWarehouse(Context context, String storecode) {
			super(context);
			this.context = context;
			this.storecode = storecode;
		}

		

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_bg_warehouse);

			lv_client_gmjl_list = (ListView) findViewById(R.id.lv_client_gmjl_list);
		}
	}
}
