/*
 * Lets the user pick a warehouse of the current factory and then opens the outbound detail screen
 * for that warehouse. onCreate reads the cached factory code and keeps its first four characters
 * as the query key. It then wires the views. Tapping the warehouse field shows a dialog whose list
 * loads its rows from the local database. The activity loads the same rows into factoryData, so a
 * tapped row's position can be mapped back to its warehouse string, which is forwarded under the
 * "factory" key.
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

import com.telnovan.bg.R;
import com.telnovan.goodspda.adapter.GmjlDialogAdapter;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.util.ArrayList;
import java.util.List;

public class SubBGChukuActivity extends BaseActivity implements View.OnClickListener {

	private static String LogTag = "BG出库单查询:";
	private static String TAG = "SubBGChukuActivity";
	private TextView tv_departname, tv_deviceid, title_tv,tv_bg_subck_gongchang;
	private Button iv_back;
	private List<String> factoryData = new ArrayList<String>();
	private HankooktiredbManager dbManager = null;
	private String factoryCode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_bgsub_ck);
		dbManager = new HankooktiredbManager(this);
		// The cached code must hold at least four characters, or substring throws and the activity
		// never finishes creating.
		factoryCode= mACache.getAsString(FACTORY_CODE);
		factoryCode = factoryCode.substring(0, 4);

		initView();
		initEvent();
	}

	private void initView() {
		title_tv = (TextView) findViewById(R.id.titleName);
		tv_departname = (TextView) findViewById(R.id.tv_departName);
		tv_deviceid = (TextView) findViewById(R.id.tv_deviceId);
		iv_back = (Button) findViewById(R.id.back);
		iv_back.setOnClickListener(this);
		tv_bg_subck_gongchang= (TextView) findViewById(R.id.tv_bg_subck_gongchang);
		title_tv.setText("仓库出库");
		// The header shows the full cached code, not the four-character prefix used for queries.
		tv_departname.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceid.setText(mACache.getAsString(CODE));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);// 跳转动画
			break;
		}
	}

	private void initEvent() {
		tv_bg_subck_gongchang.setOnClickListener(new View.OnClickListener() {
			// Built once, when the listener is created, so every tap reuses the same dialog
			// instance; its onCreate, and so its list query, runs only on the first show.
			BGChuKuWarehouse bgChuKuWarehouse = new BGChuKuWarehouse(
					SubBGChukuActivity.this,
					factoryCode);
			@Override
			public void onClick(View v) {
				// Reloaded on every tap so that positions match the rows the dialog lists; both
				// queries use the same factoryCode, and the mapping holds only while they return
				// rows in the same order.
				factoryData = dbManager.getWarehouseData(factoryCode);
				// The dialog's content view is set only once it is shown, so findViewById below
				// would return null if called before show().
				bgChuKuWarehouse.show();
				ListView wareList = (ListView) bgChuKuWarehouse
						.findViewById(R.id.lv_client_gmjl_list);
				// Replaces the previous listener on each tap, so only one handler is attached to
				// the list.
				wareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						// position indexes factoryData, not the adapter's own list.
						tv_bg_subck_gongchang.setText(factoryData.get(position));
						bgChuKuWarehouse.dismiss();
						// 启动下一个Activity，并有传递工厂到bg单查询
						Bundle bundle = new Bundle();
						bundle.putString("factory", factoryData.get(position));
						startSubActivity(PDASubBGChukuDetailActivity.class,
								bundle);
						overridePendingTransition(R.anim.in_from_right,
								R.anim.out_to_left);// 跳转动画
					}
				});
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Closes only the activity's manager; the dialog closes its own manager in its onCreate.
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
		super.onDestroy();
	}

	/**
	 * Lists the warehouses of storecode; it builds its adapter from its own database query when
	 * first created.
	 */
	class BGChuKuWarehouse extends AlertDialog {
		private List<String> data;
		private HankooktiredbManager dbManager;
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
			dbManager = new HankooktiredbManager(context);
			data = dbManager.getWarehouseData(storecode);
			dbManager.closeDatabase();
			clientGmjlDialogAdapter = new GmjlDialogAdapter(context, data);
			lv_client_gmjl_list.setAdapter(clientGmjlDialogAdapter);

		}
	}
}
