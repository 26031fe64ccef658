/*
 * Describes the favorites table t_favorite. Each public String field holds a column name equal to
 * its own name, and getColumns collects those values by reflection. Rows are keyed by
 * f_content_url, which the create statement marks unique, so there is at most one favorite per
 * content URL.
 */
package com.eltavel.database;

import com.eltavel.info.FavoriteInfo;

public class FavoriteDBInfo extends IDBInfo{
	/**
	 * 类型
	 */
	public final String f_type = "f_type";
	/**
	 * 标题
	 */
	public final String f_title = "f_title";
	/**
	 * 视频地址
	 */
	public final String f_video_url = "f_video_url";
	/**
	 * 日期
	 */
	public final String f_creat_date = "f_creat_date";
	/**
	 * 内容
	 */
	public final String f_content = "f_content";
	/**
	 * 内容地址
	 */
	public final String f_content_url = "f_content_url";
	/**
	 * 图片url1
	 */
	public final String f_img_url1 = "f_img_url1";
	/**
	 * 前景图320
	 */
	public final String f_img_url1_320 = "f_img_url1_320";
	/**
	 * 前景图100
	 */
	public final String f_img_url1_100 = "f_img_url1_100";
	/**
	 * 图片url2
	 */
	public final String f_img_url2 = "f_img_url2";
	/**
	 * 前景图320
	 */
	public final String f_img_url2_320 = "f_img_url2_320";
	/**
	 * 前景图100
	 */
	public final String f_img_url2_100 = "f_img_url2_100";
	/**
	 * 图片url3
	 */
	public final String f_img_url3 = "f_img_url3";
	/**
	 * 前景图320
	 */
	public final String f_img_url3_320 = "f_img_url3_320";
	/**
	 * 前景图100
	 */
	public final String f_img_url3_100 = "f_img_url3_100";
	/**
	 * 图片url4
	 */
	public final String f_img_url4 = "f_img_url4";
	/**
	 * 前景图320
	 */
	public final String f_img_url4_320 = "f_img_url4_320";
	/**
	 * 前景图100
	 */
	public final String f_img_url4_100 = "f_img_url4_100";
	/**
	 * 图片url5
	 */
	public final String f_img_url5 = "f_img_url5";
	/**
	 * 前景图320
	 */
	public final String f_img_url5_320 = "f_img_url5_320";
	/**
	 * 前景图100
	 */
	public final String f_img_url5_100 = "f_img_url5_100";
	/**
	 * 图片url6
	 */
	public final String f_img_url6 = "f_img_url6";
	/**
	 * 前景图320
	 */
	public final String f_img_url6_320 = "f_img_url6_320";
	/**
	 * 前景图100
	 */
	public final String f_img_url6_100 = "f_img_url6_100";
	/**
	 * 收藏时间
	 */
	public final String f_favorite_time="f_favorite_time";
	
	/**
	 * Any String field added here becomes a column, since getColumns reads every declared field;
	 * existing databases get a changed column set only through a higher version, which recreates
	 * the table.
	 */
	public final String f_albumn="f_albumn";
	
	@Override
	public String getTableName() {
		return "t_favorite";
	}

	@Override
	public String getUniqueColumn() {
		// BaseDAO uses this column to look up, update and delete single records.
		return f_content_url;
	}

	@Override
	public IDBInfo getInstance() {
		return new FavoriteDBInfo();
	}

	@Override
	public String[] getColumns() {
		return getAllFieldValues();
	}

	/**
	 * Returns a new FavoriteInfo row object.
	 */
	@Override
	public IInfo getInfo() {
		return new FavoriteInfo();
	}

}
