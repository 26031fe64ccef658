/*
 * Small working replacement for the SlidingMenu library (com.slidingmenu.lib, not served here):
 * the members the app calls. It takes over the activity's content and keeps a menu on the left
 * (or on the right in RIGHT mode) and, in LEFT_RIGHT mode, a secondary menu on the right, each
 * behindWidth wide. show*() slide the content aside to uncover one; a horizontal swipe that does
 * not start on an ignored view opens or closes them.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	private int behindWidth;
	private View menu, secondaryMenu, content;
	private final List<View> ignoredViews = new ArrayList<View>();
	private float downX, downY;
	private boolean tracking;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutMenus();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		layoutMenus();
	}

	public void setMenu(View view) {
		menu = replace(menu, view);
	}

	public void setSecondaryMenu(View view) {
		secondaryMenu = replace(secondaryMenu, view);
	}

	public void addIgnoredView(View view) {
		ignoredViews.add(view);
	}

	/** Moves the activity's content into this view and puts this view in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		if (slideStyle == SLIDING_WINDOW)
			parent = (ViewGroup) activity.getWindow().getDecorView();
		content = parent.getChildAt(0);
		parent.removeView(content);
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		showContent();
	}

	private View replace(View old, View view) {
		if (old != null)
			removeView(old);
		addView(view, 0);
		view.setVisibility(GONE);
		layoutMenus();
		return view;
	}

	private void layoutMenus() {
		if (menu != null)
			menu.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT));
		if (secondaryMenu != null)
			secondaryMenu.setLayoutParams(new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT, Gravity.RIGHT));
	}

	/**
	 * The content jumps to its offset at once and the menus are swapped by visibility, unlike the
	 * library, which slides the content over with an animation.
	 */
	private void show(View shown, View hidden, float offset) {
		if (shown != null)
			shown.setVisibility(VISIBLE);
		if (hidden != null)
			hidden.setVisibility(GONE);
		if (content != null)
			content.setTranslationX(offset);
	}

	/** Uncovers the menu: on the left, or on the right in RIGHT mode. */
	public void showMenu() {
		show(menu, secondaryMenu, mode == RIGHT ? -behindWidth : behindWidth);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT)
			show(secondaryMenu, menu, -behindWidth);
	}

	public void showContent() {
		if (menu != null)
			menu.setVisibility(GONE);
		show(null, secondaryMenu, 0);
	}

	public boolean isMenuShowing() {
		return content != null && content.getTranslationX() != 0;
	}

	public void toggle() {
		if (isMenuShowing())
			showContent();
		else
			showMenu();
	}

	private boolean ignored(MotionEvent ev) {
		Rect r = new Rect();
		for (View v : ignoredViews)
			if (v.isShown() && v.getGlobalVisibleRect(r) && r.contains((int) ev.getRawX(), (int) ev.getRawY()))
				return true;
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (touchMode == TOUCHMODE_NONE)
			return false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tracking = !ignored(ev) && (touchMode == TOUCHMODE_FULLSCREEN || isMenuShowing()
					|| downX < getWidth() / 10f || downX > getWidth() * 9 / 10f);
			return false;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			return tracking && Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && Math.abs(dx) > Math.abs(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Nothing moves while the finger drags; only the lift decides what shows, unlike the
		// library, where the content follows the finger.
		if (ev.getAction() == MotionEvent.ACTION_UP && tracking) {
			tracking = false;
			float dx = ev.getX() - downX;
			boolean leftShown = content.getTranslationX() > 0, rightShown = content.getTranslationX() < 0;
			if (leftShown && dx < 0 || rightShown && dx > 0)
				showContent();
			else if (!isMenuShowing() && dx > 0 && mode != RIGHT)
				showMenu();
			else if (!isMenuShowing() && dx < 0)
				if (mode == RIGHT)
					showMenu();
				else
					showSecondaryMenu();
		}
		return true;
	}
}
