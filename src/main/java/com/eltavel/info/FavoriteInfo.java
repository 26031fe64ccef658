/*
 * Holds one saved favourite: title, content, creation date, type, six image slots each with a base
 * URL plus _100 and _320 variants, content and video links, album and favorite flags, and the time
 * it was favourited. It maps these fields to and from database columns named by a FavoriteDBInfo.
 * Call initField once per column to load a row. getContentValues builds a full row for writing,
 * and getValue reads back one field by column name. Each of these three methods casts its IDBInfo
 * argument to FavoriteDBInfo, so passing any other IDBInfo type throws ClassCastException. The
 * album, type and favoriteTime fields travel through the columns as their string forms.
 */
package com.eltavel.info;

import android.content.ContentValues;

import com.eltavel.database.FavoriteDBInfo;
import com.eltavel.database.IDBInfo;
import com.eltavel.database.IInfo;

import org.json.JSONObject;

/**
 * <b>类</b>	：FavoriteInfo<br>
 * <b>描述</b>	：我的收藏对象模型<br>
 */
public class FavoriteInfo implements IInfo{

	private static final long serialVersionUID = 7991169556452666247L;

	//标题
	public String title;
	//内容
	public String content;
	//创建时间
	public String createDate;
	//类型
	public int type = 0;
	//图片地址
	public String imgUrl1;
	/**
	 * Each numbered slot pairs with column names that share its number and suffix, so slot 2's
	 * _320 URL lives in f_img_url2_320 in all three mapping methods.
	 */
	public String imgUrl1_100;
	public String imgUrl1_320;
	
	public String imgUrl2;
	public String imgUrl2_100;
	public String imgUrl2_320;
	
	public String imgUrl3;
	public String imgUrl3_100;
	public String imgUrl3_320;
	
	public String imgUrl4;
	public String imgUrl4_100;
	public String imgUrl4_320;
	
	public String imgUrl5;
	public String imgUrl5_100;
	public String imgUrl5_320;
	
	public String imgUrl6;
	public String imgUrl6_100;
	public String imgUrl6_320;
	//内容连接
	public String contentUrl;
	//视频的地址
	public String videoUrl;
	//是否为相册
	public boolean album = false;
	//是否收藏
	public boolean favorite = false;

	/**
	 * Kept as a long in memory but stored as a string column; loading falls back to 0 when the
	 * stored text does not parse.
	 */
	public long favoriteTime;
	
	public FavoriteInfo(JSONObject obj){
	}
	
	public FavoriteInfo(){
	}

