/*
 * Spot-site picker for the outbound screen. It lists the SPOT_SITE rows stored at login for the
 * cached plant, section by section, and returns the chosen one with result code 21: "jitai" is the
 * SITE_CD-SITE_NAME text shown to the user and "site" is the SITE_ID sent to the server.
 */
package com.telnovan.goodspda;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.db.HankooktiredbManager;

import java.util.ArrayList;
import java.util.List;

public class ChukuSpotSiteActivity extends BaseActivity {

	private HankooktiredbManager dbManager;
	private final List<HankooktiredbManager.SpotEntity> spots = new ArrayList<HankooktiredbManager.SpotEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chuku_spot_site);
		((TextView) findViewById(R.id.titleName)).setText("现场位置");
		((Button) findViewById(R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});

		String plant = mACache.getAsString(FACTORY_CODE);
		dbManager = new HankooktiredbManager(this);
		List<String> rows = new ArrayList<String>();
		for (String section : dbManager.getSpotGongduanData(plant)) {
			for (HankooktiredbManager.SpotEntity spot : dbManager.getSpotIDData(plant, section)) {
				spots.add(spot);
				rows.add(spot.getSITE_SECTION_NAME() + " " + spot.getSITE_CD() + "-" + spot.getSITE_NAME());
			}
		}

		ListView lv_spot_site = (ListView) findViewById(R.id.lv_spot_site);
		lv_spot_site.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		lv_spot_site.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HankooktiredbManager.SpotEntity spot = spots.get(position);
				Intent intent = new Intent();
				intent.putExtra("jitai", spot.getSITE_CD() + "-" + spot.getSITE_NAME());// 机台号
				intent.putExtra("site", spot.getSITE_ID());// 现场位置
				setResult(21, intent);
				finish();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbManager != null) {
			dbManager.closeDatabase();
		}
	}
}
