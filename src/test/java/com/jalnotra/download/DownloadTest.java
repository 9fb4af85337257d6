package com.jalnotra.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnotra.JobTestBase;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.bean.GameType;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.home.category.CategoryInner;
import com.jalnotra.mine.Setting;
import com.jalnotra.mine.setting.InstallSetting;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.stub.server.StandInServer;
import com.jalnotra.utils.download.DBHelper;
import com.jalnotra.utils.download.OperateDB;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Downloading a game from its detail page and from a list: start, the mobile-data question, install, open. */
public class DownloadTest extends JobTestBase {

	static Application app;

	@Before
	public void noDownloadsYet() {
		app = RuntimeEnvironment.getApplication();
		AppConfig.getInstance().getListUrl().clear();
		MyConstantsbase.mapTask.clear();
		File dir = new File(MyConstantsbase.downloadPath);
		dir.mkdirs(); // MainActivity makes it at the app's start
		for (File f : dir.listFiles()) {
			f.delete();
		}
		network(ConnectivityManager.TYPE_WIFI);
	}

	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper with its clock (layout, postDelayed) until done holds; ten seconds at most. */
	static void waitFor(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static byte[] served(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] b = new byte[8192];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		return out.toByteArray();
	}

	static File file(String url) {
		return new File(MyConstantsbase.downloadPath + url.substring(url.lastIndexOf('/')));
	}

	static String notice(int id) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(id);
		return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/** What the system does with a broadcast for manifest receivers: each one that matches gets it. */
	static void systemBroadcast(Intent intent) throws Exception {
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
		assertFalse(receivers.isEmpty());
		for (ResolveInfo r : receivers) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	/** The system installs the package (with a launcher activity) and tells the apps. */
	static void install(String pkg) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		systemBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
	}

	/** The game detail page a suggestion in the download manager opens. */
	static GameDetailClass detail(int position) {
		DownLoadManager manager = Robolectric.buildActivity(DownLoadManager.class).setup().get();
		GridView grid = (GridView) manager.findViewById(R.id.download_gridview_otherload);
		idleUntil(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, position, position);
		return opened(manager, GameDetailClass.class);
	}

	@Test
	public void detailButtonDownloadsInstallsAndOpensTheGame() throws Exception {
		GameDetailClass page = detail(0); // 开心消消
		Button down = (Button) page.findViewById(R.id.game_detail_down_btn);
		assertEquals("下载", text(page.findViewById(R.id.game_detail_downhead)));
		down.performClick();
		waitFor(() -> text(down).equals("安装"));
		String url = "http://127.0.0.1:8772/apk/com.standin.kaixinxiaoxiao.apk";
		assertArrayEquals(served(url), Files.readAllBytes(file(url).toPath()));
		assertEquals("下载完成", notice(104));
		assertEquals(6, OperateDB.getDownloadedState(app, url, "开心消消"));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(file(url)), installer.getData());

		install("com.standin.kaixinxiaoxiao");
		waitFor(() -> text(down).equals("启动游戏"));
		assertEquals(10, OperateDB.getDownloadedState(app, url, "开心消消"));
		down.performClick();
		assertEquals("com.standin.kaixinxiaoxiao", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void listButtonAsksOnMobileDataThenDownloadsInTheRow() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.item_listview_game_downloadbtn) != null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the start's sync of the downloads is done
		Button down = (Button) main.findViewById(R.id.item_listview_game_downloadbtn);
		View row = row(down);
		String url = ((String) row.findViewById(R.id.item_listview_game_ll1).getTag()).substring(3);
		assertEquals("下载", text(down));

		down.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(text(ask.findViewById(R.id.dialog2_content)).startsWith("你正在使用手机流量"));
		ask.findViewById(R.id.dialog2_cancel).performClick();
		assertFalse(ask.isShowing());
		assertTrue(MyConstantsbase.mapTask.isEmpty());

