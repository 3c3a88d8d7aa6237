// Part of the stand-in backend (StandInServer): identity checks and the check of their uploaded result images.
package standin.server;

import static standin.server.StandInServer.fail;
import static standin.server.StandInServer.ok;

import java.util.HashMap;
import java.util.Map;

/**
 * An identity check names the object key of its result image (auth/{id}/result.png). The app stores the image there
 * and then submits its hash: when the stored image has that hash the check goes on the chain (bcStatus 3).
 */
public final class AuthRoutes implements StandInServer.Area {
	public static final class Auth {
		public final int id;
		public final int userId;
		public final String resultKey;
		public String resultHash;
		public String account;
		public String location;
		/** 1 recorded, 3 result image stored with the submitted hash */
		public int bcStatus = 1;

		Auth(int id, int userId) {
			this.id = id;
			this.userId = userId;
			resultKey = "auth/" + id + "/result.png";
		}
	}

	private final StandInServer server;
	private final Map<Integer, Auth> auths = new HashMap<>();
	private int lastId;

	AuthRoutes(StandInServer server) {
		this.server = server;
		server.on("POST", "/api/auth/{id}/result", r -> {
			Auth a = auths.get(Integer.valueOf(r.param("id")));
			if (a == null || a.userId != server.user(r).userId) {
				throw fail(404, "核验记录不存在");
			}
			a.resultHash = r.param("fileHash");
			a.account = r.param("account");
			a.location = r.param("location");
			ObjectStore.StoredObject image = server.area(ObjectStore.class).get(a.resultKey);
			if (image != null && ObjectStore.matches(image.bytes, a.resultHash)) {
				a.bcStatus = 3;
			}
			return ok(null);
		});
	}

	@Override
	public void reset() {
		auths.clear();
		lastId = 0;
	}

	/** A new identity check of the user; its result key takes the image. */
	public Auth addAuth(UserRoutes.User user) {
		Auth a = new Auth(++lastId, user.userId);
		auths.put(a.id, a);
		server.area(ObjectStore.class).issue(a.resultKey, bytes -> {
		});
		return a;
	}
}
