/*
 * Exercises the book-store screens against the server StandInServer starts. Each test builds the
 * activity under test, waits with Wait.until for its background loads, and then checks the views
 * filled from the replies. They cover the store front and paging of a category, the hub's tabs,
 * search with paging and refresh, reading articles, book detail with previews and comments,
 * posting a comment, and the forum page. Navigation is followed by building the next activity from
 * the intent the previous click started.
 */
package com.bellelio.android.xf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.app.common.HttpManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nordaren.util.Wait;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	@Test
	public void storeFrontShowsBannersAndCategoriesAndPagesACategory() throws Exception {
		Activity_bookShuji shuji = Robolectric.buildActivity(Activity_bookShuji.class).setup().get();
		ViewGroup dots = (ViewGroup) shuji.findViewById(R.id.ll_container_dots);
		ViewGroup rows = (ViewGroup) shuji.findViewById(R.id.ll_books_catagory_grid);
		// Three banner dots and three category rows come from the server; the first row's grid
		// then holds six books.
		Wait.until(() -> dots.getChildCount() == 3 && rows.getChildCount() == 3);
		assertEquals("文学小说", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_shuji_fenlei_name)).getText().toString());
		GridView grid = (GridView) rows.getChildAt(0).findViewById(R.id.mgv_shuji_fenlei_item);
		assertEquals(6, grid.getAdapter().getCount());

		// Look-more on the first row opens the column list for subject 1.
		rows.getChildAt(0).findViewById(R.id.tv_shuji_fenlei_look_more).performClick();
		Intent more = shadowOf(shuji).getNextStartedActivity();
		assertEquals("1", more.getStringExtra("subjectID"));
		Activity_ColumnBookList column = Robolectric.buildActivity(Activity_ColumnBookList.class, more).setup().get();
		ListView list = ((PullToRefreshListView) column.findViewById(R.id.lv_column_books)).getRefreshableView();
		Wait.until(() -> list.getAdapter().getCount() == 10 + 1); // ten books and the loading footer
		// onLastItemVisible is the end-of-list callback; calling it directly fetches the next
		// page, which adds three books for thirteen in all.
		column.onLastItemVisible();
		Wait.until(() -> list.getAdapter().getCount() == 13 + 1);
		// Position 12 is the thirteenth book, the last one, whose id 113 the click passes on.
		list.getAdapter().getView(12, null, list).performClick();
		assertEquals("113", shadowOf(column).getNextStartedActivity().getStringExtra("bookID"));
	}

	@Test
	public void hubSwitchesTabsAndOpensUserCentreAndSearch() {
		ActivityMainbook hub = Robolectric.buildActivity(ActivityMainbook.class).setup().get();
		// tab() reads the current tab's content intent, so each radio-button click is checked by
		// the activity class it selects.
		TabHost tabs = hub.getTabHost();
		assertEquals(Activity_bookShuji.class.getName(), tab(tabs));
		hub.findViewById(R.id.mainbook_rb_shujia).performClick();
		assertEquals(ShelfActivity.class.getName(), tab(tabs));
		hub.findViewById(R.id.mainbook_rb_yuedu).performClick();
		assertEquals(Activity_bookYuedu.class.getName(), tab(tabs));
		assertEquals("悦读", ((TextView) hub.findViewById(R.id.main_txt)).getText().toString());
		hub.findViewById(R.id.img_dl).performClick();
		assertEquals(Activity_UserDetail.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		hub.findViewById(R.id.search).performClick();
		assertEquals(ActivitySearch.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void searchFindsBooksByAuthorAndRefusesAnEmptyKey() throws Exception {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		// An empty key only shows a toast and starts no request.
		search.findViewById(R.id.search).performClick();
		assertEquals("所填信息为空", ShadowToast.getTextOfLatestToast());
		((EditText) search.findViewById(R.id.searchView)).setText("鲁迅");
		search.findViewById(R.id.search).performClick();
		ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search_books)).getRefreshableView();
		// The count of 2 + 1 is two results plus one extra list row.
		Wait.until(() -> list.getAdapter().getCount() == 2 + 1);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("朝花夕拾", ((TextView) row.findViewById(R.id.txt2)).getText().toString());
		row.performClick();
		assertEquals("113", shadowOf(search).getNextStartedActivity().getStringExtra("bookID"));

		search.onLastItemVisible(); // the list's end asks for the next page, which is empty
		Wait.settled();
		((EditText) search.findViewById(R.id.searchView)).setText("老舍");
		search.findViewById(R.id.search).performClick(); // a new search starts from the first page
		// The row at position 1 changing to the second author's book shows that the old rows were
		// replaced, not added to.
		Wait.until(() -> "茶馆".equals(((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.txt2)).getText().toString()));
		assertEquals(2 + 1, list.getAdapter().getCount());
	}

	@Test
	public void searchListShowsOnlyTheLatestFirstPageAndEndsAFailedRefresh() throws Exception {
		ActivitySearch search = Robolectric.buildActivity(ActivitySearch.class).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.lv_search_books);
		ListView list = pull.getRefreshableView();
		((EditText) search.findViewById(R.id.searchView)).setText("鲁迅");
		search.findViewById(R.id.search).performClick();
		Wait.until(() -> list.getAdapter().getCount() == 2 + 1);
		// setRefreshing starts a first-page reload, and the next-page request sent right after
		// must not leave extra rows once the refresh lands.
		pull.setRefreshing();
		search.onLastItemVisible(); // the list's end asks for the next page while the refresh is on its way
		Wait.settled();
		assertEquals(2 + 1, list.getAdapter().getCount()); // the refreshed first page replaced the rows

		((EditText) search.findViewById(R.id.searchView)).setText("没有这本书");
		search.findViewById(R.id.search).performClick();
		Wait.settled();
		assertEquals(0 + 1, list.getAdapter().getCount()); // no rows of the previous key stay

		// With the server stopped the refresh fails, and the screen must toast and end its
		// refreshing state; the finally restarts the server so the later tests still have it.
		StandInServer.stop();
		try {
			pull.setRefreshing(); // pulled while the server is gone
			Wait.until(() -> "没有搜索信息".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(pull.isRefreshing());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void readingArticlesOpenTheirPage() throws Exception {
		Activity_bookYuedu yuedu = Robolectric.buildActivity(Activity_bookYuedu.class).setup().get();
		ViewGroup columns = (ViewGroup) yuedu.findViewById(R.id.ll_bookyuedu_list);
		Wait.until(() -> columns.getChildCount() == 2);
		ListView articles = (ListView) columns.getChildAt(0).findViewById(R.id.lvns_yuedu_list_item);
		assertEquals(3, articles.getAdapter().getCount());
		articles.getAdapter().getView(1, null, articles).performClick();
		Intent open = shadowOf(yuedu).getNextStartedActivity();
		YueDuWebview page = Robolectric.buildActivity(YueDuWebview.class, open).setup().get();
		// The WebView's shadow records the URL it was asked to load, which must equal the url
		// extra, and fetching that URL directly shows the article text.
		String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
		assertEquals(open.getStringExtra("url"), url);
		assertTrue(HttpManager.getUrlContent(url, "utf-8").contains("如何养成阅读习惯"));
	}

	@Test
	public void bookDetailShowsInfoPreviewsAndLatestComments() throws Exception {
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bookID", "101")).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.tv_title_info);
		ViewGroup previews = (ViewGroup) detail.findViewById(R.id.fl_container_image_preview).findViewById(R.id.ll_container);
		ViewGroup comments = (ViewGroup) detail.findViewById(R.id.fl_container_comment_preview).findViewById(R.id.ll_container);
		// The detail fills in parts, so the wait covers title, three previews and three comments
		// together before anything is asserted.
		Wait.until(() -> title.length() > 0 && previews.getChildCount() == 3 && comments.getChildCount() == 3);
		assertEquals("平凡的世界", title.getText().toString());
		assertEquals("作者：路遥", text(detail, R.id.tv_author_info));
		assertEquals("出版社：北京十月文艺出版社", text(detail, R.id.tv_press_info));
		assertEquals("(3)", text(detail, R.id.tv_sum_comment));
		assertEquals(4.0f, ((RatingBar) detail.findViewById(R.id.rating_bar)).getRating(), 0.01f);
		assertEquals("免费下载", text(detail, R.id.tv_action_detail));
		// The toggle shows the long description and changes its own label.
		detail.findViewById(R.id.switch_description).performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_description_long).getVisibility());
		assertEquals("收起", text(detail, R.id.switch_description));

		// Book 999 is unknown to the server, so the screen can only toast its failure.
		Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bookID", "999")).setup();
		Wait.until(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentIsPostedThenListedAndShown() throws Exception {
		// login() seeds config, so the comment is posted as user u1.
		login();
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bookID", "104")).setup().get();
		TextView all = (TextView) detail.findViewById(R.id.tv_all_comments);
		// Book 104 starts with no comments, so the count moves from 0 to 1 after posting.
		Wait.until(() -> all.getText().toString().equals("全部评论(0)") && ((TextView) detail.findViewById(R.id.tv_title_info)).length() > 0);
		detail.findViewById(R.id.wypl).performClick(); // its listener is set once the detail has loaded
		Intent write = shadowOf(detail).getNextStartedActivity();
		assertEquals("104", write.getStringExtra("bookID"));
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, write).setup().get();
		// click finds the button by its label anywhere in the window.
		click(comment, "提交");
		assertTrue(!comment.isFinishing()); // an empty comment is not sent
		((RatingBar) comment.findViewById(R.id.rating_bar)).setRating(4);
		((EditText) comment.findViewById(R.id.et_content)).setText("写得真美");
		click(comment, "提交");
		Wait.until(comment::isFinishing);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		Wait.until(() -> all.getText().toString().equals("全部评论(1)")); // the preview reloads on the success broadcast

		all.performClick();
		AllCommentsActivity list = Robolectric.buildActivity(AllCommentsActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		assertEquals("共1条评论", text(list, R.id.tv_comments_count));
		ListView rows = (ListView) list.findViewById(R.id.lv_item_list);
		Wait.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		// performItemClick on the list's shadow fires its item listener for row 0, which opens the
		// comment detail.
		shadowOf(rows).performItemClick(0);
		CommentDetailActivity one = Robolectric.buildActivity(CommentDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("写得真美", text(one, R.id.tv_content));
		assertEquals("读者甲", text(one, R.id.tv_user_name));
		assertEquals(4.0f, ((RatingBar) one.findViewById(R.id.rating_bar)).getRating(), 0.01f);
	}

	@Test
	public void commentingWhenLoggedOutAsksToLogInFirst() throws Exception {
		// Clearing config leaves no userID, so the comment button sends the user to LogInActivity
		// instead.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear().commit();
		BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, new Intent().putExtra("bookID", "105")).setup().get();
		Wait.until(() -> ((TextView) detail.findViewById(R.id.tv_title_info)).length() > 0);
		detail.findViewById(R.id.wypl).performClick();
		assertEquals(LogInActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void forumPageLoadsAndGreetsItsUser() {
		ActivityShowStartBBS bbs = Robolectric.buildActivity(ActivityShowStartBBS.class).setup().get();
		String url = shadowOf((WebView) bbs.findViewById(R.id.wv_startbbs)).getLastLoadedUrl();
		// The screen must load Constants.STARTBBS_URL formatted with these three values.
		assertEquals(String.format(Constants.STARTBBS_URL, "中文", "testuser", "testuser"), url);
		// fetched as the web view sends it, percent-encoded
		assertTrue(HttpManager.getUrlContent(Uri.encode(url, ":/?&="), "utf-8").contains("欢迎，论坛用户"));
	}

	/** The screen the tab host shows. */
	private static String tab(TabHost tabs) {
		// One shadow gets the TabHost's current TabSpec, and a second reads the intent that spec
		// launches.
		return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	private static void login() {
		RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
				.putString("userID", "u1").putString("nickname", "读者甲").putString("shelfid", "3").commit();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks the button showing the text. */
	private static void click(Activity activity, String label) {
		// The search starts at the decor view so buttons anywhere in the window are found; if no
		// label matches, find returns null and the click throws NullPointerException.
		find(activity.getWindow().getDecorView(), label).performClick();
	}

	/**
	 * Depth-first in child order, so the first Button whose text equals the label is returned.
	 */
	private static View find(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null)
					return found;
			}
		return null;
	}
}
