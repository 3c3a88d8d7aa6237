// Part of the stand-in backend (StandInServer): the call-back service - calls placed through a relay number, their
// recordings as evidence records (type 50004).
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The phone dials the relay number (xphone) it is given; the relay calls the callee and records. A call is open
 * (its evidence record in progress) until the app asks for its recording after hang-up: the call is then charged
 * 1 yuan a started minute, from the request to now, and its recording (the relay's 8 kHz audio: the stand-in has
 * no voice, so silence of the call's length) is stored as the record's object, which finishes it.
 */
public final class CallRoutes implements StandInServer.Area {
	/** The relay's numbers, given out in turn. */
	public static final String[] RELAY_NUMBERS = {"02066880001", "02066880002"};

	public static final class Call {
		public final String callId = UUID.randomUUID().toString().replace("-", "");
		final int userId;
		public final String caller;
		public final String callee;
		public final String calleeName;
		public final String xphone;
		final long startedAt = System.currentTimeMillis();
		final String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(startedAt));
		public EvidenceRoutes.Evidence evidence;
		public boolean recorded;

		Call(int userId, String caller, String callee, String calleeName, String xphone) {
			this.userId = userId;
			this.caller = caller;
			this.callee = callee;
			this.calleeName = calleeName;
			this.xphone = xphone;
		}
	}

	private final StandInServer server;
	private final Map<String, Call> calls = new LinkedHashMap<>();
	private int placed;

	CallRoutes(StandInServer server) {
		this.server = server;
		server.on("POST", "/api/call", r -> {
			UserRoutes.User user = server.user(r);
			String callee = r.param("callee");
			if (server.area(AuthRoutes.class).realNameState(user) != 2) {
				throw fail(403, "请先完成实名认证");
			}
			if (callee == null || callee.isEmpty() || r.param("caller") == null) {
				throw fail(400, "主叫或被叫号码为空");
			}
			if (server.area(PayRoutes.class).balance(user) < (Long) PayRoutes.PRICES.get("50004")[0]) {
				throw fail(309, "余额不足");
			}
			Call call = place(user, r.param("caller"), callee, r.param("calleeName"));
			call.evidence.address = r.param("location");
			return ok(map("xphone", call.xphone, "callId", call.callId));
		});
		server.on("GET", "/api/call/records", r -> {
			int userId = server.user(r).userId;
			List<Object> rows = new ArrayList<>();
			for (Call c : calls.values()) {
				if (c.userId == userId && c.caller.equals(r.param("caller"))) {
					rows.add(0, map("calleeName", c.calleeName, "calleeNumber", c.callee, "createTime", c.createTime));
				}
			}
			int size = Math.max(1, Integer.parseInt(r.param("pageSize")));
			int from = Math.min(rows.size(), (Math.max(1, Integer.parseInt(r.param("page"))) - 1) * size);
			return ok(rows.subList(from, Math.min(rows.size(), from + size)));
		});
		server.on("POST", "/api/call/{callId}/recording", r -> {
			UserRoutes.User user = server.user(r);
			Call call = calls.get(r.param("callId"));
			if (call == null || call.userId != user.userId) {
				throw fail(404, "通话不存在");
			}
			return ok(map("pkValue", recording(user, call).pkValue));
		});
	}

	@Override
	public void reset() {
		calls.clear();
		placed = 0;
	}

	/** A new open call from the caller (the user's phone) through the next relay number, with its evidence record. */
	public Call place(UserRoutes.User user, String caller, String callee, String calleeName) {
		String name = calleeName == null ? "" : calleeName;
		Call call = new Call(user.userId, caller, callee, name, RELAY_NUMBERS[placed++ % RELAY_NUMBERS.length]);
		call.evidence = server.area(EvidenceRoutes.class).addRecord(user, (name + " " + callee).trim() + ".wav", null,
				0);
		call.evidence.type = 50004;
		call.evidence.createTime = String.valueOf(call.startedAt);
		calls.put(call.callId, call);
		return call;
	}

	/** The relay's recording of the call becomes its record's file (charged): the record is finished. */
	public EvidenceRoutes.Evidence recording(UserRoutes.User user, Call call) {
		if (call.recorded) {
			throw fail(409, "通话录音已保全");
		}
		long ms = System.currentTimeMillis() - call.startedAt;
		EvidenceRoutes.Evidence e = call.evidence;
		e.charge = server.area(PayRoutes.class).charge(user, "50004", (int) Math.max(1, (ms + 59_999) / 60_000),
				e.fileName);
		byte[] recording = silence((int) Math.max(1, ms / 1000));
		e.fileHash = ObjectStore.hash("SHA-256", recording);
		e.fileSize = recording.length;
		e.paid = true;
		call.recorded = true;
		server.area(ObjectStore.class).put(e.objectKey, recording, "audio/wav", 1);
		server.area(MessageRoutes.class).add(user, "通话取证完成", "与" + call.callee + "的通话录音已保全", 1);
		return e;
	}

	/** The last call placed, or null. */
	public Call last() {
		Call last = null;
		for (Call c : calls.values()) {
			last = c;
		}
		return last;
	}

	/** A WAV file (8 kHz, 8 bit, mono) of that many seconds of silence. */
	private static byte[] silence(int seconds) {
		int samples = 8000 * seconds;
		ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		head.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
				.put("data".getBytes()).putInt(samples);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(head.array(), 0, 44);
		for (int i = 0; i < samples; i++) {
			out.write(0x80);
		}
		return out.toByteArray();
	}
}
