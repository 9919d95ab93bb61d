/*
 * Exercises the new-goods stock-in screens opened from the main menu against the rule's stub
 * server: list queries, the detail screen opened from a row, photo and scan, and the date, status
 * and toast shown for the server's answer. Later tests check the input that list and detail
 * screens refuse, a put-away scan the server does not know, failures from a stopped or non-JSON
 * server, and a duplicate scan. The helpers chain together: query fills a list, row or pmDetail
 * opens a detail, photo and scan act on it, and assertAnswer or alerted check the result. Each
 * scan helper clears the status and toast first so the wait sees only the new answer.
 */
package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telnovan.bg.R;

import fi.iki.elonen.NanoHTTPD;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stock-in of new goods (menu codes 10, 22, 11, 23, 24) from the main menu against the stub server:
 * list, detail, scan, the server's answer; then the input the screens refuse and a duplicate scan.
 */
@RunWith(RobolectricTestRunner.class)
public class RukuTest {
	/**
	 * A fresh rule for each test, with its own stub server.
	 */
	@Rule
	public final AppRun run = new AppRun(0);
	/**
	 * Set before each test; every screen is opened from it.
	 */
	private Activity menu;

	@Before
	public void logIn() {
		// Runs before each test so all of them start logged in.
		menu = run.logIn();
	}

	@Test
	public void centralStockInAsksBgNumberForShortMaterialAndSendsPhoto() throws Exception {
		Activity list = AppRun.openMenu(menu, "新品中央入库");
		query(list);
		// 4500010002/20 has the short material BG9: a BG number is asked and looked up
		bgNumber(list, 3, "bg10002");
		Activity detail = AppRun.next(list);
		// The number was typed in lower case and is shown in upper case, as the lookup returned
		// it.
		assertEquals("BG10002", AppRun.text(detail, R.id.tv_bg_ruku_guige));
		assertEquals("密封圈D40", AppRun.text(detail, R.id.tv_bg_ruku_miaoshu));
		// The detail shows the stock location together with its description.
		assertEquals("A-01-02-中央A区02", AppRun.text(detail, R.id.tv_bg_ruku_kuno));
		// This screen refuses a scan until a photo has been taken.
		photo(detail);
		scan(detail, "BC40000001");
		// The toast gives the progress count for the line, here 1 of 2.
		assertAnswer(detail, "0000", "入库成功", "入库成功 1/2");
	}

	@Test
	public void centralStockInWithoutPhotoByDocumentNumber() throws Exception {
		Activity list = AppRun.openMenu(menu, "新品中央入库无照片");
		list.findViewById(R.id.fangdatishi).performClick();
		((EditText) list.findViewById(R.id.et_agent_ruku_ckdh)).setText("4500010003");
		query(list);
		// Searching by this document number returns exactly one line.
		assertEquals(1, rows(list).getCount());
		Activity detail = row(list, 0);
		assertTrue(detail instanceof PDABGRukuNoPicDetailActivity);
		// The no-photo detail hides its camera button.
		assertEquals(View.GONE, detail.findViewById(R.id.pda_ib_pz).getVisibility());
		scan(detail, "BC40000002");
		assertAnswer(detail, "0000", "入库成功", "入库成功 2/4");
	}

	@Test
	public void pmStockInGoesToChosenWarehouseAndLocation() throws Exception {
		Activity detail = pmDetail("新品PM入库", "3001-一号备件库", 0);
		// The chosen warehouse 3001 is passed on to the detail screen.
		assertEquals("3001", AppRun.text(detail, R.id.tv_bg_ruku_cangku));
		assertEquals("A-01-02-中央A区02", AppRun.text(detail, R.id.tv_bg_ruku_kuno));
		detail.findViewById(R.id.tv_bg_ruku_kuno).performClick();
		choose(AppRun.dialog().findViewById(R.id.lv_client_gmjl_list), "B-01-01-一号库B区01");
		// The chosen location replaces the default one.
		assertEquals("B-01-01-一号库B区01", AppRun.text(detail, R.id.tv_bg_ruku_kuno));
		photo(detail);
		scan(detail, "BC40000003");
		assertAnswer(detail, "0000", "入库成功", "入库成功 2/5");
	}

