/*
 * A MyViewPager that turns a single tap on the current banner page into navigation. Each page view
 * must carry a tag of ITEM_VIEW_TAG_PREFIX plus its position, an Integer under R.id.banner_type
 * and a String under R.id.banner_link. On a tap, the listener finds the current page's view. Type
 * 1 opens the link as a URI with ACTION_VIEW. Type 2 opens BookDetailActivity with the link as
 * "bookID".
 */
package com.bellelio.android.xf.customui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.activity.BookDetailActivity;
import com.bellelio.android.xf.util.MyLog;

public class BannerViewPager extends MyViewPager {

	private static final String tag = BannerViewPager.class.getSimpleName();
	public static final String ITEM_VIEW_TAG_PREFIX = "banner_index_";
	private static final int TYPE_URL = 1;
	private static final int TYPE_BOOK_ID = 2;

	private GestureDetectorCompat detector;

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		detector = new GestureDetectorCompat(context, new MyGestureListener());
	}

	@Override
	public boolean onTouchEvent(android.view.MotionEvent event) {
		// The detector sees every event, but its result is ignored, so swiping is still handled by
		// the superclass.
		detector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		public boolean onSingleTapUp(MotionEvent e) {
			int position = getCurrentItem();
			// For example, position 2 looks up the view tagged "banner_index_2".
			View v = findViewWithTag(ITEM_VIEW_TAG_PREFIX + position);
			if (v == null) {
				MyLog.d(tag, "item view null");
			} else {
				// A missing banner_type tag makes this unboxing throw NullPointerException.
				int type = (Integer) v.getTag(R.id.banner_type);
				String link = (String) (v.getTag(R.id.banner_link));
				Intent intent;
				// Any type other than 1 or 2 does nothing, yet the tap is still reported as
				// consumed.
				switch (type) {
				case TYPE_URL:
					Uri uri = Uri.parse(link);
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					break;
				case TYPE_BOOK_ID:
					intent = new Intent(context, BookDetailActivity.class);
					intent.putExtra("bookID", link);
					context.startActivity(intent);
					break;
				}
			}
			return true;
		}
	}
}
