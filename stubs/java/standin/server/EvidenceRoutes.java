// Part of the stand-in backend (StandInServer): evidence records, the check of their uploaded objects, processing.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.util.HashMap;
import java.util.Map;

/**
 * A record names the object it expects (objectKey, issued in the ObjectStore) with its size and hash. Each object
 * stored under the key is checked: size or hash differ -> verificationState 1, processStatus 3, status 3; it matches
 * and the record is unpaid -> verificationState 3 (waits for payment); matches and paid -> finished: verificationState
 * 4, processStatus 2, status 0.
 */
public final class EvidenceRoutes implements StandInServer.Area {
	public static final class Evidence {
		public final int pkValue;
		public final int userId;
		public final String objectKey;
		public final String fileHash;
		public final long fileSize;
		/** 1 open, 0 done, 3 failed */
		public int status = 1;
		/** 1 processing, 2 done, 3 failed */
		public int processStatus = 1;
		/** 2 no object yet, 3 object stored (unpaid), 4 verified, 1 object differs from the record */
		public int verificationState = 2;
		public boolean paid;
		/** handed over to manual processing */
		public boolean manual;
		public int lastRetryCount;

		Evidence(int pkValue, int userId, String objectKey, String fileHash, long fileSize) {
			this.pkValue = pkValue;
			this.userId = userId;
			this.objectKey = objectKey;
			this.fileHash = fileHash;
			this.fileSize = fileSize;
		}
	}

	private final StandInServer server;
	private final Map<Integer, Evidence> records = new HashMap<>();
	private int lastPk;

	EvidenceRoutes(StandInServer server) {
		this.server = server;
		server.on("GET", "/api/evidence/{id}/verification", r -> ok(map("verificationState",
				record(r).verificationState)));
		server.on("GET", "/api/evidence/{id}/process", r -> {
			Evidence e = record(r);
			e.lastRetryCount = Integer.parseInt(r.param("retryCount"));
			return ok(map("status", e.processStatus, "verificationState", e.verificationState));
		});
		server.on("POST", "/api/evidence/{id}/manual", r -> {
			record(r).manual = true;
			return ok(null);
		});
	}

	@Override
	public void reset() {
		records.clear();
		lastPk = 0;
	}

	/** A new open record of the user expecting that file; its object key is evidence/{userId}/{pkValue}/{fileName}. */
	public Evidence addRecord(UserRoutes.User user, String fileName, String fileHash, long fileSize) {
		int pk = ++lastPk;
		Evidence e = new Evidence(pk, user.userId, "evidence/" + user.userId + "/" + pk + "/" + fileName, fileHash,
				fileSize);
		records.put(pk, e);
		server.area(ObjectStore.class).issue(e.objectKey, bytes -> check(e, bytes));
		return e;
	}

	public Evidence record(int pkValue) {
		return records.get(pkValue);
	}

	/** The record is paid for; a stored object that matched it is then finished. */
	public void pay(Evidence e) {
		e.paid = true;
		if (e.verificationState == 3) {
			finish(e);
		}
	}

	private void check(Evidence e, byte[] bytes) {
		if (bytes.length != e.fileSize || !ObjectStore.matches(bytes, e.fileHash)) {
			e.verificationState = 1;
			e.processStatus = 3;
			e.status = 3;
		} else if (e.paid) {
			finish(e);
		} else {
			e.verificationState = 3;
			e.processStatus = 1;
			e.status = 1;
		}
	}

	private static void finish(Evidence e) {
		e.verificationState = 4;
		e.processStatus = 2;
		e.status = 0;
	}

	/** The request's record ({id}); 404 when absent or another user's. */
	private Evidence record(StandInServer.Request r) {
		Evidence e = records.get(Integer.valueOf(r.param("id")));
		if (e == null || e.userId != server.user(r).userId) {
			throw fail(404, "记录不存在");
		}
		return e;
	}
}
