// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): an analytics service can't be had here.
// It only counts the events it is told of.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	private static final Map<String, Integer> events = new HashMap<>();

	public static synchronized void onEvent(Context context, String eventId) {
		events.merge(eventId, 1, Integer::sum);
	}
}