	@Test
	public void pmStockInWithoutPhoto() throws Exception {
		// The space in the label is part of the menu entry's text.
		Activity detail = pmDetail("新品P M入库无照片", "3002-二号备件库", 4);
		assertTrue(detail instanceof PDANewDirectRukuDetailNoPicActivity);
		assertEquals("3002", AppRun.text(detail, R.id.tv_bg_ruku_cangku));
		scan(detail, "BC40000004");
		assertAnswer(detail, "0000", "入库成功", "入库成功 2/4");
		// a character that has a meaning in a URL reaches the server as scanned
		scan(detail, "BC40&0008");
		// The second scan raises the count from 2/4 to 3/4.
		assertAnswer(detail, "0000", "入库成功", "入库成功 3/4");
	}

	@Test
	public void repairStockInWithPhoto() throws Exception {
		Activity list = AppRun.openMenu(menu, "新品修理入库");
		((EditText) list.findViewById(R.id.et_agent_ruku_ckdh)).setText("BG300");
		query(list);
		// The query text is matched against the spec, and the matching line lists this
		// description.
		assertTrue(AppRun.screen(list).contains("电磁阀24V"));
		Activity detail = row(list, 0);
		// The repair detail shows its own document number and spec.
		assertEquals("8000000000", AppRun.text(detail, R.id.tv_bg_ruku_danhao));
		assertEquals("BG30001", AppRun.text(detail, R.id.tv_bg_ruku_guige));
		photo(detail);
		scan(detail, "BC40000005");
		// The repair toast has no total, only the count.
		assertAnswer(detail, "0000", "入库成功", "入库成功 1");
	}

