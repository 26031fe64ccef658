package com.eltavel.database;

import com.eltavel.info.FavoriteInfo;

/**
 * Every declared String field becomes a column via getAllFieldValues. Adding a field adds a
 * column, and the values must be non-null.
 */
public class FavoriteDBInfo extends IDBInfo{
	/**
	 * 类型
	 */
	public final String F_TYPE = "f_type";
	/**
	 * 标题
	 */
	public final String F_TITLE = "f_title";
	/**
	 * 视频地址
	 */
	public final String F_VIDEO_URL = "f_video_url";
	/**
	 * 日期
	 */
	public final String F_CREATDATE = "f_creat_date";
	/**
	 * 内容
	 */
	public final String F_CONTENT = "f_content";
	/**
	 * 内容地址
	 */
	public final String F_CONTENT_URL = "f_content_url";
	/**
	 * 图片url1
	 */
	public final String F_IMG_URL1 = "f_img_url1";
	/**
	 * 前景图320
	 */
	public final String F_IMG_URL1_320 = "f_img_url1_320";
	/**
	 * 前景图100
	 */
	public final String F_IMG_URL1_100 = "f_img_url1_100";
	/**
	 * 图片url2
	 */
	public final String F_IMG_URL2 = "f_img_url2";
	/**
	 * 前景图320
	 */
	public final String F_IMG_URL2_320 = "f_img_url2_320";
	/**
	 * 前景图100
	 */
	public final String F_IMG_URL2_100 = "f_img_url2_100";
	/**
	 * 图片url3
	 */
	public final String F_IMG_URL3 = "f_img_url3";
	/**
	 * 前景图320
	 */
	public final String F_IMG_URL3_320 = "f_img_url3_320";
	/**
	 * 前景图100
	 */
	public final String F_IMG_URL3_100 = "f_img_url3_100";
	/**
	 * 图片url4
	 */
	public final String F_IMG_URL4 = "f_img_url4";
	/**
	 * 前景图320
	 */
	public final String F_IMG_URL4_320 = "f_img_url4_320";
	/**
	 * 前景图100
	 */
	public final String F_IMG_URL4_100 = "f_img_url4_100";
	/**
	 * 图片url5
	 */
	public final String F_IMG_URL5 = "f_img_url5";
	/**
	 * 前景图320
	 */
	public final String F_IMG_URL5_320 = "f_img_url5_320";
	/**
	 * 前景图100
	 */
	public final String F_IMG_URL5_100 = "f_img_url5_100";
	/**
	 * 图片url6
	 */
	public final String F_IMG_URL6 = "f_img_url6";
	/**
	 * 前景图320
	 */
	public final String F_IMG_URL6_320 = "f_img_url6_320";
	/**
	 * 前景图100
	 */
	public final String F_IMG_URL6_100 = "f_img_url6_100";
	/**
	 * 收藏时间
	 */
	public final String F_FAVORITE_TIME="f_favorite_time";
	
	/**
	 * Becomes column f_albumn like the documented fields.
	 */
	public final String F_ALBUMN="f_albumn";
	
	@Override
	public String getTableName() {
		return "t_favorite";
	}

	@Override
	public String getUniqueColumn() {
		// The key column. It is marked unique in the create SQL, and update, delete and exists all
		// match on it.
		return F_CONTENT_URL;
	}

	@Override
	public IDBInfo getInstance() {
		// getAllFieldValues reads field values from this fresh instance.
		return new FavoriteDBInfo();
	}

	@Override
	public String[] getColumns() {
		return getAllFieldValues();
	}

	@Override
	public IInfo getInfo() {
		return new FavoriteInfo();
	}

}
