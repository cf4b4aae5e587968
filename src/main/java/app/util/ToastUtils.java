/*
 * Toast helpers built around one shared Toast that is reused, so new text replaces the text
 * already showing. Other methods create a separate toast on each call.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {

	private static Toast toast;
	private static Context appContext;

	public static void init(Context context) {
		// Only the first call takes effect; contexts passed on later calls are ignored.
		if (toast == null) {
			toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			appContext = context;
		}

	}

	public static void show(Context context, CharSequence text) {
		// If init has not run, this creates the shared toast with this context and a long
		// duration, and later calls reuse it.
		if (toast == null) {
			toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
		} else {
			toast.setText(text);
		}
		toast.show();
	}

	public static void showLong(String message) {
		if (toast != null) {
			// The shared toast stays at long duration after this, so later updateAndShow calls
			// also show it long.
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setText(message);
			toast.show();
		}
	}

	public static void updateAndShow(String message) {
		// Does nothing until init or show has created the shared toast.
		if (toast != null) {
			toast.setText(message);
			toast.show();
		}
	}

	/**
	 * A short toast of its own. showShort, showMessage, showInfo, showTips, showWarning and
	 * showErrorToast are this toast under the names that callers use.
	 */
	public static void showToast(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}

	public static void showShort(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showMessage(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showInfo(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showTips(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showWarning(Context context, CharSequence text) {
		showToast(context, text);
	}

	public static void showErrorToast(Context context, CharSequence text) {
		showToast(context, text);
	}

}
