/*
 * Runs a runtime-permission request as its own screen. A caller starts it through the static
 * startActivityForResult with the permission names. onCreate either asks the system or, when none
 * is missing, finishes at once with PERMISSIONS_GRANTED. onRequestPermissionsResult then folds the
 * system's answers into one result code.
 */
package com.telnovan.goodspda;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.telnovan.goodspda.common.PermissionsChecker;

/**
 * Asks the user for the permissions the caller names. Result code 0 when all are granted, 1 when
 * any is refused.
 */
public class PermissionsActivity extends Activity {
	public static final int PERMISSIONS_GRANTED = 0;
	public static final int PERMISSIONS_DENIED = 1;
	private static final String EXTRA_PERMISSIONS = "permissions";
	private static final int PERMISSION_REQUEST_CODE = 0;

	public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
		Intent intent = new Intent(activity, PermissionsActivity.class);
		intent.putExtra(EXTRA_PERMISSIONS, permissions);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
		if (new PermissionsChecker(this).lacksPermissions(permissions)) {
			requestPermissions(permissions, PERMISSION_REQUEST_CODE);
		} else {
			setResult(PERMISSIONS_GRANTED);
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Starts as granted and drops to denied on any refusal, so an empty grantResults array
		// leaves the result as granted.
		int result = PERMISSIONS_GRANTED;
		for (int grant : grantResults) {
			if (grant != PackageManager.PERMISSION_GRANTED) {
				result = PERMISSIONS_DENIED;
			}
		}
		setResult(result);
		finish();
	}
}
