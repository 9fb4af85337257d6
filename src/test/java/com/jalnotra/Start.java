/*
 * Drives the app from its launcher through the first-run guide to the main screen, printing the
 * visible text of each screen and saving the main screen as a PNG. start builds Welcome, runs the
 * looper past its delay, and uses opened to check and build each next activity in turn. print
 * walks the decor view through collect and returns that view, so start can draw it into a bitmap.
 */
package com.jalnotra;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalnotra.xinkuai.Channel;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;
import com.jalnotra.xinkuai.Welcome;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * README's start command: the stand-in server, the app launched from its launcher, the text of the
 * screen it reaches, and a picture of it in target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends JobTestBase {

	@Test
	public void start() throws Exception {
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Two seconds covers Welcome's 1500 ms postDelayed, so its runnable has started the next
		// activity before opened looks for it.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		// The first launch shows the guide; its home button leads on to the main screen.
		Channel guide = opened(welcome, Channel.class);
		print(guide);
		guide.findViewById(R.id.toHome).performClick();
		Activity next = opened(guide, MainActivity.class);
		// Runs the tasks the main screen posts within three seconds, so the text and picture taken
		// next show what they produced.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		View root = print(next);
		// The bitmap takes the laid-out size of the decor view; GraphicsMode NATIVE lets draw
		// render real pixels into it.
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		// The directory may not exist on a fresh checkout, and FileOutputStream would fail without
		// it.
		new File("target/screenshots").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screenshots/start.png")) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static View print(Activity screen) {
		View root = screen.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("Screen " + screen.getClass().getSimpleName() + ":" + text);
		return root;
	}

	private static void collect(View v, StringBuilder text) {
		// A hidden view is skipped with its whole subtree, so text inside GONE or INVISIBLE
		// parents never reaches the output.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// TextViews with empty text add nothing, which keeps the printed line free of empty
		// separators.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			text.append(" | ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