	/**
	 * Assigns only the field whose column name matches strFild, ignoring case, and checks names in
	 * order until one matches. An unknown or null column name changes nothing, so a caller can
	 * pass every column of a cursor row without filtering.
	 */
	@Override
	public void initField(IDBInfo dbInfo, String strFild, String strValue) {
		FavoriteDBInfo favoriteDBInfo = (FavoriteDBInfo)dbInfo;
		if(favoriteDBInfo.f_albumn.equalsIgnoreCase(strFild)){
			try{
				// Boolean.valueOf gives true only for "true" in any letter case; "1", "yes", an
				// empty string or null all give false.
				album = Boolean.valueOf(strValue);
			}catch(Exception e){
				e.printStackTrace();
				album = false;
			}
		}else if(favoriteDBInfo.f_content.equalsIgnoreCase(strFild)){
			content = strValue;
		}else if(favoriteDBInfo.f_content_url.equalsIgnoreCase(strFild)){
			contentUrl = strValue;
		}else if(favoriteDBInfo.f_creat_date.equalsIgnoreCase(strFild)){
			createDate = strValue;
		}else if(favoriteDBInfo.f_img_url1.equalsIgnoreCase(strFild)){
			imgUrl1 = strValue;
		}else if(favoriteDBInfo.f_img_url1_100.equalsIgnoreCase(strFild)){
			imgUrl1_100 = strValue;
		}else if(favoriteDBInfo.f_img_url1_320.equalsIgnoreCase(strFild)){
			imgUrl1_320 = strValue;
		}else if(favoriteDBInfo.f_img_url2.equalsIgnoreCase(strFild)){
			imgUrl2 = strValue;
		}else if(favoriteDBInfo.f_img_url2_100.equalsIgnoreCase(strFild)){
			imgUrl2_100 = strValue;
		}else if(favoriteDBInfo.f_img_url2_320.equalsIgnoreCase(strFild)){
			imgUrl2_320 = strValue;
		}else if(favoriteDBInfo.f_img_url3_100.equalsIgnoreCase(strFild)){
			imgUrl3_100 = strValue;
		}else if(favoriteDBInfo.f_img_url3_320.equalsIgnoreCase(strFild)){
			imgUrl3_320 = strValue;
		}else if(favoriteDBInfo.f_img_url3.equalsIgnoreCase(strFild)){
			imgUrl3 = strValue;
		}
		else if(favoriteDBInfo.f_img_url4.equalsIgnoreCase(strFild)){
			imgUrl4 = strValue;
		}else if(favoriteDBInfo.f_img_url4_100.equalsIgnoreCase(strFild)){
			imgUrl4_100 = strValue;
		}else if(favoriteDBInfo.f_img_url4_320.equalsIgnoreCase(strFild)){
			imgUrl4_320 = strValue;
		}
		
		else if(favoriteDBInfo.f_img_url5.equalsIgnoreCase(strFild)){
			imgUrl5 = strValue;
		}else if(favoriteDBInfo.f_img_url5_100.equalsIgnoreCase(strFild)){
			imgUrl5_100 = strValue;
		}else if(favoriteDBInfo.f_img_url5_320.equalsIgnoreCase(strFild)){
			imgUrl5_320 = strValue;
		}
		
		else if(favoriteDBInfo.f_img_url6.equalsIgnoreCase(strFild)){
			imgUrl6 = strValue;
		}else if(favoriteDBInfo.f_img_url6_100.equalsIgnoreCase(strFild)){
			imgUrl6_100 = strValue;
		}else if(favoriteDBInfo.f_img_url6_320.equalsIgnoreCase(strFild)){
			imgUrl6_320 = strValue;
		}
		
		
		else if(favoriteDBInfo.f_title.equalsIgnoreCase(strFild)){
			title = strValue;
		}else if(favoriteDBInfo.f_type.equalsIgnoreCase(strFild)){
			// No catch surrounds this parse, so a non-numeric or null value throws
			// NumberFormatException out of initField and leaves type unchanged; "3" sets type to
			// 3.
			type = Integer.valueOf(strValue);
		}else if(favoriteDBInfo.f_video_url.equalsIgnoreCase(strFild)){
			videoUrl = strValue;
		}else if(favoriteDBInfo.f_favorite_time.equalsIgnoreCase(strFild)){//收藏时间
			// Reset first so a failed parse yields 0 instead of keeping an earlier value; "abc"
			// gives 0, "1500" gives 1500.
			favoriteTime = 0L;
			try{
				favoriteTime = Long.valueOf(strValue);
			}catch(Exception e){
			}
		}

	}

	/**
	 * contentUrl serves as the record's identity, so two favourites with the same content link
	 * give the same unique value.
	 */
	@Override
	public String getUniqueValue(IDBInfo dbInfo) {
		return contentUrl;
	}

	/**
	 * Writes every mapped column, including string fields that are still null, so a row built from
	 * a fresh object holds nulls in those columns rather than omitting them.
	 */
	@Override
	public ContentValues getContentValues(IDBInfo dbInfo) {
		FavoriteDBInfo favoriteDBInfo = (FavoriteDBInfo)dbInfo;
		ContentValues values = new ContentValues();
		// Non-string fields are turned into text by concatenation: album false becomes "false",
		// type 0 becomes "0", and favoriteTime 1500 becomes "1500". initField parses these same
		// forms back.
		values.put(favoriteDBInfo.f_albumn, "" + album);
		values.put(favoriteDBInfo.f_content, content);
		values.put(favoriteDBInfo.f_content_url, contentUrl);
		values.put(favoriteDBInfo.f_creat_date, createDate);
		values.put(favoriteDBInfo.f_img_url1, imgUrl1);
		values.put(favoriteDBInfo.f_img_url1_100, imgUrl1_100);
		values.put(favoriteDBInfo.f_img_url1_320, imgUrl1_320);
		values.put(favoriteDBInfo.f_img_url2, imgUrl2);
		values.put(favoriteDBInfo.f_img_url2_100, imgUrl2_100);
		values.put(favoriteDBInfo.f_img_url2_320, imgUrl2_320);
		values.put(favoriteDBInfo.f_img_url3, imgUrl3);
		values.put(favoriteDBInfo.f_img_url3_100, imgUrl3_100);
		values.put(favoriteDBInfo.f_img_url3_320, imgUrl3_320);
		
		values.put(favoriteDBInfo.f_img_url4, imgUrl4);
		values.put(favoriteDBInfo.f_img_url4_100, imgUrl4_100);
		values.put(favoriteDBInfo.f_img_url4_320, imgUrl4_320);
		
		values.put(favoriteDBInfo.f_img_url5, imgUrl5);
		values.put(favoriteDBInfo.f_img_url5_100, imgUrl5_100);
		values.put(favoriteDBInfo.f_img_url5_320, imgUrl5_320);
		
		values.put(favoriteDBInfo.f_img_url6, imgUrl6);
		values.put(favoriteDBInfo.f_img_url6_100, imgUrl6_100);
		values.put(favoriteDBInfo.f_img_url6_320, imgUrl6_320);
		
		values.put(favoriteDBInfo.f_title, title);
		values.put(favoriteDBInfo.f_type, "" + type);
		values.put(favoriteDBInfo.f_video_url, videoUrl);
		values.put(favoriteDBInfo.f_favorite_time, favoriteTime + "");
		return values;
	}

