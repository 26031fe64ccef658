/*
 * Collects a rating and a text comment for a book and posts them to Constants.ADD_COMMENT_URL. The
 * book ID and version come from the intent, and the nickname and user ID from the "config" shared
 * preferences. The window is narrowed to four fifths of the screen width. AddCommentTask sends the
 * request and parses the XML reply into a ResultModel. Status 2 counts as success, which
 * broadcasts the book ID and closes the screen.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.AddCommentResultXMLHandler;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.data.Global;
import com.bellelio.android.xf.data.ResultModel;
import com.bellelio.android.xf.util.DisplayUtil;
import com.bellelio.app.common.HttpManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class CommentActivity extends Activity
{
	private static final int LENGTH_UPPER_LIMIT = 180;
	public static final String EXTRA_BOOK_ID = "bookID";
	public static final String EXTRA_BOOK_VERSION = "bookVersion";
	private static final String tag = CommentActivity.class.getSimpleName();

	/**
	 * Defaults to 5, so a rating the user never touched is sent as starLevel "10".
	 */
	private float rating = 5;
	private String bookID;
	private String bookVersion;
	private String nickname;
	private String userID;
	private boolean isAnonymous = false;
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both reads happen before the views are set up, because setUserName formats the nickname
		// read here.
		getBookInfo();
		getUserInfo();

		setContentView(R.layout.comment);
		FrameLayout contentView = (FrameLayout) findViewById(android.R.id.content);
		int screenWidth = DisplayUtil.getScreenWidth(this);
		// Integer math multiplies before dividing: a 1080 px screen gives 1080 * 4 / 5 = 864 px.
		contentView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth * 4 / 5, FrameLayout.LayoutParams.WRAP_CONTENT));

		setTopBarTitle();
		setRatingBar();
		setUserName();
		setContentEditor();
	}

	private void getBookInfo() {
		Intent intent = getIntent();
		bookID = intent.getStringExtra(EXTRA_BOOK_ID);
		bookVersion = intent.getStringExtra(EXTRA_BOOK_VERSION);
	}

	private void setTopBarTitle() {
		TextView textView = (TextView) findViewById(R.id.tv_title_top_bar);
		textView.setText(R.string.comment);
	}

	private void setRatingBar() {
		RatingBar ratingBar = (RatingBar) findViewById(R.id.rating_bar);
		final TextView ratingTextView = (TextView) findViewById(R.id.tv_rating);
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// fromUser is ignored, so changes made in code are also stored as the rating to
				// submit.
				ratingTextView.setText(String.valueOf(rating));
				CommentActivity.this.rating = rating;
			}
		});
	}

	private void setUserName() {
		TextView userNameTextView = (TextView) findViewById(R.id.tv_user_name);
		userNameTextView.setText(String.format(getResources().getString(R.string.someone_logged_in), nickname));
	}

	private void getUserInfo() {
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		// Missing keys give empty strings, so a non-anonymous comment from a user with no stored
		// ID is sent with an empty userId.
		nickname = sp.getString("nickname", "");
		userID = sp.getString("userID", "");
	}

	private void setContentEditor() {
		editText = (EditText) findViewById(R.id.et_content);
		// The filter stops input at 180 characters, so the counter reaches 180 but not more, and
		// turns red only at exactly 180.
		InputFilter inputFilter = new InputFilter.LengthFilter(LENGTH_UPPER_LIMIT);
		editText.setFilters(new InputFilter[] { inputFilter });
		final TextView lengthTextView = (TextView) findViewById(R.id.tv_length);
		lengthTextView.setText("0/" + LENGTH_UPPER_LIMIT);
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int currentLength = editText.length();
				lengthTextView.setText(currentLength + "/" + LENGTH_UPPER_LIMIT);
				int color;
				if (currentLength < LENGTH_UPPER_LIMIT) {
					color = getResources().getColor(R.color.gray);
				} else {
					color = getResources().getColor(R.color.red);
				}
				lengthTextView.setTextColor(color);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		editText.addTextChangedListener(textWatcher);
	}

	public void toggleAnonymous(View view) {
		// The drawable is chosen from the new state, so the icon and the flag stay in step after
		// each tap.
		isAnonymous = !isAnonymous;
		TextView textView = (TextView) view;
		if (isAnonymous) {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.anonymous_on, 0, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.anonymous_off, 0, 0, 0);
		}
	}

	public void cancel(View view) {
		super.onBackPressed();
	}

	public void submit(View view) {
		String content = editText.getText().toString();
		// Empty content sends nothing and only turns the hint red.
		if (TextUtils.isEmpty(content)) {
			editText.setHintTextColor(getResources().getColor(R.color.red));
		} else {
			String idString;
			if (isAnonymous) {
				// Anonymous comments are sent under Global.getUdid() instead of the stored user
				// ID.
				idString = Global.getUdid();
			} else {
				idString = userID;
			}
			// The 0 to 5 rating becomes a 0 to 10 integer by doubling and truncating: 3.5 gives
			// "7", and 3.7 gives 7.4, which becomes "7".
			String starLevel = String.valueOf((int) (rating * 2));
			// The argument order must match the params indices read in doInBackground: book ID,
			// version, user ID, content, star level.
			new AddCommentTask().execute(bookID, bookVersion, idString, editText.getText().toString(), starLevel);
		}
	}

	class AddCommentTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The last two arguments make the dialog determinate and not cancelable, so the user
			// cannot dismiss it while the request runs.
			progressDialog = ProgressDialog.show(CommentActivity.this, getResources().getString(R.string.comment),
					getResources().getString(R.string.being_submit_comment), false, false);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean status = false;
			Map<String, String> parameters = new HashMap<String, String>(6);
			parameters.put("shelfId", "3");
			parameters.put("bookId", params[0]);
			parameters.put("verCode", params[1]);
			parameters.put("userId", params[2]);
			parameters.put("comments", params[3]);
			parameters.put("starLevel", params[4]);
			String responseString = HttpManager.postDataToUrl(Constants.ADD_COMMENT_URL, parameters);

			// A null or empty reply counts as failure without parsing.
			if (TextUtils.isEmpty(responseString)) {
				status = false;
			} else {
				InputStream inputStream;
				try {
					inputStream = new ByteArrayInputStream(responseString.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					return status;
				}

				ResultModel resultModel = new ResultModel();
				AddCommentResultXMLHandler addCommentResultXMLHandler = new AddCommentResultXMLHandler(resultModel);
				// decodeModel fills resultModel through the handler; only a status of exactly 2
				// counts as success, and any other value shows the failure toast.
				DataManager.decodeModel(inputStream, addCommentResultXMLHandler);
				int statusCode = resultModel.getStatus();
				if (2 == statusCode) {
					// Sent from the background thread, before onPostExecute dismisses the dialog
					// and finishes the activity.
					sendSuccessBroadcast(params[0]);
					status = true;
				}
			}
			return status;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			progressDialog = null;
			String toastString;
			if (result) {
				toastString = getResources().getString(R.string.comment_success);
				CommentActivity.this.finish();
			} else {
				toastString = getResources().getString(R.string.comment_failed);
			}
			Toast.makeText(CommentActivity.this, toastString, Toast.LENGTH_SHORT).show();
		}

		private void sendSuccessBroadcast(String bookID) {
			// Receivers must register for this exact action string and read the book ID under the
			// "bookID" key.
			Intent intent = new Intent("android.intent.action.comment_success");
			intent.putExtra(EXTRA_BOOK_ID, bookID);
			CommentActivity.this.sendBroadcast(intent);
		}
	}
}
