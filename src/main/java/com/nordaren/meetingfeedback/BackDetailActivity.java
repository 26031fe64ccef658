/*
 * Shows one feedback record passed in the intent under "info": its text fields, plus a pager of
 * its pictures with a position counter and previous/next buttons. setViewData fills the screen
 * from the passed record, and each resume asks the web service for that record's detail by
 * studyId. onAfterRequest parses the reply into a fresh BackInfo, and initDesc redraws everything
 * from it, including the description. The edit button hands the current record to NewBackActivity.
 * Both setup paths install a page listener that keeps the counter and button visibility in step
 * with the shown page.
 */
package com.nordaren.meetingfeedback;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.adapter.PicPagerAdapter;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.HttpUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class BackDetailActivity extends HttpActivity {

	/**
	 * Tags the detail fetch so onAfterRequest can pick its reply out from other requests this
	 * activity might make.
	 */
	private final int REQUESTCODE_DETAIL = 4;

	private TextView subjectTxt;
	private TextView dateTxt;
	private TextView timeTxt;
	private TextView addressTxt;
	private TextView profileTxt;
	private TextView stytleTxt;
	private PicPagerAdapter adapter;
	private ImageButton previousBtn;
	private ImageButton nextBtn;
	private BackInfo info;
	private UserInfo userInfo;
	private ViewPager pager;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		// Sends the record currently held to the editor, which after a fetch is the refreshed one;
		// on return onResume fetches again.
		case R.id.app_back_edit: {
			final Intent intent = new Intent();
			intent.putExtra("info", info);// 传递反馈信息
			intent.setClass(this, NewBackActivity.class);
			startActivity(intent);
		}
			break;
		// Steps one page back; the button is hidden on the first page, so this normally runs only
		// where a previous page exists.
		case R.id.back_detail_pic_previous:
			pager.setCurrentItem(pager.getCurrentItem() - 1);
			break;
		case R.id.back_detail_pic_next:
			pager.setCurrentItem(pager.getCurrentItem() + 1);
			break;
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_back_detail;
	}

	@Override
	protected void initViews() {
		subjectTxt = (TextView) findViewById(R.id.back_detail_subject_txt);
		dateTxt = (TextView) findViewById(R.id.back_detail_date_txt);
		timeTxt = (TextView) findViewById(R.id.back_detail_time_txt);
		addressTxt = (TextView) findViewById(R.id.back_detail_address_txt);
		profileTxt = (TextView) findViewById(R.id.back_detail_profile_txt);
		stytleTxt = (TextView) findViewById(R.id.back_detail_stytle_txt);
		pager = (ViewPager) findViewById(R.id.back_detail_viewpager);
		previousBtn = (ImageButton) findViewById(R.id.back_detail_pic_previous);
		nextBtn = (ImageButton) findViewById(R.id.back_detail_pic_next);
	}

	/**
	 * Refetches on each resume, so changes made while away, such as edits, show on return. Without
	 * a record there is nothing to fetch and the screen stays empty.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (info != null)
			doGetDetail();
	}

	@Override
	protected void setViewData() {
		 // The record arrives in the intent; without it no view is filled and onResume never
		 // fetches. Relies on initViews having filled the view fields.
		 info = (BackInfo) getIntent().getSerializableExtra("info");
		 if (info != null) {
			 userInfo = new BaseSharedPreferences(this).getInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN,UserInfo.class);
			 // Keeps the counter and buttons in step with the page: with three pictures, page 0
			 // hides previous and page 2 hides next, since 3 - 1 > 2 fails.
			 pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						int count = adapter.getCount();
						System.out.println("count:" + count + "#position=" + position);
						//更新index
						TextView textCountText = getView(R.id.text_count);
						textCountText.setText(position + 1 + "");
						textCountText.setTextColor(Color.parseColor("#ff0000"));
						previousBtn.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
						nextBtn.setVisibility((count - 1 > position ? View.VISIBLE : View.GONE));
					}
					
					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}
					
					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
			 adapter = new PicPagerAdapter(this);
			 adapter.setPicList(info.getPicList());
			 subjectTxt.setText(info.studyTitle);
			 dateTxt.setText(info.studyDate + "");
			 timeTxt.setText(info.studyTime + "小时");
			 addressTxt.setText(info.studyAddress + "");
			 stytleTxt.setText(info.studyTypeName + "");
			 pager.setAdapter(adapter);
			 // Both buttons start hidden; next is shown below only with two or more pictures,
			 // since page 0 has nothing before it and a single picture has nothing after.
			 previousBtn.setVisibility(View.GONE);
			 nextBtn.setVisibility(View.GONE);
			 // The counter reads "1" over "/N", with N the picture count; with no pictures it
			 // keeps whatever the layout holds.
			 if(info.getPicList() != null && info.getPicList().size() > 0){
				 pager.setCurrentItem(0);
				 //构造index
				 TextView textCountText = getView(R.id.text_count);
				 textCountText.setText("1");
				 TextView textCountText2 = getView(R.id.text_count2);
				 textCountText2.setText("/" + info.getPicList().size());
				 
				 textCountText.setTextColor(Color.parseColor("#ff0000"));
			 }
			 if(info.getPicList() != null && info.getPicList().size() > 1){
				 nextBtn.setVisibility(View.VISIBLE);
			 }
		}
	}

	/**
	 * Reads info.studyId; onResume calls it only when info is set.
	 */
	private void doGetDetail() {
		ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
		// Only studyId is sent; the reply must hold the full record.
		params.add(new HttpUtil.BaseParam("studyId", info.studyId));
		// The reply comes back through onAfterRequest with REQUESTCODE_DETAIL, parsed as JSON.
		callWebService(nameSpace, "getFeedbackDetail", params, REQUESTCODE_DETAIL, REQUEST_TYPE_JSON, null);
	}

	/**
	 * Redraws from the fetched record; unlike setViewData, it fills the description too and
	 * prefixes each field with a tab.
	 */
	void initDesc(){
		subjectTxt.setText("\t" + info.studyTitle);
		dateTxt.setText("\t" + info.studyDate);
		addressTxt.setText("\t" + info.studyAddress);
		timeTxt.setText("\t" + info.studyTime + "小时");
		stytleTxt.setText("\t" + info.studyTypeName);
		profileTxt.setText("\t" + info.studyDesc);
		// Replaces the listener and adapter set earlier, so the pager shows the fetched picture
		// list and the counter restarts at 1.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int count = adapter.getCount();
				System.out.println("count:" + count + "#position=" + position);
				//更新index
				TextView textCountText = getView(R.id.text_count);
				textCountText.setText(position + 1 + "");
				textCountText.setTextColor(Color.parseColor("#ff0000"));
				previousBtn.setVisibility(position <= 0 ? View.GONE : View.VISIBLE);
				nextBtn.setVisibility((count - 1 > position ? View.VISIBLE : View.GONE));
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		adapter = new PicPagerAdapter(this);
		adapter.setPicList(info.getPicList());
		pager.setAdapter(adapter);
		previousBtn.setVisibility(View.GONE);
		nextBtn.setVisibility(View.GONE);
		if(info.getPicList() != null && info.getPicList().size() > 0){
			pager.setCurrentItem(0);
			//构造index
			TextView textCountText = getView(R.id.text_count);
			textCountText.setText("1");
			TextView textCountText2 = getView(R.id.text_count2);
			textCountText2.setText("/" + info.getPicList().size());
			
			textCountText.setTextColor(Color.parseColor("#ff0000"));
		}
		if(info.getPicList() != null && info.getPicList().size() > 1){
			nextBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode, Serializable tag, int... progressParams) {
		if (requestCode == REQUESTCODE_DETAIL) {
			try {
				// A reply that is not a JSONObject, or one BackInfo cannot parse, lands in the
				// catch and gets the same failure toast.
				JSONObject obj = (JSONObject) result;
				// No reply keeps the record shown, so later fetches and edits still name it.
				if (obj == null) {
					toast("获取描述失败");
					return;
				}
				// The parsed record replaces the old one, so later fetches and edits use the
				// server's version.
				info = new BackInfo(obj);
				initDesc();
			} catch (Exception e) {
				toast("获取描述失败");
			}
		}
	}

}
