package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** BGChukuActivity, a screen of another version, opened by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
	@Rule
	public final AppRun run = new AppRun(0);

	@Test
	public void specSearchListsStockedBarcodesAndOpensTheDetail() {
		Activity menu = run.logIn();
		Activity chuku = Robolectric.buildActivity(BGChukuActivity.class, new Intent(menu, BGChukuActivity.class)).setup().get();
		chuku.findViewById(R.id.tv_chuku_cangku_kuwei).performClick();
		ListView warehouses = ShadowDialog.getLatestDialog().findViewById(R.id.lv_client_gmjl_list);
		warehouses.performItemClick(null, 0, 0);
		((EditText) chuku.findViewById(R.id.et_bg_chuku_ggbh)).setText("BG1000");
		chuku.findViewById(R.id.btn_chuku_searchckd).performClick();
		ListView rows = chuku.findViewById(R.id.lv_agentruku_rukudan);
		assertTrue(AppRun.until(() -> rows.getAdapter().getCount() == 2));
		assertTrue(AppRun.screen(chuku).contains("BC30010001"));
		rows.performItemClick(null, 0, 0);
		Activity detail = AppRun.next(chuku);
		assertTrue(detail instanceof PDABGChukuDetailActivity);
		assertEquals("B-01-01", ((TextView) detail.findViewById(R.id.tv_bg_ruku_kuno)).getText().toString());
	}
}
