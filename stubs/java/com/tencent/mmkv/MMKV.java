// Stand-in for Tencent MMKV (com.tencent:mmkv): its native library can't load here, so each store lives in memory.
package com.tencent.mmkv;

import java.util.HashMap;
import java.util.Map;

/** Key-value stores by id, kept for the life of the process. */
public class MMKV {
	public static final int MULTI_PROCESS_MODE = 2;
	private static final Map<String, MMKV> STORES = new HashMap<>();
	private final Map<String, String> values = new HashMap<>();

	public static synchronized MMKV mmkvWithID(String mmapID, int mode) {
		return STORES.computeIfAbsent(mmapID, id -> new MMKV());
	}

	public synchronized boolean encode(String key, String value) {
		values.put(key, value);
		return true;
	}

	public synchronized String decodeString(String key) {
		return values.get(key);
	}
}
