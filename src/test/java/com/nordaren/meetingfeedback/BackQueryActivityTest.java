/*
 * Runs BackQueryActivity's list for a logged-in user. It checks the first page of five rows,
 * loading and appending the next page when the list comes to rest on its last row, reloading on
 * return without duplicate rows, keyword and date search, and reloading after the list-changed
 * broadcast once a record is saved through the web service. The helpers unwrap the list's
 * HeaderViewListAdapter to reach BackAdapter and read row titles. Wait.settled between steps keeps
 * a late answer from landing in a later step.
 */
package com.nordaren.meetingfeedback;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.adapter.BackAdapter;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.util.HttpResponseValue;
import com.nordaren.util.HttpUtil;
import com.nordaren.util.Wait;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BackQueryActivityTest {
	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@After
	public void settle() throws Exception {
		Wait.settled(); // nothing started here reports into the next test
	}

	static BackAdapter adapter(BackQueryActivity activity) {
		// The ListView has header views, so its adapter is a HeaderViewListAdapter and BackAdapter
		// sits inside it.
		return (BackAdapter) ((HeaderViewListAdapter) ((ListView) activity.findViewById(R.id.back_list_listview)).getAdapter()).getWrappedAdapter();
	}

	static List<String> titles(BackQueryActivity activity) {
		List<String> titles = new ArrayList<String>();
		// getListObj is null before the first load, and an empty list is returned then so waits
		// can compare sizes.
		if (adapter(activity).getListObj() != null)
			for (BackInfo info : adapter(activity).getListObj())
				titles.add(info.studyTitle);
		return titles;
	}

	@Test
	public void searchesByKeywordAndDatePagesAndReloadsOnChange() throws Exception {
		LoginActivityTest.loggedIn("zhangsan", "玄武区");
		ActivityController<BackQueryActivity> controller = Robolectric.buildActivity(BackQueryActivity.class).setup();
		final BackQueryActivity activity = controller.get();
		Wait.until(() -> titles(activity).size() == 5);
		Wait.settled(); // initViews and onResume each asked for page 1: a late answer would land on page 2 or the search
		// Rows carry the logged-in user's city name.
		assertEquals("玄武区", adapter(activity).getListObj().get(0).cityName);
		// Coming to rest on the last row loads page 2 and appends it.
		ListView list = (ListView) activity.findViewById(R.id.back_list_listview);
		// With first visible row 1, six visible and seven in total, 1 + 6 = 7 puts the last row in
		// view. The idle state on the next line then triggers loading page 2.
		activity.onScroll(list, 1, 6, 7);
		activity.onScrollStateChanged(list, BackQueryActivity.SCROLL_STATE_IDLE);
		Wait.until(() -> titles(activity).size() > 5);
		// Back from another screen the list is loaded again, with no row twice.
		Wait.settled();
		// This lifecycle sequence is the one an activity goes through when the user comes back
		// from another screen.
		controller.pause().stop().restart().start().resume();
		Wait.settled();
		// The set of titles and the list have the same size only if no title appears twice after
		// the reload.
		assertEquals(new HashSet<String>(titles(activity)).size(), titles(activity).size());

		((EditText) activity.findViewById(R.id.xy_main_right_keyword_search)).setText("支部会议");
		activity.findViewById(R.id.xy_feedback_main_right_search_bnt).performClick();
		Wait.until(() -> titles(activity).size() == 2);
		// Both matching rows come back, newest first.
		assertEquals("[四月支部会议, 三月支部会议]", titles(activity).toString());

		activity.findViewById(R.id.xy_main_right_dt_search).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, so month 2 appears as 03 in the text field checked
		// below.
		picker.updateDate(2014, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Wait.until(() -> "2014-03-05".equals(((EditText) activity.findViewById(R.id.xy_main_right_dt_search)).getText().toString()));
		// The search now uses both the keyword and the date, which leaves one row.
		activity.findViewById(R.id.xy_feedback_main_right_search_bnt).performClick();
		Wait.until(() -> titles(activity).size() == 1);
		assertEquals("三月支部会议", titles(activity).get(0));

		// A record saved elsewhere shows after the list-changed broadcast.
		ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
		// These are the fields of a new record on the same date as the date search.
		for (String[] p : new String[][] { { "userId", "zhangsan" }, { "studyTitle", "三月支部会议（补记）" }, { "studyDate", "2014-03-05" },
				{ "studyTime", "1" }, { "studyAddress", "活动室" }, { "studyTypeCode", "01" } })
			params.add(new HttpUtil.BaseParam(p[0], p[1]));
		// The record is saved straight through the web service, outside the activity, so the list
		// only learns of it through the broadcast.
		HttpResponseValue.getWebService(activity.getString(R.string.app_base_url), activity.nameSpace, "saveFeedback", params);
		activity.sendBroadcast(new Intent(BackQueryActivity.MAIN_FEEDBACK_CHANGE_DATA_LIST));
		Wait.until(() -> titles(activity).size() == 2);
		// The newly saved record is listed first.
		assertEquals("三月支部会议（补记）", titles(activity).get(0));
	}
}
