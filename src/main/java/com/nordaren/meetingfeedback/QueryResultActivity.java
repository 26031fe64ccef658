/*
 * Shows a paged list of feedback records that match a study title and date handed over in the
 * starting Intent, fetched from the searchFeedbackList web service. setViewData reads the title,
 * date, page count and an optional first page of records from that Intent. Supplied records are
 * shown directly and no request is made; otherwise page 1 is requested. onAfterRequest puts
 * responses into the adapter, replacing the rows for page 1 and appending later pages. The scroll
 * callbacks share pageNo, pagecount and loading to refresh from the top or load the next page at
 * the bottom, and tapping a record opens BackDetailActivity.
 */
package com.nordaren.meetingfeedback;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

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

public class QueryResultActivity extends HttpActivity implements
	OnScrollListener
{
    private final int REQUESTCODE_MEETING = 3;
    
    private ListView backListView;
    
    private TextView searchTxt;
    
    private View listview_footer_view;
    
    private View listview_footer_layout;
    
    private View listview_header_view;
    
    private View listview_header_layout;
    
    private BackAdapter adapter;
    
    private UserInfo userInfo;
    
    /**
     * Default page size, replaced from the back_count_per_page resource in setViewData before the
     * Intent data is checked against it.
     */
    private int COUNT_PER_PAGE = 10;
    
    /**
     * 1-based page for the next request; it stays 1 when the first page arrives through the
     * Intent, so the first bottom scroll asks for page 2.
     */
    private int pageNo = 1;
    
    /**
     * Taken from the Intent (100 when absent) until a response replaces it; -1 after a response
     * without pagecount.
     */
    private int pagecount;
    
    public final int REQUESTCODE_GET_DATA = 1;
    
    public final int REQUESTCODE_GO_ADD = 2;
    
    private int lastItem = 0;
    
    private int firstItem = 0;
    
    /** A list request is on its way; the bottom of the list asks for no further page until it returns. */
    private boolean loading = false;
    
    /**
     * Search criteria from the Intent, sent as studyTitle and studyDate on every request.
     */
    private String title;
    
    private String dateStr;
    
    private String address;
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.app_back_btn:
                onBackPressed();
                break;
            
            default:
                break;
        }
    }
    
    private void doGoAdd()
    {
        Intent intent = new Intent(this, NewBackActivity.class);
        startActivityForResult(intent, REQUESTCODE_GO_ADD);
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
                // rows unchanged.
                JSONObject object = (JSONObject) result;
                // -1 marks a missing pagecount; no rows are read then, so page 1 is cleared and
                // later pages add nothing.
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
                                info.cityName = userInfo.cityName;
                                backList.add(info);
                            }
                        }
                    }
                }
                // Example: with 10 rows from the Intent and pageNo 2, a response of 10 records is
                // appended, giving 20; a first page shorter than COUNT_PER_PAGE hides the footer.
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
                // Undoes the increment from onScrollStateChanged so the next bottom scroll retries
                // the same page.
                if (pageNo > 1)
                    pageNo--;
            }
            // The refresh header is hidden after every list response, parsed or not.
            listview_header_view.setVisibility(View.GONE);
        }
    }
    
    /**
     * Formats epoch milliseconds as a yyyy-MM-dd date in the device's default time zone.
     */
    public String getDateStr(long time)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date(time));
    }
    
    private void doGetData()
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
        params.add(new BaseParam("studyTitle", title));
        params.add(new BaseParam("studyDate", dateStr));
        params.add(new BaseParam("userId", userInfo.userId));
        params.add(new BaseParam("pageNo", pageNo));
        callWebService(nameSpace, "searchFeedbackList", params,
            REQUESTCODE_GET_DATA, REQUEST_TYPE_JSON, null);
    }
    
    @Override
    protected int getContentViewLayoutId()
    {
        return R.layout.activity_query_result;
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
        // Header and footer are separate inflations of one layout, added before setAdapter.
        backListView.addHeaderView(listview_header_layout);
        backListView.addFooterView(listview_footer_layout);
        ((TextView) listview_header_view.findViewById(R.id.back_item_more_title_txt))
            .setText("刷新");
        
        searchTxt = (TextView) findViewById(R.id.backlist_search_edit);
    }
    
    @Override
    protected void setViewData()
    {
        adapter = new BackAdapter(this);
        // Read before the page-size checks below and before any response.
        COUNT_PER_PAGE = getResources().getInteger(
            R.integer.back_count_per_page);
        BaseSharedPreferences sp = new BaseSharedPreferences(this);
        userInfo = sp.getInfo(
            LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class);
        backListView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3)
            {
                // The refresh header and the loading footer carry no record.
                if (arg0.getAdapter().getItem(arg2) == null)
                    return;
                Intent intent = new Intent(QueryResultActivity.this,
                    BackDetailActivity.class);
                intent.putExtra("info",
                    (BackInfo) arg0.getAdapter().getItem(arg2));
                startActivity(intent);
            }
        });
        
        adapter.setParentView(backListView);
        backListView.setAdapter(adapter);
        
        Intent intent = getIntent();
        title = intent.getStringExtra("studyTitle");
        dateStr = intent.getStringExtra("studyDate");
        // Shows the date, a tab, then the title; a missing extra appears as the text "null".
        searchTxt.setText(new StringBuilder(String.valueOf(dateStr)).append("\t").append(title)
            .toString());
        pagecount = intent.getIntExtra("pagecount", 100);
        ArrayList<BackInfo> data = (ArrayList<BackInfo>) intent
            .getSerializableExtra("data");
        // A first page already in the Intent is shown as it is and no request is made; only an
        // absent or empty list triggers doGetData.
        if (data != null && data.size() > 0)
        {
            listview_header_view.setVisibility(View.GONE);
            if (data.size() < COUNT_PER_PAGE)
            {
                listview_footer_view.setVisibility(View.GONE);
                
            }
            adapter.setListObj(data);
            adapter.notifyDataSetChanged();
        }
        else
            doGetData();
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
        int visibleItemCount, int totalItemCount)
    {
        // Subtracting 2 discounts the header and footer positions: with 10 rows, the 12 positions
        // put lastItem at 10, equal to adapter.getCount(), once the bottom is in view.
        lastItem = firstVisibleItem + visibleItemCount - 2;
        firstItem = firstVisibleItem;
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // Coming to rest with the header at the top reloads page 1, replacing any rows that came
        // through the Intent.
        if (firstItem == 0 && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
        {
            System.out.println("first in...");
            pageNo = 1;
            doGetData();
        }
        else
        {
            listview_header_view.setVisibility(View.VISIBLE);
            // Reaching the bottom while idle requests the next page unless pagecount is already
            // reached or a request is still loading.
            if (lastItem == adapter.getCount()
                && scrollState == OnScrollListener.SCROLL_STATE_IDLE)
            {
                System.out.println("last in...");
                // On the last page no request is made and only the footer is hidden; while a page
                // is still loading no further one is asked for.
                if (pageNo == pagecount)
                    listview_footer_view.setVisibility(View.GONE);
                else if (!loading)
                {
                    pageNo++;
                    doGetData();
                }
            }
        }
    }
    
}
