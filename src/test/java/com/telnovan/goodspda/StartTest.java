/*
 * Drives the app from launch to the main menu under Robolectric, one scenario per test.
 * run.start(mac) opens the welcome screen for a device address, and AppRun.next follows each
 * screen to the one it starts. The assertions then read views, toasts and dialogs once the server
 * has answered. A registered device goes straight to the menu, an unknown one goes through
 * RegisterActivity, and one without menu codes gets an empty menu that can only be left.
 */
package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start, automatic login, registration and the main menu, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * JUnit builds a new AppRun for each test; run.base is the server address the tests extend and
	 * compare against.
	 */
	@Rule
	public final AppRun run = new AppRun(0);

	@Test
	public void registeredDeviceLogsInToItsMenu() {
		Activity menu = run.logIn();
		assertTrue(menu instanceof MainTestActivity);
		// The header fields are expected to show the device's plant code and its device id.
		assertEquals("3000", ((TextView) menu.findViewById(R.id.tv_departName)).getText().toString());
		assertEquals("1001", ((TextView) menu.findViewById(R.id.tv_deviceId)).getText().toString());
		GridView grid = menu.findViewById(R.id.gv_menu);
		// The grid is expected to hold one entry per menu code granted to the device (fifteen
		// here), and 新品中央入库 must be among the labels.
		assertEquals(15, grid.getAdapter().getCount());
		assertTrue(AppRun.screen(menu).contains("新品中央入库"));
		// the update check on resume stays silent: the server's version is the app's
		AppRun.settle(500);
		// ShadowAlertDialog keeps only the most recent alert dialog, so this passes only if no
		// other alert dialog was created after the last wait dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void loginFailingAtASavedAddressRetriesTheFirstServer() {
		// every address but the first answers "not found"
		String elsewhere = run.base + "elsewhere/";
		// Only the first address is left untouched; the fallback fields all point at the failing
		// path.
		Constants.IP_3G_2 = elsewhere;
		Constants.IP_WIFI = elsewhere;
		Constants.IP_WIFI_2 = elsewhere;
		// The saved address also points at the failing path, so the login starts from an address
		// that cannot answer.
		AppRun.app().getSharedPreferences("ip", 0).edit().putString("ip", elsewhere).commit();
		Activity welcome = run.start(AppRun.REGISTERED_MAC);
		assertTrue(AppRun.next(welcome) instanceof MainTestActivity);
		// Once the fallback succeeds, the app saves the working address, which must be run.base
		// again.
		assertEquals(run.base, AppRun.app().getSharedPreferences("ip", 0).getString("ip", ""));
		// the dialog of the failed attempt is closed too
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// A dialog's context wraps its activity, so the base context picks out the welcome
			// screen's dialogs; none of them may still be showing.
			assertFalse(((ContextWrapper) dialog.getContext()).getBaseContext() == welcome && dialog.isShowing());
		}
	}

	@Test
	public void newDeviceRegistersThenLogsIn() {
		// For an address the server does not know, login answers with the factory list and a
		// not-registered message, and the welcome screen moves on to registration.
		Activity register = AppRun.next(run.start("newdevice0001"));
		assertTrue(register instanceof RegisterActivity);
		assertEquals("设备未注册，请先注册！", ShadowToast.getTextOfLatestToast());
		// 3100-二号工厂 must be among the factories offered from that reply.
		assertTrue(AppRun.screen(register).contains("3100-二号工厂"));
		fill(register, "13800000003", "E0125");
		register.findViewById(R.id.btn_register_save).performClick();
		AlertDialog confirm = AppRun.dialog();
		// The confirmation repeats the member code before anything is registered.
		assertTrue(shadowOf(confirm).getMessage().toString().contains("E0125"));
		AppRun.press(confirm, DialogInterface.BUTTON_POSITIVE);
		Activity menu = AppRun.next(register);
		assertTrue(menu instanceof MainTestActivity);
		// The server numbers a new device one above the highest existing id (at least 1001), so
		// this device gets 1003 only while the highest is 1002.
		assertEquals("1003", ((TextView) menu.findViewById(R.id.tv_deviceId)).getText().toString());
	}

	@Test
	public void registrationChecksPhoneAndMember() {
		Activity register = AppRun.next(run.start("newdevice0002"));
		// Ten digits is one short of a valid phone number, so the app answers with the phone
		// toast.
		fill(register, "1380000000", "E0125");
		register.findViewById(R.id.btn_register_save).performClick();
		assertEquals("请输入正确的手机号码！", ShadowToast.getTextOfLatestToast());
		// E0999 is expected to be an inactive member, for which the server's member check answers
		// 该社号已停用; until polls because the reply arrives asynchronously.
		fill(register, "13800000009", "E0999");
		register.findViewById(R.id.btn_register_save).performClick();
		assertTrue(AppRun.until(() -> "该社号已停用".equals(ShadowToast.getTextOfLatestToast())));
		// No confirmation follows the refusal: the latest alert dialog is still the wait dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void deviceWithoutCodesGetsNoMenuAndExits() {
		// This address is registered but has no menu codes.
		Activity menu = AppRun.next(run.start("a1b2c3d4e5f60002"));
		assertTrue(menu instanceof MainTestActivity);
		assertEquals(0, ((GridView) menu.findViewById(R.id.gv_menu)).getAdapter().getCount());
		assertEquals("请至相关人员分配权限！！", ShadowToast.getTextOfLatestToast());
		// Back asks for confirmation, and the positive button must finish the menu activity.
		menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppRun.press(AppRun.dialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	/**
	 * Overwrites both fields, so a second call replaces the values of the first attempt rather
	 * than adding to them.
	 */
	private static void fill(Activity register, String tel, String member) {
		((EditText) register.findViewById(R.id.et_telephone_number)).setText(tel);
		((EditText) register.findViewById(R.id.et_members_number)).setText(member);
	}
}
