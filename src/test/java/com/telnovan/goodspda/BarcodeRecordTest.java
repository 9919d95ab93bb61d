/*
 * Robolectric tests of four main-menu jobs against the stub server: barcode query, undo, scrap and
 * new-item change. @Before logs in once and keeps the menu; each test opens a job's screen from
 * it. scan presses the screen's scan button, feeds the code through AppRun.scan and waits for the
 * progress dialog to close. shown then reads the screen's text views, joined by "|". Operations
 * press btn_chexiao, confirm, check the server's answer and the toast, and scan again to see the
 * changed record. Some tests first change server state directly over OkHttp, either a stock-in
 * with a photo or an undo from another device.
 */
package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.telnovan.bg.R;
import com.telnovan.goodspda.bean.BGRuKuDan;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import javax.imageio.ImageIO;

/** 条码查询, 撤销操作, 备品报废 and 新品信息变更 from the main menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeRecordTest {
	/** Record fields in screen order: warehouse, plant, BG text and code, PO, item, device, employee, location, stock. */
	private static final int[] RECORD = {R.id.tv_barquery_warehouse, R.id.tv_barquery_plant, R.id.tv_barquery_bgcontent,
			R.id.tv_barquery_bgcode, R.id.tv_barquery_po, R.id.tv_item_po, R.id.tv_barquery_scandevice, R.id.tv_barquery_emp,
			R.id.tv_barquery_warelocation, R.id.tv_barquery_warehousecode, R.id.tv_stockflag, R.id.tv_sparestatus,
			R.id.tv_barquery_datastatus};
	/** The server's answer to an operation: barcode, status code, status text. */
	private static final int[] ANSWER = {R.id.tv_scan_barcode, R.id.tv_status_code, R.id.tv_status_desc};

	/**
	 * Each test gets the app and stub server that this rule prepares.
	 */
	@Rule
	public final AppRun run = new AppRun(0);
	/**
	 * The main menu reached after login, from which every job screen is opened.
	 */
	private Activity menu;

	@Before
	public void logIn() {
		menu = run.logIn();
	}

	@Test
	public void queryShowsTheRecordAndItsPhoto() throws Exception {
		// The stock-in creates a record at the central warehouse that carries a photo, which the
		// photo button needs.
		stockInWithPhoto("BC30019001");
		Activity query = AppRun.openMenu(menu, "条码查询");
		scan(query, "BC30019001");
		assertEquals("中央仓库|3000|轴承6205|BG10001|4500010001|10|D1001|E0123|A-01-01|3000|SN|仓库库存|正确", shown(query, RECORD));
		// The scan time begins with today's date as yyyyMMdd, built by the %tY%<tm%<td format from
		// one Calendar.
		assertTrue(shown(query, R.id.tv_barquery_scantime).startsWith(String.format("%tY%<tm%<td", Calendar.getInstance())));
		assertTrue(shown(query, R.id.tv_barquery_dataitem).matches("\\d+"));
		assertPhotoShown(query);
	}

	@Test
	public void undoPutsAnIssuedSpareBackInStock() throws Exception {
		Activity undo = AppRun.openMenu(menu, "撤销操作");
		// This barcode's record starts out with stock flag MY.
		scan(undo, "BC30010003");
		assertEquals("一号备件库|3000|三角皮带A50|BG20001|4500010003|10|1001|E0123|B-01-01|3001|MY|移动库存|正确", shown(undo, RECORD));
		undo.findViewById(R.id.btn_chexiao).performClick();
		// The confirm dialog names the record's PO before anything is sent.
		AlertDialog confirm = AppRun.dialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("单号：4500010003"));
		confirmAndWait(confirm);
		assertEquals("BC30010003|0000|撤销成功", shown(undo, ANSWER));
		assertEquals("撤销成功", ShadowToast.getTextOfLatestToast());
		// Once an operation has answered, the same screen refuses another press until a new query.
		secondPressIsRefused(undo);
		scan(undo, "BC30010003");
		// A fresh query shows the spare back as SY, 仓库库存.
		assertEquals("SY|仓库库存", shown(undo, R.id.tv_stockflag, R.id.tv_sparestatus));
	}

	@Test
	public void scrapMarksTheSpareScrapped() throws Exception {
		Activity scrap = AppRun.openMenu(menu, "备品报废");
		// The scrap screen reuses the undo screen's action button, labelled 报废.
		assertEquals("报废", shown(scrap, R.id.btn_chexiao));
		scan(scrap, "BC30010001");
		assertEquals("一号备件库|3000|轴承6205|BG10001|4500010001|10|1001|E0123|B-01-01|3001|SN|仓库库存|正确", shown(scrap, RECORD));
		scrap.findViewById(R.id.btn_chexiao).performClick();
		confirmAndWait(AppRun.dialog());
		assertEquals("BC30010001|0000|报废成功", shown(scrap, ANSWER));
		scan(scrap, "BC30010001");
		assertEquals("FY|备品作废", shown(scrap, R.id.tv_stockflag, R.id.tv_sparestatus));
	}

	@Test
	public void modifyLinksTheBarcodeToALineOfThePickedDate() throws Exception {
		Activity modify = AppRun.openMenu(menu, "新品信息变更");
		scan(modify, "BC30010001");
		assertEquals("一号备件库|3000|轴承6205|BG10001|4500010001|10|1001|E0123|B-01-01|3001|SN|仓库库存|正确", shown(modify, RECORD));
		// On this screen the action button opens a dialog for choosing the document line instead
		// of confirming.
		Dialog lines = openModifyDialog(modify);
		// the range starts today: only today's lines are listed
		lines.findViewById(R.id.et_agent_date_start).performClick();
		Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// Tapping today's day number in the picker sets the range start to today, shown as
		// yyyy-MM-dd by %tF.
		assertTrue(AppRun.tap(picker.getWindow().getDecorView(), String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH))));
		assertEquals(String.format("%tF", Calendar.getInstance()), shown(lines, R.id.et_agent_date_start));
		lines.findViewById(R.id.btn_agent_chaxun).performClick();
		waitForReply();
		ListView list = lines.findViewById(R.id.lv_agentruku_rukudan);
		// Two lines fall on today's date.
		assertEquals(2, list.getAdapter().getCount());
		// Picking a line sends the change at once, so the test waits for the reply.
		pickLine(list, "4500010001", "20");
		waitForReply();
		// The edit fields show the PO, item and material of the chosen line.
		assertEquals("4500010001|20|BG10002", shown(modify, R.id.tv_edit_po, R.id.tv_edit_item, R.id.tv_edit_mtrn));
		assertEquals("BC30010001|0000|修改成功", shown(modify, ANSWER));
		secondPressIsRefused(modify);
		scan(modify, "BC30010001");
		assertEquals("密封圈D40|BG10002|4500010001|20", shown(modify, R.id.tv_barquery_bgcontent, R.id.tv_barquery_bgcode,
				R.id.tv_barquery_po, R.id.tv_item_po));
	}

	@Test
	public void modifyAsksForABgNumberWhenTheLineHasNone() throws Exception {
		Activity modify = AppRun.openMenu(menu, "新品信息变更");
		scan(modify, "BC30010001");
		Dialog lines = openModifyDialog(modify);
		// Here the line is searched for by its document number instead of by date.
		lines.findViewById(R.id.btn_modify_rkdh).performClick();
		((EditText) lines.findViewById(R.id.et_agent_ruku_ckdh)).setText("4500010002");
		lines.findViewById(R.id.btn_wuliu_ruku_searchckd).performClick();
		waitForReply();
		pickLine(lines.findViewById(R.id.lv_agentruku_rukudan), "4500010002", "20");
		// A line with no BG number opens a dialog for one; button2 sends it with the change.
		Dialog addBg = ShadowDialog.getLatestDialog();
		((EditText) addBg.findViewById(R.id.et_addbg)).setText("BG30001");
		addBg.findViewById(R.id.button2).performClick();
		waitForReply();
		assertEquals("4500010002|20|BG30001", shown(modify, R.id.tv_edit_po, R.id.tv_edit_item, R.id.tv_edit_mtrn));
		assertEquals("BC30010001|0000|修改成功", shown(modify, ANSWER));
		scan(modify, "BC30010001");
		assertEquals("电磁阀24V|BG30001|4500010002|20", shown(modify, R.id.tv_barquery_bgcontent, R.id.tv_barquery_bgcode,
				R.id.tv_barquery_po, R.id.tv_item_po));
	}

	@Test
	public void undoOfAStockInDeletesTheBarcode() throws Exception {
		stockInWithPhoto("BC30019002");
		Activity undo = AppRun.openMenu(menu, "撤销操作");
		scan(undo, "BC30019002");
		// this screen passes the photo path without its leading "./"
		assertPhotoShown(undo);
		undo.findViewById(R.id.btn_chexiao).performClick();
		confirmAndWait(AppRun.dialog());
		assertEquals("BC30019002|0000|撤销成功", shown(undo, ANSWER));
		scan(undo, "BC30019002");
		// After the undo of a stock-in the record is deleted (DY), shown as 错误, and the action
		// button is refused.
		assertEquals("DY|条码删除|错误", shown(undo, R.id.tv_stockflag, R.id.tv_sparestatus, R.id.tv_barquery_datastatus));
		undo.findViewById(R.id.btn_chexiao).performClick();
		assertEquals("当前条码不可修改！！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusedScrapShowsTheServersReason() throws Exception {
		Activity scrap = AppRun.openMenu(menu, "备品报废");
		scan(scrap, "BC30010005");
		// The record is already scrapped (FY) yet still 正确, so the screen sends the request and
		// the server refuses it.
		assertEquals("FY|备品作废|正确", shown(scrap, R.id.tv_stockflag, R.id.tv_sparestatus, R.id.tv_barquery_datastatus));
		scrap.findViewById(R.id.btn_chexiao).performClick();
		confirmAndWait(AppRun.dialog());
		// The server's refusal code and text are shown like a success, and the text is toasted.
		assertEquals("BC30010005|E206|条码已报废", shown(scrap, ANSWER));
		assertEquals("条码已报废", ShadowToast.getTextOfLatestToast());
		secondPressIsRefused(scrap);
	}

	@Test
	public void aRefusedScrapSoundsAndScansKeepOnePlayerPerScreen() throws Exception {
		for (String job : new String[] {"条码查询", "新品信息变更"}) {
			Activity screen = AppRun.openMenu(menu, job);
			scan(screen, "BC30010001");
			// A second scan on the same screen must not add a player to run.livePlayers.
			long players = run.livePlayers();
			scan(screen, "BC30010001");
			assertEquals(job, players, run.livePlayers());
			screen.finish();
		}
		Activity scrap = AppRun.openMenu(menu, "备品报废");
		scan(scrap, "BC30010005");
		scrap.findViewById(R.id.btn_chexiao).performClick();
		confirmAndWait(AppRun.dialog());
		// The refused scrap starts the newest player, which sounds the refusal.
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(run.newestPlayer()).getState());
		long players = run.livePlayers();
		scan(scrap, "BC30010005");
		assertEquals(players, run.livePlayers());
	}

	@Test
	public void theLineScreenSoundsARefusalAfterAPauseAndReleasesItsPlayer() {
		// The line screen is opened directly with the barcode extra, without the menu.
		Intent intent = new Intent(AppRun.app(), BGModifyInfoOKActivity.class).putExtra("barcode", "BC30010002");
		ActivityController<BGModifyInfoOKActivity> controller = Robolectric.buildActivity(BGModifyInfoOKActivity.class, intent).setup();
		Activity lines = controller.get();
		// The player this screen creates during setup, checked after each pause and at destroy.
		MediaPlayer player = run.newestPlayer();
		lines.findViewById(R.id.btn_modifyok_query).performClick();
		((EditText) lines.findViewById(R.id.et_agent_ruku_ckdh)).setText("4500010001");
		lines.findViewById(R.id.btn_wuliu_ruku_searchckd).performClick();
		waitForReply();
		ListView list = lines.findViewById(R.id.lv_agentruku_rukudan);
		// Two rounds with a pause and resume between show the refusal still sounds after the
		// screen has been paused.
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
			waitForReply();
			assertEquals("条码不可修改", ShadowToast.getTextOfLatestToast());
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
			controller.pause().resume();
		}
		// Destroying the screen releases its player, which leaves it in the END state.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void undoAndScrapNeedAQueryFirst() {
		for (String job : new String[] {"撤销操作", "备品报废"}) {
			Activity screen = AppRun.openMenu(menu, job);
			// With no query yet, the action button only toasts.
			screen.findViewById(R.id.btn_chexiao).performClick();
			assertEquals(job, "还没有选择条码！！", ShadowToast.getTextOfLatestToast());
			screen.finish();
		}
	}

	@Test
	public void recordsThatMayNotChangeAreRefused() throws Exception {
		// deleted (DELEFLAG Y): the query screen now says 错误 after a good record, scrap refuses
		Activity query = AppRun.openMenu(menu, "条码查询");
		scan(query, "BC30010001");
		// After a good record, a deleted one must turn the status to 错误.
		scan(query, "BC30010004");
		assertEquals("DY|条码删除|错误", shown(query, R.id.tv_stockflag, R.id.tv_sparestatus, R.id.tv_barquery_datastatus));
		query.finish();
		Activity scrap = AppRun.openMenu(menu, "备品报废");
		scan(scrap, "BC30010004");
		scrap.findViewById(R.id.btn_chexiao).performClick();
		assertEquals("当前条码不可修改！！！", ShadowToast.getTextOfLatestToast());
		scrap.finish();
		// moved since its stock-in (stock flag SY): no change of its document line
		Activity modify = AppRun.openMenu(menu, "新品信息变更");
		scan(modify, "BC30010002");
		// Stock flag SY with status 正确: the record is valid but has moved, so the change is
		// refused locally.
		assertEquals("SY|正确", shown(modify, R.id.tv_stockflag, R.id.tv_barquery_datastatus));
		modify.findViewById(R.id.btn_chexiao).performClick();
		assertEquals("当前条码不可修改！！！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void scansOutsideEightToEighteenCharactersAreNotQueried() throws Exception {
		String[] jobs = {"条码查询", "撤销操作", "备品报废", "新品信息变更"};
		for (int i = 0; i < jobs.length; i++) {
			Activity screen = AppRun.openMenu(menu, jobs[i]);
			// Even rounds scan 7 characters (BC30010), odd rounds 19 (BC3001000100010001X), one
			// below and one above the 8 to 18 allowed.
			scan(screen, i % 2 == 0 ? "BC30010" : "BC3001000100010001X");
			assertEquals(jobs[i], "请检查条码是否正确！！", ShadowToast.getTextOfLatestToast());
			// The warehouse field stays empty, showing that no query ran.
			assertEquals(jobs[i], "", shown(screen, R.id.tv_barquery_warehouse));
			screen.finish();
		}
	}

	@Test
	public void undoRefusedByTheServerSoundsOnTheOnePlayerOfTheScreen() throws Exception {
		Activity undo = AppRun.openMenu(menu, "撤销操作");
		long players = run.livePlayers();
		for (String barcode : new String[] {"BC30010001", "BC30010002"}) {
			scan(undo, barcode);
			// another device undoes the stock-in after the query
			String url = run.base + "hankookpda/bg/dobg?type=504&tag=9&mac=" + AppRun.REGISTERED_MAC + "&barcode=" + barcode;
			// Only the side effect counts; the reply body is read and dropped.
			new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
			undo.findViewById(R.id.btn_chexiao).performClick();
			confirmAndWait(AppRun.dialog());
			// The server answers E204 and its text, which the screen shows as the operation's
			// result.
			assertEquals(barcode + "|E204|条码已删除", shown(undo, ANSWER));
			assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(run.newestPlayer()).getState());
			// the trips to the scanner make no new player
			assertEquals(players, run.livePlayers());
		}
	}

	/** Stocks the barcode in at the central warehouse with a 64x32 photo, as the stock-in screens post it. */
	private void stockInWithPhoto(String barcode) throws Exception {
		// A 64x32 JPEG gives the 2:1 shape that assertPhotoShown checks.
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		RequestBody body = new MultipartBuilder().type(MultipartBuilder.FORM)
				.addFormDataPart("file", barcode + ".jpg", RequestBody.create(MediaType.parse("image/jpeg"), jpg.toByteArray()))
				.build();
		// The stock-in carries the fields a later query shows: plant 3000, PO 4500010001 item 10,
		// material BG10001.
		String url = run.base + "hankookpda/bg/dobg?type=504&tag=1&mac=" + AppRun.REGISTERED_MAC + "&departcode=3000&dcode=1001"
				+ "&barcode=" + barcode + "&poid=4500010001&item=10&material=BG10001&position=L3000A&targetdepart=3000";
		String answer = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute().body().string();
		// The server's answer is the failure message, so a refused stock-in shows why.
		assertTrue(answer, answer.contains("入库成功"));
	}

	/** The photo button opens BGBarcodePhoto, which shows the picture the server holds for the record. */
	private static void assertPhotoShown(Activity screen) {
		screen.findViewById(R.id.iv_barquery_image).performClick();
		// AppRun.next returns the activity that the click started.
		Activity photo = AppRun.next(screen);
		ImageView image = photo.findViewById(R.id.iv_barcode_photo);
		// The picture arrives from the server in the background, so the test waits for a drawable.
		assertTrue(AppRun.until(() -> image.getDrawable() != null));
		Drawable picture = image.getDrawable();
		// Width twice the height matches the 64x32 photo that stockInWithPhoto posted.
		assertEquals(2 * picture.getIntrinsicHeight(), picture.getIntrinsicWidth());
		photo.finish();
	}

	/** Presses the scan button and answers the scanner with the code, then waits for the query. */
	private static void scan(Activity screen, String code) throws Exception {
		View button = screen.findViewById(R.id.btn_querybarcode_scan);
		(button != null ? button : screen.findViewById(R.id.btn_modifyinfo_scan)).performClick();
		AppRun.scan(screen, code);
		waitForReply();
	}

	private static void confirmAndWait(AlertDialog confirm) {
		AppRun.press(confirm, DialogInterface.BUTTON_POSITIVE);
		waitForReply();
	}

	/** Waits until the progress dialog of the last request has closed. */
	private static void waitForReply() {
		// The latest alert dialog is the request's progress dialog; null means none has been
		// shown.
		assertTrue(AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() == null
				|| !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
	}

	private static void secondPressIsRefused(Activity screen) {
		screen.findViewById(R.id.btn_chexiao).performClick();
		// The screen keeps track that this record was already handled and refuses a second press.
		assertEquals("条码已经操作！！！", ShadowToast.getTextOfLatestToast());
	}

	private static Dialog openModifyDialog(Activity modify) {
		modify.findViewById(R.id.btn_chexiao).performClick();
		// The line dialog is the latest alert dialog once the button has been pressed.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps the row of the document line with this PO and item. */
	private static void pickLine(ListView list, String po, String item) {
		// Lines are matched on both PO and item, since one PO has several lines; an AssertionError
		// reports a missing one.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			BGRuKuDan line = (BGRuKuDan) list.getAdapter().getItem(i);
			if (po.equals(line.getBG_PO()) && item.equals(line.getBG_ITEM())) {
				// Clicking with the row's own view and position goes through the list's item-click
				// listener as a tap would.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no line " + po + "/" + item);
	}

	private static String shown(Activity screen, int... ids) {
		// Reads from the activity's whole window, so the ids may sit anywhere in its layout.
		return shown(screen.getWindow().getDecorView(), ids);
	}

	private static String shown(Dialog dialog, int... ids) {
		// Reads from the dialog's own window, whose views are not in the activity's.
		return shown(dialog.getWindow().getDecorView(), ids);
	}

	private static String shown(View root, int... ids) {
		StringBuilder out = new StringBuilder();
		for (int id : ids) {
			// Each id must be a TextView, buttons included; texts are joined by "|", e.g.
			// "BC30010003|0000|撤销成功" for the three answer fields.
			out.append(out.length() > 0 ? "|" : "").append(((TextView) root.findViewById(id)).getText());
		}
		return out.toString();
	}
}
