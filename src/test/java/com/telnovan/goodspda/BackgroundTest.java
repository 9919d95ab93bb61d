/*
 * Robolectric tests for the app's parts that run without a screen, all under the AppRun rule,
 * whose stub server files uploads under run.data. Logging in starts HankooktirePDAService, whose
 * upload thread posts the day's log and moves it into the backup folder. Broadcasts to
 * PhoneReceiver start the service and the welcome screen. ContentResolver calls go through the
 * note provider. NetHelper's multipart helpers and the DateTimePickerDialog wheels are called
 * directly. Work on other threads is awaited with AppRun.until or AppRun.settle.
 */
package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.format.DateFormat;
import android.widget.NumberPicker;

import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.db.NetHelper;
import com.telnovan.goodspda.provider.BGContentProvider.Note;
import com.telnovan.goodspda.receiver.PhoneReceiver;
import com.telnovan.goodspda.service.HankooktirePDAService;
import com.telnovan.goodspda.view.DateTimePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parts that run without a screen: log upload, the boot receiver and the content provider;
 * and shared parts no job reaches today (the upload helpers, the date wheels), called directly.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	/**
	 * Each test starts from the app state this rule prepares; run.data is where the stub server
	 * writes what it receives.
	 */
	@Rule
	public final AppRun run = new AppRun(0);

	@Test
	public void serviceStartedByLoginUploadsTheLogAndMovesItToLogBak() throws Exception {
		// the app's folder on the card exists (as once a photo has been stored)
		new File(Constants.LogPath).getParentFile().mkdirs();
		// Logging in both writes the login line into today's log and starts the service, so the
		// log exists before the service's first pass.
		run.logIn();
		Intent started = shadowOf(AppRun.app()).getNextStartedService();
		assertEquals(HankooktirePDAService.class.getName(), started.getComponent().getClassName());
		// The log name joins the upper-cased MAC, today's date and the suffix _log_0; the same
		// name is used in the backup folder and on the server.
		String name = Constants.MAC.toUpperCase() + "_" + Tools.getCurrentDate() + "_log_0";
		assertTrue(read(new File(Constants.LogPath, name + ".txt")).contains("登录成功！设备ID为：1001"));

		// the upload thread's first pass; it then sleeps for six hours
		HankooktirePDAService service = Robolectric.buildService(HankooktirePDAService.class, started)
				.create().startCommand(0, 1).get();
		// The file reaches the backup folder only after its upload, so waiting for it to exist
		// waits out the service's thread.
		File moved = new File(Constants.LogPathBak, name + ".txt");
		assertTrue(AppRun.until(moved::exists));
		// The stub server stores uploads in a folder named by the registered MAC, not by
		// Constants.MAC.
		File stored = new File(run.data, "logs/" + AppRun.REGISTERED_MAC + "/" + name + ".txt");
		assertTrue(read(stored).contains("登录成功！设备ID为：1001"));
		assertTrue(read(moved).contains("登录成功！设备ID为：1001"));
		// started again (the boot receiver, a new login): still restarted by the system if killed
		assertEquals(Service.START_STICKY, service.onStartCommand(started, 0, 2));
	}

	@Test
	public void bootStartsServiceAndAppAndBothRestartActionsStartTheService() {
		AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Broadcast receivers run on the main looper, so the looper is given time before the
		// started service and activity are read.
		AppRun.settle(50);
		assertEquals(HankooktirePDAService.class.getName(),
				shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
		Intent app = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), app.getComponent().getClassName());
		// The welcome screen is started as a launcher entry, as if the app were opened from the
		// home screen.
		assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
		// as the service sends them from onDestroy and stopService
		for (String action : new String[]{"android.intent.relodingservice", "android.intent.restartservice"}) {
			// Clearing the flag first makes the assertion below prove that this action set it
			// again.
			Constants.service_status = false;
			AppRun.app().sendBroadcast(new Intent(AppRun.app(), PhoneReceiver.class).setAction(action));
			AppRun.settle(50);
			assertEquals(HankooktirePDAService.class.getName(),
					shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
			assertTrue(Constants.service_status);
		}
	}

	@Test
	public void providerQueriesInsertsUpdatesAndDeletesNotes() {
		ContentResolver resolver = AppRun.app().getContentResolver();
		// The provider starts with 50 notes, so the first insert gets id 51.
		assertEquals(50, count(resolver.query(Note.CONTENT_URI, null, null, null, null)));

		ContentValues values = new ContentValues();
		values.put(Note.CONTENT_COLUMN, "新便签");
		Uri added = resolver.insert(Note.CONTENT_URI, values);
		assertEquals(51, ContentUris.parseId(added));

		values.put(Note.CONTENT_COLUMN, "改过的便签");
		assertEquals(1, resolver.update(added, values, null, null));
		// The item URI with a one-column projection reads back only the edited note;
		// try-with-resources closes the cursor.
		try (Cursor note = resolver.query(added, new String[]{Note.CONTENT_COLUMN}, null, null, null)) {
			assertTrue(note.moveToFirst());
			assertEquals("改过的便签", note.getString(0));
		}

		assertEquals(1, resolver.delete(added, null, null));
		// After the delete, the item URI finds no row and the whole table is back to its 50 seeded
		// notes.
		assertEquals(0, count(resolver.query(added, null, null, null, null)));
		assertEquals(50, count(resolver.query(Note.CONTENT_URI, null, null, null, null)));
	}

	@Test
	public void uploadHelpersSendOnePostWithEveryFieldEvenWithoutAReadablePhoto() throws Exception {
		// LinkedHashMap keeps the fields in insertion order in the multipart body.
		Map<String, String> fields = new LinkedHashMap<>();
		fields.put("mac", "PDA1");
		fields.put("filename", "bitmaps");
		fields.put("data", "two photos");
		// The four-argument form is passed no bitmap, and the three-argument form below a path
		// with no file; both still send their fields.
		assertTrue(NetHelper.postByBitMap(Constants.URL_Upload_Log, fields, null, null).contains("success"));
		fields.put("filename", "path");
		fields.put("data", "one photo");
		assertTrue(NetHelper.postByBitMap(Constants.URL_Upload_Log, fields, "/sdcard/无此照片.jpg").contains("success"));
		// The stub server writes the data field, followed by CRLF, to logs/<mac>/<filename>.txt.
		assertEquals("two photos\r\n", read(new File(run.data, "logs/PDA1/bitmaps.txt")));
		assertEquals("one photo\r\n", read(new File(run.data, "logs/PDA1/path.txt")));
		// a photo with no fields still goes out, and the server's answer comes back
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// With no mac or filename the server refuses, and its reply text is returned to the caller
		// unchanged.
		assertTrue(NetHelper.postByBitMap(Constants.URL_Upload_Log, new HashMap<>(), photo, null).contains("缺少mac或filename"));
	}

	@Test
	public void dateWheelsStartAtTheGivenDateAndFollowEveryCarry() {
		// A bare activity is enough to host the dialog.
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		Calendar given = Calendar.getInstance();
		// 2024-12-31 08:30: one month step carries into the year (2025-01-31), the next clamps the
		// day to February's 28, and one day step then carries into March.
		given.set(2024, Calendar.DECEMBER, 31, 8, 30);
		DateTimePickerDialog dialog = new DateTimePickerDialog(screen, given.getTimeInMillis());
		List<String> picked = new ArrayList<>();
		// The listener records each confirmed date, so one press leaves exactly one entry.
		dialog.setOnDateTimeSetListener((d, date) -> picked.add(DateFormat.format("yyyy-MM-dd HH:mm", date).toString()));
		dialog.show();
		NumberPicker[] wheels = {dialog.findViewById(R.id.np_date_year), dialog.findViewById(R.id.np_date_month),
				dialog.findViewById(R.id.np_date_day)};
		assertEquals("2024-12-31", shown(wheels));
		step(wheels[1]);
		assertEquals("2025-01-31", shown(wheels));
		step(wheels[1]);
		assertEquals("2025-02-28", shown(wheels));
		step(wheels[2]);
		assertEquals("2025-03-01", shown(wheels));
		// The positive button reports the wheels' date together with the untouched time of 08:30.
		AppRun.press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("[2025-03-01 08:30]", picked.toString());
	}

	/** One step down a wheel, as NumberPicker does when a user scrolls it: the value moves, the listener hears. */
	private static void step(NumberPicker wheel) {
		// NumberPicker.setValue does not call the value-change listener, so step calls it itself
		// with the old and new value.
		int old = wheel.getValue();
		wheel.setValue(old + 1);
		shadowOf(wheel).getOnValueChangeListener().onValueChange(wheel, old, old + 1);
	}

	/**
	 * Each wheel's value indexes its displayed labels, so the three labels joined give e.g.
	 * "2024-12-31".
	 */
	private static String shown(NumberPicker[] wheels) {
		List<String> labels = new ArrayList<>();
		for (NumberPicker wheel : wheels) {
			labels.add(wheel.getDisplayedValues()[wheel.getValue()]);
		}
		return String.join("-", labels);
	}

	private static int count(Cursor cursor) {
		// The cursor is closed whatever happens, so callers can pass a fresh query straight in.
		try (Cursor c = cursor) {
			return c.getCount();
		}
	}

	private static String read(File file) throws Exception {
		// Read as UTF-8 because logs and uploads carry Chinese text.
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
