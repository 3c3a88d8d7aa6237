// Part of the stand-in backend (StandInServer): users, login tokens, SMS codes and the RSA transport key.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

/**
 * Accounts are phone numbers; passwords are kept as the lowercase hex MD5 the app sends. SMS codes (type "1"
 * register, "2" password reset, "3" binding a phone or e-mail address, sent to that address) are 6 digits, valid 5 minutes, one per phone per 60 s, used once.
 */
public final class UserRoutes implements StandInServer.Area {
	public static final class User {
		public final int userId;
		public final String account;
		public String passwordMd5;
		public String token;
		public String nickName;
		/** The stored head picture's key in FileRoutes, or null. */
		public String headKey;
		public String bindedMobile;
		public String bindedEmail;
		/** 1 none, 2 verified (no company check is offered here). */
		public int enterpriseRealNameState = 1;
		public String isChild = "0";

		User(int userId, String account, String passwordMd5) {
			this.userId = userId;
			this.account = account;
			this.passwordMd5 = passwordMd5;
		}
	}

	private static final class Sms {
		final String type;
		final String code;
		final long sentAt = System.currentTimeMillis();

		Sms(String type, String code) {
			this.type = type;
			this.code = code;
		}
	}

	private final Map<String, User> users = new HashMap<>();
	private final Map<String, Sms> sms = new HashMap<>();
	private final SecureRandom random = new SecureRandom();
	private final KeyPair transportKey;
	/** Each user's key pair for signing evidence records, by its id (rsaId = userId). */
	private final Map<Integer, KeyPair> signingKeys = new HashMap<>();
	private int lastUserId;

