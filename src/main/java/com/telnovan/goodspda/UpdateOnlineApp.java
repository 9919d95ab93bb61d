/*
 * Checks for and installs a newer app build. getAPK fetches the version JSON through the shared
 * Volley queue, isNewer compares that version with Constants.appVersion, and askDownload asks the
 * user. download then copies the apk on a worker thread and hands it to the installer on the UI
 * thread. The context is cast to Activity to post that step, so it must be one.
 */
package com.telnovan.goodspda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telnovan.goodspda.api.VolleyUtils;
import com.telnovan.goodspda.common.Constants;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Asks the server (URL_UPDATEAPK) for the latest app version. When it is newer than this app's,
 * offers to download the apk from UpdateAPKURL into the UpdateAPK folder and opens the installer.
 * With showMess set it also says when the app is already the latest or the check failed.
 */
public class UpdateOnlineApp {
	private final Context context;
	/**
	 * Set by the caller before getAPK so that the up-to-date and failure cases are also reported;
	 * otherwise they pass silently.
	 */
	public boolean showMess = false;

	public UpdateOnlineApp(Context context, int type) {
		this.context = context;
	}

	/** The automatic, silent check. */
	public void Start() {
		getAPK();
	}

	public void getAPK() {
		StringRequest request = new StringRequest(Constants.URL_UPDATEAPK, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					JSONObject result = new JSONObject(response);
					JSONObject data = result.getJSONObject("data");
					String version = data.getString("version");
					// The data object and its version are read before the status is checked, so a
					// missing data, version or apk key lands in the JSONException branch. Only a
					// "success" status with a strictly newer version offers the download.
					if ("success".equals(result.getString("status")) && isNewer(version, Constants.appVersion)) {
						askDownload(version, data.getString("apk"));
					} else if (showMess) {
						message("当前已是最新版本：" + Constants.appVersion);
					}
				} catch (JSONException e) {
					if (showMess) {
						message("检查更新失败！");
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (showMess) {
					message("检查更新失败！");
				}
			}
		});
		// Caching is off, so each check asks the server afresh instead of reusing an earlier
		// reply.
		request.setShouldCache(false);
		VolleyUtils.getmInstance(context).getRequestQueue().add(request);
	}

	/** Compares the numbers in two version texts such as V1.7.1, part by part. */
	static boolean isNewer(String server, String local) {
		// Characters other than digits and dots are dropped first, so "V1.10" becomes "1.10" and
		// splits into [1, 10]. Against "V1.9.2" the parts compare 1=1, then 10>9, which gives
		// true. A shorter list counts as zeros, so 1.7 and 1.7.0 are equal and give false.
		String[] s = server.replaceAll("[^0-9.]", "").split("\\.");
		String[] l = local.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(s.length, l.length); i++) {
			int a = i < s.length && !s[i].isEmpty() ? Integer.parseInt(s[i]) : 0;
			int b = i < l.length && !l[i].isEmpty() ? Integer.parseInt(l[i]) : 0;
			if (a != b) {
				return a > b;
			}
		}
		return false;
	}

	private void askDownload(String version, final String apk) {
		new AlertDialog.Builder(context).setTitle("版本更新")
				.setMessage("发现新版本：" + version + "，是否下载更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(apk);
					}
				}).setNegativeButton("取消", null).show();
	}

	private void download(final String apk) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setMessage("正在下载新版本...");
		pd.setCancelable(false);
		pd.show();
		// The apk keeps its server file name inside the UpdateAPK folder, and the same name is
		// appended to UpdateAPKURL for the download.
		final File file = new File(Constants.UpdateAPK, apk);
		new Thread() {
			@Override
			public void run() {
				boolean ok;
				try {
					file.getParentFile().mkdirs();
					InputStream in = new URL(Constants.UpdateAPKURL + apk).openStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) > 0) {
						out.write(buffer, 0, count);
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					ok = false;
				}
				final boolean done = ok;
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The progress dialog is dismissed on the UI thread in both outcomes.
						pd.dismiss();
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						} else {
							message("下载失败！");
						}
					}
				});
			}
		}.start();
	}

	private void message(String text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
