/*
 * Stand-in for the ASimpleCache library (org.afinal.simplecache), which no registry serves: only the
 * members this app calls. Each key is one small file under the app's cache folder, so values
 * survive restarts and are shared by the activities and the background service.
 */
package org.afinal.simplecache;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
		dir.mkdirs();
	}

	public static ACache get(Context ctx) {
		return new ACache(new File(ctx.getCacheDir(), "ACache"));
	}

	/** A null value removes the key. */
	public void put(String key, String value) {
		File file = new File(dir, key);
		try {
			if (value == null) {
				file.delete();
			} else {
				Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The stored text, or null when the key was never put. */
	public String getAsString(String key) {
		File file = new File(dir, key);
		try {
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			return null;
		}
	}
}
