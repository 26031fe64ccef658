/*
 * Tests the feedback detail screen, opened the way a tap on a row in BackQueryActivity opens it.
 * With a logged-in user it checks the fields filled from the server's detail, the picture pager's
 * count and its previous and next buttons, and that a BackInfo written with toJson and read back
 * with fromJson keeps its icon and pictures. Without a record, or for a record the server has no
 * detail for, the screen keeps what it was given and shows a failure toast.
 */
package com.nordaren.meetingfeedback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.util.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackDetailActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	static String text(BackDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The picture the pager shows on its current page, once loaded. */
	static Drawable picture(BackDetailActivity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.back_detail_viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView img = (ImageView) pager.getChildAt(i).findViewById(R.id.back_detail_picpager_item_icon_img);
			// A child is the current page when its left edge equals the pager's scroll offset.
			// Only a BitmapDrawable counts, so null comes back until that page holds a decoded
			// picture.
			if (pager.getChildAt(i).getLeft() == pager.getScrollX() && img.getDrawable() instanceof BitmapDrawable)
				return img.getDrawable();
		}
		return null;
	}

	/** Opens the detail of the list row that has the title, as a tap on it does. */
	static ActivityController<BackDetailActivity> openFromList(final BackQueryActivity query, String title) throws Exception {
		// The detail can only be opened once the list has loaded a row with this title.
		Wait.until(() -> BackQueryActivityTest.titles(query).contains(title));
		ListView list = (ListView) query.findViewById(R.id.back_list_listview);
		// Header rows sit before the data rows in the ListView, so the adapter index is shifted by
		// the header count; with one header, index 0 becomes position 1.
		int position = BackQueryActivityTest.titles(query).indexOf(title) + list.getHeaderViewsCount();
		list.performItemClick(list, position, 0);
		// The tap starts the detail through an intent captured from the list's shadow, and the
		// detail activity is then built from that same intent.
		Intent intent = shadowOf(query).getNextStartedActivity();
		return Robolectric.buildActivity(BackDetailActivity.class, intent).setup();
	}

	@Test
	public void showsTheRecordAndPagesThroughItsPictures() throws Exception {
		// A stored login is needed because the list only loads for a logged-in user.
		LoginActivityTest.loggedIn("lisi", "鼓楼区");
		BackQueryActivity query = Robolectric.buildActivity(BackQueryActivity.class).setup().get();
		final BackDetailActivity detail = openFromList(query, "基层党建专题调研").get();
		Wait.until(() -> text(detail, R.id.back_detail_profile_txt).contains("调研街道基层组织建设情况"));
		// Each detail field is shown with a leading tab in front of the server's value.
		assertEquals("\t5小时", text(detail, R.id.back_detail_time_txt));
		assertEquals("\t专题调研", text(detail, R.id.back_detail_stytle_txt));
		assertEquals("\t玄武湖街道", text(detail, R.id.back_detail_address_txt));
		// The current number and the total are in separate views, so "1/2" means page one of two
		// pictures.
		assertEquals("1/2", text(detail, R.id.text_count) + text(detail, R.id.text_count2));
		// The previous button is hidden on the first page.
		assertEquals(View.GONE, detail.findViewById(R.id.back_detail_pic_previous).getVisibility());
		Wait.until(() -> picture(detail) != null);

		// Two pictures means page 2 is the last, so after next the previous button shows and next
		// hides.
		detail.findViewById(R.id.back_detail_pic_next).performClick();
		assertEquals("2", text(detail, R.id.text_count));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.back_detail_pic_previous).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.back_detail_pic_next).getVisibility());
		Wait.until(() -> picture(detail) != null);

		// The record written as text and read back keeps its pictures and icon.
		BackInfo row = (BackInfo) detail.getIntent().getSerializableExtra("info"), copy = new BackInfo();
		copy.fromJson(row.toJson());
		assertEquals(row.iconUrl, copy.iconUrl);
		assertEquals(row.getPicList().get(1).picUrl, copy.getPicList().get(1).picUrl);
	}

	@Test
	public void withoutARecordTheScreenStaysEmpty() throws Exception {
		// With no info extra the subject stays empty.
		BackDetailActivity detail = Robolectric.buildActivity(BackDetailActivity.class).setup().get();
		assertEquals("", text(detail, R.id.back_detail_subject_txt));

		// A record the server gives no detail for stays shown, under its own id.
		BackInfo gone = new BackInfo();
		// The screen keeps this id and title even though the server returns no detail for it.
		gone.studyId = "999999";
		gone.studyTitle = "已删除的记录";
		final BackDetailActivity stale = Robolectric.buildActivity(BackDetailActivity.class,
				new Intent().putExtra("info", gone)).setup().get();
		// The failure toast shows that the detail request was made and came back empty.
		Wait.until(() -> "获取描述失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已删除的记录", text(stale, R.id.back_detail_subject_txt));
	}
}
