/*
 * Static helpers for Android runtime permissions, resource URIs, conversion between pixels, dp and
 * sp, and reading theme colours and view attributes. requestPermission checks the current state
 * through isPermissionGranted(Context, String). The int[] overload evaluates the grant results the
 * system later delivers for the request code.
 */
package pl.torvitec.core.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import pl.torvitec.core.R;

@SuppressWarnings("deprecation")
public final class AndroidUtils {

	private AndroidUtils() {
	}

	/**
	 * Write storage access is reported granted above SDK 29, and read storage above SDK 32,
	 * without asking the system; every other permission goes through ContextCompat.
	 */
	public static boolean isPermissionGranted(Context ctx, String permission) {
		if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (Build.VERSION.SDK_INT > 29) {
				return true;
			}
		}
		if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
			if (Build.VERSION.SDK_INT > 32) {
				return true;
			}
		}
		return ContextCompat.checkSelfPermission(ctx, permission) != PackageManager.PERMISSION_GRANTED ? false : true;
	}

	/**
	 * True only when results exist and every entry is PERMISSION_GRANTED; an empty array, as
	 * delivered for an interrupted request, gives false.
	 */
	public static boolean isPermissionGranted(int[] grantResult) {
		if (grantResult.length > 0) {
			boolean result = true;
			for (int grant : grantResult) {
				result = result && grant == PackageManager.PERMISSION_GRANTED;
			}
			return result;
		}
		return false;
	}

	public static boolean requestPermission(Activity activity, String permission, int requestCode, int permissionRationale) {
		return requestPermission(activity, new String[] { permission }, requestCode, permissionRationale);
	}

	/**
	 * Returns true at once when all permissions are held; otherwise it starts the request and
	 * returns false, and the outcome arrives later through the activity's permission result
	 * callback for requestCode.
	 */
	public static boolean requestPermission(final Activity activity, final String[] permissions, final int requestCode,
			int permissionRationale) {
		boolean result = true;
		for (String permission : permissions) {
			result = result && isPermissionGranted(activity, permission);
		}
		if (!result) {
			boolean showRationale = false;
			for (String permission : permissions) {
				showRationale = showRationale || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
			}
			// A zero rationale id means no dialog; otherwise the dialog appears if the system
			// advises a rationale for any of the permissions, and only its OK button goes on to
			// request.
			if (showRationale && permissionRationale != 0) {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				alertBuilder.setTitle(R.string.permission_explanation_title);
				alertBuilder.setMessage(permissionRationale);
				alertBuilder.setPositiveButton(android.R.string.ok,
						(dialog, which) -> ActivityCompat.requestPermissions(activity, permissions, requestCode));
				alertBuilder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
				});
				alertBuilder.show();
			} else {
				ActivityCompat.requestPermissions(activity, permissions, requestCode);
			}
			return false;
		}
		return true;
	}

	public static Uri resourceToUri(Context context, int resID) {
		// Joins the android.resource scheme with the package, type and entry names separated by
		// slashes, so a drawable named icon ends in drawable/icon.
		return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
				+ context.getResources().getResourcePackageName(resID) + '/' + context.getResources().getResourceTypeName(resID)
				+ '/' + context.getResources().getResourceEntryName(resID));
	}

	public static String getDefaultSharedPreferencesName(Context context) {
		return context.getPackageName() + "_preferences";
	}

	public static int getDimensionInPx(Context context, int id) {
		return context.getResources().getDimensionPixelOffset(id);
	}

	public static int convertDpToPx(Context context, float dp) {
		// The cast truncates: at density 1.5, 3 dp is 4.5 px and becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	public static int convertSpToPx(Context context, float dp) {
		// The value is converted as sp, so the result also follows the user's font scale.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, dp, context.getResources().getDisplayMetrics());
	}

	public static int convertPxToDp(Context context, float px) {
		// Divides by densityDpi over 160 and rounds: at 320 dpi, 75 px gives 37.5 and rounds to
		// 38.
		return Math.round(px / (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	public static int getPrimaryColor(Context context) {
		return getColorAttribute(context, R.attr.colorPrimary);
	}

	public static int getPrimaryDarkColor(Context context) {
		return getColorAttribute(context, R.attr.colorPrimaryDark);
	}

	public static int getAccentColor(Context context) {
		return getColorAttribute(context, R.attr.colorAccent);
	}

	public static int getColorAttribute(Context context, int attr) {
		TypedValue themeTypedValue = new TypedValue();
		// A fresh TypedValue has data 0, so 0 is passed as the style resource; an attribute that
		// does not resolve yields colour 0.
		TypedArray a = context.obtainStyledAttributes(themeTypedValue.data, new int[] { attr });
		int result = a.getColor(0, 0);
		// The TypedArray is recycled before returning and must not be used afterwards.
		a.recycle();
		return result;
	}

	public static TypedValue getAndroidStyleable(Context context, AttributeSet attrs, int attrId) {
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { attrId }, 0, 0);
		TypedValue value = new TypedValue();
		// Returns null when the attribute set gives no value for attrId; both style arguments are
		// 0, so no default style is consulted.
		if (!a.getValue(0, value)) {
			value = null;
		}
		a.recycle();
		return value;
	}
}
