/*
 * Runs the app's game downloads end to end against the server at MyConstantsbase.HOST and compares
 * every saved file with the bytes that server serves. Before each test the shared download
 * registries are emptied and the network is set to Wi-Fi; earlierRun writes database rows and a
 * file on disk as a previous run would leave them. Screens are built with Robolectric while the
 * download work runs on real threads, so waitFor advances the main looper and sleeps until a
 * condition holds. The installer, launcher and package broadcasts are reproduced through the
 * shadow package manager, and helpers read notifications and started intents to check what the app
 * asked the system to do.
 */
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
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalnotra.JobTestBase;
import com.jalnotra.bean.GameType;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.home.category.CategoryInner;
import com.jalnotra.mine.Setting;
import com.jalnotra.mine.setting.InstallSetting;
import com.jalnotra.stub.server.StandInServer;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.MyConstantsbase;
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
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Downloading games (detail page, list, download manager): start, the mobile-data question, pause,
 * resume from the bytes on disk, failure and retry, install and open; install tracking; the app's update.
 */
public class DownloadTest extends JobTestBase {

	/**
	 * Every download URL starts with APK; file(url) keeps only the part from the last slash.
	 */
	static final String APK = MyConstantsbase.HOST + "/apk/", BIG = APK + "com.standin.daofengzhanji.apk";
	/**
	 * Set before each test so the static helpers can reach system services and the package
	 * manager.
	 */
	static Application app;

	@Before
	public void noDownloadsYet() {
		app = RuntimeEnvironment.getApplication();
		// Both registries are static, so tasks and URLs left by an earlier test would leak into
		// the next; some tests later assert that mapTask is empty.
		AppConfig.getInstance().getListUrl().clear();
		MyConstantsbase.mapTask.clear();
		new File(MyConstantsbase.downloadPath).mkdirs(); // MainActivity makes it at the app's start
		// Wi-Fi is the default so downloads start without the mobile-data question; a test
		// switches to mobile where it needs that question.
		network(ConnectivityManager.TYPE_WIFI);
	}

	static void network(int type) {
		// Makes a connected network of the given type the active one.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper and its clock until done holds (10 s at most). */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The limit is wall-clock time because the download threads run in real time; each loop
		// lets the main looper run 50 ms of posted and delayed work, then sleeps 10 ms so the
		// workers can progress.
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}

