/*
 * Covers the three warehouse screens reached from the main menu: put-away (13), move (14) and
 * issue (15). Each test logs in once through menu(), opens a menu entry with AppRun.openMenu,
 * picks warehouses from the list screen's dialog with choose() and lands on a detail screen.
 * There, scan() presses 扫描, feeds a barcode and polls until the server's status code appears. The
 * replies are then checked field by field through shown(), along with toasts, dialogs, vibration
 * and media players. BC30010003 stands for a barcode already issued to a site, and BC30010001 for
 * one still in stock.
 */
package com.telnovan.goodspda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bg.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

/** 仓库入库 (13), 仓库移库 (14) and 仓库出库 (15), from the main menu against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class WarehouseTest {
	/**
	 * BASIC_ISO_DATE gives eight digits (year, month, day) without separators; the date fields on
	 * the detail screens begin with today's date in this form.
	 */
	private static final String TODAY = LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE);
	@Rule
	public final AppRun run = new AppRun(0);
	/**
	 * Filled on first use by menu(); JUnit creates a fresh instance per test, so each test logs in
	 * at most once and no menu is shared between tests.
	 */
	private Activity menu;

	@Test
	public void putAwayStoresAnIssuedBarcode() throws Exception {
		Activity detail = putAwayScreen();
		// issued to a site: back into stock at the first location of the device's warehouses
		scan(detail, R.id.btn_subruku_scan, "BC30010003", R.id.tv_subruku_ztcode);
		// The store date must start with today; anything after the date is not checked.
		assertTrue(AppRun.text(detail, R.id.tv_subruku_ckrq).startsWith(TODAY));
		// The fields in order are status code, status text, spec, location as code-name and
		// material description.
		assertEquals("0000|入库成功|BG20001|A-01-02-中央A区02|三角皮带A50", shown(detail, R.id.tv_subruku_ztcode,
				R.id.tv_subruku_zt, R.id.tv_bg_ruku_guige, R.id.tv_subruku_kuwei, R.id.tv_bg_ruku_miaoshu));
		assertEquals("入库成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveTakesABarcodeToTheTargetWarehouse() throws Exception {
		Activity detail = moveScreen();
		scan(detail, R.id.btn_subyiku_scan, "BC30010001", R.id.tv_ruku_ztcode);
		// Same kind of check as put-away, but led by the date field, which here must equal today
		// exactly once trimmed.
		assertEquals(TODAY + "|0000|移库成功|BG10001|B-01-01|轴承6205", shown(detail, R.id.tv_ruku_ckrq, R.id.tv_ruku_ztcode,
				R.id.tv_ruku_zt, R.id.tv_bg_yiku_guige, R.id.tv_bg_yiku_kw, R.id.tv_bg_yiku_miaoshu));
		assertEquals("移库成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void issueSendsABarcodeToTheChosenSite() throws Exception {
		Activity detail = issueScreen();
		// Issue needs a site first; chooseSite hands back the picker's result, so the location
		// field shows the site as code-name.
		chooseSite(detail, "成型一号机");
		assertEquals("CX01-成型一号机", AppRun.text(detail, R.id.tv_bg_chuku_kw));
		scan(detail, R.id.btn_subchuku_scan, "BC30010001", R.id.tv_ruku_ztcode);
		assertEquals(TODAY + "|0000|出库成功|BG10001|B-01-01|轴承6205", shown(detail, R.id.tv_ruku_ckrq, R.id.tv_ruku_ztcode,
				R.id.tv_ruku_zt, R.id.tv_bg_ruku_guige, R.id.tv_bg_ruku_kuno, R.id.tv_bg_ruku_miaoshu));
		assertEquals("出库成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void barcodeInStockIsStoredAgainOnlyAfterConfirmation() throws Exception {
		Activity detail = putAwayScreen();
		detail.findViewById(R.id.btn_subruku_scan).performClick();
		AppRun.scan(detail, "BC30010001");
		// The barcode is already in stock, so a confirmation naming it appears instead of a
		// result, and the status field stays empty while the confirmation is open.
		AlertDialog confirm = AppRun.dialog();
		assertTrue(shadowOf(confirm).getMessage().toString().startsWith("条码：BC30010001\n已经在仓库中存在"));
		assertEquals("", AppRun.text(detail, R.id.tv_subruku_ztcode));
		AppRun.press(confirm, DialogInterface.BUTTON_POSITIVE);
		// Only after the positive button does a reply fill the status with 0000.
		assertTrue(AppRun.until(() -> "0000".equals(AppRun.text(detail, R.id.tv_subruku_ztcode))));
		assertEquals("入库成功", AppRun.text(detail, R.id.tv_subruku_zt));
		assertEquals("BG10001", AppRun.text(detail, R.id.tv_bg_ruku_guige).trim());
	}

	@Test
	public void refreshDownloadsTheWarehouseList() throws Exception {
		Activity list = AppRun.openMenu(menu(), "仓库入库");
		button(list, "更新仓库").performClick();
		// Right after the click, the wait dialog is the latest dialog; the cast fails if any other
		// kind of dialog was shown last.
		ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在查询中，请稍候...", shadowOf(wait).getMessage().toString());
		// Waits for the download to finish and close the dialog before the refreshed list is used.
		assertTrue(AppRun.until(() -> !wait.isShowing()));
		// The refreshed list must now offer 3002-二号备件库; choosing it opens the detail screen with
		// that code.
		Activity detail = choose(list, R.id.tv_bg_subruku_gongchang, "3002-二号备件库");
		assertEquals("3002", AppRun.text(detail, R.id.tv_bg_ruku_materail));
	}

	@Test
	public void moveChecksTheWarehousesAndTheBarcodeState() throws Exception {
		Activity list = AppRun.openMenu(menu(), "仓库移库");
		// Choosing the target before the source is refused with a toast and opens nothing, so
		// choose returns null here.
		choose(list, R.id.et_bg_subtarget_gongchang, "3002-二号备件库");
		assertEquals("请选择移出仓库！！", ShadowToast.getTextOfLatestToast());
		choose(list, R.id.et_bg_chuku_gongchang, "3001-一号备件库");
		// Choosing the same warehouse as both source and target is refused too.
		choose(list, R.id.et_bg_subtarget_gongchang, "3001-一号备件库");
		assertEquals("移入移出仓库是一样的！！", ShadowToast.getTextOfLatestToast());
		// Only a different target opens the detail screen.
		Activity detail = choose(list, R.id.et_bg_subtarget_gongchang, "3002-二号备件库");
		// issued to a site: the server refuses the move
		scan(detail, R.id.btn_subyiku_scan, "BC30010003", R.id.tv_ruku_ztcode);
		assertEquals("E203|条码已出库", shown(detail, R.id.tv_ruku_ztcode, R.id.tv_ruku_zt));
		assertEquals("条码已出库", ShadowToast.getTextOfLatestToast());
		Vibrator vibrator = (Vibrator) detail.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		// In a vibration pattern the first value is the wait before the motor starts, then on and
		// off times alternate: wait 500 ms, buzz 200, pause 500, buzz 200, pause 500, buzz 200.
		assertArrayEquals(new long[]{500, 200, 500, 200, 500, 200}, shadowOf(vibrator).getPattern());
	}

	@Test
	public void issueNeedsASiteAndABarcodeOfEightToEighteen() throws Exception {
		Activity detail = issueScreen();
		detail.findViewById(R.id.btn_subchuku_scan).performClick();
		// Without a site, the scan button is refused with a toast.
		assertEquals("请选择现场位置！！", ShadowToast.getTextOfLatestToast());
		chooseSite(detail, "密炼一号机");
		detail.findViewById(R.id.btn_subchuku_scan).performClick();
		// Six characters is below the eight-character minimum, so the app refuses the code itself.
		AppRun.scan(detail, "BC3001");
		assertEquals("请检查条码是否正确！！", ShadowToast.getTextOfLatestToast());
		// Gives any late reply time to arrive; the status field must still be empty afterwards.
		AppRun.settle(300);
		assertEquals("", AppRun.text(detail, R.id.tv_ruku_ztcode));
	}

	@Test
	public void refusedMoveAndIssueSoundOnTheOnePlayerOfTheScreen() throws Exception {
		// issued to a site: the move and the issue are refused with the alert sound; the second
		// move is also a repeat, which sounds as soon as the scanner answers
		refusedTwiceWithSound(moveScreen(), R.id.btn_subyiku_scan);
		Activity issue = issueScreen();
		chooseSite(issue, "成型一号机");
		refusedTwiceWithSound(issue, R.id.btn_subchuku_scan);
	}

	private Activity menu() {
		// Logs in on the first call only; later calls in the same test reuse that menu.
		menu = menu == null ? run.logIn() : menu;
		return menu;
	}

	private Activity putAwayScreen() {
		Activity list = AppRun.openMenu(menu(), "仓库入库");
		// Choosing the warehouse here opens the detail screen directly.
		return choose(list, R.id.tv_bg_subruku_gongchang, "3000-中央仓库");
	}

	private Activity moveScreen() {
		Activity list = AppRun.openMenu(menu(), "仓库移库");
		// The source choice only fills its field and the target choice opens the detail screen, so
		// the source must be picked first.
		choose(list, R.id.et_bg_chuku_gongchang, "3001-一号备件库");
		return choose(list, R.id.et_bg_subtarget_gongchang, "3002-二号备件库");
	}

	private Activity issueScreen() {
		Activity list = AppRun.openMenu(menu(), "仓库出库");
		return choose(list, R.id.tv_bg_subck_gongchang, "3001-一号备件库");
	}

	/** Taps the warehouse field, then the row with this text; returns the screen it opens, if any. */
	private static Activity choose(Activity screen, int field, String row) {
		screen.findViewById(field).performClick();
		// The field opens a dialog holding the list, and it must be the most recent dialog or the
		// wrong list is searched.
		Dialog dialog = ShadowDialog.getLatestDialog();
		tap((ListView) dialog.findViewById(R.id.lv_client_gmjl_list), row);
		// Lets the click's handlers run before checking for a started activity.
		AppRun.settle(50);
		// peek leaves the queued intent in place for AppRun.next; the result is null when the
		// choice only filled the field.
		return shadowOf(screen).peekNextStartedActivity() == null ? null : AppRun.next(screen);
	}

	/** Opens 出库库位, taps the site with this name and hands the picker's result back. */
	private static void chooseSite(Activity detail, String site) {
		detail.findViewById(R.id.tv_bg_chuku_kw).performClick();
		// Robolectric records a started activity instead of launching it, so the picker is built
		// by hand from the recorded intent.
		Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
		Activity picker = Robolectric.buildActivity(ChukuSpotSiteActivity.class, intent).setup().get();
		assertTrue(AppRun.screen(picker).contains("密炼工段 MX01-密炼一号机"));
		tap((ListView) picker.findViewById(R.id.lv_spot_site), site);
		// The tap must close the picker, otherwise there is no result to hand back.
		assertTrue(picker.isFinishing());
		// Delivers the picker's result code and intent to the detail screen, as onActivityResult
		// would receive them.
		shadowOf(detail).receiveResult(intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void tap(ListView list, String text) {
		// Rows match when their item's toString contains the text, and the first match wins, so
		// the text must not occur in an earlier row.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().contains(text)) {
				// Builds a fresh row view for the click and passes the position as the id.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// Fails the test and names the missing text, rather than silently clicking nothing.
		throw new AssertionError("no row " + text);
	}

	private static View button(Activity screen, String label) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches a case-insensitive substring anywhere in the window; the
		// first match is taken, and an absent label ends in IndexOutOfBoundsException at get(0).
		screen.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/** Presses 扫描, scans the barcode and waits for the reply's status code on the screen. */
	private static void scan(Activity detail, int button, String barcode, int code) throws Exception {
		detail.findViewById(button).performClick();
		AppRun.scan(detail, barcode);
		// Polls until the status field is non-empty, so a field already filled by an earlier reply
		// passes at once; callers that scan twice clear the field first.
		assertTrue(AppRun.until(() -> AppRun.text(detail, code).length() > 0));
	}

	/** Scans BC30010003 twice: each reply sounds, and the trips to the scanner make no new player. */
	private void refusedTwiceWithSound(Activity detail, int button) throws Exception {
		// Counts the media players alive before the scans; each round must leave this count
		// unchanged.
		long players = run.livePlayers();
		// Each round clears the status field, because scan waits for it to become non-empty;
		// without that, the second round would pass on the first reply.
		for (int i = 0; i < 2; i++) {
			((TextView) detail.findViewById(R.id.tv_ruku_ztcode)).setText("");
			scan(detail, button, "BC30010003", R.id.tv_ruku_ztcode);
			assertEquals("E203", AppRun.text(detail, R.id.tv_ruku_ztcode));
			// The newest player must be playing after each refusal.
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(run.newestPlayer()).getState());
			assertEquals(players, run.livePlayers());
		}
	}

	/** The texts of these views, trimmed, joined with '|'. */
	private static String shown(Activity screen, int... ids) {
		// Example: views showing "0000" and " 入库成功 " give "0000|入库成功"; a separator goes before
		// each text once something has been written.
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			out.append(out.length() == 0 ? "" : "|").append(AppRun.text(screen, id).trim());
		}
		return out.toString();
	}
}
