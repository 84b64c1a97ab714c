/*
 * Gates a previous screen behind the required runtime permissions. onCreate reads the stored
 * previous intent, request type and window flags from the extras, and each onResume clears any
 * open dialog and re-runs checkAllPermissionsAreGranted. Missing permissions are either requested
 * from the system, with onRequestPermissionsResult relaunching the stored intent once all are
 * granted, or, when the user has refused for good, listed in a dialog that offers the app details
 * settings. A shared preference flag separates the first check ever from later ones. Multi-window
 * mode ends the activity at creation and resume.
 */
package com.samsung.android.intelligentmirror.app.precondition.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.intelligentmirror.R;
import com.samsung.android.intelligentmirror.util.imUtil;

import java.util.ArrayList;

public class PermissionCheckActivity extends Activity {

	protected static final String TAG = "PermissionCheckActivity";
	
	/**
	 * Request code shared by requestPermissions and onRequestPermissionsResult; one request
	 * carries every missing required permission, not only the camera.
	 */
	public static final int PERMISSIONS_REQUEST_CAMERA = 1;

	private Intent mPreviousActivityIntent = null;
	/**
	 * When extras exist but lack REQ_TYPE, getInt returns 0, which equals this same default.
	 */
	private int mRequestType = PermissionUtil.REQ_TYPE_ACTIVITY;

	AlertDialog mPermitDialog = null;

	private final int HANDLER_APPLICATION_FINISH = 101;

	/**
	 * Posting the finish message from onResume makes finish() run after the current lifecycle
	 * callback has returned.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == HANDLER_APPLICATION_FINISH) {
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (isInMultiWindowMode()) {
				Log.d(TAG, "isInMultiWindowMode");
				finish();
				return;
			} else {
				Log.d(TAG, "is not InMultiWindowMode");
			}
		}

		imUtil.setDisplayCutoutModeIfNeeded(getWindow());

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();

		if (extras != null) {
			// The window flags are applied only when a previous intent was stored. The
			// Context-based launcher in PermissionUtil sends no flags, so getInt yields 0 and adds
			// nothing.
			mPreviousActivityIntent = (Intent) extras.get(PermissionUtil.PREVIOUS_ACTIVITY_INTENT);
			mRequestType = extras.getInt(PermissionUtil.REQ_TYPE);

			if (mPreviousActivityIntent != null) {
				getWindow().addFlags(extras.getInt(PermissionUtil.PREVIOUS_ACTIVITY_WINDOW_FLAG));
			}
		}
	}
	
	/**
	 * A multi-window exit, whether from onCreate or from the onResume handler, shows the
	 * not-supported toast after finishing.
	 */
	@Override
	public void finish() {
		super.finish();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (isInMultiWindowMode()) {
				Toast.makeText(getApplicationContext(), R.string.multiwindow_not_supported, Toast.LENGTH_SHORT).show();
				Log.d(TAG, "finish : isInMultiWindowMode");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (isInMultiWindowMode()) {
				Log.d(TAG, "isInMultiWindowMode");
				mHandler.sendEmptyMessage(HANDLER_APPLICATION_FINISH);
				return;
			} else {
				Log.d(TAG, "is not InMultiWindowMode");
			}
		}

		// A dialog left from an earlier resume is dismissed first, so the check below can show a
		// fresh one rather than stacking a second.
		if (mPermitDialog != null) {
			Log.d(TAG, "Dismiss mPermitDialog");
			mPermitDialog.dismiss();
			mPermitDialog = null;
		}

		// Runs on every resume, so permissions changed elsewhere, such as in the settings screen,
		// are picked up.
		checkAllPermissionsAreGranted();
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.v(TAG, "onRequestPermissionsResult : " + requestCode + "," + (permissions != null ? permissions.length : 0));
		switch (requestCode) {
			case PERMISSIONS_REQUEST_CAMERA:
				// A single denial ends the flow without relaunching the previous screen. An empty
				// result array means the request was interrupted, and ends the flow the same way.
				if (grantResults.length == 0) {
					finish();
					return;
				}
				// Results are matched to permissions by index, and the first denied entry stops
				// the loop.
				for (int i = 0; i < permissions.length; i++) {
					if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
						Log.d(TAG, "At least one permission denied, can't continue: " + permissions[i]);
						finish();
						return;
					}
				}

				if (mPreviousActivityIntent != null) {
					Log.i(TAG, "rumPreviousActivity");
					// setFlags replaces every flag on the stored intent with no-animation.
					// overridePendingTransition(0, 0) after finish removes this activity's exit
					// animation, so the hand-back shows no transition.
					mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(mPreviousActivityIntent);
					finish();
					overridePendingTransition(0, 0);
				} else {
					Log.i(TAG, "PreviousActivity is NULL");
					finish();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Collects the denied required permissions, then picks one of three outcomes. If none are
	 * missing, the previous intent is relaunched. If some are missing and, on a later check, any
	 * of them has no rationale to show, the user has refused for good and the settings dialog is
	 * shown. Otherwise all missing permissions are requested. Example: on the first run with the
	 * camera denied, the flag is true, so the request goes out. After a later "don't ask again"
	 * refusal, the flag is false and the rationale is false, so the dialog appears.
	 */
	public void checkAllPermissionsAreGranted() {

		ArrayList<String> permissionList = new ArrayList<String>();

		for (String permission : PermissionUtil.getRequiredPermissions()) {
			if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
				permissionList.add(permission);
			}
		}
		Log.d(TAG, "CheckAllPermission: " + permissionList.size());

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PermissionCheckActivity.this);
		// Defaults to true until the end of this method stores false. Only the very first check
		// therefore reads a false rationale as a fresh request rather than a permanent refusal.
		boolean isFirstShowDialog = pref.getBoolean("first_show_dialog", true);

		if (permissionList.size() > 0) {
			boolean alwaysDenied = false;

			for (String permission : permissionList) {
				Log.d(TAG, "ShouldShowRequestPermission: "+ shouldShowRequestPermissionRationale(permission));
				// shouldShowRequestPermissionRationale is also false before a permission has ever
				// been requested, which is why the first check is excluded.
				if (!isFirstShowDialog && !shouldShowRequestPermissionRationale(permission)) {
					alwaysDenied = true;
					Log.e(TAG, "AlwaysDenied");
					break;
				}
			}

			if (alwaysDenied) {
				showDialog();
			} else {
				String[] permissionArray = new String[permissionList.size()];
				permissionArray = permissionList.toArray(permissionArray);
				requestPermissions(permissionArray, PERMISSIONS_REQUEST_CAMERA);
			}
		} else {
			if (mPreviousActivityIntent != null) {
				mPreviousActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(mPreviousActivityIntent);
				finish();
				overridePendingTransition(0, 0);
			} else {
				Log.i(TAG, "PreviousActivity is NULL");
				finish();
			}
		}

		// The flag is written after every check, whichever branch ran.
		Log.d(TAG, "UpdateFirstShow");
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("first_show_dialog", false);
		editor.apply();

	}

