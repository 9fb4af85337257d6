package com.jalnotra.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.bean.Topic;
import com.jalnotra.photo.util.Bimp;
import com.jalnotra.utils.pulllistview.PullToRefreshBase;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** A circle: its topics, all and essence, page by page; following it; a new post with pictures. */
public class TopicClassTest extends CircleTestBase {

	/** The rows between the list's headers and footers. */
	private static int topics(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void circleShowsTopicsAndTakesANewPostWithPictures() throws Exception {
		signUp();
		album(picture("p1"), picture("p2"));
		TopicClass topics = openCircle("攻略交流").get();
		PullToRefreshListView ptr = (PullToRefreshListView) topics.findViewById(R.id.circle_topic_listview);
		ListView list = ptr.getRefreshableView();
		// Page 1, then the empty page 2 that ends the list: no more pulling up.
		// The end footer shows below the list's own loading footer.
		idleUntil(() -> topics(list) > 0 && ptr.getMode() == PullToRefreshBase.Mode.PULL_FROM_START
				&& list.getFooterViewsCount() == 2);
		int all = topics(list);
		assertTrue(all >= 2);
		View end = list.getAdapter().getView(list.getCount() - 1, null, list);
		assertEquals(topics.getString(R.string.load_complete), ((TextView) ((ViewGroup) end).getChildAt(0)).getText().toString());

		topics.findViewById(R.id.header_topic_interest).performClick();
		toast("关注成功");
		assertEquals("已关注", text(topics, R.id.header_topic_interest));

		topics.findViewById(R.id.topic_essence).performClick();
		idleUntil(() -> list.getCount() > 1 && list.getItemAtPosition(1) instanceof Topic);
		for (int p = 1; p <= topics(list); p++) {
			assertEquals("2", ((Topic) list.getItemAtPosition(p)).getType());
		}
		assertTrue(topics(list) < all);
		topics.findViewById(R.id.topic_all).performClick();
		// the all list still holds its topics until page 1 comes in again; the empty page 2 ends it
		idleUntil(() -> topics(list) == all && list.getFooterViewsCount() == 2);

		// Posting asks first for a nickname of one's own.
		topics.findViewById(R.id.circle_topic_addbulletin).performClick();
		toast("请修改昵称后再发帖");
		rename(topics);
		topics.findViewById(R.id.circle_topic_addbulletin).performClick();
		Intent request = shadowOf(topics).peekNextStartedActivity();
		ActivityController<AddBulletinClass> ac = open(topics, AddBulletinClass.class);
		AddBulletinClass add = ac.get();
		((EditText) add.findViewById(R.id.addtopic_edit)).setText("新人报到，请多关照各位");
		add.findViewById(R.id.addtopic_pics_btn).performClick();
		AdapterView<?> grid = (AdapterView<?>) add.findViewById(R.id.addtopic_gridview_pics);
		assertEquals(View.VISIBLE, grid.getVisibility());
		tap(grid, 0);
		AlbumActivity album = open(add, AlbumActivity.class).get();
		AdapterView<?> photos = (AdapterView<?>) album.findViewById(R.id.myGrid);
		tap(photos, 0);
		tap(photos, 1);
		album.findViewById(R.id.ok_button).performClick();
		back(ac);
		assertEquals(3, grid.getCount());
		// The preview takes the first picture out again.
		tap(grid, 0);
		GalleryActivity gallery = open(add, GalleryActivity.class).get();
		gallery.findViewById(R.id.gallery_del).performClick();
		gallery.findViewById(R.id.gallery_back).performClick();
		back(ac);
		assertEquals(2, grid.getCount());
		assertEquals(1, Bimp.tempSelectBitmap.size());

		add.findViewById(R.id.addtopic_addbtn).performClick();
		idleUntil(add::isFinishing);
		assertEquals(1, shadowOf(add).getResultCode());
		shadowOf(topics).receiveResult(request, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		idleUntil(() -> topics(list) == all + 1);
		Topic mine = (Topic) list.getItemAtPosition(2);
		assertEquals("新人报到，请多关照各位", mine.getContent());
		assertEquals(1, mine.getPictureurls().size());
	}

	@Test
	public void aPullDownWhileTheNextPageLoadsShowsPageOne() {
		TopicClass topics = openCircle("攻略交流").get();
		PullToRefreshListView ptr = (PullToRefreshListView) topics.findViewById(R.id.circle_topic_listview);
		ListView list = ptr.getRefreshableView();
		idleUntil(() -> topics(list) > 0 && list.getFooterViewsCount() == 2);
		int all = topics(list);
		// A pull-down loads page 1 and then page 2 again; each request turns pull-up off until it answers.
		ptr.setRefreshing();
		stepUntil(() -> ptr.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		stepUntil(() -> ptr.getMode() == PullToRefreshBase.Mode.BOTH);
		stepUntil(() -> ptr.getMode() == PullToRefreshBase.Mode.PULL_FROM_START);
		// Pulled down again while page 2 has not answered: its late, empty answer does not empty the list.
		ptr.setRefreshing();
		stepUntil(() -> list.getFooterViewsCount() == 2);
		assertEquals(all, topics(list));
	}
}
