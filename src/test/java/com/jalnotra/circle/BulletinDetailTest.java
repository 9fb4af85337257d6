package com.jalnotra.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalnotra.bean.BulletinComment;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.Mode;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.jalnotra.xinkuai.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A post: its pictures, its replies page by page, in either order or only the poster's; replying. */
public class BulletinDetailTest extends CircleTestBase {

	/**
	 * getItemAtPosition also returns the data of header and footer rows; the instanceof check
	 * keeps only replies, in list order.
	 */
	private static List<BulletinComment> replies(ListView list) {
		List<BulletinComment> all = new ArrayList<BulletinComment>();
		for (int p = 0; p < list.getCount(); p++) {
			if (list.getItemAtPosition(p) instanceof BulletinComment) {
				all.add((BulletinComment) list.getItemAtPosition(p));
			}
		}
		return all;
	}

	private static List<String> bids(List<BulletinComment> replies) {
		List<String> bids = new ArrayList<String>();
		for (BulletinComment r : replies) {
			bids.add(r.getBid());
		}
		return bids;
	}

	/** Scrolls down as a user does until the list shows its end footer: every page has come in. */
	private static void toEnd(ListView list) {
		// Each round selects the last row before the footers, which makes the list ask for its
		// next page, then lets idleUntil run the looper. Example: 13 rows with one footer select
		// position 11.
		idleUntil(() -> {
			list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
			// The loop stops when a second footer exists; until then only the list's own footer is
			// there.
			return list.getFooterViewsCount() == 2; // the list's own footer, then the end footer
		});
	}

	private static View popup(int id) {
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return window.getContentView().findViewById(id);
	}