		down.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick();
		ListView list = (ListView) row.getParent();
		waitFor(() -> text(list.findViewWithTag("status" + url)).equals("已完成"));
		assertEquals(100, ((ProgressBar) list.findViewWithTag("pb" + url)).getProgress());
		assertArrayEquals(served(url), Files.readAllBytes(file(url).toPath()));
		assertEquals(Uri.fromFile(file(url)), shadowOf(app).getNextStartedActivity().getData());
	}

	static final String APK = MyConstantsbase.HOST + "/apk/";

	/**
	 * What an earlier run left of a download: its row, its part row and a file whose first `done`
	 * bytes are marked 'x' (done < 0: all of it, as served).
	 */
	static String earlierRun(String sid, String title, String pkg, int status, int done) throws Exception {
		String url = APK + pkg + ".apk";
		byte[] apk = served(url);
		ContentValues row = new ContentValues();
		row.put("name", title);
		row.put("appId", sid);
		row.put("downloadUrl", url);
		row.put("savePath", MyConstantsbase.downloadPath);
		row.put("packageName", pkg);
		row.put("fileName", url.substring(url.lastIndexOf('/')));
		row.put("thumb", MyConstantsbase.HOST + "/img/game_" + sid + ".png");
		row.put("size", "0.6KB");
		row.put("downloadBytes", done < 0 ? apk.length : done);
		row.put("totalBytes", apk.length);
		row.put("created", 0);
		row.put("elapsed_time", 0);
		row.put("downloadStatus", status);
		long id = DBHelper.getDb().insert("xinkuai_game", null, row);
		try (RandomAccessFile f = new RandomAccessFile(file(url), "rw")) {
			if (done < 0) {
				f.write(apk);
				return url;
			}
			f.setLength(apk.length);
			byte[] x = new byte[done];
			Arrays.fill(x, (byte) 'x');
			f.write(x);
		}
		ContentValues part = new ContentValues();
		part.put("first_byte", "0");
		part.put("last_byte", String.valueOf(apk.length - 1));
		part.put("downloaded", String.valueOf(done));
		part.put("paused", "true");
		part.put("download_id", id);
		DBHelper.getDb().insert("xinkuai_threads", null, part);
		return url;
	}

	@Test
	public void managerShowsRunningAndFinishedRowsDeletesThemAndSuggestsGames() throws Exception {
		String running = earlierRun("103", "魔域传说", "com.standin.moyuchuanshuo", 3, 320);
		String finished = earlierRun("102", "三国志略", "com.standin.sanguozhilue", 6, -1);
		DownLoadManager manager = Robolectric.buildActivity(DownLoadManager.class).setup().get();
		TextView runningNum = (TextView) manager.findViewById(R.id.download_loading_num);
		TextView finishedNum = (TextView) manager.findViewById(R.id.download_complete_num);
		GridView load = (GridView) manager.findViewById(R.id.download_gridview_otherload);
		GridView like = (GridView) manager.findViewById(R.id.download_gridview_otherlike);
		waitFor(() -> manager.findViewById(R.id.item_download_game_progressbar) != null
				&& ((ProgressBar) manager.findViewById(R.id.item_download_game_progressbar)).getProgress() > 0
				&& load.getAdapter().getCount() == 4 && like.getAdapter().getCount() == 4);
		assertEquals("进行中(1)", text(runningNum));
		assertEquals("已完成(1)", text(finishedNum));
		assertEquals("魔域传说", text(manager.findViewById(R.id.item_download_game_name2)));
		assertEquals("暂停中", text(manager.findViewById(R.id.item_download_game_downloadbtn)));
		assertEquals(49, ((ProgressBar) manager.findViewById(R.id.item_download_game_progressbar)).getProgress());
		assertEquals("三国志略", text(manager.findViewById(R.id.item_complete_game_name)));
		assertEquals("开心消消", ((GameDetail) load.getAdapter().getItem(0)).getTitle());

		manager.findViewById(R.id.item_complete_game_downloadbtn).performClick();
		assertEquals(Uri.fromFile(file(finished)), shadowOf(app).getNextStartedActivity().getData());
		manager.findViewById(R.id.item_complete_game_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick();
		waitFor(() -> text(finishedNum).equals("已完成(0)"));
		assertNull(manager.findViewById(R.id.item_complete_game_name));
		assertFalse(file(finished).exists());
		assertEquals(4, OperateDB.getDownloadedState(app, finished, "三国志略"));

		manager.findViewById(R.id.item_download_game_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick();
		waitFor(() -> text(runningNum).equals("进行中(0)") && MyConstantsbase.mapTask.isEmpty());
		assertNull(manager.findViewById(R.id.item_download_game_name2));
		assertEquals(4, OperateDB.getDownloadedState(app, running, "魔域传说"));
	}

	@Test
	public void pausedDownloadResumesFromTheBytesOnDiskAndMovesToFinished() throws Exception {
		String url = earlierRun("103", "魔域传说", "com.standin.moyuchuanshuo", 3, 320);
		DownLoadManager manager = Robolectric.buildActivity(DownLoadManager.class).setup().get();
		waitFor(() -> manager.findViewById(R.id.item_download_game_downloadbtn) != null);
		manager.findViewById(R.id.item_download_game_downloadbtn).performClick();
		waitFor(() -> text(manager.findViewById(R.id.download_complete_num)).equals("已完成(1)")
				&& manager.findViewById(R.id.item_complete_game_name) != null);
		assertTrue(manager.findViewById(R.id.item_complete_game_name).isShown());
		assertEquals("进行中(0)", text(manager.findViewById(R.id.download_loading_num)));
		byte[] apk = served(url);
		byte[] got = Files.readAllBytes(file(url).toPath());
		for (int i = 0; i < 320; i++) {
			apk[i] = 'x'; // the bytes on disk are not fetched again
		}
		assertArrayEquals(apk, got);
		assertEquals(6, OperateDB.getDownloadedState(app, url, "魔域传说"));
	}

	/** The 动作 list (刀锋战记, whose APK takes seconds, and 机甲风暴), as the category grid opens it. */
	static ListView actionGames() {
		Intent open = new Intent(app, CategoryInner.class).putExtra("from", "type")
				.putExtra("type", new Gson().fromJson("{catid:13,catname:'动作'}", GameType.class));
		CategoryInner page = Robolectric.buildActivity(CategoryInner.class, open).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) page.findViewById(R.id.category_new_listview);
		waitFor(() -> list.getRefreshableView().getChildCount() > 2);
		return list.getRefreshableView();
	}

	/** The list row a view is in. */
	static View row(View v) {
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	static final String BIG = APK + "com.standin.daofengzhanji.apk";

	/** The part row's bytes as saved. */
	static long savedPart() {
		Cursor c = DBHelper.getDb().rawQuery("SELECT downloaded FROM xinkuai_threads", null);
		c.moveToFirst();
		long n = Long.parseLong(c.getString(0));
		c.close();
		return n;
	}

	@Test
	public void pauseStopsTheDownloadWhereItIsAndResumeFinishesIt() throws Exception {
		ListView list = actionGames();
		int at = 1;
		while (!"刀锋战记".equals(((GameDetail) list.getItemAtPosition(at)).getTitle())) {
			at++;
		}
		list.performItemClick(list.getChildAt(at), at, at);
		GameDetailClass page = opened((Activity) list.getContext(), GameDetailClass.class);
		Button down = (Button) page.findViewById(R.id.game_detail_down_btn);
		ProgressBar bar = (ProgressBar) page.findViewById(R.id.game_detail_down_pb);
		down.performClick();
		waitFor(() -> bar.getProgress() > 0);
		down.performClick();
		waitFor(() -> text(page.findViewById(R.id.game_detail_downhead)).equals("暂停中"));
		assertEquals(3, OperateDB.getDownloadedState(app, BIG, "刀锋战记"));
		assertTrue(MyConstantsbase.mapTask.isEmpty());
		long kept = savedPart();
		Thread.sleep(300);
		byte[] then = Files.readAllBytes(file(BIG).toPath());
		Thread.sleep(1500);
		waitFor(() -> true);
		assertArrayEquals(then, Files.readAllBytes(file(BIG).toPath()));
		assertEquals(kept, savedPart());
		assertTrue(kept > 0 && kept < then.length);
		assertEquals("暂停中", notice(107));

		down.performClick();
		waitFor(() -> text(page.findViewById(R.id.game_detail_downhead)).equals("下载中"));
		waitFor(() -> text(down).equals("安装"));
		assertArrayEquals(served(BIG), Files.readAllBytes(file(BIG).toPath()));
	}

	@Test
	public void failedDownloadShowsFailedAndRetryFinishesIt() throws Exception {
		ListView list = actionGames();
		Button down = (Button) row(list.findViewWithTag("ll1" + BIG)).findViewById(R.id.item_listview_game_downloadbtn);
		down.performClick();
		waitFor(() -> OperateDB.getDownloadedLength(BIG, "刀锋战记") > 0);
		StandInServer.stop(); // the connection breaks off and stays away
		try {
			waitFor(() -> text(down).equals("下载失败"));
		} finally {
			StandInServer.ensureStarted();
		}
		assertEquals(5, OperateDB.getDownloadedState(app, BIG, "刀锋战记"));
		assertEquals("下载失败", notice(107));
		down.performClick();
		waitFor(() -> OperateDB.getDownloadedState(app, BIG, "刀锋战记") == 6);
		assertArrayEquals(served(BIG), Files.readAllBytes(file(BIG).toPath()));
		assertEquals(Uri.fromFile(file(BIG)), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void installedGameIsTrackedItsApkDeletedAndResetWhenRemoved() throws Exception {
		InstallSetting settings = Robolectric.buildActivity(InstallSetting.class).setup().get();
		settings.findViewById(R.id.setting_install_autodelete).performClick(); // delete the APK once installed
		GameDetailClass page = detail(1); // 剑侠行
		Button down = (Button) page.findViewById(R.id.game_detail_down_btn);
		down.performClick();
		waitFor(() -> text(down).equals("安装"));
		String url = APK + "com.standin.jianxiaxing.apk";
		assertTrue(file(url).exists());
		install("com.standin.jianxiaxing");
		waitFor(() -> text(down).equals("启动游戏"));
		assertEquals(10, OperateDB.getDownloadedState(app, url, "剑侠行"));
		assertEquals(10, AppConfig.getInstance().getListUrl().get(url).getDownloadStatus());
		assertFalse(file(url).exists());

		Robolectric.buildActivity(DownLoadManager.class).setup();
		systemBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.other")));
		waitFor(() -> true);
		Thread.sleep(200);
		waitFor(() -> true);
		assertEquals("启动游戏", text(down));
		assertEquals(10, OperateDB.getDownloadedState(app, url, "剑侠行"));

		shadowOf(app.getPackageManager()).deletePackage("com.standin.jianxiaxing");
		systemBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.standin.jianxiaxing")));
		waitFor(() -> text(down).equals("重新下载"));
		assertEquals(4, OperateDB.getDownloadedState(app, url, "剑侠行"));
		assertFalse(AppConfig.getInstance().getListUrl().containsKey(url));
		down.performClick();
		waitFor(() -> text(down).equals("安装"));
	}

	@Test
	public void appUpdateIsOfferedDownloadedWithANotificationAndInstalled() throws Exception {
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.mine_setting_version_rl).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("已经是最新版本，无需更新！", text(notice.findViewById(R.id.update_contentText)));
		notice.findViewById(R.id.dialog_cancel).performClick();

		// an older version is installed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		setting.findViewById(R.id.mine_setting_version_rl).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != notice);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("最新版本：1.0", text(offer.findViewById(R.id.update_version)));
		assertTrue(text(offer.findViewById(R.id.update_size)).matches("大小：[0-9.]+KB"));
		assertTrue(text(offer.findViewById(R.id.update_description)).startsWith("1. 新增签到提醒"));
		offer.findViewById(R.id.dialog_update).performClick();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(10066329);
		assertEquals("新快游戏盒子1.0版本下载中", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

		String url = APK + "com.jalnotra.xinkuai.apk";
		waitFor(() -> "下载成功！".equals(notice(10066329)));
		Intent installer = shadowOf(app).getNextStartedActivity();
		assertEquals(Uri.fromFile(file(url)), installer.getData());
		assertArrayEquals(served(url), Files.readAllBytes(file(url).toPath()));
		Intent tap = shadowOf(shadowOf(nm).getNotification(10066329).contentIntent).getSavedIntent();
		assertEquals(Uri.fromFile(file(url)), tap.getData());
	}
}
