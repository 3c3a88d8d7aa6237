package com.nortetor.ip360.activity;

import static com.nortetor.ip360.StandIn.await;
import static com.nortetor.ip360.StandIn.users;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dapp.guangzhou.internetnotaryoffice.R;
import com.nortetor.ip360.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.server.UserRoutes;

/** The bind/change screens for phone and e-mail (as AccountMagActivity and CallRecordActivity start them); J112. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * The server's own user object: tests read its bind fields after the screen finishes, and set
	 * them beforehand to stand for an existing binding.
	 */
	private UserRoutes.User user;

	@Before
	public void setUp() {
		// Resets the server before login creates the account.
		StandIn.server();
		user = StandIn.login("13800138000", "secret1");
	}

	/** Types the address, asks for its code, types the code the server sent and binds. */
	private static Activity bind(Class<? extends Activity> type, Intent intent, String address, String code) {
		// setup runs the lifecycle up to resumed, so the views exist before they are filled.
		Activity page = Robolectric.buildActivity(type, intent).setup().get();
		((EditText) page.findViewById(R.id.et_bind_address)).setText(address);
		page.findViewById(R.id.tv_bind_send_code).performClick();
		// The code is sent through the server asynchronously, so the code field is filled only
		// once lastSms holds it.
		await(() -> users().lastSms(address) != null);
		((EditText) page.findViewById(R.id.et_bind_code)).setText(code == null ? users().lastSms(address) : code);
		page.findViewById(R.id.btn_bind).performClick();
		return page;
	}

	private static void assertResult(Activity page, String field, String address) {
		// The result is read only once the screen is finishing, when it is final.
		await(page::isFinishing);
		// These screens answer with result code 200, not RESULT_OK.
		assertEquals(200, shadowOf(page).getResultCode());
		assertEquals(address, shadowOf(page).getResultIntent().getStringExtra(field));
	}

	private Intent start(Class<?> type) {
		return new Intent(RuntimeEnvironment.getApplication(), type);
	}

	@Test
	public void bindPhone() {
		assertResult(bind(BindPhoNumActivity.class, start(BindPhoNumActivity.class), "13900000001", null),
				"bindedMobile", "13900000001");
		assertEquals("13900000001", user.bindedMobile);
	}

	@Test
	public void changePhone() {
		user.bindedMobile = "13900000001";
		// The current number is passed under the key bindedMonile; the label check below shows the
		// screen reads it from there.
		Activity page = bind(ReBindPhoNumActivity.class, start(ReBindPhoNumActivity.class)
				.putExtra("bindedMonile", "13900000001"), "13900000002", null);
		assertEquals("当前绑定：13900000001", ((TextView) page.findViewById(R.id.tv_binded)).getText().toString());
		assertResult(page, "bindedMobile", "13900000002");
		assertEquals("13900000002", user.bindedMobile);
	}

	@Test
	public void bindEmail() {
		assertResult(bind(BindEmialActivity.class, start(BindEmialActivity.class), "me@example.com", null),
				"bindedEmail", "me@example.com");
		assertEquals("me@example.com", user.bindedEmail);
	}

	@Test
	public void changeEmail() {
		user.bindedEmail = "old@example.com";
		Activity page = bind(ReBindEmailActivity.class, start(ReBindEmailActivity.class)
				.putExtra("bindedEmail", "old@example.com"), "new@example.com", null);
		assertResult(page, "bindedEmail", "new@example.com");
		assertEquals("new@example.com", user.bindedEmail);
	}

	/** A wrong code binds nothing and the screen stays. */
	@Test
	public void wrongCodeRefused() {
		// 000000x is not a code the server sent, so the bind must be refused.
		Activity page = bind(BindPhoNumActivity.class, start(BindPhoNumActivity.class), "13900000001", "000000x");
		await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open and the server record stays unbound.
		assertFalse(page.isFinishing());
		assertNull(user.bindedMobile);
	}

	/** The gallery's answer: one picture whose file path is at _data. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so the test can set it before Robolectric creates the provider; every query
		 * answers with this one path.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// addRow throws unless the projection has exactly one column, so this answers only a
			// query for a single column such as the file path.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[]{path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** J112: the picked picture opens in the head editor, which returns its centre square. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pickAndCropHead() throws Exception {
		// A 400×200 red image; its centre square is 200×200, the size the editor's result is
		// checked against.
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
		wide.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			wide.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Gallery.path = picked.getPath();
		// Registered under the authority media, which MediaStore content URIs use, so the picked
		// URI resolves to this provider.
		Robolectric.buildContentProvider(Gallery.class).create("media");

		ChoosePicActivity chooser = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
		// The chooser starts the gallery pick for a result as soon as it is set up.
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// Hands back a URI under the external images URI; the chooser resolves it through Gallery
		// to the file path and passes that to the editor.
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1")));
		Intent edit = shadowOf(chooser).getNextStartedActivity();
		assertEquals(RoundHeadPicEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(picked.getPath(), edit.getStringExtra("path"));

		RoundHeadPicEditActivity editor = Robolectric.buildActivity(RoundHeadPicEditActivity.class, edit).setup().get();
		editor.findViewById(R.id.btn_head_edit_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// The editor returns the path of the cropped file, which is decoded here to measure it.
		Bitmap head = BitmapFactory.decodeFile(shadowOf(editor).getResultIntent().getStringExtra("path"));
		// 200 px on each side: the shorter side of the 400×200 source.
		assertEquals(200, head.getWidth());
		assertEquals(200, head.getHeight());
	}

	/** A picked item that no provider answers for opens no editor, as a cancelled pick. */
	@Test
	public void aPickWithoutAPathOpensNoEditor() {
		ChoosePicActivity chooser = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
		Intent pick = shadowOf(chooser).getNextStartedActivityForResult().intent;
		// No provider answers for the authority gone, so the path cannot be resolved.
		shadowOf(chooser).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/1")));
		// the last screen started is still the picker: no editor
		assertEquals(Intent.ACTION_PICK, shadowOf(chooser).getNextStartedActivity().getAction());
	}
}
