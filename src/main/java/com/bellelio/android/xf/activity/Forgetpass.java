/*
 * Lets a user ask for a password reset by email. The submit button posts the entered address to
 * the reset endpoint through FindPassTask on a pool thread, and the reply's status field decides
 * which toast appears. doInBackground passes its parsed map to onPostExecute, which runs on the UI
 * thread and is the only place the result is shown. The back image just closes the screen.
 */
package com.bellelio.android.xf.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bellelio.android.xf.R;
import com.bellelio.android.xf.data.Constants;
import com.bellelio.android.xf.data.DataManager;
import com.bellelio.android.xf.data.GetStatus;
import com.bellelio.app.common.HttpManager;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class Forgetpass extends Activity {
	EditText email;
	Button submit;
	ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgetpass);
		email = (EditText) findViewById(R.id.email);
		submit = (Button) findViewById(R.id.submit);
		backButton = (ImageView) findViewById(R.id.fanhui);
		setLis();
	}

	public void setLis() {
		submit.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String em = email.getText().toString();
				// Only an exactly empty string is rejected, so an address of only spaces is still
				// sent.
				if ("".equals(em)) {
					Toast.makeText(Forgetpass.this, "请填写完整信息", Toast.LENGTH_SHORT)
							.show();
				} else {
					// THREAD_POOL_EXECUTOR runs this alongside other tasks instead of queuing it
					// on the default serial executor. Each tap starts a new task.
					new FindPassTask().executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, em);
				}
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();

			}
		});
	}

	class FindPassTask extends AsyncTask<String, Object, Object> {

		@Override
		protected Object doInBackground(String... params) {
			// Stays null when the reply is empty or cannot be encoded, and onPostExecute reports
			// that as a failure.
			Map map = null;
			String useremail = params[0];
			HashMap<String, String> form = new HashMap<String, String>();
			form.put("email", useremail);
			String result = HttpManager.postDataToUrl(Constants.FINDPASS, form);
			System.out.println("result      " + result);
			if (!TextUtils.isEmpty(result)) {
				ByteArrayInputStream is = null;
				try {
					is = new ByteArrayInputStream(result.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					return map;
				}
				map = new HashMap();

				// GetStatus fills the map while the reply is decoded. Only its "status" entry is
				// read afterwards.
				DataManager.decodeModel(is, new GetStatus(map));
				System.out.println("map.getsta" + map.get("status"));
			}

			return map;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			Map<String, Object> map = (Map<String, Object>) result;

			// No response leaves the map null; treat it as a failure
			String status = map == null ? null : (String) map.get("status");

			// Only the string "1" counts as success. Any other status, a missing status or a null
			// map shows the failure toast.
			if ("1".equals(status)) {
				Toast.makeText(Forgetpass.this, "已发送至您的邮箱", Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(Forgetpass.this, "发送失败", Toast.LENGTH_SHORT)
						.show();
			}
		}

	}
}
