/*
 * Checks that collecting a post from its detail page raises its 喜欢 count by one, that Mine's
 * collection screen then lists that post under posts and opens it on a tap, and that the cancel
 * button shown in edit mode takes it off the list again. It relies on CircleTestBase for reaching
 * the post, opening started activities, tapping rows and waiting for toasts, and counts posts with
 * a local helper that looks only at Topic items.
 */
package com.jalnotra.circle;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnotra.bean.Topic;
import com.jalnotra.mine.MyCollection;
import com.jalnotra.xinkuai.MainActivity;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A post collected from its page shows in Mine → my collection → posts, and is removed there in edit mode. */
public class CollectedPostsTest extends CircleTestBase {

	@Test
	public void collectedPostIsListedAndRemovedInEditMode() throws Exception {
		signUp();
		BulletinDetail post = openPost("剑侠行", "502").get();
		// The header's like text is read only after the loading layout is gone, so it holds the
		// loaded count.
		idleUntil(() -> post.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		String likes = text(post, R.id.bulletin_header_favour);
		post.findViewById(R.id.bulletin_header_favour).performClick();
		toast("收藏帖子成功~");
		// All non-digits are stripped, so "喜欢(12)" gives n = 12 and the label must then read
		// "喜欢(13)".
		int n = Integer.parseInt(likes.replaceAll("\\D", ""));
		assertEquals("喜欢(" + (n + 1) + ")", text(post, R.id.bulletin_header_favour));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_mine).performClick();
		tap((AdapterView<?>) main.findViewById(R.id.mine_gridview), 6);
		MyCollection mine = open(main, MyCollection.class).get();
		mine.findViewById(R.id.mine_collection_message).performClick();
		idle();
		ListView list = list(mine, R.id.mycollection_bulletin_listview);
		// Counting Topic items ignores the header and footer rows, so exactly one collected post
		// is awaited.
		idleUntil(() -> posts(list) == 1);
		assertEquals("502", ((Topic) list.getItemAtPosition(1)).getDid());
		tap(list, 1);
		// open asserts that the tap started BulletinDetail; its controller is not kept.
		open(mine, BulletinDetail.class);

		mine.findViewById(R.id.mine_collection_edit).performClick();
		idle();
		// row lays out position 1 first, so its cancel button exists after edit mode is switched
		// on.
		View remove = row(list, 1).findViewById(R.id.item_listview_topic_cancelcol);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		toast("取消收藏帖子成功~");
		assertEquals(0, posts(list));
	}

	/**
	 * Counts items that are Topic beans, e.g. a header, one Topic and a footer give 1.
	 */
	private static int posts(ListView list) {
		int n = 0;
		for (int p = 0; p < list.getCount(); p++) {
			n += list.getItemAtPosition(p) instanceof Topic ? 1 : 0;
		}
		return n;
	}
}
