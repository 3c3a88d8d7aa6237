// Part of the stand-in backend (StandInServer): identity checks, their result images and certificates, real-name state.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An identity check (face photo + name + ID number, charged as service 50006) names the object key of its result image
 * (auth/{id}/result-{id}.png; each check's files have names of their own). Its id is a server record id, of the
 * series the evidence records take theirs from (the app keys its downloads by it). The app stores the image there
 * and then submits its hash: when the stored image has that hash the check goes on the chain (bcStatus 3) and gets
 * its certificate. A real-name statement (signature + photo) puts the user's real-name state under review (3);
 * 1 = none.
 */
public final class AuthRoutes implements StandInServer.Area {
	public static final class Auth {
		public final int id;
		public final int userId;
		public final String resultKey;
		public final String createTime = now();
		public String authName;
		public String cardId;
		/** 3 passed; 1 the photo failed; 2 the name or ID number failed */
		public int authCode;
		public String saveTime;
		public String photoKey;
		public String remarks = "";
		public String resultHash;
		public String account;
		public String location;
		/** 1 recorded, 3 result image stored with the submitted hash */
		public int bcStatus = 1;

		Auth(int id, int userId) {
			this.id = id;
			this.userId = userId;
			resultKey = "auth/" + id + "/result-" + id + ".png";
		}
	}

	private final StandInServer server;
	private final Map<Integer, Auth> auths = new HashMap<>();
	private final Map<Integer, Integer> realNameStates = new HashMap<>();
	private int lastId;

	AuthRoutes(StandInServer server) {
		this.server = server;
		server.on("POST", "/api/auth/{id}/result", r -> {
			Auth a = auth(r);
			a.resultHash = r.param("fileHash");
			a.account = r.param("account");
			a.location = r.param("location");
			check(a);
			return ok(null);
		});
		server.on("POST", "/api/face/verify", r -> {
			UserRoutes.User user = server.user(r);
			if (!"auth".equals(r.param("purpose"))) {
				// the notarization's face checks: applicant, person asked, signer
				return server.area(NotaryRoutes.class).faceCheck(r);
			}
			String refId = r.param("refId");
			Auth a = refId == null || refId.isEmpty() ? null : auth(r, refId);
			server.area(PayRoutes.class).charge(user, "50006", 1, "身份核验");
			if (a == null) {
				a = addAuth(user);
			}
			StandInServer.Part photo = r.file("photo");
			a.authName = r.param("name");
			a.cardId = r.param("idCard");
			a.authCode = !isImage(photo) ? 1 : a.authName == null || a.authName.trim().isEmpty()
					|| !isIdNumber(a.cardId) ? 2 : 3;
			a.saveTime = now();
			if (photo != null) {
				a.photoKey = "auth/" + a.id + "/photo-" + a.id + ".jpg";
				server.area(FileRoutes.class).put(a.photoKey, photo.bytes);
			}
			String msg = a.authCode == 3 ? "核验通过" : a.authCode == 1 ? "照片不合格" : "姓名与身份证号核验不一致";
			return map("code", 200, "msg", msg, "message", msg, "datas", map("authCode", a.authCode, "saveTime",
					a.saveTime, "filePath", a.resultKey, "mobileAuthenticationId", a.id));
		});
		server.on("GET", "/api/auth/list", r -> {
			int userId = server.user(r).userId;
			List<Object> rows = new ArrayList<>();
			for (int id = lastId; id > 0; id--) {
				Auth a = auths.get(id);
				if (a != null && a.userId == userId) {
					rows.add(map("mobileAuthenticationId", a.id, "authName", a.authName, "authCode", a.authCode,
							"bcStatus", a.bcStatus, "createTime", a.createTime, "remarks", a.remarks));
				}
			}
			int size = Math.max(1, Integer.parseInt(r.param("pageSize")));
			int from = Math.min(rows.size(), (Math.max(1, Integer.parseInt(r.param("page"))) - 1) * size);
			return ok(rows.subList(from, Math.min(rows.size(), from + size)));
		});
		server.on("GET", "/api/auth/{id}/file", r -> {
			Auth a = auth(r);
			boolean result = server.area(ObjectStore.class).get(a.resultKey) != null;
			return ok(map("filePath", url(result ? a.resultKey : a.photoKey),
					"infoPath", a.bcStatus == 3 ? url(certificateKey(a)) : ""));
		});
		server.on("POST", "/api/auth/{id}/chain", r -> {
			Auth a = auth(r);
			check(a);
			if (a.bcStatus != 3) {
				throw fail(409, "核验结果文件未上传或校验不一致");
			}
			return ok(null);
		});
		server.on("POST", "/api/auth/{id}/remark", r -> {
			Auth a = auth(r);
			String remarks = r.param("remarks") == null ? "" : r.param("remarks");
			if (remarks.length() > 100) {
				throw fail(400, "备注不能超过100字");
			}
			a.remarks = remarks;
			return ok(null);
		});
		server.on("GET", "/api/evidence/{id}/certificate", r -> {
			if (!"4".equals(r.param("type"))) {
				throw fail(404, "证书不存在");
			}
			Auth a = auth(r);
			return ok(map("certificateUrl", server.baseUrl() + "/cert/4/" + a.id + ".html" + expiry()));
		});
		server.on("GET", "/cert/{type}/{id}.html", r -> {
			Auth a = "4".equals(r.param("type")) ? auths.get(Integer.valueOf(r.param("id"))) : null;
			if (a == null) {
				return new StandInServer.Reply(404, "text/plain", "no certificate".getBytes(StandardCharsets.UTF_8));
			}
			String page = "<html><head><meta charset=\"utf-8\"><title>身份核验证书</title></head>"
					+ "<body onload=\"window.android && android.toActivity('" + a.id + "')\"><h3>身份核验证书</h3>"
					+ "<p>编号：" + a.id + "</p><p>姓名：" + mask(a.authName, 1, 1) + "</p><p>身份证号："
					+ mask(a.cardId, 4, 4) + "</p><p>结果：" + (a.authCode == 3 ? "核验通过" : "核验失败")
					+ "</p><p>核验时间：" + a.saveTime + "</p><p>结果文件哈希：" + a.resultHash + "</p></body></html>";
			return new StandInServer.Reply(200, "text/html;charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
		});
		server.on("POST", "/api/user/realname/statement", r -> {
			UserRoutes.User user = server.user(r);
			StandInServer.Part sign = r.file("sign");
			StandInServer.Part photo = r.file("photo");
			if (!isImage(sign) || !isImage(photo)) {
				throw fail(400, "请上传签名和照片");
			}
			server.area(FileRoutes.class).put("realname/" + user.userId + "/sign.png", sign.bytes);
			server.area(FileRoutes.class).put("realname/" + user.userId + "/photo.jpg", photo.bytes);
			realNameStates.put(user.userId, 3);
			return ok(null);
		});
	}

	@Override
	public void reset() {
		auths.clear();
		realNameStates.clear();
		lastId = 0;
	}

	/** A new identity check of the user; its result key takes the image. */
	public Auth addAuth(UserRoutes.User user) {
		lastId = server.area(EvidenceRoutes.class).nextPk();
		Auth a = new Auth(lastId, user.userId);
		auths.put(a.id, a);
		server.area(ObjectStore.class).issue(a.resultKey, bytes -> {
		});
		return a;
	}

	public Auth auth(int id) {
		return auths.get(id);
	}

	/** 1 none, 2 verified, 3 under review, 4 failed. */
	public int realNameState(UserRoutes.User user) {
		return realNameStates.getOrDefault(user.userId, 1);
	}

	/** The office's review of the user's real name: verified (2) or failed (4). */
	public void review(UserRoutes.User user, boolean passed) {
		realNameStates.put(user.userId, passed ? 2 : 4);
	}

	/** The result image stored with the submitted hash puts the check on the chain, with its certificate. */
	public void check(Auth a) {
		ObjectStore.StoredObject image = server.area(ObjectStore.class).get(a.resultKey);
		if (a.bcStatus != 3 && image != null && ObjectStore.matches(image.bytes, a.resultHash)) {
			a.bcStatus = 3;
			String text = "Identity check " + a.id + " result " + a.authCode + " at " + a.saveTime + " sha256 "
					+ a.resultHash;
			server.area(FileRoutes.class).put(certificateKey(a), pdf(text));
		}
	}

	private static String certificateKey(Auth a) {
		return "auth/" + a.id + "/certificate-" + a.id + ".pdf";
	}

	/** The request's check ({id}); 404 when absent or another user's. */
	private Auth auth(StandInServer.Request r) {
		return auth(r, r.param("id"));
	}

	private Auth auth(StandInServer.Request r, String id) {
		Auth a = auths.get(Integer.valueOf(id));
		if (a == null || a.userId != server.user(r).userId) {
			throw fail(404, "核验记录不存在");
		}
		return a;
	}

	/** The file's URL (it carries a query, as the app's viewers expect), or "" without a key. */
	private String url(String key) {
		return key == null ? "" : server.baseUrl() + "/files/" + key + expiry();
	}

	private static String expiry() {
		return "?expires=" + (System.currentTimeMillis() / 1000 + 3600);
	}

	/** JPEG or PNG by its first bytes. */
	static boolean isImage(StandInServer.Part part) {
		byte[] b = part == null ? new byte[0] : part.bytes;
		return b.length > 4 && (b[0] == (byte) 0xFF && b[1] == (byte) 0xD8
				|| b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G');
	}

	/** 17 digits and the GB 11643 check character. */
	static boolean isIdNumber(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** Stars all but the first head and the last tail characters (short texts keep only the tail). */
	private static String mask(String text, int head, int tail) {
		if (text == null || text.length() <= tail) {
			return String.valueOf(text);
		}
		int keep = text.length() > head + tail ? head : 0;
		return text.substring(0, keep) + "*".repeat(text.length() - keep - tail) + text.substring(text.length() - tail);
	}

	/** A one-page PDF 1.4 with the text. */
	static byte[] pdf(String text) {
		String content = "BT /F1 10 Tf 40 800 Td (" + text.replaceAll("[()\\\\]", "") + ") Tj ET";
		String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R "
						+ "/Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = pdf.length();
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int xref = pdf.length();
		pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
		for (int offset : offsets) {
			pdf.append(String.format("%010d 00000 n \n", offset));
		}
		pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(xref).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.US_ASCII);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
