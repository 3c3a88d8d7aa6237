// Part of the stand-in backend (StandInServer): notarization applications, the documents to sign, the notary office
// and its notaries, the statement text, and the face checks of applicants.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * An application goes submitted (1) -> signed (2, every document to sign signed, or a signature sent with it) -> to
 * pay (3, accepted by the office with its fee) -> paid (4) -> certificate (5). It can be submitted again until paid.
 * Its documents are one-page PDFs made from its data, served at /files/notary/{pk}/{id}.pdf.
 */
public final class NotaryRoutes implements StandInServer.Area {
	public static final int SUBMITTED = 1, SIGNED = 2, TO_PAY = 3, PAID = 4, CERTIFICATE = 5;
	public static final String OFFICE = "广州互联网公证处";
	private static final String[] STATUS = {"", "已提交", "已签署", "待缴费", "已缴费", "已出证"};
	/** texts of notaryCertificateType (1..3), notaryCertificateUse (1..3); the kind and matter of every application */
	private static final String[] TYPES = {"", "下载电子件", "邮寄", "到公证处领取"};
	private static final String[] USES = {"", "诉讼使用", "非诉讼使用", "其他"};
	private static final String KIND = "保全证据公证", MATTER = "电子数据证据保全";
	private static final Object[][] OFFICE_USERS = {{1, "张明"}, {2, "王芳"}, {3, "李强"}};
	/** code, title, title in the PDF; the last one is only read, not signed */
	private static final String[][] DOCS = {{"DZZJBQGZ_SLTZDHZ", "受理通知单回执", "Acceptance receipt"},
			{"DZZJBQGZ_SLGZS", "公证申请书", "Application for notarization"},
			{"DZZJBQGZ_GZS", "公证告知书", "Notice to the applicant"}};

	public static final class Doc {
		public final int id;
		public final String code;
		public final String templateName;
		final String title;
		public boolean signed;

		Doc(int id, String[] doc) {
			this.id = id;
			code = doc[0];
			templateName = doc[1];
			title = doc[2];
		}
	}

	public static final class Notary {
		public final String pkValue;
		public final int userId;
		public final String evidenceCode;
		public final String createTime = now();
		/** every field sent with the application (last submission) */
		public final Map<String, String> fields = new HashMap<>();
		public final List<Doc> docs = new ArrayList<>();
		public int status;
		public long fee;
		public String updateTime;
		public String requestName;
		public String requestCardId;
		public String signFaceKey;

		Notary(String pkValue, int userId, String evidenceCode) {
			this.pkValue = pkValue;
			this.userId = userId;
			this.evidenceCode = evidenceCode;
		}
	}

	private static final class Face {
		final int userId;
		final String name;
		final String idCard;

		Face(int userId, String name, String idCard) {
			this.userId = userId;
			this.name = name;
			this.idCard = idCard;
		}
	}

	private final StandInServer server;
	private final Map<String, Notary> notaries = new LinkedHashMap<>();
	private final Map<String, Face> faces = new HashMap<>();
	/** userId -> {company name, company address}: the account is a company's */
	private final Map<Integer, String[]> companies = new HashMap<>();
	private int lastId;

