/*
 * Shows purchased books in a PurchasedFragment and handles its row buttons, which pass their
 * PurchasedBookModel through the view tag. read looks up the stored Book and opens it in
 * BookReadActivity. download starts a download and refreshes the list. While the screen is
 * started, a receiver on "action_progress" refreshes the list again when a download reports it has
 * finished.
 */
package com.bellelio.android.xf.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.book.BookReadActivity;
import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.data.PurchasedBookModel;
import com.bellelio.android.xf.data.ShelvesDataManager;
import com.bellelio.android.xf.fragment.PurchasedFragment;
import com.bellelio.android.xf.util.Utils;

public class PurchasedActivity extends ImageCacheActivity {

	private PurchasedFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchased);
		setTopBarTitle();
		// On recreation the fragment manager restores the fragment itself, so adding one here
		// would stack a duplicate in the container.
		if (savedInstanceState == null) {
			setContent();
		}
	}

	private void setContent() {
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// This is a local variable, not the field. The field is set in onStart by looking the
		// fragment up in the container, which also covers a restored fragment.
		PurchasedFragment fragment = new PurchasedFragment();
		transaction.add(R.id.fl_container, fragment);
		transaction.commit();
	}

	private DownloadOverReceiver receiver;

	private IntentFilter filter = new IntentFilter(
			"action_progress");

	@Override
	protected void onStart() {
		super.onStart();
		fragment = (PurchasedFragment) getSupportFragmentManager()
				.findFragmentById(R.id.fl_container);
		receiver = new DownloadOverReceiver();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	private void setTopBarTitle() {
		String title = this.getResources().getString(R.string.purchased_books);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_top_bar);
		tvTitle.setText(title);
	}

	public void goBack(View view) {
		super.onBackPressed();
	}

	public void read(View view) {
		PurchasedBookModel bookModel = (PurchasedBookModel) view.getTag();
		Book book = ShelvesDataManager.getBookByID(this, bookModel.mBookID);
		BookReadActivity.show(this, book);
	}

	public void download(View view) {
		PurchasedBookModel bookModel = (PurchasedBookModel) view.getTag();
		Utils.downLoadBook(this, bookModel, false);
		// Refreshes at once, before any progress broadcast for this download arrives.
		fragment.notifyDataSetChanged();
	}

	private class DownloadOverReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type reads as 0. Only Utils.TYPE_FINISHED causes a refresh; every other
			// progress type is ignored.
			int type = intent.getIntExtra("type", 0);
			switch (type) {
			case Utils.TYPE_FINISHED:
				fragment.notifyDataSetChanged();
				break;
			}
		}
	}

}
