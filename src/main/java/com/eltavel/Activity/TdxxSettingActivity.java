/*
 * Edits one address value and saves it to shared preferences under STAG_IP when the save button is
 * tapped; nothing is loaded back into the field here.
 */
package com.eltavel.Activity;

import android.view.View;
import android.widget.EditText;

import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;

import java.io.Serializable;

public class TdxxSettingActivity extends HttpActivity{
	private EditText ipEdit;
	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode, Serializable tag, int... progressParams) {

	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected void initViews() {
		ipEdit=(EditText) getView(R.id.setting_address_edit);
	}
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		
		case R.id.setting_save:
			doSave();
			break;
		
		default:
			break;
		}
	}
	/**
	 * Saves the field's current text as it is, with no validation, so empty text is saved too.
	 */
	void doSave(){
		String s = getValue(ipEdit);
		BaseSharedPreferences sp = new BaseSharedPreferences(this);
		sp.setString(STAG_IP, s);
	}
	@Override
	protected void setViewData() {

	}
	
	/**
	 * Preference key for the saved address.
	 */
	public static final String STAG_IP = "stag_ip";
}
