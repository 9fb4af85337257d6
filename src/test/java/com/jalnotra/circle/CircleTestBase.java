package com.jalnotra.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.Circle;
import com.jalnotra.bean.Topic;
import com.jalnotra.photo.util.Bimp;
import com.jalnotra.user.EditNickname;
import com.jalnotra.utils.FaceConversionUtil;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** What the circle tests share: reaching circles and posts as a user does, rows, toasts, pictures. */
public abstract class CircleTestBase extends JobTestBase {

	/** The picture selection and the comment being answered are static: each test starts without them. */
	@Before
	public void noSelection() {
		Bimp.tempSelectBitmap.clear();
		Bimp.max = 0;
		BulletinDetail.bid = null;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the toast text (ShadowToast.reset() first when the same text came before). */
	protected static void toast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The laid-out row of list position p. */
	protected static View row(AbsListView list, int p) {
		if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition()) {
			list.setSelection(p);
		}
		idle();
		return list.getChildAt(p - list.getFirstVisiblePosition());
	}

	protected static void tap(AdapterView<?> list, int p) {
		list.performItemClick(row((AbsListView) list, p), p, list.getItemIdAtPosition(p));
	}

	/** The activity that from started last, kept with its controller for its later lifecycle. */
	protected static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup();
	}

	/** Back to a screen that another covered for a while. */
	protected static void back(ActivityController<?> c) {
		c.pause().stop().restart().start().resume();
		idle();
	}

	/** The launcher's main screen, on its circle tab. */
	protected static MainActivity circleTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_circle).performClick();
		return main;
	}

	/** A circle's topics, opened from the circle tab's 更多 list. */
	protected static ActivityController<TopicClass> openCircle(String name) {
		MainActivity main = circleTab();
		main.findViewById(R.id.circle_more_btn).performClick();
		MoreInterestCircle more = open(main, MoreInterestCircle.class).get();
		ListView all = list(more, R.id.category_new_listview);
		idleUntil(() -> all.getCount() > 2);
		for (int p = 1; p < all.getCount() - all.getFooterViewsCount(); p++) {
			if (name.equals(((Circle) all.getItemAtPosition(p)).getName())) {
				tap(all, p);
				return open(more, TopicClass.class);
			}
		}
		throw new AssertionError("no circle " + name);
	}

	/** A post, opened from its circle's topic list. */
	protected static ActivityController<BulletinDetail> openPost(String circle, String did) {
		TopicClass topics = openCircle(circle).get();
		ListView list = list(topics, R.id.circle_topic_listview);
		idleUntil(() -> list.getCount() > 3 && !FaceConversionUtil.getInstace().emojiLists.isEmpty());
		for (int p = 2; p < list.getCount(); p++) {
			Object t = list.getItemAtPosition(p);
			if (t instanceof Topic && did.equals(((Topic) t).getDid())) {
				tap(list, p);
				return open(topics, BulletinDetail.class);
			}
		}
		throw new AssertionError("no post " + did);
	}

	/** The app's own way to a nickname other than the username: EditNickname, opened by from. */
	protected static void rename(Activity from) {
		EditNickname edit = open(from, EditNickname.class).get();
		((EditText) edit.findViewById(R.id.editnick_text)).setText("圈友" + System.nanoTime() % 100000);
		edit.findViewById(R.id.editnick_save).performClick();
		idleUntil(edit::isFinishing);
	}

	/** A real picture file. */
	protected static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** The device's picture store, as the media provider answers: one _data row a file. */
	protected static void album(File... files) {
		Media.paths.clear();
		for (File f : files) {
			Media.paths.add(f.getPath());
		}
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	public static class Media extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String p : paths) {
				c.addRow(new Object[] { p });
			}
			return c;
		}

		/** The file behind a picture's content uri. */
		public static File file(Uri uri) {
			return new File(paths.get((int) ContentUris.parseId(uri)));
		}

		/** MediaStore.scanFile: a file handed to the camera becomes one of the store's pictures. */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			paths.add(path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, paths.size() - 1));
			return out;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