	NotaryRoutes(StandInServer server) {
		this.server = server;
		server.on("GET", "/api/notary/account", r -> {
			UserRoutes.User user = server.user(r);
			String[] company = companies.getOrDefault(user.userId, new String[]{"", ""});
			return ok(map("requestRealName", company[0], "requestAddress", company[1], "requestPhoneNum",
					user.account, "requestEmail", "", "officeUserList", JSON.toJSONString(officeUsers())));
		});
		server.on("GET", "/api/notary/users", r -> {
			server.user(r);
			return ok(officeUsers());
		});
		server.on("GET", "/api/notary/statement", r -> {
			UserRoutes.User user = server.user(r);
			String name = companies.containsKey(user.userId) ? companies.get(user.userId)[0] : user.account;
			return ok(map("text", "本人（" + name + "）自愿向" + OFFICE + "申请办理保全证据公证，保证所提交的材料真实、合法、有效，"
					+ "如有虚假，愿承担相应的法律责任。\n申请日期：" + now().substring(0, 10)));
		});
		server.on("POST", "/api/notary/apply", r -> {
			UserRoutes.User user = server.user(r);
			String source = r.param("pkValue");
			for (Notary n : notaries.values()) {
				if (source != null && !source.isEmpty() && source.equals(n.fields.get("pkValue"))
						&& n.userId == user.userId && n.status < CERTIFICATE) {
					throw fail(503, "该证据已提交公证申请");
				}
			}
			lastId++;
			Notary n = new Notary(String.valueOf(lastId), user.userId,
					"GZ" + now().substring(0, 10).replace("-", "") + String.format("%04d", lastId));
			submit(n, r);
			notaries.put(n.pkValue, n);
			return submitted(user, n);
		});
		server.on("POST", "/api/notary/{pk}/reapply", r -> {
			Notary n = notary(r);
			if (n.status >= PAID) {
				throw fail(503, "已支付，不能修改");
			}
			String source = n.fields.get("pkValue");
			n.fields.clear();
			n.fee = 0;
			submit(n, r);
			n.fields.put("pkValue", source);
			return submitted(server.user(r), n);
		});
		server.on("GET", "/api/notary/list", r -> {
			int userId = server.user(r).userId;
			List<Object> rows = new ArrayList<>();
			for (Notary n : notaries.values()) {
				if (n.userId == userId) {
					rows.add(0, row(n));
				}
			}
			return ok(rows);
		});
		server.on("GET", "/api/notary/{pk}/sign-files", r -> {
			Notary n = notary(r);
			List<Object> rows = new ArrayList<>();
			for (Doc d : n.docs) {
				rows.add(map("id", d.id, "code", d.code, "templateName", d.templateName, "path",
						server.baseUrl() + "/files/" + docKey(n, d)));
			}
			return ok(rows);
		});
		server.on("POST", "/api/notary/{pk}/sign", r -> {
			Notary n = notary(r);
			StandInServer.Part signature = r.file("signature");
			if (!AuthRoutes.isImage(signature)) {
				throw fail(400, "请上传签名");
			}
			List<Doc> signing = new ArrayList<>();
			for (String id : String.valueOf(r.param("signFileIds")).split(",")) {
				Doc doc = n.docs.stream().filter(d -> String.valueOf(d.id).equals(id.trim())).findFirst()
						.orElseThrow(() -> fail(400, "文件不属于该公证申请"));
				signing.add(doc);
			}
			server.area(FileRoutes.class).put("notary/" + n.pkValue + "/signature.png", signature.bytes);
			for (Doc doc : signing) {
				doc.signed = true;
				writeDoc(n, doc, ObjectStore.hash("SHA-256", signature.bytes));
			}
			if (n.status == SUBMITTED && n.docs.stream().allMatch(d -> d.signed || isReadOnly(d))) {
				n.status = SIGNED;
			}
			return ok(null);
		});
		server.on("GET", "/api/notary/{pk}/detail", r -> {
			Map<String, Object> row = row(notary(r));
			return ok(map("notarizationName", row.get("notarName"), "evidenceCode", row.get("evidenceCode"), "notarial",
					OFFICE, "userRegisterName", row.get("requestName"), "recipientTypeToString", row.get("receiver")
					+ "领取", "proxyName", row.get("receiverName"), "createTime", row.get("createTime"),
					"notarizationTypeToString", MATTER, "notaryCertificateUseToString", row.get("notaryUse"),
					"notaryCertificateTypeToString", row.get("notaryCertificateType"), "updateaTime", row.get("acceptDate"),
					"notaryNotariesName", row.get("notaryNotariesName"), "statusToString", row.get("statusText")));
		});
		// each evidence file of the application: its notarized PDF and its evidence preservation certificate
		server.on("GET", "/api/notary/{pk}/files", r -> {
			Notary n = notary(r);
			JSONArray files = JSON.parseArray(n.fields.getOrDefault("files", "[]"));
			List<Object> rows = new ArrayList<>();
			for (int i = 0; files != null && i < files.size(); i++) {
				int id = files.getJSONObject(i).getIntValue("id");
				String path = String.valueOf(files.getJSONObject(i).get("filePath"));
				EvidenceRoutes.Evidence e = server.area(EvidenceRoutes.class).record(id);
				String name = e != null ? e.fileName : path.substring(path.lastIndexOf('/') + 1);
				String key = "notary/" + n.pkValue + "/" + id;
				String text = " / " + name + " / " + n.evidenceCode + " / sha256 " + (e != null ? e.fileHash : "");
				server.area(FileRoutes.class).put(key + "-file.pdf", AuthRoutes.pdf("Notarized file" + text));
				server.area(FileRoutes.class).put(key + "-cert.pdf", AuthRoutes.pdf("Evidence preservation certificate" + text));
				rows.add(map("dataRightId", id, "download", false, "fileName", name, "pdfPath", server.baseUrl()
						+ "/files/" + key + "-file.pdf", "infoPath", server.baseUrl() + "/files/" + key + "-cert.pdf"));
			}
			return ok(rows);
		});
	}

