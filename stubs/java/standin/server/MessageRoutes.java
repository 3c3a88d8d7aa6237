// Part of the stand-in backend (StandInServer): the message centre - each user's messages and their read state.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.map;
import static standin.server.StandInServer.ok;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Messages are listed newest first, a page at a time; reading one (its detail) marks it read. Other areas (and
 * tests) send messages with add(user, title, desc, type): type 1 has a detail, 3 is a notice, 2 is hidden.
 */
public final class MessageRoutes implements StandInServer.Area {
	public static final class Msg {
		public final int messageId;
		final int userId;
		final String title;
		final String desc;
		final int type;
		final String pushTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		public int isRead;

		Msg(int messageId, int userId, String title, String desc, int type) {
			this.messageId = messageId;
			this.userId = userId;
			this.title = title;
			this.desc = desc;
			this.type = type;
		}

		JSONObject json() {
			return map("messageId", String.valueOf(messageId), "title", title, "pushTime", pushTime, "desc", desc,
					"type", type, "isRead", isRead);
		}
	}

	private final List<Msg> messages = new ArrayList<>();

	MessageRoutes(StandInServer server) {
		server.on("GET", "/api/messages", r -> {
			int userId = server.user(r).userId;
			List<Object> rows = new ArrayList<>();
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).userId == userId) {
					rows.add(messages.get(i).json());
				}
			}
			int size = Math.max(1, number(r.param("pageSize")));
			int from = Math.min(rows.size(), (Math.max(1, number(r.param("page"))) - 1) * size);
			return ok(rows.subList(from, Math.min(rows.size(), from + size)));
		});
		server.on("GET", "/api/messages/{id}", r -> {
			int userId = server.user(r).userId;
			for (Msg m : messages) {
				if (String.valueOf(m.messageId).equals(r.param("id")) && m.userId == userId) {
					m.isRead = 1;
					return ok(m.json());
				}
			}
			throw fail(404, "消息不存在");
		});
	}

	@Override
	public void reset() {
		messages.clear();
	}

	public synchronized Msg add(UserRoutes.User user, String title, String desc, int type) {
		Msg m = new Msg(messages.size() + 1, user.userId, title, desc, type);
		messages.add(m);
		return m;
	}

	private static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			throw fail(400, "参数不正确");
		}
	}
}
