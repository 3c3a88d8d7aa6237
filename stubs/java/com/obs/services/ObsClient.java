// Stands in for Huawei OBS's com.obs.services.ObsClient (the storage service can't be had): stores objects over HTTP
// with the stand-in server's object store at the configured endpoint; sizes, progress, parts and checkpoints are real.
package com.obs.services;

import com.obs.services.exception.ObsException;
import com.obs.services.model.ObjectMetadata;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.ProgressStatus;
import com.obs.services.model.PutObjectRequest;
import com.obs.services.model.UploadFileRequest;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests: PUT endpoint/key (the object), HEAD endpoint/key (its size and type); in parts: POST key?uploads (an
 * upload id), PUT key?partNumber=n&uploadId=u, POST key?uploadId=u (the parts joined in order). A refusal (4xx)
 * throws at once; no answer or a 5xx is tried again up to maxErrorRetry times. An interrupted transfer throws
 * with response code 499.
 */
public class ObsClient {
	private final ObsConfiguration config;

	/** The keys sign requests to the real service; the stand-in's store takes the requests as they come. */
	public ObsClient(String accessKeyId, String secretAccessKey, ObsConfiguration config) {
		this.config = config;
	}

	/**
	 * Returns nothing in this stub, unlike OBS, whose putObject returns a PutObjectResult.
	 */
	public void putObject(PutObjectRequest request) {
		File file = request.getFile();
		String type = request.getMetadata() == null ? null : request.getMetadata().getContentType();
		send("PUT", request.getObjectKey(), "", file, 0, file.length(), type,
				new Progress(0, file.length(), request.getProgressListener()));
	}

	/**
	 * The bucketName argument is ignored in this stub, unlike OBS, which reads the object's
	 * metadata from that bucket.
	 */
	public ObjectMetadata getObjectMetadata(String bucketName, String objectKey) {
		Answer answer = send("HEAD", objectKey, "", null, 0, 0, null, null);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setContentLength(answer.length);
		metadata.setContentType(answer.type);
		return metadata;
	}

	/** The parts stored before (named in the checkpoint file, when enabled) are not sent again. */
	public void uploadFile(UploadFileRequest request) {
		final File file = new File(request.getUploadFile());
		if (!file.isFile()) {
			throw new IllegalArgumentException("uploadFile is not a file: " + file);
		}
		final String key = request.getObjectKey();
		final long total = file.length();
		final long partSize = request.getPartSize();
		int parts = (int) Math.max(1, (total + partSize - 1) / partSize);
		final Properties checkpoint = readCheckpoint(request, file);
		if (checkpoint.getProperty("uploadId") == null) {
			checkpoint.setProperty("uploadId", send("POST", key, "uploads", null, 0, 0, null, null).text());
			saveCheckpoint(request, checkpoint);
		}
		final String uploadId = checkpoint.getProperty("uploadId");
		long done = 0;
		for (int n = 1; n <= parts; n++) {
			if (checkpoint.getProperty("part." + n) != null) {
				done += Math.min(partSize, total - (n - 1) * partSize);
			}
		}
		final Progress progress = new Progress(done, total, request.getProgressListener());
		ExecutorService pool = Executors.newFixedThreadPool(
				Math.max(1, Math.min(parts, Math.min(request.getTaskNum(), config.maxConnections))));
		List<Future<?>> futures = new ArrayList<>();
		for (int n = 1; n <= parts; n++) {
			if (checkpoint.getProperty("part." + n) != null) {
				continue;
			}
			final int part = n;
			futures.add(pool.submit(() -> {
				long offset = (part - 1) * partSize;
				send("PUT", key, "partNumber=" + part + "&uploadId=" + uploadId, file, offset,
						Math.min(partSize, total - offset), null, progress);
				synchronized (checkpoint) {
					checkpoint.setProperty("part." + part, "done");
					saveCheckpoint(request, checkpoint);
				}
			}));
		}
		try {
			for (Future<?> future : futures) {
				future.get();
			}
		} catch (InterruptedException e) {
			throw cancelled(null);
		} catch (ExecutionException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
					: new ObsException(String.valueOf(e.getCause()), 0, "RequestFailed", null);
		} finally {
			pool.shutdownNow();
		}
		send("POST", key, "uploadId=" + uploadId, null, 0, 0, null, null);
		if (request.isEnableCheckpoint() && request.getCheckpointFile() != null) {
			new File(request.getCheckpointFile()).delete();
		}
	}

	private static final class Answer {
		final long length;
		final String type;
		final byte[] body;

		Answer(HttpURLConnection c) throws IOException {
			length = c.getContentLengthLong();
			type = c.getContentType();
			try (InputStream in = c.getInputStream()) {
				body = read(in);
			}
		}

		String text() {
			return new String(body, StandardCharsets.UTF_8).trim();
		}
	}

