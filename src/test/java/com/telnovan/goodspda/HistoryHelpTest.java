/*
 * Logs in against the AppRun rule's stub server, then drives the inbound and outbound history
 * queries and the about screen through Robolectric, checking what each screen shows and the
 * dialogs, toasts and started activities it produces. Answers arrive asynchronously, so each test
 * waits on AppRun.until for an adapter count, a toast or a dismissed dialog before asserting. The
 * helpers pickDate and barcode operate the query screens' date picker and barcode search, and day
 * builds the date text the rows show. Several tests rewrite the static server addresses in
 * Constants or start extra StubServer instances, which they stop in finally blocks.
 */
package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.db.HankooktiredbManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;

import stubserver.StubServer;

/** 入库查询, 出库查询 and the 关于 screen with its actions, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HistoryHelpTest {
	/**
	 * JUnit builds a new test object for each method, so every test gets its own rule; its server
	 * and base fields are used below to stop the server or compare URLs.
	 */
	@Rule
	public final AppRun run = new AppRun(0);
	/**
	 * Set before each test and used as the starting point for every screen the test opens.
	 */
	private Activity menu;

	@Before
	public void logIn() {
		// Runs before every test, so each one starts from a logged-in main menu.
		menu = run.logIn();
	}

	@Test
	public void inboundHistoryByDateThenBarcodeWithRowsFollowingTheHeader() {
		Activity query = AppRun.openMenu(menu, "入库查询");
		// Moves the start date five days back so the query covers the recent stub records.
		pickDate(query, R.id.et_except_startdate, -5);
		query.findViewById(R.id.btn_rkcx_chaxun).performClick();
		ListView list = query.findViewById(R.id.lv_except_chaxun);
		// The assertion fails unless the adapter reaches exactly four rows within the wait that
		// until allows.
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 4));
		String shown = AppRun.screen(query);
		for (String code : new String[]{"BC30010001", "BC30010002", "BC30010003", "BC30010005"}) {
			assertTrue(shown.contains(code));
		}
		// The date text is two days before today in year-month-day digits, as day builds it, and
		// it sits under the device code on the screen.
		assertTrue(shown.contains("D1001\n  " + day(-2)) && shown.contains("0000入库成功"));
		// the header is scrolled sideways: every row follows on the next frame
		HorizontalScrollView head = query.findViewById(R.id.store_yccx_head).findViewById(R.id.horizontalScrollView1);
		// Scrolls only the header by 120 pixels; the rows must then follow it.
		head.scrollTo(120, 0);
		// Idles the main looper for half a second so that work posted by the scroll runs before
		// the rows are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Drawing the list into a bitmap runs a layout and draw pass, so the rows pick up the
		// header's scroll position.
		list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
		for (int i = 0; i < list.getChildCount(); i++) {
			// Every child row has its own horizontal scroll view, and each must now sit at the
			// same 120 pixel offset.
			assertEquals(120, list.getChildAt(i).findViewById(R.id.horizontalScrollView1).getScrollX());
		}

		// A barcode search replaces the date results with the single record for that code.
		barcode(query, "BC30010003");
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1));
		assertTrue(AppRun.screen(query).contains("0000入库成功\n  BC30010003"));
	}

	@Test
	public void outboundHistoryByDate() {
		Activity query = AppRun.openMenu(menu, "出库查询");
		assertTrue(AppRun.screen(query).contains("出库查询"));
		pickDate(query, R.id.et_except_startdate, -5);
		query.findViewById(R.id.btn_rkcx_chaxun).performClick();
		ListView list = query.findViewById(R.id.lv_except_chaxun);
		// Two outbound records fall in the range: one issued and one scrapped.
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 2));
		String shown = AppRun.screen(query);
		assertTrue(shown.contains("0000出库成功\n  BC30010003"));
		assertTrue(shown.contains("0000报废成功\n  BC30010005"));
	}

	@Test
	public void aNewQueryWithNoRecordsEmptiesTheTable() {
		Activity query = AppRun.openMenu(menu, "出库查询");
		// Starts from a barcode search that returns one row.
		barcode(query, "BC30010003");
		ListView list = query.findViewById(R.id.lv_except_chaxun);
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 1));
		// nothing left the stock today
		query.findViewById(R.id.btn_barcode).performClick();
		query.findViewById(R.id.btn_rkcx_chaxun).performClick();
		// The later query returns nothing, and the table must shrink to zero rows instead of
		// keeping the earlier one.
		assertTrue(AppRun.until(() -> list.getAdapter().getCount() == 0));
		// The latest alert dialog must be closed once the empty answer has arrived.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void barcodeShorterThanThreeIsRefusedOnBothScreens() {
		// Both query screens enforce the same minimum length.
		for (String label : new String[]{"入库查询", "出库查询"}) {
			Activity query = AppRun.openMenu(menu, label);
			// Remembers the latest alert dialog so the identity check below shows that no new
			// dialog appeared.
			Object before = ShadowAlertDialog.getLatestAlertDialog();
			// The code is four characters long, but its two letters alone fall short of three, so
			// the surrounding spaces are not counted.
			barcode(query, " BC ");
			assertEquals("请输入正确条码！！", ShadowToast.getTextOfLatestToast());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog() == before);
			// Finishing the screen lets the next loop pass open a fresh one from the menu.
			query.finish();
		}
	}

	@Test
	public void aboutShowsTheDeviceAndRefreshesWarehouses() {
		Activity help = AppRun.openMenu(menu, "关于");
		String shown = AppRun.screen(help);
		// Passing the screen text as the message prints it if the check fails.
		assertTrue(shown, shown.contains("工厂信息：3000(3000,3001,3002)"));
		assertTrue(shown.contains("工厂备件系统版本号：V1.7.1 当前网络："));
		assertTrue(shown.contains("张三(E0123)"));
		assertTrue(shown.contains("设备标识：a1b2c3d4e5f60001"));
		assertTrue(shown.contains("韩泰备件(ANDROID:PHONE服务器"));
		// 更新仓库信息: the table is emptied, then filled from 503 tag 3
		ListView rows = help.findViewById(R.id.help_list);
		// Row 0 of the about list is the warehouse refresh entry; its view is built from the
		// adapter because performItemClick needs one here.
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		AlertDialog confirm = AppRun.dialog();
		// The confirmation names factory 3000 before anything is changed.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("3000"));
		AppRun.press(confirm, DialogInterface.BUTTON_POSITIVE);
		// The refresh counts as finished once the latest alert dialog is dismissed.
		assertTrue(AppRun.until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		help.finish();
		// Reopening the about screen reads the warehouses again, and the same three must be listed
		// after the refresh.
		assertTrue(AppRun.screen(AppRun.openMenu(menu, "关于")).contains("工厂信息：3000(3000,3001,3002)"));
	}

	@Test
	public void aFailedWarehouseRefreshKeepsTheWarehouses() {
		Activity help = AppRun.openMenu(menu, "关于");
		// Stopping the server before the confirm makes the refresh request fail.
		run.server.stop();
		ListView rows = help.findViewById(R.id.help_list);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		AppRun.press(AppRun.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppRun.until(() -> "网络异常或者服务器异常".equals(ShadowToast.getTextOfLatestToast())));
		help.finish();
		// After the failure the stored warehouses are unchanged.
		assertTrue(AppRun.screen(AppRun.openMenu(menu, "关于")).contains("工厂信息：3000(3000,3001,3002)"));
	}

	@Test
	public void reloadRewritesMenusWarehousesLocationsAndSpots() {
		HankooktiredbManager db = new HankooktiredbManager(AppRun.app());
		// Empties four tables so the about screen starts with no warehouses, shown as an empty
		// list after 3000.
		for (String table : new String[]{"DEVICE_WAREHOUSE", "WAREHOUSE_MENU", "WAREHOUSE_LOCATION", "SPOT_SITE"}) {
			db.deleteTables(table);
		}
		Activity help = AppRun.openMenu(menu, "关于");
		assertTrue(AppRun.screen(help).contains("工厂信息：3000()"));
		// btn3 starts the full reload, which asks for confirmation first.
		help.findViewById(R.id.btn3).performClick();
		AppRun.press(AppRun.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(AppRun.until(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing()));
		// The reload must refill the tables: 15 menu entries for D1001 and 2 spot rows for factory
		// 3000.
		assertEquals(15, db.getMenuData("D1001").size());
		assertEquals(2, db.getSpotGongduanData("3000").size());
		help.finish();
		assertTrue(AppRun.screen(AppRun.openMenu(menu, "关于")).contains("工厂信息：3000(3000,3001,3002)"));
		// Closes the database helper the test opened itself.
		db.closeDatabase();
	}

	@Test
	public void serverTestMarksTheSilentOnesAndSavesTheChoice() throws Exception {
		// A second stub server on a free port, with its own temporary directory.
		StubServer second = new StubServer(0, Files.createTempDirectory("stubserver").toFile());
		second.start();
		String other = "http://127.0.0.1:" + second.getListeningPort() + "/";
		String closed;
		// Binding port 0 gets a free port; closing the socket at once leaves an address that
		// refuses connections.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
		// The server address constants are static, so these assignments change what the about
		// screen probes.
		Constants.IP_3G_2 = other;
		Constants.IP_WIFI = closed;
		Constants.IP_WIFI_2 = closed;
		try {
			Activity help = AppRun.openMenu(menu, "关于");
			assertTrue(AppRun.screen(help).contains("韩泰备件(ANDROID:PHONE服务器1)"));
			help.findViewById(R.id.btn6).performClick();
			AlertDialog choice = AppRun.dialog();
			// The title marks the server in use, server 1, as answering and current.
			assertEquals("服务器1正常(当前)", shadowOf(choice).getTitle().toString());
			CharSequence[] items = shadowOf(choice).getItems();
			// Servers 1 and 2 answer, while 3 and 4 are marked unknown.
			assertEquals("服务器1正常 服务器2正常 服务器3未知 服务器4未知", String.join(" ", items));
			// Choosing item 1, the second server, must store it and rebuild the request URLs from
			// it.
			shadowOf(choice).clickOnItem(1);
			// The choice is kept in the shared preferences file ip under the key ip.
			assertEquals(other, AppRun.app().getSharedPreferences("ip", 0).getString("ip", ""));
			assertEquals(other + "hankookpda/bg/dobglogin", Constants.URL_LOGIN);
			help.finish();
			// A reopened about screen reads the saved choice and names server 2.
			assertTrue(AppRun.screen(AppRun.openMenu(menu, "关于")).contains("韩泰备件(ANDROID:PHONE服务器2)"));
		} finally {
			// Stops the extra server even when an assertion fails.
			second.stop();
		}
	}

	@Test
	public void serverTestCancelledKeepsTheServerAndATestAgainProbesAgain() throws Exception {
		StubServer second = new StubServer(0, Files.createTempDirectory("stubserver").toFile());
		second.start();
		Constants.IP_3G_2 = "http://127.0.0.1:" + second.getListeningPort() + "/";
		try (ServerSocket socket = new ServerSocket(0)) {
			Constants.IP_WIFI = "http://127.0.0.1:" + socket.getLocalPort() + "/";
		}
		// Both addresses use the same closed port.
		Constants.IP_WIFI_2 = Constants.IP_WIFI;
		try {
			Activity help = AppRun.openMenu(menu, "关于");
			help.findViewById(R.id.btn6).performClick();
			AlertDialog choice = AppRun.dialog();
			assertEquals("服务器1正常 服务器2正常 服务器3未知 服务器4未知", String.join(" ", shadowOf(choice).getItems()));
			// Cancelling must leave the login URL on the rule's server.
			AppRun.press(choice, DialogInterface.BUTTON_NEGATIVE);
			assertEquals(run.base + "hankookpda/bg/dobglogin", Constants.URL_LOGIN);
			// With the second server stopped, a new probe has to mark it unknown.
			second.stop();
			help.findViewById(R.id.btn6).performClick();
			AlertDialog again = AppRun.dialog();
			// A new dialog proves the servers were probed again and no earlier result was reused.
			assertTrue(again != choice);
			assertEquals("服务器1正常 服务器2未知 服务器3未知 服务器4未知", String.join(" ", shadowOf(again).getItems()));
		} finally {
			second.stop();
		}
	}

	@Test
	public void updateCheckSaysLatestThenDownloadsANewerVersion() throws Exception {
		Activity help = AppRun.openMenu(menu, "关于");
		help.findViewById(R.id.btn0).performClick();
		// Against the rule's server the installed version V1.7.1 is already the latest.
		assertTrue(AppRun.until(() -> ("当前已是最新版本：V1.7.1").equals(ShadowToast.getTextOfLatestToast())));

		// The property is cleared in finally before start, so the version must be read when the
		// server is constructed; servers made later are unaffected.
		System.setProperty("stubserver.version", "V1.8.0");
		StubServer newer;
		try {
			newer = new StubServer(0, Files.createTempDirectory("stubserver").toFile());
		} finally {
			System.clearProperty("stubserver.version");
		}
		newer.start();
		try {
			String base = "http://127.0.0.1:" + newer.getListeningPort() + "/";
			// Points the app's URLs and the APK download address at the newer server.
			Constants.setUrl(base);
			Constants.UpdateAPKURL = base + "hankookpda/apk/";
			help.findViewById(R.id.btn0).performClick();
			AlertDialog offer = AppRun.dialog();
			assertEquals("发现新版本：V1.8.0，是否下载更新？", shadowOf(offer).getMessage().toString());
			AppRun.press(offer, DialogInterface.BUTTON_POSITIVE);
			// Waits until the download finishes and an activity start is queued.
			assertTrue(AppRun.until(() -> shadowOf(help).peekNextStartedActivity() != null));
			Intent install = shadowOf(help).getNextStartedActivity();
			// The started intent carries the package archive MIME type, as an install request
			// does.
			assertEquals("application/vnd.android.package-archive", install.getType());
			File apk = new File(install.getData().getPath());
			// The downloaded file must hold exactly what the stub serves for V1.8.0.
			assertEquals("stub apk V1.8.0\n", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		} finally {
			newer.stop();
		}
	}

	@Test
	public void updateNotesShowTheServersText() {
		Activity help = AppRun.openMenu(menu, "关于");
		help.findViewById(R.id.btn4).performClick();
		// btn4 opens the notes screen, which loads its text from the server.
		Activity notes = AppRun.next(help);
		TextView text = notes.findViewById(R.id.tv_help_introduce);
		// Only the start of the text is checked, with the newest version first.
		assertTrue(AppRun.until(() -> text.getText().toString().startsWith("V1.7.1：新品入库")));
	}

	@Test
	public void qrPictureIsLoadedOverThePlaceholder() {
		Activity help = AppRun.openMenu(menu, "关于");
		help.findViewById(R.id.btn5).performClick();
		ImageView qr;
		// the server answers one request at a time: holding it keeps the picture on its way
		synchronized (run.server) {
			qr = AppRun.next(help).findViewById(R.id.iv_help_download);
			// The placeholder resource is shown while the request is held.
			assertEquals(R.drawable.qr300x300, shadowOf(qr.getDrawable()).getCreatedFromResId());
		}
		// A final copy so the lambda below can use it.
		ImageView shown = qr;
		// the picture the login named, fetched from the stub server
		assertTrue(AppRun.until(() -> shown.getDrawable().getCurrent() instanceof GlideBitmapDrawable));
	}

	/**
	 * Shifts today by the given number of days and formats year, month and day as digits with no
	 * separators; the %< flag reuses the same Calendar for each field.
	 */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return String.format("%tY%<tm%<td", c);
	}

	private static void pickDate(Activity screen, int field, int days) {
		screen.findViewById(field).performClick();
		// Clicking the date field opens a DatePickerDialog, which is the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		// Calendar.MONTH counts from zero, just as updateDate expects, so it is passed on
		// unchanged.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The date is applied only when the picker's positive button is pressed.
		AppRun.press(picker, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Presses btn_barcode, types the code into the barcode field and runs the barcode query.
	 */
	private static void barcode(Activity screen, String code) {
		screen.findViewById(R.id.btn_barcode).performClick();
		((EditText) screen.findViewById(R.id.et_rkcx_barcode)).setText(code);
		screen.findViewById(R.id.btn_rkcx_chaxun_barcode).performClick();
	}
}
