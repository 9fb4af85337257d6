package com.jalnotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.jalnotra.stub.server.StandInServer;
import com.jalnotra.utils.MyApplication;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.UtilTools;
import com.jalnotra.utils.download.DBHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What the job tests share: the stand-in server, the main looper, the screen a click opened. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	@BeforeClass
	public static void startServer() {
		StandInServer.ensureStarted();
	}

	@After
	public void closeDb() {
		DBHelper.closeDB();
	}

	/** Runs the main looper, where loopj delivers its answers, until done holds (ten seconds at most). */
	protected static void idleUntil(BooleanSupplier done) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Runs the main looper a task at a time until done holds, so that no later answer slips in before. */
	protected static void stepUntil(BooleanSupplier done) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			if (!looper.isIdle()) {
				looper.runOneTask();
			}
		}
	}

	private static int users;

	/** Registers a new user at the server and logs the app in as it, as Login does; returns the username. */
	protected static String signUp() throws Exception {
		String name = "user" + System.nanoTime() % 100000000 + (users++);
		Map<String, String> form = new HashMap<String, String>();
		form.put("username", name);
		form.put("password", "secret1");
		form.put("email", name + "@mail.example");
		assertTrue(UtilTools.postRequest(MyConstantsbase.REGISTERBYUSERNAME, form).contains("\"ret\":0"));
		UtilTools.login(name, "secret1", RuntimeEnvironment.getApplication());
		idleUntil(() -> name.equals(MyApplication.getInstance().getUserinfo().getUsername()));
		return name;
	}

	/** The activity that from started last, created and shown as the system would. */
	protected static <T extends Activity> T opened(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing was started", next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
