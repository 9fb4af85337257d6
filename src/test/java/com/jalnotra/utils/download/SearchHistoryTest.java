/*
 * Checks the search history in OperateDB on a database opened for the test application. It covers
 * repeated keywords, prefix lookup, rows kept apart by their first argument, deletion, and the
 * answer when nothing matches.
 */
package com.jalnotra.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jalnotra.JobTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The search history that Search keeps: one row a keyword, found by its start, deleted one by one. */
public class SearchHistoryTest extends JobTestBase {

	@Test
	public void keywordsAreKeptOnceFoundByPrefixAndDeleted() {
		DBHelper.openDB(RuntimeEnvironment.getApplication());
		OperateDB.addSearchRecord(-1, "三国");
		// The same keyword is added twice, yet it must come back only once below.
		OperateDB.addSearchRecord(-1, "三国");
		OperateDB.addSearchRecord(-1, "三消");
		OperateDB.addSearchRecord(-1, "赛车");
		// This keyword starts with 三 but is stored under 7, so no lookup under -1 may return it.
		OperateDB.addSearchRecord(7, "三体");

		assertEquals(Arrays.asList("三国", "三消"), OperateDB.getSearchRecordByFilter(-1, "三"));
		// An empty filter matches all three distinct keywords under -1.
		assertEquals(3, OperateDB.getSearchRecordByFilter(-1, "").size());

		OperateDB.deleteSearchRecord(-1, "三国");
		assertEquals(Arrays.asList("三消"), OperateDB.getSearchRecordByFilter(-1, "三"));
		// When nothing matches, the lookup answers null rather than an empty list.
		assertNull(OperateDB.getSearchRecordByFilter(-1, "魔"));
	}
}