	/** Bytes sent of one transfer (its parts may go at once), told to the listener after every chunk. */
	private static final class Progress {
		final AtomicLong sent;
		final long total;
		final ProgressListener listener;

		Progress(long sent, long total, ProgressListener listener) {
			this.sent = new AtomicLong(sent);
			this.total = total;
			this.listener = listener;
		}

		void add(long bytes) {
			long now = sent.addAndGet(bytes);
			if (listener != null && bytes > 0) {
				listener.progressChanged(new ProgressStatus(now, total));
			}
		}
	}

	/** The upload id and the parts stored, kept only while the file, key and part size are those it was made for. */
	private static Properties readCheckpoint(UploadFileRequest request, File file) {
		Properties expected = new Properties();
		expected.setProperty("key", request.getObjectKey());
		expected.setProperty("file", file.getAbsolutePath() + " " + file.length() + " " + file.lastModified());
		expected.setProperty("partSize", String.valueOf(request.getPartSize()));
		// With checkpoints enabled but no checkpoint file set, this stub keeps no record and
		// cannot resume, unlike OBS, which then writes the record beside the uploaded file.
		if (!request.isEnableCheckpoint() || request.getCheckpointFile() == null) {
			return expected;
		}
		Properties stored = new Properties();
		try (InputStream in = new FileInputStream(request.getCheckpointFile())) {
			stored.load(in);
		} catch (IOException e) {
			return expected;
		}
		for (String name : expected.stringPropertyNames()) {
			if (!expected.getProperty(name).equals(stored.getProperty(name))) {
				return expected;
			}
		}
		return stored;
	}

	private static void saveCheckpoint(UploadFileRequest request, Properties checkpoint) {
		if (!request.isEnableCheckpoint() || request.getCheckpointFile() == null) {
			return;
		}
		try (OutputStream out = new FileOutputStream(request.getCheckpointFile())) {
			checkpoint.store(out, null);
		} catch (IOException e) {
			throw new ObsException("checkpoint not written: " + e, 0, "CheckpointFailed", null);
		}
	}

	private Answer send(String method, String key, String query, File file, long offset, long length,
			String type, Progress progress) {
		if (key == null) {
			throw new IllegalArgumentException("objectKey is null");
		}
		String requestId = UUID.randomUUID().toString().replace("-", "");
		String failure = null;
		int status = 0;
		for (int attempt = 0; attempt <= config.maxErrorRetry; attempt++) {
			long[] written = {0};
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(url(key, query)).openConnection();
				c.setRequestMethod(method);
				c.setConnectTimeout(config.connectionTimeout);
				c.setReadTimeout(config.socketTimeout);
				c.setRequestProperty("x-obs-request-id", requestId);
				if (file != null) {
					c.setDoOutput(true);
					c.setFixedLengthStreamingMode(length);
					c.setRequestProperty("Content-Type", type == null ? "application/octet-stream" : type);
					write(c, file, offset, length, progress, written, requestId);
				} else if (method.equals("POST")) {
					c.setDoOutput(true);
					c.setFixedLengthStreamingMode(0);
					c.getOutputStream().close();
				}
				status = c.getResponseCode();
				if (status < 300) {
					return new Answer(c);
				}
				InputStream error = c.getErrorStream();
				failure = error == null ? c.getResponseMessage() : new String(read(error), StandardCharsets.UTF_8);
				if (status < 500) {
					throw new ObsException(failure, status, failure, requestId);
				}
			} catch (IOException e) {
				if (Thread.currentThread().isInterrupted()) {
					throw cancelled(requestId);
				}
				failure = e.toString();
				status = 0;
			}
			if (progress != null) {
				progress.add(-written[0]);
			}
		}
		throw new ObsException(failure, status, "RequestFailed", requestId);
	}

	private static void write(HttpURLConnection c, File file, long offset, long length, Progress progress,
			long[] written, String requestId) throws IOException {
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = c.getOutputStream()) {
			in.seek(offset);
			byte[] buffer = new byte[64 * 1024];
			while (written[0] < length) {
				if (Thread.currentThread().isInterrupted()) {
					throw cancelled(requestId);
				}
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, length - written[0]));
				if (n < 0) {
					throw new EOFException(file + " ended early");
				}
				out.write(buffer, 0, n);
				written[0] += n;
				progress.add(n);
			}
		}
	}

	private static ObsException cancelled(String requestId) {
		return new ObsException("transfer cancelled", 499, "Cancelled", requestId);
	}

	/**
	 * The address is the endpoint followed by the key, with no bucket in it, unlike OBS, which by
	 * default names the bucket in the host.
	 */
	private String url(String key, String query) throws IOException {
		StringBuilder url = new StringBuilder(config.endPoint.replaceAll("/+$", ""));
		for (String segment : key.split("/", -1)) {
			url.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
		}
		return query.isEmpty() ? url.toString() : url + "?" + query;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
