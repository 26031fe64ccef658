/*
 * Robolectric tests of the feedback form NewBackActivity, run against StandInServer, which is
 * started once for the class. open() starts the form from a given intent and pumps the main looper
 * until the type spinner holds four entries, so tests never fill or select on a half-loaded form.
 * The first test adds a record from the query screen: it fills the fields, picks a picture through
 * a GET_CONTENT result and saves. It then finds the record again through search and the detail
 * screen, edits it and checks that the detail screen shows the change. The second test checks that
 * saving an undated form, or a record owned by someone else, is refused.
 */
package com.nordaren.meetingfeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.util.Wait;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class NewBackActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	/**
	 * setup() takes the activity through create, start and resume. Without the wait,
	 * setSelection(2) or the edit-mode spinner check could run against an empty spinner.
	 */
	static NewBackActivity open(Intent intent) throws Exception {
		final NewBackActivity activity = Robolectric.buildActivity(NewBackActivity.class, intent).setup().get();
		// Wait.until idles the main looper every 20 ms and fails after 60 s.
		Wait.until(() -> ((Spinner) activity.findViewById(R.id.new_back_type_spinner)).getCount() == 4);
		return activity;
	}

	static void set(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void addedAndEditedRecordShowsInSearchAndDetail() throws Exception {
		LoginActivityTest.loggedIn("lisi", "鼓楼区");
		final BackQueryActivity query = Robolectric.buildActivity(BackQueryActivity.class).setup().get();
		// The nanoTime suffix keeps the title unique, so the search and openFromList match this
		// record and no record saved by an earlier run.
		String title = "院坝会" + System.nanoTime();
		set(query, R.id.xy_main_right_keyword_search, title);
		query.findViewById(R.id.xy_feedback_main_right_add_bnt).performClick();
		final NewBackActivity add = open(shadowOf(query).getNextStartedActivity());
		set(add, R.id.new_back_title_edit, title);
		set(add, R.id.new_back_date_edit, "2014-03-20");
		set(add, R.id.new_back_time_edit, "2");
		set(add, R.id.new_back_address_edit, "社区广场");
		set(add, R.id.new_back_desc_edit, "听取居民意见");
		((Spinner) add.findViewById(R.id.new_back_type_spinner)).setSelection(2);
		// The "add" cell picks a picture.
		File png = new File(add.getCacheDir(), "picked.png");
		// A real 40×30 PNG is written so that the Uri returned below points to a decodable
		// picture.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		((GridView) add.findViewById(R.id.new_back_pic_grid)).performItemClick(null, 0, 0);
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		// After one pick the grid holds two cells: the picked picture and the "add" cell.
		assertEquals(2, ((GridView) add.findViewById(R.id.new_back_pic_grid)).getAdapter().getCount());
		add.findViewById(R.id.new_back_save_btn).performClick();
		Wait.until(() -> add.isFinishing());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// The list-changed broadcast reloads the search, which now finds it.
		ActivityController<BackDetailActivity> controller = BackDetailActivityTest.openFromList(query, title);
		final BackDetailActivity detail = controller.get();
		Wait.until(() -> BackDetailActivityTest.text(detail, R.id.back_detail_profile_txt).equals("\t听取居民意见"));
		// Spinner position 2, chosen above, shows in the detail screen as "专题调研", prefixed with a
		// tab like every detail text.
		assertEquals("\t专题调研", BackDetailActivityTest.text(detail, R.id.back_detail_stytle_txt));
		// "/1" shows that the saved record carries exactly the one picture picked.
		assertEquals("/1", BackDetailActivityTest.text(detail, R.id.text_count2));
		Wait.until(() -> BackDetailActivityTest.picture(detail) != null);

		detail.findViewById(R.id.app_back_edit).performClick();
		final NewBackActivity edit = open(shadowOf(detail).getNextStartedActivity());
		// The edit form restores the saved type to spinner position 2 and the saved title, which
		// proves it was filled from the record.
		assertEquals(2, ((Spinner) edit.findViewById(R.id.new_back_type_spinner)).getSelectedItemPosition());
		assertEquals(title, ((EditText) edit.findViewById(R.id.new_back_title_edit)).getText().toString());
		set(edit, R.id.new_back_address_edit, "社区议事厅");
		edit.findViewById(R.id.new_back_save_btn).performClick();
		Wait.until(() -> edit.isFinishing());
		// Pausing and resuming the detail screen is what makes it show the new address, as the
		// wait below checks.
		controller.pause().resume();
		Wait.until(() -> BackDetailActivityTest.text(detail, R.id.back_detail_address_txt).equals("\t社区议事厅"));
		// Editing only the address leaves the picture count at one.
		assertEquals("/1", BackDetailActivityTest.text(detail, R.id.text_count2));
	}

	@Test
	public void incompleteFormAndOthersRecordsAreRefused() throws Exception {
		LoginActivityTest.loggedIn("lisi", "鼓楼区");
		// An intent with no "info" extra opens an empty form; with only a title filled, the date
		// check refuses the save at once.
		NewBackActivity add = open(new Intent());
		set(add, R.id.new_back_title_edit, "未填日期");
		add.findViewById(R.id.new_back_save_btn).performClick();
		assertEquals("请选择日期！", ShadowToast.getTextOfLatestToast());

		BackInfo others = new BackInfo();
		others.studyId = "S001";
		others.studyTitle = "三月支部会议";
		others.studyDate = "2014-03-05";
		others.studyTime = "2";
		others.studyAddress = "别处";
		// Passing a BackInfo under the "info" extra opens the form in edit mode for a record the
		// logged-in user does not own.
		final NewBackActivity edit = open(new Intent().putExtra("info", others));
		edit.findViewById(R.id.new_back_save_btn).performClick();
		// This toast is waited for, unlike the date toast, because it only appears after looper
		// work following the click.
		Wait.until(() -> "只能修改自己的反馈".equals(ShadowToast.getTextOfLatestToast()));
		// The form stays open after a refused save.
		assertFalse(edit.isFinishing());
	}
}
