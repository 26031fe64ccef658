/*
 * Fetches the list of preview image entries for the bookID argument and inflates one ImageView per
 * entry into the container. Each image loads from the entry's "URL" value through the shared
 * ImageFetcher.
 */
package com.bellelio.android.xf.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.util.ImageFetcher;

import java.util.List;
import java.util.Map;

/**
 * The preview images of a book (argument bookID), in a row.
 */
public class ImagePreviewFragment extends NeedLoadFragment {

	@Override
	Object getData(String bookID) {
		// Returns the fetched list or null; null makes load() show a toast instead of calling
		// setContent.
		return DataManager.getModelList(String.format(Constants.PREVIEW_IMAGES_URL, Uri.encode(bookID)), 1004);
	}

	@SuppressWarnings("unchecked")
	@Override
	void setContent(View view, Object data) {
		List<Object> images = (List<Object>) data;
		ViewGroup container = (ViewGroup) view.findViewById(R.id.ll_container);
		TextView emptyView = (TextView) view.findViewById(R.id.tv_empty_item_list);
		// Cleared first so a later load does not append to the earlier images.
		container.removeAllViews();
		emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
		ImageFetcher imageFetcher = ImageFetcher.Instance(mActivity);
		for (Object image : images) {
			ImageView imageView = (ImageView) LayoutInflater.from(mActivity).inflate(R.layout.preview_image_item, container, false);
			// Set before each loadImage because the fetcher instance is shared, and other screens
			// set their own loading image on it.
			imageFetcher.setLoadingImage(R.drawable.preview_image_default);
			// Each entry is cast to a map, and its "URL" value is the address that is loaded.
			imageFetcher.loadImage(((Map<String, String>) image).get("URL"), imageView);
			container.addView(imageView);
		}
	}

	@Override
	View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.image_preview_detail, container, false);
	}

	@Override
	void myOnCreateView(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		if (bundle != null && bundle.getString("bookID") != null)
			load(bundle.getString("bookID"));
	}
}
