// Part of the stand-in backend (StandInServer): account money - balance, prices, packages, orders and the ledgers.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Money is kept in fen. Every account starts at zero: only the test controls credit it (/_stub/recharge) or mark an
 * order paid (/_stub/orders/{orderNo}/paid, the payment notify WeChat/Alipay would send). Balance and IPX payments
 * are real deductions. Other areas charge services with charge(user, type, units, name) and give money back with
 * refund(user, entry).
 */
public final class PayRoutes implements StandInServer.Area {
	/** Price (fen per unit) and product name of each service type. */
	static final Map<String, Object[]> PRICES = new HashMap<>();
	/** Packages on sale: number -> name, business type, uses, price (fen), valid days. */
	static final Map<String, Object[]> PACKAGES = new HashMap<>();
	/** IPX tokens per yuan. */
	static final int IPX_RATIO = 1;

	static {
		String[][] prices = {{"50001", "100", "拍照取证"}, {"50002", "100", "录音取证"}, {"50003", "100", "录像取证"},
				{"50004", "100", "通话取证"}, {"50005", "100", "录屏取证"}, {"50006", "200", "身份核验"},
				{"30001", "100", "网页取证"}, {"30002", "100", "网页视频取证"}, {"20003", "100", "确权存证"},
				{"70000", "10000", "申请公证"}};
		for (String[] p : prices) {
			PRICES.put(p[0], new Object[]{Long.parseLong(p[1]), p[2]});
		}
		PACKAGES.put("PKG50001", new Object[]{"拍照取证套餐", "50001", 10, 1000L, 365});
	}

	public static final class Order {
		public final String orderNo;
		final int userId;
		/** recharge, package, contract, notary (ref = the application) */
		final String kind;
		/** "0" test credit, "1" Alipay, "6" WeChat, "4" WeChat mini program, "balance", "ipx" */
		final String payMethod;
		final long fen;
		final String ref;
		final int sum;
		final String date = now();
		public boolean paid;

		Order(String orderNo, int userId, String kind, String payMethod, long fen, String ref, int sum) {
			this.orderNo = orderNo;
			this.userId = userId;
			this.kind = kind;
			this.payMethod = payMethod;
			this.fen = fen;
			this.ref = ref;
			this.sum = sum;
		}

		boolean external() {
			return payMethod.equals("1") || payMethod.equals("6");
		}
	}

	/** A ledger line; consumeType "1" charge, "2" refund. */
	public static final class Entry {
		public String date = now();
		final long fen;
		final String evidenceType;
		final String consumeType;
		final String evidenceName;
		final String productName;
		final Holding holding;
		final int units;

		Entry(long fen, String evidenceType, String consumeType, String evidenceName, String productName,
				Holding holding, int units) {
			this.fen = fen;
			this.evidenceType = evidenceType;
			this.consumeType = consumeType;
			this.evidenceName = evidenceName;
			this.productName = productName;
			this.holding = holding;
			this.units = units;
		}
	}

	static final class Holding {
		final String name;
		final String businessType;
		final int total;
		int used;
		final String expiry;
		final long expiresAt;

