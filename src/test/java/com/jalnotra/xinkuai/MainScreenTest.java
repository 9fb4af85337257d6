/*
 * Checks MainActivity's header buttons, its five-tab switching, the double Back that leaves, and
 * the work it starts in the background. That work matches installed packages with recorded
 * downloads, resumes an unfinished download, and schedules a daily sign-in reminder alarm.
 * Download rows are seeded through OperateDB before the activity is built. Alarms are driven
 * through Robolectric's ShadowAlarmManager: one is fired, then the activity is paused and resumed
 * so it can set the next one.
 */
package com.jalnotra.xinkuai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.KeyEvent;
import android.view.View;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.GameDetail;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.mine.MySign;
import com.jalnotra.mine.MySignDialogActivity;
import com.jalnotra.mine.UserinfoClass;
import com.jalnotra.search.Search;
import com.jalnotra.user.Login;
import com.jalnotra.utils.AppConfig;
import com.jalnotra.utils.DateUtils;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.download.DBHelper;
import com.jalnotra.utils.download.OperateDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The main screen: its header, its five tabs, Back, and what it starts in the background. */
public class MainScreenTest extends JobTestBase {

	/**
	 * Builds a fresh MainActivity and takes it through Robolectric's setup() to the resumed state.
	 */
	private static MainActivity main() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void headerOpensLoginOrTheUserSearchAndDownloads() throws Exception {
		MainActivity main = main();
		main.findViewById(R.id.main_usericon).performClick();
		opened(main, Login.class);
		main.findViewById(R.id.main_search).performClick();
		opened(main, Search.class);
		main.findViewById(R.id.main_download).performClick();
		opened(main, DownLoadManager.class);
		// Signed out, the user icon leads to Login; after signUp() the same icon opens
		// UserinfoClass instead.
		signUp();
		main.findViewById(R.id.main_usericon).performClick();
		opened(main, UserinfoClass.class);
	}

