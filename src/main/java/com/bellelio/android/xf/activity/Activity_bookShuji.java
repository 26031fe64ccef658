/*
 * Builds the bookshelf screen: a banner ViewPager with dot indicators on top and one row per
 * category below it. onCreate reads the stored shelfid first, then starts two background loads on
 * the thread pool so they run in parallel. The banner task fills the pager and adds one dot per
 * page, and lastDotPosition keeps the red dot in step with the selected page. The category task
 * inflates a titled row with a book grid for each column it receives. Three image fetchers (the
 * shared instance, the banner one and a static preview one) are flushed in onPause and closed in
 * onDestroy.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.adapter.ImagePagerAdapter;
import com.bellelio.android.xf.customui.MyGridView;
import com.bellelio.android.xf.data.BannerModel;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.data.ModelXMLHandler;
import com.bellelio.android.xf.util.DisplayUtil;
import com.bellelio.android.xf.util.ImageCache;
import com.bellelio.android.xf.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 书架
 * 
 */

public class Activity_bookShuji extends ImageCacheActivity {
	private static final String TAG = Activity_bookShuji.class.getSimpleName();
	private static final String IMAGE_CACHE_DIR = "imageCache";
	/**
	 * Public constant; no code here reads it.
	 */
	public static final int MSG_WHAT_MENU_ITEM_SELECTED = 0;
	private static final long WAIT_TIME = 2000;
	/**
	 * 广告条列表的图片框的宽高比
	 */
	private static final double RATIO_IMAGE_BANNER = 2.56;
	private TextView emptyViewBanner;
	private ProgressBar pbBanner;
	private Button btnReloadBanner;
	private ImageFetcher imageFetcherForBanner;
	private Context context;
	private ViewPager vp;
	/**
	 * Index of the dot currently drawn red; onPageSelected reads it to reset that dot before
	 * moving the red mark.
	 */
	private int lastDotPosition = 0;
	private ViewGroup containerDots;
	/**
	 * 定义一个全局的ImageFetcher对象，用于预览时的图片。
	 * 在这里，先把静态变量定义出来，供其它相关的类使用。
	 */
	private static ImageFetcher imageFetcherForPreview;
	private LinearLayout ll_books_catagory_grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bookshuji);
		context = this;
		// shelfid must be read before initGridView, because the category task is started there
		// with it as its second parameter; a missing key yields an empty string.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		shelfid = sp.getString("shelfid", "");
		System.out.println("shelfid" + shelfid);
		initGridView();
		initBanner();

	}

	/**
	 * 获取广告 设置广告高度
	 */
	private void initBanner() {
		/**
		 * 对图片资源的获取与缓存处理类，这里针对的是item
		 */
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		// All three cache configurations use the same directory name and differ only in memory
		// share: 20% for the shared fetcher, 5% for banners and 10% for previews.
		cacheParams.setMemCacheSizePercent(0.20f); // Set memory cache to 20% of
													// mem class
		ImageFetcher.Instance(this).addImageCache(getSupportFragmentManager(),
				cacheParams);
		ImageCache.ImageCacheParams cacheParamsForBanner = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		cacheParamsForBanner.setMemCacheSizePercent(0.05f);
		// Passing 0, 0 leaves the target size unset here; BannerAdapter sets the real size from
		// the pager once data arrives.
		imageFetcherForBanner = new ImageFetcher(this, 0, 0);
		imageFetcherForBanner.addImageCache(getSupportFragmentManager(),
				cacheParamsForBanner);

		ImageCache.ImageCacheParams mPhotoCacheParams = new ImageCache.ImageCacheParams(
				this, IMAGE_CACHE_DIR);
		mPhotoCacheParams.setMemCacheSizePercent(0.1f);

		// This field is static so other classes can reach it through getImageFetcherForPreview.
		// Every onCreate replaces it. It is registered with the 10% params above.
		imageFetcherForPreview = new ImageFetcher(this, 0, 0);
		imageFetcherForPreview.addImageCache(getSupportFragmentManager(),
				mPhotoCacheParams);

		/**
		 * 获取广告 设置广告高度
		 */
		View containerBanner = findViewById(R.id.fl_container_banner);
		// The banner widgets are looked up inside this container, so it must be found before
		// initBannerUI runs.
		initBannerUI(containerBanner);
	}

	private void initBannerUI(View view) {
		vp = (ViewPager) findViewById(R.id.vp_best);
		// Height has to be set before the adapter is attached, because BannerAdapter reads the
		// pager's measured size for its image fetcher.
		setBannerHeight();
		pbBanner = (ProgressBar) view.findViewById(R.id.pb_item_list);
		btnReloadBanner = (Button) view.findViewById(R.id.btn_item_list);
		emptyViewBanner = (TextView) view
				.findViewById(R.id.tv_empty_item_list);
		emptyViewBanner.setText(R.string.banner_empty);
		containerDots = (ViewGroup) view.findViewById(R.id.ll_container_dots);
		loadBanner();
	}

	/**
	 * 设置广告条的高度
	 */
	private void setBannerHeight() {
		Activity activity = (Activity) context;
		int screenWidth = DisplayUtil.getScreenWidth(activity);
		// Worked example: a 1080 px wide screen gives 1080 / 2.56 = 421.875, truncated by the int
		// cast to 421 px.
		int height = (int) (screenWidth / RATIO_IMAGE_BANNER);
		LayoutParams layoutParams = vp.getLayoutParams();
		layoutParams.height = height;
		vp.setLayoutParams(layoutParams);
		vp.invalidate();
	}
	String shelfid;
	SharedPreferences sp;
	private void loadBanner() {
		// executeOnExecutor with the thread pool lets this load run alongside the category load
		// instead of queuing behind it on the serial executor.
		new LoadBannerTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { Constants.BANNER_URL });
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Flushing on pause writes pending cache data while the activity can still be stopped;
		// onDestroy then closes the same three caches.
		ImageFetcher.Instance(this).flushCache();
		imageFetcherForBanner.flushCache();
		imageFetcherForPreview.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageFetcher.Instance(this).closeCache();
		imageFetcherForBanner.closeCache();
		imageFetcherForPreview.closeCache();
	}


	public ImageFetcher getImageFetcherForBanner() {
		return imageFetcherForBanner;
	}

	/**
	 * Returns whichever fetcher the latest onCreate created; before any onCreate it is null.
	 */
	public static ImageFetcher getImageFetcherForPreview() {
		return imageFetcherForPreview;
	}

	private long lastTime = 0;

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * 初始化书籍分类的GirdView
	 */
	public void initGridView() {

		ll_books_catagory_grid = (LinearLayout) findViewById(R.id.ll_books_catagory_grid);
		
		 // The executor call below passes the URL and shelfid as params[0] and params[1] of
		 // LoadCategoryAndBooksTask.
		 System.out.println("shelfid");
		new LoadCategoryAndBooksTask().executeOnExecutor(
				AsyncTask.THREAD_POOL_EXECUTOR, new String[] {
						Constants.CATEGORIES_AND_BOOKS_URL,shelfid });

	}

	private class BannerAdapter extends ImagePagerAdapter {

		/**
		 * ImageFetcher 用于处理广告条中ImageView缓存的类
		 */
		private ImageFetcher imageFetcher;

		/**
		 * The image size comes from the pager's measured width and height at the moment the
		 * adapter is built. The banner fetcher is shared, so its loading image and size settings
		 * apply to every banner load.
		 */
		public BannerAdapter(List<Object> list) {
			super(list);
			int height = vp.getMeasuredHeight();
			int width = vp.getMeasuredWidth();
			// 用于处理ImageView缓存的ImageFetcher对象
			Activity_bookShuji activity = (Activity_bookShuji) context;
			imageFetcher = activity.getImageFetcherForBanner();
			imageFetcher.setLoadingImage(R.drawable.banner_default);
			imageFetcher.setImageSize(width, height);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// Each page is a freshly inflated ImageView; the fetcher shows the loading drawable
			// until the image at mImgUrl arrives.
			ImageView bannerView = (ImageView) View.inflate(context,
					R.layout.banner_imageview, null);
			BannerModel model = (BannerModel) list.get(position);
			System.out.println("bannerimgurl:::" + model.mImgUrl);
			// 用于处理ImageView缓存
			imageFetcher.loadImage(model.mImgUrl, bannerView);

			// The view carries three tags: type 2 and the book ID under resource keys, and a
			// string tag "banner_index_" plus position, e.g. "banner_index_0" for the first page.
			bannerView.setTag(R.id.banner_type, 2);
			bannerView.setTag(R.id.banner_link, model.mBookID);
			bannerView.setTag("banner_index_" + position);
			container.addView(bannerView);
			// Returning the view itself makes it the page key passed back to the pager adapter.
			return bannerView;
		}

	}

	/**
	 * 从服务器获取广告数据的异步任务类
	 */
	private class LoadBannerTask extends AsyncTask<String, Void, List<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Progress shows and the reload button is hidden with its listener cleared, so a press
			// during loading cannot start a second task.
			pbBanner.setVisibility(View.VISIBLE);
			emptyViewBanner.setVisibility(View.INVISIBLE);
			btnReloadBanner.setVisibility(View.GONE);
			btnReloadBanner.setOnClickListener(null);
		}

		@Override
		protected List<Object> doInBackground(String... params) {
			List<Object> contents = DataManager.getModelList(params[0],
					ModelXMLHandler.TYPE_BANNER);
			return contents;
		}

		@Override
		protected void onPostExecute(List<Object> result) {
			super.onPostExecute(result);
			pbBanner.setVisibility(View.GONE);
			// Three outcomes: null shows a reload button that restarts this task, an empty list
			// shows the empty text, and otherwise the pager is filled.
			if (result == null) {
				// 当获取的广告数据为null时，显示重新载入的按钮，去掉空白
				btnReloadBanner.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadBanner();
					}
				});

				btnReloadBanner.setVisibility(View.VISIBLE);
				emptyViewBanner.setVisibility(View.INVISIBLE);
			} else if (result.size() == 0) {
				// 无可用的广告图片时，显示提示
				emptyViewBanner.setVisibility(View.VISIBLE);
			} else {
				vp.setAdapter(new BannerAdapter(result));
				// Dots and the page listener are added only for two or more banners; with one
				// banner neither exists, so onPageSelected never runs.
				if (result.size() > 1) {
					for (int i = 0; i < result.size(); i++) {
						ImageView dotImageView = (ImageView) View.inflate(
								context, R.layout.dot_imageview, null);
						// Only the dot at lastDotPosition gets the red image; the others keep
						// whatever the dot layout sets.
						if (i == lastDotPosition) {
							dotImageView.setImageResource(R.drawable.dot_red);
						}
						containerDots.addView(dotImageView);
					}
					vp.setOnPageChangeListener(new MyOnPageChangeListener());
				}
			}
		}

	}

	/**
	 * 广告页改变trigger的监听类
	 */
	private class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			// Relies on dot i being child i of containerDots, which holds because dots are added
			// in list order. E.g. moving from page 0 to 2 turns child 0 white and child 2 red,
			// then stores 2.
			ImageView dotImageView = (ImageView) containerDots
					.getChildAt(lastDotPosition);
			dotImageView.setImageResource(R.drawable.dot_white);
			dotImageView = (ImageView) containerDots.getChildAt(position);
			dotImageView.setImageResource(R.drawable.dot_red);
			lastDotPosition = position;
		}

	}

	class LoadCategoryAndBooksTask extends
			AsyncTask<String, Void, ArrayList<Object>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ArrayList<Object> doInBackground(String... params) {
			
			System.out.println("params[1]"+params[1]);
			// Returns null or a list of column maps; params[1] is the shelfid read in onCreate.
			ArrayList<Object> categories = DataManager.getShelfModelList(params[0],params[1],
					2001);
			
			return categories;
		}

		@Override
		protected void onPostExecute(ArrayList<Object> result) {
			super.onPostExecute(result);
			System.out.println("分类"+result);
			// On null only a toast appears and no rows are added.
			if (result == null) {
				Toast.makeText(Activity_bookShuji.this, "暂无分类信息", Toast.LENGTH_LONG).show();
			} else {
				for (Object object : result) {
					@SuppressWarnings("unchecked")
					Map<String, Object> columnMap = (Map<String, Object>) object;
					// Each column map is expected to hold COLID and COLNAME; toString is called on
					// both values directly.
					final String COLID = columnMap.get("COLID")
							.toString();
					final String COLNAME = columnMap.get("COLNAME")
							.toString();
					
					System.out.print("COLID" + COLID);
					System.out.print("COLNAME" + COLNAME);

					View viewColumn = LayoutInflater.from(context).inflate(
							R.layout.activity_bookshuji_gridivew_list_item,
							null);
					TextView tv_shuji_fenlei_name = (TextView) viewColumn
							.findViewById(R.id.tv_shuji_fenlei_name);
					tv_shuji_fenlei_name.setText(COLNAME);
					TextView tv_shuji_fenlei_look_more = (TextView) viewColumn
							.findViewById(R.id.tv_shuji_fenlei_look_more);
					// The "look more" link opens the column's book list with its title, the
					// category URL constant and the column ID; the finals capture this iteration's
					// values.
					tv_shuji_fenlei_look_more
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent intent = new Intent(context,
											Activity_ColumnBookList.class);
									intent.putExtra("subjectTitle", COLNAME);
									intent.putExtra("subjectUrl",
											Constants.CATEGORY_BOOKS_URL);
									intent.putExtra("subjectID", COLID);
									startActivity(intent);
								}
							});

					@SuppressWarnings("unchecked")
					List<Map<String, String>> bookList = (List<Map<String, String>>) columnMap
							.get("bookList");
					MyGridView myGridView = (MyGridView) viewColumn.findViewById(R.id.mgv_shuji_fenlei_item);
					myGridView.setAdapter(new MyGridViewAdapter(context,bookList));
					// Rows are appended in the order the server list gives.
					ll_books_catagory_grid.addView(viewColumn);
				}

			}
		}
		
	}
	
	class MyGridViewAdapter extends BaseAdapter {
		private Context _context;

		private List<Map<String, String>> list;

		public MyGridViewAdapter(Context _context,
				List<Map<String, String>> list) {
			super();
			this._context = _context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// bookList from the column map is used as is; its size sets the grid's cell count.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			final Map<String, String> map = list.get(position);
			ViewHolder h = null;
			// Holder pattern: a recycled view already carries its holder in the tag, so the lookups are
			// done only once per view.
			if (v == null) {
				h = new ViewHolder();
				v = LayoutInflater.from(_context).inflate(R.layout.gridviewitem,
						parent, false);
				h.imgbook = (ImageView) v.findViewById(R.id.imgbook);
				h.txtauthor = (TextView) v.findViewById(R.id.txtauthor);
				h.txtbookname = (TextView) v.findViewById(R.id.txtbookname);
				v.setTag(h);
			} else {
				h = (ViewHolder) v.getTag();
			}
			
			System.out.println("kkkkkkkkkk::::" + map.get("COVERURL"));
			
			// Every cell uses the shared fetcher and resets its loading image to the cover
			// drawable before loading COVERURL.
			ImageFetcher  imageFetcher = ImageFetcher.Instance(context);
			imageFetcher.setLoadingImage(R.drawable.cover);
			imageFetcher.loadImage(map.get("COVERURL"), h.imgbook);
			
			h.txtauthor.setText(map.get("BOOKAUTHORS"));

			h.txtbookname.setText(map.get("BOOKNAME"));
			final String BOOKID = map.get("BOOKID");

			//设置gridview的单击跳转
			v.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(_context,
							BookDetailActivity.class);
					intent.putExtra("bookID", BOOKID);
					startActivity(intent);
				}
			});

			return v;
		}

		class ViewHolder {
			ImageView imgbook;
			TextView txtbookname;
			TextView txtauthor;
		}
	}

}
