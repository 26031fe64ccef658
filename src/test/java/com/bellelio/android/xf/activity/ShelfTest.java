/*
 * Exercises the shelf grid. The test clears every stored book and downloads two through
 * Utils.downLoadBook. It then checks that the grid shows both, that tapping one opens it in
 * FBReader, and that edit mode deletes one from the grid, the shelf store and the disk.
 */
package com.bellelio.android.xf.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.data.CityBookModel;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.data.ShelvesDataManager;
import com.bellelio.android.xf.util.Utils;
import com.nordaren.util.Wait;

import java.io.File;

import org.geometerplus.android.fbreader.FBReader;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	@Test
	public void shelfTabListsDownloadedBooksReadsOneAndDeletesOne() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Removes everything earlier tests left on the shelf, so the grid holds exactly the two
		// books downloaded here.
		for (Book book : ShelvesDataManager.getBooks(app))
			ShelvesDataManager.deleteBook(app, book.bookID);
		Utils.downLoadBook(app, (CityBookModel) DataManager.getBookDetail("202"), false);
		Utils.downLoadBook(app, (CityBookModel) DataManager.getBookDetail("203"), false);

		ShelfActivity shelf = Robolectric.buildActivity(ShelfActivity.class).setup().get(); // tab 1 of the hub (BookStoreTest)
		GridView grid = (GridView) shelf.findViewById(R.id.gv_shelf);
		// Two children are not enough: the second cell's progress bar must also be GONE, which
		// marks its download as finished.
		Wait.until(() -> grid.getChildCount() == 2 && grid.getChildAt(1).findViewById(R.id.pb_book_item).getVisibility() == View.GONE);
		// Grid order is not fixed, so at is the index of the first title checked, which is book
		// 202 as the path below shows; the other cell must hold the second title.
		int at = title(grid.getChildAt(0)).equals("万历十五年") ? 0 : 1;
		assertEquals("乡土中国", title(grid.getChildAt(1 - at)));

		// performItemClick goes through the grid's item listener rather than a click on a child
		// view.
		shadowOf(grid).performItemClick(at);
		assertEquals(FBReader.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, FBReader.bookPath.endsWith("/202/book/book.epub"));

		// Edit mode exposes a delete icon on each cell, and clicking one asks for confirmation in
		// an AlertDialog.
		shelf.findViewById(R.id.ibtn_edit_shelf).performClick();
		grid.getChildAt(at).findViewById(R.id.iv_delete_book_item).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The grid shrinks only after the delete runs, so the wait comes before the checks.
		Wait.until(() -> grid.getChildCount() == 1);
		assertEquals("乡土中国", title(grid.getChildAt(0)));
		assertNull(ShelvesDataManager.getBookByID(app, "202"));
		// bookPath still holds book 202's path from the read above, so this checks that the file
		// left the disk.
		assertFalse(new File(FBReader.bookPath).exists());
	}

	private static String title(View item) {
		return ((TextView) item.findViewById(R.id.tv_title_book_item_shelf)).getText().toString();
	}
}
