/*
 * Base for screens. onCreate inflates the subclass layout into an AdapterHolder, reads the
 * test-mode flag from resources and calls clearTask. It then calls initViews and setViewData in
 * that order, so both can use holder. The class also gives toast and navigation helpers, and it
 * loads network images lazily through ImageLoader, with this activity supplying default images. A
 * press-twice-to-exit routine uses handler and a delayed reset of the counter.
 */
package com.nordaren.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.Activity.R;

/**
 * Implementing IGetImage lets ImageLoader ask this activity for placeholder images; subclasses
 * must supply getHandler and the three layout hooks.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener,
		ImageLoader.IGetImage {

	/**
	 * 获取见图刷新的间隔,单位毫秒
	 */
	protected static final int TIME_REFRESHER_INTERVAL = 250;
	/**
	 * 测试环境  true-测试环境 false-生产环境
	 */
	public static boolean TEST = true;
	/** 连续返回次数 */
	protected int backTimes = 0;
	/** 连续返回的间隔时间 */
	protected int delayMeillis = 5000;

	/**
	 * 子类的视图集合
	 */
	protected AdapterHolder holder;

	/** 默认的图片加载工具 */
	protected ImageLoader bitLoader;

	/** 顶部的日期与时间 */
	protected TextView topDateDateTxt, topDateTimeTxt;

	// 重置返回计数
	private Runnable resetBackTimes = new Runnable() {

		// Posted with a delay by onBack; resetting after delayMeillis means two back presses must
		// fall within that window to exit.
		@Override
		public void run() {
			backTimes = 0;
		}
	};
	/* 用来在后面使用的 */
	protected Handler handler = new Handler();

	/** 在UI线程内循环,用来进行特定操作 */
	private Runnable timeRefresher = new Runnable() {
		public void run() {
			// Removing before reposting keeps a single pending copy on getHandler(), so the tick
			// repeats every 250 ms without piling up even if it is posted again.
			getHandler().removeCallbacks(timeRefresher);
			getHandler().postDelayed(timeRefresher, TIME_REFRESHER_INTERVAL);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with a null parent so the holder can collect views from the root before
		// setContentView attaches it.
		View view = getLayoutInflater().inflate(getContentViewLayoutId(), null);
		holder = new AdapterHolder(view);
		setContentView(view);
		// TEST is static, so each activity created overwrites the flag for the whole process with
		// the resource value.
		TEST = getResources().getBoolean(R.bool.app_mode_test);
		// Called before initViews and setViewData, so any work it clears was queued by earlier
		// screens, not by this one.
		clearTask();
		initViews();
		setViewData();
	}

	/**
	 * 清理事务线程
	 */
	protected void clearTask() {
		AsyncImageLoader.clearTask();
	}

	/**
	 * 初始化视图控件
	 */
	protected abstract void initViews();

	/**
	 * 获取视图的布局id
	 * 
	 * @return
	 */
	protected abstract int getContentViewLayoutId();

	/**
	 * 初始化页面数据
	 */
	protected abstract void setViewData();

	/**
	 * 打印提示
	 * 
	 * @param msg
	 * @param longTime
	 *            true-长时间 false-短时间
	 */
	protected final void toast(String msg, boolean longTime) {
		Toast.makeText(this, msg, longTime ? Toast.LENGTH_LONG
				: Toast.LENGTH_SHORT).show();
	}

	/**
	 * 打印提示
	 * 
	 * @param msg
	 */
	protected final void toast(String msg) {
		toast(msg, false);
	}

	/**
	 * 打印提示
	 * 
	 * @param msgId
	 */
	protected final void toast(int msgId) {
		toast(getString(msgId));
	}

	/**
	 * 开启没有参数的Activity
	 * 
	 * @param classz
	 */
	protected void goActivity(Class classz) {
		Intent intent = new Intent(this, classz);
		startActivity(intent);
	}

	/**
	 * 获取控件,避免了多次转换
	 * 
	 * @param id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int id) {
		return (T) findViewById(id);
	}

	public String getValue(TextView page) {
		// A null view yields an empty string; otherwise surrounding whitespace is trimmed.
		return page == null ? "" : page.getText().toString().trim();
	}

	/**
	 * 设置网络图片
	 * 
	 * @param url
	 *            :网络图片url
	 */
	protected void setHttpImageBit(String url, ImageView imageview) {
		// The loader is obtained on first use and told to ask this activity for default images.
		if (bitLoader == null) {
			bitLoader = ImageLoader.getInstance(this);
			bitLoader.setGetDefaultImage(this);
		}
		bitLoader.addTask(url, imageview);
	}

	/**
	 * 返回处理回调方法的handler
	 * 
	 * @return
	 */
	public abstract Handler getHandler();

	/**
	 * 连续返回退出Activity
	 * 
	 * @param backString
	 */
	public void onBack(int backString) {
		// The first press shows backString and schedules a reset after delayMeillis (5000 ms); a
		// second press before then finishes the activity. Removing the pending reset first keeps
		// only one timer alive. For example, presses at 0 s and 3 s exit, while presses at 0 s and
		// 6 s show the toast twice.
		backTimes++;
		handler.removeCallbacks(resetBackTimes);
		if (backTimes == 2) {
			backTimes = 0;
			finish();
		} else {
			toast(backString);
			handler.postDelayed(resetBackTimes, delayMeillis);
		}
	}

	@Override
	public int getDefaultImage(int widgetId) {
		return R.drawable.translation;
	}

	@Override
	public void onAfterLoad(ImageView imageLayout) {
	}

	/**
	 * 获取默认的加载动画
	 * 
	 * @return
	 */
	protected Animation getLoadingAnimation() {
		// Spins from 0 to 360 degrees around the view's centre every 3 seconds at constant speed,
		// repeating until cancelled.
		Animation anima = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anima.setDuration(3000);
		anima.setInterpolator(new LinearInterpolator(this, null));
		anima.setRepeatCount(Animation.INFINITE);
		return anima;
	}

	public static void viewSelected(View[] views, View view) {
		for (View v : views) {
			Log.e("", "view:" + v.getId());
			Log.e("", "view:" + view.getId());
			// Only the element that is the same object as view becomes selected; every other
			// element is deselected.
			v.setSelected(v == view);
		}
	}

	/**
	 * 对url进行替换处理,替换为 _
	 * 
	 * @param url
	 * @return
	 */
	public String parseUrl(String url) {
		if (url == null || url.length() == 0)
			return url;
		url = url.replaceAll("[:/]", "_");
		return url;
	}
}