	@Test
	public void postShowsPicturesAndPagedRepliesAndTakesReplies() throws Exception {
		signUp();
		album(picture("r1"), picture("r2"));
		ActivityController<BulletinDetail> c = openPost("剑侠行", "501");
		BulletinDetail post = c.get();
		ListView list = list(post, R.id.bulletin_listview);
		// Every page comes in as the list nears its end; the empty page after the last adds the footer.
		toEnd(list);
		int count = replies(list).size();
		// At least twelve replies means more than the first page of ten came in.
		assertTrue(count >= 12);
		assertEquals("回复(" + count + ")", text(post, R.id.bulletin_header_reply));
		assertTrue(text(post, R.id.bulletin_header_landlord_content).startsWith("新手入门心得"));
		ViewGroup pictures = (ViewGroup) post.findViewById(R.id.bulletin_header_img_container);
		assertEquals(2, pictures.getChildCount());
		// Tapping the second picture opens the gallery with both pictures, at index 1.
		pictures.getChildAt(1).findViewById(R.id.imageview).performClick();
		ViewPager gallery = (ViewPager) open(post, PicGallery.class).get().findViewById(R.id.picgallery_viewpager);
		assertEquals(2, gallery.getAdapter().getCount());
		assertEquals(1, gallery.getCurrentItem());

		post.findViewById(R.id.bulletin_reply_ll).performClick();
		toast("请修改昵称后再回复");
		rename(post);
		post.findViewById(R.id.bulletin_reply_ll).performClick();
		assertEquals(View.VISIBLE, post.findViewById(R.id.bulletin_status_ll).getVisibility());
		EditText edit = (EditText) post.findViewById(R.id.bulletin_reply_edit);
		edit.setText("这篇攻略很实用");
		post.findViewById(R.id.bulletin_reply_face).performClick();
		ViewGroup faces = (ViewGroup) post.findViewById(R.id.bulletin_vp_contains);
		idle();
		// The pager may hold views other than GridViews; only the first face of the first grid is
		// tapped, which appends a bracketed token to the text.
		for (int i = 0; i < faces.getChildCount(); i++) {
			if (faces.getChildAt(i) instanceof GridView) {
				tap((GridView) faces.getChildAt(i), 0);
				break;
			}
		}
		String typed = edit.getText().toString();
		assertTrue(typed, typed.startsWith("这篇攻略很实用[") && typed.endsWith("]"));

		// Two pictures from the album, one from the camera.
		post.findViewById(R.id.bulletin_reply_pics).performClick();
		AdapterView<?> grid = (AdapterView<?>) post.findViewById(R.id.bulletin_gridview_pics);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid shows the chosen pictures plus one trailing cell: two from the album give 3
		// cells, and the camera shot gives 4.
		tap(grid, 0);
		popup(R.id.userinfo_pop_album).performClick();
		AlbumActivity album = open(post, AlbumActivity.class).get();
		tap((AdapterView<?>) album.findViewById(R.id.myGrid), 0);
		tap((AdapterView<?>) album.findViewById(R.id.myGrid), 1);
		album.findViewById(R.id.ok_button).performClick();
		back(c);
		idleUntil(() -> grid.getCount() == 3);
		tap(grid, 2);
		popup(R.id.userinfo_pop_photography).performClick();
		Intent camera = shadowOf(post).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera writes its shot where the picture store keeps the uri it was given.
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Copying a picture to the file behind the given uri stands for the camera's shot before
		// RESULT_OK is delivered.
		Files.copy(picture("shot").toPath(), Media.file(out).toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
		back(c);
		idleUntil(() -> grid.getCount() == 4);

		post.findViewById(R.id.bulletin_reply_send).performClick();
		toast("发布成功");
		toEnd(list);
		assertEquals(count + 1, replies(list).size());
		// The new reply is the last one, at index count.
		BulletinComment mine = replies(list).get(count);
		assertEquals(typed, mine.getContent());
		assertEquals(3, mine.getPictureurls().size());

		// A reply to a comment quotes it.
		ShadowToast.reset();
		BulletinComment first = replies(list).get(0);
		// A reply at index i sits at row i + 2, so row 2 is the first reply and row count + 3 is
		// the quoting reply at index count + 1.
		row(list, 2).findViewById(R.id.item_bulletin_comment_reply).performClick();
		edit.setText("同意，门派任务很重要");
		post.findViewById(R.id.bulletin_reply_send).performClick();
		toast("发布成功");
		toEnd(list);
		assertEquals(count + 2, replies(list).size());
		assertEquals(first.getNickname(), replies(list).get(count + 1).getReplycontent().getNickname());
		View quoted = row(list, count + 3).findViewById(R.id.item_bulletin_comment_replyLL);
		assertEquals(View.VISIBLE, quoted.getVisibility());
	}

	@Test
	public void repliesComeInEitherOrderOrOnlyThePosters() {
		BulletinDetail post = openPost("剑侠行", "501").get();
		ListView list = list(post, R.id.bulletin_listview);
		toEnd(list);
		List<BulletinComment> inOrder = replies(list);
		List<String> reversed = bids(inOrder);
		Collections.reverse(reversed);

		post.findViewById(R.id.bulletin_more).performClick();
		popup(R.id.bulletin_more_order).performClick();
		toEnd(list);
		assertEquals(reversed, bids(replies(list)));

		// With the order still reversed, the poster-only view is also newest first; inserting at
		// index 0 reverses the in-order list of replies from user 9001.
		post.findViewById(R.id.bulletin_self).performClick();
		List<String> posters = new ArrayList<String>();
		for (BulletinComment r : inOrder) {
			if ("9001".equals(r.getUserid())) {
				posters.add(0, r.getBid());
			}
		}
		toEnd(list);
		assertEquals(posters, bids(replies(list)));
		assertEquals("楼主", ((TextView) row(list, 2).findViewById(R.id.item_bulletin_comment_floor)).getText().toString());
	}

	@Test
	public void anOrderToggledWhileTheNextPageLoadsShowsItsOwnFirstPage() {
		BulletinDetail post = openPost("剑侠行", "501").get();
		PullToRefreshListView pull = (PullToRefreshListView) post.findViewById(R.id.bulletin_listview);
		ListView list = pull.getRefreshableView();
		toEnd(list);
		List<String> inOrder = bids(replies(list));
		// Reversed: page 1 comes in, and page 2 is asked for at its end; each request turns pull-up off until it answers.
		post.findViewById(R.id.bulletin_more).performClick();
		popup(R.id.bulletin_more_order).performClick();
		// Pull-up is off (PULL_FROM_START) while a request is out and back to BOTH once it
		// answers. These three waits are: page 1 sent, page 1 answered, page 2 sent after
		// scrolling to the end. stepUntil runs one task at a time, so page 2 has not been answered
		// when the order is toggled back.
		stepUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
		stepUntil(() -> pull.getMode() == Mode.BOTH);
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		stepUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
		List<String> reversed = bids(replies(list));
		// Back in order before page 2 has answered: its late answer is not taken for page 1.
		post.findViewById(R.id.bulletin_more).performClick();
		popup(R.id.bulletin_more_order).performClick();
		stepUntil(() -> !bids(replies(list)).equals(reversed));
		// Once the list changes, it must hold exactly the first ten in-order replies, not the late
		// reversed page 2 added after them.
		assertEquals(inOrder.subList(0, 10), bids(replies(list)));
	}

	@Test
	public void aPostIsPraisedAndSteppedOnlyOnce() throws Exception {
		signUp();
		BulletinDetail post = openPost("剑侠行", "504").get();
		// The loading layout goes away once the post itself has loaded.
		idleUntil(() -> post.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		String up = text(post, R.id.bulletin_header_praise), down = text(post, R.id.bulletin_header_step);
		post.findViewById(R.id.bulletin_header_praise).performClick();
		toast("顶贴成功~");
		post.findViewById(R.id.bulletin_header_praise).performClick();
		assertEquals("您已经顶过了~", ShadowToast.getTextOfLatestToast());
		post.findViewById(R.id.bulletin_header_step).performClick();
		toast("踩贴成功~");
		post.findViewById(R.id.bulletin_header_step).performClick();
		assertEquals("您已经踩过了~", ShadowToast.getTextOfLatestToast());
		// Each counter rose by exactly one, even though each button was clicked twice.
		assertEquals(next(up), text(post, R.id.bulletin_header_praise));
		assertEquals(next(down), text(post, R.id.bulletin_header_step));

		// Opened again later, the post still remembers both.
		post.finish();
		// A new activity from the same intent must still know about both earlier clicks.
		BulletinDetail again = Robolectric.buildActivity(BulletinDetail.class, post.getIntent()).setup().get();
		idleUntil(() -> again.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		assertEquals(next(up), text(again, R.id.bulletin_header_praise));
		ShadowToast.reset();
		again.findViewById(R.id.bulletin_header_praise).performClick();
		again.findViewById(R.id.bulletin_header_step).performClick();
		idle();
		// The praise count stays the same, and the latest toast is the one for the refused step.
		assertEquals(next(up), text(again, R.id.bulletin_header_praise));
		assertEquals("您已经踩过了~", ShadowToast.getTextOfLatestToast());
	}

	/** "顶(12)" → "顶(13)". */
	private static String next(String label) {
		// The number is read between the first '(' and the last character, which must be ')'. For
		// "顶(12)": open is 1, substring(2, 4) is "12", and 12 + 1 gives 13.
		int open = label.indexOf('(');
		return label.substring(0, open + 1) + (Integer.parseInt(label.substring(open + 1, label.length() - 1)) + 1) + ")";
	}
}
