/*
 * Shows the help images in resIds as swipeable pages of a ViewPager. HelperAdapter inflates one
 * page layout for each position and removes it when the pager discards it. The screen makes no
 * requests, so onAfterRequest and setViewData do nothing.
 */
package com.eltavel.Activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.Serializable;

public class HelperActivity extends TdxxBaseActivity {

	/**
	 * The number and order of help pages follow this array; getCount and instantiateItem both read
	 * it.
	 */
	public final int[] resIds = { R.drawable.app_help_1, R.drawable.app_help_2,
			R.drawable.app_help_3, R.drawable.app_help_4 };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private ViewPager pager;

	private void startFromRight() {
		overridePendingTransition(0, R.anim.out_from_right);
	}

	@Override
	public void initViews() {
		pager = (ViewPager) getView(R.id.helper_pager);
		pager.setAdapter(new HelperAdapter());
	}

	public class HelperAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return resIds.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The page layout is inflated without a parent and then added to the container. The
		 * returned view is the object that isViewFromObject compares by identity and that
		 * destroyItem removes.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = getLayoutInflater().inflate(R.layout.tdxx_item_prefile,
					null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.tdxx_item_prefile_icon);
			imageView.setImageResource(resIds[position]);
			container.addView(view);
			return view;

		}

		/**
		 * Removes the same view that instantiateItem added, so the container holds only the pages
		 * the pager keeps alive.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {

	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.tdxx_helper;
	}

	@Override
	protected void setViewData() {

	}

}
