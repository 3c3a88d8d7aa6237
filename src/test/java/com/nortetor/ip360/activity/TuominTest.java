package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;
import com.nortetor.ip360.kotlin.activity.ImageDetailActivity;
import com.nortetor.ip360.kotlin.activity.PhotoViewActivity;
import com.nortetor.ip360.kotlin.activity.StartTuominActivity;
import com.nortetor.ip360.kotlin.activity.TuominListActivity;
import com.nortetor.ip360.kotlin.activity.TuominActivity;
import com.nortetor.ip360.kotlin.activity.TuominUploadFileActivity;
import com.nortetor.ip360.kotlin.entity.TuominFileEntity;
import com.nortetor.ip360.kotlin.ui.ImageSelectActivity;
import com.nortetor.ip360.utils.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.http.HttpUtil;
import app.media.adapter.FileListAdapter;
import app.media.adapter.FileUploadAdapter;
import standin.server.EvidenceRoutes;
import standin.server.FileRoutes;
import standin.server.PayRoutes;
import standin.server.StandInServer;
import standin.server.UserRoutes;

/** J103 start, J104 pick/name/submit, J105 picker, J106 preview, J107 upload and hash check. */
@RunWith(RobolectricTestRunner.class)
public class TuominTest {
	/** MediaStore as the device has it: the test's pictures and videos. */
	public static class Media extends ContentProvider {
		/**
		 * Static so the provider instance Robolectric creates and the tests see the same lists;
		 * tests may add or replace entries before the picker queries.
		 */
		static final List<String> images = new ArrayList<>();
		static final List<String> videos = new ArrayList<>();

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Every query returns one "_data" column of file paths. A URI whose path contains
		 * "/video/" gets the videos and every other URI gets the images; projection, selection,
		 * arguments and sort order are ignored.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
			for (String path : uri.getPath().contains("/video/") ? videos : images) {
				cursor.addRow(new Object[]{path});
			}
			return cursor;
		}

		/**
		 * The remaining ContentProvider members are stubs: no type, no inserts, and zero rows
		 * changed by delete or update.
		 */
		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private StandInServer server;
	/**
	 * Paths of the three pictures and the video written in setUp; picker results, intents and
	 * hashes are compared against them.
	 */
	private String a, b, c, v;
	/** No dots in it: PhotoViewActivity takes a path's first dot as the suffix's start. */
	private File dir;

	@Before
	public void setUp() throws Exception {
		server = StandIn.server();
		dir = Files.createTempDirectory("tuomin").toFile();
		// Registers Media under the "media" authority, the one MediaStore content URIs use, so the
		// picker's queries land on it.
		Robolectric.setupContentProvider(Media.class, "media");
		// Storage is granted up front so the picker loads at once; the permission tests deny it
		// again before launching.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The lists are static and some tests add to or replace their entries, so they are emptied
		// before being refilled.
		Media.images.clear();
		Media.videos.clear();
		// Each file has distinct content, so the hashes differ. a and b share the Camera folder,
		// giving the picker one two-item folder and a one-item Pictures folder.
		a = file("DCIM/Camera/a.jpg", "photo a");
		b = file("DCIM/Camera/b.png", "photo b");
		c = file("Pictures/c.jpg", "photo c");
		v = file("Movies/v.mp4", "video v");
		Media.images.add(a);
		Media.images.add(b);
		Media.images.add(c);
		Media.videos.add(v);
	}

