/*
 * Shows the user's feedback records as a paged list from the getFeedbackList web service, with a
 * keyword search box. setViewData loads the stored login info and requests the first page.
 * onAfterRequest parses each JSON response and either replaces the adapter's rows (page 1) or
 * appends them. Paging runs on shared state: onScroll records the visible window, and
 * onScrollStateChanged either reloads page 1 at the top or asks for pageNo+1 at the bottom,
 * checking loading and pagecount first. Coming back from NewBackActivity reloads page 1 with the
 * current search text.
 */
package com.nordaren.meetingfeedback;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.adapter.BackAdapter;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.HttpUtil.BaseParam;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MeetingBackListActivity extends HttpActivity implements
	OnScrollListener
{
    private final int REQUESTCODE_MEETING = 3;
    
    private ListView backListView;
    
    private EditText searchEdit;
    
    private View listview_footer_view;
    
    private View listview_footer_layout;
    
    private View listview_header_view;
    
    private View listview_header_layout;
    
    private BackAdapter adapter;
    
    private UserInfo userInfo;
    
    /**
     * Page size used only to decide whether a first page is short enough to hide the loading
     * footer; the default 10 is replaced from the back_count_per_page resource in setViewData.
     */
    private int COUNT_PER_PAGE = 10;
    
    /**
     * 1-based page for the next request; reset to 1 by searches, top-of-list refreshes and returns
     * from NewBackActivity, and moved back by one when a response fails to parse.
     */
    private int pageNo = 1;
    
    /**
     * Total pages from the last response, -1 when that response had no pagecount, and 0 before any
     * response.
     */
    private int pagecount;
    
    public final int REQUESTCODE_GET_DATA = 1;
    
    public final int REQUESTCODE_GO_ADD = 2;
    
    /**
     * Set in onScroll from the visible window with header and footer discounted, so it can be
     * compared with adapter.getCount() to detect the bottom.
     */
    private int lastItem = 0;
    
    private int firstItem = 0;
    
    /** A list request is on its way; the bottom of the list asks for no further page until it returns. */
    private boolean loading = false;
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.app_back_btn:
                onBackPressed();
                break;
            case R.id.app_add_btn:
                doGoAdd();
                break;
            
            case R.id.backlist_search_btn:
                doSearch();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any return under this code, whatever its result code, reloads from page 1 with the
        // current search text, so added or edited records appear.
        if (requestCode == REQUESTCODE_GO_ADD)
        {
            pageNo = 1;
            doSearch();
        }
        else
            super.onActivityResult(requestCode, resultCode, data);
    }
    
    private void doGoAdd()
    {
        Intent intent = new Intent(this, NewBackActivity.class);
        startActivityForResult(intent, REQUESTCODE_GO_ADD);
    }
    
    private void doSearch()
    {
        // Blank or whitespace-only text becomes null, and doGetData then sends it as an empty
        // keyWord. A search starts again at page 1, so its rows replace the list.
        pageNo = 1;
        String keyStr = searchEdit.getText().toString().trim();
        if (keyStr.length() == 0)
            keyStr = null;
        doGetData(keyStr);
    }
    
    @Override
    public void onAfterRequest(Object result, int resultType, int requestCode,
        Serializable tag, int... progressParams)
    {
        // 列表
        if (requestCode == REQUESTCODE_GET_DATA)
        {
            loading = false;
            ArrayList<BackInfo> backList = new ArrayList<>();
            try
            {
                // A null or non-JSONObject result throws and goes to the catch block, leaving the
                // rows as they were.
                JSONObject object = (JSONObject) result;
                // -1 marks a response without pagecount; no rows are read then, so a page-1
                // response of this kind empties the list.
                pagecount = object.optInt("pagecount", -1);
                if (pagecount != -1)
                {
                    JSONArray datalist = object.optJSONArray("datelist");
                    if (datalist != null)
                    {
                        int length = datalist.length();
                        for (int i = 0; i < length; i++)
                        {
                            JSONObject tempObj = datalist.optJSONObject(i);
                            if (tempObj != null)
                            {
                                BackInfo info = new BackInfo(tempObj);
                                // The city comes from the stored login info, overwriting whatever
                                // the BackInfo constructor set.
                                info.cityName = userInfo.cityName;
                                backList.add(info);
                            }
                        }
                    }
                }
                // Page 1, or an empty adapter, replaces the rows; later pages are appended.
                // Example: with 10 rows shown and pageNo 2, a response of 10 records grows the
                // list to 20. A first page shorter than COUNT_PER_PAGE means there is nothing
                // more, so the footer is hidden.
                if (pageNo == 1 || adapter.getCount() == 0)
                {
                    if (backList.size() < COUNT_PER_PAGE)
                    {
                        listview_footer_view.setVisibility(View.GONE);
                        
                    }
                    adapter.setListObj(backList);
                }
                else
                    adapter.getListObj().addAll(backList);
                adapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // Undoes the increment from onScrollStateChanged so the next bottom scroll asks
                // for the same page again.
                if (pageNo > 1)
                    pageNo--;
            }
            // The refresh header is hidden after every list response, whether it parsed or not.
            listview_header_view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Formats epoch milliseconds as a calendar date in the device's default time zone; for
     * example, 0 gives 1970-01-01 in UTC.
     */
    public String getDateStr(long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }
    
    private void doGetData(String search)
    {
        // The footer shows only for a middle page: with pagecount 5, pageNo 1 or 5 hides it and
        // pageNo 3 shows it.
        listview_footer_view
            .setVisibility(pageNo == pagecount || pageNo == 1 ? View.GONE
                : View.VISIBLE);
        listview_header_view.setVisibility(View.VISIBLE);
        // Set before the call so a bottom scroll during the request cannot ask for another page;
        // onAfterRequest clears it.
        loading = true;
        ArrayList<BaseParam> params = new ArrayList<>();
        params.add(new BaseParam("keyWord", search == null ? "" : search.trim()));
        params.add(new BaseParam("userId", userInfo.userId));
        params.add(new BaseParam("pageNo", pageNo));
        callWebService(nameSpace, "getFeedbackList", params,
            REQUESTCODE_GET_DATA, REQUEST_TYPE_JSON, null);
    }
    
    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.activity_backlist;
    }
    
    @Override
    protected void initViews()
    {
        backListView = (ListView) findViewById(R.id.back_list_listview);
        backListView.setOnScrollListener(this);
        listview_footer_layout = getLayoutInflater().inflate(
            R.layout.layout_back_item_more, null);
        listview_footer_view = listview_footer_layout
            .findViewById(R.id.layout_back_more_layout);
        listview_header_layout = getLayoutInflater().inflate(
            R.layout.layout_back_item_more, null);
        listview_header_view = listview_header_layout
            .findViewById(R.id.layout_back_more_layout);
        // Header and footer are two separate inflations of one layout, added before setAdapter.
        backListView.addHeaderView(listview_header_layout);
        backListView.addFooterView(listview_footer_layout);
        ((TextView) listview_header_view.findViewById(R.id.back_item_more_title_txt))
            .setText("刷新...");
        
        searchEdit = (EditText) findViewById(R.id.backlist_search_edit);
        searchEdit.setOnEditorActionListener(new OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                KeyEvent event)
            {
                boolean isReturn = false;
                // soft keyboard actions arrive without a key event
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    // IME_ACTION_UNSPECIFIED is what a hardware Enter key reports.
                    // Key-up events return false.
                    if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_NEXT)
                    {
                        doSearch();
                        isReturn = true;
                    }
                }
                return isReturn;
            }
        });
    }
    
    @Override
    protected void setViewData()
    {
        // Must be read before the first response arrives, since the page-size check in
        // onAfterRequest uses it.
        COUNT_PER_PAGE = getResources().getInteger(R.integer.back_count_per_page);
        adapter = new BackAdapter(this);
        BaseSharedPreferences sp = new BaseSharedPreferences(this);
        // userInfo has to be loaded before doGetData reads userId from it.
        userInfo = sp.getInfo(
            LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class);
        // Tapping a record opens NewBackActivity with it as the "info" extra, under the same
        // request code as adding, so returning reloads page 1.
        backListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3)
            {
                // The refresh header and the loading footer carry no record.
                if (arg0.getAdapter().getItem(arg2) == null)
                    return;
                Intent intent = new Intent(MeetingBackListActivity.this,
                    NewBackActivity.class);
                // The ListView's adapter wraps the header and footer, so arg2 counts them.
                intent.putExtra("info",
                    (BackInfo) arg0.getAdapter().getItem(arg2));
                startActivityForResult(intent, REQUESTCODE_GO_ADD);
            }
        });
        adapter.setParentView(backListView);
        backListView.setAdapter(adapter);
        // The first load sends no keyword.
        doGetData(null);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount)
    {
        // Subtracting 2 discounts the header and footer positions. Example: header, 10 rows and
        // footer make 12 positions; with the bottom in view firstVisibleItem + visibleItemCount is
        // 12, so lastItem is 10, equal to adapter.getCount().
        lastItem = firstVisibleItem + visibleItemCount - 2;
        firstItem = firstVisibleItem;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Coming to rest with the header at the top reloads page 1 with the current search text,
        // even while a request is still loading.
        if (firstItem == 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
        {
            pageNo = 1;
            doGetData(searchEdit.getText().toString());
        }
        else
        {
            // Any other scroll state change shows the refresh header, which only a list response
            // hides again.
            listview_header_view.setVisibility(View.VISIBLE);
            if (lastItem == adapter.getCount()
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
            {
                // On the last page no request is made and only the footer is hidden; while a page
                // is still loading no further one is asked for.
                if (pageNo == pagecount)
                    listview_footer_view.setVisibility(View.GONE);
                else if (!loading)
                {
                    pageNo++;
                    doGetData(searchEdit.getText().toString());
                }
            }
        }
    }
}