	@Override
	public void reset() {
		notaries.clear();
		faces.clear();
		companies.clear();
		lastId = 0;
	}

	/** The account becomes a company's (name and address): it applies with its legal person's data. */
	public void setCompany(UserRoutes.User user, String name, String address) {
		companies.put(user.userId, new String[]{name, address});
	}

	public Notary notary(String pkValue) {
		return notaries.get(pkValue);
	}

	/** The office accepts a signed application: it is to be paid, the fee being the price per copy. */
	public void accept(Notary n) {
		if (n.status != SIGNED) {
			throw new IllegalStateException("not signed: " + n.status);
		}
		n.fee = (Long) PayRoutes.PRICES.get("70000")[0] * Integer.parseInt(n.fields.get("fenshu"));
		n.status = TO_PAY;
		n.updateTime = now();
	}

	/**
	 * A face check of an applicant (purpose info), a person asked (ask) or a signer (sign, refId = the application):
	 * the photo must be a JPEG/PNG and the name and ID number valid; datas {filePath} names the photo.
	 */
	Object faceCheck(StandInServer.Request r) {
		UserRoutes.User user = server.user(r);
		StandInServer.Part photo = r.file("photo");
		String name = r.param("name");
		String idCard = r.param("idCard");
		if (!AuthRoutes.isImage(photo)) {
			throw fail(400, "人脸照片不合格");
		}
		if (name == null || name.trim().isEmpty() || !AuthRoutes.isIdNumber(idCard)) {
			throw fail(400, "姓名与身份证号核验不一致");
		}
		Notary n = "sign".equals(r.param("purpose")) ? notary(r, r.param("refId")) : null;
		String key = "face/" + user.userId + "/" + UUID.randomUUID() + ".jpg";
		server.area(FileRoutes.class).put(key, photo.bytes);
		faces.put(key, new Face(user.userId, name.trim(), idCard));
		if (n != null) {
			n.signFaceKey = key;
		}
		return ok(map("filePath", key));
	}

	/** Takes the application's fields and files; 400 when the receiver, a phone or the copies are missing. */
	private void submit(Notary n, StandInServer.Request r) {
		String copies = r.param("fenshu");
		if (r.param("receiverName") == null || r.param("receiverName").trim().isEmpty()) {
			throw fail(400, "请填写领取人姓名");
		}
		if (!AuthRoutes.isIdNumber(r.param("receiverCardId"))) {
			throw fail(400, "领取人身份证号不正确");
		}
		if (empty(r.param("applyPhoneNumber")) && empty(r.param("receiverPhoneNum"))) {
			throw fail(400, "请填写手机号");
		}
		if (copies == null || !copies.matches("\\d{1,4}") || Integer.parseInt(copies) < 1) {
			throw fail(400, "公证书份数不正确");
		}
		n.fields.putAll(r.params);
		n.fields.remove("pk");
		Face face = faces.get(String.valueOf(r.param("infoLiveBodyPath")));
		boolean self = "1".equals(r.param("receiver"));
		n.requestName = face != null && face.userId == n.userId ? face.name : self ? r.param("receiverName") : "";
		n.requestCardId = face != null && face.userId == n.userId ? face.idCard : self ? r.param("receiverCardId") : "";
		for (String part : new String[]{"sign", "video"}) {
			if (r.file(part) != null) {
				server.area(FileRoutes.class).put("notary/" + n.pkValue + "/" + part, r.file(part).bytes);
			}
		}
		// a signature sent with the application signs its documents
		boolean signed = AuthRoutes.isImage(r.file("sign"));
		n.docs.clear();
		for (String[] doc : DOCS) {
			Doc d = new Doc(n.docs.size() + 1 + Integer.parseInt(n.pkValue) * 10, doc);
			d.signed = signed && !isReadOnly(d);
			n.docs.add(d);
			writeDoc(n, d, signed ? ObjectStore.hash("SHA-256", r.file("sign").bytes) : "");
		}
		n.status = signed ? SIGNED : SUBMITTED;
		n.updateTime = now();
	}

