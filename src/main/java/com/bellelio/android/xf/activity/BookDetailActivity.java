/*
 * Hosts three fragments for one book: basic info, image preview and comment preview. The book ID
 * comes from the intent extra; when that is empty, the ID and version come from Global.getModel().
 * The fragments are added in one transaction on first creation. The public handler takes
 * MSG_WHAT_GRADE messages carrying an average grade and comment sum and forwards them to the
 * BasicInfoFragment.
 */
package com.bellelio.android.xf.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.CityBookModel;
import com.bellelio.android.xf.data.Global;
import com.bellelio.android.xf.fragment.BasicInfoFragment;
import com.bellelio.android.xf.fragment.CommentPreviewFragment;
import com.bellelio.android.xf.fragment.ImagePreviewFragment;

import java.lang.ref.WeakReference;

public class BookDetailActivity extends ImageCacheActivity
{
	public static final int MSG_WHAT_GRADE = 0;

	public static final String MSG_DATA_KEY_AVG_GRADE = "avgGrade";
	public static final String MSG_DATA_KEY_COMMENT_SUM = "commentSum";
	public static final String EXTRA_BOOK_ID = "bookID";
	private static final String tag = BookDetailActivity.class.getSimpleName();

	private ImageView img_dl;
	private String bookID;
	private String bookVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail);
		// bookID and bookVersion are assigned only inside this block, so after a recreation
		// getBookID returns null and getBookVersion returns null unless setBookVersion has been
		// called.
		if (null == savedInstanceState) {
			BasicInfoFragment basicInfoFragment = new BasicInfoFragment();
			ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
			CommentPreviewFragment commentPreviewFragment = new CommentPreviewFragment();
			bookID = getIntent().getStringExtra(EXTRA_BOOK_ID);
			// Only when the ID comes from the intent does BasicInfoFragment get arguments; on the
			// Global path it is added without any.
			if (!TextUtils.isEmpty(bookID)) {
				// book ID passed in the intent
				Bundle bundle = new Bundle(1);
				bundle.putString(EXTRA_BOOK_ID, bookID);
				basicInfoFragment.setArguments(bundle);

			} else {
				// retrieve from global
				CityBookModel bookModel = Global.getModel();
				if (null != bookModel) {
					bookID = bookModel.mBookID;
					bookVersion = bookModel.mVersion;
				}
			}
			// One bundle is shared by both fragments; if no ID was found on either path, neither
			// fragment gets arguments.
			if (!TextUtils.isEmpty(bookID)) {
				Bundle bundle = new Bundle(1);
				bundle.putString(EXTRA_BOOK_ID, bookID);
				imagePreviewFragment.setArguments(bundle);
				commentPreviewFragment.setArguments(bundle);
			}
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.fl_container_basic_info, basicInfoFragment);
			ft.add(R.id.fl_container_image_preview, imagePreviewFragment);
			ft.add(R.id.fl_container_comment_preview, commentPreviewFragment);
			ft.commit();
		}

		setTopBarTitle();
	}

	private void setTopBarTitle() {
		TextView titleTextView = (TextView) findViewById(R.id.tv_title_top_bar);
		titleTextView.setText(R.string.book_detail);
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	/**
	 * Holds a value only when the book came from Global or setBookVersion was called; the intent
	 * path never sets it.
	 */
	public String getBookVersion() {
		return bookVersion;
	}

	public void setBookVersion(String versionString) {
		bookVersion = versionString;
	}

	public String getBookID() {
		return bookID;
	}

	/**
	 * Public, so other components can post MSG_WHAT_GRADE messages with the two MSG_DATA_KEY_*
	 * values in the message data.
	 */
	public Handler handler = new MyHandler(this);

	static class MyHandler extends Handler {
		WeakReference<BookDetailActivity> mActivity;

		public MyHandler(BookDetailActivity activity) {
			this.mActivity = new WeakReference<BookDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WHAT_GRADE:
				Bundle bundle = msg.getData();
				float avgGrade = bundle.getFloat(MSG_DATA_KEY_AVG_GRADE);
				int commentSum = bundle.getInt(MSG_DATA_KEY_COMMENT_SUM);
				// The fragment is looked up by its container ID; the instanceof check skips the
				// update when the container is empty or holds another type.
				Fragment fragment = mActivity.get().getSupportFragmentManager()
						.findFragmentById(R.id.fl_container_basic_info);
				if (fragment instanceof BasicInfoFragment) {
					BasicInfoFragment basicInfoFragment = (BasicInfoFragment) fragment;
					basicInfoFragment.refreshGradeInfo(avgGrade, commentSum);
				}
				break;
			}
		}
	}
}
