/*
 * Shows a fixed grid of three image tiles and opens a different screen for each one, and only
 * closes when the back key is pressed twice within two seconds. onCreate binds the inner adapter
 * to the grid. The adapter supplies the three drawables and wires each tile's click to its screen.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellelio.android.xf.R;

/**
 * 企业书架
 * 
 */

public class Activity_bookQiye extends Activity {
	private GridView gd;
	/**
	 * Window in milliseconds within which a second back press finishes the activity.
	 */
	private static final long WAIT_TIME = 2000;
	private long lastTime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_bookqiye);
		gd = (GridView) findViewById(R.id.qiyegridview);
		MyGridViewAdapter ad = new MyGridViewAdapter(Activity_bookQiye.this);
		gd.setAdapter(ad);
	}

	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// lastTime starts at 0, so the first press shows the tip. For example, presses 1500 ms
		// apart finish the activity, while presses 2500 ms apart just show the tip again.
		if (currentTime - lastTime >= WAIT_TIME) {
			Toast toast = Toast.makeText(this,
					getResources().getString(R.string.quit_tip),
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			lastTime = currentTime;
		} else {
			finish();
		}
	}

	class MyGridViewAdapter extends BaseAdapter {
		Context c;
		LayoutInflater li;
		/**
		 * Order matters here: getView picks the click target by position, so entries 0, 1 and 2
		 * pair with the address book, file download and reader queue screens.
		 */
		int[] imgs = { R.drawable.ydc, R.drawable.yda, R.drawable.ydb };

		public MyGridViewAdapter(Context c) {
			this.c = c;
			li = LayoutInflater.from(c);
		}

		@Override
		public int getCount() {
			return imgs.length;
		}

		@Override
		public Object getItem(int position) {
			return imgs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The recycled view passed in is ignored and a new item is inflated on every call, so
			// each tile gets a fresh listener.
			v = li.inflate(R.layout.qiyegridviewitem, null);
			ImageView img = (ImageView) v.findViewById(R.id.img);
			img.setBackgroundResource(imgs[position]);

			if (position == 0) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Activity_bookQiye.this,
								Activity_QiyeAddressBook.class);
						startActivity(intent);
					}
				});
			} else if (position == 1) {
				v.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Activity_bookQiye.this,
								Activity_QiyeFileDownload.class);
						startActivity(intent);
					}
				});
			} else if (position == 2) {
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Activity_bookQiye.this,
								Activity_QiyeReaderQuee.class);
						startActivity(intent);
					}
				});
			}

			return v;
		}

	}

}