	/**
	 * Writes the content as UTF-8 under the temp dir, creating parent folders first, and returns
	 * the path. Calling it again on an existing name overwrites the file; one test uses this to
	 * change c after it was hashed.
	 */
	private String file(String name, String content) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return f.getPath();
	}

	/** Lays the list out so its rows exist; row i. */
	private static View row(RecyclerView list, int i) {
		// The view-holder lookup only finds rows that have been laid out, so the list is measured
		// and laid out at a fixed 1080×1920 first. Without that, the holder for a freshly set
		// adapter can be null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.findViewHolderForAdapterPosition(i).itemView;
	}

	private static String text(Activity page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/**
	 * Builds the picker from the given intent and waits for the grid to hold three items, the
	 * images a, b and c. The video is not in the starting grid, so a count of three means loading
	 * has finished.
	 */
	private static ImageSelectActivity picker(Intent intent) {
		ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
		RecyclerView grid = picker.findViewById(R.id.rv_image);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
		return picker;
	}

	@Test
	public void startNeedsNameThenOpensConfirmationWithNameAndRemark() {
		StartTuominActivity start = Robolectric.buildActivity(StartTuominActivity.class).setup().get();
		// With no name entered, the next button only shows a toast and starts nothing.
		start.findViewById(R.id.btn_next).performClick();
		assertEquals("请输入确权名称", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(start).getNextStartedActivity());

		((EditText) start.findViewById(R.id.et_rightNamme)).setText("设计稿");
		((EditText) start.findViewById(R.id.et_remark)).setText("第一版");
		// The second click carries the entered name and remark as the extras rightName and remark.
		start.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(TuominActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("设计稿", next.getStringExtra("rightName"));
		assertEquals("第一版", next.getStringExtra("remark"));
	}

	@Test
	public void pickerShowsGridFoldersVideosAndReturnsSelection() {
		ImageSelectActivity picker = picker(new Intent());
		assertEquals("全部", text(picker, R.id.tv_title));

		// Tapping the title opens the folder list: Camera with a and b at index 0, then Pictures,
		// then the video folder at index 2.
		picker.findViewById(R.id.tv_title).performClick();
		assertEquals(View.VISIBLE, picker.findViewById(R.id.ll_folder_list).getVisibility());
		RecyclerView folders = picker.findViewById(R.id.lv_folders);
		assertEquals(3, folders.getAdapter().getItemCount());
		assertEquals("Camera", ((TextView) row(folders, 0).findViewById(R.id.item_folder_name)).getText().toString());
		assertEquals("(2)", ((TextView) row(folders, 0).findViewById(R.id.item_folder_size)).getText().toString());
		View videoFolder = row(folders, 2);
		assertEquals("视频", ((TextView) videoFolder.findViewById(R.id.item_folder_name)).getText().toString());
		// Choosing the video folder retitles the grid and leaves one item, v.
		videoFolder.findViewById(R.id.item_folder_ll).performClick();
		assertEquals("视频", text(picker, R.id.tv_title));
		assertEquals(1, ((RecyclerView) picker.findViewById(R.id.rv_image)).getAdapter().getItemCount());

		picker.findViewById(R.id.tv_title).performClick();
		// Back to Camera, select-all checks both of its items and the counter shows two.
		row(folders, 0).findViewById(R.id.item_folder_ll).performClick();
		assertEquals("Camera", text(picker, R.id.tv_title));
		picker.findViewById(R.id.all_check_ll).performClick();
		assertEquals("已选2", text(picker, R.id.tv_checked_count));
		// Confirm finishes with result code 101 and the paths as a single string in List.toString
		// form, a then b.
		picker.findViewById(R.id.btn_confirm).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(101, shadowOf(picker).getResultCode());
		assertEquals("[" + a + ", " + b + "]", shadowOf(picker).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void previewFromGridChecksTheItem() {
		ImageSelectActivity picker = picker(new Intent());
		RecyclerView grid = picker.findViewById(R.id.rv_image);
		// Tapping the thumbnail of row 1, which is b, opens the single-image detail with b as its
		// url instead of checking the item.
		row(grid, 1).findViewById(R.id.local_video_item_thumbnail).performClick();
		Intent open = shadowOf(picker).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(b, open.getStringExtra("url"));

		ActivityController<ImageDetailActivity> detail = Robolectric.buildActivity(ImageDetailActivity.class, open).setup();
		assertEquals("图片预览", text(detail.get(), R.id.tv_title));
		((CheckBox) detail.get().findViewById(R.id.checkbox_title_right)).performClick();
		detail.pause();
		assertEquals("已选1", text(picker, R.id.tv_checked_count));
		assertTrue(((CheckBox) row(grid, 1).findViewById(R.id.local_video_item_cb)).isChecked());

		// a video opens the pager: play shows, plays it; its check box selects
		ArrayList<String> urls = new ArrayList<>(List.of(v, a));
		// The pager is given v at position 0 and an empty check map. Play is visible only while
		// the current page is the video: dragging 100 px left moves toward a and hides it, and
		// dragging back shows it again.
		PhotoViewActivity pager = Robolectric.buildActivity(PhotoViewActivity.class, new Intent()
				.putExtra("position", 0).putStringArrayListExtra("urls", urls)
				.putExtra("checkStates", new java.util.HashMap<Integer, Boolean>())).setup().get();
		assertEquals(View.VISIBLE, pager.findViewById(R.id.photoview_play).getVisibility());
		androidx.viewpager.widget.ViewPager swipe = pager.findViewById(R.id.photoview_viewpager);
		swipe.beginFakeDrag();
		swipe.fakeDragBy(-100);
		assertEquals(View.INVISIBLE, pager.findViewById(R.id.photoview_play).getVisibility());
		swipe.fakeDragBy(100);
		swipe.endFakeDrag();
		assertEquals(View.VISIBLE, pager.findViewById(R.id.photoview_play).getVisibility());
		// Play opens the video screen with v's path.
		pager.findViewById(R.id.photoview_play).performClick();
		Intent play = shadowOf(pager).getNextStartedActivity();
		assertEquals(VideoDetailActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(v, play.getStringExtra("url"));
		((CheckBox) pager.findViewById(R.id.checkbox_title_right)).performClick();
		assertEquals("已选2", text(picker, R.id.tv_checked_count));
	}

	@Test
	public void pickerAsksToReadStorageAndLoadsOnceAllowed() {
		// Storage is denied before launch, so the picker requests it instead of loading.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
		assertTrue(List.of(asked.requestedPermissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Storage is granted in the shadow before the callback runs, and every result is 0
		// (PERMISSION_GRANTED), so the picker then loads the three images.
		picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
		RecyclerView grid = picker.findViewById(R.id.rv_image);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
	}

	/**
	 * Opens the confirmation screen with a name and remark. Its setup immediately starts the
	 * picker for a result, so the picker is built from that exact intent. The picker comes back
	 * through the one-slot array and the screen is the return value.
	 */
	private TuominActivity confirmation(ImageSelectActivity[] pickerOut) {
		TuominActivity page = Robolectric.buildActivity(TuominActivity.class, new Intent()
				.putExtra("rightName", "设计稿").putExtra("remark", "第一版")).setup().get();
		Intent asked = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(ImageSelectActivity.class.getName(), asked.getComponent().getClassName());
		pickerOut[0] = picker(asked);
		return page;
	}

	/**
	 * Confirms in the picker, then hands its result code and data to the screen. The intent names
	 * the picker's class so Robolectric matches it to the pending request.
	 */
	private static void returnResult(TuominActivity page, ImageSelectActivity picker) {
		picker.findViewById(R.id.btn_confirm).performClick();
		shadowOf(page).receiveResult(new Intent(page, ImageSelectActivity.class), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
	}

	@Test
	public void pickNameRenameDeletePreviewAndSubmit() throws Exception {
		// The account is credited 1000 so the submission can be paid; the final balance shows what
		// it cost.
		UserRoutes.User user = StandIn.login("13800000001", "abc123");
		server.area(PayRoutes.class).recharge(user, 1000);
		ImageSelectActivity[] picker = new ImageSelectActivity[1];
		TuominActivity page = confirmation(picker);
		// Select-all in the all-items view picks a, b and c.
		picker[0].findViewById(R.id.all_check_ll).performClick();
		returnResult(page, picker[0]);

		RecyclerView list = page.findViewById(R.id.lv_tuomin);
		FileListAdapter adapter = (FileListAdapter) list.getAdapter();
		assertEquals(3, adapter.getItemCount());
		// A row's name is the rightName, a 1-based index and the source suffix: row 1 is b.png,
		// which gives 设计稿_2.png.
		assertEquals("设计稿_2.png", ((TextView) row(list, 1).findViewById(R.id.item_tuomin_title_tv)).getText().toString());
		// Hashes are filled in the background. The wait ends only when no row has an empty
		// SHA-256.
		await(() -> {
			for (TuominFileEntity f : adapter.getItems()) {
				if (f.getFileHash256().isEmpty()) {
					return false;
				}
			}
			return true;
		});
		assertEquals(FileUtils.SHA512(a), adapter.getItems().get(0).getFileHash512());
		// Row 0's status view is shown once its hashes are in.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.item_tuomin_status).getVisibility());

		// Text typed into the focused title is applied when the outside view is clicked, and the
		// original suffix is kept, so 合同 becomes 合同.jpg.
		EditText title = row(list, 0).findViewById(R.id.item_tuomin_title);
		title.requestFocus();
		title.setText("合同");
		page.findViewById(R.id.outside_view).performClick();
		assertEquals("合同.jpg", adapter.getItems().get(0).getFileName());

		// Deleting row 2, which is c, leaves a and b.
		row(list, 2).findViewById(R.id.tv_delete).performClick();
		assertEquals(2, adapter.getItemCount());

		// The edit control on b opens PhotoDetailNewActivity with b's path.
		row(list, 1).findViewById(R.id.item_tuomin_edit).performClick();
		Intent preview = shadowOf(page).getNextStartedActivity();
		assertEquals(PhotoDetailNewActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(b, preview.getStringExtra("url"));

		// Submit goes through a confirm dialog; success shows a toast and finishes the page.
		page.findViewById(R.id.btn_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(page.isFinishing());
		// Record 1 holds a under its new name, with type 20003 and the SHA-512 computed earlier.
		// Record 2, which is b's, carries record 1's key as its group id, so both files form one
		// group.
		EvidenceRoutes.Evidence first = server.area(EvidenceRoutes.class).record(1);
		assertEquals("合同.jpg", first.fileName);
		assertEquals(20003, first.type);
		assertEquals(a, first.clientFilePath);
		assertEquals(FileUtils.SHA512(a), first.fileHash512);
		assertEquals(first.pkValue, server.area(EvidenceRoutes.class).record(2).groupId);
		// 1000 was credited and 800 is left, so submitting the two files cost 200.
		assertEquals(800, server.area(PayRoutes.class).balance(user));
	}

	/** The screen the activity started last, opened. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		return RealNameTest.open(type, shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void fromHomeTwoSubmittedFilesAreUploadedIntoTheApplication() {
		// This account is credited 1000. The flow is entered from the home screen entry, then
		// moves through the list, the start screen and the confirmation page in that order.
		server.area(PayRoutes.class).recharge(StandIn.login("13800000004", "abc123"), 1000);
		Activity list = RealNameTest.open(TuominListActivity.class, MinorScreensTest.fromHome("脱敏确权"));
		list.findViewById(R.id.start_tuomin).performClick();
		Activity start = next(list, StartTuominActivity.class);
		((EditText) start.findViewById(R.id.et_rightNamme)).setText("设计稿");
		start.findViewById(R.id.btn_next).performClick();
		TuominActivity page = next(start, TuominActivity.class);
		ImageSelectActivity picker = picker(shadowOf(page).getNextStartedActivityForResult().intent);
		RecyclerView grid = picker.findViewById(R.id.rv_image);
		// Checking rows 0 and 2 selects a and c.
		row(grid, 0).findViewById(R.id.local_video_item_cb).performClick();
		row(grid, 2).findViewById(R.id.local_video_item_cb).performClick();
		returnResult(page, picker);
		List<TuominFileEntity> chosen = ((FileListAdapter) ((RecyclerView) page.findViewById(R.id.lv_tuomin))
				.getAdapter()).getItems();
		// Lays the list out so both rows are bound before their hashes are awaited.
		row(page.findViewById(R.id.lv_tuomin), 1);
		await(() -> !chosen.get(0).getFileHash256().isEmpty() && !chosen.get(1).getFileHash256().isEmpty());
		page.findViewById(R.id.btn_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));

		// After a successful submit, the page opens the upload screen holding the two files.
		Activity upload = next(page, TuominUploadFileActivity.class);
		RecyclerView files = upload.findViewById(R.id.tuomin_lv_upload);
		assertEquals(2, files.getAdapter().getItemCount());
		// Each row's status is clicked to upload that file, and the test waits until its hash
		// comparison reports a match before moving to the next row.
		for (int i = 0; i < 2; i++) {
			TextView status = row(files, i).findViewById(R.id.item_tuomin_upload_status);
			status.performClick();
			await(() -> "对比正确".equals(status.getText().toString()));
		}
		// With both files uploaded, next opens the message screen, whose file text starts with the
		// count of two.
		upload.findViewById(R.id.btn_next).performClick();
		assertTrue(text(next(upload, CommitMsgActivity.class), R.id.tv_files).startsWith("您正在将2个文件"));
	}

	@Test
	public void emptySelectionAddsNothingAndNoCreditIsRefused() {
		// No credit is given here, so this account's balance stays at 0.
		UserRoutes.User user = StandIn.login("13800000002", "abc123");
		ImageSelectActivity[] picker = new ImageSelectActivity[1];
		TuominActivity page = confirmation(picker);
		// Select-all twice leaves nothing checked. Returning that empty result adds no rows, and
		// submitting then only shows a toast.
		picker[0].findViewById(R.id.all_check_ll).performClick();
		picker[0].findViewById(R.id.all_check_ll).performClick();
		returnResult(page, picker[0]);
		assertEquals(0, ((RecyclerView) page.findViewById(R.id.lv_tuomin)).getAdapter().getItemCount());
		page.findViewById(R.id.btn_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		assertEquals("请选择文件", ShadowToast.getTextOfLatestToast());

		// The choose-file button reopens the picker, and selecting all three adds three rows to
		// the still-empty list.
		page.findViewById(R.id.btn_choose_file).performClick();
		ImageSelectActivity again = picker(shadowOf(page).getNextStartedActivityForResult().intent);
		again.findViewById(R.id.all_check_ll).performClick();
		returnResult(page, again);
		FileListAdapter adapter = (FileListAdapter) ((RecyclerView) page.findViewById(R.id.lv_tuomin)).getAdapter();
		// Lays out row 2 and waits for its hash, the last of the three, before submitting.
		row(page.findViewById(R.id.lv_tuomin), 2);
		await(() -> !adapter.getItems().get(2).getFileHash256().isEmpty());
		page.findViewById(R.id.btn_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		// With a zero balance the server refuses: the page stays open, no evidence record exists
		// and the balance is unchanged.
		await(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertNull(server.area(EvidenceRoutes.class).record(1));
		assertEquals(0, server.area(PayRoutes.class).balance(user));
	}

	@Test
	public void uploadShowsProgressComparesHashesThenOpensApplication() throws Exception {
		StandIn.login("13800000003", "abc123");
		// Entities are built directly, named 设计稿_1.jpg and 设计稿_2.jpg in order, with hashes taken
		// from the files as they are at this point.
		ArrayList<TuominFileEntity> files = new ArrayList<>();
		for (String path : new String[]{a, c}) {
			TuominFileEntity f = new TuominFileEntity(path, "设计稿_" + (files.size() + 1) + ".jpg", 1);
			f.setFileHash512(FileUtils.SHA512(path));
			f.setFileHash256(FileUtils.SHA256(path));
			files.add(f);
		}
		// Overwriting c after hashing makes its upload comparison fail, while a's still matches.
		file("Pictures/c.jpg", "photo c, changed after it was picked");
		TuominUploadFileActivity page = Robolectric.buildActivity(TuominUploadFileActivity.class,
				new Intent().putExtra("tuomin", files)).setup().get();
		// Next is refused while no file has been uploaded.
		page.findViewById(R.id.btn_next).performClick();
		assertEquals("请先上传文件", ShadowToast.getTextOfLatestToast());

		RecyclerView list = page.findViewById(R.id.tuomin_lv_upload);
		TextView first = row(list, 0).findViewById(R.id.item_tuomin_upload_status);
		TextView second = row(list, 1).findViewById(R.id.item_tuomin_upload_status);
		List<String> shown = new ArrayList<>();
		// The watcher records every text the first status shows, so its first text can be checked
		// to be a percentage.
		first.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				shown.add(s.toString());
			}
		});
		// Both rows upload together; a ends with the match label and c with the mismatch label.
		first.performClick();
		second.performClick();
		await(() -> first.getText().toString().equals("对比正确") && second.getText().toString().equals("对比失败"));
		assertTrue(shown.toString(), shown.get(0).matches("\\d+%"));
		// Clicking an already verified row only shows a toast.
		first.performClick();
		assertEquals("无需重复上传", ShadowToast.getTextOfLatestToast());

		// Next now opens the message screen. fileList holds only a, the verified file, and its
		// filePath is the server key under which a's content is stored. totalSize is a's length: 7
		// bytes for "photo a".
		page.findViewById(R.id.btn_next).performClick();
		Intent next = shadowOf(page).getNextStartedActivity();
		assertEquals(CommitMsgActivity.class.getName(), next.getComponent().getClassName());
		List<Object> records = com.alibaba.fastjson.JSON.parseArray(next.getStringExtra("fileList"));
		String key = ((Map<?, ?>) records.get(0)).get("filePath").toString();
		assertEquals(1, records.size());
		assertEquals("photo a", new String(server.area(FileRoutes.class).get(key), StandardCharsets.UTF_8));
		assertEquals(new File(a).length(), next.getLongExtra("totalSize", -1));
	}

	@Test
	public void pickerChecksBelongToTheFolderShownAndAPathWithoutSuffixOpens() throws Exception {
		// A fourth image with no suffix joins the grid under Pictures, making four items.
		Media.images.add(file("Pictures/scan", "photo s"));
		ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
		RecyclerView grid = picker.findViewById(R.id.rv_image);
		await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 4);
		// Its thumbnail still opens the pager.
		row(grid, 3).findViewById(R.id.local_video_item_thumbnail).performClick();
		assertEquals(PhotoViewActivity.class.getName(),
				shadowOf(picker).getNextStartedActivity().getComponent().getClassName());

		// 全选 while the folder list is open, then another folder
		picker.findViewById(R.id.tv_title).performClick();
		// Select-all runs while the folder list is open, then folder 0 is chosen.
		picker.findViewById(R.id.all_check_ll).performClick();
		row(picker.findViewById(R.id.lv_folders), 0).findViewById(R.id.item_folder_ll).performClick();
		// In the new folder the first box is unchecked, and checking it gives a count of one, so
		// the earlier select-all did not carry over.
		CheckBox first = row(grid, 0).findViewById(R.id.local_video_item_cb);
		assertFalse(first.isChecked());
		first.performClick();
		assertEquals("已选1", text(picker, R.id.tv_checked_count));
	}

	@Test
	public void aRowDeletedWhileTheFilesAreHashedLeavesTheOthersTheirOwnHashes() {
		// Any exception thrown on another thread while hashing is kept in the array instead of
		// ending the run; the previous handler is put back in finally.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			ImageSelectActivity[] picker = new ImageSelectActivity[1];
			TuominActivity page = confirmation(picker);
			picker[0].findViewById(R.id.all_check_ll).performClick();
			returnResult(page, picker[0]);
			RecyclerView list = page.findViewById(R.id.lv_tuomin);
			FileListAdapter adapter = (FileListAdapter) list.getAdapter();
			// Deletes row 0, which is a, right after the result arrives, while hashes are still
			// being computed.
			row(list, 0).findViewById(R.id.tv_delete).performClick();
			row(list, 1);
			// Waits until the row now at index 1, c, has c's hash, then gives any late crash 500
			// ms to show up.
			await(() -> FileUtils.SHA512(c).equals(adapter.getItems().get(1).getFileHash512()));
			long settled = System.currentTimeMillis() + 500;
			await(() -> crash[0] != null || System.currentTimeMillis() > settled);
			assertNull(crash[0]);
			// b, now at index 0, must hold its own SHA-512 and not one computed for another row.
			assertEquals(FileUtils.SHA512(b), adapter.getItems().get(0).getFileHash512());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void aFailedUploadCanBeTriedAgainAndEachRowShowsItsOwnFilesLabel() {
		StandIn.login("13800000005", "abc123");
		ArrayList<TuominFileEntity> files = new ArrayList<>();
		for (String path : new String[]{a, c}) {
			// The names here are the plain file names, a.jpg and c.jpg.
			TuominFileEntity f = new TuominFileEntity(path, new File(path).getName(), 1);
			f.setFileHash512(FileUtils.SHA512(path));
			f.setFileHash256(FileUtils.SHA256(path));
			files.add(f);
		}
		TuominUploadFileActivity page = Robolectric.buildActivity(TuominUploadFileActivity.class,
				new Intent().putExtra("tuomin", files)).setup().get();
		RecyclerView list = page.findViewById(R.id.tuomin_lv_upload);
		TextView first = row(list, 0).findViewById(R.id.item_tuomin_upload_status);
		// Nothing answers on port 1 of loopback, so the upload fails with the timeout toast and
		// the status keeps its initial label.
		app.http.HttpUtil.setBaseUrl("http://127.0.0.1:1");
		first.performClick();
		await(() -> "网络链接超时，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("上传证据", first.getText().toString());

		app.http.HttpUtil.setBaseUrl(server.baseUrl());
		first.performClick();
		await(() -> "对比正确".equals(first.getText().toString()));
		// After the verified row is deleted, c moves to row 0 and shows its own name and the
		// initial label, not the deleted row's.
		row(list, 0).findViewById(R.id.item_tuomin_upload_delete).performClick();
		TextView left = row(list, 0).findViewById(R.id.item_tuomin_upload_status);
		assertEquals("c.jpg", ((TextView) row(list, 0).findViewById(R.id.item_tuomin_upload_title)).getText().toString());
		assertEquals("上传证据", left.getText().toString());
	}

	@Test
	public void refusedStorageIsNotAskedForAgain() {
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		ImageSelectActivity picker = Robolectric.buildActivity(ImageSelectActivity.class).setup().get();
		ShadowActivity.PermissionsRequest asked = shadowOf(picker).getLastRequestedPermission();
		// The results are -1 (PERMISSION_DENIED); the picker must not ask again, so the last
		// request is still the same object.
		picker.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{-1, -1, -1});
		assertSame(asked, shadowOf(picker).getLastRequestedPermission());
	}

	@Test
	public void fileWithoutExtensionIsNamedAndUnreachableSubmitIsTold() throws Exception {
		StandIn.login("13800000005", "abc123");
		// The third image is replaced by a file with no suffix, so its row name is just the
		// rightName and the index.
		Media.images.set(2, file("Pictures/scan", "photo d"));
		ImageSelectActivity[] picker = new ImageSelectActivity[1];
		TuominActivity page = confirmation(picker);
		picker[0].findViewById(R.id.all_check_ll).performClick();
		returnResult(page, picker[0]);
		FileListAdapter adapter = (FileListAdapter) ((RecyclerView) page.findViewById(R.id.lv_tuomin)).getAdapter();
		assertEquals("设计稿_3", adapter.getItems().get(2).getFileName());

		// With the server unreachable, submit shows the timeout toast and the page stays open.
		HttpUtil.setBaseUrl("http://127.0.0.1:1");
		page.findViewById(R.id.btn_title_right).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_c_c_confirm).performClick();
		await(() -> "网络链接超时，请重试！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
	}
}
