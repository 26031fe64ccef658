/*
 * Fetches the news front-page feed through InitValue and parses it with the app's own code,
 * expecting 22 items with the last one's title and detail URL intact. A feed the server lacks, and
 * that was never cached, must give status 1.
 */
package com.eltavel.Util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/** The news feeds as the stand-in serves them, through the app's own fetch and parse. */
@RunWith(RobolectricTestRunner.class)
public class NewsFeedFormatTest {

	@BeforeClass
	public static void server() throws Exception {
		StandInServer.start();
	}

	@Test
	public void spareCommaGoesAndEveryItemStaysWhole() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		Map<String, String> res = InitValue.getUriListJsonStr(c, StandInServer.BASE + "/news/shouye.html");
		// Status 0 marks success, and message holds the raw feed text that is parsed next.
		assertEquals("0", res.get("status"));
		List<Map<String, String>> all = InitValue.getListData(res.get("message"), 0, 100);
		assertEquals(22, all.size());
		// The last item is checked so that a trailing comma in the feed can neither cut it short
		// nor add an empty item.
		assertEquals("网格化治理经验交流", all.get(21).get("title"));
		assertEquals(StandInServer.BASE + "/news/detail/sy22.html", all.get(21).get("contentUrl"));

		// a feed the server does not have, never cached: failure status
		assertEquals("1", InitValue.getUriListJsonStr(c, StandInServer.BASE + "/news/none.html").get("status"));
	}
}
