package com.telnovan.goodspda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.telnovan.goodspda.common.Constants;
import com.telnovan.goodspda.common.Tools;
import com.telnovan.goodspda.provider.BGContentProvider.Note;
import com.telnovan.goodspda.receiver.PhoneReceiver;
import com.telnovan.goodspda.service.HankooktirePDAService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The parts that run without a screen: log upload, the boot receiver and the content provider. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
	@Rule
	public final AppRun run = new AppRun(0);

	@Test
	public void serviceStartedByLoginUploadsTheLogAndMovesItToLogBak() throws Exception {
		// the app's folder on the card exists (as once a photo has been stored)
		new File(Constants.LogPath).getParentFile().mkdirs();
		run.logIn();
		Intent started = shadowOf(AppRun.app()).getNextStartedService();
		assertEquals(HankooktirePDAService.class.getName(), started.getComponent().getClassName());
		String name = Constants.MAC.toUpperCase() + "_" + Tools.getCurrentDate() + "_log_0";
		assertTrue(read(new File(Constants.LogPath, name + ".txt")).contains("登录成功！设备ID为：1001"));

		// the upload thread's first pass; it then sleeps for six hours
		Robolectric.buildService(HankooktirePDAService.class, started).create().startCommand(0, 1);
		File moved = new File(Constants.LogPathBak, name + ".txt");
		assertTrue(AppRun.until(moved::exists));
		File stored = new File(run.data, "logs/" + AppRun.REGISTERED_MAC + "/" + name + ".txt");
		assertTrue(read(stored).contains("登录成功！设备ID为：1001"));
		assertTrue(read(moved).contains("登录成功！设备ID为：1001"));
	}

	@Test
	public void bootStartsServiceAndAppAndBothRestartActionsStartTheService() {
		AppRun.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		AppRun.settle(50);
		assertEquals(HankooktirePDAService.class.getName(),
				shadowOf(AppRun.app()).getNextStartedService().getComponent().getClassName());
		Intent app = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), app.getComponent().getClassName());
		assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));
		// as the service sends them from onDestroy and stopService
		for (String action : new String[]{"android.intent.relodingservice", "android.intent.restartservice"}) {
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
		assertEquals(50, count(resolver.query(Note.CONTENT_URI, null, null, null, null)));

		ContentValues values = new ContentValues();
		values.put(Note.CONTENT_COLUMN, "新便签");
		Uri added = resolver.insert(Note.CONTENT_URI, values);
		assertEquals(51, ContentUris.parseId(added));

		values.put(Note.CONTENT_COLUMN, "改过的便签");
		assertEquals(1, resolver.update(added, values, null, null));
		try (Cursor note = resolver.query(added, new String[]{Note.CONTENT_COLUMN}, null, null, null)) {
			assertTrue(note.moveToFirst());
			assertEquals("改过的便签", note.getString(0));
		}

		assertEquals(1, resolver.delete(added, null, null));
		assertEquals(0, count(resolver.query(added, null, null, null, null)));
		assertEquals(50, count(resolver.query(Note.CONTENT_URI, null, null, null, null)));
	}

	private static int count(Cursor cursor) {
		try (Cursor c = cursor) {
			return c.getCount();
		}
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