		Holding(String name, String businessType, int total, int validDays) {
			this.name = name;
			this.businessType = businessType;
			this.total = total;
			expiresAt = System.currentTimeMillis() + validDays * 86_400_000L;
			expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(expiresAt));
		}
	}

	static final class Account {
		long balance;
		long ipx;
		final List<Entry> ledger = new ArrayList<>();
		final List<Holding> holdings = new ArrayList<>();
	}

	private final StandInServer server;
	private final Map<Integer, Account> accounts = new HashMap<>();
	private final List<Order> orders = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private final byte[] payKey = new byte[32];
	private int lastOrder;

	PayRoutes(StandInServer server) {
		this.server = server;
		random.nextBytes(payKey);
		server.on("GET", "/api/account/consumptions", r -> {
			List<Object> rows = new ArrayList<>();
			for (Entry e : newestFirst(account(server.user(r)).ledger)) {
				rows.add(map("date", e.date, "amount", yuan(e.fen), "evidenceType", e.evidenceType,
						"consumeType", e.consumeType, "evidenceName", e.evidenceName, "productName", e.productName));
			}
			return ok(page(rows, r));
		});
		server.on("GET", "/api/account/recharges", r -> {
			int userId = server.user(r).userId;
			List<Object> rows = new ArrayList<>();
			for (Order o : newestFirst(orders)) {
				if (o.userId == userId && (o.kind.equals("recharge") || o.external() && o.paid)) {
					rows.add(map("orderNo", o.orderNo, "amount", yuan(o.fen), "payType", o.payMethod,
							"status", o.paid ? 1 : 0, "date", o.date));
				}
			}
			return ok(page(rows, r));
		});
		server.on("GET", "/api/user/products", r -> {
			List<Object> rows = new ArrayList<>();
			for (Holding h : newestFirst(account(server.user(r)).holdings)) {
				rows.add(map("packageName", h.name, "totalCount", h.total, "remainCount", h.total - h.used,
						"expiryDate", h.expiry));
			}
			return ok(rows);
		});
		server.on("POST", "/api/order/package", r -> {
			UserRoutes.User user = server.user(r);
			boolean ipx = "2".equals(r.param("payMethod"));
			long fen = fen(r.param("amount")) / (ipx ? IPX_RATIO : 1);
			String packageNumber = r.param("packageNumber");
			int sum = count(r.param("sum"));
			if (fen != packagePrice(packageNumber, sum)) {
				throw fail(400, "支付金额不正确");
			}
			Account account = account(user);
			if ((ipx ? account.ipx : account.balance) < fen) {
				return ok(map("status", 1, "showText", ipx ? "IPX余额不足" : "余额不足"));
			}
			Order order = newOrder(user, "package", ipx ? "ipx" : "balance", fen, packageNumber, sum);
			if (ipx) {
				account.ipx -= fen;
			} else {
				account.balance -= fen;
			}
			markPaid(order.orderNo);
			return ok(map("status", 0, "showText", "支付成功", "orderNo", order.orderNo));
		});
		server.on("POST", "/api/order/prepay", r -> {
			UserRoutes.User user = server.user(r);
			long fen = fen(r.param("amount"));
			String method = r.param("payMethod");
			Order order;
			if ("1".equals(r.param("orderType"))) {
				if (fen <= 0) {
					throw fail(400, "请输入充值金额");
				}
				order = newOrder(user, "recharge", method, fen, null, 0);
			} else {
				int sum = count(r.param("sum"));
				if (fen != packagePrice(r.param("packageNumber"), sum)) {
					throw fail(400, "支付金额不正确");
				}
				order = newOrder(user, "package", method, fen, r.param("packageNumber"), sum);
			}
			return ok(sdkOrder(order, method));
		});
		server.on("POST", "/api/order/contract", r -> {
			UserRoutes.User user = server.user(r);
			long fen = fen(r.param("amount"));
			String payType = r.param("payType");
			if (fen <= 0 || r.param("cid") == null) {
				throw fail(400, "合同或金额不正确");
			}
			if ("1".equals(payType)) {
				Account account = account(user);
				if (account.balance < fen) {
					return ok(map("status", 1, "showText", "余额不足"));
				}
				account.balance -= fen;
				markPaid(newOrder(user, "contract", "balance", fen, r.param("title"), 0).orderNo);
				return ok(map("status", 0, "showText", "支付成功"));
			}
			String method = "2".equals(payType) ? "6" : "3".equals(payType) ? "1" : null;
			if (method == null) {
				throw fail(400, "不支持的支付方式");
			}
			return ok(sdkOrder(newOrder(user, "contract", method, fen, r.param("title"), 0), method));
		});
		// the fee of an application the office accepted, paid in the WeChat mini program (userName = its original id)
		server.on("POST", "/api/order/notary", r -> {
			UserRoutes.User user = server.user(r);
			NotaryRoutes.Notary n = server.area(NotaryRoutes.class).notary(r.param("notaryId"));
			if (n == null || n.userId != user.userId || !"70000".equals(r.param("productCode"))) {
				throw fail(404, "公证申请不存在");
			}
			if (n.status != NotaryRoutes.TO_PAY) {
				throw fail(503, "该公证申请不在待缴费状态");
			}
			if (fen(r.param("money")) != n.fee) {
				throw fail(400, "支付金额不正确");
			}
			return ok(map("orderNo", newOrder(user, "notary", "4", n.fee, n.pkValue, 1).orderNo, "userName",
					"gh_standin0000", "serviceName", PRICES.get("70000")[1]));
		});
		server.on("POST", "/_stub/recharge", r -> {
			UserRoutes.User user = server.area(UserRoutes.class).user(r.param("account"));
			if (user == null) {
				throw fail(404, "没有该用户");
			}
			return ok(map("orderNo", recharge(user, Long.parseLong(r.param("amount"))).orderNo));
		});
		server.on("POST", "/_stub/orders/{orderNo}/paid", r -> {
			markPaid(r.param("orderNo"));
			return ok(null);
		});
		server.on("GET", "/api/account/status", r -> {
			UserRoutes.User user = server.user(r);
			Account account = account(user);
			Object[] price = PRICES.get(r.param("type"));
			if (price == null) {
				return ok(map("status", 0, "code", 409, "showText", "暂不支持该业务", "accountBalance", account.balance));
			}
			int units = Math.max(1, count(r.param("count")));
			long fen = (Long) price[0] * units;
			boolean fromPackage = false;
			for (Holding h : account.holdings) {
				fromPackage |= h.businessType.equals(r.param("type")) && h.expiresAt > System.currentTimeMillis()
						&& h.total - h.used >= units;
			}
			if (!fromPackage && account.balance < fen) {
				return ok(map("status", 0, "code", 309, "showText", "余额不足，当前余额" + yuan(account.balance),
						"accountBalance", account.balance));
			}
			return ok(map("status", 1, "code", 200, "showText", "本次保全将扣除" + (fromPackage ? units + "次套餐"
					: yuan(fen)) + "，账户余额" + yuan(account.balance), "accountBalance", account.balance,
					"servesTime", System.currentTimeMillis(), "rsaId", user.userId, "privateKey", Base64.getEncoder()
					.encodeToString(server.area(UserRoutes.class).signingKey(user).getPrivate().getEncoded())));
		});
	}

	@Override
	public void reset() {
		accounts.clear();
		orders.clear();
		lastOrder = 0;
	}

	/** The user's balance in fen. */
	public long balance(UserRoutes.User user) {
		return account(user).balance;
	}

	/** A paid recharge of fen (the test's credit). */
	public Order recharge(UserRoutes.User user, long fen) {
		Order order = newOrder(user, "recharge", "0", fen, null, 0);
		markPaid(order.orderNo);
		return order;
	}

	/** The user's newest order, or null. */
	public Order lastOrder(UserRoutes.User user) {
		for (Order o : newestFirst(orders)) {
			if (o.userId == user.userId) {
				return o;
			}
		}
		return null;
	}

	/**
	 * Charges units of a service: from an unexpired package of that type with uses left, else price x units from
	 * the balance (short: 309 "余额不足"). Returns the ledger line (refund takes it).
	 */
	public Entry charge(UserRoutes.User user, String type, int units, String evidenceName) {
		Object[] price = PRICES.get(type);
		if (price == null) {
			throw fail(409, "暂不支持该业务");
		}
		Account account = account(user);
		for (Holding h : account.holdings) {
			if (h.businessType.equals(type) && h.expiresAt > System.currentTimeMillis() && h.total - h.used >= units) {
				h.used += units;
				return add(account, new Entry(0, type, "1", evidenceName, h.name, h, units));
			}
		}
		long fen = (Long) price[0] * units;
		if (account.balance < fen) {
			throw fail(309, "余额不足");
		}
		account.balance -= fen;
		return add(account, new Entry(fen, type, "1", evidenceName, (String) price[1], null, units));
	}

	/** Gives back what a charge took (package uses or money) and writes the refund line. */
	public Entry refund(UserRoutes.User user, Entry charged) {
		Account account = account(user);
		if (charged.holding != null) {
			charged.holding.used -= charged.units;
		} else {
			account.balance += charged.fen;
		}
		return add(account, new Entry(charged.fen, charged.evidenceType, "2", charged.evidenceName,
				charged.productName, null, 0));
	}

	/** The payment notify: the order becomes paid and takes effect (credit, package, ledger line). */
	public void markPaid(String orderNo) {
		Order order = null;
		for (Order o : orders) {
			if (o.orderNo.equals(orderNo)) {
				order = o;
			}
		}
		if (order == null) {
			throw fail(404, "没有该订单");
		}
		if (order.paid) {
			return;
		}
		order.paid = true;
		Account account = accounts.get(order.userId);
		if (order.kind.equals("recharge")) {
			account.balance += order.fen;
		} else if (order.kind.equals("package")) {
			Object[] p = PACKAGES.get(order.ref);
			account.holdings.add(new Holding((String) p[0], (String) p[1], (Integer) p[2] * order.sum, (Integer) p[4]));
			add(account, new Entry(order.fen, (String) p[1], "1", (String) p[0], "套餐购买", null, 0));
		} else if (order.kind.equals("notary")) {
			NotaryRoutes.Notary n = server.area(NotaryRoutes.class).notary(order.ref);
			n.status = NotaryRoutes.PAID;
			add(account, new Entry(order.fen, "70000", "1", n.fields.get("notarName"), (String) PRICES.get("70000")[1],
					null, 1));
		} else {
			add(account, new Entry(order.fen, "contract", "1", order.ref, "合同支付", null, 0));
		}
	}

	private Account account(UserRoutes.User user) {
		return accounts.computeIfAbsent(user.userId, id -> new Account());
	}

	private static Entry add(Account account, Entry entry) {
		account.ledger.add(entry);
		return entry;
	}

	private Order newOrder(UserRoutes.User user, String kind, String payMethod, long fen, String ref, int sum) {
		account(user);
		Order order = new Order(new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++lastOrder),
				user.userId, kind, payMethod, fen, ref, sum);
		orders.add(order);
		return order;
	}

	private static long packagePrice(String packageNumber, int sum) {
		Object[] p = PACKAGES.get(packageNumber);
		if (p == null) {
			throw fail(404, "没有该套餐");
		}
		return (Long) p[3] * sum;
	}

	/** What the SDK needs to pay the order: WeChat ("6") PayReq fields, or Alipay's ("1") order string. */
	private Map<String, Object> sdkOrder(Order order, String method) {
		if ("6".equals(method)) {
			Map<String, Object> req = new TreeMap<>();
			req.put("appid", "wxstandin00000000");
			req.put("partnerid", "1900000109");
			req.put("prepayid", "wx" + order.orderNo);
			req.put("package", "Sign=WXPay");
			req.put("noncestr", String.format("%032x", new BigInteger(128, random)));
			req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			// paySign is an HMAC-SHA256, in uppercase hex, over the TreeMap's text ("{appid=...,
			// ...}"), keyed with payKey, which is random for each server. WeChat Pay instead signs
			// the sorted key=value pairs joined by "&", using the merchant's API key.
			req.put("paySign", sign(req.toString()));
			req.put("payType", "6");
			return req;
		}
		if ("1".equals(method)) {
			String text = "app_id=2021000000000000&biz_content={\"out_trade_no\":\"" + order.orderNo
					+ "\",\"total_amount\":\"" + BigDecimal.valueOf(order.fen, 2) + "\"}&charset=utf-8"
					+ "&method=alipay.trade.app.pay&timestamp=" + now();
			// The sign is the same HMAC-SHA256 under payKey, and the string carries no sign_type.
			// Alipay app order strings are instead signed with the merchant's RSA private key
			// (RSA2) and name that sign_type.
			return map("aliPayText", text + "&sign=" + sign(text));
		}
		throw fail(400, "不支持的支付方式");
	}

	private String sign(String text) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(payKey, "HmacSHA256"));
			return String.format("%064X", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Newest first: by date, then the later added first. */
	private static <T> List<T> newestFirst(List<T> list) {
		List<T> copy = new ArrayList<>(list);
		Collections.reverse(copy);
		copy.sort((a, b) -> date(b).compareTo(date(a)));
		return copy;
	}

	private static String date(Object o) {
		return o instanceof Entry ? ((Entry) o).date : o instanceof Order ? ((Order) o).date : "";
	}

	private static List<Object> page(List<Object> rows, StandInServer.Request r) {
		int size = Math.max(1, count(r.param("pageSize")));
		int from = Math.min(rows.size(), (Math.max(1, count(r.param("page"))) - 1) * size);
		return rows.subList(from, Math.min(rows.size(), from + size));
	}

	private static int count(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw fail(400, "参数不正确");
		}
	}

	/** Yuan text ("12.5") to fen; 400 when it is not an amount. */
	private static long fen(String yuan) {
		try {
			return new BigDecimal(yuan).movePointRight(2).longValueExact();
		} catch (RuntimeException e) {
			throw fail(400, "支付金额不正确");
		}
	}

	private static String yuan(long fen) {
		return "￥" + BigDecimal.valueOf(fen, 2);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
