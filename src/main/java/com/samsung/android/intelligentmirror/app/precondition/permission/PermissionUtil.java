/*
 * Holds the required permission list and the extras keys shared with PermissionCheckActivity. It
 * also offers launchers that, on API 23 and later, start a permission screen when any required
 * permission is not granted. The Activity-based launcher forwards the caller's intent and window
 * flags, then finishes the caller. The Context-based one forwards a given intent, and the service
 * variant starts an activity named by a fixed class string with the service request type. Each
 * launcher returns true only when it started a screen.
 */
package com.samsung.android.intelligentmirror.app.precondition.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class PermissionUtil {
	/**
	 * Runs parallel to REQUIRED_PERMISSIONS_GROUP: getDialogView reads entry i of both arrays
	 * together.
	 */
	private static final String[] REQUIRED_PERMISSIONS = {
			Manifest.permission.CAMERA,
	};

	private static final String[] REQUIRED_PERMISSIONS_GROUP = {
			Manifest.permission_group.CAMERA,
	};

	public static final String PREVIOUS_ACTIVITY_INTENT = "previous_intent";
	public static final String PREVIOUS_ACTIVITY_WINDOW_FLAG = "previous_window_flag";
	public static final String REQ_TYPE = "permission_req_type";
	public static final int REQ_TYPE_ACTIVITY = 0;
	public static final int REQ_TYPE_SERVICE = 1;

	public static final String TAG = "PermissionUtil";

	private static final String REQUEST_PERMISSION_ACTIVITY = "com.sec.android.app.ocr4.RequestPermissionsActivity";

	public static boolean startPermissionActivity(Activity activity) {
		Log.d(TAG, "startPermissionActivity");
		// Runtime permissions begin at API 23 (M); below it, false means no screen was started.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.e(TAG, "startPermissionActivity fail : " + Build.VERSION.SDK_INT);
			return false;
		}

		if (!hasPermissions(activity, getRequiredPermissions())) {

			Intent intent = new Intent();
			intent.setClassName(activity, PermissionCheckActivity.class.getName());

			// PermissionCheckActivity adds these same flags to its own window.
			intent.putExtra(PREVIOUS_ACTIVITY_WINDOW_FLAG, activity.getWindow().getAttributes().flags);
			intent.putExtra(PREVIOUS_ACTIVITY_INTENT, activity.getIntent());
			intent.putExtra(REQ_TYPE, PermissionUtil.REQ_TYPE_ACTIVITY);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
			// The caller is finished; PermissionCheckActivity relaunches the caller's intent once
			// all permissions are granted.
			activity.finish();
			return true;
		}

		return false;
	}

	public static boolean startPermissionActivity(Context appContext, Intent previousIntent) {
		Log.d(TAG, "startPermissionActivity");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.e(TAG, "startPermissionActivity fail : " + Build.VERSION.SDK_INT);
			return false;
		}

		if (!hasPermissions(appContext, getRequiredPermissions())) {
			Intent intent = new Intent();
			intent.setClassName(appContext, PermissionCheckActivity.class.getName());

			intent.putExtra(PREVIOUS_ACTIVITY_INTENT, previousIntent);
			intent.putExtra(REQ_TYPE, PermissionUtil.REQ_TYPE_ACTIVITY);

			// NEW_TASK is needed to start an activity from a context that is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			appContext.startActivity(intent);
			return true;
		}

		return false;
	}

	public static boolean startPermissionService(Context appContext) {
		Log.d(TAG, "startPermissionService");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			Log.e(TAG, "startPermissionActivity fail : " + Build.VERSION.SDK_INT);
			return false;
		}

		if (!hasPermissions(appContext, getRequiredPermissions())) {
			Intent intent = new Intent();
			intent.setClassName(appContext, REQUEST_PERMISSION_ACTIVITY);

			intent.putExtra(REQ_TYPE, PermissionUtil.REQ_TYPE_SERVICE);

			// EXCLUDE_FROM_RECENTS keeps this screen out of the recents list. No previous intent
			// is passed, so nothing is relaunched afterwards.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			appContext.startActivity(intent);
			return true;
		}

		return false;
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		// Returns false at the first permission that is not granted; an empty array returns true.
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				Log.e(TAG, "[" + permission + "] permission is not granted");
				return false;
			}
		}

		return true;
	}

	public static String[] getRequiredPermissions() {
		// Returns a clone, so callers can't change the shared static array.
		return REQUIRED_PERMISSIONS.clone();
	}

	public static String[] getRequiredPermissionGroups() {
		return REQUIRED_PERMISSIONS_GROUP.clone();
	}
}
