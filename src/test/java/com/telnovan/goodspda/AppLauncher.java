package com.telnovan.goodspda;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric against a stub server on this machine and prints each
 * screen it reaches. Not part of the test run; see the README for the command.
 * -Dmac=<device id> picks the device (default: the registered one), -Dport=<port> the server port.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
	@Test
	public void start() throws Exception {
		AppRun run = new AppRun(Integer.getInteger("port", 8084));
		run.before();
		try {
			Activity screen = run.start(System.getProperty("mac", AppRun.REGISTERED_MAC));
			while (screen != null) {
				Activity shown = AppRun.next(screen);
				if (shown == null) {
					break;
				}
				screen = shown;
			}
			AppRun.settle(500);
			System.out.println(AppRun.screen(screen));
		} finally {
			run.after();
		}
	}
}
