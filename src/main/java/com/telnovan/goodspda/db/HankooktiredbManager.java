/*
 * Gives the app's screens a local SQLite layer on top of DBManager's db handle and its
 * ExecSQL/ExecSQLForCursor helpers, covering a warehouse dictionary, device-warehouse links,
 * per-warehouse menus, storage locations, spot sites, CONFIG key/value rows and delivery barcode
 * details. The five-argument addDatatoWARE_MENU, fed with LoginBean arrays, wipes and refills four
 * tables in one transaction, and the getters then join or filter those tables by plant, section,
 * device or warehouse id. Most queries walk a Cursor into a list, string or JSON array. Barcode
 * status updates split a comma list and run one parameterised UPDATE per code inside a shared
 * transaction. CONFIG settings are read and written by their DMZ key.
 */
package com.telnovan.goodspda.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.telnovan.goodspda.bean.BGRuKuWarehousePosition;
import com.telnovan.goodspda.bean.LoginBean;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All methods except getGCName use the inherited db without a null check, so db must be open
 * before any of them is called.
 */
public class HankooktiredbManager extends DBManager {

	public HankooktiredbManager(Context context) {
		super(context);
	}

	public HankooktiredbManager() {

	}

	/**
	 * 删除WAREHOUSE_DICTIONARY表中所有数据
	 */
	public void deleteWarehouseData() {
		// 0=0 is true for every row, so all rows are removed while the table itself stays.
		String sql = "delete from WAREHOUSE_DICTIONARY"
				+ "  where 0=0";
		ExecSQL(sql);
	}

	/**
	 * 向WAREHOUSE_DICTIONARY 表插入一条数据
	 * 
	 * @param plant
	 *            工厂代码
	 * @param warehouse_code
	 *            仓库代码
	 * @param warehouse_name
	 *            仓库名称
	 * @param warehouse_id
	 *            仓库id
	 */
	public void addDatatoWarehouse(String plant, String warehouse_code,
			String warehouse_name, String warehouse_id) {
		// Each dictionary row starts with CHK "0" and a CREATEDATE taken from
		// Tools.getCurrentTime().
		String chk = "0";
		String date = Tools.getCurrentTime();

		ContentValues cv = new ContentValues();

		cv.put("PLANT_CODE", plant);
		cv.put("WAREHOUSE_CODE", warehouse_code);
		cv.put("WAREHOUSE_NAME", warehouse_name);
		cv.put("CHK", chk);
		cv.put("CREATEDATE", date);
		// WAREHOUSE holds the display form code-name. For example, code "W01" and name "Main" give
		// "W01-Main", and getWarehouseCOde later prefix-matches on this column.
		cv.put("WAREHOUSE", warehouse_code + "-"
				+ warehouse_name);

		cv.put("WAREHOUSE_ID", warehouse_id);

		db.insert("WAREHOUSE_DICTIONARY", null, cv);
	}

	/**
	 * 向SPOT_SITE 表插入一条数据
	 */
	public void addDatatoSpot(String SITE_ID, String PLANT, String SITE_CD,
			String SITE_NAME, String SITE_SECTION_CD, String SITE_SECTION_NAME,
			String CHK) {

		ContentValues cv = new ContentValues();

		cv.put("SITE_ID", SITE_ID);
		cv.put("PLANT", PLANT);
		cv.put("SITE_CD", SITE_CD);
		cv.put("SITE_NAME", SITE_NAME);
		cv.put("SITE_SECTION_CD", SITE_SECTION_CD);
		cv.put("SITE_SECTION_NAME", SITE_SECTION_NAME);
		cv.put("CHK", CHK);

		// Unlike the bulk loader, CHK comes from the caller here, and nothing is deleted first and
		// no transaction is used.
		db.insert("SPOT_SITE", null, cv);
	}

