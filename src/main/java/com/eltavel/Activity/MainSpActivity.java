/*
 * Shows a video catalogue screen with six category tabs, a swipeable poster strip and a paged,
 * pull-to-refresh list. A tap on a tab or an album fetches list JSON on a worker thread into the
 * shared resMap and jsonStr, and listHandler then rebuilds the list on the main thread. Album
 * drill-ins push the previous list, URL and JSON onto stackData, and the back key pops them.
 * Further pages are parsed from the same cached JSON by offset and appended to data before the
 * paging handler refreshes the adapter. Item taps fetch details and open VideoContentNewActivity,
 * and the options menu runs a version check that downloads a package, compares its signatures with
 * the installed app's and starts the installer.
 */
package com.eltavel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltavel.Util.Declare;
import com.eltavel.Util.FileUtil;
import com.eltavel.Util.ImageFileCache;
import com.eltavel.Util.InitValue;
import com.eltavel.adapter.VideoPosterAdapter;
import com.nordaren.util.AdapterHolder;
import com.nordaren.util.BaseAdapter;
import com.nordaren.util.DropRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;

/**
 * Listens to the poster pager, the list's scroll state and the list's pull-to-refresh and
 * load-more gestures; each of these callbacks ends in one of the fetch methods below.
 */
public class MainSpActivity extends TdxxBaseActivity implements ViewPager.OnPageChangeListener, AbsListView.OnScrollListener, DropRefreshListView.OnRefreshListener, DropRefreshListView.OnLoadListener {

	/**
	 * Page size for both the first list load and each later page; a page that comes back with
	 * fewer items than this sets hasNext to false.
	 */
	private int pageSizePic = 15;

	private final int	pageType = 1;//pageType==1,默认采用分页，否则单页，0不分页
			
	private DropRefreshListView lv;
	private listViewPicAdapter adapterPic;
	AlertDialog.Builder builder=null;
	/**
	 * Backs adapterPic. A list load replaces it, paging appends to it, and onBackPressed swaps in
	 * the list stored on the stack.
	 */
	private ArrayList<Map<String, String>> data;
	private LinearLayout videoLayout;
	/**
	 * dataCount holds the size of the last loaded list or page. pagecount is compared with pageNo,
	 * and the next page is requested only while the two differ.
	 */
	private int dataCount, pagecount;
	/**
	 * Each entry holds the list shown before an album drill-in, plus the URL and JSON that list came from.
	 */
	private Stack<StackItem> stackData = new Stack<StackItem>(); // 保存回退的栈
	/**
	 * URL of the list now on screen. A drill-in pushes it onto the stack, and a refresh while
	 * inside an album reloads from it.
	 */
	public String lastUrl="";//记录上一个URLs
	/**
	 * Tab id of the last category fetch; onBackPressed reads it to decide whether the poster strip
	 * comes back.
	 */
	public int currentMenuId;
	/**
	 * Tab view last tapped; a refresh at the top level re-clicks it to reload that category.
	 */
	private View lastMenu;
    /**
     * Up to five items for the poster pager on the hot tab; while the posters show, its size is
     * also the offset where the list's items begin.
     */
    List<Map<String, String>> hotVod;
    private ViewPager hotPager;
    private View hotPosterLayout;
    private TextView posterTitle;
    private VideoPosterAdapter posterAdapter;
	/**
	 * Result of the last list fetch, read for its status, message and contentUrl entries;
	 * onBackPressed rewrites its contentUrl so paging follows the restored list.
	 */
	private Map<String, String> resMap;

    private View listview_header_layout;
    private View listview_footer_layout;
    private Button pb;
    private Button queryBtn;

    /**
     * 两个线程共享该数据,定义为成员变量
     */
    private String jsonStr;
    private ImageFileCache fileCache;
    /**
     * Cache shared through the application object, so bitmaps fetched here stay reachable from
     * other screens until the soft references are cleared.
     */
    private Map<String, SoftReference<Bitmap>> imageCache;
    /**
     * Two worker threads download images for returnBitMap, so at most two downloads run at once.
     */
    private ExecutorService executorService;

	/**
	 * Kept up to date by the pager callbacks: lastSelected is the current poster page, and
	 * selectedChanged is reset when a drag starts and set when a page is selected.
	 */
	public int lastSelected; // 最后选择的项
	private int scrollstate ;// 滚动状态
	public boolean selectedChanged; // 选择项已经改变标志

	public MainSpActivity() { 
		executorService = Executors.newFixedThreadPool(2);
	    lastSelected=0;
	    scrollstate=0;
	    selectedChanged=false;
	}
	


    /**
     * Six tab views, held in the same order as the ids array in initViews, so viewMenus[0] is the
     * hot tab.
     */
    private View[] viewMenus;

    @Override
    protected int getContentViewLayoutId() {
        // requestWindowFeature only takes effect before any content view is set, so it runs in the
        // hook that supplies the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        return R.layout.main_sp;
    }

    @Override
    protected void initViews() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Declare declare = (Declare) getApplicationContext();
        imageCache = declare.getImageCache();
        fileCache = new ImageFileCache(MainSpActivity.this);