	/**
	 * The dialog is not cancelable, so it closes only through one of its two buttons, and both of
	 * them finish the activity.
	 */
	public void showDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		dialogBuilder.setView(getDialogView());
		dialogBuilder.setPositiveButton(getString(R.string.viimage_actionbar_setting),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				try {
					Log.d(TAG, "Go to Setting Page");
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:com.samsung.android.intelligentmirror"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// This activity ends and the settings screen opens in a new task. The catch
					// covers a failing start, for example when no activity handles the intent.
					finish();
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			});
		dialogBuilder.setNegativeButton(getString(R.string.perm_cancel),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Log.d(TAG, "Cancel go to setting");
				finish();
			}
		});
		dialogBuilder.setCancelable(false);
		mPermitDialog = dialogBuilder.create();
		mPermitDialog.show();
	}

	/**
	 * Builds the dialog body: the message with the app name in bold, then one row for each
	 * distinct group label among the denied permissions.
	 */
	public View getDialogView() {
		LayoutInflater iInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = iInflater.inflate(R.layout.permission_dialog, null);

		// App Name
		String appNameDescription = getString(R.string.perm_dialog_msg);


		String appName = getString(R.string.app_name);
		// Replaces every "%s" with the app name, but the bold span covers only the first
		// occurrence found by indexOf. Example: "Allow %s to use:" with the name "Mirror" becomes
		// "Allow Mirror to use:", with a span from 6 to 12.
		appNameDescription = appNameDescription.replace("%s", appName);
		SpannableString sb = new SpannableString(appNameDescription);
		sb.setSpan(new StyleSpan(Typeface.BOLD), appNameDescription.indexOf(appName),
				appNameDescription.indexOf(appName) + appName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		Log.d(TAG, "appname: " + appNameDescription.indexOf(appName) + ", " + appName.length());
		TextView appNameDescriptionView = dialogView.findViewById(R.id.permission_dialog_msg);
		// append adds the text after any text the layout already put in the view.
		appNameDescriptionView.append(sb);

		LinearLayout linearLayout = dialogView.findViewById(R.id.permission_dialog_linearlayout_list);
		ArrayList<String> mPermissionGroupInfoList = new ArrayList<String>();

		String[] mRequiredPermissions = PermissionUtil.getRequiredPermissions();
		String[] mRequiredPermissionsGroup = PermissionUtil.getRequiredPermissionGroups();

		// Both arrays are indexed in parallel, so entry i of the groups must be the group of
		// permission i.
		for (int i = 0; i < mRequiredPermissions.length; i++) {
			PackageManager pm = getPackageManager();
			if (checkSelfPermission(mRequiredPermissions[i]) == PackageManager.PERMISSION_DENIED) {
				try {
					PermissionGroupInfo mPermissionGroupInfo = pm.getPermissionGroupInfo(mRequiredPermissionsGroup[i], PackageManager.GET_META_DATA);
					String mPermissionGroup = (String) mPermissionGroupInfo.loadLabel(pm);

					// Same Group Check
					boolean addInfo = true;
					// Labels are compared, not group names, so two groups with the same label
					// produce a single row.
					for (int j = 0; j < mPermissionGroupInfoList.size(); j++) {
						Log.d(TAG, "mPermissionGropInfo: " + mPermissionGroupInfoList.get(j) + ", " + mPermissionGroup);
						if (mPermissionGroup.equals(mPermissionGroupInfoList.get(j))) {
							addInfo = false;
							break;
						}
					}

					if (addInfo) {
						Log.d(TAG, "Add Permission Info: " + mPermissionGroup);
						mPermissionGroupInfoList.add(mPermissionGroup);

						RelativeLayout relativelayout = (RelativeLayout) iInflater.inflate(
								R.layout.permission_dialog_list, null);
						ImageView imageviewThumb = relativelayout
								.findViewById(R.id.permission_dialog_list_imageview_thumb);
						TextView textviewPermission = relativelayout
								.findViewById(R.id.permission_dialog_list_textview_permission);

						// Set Permission Image
						imageviewThumb.setImageResource(mPermissionGroupInfo.icon);
						textviewPermission.setText(mPermissionGroupInfo.loadLabel(pm));
						// add layout to linearlayout
						linearLayout.addView(relativelayout);
					}
				} catch (NameNotFoundException e) {
					// A group the package manager doesn't know gets no row in the dialog.
					Log.i(TAG, "No need to grant permission: " + e.toString());
				}
			}
		}
		return dialogView;
	}
}
