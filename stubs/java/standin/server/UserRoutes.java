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

import javax.crypto.Cipher;

/**
 * Accounts are phone numbers; passwords are kept as the lowercase hex MD5 the app sends. SMS codes (type "1"
 * register, "2" password reset) are 6 digits, valid 5 minutes, one per phone per 60 s, used once.
 */
public final class UserRoutes implements StandInServer.Area {
	public static final class User {
		public final int userId;
		public final String account;
		public String passwordMd5;
		public String token;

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
					"realNameState", server.area(AuthRoutes.class).realNameState(user)));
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
		if (!"1".equals(type) && !"2".equals(type)) {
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
