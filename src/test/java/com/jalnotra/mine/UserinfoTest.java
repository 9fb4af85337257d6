package com.jalnotra.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.jalnotra.JobTestBase;
import com.jalnotra.user.EditNickname;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Personal info: the avatar from the album or the camera, cropped and uploaded; the nickname; the sex. */
public class UserinfoTest extends JobTestBase {

	static UserinfoClass userinfo(MainActivity main) {
		main.findViewById(R.id.mine_userheader_default).performClick();
		return opened(main, UserinfoClass.class);
	}

	/** Taps a button of the popup the row opened. */
	static void popup(int button) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(button).performClick();
	}

	/** The crop screen gets `from` and answers with a 180×180 picture; the avatar is uploaded. */
	static void crop(Activity info, Uri from, String name) throws Exception {
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(from, crop.intent.getData());
		Bitmap picture = Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888);
		ShadowToast.reset();
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		idleUntil(() -> "头像上传成功~".equals(ShadowToast.getTextOfLatestToast()));
		byte[] saved = Files.readAllBytes(new File(UtilTools.getHeadImg_defualt(name)).toPath());
		File served = File.createTempFile("avatar", ".jpg");
		try (InputStream in = new URL(MyApplication.getInstance().getUserinfo().getAvatar()).openStream()) {
			Files.copy(in, served.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		assertArrayEquals(saved, Files.readAllBytes(served.toPath()));
	}

	@Test
	public void avatarFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
		MainActivity main = MineTest.mineTab();
		String name = signUp();
		UserinfoClass info = userinfo(main);

		info.findViewById(R.id.userinfo_headicon).performClick();
		popup(R.id.userinfo_pop_album);
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		crop(info, photo, name);

		// The camera writes its photo to the file the app named (the media store hands it a content URI for it).
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.userinfo_headicon).performClick();
		popup(R.id.userinfo_pop_photography);
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File shot = new File(MediaStoreStandIn.scanned);
		Files.write(shot.toPath(), new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);
		crop(info, Uri.fromFile(shot), name);
	}

	/** The system's media store, as far as a file:// camera output asks it (scan_file). */
	public static class MediaStoreStandIn extends ContentProvider {
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		public String getType(Uri u) {
			return null;
		}

		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void nicknameAndSexAreChanged() throws Exception {
		MainActivity main = MineTest.mineTab();
		signUp();
		UserinfoClass info = userinfo(main);
		info.findViewById(R.id.userinfo_nickname).performClick();
		Intent toEdit = shadowOf(info).peekNextStartedActivity();
		EditNickname edit = opened(info, EditNickname.class);
		((EditText) edit.findViewById(R.id.editnick_text)).setText("新快玩家");
		edit.findViewById(R.id.editnick_save).performClick();
		idleUntil(() -> edit.isFinishing());
		shadowOf(info).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("新快玩家", MineTest.text(info, R.id.userinfo_nickname_text));
		shadowOf(main.getMainLooper()).idle();
		assertEquals("新快玩家", MineTest.text(main, R.id.mine_username));

		assertEquals("未选择", MineTest.text(info, R.id.userinfo_sex_text));
		info.findViewById(R.id.userinfo_sex).performClick();
		popup(R.id.userinfo_pop_photography);
		idleUntil(() -> "修改性别成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("女", MineTest.text(info, R.id.userinfo_sex_text));
		info.findViewById(R.id.userinfo_sex).performClick();
		popup(R.id.userinfo_pop_album);
		idleUntil(() -> "男".equals(MineTest.text(info, R.id.userinfo_sex_text)));
	}
}
