/*
 * Builds a launcher grid limited to the current user's permissions. onCreate loads the permission
 * codes stored for the cached DCODE value, and getData turns each granted code into an icon and
 * label pair held in two parallel lists. Those pairs are copied into data_list, which a
 * SimpleAdapter shows in the GridView. Tapping a cell reads the drawable id stored in that cell
 * and starts the matching activity with a right-to-left slide. Every resume runs an online update
 * check, the exit button and back key both call quitSystem, and the database manager is closed in
 * onDestroy.
 */
package com.telnovan.goodspda;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovan.bg.R;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainTestActivity extends BaseActivity implements View.OnClickListener {
	private static String TAG = "MainActivity";
	GridView gview;
	SimpleAdapter sim_adapter;
	/**
	 * Backing list shared by the adapter and the click handler; a tapped cell's position indexes
	 * straight into it, so its order is the order in which getData appended items.
	 */
	List<Map<String, Object>> data_list;

	/**
	 * These keys are used both in each row map and in the adapter's from array; changing one
	 * without the other leaves the cells blank.
	 */
	private String IMAGE = "image";
	private String TEXT = "text";
	// 标签控件
	TextView tv_departName, tv_deviceId;
	private Button btn_exit;

	// 数据库对象
	private HankooktiredbManager dbManager = null;
	/**
	 * Permission codes returned by getMenuData; null or empty means no menu items are built and a
	 * toast is shown instead.
	 */
	private ArrayList<String> pro;
	/**
	 * icon and iconName are parallel: index i of each forms one grid cell, so every add to one
	 * must be matched by an add to the other.
	 */
	private ArrayList<Integer> icon = new ArrayList<Integer>(25);
	private ArrayList<String> iconName = new ArrayList<String>(25);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager stays open for the activity's lifetime and is closed in onDestroy; pro must
		// be filled before initView runs, because getData reads it.
		dbManager = new HankooktiredbManager(this);
		// 获取权限集合
		pro = (ArrayList<String>) dbManager.getMenuData(mACache
				.getAsString(DCODE));
		setContentView(R.layout.activity_main_test);
		// 初始化控件
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume, so coming back from any sub-screen runs UpdateOnlineApp
		// again when the device is online.
		if (isOnline()) {
			UpdateOnlineApp update;
			update = new UpdateOnlineApp(MainTestActivity.this, 0);
			update.Start();
		} else {
			showToast("网络没有连接，请打开网络连接再试！", Toast.LENGTH_SHORT);
		}
	}

	private void initView() {
		// 退出按钮
		btn_exit = (Button) findViewById(R.id.btn_exit);
		tv_departName = (TextView) findViewById(R.id.tv_departName);
		tv_deviceId = (TextView) findViewById(R.id.tv_deviceId);
		btn_exit.setText(" 退 出 ");
		btn_exit.setOnClickListener(this);
		tv_departName.setText(mACache.getAsString(FACTORY_CODE));
		tv_deviceId.setText(mACache.getAsString(CODE));

		gview = (GridView) findViewById(R.id.gv_menu);
		data_list = new ArrayList<Map<String, Object>>();
		// data_list is filled before the adapter is built, so the grid shows every item on its
		// first layout.
		getData();
		String[] from = { IMAGE, TEXT };
		sim_adapter = new SimpleAdapter(this, data_list, R.layout.item_menu,
				from, new int[] { R.id.iv_menu, R.id.iv_text });
		gview.setAdapter(sim_adapter);
		gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Map<String, Object> itemMenu = data_list.get(position);
				// The handler switches on the drawable id, not the label, so items that share a
				// drawable open the same screen; for example codes "99" and "21" both store
				// R.drawable.settings and both lead to HelpActivity.
				int menuimageid = (Integer) itemMenu.get(IMAGE);
				switch (menuimageid) {
				case R.drawable.zhijierk:
					startActivity(new Intent(MainTestActivity.this,
							BGNewDirectRKActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.zhijierk_test:
					startActivity(new Intent(MainTestActivity.this,
							BGNewDirectRKNoPicActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.ruku:
					startActivity(new Intent(MainTestActivity.this,
							BGRukuActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.ruku_test:
					startActivity(new Intent(MainTestActivity.this,
							BGRukuNoPicActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.bpbf:
					startActivity(new Intent(MainTestActivity.this,
							BGScrapActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.ckcx:
					startActivity(new Intent(MainTestActivity.this,
							BGChukuChaxunActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.rkcx:
					startActivity(new Intent(MainTestActivity.this,
							BGRukuChaxunActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.subck:
					startActivity(new Intent(MainTestActivity.this,
							SubBGChukuActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.subrk:
					startActivity(new Intent(MainTestActivity.this,
							SubBGRukuActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.subyk:
					startActivity(new Intent(MainTestActivity.this,
							SubBGYikuActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.tiaomachaxun:
					startActivity(new Intent(MainTestActivity.this,
							BGQueryBarcodeActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.tihuan:
					startActivity(new Intent(MainTestActivity.this,
							BGModifyInfoActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.tuihuo:
					startActivity(new Intent(MainTestActivity.this,
							BGTuikuActivityTest.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.xiuli128:
					startActivity(new Intent(MainTestActivity.this,
							FixActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case R.drawable.settings:
					startActivity(new Intent(MainTestActivity.this,
							HelpActivity.class));
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				// A drawable with no case here makes a tap do nothing.
				default:
					break;
				}
			}
		});
	}

	/**
	 * 功能：获取列表数据，pro里面放置了所有的权限
	 * 
	 * @return data_list
	 */
	public List<Map<String, Object>> getData() {
		// icon和iconName的长度是相同的
		if (pro != null && !pro.isEmpty()) {// 放入数据
			// 进行判断来赋权限
			if (pro.contains("10")) {
				// Each granted code appends one drawable and its label, and the grid order follows
				// the order of these checks, not the order of codes in pro; for example pro
				// ["20","10"] puts 新品中央入库 first and 出库查询 second.
				icon.add(R.drawable.ruku);
				iconName.add("新品中央入库");
			}

			if (pro.contains("11")) {
				icon.add(R.drawable.zhijierk);
				iconName.add("新品PM入库");
			}

			if (pro.contains("12")) {
				icon.add(R.drawable.tihuan);
				iconName.add("新品信息变更");
			}

			if (pro.contains("13")) {
				icon.add(R.drawable.subrk);
				iconName.add("仓库入库");
			}

			if (pro.contains("14")) {
				icon.add(R.drawable.subyk);
				iconName.add("仓库移库");
			}

			if (pro.contains("15")) {
				icon.add(R.drawable.subck);
				iconName.add("仓库出库");
			}

			if (pro.contains("16")) {
				icon.add(R.drawable.tuihuo);
				iconName.add("撤销操作");
			}

			if (pro.contains("17")) {
				icon.add(R.drawable.bpbf);
				iconName.add("备品报废");
			}

			if (pro.contains("18")) {
				icon.add(R.drawable.tiaomachaxun);
				iconName.add("条码查询");
			}

			if (pro.contains("19")) {
				icon.add(R.drawable.rkcx);
				iconName.add("入库查询");
			}

			if (pro.contains("20")) {
				icon.add(R.drawable.ckcx);
				iconName.add("出库查询");
			}

			if (pro.contains("22")) {
				icon.add(R.drawable.ruku_test);
				iconName.add("新品中央入库无照片");
			}

			if (pro.contains("23")) {
				icon.add(R.drawable.zhijierk_test);
				iconName.add("新品P M入库无照片");
			}

			if (pro.contains("24")) {
				icon.add(R.drawable.xiuli128);
				iconName.add("新品修理入库");
			}

			if (pro.contains("99")) {
				icon.add(R.drawable.settings);
				iconName.add("关于");
			}

			// Code "21" adds the About item only when "99" has not already added it, so a list
			// holding both codes shows it once.
			if (pro.contains("21") && !iconName.contains("关于")) {
				icon.add(R.drawable.settings);
				iconName.add("关于");
			}
		} else {
			// When pro is null or empty, this toast is shown and icon stays empty on the first
			// call, so the loop below adds no cells.
			showToast("请至相关人员分配权限！！", Toast.LENGTH_LONG);
		}

		// Copies each parallel pair into a map under the IMAGE and TEXT keys and appends it to
		// data_list.
		for (int i = 0; i < icon.size(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(IMAGE, icon.get(i));
			map.put(TEXT, iconName.get(i));
			data_list.add(map);
		}
		// Returns the same list instance the adapter was given, not a copy.
		return data_list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_exit:
			// 退出程序
			quitSystem();
			break;
		default:
			break;
		}
	}

	/**
	 * 捕抓返回按键，保证这个activity的完整性,Android是通过栈的方式对Activity进行管理的, 所以,要打开一个新的
	 * Activity时,Android会将之前的Activity压入栈中保存,只要按一次返回按键, Activity会出栈,前一个Activit就会被激活.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed: quitSystem runs and true is returned so the default back
		// handling does not also run; every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quitSystem();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}
}
