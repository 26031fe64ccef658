/*
 * Loads the shared purchased list from PurchasedBooksManager and shows one row per book with its
 * cover, file type, title and purchase date. The state of each row's buttons comes from the book's
 * shelf entry at the moment the row is drawn. So notifyDataSetChanged is enough to refresh the
 * rows after a download or a purchase changes the shelf.
 */
package com.bellelio.android.xf.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.adapter.AbstractEntityAdapter;
import com.bellelio.android.xf.data.Book;
import com.bellelio.android.xf.data.PurchasedBookModel;
import com.bellelio.android.xf.data.PurchasedBooksManager;
import com.bellelio.android.xf.data.ShelvesDataManager;
import com.bellelio.android.xf.util.ImageFetcher;
import com.bellelio.android.xf.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's purchased books. Each row offers read when the full book is on the shelf, download
 * otherwise; its buttons call the activity's read(View) / download(View) with the
 * PurchasedBookModel as the button's tag.
 */
public class PurchasedFragment extends NeedLoadFragment {
	private AbstractEntityAdapter<PurchasedBookModel> adapter;

	/**
	 * Does nothing before the first successful load has created the adapter.
	 */
	public void notifyDataSetChanged() {
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}

	@Override
	Object getData(String id) {
		// The id is ignored because the list depends only on the logged-in user, which is why the
		// fragment calls load(null); the result is null when nobody is logged in, which shows the
		// refresh-failed toast.
		return PurchasedBooksManager.getBookList(mActivity);
	}

	@Override
	void setContent(View view, Object data) {
		List<PurchasedBookModel> books = new ArrayList<PurchasedBookModel>();
		// Every element must be a PurchasedBookModel, or the cast throws.
		for (Object o : (List<?>) data)
			books.add((PurchasedBookModel) o);
		view.findViewById(R.id.pb_item_list).setVisibility(View.GONE);
		TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_item_list);
		emptyView.setText(R.string.purchased_empty);
		emptyView.setVisibility(books.isEmpty() ? View.VISIBLE : View.GONE);
		adapter = new AbstractEntityAdapter<PurchasedBookModel>(mActivity) {
			@Override
			protected View makeView(int position, View v, ViewGroup parent) {
				if (v == null)
					v = inflater.inflate(R.layout.book_item_purchased, parent, false);
				PurchasedBookModel model = data.get(position);
				ImageFetcher imageFetcher = ImageFetcher.Instance(mActivity);
				imageFetcher.setLoadingImage(R.drawable.cover_default_list);
				imageFetcher.loadImage(model.mCoverUrl, (ImageView) v.findViewById(R.id.imgbook));
				Utils.setFileTypeImage((ImageView) v.findViewById(R.id.iv_file_type), model.mBookType, mActivity);
				((TextView) v.findViewById(R.id.tv_title_book_item)).setText(model.mBookName);
				((TextView) v.findViewById(R.id.tv_purchase_date)).setText(getString(R.string.purchase_date) + model.mPurchaseDate);
				Book book = ShelvesDataManager.getBookByID(mActivity, model.mBookID);
				// Three states: a book not on the shelf or still a trial (mProbationRate other
				// than 0) shows download; a full copy not yet at DOWNLOAD_SUCCESS shows only the
				// downloading label; a fully downloaded copy shows read.
				boolean full = book != null && book.mProbationRate == 0;
				boolean downloading = full && book.state != Book.DOWNLOAD_SUCCESS;
				View read = v.findViewById(R.id.ibtn_read);
				View download = v.findViewById(R.id.ibtn_download);
				read.setTag(model);
				download.setTag(model);
				read.setVisibility(full && !downloading ? View.VISIBLE : View.GONE);
				download.setVisibility(full ? View.GONE : View.VISIBLE);
				v.findViewById(R.id.tv_downloading).setVisibility(downloading ? View.VISIBLE : View.GONE);
				return v;
			}
		};
		adapter.setData(books);
		((ListView) view.findViewById(R.id.lv_item_list)).setAdapter(adapter);
	}

	@Override
	View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.item_list, container, false);
	}

	@Override
	void myOnCreateView(Bundle savedInstanceState) {
		load(null);
	}
}