	public static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static byte[] served(String url) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new URL(url).openStream()) {
			byte[] b = new byte[8192];
			// Reads until read returns 0 or -1, keeping the server's bytes for comparison with the
			// file on disk.
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
		}
		return out.toByteArray();
	}

	static File file(String url) {
		// For BIG this gives downloadPath + "/com.standin.daofengzhanji.apk": the substring keeps
		// its leading slash, so no separator is added.
		return new File(MyConstantsbase.downloadPath + url.substring(url.lastIndexOf('/')));
	}

	static byte[] onDisk(String url) throws Exception {
		return Files.readAllBytes(file(url).toPath());
	}

	/** The installer was asked to install the file from url. */
	static void installer(String url) {
		// getNextStartedActivity removes the intent it returns, so each call checks the next start
		// request in turn.
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", view.getType());
		assertEquals(Uri.fromFile(file(url)), view.getData());
	}

	static Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	static String notice(int id) {
		// Null when no notification has that id, otherwise its text extra as a string.
		return notification(id) == null ? null : String.valueOf(notification(id).extras.get(Notification.EXTRA_TEXT));
	}

	/** A broadcast to the manifest's receivers, as the system sends it. */
	static void systemBroadcast(String action, String pkg) throws Exception {
		Intent intent = new Intent(action, Uri.parse("package:" + pkg));
		// Each receiver that the package manager resolves for the intent is created by name and
		// called directly on the test thread, with the data uri package:pkg.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, intent);
		}
	}

	/** The system installs the package (with a launcher activity). */
	static void install(String pkg) throws Exception {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The package is registered, then given a .Main activity with a MAIN/LAUNCHER filter so
		// the app can find a launch intent for it, and only then is PACKAGE_ADDED sent.
		pm.installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		systemBroadcast(Intent.ACTION_PACKAGE_ADDED, pkg);
	}

	/** The game detail page a suggestion in the download manager opens (0 开心消消, 1 剑侠行). */
	public static GameDetailClass detail(int position) {
		DownLoadManager manager = Robolectric.buildActivity(DownLoadManager.class).setup().get();
		GridView grid = (GridView) manager.findViewById(R.id.download_gridview_otherload);
		// The four suggestions must be loaded before the click; the item is clicked with no view
		// and its position as id.
		idleUntil(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, position, position);
		return opened(manager, GameDetailClass.class);
	}

	static View row(View v) {
		// Climbs the parents until the view's parent is a ListView, so v must lie inside a list.
		while (!(v.getParent() instanceof ListView)) {
			v = (View) v.getParent();
		}
		return v;
	}

	@Test
	public void listButtonAsksOnMobileDataThenDownloadsInTheRow() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.findViewById(R.id.item_listview_game_downloadbtn) != null);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the start's sync of the downloads is done
		View down = main.findViewById(R.id.item_listview_game_downloadbtn);
		// The ll1 tag is "ll1" followed by the URL, as actionGames looks it up, so dropping three
		// characters leaves the URL.
		String url = ((String) row(down).findViewById(R.id.item_listview_game_ll1).getTag()).substring(3);
		down.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(text(ask.findViewById(R.id.dialog2_content)).startsWith("你正在使用手机流量"));
		ask.findViewById(R.id.dialog2_cancel).performClick();
		// Cancelling the question must leave no download task.
		assertTrue(MyConstantsbase.mapTask.isEmpty());
		down.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick();
		View list = (View) row(down).getParent();
		// Status text and progress bar are found by tags built from the URL, "status" + url and
		// "pb" + url.
		waitFor(() -> text(list.findViewWithTag("status" + url)).equals("已完成"));
		assertEquals(100, ((ProgressBar) list.findViewWithTag("pb" + url)).getProgress());
		assertArrayEquals(served(url), onDisk(url));
		installer(url);
	}

	/** What an earlier run left: the rows and a file whose first `done` bytes are 'x' (done < 0: all, as served). */
	static String earlierRun(String sid, String title, String pkg, int status, int done) throws Exception {
		String url = APK + pkg + ".apk";
		// The served APK gives both the length stored in the rows and the bytes for a finished
		// file.
		byte[] apk = served(url);
		// downloadBytes is the full length when done < 0, otherwise done; totalBytes is always the
		// full length, and status is stored as given.
		DBHelper.getDb().execSQL("INSERT INTO xinkuai_game(name,appId,downloadUrl,savePath,packageName,thumb,size,fileName,"
				+ "downloadBytes,totalBytes,created,elapsed_time,downloadStatus) VALUES (?,?,?,?,?,?,'0.6KB',?,?,?,0,0,?)",
				new Object[] { title, sid, url, MyConstantsbase.downloadPath, pkg, MyConstantsbase.HOST + "/img/game_" + sid
						+ ".png", url.substring(url.lastIndexOf('/')), done < 0 ? apk.length : done, apk.length, status });
		try (RandomAccessFile f = new RandomAccessFile(file(url), "rw")) {
			// A finished file gets the served bytes and no thread row, hence the early return.
			if (done < 0) {
				f.write(apk);
				return url;
			}
			// The file has its full length and its first done bytes are 'x', so a resume that
			// fetched them again would change them and the comparison would fail.
			f.setLength(apk.length);
			byte[] x = new byte[done];
			Arrays.fill(x, (byte) 'x');
			f.write(x);
		}
		// One paused part covering bytes 0 to length - 1, with done bytes downloaded, tied to the
		// game row through appId.
		DBHelper.getDb().execSQL("INSERT INTO xinkuai_threads(first_byte,last_byte,downloaded,paused,download_id) VALUES "
				+ "('0',?,?,'true',(SELECT _id FROM xinkuai_game WHERE appId=?))", new Object[] { apk.length - 1, done, sid });
		return url;
	}

	@Test
	public void managerShowsRunningAndFinishedRowsDeletesThemAndSuggestsGames() throws Exception {
		String running = earlierRun("103", "魔域传说", "com.standin.moyuchuanshuo", 3, 320);
		String finished = earlierRun("102", "三国志略", "com.standin.sanguozhilue", 6, -1);
		DownLoadManager manager = Robolectric.buildActivity(DownLoadManager.class).setup().get();
		View runningNum = manager.findViewById(R.id.download_loading_num), finishedNum = manager.findViewById(R.id.download_complete_num);
		GridView load = (GridView) manager.findViewById(R.id.download_gridview_otherload);
		GridView like = (GridView) manager.findViewById(R.id.download_gridview_otherlike);
		ProgressBar bar = (ProgressBar) manager.findViewById(R.id.item_download_game_progressbar);
		waitFor(() -> bar.getProgress() > 0 && load.getAdapter().getCount() == 4 && like.getAdapter().getCount() == 4);
		assertEquals("进行中(1)", text(runningNum));
		assertEquals("已完成(1)", text(finishedNum));
		assertEquals("暂停中", text(manager.findViewById(R.id.item_download_game_downloadbtn)));
		// Progress is 320 * 100 / length in whole percent, e.g. 50 for a 640-byte APK; the file's
		// length is the APK's because earlierRun sets it.
		assertEquals(320 * 100 / file(running).length(), bar.getProgress());

		manager.findViewById(R.id.item_complete_game_downloadbtn).performClick();
		installer(finished);
		manager.findViewById(R.id.item_complete_game_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick();
		waitFor(() -> text(finishedNum).equals("已完成(0)"));
		assertFalse(file(finished).exists());
		// After deleting the finished row, the database reports state 4 for it and its file is
		// gone.
		assertEquals(4, OperateDB.getDownloadedState(app, finished, "三国志略"));
		manager.findViewById(R.id.item_download_game_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog2_confirm).performClick();
		// Deleting the running row must also drop its task from mapTask.
		waitFor(() -> text(runningNum).equals("进行中(0)") && MyConstantsbase.mapTask.isEmpty());
		assertNull(manager.findViewById(R.id.item_download_game_name2));
		assertEquals(4, OperateDB.getDownloadedState(app, running, "魔域传说"));
	}

	@Test
	public void anOlderDatabaseThatLacksATableIsRebuiltAndHoldsNewDownloads() throws Exception {
		DBHelper.closeDB();
		// The database is reopened raw and one table is dropped with the version set to 6, so
		// DBHelper.openDB meets an older schema; the seeded rows must then be stored and read
		// back.
		SQLiteDatabase old = SQLiteDatabase.openDatabase(app.getDatabasePath("xinkuai.db").getPath(), null, 0);
		old.execSQL("DROP TABLE caitb"); // the version before had no such table
		old.setVersion(6);
		old.close();
		DBHelper.openDB(app);
		String url = earlierRun("103", "魔域传说", "com.standin.moyuchuanshuo", 3, 320);
		assertEquals(3, OperateDB.getDownloadedState(app, url, "魔域传说"));
	}

	@Test
	public void downloadPausedInAnEarlierRunResumesFromItsBytesOnDiskAndInstalls() throws Exception {
		String url = earlierRun("103", "魔域传说", "com.standin.moyuchuanshuo", 3, 320);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> AppConfig.getInstance().getListUrl().containsKey(url)); // the start has read the downloads
		main.findViewById(R.id.main_download).performClick();
		DownLoadManager manager = opened(main, DownLoadManager.class);
		waitFor(() -> manager.findViewById(R.id.item_download_game_downloadbtn) != null);
		manager.findViewById(R.id.item_download_game_downloadbtn).performClick();
		waitFor(() -> text(manager.findViewById(R.id.download_complete_num)).equals("已完成(1)")
				&& manager.findViewById(R.id.item_complete_game_name) != null);
		assertTrue(manager.findViewById(R.id.item_complete_game_name).isShown());
		assertEquals("进行中(0)", text(manager.findViewById(R.id.download_loading_num)));
		byte[] apk = served(url);
		// Expected content: the 320 'x' bytes earlierRun wrote, then the server's bytes.
		Arrays.fill(apk, 0, 320, (byte) 'x'); // the bytes on disk are not fetched again
		assertArrayEquals(apk, onDisk(url));
		installer(url);

		((ViewGroup) manager.findViewById(R.id.download_complete)).getChildAt(0).performClick();
		GameDetailClass page = opened(manager, GameDetailClass.class);
		View down = page.findViewById(R.id.game_detail_down_btn);
		assertEquals("安装", text(down));
		down.performClick();
		installer(url);
	}

	/** The 动作 list (刀锋战记, whose APK takes seconds), as the category grid opens it. */
	static ListView actionGames() throws Exception {
		Intent open = new Intent(app, CategoryInner.class).putExtra("from", "type")
				.putExtra("type", new Gson().fromJson("{catid:13,catname:'动作'}", GameType.class));
		CategoryInner page = Robolectric.buildActivity(CategoryInner.class, open).setup().get();
		ListView list = ((PullToRefreshListView) page.findViewById(R.id.category_new_listview)).getRefreshableView();
		waitFor(() -> list.findViewWithTag("ll1" + BIG) != null);
		return list;
	}

	@Test
	public void pauseStopsTheDownloadWhereItIsAndResumeFinishesIt() throws Exception {
		ListView list = actionGames();
		View row = row(list.findViewWithTag("ll1" + BIG));
		list.performItemClick(row, list.getPositionForView(row), 0);
		GameDetailClass page = opened((Activity) list.getContext(), GameDetailClass.class);
		View down = page.findViewById(R.id.game_detail_down_btn), head = page.findViewById(R.id.game_detail_downhead);
		down.performClick();
		// Pausing only after some progress makes the pause stop a download in the middle.
		waitFor(() -> ((ProgressBar) page.findViewById(R.id.game_detail_down_pb)).getProgress() > 0);
		down.performClick();
		waitFor(() -> text(head).equals("暂停中"));
		assertEquals(3, OperateDB.getDownloadedState(app, BIG, "刀锋战记"));
		// The stored downloaded count must lie strictly between zero and the file's length.
		long kept = OperateDB.loadPartsFromDB(1)[0].downloaded; // where it stopped, kept for resuming
		// A snapshot taken after the pause settles must equal one taken 1.5 s later, so nothing
		// writes to the file once paused.
		Thread.sleep(300);
		byte[] then = onDisk(BIG);
		Thread.sleep(1500);
		assertArrayEquals(then, onDisk(BIG));
		assertTrue(kept > 0 && kept < then.length);
		assertEquals("暂停中", notice(107));
		down.performClick();
		waitFor(() -> text(down).equals("安装"));
		assertArrayEquals(served(BIG), onDisk(BIG));
	}

	@Test
	public void failedDownloadShowsFailedAndRetryFinishesIt() throws Exception {
		View down = row(actionGames().findViewWithTag("ll1" + BIG)).findViewById(R.id.item_listview_game_downloadbtn);
		down.performClick();
		// The server is stopped only once some bytes are recorded, so the failure comes
		// mid-download.
		waitFor(() -> OperateDB.getDownloadedLength(BIG, "刀锋战记") > 0);
		StandInServer.stop(); // the connection breaks off and stays away
		// The server is started again even when the wait fails, so retry and later tests have it.
		try {
			waitFor(() -> text(down).equals("下载失败"));
		} finally {
			StandInServer.ensureStarted();
		}
		assertEquals(5, OperateDB.getDownloadedState(app, BIG, "刀锋战记"));
		assertEquals("下载失败", notice(107));
		down.performClick();
		waitFor(() -> OperateDB.getDownloadedState(app, BIG, "刀锋战记") == 6);
		assertArrayEquals(served(BIG), onDisk(BIG));
	}

	@Test
	public void installedGameIsTrackedOpenedItsApkDeletedAndResetWhenRemoved() throws Exception {
		InstallSetting settings = Robolectric.buildActivity(InstallSetting.class).setup().get();
		// Turns on deleting the APK once the game is installed, checked after install below.
		settings.findViewById(R.id.setting_install_autodelete).performClick(); // delete the APK once installed
		GameDetailClass page = detail(1); // 剑侠行
		View down = page.findViewById(R.id.game_detail_down_btn);
		down.performClick();
		waitFor(() -> text(down).equals("安装"));
		String url = APK + "com.standin.jianxiaxing.apk", pkg = "com.standin.jianxiaxing";
		assertArrayEquals(served(url), onDisk(url));
		assertEquals("下载完成", notice(101));
		installer(url);
		install(pkg);
		// PACKAGE_ADDED must turn the button to 启动游戏 and, with the setting on, remove the file.
		waitFor(() -> text(down).equals("启动游戏"));
		assertEquals(10, OperateDB.getDownloadedState(app, url, "剑侠行"));
		assertFalse(file(url).exists());
		down.performClick();
		// The launch goes to the installed package through the launcher activity install
		// registered.
		assertEquals(pkg, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());

		Robolectric.buildActivity(DownLoadManager.class).setup();
		// Removing an unrelated package must leave the state at 10; the sleep and idle give any
		// handling time to run.
		systemBroadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.other");
		Thread.sleep(200);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // no crash, no change
		assertEquals(10, OperateDB.getDownloadedState(app, url, "剑侠行"));
		shadowOf(app.getPackageManager()).deletePackage(pkg);
		// Removing this package must reset the row to state 4, drop its URL and offer 重新下载, after
		// which a new download reaches 安装.
		systemBroadcast(Intent.ACTION_PACKAGE_REMOVED, pkg);
		waitFor(() -> text(down).equals("重新下载"));
		assertEquals(4, OperateDB.getDownloadedState(app, url, "剑侠行"));
		assertFalse(AppConfig.getInstance().getListUrl().containsKey(url));
		down.performClick();
		waitFor(() -> text(down).equals("安装"));
	}

	@Test
	public void appUpdateIsOfferedDownloadedWithANotificationAndInstalled() throws Exception {
		// an older version is installed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		// With 0.9 recorded as the installed version, the version row asks the server and offers
		// 1.0.
		Setting setting = Robolectric.buildActivity(Setting.class).setup().get();
		setting.findViewById(R.id.mine_setting_version_rl).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("最新版本：1.0", text(offer.findViewById(R.id.update_version)));
		assertTrue(text(offer.findViewById(R.id.update_description)).startsWith("1. 新增签到提醒"));
		offer.findViewById(R.id.dialog_update).performClick();
		// The download notification carries its title as soon as the offer is accepted.
		assertEquals("新快游戏盒子1.0版本下载中", notification(10066329).extras.get(Notification.EXTRA_TITLE));
		String url = APK + "com.jalnotra.xinkuai.apk";
		waitFor(() -> "下载成功！".equals(notice(10066329)));
		installer(url);
		assertArrayEquals(served(url), onDisk(url));
		// Tapping the finished notification opens the downloaded file's uri.
		assertEquals(Uri.fromFile(file(url)), shadowOf(notification(10066329).contentIntent).getSavedIntent().getData());
	}
}
