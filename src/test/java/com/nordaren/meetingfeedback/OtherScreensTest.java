/*
 * Robolectric tests for screens started directly by intent: the user's own feedback list with its
 * search and paging, the query result list, the splash screen, the home menu and the statistics
 * screen. titles() reads record titles out of a list screen's adapter, and the tests poll it with
 * Wait.until as results arrive through the main looper. scrollToTheEnd() fakes a scroll that ends
 * on the last row, which is how the next page gets requested. After every test, Wait.settled()
 * waits until no app thread is still working, so a late load cannot land in the next test.
 */
package com.nordaren.meetingfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.adapter.BackAdapter;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.util.HttpResponseValue;
import com.nordaren.util.HttpUtil;
import com.nordaren.util.Wait;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** The screens nothing in the app reaches, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	static List<String> titles(android.app.Activity activity) {
		// The ListView's adapter is a HeaderViewListAdapter because the list carries a header row
		// (the refresh header clicked below). The BackAdapter holding the records is the wrapped
		// one.
		BackAdapter adapter = (BackAdapter) ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.back_list_listview)).getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<String>();
		// Before the first load arrives the adapter's list is null. The helper then returns an
		// empty list, so conditions can be polled from the start.
		if (adapter.getListObj() != null)
			for (BackInfo info : adapter.getListObj())
				titles.add(info.studyTitle);
		return titles;
	}

	@Test
	public void myFeedbackAndQueryResultLists() throws Exception {
		LoginActivityTest.loggedIn("lisi", "鼓楼区");
		final MeetingBackListActivity mine = Robolectric.buildActivity(MeetingBackListActivity.class).setup().get();
		// containsAll, not equals, so other records in lisi's list besides these two do not fail
		// the test.
		Wait.until(() -> titles(mine).containsAll(List.of("社区服务专题调研", "四月集中学习")));
		((EditText) mine.findViewById(R.id.backlist_search_edit)).setText("调研");
		((EditText) mine.findViewById(R.id.backlist_search_edit)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// The search narrows the list to the one title containing "调研".
		Wait.until(() -> titles(mine).equals(List.of("社区服务专题调研")));
		ListView list = (ListView) mine.findViewById(R.id.back_list_listview);
		// Position 1 is the first record, because position 0 is the header row.
		list.performItemClick(null, 1, 0); // edit the row: the form shows its stored description
		final NewBackActivity edit = NewBackActivityTest.open(shadowOf(mine).getNextStartedActivityForResult().intent);
		final EditText desc = (EditText) edit.findViewById(R.id.new_back_desc_edit);
		// The description arrives after the form opens, so the test waits for it rather than
		// asserting at once.
		Wait.until(() -> "走访社区居民，听取意见建议。".equals(desc.getText().toString()));
		edit.findViewById(R.id.new_back_save_btn).performClick();
		Wait.until(() -> edit.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.app_add_btn).performClick();
		// The add button starts the form for a result, like the row click above.
		assertEquals(NewBackActivity.class.getName(), shadowOf(mine).getNextStartedActivityForResult().intent.getComponent().getClassName());

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class).putExtra("studyTitle", "学习").putExtra("studyDate", "");
		final QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
		// The screen runs its search from the intent extras: title "学习" with an empty date matches
		// three records.
		Wait.until(() -> titles(result).size() == 3);
		// The order is the one the screen shows, not sorted by the test.
		assertEquals("[五月集中学习, 四月集中学习, 理论学习集中培训]", titles(result).toString());
		// The search keyword is echoed into the search field, with a leading tab.
		assertEquals("\t学习", ((TextView) result.findViewById(R.id.backlist_search_edit)).getText().toString());
	}

	/** Comes to rest on the last row of the first page. */
	static void scrollToTheEnd(AbsListView.OnScrollListener screen, ListView list) {
		// firstVisible 1 plus visibleCount 6 equals totalItemCount 7, so the last row is in view.
		// Going idle in that position triggers the next page load.
		screen.onScroll(list, 1, 6, 7);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void searchAndPagingKeepTheirPages() throws Exception {
		// Four older records of wangwu give him two pages and the search of all titles three.
		for (int i = 1; i <= 4; i++) {
			// Each pass saves one record for wangwu straight through the saveFeedback web service,
			// bypassing any screen.
			ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
			for (String[] p : new String[][] { { "userId", "wangwu" }, { "studyTitle", "冬训座谈" + i }, { "studyDate", "2013-12-0" + i },
					{ "studyTime", "1" }, { "studyAddress", "会议室" }, { "studyTypeCode", "01" } })
				params.add(new HttpUtil.BaseParam(p[0], p[1]));
			HttpResponseValue.getWebService(RuntimeEnvironment.getApplication().getString(R.string.app_base_url),
					RuntimeEnvironment.getApplication().getString(R.string.app_name_space), "saveFeedback", params);
		}
		LoginActivityTest.loggedIn("wangwu", "秦淮区");
		final MeetingBackListActivity mine = Robolectric.buildActivity(MeetingBackListActivity.class).setup().get();
		// The first page holds five records. wangwu's sixth record only comes with page 2, so 5 +
		// 1 = 6.
		Wait.until(() -> titles(mine).size() == 5);
		scrollToTheEnd(mine, (ListView) mine.findViewById(R.id.back_list_listview));
		Wait.until(() -> titles(mine).size() == 6);
		((EditText) mine.findViewById(R.id.backlist_search_edit)).setText("四月");
		mine.findViewById(R.id.backlist_search_btn).performClick();
		// settled() lets any pending page load finish before the search result is checked, so a
		// late page cannot append to it.
		Wait.settled();
		assertEquals(List.of("四月支部会议"), titles(mine));

		// An empty title and date match all records, which fill three pages.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QueryResultActivity.class).putExtra("studyTitle", "").putExtra("studyDate", "");
		final QueryResultActivity result = Robolectric.buildActivity(QueryResultActivity.class, intent).setup().get();
		Wait.until(() -> titles(result).size() == 5);
		ListView list = (ListView) result.findViewById(R.id.back_list_listview);
		scrollToTheEnd(result, list);
		// The second scroll comes while page 2 is still loading. The checks below show it neither
		// fetches page 3 nor repeats page 2.
		scrollToTheEnd(result, list); // again before page 2 is in: still page 2 alone
		Wait.until(() -> titles(result).size() > 5);
		Wait.settled();
		// 5 + 5 = 10 titles, all distinct. A repeated page 2 would give duplicates, and a page 3
		// would push the count past ten.
		assertEquals(10, new HashSet<String>(titles(result)).size());
		assertEquals(10, titles(result).size());
		// Position 0 is the refresh header, so the click starts no activity.
		list.performItemClick(null, 0, 0); // the refresh header opens nothing
		assertNull(shadowOf(result).getNextStartedActivity());
	}

	@Test
	public void splashHomeMenuAndStatistics() throws Exception {
		LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();
		// Idling 3 s of looper time lets the splash screen's posted work run, so it finishes and
		// starts LoginActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logo.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(logo).getNextStartedActivity().getComponent().getClassName());

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.home_btn_query_layout).performClick();
		assertEquals(BackQueryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.home_btn_statistics_layout).performClick();
		// The statistics screen only appears after the looper runs, so 1 s is idled before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(BackStatisticsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		BackStatisticsActivity statistics = Robolectric.buildActivity(BackStatisticsActivity.class).setup().get();
		((EditText) statistics.findViewById(R.id.back_statitics_address_edit)).onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
		// Resetting the toasts means the next assertion can only pass if the Enter key showed its
		// own toast.
		ShadowToast.reset();
		statistics.findViewById(R.id.back_statitics_address_edit).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入查询条件", ShadowToast.getTextOfLatestToast());
	}
}