	@Test
	public void listScreensRefuseIncompleteInput() {
		Activity list = AppRun.openMenu(menu, "新品PM入库");
		query(list);
		// Tapping a row before choosing a warehouse is refused, and no screen opens.
		rows(list).performItemClick(null, 0, 0);
		assertEquals("请选择入库仓库！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(list).peekNextStartedActivity());
		warehouse(list, "3001-一号备件库");
		// The dialog closes as bgNumber asserts, yet the number is refused with a toast.
		bgNumber(list, 3, "BG10");
		assertEquals("填写的BG号不规范", ShadowToast.getTextOfLatestToast());
		list.findViewById(R.id.fangdatishi).performClick();
		((EditText) list.findViewById(R.id.et_agent_ruku_ckdh)).setText("4500 ");
		// Resets the toast so the check below sees only this query's message.
		ShadowToast.reset();
		AppRun.tap(list.getWindow().getDecorView(), "查询");
		assertEquals("请输入入库单号", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows(list).getCount());
	}

	@Test
	public void detailScreensRefuseBadScans() throws Exception {
		Activity list = AppRun.openMenu(menu, "新品修理入库");
		((EditText) list.findViewById(R.id.et_agent_ruku_ckdh)).setText("BG100");
		query(list);
		Activity detail = row(list, 0);
		// Scanning before taking a photo is refused, and nothing is started.
		detail.findViewById(R.id.btn_bgruku_scan).performClick();
		assertEquals("扫描请拍照！！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(detail).peekNextStartedActivity());
		photo(detail);
		refused(detail);

		// Both PM jobs, with and without photo, refuse the same codes.
		for (String job : new String[] {"新品PM入库", "新品P M入库无照片"}) {
			refused(pmDetail(job, "3001-一号备件库", 0));
		}
		list = AppRun.openMenu(menu, "新品中央入库");
		query(list);
		detail = row(list, 0);
		// The list text is printed if the opened screen is of the wrong type.
		assertTrue(AppRun.screen(list), detail instanceof PDABGRukuDetailActivity);
		photo(detail);
		refused(detail);
		list = AppRun.openMenu(menu, "新品中央入库无照片");
		query(list);
		refused(row(list, 0));

		// put-away: a barcode the server does not know is refused with the alert
		list = AppRun.openMenu(menu, "仓库入库");
		list.findViewById(R.id.tv_bg_subruku_gongchang).performClick();
		choose(AppRun.dialog().findViewById(R.id.lv_client_gmjl_list), "3000-中央仓库");
		// Choosing the warehouse opens the put-away screen.
		Activity putAway = AppRun.next(list);
		long live = run.livePlayers();
		// A second pass shows that the refusal and the alert repeat on the same screen.
		for (int i = 0; i < 2; i++) {
			TextView status = putAway.findViewById(R.id.tv_subruku_ztcode);
			// Clears the status so the wait ends only with this scan's answer.
			status.setText("");
			putAway.findViewById(R.id.btn_subruku_scan).performClick();
			AppRun.scan(putAway, "BC99999999");
			assertTrue(AppRun.until(() -> status.getText().length() > 0));
			// E201 is the server's refusal of the unknown barcode.
			assertEquals("E201", status.getText().toString());
			assertTrue(alerted(putAway));
		}
		// The two alerts must not leave any extra players alive.
		assertEquals(live, run.livePlayers());
	}

	@Test
	public void warehouseRefreshWithoutServerKeepsTheWarehouses() {
		Activity list = AppRun.openMenu(menu, "仓库入库");
		// With the server stopped, the refresh fails but the list screen stays usable.
		run.server.stop();
		AppRun.tap(list.getWindow().getDecorView(), "更新仓库");
		assertTrue(AppRun.until(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast())));
		list.findViewById(R.id.tv_bg_subruku_gongchang).performClick();
		choose(AppRun.dialog().findViewById(R.id.lv_client_gmjl_list), "3000-中央仓库");
		// The stored warehouse still opens the put-away detail.
		assertTrue(AppRun.next(list) instanceof PDASubBGRukuDetailActivity);
	}

	@Test
	public void failedStockInIsShown() throws Exception {
		// All three detail screens are opened while the server still answers.
		Activity noPic = pmDetail("新品P M入库无照片", "3001-一号备件库", 1);
		Activity list = AppRun.openMenu(menu, "新品中央入库");
		query(list);
		Activity central = row(list, 0);
		list = AppRun.openMenu(menu, "新品修理入库");
		((EditText) list.findViewById(R.id.et_agent_ruku_ckdh)).setText("BG100");
		query(list);
		Activity repair = row(list, 0);

		// a reply that is not the server's JSON, as from a proxy in between
		int port = run.server.getListeningPort();
		run.server.stop();
		// Every request gets an HTML body instead of the JSON the app expects.
		NanoHTTPD proxy = new NanoHTTPD(port) {
			@Override
			public Response serve(IHTTPSession session) {
				return newFixedLengthResponse("<html>502 Bad Gateway</html>");
			}
		};
		proxy.start();
		noPic.findViewById(R.id.btn_bgruku_scan).performClick();
		AppRun.scan(noPic, "BC40000007");
		// A reply that cannot be read is shown as a failed stock-in.
		assertTrue(AppRun.until(() -> "入库异常！".equals(AppRun.text(noPic, R.id.tv_ruku_zt))));
		// Once the proxy stops, nothing listens on the port, so the photo upload fails.
		proxy.stop();

		// the network is down while a photo is sent
		for (Activity detail : new Activity[] {central, repair}) {
			photo(detail);
			scan(detail, "BC40000007");
			assertTrue(AppRun.until(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast())));
			// The failure leaves no dialog showing.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void duplicateScanIsRefusedByServer() throws Exception {
		Activity detail = pmDetail("新品P M入库无照片", "3001-一号备件库", 1);
		scan(detail, "BC40000006");
		// The first scan is accepted as 3 of 10 without the alert.
		assertAnswer(detail, "0000", "入库成功", "入库成功 3/10");
		assertFalse(alerted(detail));
		scan(detail, "BC40000006");
		// Scanning the same code again is refused by the server with E101, and the alert sounds.
		assertAnswer(detail, "E101", "条码已入库（重复扫描）", "条码已入库（重复扫描）");
		assertTrue(alerted(detail));
	}

	/**
	 * Scans a code too short, then one too long: each is refused before anything is sent, with the
	 * alert, and the screen stays usable with the one sound player it has.
	 */
	private void refused(Activity detail) throws Exception {
		// Counts live players to show that the two refusals create none.
		long live = run.livePlayers();
		// BC12345 has 7 characters and the other code 21; both fall outside the length the screen
		// accepts.
		for (String code : new String[] {"BC12345", "BC1234567890123456789"}) {
			scan(detail, code);
			assertEquals("请检查条码是否正确！！", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			// The status code stays empty because the code is refused before anything is sent.
			assertEquals("", AppRun.text(detail, R.id.tv_ruku_ztcode));
			assertTrue(alerted(detail));
		}
		assertEquals(live, run.livePlayers());
	}

	/** Presses the list screen's query button and waits for the rows or a message. */
	private static void query(Activity list) {
		// Clears the last toast so an earlier message cannot end the wait.
		ShadowToast.reset();
		AppRun.tap(list.getWindow().getDecorView(), "查询");
		// The result of until is ignored; callers check the rows or the message themselves.
		AppRun.until(() -> rows(list).getCount() > 0 || ShadowToast.getTextOfLatestToast() != null);
	}

	private static ListView rows(Activity list) {
		return list.findViewById(R.id.lv_agentruku_rukudan);
	}

	/** Taps a list row and returns the screen it opens. */
	private static Activity row(Activity list, int position) {
		// The position is passed as the id too, and the view as null.
		rows(list).performItemClick(null, position, position);
		// Returns the activity the row tap started.
		return AppRun.next(list);
	}

	/** Taps a row with a short material and answers the BG-number dialog. */
	private static void bgNumber(Activity list, int position, String number) {
		// A row with a short material opens the BG-number dialog instead of a detail.
		rows(list).performItemClick(null, position, position);
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.et_addbg)).setText(number);
		// button2 confirms; the dialog closes whether or not the number is then accepted.
		ask.findViewById(R.id.button2).performClick();
		assertFalse(ask.isShowing());
	}