	@Test
	public void tabsShowOneFragmentAndTheMineTabHasNoHeader() {
		MainActivity main = main();
		// Home appears at both ends, so the last step checks the return to the first tab after
		// visiting the others.
		int[] tabs = { R.id.tab_rb_home, R.id.tab_rb_welfare, R.id.tab_rb_find, R.id.tab_rb_circle, R.id.tab_rb_mine, R.id.tab_rb_home };
		for (int tab : tabs) {
			main.findViewById(tab).performClick();
			shadowOf(main.getMainLooper()).idle();
			// Maps each tab button to the index of the fragment it must show, following the order
			// of main.fragments: 0 home, 1 welfare, 2 find, 3 circle, 4 mine.
			int shown = tab == R.id.tab_rb_home ? 0 : tab == R.id.tab_rb_welfare ? 1 : tab == R.id.tab_rb_find ? 2 : tab == R.id.tab_rb_circle ? 3 : 4;
			for (int i = 0; i < 5; i++) {
				// Exactly one of the five fragments may be visible for each tab.
				assertEquals("tab " + shown + ", fragment " + i, i == shown, main.fragments.get(i).isVisible());
			}
			// Only the mine tab, index 4, hides the shared header.
			assertEquals(shown == 4 ? View.GONE : View.VISIBLE, main.findViewById(R.id.main_header).getVisibility());
		}
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity main = main();
		// The first Back only shows the toast.
		back(main);
		assertEquals("再按一次可退出程序~", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// Two seconds have passed, so this Back counts as a new first press and does not finish
		// the activity.
		back(main);
		assertFalse(main.isFinishing());
		// This Back follows the previous one at once, so the pair completes and the activity
		// finishes.
		back(main);
		assertTrue(main.isFinishing());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Records a download row with the given status and returns the game so its url can be looked
	 * up later. The url is HOST + "/apk/" + pkg + ".apk"; for example, com.standin.sanguozhilue
	 * gives HOST/apk/com.standin.sanguozhilue.apk.
	 */
	private static GameDetail download(String id, String title, String pkg, int status) {
		GameDetail game = new GameDetail();
		game.setTitle(title);
		game.setSpecialid(id);
		game.setApkurl(MyConstantsbase.HOST + "/apk/" + pkg + ".apk");
		game.setDownloadStatus(status);
		OperateDB.insertDownload(game);
		return game;
	}

	@Test
	public void startMatchesInstalledGamesAndResumesAnUnfinishedDownload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.standin.jianxiaxing";
		installed.versionName = "1.2.0";
		installed.applicationInfo = new ApplicationInfo();
		installed.applicationInfo.packageName = installed.packageName;
		installed.applicationInfo.nonLocalizedLabel = "剑侠行";
		// 剑侠行 is installed but never recorded as a download, so its entry below can only come from
		// the start-up scan of installed packages.
		shadowOf(app.getPackageManager()).installPackage(installed);
		// What the last run left: a download of 三国志略 under way, 魔域传说 installed and since removed.
		DBHelper.openDB(app);
		GameDetail unfinished = download("102", "三国志略", "com.standin.sanguozhilue", 2);
		GameDetail removed = download("103", "魔域传说", "com.standin.moyuchuanshuo", 10);

		main();
		// The map AppConfig keeps from APK url to game is filled in the background after start-up,
		// so the wait covers both entries before any status is read.
		Map<String, GameDetail> local = AppConfig.getInstance().getListUrl();
		String url = MyConstantsbase.HOST + "/apk/com.standin.jianxiaxing.apk";
		idleUntil(() -> local.containsKey(url) && local.containsKey(removed.getApkurl()));
		// The installed game must end with status 11, both in memory here and in the database two
		// lines down.
		assertEquals(11, local.get(url).getDownloadStatus());
		assertEquals("com.standin.jianxiaxing", local.get(url).getPackageName());
		assertEquals(11, OperateDB.getDownloadedState(app, url, "剑侠行"));
		// The removed game's row, stored with status 10, must be turned to 8 in memory and in the
		// database.
		assertEquals(8, local.get(removed.getApkurl()).getDownloadStatus());
		assertEquals(8, OperateDB.getDownloadedState(app, removed.getApkurl(), "魔域传说"));

		// The row stored with status 2 must reach status 6 and leave a non-empty file named after
		// its package in downloadPath.
		idleUntil(() -> OperateDB.getDownloadedState(app, unfinished.getApkurl(), "三国志略") == 6);
		assertTrue(new File(MyConstantsbase.downloadPath + "/com.standin.sanguozhilue.apk").length() > 0);
	}

	@Test
	public void theEveningAlarmRemindsASignedInUserWhoHasNotSignedToday() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		signUp();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		// The alarm must fall at exactly 20:00 within the next 24 hours, whatever the time of day
		// the test runs.
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(0, at.get(Calendar.MINUTE));
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());
		assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 24 * 3600 * 1000L);

		// The user is signed in and has not signed today, so firing the alarm starts
		// MySignDialogActivity, whose confirm button opens MySign.
		alarms.fireAlarm(alarm);
		shadowOf(app.getMainLooper()).idle();
		MySignDialogActivity reminder = Robolectric.buildActivity(MySignDialogActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		reminder.findViewById(R.id.dialog2_confirm).performClick();
		opened(reminder, MySign.class);
		// Once it has gone off, the next return to the main screen sets the next one.
		assertNull(alarms.peekNextScheduledAlarm());
		// Pausing and resuming the main screen is what sets the next alarm.
		main.pause().resume();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().getTriggerAtMs());
		assertEquals(20, at.get(Calendar.HOUR_OF_DAY));
	}

	/** The alarm goes off; the main screen comes back and sets the next one. */
	private static void fire(ShadowAlarmManager alarms, ActivityController<MainActivity> main) {
		// The pause and resume after firing leave a fresh alarm in place, so each later call to
		// fire() has one to fire.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(RuntimeEnvironment.getApplication().getMainLooper()).idle();
		main.pause().resume();
	}

	@Test
	public void theAlarmRemindsNobodySignedOutSignedTodayOrWithRemindersOff() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		// Signed out: no reminder starts.
		fire(alarms, main);
		assertNull(shadowOf(app).getNextStartedActivity());
		signUp();
		// Storing today's date in yyyy-MM-dd as the sign date marks the user as signed today.
		AppConfig.getInstance().setSignDate(DateUtils.getInstance().getCurrentDate("yyyy-MM-dd"), app);
		fire(alarms, main);
		assertNull(shadowOf(app).getNextStartedActivity());
		// Clears the sign date but turns reminders off, so only the off switch holds the reminder
		// back.
		AppConfig.getInstance().setSignDate("", app);
		AppConfig.getInstance().setOpenSignNotice(false, app);
		fire(alarms, main);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
