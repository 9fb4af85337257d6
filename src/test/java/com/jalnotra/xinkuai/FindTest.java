package com.jalnotra.xinkuai;

import static org.junit.Assert.assertEquals;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotra.JobTestBase;
import com.jalnotra.bean.Topic;
import com.jalnotra.circle.BulletinDetail;
import com.jalnotra.stub.server.StandInServer;
import com.jalnotra.utils.MyConstantsbase;
import com.jalnotra.utils.pulllistview.PullToRefreshBase.Mode;
import com.jalnotra.utils.pulllistview.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.net.URI;

/** The Discover tab: the feed of posts, paged to its end; a post opens its detail. */
public class FindTest extends JobTestBase {

	@Test
	public void feedPagesToItsEndAndOpensAPost() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_find).performClick();
		idleUntil(() -> main.fragments.get(2).getView() != null);
		ListView feed = (ListView) main.fragments.get(2).getView().findViewById(android.R.id.list);
		// more than the server's first page of ten; scrolling to the end asks for the next page till the end footer
		// (the list keeps a loading footer of its own; the end footer comes after it)
		idleUntil(() -> feed.getCount() - feed.getFooterViewsCount() > 11);
		idleUntil(() -> {
			feed.setSelection(feed.getCount() - feed.getFooterViewsCount() - 1);
			return feed.getFooterViewsCount() == 2;
		});

		int last = feed.getCount() - feed.getFooterViewsCount() - 1; // the last post, above the footers
		Topic topic = (Topic) feed.getItemAtPosition(last);
		View row = feed.getChildAt(last - feed.getFirstVisiblePosition());
		assertEquals(topic.getNickname(), ((TextView) row.findViewById(R.id.item_listview_find_username)).getText().toString());
		feed.performItemClick(row, last, last);
		BulletinDetail post = opened(main, BulletinDetail.class);
		assertEquals(topic.getDid(), ((Topic) post.getIntent().getSerializableExtra("data")).getDid());
	}

	@Test
	public void aPullDownWhileTheNextPageLoadsShowsPageOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_rb_find).performClick();
		idleUntil(() -> main.fragments.get(2).getView() != null);
		PullToRefreshListView pull = (PullToRefreshListView) main.fragments.get(2).getView().findViewById(R.id.find_listview);
		ListView feed = pull.getRefreshableView();
		// page 1 answers; its ten short rows ask for page 2 at once, which turns pull-up off until it answers
		stepUntil(() -> feed.getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount() == 10);
		Object first = feed.getItemAtPosition(1);
		stepUntil(() -> pull.getMode() == Mode.PULL_FROM_START);
		// pulled down while page 2 has not answered: its late answer is not taken for page 1
		pull.setRefreshing();
		int[] answered = { 0 };
		feed.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				answered[0]++;
			}
		});
		stepUntil(() -> answered[0] > 0);
		assertEquals(((Topic) first).getDid(), ((Topic) feed.getItemAtPosition(1)).getDid());
		assertEquals(10, feed.getCount() - feed.getHeaderViewsCount() - feed.getFooterViewsCount());
	}

	@Test
	public void anUnreadableAnswerOffersRetryWhichLoadsTheFeed() throws Exception {
		// the server's place answers a page that is not JSON
		StandInServer.stop();
		URI at = URI.create(MyConstantsbase.HOST);
		HttpServer garbled = HttpServer.create(new InetSocketAddress(at.getHost(), at.getPort()), 0);
		garbled.createContext("/", ex -> {
			byte[] page = "<html>502</html>".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		garbled.start();
		MainActivity main;
		try {
			main = Robolectric.buildActivity(MainActivity.class).setup().get();
			main.findViewById(R.id.tab_rb_find).performClick();
			idleUntil(() -> main.fragments.get(2).getView() != null
					&& main.fragments.get(2).getView().findViewById(R.id.loading_again_layout).isShown());
		} finally {
			garbled.stop(0);
			StandInServer.ensureStarted();
		}
		main.fragments.get(2).getView().findViewById(R.id.loading_again_btn).performClick();
		ListView feed = (ListView) main.fragments.get(2).getView().findViewById(android.R.id.list);
		idleUntil(() -> feed.getCount() - feed.getFooterViewsCount() > 10);
	}
}
