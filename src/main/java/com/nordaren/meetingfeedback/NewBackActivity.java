/*
 * Drives the feedback form. initViews finds the fields and wires the picture grid and the date
 * fields. setViewData loads the stored login, fills the form from the record passed in and asks
 * for its detail, and always asks for the type list. Replies come back through onAfterRequest
 * keyed by request code: the type list fills the spinner, the detail refills the form, and a saved
 * record closes the screen. Pictures come from the system chooser, are turned into local files,
 * and are sent on save only if they were added here.
 */
package com.nordaren.meetingfeedback;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.eltavel.Activity.R;
import com.nordaren.meetingfeedback.adapter.NewBackPicAdapter;
import com.nordaren.meetingfeedback.info.BackInfo;
import com.nordaren.meetingfeedback.info.PictureInfo;
import com.nordaren.meetingfeedback.info.StudyType;
import com.nordaren.meetingfeedback.info.UserInfo;
import com.nordaren.util.BaseSharedPreferences;
import com.nordaren.util.HttpActivity;
import com.nordaren.util.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Adds a feedback record, or edits the one passed as "info": title, dates, hours, address, type,
 * description and up to four pictures. New pictures are sent as fileByteBufList* parameters.
 */
public class NewBackActivity extends HttpActivity {

	/**
	 * Each web call uses its own code so onAfterRequest can tell the replies apart;
	 * REQUESTCODE_PICK belongs to the picture chooser's activity result.
	 */
	final int REQUESTCODE_TYPE = 1;
	final int REQUESTCODE_SAVE = 2;
	final int REQUESTCODE_PICK = 3;
	final int REQUESTCODE_DETAIL = 4;

