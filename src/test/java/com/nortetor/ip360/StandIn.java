package com.nortetor.ip360;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.nortetor.ip360.utils.Md5Utils;
import com.nortetor.ip360.utils.SpUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.http.HttpUtil;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** The stand-in server for tests: started once on a free port, cleared by each server() call, the app pointed at it. */
public final class StandIn {
	private static StandInServer server;

	public static synchronized StandInServer server() {
		try {
			if (server == null) {
				server = StandInServer.start(0);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.reset();
		HttpUtil.setBaseUrl(server.baseUrl());
		return server;
	}

	public static UserRoutes users() {
		return server.area(UserRoutes.class);
	}

	/** Creates the account on the server and logs the app in as it (what LoginActivity stores). */
	public static UserRoutes.User login(String account, String password) {
		UserRoutes.User user = users().addUser(account, Md5Utils.toMd5(password));
		Context app = RuntimeEnvironment.getApplication();
		SpUtils.put(app, "IP360_user_key", "token", users().login(user));
		SpUtils.put(app, "IP360_user_key", "userId", user.userId);
		SpUtils.put(app, "IP360_user_key", "userAccount", user.account);
		return user;
	}

	/** Runs the main looper until the condition holds (server answers arrive there); fails after 5 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 5000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the server's answer");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the request with the app pointed at a port where nothing listens: the user is told, no loading dialog stays. */
	public static void failsOnTheNetwork(String told, Runnable request) {
		String base = HttpUtil.getBaseUrl();
		HttpUtil.setBaseUrl("http://127.0.0.1:1");
		ShadowToast.reset();
		request.run();
		await(() -> told.equals(ShadowToast.getTextOfLatestToast()));
		if (ShadowDialog.getLatestDialog().isShowing()) {
			throw new AssertionError("the loading dialog stays after: " + told);
		}
		HttpUtil.setBaseUrl(base);
	}

	/** The list's last row: the load-more footer. */
	public static TextView footer(ListView list) {
		return (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	/** Drags the list down far enough to refresh it. */
	public static void pullDown(ListView list) {
		long t = SystemClock.uptimeMillis();
		for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200},
				{MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
	}
}
