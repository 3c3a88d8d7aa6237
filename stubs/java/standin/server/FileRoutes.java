// Part of the stand-in backend (StandInServer): stored files (result images, certificates, uploads) served at GET /files/{key}.
package standin.server;

import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Objects by key; GET /files/{key} (the key may hold "/", any query is ignored) answers the bytes with a type
 * guessed from the name, 404 when absent.
 */
public final class FileRoutes implements StandInServer.Area {
	private final Map<String, byte[]> objects = new HashMap<>();
	/** The referer header and the key of the last file request. */
	public String lastReferer;
	public volatile String lastKey;

	FileRoutes(StandInServer server) {
		server.on("POST", "/api/files", req -> {
			StandInServer.Part file = req.file("file");
			if (file == null) {
				throw StandInServer.fail(400, "请选择文件");
			}
			String key = "upload/" + server.user(req).userId + "/" + java.util.UUID.randomUUID() + "/" + file.filename;
			put(key, file.bytes);
			return StandInServer.ok(StandInServer.map("filePath", key));
		});
		server.on("GET", "/files/.+", req -> {
			String key = req.path.substring("/files/".length());
			lastReferer = req.header("referer");
			lastKey = key;
			byte[] bytes = get(key);
			if (bytes == null) {
				return new StandInServer.Reply(404, "text/plain", ("no file " + key).getBytes(StandardCharsets.UTF_8));
			}
			String type = URLConnection.guessContentTypeFromName(key);
			return new StandInServer.Reply(200, type == null ? "application/octet-stream" : type, bytes);
		});
	}

	public synchronized void put(String key, byte[] bytes) {
		objects.put(key, bytes);
	}

	public synchronized void remove(String key) {
		objects.remove(key);
	}

	public synchronized byte[] get(String key) {
		return objects.get(key);
	}

	@Override
	public synchronized void reset() {
		objects.clear();
		// the office's guide: the document Home's 文档查看 entry opens
		objects.put("docs/guide.pdf", AuthRoutes.pdf("Internet notary office guide"));
		lastReferer = null;
		lastKey = null;
	}
}