	UserRoutes(StandInServer server) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			transportKey = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		server.on("GET", "/api/security/pubkey", r -> ok(map("encryptPubKey",
				Base64.getEncoder().encodeToString(transportKey.getPublic().getEncoded()))));
		server.on("POST", "/api/sms/code", r -> sendCode(r.param("type"), r.param("phone")));
		server.on("POST", "/api/user/password/reset", r -> {
			String account = decrypt(r.param("account"));
			String password = decrypt(r.param("password"));
			useCode(account, "2", r.param("code"));
			users.get(account).passwordMd5 = password.toLowerCase();
			return ok(null);
		});
		server.on("POST", "/api/user/login", r -> {
			User user = users.get(r.param("account"));
			if (user == null || !user.passwordMd5.equalsIgnoreCase(String.valueOf(r.param("password")))) {
				throw fail(403, "账号或密码错误");
			}
			return ok(map("token", login(user), "userId", user.userId, "userAccount", user.account));
		});
		server.on("POST", "/api/user/register", r -> {
			String account = r.param("account");
			if (users.containsKey(account)) {
				throw fail(409, "该手机号已注册");
			}
			if (r.param("password") == null || r.param("password").isEmpty()) {
				throw fail(400, "密码不能为空");
			}
			useCode(account, "1", r.param("code"));
			User user = addUser(account, r.param("password"));
			return ok(map("userId", user.userId, "userAccount", user.account));
		});
		server.on("GET", "/api/user/profile", r -> {
			User user = server.user(r);
			return ok(map("userId", user.userId, "userAccount", user.account,
					"accountBalance", server.area(PayRoutes.class).balance(user),
					"realNameState", server.area(AuthRoutes.class).realNameState(user),
					"nickName", user.nickName, "headPortraitPath", user.headKey == null ? "" : server.baseUrl()
							+ "/files/" + user.headKey, "bindedMobile", user.bindedMobile, "bindedEmail", user.bindedEmail,
					"enterpriseRealNameState", user.enterpriseRealNameState, "isChild", user.isChild, "publicKey",
					Base64.getEncoder().encodeToString(signingKey(user).getPublic().getEncoded())));
		});
		server.on("POST", "/api/user/nickname", r -> {
			User user = server.user(r);
			String nickname = r.param("nickname");
			if (nickname == null || nickname.trim().isEmpty() || nickname.length() > 20) {
				throw fail(400, "昵称须为1-20个字");
			}
			user.nickName = nickname;
			return ok(map("nickName", nickname));
		});
		server.on("POST", "/api/user/head/upload", r -> {
			User user = server.user(r);
			byte[] image;
			try {
				image = Base64.getMimeDecoder().decode(String.valueOf(r.param("image")));
			} catch (IllegalArgumentException e) {
				image = new byte[0];
			}
			boolean jpeg = image.length > 2 && (image[0] & 0xff) == 0xff && (image[1] & 0xff) == 0xd8;
			boolean png = image.length > 4 && image[0] == (byte) 0x89 && image[1] == 'P' && image[2] == 'N';
			if (!jpeg && !png) {
				throw fail(400, "图片格式不正确");
			}
			String key = "head/" + user.userId + "/" + UUID.randomUUID() + ".jpg";
			server.area(FileRoutes.class).put(key, image);
			return ok(map("fileUrl", server.baseUrl() + "/files/" + key));
		});
		server.on("POST", "/api/user/head", r -> {
			User user = server.user(r);
			String key = String.valueOf(r.param("fileUrl")).replaceFirst("^.*/files/", "");
			if (!key.startsWith("head/" + user.userId + "/") || server.area(FileRoutes.class).get(key) == null) {
				throw fail(404, "图片不存在");
			}
			user.headKey = key;
			return ok(map("headPortraitPath", server.baseUrl() + "/files/" + key));
		});
		server.on("POST", "/api/user/mobile", r -> {
			User user = server.user(r);
			String mobile = r.param("mobile");
			for (User other : users.values()) {
				if (other != user && mobile != null && mobile.equals(other.bindedMobile)) {
					throw fail(409, "该手机号已被绑定");
				}
			}
			useCode(mobile, "3", r.param("code"));
			user.bindedMobile = mobile;
			return ok(map("bindedMobile", mobile));
		});
		server.on("POST", "/api/user/email", r -> {
			User user = server.user(r);
			String email = r.param("email");
			for (User other : users.values()) {
				if (other != user && email != null && email.equals(other.bindedEmail)) {
					throw fail(409, "该邮箱已被绑定");
				}
			}
			useCode(email, "3", r.param("code"));
			user.bindedEmail = email;
			return ok(map("bindedEmail", email));
		});
		server.on("GET", "/_stub/sms", r -> {
			String code = lastSms(r.param("phone"));
			if (code == null) {
				throw fail(404, "没有验证码");
			}
			return ok(map("code", code));
		});
	}

	@Override
	public void reset() {
		users.clear();
		sms.clear();
		signingKeys.clear();
		lastUserId = 0;
	}

	/** The user's signing key pair (made on first use); its id is the userId. */
	public KeyPair signingKey(User user) {
		return signingKeys.computeIfAbsent(user.userId, id -> {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(2048);
				return generator.generateKeyPair();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The signing key pair of that id, or null. */
	public KeyPair signingKey(int rsaId) {
		return signingKeys.get(rsaId);
	}

	public User addUser(String account, String passwordMd5) {
		User user = new User(++lastUserId, account, passwordMd5.toLowerCase());
		users.put(account, user);
		return user;
	}

	public User user(String account) {
		return users.get(account);
	}

	/** A new token for the user (the old one stops working). */
	public String login(User user) {
		user.token = String.format("%032x", new BigInteger(128, random));
		return user.token;
	}

	User byToken(String token) {
		if (token == null || token.isEmpty()) {
			return null;
		}
		for (User user : users.values()) {
			if (token.equals(user.token)) {
				return user;
			}
		}
		return null;
	}

	/** The last code sent to the phone and not yet used, or null. */
	public String lastSms(String phone) {
		Sms last = sms.get(phone);
		return last == null ? null : last.code;
	}

	private Object sendCode(String type, String phone) {
		if (phone == null || phone.isEmpty()) {
			throw fail(400, "手机号不能为空");
		}
		if ("3".equals(type) && !phone.matches("1\\d{10}|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw fail(400, "手机号或邮箱格式不正确");
		}
		if (!"1".equals(type) && !"2".equals(type) && !"3".equals(type)) {
			throw fail(400, "未知的验证码类型");
		}
		if ("2".equals(type) && !users.containsKey(phone)) {
			throw fail(404, "该手机号未注册");
		}
		if ("1".equals(type) && users.containsKey(phone)) {
			throw fail(409, "该手机号已注册");
		}
		Sms last = sms.get(phone);
		if (last != null && System.currentTimeMillis() - last.sentAt < 60_000) {
			throw fail(429, "发送过于频繁");
		}
		sms.put(phone, new Sms(type, String.format("%06d", random.nextInt(1_000_000))));
		return ok(null);
	}

	private void useCode(String phone, String type, String code) {
		Sms last = sms.get(phone);
		if (last == null || !last.type.equals(type) || !last.code.equals(code)
				|| System.currentTimeMillis() - last.sentAt > 5 * 60_000) {
			throw fail(403, "验证码错误");
		}
		sms.remove(phone);
	}

	/** RSA/ECB/PKCS1 with the transport key; Base64 with or without line breaks. */
	private String decrypt(String text) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, transportKey.getPrivate());
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw fail(400, "参数无法解密");
		}
	}
}