	/** The answer to a submission; the user gets a message too. */
	private Object submitted(UserRoutes.User user, Notary n) {
		String msg = "您的公证申请已提交，编号" + n.evidenceCode;
		server.area(MessageRoutes.class).add(user, "公证申请已提交", msg, 1);
		return map("code", 200, "msg", msg, "message", msg, "datas", map("pkValue", n.pkValue));
	}

	/** A row of the user's list: what the progress screen and the resubmission form show. */
	private Map<String, Object> row(Notary n) {
		JSONArray files = JSON.parseArray(n.fields.getOrDefault("files", "[]"));
		long size = 0;
		for (int i = 0; files != null && i < files.size(); i++) {
			byte[] bytes = server.area(FileRoutes.class).get(String.valueOf(files.getJSONObject(i).get("filePath")));
			size += bytes == null ? 0 : bytes.length;
		}
		return map("pkValue", n.pkValue, "notarName", n.fields.get("notarName"), "evidenceCode", n.evidenceCode,
				"status", n.status, "statusText", STATUS[n.status], "createTime", n.createTime, "updateTime",
				n.updateTime, "notarOfficeName", OFFICE, "requestName", n.requestName, "requestCardId",
				n.requestCardId, "receiver", "1".equals(n.fields.get("receiver")) ? "本人" : "他人", "receiverName",
				n.fields.get("receiverName"), "receiverCardId", n.fields.get("receiverCardId"), "fenshu",
				n.fields.get("fenshu"), "fileMount", files == null ? 0 : files.size(), "fileSize", size, "fee", n.fee,
				"money", BigDecimal.valueOf(n.fee, 2).toPlainString(), "notarNum", n.evidenceCode, "acceptDate",
				n.status >= TO_PAY ? n.updateTime : "", "notaryEreceiverName", n.status >= TO_PAY ? OFFICE_USERS[0][1] : "",
				"notaryType", KIND, "notaryItem", MATTER, "userMobile", empty(n.fields.get("applyPhoneNumber"))
				? n.fields.get("receiverPhoneNum") : n.fields.get("applyPhoneNumber"), "notaryNotariesName",
				officeUser(n.fields.get("notaryUserId")), "notaryCertificateType", text(TYPES,
				n.fields.get("notaryCertificateType")), "notaryUse", text(USES, n.fields.get("notaryCertificateUse")));
	}

	private void writeDoc(Notary n, Doc d, String signatureHash) {
		String text = d.title + " / " + n.evidenceCode
				+ " / applicant ID " + n.requestCardId + " / copies " + n.fields.get("fenshu") + " / "
				+ (signatureHash.isEmpty() ? "not signed" : "signed, signature sha256 " + signatureHash);
		server.area(FileRoutes.class).put(docKey(n, d), AuthRoutes.pdf(text));
	}

	private static String docKey(Notary n, Doc d) {
		return "notary/" + n.pkValue + "/" + d.id + ".pdf";
	}

	private static boolean isReadOnly(Doc d) {
		return d.code.equals(DOCS[DOCS.length - 1][0]);
	}

	/** The request's application ({pk}); 404 when absent or another user's. */
	private Notary notary(StandInServer.Request r) {
		return notary(r, r.param("pk"));
	}

	private Notary notary(StandInServer.Request r, String pk) {
		Notary n = notaries.get(String.valueOf(pk));
		if (n == null || n.userId != server.user(r).userId) {
			throw fail(404, "公证申请不存在");
		}
		return n;
	}

	private static List<Object> officeUsers() {
		List<Object> users = new ArrayList<>();
		for (Object[] u : OFFICE_USERS) {
			users.add(map("id", u[0], "name", u[1]));
		}
		return users;
	}

	private static String officeUser(String id) {
		for (Object[] u : OFFICE_USERS) {
			if (String.valueOf(u[0]).equals(id)) {
				return (String) u[1];
			}
		}
		return "";
	}

	/** The text of a choice (1..); "" when none. */
	private static String text(String[] texts, String choice) {
		return choice != null && choice.matches("[1-9]") && Integer.parseInt(choice) < texts.length
				? texts[Integer.parseInt(choice)] : "";
	}

	private static boolean empty(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
