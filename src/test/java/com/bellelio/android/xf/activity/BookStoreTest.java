package com.bellelio.android.xf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.nordaren.util.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BookStoreTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void storeFrontShowsBannersAndCategoriesAndPagesACategory() throws Exception {
		Activity_bookShuji shuji = Robolectric.buildActivity(Activity_bookShuji.class).setup().get();
		ViewGroup dots = (ViewGroup) shuji.findViewById(R.id.ll_container_dots);
		ViewGroup rows = (ViewGroup) shuji.findViewById(R.id.ll_books_catagory_grid);
		Wait.until(() -> dots.getChildCount() == 3 && rows.getChildCount() == 3);
		assertEquals("文学小说", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_shuji_fenlei_name)).getText().toString());
		GridView grid = (GridView) rows.getChildAt(0).findViewById(R.id.mgv_shuji_fenlei_item);
		assertEquals(6, grid.getAdapter().getCount());

		rows.getChildAt(0).findViewById(R.id.tv_shuji_fenlei_look_more).performClick();
		Intent more = shadowOf(shuji).getNextStartedActivity();
		assertEquals("1", more.getStringExtra("subjectID"));
		Activity_ColumnBookList column = Robolectric.buildActivity(Activity_ColumnBookList.class, more).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) column.findViewById(R.id.lv_column_books)).getRefreshableView();
		Wait.until(() -> list.getAdapter().getCount() == 10 + 1); // ten books and the loading footer
		column.onLastItemVisible();
		Wait.until(() -> list.getAdapter().getCount() == 13 + 1);
	}
}
