package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts, from any thread. */
public class ToastUtil {
	/**
	 * On the main thread the toast shows at once; otherwise it is posted to the main looper.
	 */
	public static void show(final Context context, final String msg) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	/** duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
	public static void showToast(Context context, String msg, int duration) {
		// Runs on the calling thread, without the main-thread check that show makes.
		Toast.makeText(context, msg, duration).show();
	}

	public static void showNotice(Context context, String msg) {
		show(context, msg);
	}
}
