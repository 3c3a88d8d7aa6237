/*
 * Drives the audio recorder and its review screen under Robolectric, with a location fixed through
 * a system property and a service time passed to the recorder. record presses the record button
 * twice around a span of looper time and returns the intent the recorder started. review registers
 * that file's duration with ShadowMediaPlayer, because the shadow player reads no real media, and
 * waits until the play button is clickable. The recorder field keeps the last recorder, so tests
 * can check whether it finished after the review acted.
 */
package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.activity.Capture.click;
import static com.nortetor.ip360.activity.Capture.settle;
import static com.nortetor.ip360.activity.Capture.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/** J23 record audio, J24 review audio. */
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	private LiveRecordImplementationActivity recorder;

	@Before
	public void setUp() {
		Capture.setUp();
		// Latitude, longitude, then the address; the review intent is expected to carry longitude
		// first, as 113.264,23.129.
		System.setProperty("ip360.location", "23.129,113.264,广州市越秀区府前路1号");
	}

	@After
	public void tearDown() {
		// Cleared so the fixed location does not reach other test classes run in the same JVM.
		System.clearProperty("ip360.location");
	}

	/** Records for that long from the recorder PhotoListActivity opens; returns the review it starts. */
	private Intent record(int seconds) {
		// serviceTime 1700000000000 ms fixes the file name, which the test expects to be formatted
		// from it rather than from the device clock.
		recorder = Robolectric.buildActivity(LiveRecordImplementationActivity.class,
				new Intent().putExtra("serviceTime", 1700000000000L)).setup().get();
		// Lets posted start-up work run before the first click.
		ShadowLooper.idleMainLooper();
		click(recorder, R.id.btn_record);
		// Advancing the looper clock drives the recorder's timer: 5 s shows 00:00:05.
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
		assertEquals(String.format("00:00:%02d", seconds), text(recorder, R.id.tv_record_time));
		click(recorder, R.id.btn_record);
		return shadowOf(recorder).getNextStartedActivity();
	}

	private static RecordPreAct review(Intent intent) {
		// The duration is given in ms: 5 s becomes 5000, which the seek bar maximum is checked
		// against.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(intent.getStringExtra("filePath")),
				new ShadowMediaPlayer.MediaInfo(intent.getIntExtra("fileDuration", 0) * 1000, 0));
		RecordPreAct review = Robolectric.buildActivity(RecordPreAct.class, intent).setup().get();
		settle(() -> review.findViewById(R.id.btn_start).isClickable());
		return review;
	}

	@Test
	public void stoppingARecordingOpensItsReview() {
		Intent review = record(5);
		assertEquals(RecordPreAct.class.getName(), review.getComponent().getClassName());
		// Formatted in the default locale and time zone as the expected name, so it matches the
		// 1700000000000 ms instant wherever the test runs.
		String name = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(1700000000000L));
		assertEquals(name + ".amr", review.getStringExtra("fileName"));
		assertTrue(new File(review.getStringExtra("filePath")).exists());
		assertEquals(5, review.getIntExtra("fileDuration", 0));
		assertEquals("00:00:05", review.getStringExtra("fileTime"));
		assertEquals(1, review.getIntExtra("mintime", 0));
		assertEquals("广州市越秀区府前路1号", review.getStringExtra("loc"));
		assertEquals("113.264,23.129", review.getStringExtra("longlat"));
	}

	@Test
	public void reviewPlaysAndSeeksThenConfirmOpensTheDetails() {
		Intent intent = record(5);
		RecordPreAct review = review(intent);
		SeekBar bar = review.findViewById(R.id.sb_recordpaly);
		assertEquals(5000, bar.getMax());
		review.findViewById(R.id.btn_start).performClick();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		await(() -> "00:00:02".equals(text(review, R.id.tv_record_time)));
		// Setting the progress alone does not seek; the stop-tracking callback is called as a
		// finished drag would call it.
		bar.setProgress(4000);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// From 4 s plus one more second of clock, the shown time reaches the 5 s end.
		await(() -> "00:00:05".equals(text(review, R.id.tv_record_time)));

		click(review, R.id.confirm);
		Intent details = shadowOf(review).getNextStartedActivity();
		assertEquals(LiveRecordPreActivity.class.getName(), details.getComponent().getClassName());
		// The details screen receives the hash of the recorded file, computed the same way here.
		assertEquals(FileUtils.getFileHash(intent.getStringExtra("filePath")), details.getStringExtra("hashCode"));
		assertEquals("广州市越秀区府前路1号", details.getStringExtra("loc"));
		// Confirming also finishes the recorder behind the review.
		assertTrue(recorder.isFinishing());
		// the details screen sends the record at once
		Robolectric.buildActivity(LiveRecordPreActivity.class, details).setup();
		// Record 1 is the first record since the server reset; it is expected with type 50002.
		settle(() -> Capture.evidence().record(1) != null);
		assertEquals(50002, Capture.evidence().record(1).type);
	}

	@Test
	public void cancelDeletesTheRecordingAndSaveRecordsItInTheBackground() {
		Intent first = record(3);
		click(review(first), R.id.cancel);
		// Cancel deletes the file, and the recorder stays open for another take.
		await(() -> !new File(first.getStringExtra("filePath")).exists());
		assertFalse(recorder.isFinishing());

		click(recorder, R.id.btn_record);
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		click(recorder, R.id.btn_record);
		RecordPreAct review = review(shadowOf(recorder).getNextStartedActivity());
		// Save sends the record without opening the details screen; a toast reports completion and
		// the recorder finishes.
		click(review, R.id.btn_save);
		await(() -> "保存完成".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(50002, Capture.evidence().record(1).type);
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void theReviewOfARecordingDeletedMeanwhileDoesNotStayLoading() {
		Intent intent = record(3);
		// The file is removed before the review opens; review() must still find the play button
		// clickable.
		new File(intent.getStringExtra("filePath")).delete();
		review(intent);
		settle(() -> true);
	}
}
