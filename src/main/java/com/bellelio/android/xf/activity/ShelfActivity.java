/*
 * Shows a grid of the books held by ShelvesDataManager, reloaded from that store on every resume,
 * on each progress broadcast and after each delete. While a book is still downloading, its tile
 * shows a progress bar and a tap does nothing; only books in DOWNLOAD_SUCCESS open in
 * BookReadActivity. The editing flag is shared by the edit button and every tile. Toggling it
 * redraws all tiles so their delete marks appear or vanish, and a mark asks for confirmation
 * before the book is removed.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.adapter.AbstractEntityAdapter;
import com.bellelio.android.xf.book.BookReadActivity;
import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.data.ShelvesDataManager;
import com.bellelio.android.xf.util.ImageFetcher;
import com.bellelio.android.xf.util.Utils;

/**
 * The shelf tab: the books downloaded to this device. A book opens in its reader; in edit mode a
 * book can be deleted.
 */
public class ShelfActivity extends Activity {
	private GridView gridView;
	private TextView emptyView;
	private AbstractEntityAdapter<Book> adapter;
	/**
	 * Read by makeView for every tile and flipped only by onClick.
	 */
	private boolean editing = false;

	/**
	 * Registered only between onResume and onPause, so broadcasts sent while the shelf is hidden
	 * are missed; the refresh in onResume catches up on them.
	 */
	private BroadcastReceiver progressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shelf);
		gridView = (GridView) findViewById(R.id.gv_shelf);
		emptyView = (TextView) findViewById(R.id.tv_empty_shelf);
		adapter = new AbstractEntityAdapter<Book>(this) {
			@Override
			protected View makeView(int position, View v, ViewGroup parent) {
				// Tile views are recycled, so every field below, visibility included, is set on
				// each call; otherwise a reused tile would keep the previous book's state.
				if (v == null)
					v = inflater.inflate(R.layout.book_item_shelf, parent, false);
				final Book book = data.get(position);
				ImageFetcher imageFetcher = ImageFetcher.Instance(ShelfActivity.this);
				imageFetcher.setLoadingImage(R.drawable.cover_default_shelf);
				imageFetcher.loadImage(book.mCoverUrl, (ImageView) v.findViewById(R.id.iv_cover_book_item_shelf));
				Utils.setFileTypeImage((ImageView) v.findViewById(R.id.iv_file_type_book_item_shelf), book.bookType, ShelfActivity.this);
				((TextView) v.findViewById(R.id.tv_title_book_item_shelf)).setText(book.mName);
				v.findViewById(R.id.iv_probation).setVisibility(book.mProbationRate > 0 ? View.VISIBLE : View.GONE);
				ProgressBar pb = (ProgressBar) v.findViewById(R.id.pb_book_item);
				pb.setVisibility(book.state == Book.DOWNLOAD_SUCCESS ? View.GONE : View.VISIBLE);
				// mCurrentRate is treated as a fraction of the whole: with a max of 100 and a rate
				// of 0.37 the bar shows 37.
				pb.setProgress((int) (pb.getMax() * book.mCurrentRate));
				View delete = v.findViewById(R.id.iv_delete_book_item);
				delete.setVisibility(editing ? View.VISIBLE : View.GONE);
				// A new listener on every bind ties the mark to this position's book and replaces
				// the one a recycled view carried.
				delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						confirmDelete(book);
					}
				});
				return v;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Book book = adapter.getItem(position);
				// Books in any state other than DOWNLOAD_SUCCESS ignore the tap.
				if (book.state == Book.DOWNLOAD_SUCCESS)
					BookReadActivity.show(ShelfActivity.this, book);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(progressReceiver, new IntentFilter(Utils.ACTION_PROGRESS));
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This must pair with registerReceiver in onResume, since unregistering a receiver that is
		// not registered throws.
		unregisterReceiver(progressReceiver);
	}

	private void refresh() {
		// Takes the store's current list instead of patching the old one, so deleted books and new
		// progress values both show.
		adapter.setData(ShelvesDataManager.getBooks(this));
		emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** The edit button: shows or hides the delete marks. */
	public void onClick(View view) {
		if (view.getId() == R.id.ibtn_edit_shelf) {
			editing = !editing;
			// notifyDataSetChanged makes the grid call makeView again, which reads the new editing
			// value.
			adapter.notifyDataSetChanged();
		}
	}

	private void confirmDelete(final Book book) {
		new AlertDialog.Builder(this).setTitle(R.string.delete)
				.setMessage(getString(R.string.confirm_to_delete) + book.mName)
				.setNegativeButton(R.string.cancel, null)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by bookID; refresh then reloads the grid from the store.
						ShelvesDataManager.deleteBook(ShelfActivity.this, book.bookID);
						refresh();
					}
				}).show();
	}
}
