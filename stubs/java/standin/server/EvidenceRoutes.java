// Part of the stand-in backend (StandInServer): evidence records, the check of their uploaded objects, processing;
// the server's time.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * A record names the object it expects (objectKey, issued in the ObjectStore) with its size and hash. Each object
 * stored under the key is checked: size or hash differ -> verificationState 1, processStatus 3, status 3; it matches
 * and the record is unpaid -> verificationState 3 (waits for payment); matches and paid -> finished: verificationState
 * 4, processStatus 2, status 0. A capture is recorded once: a record of the same type and capture time (createTime)
 * with another hash, or with a signature that does not verify with the user's signing key over
 * fileName+fileHash+fileTime+content, is refused as tampered (502).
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
		public int type;
		public String createTime;
		public String fileName;
		/** What paying for it took (given back when it is cancelled unfinished). */
		PayRoutes.Entry charge;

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
		server.on("GET", "/api/time", r -> map("code", 401, "msg", "服务器时间", "message", "服务器时间", "datas",
				map("servesTime", System.currentTimeMillis())));
		server.on("POST", "/api/evidence", r -> {
			UserRoutes.User user = server.user(r);
			String hash = r.param("fileHash");
			long size;
			try {
				size = Long.parseLong(r.param("fileSize"));
			} catch (RuntimeException ex) {
				throw fail(400, "文件大小不正确");
			}
			if (hash == null || hash.isEmpty() || r.param("fileName") == null) {
				throw fail(400, "缺少文件名称或哈希");
			}
			Evidence e = capture(user, r.param("type"), r.param("createTime"));
			if (e != null && !e.fileHash.equalsIgnoreCase(hash) || r.param("sign") != null && !signed(r)) {
				throw fail(502, "当前文件被篡改");
			}
			if (e == null) {
				e = addRecord(user, r.param("fileName"), hash, size);
				e.type = Integer.parseInt(r.param("type"));
				e.createTime = r.param("createTime");
			}
			e.fileName = r.param("fileName");
			return ok(map("pkValue", e.pkValue, "fileUrl", e.objectKey, "bucketName", "evidence"));
		});
		server.on("POST", "/api/evidence/{id}/name", r -> {
			String name = r.param("fileName");
			if (name == null || name.isEmpty() || name.length() > 50) {
				throw fail(400, "文件名称应为1-50个字符");
			}
			record(r).fileName = name;
			return ok(map("fileName", name));
		});
		server.on("POST", "/api/evidence/{id}/cancel", r -> {
			Evidence e = record(r);
			if (e.charge != null && e.status != 0) {
				server.area(PayRoutes.class).refund(server.user(r), e.charge);
				e.charge = null;
			}
			e.status = -1;
			server.area(ObjectStore.class).remove(e.objectKey);
			return ok(null);
		});
		server.on("POST", "/api/account/expense", r -> {
			Evidence e = record(r, r.param("recordId"));
			if (!e.paid) {
				e.charge = server.area(PayRoutes.class).charge(server.user(r), r.param("type"),
						Math.max(1, Integer.parseInt(r.param("count"))), e.fileName);
				pay(e);
			}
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
		e.fileName = fileName;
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

	/** The user's open record of that capture (type and createTime), or null. */
	private Evidence capture(UserRoutes.User user, String type, String createTime) {
		for (Evidence e : records.values()) {
			if (createTime != null && e.userId == user.userId && e.status != -1 && String.valueOf(e.type).equals(type)
					&& createTime.equals(e.createTime)) {
				return e;
			}
		}
		return null;
	}

	/** The request's sign verifies with the signing key rsaId over fileName+fileHash+fileTime+content. */
	private boolean signed(StandInServer.Request r) {
		KeyPair key = r.param("rsaId") == null ? null
				: server.area(UserRoutes.class).signingKey(Integer.parseInt(r.param("rsaId")));
		try {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(key.getPublic());
			signature.update((r.param("fileName") + r.param("fileHash") + r.param("fileTime") + r.param("content"))
					.getBytes(StandardCharsets.UTF_8));
			return signature.verify(Base64.getMimeDecoder().decode(r.param("sign")));
		} catch (Exception e) {
			return false;
		}
	}

	/** The request's record ({id}); 404 when absent or another user's. */
	private Evidence record(StandInServer.Request r) {
		return record(r, r.param("id"));
	}

	private Evidence record(StandInServer.Request r, String id) {
		Evidence e = records.get(Integer.valueOf(id));
		if (e == null || e.userId != server.user(r).userId) {
			throw fail(404, "记录不存在");
		}
		return e;
	}
}
