package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.application.MyApplication;
import com.nortetor.ip360.view.MyVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import app.config.AppPaths;
import standin.server.FileRoutes;
import standin.server.StandInServer;

/** J51 image, J53 video, J54 audio, J55 PDF, J56 no-viewer notice. */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {
	/**
	 * A minimal PDF whose page tree claims two pages; the viewer's page count is checked against
	 * that two.
	 */
	private static final String PDF = "%PDF-1.4\n1 0 obj <</Type /Pages /Count 2>> endobj\n"
			+ "2 0 obj <</Type /Page>> endobj\n3 0 obj <</Type/Page>> endobj\n%%EOF";
	private StandInServer server;

	@Before
	public void setUp() {
		server = StandIn.server();
	}

	/**
	 * Encodes a blank 4×4 RGB image as PNG, enough for the image view to get a drawable.
	 */
	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/**
	 * Writes the bytes into the app's download directory under the given name and returns the
	 * path. No parent folders are made, so that directory must already exist.
	 */
	private static String file(String name, byte[] bytes) throws Exception {
		File f = new File(AppPaths.downloadDir, name);
		Files.write(f.toPath(), bytes);
		return f.getPath();
	}

	/**
	 * Builds an intent for the given screen with url, place and time extras; the detail screens
	 * show place and time exactly as given.
	 */
	private static Intent open(Class<?> screen, String url) {
		return new Intent(MyApplication.getInstance(), screen).putExtra("url", url)
				.putExtra("fileLocation", "广州").putExtra("time", "2024-01-02 03:04:05");
	}

	private static String text(android.app.Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void localImageShowsWithPlaceAndTimeAndSavesToTheAlbum() throws Exception {
		String path = file("p.png", png());
		PhotoDetailNewActivity page = Robolectric.buildActivity(PhotoDetailNewActivity.class,
				open(PhotoDetailNewActivity.class, path).putExtra("save", true)).setup().get();
		assertEquals("广州", text(page, R.id.mPhotoDetailLocation));
		assertEquals("2024-01-02 03:04:05", text(page, R.id.mPhotoDetailTime));
		ImageView image = page.findViewById(R.id.photo_detail);
		await(() -> image.getDrawable() != null);

		TextView save = page.findViewById(R.id.btn_title_right);
		assertEquals("保存", save.getText().toString());
		// The first click only asks for WRITE_EXTERNAL_STORAGE.
		save.performClick();
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
		// Reporting the grant with code 101 lets the second click copy the image into DCIM/Camera
		// under the same name; equal lengths show the whole file was copied.
		page.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		save.performClick();
		await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		File album = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera/p.png");
		assertEquals(new File(path).length(), album.length());
	}

	@Test
	public void remoteImageIsFetchedWithItsReferer() throws Exception {
		server.area(FileRoutes.class).put("img/r.png", png());
		PhotoDetailNewActivity page = Robolectric.buildActivity(PhotoDetailNewActivity.class,
				open(PhotoDetailNewActivity.class, server.baseUrl() + "/files/img/r.png?e=1")).setup().get();
		ImageView image = page.findViewById(R.id.photo_detail);
		await(() -> image.getDrawable() != null);
		// The file route records the Referer of its last request, and the remote fetch must have
		// sent the expected one.
		assertEquals("https://proof-service.example", server.area(FileRoutes.class).lastReferer);
	}

	@Test
	public void videoPlaysAndAnErrorSaysItCannotPlay() throws Exception {
		// 16 zero bytes are enough, since the video shadow does not decode content.
		String path = file("v.mp4", new byte[16]);
		VideoDetailActivity page = Robolectric.buildActivity(VideoDetailActivity.class,
				open(VideoDetailActivity.class, path)).setup().get();
		assertEquals("广州", text(page, R.id.mPhotoDetailLocation));
		ShadowVideoView video = shadowOf((MyVideoView) page.findViewById(R.id.videoView));
		// Setup starts playback and shows a loading dialog, which closes when the prepared
		// listener fires.
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		video.getOnPreparedListener().onPrepared(new MediaPlayer());
		assertFalse(loading.isShowing());

		// An error from the player shows a toast and finishes the screen.
		video.getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals("视频无法播放", ShadowToast.getTextOfLatestToast());
		assertTrue(page.isFinishing());
	}

	@Test
	public void audioPlaysPausesAndSeeksWithBlankTimes() throws Exception {
		String path = file("a.mp3", new byte[16]);
		// Gives the audio file a 3000 ms duration with no preparation delay; the create listener
		// captures the shadow of the player the screen makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		ActivityController<RecordDetailActivity> controller = Robolectric.buildActivity(RecordDetailActivity.class,
				open(RecordDetailActivity.class, path)).setup();
		RecordDetailActivity page = controller.get();
		CheckBox play = page.findViewById(R.id.btn_start);
		SeekBar bar = page.findViewById(R.id.sb_recorddetail);
		// Play becomes clickable once the player is prepared; the seek bar's max then equals the
		// 3000 ms duration, while the total-time label stays blank.
		await(play::isClickable);
		assertEquals(3000, bar.getMax());
		assertEquals("", text(page, R.id.tv_total));

		// The same check box toggles between playing and paused.
		play.performClick();
		assertTrue(player[0].isReallyPlaying());
		play.performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
		// Progress set between start and stop tracking becomes a seek when tracking stops, and it
		// reaches the player after the looper idles, so the position is 1500.
		page.onStartTrackingTouch(bar);
		bar.setProgress(1500);
		page.onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper();
		assertEquals(1500, player[0].getCurrentPositionRaw());
		controller.destroy();
	}

	@Test
	public void pdfOpensLocalOrRemoteAndMissingIsNotDownloaded() throws Exception {
		// ISO-8859-1 maps each character to exactly one byte.
		String path = file("c.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
		PdfViewActivity page = Robolectric.buildActivity(PdfViewActivity.class,
				new Intent().putExtra("pdfPath", path)).setup().get();
		assertEquals("查看证书", text(page, R.id.tv_title));
		assertEquals(2, ((PDFView) page.findViewById(R.id.pdfView)).getPageCount());

		// A remote path with its own title loads in the background, hence the wait for the two
		// pages.
		server.area(FileRoutes.class).put("sign/s.pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
		page = Robolectric.buildActivity(PdfViewActivity.class, new Intent()
				.putExtra("pdfPath", server.baseUrl() + "/files/sign/s.pdf?e=1").putExtra("pdfTitle", "受理通知书")).setup().get();
		assertEquals("受理通知书", text(page, R.id.tv_title));
		PDFView remote = page.findViewById(R.id.pdfView);
		await(() -> remote.getPageCount() == 2);

		// A path to a missing local file only shows a toast; nothing is fetched.
		Robolectric.buildActivity(PdfViewActivity.class, new Intent().putExtra("pdfPath", path + ".gone")).setup();
		assertEquals("证书未下载", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noViewerScreenShowsItsNotice() {
		EvidenceViewNoneActivity page = Robolectric.buildActivity(EvidenceViewNoneActivity.class).setup().get();
		assertEquals("证据查看", text(page, R.id.tv_title));
		// The notice is looked for in the whole window's text.
		assertTrue(shadowOf(page.getWindow().getDecorView()).innerText().contains("没有可以打开该证据的应用"));
	}

	@Test
	public void savingAnImageWhoseFileIsGoneSaysItFailed() throws Exception {
		String path = file("q.png", png());
		PhotoDetailNewActivity page = Robolectric.buildActivity(PhotoDetailNewActivity.class,
				open(PhotoDetailNewActivity.class, path).putExtra("save", true)).setup().get();
		// The grant is reported before any click and the file is deleted next, so the save click
		// fails, shows a toast and closes its loading dialog.
		page.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[]{PackageManager.PERMISSION_GRANTED});
		new File(path).delete();
		page.findViewById(R.id.btn_title_right).performClick();
		await(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void audioThatCannotBePreparedClosesTheLoadingAndSaysSo() throws Exception {
		String path = file("b.mp3", new byte[16]);
		// Preparing this source throws, so the screen shows a toast, closes its loading dialog and
		// leaves play unclickable.
		ShadowMediaPlayer.addException(DataSource.toDataSource(path), new java.io.IOException("unreachable"));
		RecordDetailActivity page = Robolectric.buildActivity(RecordDetailActivity.class,
				open(RecordDetailActivity.class, path)).setup().get();
		await(() -> "音频无法播放".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(page.findViewById(R.id.btn_start).isClickable());
	}
}
