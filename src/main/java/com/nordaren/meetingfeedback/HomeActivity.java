/*
 * Home menu. The write and query buttons open their screens at once. The statistics button first
 * spins its icon once and opens BackStatisticsActivity only when the animation ends. While the
 * spin runs, showAnimationing is true and dispatchKeyEvent swallows every key event with a wait
 * toast. RotateAnimationListener clears the flag just before it navigates.
 */
package com.nordaren.meetingfeedback;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.eltavel.Activity.R;
import com.nordaren.util.BaseActivity;

public class HomeActivity extends BaseActivity{

	/**
	 * Set true in showAnimation and reset in RotateAnimationListener.onAnimationEnd. Only key
	 * events check it.
	 */
	private boolean showAnimationing = false;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.home_btn_write_layout:
			goActivity(MeetingBackListActivity.class);
			break;
		case R.id.home_btn_query_layout:
			goActivity(BackQueryActivity.class);
			break;
		case R.id.home_btn_statistics_layout:
			showAnimation(v,BackStatisticsActivity.class);
			break;
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_home;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(showAnimationing){
			//动画执行过程不做操作
			toast(getString(R.string.app_wait_toast),false);
			// Returning true marks the key as handled, so back cannot leave the screen in the
			// middle of the spin.
			return true;
		}else{
			return super.dispatchKeyEvent(event);
		}
	}
	
	private void showAnimation(View v,Class targetClasz){
		showAnimationing = true;
		// The icon is looked up inside the clicked layout, so that layout must contain a
		// home_btn_icon child.
		View showAnimationView = v.findViewById(R.id.home_btn_icon);
		Animation rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_once);
		rotateAnimation.setAnimationListener(new RotateAnimationListener(showAnimationView, targetClasz));
		showAnimationView.setAnimation(rotateAnimation);
		showAnimationView.startAnimation(rotateAnimation);
	}
	
	/**
	 * An inner, non-static class, so it can reset the outer flag and call goActivity for the
	 * stored target.
	 */
	public class RotateAnimationListener implements Animation.AnimationListener{
		private View view;
		private Class targetClasz;
		
		public RotateAnimationListener(View view,Class targetClasz){
			this.view = view;
			this.targetClasz = targetClasz;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			showAnimationing = false;
			goActivity(targetClasz);
		}
	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void setViewData() {

	}

	@Override
	public Handler getHandler() {
		return null;
	}

}
