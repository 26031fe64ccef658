/*
 * Shows one comment in full, in a window four fifths of the screen width. The comment is handed
 * over through Global and cleared at once, so a later screen does not reuse it.
 * CommentPreviewFragment's static binder fills the views under the content view with it.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.CommentModel;
import com.bellelio.android.xf.data.Global;
import com.bellelio.android.xf.fragment.CommentPreviewFragment;
import com.bellelio.android.xf.util.DisplayUtil;

public class CommentDetailActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_detail);
		TextView contentTextView = (TextView) findViewById(R.id.tv_content);
		// Allows the comment text to wrap over several lines so the whole comment is shown.
		contentTextView.setSingleLine(false);
		FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
		int screenWidth = DisplayUtil.getScreenWidth(this);
		// Integer math multiplies first: a 720 px screen gives 720 * 4 / 5 = 576 px.
		contentView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 4 / 5, FrameLayout.LayoutParams.WRAP_CONTENT));
		setTopBarTitle();
		// take the comment handed over through Global and clear it
		CommentModel commentModel = Global.getCommentModel();
		Global.setCommentModel(null);
		// commentModel is passed on as read and may be null if nothing was handed over.
		CommentPreviewFragment.setCommentItem(commentModel, contentView, this);
	}

	private void setTopBarTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_top_bar);
		titleTextView.setText(R.string.comment_detail);
	}
}
