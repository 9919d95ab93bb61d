/*
 * Logs in and then opens BGChukuActivity directly by an explicit intent, since no menu entry is
 * used here. One test searches by a spec number, opens the detail screen from a row and scans the
 * same barcode twice around a pause and resume. The other stops the stub server before a warehouse
 * refresh and checks that the stored warehouses stay. scan clears the status code, types the
 * barcode and sends Enter, then waits until an answer is shown.
 */
package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telnovan.bg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** BGChukuActivity, a screen of another version, opened by an explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionsTest {
	/**
	 * Each test gets a fresh rule, with its own server and login.
	 */
	@Rule
	public final AppRun run = new AppRun(0);

	@Test
	public void specSearchOpensTheDetailThatIssuesTheScannedBarcode() throws Exception {
		Activity menu = run.logIn();
		// setup runs the activity through create, start and resume so it can be used at once.
		Activity chuku = Robolectric.buildActivity(BGChukuActivity.class, new Intent(menu, BGChukuActivity.class)).setup().get();
		chuku.findViewById(R.id.tv_chuku_cangku_kuwei).performClick();
		ListView warehouses = ShadowDialog.getLatestDialog().findViewById(R.id.lv_client_gmjl_list);
		// A warehouse has to be chosen before the spec search.
		warehouses.performItemClick(null, 0, 0);
		((EditText) chuku.findViewById(R.id.et_bg_chuku_ggbh)).setText("BG1000");
		chuku.findViewById(R.id.btn_chuku_searchckd).performClick();
		ListView rows = chuku.findViewById(R.id.lv_agentruku_rukudan);
		// The spec search returns two issue lines.
		assertTrue(AppRun.until(() -> rows.getAdapter().getCount() == 2));
		assertTrue(AppRun.screen(chuku).contains("BC30010001"));
		rows.performItemClick(null, 0, 0);
		// Tapping the first row opens the detail screen, which is checked to be the issue detail.
		Activity detail = AppRun.next(chuku);
		assertTrue(detail instanceof PDABGChukuDetailActivity);
		assertEquals("B-01-01", ((TextView) detail.findViewById(R.id.tv_bg_ruku_kuno)).getText().toString());
		// Counts the live media players before scanning, to show that the later scans make none.
		long players = run.livePlayers();
		scan(detail);
		// Joining code and text with a bar checks both in one assertion.
		assertEquals("0000|出库成功", AppRun.text(detail, R.id.tv_ruku_ztcode) + "|" + AppRun.text(detail, R.id.tv_ruku_zt));
		// the screen goes off and on again; issued now, the second scan is refused with the alert
		// sound, and no new player was made
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
		scan(detail);
		// E203 is the refusal of a barcode that has already been issued.
		assertEquals("E203", AppRun.text(detail, R.id.tv_ruku_ztcode));
		// The newest player is in the STARTED state, so the alert sound is playing.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(run.newestPlayer()).getState());
		assertEquals(players, run.livePlayers());
	}

	@Test
	public void failedWarehouseRefreshKeepsTheWarehouses() {
		// Logging in first gives the intent its context.
		Activity chuku = Robolectric.buildActivity(BGChukuActivity.class, new Intent(run.logIn(), BGChukuActivity.class)).setup().get();
		// With the server stopped, the refresh request fails.
		run.server.stop();
		AppRun.tap(chuku.getWindow().getDecorView(), "更新仓库");
		assertTrue(AppRun.until(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast())));
		chuku.findViewById(R.id.tv_chuku_cangku_kuwei).performClick();
		ListView warehouses = ShadowDialog.getLatestDialog().findViewById(R.id.lv_client_gmjl_list);
		// The two stored warehouses are still offered after the failed refresh.
		assertEquals(2, warehouses.getAdapter().getCount());
	}

	/** The device's scanner types BC30010001 into the barcode field and ends with Enter. */
	private static void scan(Activity detail) {
		((TextView) detail.findViewById(R.id.tv_ruku_ztcode)).setText("");
		// The field receives the text as the scanner types it, followed by a full Enter press.
		EditText field = detail.findViewById(R.id.et_ruku_barcode);
		field.setText("BC30010001");
		// Both the down and the up event are sent, as a hardware key produces them.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Since the status code is cleared first, only the answer to this scan can end the wait.
		assertTrue(AppRun.until(() -> AppRun.text(detail, R.id.tv_ruku_ztcode).length() > 0));
	}
}
