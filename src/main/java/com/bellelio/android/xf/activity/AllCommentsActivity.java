/*
 * Shows every comment for a book. The average grade, comment count and book ID come from the
 * launching intent and fill the rating bar and count text. An AllCommentsFragment that receives
 * the book ID is added to fragment_container only on first creation; after a recreation the
 * fragment manager restores it.
 */
package com.bellelio.android.xf.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.fragment.AllCommentsFragment;

public class AllCommentsActivity extends FragmentActivity
{
	public static final String EXTRA_KEY_AVG_GRADE = "avgGrade";
	public static final String EXTRA_KEY_COMMENT_SUM = "commentSum";
	public static final String EXTRA_KEY_BOOK_ID = "bookID";

	private String bookID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_comments);
		setTopBarTitle();
		// Must run before setFragment, because it assigns bookID, which setFragment puts into the
		// fragment's arguments.
		setSummary();
		if (null == savedInstanceState) {
			setFragment();
		}
	}

	private void setTopBarTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_top_bar);
		titleTextView.setText(R.string.title_all_comments);
	}

	private void setSummary() {
		float avgGrade = getIntent().getFloatExtra(EXTRA_KEY_AVG_GRADE, 0);
		int commentSum = getIntent().getIntExtra(EXTRA_KEY_COMMENT_SUM, 0);
		bookID = getIntent().getStringExtra(EXTRA_KEY_BOOK_ID);
		RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		// The grade is on a scale twice the star count, so an average of 8 shows as 4 stars,
		// matching CommentActivity, which sends rating * 2.
		ratingBar.setRating(avgGrade / 2);
		TextView commentsCountTextView = (TextView) findViewById(R.id.tv_comments_count);
		String commentsCountString = String.format(getResources().getString(R.string.comments_count), commentSum);
		commentsCountTextView.setText(commentsCountString);
	}

	private void setFragment() {
		Fragment fragment = new AllCommentsFragment();
		Bundle bundle = new Bundle(1);
		// BookDetailActivity.EXTRA_BOOK_ID is "bookID", the same string as EXTRA_KEY_BOOK_ID,
		// which is the key the fragment reads.
		bundle.putString(BookDetailActivity.EXTRA_BOOK_ID, bookID);
		fragment.setArguments(bundle);
		getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

}