	private EditText titleEdit, dateEdit, endDateEdit, timeEdit, addressEdit, descEdit;
	private Spinner typeSpinner;
	private GridView picGrid;
	private NewBackPicAdapter picAdapter;
	private BackInfo info;
	private UserInfo userInfo;
	/**
	 * Kept in the same order as the spinner's names, so a spinner position indexes the chosen type
	 * here.
	 */
	private ArrayList<StudyType> types = new ArrayList<StudyType>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.app_back_btn:
			onBackPressed();
			break;
		case R.id.new_back_save_btn:
			doSave();
			break;
		}
	}

	@Override
	protected int getContentViewLayoutId() {
		return R.layout.activity_new_back;
	}

	@Override
	protected void initViews() {
		titleEdit = (EditText) findViewById(R.id.new_back_title_edit);
		dateEdit = (EditText) findViewById(R.id.new_back_date_edit);
		endDateEdit = (EditText) findViewById(R.id.new_back_end_date_edit);
		timeEdit = (EditText) findViewById(R.id.new_back_time_edit);
		addressEdit = (EditText) findViewById(R.id.new_back_address_edit);
		descEdit = (EditText) findViewById(R.id.new_back_desc_edit);
		typeSpinner = (Spinner) findViewById(R.id.new_back_type_spinner);
		picGrid = (GridView) findViewById(R.id.new_back_pic_grid);
		picAdapter = new NewBackPicAdapter(this);
		picAdapter.setListObj(new ArrayList<PictureInfo>());
		picAdapter.setParentView(picGrid);
		picGrid.setAdapter(picAdapter);
		picGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the "add" cell has no item: it picks a picture.
				if (picAdapter.getItem(position) == null) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, REQUESTCODE_PICK);
				}
			}
		});
		// One listener serves both date fields; it receives the tapped field and fills that one.
		View.OnClickListener dateClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker((EditText) v);
			}
		};
		dateEdit.setOnClickListener(dateClick);
		endDateEdit.setOnClickListener(dateClick);
	}

	@Override
	protected void setViewData() {
		userInfo = new BaseSharedPreferences(this).getInfo(LoginActivity.TAG_SHAREDPREFERENCES_LOGIN, UserInfo.class);
		info = (BackInfo) getIntent().getSerializableExtra("info");
		// Only an edit passes a record; a new form starts empty.
		if (info != null) {
			fillForm();
			// A list row has no description: the form is filled again from the record's detail.
			ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
			params.add(new HttpUtil.BaseParam("studyId", info.studyId));
			callWebService(nameSpace, "getFeedbackDetail", params, REQUESTCODE_DETAIL, REQUEST_TYPE_JSON, null);
		}
		// Requested in both modes; the spinner stays empty, and saving is refused, until this
		// reply arrives.
		callWebService(nameSpace, "getStudyTypeList", new ArrayList<HttpUtil.BaseParam>(), REQUESTCODE_TYPE, REQUEST_TYPE_JSON, null);
	}

	private void fillForm() {
		titleEdit.setText(info.studyTitle);
		dateEdit.setText(info.studyDate);
		endDateEdit.setText(info.studyEndDate);
		timeEdit.setText(info.studyTime);
		addressEdit.setText(info.studyAddress);
		descEdit.setText(info.studyDesc);
		// Cleared first so that refilling from the detail reply does not add the list's pictures
		// twice.
		picAdapter.getListObj().clear();
		if (info.getPicList() != null) {
			picAdapter.getListObj().addAll(info.getPicList());
		}
		picAdapter.notifyDataSetChanged();
	}

	/** Fills the field with the picked date as yyyy-MM-dd, starting from the date it holds. */
	private void showDatePicker(final EditText edit) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// A yyyy-MM-dd value splits into three parts; anything else leaves today's date as the
		// starting point.
		String[] dates = edit.getText().toString().split("[-]");
		if (dates.length == 3) {
			year = Integer.valueOf(dates[0]);
			// Calendar and DatePickerDialog count months from 0, so a stored 03 opens as index 2.
			month = Integer.valueOf(dates[1]) - 1;
			day = Integer.valueOf(dates[2]);
		}
		new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// Month and day are zero-padded so the stored strings compare in date order in
				// doSave.
				edit.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
			}
		}, year, month, day).show();
	}

	private void doSave() {
		String title = getValue(titleEdit);
		String date = getValue(dateEdit);
		String endDate = getValue(endDateEdit);
		String time = getValue(timeEdit);
		String address = getValue(addressEdit);
		// Checks run in order and only the first failure is shown. The end date may be empty, and
		// its string comparison matches date order only because both values are zero-padded
		// yyyy-MM-dd, so month 03 sorts before 11.
		if (title.length() == 0) {
			toast("请输入主题！");
		} else if (date.length() == 0) {
			toast("请选择日期！");
		} else if (endDate.length() > 0 && endDate.compareTo(date) < 0) {
			toast("结束日期不能早于开始日期！");
		} else if (time.length() == 0) {
			toast("请输入持续时间！");
		} else if (address.length() == 0) {
			toast("请输入地点！");
		} else if (types.isEmpty() || typeSpinner.getSelectedItemPosition() < 0) {
			toast("请选择分类！");
		} else {
			ArrayList<HttpUtil.BaseParam> params = new ArrayList<HttpUtil.BaseParam>();
			// An empty studyId marks a new record; an edit sends the existing id.
			params.add(new HttpUtil.BaseParam("studyId", info == null ? "" : info.studyId));
			// userId is null when no login info is stored.
			params.add(new HttpUtil.BaseParam("userId", userInfo == null ? null : userInfo.userId));
			params.add(new HttpUtil.BaseParam("studyTitle", title));
			params.add(new HttpUtil.BaseParam("studyDate", date));
			params.add(new HttpUtil.BaseParam("studyEndDate", endDate));
			params.add(new HttpUtil.BaseParam("studyTime", time));
			params.add(new HttpUtil.BaseParam("studyAddress", address));
			params.add(new HttpUtil.BaseParam("studyTypeCode", types.get(typeSpinner.getSelectedItemPosition()).code));
			params.add(new HttpUtil.BaseParam("studyDesc", getValue(descEdit)));
			// Only the pictures picked here (local files) are sent; the server keeps the others.
			int n = 0;
			for (PictureInfo pic : picAdapter.getListObj()) {
				if (pic.isCanDelete()) {
					// Post-increment numbers the parameters fileByteBufList0, fileByteBufList1 and
					// so on, counting only the pictures that are sent.
					params.add(new HttpUtil.BaseParam("fileByteBufList" + n++, pic));
				}
			}
			callWebService(nameSpace, "saveFeedback", params, REQUESTCODE_SAVE, REQUEST_TYPE_JSON, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignored unless the chooser returned a picture Uri for this request.
		if (requestCode == REQUESTCODE_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			String path = localPath(data.getData());
			if (path != null) {
				PictureInfo pic = new PictureInfo();
				pic.picUrl = path;
				// Marked deletable, which is also what makes doSave send it.
				pic.setCanDelete(true);
				picAdapter.getListObj().add(pic);
				picAdapter.notifyDataSetChanged();
			}
		}
	}

	/** A file path for the picked picture: a file Uri's own, else a copy in the cache. */
	private String localPath(Uri uri) {
		// A file Uri already names a path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			// Other Uris are copied into the cache under a time-based name with a .jpg extension,
			// whatever the source format.
			File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			for (int len; (len = in.read(buf)) != -1;) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file.getPath();
		} catch (Exception e) {
			// On any failure the user is told here, and the caller adds no picture.
			toast("读取图片失败");
			return null;
		}
	}

	@Override
	public void onAfterRequest(Object result, int resultType, int requestCode, Serializable tag, int... progressParams) {
		// A null result stands for a failed call in every branch.
		JSONObject obj = (JSONObject) result;
		if (requestCode == REQUESTCODE_TYPE) {
			// A missing typelist is reported and leaves types empty, so saving stays refused.
			JSONArray list = obj == null ? null : obj.optJSONArray("typelist");
			if (list == null) {
				toast("获取分类失败");
				return;
			}
			ArrayList<String> names = new ArrayList<String>();
			int selected = 0;
			for (int i = 0; i < list.length(); i++) {
				StudyType type = new StudyType();
				if (list.optJSONObject(i) != null && type.fromJson(list.optJSONObject(i).toString())) {
					// selected is taken before the add, so it is the index this type receives.
					// Types failing fromJson are skipped in both lists, which keeps them aligned,
					// and with no match the first type is selected.
					if (info != null && type.name.equals(info.studyTypeName)) {
						selected = types.size();
					}
					types.add(type);
					names.add(type.name);
				}
			}
			ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, names);
			typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			typeSpinner.setAdapter(typeAdapter);
			typeSpinner.setSelection(selected);
		} else if (requestCode == REQUESTCODE_DETAIL && obj != null) {
			info = new BackInfo(obj);
			fillForm();
		} else if (requestCode == REQUESTCODE_SAVE) {
			if (obj == null) {
				toast("保存失败");
			} else if (obj.optInt("resultFlag", 0) == 1) {
				toast("保存成功");
				// Broadcast so screens listening for this action reload their lists; RESULT_OK
				// tells the caller that a record was saved.
				sendBroadcast(new Intent(BackQueryActivity.MAIN_FEEDBACK_CHANGE_DATA_LIST));
				setResult(RESULT_OK);
				finish();
			} else {
				toast(obj.optString("message", "保存失败"));
			}
		}
	}
}
