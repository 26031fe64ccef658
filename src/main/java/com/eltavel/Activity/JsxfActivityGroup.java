/*
 * Hosts the main screen: a SlidingMenu with a left and a right menu around a container. The
 * container embeds one of three child activities, looked up by left-menu view id in children and
 * started through the LocalActivityManager. onCreate must call initViews and initFirstApps before
 * selectedMenus[0].performClick(), because that click needs both the menu views and the id map to
 * open the first child. Other menu entries start separate activities with slide animations, and a
 * version check runs last.
 */
package com.eltavel.Activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.bellelio.android.xf.activity.ActivityMainbook;
import com.eltavel.Util.VersonUpdater;
import com.eltavel.info.FlowParamsInfo;
import com.slidingmenu.lib.SlidingMenu;
import com.nordaren.meetingfeedback.BackQueryActivity;
import com.nordaren.meetingfeedback.LoginActivity;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.ShareUtils;

import java.util.HashMap;

public class JsxfActivityGroup extends ActivityGroup implements View.OnClickListener {
	/**
	 * Either 0 or 1; it decides whether the write entry opens LoginActivity or BackQueryActivity.
	 */
	private int loginStep;
	private View[] selectedMenus;
	private SlidingMenu mSlidingMenu;
	private View viewBody;
	private RelativeLayout container;
	/**
	 * Id of the menu entry whose child is embedded; tapping that entry again does nothing in
	 * onClick.
	 */
	public int lastResId = 0;
	private View notifyView, flowGetterView;
	/**
	 * Maps left-menu view ids to the activity classes embedded in the container; filled by
	 * initFirstApps.
	 */
	private HashMap<Integer, Class<? extends Activity>> children = new HashMap<Integer, Class<? extends Activity>>();
	public Handler handler = new Handler();
	public float scrollIndex = 0;
	public int multiply = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tdxx_center);
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu
				.setBehindWidth(getResources().getDimensionPixelSize(
						R.dimen.tdxx_group_menu_left_width));// 设置侧滑菜单宽度
		mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		View leftMenu = getLayoutInflater().inflate(R.layout.tdxx_left_menu,
				null);
		View rightMenu = getLayoutInflater().inflate(R.layout.tdxx_right_menu,
				null);
		mSlidingMenu.setMenu(leftMenu);
		mSlidingMenu.setSecondaryMenu(rightMenu);
		mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		initViews();
		initFirstApps();
		selectedMenus[0].performClick();
		doUpdate();
	}

	private void doUpdate() {
		VersonUpdater updater = new VersonUpdater(this);
		updater.checkNewVersion(getString(R.string.banbenxinxiUri));
	}

	/**
	 * Opens the mapped child and records it, but unlike onClick it neither checks lastResId, nor
	 * updates the selection, nor closes the menu.
	 */
	private void peformOnClick(int resId) {
		if (children.containsKey(resId)) {
			lastResId = resId;
			startActivity(children.get(resId), new Bundle(), true);
		}
	}

	/**
	 * Back goes first to the embedded child activity; the group handles it only when no child is
	 * running.
	 */
	@Override
	public void onBackPressed() {
		if (getCurrentActivity() != null) {
			getCurrentActivity().onBackPressed();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * The cast is unchecked, so a view of the wrong type fails with ClassCastException at the
	 * caller's assignment.
	 */
	@SuppressWarnings("unchecked")
	private <T extends View> T getView(int resId) {
		return (T) findViewById(resId);
	}

	void initViews() {
		selectedMenus = new View[3];
		container = getView(R.id.tdxx_group_container);
		notifyView = getView(R.id.setting_notify);
		flowGetterView = getView(R.id.flowgetter_new);
		initNotifyView();
		// The flow-getter entry is shown only if a stored "flow_param" record exists with result
		// "0"; this is checked once, when the views are set up.
		View flowGt = getView(R.id.tdxx_group_right_flow_getter);
		FlowParamsInfo info = new ShareUtils(this).getObject(
				"flow_param", FlowParamsInfo.class);
		if (info != null && "0".equalsIgnoreCase(info.result)) {
			flowGt.setVisibility(View.VISIBLE);
		} else {
			flowGt.setVisibility(View.GONE);
		}

		selectedMenus[0] = getView(R.id.tdxx_group_left_news);
		selectedMenus[1] = getView(R.id.tdxx_group_left_video);
		selectedMenus[2] = getView(R.id.tdxx_group_left_pictures);
	}

	private void initNotifyView() {

	}

	public void initFirstApps() {
		children.put(R.id.tdxx_group_left_news, MainActivity.class);
		children.put(R.id.tdxx_group_left_video, MainSpActivity.class);
		children.put(R.id.tdxx_group_left_pictures, MainTpActivity.class);
	}

	/**
	 * SlidingMenu ignores drags on views passed here, so child screens can keep those touches for
	 * themselves.
	 */
	public void addIgnoredView(View v) {
		mSlidingMenu.addIgnoredView(v);
	}

	@Override
	public void onClick(View v) {
		int resId = v.getId();
		switch (resId) {
		case R.id.app_menu_left:
			mSlidingMenu.showMenu();
			break;
		case R.id.app_menu_right:
			mSlidingMenu.showSecondaryMenu();
			break;
		case R.id.tdxx_group_left_read:
			Intent intent = new Intent(this, ActivityMainbook.class);
			startActivity(intent);
			startFromLeft();
			break;
		case R.id.tdxx_group_left_write:
			UserInfo userInfo = new BaseSharedPreferences(this).getInfo(
					"tag_sharedpreferences_login",
					UserInfo.class);
			// The first tap always opens LoginActivity. loginStep becomes 1 only if a stored login
			// existed at that tap. After that, taps open BackQueryActivity while logged in; with no
			// stored login a tap opens LoginActivity again and loginStep goes back to 0.
			if (loginStep == 0 || userInfo == null) {
				intent = new Intent(this, LoginActivity.class);
				intent.putExtra("fromJsxf", true);
				startActivity(intent);
				startFromLeft();
				if (userInfo != null) {
					loginStep = 1;
				} else {
					loginStep = 0;
				}
			} else if (loginStep == 1) {
				if (userInfo != null) {
					intent = new Intent(this, BackQueryActivity.class);
					intent.putExtra("fromJsxf", true);
					startActivity(intent);
					startFromLeft();
				}
			}
			break;
		case R.id.tdxx_group_right_about:
			intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			startFromRight();
			break;
		case R.id.tdxx_group_right_help:
			intent = new Intent(this, HelperActivity.class);
			startActivity(intent);
			startFromRight();
			break;
		case R.id.tdxx_group_right_favorite:
			intent = new Intent(this, FavoriteActivity.class);
			startActivity(intent);
			startFromRight();
			break;
		case R.id.tdxx_group_right_flow_getter:
			intent = new Intent(this, FlowGetterActivity.class);
			intent.putExtra("fromJsxf", true);
			startActivity(intent);
			startFromRight();
			break;
		// Only ids in children do anything here: a new entry is highlighted, recorded, embedded,
		// and the menu closes.
		default:
			if (children.containsKey(resId)) {
				if (resId != lastResId) {
					TdxxBaseActivity.viewSelected(selectedMenus, v);
					lastResId = resId;
					startActivity(children.get(resId), new Bundle(), true);
					mSlidingMenu.showContent();
				}
			}
			break;
		}
	}

	private void startFromRight() {
		overridePendingTransition(R.anim.in_from_right, R.anim.keep_animation);
	}

	private void startFromLeft() {
		overridePendingTransition(R.anim.in_from_left, R.anim.keep_animation);
	}

	/**
	 * Clears the previous child's view, starts the activity under its class name as the
	 * LocalActivityManager id with FLAG_ACTIVITY_CLEAR_TOP, and puts its window's decor view into
	 * the container. Null extras are replaced by an empty Bundle.
	 */
	private final void startActivity(Class clasz, Bundle extras, boolean clean) {
		getCurrentActivity();

		container.removeAllViews();
		final Intent intent = new Intent(this, clasz);
		intent.putExtras(extras != null ? extras : new Bundle());
		Window window = getLocalActivityManager().startActivity(
				clasz.getName(), intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		container.addView(window.getDecorView(), getFillParams());
	}

	/**
	 * Match-parent in both directions, so the embedded child's window fills the container.
	 */
	private RelativeLayout.LayoutParams getFillParams() {
		return new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
	}

}