	/** Opens a PM stock-in job, picks the warehouse, lists the default dates' lines, taps one. */
	private Activity pmDetail(String job, String warehouse, int position) {
		Activity list = AppRun.openMenu(menu, job);
		// The warehouse must be chosen before the query or a row tap.
		warehouse(list, warehouse);
		query(list);
		return row(list, position);
	}

	/** Picks the PM stock-in warehouse. */
	private static void warehouse(Activity list, String name) {
		list.findViewById(R.id.tv_bg_subruku_gongchang).performClick();
		choose(AppRun.dialog().findViewById(R.id.lv_client_gmjl_list), name);
		// The chosen name is shown in the warehouse field.
		assertEquals(name, AppRun.text(list, R.id.tv_bg_subruku_gongchang));
	}

	private static void choose(ListView list, String shown) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the item's toString, which is the text the dialog shows.
			if (shown.equals(list.getAdapter().getItem(i).toString())) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		// Fails the test when no item has that text.
		throw new AssertionError("no row " + shown);
	}

	/** Takes a photo on a detail screen. */
	private static void photo(Activity detail) throws Exception {
		// The camera button starts the capture, which AppRun.takePhoto then completes.
		detail.findViewById(R.id.pda_ib_pz).performClick();
		AppRun.takePhoto(detail);
	}

	/** Scans the code on a detail screen and waits for the server's answer or a message. */
	private static void scan(Activity detail, String code) throws Exception {
		TextView status = detail.findViewById(R.id.tv_ruku_ztcode);
		// Clears the status and the toast so the wait ends only with this scan's outcome.
		status.setText("");
		ShadowToast.reset();
		// The scan button has to be pressed before the code is scanned.
		detail.findViewById(R.id.btn_bgruku_scan).performClick();
		AppRun.scan(detail, code);
		AppRun.until(() -> status.getText().length() > 0 || ShadowToast.getTextOfLatestToast() != null);
		// The barcode field shows the code as scanned, even when the scan is then refused.
		assertEquals(code, AppRun.text(detail, R.id.et_barcode));
	}

	/** The server's answer as the detail screen shows it: date, status code, status text, toast. */
	private static void assertAnswer(Activity detail, String code, String status, String toast) {
		// The date field holds 12 digits starting with 20.
		assertTrue(AppRun.text(detail, R.id.tv_ruku_ckrq).matches("20\\d{10}"));
		assertEquals(code, AppRun.text(detail, R.id.tv_ruku_ztcode));
		assertEquals(status, AppRun.text(detail, R.id.tv_ruku_zt));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Whether the screen played its alert sound and vibrated. */
	private static boolean alerted(Activity detail) {
		// Reads the screen's private mediaPlayer field by reflection.
		MediaPlayer sound = ReflectionHelpers.getField(detail, "mediaPlayer");
		Vibrator vibrator = (Vibrator) AppRun.app().getSystemService(Context.VIBRATOR_SERVICE);
		// Counts as alerted only if the sound is playing and the vibrator is running at the same
		// moment.
		return sound.isPlaying() && shadowOf(vibrator).isVibrating();
	}
}
