// Part of the stand-in backend (StandInServer): the object store the stand-in com.obs.services.ObsClient talks to.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Objects by key. Only keys the server issued (to an evidence record, an identity check ...) take objects; each store
 * runs the issuer's check. OBS-like paths: PUT/HEAD /obs/{key}; in parts POST /obs/{key}?uploads, PUT
 * /obs/{key}?partNumber=n&uploadId=u, POST /obs/{key}?uploadId=u. Stored objects are also files of the server
 * (FileRoutes, GET /files/{key}). Refusals are HTTP statuses with the error code as text.
 */
public final class ObjectStore implements StandInServer.Area {
	public static final class StoredObject {
		public final byte[] bytes;
		public final String contentType;
		/** 1 when stored in one PUT, else the number of parts it was joined from. */
		public final int parts;

		StoredObject(byte[] bytes, String contentType, int parts) {
			this.bytes = bytes;
			this.contentType = contentType;
			this.parts = parts;
		}
	}

	private static final class Upload {
		final String key;
		final TreeMap<Integer, byte[]> parts = new TreeMap<>();

		Upload(String key) {
			this.key = key;
		}
	}

	private final StandInServer server;
	private final Map<String, Consumer<byte[]>> issued = new HashMap<>();
	private final Map<String, StoredObject> objects = new HashMap<>();
	private final Map<String, Upload> uploads = new HashMap<>();

	ObjectStore(StandInServer server) {
		this.server = server;
		server.on("PUT", "/obs/.+", r -> {
			String key = r.path.substring("/obs/".length());
			if (r.param("uploadId") != null) {
				Upload upload = upload(r.param("uploadId"), key);
				if (upload == null) {
					return text(404, "NoSuchUpload");
				}
				upload.parts.put(Integer.parseInt(r.param("partNumber")), r.body);
			} else if (!issued.containsKey(key)) {
				return text(403, "AccessDenied");
			} else {
				put(key, r.body, r.header("Content-Type"), 1);
			}
			return text(200, "");
		});
		server.on("POST", "/obs/.+", r -> {
			String key = r.path.substring("/obs/".length());
			if (r.param("uploads") != null) {
				if (!issued.containsKey(key)) {
					return text(403, "AccessDenied");
				}
				String uploadId = UUID.randomUUID().toString();
				uploads.put(uploadId, new Upload(key));
				return text(200, uploadId);
			}
			Upload upload = upload(r.param("uploadId"), key);
			if (upload == null) {
				return text(404, "NoSuchUpload");
			}
			uploads.remove(r.param("uploadId"));
			ByteArrayOutputStream joined = new ByteArrayOutputStream();
			for (byte[] part : upload.parts.values()) {
				joined.write(part);
			}
			put(key, joined.toByteArray(), "application/octet-stream", upload.parts.size());
			return text(200, "");
		});
		server.on("HEAD", "/obs/.+", r -> {
			StoredObject object = objects.get(r.path.substring("/obs/".length()));
			return object == null ? text(404, "NoSuchKey")
					: new StandInServer.Reply(200, object.contentType, object.bytes);
		});
	}

	@Override
	public void reset() {
		issued.clear();
		objects.clear();
		uploads.clear();
	}

	/** From now on the key takes objects; onStored gets the bytes after each store. */
	public void issue(String key, Consumer<byte[]> onStored) {
		issued.put(key, onStored);
	}

	/** The key takes no more objects and its object is gone. */
	public void remove(String key) {
		issued.remove(key);
		objects.remove(key);
		server.area(FileRoutes.class).remove(key);
	}

	/** The object stored under the key, or null. */
	public StoredObject get(String key) {
		return objects.get(key);
	}

	/** Stores the object under an issued key as an upload would, and runs the issuer's check. */
	public void put(String key, byte[] bytes, String contentType, int parts) {
		objects.put(key, new StoredObject(bytes, contentType == null ? "application/octet-stream" : contentType, parts));
		server.area(FileRoutes.class).put(key, bytes);
		issued.get(key).accept(bytes);
	}

	/** The hash is hex SHA-256, SHA-1 or MD5 (by its length), in either case. */
	public static boolean matches(byte[] bytes, String hash) {
		String algorithm = hash == null ? "" : hash.length() == 64 ? "SHA-256" : hash.length() == 40 ? "SHA-1"
				: hash.length() == 32 ? "MD5" : "";
		if (algorithm.isEmpty()) {
			return false;
		}
		return hash(algorithm, bytes).equalsIgnoreCase(hash);
	}

	/** The bytes' digest in lowercase hex. */
	static String hash(String algorithm, byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The upload of that id to that key, or null. */
	private Upload upload(String uploadId, String key) {
		Upload upload = uploads.get(uploadId);
		return upload == null || !upload.key.equals(key) ? null : upload;
	}

	private static StandInServer.Reply text(int status, String text) {
		return new StandInServer.Reply(status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
	}
}
