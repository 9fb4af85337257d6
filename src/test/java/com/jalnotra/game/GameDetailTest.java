package com.jalnotra.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.download.DownLoadManager;
import com.jalnotra.game.detail.GameDetailClass;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GameDetailTest extends JobTestBase {

	@Test
	public void explore() throws Exception {
		DownLoadManager manager = Robolectric.buildActivity(DownLoadManager.class).setup().get();
		GridView grid = (GridView) manager.findViewById(R.id.download_gridview_otherload);
		idleUntil(() -> grid.getAdapter().getCount() == 4);
		grid.performItemClick(null, 0, 0);
		GameDetailClass detail = opened(manager, GameDetailClass.class);
		System.out.println("title " + ((TextView) detail.findViewById(R.id.game_detail_backtext)).getText());
		Button down = (Button) detail.findViewById(R.id.game_detail_down_btn);
		System.out.println("btn " + down.getText());
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		System.out.println("follow " + ((TextView) detail.findViewById(R.id.game_detail_follow)).getText());
	}
}
