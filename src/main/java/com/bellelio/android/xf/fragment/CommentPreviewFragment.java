/*
 * Fetches a summary map for the bookID argument holding the grade, the comment count and the first
 * rows, and shows up to three comments with a link to AllCommentsActivity that carries the grade,
 * count and id. When the host is BookDetailActivity, it also posts the grade and count to that
 * activity's handler. A broadcast receiver, registered in onActivityCreated and unregistered in
 * onDestroyView, reloads when a comment_success intent names this bookID. AllCommentsFragment
 * shares the static helpers.
 */
package com.bellelio.android.xf.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.activity.AllCommentsActivity;
import com.bellelio.android.xf.activity.BookDetailActivity;
import com.bellelio.android.xf.activity.CommentDetailActivity;
import com.bellelio.android.xf.data.CommentModel;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.data.Global;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The latest comments on a book (argument bookID), a link to all of them, and the book's grade,
 * which it hands to the detail page. Reloads when a comment on the book was posted.
 */
public class CommentPreviewFragment extends NeedLoadFragment {
	/**
	 * Number of comments requested for the preview.
	 */
	static final int PREVIEW_COUNT = 3;
	private String bookID;

	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts for this book reload it; bookID is null until myOnCreateView reads
			// the argument.
			if (bookID != null && bookID.equals(intent.getStringExtra("bookID")))
				load(bookID);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity.registerReceiver(commentReceiver, new IntentFilter("android.intent.action.comment_success"));
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the registration in onActivityCreated; unregistering a receiver that is not
		// registered throws.
		mActivity.unregisterReceiver(commentReceiver);
	}

	/** The grade, count and first comments of a book: a Map with AVGGRADE, COMMENTSUM, comments. */
	static Object getComments(String bookID, int count) {
		// bookID is URL-encoded into the address together with 0 and count, and the first element
		// of the fetched list is taken as the summary.
		ArrayList<Object> list = DataManager.getModelList(
				String.format(Constants.COMMENTS_URL, Uri.encode(bookID), 0, count), 1003);
		// Null on a failed or empty reply, which makes load() show the refresh-failed toast
		// instead of calling setContent.
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	@SuppressWarnings("unchecked")
	static List<CommentModel> toComments(Object data) {
		List<CommentModel> comments = new ArrayList<CommentModel>();
		// A value that is not a List, including a missing key, gives an empty list; each row map
		// becomes one CommentModel.
		Object rows = ((Map<String, Object>) data).get("comments");
		if (rows instanceof List)
			for (Map<String, String> row : (List<Map<String, String>>) rows)
				comments.add(new CommentModel(row));
		return comments;
	}

	static float toFloat(Object value) {
		try {
			// Non-string or unparseable values give 0, e.g. "4.5" gives 4.5 while null or "n/a"
			// give 0.
			return Float.parseFloat((String) value);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Shows the comment in the comment views (name, grade, date, text) the frame holds. */
	public static void setCommentItem(CommentModel model, FrameLayout frame, Activity activity) {
		// Each view below is optional, so the helper works with any layout that holds some of
		// these ids.
		if (model == null)
			return;
		TextView nameView = (TextView) frame.findViewById(R.id.tv_user_name);
		// An empty user name shows the anonymous label.
		if (nameView != null)
			nameView.setText(TextUtils.isEmpty(model.mUserName) ? activity.getString(R.string.anonymous_user) : model.mUserName);
		RatingBar ratingBar = (RatingBar) frame.findViewById(R.id.rating_bar);
		// Half of mLevel is shown, e.g. a level of 8 fills 4 stars.
		if (ratingBar != null)
			ratingBar.setRating(model.mLevel / 2);
		TextView dateView = (TextView) frame.findViewById(R.id.tv_date);
		if (dateView != null)
			dateView.setText(model.mDate);
		TextView contentView = (TextView) frame.findViewById(R.id.tv_content);
		if (contentView != null)
			contentView.setText(model.mContent);
	}

	/** Opens the comment on its own page. */
	static void showDetail(Activity activity, CommentModel model) {
		// The model is handed over through Global rather than as an intent extra.
		Global.setCommentModel(model);
		activity.startActivity(new Intent(activity, CommentDetailActivity.class));
	}

	@Override
	Object getData(String id) {
		return getComments(id, PREVIEW_COUNT);
	}

	@SuppressWarnings("unchecked")
	@Override
	void setContent(View view, Object data) {
		Map<String, Object> summary = (Map<String, Object>) data;
		final float avgGrade = toFloat(summary.get("AVGGRADE"));
		// The count goes through toFloat and is truncated, e.g. "12" gives 12 and a missing value
		// gives 0.
		final int commentSum = (int) toFloat(summary.get("COMMENTSUM"));
		ViewGroup container = (ViewGroup) view.findViewById(R.id.ll_container);
		// Cleared first so that a reload after a broadcast replaces the rows instead of adding to
		// them.
		container.removeAllViews();
		List<CommentModel> comments = toComments(data);
		view.findViewById(R.id.tv_empty_item_list).setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
		for (final CommentModel model : comments) {
			FrameLayout item = (FrameLayout) LayoutInflater.from(mActivity).inflate(R.layout.item_comment, container, false);
			setCommentItem(model, item, mActivity);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDetail(mActivity, model);
				}
			});
			container.addView(item);
		}
		TextView allView = (TextView) view.findViewById(R.id.tv_all_comments);
		// The label is the all_comments text followed by the count in brackets, e.g. "(12)".
		allView.setText(getString(R.string.all_comments) + "(" + commentSum + ")");
		allView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, AllCommentsActivity.class);
				intent.putExtra(AllCommentsActivity.EXTRA_KEY_AVG_GRADE, avgGrade);
				intent.putExtra(AllCommentsActivity.EXTRA_KEY_COMMENT_SUM, commentSum);
				intent.putExtra(AllCommentsActivity.EXTRA_KEY_BOOK_ID, bookID);
				startActivity(intent);
			}
		});
		// Only a BookDetailActivity host receives the grade message.
		if (mActivity instanceof BookDetailActivity) {
			Message msg = ((BookDetailActivity) mActivity).handler.obtainMessage(BookDetailActivity.MSG_WHAT_GRADE);
			Bundle bundle = new Bundle();
			bundle.putFloat(BookDetailActivity.MSG_DATA_KEY_AVG_GRADE, avgGrade);
			bundle.putInt(BookDetailActivity.MSG_DATA_KEY_COMMENT_SUM, commentSum);
			msg.setData(bundle);
			msg.sendToTarget();
		}
	}

	@Override
	View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.comment_preview_detail, container, false);
	}

	@Override
	void myOnCreateView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null)
			bookID = bundle.getString("bookID");
		// Without a bookID nothing loads, and the broadcast check never matches.
		if (bookID != null)
			load(bookID);
	}
}
