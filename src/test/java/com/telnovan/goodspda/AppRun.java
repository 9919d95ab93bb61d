package com.telnovan.goodspda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.telnovan.bg.R;
import com.telnovan.goodspda.common.Constants;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/**
 * Runs the app in Robolectric against the stub server, as a user would start it: the stub server
 * answers on this machine, the fixed server addresses point at it, the launcher intent opens
 * WelcomeActivity and the permission screen is answered with "allow".
 */
public class AppRun extends ExternalResource {
	/** The device the stub server's seed data has registered, with every menu code. */
	public static final String REGISTERED_MAC = "a1b2c3d4e5f60001";

	private final int port;
	public StubServer server;
	public String base;
	/** Where the stub server keeps uploaded photos and logs. */
	public File data;
	/** Every sound player the app made, oldest first. */
	public final List<MediaPlayer> players = new ArrayList<>();

	/** Used as a JUnit rule: the server runs for each test. */
	public AppRun(int port) {
		this.port = port;
	}

	@Override
	protected void before() throws Exception {
		data = Files.createTempDirectory("stubserver").toFile();
		server = new StubServer(port, data);
		server.start();
		base = "http://127.0.0.1:" + server.getListeningPort() + "/";
		Constants.IP_3G = base;
		Constants.IP_3G_2 = base;
		Constants.IP_WIFI = base;
		Constants.IP_WIFI_2 = base;
		Constants.Basic_URL_Img = base + "fms";
		Constants.setUrl(base);
		app().getSharedPreferences("ip", 0).edit().putString("ip", base).commit();
		// the device plays the alert sound from its place in the package file, and no sound from
		// the start of that file; a released player throws, as on a device
		DataSource.setFileDescriptorTransform((fd, offset) -> "package file at " + offset);
		DataSource sound;
		try (AssetFileDescriptor asset = app().getAssets().openFd("1262.mp3")) {
			sound = DataSource.toDataSource("package file at " + asset.getStartOffset());
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> source.equals(sound) ? new ShadowMediaPlayer.MediaInfo() : null);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
			players.add(player);
		});
		Robolectric.setupContentProvider(MediaScan.class, MediaStore.AUTHORITY);
	}

	@Override
	protected void after() {
		server.stop();
	}

	/**
	 * The device's media provider, as far as starting the camera needs it: the framework has the
	 * file of a photo scanned first, and the camera then writes to the file itself.
	 */
	public static class MediaScan extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The sound player the app made last. */
	public MediaPlayer newestPlayer() {
		return players.get(players.size() - 1);
	}

	/** How many of the app's sound players are not released yet. */
	public long livePlayers() {
		return players.stream().filter(p -> shadowOf(p).getState() != ShadowMediaPlayer.State.END).count();
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts WelcomeActivity from the launcher intent as the device with this id. */
	public Activity start(String deviceId) {
		Settings.System.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, deviceId);
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
		Intent ask = shadowOf(welcome).peekNextStartedActivityForResult() == null ? null
				: shadowOf(welcome).getNextStartedActivityForResult().intent;
		if (ask != null) {
			PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, ask).setup().get();
			String[] asked = ask.getStringArrayExtra("permissions");
			shadowOf(app()).grantPermissions(asked);
			int[] granted = new int[asked.length];
			permissions.onRequestPermissionsResult(0, asked, granted);
			shadowOf(welcome).receiveResult(ask, shadowOf(permissions).getResultCode(), null);
			// the permission screens, answered above
			while (shadowOf(welcome).getNextStartedActivity() != null) {
			}
		}
		return welcome;
	}

	/** Starts the app as the registered device and returns the main menu it opens. */
	public Activity logIn() {
		return next(start(REGISTERED_MAC));
	}

	/** Runs the main looper until the activity opens another screen, or time runs out. */
	public static Activity next(Activity from) {
		ShadowActivity shadow = shadowOf(from);
		long end = System.currentTimeMillis() + 20000;
		while (shadow.peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
			settle(50);
		}
		Intent intent = shadow.getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps the main-menu cell with this label and returns the screen it opens. */
	public static Activity openMenu(Activity menu, String label) {
		GridView grid = menu.findViewById(R.id.gv_menu);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (label.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("text"))) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return next(menu);
			}
		}
		throw new AssertionError("no menu cell " + label);
	}

	/**
	 * Answers the scan screen that the caller opened: the camera shows a Code 128 barcode of the
	 * text, CaptureActivity decodes the frame and its result goes back to the caller.
	 */
	public static void scan(Activity caller, String text) throws Exception {
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		leave(caller);
		Activity capture = Robolectric.buildActivity(CaptureActivity.class, intent).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xF0);
		BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, size.width - 80, size.height / 3);
		int left = (size.width - code.getWidth()) / 2;
		int top = (size.height - code.getHeight()) / 2;
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					frame[(top + y) * size.width + left + x] = 0x10;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		back(caller, intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Answers the camera app that the caller opened: a small JPEG is written where it asked. */
	public static void takePhoto(Activity caller) throws Exception {
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		leave(caller);
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(image, "jpg", new File(output.getPath()));
		back(caller, intent, Activity.RESULT_OK, null);
	}

	/** The screen goes behind the one it started, as on a device. */
	private static void leave(Activity caller) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(caller);
		InstrumentationRegistry.getInstrumentation().callActivityOnStop(caller);
	}

	/** The screen comes back with the result: restart, start, onActivityResult, resume. */
	private static void back(Activity caller, Intent intent, int resultCode, Intent result) {
		InstrumentationRegistry.getInstrumentation().callActivityOnRestart(caller);
		InstrumentationRegistry.getInstrumentation().callActivityOnStart(caller);
		shadowOf(caller).receiveResult(intent, resultCode, result);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
		settle(50);
	}

	/** Runs the main looper for the given time, so replies from the server are delivered. */
	public static void settle(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
	}

	/** Waits until the condition holds, running the main looper. */
	public static boolean until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			settle(50);
		}
		return condition.getAsBoolean();
	}

	/** Waits for a dialog other than a progress dialog and returns it. */
	public static AlertDialog dialog() {
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a dialog button and lets its handler run. */
	public static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		settle(50);
	}

	/** Clicks the first view under root whose text is exactly this. */
	public static boolean tap(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root.performClick();
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			if (tap(((ViewGroup) root).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The texts a user sees on the screen, top to bottom, list rows included. */
	public static String screen(Activity activity) {
		StringBuilder out = new StringBuilder(activity.getClass().getSimpleName()).append('\n');
		describe(activity.getWindow().getDecorView(), out);
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null) {
			out.append("toast: ").append(toast).append('\n');
		}
		return out.toString();
	}

	private static void describe(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				out.append("  [").append(i).append("]\n");
				describe(list.getAdapter().getView(i, null, list), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				describe(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
