/*
 * A ListView with an optional "load more" footer built in code from a 30x30 ProgressBar and a text
 * label. initFooterView adds the footer only once. removeFooter detaches it and clears the
 * reference, so a later initFooterView call builds and adds a fresh footer.
 */
package com.bellelio.android.xf.customui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellelio.android.xf.util.MyLog;

public class PagerListView extends ListView {
	
	private static final String TAG = PagerListView.class.getSimpleName(); 
	
	public PagerListView(Context context) {
		super(context);
	}

	public PagerListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PagerListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	ProgressBar loadBar;
	private TextView tipsTextview;
	private LinearLayout footView;

	// 添加“加载更多”底部视图
	public void initFooterView(Context context) {
		// This guard stops repeated calls from stacking several footers onto the list.
		if (footView == null) {
			footView = new LinearLayout(context);
			// Footer rows use AbsListView.LayoutParams, the parameter type ListView expects for
			// its children.
			footView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			footView.setGravity(Gravity.CENTER);
			footView.setPadding(0, 10, 0, 10);
			loadBar = new ProgressBar(context);
			// These sizes, like the padding and margin, are raw pixels, not density-independent
			// units.
			LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(30,
					30);
			footView.addView(loadBar, plp);

			tipsTextview = new TextView(context);
			tipsTextview.setText("加载更多…");
			LinearLayout.LayoutParams tlp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			tlp.setMargins(20, 0, 0, 0);
			footView.addView(tipsTextview, tlp);
			addFooterView(footView);
		}
	}
	public void removeFooter(){
		if(footView!=null){
			removeFooterView(footView);
			MyLog.d(TAG, "remove footer");
			// Clearing the reference is what lets initFooterView rebuild the footer later.
			footView=null;
		}
	}
}
