package com.nortetor.ip360.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.utils.SpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Base64;
import java.util.function.BooleanSupplier;

import app.timer.ServerTime;
import standin.server.EvidenceRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** The device and account a capture starts from; taps on screens and dialogs. */
final class Capture {
	static StandInServer server;

	/** Logged in, signing key stored as the account status gives it, storage granted and 1 GiB free, on Wi-Fi. */
	static UserRoutes.User setUp() {
		server = StandIn.server();
		UserRoutes.User user = StandIn.login("13700000007", "pass1234");
		Application app = RuntimeEnvironment.getApplication();
		SpUtils.put(app, "RsaInfo", "rsaId", user.userId);
		SpUtils.put(app, "RsaInfo", "priKey", Base64.getEncoder().encodeToString(
				StandIn.users().signingKey(user).getPrivate().getEncoded()));
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		freeSpace(262144);
		network(ConnectivityManager.TYPE_WIFI);
		// the server's time has just come (as the screens that start a capture mark it)
		ServerTime.markEnd();
		return user;
	}

	static EvidenceRoutes evidence() {
		return server.area(EvidenceRoutes.class);
	}

	/** Free space in 4 KiB blocks. */
	static void freeSpace(int blocks) {
		ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), blocks * 2, blocks, blocks);
	}

	/** The network now up: a ConnectivityManager type, or -1 for none. */
	static void network(int type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits (server answers, worker threads) until no dialog shows and the condition holds. */
	static void settle(BooleanSupplier condition) {
		StandIn.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing)
				&& condition.getAsBoolean());
	}

	/** Waits for a ConfirmDialog showing that title or message and returns it. */
	static Dialog dialog(String message) {
		Dialog[] shown = new Dialog[1];
		StandIn.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			TextView title = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_title);
			shown[0] = d;
			return title != null && (title.getText() + "" + ((TextView) d.findViewById(R.id.dialog_message))
					.getText()).contains(message);
		});
		return shown[0];
	}

	/** Taps the dialog's confirm (true) or cancel button. */
	static void answer(Dialog dialog, boolean confirm) {
		dialog.findViewById(confirm ? R.id.dialog_c_c_confirm : R.id.dialog_c_c_cancle).performClick();
	}
}
