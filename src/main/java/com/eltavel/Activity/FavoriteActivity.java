/*
 * Lists saved favorites newest first and opens the matching screen when one is tapped. setData
 * queries BaseDAO on a worker thread and posts the list to handler, which fills FavoriteAdapter
 * and shows the empty view when there are no rows. An edit flag, mirrored into adapter.edit,
 * switches the list into delete mode; the adapter's item callback then deletes a row and reloads.
 * Back leaves edit mode before it leaves the screen.
 */
package com.eltavel.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.eltavel.adapter.FavoriteAdapter;
import com.eltavel.database.BaseDAO;
import com.eltavel.database.FavoriteDBInfo;
import com.eltavel.info.FavoriteInfo;
import com.nordaren.util.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class FavoriteActivity extends TdxxBaseActivity {
	private ListView mlistView;
	private FavoriteAdapter adapter;
	private ImageView favoriteEditIcon;
	private BaseDAO dao;
	/**
	 * Must be copied into adapter.edit and followed by notifyDataSetChanged, or the rows keep
	 * their old mode.
	 */
	private boolean edit = false;
	private View noMoreView;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.favorite_edit_btn:
			edit = !edit;
			adapter.edit = edit;
			setEdit(edit);
			adapter.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}

	/**
	 * Only swaps the edit button icon; the caller updates the adapter.
	 */
	void setEdit(boolean edit) {
		favoriteEditIcon
				.setImageResource(edit ? R.drawable.favorite_edited_btn
						: R.drawable.favorite_edit_btn_selector);
	}

	/**
	 * While editing, Back only turns edit mode off, in the same steps as the edit button.
	 */
	@Override
	public void onBackPressed() {
		if (edit) {
			edit = !edit;
			adapter.edit = edit;
			setEdit(edit);
			adapter.notifyDataSetChanged();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void initViews() {
		noMoreView = getView(R.id.favorite_no_date);
		favoriteEditIcon = (ImageView) getView(R.id.favorite_edit_icon);
		mlistView = (ListView) getView(R.id.favorite_listview);
		adapter = new FavoriteAdapter(this);
		adapter.edit = edit;
		// Fires for the adapter's own click target, which deletes that favorite; the list reloads
		// from the database instead of removing the row in place.
		adapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View parentView, View clickView,
					Object data, int index) {
				dao.deleteRecord((FavoriteInfo) data);
				setData();
			}
		});
		// type picks the screen: 0 opens the text detail with the extras DetailContentActivity
		// reads, 1 opens video, 2 opens pictures; any other type leaves intent null and nothing
		// opens.
		mlistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FavoriteInfo info = (FavoriteInfo) parent
						.getAdapter().getItem(position);

				Intent intent = null;
				if (info.type == 0) {
					intent = new Intent(FavoriteActivity.this,
							DetailContentActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("contentUrl", info.contentUrl);
					bundle.putString("title", info.title);
					bundle.putString("createDate", info.createDate);
					bundle.putString("content", info.content);
					bundle.putString("imgUrl1", info.imgUrl1);
					bundle.putString("imgUrl2", info.imgUrl2);
					bundle.putString("imgUrl3", info.imgUrl3);
					intent.putExtras(bundle);
				} else if (info.type == 1) {
					intent = new Intent(FavoriteActivity.this,
							VideoContentNewActivity.class);

					Bundle bundle = new Bundle();
					bundle.putString("videoUrl", info.videoUrl);
					bundle.putString("title", info.title);
					bundle.putString("imgInfo", info.content);
					bundle.putString("imgUrl1", info.imgUrl1);
					bundle.putString("imgUrl2", info.imgUrl2);
					bundle.putString("imgUrl3", info.imgUrl3);
					bundle.putString("imgUrl4", info.imgUrl4);
					bundle.putString("imgUrl5", info.imgUrl5);
					bundle.putString("imgUrl6", info.imgUrl6);
					bundle.putString("contentUrl", info.contentUrl);
					intent.putExtras(bundle);
				} else if (info.type == 2) {
					intent = new Intent(FavoriteActivity.this, PicActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("contentUrl", info.contentUrl);
					bundle.putString("imgUrl1", info.imgUrl1);
					bundle.putString("imgUrl1_100", info.imgUrl1_100);
					bundle.putString("imgUrl1_320", info.imgUrl1_320);
					bundle.putString("imgUrl2", info.imgUrl2);
					bundle.putString("imgUrl2_100", info.imgUrl2_100);
					bundle.putString("imgUrl2_320", info.imgUrl2_320);
					bundle.putString("imgUrl3", info.imgUrl3);
					bundle.putString("imgUrl3_100", info.imgUrl3_100);
					bundle.putString("imgUrl3_320", info.imgUrl3_320);
					bundle.putString("imgUrl4", info.imgUrl4);
					bundle.putString("imgUrl4_100", info.imgUrl4_100);
					bundle.putString("imgUrl4_320", info.imgUrl4_320);
					bundle.putString("imgUrl5", info.imgUrl5);
					bundle.putString("imgUrl5_100", info.imgUrl5_100);
					bundle.putString("imgUrl5_320", info.imgUrl5_320);
					bundle.putString("imgUrl6", info.imgUrl6);
					bundle.putString("imgUrl6_100", info.imgUrl6_100);
					bundle.putString("imgUrl6_320", info.imgUrl6_320);
					// Adding "" turns a null title into the string "null" rather than a null
					// extra.
					bundle.putString("imageInfo", info.title + "");
					intent.putExtras(bundle);

				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		});
		adapter.setParentView(mlistView);
		mlistView.setAdapter(adapter);
		dao = new BaseDAO(this, new FavoriteDBInfo());
	
	}


	/**
	 * The message starts with an empty list, so a failed query still reaches the handler and shows
	 * the empty view. Each call shows progress, which the handler dismisses.
	 */
	private void setData() {
		showProgress();
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				msg.what = WHAT_GET_DATA;
				ArrayList<FavoriteInfo> list = new ArrayList<FavoriteInfo>();
				msg.obj = list;
				try {
					FavoriteDBInfo favoriteDBInfo = new FavoriteDBInfo();
					list = dao.queryAll(FavoriteInfo.class,
							favoriteDBInfo.f_favorite_time + " desc");
					msg.obj = list;

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
				// The Thread was built without a Runnable, so this super call does nothing.
				super.run();
			};
		};
		thread.start();
	}

	private final int WHAT_GET_DATA = 1;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Dismissed before the switch, so any message closes the progress dialog.
			dismissDialog();
			switch (msg.what) {
			case WHAT_GET_DATA:
				ArrayList<FavoriteInfo> list = (ArrayList<FavoriteInfo>) msg.obj;
				if (list == null || list.size() == 0) {
					noMoreView.setVisibility(View.VISIBLE);
				} else {
					noMoreView.setVisibility(View.GONE);
				}
				adapter.setListObj(list);
				adapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onAfterRequest(Object result, int result_code, int req_code,
			Serializable data, int... progress) {

	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.tdxx_favorite;
	}

	/**
	 * Every data load starts here; deletions call setData again to refresh.
	 */
	@Override
	protected void setViewData() {
		setData();
	}
}