        Bundle extras = this.getIntent().getExtras();
        String jsonWeatherStr = extras.getString("jsonWeatherStr");
        ImageView iv = (ImageView) findViewById(R.id.ivWeather);
        TextView tvWeather = (TextView) findViewById(R.id.tvWeather);
        TextView tvTemp = (TextView) findViewById(R.id.tvTemp);
        int[] ids = {R.id.ivRm, R.id.ivLm, R.id.ivDk, R.id.ivKj, R.id.ivDx, R.id.ivZt};
        viewMenus = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            viewMenus[i] = getView(ids[i]);
        }
        // Clicking the first tab goes through onClick to doGetFirstColumn, so the screen opens on
        // the hot list with its posters.
        viewMenus[0].performClick();
        lastSelected=0;

    }

    @Override
    protected void setViewData() {

    }


    /**
     * Maps the tapped menu to a message type (1 to 6) and a list URL, fetches the list off the
     * main thread, then hands it to listHandler for the UI update. resMap is written here and read
     * on the main thread only after the message arrives.
     */
    private void doGetFirstColumn(final int resId) {
        // Recorded before the fetch so the back key can later tell whether the user is under the
        // hot tab.
        currentMenuId=resId;
        this.showProgress();

        final Thread thread = new Thread() {
            public void run() {
                try {
                    int type = 0, uriResId = 0;
                    // Each tab selects a message type and a URL resource; type 1 is the only one
                    // that fills the poster strip, and types 2 to 6 clear the back stack in
                    // onLoadPicListData.
                    switch (resId){
                        case R.id.ivRm:
                            type = 1;
                            uriResId = R.string.video_home_vod_url;
                            break;
                        case R.id.ivLm:
                            type = 2;
                            uriResId = R.string.lanmuListUri;
                            break;
                        case R.id.ivKj:
                            type = 3;
                            uriResId = R.string.kejianListUri;
                            break;
                        case R.id.ivDk:
                            type = 4;
                            uriResId = R.string.dangkeListUri;
                            break;
                        case R.id.ivDx:
                            type = 5;
                            uriResId = R.string.dianxingListUri;
                            break;
                        case R.id.ivZt:
                            type = 6;
                            uriResId = R.string.zhuantiListUri;
                            break;
                        default:
                            break;
                    }
                    String url = getString(uriResId);
                    // Blocking network call, which is why this whole method body runs on a worker
                    // thread.
                    resMap = InitValue.getUriListJsonStr(MainSpActivity.this, url);
                    Message msg = new Message();
                    msg.what = type;
                    // The URL travels with the message so the handler can store it in lastUrl once
                    // parsing succeeds.
                    msg.obj = url;
                    listHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    // Failures go to resultHandler, whose what 1 means a failure toast, not the
                    // hot-menu type.
                    msg.what = 1;
                    resultHandler.sendMessage(msg);
                }
                super.run();
            }
        };
        thread.start();
    }

    /**
     * Built while the activity is constructed, so handleMessage runs on the main thread; what
     * carries 1 to 6 for tabs, 100 for an album drill-in and 101 for an album refresh.
     */
    Handler listHandler = new Handler() {
        public void handleMessage(Message msg) { // 消息处理
            onLoadPicListData(msg.what, (String) msg.obj);
        }
    };

    /**
     * With pageType set to 1, this empties the back stack; a pageType of 0 leaves the stack as it
     * is.
     */
    private void clearStack() {
        if (pageType==0) return;
        if (stackData!=null ) stackData.clear();
    }

    /**
     * Fetches an album's list on a worker thread. With refresh false, the handler gets 100 and
     * pushes the current list so back can return to it; with true, it gets 101 and reloads in
     * place without pushing.
     */
    void doGetAlbumn(final String url, final boolean refresh) {
        this.showProgress();
        final Thread thread = new Thread() {
            public void run() {
                resMap = InitValue.getUriListJsonStr(MainSpActivity.this, url);
                Message msg = new Message();
                if (refresh) msg.what = 101; else msg.what = 100;
                msg.obj = url;
                listHandler.sendMessage(msg);
                super.run();
            }
        };
        thread.start();
    }
    /**
     * Runs on the main thread after a fetch. It builds the list views once, then sets the poster
     * strip and stack by type and loads the first page from jsonStr.
     */
    private void onLoadPicListData(int type, String url) {
        this.dismissDialog();
        final LinearLayout lin = (LinearLayout) this.findViewById(R.id.linList);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Status "0" and "01" both count as success; any other status only shows the failure toast
        // and leaves the screen as it was.
        if ("0".equals(resMap.get("status")) ||"01".equals(resMap.get("status"))) {
            // The JSON being replaced is kept so a drill-in can push it along with the old list
            // and URL.
            String lastJson = jsonStr;
            jsonStr = resMap.get("message");
            // videoLayout is null only before the first successful load, so the inflating and
            // listener wiring below happen once and later loads reuse these views.
            if (videoLayout == null) {
                videoLayout = (LinearLayout) inflater.inflate(R.layout.list_pic, null).findViewById(R.id.listLayout);
                lv = (DropRefreshListView) this.getView(videoLayout, R.id.listView1);
                lv.setonRefreshListener(this);
                lv.setonLoadListener(this);
                hotPager = (ViewPager) this.getView(videoLayout, R.id.video_poster_pager);
                hotPager.setOnPageChangeListener(this);
                addIgnoredView(hotPager);

                hotPosterLayout = this.getView(videoLayout, R.id.video_poster);

                //处理热点图
                initPagerView(hotPosterLayout);
                //处理分页显示
                addPageMore();

                adapterPic = new listViewPicAdapter(MainSpActivity.this);
                adapterPic.setParentView(lv);

                adapterPic.setListObj(this.data);
                lin.removeAllViews();
                lin.addView(videoLayout);
                clearTask();
                lv.setAdapter(adapterPic);

                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int position, long arg3) {
                        final Map<String, String> data = (Map<String, String>) arg0
                                .getAdapter().getItem(position);
                        // Items flagged as albums open a deeper list on this screen; all other
                        // items fetch their details and open the detail screen.
                        if ("true".equalsIgnoreCase(data.get("album"))) {
                            doGetAlbumn(data.get("contentUrl"),false);
                        } else {
                            final TextView textview2 = (TextView) arg1.findViewById(R.id.textView2);
                            TextView view = (TextView) arg1.findViewById(R.id.textView3);
                            final String title = data.get("imgInfo");
                            showProgress();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // textView2 holds the item's contentUrl, which initView
                                        // wrote into it.
                                        String contentUrl = textview2.getText().toString().trim();
                                        Map<String, String> resMap = InitValue.getUriContentJsonStr(MainSpActivity.this, contentUrl);
                                        if ("0".equals(resMap.get("status")) ||"01".equals(resMap.get("status"))) {
                                            Map<String, String> m = InitValue.getPicVidData(resMap.get("message"));
                                            // Only imgUrl1 from the content response is used, as
                                            // videoUrl; the five image URLs placed in the bundle
                                            // below come from the list item itself.
                                            String imgUrl1 = m.get("imgUrl1").trim();
                                            String imgUrl2 = m.get("imgUrl2");
                                            String imgUrl3 = m.get("imgUrl3");
                                            String imgInfo = m.get("imgInfo");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("videoUrl", imgUrl1);
                                            bundle.putString("title", title);
                                            bundle.putString("imgInfo", imgInfo);
                                            bundle.putString("imgUrl1", data.get("imgUrl1"));
                                            bundle.putString("imgUrl2", data.get("imgUrl2"));
                                            bundle.putString("imgUrl3", data.get("imgUrl3"));
                                            bundle.putString("imgUrl4", data.get("imgUrl4"));
                                            bundle.putString("imgUrl5", data.get("imgUrl5"));
                                            bundle.putString("contentUrl", contentUrl);

                                            Message msg = new Message();
                                            // resultHandler treats what 2 as "open the detail screen
                                            // with this bundle".
                                            msg.what = 2;
                                            msg.setData(bundle);
                                            resultHandler.sendMessage(msg);
                                        } else {
                                            Message msg = new Message();
                                            msg.what = 1;
                                            resultHandler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                        Message msg = new Message();
                                        msg.what = 1;
                                        resultHandler.sendMessage(msg);
                                    }
                                }
                            }).start();
                        }
                    }
                });
            }
            // Ends any pull-to-refresh in progress, whether this load came from a tab, an album or
            // a refresh.
            if (lv!=null) lv.onRefreshComplete();
            try {
                if (type == 1) {
                    // Offset 0 with count 5 takes the first five list entries for the posters.
                    hotVod = InitValue.getListVideoData(resMap.get("contentUrl"), jsonStr, 0, 5);
                    posterAdapter = new VideoPosterAdapter(MainSpActivity.this);
                    posterAdapter.setType(1);
                    posterAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener() {
					    @SuppressWarnings("unchecked")
					    @Override
    					public void onItemClick(View parentView, View clickView, Object dataObj, int position) {
				    		if(R.id.tdxx_sp_poster_layout == clickView.getId()) {
						    	final Map<String ,String> data = (Map<String, String>)dataObj;
						    	if("true".equalsIgnoreCase(data.get("album"))){
						    		doGetAlbumn(data.get("contentUrl"),false);
						    	}else{
						    		doGetVideoDetail(data);
						    	}
					    	}
					    }
				    });
                    posterAdapter.data = hotVod;
                    hotPager.setAdapter(posterAdapter);
                    hotPosterLayout.setVisibility(View.VISIBLE);
                    setIconPosition(0);
                } else if (type == 100) {
                    hotPosterLayout.setVisibility(View.GONE);
                    // The pushed entry is the list shown before this drill-in: the old data, the
                    // old lastUrl and the JSON saved as lastJson.
                    StackItem item = new StackItem();
                    item.data = data;
                    item.url = lastUrl;
                    item.json = lastJson;
                    stackData.push(item);
                } else if (type == 101) {
                    hotPosterLayout.setVisibility(View.GONE);
                }else {
                    // A new tab starts a fresh browsing path, so earlier drill-ins no longer
                    // apply.
                    stackData.clear();
                    hotPosterLayout.setVisibility(View.GONE);
                }

                int start = 0;
                // On the hot tab the list starts after the poster items. For example, with 5
                // posters and a page size of 15, the list shows entries 5 to 19 of the JSON.
                if (hotVod!= null && type == 1) {
                    start = hotVod.size();
                }
                data = (ArrayList<Map<String, String>>) InitValue.getListVideoData(resMap.get("contentUrl"), jsonStr, start, pageSizePic);
                dataCount = data.size();
                // A full page means more may follow; for example, 15 items gives true and 9 gives
                // false.
                hasNext = dataCount >= pageSizePic;
                clearTask();
                adapterPic.setListObj(data);
                lv.setAdapter(adapterPic);
                // Updated only after parsing succeeds, so a failed load leaves the previous URL in
                // place for refreshes and drill-ins.
                lastUrl = url;
            } catch (JSONException e) {
                e.printStackTrace();
                // A drill-in has already pushed its entry before parsing, so that entry is popped
                // to keep the stack in step with the list on screen.
                if (type == 100 ) stackData.pop();
            }
        } else {
            Toast.makeText(this, "数据加载失败，请检查网络。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the detail screen for a poster tap. Success goes through videoDetailHandler; any
     * failure goes to resultHandler as what 1.
     */
    private void doGetVideoDetail(final Map<String, String> data) {
        this.showProgress();
        final Thread thread = new Thread() {
            public void run() {
                try {
                    final String contentUrl = data.get("contentUrl");
                    String title = data.get("imgInfo");
                    String imgUrl = data.get("imgUrl");
                    // This local resMap hides the field, so a detail fetch does not disturb the
                    // list result that paging reads.
                    Map<String, String> resMap = InitValue.getUriContentJsonStr(MainSpActivity.this, contentUrl);
                    if ("0".equals(resMap.get("status")) ||"01".equals(resMap.get("status"))) {
                        Map<String, String> m = InitValue.getPicVidData(resMap.get("message"));
                        String imgUrl1 = m.get("imgUrl1").trim();
                        String imgUrl2 = m.get("imgUr2");
                        String imgUrl3 = m.get("imgUr3");
                        String imgUrl4 = m.get("imgUrl4");
                        String imgUrl5 = m.get("imgUrl5");
                        String imgUrl6 = m.get("imgUrl6");
                        String imgInfo = m.get("imgInfo");
                        Bundle bundle = new Bundle();
                        bundle.putString("videoUrl", imgUrl1);
                        bundle.putString("title", title);
                        bundle.putString("imgInfo", imgInfo);
                        bundle.putString("imgUrl1", imgUrl1);
                        bundle.putString("imgUrl2", imgUrl2);
                        bundle.putString("imgUrl3", imgUrl3);
                        bundle.putString("imgUrl4", imgUrl4);
                        bundle.putString("imgUrl5", imgUrl5);
                        bundle.putString("imgUrl6", imgUrl6);
                        bundle.putString("contentUrl", contentUrl);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.setData(bundle);
                        videoDetailHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 1;
                        resultHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    Message msg = new Message();
                    msg.what = 1;
                    resultHandler.sendMessage(msg);
                }
                super.run();
            }
        };
        thread.start();
    }

    /**
     * Also built during construction, so it runs on the main thread; it closes the progress dialog
     * and starts the detail screen with the bundle for what 1.
     */
    Handler videoDetailHandler = new Handler() {
        public void handleMessage(Message msg) { // 消息处理
            super.handleMessage(msg);
            MainSpActivity.this.dismissDialog();
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    intent.setClass(MainSpActivity.this,
                            VideoContentNewActivity.class);
                    intent.putExtras(msg.getData());

                    MainSpActivity.this.startActivity(intent);
                    break;
                default:
                    break;
            }

        }
    };


    /**
     * Shared by the list item path and the poster path. Both cases close the progress dialog
     * first; 1 shows the network failure toast and 2 opens the detail screen.
     */
    Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            MainSpActivity.this.dismissDialog();
            if (msg.what == 1) {
                Toast.makeText(MainSpActivity.this, "数据加载失败，请检查网络。", Toast.LENGTH_LONG).show();
            } else if (msg.what == 2) {
                Intent intent = new Intent();
                intent.setClass(MainSpActivity.this,
                        VideoContentNewActivity.class);
                intent.putExtras(msg.getData());

                MainSpActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * One saved list view: its rows, the URL they came from, and the raw JSON later pages are
     * parsed from.
     */
    public static class StackItem {
        public ArrayList<Map<String, String>> data;
        public String url;
        public String json;
    }

    /**
     * 处理返回键问题（浏览回退和程序退出）
     */
    @Override
    public void onBackPressed() {
        if (stackData==null || stackData.isEmpty()) {
            this.onBack(R.string.toast_quit_jsxf_hint);
        } else {
            StackItem item = stackData.pop();	// 当栈为空弹出会出错。

            data = item.data;
            // Paging and reload go on from the restored list's URL and JSON.
            lastUrl = item.url;
            jsonStr = item.json;
            // chageListView parses pages using resMap's contentUrl, so that entry must match the
            // restored JSON or later pages would come from the wrong list.
            resMap.put("contentUrl", item.url);
            // Posters reappear only when the stack is back to empty under the hot tab, since
            // drill-ins hide them.
            if (stackData.isEmpty() && currentMenuId==R.id.ivRm) {
                hotPosterLayout.setVisibility(View.VISIBLE);
            }
            // Reset to the restored list's size so the paging bookkeeping matches what is on
            // screen.
            dataCount = data.size();
            adapterPic.setListObj(data);
            clearTask();
            lv.setAdapter(adapterPic);
        }
    }

    /**
     * 以下为menu的处理
     */
    /* 显示主菜单 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    /* 主菜单的响应事件 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh starts a version check, About shows a static dialog, and Exit goes through
        // onBackPressed, so while the stack holds entries it steps back one level instead of
        // quitting.
        switch (item.getItemId()) {
            // 刷新
            case R.id.menuRefresh:
                UpGrade mUpGrade = new UpGrade();
                mUpGrade.checkNewVersion(getString(R.string.banbenxinxiUri));
                break;
            // 关于软件
            case R.id.menuAbout:
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.alertTitle))
                        .setMessage(getString(R.string.alertInfo))
                        .setPositiveButton("确认",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                    }
                                }).show();
                break;
            // 退出
            case R.id.menuExit:
                this.onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * *********************分页处理
     * 原始数据和新添数据连接
     */
    private void chageListView(int pageStart) {
        // Appends one page from the cached JSON to data, on the main thread ahead of the handler's
        // refresh. dataCount becomes this page's size so the caller can decide hasNext. On any
        // exception, data and dataCount stay unchanged.
        try {
            final List<Map<String, String>> dataChange = InitValue.getListVideoData(resMap.get("contentUrl"), jsonStr, pageStart, pageSizePic);
            int changeSize = dataChange.size();
            dataCount=changeSize;
            final ArrayList<Map<String, String>> list = data;
            // Both the post and the later sendMessage in doGetMoreData go to the same main-thread
            // handler, so the append runs before notifyDataSetChanged.
            handler.post(new Runnable() {
                public void run() {
                    for (Map<String, String> map : dataChange) {
                        list.add(map);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 在列表中控制分页处理
     */
    private void addPageMore() {
        // 初始化滚动条
        initScroll();
    }

    /**
     * 分页的下一页
     */
    private void doGetMoreData() {
        // Runs parsing off the main thread. The list itself only changes inside the posted
        // Runnable, so the adapter's data is touched on the main thread alone.
        final Thread thread = new Thread() {
            public void run() {
                //处理分页
                int start = 0;
                // The offset adds the poster count only while the poster area is shown.
                if (hotPosterLayout.getVisibility() == View.VISIBLE && hotVod!= null) {
                    start = hotVod.size();
                }
                chageListView(data.size() + start);
                Message msg = handler.obtainMessage(1);
                // Set before the message is sent, so the handler reads the value for the page just
                // parsed when it decides on the last-page toast.
                hasNext = dataCount < pageSizePic ? false : true;
                handler.sendMessage(msg);
            }
        };
        thread.start();
    }

    /**
     * 获取图片
     *
     * @param url 图片的URL
     * @return 返回Bitmap 或者 null
     */
    public Bitmap returnBitMap(final String url, final ImageCallback imageCallback) {
        //在内存缓存中，则返回Bitmap对象
        if (imageCache.containsKey(url)) {
            // A soft reference may have been cleared by the garbage collector; a null bitmap here
            // falls through to the file cache.
            SoftReference<Bitmap> reference = imageCache.get(url);
            Bitmap bitmap = reference.get();
            if (bitmap != null) {
                return bitmap;
            }
        }
        //在文件缓存中，则返回Bitmap对象
        Bitmap bitmap = fileCache.getImage(url);
        if (bitmap != null) {
            return bitmap;
        }
        //若上述缓存中都没有，则开启线程从网络上获取
        executorService.submit(new Runnable() {
            //执行下载图片的任务
            final Handler imageHandler = new Handler() {
                // imageHandler is created when this Runnable is built on the calling thread, so
                // imageLoaded runs on that thread's looper rather than on the pool thread.
                public void handleMessage(Message message) {
                    imageCallback.imageLoaded((Bitmap) message.obj, url);
                }
            };

            public void run() {
                URL myFileUrl = null;
                try {
                    myFileUrl = new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                try {
                    HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
                    conn.setDoInput(true);
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    //保存至内存缓存与文件缓存中
                    imageCache.put(url, new SoftReference<Bitmap>(bitmap));
                    fileCache.saveBmpToSd(bitmap, url);
                    is.close();
                    Message message = imageHandler.obtainMessage(0, bitmap);
                    imageHandler.sendMessage(message);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        // null means the image is being fetched; the caller gets it later through imageLoaded.
        return null;
    }

    /**
     * Receives a downloaded bitmap together with its URL, so the caller can tell which request it
     * answers.
     */
    public interface ImageCallback {
        public void imageLoaded(Bitmap imageBitmap, String url);
    }



    /**
     * <p/>
     * 响应第一栏目的事件处理
     */
    @Override
    public void onClick(View v) {
        // All six tabs fall through to the same code: remember the tab, mark it among viewMenus
        // and fetch its list.
        switch (v.getId()) {
            case R.id.ivRm:
                // 热门
            case R.id.ivLm:
                // 栏目
            case R.id.ivKj:
                // 课件
            case R.id.ivDk:
                // 党课
            case R.id.ivDx:
                // 电教
            case R.id.ivZt:
                /*界面top软件切换*/
                // 专题
                lastMenu = v;
                viewSelected(viewMenus, v);
                doGetFirstColumn(v.getId());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        scrollstate=arg0;
        // A drag clears selectedChanged, and onPageSelected sets it again if the drag lands on a
        // new page.
        if(scrollstate==ViewPager.SCROLL_STATE_DRAGGING){	// 默认可滚动
            selectedChanged=false;
        }else if(scrollstate==ViewPager.SCROLL_STATE_IDLE ){
            if(!selectedChanged && lastSelected!=0 ) {
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Keeps the indicator dots and the title in step with the page shown.
        selectedChanged=true;
        lastSelected=arg0;
        setIconPosition(arg0);
    }

    @SuppressWarnings("unchecked")
    private void setIconPosition(int i)
    {
        // Returns early when there are no posters or the strip is hidden, as it is after any tab
        // other than hot or after a drill-in.
        if(hotVod == null || hotVod.size() == 0 || hotPosterLayout.getVisibility() == View.GONE)
            return;

        // The dot index equals the page index, so page i highlights views[i], and the title shows
        // that poster's imgInfo.
        Map<String, String> map = (Map<String, String>) posterAdapter.getItem(i);
        setVisibity(views);
        viewSelected(views, views[i]);
        posterTitle.setText(""+map.get("imgInfo"));
    }

    /**
     * Shows one dot per poster, capped at five. For example, 3 hot items leave dots 0 to 2 visible
     * and hide 3 and 4.
     */
    private void setVisibity(View[] views){
        int size = 0;
        if(hotVod != null)
            size = hotVod.size();
        size = size>5?5:size;
        for(int i=0;i<views.length;i++){
            views[i].setVisibility(i<size ? View.VISIBLE:View.GONE);
        }
    }

    private View[] views;

    /**
     * Caches the title view and the five indicator dots, then sizes the poster area to the screen
     * width at a 16:9 ratio.
     */
    private void initPagerView(View parentView){

        posterTitle = (TextView)parentView.findViewById(R.id.tdxx_sp_poster_title);
        views = new View[5];
        views[0] = parentView.findViewById(R.id.tdxx_icon_1);
        views[1] = parentView.findViewById(R.id.tdxx_icon_2);
        views[2] = parentView.findViewById(R.id.tdxx_icon_3);
        views[3] = parentView.findViewById(R.id.tdxx_icon_4);
        views[4] = parentView.findViewById(R.id.tdxx_icon_5);

        setVisibity(views);

        int heightPx= getResources().getDisplayMetrics().widthPixels;//获取屏幕的宽度
        // Example: a width of 1080 gives 1080 * 9 / 16 = 607.5, which rounds to a height of 608.
        heightPx = Math.round((float) heightPx*9/16);
        LinearLayout.LayoutParams lparams =new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels,  heightPx);
        parentView.setLayoutParams(lparams);
    }

    /**
     * Version check and package update. It is created on the main thread from the menu, so its
     * handler posts dialogs and toasts back to the UI thread.
     */
    public class UpGrade {

        private ProgressDialog pBar;
        /**
         * Starts at -1 until a version is parsed from the server reply.
         */
        private double newVerCode = -1;
        private int newApkSize = 0;
        private String apkUrl = "";

        private Handler handler = new Handler();
        private Thread downLoadThread = null;

        /**
         * On a worker thread, it fetches the version JSON and compares the server's verCode,
         * parsed as a double, with the installed versionCode. A higher value offers the update, an
         * equal or lower one shows the up-to-date toast, and a failed status shows nothing.
         */
        private void checkNewVersion(final String uri) {
            new Thread() {
                public void run() {
                    try {
                        Map<String, String> resVerMap = InitValue.getVersionJsonStr(MainSpActivity.this, uri);
                        if ("0".equals(resVerMap.get("status")) ||"01".equals(resVerMap.get("status"))) {
                            Map<String, String> m = InitValue.getVerContentData(resVerMap.get("message"));
                            apkUrl = m.get("apkUrl").trim();
                            newVerCode = Double.parseDouble(m.get("verCode").trim());
                            if (newVerCode > getVerCode(MainSpActivity.this))
                                notifyUpdate();
                            else
                                showInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        /**
         * Returns the installed versionCode, or -1 when the package lookup fails.
         */
        private double getVerCode(Context context) {
            int verCode = -1;
            try {
                verCode = context.getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {

            }
            return verCode;
        }

        private void notifyUpdate() {
            handler.post(new Runnable() {
                public void run() {
                    doNewVersionUpdate();
                }
            });
        }

        private void showInfo() {
            handler.post(new Runnable() {
                public void run() {
                    Toast.makeText(MainSpActivity.this, "已经是最新版本。",
                            Toast.LENGTH_SHORT).show();
                }
            });
        }

        private void doNewVersionUpdate() {
            String verName ="软件升级";
            Dialog dialog = new AlertDialog.Builder(MainSpActivity.this).setTitle(
                    verName).setMessage("检测到新版本，是否更新？").setPositiveButton(
                    "更新", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    pBar = new ProgressDialog(MainSpActivity.this);
                    pBar.setTitle("正在下载");
                    pBar.setMessage("请稍候...");
                    pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    // Cancel interrupts the download thread; its read loop checks isInterrupted
                    // before each read, and an interrupted download does not go on to install.
                    pBar.setButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            downLoadThread.interrupt();
                        }
                    });
                    downFile(apkUrl);
                }
            }).setNegativeButton("暂不更新",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
                    }).create();
            dialog.show();
        }

        /**
         * Shows the progress dialog, then streams the package on a separate thread into the
         * download folder of external storage.
         */
        private void downFile(final String url) {
            pBar.show();
            downLoadThread = new Thread() {
                public void run() {
                    HttpClient client = new DefaultHttpClient();
                    HttpGet get = new HttpGet(url);
                    HttpResponse response;
                    try {
                        URL u = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) u
                                .openConnection();

                        // This connection is used only for the reported length, which serves as
                        // the divisor for the progress bar; the bytes themselves come from the
                        // HttpClient request below.
                        newApkSize = conn.getContentLength();

                        response = client.execute(get);
                        HttpEntity entity = response.getEntity();
                        long length = entity.getContentLength();
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        if (is != null) {
                            File dir = new File(Environment
                                    .getExternalStorageDirectory(),
                                    "download");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            // The file name comes from apkUrl through
                            // FileUtil.convertUrlToFileName, and update builds the same path to
                            // find the file again.
                            File file = new File(Environment
                                    .getExternalStorageDirectory(),
                                    "download/"
                                            + FileUtil.convertUrlToFileName(apkUrl));
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            int count = 0;

                            while (!isInterrupted()) {
                                ch = is.read(buf);
                                if (ch == -1)
                                    break;
                                fileOutputStream.write(buf, 0, ch);
                                count += ch;
                                // Example: 512000 bytes read of 1024000 gives 0.5, shown as 50
                                // percent.
                                double sizeD =(double) count /newApkSize;
                                int percent=(int)(sizeD * 100);
                                pBar.setProgress(percent);
                            }
                        }
                        fileOutputStream.flush();
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                        // Only a download that finished without a cancel goes on to the install
                        // step.
                        if (!isInterrupted()) {
                            down();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            downLoadThread.start();
        }

        /**
         * Posted to the main thread because it closes a dialog and starts an activity.
         */
        private void down() {
            handler.post(new Runnable() {
                public void run() {
                    pBar.cancel();
                    update();
                }
            });
        }

        /**
         * Checks the downloaded package before handing it to the system installer. On a mismatch
         * it deletes the file and stops; on success it starts the installer and finishes this
         * activity.
         */
        private void update() {
            File apkFile = new File(Environment
                            .getExternalStorageDirectory(),
                            "download/" + FileUtil.convertUrlToFileName(apkUrl));
            if (!isSignedLikeInstalledApp(apkFile)) {
                apkFile.delete();
                Toast.makeText(MainSpActivity.this, "安装包校验失败。",
                        Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            startActivity(intent);

            finish();
        }

        /**
         * Passes only if the archive can be read, carries at least one signature, has this app's
         * package name and has signatures equal, element by element and in order, to the installed
         * app's.
         */
        private boolean isSignedLikeInstalledApp(File apkFile) {
            PackageManager pm = getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(
                    apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null
                    || archiveInfo.signatures.length == 0
                    || !getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            try {
                PackageInfo ownInfo = pm.getPackageInfo(getPackageName(),
                        PackageManager.GET_SIGNATURES);
                return Arrays.equals(ownInfo.signatures, archiveInfo.signatures);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    /**
     * 显示后面的列表
     */

    private static class listViewPicAdapter extends BaseAdapter<Map<String, String>> {

        /**
         * Thumbnail size, in the units getSizedUrl appends to the image name.
         */
        private int spWidth = 96;
        /**
         * Used with spWidth by getSizedUrl to build the thumbnail URL.
         */
        private int spHeight = 54;


        public listViewPicAdapter(Context context) {
            super(context);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.tdxx_video_item_layout;
        }

        @Override
        protected int[] getViewIds() {
            // Ids the holder looks up for each row; initView reads these five views.
            return new int[] {R.id.textView1, R.id.textView2, R.id.textView3, R.id.imageView1, R.id.tdxx_video_item_albumn};
        }

        @Override
        public int getDefaultImage(int position) {
            return R.drawable.app_load16_9;
        }

        /**
         * Only URLs that contain the marked host get a size suffix. For example, a path ending in
         * /a becomes /a_96_54.jpg, and any other URL is returned as it is.
         */
        public String getSizedUrl(String img_url, int width, int height) {
            if (img_url.contains("media.example:88")) {
                img_url = img_url + "_" + width + "_" + height + ".jpg";
            }
            return img_url;
        }

        @Override
        protected void initView(AdapterHolder holderView, Map<String, String> item, int position) {
            // Fills one row: the title, contentUrl in textView2 (read back when the row is
            // tapped), imgUrl6 in textView3, an album badge, and the thumbnail.
            View albummView = holderView.getView(R.id.tdxx_video_item_albumn);
            TextView title = (TextView) holderView.getView( R.id.textView1);
            TextView url = (TextView) holderView.getView( R.id.textView2);
            TextView picUrl = (TextView) holderView.getView(R.id.textView3);
            ImageView iv1 = (ImageView) holderView.getView(R.id.imageView1);
            if (item != null) {
                title.setText(item.get("imgInfo").toString());
                url.setText(item.get("contentUrl").toString());
                String secondImg = item.get("imgUrl6").toString();
                String thirdImg = item.get("imgUrl5").toString();
                picUrl.setText(secondImg);

                String albumn = item.get("album");
                String imgUrl = secondImg;
                // Albums show the badge and keep imgUrl6 as the thumbnail. Other items fall back
                // to a sized imgUrl1 only when imgUrl6 is empty.
                if ("true".equalsIgnoreCase(albumn)){
                    albummView.setVisibility(View.VISIBLE);
                } else {
                    albummView.setVisibility(View.GONE);
                    if ("".equals(secondImg)) {
                        imgUrl = item.get("imgUrl1").toString();
                        getSizedUrl(imgUrl, spWidth, spHeight);
                        imgUrl = getSizedUrl(imgUrl, 96, 54);
                    }
                }
                setHttpImageBit(imgUrl, iv1);
            }
        }

    }

    /**
     * Updated by onScroll and read by onScrollStateChanged to tell whether the list rests at its
     * top or its bottom.
     */
    private int endPosition = 0;
    private int startPositon = 0;

    void initScroll() {
    }

    /**
     * pageNo goes back to 1 on every refresh and grows by one for each page requested.
     */
    private int pageNo = 1;// 记录当前是第几页
    private int lastEnd;
    /**
     * Set from the size of the last parsed page; the paging handler reads it to show the last-page
     * toast.
     */
    private boolean hasNext = false;

    /**
     * Main-thread handler for paging. It ends the load-more state for every message, and for what
     * 1 it redraws the appended rows and shows the toast when no further page is expected.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            lv.onLoadComplete();
            switch (msg.what) {
                case 1:
                    adapterPic.notifyDataSetChanged();
                    if (!hasNext) {
                        Toast.makeText(MainSpActivity.this, "已经是最后的消息。", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };


    /**
     * 拖动监听器
     */

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The adapter is locked while the list moves and unlocked once it settles; the top and
        // bottom checks below act only when the list is idle.
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapterPic.lock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                adapterPic.unlock();
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapterPic.lock();
                break;
            default:
                break;
        }
        // Settling at the top reloads: the last tab is clicked again when no drill-in is open, and
        // the current album is refreshed otherwise.
        if (startPositon == 0 && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            /*到达顶部，刷新*/
            pageNo = 1;
            if (stackData.isEmpty() && lastMenu!=null) {
                lastMenu.performClick();
            } else {
                doGetAlbumn(lastUrl, true);
            }
        } else if (endPosition == adapterPic.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            /*到达底部，加载下一页*/
            if (pageNo != pagecount) {
                pageNo++;
                doGetMoreData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // The first callback seeds endPosition with the visible count so lastEnd has a starting
        // value.
        if (endPosition == 0)
            endPosition = visibleItemCount;
        lastEnd = endPosition;
        // Example: with the first visible item at 3 and 8 items visible, endPosition is 3 + 8 - 2
        // = 9.
        endPosition = firstVisibleItem + visibleItemCount - 2;
        startPositon = firstVisibleItem;
        if (TEST) {
            System.out.println("lastend..first..end=" + lastEnd + ".."
                    + startPositon + ".." + endPosition);
        }
    }

    @Override
    public void onLoad() {
        if (pageNo != pagecount) {
            pageNo++;
            doGetMoreData();

        }
    }

    @Override
    public void onRefresh() {
        pageNo = 1;
        if (stackData.isEmpty()&& lastMenu!=null) {
            lastMenu.performClick();
        } else {
            doGetAlbumn(lastUrl, true);
        }
    }

	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {
		
	}
}