	/**
	 * 根据特定的工厂代码获取本设备关联的仓库（仓库代码-仓库名称）
	 */
	public List<String> getWarehouseData(String factoryCode) {
		List<String> ware = new ArrayList<String>();

		// The join keeps only warehouses whose id appears in DEVICE_WAREHOUSE; since no device is
		// filtered, a warehouse linked by two rows is listed twice. Results are sorted by the CODE
		// alias.
		String querySQL = "select t.[WAREHOUSE_CODE]  || '-' ||  t.[WAREHOUSE_NAME] as CODE"
				+ " from WAREHOUSE_DICTIONARY t,DEVICE_WAREHOUSE a"
				+ " where t.[PLANT_CODE] = ?"
				+ " and "
				+ "t.[WAREHOUSE_ID]=a.[WAREHOUSE_ID] "
				+ " order by code";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { factoryCode });
		int j = c.getCount();
		// The count is read once up front and moveToNext is still checked, so the loop stops early
		// rather than reading past the last row.
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {

				ware.add(c.getString(c
						.getColumnIndex("CODE")));

			}
		}
		c.close();
		return ware;

	}

	/**
	 * 根据特定的工厂代码获取本设备关联的仓库代码，以逗号结尾拼接
	 */
	public String getWarehouseCode(String factoryCode) {
		StringBuilder ware = new StringBuilder("");

		String querySQL = "select t.[WAREHOUSE_CODE]"
				+ "  as CODE"
				+ " from WAREHOUSE_DICTIONARY t,DEVICE_WAREHOUSE a"
				+ " where t.[PLANT_CODE] = ?"
				+ " and "
				+ "t.[WAREHOUSE_ID]=a.[WAREHOUSE_ID] "
				+ " order by code";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { factoryCode });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {

				// Every code is followed by a comma. Rows A and B give "A,B,", and no rows give an
				// empty string.
				ware.append(c.getString(c
						.getColumnIndex("CODE")));
				ware.append(",");

			}
		}
		c.close();
		return ware.toString();
	}

	/**
	 * 根据特定的工厂代码和工段获取所有的spot代码
	 */
	public List<String> getSpotData(String factoryCode, String SECTION_CD) {
		List<String> ware = new ArrayList<String>();

		String querySQL = "select t.*"
				+ "  from SPOT_SITE t"
				+ " where t.[PLANT] = ?"
				+ "  "
				+ "and t.[SITE_SECTION_CD] = ?"
				+ " order by t.[SITE_ID] ";

		Cursor c = null;

		// SECTION_CD is trimmed so that " S1 " matches a stored "S1"; a null SECTION_CD throws
		// NullPointerException here.
		c = db.rawQuery(querySQL, new String[] { factoryCode, SECTION_CD.trim() });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				String str = c.getString(c.getColumnIndex("SITE_CD"));
				ware.add(str);
				// These logs print column positions, not the row's values.
				Log.i("WelcomeActivity", "SITE_CD" + c.getColumnIndex("SITE_CD"));
				Log.i("WelcomeActivity", "SITE_ID" + c.getColumnIndex("SITE_ID"));
				Log.i("WelcomeActivity", "SITE_NAME" + c.getColumnIndex("SITE_NAME"));
			}
		}
		c.close();
		return ware;

	}

	/**
	 * Runs the same query as getSpotData, but builds a whole SpotEntity for each row instead of
	 * returning only SITE_CD.
	 */
	public List<SpotEntity> getSpotIDData(String factoryCode, String SECTION_CD) {
		List<SpotEntity> ware = new ArrayList<SpotEntity>();

		String querySQL = "select t.*"
				+ "  from SPOT_SITE t"
				+ " where t.[PLANT] = ?"
				+ " and t.[SITE_SECTION_CD] = ?"
				+ " order by t.[SITE_ID]";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { factoryCode, SECTION_CD.trim() });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				// 按列序号读取：SITE_ID, PLANT, SITE_CD, SITE_NAME, SITE_SECTION_CD, SITE_SECTION_NAME
				String PLANT = c.getString(1);
				String SITE_ID = c.getString(0);
				String SITE_SECTION_CD = c.getString(4);
				String SITE_SECTION_NAME = c.getString(5);
				String SITE_NAME = c.getString(3);
				String SITE_CD = c.getString(2);

				// The constructor takes PLANT before SITE_ID, so the argument order differs from
				// the column order read above.
				ware.add(new SpotEntity(PLANT, SITE_ID, SITE_SECTION_CD,
						SITE_SECTION_NAME, SITE_NAME, SITE_CD));
				Log.i("test", "Site_is" + SITE_ID);
			}
		}
		c.close();
		return ware;

	}

	/* 获取工段 */
	public List<String> getSpotGongduanData(String factoryCode) {
		List<String> ware = new ArrayList<String>();

		// GROUP BY returns each section code of the plant once, and with no ORDER BY the order is
		// not fixed.
		String querySQL = "select t.SITE_SECTION_CD"
				+ "  from SPOT_SITE t"
				+ " where t.[PLANT] = ? "
				+ "group by  SITE_SECTION_CD ";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { factoryCode });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				ware.add(c.getString(c
						.getColumnIndex("SITE_SECTION_CD")));
			}
		}
		c.close();
		return ware;

	}

	/**
	 * 根据特定的工厂代码编号返回所有的仓库
	 */
	public List<String> getAllWarehouseData(String factoryCode) {
		List<String> ware = new ArrayList<String>();

		// There is no join with DEVICE_WAREHOUSE, so every warehouse of the plant is listed
		// whether or not the device is linked to it.
		String querySQL = "select t.[WAREHOUSE_CODE]  || '-' ||  t.[WAREHOUSE_NAME] as CODE"
				+ " from WAREHOUSE_DICTIONARY t "
				+ " where t.[PLANT_CODE] = ? " + "  order by code";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { factoryCode });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				// 仓库代码-仓库名称
				ware.add(c.getString(c
						.getColumnIndex("CODE")));
			}
		}
		c.close();
		return ware;
	}

	/**
	 * 返回特定工厂中除Constants.FACTORYCODE以外的所有仓库
	 */
	public List<String> getWareforcenterData(String factoryCode) {
		List<String> ware = new ArrayList<String>();

		String querySQL = "select t.[WAREHOUSE_CODE]  || '-' ||  t.[WAREHOUSE_NAME] as CODE"
				+ " from WAREHOUSE_DICTIONARY t "
				+ " where t.[PLANT_CODE] = ? "
				+ " and t.[WAREHOUSE_CODE] != ? order by code";

		Cursor c = null;

		// Rows with Constants.FACTORYCODE as their WAREHOUSE_CODE are left out, and so are rows
		// whose code is NULL, because NULL != x is never true in SQL.
		c = db.rawQuery(querySQL, new String[] { factoryCode, Constants.FACTORYCODE });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				// 仓库代码-仓库名称
				ware.add(c.getString(c
						.getColumnIndex("CODE")));
			}
		}
		c.close();
		return ware;
	}

	/**
	 * 向WAREHOUSE_MENU表里面插入数据
	 * 
	 * @param ware_ID
	 *            仓库id
	 * @param menu
	 *            菜单名的集合
	 */
	public void addDatatoWARE_MENU(String ware_ID, String[] menu) {

		String chk = "0";

		// One ContentValues is reused; each pass overwrites the same three keys, so every insert
		// carries only the current menu name.
		ContentValues cv = new ContentValues();

		// A null menu array throws NullPointerException here, whereas the five-argument overload
		// skips null arrays.
		for (String menuid : menu) {
			cv.put("MENU", menuid);
			cv.put("CHK", chk);
			cv.put("WAREHOUSE_ID", ware_ID);

			db.insert("WAREHOUSE_MENU", null, cv);
		}
	}

	/**
	 * 清空并重新写入菜单、设备仓库、库位和spot数据
	 *
	 * @param ware_ID
	 *            设备id，同时作为菜单的仓库id
	 * @param menu
	 *            菜单名的集合
	 * @param ware_id
	 *            设备关联的仓库id
	 * @param positionBean
	 *            库位信息
	 * @param spotEntities
	 *            spot信息
	 */
	public void addDatatoWARE_MENU(String ware_ID, String[] menu,
			String[] ware_id, LoginBean.PositionBean[] positionBean, LoginBean.SpotEntity[] spotEntities) {

		String chk = "0";

		// There is one ContentValues per target table, reused across iterations; each loop
		// overwrites the same keys every time, so no value from a previous row survives.
		ContentValues cv = new ContentValues();
		ContentValues cvs = new ContentValues();
		ContentValues cvss = new ContentValues();
		ContentValues cvsss = new ContentValues();

		// 此处由于要删除四个表的所有数据，并向其中插入新的数据，所以使用事务
		this.db.beginTransaction(); // 手动设置开始事务
		try {

			// step 1、清空表
			db.delete("DEVICE_WAREHOUSE", "0=0", null);
			db.delete("WAREHOUSE_MENU", "0=0", null);
			db.delete("WAREHOUSE_LOCATION", "0=0", null);
			db.delete("SPOT_SITE", "0=0", null);

			// step 2、更新信息到数据库

			// 添加spot信息
			if (spotEntities!=null) {
				for (LoginBean.SpotEntity spot : spotEntities) {
					cvsss.put("SITE_ID", spot.getSITE_ID());
					cvsss.put("PLANT", spot.getPLANT());
					cvsss.put("SITE_CD", spot.getSITE_CD());
					cvsss.put("SITE_NAME", spot.getSITE_NAME());
					cvsss.put("SITE_SECTION_CD",
							spot.getSITE_SECTION_CD());
					cvsss.put("SITE_SECTION_NAME",
							spot.getSITE_SECTION_NAME());
					cvsss.put("CHK", chk);

					db.insert("SPOT_SITE", null, cvsss);
				}
			}

			if (menu!=null) {
				for (String menuid : menu) {
					cv.put("MENU", menuid);
					cv.put("CHK", chk);
					cv.put("WAREHOUSE_ID", ware_ID);

					db.insert("WAREHOUSE_MENU", null, cv);
				}
			}

			if (ware_id!=null) {
				for (String warehouseId : ware_id) {
					// Every warehouse id is tied to the same ware_ID, which also served as the
					// menus' WAREHOUSE_ID above; getWareData reads these rows back by DEVICE_ID.
					cvs.put("DEVICE_ID", ware_ID);
					cvs.put("WAREHOUSE_ID", warehouseId);
					cvs.put("CHK", chk);

					db.insert("DEVICE_WAREHOUSE", null, cvs);
				}
			}

			if (positionBean!=null) {
				for (LoginBean.PositionBean position : positionBean) {
					cvss.put("SWAREHOUSE_ID",
							position.getSWAREHOUSE_ID());
					cvss.put("LOCATION_ID",
							position.getLOCATION_ID());
					cvss.put("LOCATION_CD",
							position.getLOCATION_CD());
					cvss.put("LOCATION_NAME",
							position.getLOCATION_NAME());
					// CREATEDATE receives chk ("0") rather than a timestamp, so
					// getWarehouseLocationData passes "0" through as each position's CREATEDATE.
					cvss.put("CREATEDATE", chk);
					cvss.put("CHK", chk);

					db.insert("WAREHOUSE_LOCATION", null, cvss);
				}
			}

			// make the changes for db is OK
			this.db.setTransactionSuccessful(); // 为提交事务
		} finally {
			// Runs in finally so the transaction is always closed, even when an exception
			// propagates to the caller.
			this.db.endTransaction(); // 结束事务
		}

	}

	public void deleteTables(String table) {
		// Table names cannot be bound as ? parameters, so the name is joined into the SQL text,
		// and callers must pass a fixed table name.
		String sql = "delete from " + table + "  where 0=0";
		ExecSQL(sql);
	}

	/**
	 * Returns the menu names stored by addDatatoWARE_MENU for one WAREHOUSE_ID, sorted by name; an
	 * unknown id gives an empty list.
	 */
	public List<String> getMenuData(String ware_ID) {
		List<String> ware = new ArrayList<String>();

		// 以仓库id为条件查询菜单
		String querySQL = "select t.[MENU]"
				+ " from WAREHOUSE_MENU t"
				+ " where t.[WAREHOUSE_ID] = ? " + "order by MENU";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { ware_ID });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				ware.add(c.getString(c.getColumnIndex("MENU")));
			}
		}
		c.close();
		return ware;
	}

	/**
	 * Returns the warehouse ids the bulk loader linked to a device, as text sorted by
	 * WAREHOUSE_ID. The resulting list fits the List overload of getWarehouseLocationData.
	 */
	public List<String> getWareData(String device_ID) {
		List<String> ware = new ArrayList<String>();

		// 以设备id为条件查询关联的仓库id
		String querySQL = "select t.[WAREHOUSE_ID]"
				+ " from DEVICE_WAREHOUSE t"
				+ " where t.[DEVICE_ID] = ? "
				+ "order by WAREHOUSE_ID";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { device_ID });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				ware.add(c.getString(c
						.getColumnIndex("WAREHOUSE_ID")));
			}
		}
		c.close();
		return ware;
	}

	/**
	 * 根据特定的工厂和仓库代码获取仓库id
	 */
	public List<String> getWarehouseID(String factoryCode, String warehouseCode) {
		List<String> ware = new ArrayList<String>();

		// Nothing limits the query to one row, so the ids come back as a list; an empty list means
		// no warehouse has that plant and code.
		String querySQL = "select t.[warehouse_id]"
				+ "  as CODE"
				+ " from WAREHOUSE_DICTIONARY t"
				+ " where t.[PLANT_CODE] = ?"
				+ " and "
				+ "t.[WAREHOUSE_CODE] = ?"
				+ " order by code";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { factoryCode, warehouseCode });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				// 对应的仓库id
				ware.add(c.getString(c.getColumnIndex("CODE")));
			}
		}
		c.close();
		return ware;
	}

	/**
	 * Builds one BGRuKuWarehousePosition per location row of the warehouse, sorted by LOCATION_CD
	 * descending, and logs each one as it is built.
	 */
	public ArrayList<BGRuKuWarehousePosition> getWarehouseLocationData(
			String warehouseID) {
		ArrayList<BGRuKuWarehousePosition> locData = new ArrayList<BGRuKuWarehousePosition>();
		// 针对仓库id的查询
		String querySQL = "select  t.* from WAREHOUSE_LOCATION t"
				+ " where t.[SWAREHOUSE_ID] = ? "
				+ "order by t.[LOCATION_CD] desc";

		Cursor c = null;

		c = db.rawQuery(querySQL, new String[] { warehouseID });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {

			if (c.moveToNext()) {
				// 对应的每个仓库位置id 名称
				String LOCATION_ID = c.getString(c
						.getColumnIndex("LOCATION_ID"));
				String LOCATION_CD = c.getString(c
						.getColumnIndex("LOCATION_CD"));
				String LOCATION_NAME = c
						.getString(c
								.getColumnIndex("LOCATION_NAME"));
				String SWAREHOUSE_ID = c
						.getString(c
								.getColumnIndex("SWAREHOUSE_ID"));
				String CREATEDATE = c
						.getString(c
								.getColumnIndex("CREATEDATE"));

				BGRuKuWarehousePosition bgRuKuWarehousePosition = new BGRuKuWarehousePosition(
						LOCATION_ID, LOCATION_CD, LOCATION_NAME,
						SWAREHOUSE_ID, CREATEDATE);
				locData.add(bgRuKuWarehousePosition);
				Log.i("WelcomeActivity", bgRuKuWarehousePosition.toString());
			}
		}
		c.close();
		return locData;
	}

	/**
	 * Runs the single-id query once per element and appends each warehouse's locations in list
	 * order. Order is LOCATION_CD descending within each warehouse, but the combined list is not
	 * re-sorted.
	 */
	public ArrayList<BGRuKuWarehousePosition> getWarehouseLocationData(
			List warehouseID) {
		ArrayList<BGRuKuWarehousePosition> locData = new ArrayList<BGRuKuWarehousePosition>();
		for (int ii = 0; ii < warehouseID.size(); ii++) {

			// 针对仓库id的查询
			String querySQL = "select  t.* from WAREHOUSE_LOCATION t"
					+ " where t.[SWAREHOUSE_ID] = ? order by t.[LOCATION_CD]"
					+ " desc";

			Cursor c = null;

			// String.valueOf lets non-String ids be bound, and a null element becomes the text
			// "null".
			c = db.rawQuery(querySQL, new String[] { String.valueOf(warehouseID.get(ii)) });
			int j = c.getCount();
			for (int i = 0; i < j; i++) {

				if (c.moveToNext()) {
					// 对应的每个仓库位置id 名称
					String LOCATION_ID = c.getString(c
							.getColumnIndex("LOCATION_ID"));
					String LOCATION_CD = c
							.getString(c
									.getColumnIndex("LOCATION_CD"));
					String LOCATION_NAME = c
							.getString(c
									.getColumnIndex("LOCATION_NAME"));
					String SWAREHOUSE_ID = c
							.getString(c
									.getColumnIndex("SWAREHOUSE_ID"));
					String CREATEDATE = c
							.getString(c
									.getColumnIndex("CREATEDATE"));

					BGRuKuWarehousePosition bgRuKuWarehousePosition = new BGRuKuWarehousePosition(
							LOCATION_ID, LOCATION_CD, LOCATION_NAME,
							SWAREHOUSE_ID, CREATEDATE);
					locData.add(bgRuKuWarehousePosition);
					Log.i("WelcomeActivity",
							bgRuKuWarehousePosition.toString());
				}
			}
			c.close();
		}
		return locData;
	}

	/**
	 * Prefix-matches the code-name column. For example, "W01-Main" or just "W01" matches the
	 * stored "W01-Main", though "W01" would also match "W010-X". With several matches the loop
	 * keeps the last row's code, and no match returns "".
	 */
	public String getWarehouseCOde(String warehouseData) {
		String result = "";
		String querySQL = "select t.[WAREHOUSE_CODE]"
				+ " from WAREHOUSE_DICTIONARY"
				+ " t where "
				+ "t.[WAREHOUSE] like ?";
		Cursor c = db.rawQuery(querySQL, new String[] { warehouseData + "%" });
		int j = c.getCount();
		for (int i = 0; i < j; i++) {
			if (c.moveToNext()) {
				result = c.getString(c.getColumnIndex("WAREHOUSE_CODE"));
			}
		}
		c.close();
		return result;

	}

	/**
	 * For each listed barcode still in status '0', sets status '1', submit_type '2' and the given
	 * submit time; rows already out of '0' are left unchanged.
	 */
	public void updataOksStatus(String time, String oks) {
		String sql = "update BCM_DELIVERY_DETAIL"
				+ "  set status='1',submit_type='2',submit_time=?"
				+ " where  barcode=? and status='0'  ";
		Log.i("test", "=========" + sql);
		updateBarcodeStatus(sql, time, oks);
	}

	/**
	 * Same update as updataOksStatus, but sets status '3'.
	 */
	public void updataErrsStatus(String time, String errs) {
		String sql = "update BCM_DELIVERY_DETAIL"
				+ "  set status='3',submit_type='2',submit_time=?"
				+ " where  barcode=? and status='0'  ";
		Log.i("test", "SQLerrs::::" + sql);
		updateBarcodeStatus(sql, time, errs);
	}

	/**
	 * Same update as updataOksStatus, but sets status '2'.
	 */
	public void updataRepeatStatus(String time, String repeat) {

		// The quoted form is only used in the log line below; the update binds each barcode
		// separately.
		String s = repeat.replaceAll(",", "','");
		Log.i("test", "repeatd的状态：：：：" + s);
		String sql = "update BCM_DELIVERY_DETAIL"
				+ "  set status='2',submit_type='2',submit_time=?"
				+ " where  barcode=? and status='0'  ";
		updateBarcodeStatus(sql, time, repeat);
	}

	/**
	 * Same update as updataOksStatus, but sets status '4'.
	 */
	public void updataBadsStatus(String time, String bads) {
		String sql = "update BCM_DELIVERY_DETAIL"
				+ "  set status='4',submit_type='2',submit_time=?"
				+ " where  barcode=? and status='0'  ";
		Log.i("hankook", sql);
		updateBarcodeStatus(sql, time, bads);

	}

	public List<String> getGCName() {
		List<String> gc = new ArrayList<String>();
		// With a null db this returns an empty list instead of throwing; otherwise it collects the
		// NAME column of each GC_DICTIONARY row.
		if (db != null) {
			Cursor c = db.query("GC_DICTIONARY",
					new String[] { "NAME" }, null, null,
					null, null, "'PX'");
			for (int i = 0; i < c.getCount(); i++) {
				if (c.moveToNext()) {
					gc.add(c.getString(0));
				}
			}
			c.close();
		}
		return gc;
	}

	public String getConfigIP() {
		return getConfigByDmz("IP");
	}

	/**
	 * Reads only the first CONFIG row whose DMZ equals the key and returns its DMMC value, or null
	 * when the key is absent.
	 */
	public String getConfigByDmz(String dmz) {
		String sql;
		String dmmc = null;
		sql = "select * from CONFIG c WHERE c.DMZ=?";
		Cursor c = db.rawQuery(sql, new String[] { dmz });
		if (c.moveToNext()) {
			dmmc = c.getString(c.getColumnIndex("DMMC"));
		}
		c.close();
		return dmmc;
	}

	/**
	 * Returns false only when execSQL throws SQLException. An UPDATE that matches no row still
	 * returns true, so a missing key is not reported.
	 */
	public boolean updateConfigZmdcodeByDmz(String dmz, String dmmc) {
		String sql = "update CONFIG set dmmc=? where dmz=?";
		return execSQLWithArgs(sql, new Object[] { dmmc, dmz });
	}

	public String getConfigDbVersion() {
		return getConfigByDmz("DB_VERSION");
	}

	public String getConfigZmdcode() {
		return getConfigByDmz("ZMDCODE");
	}

	/**
	 * These wrappers fix the DMZ key and reuse the generic update. For example,
	 * updateConfigIP("x") runs update CONFIG set dmmc='x' where dmz='IP'.
	 */
	public boolean updateConfigZmdcode(String dmmc) {
		return updateConfigZmdcodeByDmz("ZMDCODE", dmmc);
	}

	public boolean updateConfigDbVersion(String dmmc) {
		return updateConfigZmdcodeByDmz("DB_VERSION",
				dmmc);
	}

	public boolean updateConfigPltjNum(String dmmc) {
		return updateConfigZmdcodeByDmz("PLTJ_NUM", dmmc);
	}

	public boolean updateConfigIP(String dmmc) {
		return updateConfigZmdcodeByDmz("IP", dmmc);
	}

	/**
	 * Deletes every PDA_DICTIONARY row whose code_type starts with the literal prefix and returns
	 * whatever ExecSQL reports.
	 */
	public boolean deleteDictionaryZmdCode() {
		String sql = "delete from PDA_DICTIONARY"
				+ " where code_type like '专卖店%'";
		Log.i("test", "删除专卖店代码" + "=" + sql);
		return ExecSQL(sql);
	}

	/**
	 * The query depends on the arguments. With both set, it filters by DELIVERY and MATRN. With
	 * delivery set and matrn null or empty, the second check replaces that with a DELIVERY-only
	 * filter. With delivery null, it uses the default query capped at 1000 status-'0' rows with
	 * args left null. For example, ("D1", "") takes the DELIVERY-only query.
	 */
	public JSONArray queryWtjDatas(String delivery, String matrn) {
		String sql = "select  *  from BCM_DELIVERY_DETAIL"
				+ "  t  where t.STATUS='0'  limit 1000";
		String[] args = null;
		if (delivery != null && matrn != null) {
			sql = "select  *  from BCM_DELIVERY_DETAIL"
					+ "  t  where t.DELIVERY=? and t.MATRN=?"
					+ " and t.STATUS='0' ";
			args = new String[] { delivery, matrn };
		}
		if (delivery != null && (matrn == null || "".equals(matrn))) {
			sql = "select  *  from BCM_DELIVERY_DETAIL"
					+ "  t  where t.DELIVERY=?"
					+ " and t.STATUS='0' ";
			args = new String[] { delivery };
		}

		Log.i("test", sql);
		JSONArray jarr = new JSONArray();
		Cursor c = db.rawQuery(sql, args);
		// Each row becomes a JSON object with lower-case keys. If a JSONException occurs, the
		// partly filled object is still added.
		while (c.moveToNext()) {
			JSONObject jo = new JSONObject();
			try {
				jo.put("barcode", c.getString(c
						.getColumnIndex("BARCODE")));
				jo.put("matrn", c.getString(c
						.getColumnIndex("MATRN")));
				jo.put("delivery", c.getString(c
						.getColumnIndex("DELIVERY")));
				jo.put("kunnr", c.getString(c
						.getColumnIndex("KUNNR")));
				jo.put("bc_fg", c.getString(c
						.getColumnIndex("BC_FG")));
				jo.put("create_time", c.getString(c
						.getColumnIndex("CREATE_TIME")));
				jo.put("inputtype", c.getString(c
						.getColumnIndex("INPUTTYPE")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jarr.put(jo);
		}
		c.close();
		return jarr;
	}

	/**
	 * Expects the SQL to alias its grouping column as groupfield and its count as cou. Each group
	 * maps to its count as a string, and a repeated group key keeps the last count.
	 */
	private Map ExecSQLForGroupBy(String sql) {
		Map groupMap = new HashMap();

		Cursor c = null;
		c = ExecSQLForCursor(sql);
		if (c == null) {
			return groupMap;
		}

		while (c.moveToNext()) {
			groupMap.put(c.getString(c.getColumnIndex("groupfield")),
					String.valueOf(c.getInt(c.getColumnIndex("cou"))));
		}
		c.close();
		return groupMap;
	}

	/**
	 * Deletes detail rows created on or before the cutoff from Tools.getTimeByNum(-10) whose
	 * status is not '0', so rows still in '0' survive. It also deletes TBL_DELIVERY rows up to the
	 * same cutoff. The comparison is on text, so both values must share a format that sorts in
	 * time order.
	 */
	public boolean clearDbData() {
		String sql = "delete from BCM_DELIVERY_DETAIL"
				+ " where create_time<='"
				+ Tools.getTimeByNum(-10) + "' and "
				+ "status<>'0'";
		String sql2 = "delete from TBL_DELIVERY where "
				+ "create_time<='"
				+ Tools.getTimeByNum(-10) + "'";
		ExecSQL(sql);
		return ExecSQL(sql2);
	}

	/**
	 * Binds args in order to the ? marks and turns an SQLException into a logged false, so callers
	 * get a status instead of an exception.
	 */
	private boolean execSQLWithArgs(String sql, Object[] args) {
		try {
			db.execSQL(sql, args);
			return true;
		} catch (SQLException e) {
			Log.e("HankooktiredbManager", sql, e);
			return false;
		}
	}

	/**
	 * Splitting with limit -1 keeps trailing empties: "A,B," runs three updates, the last one
	 * binding an empty barcode. execSQLWithArgs swallows SQLException, so one failing barcode does
	 * not stop the others and the transaction is still committed. A null list throws inside the
	 * try, and finally still ends the transaction.
	 */
	private void updateBarcodeStatus(String sql, String time, String barcodes) {
		db.beginTransaction();
		try {
			for (String barcode : barcodes.split(",", -1)) {
				execSQLWithArgs(sql, new Object[] { time, barcode });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}


	/**
	 * Holds one SPOT_SITE row. It is an inner, non-static class, so each instance keeps a
	 * reference to the enclosing manager and can only be created through one, as getSpotIDData
	 * does.
	 */
	public class SpotEntity {
		private String PLANT;
		private String SITE_ID;
		private String SITE_SECTION_CD;
		private String SITE_SECTION_NAME;
		private String SITE_NAME;
		private String SITE_CD;

		@Override
		public String toString() {
			return "SpotEntity{" +
					"PLANT='" + PLANT + '\'' +
					", SITE_ID='" + SITE_ID + '\'' +
					", SITE_SECTION_CD='" + SITE_SECTION_CD + '\'' +
					", SITE_SECTION_NAME='" + SITE_SECTION_NAME + '\'' +
					", SITE_NAME='" + SITE_NAME + '\'' +
					", SITE_CD='" + SITE_CD + '\'' +
					'}';
		}

		/**
		 * Parameters run PLANT, SITE_ID, SITE_SECTION_CD, SITE_SECTION_NAME, SITE_NAME, SITE_CD,
		 * which is not the table's column order.
		 */
		public SpotEntity(String PLANT, String SITE_ID, String SITE_SECTION_CD, String SITE_SECTION_NAME, String SITE_NAME, String SITE_CD) {
			this.PLANT = PLANT;
			this.SITE_ID = SITE_ID;
			this.SITE_SECTION_CD = SITE_SECTION_CD;
			this.SITE_SECTION_NAME = SITE_SECTION_NAME;
			this.SITE_NAME = SITE_NAME;
			this.SITE_CD = SITE_CD;
		}

		public void setPLANT(String PLANT) {
			this.PLANT = PLANT;
		}

		public void setSITE_ID(String SITE_ID) {
			this.SITE_ID = SITE_ID;
		}

		public void setSITE_SECTION_CD(String SITE_SECTION_CD) {
			this.SITE_SECTION_CD = SITE_SECTION_CD;
		}

		public void setSITE_SECTION_NAME(String SITE_SECTION_NAME) {
			this.SITE_SECTION_NAME = SITE_SECTION_NAME;
		}

		public void setSITE_NAME(String SITE_NAME) {
			this.SITE_NAME = SITE_NAME;
		}

		public void setSITE_CD(String SITE_CD) {
			this.SITE_CD = SITE_CD;
		}

		public String getPLANT() {
			return PLANT;
		}

		public String getSITE_ID() {
			return SITE_ID;
		}

		public String getSITE_SECTION_CD() {
			return SITE_SECTION_CD;
		}

		public String getSITE_SECTION_NAME() {
			return SITE_SECTION_NAME;
		}

		public String getSITE_NAME() {
			return SITE_NAME;
		}

		public String getSITE_CD() {
			return SITE_CD;
		}
	}
}
