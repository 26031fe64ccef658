/*
 * Checks BaseDAO against the favourites table under Robolectric. The first test round-trips one
 * FavoriteInfo through insert-or-update, a sorted query, exists and delete. The second first
 * writes a database file holding only the favourites table at version 1, then opens it through
 * BaseDAO, which must still be able to store and find a favourite.
 */
package com.eltavel.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.eltavel.info.FavoriteInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaseDAOTest {

	@Test
	public void favouriteIsOneRowPerContentUrlAndComesBackWhole() {
		BaseDAO dao = new BaseDAO(RuntimeEnvironment.getApplication(), new FavoriteDBInfo());
		FavoriteInfo info = new FavoriteInfo();
		// The apostrophe puts a quote character into the key column, so the round trip passes only
		// if the DAO carries that value intact through its SQL.
		info.contentUrl = "http://127.0.0.1:8089/picture/detail/it's.html";
		info.title = "乡村新貌";
		info.type = 2;
		info.album = true;
		info.imgUrl6_320 = "http://127.0.0.1:8089/image/p_6_320.png";
		info.favoriteTime = 1400000000000L;
		dao.insertOrUpdateInfo(info);
		info.title = "乡村新貌（二）";
		// A second call with the same contentUrl must update the existing row rather than add one,
		// so the query below expects a single row carrying the changed title.
		dao.insertOrUpdateInfo(info);

		// Passing an order clause built from the favourite-time column also checks that the column
		// name from FavoriteDBInfo is valid SQL.
		ArrayList<FavoriteInfo> all = dao.queryAll(FavoriteInfo.class, new FavoriteDBInfo().f_favorite_time + " desc");
		assertEquals(1, all.size());
		FavoriteInfo back = all.get(0);
		assertEquals("乡村新貌（二）", back.title);
		assertEquals(2, back.type);
		assertTrue(back.album);
		assertEquals(info.imgUrl6_320, back.imgUrl6_320);
		assertEquals(1400000000000L, back.favoriteTime);
		// exists is asked with the same object, so it must match on contentUrl rather than on any
		// field that changed.
		assertTrue(dao.exists(info));

		dao.deleteRecord(info);
		assertFalse(dao.exists(info));
	}

	@Test
	public void anInstallOnDatabaseVersionOneUpgradesAndKeepsFavouritesWorking() {
		Context app = RuntimeEnvironment.getApplication();
		// This uses the same file name BaseDAO opens, created with just the favourites table and
		// stamped version 1, so the DAO built next finds an older schema.
		SQLiteDatabase v1 = app.openOrCreateDatabase("jsxf_db.db", Context.MODE_PRIVATE, null);
		v1.execSQL(new FavoriteDBInfo().getCreateTableSql());
		v1.setVersion(1);
		// The handle is closed before BaseDAO is constructed, so the DAO opens the file itself and
		// sees the version number set above.
		v1.close();
		BaseDAO dao = new BaseDAO(app, new FavoriteDBInfo());
		FavoriteInfo info = new FavoriteInfo();
		info.contentUrl = "http://127.0.0.1:8089/news/detail/n01.html";
		dao.insertOrUpdateInfo(info);
		assertTrue(dao.exists(info));
	}
}
