/*
 * Loads up to 100 comments for the bookID argument through CommentPreviewFragment.getComments and
 * lists them with the same item layout and detail page as the preview. The progress bar is hidden
 * only in setContent, so it stays visible when there is no bookID argument or when the load fails.
 */
package com.bellelio.android.xf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.adapter.AbstractEntityAdapter;
import com.bellelio.android.xf.data.CommentModel;

import java.util.List;

/**
 * All comments on a book (argument bookID); a comment opens on its own page.
 */
public class AllCommentsFragment extends NeedLoadFragment {
	/**
	 * Sent as the count of the request, which caps the list at 100 comments.
	 */
	private static final int MAX_COUNT = 100;

	@Override
	Object getData(String id) {
		return CommentPreviewFragment.getComments(id, MAX_COUNT);
	}

	@Override
	void setContent(View view, Object data) {
		// toComments gives an empty list when the reply has no comment rows, which shows the empty
		// text.
		final List<CommentModel> comments = CommentPreviewFragment.toComments(data);
		view.findViewById(R.id.pb_item_list).setVisibility(View.GONE);
		TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_item_list);
		emptyView.setText(R.string.comments_empty);
		emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
		ListView listView = (ListView) view.findViewById(R.id.lv_item_list);
		AbstractEntityAdapter<CommentModel> adapter = new AbstractEntityAdapter<CommentModel>(mActivity) {
			@Override
			protected View makeView(int position, View v, ViewGroup parent) {
				// Reuses the recycled row when the list passes one; the root of item_comment must
				// be a FrameLayout for the cast.
				FrameLayout item = (FrameLayout) (v != null ? v : inflater.inflate(R.layout.item_comment, parent, false));
				CommentPreviewFragment.setCommentItem(data.get(position), item, mActivity);
				return item;
			}
		};
		adapter.setData(comments);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Clicks index the same comments list that was given to the adapter.
				CommentPreviewFragment.showDetail(mActivity, comments.get(position));
			}
		});
	}

	@Override
	View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.item_list, container, false);
	}

	@Override
	void myOnCreateView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.getString("bookID") != null)
			load(bundle.getString("bookID"));
	}
}