	/**
	 * Mirrors initField: it looks up one field by its column name, ignoring case, and returns it
	 * as a string.
	 */
	@Override
	public String getValue(IDBInfo dbInfo, String strFild) {
		// Starts as an empty string, so an unknown or null column name returns "" and not null. A
		// matched string field that was never set still returns null.
		String value = "";
		FavoriteDBInfo favoriteDBInfo = (FavoriteDBInfo)dbInfo;
		if(favoriteDBInfo.f_albumn.equalsIgnoreCase(strFild)){
			value = album + "";
		}else if(favoriteDBInfo.f_content.equalsIgnoreCase(strFild)){
			value = content;
		}else if(favoriteDBInfo.f_content_url.equalsIgnoreCase(strFild)){
			value = contentUrl;
		}else if(favoriteDBInfo.f_creat_date.equalsIgnoreCase(strFild)){
			value = createDate;
		}else if(favoriteDBInfo.f_img_url1.equalsIgnoreCase(strFild)){
			value = imgUrl1;
		}else if(favoriteDBInfo.f_img_url1_100.equalsIgnoreCase(strFild)){
			value = imgUrl1_100;
		}else if(favoriteDBInfo.f_img_url1_320.equalsIgnoreCase(strFild)){
			value = imgUrl1_320;
		}
		else if(favoriteDBInfo.f_img_url2.equalsIgnoreCase(strFild)){
			value = imgUrl2;
		}
		else if(favoriteDBInfo.f_img_url2_100.equalsIgnoreCase(strFild)){
			value = imgUrl2_100;
		}else if(favoriteDBInfo.f_img_url2_320.equalsIgnoreCase(strFild)){
			value = imgUrl2_320;
		}
		else if(favoriteDBInfo.f_img_url3.equalsIgnoreCase(strFild)){
			value = imgUrl3;
		}else if(favoriteDBInfo.f_img_url3_100.equalsIgnoreCase(strFild)){
			value = imgUrl3_100;
		}else if(favoriteDBInfo.f_img_url3_320.equalsIgnoreCase(strFild)){
			value = imgUrl3_320;
		}
		else if(favoriteDBInfo.f_img_url4.equalsIgnoreCase(strFild)){
			value = imgUrl4;
		}else if(favoriteDBInfo.f_img_url4_100.equalsIgnoreCase(strFild)){
			value = imgUrl4_100;
		}else if(favoriteDBInfo.f_img_url4_320.equalsIgnoreCase(strFild)){
			value = imgUrl4_320;
		}
		
		else if(favoriteDBInfo.f_img_url5.equalsIgnoreCase(strFild)){
			value = imgUrl5;
		}else if(favoriteDBInfo.f_img_url5_100.equalsIgnoreCase(strFild)){
			value = imgUrl5_100;
		}else if(favoriteDBInfo.f_img_url5_320.equalsIgnoreCase(strFild)){
			value = imgUrl5_320;
		}
		
		else if(favoriteDBInfo.f_img_url6.equalsIgnoreCase(strFild)){
			value = imgUrl6;
		}else if(favoriteDBInfo.f_img_url6_100.equalsIgnoreCase(strFild)){
			value = imgUrl6_100;
		}else if(favoriteDBInfo.f_img_url6_320.equalsIgnoreCase(strFild)){
			value = imgUrl6_320;
		}
		
		
		else if(favoriteDBInfo.f_title.equalsIgnoreCase(strFild)){
			value = title;
		}
		else if(favoriteDBInfo.f_type.equalsIgnoreCase(strFild)){
			// The number goes through concatenation here, so type 5 comes back as "5", the same
			// form getContentValues stores.
			value = type + "";
		}
		else if(favoriteDBInfo.f_video_url.equalsIgnoreCase(strFild)){
			value = videoUrl;
		}
		else if(favoriteDBInfo.f_favorite_time.equalsIgnoreCase(strFild)){
			value = favoriteTime + "";
		}

		return value;
	}


}
