package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.receiver.NetBroadcastReceiver;
import com.nortetor.ip360.utils.FileUtils;
import com.nortetor.ip360.utils.SpUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import app.db.DeleteManager;
import app.db.TestRows;
import app.model.DownloadInfo;
import app.model.UploadCompleteEvent;
import standin.server.AuthRoutes;
import standin.server.EvidenceRoutes;
import standin.server.ObjectStore;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J31 upload to the object store, J32 verification and processing, J34 transfers resumed on a network change. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {
	/**
	 * Each test gets a fresh folder, so names such as a.jpg can repeat across tests without
	 * clashing.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StandInServer server;
	private UserRoutes.User user;
	private Application app;
	/**
	 * Counts UploadCompleteEvent posts; it starts at zero because JUnit builds a new instance for
	 * each test.
	 */
	private int completions;

	@Before
	public void setUp() {
		// The shared server is reset before login adds the account, so each test sees only this
		// user's records.
		server = StandIn.server();
		user = StandIn.login("13800138001", "abc123");
		app = RuntimeEnvironment.getApplication();
		network(ConnectivityManager.TYPE_WIFI);
		// Registration comes before any upload so no completion is missed; tearDown undoes it, or
		// instances from earlier tests would stay subscribed on the shared default bus.
		EventBus.getDefault().register(this);
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	/**
	 * EventBus calls this for each posted UploadCompleteEvent; only the count is checked, not the
	 * event's content.
	 */
	@Subscribe
	public void onUploadComplete(UploadCompleteEvent event) {
		completions++;
	}

	private EvidenceRoutes evidence() {
		return server.area(EvidenceRoutes.class);
	}

	private ObjectStore store() {
		return server.area(ObjectStore.class);
	}

	/** A captured file and its server record, as PreserveFlow hands it to the uploader (local id != server id). */
	private DownloadInfo capture(String name, int size, boolean paid) throws Exception {
		File file = tmp.newFile(name);
		byte[] bytes = new byte[size];
		// Seeding Random with the size makes the content repeatable for a given size: every
		// 3000-byte capture holds the same bytes.
		new Random(size).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		// The server record is registered with the file's hash and size, as computed from the
		// bytes just written.
		EvidenceRoutes.Evidence e = evidence().addRecord(user, name, FileUtils.getFileHash(file.getPath()), size);
		// Unpaid records are left unpaid so a test can pay them later and watch processing finish.
		if (paid) {
			evidence().pay(e);
		}
		DownloadInfo info = new DownloadInfo();
		// Offsetting the local id by 100 keeps it different from pkValue, so code that used one id
		// in place of the other would not match.
		info.setId(e.pkValue + 100);
		info.setPkValue(e.pkValue);
		info.setFileUrl(e.objectKey);
		info.setFilePath(file.getPath());
		// The size is stored as a decimal string: 3000 becomes "3000".
		info.setFileSize(size + "");
		info.setFileName(name);
		return info;
	}

	private static int status(DownloadInfo info) {
		// Reads the status from the local record DeleteManager holds for the record id, not from
		// the DownloadInfo passed in, so it shows what the uploader last stored.
		return DeleteManager.getInstance().getInfo(info.getRecordId()).getStatus();
	}

	private void network(int type) {
		// Only changes what the shadow ConnectivityManager reports and sends no broadcast; tests
		// that need the receiver to react send CONNECTIVITY_ACTION themselves.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the app's clock a second at a time (retries are delayed messages) until the condition holds. */
	private static void runUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds, about 500 s of app clock. The short real sleep lets background work
		// such as HTTP calls post its answers between rounds.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(10);
		}
		// Checked once more after the loop, so a condition that never held fails here instead of
		// passing silently.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void smallFileGoesUpInOnePutAndEndsDone() throws Exception {
		DownloadInfo info = capture("a.jpg", 3000, true);
		// On the Wi-Fi network from setUp, uploadIfAllowed answers true and the status reads 2 at
		// once, before any looper run.
		assertTrue(UploadManager.getInstance().uploadIfAllowed(info));
		assertEquals(2, status(info));

		// verified -> done and told; then processing done -> the local file is deleted
		runUntil(() -> !new File(info.getFilePath()).exists());
		// Deleting the local file is the last step, so by then the status is back to 0 and exactly
		// one completion event was posted.
		assertEquals(0, status(info));
		assertEquals(1, completions);
		// A 3000-byte file goes up whole: the store holds all 3000 bytes from a single part.
		ObjectStore.StoredObject object = store().get(info.getObjectKey());
		assertEquals(3000, object.bytes.length);
		assertEquals(1, object.parts);
	}

	@Test
	public void fileOverThePartSizeGoesUpInPartsWithProgress() throws Exception {
		// 10 MiB + 2 KiB = 10487808 bytes, which the test expects to go up in two parts.
		int size = 10 * 1024 * 1024 + 2048;
		DownloadInfo info = capture("v.mp4", size, true);
		AtomicLong sent = new AtomicLong();
		// the store answers nothing while its lock is held: the listener is set before a byte goes
		synchronized (server) {
			assertTrue(UploadManager.getInstance().uploadIfWifi(info));
			// The listener is keyed by record id and set after uploadIfWifi returns; this works
			// only because the synchronized block holds the store back until it is in place.
			UploadManager.getInstance().setListener(info.getRecordId(), new ProgressCallback() {
				public void onStart() {
				}

				public void onProgress(long progress) {
					sent.set(progress);
				}

				public void onComplete() {
				}
			});
		}
		runUntil(() -> status(info) == 0);
		// Integer percentage of the last progress value. A final progress of 10487808 gives
		// 10487808 * 100 / 10487808 = 100, while any progress short of the full size gives 99 or
		// less.
		assertEquals(100, sent.get() * 100 / size);
		assertEquals(2, store().get(info.getObjectKey()).parts);
		assertEquals(size, store().get(info.getObjectKey()).bytes.length);
	}

	@Test
	public void uploadWaitsForWifiAndFailsWhenTheStoreRefuses() throws Exception {
		DownloadInfo info = capture("b.jpg", 1000, true);
		// markPending stores the local record first, so its status can be read before any upload;
		// it reads 1 while waiting.
		UploadManager.getInstance().markPending(info);
		// Sets the Wi-Fi-only preference. On a mobile network uploadFile then shows the toast
		// below and leaves the status at 1.
		SpUtils.put(app, "IP360_user_key", "IsWifi", true);
		network(ConnectivityManager.TYPE_MOBILE);
		UploadManager.getInstance().uploadFile(info);
		assertEquals("您已设置仅在wifi下保全，请连接wifi或更改设置", ShadowToast.getTextOfLatestToast());
		assertEquals(1, status(info));

		network(ConnectivityManager.TYPE_WIFI);
		// Points the upload at a key under record 99 instead of this record's key. The test
		// expects the store to refuse it, ending in status 3 with nothing stored under the
		// record's key.
		info.setFileUrl("evidence/" + user.userId + "/99/b.jpg");
		UploadManager.getInstance().uploadFile(info);
		runUntil(() -> status(info) == 3);
		assertNull(store().get(info.getObjectKey()));
	}

	@Test
	public void headCheckImageGoesUpAndItsHashIsSubmitted() throws Exception {
		// addAuth creates a check with its own result key. The upload should leave it with
		// bcStatus 3 and the location given as the last argument.
		AuthRoutes.Auth check = server.area(AuthRoutes.class).addAuth(user);
		File image = tmp.newFile("result.png");
		// A few bytes are enough, since only the upload and the file's hash are checked.
		Files.write(image.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
		UploadManager.getInstance().uploadFile(check.resultKey, image.getPath(), check.id + "",
				FileUtils.getFileHash(image.getPath()), user.account, "here");
		runUntil(() -> check.bcStatus == 3);
		assertEquals("here", check.location);
	}

	@Test
	public void processingIsPolledUntilTheRecordIsPaidAndDone() throws Exception {
		DownloadInfo info = capture("c.jpg", 2000, false);
		UploadManager.getInstance().uploadIfAllowed(info);
		// An unpaid record is expected to settle at status 33 while its processing is polled.
		runUntil(() -> status(info) == 33);
		// A further minute of app clock must leave it at 33 with no completion: polling keeps
		// waiting instead of finishing or giving up.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		assertEquals(33, status(info));
		assertEquals(0, completions);

		// Pays the server record looked up by getRecordId(); only after this can the next poll
		// finish with status 0, one completion and the local file deleted.
		evidence().pay(evidence().record(info.getRecordId()));
		runUntil(() -> status(info) == 0);
		assertEquals(1, completions);
		assertFalse(new File(info.getFilePath()).exists());
	}

	@Test
	public void repeatedProcessingFailuresGoToManualProcessing() throws Exception {
		DownloadInfo info = capture("d.jpg", 2000, true);
		UploadManager.getInstance().uploadIfAllowed(info);
		runUntil(() -> status(info) == 0);
		// the stored object is replaced by other bytes: processing fails at every poll
		store().put(info.getObjectKey(), new byte[2000], "image/jpeg", 1);
		EvidenceRoutes.Evidence e = evidence().record(info.getRecordId());
		// The server flags the record for manual handling after the repeated failures. The local
		// file is kept, unlike a completed processing, which deletes it.
		runUntil(() -> e.manual);
		assertTrue(new File(info.getFilePath()).exists());
	}

	@Test
	public void networkChangeResumesStoredTransfersUnderTheWifiRule() throws Exception {
		// Two stored transfers: an upload marked pending and, below, a download row inserted
		// directly with status 1, whose three bytes already sit in the store.
		DownloadInfo up = capture("e.jpg", 1500, true);
		UploadManager.getInstance().markPending(up);
		EvidenceRoutes.Evidence done = evidence().addRecord(user, "f.jpg", "", 3);
		store().put(done.objectKey, new byte[]{1, 2, 3}, "image/jpeg", 1);
		File target = new File(tmp.getRoot(), "download/f.jpg");
		TestRows.unfinishedDownload(done.pkValue, done.objectKey, target.getPath());
		SpUtils.put(app, "IP360_user_key", "IsWifi", true);
		// The app's receiver is registered on the application context so that sendBroadcast
		// reaches it.
		app.registerReceiver(new NetBroadcastReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		network(ConnectivityManager.TYPE_MOBILE);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// On a mobile network with Wi-Fi-only set, neither transfer moves: the upload stays at 1
		// and the download row remains.
		ShadowLooper.idleMainLooper();
		assertEquals(1, status(up));
		assertEquals(1, DeleteManager.getInstance().queryDownloads().size());

		network(ConnectivityManager.TYPE_WIFI);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// After the Wi-Fi broadcast both must finish: the upload reaches 0 and no download rows
		// are left.
		runUntil(() -> status(up) == 0 && DeleteManager.getInstance().queryDownloads().isEmpty());
		assertEquals(1500, store().get(up.getObjectKey()).bytes.length);
		// The downloaded file holds exactly the three stored bytes.
		assertEquals(3, target.length());
	}
}
