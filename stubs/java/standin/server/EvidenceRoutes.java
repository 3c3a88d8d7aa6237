// Part of the stand-in backend (StandInServer): evidence records, the check of their uploaded objects, processing;
// the server's time.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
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
		public String fileHash;
		public long fileSize;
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
		/** Web evidence: the page, the remark; for a screen video its type and minutes. */
		public String url;
		public String remark;
		public String recordType;
		public String liveTime;
		/** The linked group it belongs to (its own pkValue unless joined to another's), and the capture's data. */
		public int groupId;
		public boolean inBase;
		public String fileTime;
		public String address;
		/** De-identification files (20003): the file on the phone, its SHA-512. */
		public String clientFilePath;
		public String fileHash512;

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
			e.fileTime = r.param("fileTime");
			e.address = r.param("address");
			e.remark = r.param("remark");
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
		server.on("GET", "/api/config/screen-record", r -> {
			server.user(r);
			return ok(map("appRecordType", choices("整页录屏", "1", "滚动录屏", "2"), "appLiveTime",
					choices("1分钟", "1", "3分钟", "3", "5分钟", "5", "10分钟", "10")));
		});
		server.on("POST", "/api/evidence/tuomin", this::tuomin);
		server.on("POST", "/api/evidence/web", r -> web(r, "30001", 1));
		server.on("POST", "/api/evidence/web/video", r -> {
			try {
				return web(r, "30002", Integer.parseInt(r.param("liveTime")));
			} catch (NumberFormatException ex) {
				throw fail(400, "录屏时长不正确");
			}
		});
		server.on("GET", "/api/evidence/list", r -> page(r, list(r, Integer.parseInt(r.param("type")))));
		server.on("GET", "/api/evidence/web/list", r -> page(r, list(r, "2".equals(r.param("kind")) ? 30001 : 30002)));
		server.on("GET", "/api/evidence/{id}/group", r -> {
			Evidence head = record(r);
			List<Object> rows = new ArrayList<>();
			for (Evidence e : mine(r)) {
				if (e.groupId == head.groupId && e.status >= 0) {
					rows.add(item(e));
				}
			}
			return page(r, rows);
		});
		server.on("GET", "/api/evidence/{id}/download", r -> {
			Evidence e = record(r);
			if (server.area(ObjectStore.class).get(e.objectKey) == null) {
				throw fail(409, "文件未上传完成");
			}
			return ok(map("fileUrl", e.objectKey, "fileName", e.fileName));
		});
		server.on("GET", "/api/evidence/count", r -> {
			int type = Integer.parseInt(r.param("type"));
			int done = 0;
			int open = 0;
			for (Evidence e : mine(r)) {
				if (e.type == type) {
					done += e.status == 0 ? 1 : 0;
					open += e.status == 1 || e.status == 3 ? 1 : 0;
				}
			}
			return ok(map("number", "" + done, "failedNumber", "" + open));
		});
		server.on("POST", "/api/evidence/base", r -> {
			int added = 0;
			for (Object o : com.alibaba.fastjson.JSON.parseArray(r.param("items"))) {
				Evidence e = records.get(((com.alibaba.fastjson.JSONObject) o).getInteger("pkValue"));
				if (e != null && e.userId == server.user(r).userId && e.status == 0 && !e.inBase) {
					e.inBase = true;
					added++;
				}
			}
			return ok(added > 0 ? map("success", true, "msg", "已添加" + added + "条证据到证据库")
					: map("success", false, "msg", "所选证据已在证据库中或不可添加"));
		});
		server.on("GET", "/api/user/config", r -> {
			int web = 0;
			for (Evidence e : mine(r)) {
				web += e.type == 30001 || e.type == 30002 ? 1 : 0;
			}
			return ok(map("isSecond", web > 0 ? 1 : 0));
		});
	}

	/** The user's records, newest first. */
	private List<Evidence> mine(StandInServer.Request r) {
		int userId = server.user(r).userId;
		List<Evidence> list = new ArrayList<>();
		for (Evidence e : records.values()) {
			if (e.userId == userId) {
				list.add(e);
			}
		}
		list.sort((a, b) -> b.pkValue - a.pkValue);
		return list;
	}

	/** The user's records of the type whose name holds the keyword, one row per linked group (its first record). */
	private List<Object> list(StandInServer.Request r, int type) {
		String keyword = r.param("keyword") == null ? "" : r.param("keyword");
		List<Object> rows = new ArrayList<>();
		for (Evidence e : mine(r)) {
			if (e.type == type && e.status >= 0 && e.pkValue == e.groupId && e.fileName.contains(keyword)) {
				rows.add(item(e));
			}
		}
		return rows;
	}

	private static Object page(StandInServer.Request r, List<Object> rows) {
		int size = Math.max(1, Integer.parseInt(r.param("pageSize")));
		int from = Math.min(rows.size(), (Math.max(1, Integer.parseInt(r.param("page"))) - 1) * size);
		return ok(rows.subList(from, Math.min(rows.size(), from + size)));
	}

	/** A record as the lists show it; a finished one has its certificate. */
	private Object item(Evidence e) {
		int links = 0;
		for (Evidence o : records.values()) {
			links += o.groupId == e.groupId && o.status >= 0 ? 1 : 0;
		}
		String name = e.fileName == null ? "" : e.fileName;
		String certificate = e.status == 0 ? certificateKey(e) : "";
		return map("pkValue", e.pkValue, "type", e.type, "dataType", 0, "status", e.status, "linkCount", links,
				"fileTitle", name, "fileSize", e.fileSize, "fileTime", e.fileTime, "fileDate", e.createTime,
				"fileLocation", e.address, "fileFormat", name.substring(name.lastIndexOf('.') + 1), "fileType", e.type,
				"remarkText", e.remark, "fileUrl", e.objectKey, "clientFilePath", e.clientFilePath, "certificateUrl", certificate, "ossCertificateUrl",
				certificate.isEmpty() ? "" : server.baseUrl() + "/files/" + certificate);
	}

	private static String certificateKey(Evidence e) {
		return "evidence/" + e.userId + "/" + e.pkValue + "/certificate-" + e.pkValue + ".pdf";
	}

	@Override
	public void reset() {
		records.clear();
		lastPk = 0;
	}

	/** The id of a new server record (an evidence record or an identity check). */
	int nextPk() {
		return ++lastPk;
	}

	/** A new open record of the user expecting that file; its object key is evidence/{userId}/{pkValue}/{fileName}. */
	public Evidence addRecord(UserRoutes.User user, String fileName, String fileHash, long fileSize) {
		int pk = nextPk();
		Evidence e = new Evidence(pk, user.userId, "evidence/" + user.userId + "/" + pk + "/" + fileName, fileHash,
				fileSize);
		e.fileName = fileName;
		e.groupId = pk;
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

	private void finish(Evidence e) {
		e.verificationState = 4;
		e.processStatus = 2;
		e.status = 0;
		server.area(FileRoutes.class).put(certificateKey(e), AuthRoutes.pdf("Evidence " + e.pkValue + " type " + e.type
				+ " " + e.fileName + " sha256 " + e.fileHash));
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

	private static List<Object> choices(String... pairs) {
		List<Object> list = new ArrayList<>();
		for (int i = 0; i < pairs.length; i += 2) {
			list.add(map("text", pairs[i], "value", pairs[i + 1]));
		}
		return list;
	}

	/**
	 * Web evidence (type 30001) or web screen video (30002, units = minutes) of the page at url: charged, recorded
	 * as paid, then the page is captured in the background.
	 */
	private Object web(StandInServer.Request r, String type, int units) {
		UserRoutes.User user = server.user(r);
		String name = r.param("name");
		String url = r.param("url");
		if (name == null || name.isEmpty() || url == null || url.isEmpty()) {
			throw fail(400, "请输入证据名称和网址");
		}
		PayRoutes.Entry charge = server.area(PayRoutes.class).charge(user, type, Math.max(1, units), name);
		Evidence e = addRecord(user, name + ".html", null, 0);
		e.type = Integer.parseInt(type);
		e.createTime = r.param("createTime") != null ? r.param("createTime") : r.param("serviceTime");
		e.url = url;
		e.remark = r.param("remark");
		e.recordType = r.param("recordType");
		e.liveTime = r.param("liveTime");
		e.charge = charge;
		e.paid = true;
		Thread capture = new Thread(() -> capture(user, e), "web-capture");
		capture.setDaemon(true);
		capture.start();
		return ok(map("pkValue", e.pkValue));
	}

	/**
	 * A de-identification submission (JSON {rightName, remark, files}): charged per file, then one finished record
	 * of type 20003 per file keeping its path and hashes, all in the group of the first.
	 */
	private Object tuomin(StandInServer.Request r) {
		UserRoutes.User user = server.user(r);
		com.alibaba.fastjson.JSONArray files = r.json == null ? null : r.json.getJSONArray("files");
		if (files == null || files.isEmpty()) {
			throw fail(400, "请选择文件");
		}
		for (int i = 0; i < files.size(); i++) {
			com.alibaba.fastjson.JSONObject f = files.getJSONObject(i);
			if (empty(f.getString("fileName")) || empty(f.getString("fileHash256")) || empty(f.getString("fileHash512"))) {
				throw fail(400, "缺少文件名称或哈希");
			}
		}
		String name = r.json.getString("rightName");
		PayRoutes.Entry charge = server.area(PayRoutes.class).charge(user, "20003", files.size(), name);
		List<Object> pkValues = new ArrayList<>();
		int group = 0;
		for (int i = 0; i < files.size(); i++) {
			com.alibaba.fastjson.JSONObject f = files.getJSONObject(i);
			Evidence e = addRecord(user, f.getString("fileName"), f.getString("fileHash256"), f.getLongValue("fileSize"));
			e.type = 20003;
			e.remark = r.json.getString("remark");
			e.clientFilePath = f.getString("clientFilePath");
			e.fileHash512 = f.getString("fileHash512");
			e.groupId = group = group == 0 ? e.pkValue : group;
			e.charge = charge;
			e.paid = true;
			finish(e);
			pkValues.add(e.pkValue);
		}
		server.area(MessageRoutes.class).add(user, "确权存证已提交", name + "：" + files.size() + "个文件", 1);
		return ok(map("pkValues", pkValues));
	}

	private static boolean empty(String text) {
		return text == null || text.isEmpty();
	}

	/** Stores the fetched page as the record's object (which finishes it); no page: the record fails, refunded. */
	private void capture(UserRoutes.User user, Evidence e) {
		byte[] page = fetch(e.url);
		synchronized (server) {
			if (records.get(e.pkValue) != e) {
				return;
			}
			if (page == null) {
				e.status = 3;
				e.processStatus = 3;
				server.area(PayRoutes.class).refund(user, e.charge);
				e.charge = null;
				return;
			}
			e.fileHash = ObjectStore.hash("SHA-256", page);
			e.fileSize = page.length;
			server.area(ObjectStore.class).put(e.objectKey, page, "text/html", 1);
		}
	}

	/** The page at an http(s) URL of a loopback host (10 s limit), or null; other hosts are never contacted. */
	private static byte[] fetch(String address) {
		try {
			URL url = new URL(address);
			String host = url.getHost().replaceAll("^\\[|]$", "");
			if (!url.getProtocol().matches("https?") || !(host.equalsIgnoreCase("localhost")
					|| host.matches("127(\\.\\d{1,3}){3}") || host.matches("(0:){7}1|::1"))) {
				return null;
			}
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setInstanceFollowRedirects(false);
			connection.setConnectTimeout(10_000);
			connection.setReadTimeout(10_000);
			try (InputStream in = connection.getInputStream()) {
				return connection.getResponseCode() == 200 ? in.readAllBytes() : null;
			}
		} catch (IOException | RuntimeException ex) {
			return null;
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
