/*
 * Collects a mobile number, checks it, and sends one HTTP request to the flow URL with the number
 * appended. The FlowGetterInfo stored under the shared-preference key records a pending request. A
 * "waiting" reply saves it and schedules a FlowGetter, which ten seconds later starts TaskService
 * with a FlowgetterTask for the same URL. Other replies, a JSON parse failure or an empty result
 * show a dialog and remove the stored record. The FlowGetterReciever is registered in initViews
 * and unregistered in onDestroy; it shows the final result broadcast and removes the record as
 * well.
 */
package com.eltavel.Activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.eltavel.info.FlowGetterInfo;
import com.eltavel.service.FlowgetterTask;
import com.eltavel.service.TaskService;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.ShareUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FlowGetterActivity extends HttpActivity {

	private EditText mobileEdit;
	public FlowGetterInfo flowGetterInfo;
	private FlowGetterReciever flowGetterReciever;

	@Override
	public void initViews() {
		// Registered here and unregistered in onDestroy, so the receiver only lives while this
		// activity exists.
		flowGetterReciever = new FlowGetterReciever();
		IntentFilter filter = new IntentFilter(
				FlowGetterReciever.RECEIVER_ACTION);
		registerReceiver(flowGetterReciever, filter);

	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(flowGetterReciever);
		super.onDestroy();
	}

	/**
	 * Request code passed to httpRequest and matched in onAfterRequest to recognise this screen's
	 * reply.
	 */
	final int R_HTTP_FLOW_GETTER = 1;
	/**
	 * Reset to 0 at the start of every reply for R_HTTP_FLOW_GETTER, then compared with 3 when the
	 * reply is empty.
	 */
	public int times = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.flow_getter_submit:
			doSubmit();
			break;
		}

	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.tdxx_flow_getter;
	}

	/**
	 * Checks run in a fixed order: empty input, then an optional "+86" prefix is stripped, then
	 * the length must be 11, then the prefix check. Example: "+8618912345678" becomes
	 * "18912345678" (11 digits) before isTel sees it. The stored record is reloaded first so that
	 * the pending check below sees the latest saved state.
	 */
	private void doSubmit() {
		try {

			String url = getString(R.string.tdxx_flow_url);
			String mobile = getValue(mobileEdit);
			flowGetterInfo = new ShareUtils(this).getObject(
					"com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo",
					FlowGetterInfo.class);
			if (flowGetterInfo == null) {
				flowGetterInfo = new FlowGetterInfo();
			}
			if (mobile.length() == 0) {
				toast("请输入手机号码");
				return;
			}

			if (mobile.startsWith("+86")) {
				mobile = mobile.substring("+86".length());
			}
			if (mobile.length() != 11) {
				toast("请输入正确的手机号");
				return;
			}
			if (!isTel(mobile)) {
				toast("请输入电信手机号码");
				return;
			}
			// A different number is refused while a stored request is still "waiting"; the same
			// number may be submitted again.
			if (flowGetterInfo.mobile != null
					&& "waiting".equalsIgnoreCase(flowGetterInfo.status)
					&& !mobile.equalsIgnoreCase(flowGetterInfo.mobile)) {
				toast("请稍等到" + flowGetterInfo.mobile + "领取结束后，方可领取下一个");
				return;
			}

			// The number is kept only in memory here; it is persisted only if the reply is
			// "waiting".
			flowGetterInfo.mobile = mobile;
			url += mobile;
			httpRequest(true, url, null, R_HTTP_FLOW_GETTER, 4, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true as soon as the number starts with any entry of the tel_suffix array; an empty
	 * array gives false.
	 */
	private boolean isTel(String mobile) {
		boolean ret = false;
		String[] diqu = getResources().getStringArray(R.array.tel_suffix);
		for (int i = 0; i < diqu.length; i++) {
			if (mobile.startsWith(diqu[i])) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Null records and records still "waiting" show nothing. Status "0" shows the dialog without
	 * clearing stored data on close; any other finished status clears it on close.
	 */
	private void showDialog(FlowGetterInfo info) {
		if (info != null
				&& !"waiting".equalsIgnoreCase(info.status)) {
			String title = info.getTitle();
			String msg = info.statusDesc;
			showDialog(title, msg, !("0".equalsIgnoreCase(info.status)));
		}
	}

	private Dialog dialog = null;

	/**
	 * A dialog already on screen is dismissed first, so only one is visible. With clearData true,
	 * closing by the button, by back or by touching outside removes the stored record.
	 */
	public void showDialog(String title, String msg, final boolean clearData) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(title);
		adb.setMessage(msg);
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (clearData) {
					clearData();
				}
			}
		});
		adb.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (clearData) {
					clearData();
				}
			}
		});
		dialog = adb.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	private void clearData() {
		new ShareUtils(this)
				.remove("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo");
	}

	/**
	 * When the screen opens, a stored record that has finished shows its result; a stored record
	 * that is still waiting shows nothing.
	 */
	@Override
	protected void setViewData() {
		mobileEdit = (EditText) getView(R.id.app_edit_phone);
		FlowGetterInfo info = new ShareUtils(this).getObject(
				"com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo",
				FlowGetterInfo.class);
		showDialog(info);
	}

	/**
	 * Only the request code of this screen is handled. A parsed reply stores "result" as the
	 * status and "resultDesc" as the description, then branches. A "waiting" reply persists the
	 * record and schedules the background check. Every other code shows the result, removes the
	 * stored record and drops the in-memory one, and doSubmit later reloads it.
	 */
	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode,
			Serializable tag, int... progressParams) {
		if (requestCode == R_HTTP_FLOW_GETTER) {
			times = 0;
			if (result != null && !"null".equalsIgnoreCase("" + result)) {
				try {
					if (TEST) {
						System.out.println(result + "");
					}
					JSONObject reply = new JSONObject(result + "");
					String code = reply.optString("result", "");
					// flowGetterInfo is non-null here because doSubmit sets it before sending the
					// request.
					flowGetterInfo.status = code;
					flowGetterInfo.statusDesc = reply.optString("resultDesc", "");

					if ("0".equals(code)) {
						showDialog(flowGetterInfo);
						new ShareUtils(this)
								.remove("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo");
						flowGetterInfo = null;
					} else if ("waiting".equalsIgnoreCase(code)) {
						// Persisting lets a later doSubmit or setViewData see the waiting status
						// and the number.
						new ShareUtils(this).setName(
								"com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo",
								flowGetterInfo);
						goSender(flowGetterInfo.mobile);
						showDialog("领取提示", "正在处理中...", false);

					} else if ("SYSTEM_ERROR".equalsIgnoreCase(code)) {
						showDialog(flowGetterInfo);
						new ShareUtils(this)
								.remove("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo");
						flowGetterInfo = null;
					} else {
						showDialog(flowGetterInfo);
						new ShareUtils(this)
								.remove("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo");
						flowGetterInfo = null;
					}
					// A parsed reply returns here; only a JSONException or an empty result falls
					// through to the timeout dialog.
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result, or one whose text is "null", ends here.
				if (times == 3) {
					return;
				}
			}
			showDialog("流量领取失败", "网络连接超时，请稍后重试", true);
			new ShareUtils(this)
					.remove("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo");
			flowGetterInfo = null;
		}
	}

	/**
	 * Keeps one FlowGetter for the activity and updates its number before posting it on the
	 * handler with a 10 * 1000 ms (ten second) delay.
	 */
	private void goSender(String mobile) {
		if (flowGetter == null) {
			flowGetter = new FlowGetter(this, mobile);
		}
		flowGetter.setMobile(mobile);
		getHandler().postDelayed(flowGetter, 10 * 1000);
	}

	private FlowGetter flowGetter;

	/**
	 * Static nested class, so it holds only the Context passed to its constructor and no implicit
	 * reference to the activity.
	 */
	public static class FlowGetter implements Runnable {
		public FlowGetter(Context context, String mobile) {
			this.context = context;
			this.mobile = mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String mobile;
		public Context context;

		@Override
		public void run() {
			Intent intent = new Intent(context, TaskService.class);
			Bundle extras = new Bundle();
			// The URL is built the same way as in doSubmit, and the same string is reused as the
			// "key" extra.
			extras.putString("url",
					context.getString(R.string.tdxx_flow_url) + mobile);
			extras.putString("class", FlowgetterTask.class.getName());
			extras.putString("key", extras.getString("url"));
			extras.putBoolean("replace", false);
			intent.putExtras(extras);
			context.startService(intent);
		}
	}

	/**
	 * Handles the result broadcast: shows the "title" and "text" extras in a dialog that clears
	 * data on close, and removes the stored record at once. The action is compared without regard
	 * to case.
	 */
	public class FlowGetterReciever extends BroadcastReceiver {

		public static final String RECEIVER_ACTION = "com.eltavel.Activity.FlowGetterReciever.RESULT";

		@Override
		public void onReceive(Context context, Intent intent) {
			if (RECEIVER_ACTION.equalsIgnoreCase(intent.getAction())) {
				showDialog(intent.getStringExtra("title"),
						intent.getStringExtra("text"), true);
				new ShareUtils(FlowGetterActivity.this)
						.remove("com.eltavel.info.FlowGetterInfo.STAG_FlowGetterInfo");
			}
		}
	}

}
